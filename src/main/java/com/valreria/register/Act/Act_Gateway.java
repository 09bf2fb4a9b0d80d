/*
 * Submits one value as the form field `in` by HTTP POST to a URL passed in the launching intent.
 * It does this either inside the embedded web view or by filling a raw HTML template and opening
 * it as a data: page in the platform's stock browser activity; a stored preference picks the
 * route. onCreate needs initViews to run before setupListeners and before the posting branch,
 * because those dereference the views it assigns. Inside initViews the fonts are loaded before
 * setupActionBar, which applies them. On destroy the activity hands its launching intent back with
 * result code 1.
 */
package com.valreria.register.Act;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.mivanix.wp.CustomeViews.view.HamiWebView;
import com.mivanix.wp.R;
import com.mivanix.wp.api.AppSettings;
import com.mivanix.wp.custome.LocaleHelper;
import com.mivanix.wp.prefs.PrefStore;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URLEncoder;

@SuppressWarnings("deprecation")
public class Act_Gateway extends AppCompatActivity {
    /**
     * Intent extra holding the target address, read through getExtras() in onCreate; a launch with
     * no extras at all throws before anything loads.
     */
    public static String urlExtraKey = "url_link";
    /**
     * Intent extra with the text sent as the field `in`: it is URL-encoded for the direct POST
     * body and HTML-escaped when placed in the browser template.
     */
    public static String valueExtraKey = "value_param";
    /**
     * Fallback given to prefs.getInt when no mode is stored; whether it selects direct posting
     * depends on how it compares with PrefStore.modeDirect.
     */
    public static int defaultMode = 1;

    private Typeface textFont;
    private Typeface iconFont;


    /**
     * Starts as this activity and is then replaced by the LocaleHelper context; AppSettings is
     * built from the localized one.
     */
    private Context context;
    PrefStore prefs;
    LinearLayout webProgressLayout;
    ProgressBar webProgressBar;
    private ProgressBar loaderProgress;
    private TextView loaderText;
    /**
     * Assigned in initViews; setupListeners and the mode branch in onCreate both use it, so
     * initViews must come first.
     */
    private HamiWebView webView;
    private SwipeRefreshLayout refreshLayout;
    AppSettings appConfig;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        context = this;

        LocaleHelper localeHelper = new LocaleHelper(context);
        context = localeHelper.getLocalizedContext();

