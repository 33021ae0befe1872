// Stand-in for Google Play services' com.google.android.gms.common.api.GoogleApiClient; not the
// real library. There is no Play services process: connect() always succeeds, posting
// onConnected to the main thread. A client built with enableAutoManage connects as soon as it is
// built. The client keeps the context it was built with and the options of each API added, for
// the other stand-ins (auth.api.Auth, location.LocationServices).
package com.google.android.gms.common.api;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GoogleApiClient {

    public interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    private static final int DISCONNECTED = 0;
    private static final int CONNECTING = 1;
    private static final int CONNECTED = 2;

    private final Context context;
    private final Map<Api<?>, Object> apis;
    private final List<ConnectionCallbacks> callbacks;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private int state = DISCONNECTED;

    private GoogleApiClient(Context context, Map<Api<?>, Object> apis,
            List<ConnectionCallbacks> callbacks) {
        this.context = context;
        this.apis = apis;
        this.callbacks = callbacks;
    }

    /** Does nothing while connected or connecting. */
    public void connect() {
        synchronized (this) {
            if (state != DISCONNECTED) {
                return;
            }
            state = CONNECTING;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                synchronized (GoogleApiClient.this) {
                    // A disconnect() before this ran cancels the connection.
                    if (state != CONNECTING) {
                        return;
                    }
                    state = CONNECTED;
                }
                for (ConnectionCallbacks callback : callbacks) {
                    callback.onConnected(null);
                }
            }
        });
    }

    public synchronized void disconnect() {
        state = DISCONNECTED;
    }

    public synchronized boolean isConnected() {
        return state == CONNECTED;
    }

    public Context getContext() {
        return context;
    }

    /** The options the API was added with, or null when it was added without (or not at all). */
    public <O> O getApiOptions(Api<O> api) {
        @SuppressWarnings("unchecked")
        O options = (O) apis.get(api);
        return options;
    }

    public boolean hasApi(Api<?> api) {
        return apis.containsKey(api);
    }

    public static final class Builder {

        private final Context context;
        private final Map<Api<?>, Object> apis = new HashMap<>();
        private final List<ConnectionCallbacks> callbacks = new ArrayList<>();
        private boolean autoManage;

        public Builder(Context context) {
            this.context = context;
        }

        /**
         * The stand-in never fails to connect, so the listener is never called and is not kept.
         */
        public Builder enableAutoManage(Activity activity, OnConnectionFailedListener listener) {
            autoManage = true;
            return this;
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks callbacks) {
            this.callbacks.add(callbacks);
            return this;
        }

        public Builder addApi(Api<?> api) {
            apis.put(api, null);
            return this;
        }

        public <O> Builder addApi(Api<O> api, O options) {
            apis.put(api, options);
            return this;
        }

        public GoogleApiClient build() {
            GoogleApiClient client = new GoogleApiClient(context, new HashMap<>(apis),
                    new ArrayList<>(callbacks));
            if (autoManage) {
                client.connect();
            }
            return client;
        }
    }
}
