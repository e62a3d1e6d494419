// Stand-in for Google Play services (not served in a form that fits here): only the members that this app calls.
package com.google.android.gms.location;

public interface LocationListener {
    void onLocationChanged(android.location.Location location);
}