        appConfig = new AppSettings(context);
        prefs = new PrefStore();
        // Status bar colouring needs API 21. Below that the window keeps its theme colours, and
        // the layout direction is not set here either.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();

            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.parseColor(appConfig.getActionBgColor()));
            window.getDecorView().setLayoutDirection(localeHelper.getLayoutDirection());
        }

        setContentView(R.layout.act_gateway);

        /***
         * MAnage View
         */
        initViews();


        /**
         * initilize click listeners
         */
        setupListeners();

        // Either post the form inside the web view or hand it to the stock browser
        int mode = prefs.getInt(this, PrefStore.modeKey, defaultMode);
        // Direct mode sends body in=<encoded value>; for example a value "a b&c" becomes
        // "in=a+b%26c", which is form-urlencoded.
        if (mode == PrefStore.modeDirect) {
            webView.postUrl(getIntent().getExtras().getString(urlExtraKey), ("in=" + URLEncoder.encode(getIntent().getExtras().getString(valueExtraKey))).getBytes());

        } else {
            // finish is reached only if openInBrowser did not throw, so the activity closes once
            // the browser has the page. On ActivityNotFoundException it stays open and posts
            // internally instead.
            try {
                openInBrowser(getIntent().getExtras().getString(urlExtraKey), getIntent().getExtras().getString(valueExtraKey));
                finish();
            } catch (ActivityNotFoundException e) {
                // no stock browser on this device: the form is posted in the web view as in direct mode
                webView.postUrl(getIntent().getExtras().getString(urlExtraKey), ("in=" + URLEncoder.encode(getIntent().getExtras().getString(valueExtraKey))).getBytes());
            }
        }

        webView.setWebViewClient(new GatewayWebClient());

    }

    /**
     * Wires the load-progress indicators and pull-to-refresh; it depends on loaderProgress,
     * refreshLayout, webProgressLayout and webView being set by initViews.
     */
    private void setupListeners() {

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int progress) {
                // The thin bar is reshown only when it is GONE, so repeated values below 100 don't
                // toggle it. The first value under 100 of each new load shows it again and clears
                // any refresh spinner.
                if (progress < 100 && loaderProgress.getVisibility() == ProgressBar.GONE) {
                    loaderProgress.setVisibility(ProgressBar.VISIBLE);
                    refreshLayout.setRefreshing(false);

                }
                loaderProgress.setProgress(progress);
                if (progress == 100) {
                    loaderProgress.setVisibility(ProgressBar.GONE);
                    refreshLayout.setRefreshing(false);

                }
                // The loader overlay is hidden for good once any load passes 60 percent; nothing
                // shows it again, so later loads show only the thin bar.
                if (60 < progress && progress <= 100) {
                    webProgressLayout.setVisibility(View.GONE);
                }


            }
        });
        // Pull to refresh reloads the address currently shown. The spinner is turned off by the
        // progress callback, either at the first value below 100 or at 100.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshLayout.setRefreshing(true);
                webView.loadUrl(webView.getUrl());
            }
        });
    }

    /**
     * Fills the support action bar with the shared custom layout: the title is hidden, the right
     * item goes back, and the left item shows a payment label and icon with no click handler.
     * Color.parseColor throws IllegalArgumentException if a configured colour string doesn't
     * parse.
     */
    private void setupActionBar() {
        ActionBar ab = getSupportActionBar();
        ab.setDisplayShowHomeEnabled(false);
        ab.setDisplayShowCustomEnabled(true);
        ab.setDisplayShowTitleEnabled(false);

        LayoutInflater inflater = getLayoutInflater();

        View cView = inflater.inflate(R.layout.actionbar_main, null);
        // Zeroing the parent Toolbar's insets lets the custom view span the full bar width; the
        // cast expects setCustomView to have placed it directly in a Toolbar.
        ab.setCustomView(cView);
        ((Toolbar) cView.getParent()).setContentInsetsAbsolute(0, 0);


        /**
         * Action Bar Title
         */
        TextView tv_title = (TextView) cView.findViewById(R.id.textView_title_actionbar);
        tv_title.setText("عضویت");
        tv_title.setTypeface(textFont);
        tv_title.setTextSize(15);
        // Text and size are set but the view is hidden, so only the two side items appear.
        tv_title.setVisibility(View.GONE);
        /**
         * Action Bar Right Menu Item
         */
        final TextView tv_righticon = (TextView) cView.findViewById(R.id.textview_menu_right_icon);
        final TextView tv_righttitle = (TextView) cView.findViewById(R.id.textView_menu_right_title);

        tv_righttitle.setText(getResources().getString(R.string.back));
        tv_righttitle.setTypeface(textFont);
        tv_righttitle.setTextColor(Color.parseColor(appConfig.getActionTextColor()));

        tv_righticon.setText(getResources().getString(R.string.material2_back));
        tv_righticon.setTypeface(iconFont);
        tv_righticon.setTextColor(Color.parseColor(appConfig.getActionTextColor()));

        LinearLayout ll_righticon = (LinearLayout) cView.findViewById(R.id.linearLayout_right_icon);
        // Uses normal back handling, which finishes this activity and so leads to the result set
        // in onDestroy.
        ll_righticon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {


                onBackPressed();
            }
        });

        /**
         * Action Bar Left Menu Item
         */
        final TextView tv_lefticon = (TextView) cView.findViewById(R.id.textview_menu_left_icon);
        final TextView tv_lefttitle = (TextView) cView.findViewById(R.id.textView_menu_left_title);

        tv_lefttitle.setText(getResources().getString(R.string.str_act_pay_title));
        tv_lefttitle.setTypeface(textFont);
        tv_lefttitle.setTextColor(Color.parseColor(appConfig.getActionTextColor()));

        tv_lefticon.setText(getResources().getString(R.string.material2_payment));
        tv_lefticon.setTypeface(iconFont);
        tv_lefticon.setTextColor(Color.parseColor(appConfig.getActionTextColor()));
        /**
         * set Background
         */

        cView.setBackgroundColor(Color.parseColor(appConfig.getActionBgColor()));
        // The bar gets the same colour as the custom view, so no other colour shows around it.
        ab.setBackgroundDrawable(new ColorDrawable(Color.parseColor(appConfig.getActionBgColor())));

    }

    /**
     * Loads the fonts before setupActionBar, which uses them, then binds the loader views and
     * configures the web view and the refresh layout.
     */
    private void initViews() {

        textFont = appConfig.getTypeface();
        // The material2 glyph strings set on the icon TextViews draw as icons only with this asset
        // typeface.
        iconFont = Typeface.createFromAsset(getAssets(), "font/material2.ttf");


        /**
         * Setup Action Bar
         */
        setupActionBar();
        /**
         * Web View Progress Loader
         */
        webProgressLayout = (LinearLayout) findViewById(R.id.actWebview_rlpbar);
        webProgressBar = (ProgressBar) findViewById(R.id.actWebview_pbar);
        // Shown inside the loader overlay from the start; the overlay as a whole is hidden later
        // by the progress callback.
        webProgressBar.setVisibility(View.VISIBLE);
        loaderText = (TextView) findViewById(R.id.actWebview_txtpbar);
        loaderText.setTypeface(textFont);
        loaderText.setText(getResources().getString(R.string.str_act_gateway_loader));


        loaderProgress = (ProgressBar) findViewById(R.id.progress_loader);


        webView = (HamiWebView) findViewById(R.id.actWebview);
        WebSettings webSetting = webView.getSettings();
        webSetting.setJavaScriptEnabled(true);

        webSetting.setDomStorageEnabled(true);

        webSetting.setLoadWithOverviewMode(true);
        webSetting.setPluginState(WebSettings.PluginState.ON);
        webSetting.setAllowFileAccess(true);
        webSetting.setJavaScriptCanOpenWindowsAutomatically(true);
        webSetting.setDefaultTextEncodingName("utf-8");
        // scroll setting
        webView.setHorizontalScrollBarEnabled(false);
        webView.setVerticalScrollBarEnabled(false);

        // Installed before any load, so links in the first page already stay in this view.
        webView.setWebViewClient(new GatewayWebClient());


        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
        refreshLayout.setColorSchemeResources(android.R.color.holo_blue_dark, android.R.color.holo_green_dark, android.R.color.holo_orange_dark, android.R.color.holo_red_dark);

    }

    /**
     * Releases the web view, then returns the launching intent with result code 1 to a caller that
     * used startActivityForResult.
     */
    @Override
    protected void onDestroy() {
        if (webView != null) {
            webView.getSettings().setBuiltInZoomControls(true);
            webView.destroy();
        }
        setResult(1, getIntent());
        finish();
        super.onDestroy();
    }


    /**
     * Keeps all navigation in this web view: shouldOverrideUrlLoading loads the URL itself and
     * returns true, so no other app is offered. The remaining callbacks only delegate to the
     * default behaviour.
     */
    private class GatewayWebClient extends WebViewClient {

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

    /**
     * Targets the browser activity by explicit component name. If that component isn't installed,
     * startActivity throws ActivityNotFoundException, which onCreate catches.
     */
    private void openInBrowser(String url, String value) {
        Intent browserIntent = new Intent();
        browserIntent.setComponent(new ComponentName("com.android.browser", "com.android.browser.BrowserActivity"));
        browserIntent.setAction(Intent.ACTION_VIEW);

        String html = readRawTextFile(Act_Gateway.this, R.raw.htmlfile);

        // Escaping keeps markup characters inert in the template; for example a&b becomes a&amp;b
        // before substitution.
        html = html.replace("${url}", TextUtils.htmlEncode(url));
        html = html.replace("${value}", TextUtils.htmlEncode(value));
        // URLEncoder turns spaces into + and a literal + into %2B, so replacing + afterwards
        // changes only spaces, which data URIs don't read from +. Example: "<p a>" gives
        // "%3Cp+a%3E", then "%3Cp%20a%3E".
        browserIntent.setData(Uri.parse("data:text/html," + URLEncoder.encode(html).replaceAll("\\+", "%20")));
        startActivity(browserIntent);
    }

    /**
     * Trims each line and joins the lines with no separator, so line breaks and indentation
     * vanish: lines "<form" and "method" join as "<formmethod". The template must keep any
     * whitespace that matters within a single line. Returns null if reading fails; the reader is
     * closed in every case.
     */
    private static String readRawTextFile(Context ctx, int resId) {
        InputStream inputStream = ctx.getResources().openRawResource(resId);
        InputStreamReader inputreader = new InputStreamReader(inputStream);
        BufferedReader buffreader = new BufferedReader(inputreader);
        String line;
        StringBuilder text = new StringBuilder();

        try {
            while ((line = buffreader.readLine()) != null) {
                text.append(line.trim());
            }
        } catch (IOException e) {
            return null;
        } finally {
            try {
                buffreader.close();
            } catch (IOException ignored) {
            }
        }
        return text.toString();
    }

}
