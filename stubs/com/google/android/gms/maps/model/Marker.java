/* Stand-in for Google Maps (not served, no renderer rebuilt): keeps the camera and markers it is given. */
package com.google.android.gms.maps.model;

import com.google.android.gms.maps.GoogleMap;

public final class Marker {
    private final GoogleMap mMap;
    private final String mTitle;
    private final LatLng mPosition;
    private BitmapDescriptor mIcon;
    private boolean mInfoWindowShown;

    public Marker(GoogleMap map, MarkerOptions options) {
        mMap = map;
        mTitle = options.title;
        mPosition = options.position;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setIcon(BitmapDescriptor icon) {
        mIcon = icon;
    }

    public void showInfoWindow() {
        mInfoWindowShown = true;
    }

    public void remove() {
        mMap.removeMarker(this);
    }
}
