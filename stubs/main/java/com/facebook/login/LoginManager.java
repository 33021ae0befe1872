// Stand-in for the Facebook SDK's com.facebook.login.LoginManager; not the real library. There
// is no Facebook app or web page: logging in signs in the stand-in account, read at that moment
// from these system properties:
//   facebook.standin.email, facebook.standin.name, facebook.standin.gender,
//   facebook.standin.birthday
// An account needs an email or a name; with neither set the login is cancelled. The outcome is
// posted to the main thread and reported to whichever callback is registered when it arrives.
package com.facebook.login;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;

import java.util.Collection;

public class LoginManager {

    private static LoginManager instance;

    private FacebookCallback<LoginResult> callback;

    private LoginManager() {
    }

    public static synchronized LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    public synchronized void registerCallback(CallbackManager callbackManager,
            FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }

    /** The permissions are not checked: the stand-in account grants whatever is asked. */
    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        AccessToken token = null;
        FacebookException error = null;
        if (!FacebookSdk.isInitialized()) {
            error = new FacebookException("The SDK has not been initialized.");
        } else {
            token = signInStandInAccount();
        }
        final AccessToken result = token;
        final FacebookException failure = error;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                report(result, failure);
            }
        });
    }

    /** Returns the new current token, or null when no stand-in account is set. */
    private AccessToken signInStandInAccount() {
        String email = property("facebook.standin.email");
        String name = property("facebook.standin.name");
        if (email == null && name == null) {
            return null;
        }
        String userId = String.valueOf(Math.abs((long) (email != null ? email : name).hashCode()));
        AccessToken token = new AccessToken(userId, name, email,
                property("facebook.standin.gender"), property("facebook.standin.birthday"));
        AccessToken.setCurrentAccessToken(token);
        return token;
    }

    private void report(AccessToken token, FacebookException error) {
        FacebookCallback<LoginResult> target;
        synchronized (this) {
            target = callback;
        }
        if (target == null) {
            return;
        }
        if (error != null) {
            target.onError(error);
        } else if (token == null) {
            target.onCancel();
        } else {
            target.onSuccess(new LoginResult(token));
        }
    }

    private static String property(String key) {
        String value = System.getProperty(key);
        return value == null || value.isEmpty() ? null : value;
    }
}
