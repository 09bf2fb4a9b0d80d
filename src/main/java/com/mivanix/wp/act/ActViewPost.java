/*
 * Shows a single post screen. The post comes from the launching intent as a serialized post or app
 * article, or is fetched from the server by id. Its HTML is rendered in a web view along with a
 * header image, a gallery pager, metadata and a list of attachments, and the screen offers
 * comment, share, favourite and like actions. onCreate styles the window, binds views in
 * initViews, runs at most one loader chosen by the parentList extra, then wires listeners and the
 * banner. The loaders fill the shared currentPost, attachments, postLink and commentEnabled
 * fields, which the listeners read only when tapped. Favourite and liked posts are two JSON lists
 * in preferences, read once at start and rewritten after each change. Tapping an attachment may
 * check the shop setting and the user's purchases on the server before opening it, offering
 * payment or asking for a login.
 */
package com.mivanix.wp.act;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.customtabs.CustomTabsIntent;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TextInputLayout;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;
import com.mivanix.fab_pro.FloatingActionButton;
import com.mivanix.fab_pro.IconDrawable;
import com.mivanix.wp.CustomeViews.view.ExtensiblePageIndicator;
import com.mivanix.wp.R;
import com.mivanix.wp.adapter.FragmentAdapter;
import com.mivanix.wp.adapter.ImageFragment;
import com.mivanix.wp.adapter.LabelAdapter;
import com.mivanix.wp.api.ApiParser;
import com.mivanix.wp.api.ApiUrls;
import com.mivanix.wp.api.AppSettings;
import com.mivanix.wp.api.ConnectionUtils;
import com.mivanix.wp.api.HtmlUtils;
import com.mivanix.wp.api.RecyclerTapListener;
import com.mivanix.wp.api.SettingFlags;
import com.mivanix.wp.api.WpApplication;
import com.mivanix.wp.api.customtabs.CustomTabOpener;
import com.mivanix.wp.api.network.HttpRequestTask;
import com.mivanix.wp.custome.DrawableFactory;
import com.mivanix.wp.custome.LocaleHelper;
import com.mivanix.wp.custome.SpaceItemDecoration;
import com.mivanix.wp.custome.TintedDrawable;
import com.mivanix.wp.custome.VideoEnabledWebChromeClient;
import com.mivanix.wp.custome.VideoEnabledWebView;
import com.mivanix.wp.data.Article;
import com.mivanix.wp.data.CategoryDatabase;
import com.mivanix.wp.data.Post;
import com.mivanix.wp.prefs.PrefStore;
import com.valreria.download.DownloadDialogFragment;
import com.valreria.download.DownloadItem;
import com.valreria.download.SaleMeta;
import com.valreria.player.Act_Video;
import com.valreria.register.Act.Act_LoginCustomer;
import com.valreria.register.Act.Act_Payment;
import com.valreria.register.Act.DownloadOrPlayDialog;
import com.valreria.register.Act.PaymentOptionsDialog;
import com.valreria.register.model.UserInfo;
import com.valreria.register.net.RequestFactory;

import ir.talriza.client.AdListener;
import ir.talriza.client.Banner;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Most fields are view references bound once in initViews. The rest hold state that a loader
 * writes and that listeners from setupListeners or the attachment tap handler read later.
 */
public class ActViewPost extends AppCompatActivity {
    /**
     * Set by whichever loader runs and read by the app bar offset listener. The comment button is
     * shown or hidden on scroll only while comments are open and enabled in settings.
     */
    Boolean commentEnabled = false;
    /**
     * Replaced by the post's download list, minus the preview item, in loadMainPost and showPost.
     * Recycler tap positions index straight into this list, so it must hold exactly what the
     * LabelAdapter was given.
     */
    List<DownloadItem> attachments = new ArrayList<>();
    /**
     * Describes the attachment being opened or bought. The tap handler and openAttachment rebuild
     * it, and the server callback, the download dialog and the single-purchase path of
     * showPaymentDialog read it.
     */
    JSONObject selectedItemJson = new JSONObject();
    private RelativeLayout barLayout;
    private CollapsingToolbarLayout collapsingToolbar;
    private AppBarLayout appBarLayout;
    TextView titleText;
    private TextView categoryText;
    private TextView authorText;
    private TextView visitCountText;
    private TextView likeCountText;
    private LinearLayout likeLayout;
    private ImageView postImage;
    private VideoEnabledWebView contentWebView;
    NestedScrollView scrollView;
    private RecyclerView attachmentsRecycler;
    private FloatingActionButton commentButton;
    ImageView likeButton;
    ImageView favButton;
    private FloatingActionButton shareButton;
    private Typeface fontTypeface;
    private String commentStatus;
    private ViewPager imagePager;
    private ExtensiblePageIndicator pageIndicator;

    RelativeLayout contentLayout;

    private Context context;
    private AppSettings appSettings;
    private IconDrawable actionIcon;

    RelativeLayout loaderLayout;
    ProgressBar loadingBar;
    ViewGroup videoLayout;
    private VideoEnabledWebChromeClient videoChromeClient;
    private ImageView playMetaImage;
    /**
     * Replaced in onCreate by the list parsed from the "pref_jsonfav" preference. Membership is
     * decided by post id, not object identity.
     */
    List<Post> favoritePosts = new ArrayList<>();
    /**
     * Replaced in onCreate from "pref_jsonlike". It changes only after the server confirms a like
     * or unlike.
     */
    List<Post> likedPosts = new ArrayList<>();
    PrefStore prefs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locks the screen to portrait before anything else is set up.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        context = this;
        // The activity context is replaced with the localized one. Settings, toasts, the category
        // database and network tasks created later through the context field all use it.
        LocaleHelper localeHelper=new LocaleHelper(context);
        context = localeHelper.getLocalizedContext();
        appSettings = new AppSettings(context);

