/*
 * Displays an HTML fragment passed in the intent extras inside a video-capable WebView, under a
 * toolbar coloured from AppSettings. onCreate chooses both the screen orientation and the HTML
 * wrapper from the content itself: content that passes a lowercase substring test is shown in
 * landscape through HtmlUtils.buildSimpleHtml, and everything else is shown in portrait through
 * buildHtmlPage with the configured font. initViews must run after setContentView, because it
 * looks up the toolbar, the title and the WebView in that layout. It also installs
 * ExternalLinkWebViewClient, which sends tapped links to other apps. The options menu holds a
 * single back item drawn from an icon font.
 */
package com.mivanix.wp.act;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.mivanix.fab_pro.IconDrawable;
import com.mivanix.wp.R;
import com.mivanix.wp.api.AppSettings;
import com.mivanix.wp.api.HtmlUtils;
import com.mivanix.wp.custome.LocaleHelper;
import com.mivanix.wp.custome.VideoEnabledWebView;

public class Act_ShowContent extends AppCompatActivity {
    VideoEnabledWebView webView;
    Typeface typeface, iconTypeface;
    /**
     * contentExtraKey names the extra that holds the HTML body, and titleExtraKey is derived from
     * it, so the title extra is read from "ext_title". Both are non-final statics, so reassigning
     * contentExtraKey later does not change titleExtraKey, which was fixed when the class was
     * initialized.
     */
    public static  String contentExtraKey = "ext_";
    public static String titleExtraKey = contentExtraKey + "title";
    /**
     * Localized context from LocaleHelper; AppSettings and the menu's IconDrawable are built from
     * it instead of from the activity.
     */
    Context context;
    AppSettings appSettings;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The content extra must be present, because both getExtras() and getString() are
        // dereferenced directly here and again below. The same lowercase substring test is
        // repeated further down to choose the HTML wrapper, so orientation and wrapper always
        // agree.
        if (getIntent().getExtras().getString(contentExtraKey).toLowerCase().contains("aparat"))
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        else
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        LocaleHelper localeHelper = new LocaleHelper(getBaseContext());
        context = localeHelper.getLocalizedContext();
        appSettings = new AppSettings(context);
        // Status bar colour and layout direction are applied only from Lollipop on, so older
        // devices keep the default bar and direction.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.parseColor(appSettings.getActionBgColor()));
            getWindow().getDecorView().setLayoutDirection(localeHelper.getLayoutDirection());
        }

        // The layout must be inflated before initViews, which finds all of its views in it.
        setContentView(R.layout.act_showcontent);
        initViews();


        // buildHtmlPage receives the font file name from the settings together with the raw
        // content, while the simple wrapper takes only the content, so the configured font applies
        // only on the portrait path.
        String bodyHtml = HtmlUtils.buildHtmlPage(appSettings.getFontFileName(), getIntent().getExtras().getString(contentExtraKey), "", "15");
        String finalHtml;
        if (getIntent().getExtras().getString(contentExtraKey).toLowerCase().contains("aparat"))
            finalHtml = HtmlUtils.buildSimpleHtml(getIntent().getExtras().getString(contentExtraKey));
        else
            finalHtml = bodyHtml;
        // Empty base and history URLs are used, and the data is declared as utf-8 text/html so
        // non-ASCII content decodes correctly.
        webView.loadDataWithBaseURL("", finalHtml, "text/html", "utf-8", "");

    }

    /**
     * Decides what happens to navigations out of the loaded content; the page itself never
     * navigates away.
     */
    private class ExternalLinkWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String urlNewString) {
            if ((urlNewString.indexOf(".png") <= 0) && (urlNewString.indexOf(".jpg") <= 0)) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(urlNewString));
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    // no installed app opens this link; the page stays as it is
                }
            }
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
     * Colours the toolbar from the AppSettings strings and hides the built-in title in favour of a
     * custom TextView that shows the title extra. It then configures the WebView. Color.parseColor
     * throws IllegalArgumentException if a stored colour string is malformed.
     */
    void initViews() {
        typeface = appSettings.getTypeface();
        iconTypeface = Typeface.createFromAsset(getAssets(), "font/fontawesome-webfont.ttf");
        Toolbar toolbarShowContent = (Toolbar) findViewById(R.id.toolbar_act_f);
        setSupportActionBar(toolbarShowContent);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        toolbarShowContent.setTitleTextColor(Color.parseColor(appSettings.getActionTextColor()));
        toolbarShowContent.setBackgroundColor(Color.parseColor(appSettings.getActionBgColor()));
        TextView toolbarMainTitle = (TextView) this.findViewById(R.id.toolbar_title_act_f);
        toolbarMainTitle.setText(getIntent().getExtras().getString(titleExtraKey));
        toolbarMainTitle.setTextColor(Color.parseColor(appSettings.getActionTextColor()));
        toolbarMainTitle.setTypeface(typeface);
//webView in activity
        webView = (VideoEnabledWebView) findViewById(R.id.act_show_content_webview);
        WebSettings webSettings = webView.getSettings();
        // JavaScript, DOM storage, plugins and automatic window opening are enabled so that
        // embedded players in the content can run. LOAD_NO_CACHE makes every resource load from
        // the network.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setPluginState(WebSettings.PluginState.ON);
        webSettings.setAllowFileAccess(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setDefaultTextEncodingName("utf-8");
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        webView.setHorizontalScrollBarEnabled(false);
        webView.setVerticalScrollBarEnabled(false);
        webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_INSET);


        webView.setWebViewClient(new ExternalLinkWebViewClient());
    }

    @Override
    protected void onDestroy() {
        // webView is assigned only in initViews, so it is still null if onCreate failed before
        // reaching it; destroying it before super releases the WebView's resources.
        if (webView != null) {
            webView.destroy();
        }
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_back, menu);
        // Replaces the icon of the first menu_back item with a glyph from material.ttf, coloured
        // like the toolbar text. menu.getItem(0) requires the menu to contain at least one item.
        Typeface iconFont = Typeface.createFromAsset(getAssets(), "font/material.ttf");
        IconDrawable drawable = new IconDrawable(context);
        drawable.setTypeface(iconFont);
        // you can also set the color, since it is a font
        drawable.setColor(Color.parseColor(appSettings.getActionTextColor()));
        // and the size if you want to
        drawable.setTextSize(25.0F);
        drawable.setText(getResources().getString(R.string.material_right));

        menu.getItem(0).setIcon(drawable);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The back item behaves like the system back key; the call still falls through to super,
        // and super's result is returned.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_back) {
            onBackPressed();

        }
        return super.onOptionsItemSelected(item);
    }
}
