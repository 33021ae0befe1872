// Stand-in for the Facebook SDK's com.facebook.FacebookException: the error a login reports;
// not the real library.
package com.facebook;

public class FacebookException extends RuntimeException {

    public FacebookException(String message) {
        super(message);
    }
}
