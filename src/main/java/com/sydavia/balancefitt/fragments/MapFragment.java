/*
 * Shows a map with one marker on a fixed place, given either as coordinates or as an address that
 * is geocoded once the map is ready. A factory stores the place on the new fragment, and onCreate
 * builds and connects a Google API client for location services. onStart requests the map, and its
 * ready callback resolves the place, adds the marker and zooms the camera to it. A failed
 * connection either launches the resolution the result offers, whose outcome comes back through
 * onActivityResult, or shows an error toast.
 */
package com.sydavia.balancefitt.fragments;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.sydavia.balancefitt.MainActivity;
import com.sydavia.balancefitt.R;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.List;

public class MapFragment extends SupportMapFragment implements OnMapReadyCallback,
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener,
        LocationListener{
    public static final String TAG = "MapFragment";
    /**
     * Request code that ties the resolution launched in onConnectionFailed to the result handled
     * in onActivityResult.
     */
    private static final int CONNECTION_FAILURE_RESOLUTION_REQUEST = 9000;
    private GoogleMap mMap;
    /**
     * Set by a coordinate factory, or filled in by the first successful geocode so that later map
     * callbacks skip the lookup.
     */
    private LatLng mLatLng;
    private GoogleApiClient mGoogleApiClient;
    private CameraUpdate mUserLocation;
    /**
     * Read only while mLatLng is null.
     */
    private String mAddress;
    public static MapFragment newInstance(String address) {
        MapFragment f = new MapFragment();
        f.mAddress = address;
        return f;
    }
    public static MapFragment newInstance(String lat, String lng) {
        // Missing coordinates fall back to 0.0. Text that is not a number makes parseDouble throw
        // NumberFormatException here.
        if (lat == null || lat.isEmpty())
            lat = "0.0";
        if (lng == null || lng.isEmpty())
            lng = "0.0";
        MapFragment f = new MapFragment();
        f.mLatLng = new LatLng(Double.parseDouble(lat), Double.parseDouble(lng));
        return f;
    }

    public static MapFragment newInstance(LatLng latLng) {
        MapFragment f = new MapFragment();
        f.mLatLng = latLng;
        return f;
    }

    @Override
    public void onConnected(Bundle bundle) {

    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        //It failed.
        //Has resolution
        if (connectionResult.hasResolution()) {
            try {

                // Start an activity that tries to resolve the error
                connectionResult.startResolutionForResult(getActivity(), CONNECTION_FAILURE_RESOLUTION_REQUEST);

            } catch (IntentSender.SendIntentException e) {

                e.printStackTrace();

            }

        } else {

            // No resolution is offered, so the user is only told.
            Toast.makeText(getActivity(), getString(R.string.error_location), Toast.LENGTH_LONG).show();

        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Decide what to do based on the original request code
        switch (requestCode) {
            case CONNECTION_FAILURE_RESOLUTION_REQUEST:
        /*
         * If the result code is Activity.RESULT_OK, then the activity succeeded
         */
                switch (resultCode) {
                    case Activity.RESULT_OK:
            /*
             * Try the request again
             */
                        mGoogleApiClient.connect();
                        break;
                }

        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getActivity().setTitle(getString(R.string.title_direction));
        // Built once per instance, so a repeated onCreate on the same object reuses the client and
        // only connects again.
        if (mGoogleApiClient == null) {
            mGoogleApiClient = new GoogleApiClient.Builder(getActivity())
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .addApi(LocationServices.API)
                    .build();
        }
        // connect returns at once, and the outcome arrives through onConnected or
        // onConnectionFailed.
        mGoogleApiClient.connect();
    }

    @Override
    public void onStart() {
        super.onStart();
        getActivity().setTitle(getString(R.string.title_direction));
        // onMapReady runs once the map is available, on every start of the fragment.
        getMapAsync(this);
    }

    @Override
    public void onMapReady(GoogleMap map) {
        mMap = map;
        try {
            if (mLatLng == null) {
                Geocoder coder = new Geocoder(getContext());
                List<Address> address = coder.getFromLocationName(mAddress, 1);

                Address theLocation = address.get(0);
                mLatLng = new LatLng(theLocation.getLatitude(), theLocation.getLongitude());
            }
            MarkerOptions markerOptions = new MarkerOptions().title("Our location").position(mLatLng);
            mMap.addMarker(markerOptions);
            CameraPosition cameraPosition = new CameraPosition.Builder()
                    .target(mLatLng).zoom(17).build();
            map.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
            ((MainActivity)getActivity()).hideLoading();
        } catch (Exception ex) {
            // Geocoder I/O errors and an empty match land here. In that case no marker is added,
            // and the user is told.
            Log.e(TAG, ex.toString());
            ((MainActivity)getActivity()).hideLoading();
            Toast.makeText(getActivity(), getString(R.string.error_location), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        onConnected(null);
    }


}
