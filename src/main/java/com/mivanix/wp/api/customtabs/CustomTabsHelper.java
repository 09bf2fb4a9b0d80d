/*
 * Chooses an installed browser to bind for Custom Tabs. It asks PackageManager which activities
 * handle a web VIEW intent, then which of those also expose a Custom Tabs service.
 */
package com.mivanix.wp.api.customtabs;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.support.customtabs.CustomTabsService;

import java.util.List;

/**
 * Finds a browser that can show Custom Tabs.
 */
public class CustomTabsHelper {

    /**
     * The default browser's package when it supports Custom Tabs, else the first browser that
     * does, else null.
     */
    public static String getPackageName(Activity activity) {
        PackageManager pm = activity.getPackageManager();
        // Any http address works here, because it only has to match browsers and is never opened.
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.example.com"));
        ResolveInfo defaultBrowser = pm.resolveActivity(browserIntent, 0);
        // Null when nothing resolves; then no package can match the default test and the first
        // capable browser is returned.
        String defaultPackage = defaultBrowser == null || defaultBrowser.activityInfo == null ? null : defaultBrowser.activityInfo.packageName;
        String found = null;
        List<ResolveInfo> browsers = pm.queryIntentActivities(browserIntent, 0);
        for (ResolveInfo info : browsers) {
            Intent serviceIntent = new Intent(CustomTabsService.ACTION_CUSTOM_TABS_CONNECTION);
            serviceIntent.setPackage(info.activityInfo.packageName);
            // A browser counts as capable only if it has a service for
            // ACTION_CUSTOM_TABS_CONNECTION.
            if (pm.resolveService(serviceIntent, 0) != null) {
                // The default wins at once even if it comes later in the list. For example, with
                // capable browsers A and B and B as default, B is returned; with no capable
                // default, A is.
                if (info.activityInfo.packageName.equals(defaultPackage)) {
                    return defaultPackage;
                }
                if (found == null) {
                    found = info.activityInfo.packageName;
                }
            }
        }
        return found;
    }
}
