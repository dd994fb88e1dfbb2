/* Stand-in for Google Maps (not served, no renderer rebuilt): keeps the camera and markers it is given. */
package com.google.android.gms.maps;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class MapFragment extends Fragment {
    private final GoogleMap mMap = new GoogleMap();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = new View(getActivity());
        view.setBackgroundColor(0xFF9FC5A8);
        return view;
    }

    public GoogleMap getMap() {
        return mMap;
    }
}
