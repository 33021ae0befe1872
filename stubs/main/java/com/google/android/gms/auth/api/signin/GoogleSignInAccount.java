// Stand-in for Google Play services'
// com.google.android.gms.auth.api.signin.GoogleSignInAccount: the signed-in stand-in account;
// not the real library.
package com.google.android.gms.auth.api.signin;

public class GoogleSignInAccount {

    private final String email;
    private final String givenName;

    GoogleSignInAccount(String email, String givenName) {
        this.email = email;
        this.givenName = givenName;
    }

    public String getEmail() {
        return email;
    }

    public String getGivenName() {
        return givenName;
    }
}
