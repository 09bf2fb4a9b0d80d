/*
 * Posts a notification announcing an app update that opens the given address with an ACTION_VIEW
 * intent when tapped. The intent is wrapped through a TaskStackBuilder seeded with the caller's
 * class. On Android 8 and later, the update channel named in the builder is created before
 * notifying.
 */
package com.mivanix.wp.api;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;

import com.mivanix.wp.R;

public class UpdateNotifier {


    public static void showUpdateNotification(Context context, String url) {

        if (!url.startsWith("http://") && !url.startsWith("https://")) {
            url = "http://" + url;
        }
        NotificationCompat.Builder notifyBuilder = new NotificationCompat.Builder(context, "update")
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle(context.getString(R.string.msg_update1) + " " +
                        context.getString(R.string.app_name) + " " +
                        context.getString(R.string.msg_update2))
                .setContentText(context.getString(R.string.update));
        // Tapping the notification also removes it.
        notifyBuilder.setAutoCancel(true);
        Intent notifyIntent = new Intent(Intent.ACTION_VIEW);
        notifyIntent.setData(Uri.parse(url));
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);

        // Parent activities declared for the caller's class go beneath the view intent in the back
        // stack.
        stackBuilder.addParentStack(context.getClass());
        stackBuilder.addNextIntent(notifyIntent);

        PendingIntent pendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
        notifyBuilder.setContentIntent(pendingIntent);
        NotificationManager notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // Android 8+ shows a notification only on a channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The channel id must match the "update" id given to the builder. Creating a channel
            // that already exists keeps its current settings, so repeated calls do not reset it.
            notificationManager.createNotificationChannel(new NotificationChannel("update", context.getString(R.string.update), NotificationManager.IMPORTANCE_DEFAULT));
        }
        // The fixed id 999 makes each new update notification replace the previous one instead of
        // adding another.
        notificationManager.notify(999, notifyBuilder.build());
    }
}
