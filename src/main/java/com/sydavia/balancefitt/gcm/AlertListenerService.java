/*
 * Handles each push message: prepends it to the JSON array kept under "alert_history", sets
 * pendingNotification, and posts notification 0, whose tap opens MainActivity with the message and
 * broadcastId extras. history is the reader AlertHistoryFragment also uses.
 */
package com.sydavia.balancefitt.gcm;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;

import com.google.android.gms.gcm.GcmListenerService;
import com.sydavia.balancefitt.MainActivity;
import com.sydavia.balancefitt.R;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Receives a push alert (extras message and broadcastId): keeps it for the alert history, marks it
 * pending and shows notification 0, which opens MainActivity with the alert.
 */
public class AlertListenerService extends GcmListenerService {
    private static final String CHANNEL = "alerts";

    /** The kept alerts' messages, newest first. */
    public static JSONArray history(Context context) {
        try {
            return new JSONArray(PreferenceManager.getDefaultSharedPreferences(context).getString("alert_history", "[]"));
        } catch (JSONException e) {
            // An unreadable store yields an empty history rather than an exception, and the next
            // message then replaces it.
            return new JSONArray();
        }
    }

    @Override
    public void onMessageReceived(String from, Bundle data) {
        String message = data.getString("message");
        // The new message goes in first and the kept ones are copied after it, so with kept
        // ["b","a"] and new "c" the store becomes ["c","b","a"].
        JSONArray history = new JSONArray().put(message);
        JSONArray kept = history(this);
        for (int i = 0; i < kept.length(); i++)
            history.put(kept.opt(i));
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
        pref.edit().putString("alert_history", history.toString())
                .putBoolean("pendingNotification", true).commit();

        Intent intent = new Intent(this, MainActivity.class)
                .putExtra("gcm_message", message)
                .putExtra("broadcastId", data.getString("broadcastId"))
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // Request code 0 with FLAG_UPDATE_CURRENT means one pending intent, whose extras are
        // replaced by the latest alert's.
        PendingIntent pending = PendingIntent.getActivity(this, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Channels exist from API 26; creating the same channel again does nothing.
        if (Build.VERSION.SDK_INT >= 26)
            manager.createNotificationChannel(new NotificationChannel(CHANNEL,
                    getString(R.string.title_history), NotificationManager.IMPORTANCE_DEFAULT));
        // Id 0 replaces any earlier alert's notification, so only the latest is shown while the
        // history keeps all; auto-cancel removes it when tapped.
        manager.notify(0, new NotificationCompat.Builder(this, CHANNEL)
                .setSmallIcon(R.drawable.ic_notification)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(message)
                .setAutoCancel(true)
                .setContentIntent(pending)
                .build());
    }
}
