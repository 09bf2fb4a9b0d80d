/*
 * Opens a URL in a Custom Tab through the browser package that CustomTabsHelper chooses. When it
 * finds none, the URL goes to the fallback listener instead.
 */
package com.mivanix.wp.api.customtabs;

import android.app.Activity;
import android.net.Uri;
import android.support.customtabs.CustomTabsIntent;

public class CustomTabOpener {
    public interface FallbackListener {
        void onFallback(Activity activity, Uri uri);
    }

    public static void open(Activity activity, CustomTabsIntent customTabsIntent, Uri uri, FallbackListener fallbackListener) {
        String packageName = CustomTabsHelper.getPackageName(activity);
        // If there is no package and no fallback listener, nothing opens.
        if (packageName == null) {
            if (fallbackListener != null)
                fallbackListener.onFallback(activity, uri);

        } else {
            customTabsIntent.intent.setPackage(packageName);
            customTabsIntent.launchUrl(activity, uri);
        }
    }
}