        // From Lollipop on, the status bar takes the configured action background colour, and the
        // decor view takes the layout direction the locale helper reports.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.parseColor(appSettings.getActionBgColor()));
            getWindow().getDecorView().setLayoutDirection(localeHelper.getLayoutDirection());
        }


        setContentView(R.layout.act_view);
        // A launch carrying FLAG_ACTIVITY_REORDER_TO_FRONT closes at once. This happens after the
        // layout is set but before any extra is read or view is bound, so nothing below runs.
        if (getIntent() != null && ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_REORDER_TO_FRONT) != 0)) {
            finish();
            return;
        }

        prefs = new PrefStore();
        fontTypeface = appSettings.getTypeface();
        // The extras bundle is read directly. A missing "id" or "commentCount" reads as 0.
        // commentCount later decides whether the comment button opens the comment list or the
        // new-comment dialog.
        final int postId = getIntent().getExtras().getInt("id");
        final int commentCount = getIntent().getExtras().getInt("commentCount");
        String parentList = getIntent().getExtras().getString("parentList");

        // initViews must run first, because every loader writes into views it binds and
        // setupListeners attaches to them.
        initViews();
        // The stored lists are loaded before the loader so that the initial star and heart icons
        // reflect saved state.
        favoritePosts = Post.fromJsonList(PrefStore.getString(context, "pref_jsonfav", ""));
        likedPosts = Post.fromJsonList(PrefStore.getString(context, "pref_jsonlike", ""));
        // "mainPost" and "appPost" parse JSON from the "ext_json_post" extra. "notification"
        // fetches the post asynchronously by id. Any other value leaves the screen with only its
        // initial styling.
        switch (parentList) {
            case "mainPost":
                loadMainPost();
                break;
            case "appPost":
                loadAppPost();
                break;
            case "notification":
                loadPostById(postId);
                break;
        }

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(android.graphics.Color.parseColor(appSettings.getActionBgColor()));

        }

        // Listeners are attached after the loader. They read currentPost, postLink and the
        // attachment items at tap time, so for a notification launch they pick up the post once
        // the fetch finishes.
        setupListeners(postId, commentCount);
        setupBannerAd();
    }

    /**
     * Wires the app bar, comment, share, scroll, video, favourite and like handlers. postId and
     * commentCount are the intent values captured by the comment handler.
     */
    private void setupListeners(final int postId, final int commentCount) {
        collapsingToolbar.setExpandedTitleColor(Color.WHITE);
        collapsingToolbar.setExpandedTitleTextAppearance(R.style.expandedappbar);
        applyToolbarFonts(collapsingToolbar);
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                // An offset of 0 means the app bar is fully expanded, and only then is the comment
                // button shown. Any collapse hides it and clears the bar background. Both branches
                // set the same icon text, and only the colour differs.
                if (verticalOffset == 0) {
                    actionIcon.setColor(Color.WHITE);
                    actionIcon.setText(getResources().getString(R.string.material_right));
                    if (commentEnabled)
                        commentButton.show(true);
                } else {
                    if (commentEnabled)
                        commentButton.hide(true);
                    barLayout.setBackgroundColor(Color.TRANSPARENT);
                    actionIcon.setColor(Color.parseColor(appSettings.getActionTextColor()));
                    actionIcon.setText(getResources().getString(R.string.material_right));
                }
            }
        });
        commentButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Without a network connection the tap does nothing at all, with no message.
                if (ConnectionUtils.isNetworkAvailable(context)) {
                    // && binds tighter than ||, so either the intent count or a loaded post's own
                    // count can open the list. For example, an intent count of 0 with a fetched
                    // post reporting 3 comments opens ActComments with the comment status.
                    if (commentCount > 0 || currentPost != null && currentPost.getCommentCount() > 0) {
                        startActivity(new Intent(context, ActComments.class).putExtra("id", postId).putExtra("commentStatus", commentStatus));
                    } else {
                        // With no existing comments, a new one can be written only when the app
                        // setting allows comments. Otherwise a short toast is shown.
                        if (appSettings.isCommentsEnabled())
                            showCommentDialog(postId);
                        else
                            Toast.makeText(ActViewPost.this, getResources().getString(R.string.no_comment), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Shares postLink as plain text. For app articles this is the literal "NO_LINK",
                // and it stays null if no loader ran.
                Intent share = new Intent(android.content.Intent.ACTION_SEND);
                share.setType("text/plain");
                share.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
                // Add data to the intent, the receiving app will decide
                // what to do with it.
                share.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.app_name));
                share.putExtra(Intent.EXTRA_TEXT, postLink);
                startActivity(Intent.createChooser(share, "اشتراک گذاری"));
            }
        });

        scrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY,
                          int oldScrollX, int oldScrollY) {
                // Scrolling down anywhere below the top slides the share button off by its own
                // height plus 50 pixels. Scrolling up slides it back to 0. For example, a 56 px
                // button moves down 106 px. Equal positions change nothing.
                if (scrollY > oldScrollY && scrollY > 0) {
                    Log.i("Place", "HIDE");
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
                        shareButton.animate().translationY(shareButton.getHeight() + 50).setInterpolator(new AccelerateInterpolator(2));
                    }
                }
                if (scrollY < oldScrollY) {
                    Log.i("Place", "SHOW");
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
                        shareButton.animate().translationY(0).setInterpolator(new DecelerateInterpolator(2));
                    }
                }
            }
        });
        // Plays the preview attachment under the current post's title. previewItem is only set by
        // loadMainPost or showPost, so on other paths the tap is ignored.
        previewVideoButton.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View view) {
                if (previewItem != null)
                    openVideo(previewItem.url, previewItem.getLabel(), currentPost.getTitle());
            }
        });
        // Same as the preview button, but for secondaryItem. A null item means the tap does
        // nothing.
        playMetaImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (secondaryItem != null)
                    openVideo(secondaryItem.url, secondaryItem.getLabel(), currentPost.getTitle());
            }
        });
        // Toggles membership in memory, updates the star, then persists the whole list. The null
        // guard makes taps do nothing until a post is loaded, and permanently on the app-article
        // path.
        favButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (currentPost == null) return;
                if (isFavorite(currentPost)) {
                    removeFavorite();
                    favButton.setImageDrawable(TintedDrawable.with(ActViewPost.this)
                            .color(appSettings.getActionTextColor())
                            .icon(R.drawable.ic_star_border_black_24dp)
                            .tint()
                            .get());
                } else {
                    favoritePosts.add(currentPost);
                    favButton.setImageResource(R.drawable.ic_star_black_24dp);
                }
                // Runs after either branch, so the stored JSON always matches the in-memory list
                // after a tap.
                PrefStore.putString(context, "pref_jsonfav", Post.toJsonArray(favoritePosts).toString());

            }


        });

        // Liking goes through the server first. The icon, count and stored list change only inside
        // the success callbacks of likePost and unlikePost.
        likeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (currentPost == null) return;
                if (isLiked(currentPost))
                    unlikePost();
                else
                    likePost();
            }

        });
    }

    /**
     * Uses weighted brightness (0.299 R + 0.587 G + 0.114 B) scaled to 0..1 and inverted. White
     * gives 0 (light) and black gives 1 (dark). Mid grey 128,128,128 gives about 0.498, which is
     * still light because the cut-off is at 0.5 inclusive for dark.
     */
    public boolean isDarkColor(int color) {
        double darkness = 1 - (0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color)) / 255;
        if (darkness < 0.5) {
            return false; // It's a light color
        } else {
            return true; // It's a dark color
        }
    }

    /**
     * Binds and styles every view from the app settings. It must run before the loaders and
     * setupListeners. The lint suppression covers the web view touch listener that consumes moves
     * without calling performClick.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void initViews() {
        playMetaImage = (ImageView) findViewById(R.id.img_post_plymeta_actview2);
        previewVideoButton = (Button) findViewById(R.id.preview_vedio_btn);
        previewVideoButton.setTypeface(fontTypeface);
        // The preview button gets a rounded background built by DrawableFactory from the action
        // background colour and a colour derived from it.
        previewVideoButton.setBackgroundDrawable(DrawableFactory.create(15, 5, Color.parseColor(appSettings.getActionBgColor()) - 10, Color.parseColor(appSettings.getActionBgColor())));
        Typeface typefaceIcons = Typeface.createFromAsset(this.getAssets(), "font/material.ttf");
        Typeface.createFromAsset(this.getAssets(), "font/fontawesome-webfont.ttf");
        loaderLayout = (RelativeLayout) findViewById(R.id.act_view_rlloader);
        loadingBar = (ProgressBar) findViewById(R.id.act_view_pview);
        // Icon drawable drawn with the material icon font. The app bar offset listener later flips
        // its colour and text as the bar collapses and expands.
        actionIcon = new IconDrawable(context);
        actionIcon.setTypeface(typefaceIcons);
        actionIcon.setColor(getResources().getColor(R.color.white));


        barLayout = (RelativeLayout) findViewById(R.id.Liner_bar);
        titleText = (TextView) findViewById(R.id.textview_post_title);
        titleText.setTypeface(fontTypeface);
        titleText.setTextColor(Color.parseColor(appSettings.getActionTextColor()));
        // Tapping the title behaves like the back icon below: both call onBackPressed.
        titleText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        TextView backIcon = (TextView) findViewById(R.id.textview_post_ico);
        backIcon.setTypeface(typefaceIcons);
        backIcon.setTextColor(Color.parseColor(appSettings.getActionTextColor()));
        backIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        favButton = (ImageView) findViewById(R.id.textview_post_fav);
        likeButton = (ImageView) findViewById(R.id.textview_post_ico_like);
        likeCountText = (TextView) findViewById(R.id.textview_post_txtlike);
        likeCountText.setTypeface(fontTypeface);
        likeCountText.setTextColor(Color.parseColor(appSettings.getActionTextColor()));
        likeLayout = (LinearLayout) findViewById(R.id.liner_post_like);
        categoryText = (TextView) findViewById(R.id.cat_act_view_2);
        authorText = (TextView) findViewById(R.id.textView_post_author);
        visitCountText = (TextView) findViewById(R.id.textView_post_bazdid);

        imagePager = (ViewPager) findViewById(R.id.view_pager_actview);
        pageIndicator = (ExtensiblePageIndicator) findViewById(R.id.flexibleIndicator);
        // The author row is shown only when the setting is exactly 1. A loader may still hide it
        // later for a blank author.
        if (appSettings.getDisplayAuthor() == 1) authorText.setVisibility(View.VISIBLE);
        else authorText.setVisibility(View.GONE);
        contentLayout = (RelativeLayout) findViewById(R.id.content_scrolling_rlmain);
        pageIndicator.setIndicatorActiveColor(Color.parseColor(appSettings.getActionBgColor()));
        pageIndicator.setIndicatorInactiveColor(Color.parseColor(appSettings.getActionBgColor()) - 2236962);
        commentButton = (FloatingActionButton) findViewById(R.id.fab_sendcomment_actview2);
        // The comment icon is picked by the darkness of the search icon colour, which is also the
        // button fill. A dark fill gets the plain outline icon and a light fill gets the dark
        // outline icon, so the icon contrasts with the button.
        if (isDarkColor(Color.parseColor(appSettings.getSearchIconColor()))){
            commentButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_comment_outline));

        }else {
            commentButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_comment_outline_dark));
        }

        commentButton.setColorNormal(Color.parseColor(appSettings.getSearchIconColor()));
        commentButton.setColorPressed(Color.parseColor(appSettings.getSearchIconColor()) - 1000);
        collapsingToolbar = (CollapsingToolbarLayout) findViewById(R.id._CollapsingToolbarLayout_act_view2);
        appBarLayout = (AppBarLayout) findViewById(R.id.app_bar_actview2);
        applyToolbarFonts(collapsingToolbar);
        postImage = (ImageView) findViewById(R.id.img_post_pic_actview2);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        collapsingToolbar.setContentScrimColor(Color.parseColor(appSettings.getActionBgColor()));
        collapsingToolbar.setCollapsedTitleTextColor(Color.parseColor(appSettings.getActionTextColor()));
        categoryText.setTypeface(fontTypeface);
        authorText.setTypeface(fontTypeface);
        authorText.setTextColor(getResources().getColor(R.color.cardview_dark_background));

        visitCountText.setTypeface(fontTypeface);

        // JavaScript, DOM storage, the database and the app cache are enabled so embedded scripts
        // and players in post HTML can run. File access is turned off, and scripts may open
        // windows on their own.
        contentWebView = (VideoEnabledWebView) findViewById(R.id.webView_post_content2);
        WebSettings webSettings = contentWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setPluginState(WebSettings.PluginState.ON);
        webSettings.setAllowFileAccess(false);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setDefaultTextEncodingName("utf-8");
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        webSettings.setSaveFormData(true);
        webSettings.setAppCacheEnabled(true);
        webSettings.setDatabaseEnabled(true);
        contentWebView.setHorizontalScrollBarEnabled(false);
        contentWebView.setVerticalScrollBarEnabled(false);


        scrollView = (NestedScrollView) findViewById(R.id.act_view_nsscroll);

        // The chrome client swaps the web view's layout for videoLayout when a video goes
        // fullscreen, showing loadingView until playback starts.
        View nonVideoLayout = findViewById(R.id.nonVideoLayout);
        videoLayout = (ViewGroup) findViewById(R.id.videoLayout);
        //noinspection all
        View loadingView = getLayoutInflater().inflate(R.layout.view_loading_video, null);

        videoChromeClient = new VideoEnabledWebChromeClient(nonVideoLayout, videoLayout, loadingView, contentWebView) {


            // Page load progress is deliberately ignored, and no progress UI is driven from it.
            @Override
            public void onProgressChanged(android.webkit.WebView view, int progress){}
        };

        videoChromeClient.setOnToggledFullscreen(new VideoEnabledWebChromeClient.ToggledFullscreenCallback() {

            @Override
            public void toggledFullscreen(boolean isVideoFullscreen) {

                // On entering fullscreen, the app bar is hidden and the area behind the video
                // turns black. The fullscreen and translucent-navigation window flags are cleared,
                // and from ICE_CREAM_SANDWICH on, immersive sticky hides the status and navigation
                // bars.
                if (isVideoFullscreen) {
                    videoLayout.setBackgroundColor(Color.BLACK);
                    appBarLayout.setVisibility(View.GONE);
                    WindowManager.LayoutParams attrs = getWindow().getAttributes();
                    attrs.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
                    attrs.flags &= ~WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION;
                    getWindow().setAttributes(attrs);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE
                                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                                | View.SYSTEM_UI_FLAG_FULLSCREEN
                                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
                    }

                } else {
                    // On leaving fullscreen, the app bar and a transparent video area come back.
                    // FLAG_KEEP_SCREEN_ON is cleared and the system UI is made visible again.
                    appBarLayout.setVisibility(View.VISIBLE);
                    videoLayout.setBackgroundColor(Color.TRANSPARENT);
                    //Show status bar
                    WindowManager.LayoutParams attrs = getWindow().getAttributes();
                    attrs.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
                    attrs.flags &= ~WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
                    getWindow().setAttributes(attrs);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
                    }
                }
            }
        });

        contentWebView.setWebChromeClient(videoChromeClient);
        contentWebView.setWebViewClient(new PostWebViewClient());
        // Move events are consumed before the web view handles them, so the page never scrolls
        // inside itself and only the outer NestedScrollView scrolls. Other actions such as taps
        // return false and pass through, so link taps still reach PostWebViewClient. Scrollbars
        // and the scroll container are reset on every touch.
        contentWebView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {


                contentWebView.setVerticalScrollBarEnabled(false);
                contentWebView.setHorizontalScrollBarEnabled(false);
                contentWebView.setScrollContainer(false);
                return event.getAction() == MotionEvent.ACTION_MOVE;
            }
        });
        attachmentsRecycler = (RecyclerView) findViewById(R.id.act_view_rcv_cf);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        attachmentsRecycler.setLayoutManager(linearLayoutManager);
        attachmentsRecycler.setHasFixedSize(true);
        // Adds fixed spacing around every attachment row.
        SpaceItemDecoration itemDecoration = new SpaceItemDecoration(20, 20, 10, 10);
        attachmentsRecycler.addItemDecoration(itemDecoration);
        // Nested scrolling is off so the list scrolls as part of the outer NestedScrollView
        // instead of on its own. Making it non-focusable keeps it from taking focus when it is
        // laid out.
        attachmentsRecycler.setNestedScrollingEnabled(false);
        attachmentsRecycler.setFocusable(false);
        shareButton = (FloatingActionButton) findViewById(R.id.act_view_floatbtn_share);
        shareButton.setColorNormal(Color.parseColor(appSettings.getActionBgColor()));
        shareButton.setColorPressed(Color.parseColor(appSettings.getActionBgColor()) - 1000);
        // The share button appears only when post sharing is enabled in settings. Its click
        // handler is still attached either way.
        if (appSettings.isSharePost())
            shareButton.setVisibility(View.VISIBLE);
        else
            shareButton.setVisibility(View.GONE);
        contentLayout.setPadding(0, 0, 0, 5);
    }

    /**
     * Builds the gallery pager from images found in the post HTML, one fragment per image. Each
     * fragment also gets the full list and title. With 3 images, the pager and indicator both
     * show. With 1, the indicator is made invisible but keeps its space. With 0, the pager is
     * removed from layout too.
     */
    private void setupImages(String content, String title) {
        List<String> galleryImages = HtmlUtils.getGalleryImages(content);
        FragmentAdapter adapter = new FragmentAdapter(getSupportFragmentManager());
        for (int i = 0; i < galleryImages.size(); i++) {
            adapter.addFragment(ImageFragment.newInstance(android.R.color.white, galleryImages.get(i), galleryImages, title));
        }
        imagePager.setAdapter(adapter);
        pageIndicator.setViewPager(imagePager);
        if (galleryImages.size() < 2)
            pageIndicator.setVisibility(View.INVISIBLE);
        if (galleryImages.size() == 0) {
            imagePager.setVisibility(View.GONE);
        }
    }

    /**
     * Intercepts every link tapped in the post. Because shouldOverrideUrlLoading always returns
     * true, the web view itself never navigates away from the loaded post HTML.
     */
    private class PostWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (url.indexOf(".png") > 0 || url.indexOf(".jpg") > 0) {
                Intent intent = new Intent(context, Act_Webview.class);
                intent.putExtra(Act_Webview.urlExtraKey, url);
                startActivity(intent);
            } else {
                // Any URL containing "tel:" in any letter case opens the dialer with the number
                // filled in. It does not place the call.
                if (url.toLowerCase().contains("tel:")) {
                    Intent callIntent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                    startActivity(callIntent);
                } else {
                    // Other links open in a custom tab from JELLY_BEAN on. Older devices get a
                    // plain ACTION_VIEW intent.
                    if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        openLink(url);
                    } else {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(url));
                        startActivity(intent);
                    }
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
     * Adds a share action button to the custom tab toolbar. Its PendingIntent fires ACTION_SEND
     * with the page link as plain text. The tab also shows the page title and the browser's
     * default share menu item.
     */
    private void setupShareAction(CustomTabsIntent.Builder builder, String linkToShare) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, linkToShare);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0,
                intent, 0);
        builder.setActionButton(BitmapFactory.decodeResource(getResources(), R.drawable.ic_share_variant),
                getResources().getString(R.string.sharelink),
                pendingIntent,
                true);

        builder.setShowTitle(true);
        builder.addDefaultShareMenuItem();
    }

    /**
     * Null until loadMainPost or showPost sets it. loadAppPost never sets it, so favourite and
     * like taps return early on that path, and the attachment and video handlers assume it is set.
     */
    Post currentPost = null;

    /**
     * Renders a post passed as JSON in the "ext_json_post" extra. Any parse failure is swallowed,
     * leaving currentPost null and skipping the whole body, so the screen keeps its initial look.
     */
    private void loadMainPost() {
        try {
            currentPost = Post.fromJson(getIntent().getExtras().getString("ext_json_post"));
        } catch (Exception ignored) {
        }

        if (currentPost != null) {

            if (isFavorite(currentPost)) {
                favButton.setImageResource(R.drawable.ic_star_black_24dp);
            } else {
                favButton.setImageDrawable(TintedDrawable.with(this)
                        .color(appSettings.getActionTextColor())
                        .icon(R.drawable.ic_star_border_black_24dp)
                        .tint()
                        .get());
            }
            // The visit count is fetched from the server only when a visit meta key is configured.
            // Otherwise the row is hidden.
            if (!appSettings.getPostMetaVisit().equals("")) {
                updateVisitCount(currentPost);
            } else
                visitCountText.setVisibility(View.GONE);

            // The like row appears only when a like meta key is configured. The heart reflects the
            // stored liked list, and the count shows the post's "post_like" meta value.
            if (appSettings.getMetaLike().equals(""))
                likeLayout.setVisibility(View.GONE);
            else {
                likeLayout.setVisibility(View.VISIBLE);
                if (isLiked(currentPost))
                    likeButton.setImageResource(R.drawable.ic_favorite_black_24dp);
                else
                    likeButton.setImageDrawable(TintedDrawable.with(this)
                            .color(appSettings.getActionTextColor())
                            .icon(R.drawable.ic_favorite_border_black_24dp)
                            .tint()
                            .get());
                likeCountText.setText(String.valueOf(currentPost.getMetaValue("post_like")));
            }
            commentStatus = currentPost.getCommentStatus();
            // The category line is the label plus comma-joined names read from the local category
            // database by post id. When dates are enabled, a formatted date is appended on a new
            // line.
            String catName =
                    getResources().getString(R.string.category) + getCategoryNames(currentPost.getId());
            if (appSettings.isPostDate())
                catName = catName + "\n" + getResources().getString(R.string.date)
                        + appSettings.formatContent(currentPost.getDate());
            categoryText.setText(catName);
            authorText.setText(getResources().getString(R.string.author) + currentPost.getAuthor());
            // The author row is hidden when the author text is blank or the literal "null" after
            // trimming.
            if (currentPost.getAuthor().trim().equals("")
                    || currentPost.getAuthor().trim().equals("null")
                    || currentPost.getAuthor() == null)
                authorText.setVisibility(View.GONE);
            // The content is wrapped in a full HTML page with the configured font file, the post's
            // CSS and a size of "15". Every "max-width" in the content is first rewritten to
            // "width".
            String html = HtmlUtils.buildHtmlPage(appSettings.getFontFileName(),
                    currentPost.getContent().replaceAll("max-width", "width"),
                    currentPost.cssStyle, "15");
            contentWebView.loadDataWithBaseURL("", html, "text/html", "utf-8", "");

            titleText.setText(currentPost.getTitle());
            // Header image fallback order: the post's image URL, then a thumbnail taken from the
            // post content, then the app's default image URL when both are blank.
            String defImagePath = currentPost.getImageUrl();
            if (defImagePath.equals("")) {
                defImagePath = HtmlUtils.getThumbnail(currentPost);
            }
            if (defImagePath.trim().equals(""))
                defImagePath = appSettings.getDefaultImageUrl();
            // Only exceptions thrown by the load call itself are caught here. They set the
            // launcher icon instead.
            try {
                Picasso.with(this).load(defImagePath).into(postImage);
            } catch (Exception e) {
                postImage.setImageResource(R.drawable.ic_launcher);
            }


            setupImages(currentPost.getContent(), currentPost.getTitle());

            // Comments count as enabled only when the post status is "open" and the settings show
            // comments.
            if (currentPost.getCommentStatus().equals("open") && appSettings.isCommentsShown() == true) {
                commentEnabled = true;
            } else
                commentEnabled = false;

            // Clearing the behaviour and anchor stops the coordinator layout from positioning the
            // comment button against the app bar. It is then removed from layout, and the offset
            // listener will not show it because commentEnabled is false.
            if (!commentEnabled) {
                CoordinatorLayout.LayoutParams p = (CoordinatorLayout.LayoutParams) commentButton.getLayoutParams();
                p.setBehavior(null);
                p.setAnchorId(View.NO_ID);
                commentButton.setLayoutParams(p);
                commentButton.setVisibility(View.GONE);
            }

            postLink = currentPost.getLink();
            attachments = currentPost.getDownloads();
            // The last attachment named "pishnamayesh" becomes the preview. It is removed only
            // after the loop, since removing inside a for-each over the same list would throw
            // ConcurrentModificationException.
            for (DownloadItem item : attachments) {
                if (item.name.equals("pishnamayesh")) {
                    previewItem = item;
                }
            }
            // When a preview exists, the button shows and the item leaves the list, so the
            // recycler never lists it. Otherwise the button is hidden.
            if (previewItem != null) {
                previewVideoButton.setVisibility(View.VISIBLE);
                attachments.remove(previewItem);
            } else
                previewVideoButton.setVisibility(View.GONE);
            // Sale settings for this post's downloads, keyed by attachment name. It is final so
            // the tap handler below can read it.
            final SaleMeta saleMeta = new SaleMeta(currentPost.downloadMeta);
            attachmentsRecycler.setAdapter(new LabelAdapter(this, attachments));
            // Handles an attachment tap. With the shop setting off, the item opens directly. With
            // it on, the item's sale entry decides whether it opens, needs a login, or needs the
            // server's purchase check first.
            attachmentsRecycler.addOnItemTouchListener(new RecyclerTapListener(context, new RecyclerTapListener.OnItemTapListener() {
                @Override
                public void onItemClick(View view, final int position) {
                    SettingFlags settingFlags = new SettingFlags(WpApplication.config);
                    if (settingFlags.getCfShop()) {
                        selectedItemJson = new JSONObject();
                        int sing = 0;
                        int vip = 0;
                        try {
                            // An item counts as paid only when the sale meta has a non-null entry
                            // under its name. Otherwise selectedItemJson stays a fresh empty
                            // object and sing and vip stay 0, meaning free.
                            if (!saleMeta.getMeta().isNull(attachments.get(position).name)) {
                                selectedItemJson = saleMeta.getMeta().getJSONObject(attachments.get(position).name);
                                sing = selectedItemJson.getInt(SaleMeta.SINGLE_KEY);
                                vip = selectedItemJson.getInt(SaleMeta.VIP_KEY);
                            }
                            // Label, post id, post title and attachment name are added so the
                            // payment and download screens know which item is meant.
                            selectedItemJson.put("lable", attachments.get(position).getLabel());
                            selectedItemJson.put("postid", currentPost.getId());
                            selectedItemJson.put("namepost", currentPost.getTitle());
                            selectedItemJson.put("name", attachments.get(position).name);
                            // Logged-in users go through the server check below. Logged-out users
                            // get free items at once and a login prompt for anything paid.
                            boolean isLogin = PrefStore.getBoolean(context, "pref_islogin", false);
                            if (isLogin) {

                                // POSTs the stored username to the sale user info endpoint with a
                                // progress dialog. The decision is made in the response callback.
                                HttpRequestTask request = new HttpRequestTask(ActViewPost.this, RequestFactory.saleUserInfoUrl(), "POST");
                                request.setShowDialog(true);
                                request.setData(RequestFactory.usernameParams(PrefStore.getString(context, "pref_userlogin", "")));
                                request.listener = new HttpRequestTask.ResponseListener() {
                                    @Override
                                    public void onSuccess(Object taskInstance, String response, int statusCode) {
                                        if (statusCode == 200) {
                                            try {
                                                JSONObject jsonObject = new JSONObject(response);

                                                // A false "success" means the server explains itself
                                                // in data.msg, which is shown as a toast.
                                                if (jsonObject.getBoolean("success") == false) {
                                                    jsonObject = jsonObject.getJSONObject("data");
                                                    Toast.makeText(context, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                                                } else {
                                                    UserInfo info = new UserInfo(jsonObject.getJSONObject("data"));
                                                    // Opens the item when any of these holds: VIP time
                                                    // remains and the item allows VIP; the purchases
                                                    // include the item name and it is sold singly; or it
                                                    // is neither single nor VIP. For example, 5 VIP days
                                                    // left with a VIP flag of 1 opens it. With 0 days,
                                                    // no purchase and a single flag of 1, the payment
                                                    // dialog opens instead.
                                                    if ((info.getVipRemaining() > 0 && selectedItemJson.getInt(SaleMeta.VIP_KEY) == 1) || UserInfo.Purchases.contains(UserInfo.Purchases.parse(info.getPurchases()), attachments.get(position).name) && selectedItemJson.getInt(SaleMeta.SINGLE_KEY) == 1 || (selectedItemJson.getInt(SaleMeta.SINGLE_KEY) == 0 && selectedItemJson.getInt(SaleMeta.VIP_KEY) == 0))
                                                        openAttachment(position);
                                                    else
                                                        showPaymentDialog(selectedItemJson);
                                                }
                                            } catch (JSONException e) {
                                                //json eror
                                                Toast.makeText(ActViewPost.this, getResources().getString(R.string.server_error), Toast.LENGTH_SHORT).show();

                                            }
                                        } else {
                                            //respons error
                                            Toast.makeText(context, String.format("%s %s", String.valueOf(statusCode), getResources().getString(R.string.internet_error)), Toast.LENGTH_SHORT).show();
                                        }
                                    }

                                    @Override
                                    public void onError(Object taskInstance, Exception error, int statusCode) {
                                        //connection eror
                                        Toast.makeText(ActViewPost.this, getResources().getString(R.string.noAccessNet), Toast.LENGTH_SHORT).show();

                                    }
                                };
                                request.execute();

                            } else {
                                // Logged out: a free item (both flags 0) opens, and anything else
                                // shows the login alert.
                                if (sing == 0 && vip == 0) {
                                    openAttachment(position);
                                } else {
                                    showLoginAlert();
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        // With the shop setting off, every attachment opens directly with no sale
                        // checks.
                        openAttachment(position);
                    }
                }
            }));
        }
    }

    /**
     * Renders an app article from the "ext_json_post" extra. It shows no like row, visit count,
     * preview button or attachment list, and parse failures are swallowed like in loadMainPost.
     */
    private void loadAppPost() {
        Article appPost = null;
        try {
            appPost = Article.fromJson(getIntent().getExtras().getString("ext_json_post"));
        } catch (Exception ignored) {
        }

        if (appPost != null) {

            // currentPost is still null on this path because only one loader runs from onCreate,
            // so the hollow tinted star is always shown.
            if (currentPost != null && isFavorite(currentPost)) {
                favButton.setImageResource(R.drawable.ic_star_black_24dp);
            } else {
                favButton.setImageDrawable(TintedDrawable.with(this)
                        .color(appSettings.getActionTextColor())
                        .icon(R.drawable.ic_star_border_black_24dp)
                        .tint()
                        .get());
            }

            likeLayout.setVisibility(View.GONE);

            commentStatus = appPost.getCommentStatus();
            String catName =
                    getResources().getString(R.string.category) + getCategoryNames(appPost.getId());
            if (appSettings.isPostDate())
                catName = catName + "\n" + getResources().getString(R.string.date)
                        + appSettings.formatContent(appPost.getDate());
            categoryText.setText(catName);
            authorText.setText(getResources().getString(R.string.author) + appPost.getAuthor());
            if (appPost.getAuthor().trim().equals("") || appPost.getAuthor().trim().equals("null") || appPost.getAuthor() == null)
                authorText.setVisibility(View.GONE);
            String html = HtmlUtils.buildHtmlPage(appSettings.getFontFileName(), appPost.getContent().replaceAll("max-width", "width"),
                    appPost.cssStyle, "15");
            contentWebView.loadDataWithBaseURL("", html, "text/html", "utf-8", "");

            titleText.setText(appPost.getTitle());
            String defImagePath = appPost.getImageUrl();
            // The image fallback has one step, the article thumbnail, with no default-image step
            // after it.
            if (defImagePath.equals("")) {
                defImagePath = HtmlUtils.getArticleThumbnail(appPost);
            }

            try {
                Picasso.with(this).load(defImagePath).into(postImage);
            } catch (Exception e) {
                postImage.setImageResource(R.drawable.ic_launcher);
            }

            setupImages(appPost.getContent(), appPost.getTitle());

            if (appPost.getCommentStatus().equals("open") && appSettings.isCommentsShown() == true) {
                commentEnabled = true;
            } else
                commentEnabled = false;

            if (!commentEnabled) {
                CoordinatorLayout.LayoutParams p = (CoordinatorLayout.LayoutParams) commentButton.getLayoutParams();
                p.setBehavior(null);
                p.setAnchorId(View.NO_ID);
                commentButton.setLayoutParams(p);
                commentButton.setVisibility(View.GONE);
            }

            // This literal string is what the share button sends for app articles.
            postLink = "NO_LINK";

        }
    }

    /**
     * Renders a post fetched by loadPostById and sets currentPost from it. It follows loadMainPost
     * except that content keeps its "max-width" rules and the header image has no default-image
     * fallback.
     */
    private void showPost(Post post) {

        currentPost = post;

        if (currentPost != null) {
            if (isFavorite(currentPost)) {
                favButton.setImageResource(R.drawable.ic_star_black_24dp);
            } else {
                favButton.setImageDrawable(TintedDrawable.with(this)
                        .color(appSettings.getActionTextColor())
                        .icon(R.drawable.ic_star_border_black_24dp)
                        .tint()
                        .get());
            }
            if (!appSettings.getPostMetaVisit().equals("")) {
                updateVisitCount(currentPost);
            } else
                visitCountText.setVisibility(View.GONE);

            if (appSettings.getMetaLike().equals(""))
                likeLayout.setVisibility(View.GONE);
            else {
                likeLayout.setVisibility(View.VISIBLE);
                if (isLiked(currentPost))
                    likeButton.setImageResource(R.drawable.ic_favorite_black_24dp);
                else
                    likeButton.setImageDrawable(TintedDrawable.with(this)
                            .color(appSettings.getActionTextColor())
                            .icon(R.drawable.ic_favorite_border_black_24dp)
                            .tint()
                            .get());
                likeCountText.setText(String.valueOf(currentPost.getMetaValue("post_like")));
            }
            commentStatus = currentPost.getCommentStatus();
            String catName =
                    getResources().getString(R.string.category) + getCategoryNames(currentPost.getId());
            if (appSettings.isPostDate())
                catName = catName + "\n" + getResources().getString(R.string.date)
                        + appSettings.formatContent(currentPost.getDate());
            categoryText.setText(catName);
            authorText.setText(getResources().getString(R.string.author) + currentPost.getAuthor());
            if (currentPost.getAuthor().trim().equals("")
                    || currentPost.getAuthor().trim().equals("null")
                    || currentPost.getAuthor() == null)
                authorText.setVisibility(View.GONE);
            // Unlike loadMainPost, the content is passed without rewriting "max-width".
            String html = HtmlUtils.buildHtmlPage(appSettings.getFontFileName(),
                    currentPost.getContent(),
                    currentPost.cssStyle, "15");
            contentWebView.loadDataWithBaseURL("", html, "text/html", "utf-8", "");

            titleText.setText(currentPost.getTitle());
            String defImagePath = currentPost.getImageUrl();
            if (defImagePath.equals("")) {
                defImagePath = HtmlUtils.getThumbnail(currentPost);
            }
            try {
                Picasso.with(this).load(defImagePath).into(postImage);
            } catch (Exception e) {
                postImage.setImageResource(R.drawable.ic_launcher);
            }


            setupImages(currentPost.getContent(), currentPost.getTitle());

            if (currentPost.getCommentStatus().equals("open") && appSettings.isCommentsShown()) {
                commentEnabled = true;
            } else
                commentEnabled = false;

            if (!commentEnabled) {
                CoordinatorLayout.LayoutParams p = (CoordinatorLayout.LayoutParams) commentButton.getLayoutParams();
                p.setBehavior(null);
                p.setAnchorId(View.NO_ID);
                commentButton.setLayoutParams(p);
                commentButton.setVisibility(View.GONE);
            }

            postLink = currentPost.getLink();
            attachments = currentPost.getDownloads();
            for (DownloadItem item : attachments) {
                if (item.name.equals("pishnamayesh")) {
                    previewItem = item;
                }
            }
            if (previewItem != null) {
                previewVideoButton.setVisibility(View.VISIBLE);
                attachments.remove(previewItem);
            } else
                previewVideoButton.setVisibility(View.GONE);

            final SaleMeta saleMeta = new SaleMeta(currentPost.downloadMeta);
            attachmentsRecycler.setAdapter(new LabelAdapter(this, attachments));
            // Same attachment tap flow as loadMainPost, except the purchase check request is
            // created with the localized context instead of the activity.
            attachmentsRecycler.addOnItemTouchListener(new RecyclerTapListener(context, new RecyclerTapListener.OnItemTapListener() {
                @Override
                public void onItemClick(View view, final int position) {
                    SettingFlags settingFlags = new SettingFlags(WpApplication.config);
                    if (settingFlags.getCfShop()) {
                        selectedItemJson = new JSONObject();
                        int sing = 0;
                        int vip = 0;
                        try {
                            if (!saleMeta.getMeta().isNull(attachments.get(position).name)) {
                                selectedItemJson = saleMeta.getMeta().getJSONObject(attachments.get(position).name);
                                sing = selectedItemJson.getInt(SaleMeta.SINGLE_KEY);
                                vip = selectedItemJson.getInt(SaleMeta.VIP_KEY);
                            }
                            selectedItemJson.put("lable", attachments.get(position).getLabel());
                            selectedItemJson.put("postid", currentPost.getId());
                            selectedItemJson.put("namepost", currentPost.getTitle());
                            selectedItemJson.put("name", attachments.get(position).name);
                            boolean isLogin = PrefStore.getBoolean(context, "pref_islogin", false);
                            if (isLogin) {

                                HttpRequestTask request = new HttpRequestTask(context, RequestFactory.saleUserInfoUrl(), "POST");
                                request.setShowDialog(true);
                                request.setData(RequestFactory.usernameParams(PrefStore.getString(context, "pref_userlogin", "")));
                                request.listener = new HttpRequestTask.ResponseListener() {
                                    @Override
                                    public void onSuccess(Object taskInstance, String response, int statusCode) {
                                        if (statusCode == 200) {
                                            try {
                                                JSONObject jsonObject = new JSONObject(response);

                                                if (!jsonObject.getBoolean("success")) {
                                                    jsonObject = jsonObject.getJSONObject("data");
                                                    Toast.makeText(context, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                                                } else {
                                                    UserInfo info = new UserInfo(jsonObject.getJSONObject("data"));
                                                    if ((info.getVipRemaining() > 0 && selectedItemJson.getInt(SaleMeta.VIP_KEY) == 1) || UserInfo.Purchases.contains(UserInfo.Purchases.parse(info.getPurchases()), attachments.get(position).name) && selectedItemJson.getInt(SaleMeta.SINGLE_KEY) == 1 || (selectedItemJson.getInt(SaleMeta.SINGLE_KEY) == 0 && selectedItemJson.getInt(SaleMeta.VIP_KEY) == 0))
                                                        openAttachment(position);
                                                    else
                                                        showPaymentDialog(selectedItemJson);
                                                }
                                            } catch (JSONException e) {
                                                //json eror
                                                Toast.makeText(ActViewPost.this, getResources().getString(R.string.server_error), Toast.LENGTH_SHORT).show();

                                            }
                                        } else {
                                            //respons error
                                            Toast.makeText(context, String.format("%s %s", String.valueOf(statusCode), getResources().getString(R.string.internet_error)), Toast.LENGTH_SHORT).show();
                                        }
                                    }

                                    @Override
                                    public void onError(Object taskInstance, Exception error, int statusCode) {
                                        //connection eror
                                        Toast.makeText(ActViewPost.this, getResources().getString(R.string.noAccessNet), Toast.LENGTH_SHORT).show();

                                    }
                                };
                                request.execute();

                            } else {
                                if (sing == 0 && vip == 0) {
                                    openAttachment(position);
                                } else {
                                    showLoginAlert();
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        openAttachment(position);
                    }
                }
            }));
        }
    }

    /**
     * Opens a URL in a custom tab coloured with the action background, with a back-arrow close
     * icon and a share button. The fallback listener uses ACTION_VIEW when no custom tab can be
     * shown.
     */
    private void openLink(String url) {

        Uri uri = Uri.parse(url);
        CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
        builder.setToolbarColor(Color.parseColor(appSettings.getActionBgColor()));
        builder.setSecondaryToolbarColor(Color.parseColor(appSettings.getActionBgColor()));
        setupShareAction(builder, uri.toString());


        builder.setCloseButtonIcon(BitmapFactory.decodeResource(getResources(), R.drawable.ic_arrow_back));

        // Opens the uri in a Custom Tab, or falls back to a plain view intent
        CustomTabOpener.open(this, builder.build(), uri, new CustomTabOpener.FallbackListener() {
            @Override
            public void onFallback(Activity caller, Uri uri) {
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            }
        });
    }

    String postLink;

    /**
     * Shows the loader overlay and requests this single post from the server. On success the post
     * is cached and shown, and onError shows a message.
     */
    private void loadPostById(int id) {
        loaderLayout.setVisibility(View.VISIBLE);
        HttpRequestTask request = new HttpRequestTask(context, ApiUrls.getPostUrl(), "POST");
        request.setShowDialog(false);
        JSONArray ids = new JSONArray();
        ids.put(id);
        // The filter uses an id array holding only this post id, with empty category and tag
        // arrays, "newest" ordering and the paging values 0 and 10.
        request.setData(ApiUrls.getFilterParams(
                new JSONArray(),
                "", ids,
                new JSONArray(),
                "newest", 0, 10));
        request.listener = new HttpRequestTask.ResponseListener() {
            @Override
            public void onSuccess(Object taskInstance, String response, int statusCode) {
                try {
                    if (statusCode == 200) {
                        List<Post> posts = ApiParser.parsePosts(context, response);
                        // Takes the first parsed post. An empty result throws, which the catch
                        // below turns into an error toast.
                        Post post = posts.get(0);
                        // The post is saved to the category database before showPost, because
                        // showPost reads category names back from that same database by post id.
                        CategoryDatabase cdb = new CategoryDatabase(context);
                        cdb.open();
                        cdb.savePost(post);
                        cdb.close();
                        showPost(post);
                    } else
                        Toast.makeText(context,
                                String.format("%s %s", String.valueOf(statusCode), getResources().getString(R.string.internet_error)),
                                Toast.LENGTH_SHORT).show();
                    loaderLayout.setVisibility(View.GONE);
                } catch (Exception e) {
                    Toast.makeText(context,
                            String.format("%s %s", String.valueOf(statusCode), getResources().getString(R.string.internet_error)),
                            Toast.LENGTH_SHORT).show();
                }
            }

            @SuppressLint("NewApi")
            @Override
            public void onError(Object taskInstance, Exception error, int statusCode) {
                // Status 1000 goes to the offline snackbar, and any other failure gets a
                // status-prefixed toast.
                if (statusCode == 1000)
                    showOfflineMessage();
                else {
                    Toast.makeText(context,
                            String.format("%s %s", String.valueOf(statusCode), getResources().getString(R.string.internet_error)),
                            Toast.LENGTH_SHORT).show();
                }

            }
        };
        request.execute();
    }

    /**
     * Builds a non-cancelable dialog, so only Cancel or a successful send closes it. Logged-in
     * users skip the name and email fields, which are prefilled from stored user info.
     */
    private void showCommentDialog(final int postId) {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dlg_comment);
        dialog.setCancelable(false);
        final Button btnSend = (Button) dialog.findViewById(R.id.button_comment_send);
        Button btnCancel = (Button) dialog.findViewById(R.id.button_comment_cancel);
        final EditText editTextName = (EditText) dialog.findViewById(R.id.editText_comment_dialog_name);
        TextInputLayout nameLayout = (TextInputLayout) dialog.findViewById(R.id.input_layout_name);
        final EditText editTextEmail = (EditText) dialog.findViewById(R.id.editText_comment_dialog_email);
        TextInputLayout emailLayout = (TextInputLayout) dialog.findViewById(R.id.input_layout_email);
        final EditText editTextCommentBody = (EditText) dialog.findViewById(R.id.editText_comment_dialog_commentContent);
        TextInputLayout commentLayout = (TextInputLayout) dialog.findViewById(R.id.input_layout_textLongMessage);
        TextView textViewDlg = (TextView) dialog.findViewById(R.id.textView_dlg_title);
        // This check defaults to PrefStore.defaultLoggedIn, while the send handler below reads the
        // same key with false as its default.
        boolean isLogin = PrefStore.getBoolean(this, "pref_islogin", PrefStore.defaultLoggedIn);
        if (isLogin) {
            UserInfo info = UserInfo.parse(PrefStore.getString(this, "pref_infologin", ""));
            // The hidden name field holds first and last name joined by a comma, so it is sent as
            // one name string.
            editTextName.setText(info.getFirstName() + "," + info.getLastName());
            editTextEmail.setText(info.getEmail());
            editTextName.setVisibility(View.GONE);
            editTextEmail.setVisibility(View.GONE);
        }
        textViewDlg.setText(getResources().getString(R.string.sendNewComment));


        textViewDlg.setTypeface(fontTypeface);
        btnSend.setTypeface(fontTypeface);
        btnCancel.setTypeface(fontTypeface);
        editTextName.setTypeface(fontTypeface);
        editTextEmail.setTypeface(fontTypeface);
        editTextCommentBody.setTypeface(fontTypeface);
        nameLayout.setTypeface(fontTypeface);
        emailLayout.setTypeface(fontTypeface);
        commentLayout.setTypeface(fontTypeface);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        btnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String name = editTextName.getText().toString();
                String email = editTextEmail.getText().toString();
                String comment = editTextCommentBody.getText().toString();
                // The unbraced inner if makes the name rule apply only when not logged in.
                // Logged-in users may send a name shorter than 3 characters.
                if (name.length() < 3)
                    if (!PrefStore.getBoolean(context, "pref_islogin", false)) {
                        Toast.makeText(context, getResources().getString(R.string.incorrectName), Toast.LENGTH_SHORT).show();
                        return;
                    }
                // The email rule is likewise skipped for logged-in users.
                if (!isValidEmail(email))
                    if (!PrefStore.getBoolean(context, "pref_islogin", false)) {
                        Toast.makeText(context, getResources().getString(R.string.incorrectEmail), Toast.LENGTH_SHORT).show();
                        return;
                    }
                // The comment body must be at least 3 characters for everyone. A shorter one keeps
                // the dialog open with a toast.
                if (comment.length() < 3) {
                    Toast.makeText(context, getResources().getString(R.string.incorrectText), Toast.LENGTH_SHORT).show();
                } else {
                    // The comment is submitted as a GET request whose URL carries the post id,
                    // name, email, a literal "url" value, the comment and fixed trailing
                    // arguments.
                    String url = ApiUrls.getSubmitCommentUrl(postId, name, email, "url", comment, 0, 0, "", "");
                    HttpRequestTask request = new HttpRequestTask(context, url, "GET");
                    request.listener = new HttpRequestTask.ResponseListener() {
                        @Override
                        public void onSuccess(Object taskInstance, String response, int statusCode) {
                            if (statusCode == 200) {
                                // A result code of 1 means the comment was accepted. A parse
                                // failure leaves status at 0 and shows the send error toast.
                                int status = 0;
                                try {
                                    status = ApiParser.parseResultCode(response);
                                } catch (Exception ignored) {
                                }
                                if (status == 1)
                                    Toast.makeText(context, getResources().getString(R.string.sendSuccessfully), Toast.LENGTH_SHORT).show();
                                else
                                    Toast.makeText(context, getResources().getString(R.string.sendError), Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(context,
                                        String.format("%s %s", String.valueOf(statusCode), getResources().getString(R.string.internet_error)),
                                        Toast.LENGTH_SHORT).show();
                            }
                        }

                        @Override
                        public void onError(Object taskInstance, Exception error, int statusCode) {
                            // A network error also closes the dialog, and status 1000 is routed to
                            // the offline snackbar.
                            dialog.dismiss();

                            if (statusCode == 1000)
                                showOfflineMessage();
                            else {
                                Toast.makeText(context,
                                        String.format("%s %s", String.valueOf(statusCode), getResources().getString(R.string.internet_error)),
                                        Toast.LENGTH_SHORT).show();
                            }

                        }
                    };
                    request.execute();
                    // The dialog closes right after the request starts, so the success or failure
                    // toast appears after it is gone.
                    dialog.dismiss();
                }
            }
        });
        dialog.show();
    }

    /**
     * Accepts any text at least 4 characters long that contains "@". For example, "a@b" fails on
     * length and "ab@c" passes, with no other format checks.
     */
    private boolean isValidEmail(String email) {
        boolean result = false;
        int len = email.length();
        if (len >= 4) {
            for (int i = 0; i < len; i++) {
                String s = String.valueOf(email.charAt(i));
                if (s.equals("@"))
                    return true;
            }
        }
        return result;
    }

    /**
     * Shows a long snackbar with the offline message. On JELLY_BEAN_MR1 and above its text is
     * forced right-to-left and given the app font.
     */
    private void showOfflineMessage() {
        Snackbar snackbar = Snackbar
                .make(findViewById(R.id.act_view2_main_layout),
                        getResources().getString(R.string.offline_mode),
                        Snackbar.LENGTH_LONG);
        View snackbarView = snackbar.getView();
        TextView textView = (TextView) snackbarView.findViewById(R.id.snackbar_text);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            textView.setTextDirection(View.TEXT_DIRECTION_RTL);
            textView.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        }
        textView.setTypeface(fontTypeface);
        snackbar.show();
    }


    /**
     * Joins the post's category names from the local database with commas and no spaces.
     * ["News","Tech"] gives "News,Tech", and a post with no stored categories gives an empty
     * string.
     */
    private String getCategoryNames(int pid) {
        CategoryDatabase cdb = new CategoryDatabase(context);
        cdb.open();
        List<String> list = cdb.getCategoryNames(pid);
        cdb.close();
        String catName = "";
        for (int i = 0; i < list.size(); i++) {
            catName = catName + list.get(i);
            if (i < list.size() - 1) {
                catName = catName + ",";
            }
        }
        return catName;
    }

    private void applyToolbarFonts(CollapsingToolbarLayout collapsingToolbarLayout) {
        collapsingToolbarLayout.setCollapsedTitleTypeface(fontTypeface);
        collapsingToolbarLayout.setExpandedTitleTypeface(fontTypeface);
    }

    /**
     * Any exception thrown while dispatching a touch is swallowed, and the event is reported as
     * not handled.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean result = false;
        try {
            result = super.dispatchTouchEvent(ev);
        } catch (Exception ignored) {
        }
        return result;
    }

    /**
     * Hides the banner container when ads are off for posts. Otherwise it adds a new banner whose
     * load failure writes a message into the alert text view, moved onto the UI thread first
     * because it touches a view.
     */
    private void setupBannerAd() {
        // اضافه نمودن لیسنر به بنر تبلیغ

        RelativeLayout layout = (RelativeLayout) findViewById(R.id.act_main_rl_banner_ad_view);
        if (!appSettings.isAdShowPost()) {
            layout.setVisibility(View.GONE);
        } else {
            // ایجاد یک نمونه جدید از بنر
            Banner banner = new Banner(this);
            banner.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                }

                @Override
                public void onAdFailedToLoad() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            TextView txt_alert = (TextView) findViewById(R.id.act_main_txt_banner_alert);
                            txt_alert.setText("مشکل در نمایش تبلیغ\nتبلیغات تعریف و یا تایید نشده است");

                        }
                    });
                }


                @Override
                public void onRemoveAdsRequested() {

                }

                @Override
                public void onMessageReceive(JSONObject jsonObject) {

                }
            });


            layout.addView(banner);

        }
    }

    @Override
    protected void onDestroy() {
        // The web view is destroyed and its reference cleared when the activity goes away,
        // stopping page scripts and media and releasing the view.
        super.onDestroy();

        if (contentWebView != null) {
            contentWebView.destroy();
            contentWebView = null;
        }

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }


    DownloadItem previewItem = null, secondaryItem = null;
    private Button previewVideoButton;

    /**
     * Starts the video player with the media URL, the item label and the post title as extras.
     */
    public void openVideo(String url, String label, String namepost) {
        Intent intent = new Intent(this, Act_Video.class);
        intent.putExtra("ext_url", url);
        intent.putExtra("ext_lable", label);
        intent.putExtra("ext_namepost", namepost);
        startActivity(intent);
    }

    /**
     * Opens an attachment according to its type. It first rebuilds selectedItemJson with only the
     * label, post id, title and name, dropping any sale fields. A type that matches none of the
     * branches does nothing.
     */
    public void openAttachment(final int position) {
        selectedItemJson = new JSONObject();
        try {
            selectedItemJson.put("lable", attachments.get(position).getLabel());
            selectedItemJson.put("postid", currentPost.getId());
            selectedItemJson.put("namepost", currentPost.getTitle());
            selectedItemJson.put("name", attachments.get(position).name);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Video and audio ask the user whether to download, through the download dialog fragment,
        // or to play in the video activity.
        if (attachments.get(position).getType().equals(DownloadItem.TYPE_VIDEO)
                || attachments.get(position).getType().equals(DownloadItem.TYPE_AUDIO)) {
            new DownloadOrPlayDialog(ActViewPost.this, new DownloadOrPlayDialog.DownloadPlayListener() {
                @Override
                public void onDownload() {
                    new DownloadDialogFragment(ActViewPost.this, attachments.get(position).url, selectedItemJson, currentPost).show(getSupportFragmentManager(), null);
                }

                @Override
                public void onPlay() {
                    String label = "";
                    try {
                        label = selectedItemJson.getString("lable");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    openVideo(attachments.get(position).url, label, currentPost.getTitle());
                }
            }, attachments.get(position)).show();
        } else if (attachments.get(position).getType().equals(DownloadItem.TYPE_TEXT)) {
            Intent intent = new Intent(context, Act_ShowContent.class);
            intent.putExtra(Act_ShowContent.contentExtraKey, attachments.get(position).getValue());
            intent.putExtra(Act_ShowContent.titleExtraKey, attachments.get(position).getLabel());
            startActivity(intent);
        } else if (attachments.get(position).getType().equals(DownloadItem.TYPE_LINK)) {
            startActivity(new Intent(context, Act_Webview.class)
                    .putExtra(Act_Webview.urlExtraKey, attachments.get(position).getValue()));
        } else if (attachments.get(position).getType().equals(DownloadItem.TYPE_FILE)) {
            new DownloadDialogFragment(ActViewPost.this, attachments.get(position).url, selectedItemJson, currentPost).show(getSupportFragmentManager(), null);
        } else if (attachments.get(position).getType().equals(DownloadItem.TYPE_PAGE)) {
            startActivity(new Intent(context, Act_Webview.class)
                    .putExtra(Act_Webview.urlExtraKey, attachments.get(position).getValue()));
        }
    }


    /**
     * Offers VIP or single purchase for the item. The single path forwards the selectedItemJson
     * field, which the tap handler passes in as itemJson.
     */
    public void showPaymentDialog(JSONObject itemJson) {
        new PaymentOptionsDialog(this, new PaymentOptionsDialog.PaymentOptionListener() {
            @Override
            public void onVipSelected() {
                startActivity(new Intent(ActViewPost.this, Act_Payment.class).putExtra(Act_Payment.typeKey, Act_Payment.TYPE_VIP));
            }

            @Override
            public void onSingleSelected() {
                startActivity(new Intent(ActViewPost.this, Act_Payment.class).putExtra(Act_Payment.typeKey, Act_Payment.TYPE_SINGLE).putExtra(Act_Payment.dataKey, selectedItemJson.toString()));
            }
        }, itemJson).show();
    }

    /**
     * Asks the user to log in. The positive button opens the customer login screen, and the
     * negative button only closes the dialog.
     */
    void showLoginAlert() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder
                .setMessage(getResources().getString(R.string.alert_login))
                .setPositiveButton("ورود", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(ActViewPost.this, Act_LoginCustomer.class);
                        startActivity(intent);
                    }
                })
                .setNegativeButton("انصراف", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
        builder.create().show();

    }

    /**
     * Reports a visit for the post by its key. With status 1 the server's count is shown, hidden
     * when that count is 0 or the post's own count is -1. For example, a server count of 12 shows
     * "12" after the label.
     */
    public void updateVisitCount(final Post post) {
        HttpRequestTask request = new HttpRequestTask(this, ApiUrls.getVisitUrl(), "POST");
        request.setShowDialog(false);
        request.setData(ApiUrls.getPostIdParams(post.postKey));
        request.listener = new HttpRequestTask.ResponseListener() {
            @Override
            public void onSuccess(Object taskInstance, String response, int statusCode) {
                if (statusCode == 200) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        JSONObject resultJson = jsonObject.getJSONObject("result");
                        if (resultJson.getInt("status") == 1) {
                            visitCountText.setText(
                                    getResources().getString(R.string.bazdid) +
                                            resultJson.getInt("visit"));
                            if (resultJson.getInt("visit") == 0 || post.getVisitCount() == -1)
                                visitCountText.setVisibility(View.GONE);
                            else
                                visitCountText.setVisibility(View.VISIBLE);
                        }
                    } catch (JSONException e) {
                        // If the response cannot be parsed, the post's own stored count is shown
                        // instead, hidden for 0 or -1.
                        e.printStackTrace();
                        visitCountText.setText(
                                getResources().getString(R.string.bazdid) +
                                        post.getVisitCount());
                        if (post.getVisitCount() == 0 || post.getVisitCount() == -1)
                            visitCountText.setVisibility(View.GONE);
                        else
                            visitCountText.setVisibility(View.VISIBLE);
                    }
                } else {
                    // A non-200 reply only shows a toast and leaves the visit row as it was.
                    Toast.makeText(context,
                            String.format("%s %s", String.valueOf(statusCode), getResources().getString(R.string.internet_error)),
                            Toast.LENGTH_SHORT).show();

                }
            }

            @Override
            public void onError(Object taskInstance, Exception error, int statusCode) {
                // On a network error, the row falls back to the stored count with the same 0 or -1
                // hiding rule.
                visitCountText.setText(
                        getResources().getString(R.string.bazdid) +
                                post.getVisitCount());
                if (post.getVisitCount() == 0 || post.getVisitCount() == -1)
                    visitCountText.setVisibility(View.GONE);
                else
                    visitCountText.setVisibility(View.VISIBLE);
            }
        };
        request.execute();
    }

    /**
     * Finds the last entry with the current post's id and removes only that one. With no match,
     * the list is unchanged.
     */
    private void removeFavorite() {
        int index = -1;
        for (int i = 0; i < favoritePosts.size(); i++) {
            if (favoritePosts.get(i).getId() == currentPost.getId()) {
                index = i;
            }
        }
        if (index != -1)
            favoritePosts.remove(index);
    }

    /**
     * Scans the whole list and matches by id, so the same post saved under another object still
     * counts.
     */
    Boolean isFavorite(Post post) {
        boolean result = false;
        for (Post p : favoritePosts) {
            if (p.getId() == post.getId()) result = true;
        }
        return result;
    }

    Boolean isLiked(Post post) {
        boolean result = false;
        for (Post p : likedPosts) {
            if (p.getId() == post.getId()) result = true;
        }
        return result;
    }

    /**
     * Sends the post key with 0 to withdraw the like. Only a confirmed status of 1 updates the
     * count, removes the entry from the liked list, saves the list and restores the hollow heart.
     */
    private void unlikePost() {
        HttpRequestTask request = new HttpRequestTask(this, ApiUrls.getLikeUrl(), "POST");
        request.setShowDialog(true);
        request.setData(ApiUrls.getLikeParams(currentPost.postKey, 0));
        request.listener = new HttpRequestTask.ResponseListener() {
            @Override
            public void onSuccess(Object taskInstance, String response, int statusCode) {
                if (statusCode == 200) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        JSONObject resultJson = jsonObject.getJSONObject("result");
                        if (resultJson.getInt("status") == 1) {
                            likeCountText.setText(String.valueOf(resultJson.getInt("likes")));
                            int index = -1;
                            for (int i = 0; i < likedPosts.size(); i++) {
                                if (likedPosts.get(i).getId() == currentPost.getId())
                                    index = i;
                            }
                            if (index != -1)
                                likedPosts.remove(index);
                            PrefStore.putString(context, "pref_jsonlike", Post.toJsonArray(likedPosts).toString());
                            likeButton.setImageDrawable(TintedDrawable.with(context)
                                    .color(appSettings.getActionTextColor())
                                    .icon(R.drawable.ic_favorite_border_black_24dp)
                                    .tint()
                                    .get());
                        } else
                            Toast.makeText(context,
                                    String.format("%s", getResources().getString(R.string.server_error)),
                                    Toast.LENGTH_SHORT).show();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    Toast.makeText(context,
                            String.format("%s %s", String.valueOf(statusCode), getResources().getString(R.string.internet_error)),
                            Toast.LENGTH_SHORT).show();

                }
            }

            @Override
            public void onError(Object taskInstance, Exception error, int statusCode) {
                // Status 1000 produces the offline message, and other failures produce the generic
                // internet error, both prefixed with the status.
                if (statusCode == 1000) {
                    Toast.makeText(context,
                            String.format("%s %s", String.valueOf(statusCode), getResources().getString(R.string.offline_mode)),
                            Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(context,
                            String.format("%s %s", String.valueOf(statusCode), getResources().getString(R.string.internet_error)),
                            Toast.LENGTH_SHORT).show();
                }

            }
        };
        request.execute();
    }

    /**
     * Sends the post key with 1 to like it. Only a confirmed status of 1 shows the server's like
     * count, adds the post to the liked list, saves the list and fills the heart.
     */
    private void likePost() {
        HttpRequestTask request = new HttpRequestTask(this, ApiUrls.getLikeUrl(), "POST");
        request.setShowDialog(true);
        request.setData(ApiUrls.getLikeParams(currentPost.postKey, 1));
        request.listener = new HttpRequestTask.ResponseListener() {
            @Override
            public void onSuccess(Object taskInstance, String response, int statusCode) {
                if (statusCode == 200) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        JSONObject resultJson = jsonObject.getJSONObject("result");
                        if (resultJson.getInt("status") == 1) {
                            likeCountText.setText(String.valueOf(resultJson.getInt("likes")));
                            likedPosts.add(currentPost);
                            PrefStore.putString(context, "pref_jsonlike", Post.toJsonArray(likedPosts).toString());
                            likeButton.setImageResource(R.drawable.ic_favorite_black_24dp);
                        } else
                            Toast.makeText(context,
                                    String.format("%s", getResources().getString(R.string.server_error)),
                                    Toast.LENGTH_SHORT).show();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    Toast.makeText(context,
                            String.format("%s %s", String.valueOf(statusCode), getResources().getString(R.string.internet_error)),
                            Toast.LENGTH_SHORT).show();

                }
            }

            @Override
            public void onError(Object taskInstance, Exception error, int statusCode) {
                if (statusCode == 1000) {
                    Toast.makeText(context,
                            String.format("%s %s", String.valueOf(statusCode), getResources().getString(R.string.offline_mode)),
                            Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(context,
                            String.format("%s %s", String.valueOf(statusCode), getResources().getString(R.string.internet_error)),
                            Toast.LENGTH_SHORT).show();
                }

            }
        };
        request.execute();
    }
}
