/*
 * Shows a URL from the intent extras in an AdvancedWebView, with a themed top bar offering back
 * and share, a progress bar and pull-to-refresh. URLs that pass either of two substring tests are
 * not shown here at all: onCreate forwards them to an external viewer and finishes. Otherwise
 * onCreate themes the window, bindViews finds and configures the views, setupListeners wires the
 * chrome client and buttons, and then the URL is loaded. setupListeners depends on bindViews
 * having assigned webView, progressBar and swipeRefresh. Every exit path sets result code 1 with
 * the original intent.
 */
package com.mivanix.wp.act;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mivanix.wp.R;
import com.mivanix.wp.api.AppSettings;
import com.mivanix.wp.custome.LocaleHelper;

import im.delight.android.webview.AdvancedWebView;

@SuppressWarnings("deprecation")
public class Act_Webview extends AppCompatActivity implements AdvancedWebView.Listener {
    /**
     * The URL extra must be present and non-null: onCreate, bindViews, onBackPressed and the share
     * button all dereference it without checks.
     */
    public static String urlExtraKey = "url_link";
    private AdvancedWebView webView;
    private ProgressBar progressBar;
    private Typeface typeface;
    private TextView shareText, backText;
    private Context context;
    private SwipeRefreshLayout swipeRefresh;

