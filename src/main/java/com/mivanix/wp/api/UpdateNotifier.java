package com.mivanix.wp.api;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.af;
import android.support.v4.app.w;

import com.mivanix.wp.R;

public class UpdateNotifier {


    public static void showUpdateNotification(Context context, String url) {

        if (!url.startsWith("http://") && !url.startsWith("https://")) {
            url = "http://" + url;
        }
        w.d notifyBuilder = new w.d(context)
                .a(R.drawable.ic_launcher)
                .a(context.getString(R.string.msg_update1) + " " +
                        context.getString(R.string.app_name) + " " +
                        context.getString(R.string.msg_update2))
                .b(context.getString(R.string.update));
        notifyBuilder.c(true);
        String rateUrl = url;
        Intent notifyIntent = new Intent(Intent.ACTION_VIEW);
        notifyIntent.setData(Uri.parse(rateUrl));
        af stackBuilder = af.a(context);

        stackBuilder.a(context.getClass());
        stackBuilder.a(notifyIntent);

        PendingIntent pendingIntent = stackBuilder.a(0, PendingIntent.FLAG_UPDATE_CURRENT);
        notifyBuilder.a(pendingIntent);
        NotificationManager notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(999, notifyBuilder.c());
    }
}
