// Stand-in for Google Play services (not served in a form that fits here): only the members that this app calls.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

/** Keeps the markers put on the map and where the camera was moved. */
public class GoogleMap {
    public final List<MarkerOptions> markers = new ArrayList<>();
    private CameraPosition mCameraPosition;

    public void addMarker(MarkerOptions options) {
        markers.add(options);
    }

    /**
     * Moves at once here; Play services animates the camera over time.
     */
    public void animateCamera(CameraUpdate update) {
        mCameraPosition = update.position;
    }

    public CameraPosition getCameraPosition() {
        return mCameraPosition;
    }
}