    RelativeLayout toolbarLayout;
    LinearLayout backLayout, shareLayout;
    /**
     * Static, so it is shared by all instances and overwritten by each onCreate that takes the
     * in-app branch.
     */
    static AppSettings appSettings;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // Both substring tests run on a lowercase copy, so mixed-case URLs match too. A URL that
        // matches either test skips all theming and view setup, so on that path webView stays
        // null.
        if (!getIntent().getExtras().getString(urlExtraKey).toLowerCase().contains("telegram") && !getIntent().getExtras().getString(urlExtraKey).toLowerCase().contains("instagram")) {

            // context starts as the activity itself and is then replaced by the localized context,
            // from which AppSettings reads the colours and typeface.
            context = this;

            LocaleHelper localeHelper = new LocaleHelper(context);
            context = localeHelper.getLocalizedContext();
            appSettings = new AppSettings(context);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Window window = getWindow();
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(Color.parseColor(appSettings.getActionBgColor()));
                getWindow().getDecorView().setLayoutDirection(localeHelper.getLayoutDirection());

            }
            setContentView(R.layout.act_webview);
            typeface = appSettings.getTypeface();
            bindViews();
            setupListeners();
            // bindViews has already installed an InPageWebViewClient, so the assignment after
            // loadUrl only swaps it for an equivalent instance.
            webView.loadUrl(getIntent().getExtras().getString(urlExtraKey));
            webView.setWebViewClient(new InPageWebViewClient());

        } else {
            // Nothing catches a missing handler here, so startActivity throws
            // ActivityNotFoundException if no app can view the URI. finish right afterwards
            // removes this activity, so back returns to the caller.
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(getIntent().getExtras().getString(urlExtraKey)));
            startActivity(intent);
            finish();
        }
    }

    private void setupListeners() {
        // When a load starts below 100 while the bar is hidden, the bar is shown and the swipe
        // spinner is stopped, so only one indicator is visible; at exactly 100 both are cleared.
        // For example, progress 30 with the bar gone shows the bar at 30, and progress 100 hides
        // it.
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                if (newProgress < 100 && progressBar.getVisibility() == ProgressBar.GONE) {
                    progressBar.setVisibility(ProgressBar.VISIBLE);
                    swipeRefresh.setRefreshing(false);
                }
                progressBar.setProgress(newProgress);
                if (newProgress == 100) {
                    progressBar.setVisibility(ProgressBar.GONE);
                    swipeRefresh.setRefreshing(false);
                }
            }
        });
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The bar's back button finishes at once with result 1 and skips the in-page
                // history, unlike the system back key.
                Act_Webview.this.setResult(1, Act_Webview.this.getIntent());
                Act_Webview.this.finish();
            }
        });
        shareLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent sendIntent = new Intent(android.content.Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                // Shares the current page URL, and falls back to the original extra while getUrl()
                // is still null.
                sendIntent.putExtra(android.content.Intent.EXTRA_TEXT, webView.getUrl() != null ? webView.getUrl() : getIntent().getExtras().getString(urlExtraKey));
                startActivity(Intent.createChooser(sendIntent, getResources().getString(R.string.sharelink)));
            }
        });
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Reloads the current URL. The spinner is cleared as soon as onProgressChanged
                // sees a new load begin below 100 with the bar hidden, or when the load reaches
                // 100.
                swipeRefresh.setRefreshing(true);
                webView.loadUrl(webView.getUrl());
            }
        });
    }

    private void bindViews() {
        toolbarLayout = (RelativeLayout) findViewById(R.id.bar);
        toolbarLayout.setBackgroundColor(Color.parseColor(appSettings.getActionBgColor()));
        backLayout = (LinearLayout) findViewById(R.id.bar_rl_back);
        shareLayout = (LinearLayout) findViewById(R.id.bar_rl_share);
        backText = (TextView) findViewById(R.id.bar_txt_back);
        shareText = (TextView) findViewById(R.id.bar_txt_share);
        backText.setTypeface(typeface);
        shareText.setTypeface(typeface);
        // The share button is hidden for URLs containing "GET_orderpay" and whenever the
        // display-link setting is off; either condition alone is enough.
        if (getIntent().getExtras().getString(urlExtraKey).contains("GET_orderpay")) {
            shareLayout.setVisibility(View.GONE);

        }
        if (!appSettings.isDisplayLinkWebview())
            shareLayout.setVisibility(View.GONE);
        progressBar = (ProgressBar) findViewById(R.id.progress_loader);
        webView = (AdvancedWebView) findViewById(R.id.actWebview);
        // Unlike Act_ShowContent, this view disables file access and automatic window opening by
        // JavaScript. The wide viewport lets pages that declare a viewport lay out at device
        // width. History, form data and cache are cleared before the first load.
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setPluginState(WebSettings.PluginState.ON);
        webSettings.setAllowFileAccess(false);
        webSettings.setAllowFileAccessFromFileURLs(false);
        webSettings.setAllowUniversalAccessFromFileURLs(false);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(false);
        webSettings.setDefaultTextEncodingName("utf-8");
        webSettings.setUseWideViewPort(true);
        webView.clearHistory();
        webView.clearFormData();
        webView.clearCache(true);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        // Registers this activity for AdvancedWebView callbacks; of these, only
        // onDownloadRequested does anything.
        webView.setListener(Act_Webview.this, this);


        webView.setWebViewClient(new InPageWebViewClient());
        swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.swipe_container);

        swipeRefresh.setColorSchemeResources(android.R.color.holo_blue_dark,
                android.R.color.holo_green_dark,
                android.R.color.holo_orange_dark,
                android.R.color.holo_red_dark
        );

    }

    /**
     * Loads every navigation in the same WebView and returns true, so links never leave the app;
     * the other overrides only call super.
     */
    private class InPageWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return true;

        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);

        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);


        }

        @Override
        public void onLoadResource(WebView view, String url) {
            super.onLoadResource(view, url);
        }


    }

    @Override
    protected void onDestroy() {

        // webView is null when onCreate took the external branch, so the check covers that path.
        if (webView != null) {
            webView.getSettings().setBuiltInZoomControls(true);
            webView.destroy();
        }
        setResult(1, Act_Webview.this.getIntent());
        finish();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // For URLs containing "GET_orderpay", back always leaves the activity without stepping
        // through page history. Other URLs walk back through WebView history first and leave with
        // result 1 once none remains. A null webView means the external branch ran.
        if (webView != null) {
            if (getIntent().getExtras().getString(urlExtraKey).contains("GET_orderpay")) {
                setResult(1, Act_Webview.this.getIntent());
                super.onBackPressed();
            } else {
                if (webView.canGoBack()) {
                    webView.goBack();
                } else {
                    setResult(1, Act_Webview.this.getIntent());
                    super.onBackPressed();
                }
            }
        } else {
            setResult(1, Act_Webview.this.getIntent());
            super.onBackPressed();
        }
    }

    @Override
    public void onPageStarted(String url, Bitmap favicon) {

    }

    @Override
    public void onPageFinished(String url) {

    }

    @Override
    public void onPageError(int errorCode, String description, String failingUrl) {

    }

    /**
     * Hands the download URL to whatever app handles ACTION_VIEW, then acts as if back was
     * pressed, which steps back in history instead of leaving when history exists.
     */
    @Override
    public void onDownloadRequested(String url, String userAgent, String contentDisposition, long contentLength, String mimeType, String referer) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        startActivity(intent);
        onBackPressed();

    }

    @Override
    public void onExternalPageRequest(String url) {

    }


}
