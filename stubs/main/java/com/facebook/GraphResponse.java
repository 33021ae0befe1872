// Stand-in for the Facebook SDK's com.facebook.GraphResponse: handed to the callback along with
// GraphRequest's JSON; not the real library. The app reads nothing from it.
package com.facebook;

public class GraphResponse {

    GraphResponse() {
    }
}
