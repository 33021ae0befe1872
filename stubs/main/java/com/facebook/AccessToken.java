// Stand-in for the Facebook SDK's com.facebook.AccessToken: stands for one signed-in stand-in
// account (read by login.LoginManager from the facebook.standin.* system properties); not the
// real library. Only the current token (the last login's, until logOut) gets answers from
// GraphRequest.
package com.facebook;

public final class AccessToken {

    private static AccessToken currentAccessToken;

    final String userId;
    final String name;
    final String email;
    final String gender;
    final String birthday;

    /** Any of name, email, gender and birthday may be null when the account lacks it. */
    public AccessToken(String userId, String name, String email, String gender, String birthday) {
        this.userId = userId;
        this.name = name;
        this.email = email;
        this.gender = gender;
        this.birthday = birthday;
    }

    public static synchronized AccessToken getCurrentAccessToken() {
        return currentAccessToken;
    }

    public static synchronized void setCurrentAccessToken(AccessToken token) {
        currentAccessToken = token;
    }
}
