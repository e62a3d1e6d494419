// Stand-in for Google Play services (not served in a form that fits here): only the members that this app calls.
package com.google.android.gms.gcm;

public class GoogleCloudMessaging {
    public static final String INSTANCE_ID_SCOPE = "GCM";
}
