/*
 * Cancels the torch notification through MainActivity's static helper once the task is removed,
 * then stops itself.
 */
package com.elrevio.flashlight;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Runs alongside MainActivity. When the app's task is removed, the activity's onDestroy may never
 * run, so the service clears the torch notification and stops itself.
 */
public class MyService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null refuses every bind request.
        return null;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        // Needs no live activity, since both the helper and the id are static.
        MainActivity.cancelNotification(this, MainActivity.notificationId);
        stopSelf();
    }
}
