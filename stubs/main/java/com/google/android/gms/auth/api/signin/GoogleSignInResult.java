// Stand-in for Google Play services'
// com.google.android.gms.auth.api.signin.GoogleSignInResult: a sign-in's outcome, holding the
// account when it succeeded; not the real library.
package com.google.android.gms.auth.api.signin;

public class GoogleSignInResult {

    private final GoogleSignInAccount account;

    GoogleSignInResult(GoogleSignInAccount account) {
        this.account = account;
    }

    public boolean isSuccess() {
        return account != null;
    }

    /** Null when the sign-in failed. */
    public GoogleSignInAccount getSignInAccount() {
        return account;
    }
}
