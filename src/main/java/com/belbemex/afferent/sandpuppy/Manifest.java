/*
 * Holds the app-specific permission name used for cloud-to-device messages.
 */
package com.belbemex.afferent.sandpuppy;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.belbemex.afferent.sandpuppy.permission.C2D_MESSAGE";
    }
}
