/*
 * Posts one notification with a title, message and tap intent, picking the builder by platform
 * level. On Android O and later, showNotification first registers a channel whose id is the
 * appName string, then uses the channel-aware builder. Below O it uses the support-library compat
 * builder with the same id. Both paths post under the fixed id 1, so a new notification replaces
 * the one shown before. The notification manager is fetched on first use and cached in the
 * instance.
 */
package com.zenvono.pay.utils;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.ContextWrapper;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.support.v4.app.NotificationCompat;

import com.zenvono.pay.PaySdkManager;

public class NotificationHelper extends ContextWrapper {
    /**
     * This value is read once when the class initializes and is used as the channel id on both
     * paths, so PaySdkManager must be able to resolve strings by then.
     */
    public static final String appName = PaySdkManager.getStringByName("app_name_zenvono");
    private NotificationManager notificationManager;

    public NotificationHelper(Context context) {
        super(context);
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    public void createChannel() {
        // Registering a channel with an id that already exists does not add a second channel, so
        // calling this before every post still leaves one channel.
        NotificationChannel channel = new NotificationChannel(appName, "channel_name", NotificationManager.IMPORTANCE_HIGH);
        getNotificationManager().createNotificationChannel(channel);
    }

    private NotificationManager getNotificationManager() {
        if (notificationManager == null) {
            notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        }
        return notificationManager;
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    public Notification.Builder buildChannelNotification(String title, String message, PendingIntent pendingIntent) {

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        // The id passed here must match the channel registered in createChannel; otherwise the
        // notification is not shown on O and later.
        return new Notification.Builder(getApplicationContext(), appName)
                .setContentTitle(title)
                .setContentText(message)
                .setSmallIcon(android.R.drawable.stat_notify_more)
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setContentIntent(pendingIntent);
    }

    public NotificationCompat.Builder buildCompatNotification(String title, String message, PendingIntent pendingIntent) {
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        // Below O the platform ignores the channel id; only the compat builder's other settings
        // take effect.
        return new NotificationCompat.Builder(getApplicationContext(), appName)
                .setContentTitle(title)
                .setContentText(message)
                .setSmallIcon(android.R.drawable.stat_notify_more)
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setContentIntent(pendingIntent);
    }

    public void showNotification(String title, String message, PendingIntent pendingIntent) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createChannel();
            Notification.Builder builder = buildChannelNotification(title, message, pendingIntent);
            Notification nc = builder.build();
            getNotificationManager().notify(1, nc);
        } else {
            NotificationCompat.Builder compatBuilder = buildCompatNotification(title, message, pendingIntent);
            Notification nc = compatBuilder.build();
            getNotificationManager().notify(1, nc);
        }
    }
}
