/*
 * On its worker thread, asks Instance ID for a push token with the configured sender id, stores
 * it, then posts it with the appId extra and the device type to the web service; the answer is
 * only logged.
 */
package com.sydavia.balancefitt.gcm;

import android.app.IntentService;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;
import com.sydavia.balancefitt.R;
import com.sydavia.balancefitt.WebService;

import org.apache.http.message.BasicNameValuePair;

import java.io.IOException;

/**
 * Gets this device's push token, keeps it under pref_gcm_token and registers it with the web
 * service for the application given in the appId extra.
 */
public class RegistrationIntentService extends IntentService implements WebService.Listener {
    private static final String TAG = "RegistrationService";

    public RegistrationIntentService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        try {
            // getToken blocks on the network, which is allowed here because onHandleIntent runs
            // off the main thread.
            String token = InstanceID.getInstance(this).getToken(getString(R.string.gcm_defaultSenderId),
                    GoogleCloudMessaging.INSTANCE_ID_SCOPE, null);
            // Stored before registering, so TargetedAlertFragment can send it even if the
            // registration fails.
            PreferenceManager.getDefaultSharedPreferences(this).edit()
                    .putString(getString(R.string.pref_gcm_token), token).commit();
            new WebService(this, getString(R.string.sydavia_json_register_device), this,
                    WebService.HttpMethod.JSON, WebService.RequestCode.GCM_Register).execute(
                    new BasicNameValuePair("applicationId", intent.getStringExtra("appId")),
                    new BasicNameValuePair("deviceId", token),
                    new BasicNameValuePair("deviceType", "android"));
        } catch (IOException e) {
            // When no token is obtained, nothing is stored and no registration is sent.
            Log.e(TAG, "No push token: " + e);
        }
    }

    @Override
    public void onData(String response, WebService.RequestCode request) {
        Log.v(TAG, "Registered: " + response);
    }
}
