/* Stand-in for Google Maps (not served, no renderer rebuilt): keeps the camera and markers it is given. */
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {
    final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }
}
