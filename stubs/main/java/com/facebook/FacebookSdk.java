// Stand-in for the Facebook SDK's com.facebook.FacebookSdk: only records that the app initialised
// it; not the real library. The stand-in's account comes from the system properties
// facebook.standin.email, facebook.standin.name, facebook.standin.gender and
// facebook.standin.birthday (see login.LoginManager).
package com.facebook;

import android.content.Context;

public final class FacebookSdk {

    private static Context applicationContext;

    private FacebookSdk() {
    }

    public static synchronized void sdkInitialize(Context context) {
        applicationContext = context.getApplicationContext();
    }

    public static synchronized boolean isInitialized() {
        return applicationContext != null;
    }
}
