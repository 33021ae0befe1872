package com.belbemex.afferent.sandpuppy.utils;

import android.app.Application;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

import io.realm.Realm;

/**
 * Application of the manifest. It sets up the database and owns the one Volley queue that every
 * web request goes through.
 */
public class SandPuppyApplication extends Application {

    private RequestQueue mRequestQueue;

    @Override
    public void onCreate() {
        super.onCreate();
        Realm.init(this);
    }

    /**
     * Created on first use and kept for the life of the process.
     */
    public RequestQueue getRequestQueue() {
        if (mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(this);
        }
        return mRequestQueue;
    }
}
