// Stand-in for Google Play services' com.google.android.gms.auth.api.signin.GoogleSignInApi
// (reached as Auth.GoogleSignInApi); not the real library. There is no account picker: the
// sign-in intent carries the stand-in account, read when the intent is made from these system
// properties:
//   google.standin.email, google.standin.name (the given name)
// The email goes in only when the client's GoogleSignInOptions asked for it (requestEmail). The
// app starts the intent for a result; whoever answers hands an intent back, and the sign-in is a
// success when that intent holds an email.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.common.api.GoogleApiClient;

public final class GoogleSignInApi {

    private static final String ACTION_SIGN_IN = "com.google.android.gms.standin.SIGN_IN";
    private static final String EXTRA_EMAIL = "standin.email";
    private static final String EXTRA_GIVEN_NAME = "standin.given_name";

    public GoogleSignInApi() {
    }

    public Intent getSignInIntent(GoogleApiClient client) {
        GoogleSignInOptions options = client.getApiOptions(Auth.GOOGLE_SIGN_IN_API);
        if (options == null) {
            throw new IllegalStateException("The client was not built with Auth.GOOGLE_SIGN_IN_API.");
        }
        Intent intent = new Intent(ACTION_SIGN_IN);
        String email = property("google.standin.email");
        String givenName = property("google.standin.name");
        if (email != null && options.isEmailRequested()) {
            intent.putExtra(EXTRA_EMAIL, email);
        }
        if (givenName != null) {
            intent.putExtra(EXTRA_GIVEN_NAME, givenName);
        }
        return intent;
    }

    public GoogleSignInResult getSignInResultFromIntent(Intent data) {
        if (data == null || data.getStringExtra(EXTRA_EMAIL) == null) {
            return new GoogleSignInResult(null);
        }
        return new GoogleSignInResult(new GoogleSignInAccount(
                data.getStringExtra(EXTRA_EMAIL), data.getStringExtra(EXTRA_GIVEN_NAME)));
    }

    private static String property(String key) {
        String value = System.getProperty(key);
        return value == null || value.isEmpty() ? null : value;
    }
}
