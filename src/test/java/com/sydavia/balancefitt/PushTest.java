/*
 * Covers push alerts from end to end: device registration with the web service, the notification
 * that AlertListenerService posts, opening an alert at launch or while running, the history list
 * and cleanup when the task is removed. deliver runs the service with the message and broadcastId
 * extras and returns the notification's content intent. Tests pass that intent to AppHost.launch
 * or to newIntent. The pendingNotification flag in the default shared preferences is expected to
 * be set on delivery and cleared once the alert is opened.
 */
package com.sydavia.balancefitt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.ListView;

import com.sydavia.balancefitt.gcm.AlertListenerService;
import com.sydavia.balancefitt.gcm.RegistrationIntentService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

import stub.WebServiceStub;

@RunWith(RobolectricTestRunner.class)
public class PushTest {
    private WebServiceStub stub;
    private final Context app = RuntimeEnvironment.getApplication();
    private final NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

    @After
    public void stopStub() {
        // This null check is needed because the task-removal test never creates a stub.
        if (stub != null)
            stub.stop();
    }

    /** Delivers an alert as Play services does, and returns the intent that its notification opens. */
    private Intent deliver(String message, String broadcastId) {
        Robolectric.buildService(AlertListenerService.class, new Intent()
                .putExtra("message", message).putExtra("broadcastId", broadcastId)).create().startCommand(0, 1);
        // Reads the notification with id 0, so each delivery must post under id 0; a later
        // delivery replaces the earlier one and returns the newer intent.
        return shadowOf(shadowOf(notifications).getNotification(0).contentIntent).getSavedIntent();
    }

    @Test
    public void launchRegistersTheDeviceTokenWithTheWebService() throws Exception {
        stub = AppHost.stub();
        MainActivity activity = AppHost.launch(null).get();
        // The first service that launch starts must be OnClearFromRecentService, so the next
        // started service is taken as the registration intent.
        assertEquals(OnClearFromRecentService.class.getName(),
                shadowOf(activity.getApplication()).getNextStartedService().getComponent().getClassName());
        Intent registration = shadowOf(activity.getApplication()).getNextStartedService();
        // handleIntent runs the registration on the test thread. The token it keeps under
        // pref_gcm_token must then appear as deviceId in the registerDevice request.
        Robolectric.buildIntentService(RegistrationIntentService.class, registration).create().handleIntent();
        String token = PreferenceManager.getDefaultSharedPreferences(app).getString("pref_gcm_token", "");
        AppHost.waitFor(() -> stub.requests.contains(
                "registerDevice {applicationId=demo, deviceId=" + token + ", deviceType=android}"));
    }

    @Test
    public void alertsAreNotifiedOpenedAtLaunchOrLaterAndKeptInTheHistory() throws Exception {
        stub = AppHost.stub();
        Intent first = deliver("Sale today", "41");
        assertEquals("Sale today", shadowOf(shadowOf(notifications).getNotification(0)).getContentText());
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("pendingNotification", false));
        ActivityController<MainActivity> controller = AppHost.launch(first);
        // Opening the notification's intent at launch shows a dialog, clears pendingNotification
        // and logs the open for broadcast 41.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("pendingNotification", true));
        AppHost.waitFor(() -> stub.requests.contains("logOpenedGcm {broadcastId=41, deviceId=}"));

        // newIntent covers an alert opened while the activity already runs; it must log broadcast
        // 42 as well.
        controller.newIntent(deliver("Doors open", "42"));
        AppHost.waitFor(() -> stub.requests.contains("logOpenedGcm {broadcastId=42, deviceId=}"));

        controller.get().findViewById(7).performClick();
        AppHost.waitFor(() -> true);
        ListView history = (ListView) AppHost.current(controller.get()).getView();
        // Tile 7 is History, and it lists the newest alert first: "Doors open" (42) at 0, then
        // "Sale today" (41) at 1.
        assertEquals("Doors open", history.getItemAtPosition(0));
        assertEquals("Sale today", history.getItemAtPosition(1));
    }

    @Test
    public void alertWithoutBroadcastIdShowsNoDialogButClearsThePendingFlag() throws Exception {
        stub = AppHost.stub();
        // A missing broadcastId still posts a notification, but opening it shows no dialog and
        // still clears the flag.
        Intent open = deliver("No id", null);
        AppHost.launch(open);
        assertNull(ShadowDialog.getLatestDialog());
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("pendingNotification", true));
    }

    @Test
    public void clearingTheTaskRemovesTheNotificationAndStopsTheService() {
        deliver("Sale today", "41");
        ServiceController<OnClearFromRecentService> service = Robolectric.buildService(OnClearFromRecentService.class).create().startCommand(0, 1);
        // Passing null requires onTaskRemoved to work without the removed task's intent; it must
        // cancel every notification and then stop itself.
        service.get().onTaskRemoved(null);
        assertEquals(0, shadowOf(notifications).size());
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
    }
}
