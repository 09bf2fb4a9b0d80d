/*
 * Tracks one full-screen video at a time through isVideoFullscreen, videoView and
 * videoViewCallback. These fields are set together on show and cleared together on hide. Hiding
 * reverses the steps of showing and then tells the WebView its custom view is gone.
 * isVideoFullscreen() is package-visible so VideoEnabledWebView can check it.
 */
package com.mivanix.wp.custome;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;

/**
 * Plays a page's video full screen. When the WebView offers its video view, the normal layout is
 * hidden and the video view is put into the video layout (with the loading view shown until it
 * plays); when the video leaves full screen it is taken out again and the normal layout comes
 * back. The ToggledFullscreenCallback hears of each change, so the screen can hide its bars.
 * The screen sets the client on the VideoEnabledWebView it also passes to the constructor (the
 * constructor does not keep it); that view leaves full screen through the client when destroyed.
 */
public class VideoEnabledWebChromeClient extends WebChromeClient {

    public interface ToggledFullscreenCallback {
        void toggledFullscreen(boolean fullscreen);
    }

    private final View activityNonVideoView;
    private final ViewGroup activityVideoView;
    private final View loadingView;

    private boolean isVideoFullscreen;
    private View videoView;
    private CustomViewCallback videoViewCallback;
    private ToggledFullscreenCallback toggledFullscreenCallback;

    public VideoEnabledWebChromeClient(View activityNonVideoView, ViewGroup activityVideoView,
                                       View loadingView, VideoEnabledWebView webView) {
        this.activityNonVideoView = activityNonVideoView;
        this.activityVideoView = activityVideoView;
        this.loadingView = loadingView;
    }

    public void setOnToggledFullscreen(ToggledFullscreenCallback callback) {
        this.toggledFullscreenCallback = callback;
    }

    @Override
    public void onShowCustomView(View view, CustomViewCallback callback) {
        // Without a video container there is nowhere to place the view, so that case is refused in
        // the same way.
        if (isVideoFullscreen || activityVideoView == null) {
            // A second video while one is full screen is refused, as the framework expects.
            callback.onCustomViewHidden();
            return;
        }
        isVideoFullscreen = true;
        videoView = view;
        videoViewCallback = callback;
        if (activityNonVideoView != null) {
            activityNonVideoView.setVisibility(View.INVISIBLE);
        }
        // MATCH_PARENT in both directions makes the video fill the container.
        activityVideoView.addView(view, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        activityVideoView.setVisibility(View.VISIBLE);
        if (toggledFullscreenCallback != null) {
            toggledFullscreenCallback.toggledFullscreen(true);
        }
    }

    @Override
    public void onHideCustomView() {
        // Makes repeated calls harmless, for example a destroy() after the framework has already
        // left full screen.
        if (!isVideoFullscreen) {
            return;
        }
        isVideoFullscreen = false;
        activityVideoView.setVisibility(View.INVISIBLE);
        activityVideoView.removeView(videoView);
        if (activityNonVideoView != null) {
            activityNonVideoView.setVisibility(View.VISIBLE);
        }
        // The callback is copied to a local and the fields are cleared before calling it, so the
        // client is already out of full screen when the callback runs.
        CustomViewCallback callback = videoViewCallback;
        videoView = null;
        videoViewCallback = null;
        if (callback != null) {
            callback.onCustomViewHidden();
        }
        if (toggledFullscreenCallback != null) {
            toggledFullscreenCallback.toggledFullscreen(false);
        }
    }

    @Override
    public View getVideoLoadingProgressView() {
        // Made visible and handed to the WebView to show while the video loads. Without a loading
        // view, the framework's default view is used.
        if (loadingView != null) {
            loadingView.setVisibility(View.VISIBLE);
            return loadingView;
        }
        return super.getVideoLoadingProgressView();
    }

    boolean isVideoFullscreen() {
        return isVideoFullscreen;
    }
}
