// Stand-in for Google Play services' com.google.android.gms.location.FusedLocationProviderApi
// (reached as LocationServices.FusedLocationApi); not the real library. There is no fused
// provider: the last location is the platform LocationManager's last known one, from GPS, else
// from the network provider.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.google.android.gms.common.api.GoogleApiClient;

public final class FusedLocationProviderApi {

    FusedLocationProviderApi() {
    }

    /** Null when no provider has a location. The caller needs a location permission. */
    public Location getLastLocation(GoogleApiClient client) {
        if (!client.hasApi(LocationServices.API)) {
            throw new IllegalStateException("The client was not built with LocationServices.API.");
        }
        if (!client.isConnected()) {
            throw new IllegalStateException("GoogleApiClient is not connected yet.");
        }
        LocationManager manager =
                (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
        if (manager == null) {
            return null;
        }
        Location location = lastKnown(manager, LocationManager.GPS_PROVIDER);
        if (location == null) {
            location = lastKnown(manager, LocationManager.NETWORK_PROVIDER);
        }
        return location;
    }

    private static Location lastKnown(LocationManager manager, String provider) {
        try {
            return manager.getLastKnownLocation(provider);
        } catch (IllegalArgumentException noSuchProvider) {
            return null;
        }
    }
}
