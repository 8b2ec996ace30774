/*
 * Turns a scheduled broadcast into a status-bar notification: it reads the id and text from the
 * intent's extras, creates the notification channel on Android 8 and later, and posts a
 * notification whose tap opens AppActivity.
 */
package org.cocos2dx.cpp;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

public class LocalNotificationReceiver extends BroadcastReceiver {
    private static final String CHANNEL_ID = "local_notification";

    @Override
    public void onReceive(Context context, Intent intent) {
        // The alarm set by AppActivity.push carries the tag as notification_id and the text as
        // message.
        final int notificationId = intent.getIntExtra("notification_id", 0);
        final String message = intent.getStringExtra("message");
        final String appName = context.getString(R.string.app_name);

        final NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        final Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel whose id already exists adds no second one, so this can run on
            // every broadcast.
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, appName, NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(context, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(context);
        }

        // Tapping the notification opens the game and removes the notification.
        final Intent activityIntent = new Intent(context, AppActivity.class);
        // Using the notification id as the request code gives each id its own pending intent.
        final PendingIntent contentIntent = PendingIntent.getActivity(context, notificationId, activityIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setSmallIcon(R.drawable.icon)
                .setContentTitle(appName)
                .setContentText(message)
                .setContentIntent(contentIntent)
                .setAutoCancel(true);
        // Posting again with an id that is still shown replaces that notification.
        manager.notify(notificationId, builder.build());
    }
}
