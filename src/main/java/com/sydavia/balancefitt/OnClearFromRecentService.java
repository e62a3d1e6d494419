/*
 * A started, unbound service whose only work is onTaskRemoved: when the app's task is swiped away
 * it cancels notification 0, the id AlertListenerService posts alerts with, and stops.
 */
package com.sydavia.balancefitt;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Started at launch so that clearing the app from the recent tasks is noticed: it then cleans up
 * as MainActivity.onDestroy does and stops.
 */
public class OnClearFromRecentService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_NOT_STICKY;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).cancel(0);
        stopSelf();
    }
}
