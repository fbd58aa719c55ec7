/*
 * Creates the notification channel named by MainActivity.channelId once per process start, and
 * stores the NotificationManager in a static field of MainActivity. This happens only on Android
 * 8.0 and later, because earlier versions have no channels.
 */
package com.alberio.dhol.musicplayer;

import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.os.Build;

public class MyApp extends Application {

    private void createNotificationChannel() {
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.O) {
            CharSequence name = getString(R.string.app_name);
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel channel =
                    new NotificationChannel(MainActivity.channelId, name, importance);
            MainActivity.notificationManager= getSystemService(NotificationManager.class);
            // Register the channel with the system; you can't change the importance
            // or other notification behaviors after this
            MainActivity.notificationManager.createNotificationChannel(channel);
        }
    }
    @Override
    public void onCreate() {
        super.onCreate();
        // Application.onCreate runs before any activity or service of the app is created, so the
        // channel exists before any notification is posted.
        createNotificationChannel();
    }
}
