/*
 * A started service that logs in through an off-screen WebView. Each start with a "user" extra
 * replaces any earlier WebView and loads ApiUrls.getLoginUrl with the user and pass extras. The
 * service stops itself when the page finishes loading. It cannot be bound, because onBind returns
 * null.
 */
package com.mivanix.wp.custome;

import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.mivanix.wp.api.ApiUrls;

/**
 * Logs the site's web session in after the app logged in (extras "user" and "pass"): a web view
 * opens the site's login address, and the cookies the site sets are kept for the app's web views.
 */
public class srv_loginwebview extends Service {
    WebView webView;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent or a missing user extra loads nothing.
        if (intent != null && intent.getStringExtra("user") != null) {
            if (webView != null) {
                // The earlier view is destroyed so that only one login page loads at a time.
                webView.destroy();
            }
            webView = new WebView(this);
            webView.getSettings().setJavaScriptEnabled(true);
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageFinished(WebView view, String url) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        // flush() exists only from API 21 (LOLLIPOP); it writes the cookies to
                        // persistent storage before the service stops.
                        CookieManager.getInstance().flush();
                    }
                    // stopSelf leads to onDestroy, which destroys the WebView.
                    stopSelf();
                }
            });
            webView.loadUrl(ApiUrls.getLoginUrl(intent.getStringExtra("user"), intent.getStringExtra("pass")));
        }
        // The system does not restart the service after killing it.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        if (webView != null) {
            webView.destroy();
        }
        super.onDestroy();
    }
}
