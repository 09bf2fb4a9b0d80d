/*
 * Reports whether the device has a connected Wi-Fi or mobile network, using the per-type network
 * info from ConnectivityManager.
 */
package com.mivanix.wp.api;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class ConnectionUtils {
    /**
     * Returns true as soon as either type reports connected; other network types are not
     * consulted, so a device using only those gets false.
     */
    public static Boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifi = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        NetworkInfo mobile = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        // a device without that radio reports no NetworkInfo at all
        return (wifi == null || !wifi.isConnected()) && (mobile == null || !mobile.isConnected()) ? false : true;
    }
}
