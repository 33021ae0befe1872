// Stand-in for Google Play services' com.google.android.gms.common.api.Api: names one API a
// GoogleApiClient can be built with; O is the type of the options added with it. Not the real
// library.
package com.google.android.gms.common.api;

public final class Api<O> {

    private final String name;

    public Api(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
