package com.common.korenpine.util;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

/**
 * Status-bar notifications that open an activity when tapped.
 */
public class NotificationUtil {
    private static final String CHANNEL_ID = "korenpine_notice";

    /**
     * Posts a notification.
     *
     * @param notificationId id of the notification; a later one with the same id replaces it
     * @param intent         activity intent started when the notification is tapped
     * @param largeIcon      drawable shown large; smallIcon is the status-bar icon
     * @param title          title line; content is the text line
     * @param ticker         ticker text (may be null)
     * @param bigText        text shown when the notification is expanded (may be null)
     * @param when           time shown, -1 for now
     * @param number         count shown on the notification, -1 for none
     * @param isPlaySound    whether to sound and vibrate with the default settings
     * @param requestCode    request code of the PendingIntent, so different notices keep their own extras
     */
    public static void showNotificationV4(Context context, int notificationId, Intent intent, int largeIcon,
            int smallIcon, String title, String content, String ticker, String bigText, long when, int number,
            boolean isPlaySound, int requestCode) {
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= 26 && nm.getNotificationChannel(CHANNEL_ID) == null) {
            nm.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    context.getApplicationInfo().loadLabel(context.getPackageManager()),
                    NotificationManager.IMPORTANCE_DEFAULT));
        }
        int flags = PendingIntent.FLAG_UPDATE_CURRENT | (Build.VERSION.SDK_INT >= 23 ? PendingIntent.FLAG_IMMUTABLE : 0);
        PendingIntent pi = PendingIntent.getActivity(context, requestCode, intent, flags);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(smallIcon)
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), largeIcon))
                .setContentTitle(title)
                .setContentText(content)
                .setContentIntent(pi)
                .setAutoCancel(true)
                .setWhen(when == -1L ? System.currentTimeMillis() : when)
                .setShowWhen(true);
        if (!TextUtils.isEmpty(ticker)) {
            builder.setTicker(ticker);
        }
        if (!TextUtils.isEmpty(bigText)) {
            builder.setStyle(new NotificationCompat.BigTextStyle().bigText(bigText));
        }
        if (number != -1) {
            builder.setNumber(number);
        }
        if (isPlaySound) {
            builder.setDefaults(Notification.DEFAULT_ALL);
        }
        nm.notify(notificationId, builder.build());
    }

    public static void cancelAllNotification(Context context) {
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        nm.cancelAll();
    }
}
