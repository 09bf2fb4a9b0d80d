package com.mivanix.wp.api;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class ConnectionUtils {
    public static Boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo WIFI = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        NetworkInfo MOBILE = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        // a device without that radio reports no NetworkInfo at all
        return (WIFI == null || !WIFI.isConnected()) && (MOBILE == null || !MOBILE.isConnected()) ? false : true;
    }
}
