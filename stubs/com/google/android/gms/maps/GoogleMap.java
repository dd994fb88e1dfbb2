/* Stand-in for Google Maps (not served, no renderer rebuilt): keeps the camera and markers it is given. */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {
    private LatLng mTarget;
    private float mZoom;
    private boolean mMyLocationEnabled;
    private final List<Marker> mMarkers = new ArrayList<Marker>();

    public interface CancelableCallback {
        void onFinish();
        void onCancel();
    }

    public void moveCamera(CameraUpdate update) {
        mTarget = update.target;
        mZoom = update.zoom;
    }

    /**
     * Unlike Google Maps, which animates over durationMs, this stub moves at once and calls
     * onFinish before returning.
     */
    public void animateCamera(CameraUpdate update, int durationMs, CancelableCallback callback) {
        moveCamera(update);
        if (callback != null) callback.onFinish();
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(this, options);
        mMarkers.add(marker);
        return marker;
    }

    public void removeMarker(Marker marker) {
        mMarkers.remove(marker);
    }

    public void clear() {
        mMarkers.clear();
    }

    public void setMyLocationEnabled(boolean enabled) {
        mMyLocationEnabled = enabled;
    }
}
