/*
 * Remembers the chrome client when it is a VideoEnabledWebChromeClient, so destroy() can ask it
 * whether a video is full screen.
 */
package com.mivanix.wp.custome;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * A WebView whose videos can play full screen through a VideoEnabledWebChromeClient. A video
 * that is full screen when the view is destroyed leaves full screen first, so the screen gets
 * its normal layout back.
 */
public class VideoEnabledWebView extends WebView {

    private VideoEnabledWebChromeClient videoEnabledWebChromeClient;

    public VideoEnabledWebView(Context context) {
        super(context);
    }

    public VideoEnabledWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VideoEnabledWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setWebChromeClient(WebChromeClient client) {
        // Every client is still passed on to WebView; only a video client is also kept here.
        if (client instanceof VideoEnabledWebChromeClient) {
            videoEnabledWebChromeClient = (VideoEnabledWebChromeClient) client;
        }
        super.setWebChromeClient(client);
    }

    @Override
    public void destroy() {
        if (videoEnabledWebChromeClient != null && videoEnabledWebChromeClient.isVideoFullscreen()) {
            // Hiding before super.destroy() restores the normal layout and notifies the fullscreen
            // callback while the client can still do so.
            videoEnabledWebChromeClient.onHideCustomView();
        }
        super.destroy();
    }
}
