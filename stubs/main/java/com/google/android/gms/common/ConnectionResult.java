// Stand-in for Google Play services' com.google.android.gms.common.ConnectionResult; not the real
// library. It would describe a failed connection, but the stand-in's GoogleApiClient never fails
// to connect, so none is ever made.
package com.google.android.gms.common;

public final class ConnectionResult {

    private ConnectionResult() {
    }
}
