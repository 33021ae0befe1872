// Stand-in for the Facebook SDK's com.facebook.login.LoginResult: carries the access token of a
// successful stand-in login; not the real library.
package com.facebook.login;

import com.facebook.AccessToken;

public class LoginResult {

    private final AccessToken accessToken;

    LoginResult(AccessToken accessToken) {
        this.accessToken = accessToken;
    }

    public AccessToken getAccessToken() {
        return accessToken;
    }
}
