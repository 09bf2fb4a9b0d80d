/*
 * Builds the app's home screen from stored settings: two side drawers and a floating action menu,
 * each driven by a numeric menu type, a timed image slider, and a column of content sections
 * parsed from the JSON stored under PrefStore.keyAppSet. onCreate sets up views, adapters, action
 * bar and listeners in that order, since each step reads what the earlier ones made. onResume
 * reloads drawer and menu rows so login changes show. Post and grid sections fetch posts over
 * HTTP, cache them in CategoryDatabase and, on error code 1000, rebuild from that cache.
 */
package com.mivanix.wp.act;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.Snackbar;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.webkit.WebSettings;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;
import com.bumptech.glide.Glide;
import com.mivanix.fab_pro.FloatingActionButton;
import com.mivanix.fab_pro.FloatingActionMenu;
import com.mivanix.wp.CustomeViews.view.ScrollViewExt;
import com.mivanix.wp.R;
import com.mivanix.wp.adapter.CategoryAdapter;
import com.mivanix.wp.adapter.FragmentAdapter;
import com.mivanix.wp.adapter.ItemAdapter;
import com.mivanix.wp.adapter.PostAdapter;
import com.mivanix.wp.adapter.SliderFragmentFactory;
import com.mivanix.wp.api.ApiParser;
import com.mivanix.wp.api.ApiUrls;
import com.mivanix.wp.api.AppSettings;
import com.mivanix.wp.api.ConnectionUtils;
import com.mivanix.wp.api.FontAwesomeDrawable;
import com.mivanix.wp.api.MaterialDrawable;
import com.mivanix.wp.api.SettingFlags;
import com.mivanix.wp.api.WpApplication;
import com.mivanix.wp.api.network.HttpRequestTask;
import com.mivanix.wp.custome.LocaleHelper;
import com.mivanix.wp.custome.SpaceItemDecoration;
import com.mivanix.wp.custome.TintedDrawable;
import com.mivanix.wp.data.Article;
import com.mivanix.wp.data.Category;
import com.mivanix.wp.data.CategoryDatabase;
import com.mivanix.wp.data.Post;
import com.mivanix.wp.data.PostTerm;
import com.mivanix.wp.indicator.CirclePageIndicator;
import com.mivanix.wp.listener.RecyclerItemClickListener;
import com.mivanix.wp.listener.SectionClickListener;
import com.mivanix.wp.model.Banner2;
import com.mivanix.wp.model.SliderItem;
import com.mivanix.wp.prefs.PrefStore;
import com.valreria.download.Act_ListDown;
import com.valreria.player.Act_ListPlayer;
import com.valreria.register.Act.Act_ChengePass;
import com.valreria.register.Act.Act_CoustomEdit;
import com.valreria.register.Act.Act_InfoOrder;
import com.valreria.register.Act.Act_LoginCustomer;
import com.valreria.register.model.UserInfo;

import im.delight.android.webview.AdvancedWebView;

import ir.talriza.client.AdListener;
import ir.talriza.client.Banner;

import java.io.File;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds all home-screen state in fields. The anonymous listeners below read these fields when a
 * click arrives, not when they are created, so they always see lists that a later drawer reload or
 * category step has reassigned.
 */
public class ActMain extends AppCompatActivity {
    /**
     * Main-thread handler used only to delay the floating menu's entrance animation in initViews.
     */
    private Handler handler = new Handler();
    private DrawerLayout drawerLayout;
    private FloatingActionMenu fabMenu;

    /**
     * Drawer panels and their lists; the item handlers and icon handlers open and close these
     * panels by reference.
     */
    private RelativeLayout leftDrawer;
    private RelativeLayout rightDrawer;
    private ListView rightDrawerList, leftDrawerList;
    private TextView rightBackButton, rightFooter;
    private TextView rightMenuTitle, leftMenuTitle;
    private TextView rightMenuIcon, leftMenuIcon, leftBackButton, leftFooter;
    /**
     * Adapters for the two drawers. The load methods replace them with new instances instead of
     * updating them, so each drawer list must be handed the current adapter with setAdapter.
     */
    private PostAdapter rightPostAdapter, leftPostAdapter;
    private CategoryAdapter rightCatAdapter, leftCatAdapter;
    /**
     * Menu rows for each drawer and for the floating menu. loadLeftDrawer, loadRightDrawer and
     * loadFabMenu assign fresh lists on every call, so a reference kept from an earlier call goes
     * stale. menuPosts stays empty when the floating menu type is not 1 or 2.
     */
    private List<Article> leftPosts, rightPosts, menuPosts;
    /**
     * The category level currently listed in each drawer when its type is 3. The back button and
     * footer work out their place from element 0's parent id, so each list is expected to hold
     * siblings only. menuCategories is filled only for floating menu type 3 and is null otherwise.
     */
    private List<Category> rightCategories, leftCategories, menuCategories;
    /**
     * iconTypeface styles the action bar icons, materialIconTypeface the login bar and popup
     * icons, and mainTypeface, taken from settings, all text; they are set in onCreate and
     * initViews before any view uses them.
     */
    private Typeface iconTypeface, materialIconTypeface, mainTypeface;
    /**
     * contentScroll wraps contentLayout, and loadSections appends each section to contentLayout in
     * list order.
     */
    RelativeLayout pagerContainer;
    LinearLayout contentLayout;
    ScrollViewExt contentScroll;
    ViewPager mainPager;
    CirclePageIndicator pageIndicator;
    List<SliderItem> sliderItems;
    /**
     * Replaced by the list that loadSections parses; the initial empty list only keeps the field
     * non-null before then.
     */
    List<Banner2> sections = new ArrayList<>();
    /**
     * View types passed to PostAdapter for the right (1) and left (-1) drawer rows. fabPosition is
     * the corner code 1 to 5 from settings; hideFab and showFab choose the slide direction from
     * it.
     */
    int rightViewType = 1, leftViewType = -1, fabPosition;
    RelativeLayout menuBar;
    RelativeLayout loginMenuLayout;
    TextView loginLabel;
    TextView loginIcon;
    TextView pointIcon;
    PopupWindow userPopup;
    /**
     * Menu type codes read once in onCreate: 1 and 2 list rows stored under menu=1 or menu=2, 3
     * lists top-level categories, 4 opens search, 5 exits, 7 shares, and 6 does nothing (for a
     * drawer it also hides its icon). Every reload and click handler branches on these values.
     */
    int leftMenuType, rightMenuType, fabMenuType;
    /**
     * Web view created in initViews and never added to the layout; its only use here is loading
     * the logout URL when the user signs out.
     */
    AdvancedWebView webView;
    /**
     * Repeating timer that advances the slider; startSlider cancels and replaces it, and onDestroy
     * cancels it. currentSlide is the page index the next tick will show, shared between
     * SliderTask and the page listener.
     */
    Timer sliderTimer;
    int currentSlide = 0;
    /**
     * Replaced in onCreate by the localized context from LocaleHelper; adapters, database helpers
     * and network checks use that context.
     */
    private Context context;
    /**
     * Settings-driven icon shown on the closed floating menu; the toggle animation swaps between
     * it and a close icon.
     */
    private FontAwesomeDrawable menuIconDrawable;
    /**
     * Built once in onCreate from the localized context and read by almost every method
     * afterwards, so nothing here may run before onCreate sets it.
     */
    static AppSettings appSettings;
    /**
     * No-op click listener set on the floating menu view itself; the main button's clicks go
     * through setOnMenuButtonClickListener instead.
     */
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
        }
    };
    /**
     * Keeps the automatic slider in step with manual swipes.
     */
    ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageSelected(int position) {
            // Restarting the timer on every selection resets the countdown. startSlider schedules
            // with no initial delay, so the new timer at once re-selects this same page and moves
            // currentSlide to position + 1; the next real change comes a full period later.
            // Example with three slides: swiping to index 1 leads to index 2 four seconds later,
            // then index 0 four seconds after that.
            currentSlide = position;
            startSlider(4);
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    /**
     * Despite its name this holds a deadline: onBackPressed stores the current time plus 2000 ms,
     * and a second back press before that moment closes the screen.
     */
    public long lastBackPressTime = 0;

    /**
     * Runs the one-time setup. The slider and sections built here are not rebuilt later; only
     * drawers, floating menu and login label are refreshed in onResume.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Locks the screen to portrait, so the pixel heights worked out from screen width in
        // initViews and the section builders stay matched to the portrait width.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        context = this;

        // The activity is stored as context first, then replaced by the localized context;
        // adapters, database helpers and AppSettings all receive the localized one, while dialogs
        // and several intents use the activity itself.
        LocaleHelper localeHelper = new LocaleHelper(context);
        this.context = localeHelper.getLocalizedContext();
        appSettings = new AppSettings(this.context);
        mainTypeface = appSettings.getTypeface();


        // Status bar colour and layout direction are set only from API 21; older devices keep the
        // theme defaults.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.parseColor(appSettings.getActionBgColor()));
            getWindow().getDecorView().setLayoutDirection(localeHelper.getLayoutDirection());
        }


        // The layout must be set before initViews, because every findViewById there depends on it.
        setContentView(R.layout.act_main);
        // The three menu types are read once; onResume and the logout dialog reuse these stored
        // values to rebuild the drawers and floating menu.
        leftMenuType = appSettings.getMenuLikeType();
        rightMenuType = appSettings.getMenuRateType();
        fabMenuType = appSettings.getMenuFavType();
        // Order matters: initViews finds the views, initAdapters creates the empty lists
        // setupListeners checks, setupActionBar creates the title views that loadLeftDrawer and
        // loadRightDrawer may hide in onResume, and setupListeners ends by building the user popup
        // its handlers open.
        initViews(appSettings.getMenuFavTitle(), fabMenuType);
        initAdapters(leftViewType, rightViewType);
        setupActionBar(leftMenuType, rightMenuType);
        setupListeners(leftMenuType, rightMenuType, fabMenuType);
        loadBannerAd();

        // Sections are added before the slider is filled; a JSON failure in either is printed and
        // the other still runs.
        try {
            loadSections();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            loadSliders();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        (new Handler()).postDelayed(new Runnable() {
            @Override
            public void run() {
                contentScroll.fullScroll(ScrollView.FOCUS_UP);

            }
        }, 100L);
    }

    /**
     * Creates empty row and category lists with matching adapters for both drawers. The lists must
     * exist before setupListeners reads their sizes; the adapters are not attached here, because
     * the drawer loaders attach their own when a type needs a list.
     */
    private void initAdapters(int leftViewType, int rightViewType) {
        leftCategories = new ArrayList<>();
        leftCatAdapter = new CategoryAdapter(context, R.layout.list_cat, leftCategories);
        leftPosts = new ArrayList<>();
        leftPostAdapter = new PostAdapter(context, R.layout.list_appost_right, leftPosts, leftViewType);

        rightCategories = new ArrayList<>();
        rightCatAdapter = new CategoryAdapter(context, R.layout.list_cat, rightCategories);
        rightPosts = new ArrayList<>();
        rightPostAdapter = new PostAdapter(context, R.layout.list_appost_right, rightPosts, rightViewType);

    }

    /**
     * Rebuilds the floating menu's mini buttons from the local database on every call; removing
     * all buttons first stops repeated onResume calls from stacking duplicates. Type 1 reads rows
     * with menu=1 and applies the order and login filters, type 2 reads menu=2 with only the order
     * filter, and type 3 lists top-level categories. Any other type adds no buttons and leaves
     * menuPosts empty.
     */
    private void loadFabMenu(int type) {
        menuPosts = new ArrayList<>();
        fabMenu.removeAllMenuButtons();
        List<Article> menuItems = new ArrayList<>();
        switch (type) {
            case 1:
                menuPosts = new ArrayList<>();
                CategoryDatabase database = new CategoryDatabase(context);
                database.open();
                menuItems = database.getMenuItems("menu=1");

                for (int i = 0; i < menuItems.size(); i++) {
                    // Rows of type 12 are left out while orders are disabled in SettingFlags; for
                    // example rows of types 1, 12 and 3 give two buttons.
                    if (menuItems.get(i).getType() == 12 && !new SettingFlags(WpApplication.nullText).isOrderEnabled()) {
                        continue;
                    }
                    // With login disabled every remaining row is kept; with it enabled, a row
                    // whose loginRequired is not 0 is kept only while pref_islogin is true.
                    if (!new SettingFlags(WpApplication.nullText).isLoginEnabled()) {
                        menuPosts.add(menuItems.get(i));
                    } else {

                        if (menuItems.get(i).loginRequired == 0 || PrefStore.getBoolean(context, "pref_islogin", false)) {
                            menuPosts.add(menuItems.get(i));
                        }

                    }
                }
                // The database is closed before the buttons are built, since addFabButtons works
                // only from the list already read.
                database.close();
                addFabButtons(menuPosts);
                break;
            case 2:
                menuPosts = new ArrayList<>();
                CategoryDatabase menu2Database = new CategoryDatabase(context);
                menu2Database.open();
                menuItems = menu2Database.getMenuItems("menu=2");
                for (int i = 0; i < menuItems.size(); i++) {
                    if (menuItems.get(i).getType() == 12 && !new SettingFlags(WpApplication.nullText).isOrderEnabled()) {
                        continue;
                    }
                    menuPosts.add(menuItems.get(i));
                }
                menu2Database.close();
                addFabButtons(menuPosts);
                break;
            case 3:
                menuCategories = new ArrayList<>();
                CategoryDatabase categoryDatabase = new CategoryDatabase(context);
                categoryDatabase.open();
                menuCategories.addAll(categoryDatabase.getCategories("parent=0"));
                categoryDatabase.close();
                addCategoryFabButtons(menuCategories);
                break;
        }
    }

    /**
     * Wires scroll, drawer item, back, footer, floating-menu and login handlers. The type
     * arguments are captured once, so each drawer keeps the behaviour chosen at creation, while
     * the category lists are read from fields at click time and change as the user navigates.
     */
    private void setupListeners(final int leftType, final int rightType, final int fabType) {

        mainPager.addOnPageChangeListener(pageChangeListener);
        // Scrolling down below the top hides the floating menu and any upward scroll shows it
        // again; a callback with equal old and new y changes nothing.
        contentScroll.setScrollViewListener(new ScrollViewExt.ScrollViewListener() {
            @Override
            public void onScrollChanged(ScrollViewExt scrollView, int x, int y, int oldx, int oldy) {
                if (y > oldy && y > 0) {
                    Log.i(WpApplication.logTag, "HIDE");
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
                        hideFab();
                    }
                }
                if (y < oldy) {
                    Log.i(WpApplication.logTag, "SHOW");
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
                        showFab();
                    }
                }
            }
        });
        // For category drawers the footer shows only when the first listed category has a parent,
        // meaning a sub-level is listed; the lists are still empty here, so the footer starts
        // hidden. Other drawer types never use the footer or back button.
        if (leftType == 3) {

            if (leftCategories.size() == 0) {
                leftFooter.setVisibility(View.GONE);

            } else if (leftCategories.get(0).getParentId() == 0) {
                leftFooter.setVisibility(View.GONE);
            } else {
                leftFooter.setVisibility(View.VISIBLE);
            }
        } else {
            leftFooter.setVisibility(View.GONE);
            leftBackButton.setVisibility(View.GONE);
        }
        if (rightType == 3) {
            if (rightCategories.size() == 0) {
                rightFooter.setVisibility(View.GONE);

            } else if (rightCategories.get(0).getParentId() == 0) {
                rightFooter.setVisibility(View.GONE);
            } else {
                rightFooter.setVisibility(View.VISIBLE);
            }
        } else {
            rightFooter.setVisibility(View.GONE);
            rightBackButton.setVisibility(View.GONE);
        }
        // Right drawer row taps: a category drawer descends into the tapped category when it has
        // children and opens the filter screen when it does not; any other type passes the row to
        // onPostItemClick.
        rightDrawerList.setOnItemClickListener(new ListView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View v, int pos, long id) {

                if (rightType == 3) {
                    // The helper is opened and closed around each query and reopened for the
                    // children query, so no connection stays open between taps.
                    CategoryDatabase database = new CategoryDatabase(ActMain.this.context);
                    database.open();
                    boolean isParent = database.hasChildren(rightCategories.get(pos).getId());
                    database.close();
                    if (isParent) {

                        database.open();
                        // The list field is replaced and a new adapter attached, so the previous
                        // level's adapter is dropped rather than notified.
                        rightCategories = database.getChildren(rightCategories.get(pos).getId());
                        database.close();
                        rightCatAdapter = new CategoryAdapter(ActMain.this.context, R.layout.list_cat, rightCategories);
                        rightDrawerList.setAdapter(rightCatAdapter);
                        rightBackButton.setVisibility(View.VISIBLE);
                    } else {
                        // A leaf category opens ActFilter with its id as text and newest-first
                        // sort, then closes the drawer; with no network only the snackbar shows.
                        if (rightCategories.size() > 0 && ConnectionUtils.isNetworkAvailable(context)) {
                            Intent intent = new Intent(ActMain.this.context, ActFilter.class);
                            intent.putExtra("cat_id", String.valueOf(rightCategories.get(pos).getId()));
                            intent.putExtra("sort", "newest");
                            startActivity(intent);
                            drawerLayout.closeDrawer(rightDrawer);
                        } else {
                            showNoNetworkSnackbar();
                        }
                    }
                    // Runs after either branch and reads the level now listed, so after a descent
                    // the footer shows whenever that level is not top level.
                    if (rightCategories.get(0).getParentId() == 0) {
                        rightFooter.setVisibility(View.GONE);
                    } else {
                        rightFooter.setVisibility(View.VISIBLE);
                    }
                } else {
                    onPostItemClick(rightPosts, pos);
                }
            }
        });
        // Left-drawer twin of the handler above; here the footer check sits only in the descent
        // branch.
        leftDrawerList.setOnItemClickListener(new ListView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View v, int pos, long id) {
                if (leftType == 3) {
                    CategoryDatabase database = new CategoryDatabase(ActMain.this.context);
                    database.open();
                    boolean isParent = database.hasChildren(leftCategories.get(pos).getId());
                    database.close();
                    if (isParent) {

                        database.open();
                        leftCategories = database.getChildren(leftCategories.get(pos).getId());
                        database.close();
                        leftCatAdapter = new CategoryAdapter(ActMain.this.context, R.layout.list_cat, leftCategories);
                        leftDrawerList.setAdapter(leftCatAdapter);
                        leftBackButton.setVisibility(View.VISIBLE);
                        if (leftCategories.get(0).getParentId() == 0) {
                            leftFooter.setVisibility(View.GONE);
                        } else {
                            leftFooter.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (leftCategories.size() > 0 && ConnectionUtils.isNetworkAvailable(context)) {
                            Intent intent = new Intent(ActMain.this.context, ActFilter.class);
                            intent.putExtra("cat_id", String.valueOf(leftCategories.get(pos).getId()));
                            intent.putExtra("sort", "newest");
                            startActivity(intent);
                            drawerLayout.closeDrawer(leftDrawer);
                        } else {
                            showNoNetworkSnackbar();

                        }
                    }
                } else {
                    onPostItemClick(leftPosts, pos);
                }
            }
        });
        // Goes up one level in two queries: the first fetches the parent of the listed level
        // (term_id equals element 0's parent id), the second lists that parent's siblings (parent
        // equals the parent's own parent id). Example: when the children of 7 are listed and 7
        // sits under 2, the first query returns category 7 and the second every category under 2.
        leftBackButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                CategoryDatabase database = new CategoryDatabase(ActMain.this.context);
                database.open();
                leftCategories = database.getCategories("term_id=" + leftCategories.get(0).getParentId());
                leftCategories = database.getCategories("parent=" + leftCategories.get(0).getParentId());
                database.close();
                leftCatAdapter = new CategoryAdapter(ActMain.this.context, R.layout.list_cat, leftCategories);
                leftDrawerList.setAdapter(leftCatAdapter);
                // Back button and footer stay visible until the listed level is top level, where a
                // parent id of 0 hides both.
                if (leftCategories.get(0).getParentId() != 0) {
                    leftFooter.setVisibility(View.VISIBLE);
                    leftBackButton.setVisibility(View.VISIBLE);
                } else {
                    leftFooter.setVisibility(View.GONE);
                    leftBackButton.setVisibility(View.GONE);
                }
            }
        });
        // Same two-query climb for the right drawer.
        rightBackButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                CategoryDatabase database = new CategoryDatabase(ActMain.this.context);
                database.open();
                rightCategories = database.getCategories("term_id=" + rightCategories.get(0).getParentId());
                rightCategories = database.getCategories("parent=" + rightCategories.get(0).getParentId());
                database.close();
                rightCatAdapter = new CategoryAdapter(ActMain.this.context, R.layout.list_cat, rightCategories);
                rightDrawerList.setAdapter(rightCatAdapter);
                if (rightCategories.get(0).getParentId() != 0) {
                    rightFooter.setVisibility(View.VISIBLE);
                    rightBackButton.setVisibility(View.VISIBLE);
                } else {
                    rightFooter.setVisibility(View.GONE);
                    rightBackButton.setVisibility(View.GONE);
                }
            }
        });
        // Opens ActFilter for the category whose children are listed, taken from element 0's
        // parent id, so the parent itself can be browsed.
        rightFooter.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (rightCategories.size() > 0 && ConnectionUtils.isNetworkAvailable(context)) {
                    Intent intent = new Intent(ActMain.this.context, ActFilter.class);
                    intent.putExtra("cat_id", String.valueOf(rightCategories.get(0).getParentId()));
                    intent.putExtra("sort", "newest");
                    startActivity(intent);
                    drawerLayout.closeDrawer(rightDrawer);
                } else {
                    showNoNetworkSnackbar();
                }
            }
        });
        // Same footer behaviour for the left drawer.
        leftFooter.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (leftCategories.size() > 0 && ConnectionUtils.isNetworkAvailable(context)) {
                    Intent intent = new Intent(ActMain.this.context, ActFilter.class);
                    intent.putExtra("cat_id", String.valueOf(leftCategories.get(0).getParentId()));
                    intent.putExtra("sort", "newest");
                    startActivity(intent);
                    drawerLayout.closeDrawer(leftDrawer);
                } else {
                    showNoNetworkSnackbar();
                }

            }
        });
        // The main floating button acts by type: 1 and 2 open the menu only when it has rows, 3
        // only when categories were loaded, 4 opens search when online, 5 exits, 7 shares and 6
        // does nothing.
        fabMenu.setOnMenuButtonClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (fabType == 1 || fabType == 2) {
                    if (menuPosts.size() > 0) {
                        fabMenu.toggle(true);
                    }
                }
                if (fabType == 3) {
                    if (menuCategories.size() > 0) {
                        fabMenu.toggle(true);
                    }
                }

                if (fabType == 4) {

                    if (ConnectionUtils.isNetworkAvailable(context)) {
                        startActivity(new Intent(context, ActSearch.class));
                    } else {
                        showNoNetworkSnackbar();
                    }
                } else if (fabType == 5) {
                    exitApp();
                } else if (fabType == 6) {
                } else if (fabType == 7) {
                    shareApp();
                }
            }
        });
        fabMenu.setOnClickListener(mOnClickListener);
        // Signed-out users go to the login screen with a slide transition and the right drawer
        // closes; signed-in users toggle the user popup, shown below the login area offset by 100
        // px horizontally and -30 px vertically.
        loginMenuLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (!PrefStore.getBoolean(ActMain.this, "pref_islogin", PrefStore.defaultLoggedIn)) {
                    startActivity(new Intent(ActMain.this, Act_LoginCustomer.class));
                    overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                    drawerLayout.closeDrawer(rightDrawer);

                } else {

                    if (userPopup.isShowing()) {
                        userPopup.dismiss();
                    } else {
                        userPopup.showAsDropDown(loginMenuLayout, 100, -30);

                    }

                }
            }
        });

        // Any touch on the drawer layout dismisses the popup; returning false leaves the touch to
        // normal handling, and the empty catch swallows any failure from dismiss.
        drawerLayout.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View view, MotionEvent event) {
                try {
                    userPopup.dismiss();
                } catch (Exception e) {
                }
                return false;
            }
        });
        // Closing either drawer also dismisses the popup.
        drawerLayout.addDrawerListener(new DrawerLayout.DrawerListener() {

            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {

            }

            @Override
            public void onDrawerOpened(View drawerView) {

            }

            @Override
            public void onDrawerClosed(View drawerView) {
                userPopup.dismiss();
            }

            @Override
            public void onDrawerStateChanged(int newState) {

            }
        });

        // The popup is built last; the handlers above reach userPopup only when a touch or click
        // arrives, by which time this call has set it.
        showUserMenu(loginMenuLayout);
    }

    /**
     * Acts on a menu row by its type code; shared by both drawers and the floating menu buttons.
     * Network state is read once up front for types 3 and 6, type 9 checks again on its own, and
     * unlisted types are ignored.
     */
    private void onPostItemClick(List<Article> posts, int pos) {
        int type = posts.get(pos).getType();
        boolean isConnected = ConnectionUtils.isNetworkAvailable(context);
        String extraValue = posts.get(pos).getValue();
        // Types 2 and below open the post screen with the row serialised by Article.toJson and
        // parentList "appPost"; the left drawer is closed whichever list the tap came from.
        if (type <= 2) {
            Intent intent = new Intent(context, ActViewPost.class);
            intent.putExtra("id", posts.get(pos).getId());
            intent.putExtra("ext_json_post", Article.toJson(posts.get(pos)).toString());
            intent.putExtra("parentList", "appPost");
            intent.putExtra("commentCount", posts.get(pos).getCommentCount());
            startActivity(intent);
            drawerLayout.closeDrawer(leftDrawer);
        } else if (type == 3) {
            if (isConnected) {
                Intent intent = new Intent(getBaseContext(), Act_Webview.class);
                intent.putExtra(Act_Webview.urlExtraKey, extraValue);
                startActivity(intent);
            } else {
                showNoNetworkSnackbar();
            }
        } else if (type == 4) {
            // ACTION_DIAL only fills the dialer with the row's value as the number; no call starts
            // without the user.
            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", extraValue, null));
            startActivity(intent);
        } else if (type == 5) {
            // A sms: URI with ACTION_VIEW opens the messaging app addressed to the row's value.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.fromParts("sms", extraValue, null));
            startActivity(intent);
        } else if (type == 6) {

            if (isConnected) {
                startActivity(new Intent(context, ActSearch.class));
            } else {
                showNoNetworkSnackbar();
            }
        } else if (type == 7) {
            shareApp();

        } else if (type == 8) {
            exitApp();
        } else if (type == 9) {
            if (ConnectionUtils.isNetworkAvailable(ActMain.this.context)) {
                Intent intent = new Intent(ActMain.this.context, ActFilter.class);
                // The value is trimmed so stray spaces do not end up in the category id.
                intent.putExtra("cat_id", extraValue.trim());
                intent.putExtra("sort", "newest");
                startActivity(intent);
            } else {
                showNoNetworkSnackbar();
            }

        } else if (type == 10) {
            startActivity(new Intent(this, Act_ListDown.class));
        } else if (type == 11) {
            startActivity(new Intent(this, Act_ListPlayer.class));
        } else if (type == 12) {
            // Order info needs a signed-in user; otherwise the login prompt dialog is shown.
            if (PrefStore.getBoolean(this, "pref_islogin", false)) {
                startActivity(new Intent(this, Act_InfoOrder.class));

            } else {
                showLoginDialog();
            }
        } else if (type == 13) {
            startActivity(new Intent(this, ActFav.class));
        }
    }

    /**
     * Slides the floating menu off screen by its own height with an accelerating curve: up for the
     * top corners 3 and 4, down for the bottom corners 1 and 2. Position 5 is left alone since the
     * menu is already invisible there; the API 12 check matches the availability of View.animate.
     */
    private void hideFab() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
            if (fabPosition == 3 || fabPosition == 4) {
                fabMenu.animate().translationY(-fabMenu.getHeight()).setInterpolator(new AccelerateInterpolator(2));
            } else if (fabPosition == 1 || fabPosition == 2) {
                fabMenu.animate().translationY(fabMenu.getHeight()).setInterpolator(new AccelerateInterpolator(2));

            }
        }
    }

    /**
     * Returns the menu to its laid-out place with a decelerating curve; both corner groups use
     * translation 0, so the branches differ only in leaving out position 5.
     */
    private void showFab() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
            if (fabPosition == 3 || fabPosition == 4) {
                fabMenu.animate().translationY(0).setInterpolator(new DecelerateInterpolator(2));
            } else if (fabPosition == 1 || fabPosition == 2) {
                fabMenu.animate().translationY(0).setInterpolator(new DecelerateInterpolator(2));

            }
        }
    }

    /**
     * Pins the floating menu to a corner by gravity inside match-parent frame params: 1
     * bottom-left, 2 bottom-right, 3 top-left, 4 top-right. Left corners use label position 1 and
     * right corners 0; bottom corners use open direction 0 and top corners 1. Code 5 hides the
     * menu, and any other code keeps the layout's own placement.
     */
    private void setFabPosition(int type) {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        switch (type) {
            case 1:
                params.gravity = Gravity.LEFT | Gravity.BOTTOM;
                fabMenu.setLayoutParams(params);
                fabMenu.setLabelPosition(1);
                fabMenu.setOpenDirection(0);
                break;
            case 2:
                params.gravity = Gravity.RIGHT | Gravity.BOTTOM;
                fabMenu.setLayoutParams(params);
                fabMenu.setLabelPosition(0);
                fabMenu.setOpenDirection(0);
                break;
            case 3:
                params.gravity = Gravity.LEFT | Gravity.TOP;
                fabMenu.setLayoutParams(params);
                fabMenu.setLabelPosition(1);
                fabMenu.setOpenDirection(1);
                break;

            case 4:
                params.gravity = Gravity.RIGHT | Gravity.TOP;
                fabMenu.setLayoutParams(params);
                fabMenu.setLabelPosition(0);
                fabMenu.setOpenDirection(1);
                break;
            case 5:
                fabMenu.setVisibility(View.INVISIBLE);
                break;

        }
    }

    /**
     * Shows the no-network message on the drawer layout in the app typeface; from API 17 its text
     * is forced right-to-left whatever the current locale.
     */
    private void showNoNetworkSnackbar() {
        Snackbar snackbar = Snackbar.make(findViewById(R.id.main_drawer_layout),
                getResources().getString(R.string.noAccessNet), Snackbar.LENGTH_SHORT);
        TextView snackText = (TextView) snackbar.getView().findViewById(R.id.snackbar_text);
        snackText.setTypeface(mainTypeface);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            snackText.setTextDirection(View.TEXT_DIRECTION_RTL);
            snackText.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        }
        snackbar.show();
    }

    /**
     * Adds one mini button per row. A row with an icon URL gets that image through Picasso at
     * 100×100 on a button in the menu's pressed colour; without one, a built-in icon is chosen by
     * type, the plain variant on a dark pressed colour and the _dark variant otherwise. Types 9
     * and above without a URL get no image. Each button passes its list and index to
     * onPostItemClick.
     */
    private void addFabButtons(final List<Article> items) {
        boolean isDark = isDarkColor(fabMenu.getMenuButtonColorPressed());
        for (int i = 0; i < items.size(); i++) {
            FloatingActionButton floatingActionButton = new FloatingActionButton(context);
            int type = items.get(i).getType();
            String imageUrl = items.get(i).getIcon();
            // Only an empty string counts as no icon; getIcon must not return null here.
            if (!imageUrl.equals("")) {
                floatingActionButton.setBackgroundColor(fabMenu.getMenuButtonColorPressed());
                floatingActionButton.setColorPressed(fabMenu.getMenuButtonColorPressed());
                floatingActionButton.setColorNormal(fabMenu.getMenuButtonColorPressed());
                floatingActionButton.setShowShadow(true);
                fabMenu.setButtonSpacing(10);
                Picasso.with(this).load(Post.encodeUrl(imageUrl)).resize(100, 100).into(floatingActionButton);
            } else {
                if (type < 3) {
                    if (isDark) {
                        floatingActionButton.setImageResource(R.drawable.ic_file_image);
                    } else {
                        floatingActionButton.setImageResource(R.drawable.ic_file_image_dark);
                    }

                } else if (type == 3) {
                    if (isDark) {
                        floatingActionButton.setImageResource(R.drawable.ic_link);
                    } else {
                        floatingActionButton.setImageResource(R.drawable.ic_link_dark);
                    }
                } else if (type == 4) {
                    if (isDark) {
                        floatingActionButton.setImageResource(R.drawable.ic_phone);
                    } else {
                        floatingActionButton.setImageResource(R.drawable.ic_phone_dark);
                    }
                } else if (type == 5) {
                    if (isDark) {
                        floatingActionButton.setImageResource(R.drawable.ic_comment_outline);
                    } else {
                        floatingActionButton.setImageResource(R.drawable.ic_comment_outline_dark);
                    }

                } else if (type == 6) {
                    if (isDark) {
                        floatingActionButton.setImageResource(R.drawable.ic_magnify);
                    } else {
                        floatingActionButton.setImageResource(R.drawable.ic_magnify_dark);
                    }

                } else if (type == 7) {
                    if (isDark) {
                        floatingActionButton.setImageResource(R.drawable.ic_share_variant);
                    } else {
                        floatingActionButton.setImageResource(R.drawable.ic_share_variant_dark);
                    }
                } else if (type == 8) {
                    if (isDark) {
                        floatingActionButton.setImageResource(R.drawable.ic_power);
                    } else {
                        floatingActionButton.setImageResource(R.drawable.ic_power_dark);
                    }

                }
            }
            // Built-in icons keep the menu's separate normal and pressed colours, unlike URL
            // icons, which use the pressed colour for both.
            if (imageUrl.equals("")) {
                floatingActionButton.setColorPressed(fabMenu.getMenuButtonColorPressed());
                floatingActionButton.setColorNormal(fabMenu.getMenuButtonColorNormal());
            }
            floatingActionButton.setButtonSize(FloatingActionButton.SIZE_MINI);
            floatingActionButton.setLabelText(items.get(i).getTitle());
            fabMenu.addMenuButton(floatingActionButton);
            // The index is copied into a final local so each listener keeps its own value; items
            // is the list passed to this call, so a later reload that reassigns menuPosts does not
            // shift these buttons.
            final int position = i;
            floatingActionButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    onPostItemClick(items, position);

                }
            });

        }
        // The app font is applied to the whole menu after every button exists, so the new labels
        // pick it up.
        appSettings.applyFont(fabMenu);
    }

    /**
     * One mini button per category with a shared generic icon. The Category is kept in the view
     * tag, so the listener reads it back from the tapped view instead of capturing the loop index;
     * a tap opens ActFilter for that category, newest first, when online.
     */
    private void addCategoryFabButtons(final List<Category> items) {
        for (int i = 0; i < items.size(); i++) {
            FloatingActionButton floatingActionButton = new FloatingActionButton(context);
            floatingActionButton.setButtonSize(FloatingActionButton.SIZE_MINI);
            floatingActionButton.setImageResource(R.drawable.ic_buffer);
            floatingActionButton.setLabelText(items.get(i).getName());
            fabMenu.addMenuButton(floatingActionButton);
            floatingActionButton.setTag(items.get(i));
            floatingActionButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    Category category = (Category) view.getTag();
                    if (ConnectionUtils.isNetworkAvailable(context)) {
                        Intent intent = new Intent(ActMain.this.context, ActFilter.class);
                        intent.putExtra("cat_id", String.valueOf(category.getId()));
                        intent.putExtra("sort", "newest");
                        startActivity(intent);

                    } else {
                        showNoNetworkSnackbar();
                    }
                }
            });

        }
    }

    /**
     * Builds the menu icon swap: the icon shrinks to 20% in 50 ms, then grows back in 150 ms, and
     * as the growth starts the drawable becomes menuIconDrawable if isOpened() is true at that
     * moment and the white close icon otherwise. The overshoot interpolator is applied to all four
     * animators in the set.
     */
    private void setupFabIconAnimation() {
        final MaterialDrawable materialDrawable = new MaterialDrawable.Builder(context,
                getResources().getString(R.string.material_close), getResources().getColor(R.color.white)).build();
        final AnimatorSet set = new AnimatorSet();

        ObjectAnimator scaleOutX = ObjectAnimator.ofFloat(fabMenu.getMenuIconView(), "scaleX", 1.0f, 0.2f);
        ObjectAnimator scaleOutY = ObjectAnimator.ofFloat(fabMenu.getMenuIconView(), "scaleY", 1.0f, 0.2f);

        ObjectAnimator scaleInX = ObjectAnimator.ofFloat(fabMenu.getMenuIconView(), "scaleX", 0.2f, 1.0f);
        ObjectAnimator scaleInY = ObjectAnimator.ofFloat(fabMenu.getMenuIconView(), "scaleY", 0.2f, 1.0f);

        scaleOutX.setDuration(50);
        scaleOutY.setDuration(50);

        scaleInX.setDuration(150);
        scaleInY.setDuration(150);

        scaleInX.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                fabMenu.getMenuIconView().setImageDrawable(
                        fabMenu.isOpened() ? menuIconDrawable : materialDrawable);
            }
        });


        set.play(scaleOutX).with(scaleOutY);
        // The growth pair starts only when scaleOutX ends, so the drawable swap happens while the
        // icon is smallest; one run lasts about 200 ms.
        set.play(scaleInX).with(scaleInY).after(scaleOutX);
        set.setInterpolator(new OvershootInterpolator(2));

        fabMenu.setIconToggleAnimatorSet(set);

    }

    /**
     * Finds and styles the views, reads the floating menu's colour, icon and corner from settings,
     * and prepares both drawer headers. It runs before setupActionBar, which uses the iconTypeface
     * loaded here.
     */
    private void initViews(String fabText, int fabType) {

        // Web view options are set once here; the view is not shown, and its only later use is the
        // logout request.
        webView = new AdvancedWebView(context);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setPluginState(WebSettings.PluginState.ON);
        webSettings.setAllowFileAccess(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(false);
        webSettings.setDefaultTextEncodingName("utf-8");
        webSettings.setUseWideViewPort(true);

        contentScroll = (ScrollViewExt) findViewById(R.id.act_main_content_scroll);
        contentLayout = (LinearLayout) findViewById(R.id.act_main_content_lnmain);
        drawerLayout = (DrawerLayout) findViewById(R.id.main_drawer_layout);
        pagerContainer = (RelativeLayout) findViewById(R.id.act_main_content_rl_pager);
        // The slider container is sized to half the screen width, a 2:1 frame; a 1080 px wide
        // screen gives 540 px.
        pagerContainer.getLayoutParams().height = getHalfScreenWidth();
        mainPager = (ViewPager) findViewById(R.id.act_main_content_pager);
        pageIndicator = (CirclePageIndicator) findViewById(R.id.indicator);

        // Icon fonts load from the assets folder; a missing asset makes createFromAsset throw
        // during onCreate.
        iconTypeface = Typeface.createFromAsset(getAssets(), "font/fontawesome-webfont.ttf");
        Typeface backIconTypeface = Typeface.createFromAsset(getAssets(), "font/material.ttf");
        materialIconTypeface = Typeface.createFromAsset(getAssets(), "font/material2.ttf");
        drawerLayout = (DrawerLayout) findViewById(R.id.main_drawer_layout);
        fabMenu = (FloatingActionMenu) findViewById(R.id.fab_search);
        // Normal and pressed colours both come from the search icon colour, and isDarkColor later
        // reads the pressed one.
        fabMenu.setMenuButtonColorNormal(Color.parseColor(appSettings.getSearchIconColor()));
        fabMenu.setMenuButtonColorPressed(Color.parseColor(appSettings.getSearchIconColor()));
        fabMenu.setClosedOnTouchOutside(true);

        // The stored icon value becomes one icon-font character through decodeUnicodeEscape.
        String iconCode = decodeUnicodeEscape(appSettings.getSearchIcon());
        menuIconDrawable = new FontAwesomeDrawable.Builder(context,
                iconCode, getResources().getColor(R.color.white)).build();
        fabMenu.getMenuIconView().setImageDrawable(menuIconDrawable);
        // The icon swap animation is set only for types below 4, the ones that open a list of
        // buttons; higher types use the button as a plain action.
        if (fabType < 4) {
            setupFabIconAnimation();
        }
        fabMenu.setMenuButtonLabelText(fabText);
        // Hidden at once and shown with animation 400 ms later, giving the button an entrance
        // effect once the screen is up.
        fabMenu.hideMenuButton(false);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                fabMenu.showMenuButton(true);
            }
        }, 400);
        // The value from getSearchPostCount is used as the corner code for setFabPosition and
        // later for hideFab and showFab.
        fabPosition = appSettings.getSearchPostCount();
        setFabPosition(fabPosition);
        leftDrawer = (RelativeLayout) findViewById(R.id.relativeLayout_left);
        leftDrawerList = (ListView) findViewById(R.id.drawer_list_left);
        leftBackButton = (TextView) findViewById(R.id.textView_list_back_left);
        leftBackButton.setTextSize(35);

        leftBackButton.setTypeface(backIconTypeface);
        leftBackButton.setText(getString(R.string.material_right));
        leftBackButton.setVisibility(View.GONE);
        leftFooter = (TextView) findViewById(R.id.textView_list_footer_left);
        leftFooter.setTypeface(mainTypeface);
        leftFooter.setVisibility(View.GONE);

        rightDrawer = (RelativeLayout) findViewById(R.id.relativeLayout_right);
        rightDrawerList = (ListView) findViewById(R.id.drawer_list_right);

        rightBackButton = (TextView) findViewById(R.id.textView_back_list_right);
        rightBackButton.setTextSize(35);

        menuBar = (RelativeLayout) findViewById(R.id.menu_rl_bar);
        menuBar.setBackgroundColor(Color.parseColor(appSettings.getActionBgColor()));
        // The login bar is shown only when SettingFlags enables login.
        SettingFlags settingFlags = new SettingFlags(WpApplication.nullText);
        if (settingFlags.isLoginEnabled()) {
            menuBar.setVisibility(View.VISIBLE);
        } else {
            menuBar.setVisibility(View.GONE);
        }
        loginMenuLayout = (RelativeLayout) findViewById(R.id.menu_rl_login);
        loginLabel = (TextView) findViewById(R.id.menu_txt_login);
        loginLabel.setTypeface(mainTypeface);

        loginIcon = (TextView) findViewById(R.id.menu_img_login);
        loginIcon.setTypeface(materialIconTypeface);

        pointIcon = (TextView) findViewById(R.id.menu_img_point);
        pointIcon.setTypeface(materialIconTypeface);

        rightBackButton.setTypeface(backIconTypeface);
        rightBackButton.setText(getString(R.string.material_right));
        rightBackButton.setVisibility(View.GONE);
        rightFooter = (TextView) findViewById(R.id.textView_list_footer_right);
        rightFooter.setTypeface(mainTypeface);
        rightFooter.setVisibility(View.GONE);
    }

    /**
     * Replaces the action bar title with the actionbar_main layout, colours it and its icons from
     * settings, and wires the left and right icon areas. getSupportActionBar must not return null,
     * so the activity theme must provide an action bar.
     */
    private void setupActionBar(final int leftType, final int rightType) {
        android.support.v7.app.ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);

        LayoutInflater inflater = getLayoutInflater();
        View customView = inflater.inflate(R.layout.actionbar_main, null);
        actionBar.setCustomView(customView);
        // The custom view's parent Toolbar gets zero content insets so the layout spans the full
        // bar width.
        Toolbar parent = (Toolbar) customView.getParent();
        parent.setContentInsetsAbsolute(0, 0);
        TextView titleView = (TextView) customView.findViewById(R.id.textView_title_actionbar);
        titleView.setText(appSettings.getActionTitle());
        titleView.setTypeface(mainTypeface);
        titleView.setTextSize(15);
        rightMenuIcon = (TextView) customView.findViewById(R.id.textview_menu_right_icon);
        rightMenuTitle = (TextView) customView.findViewById(R.id.textView_menu_right_title);
        leftMenuIcon = (TextView) customView.findViewById(R.id.textview_menu_left_icon);
        leftMenuTitle = (TextView) customView.findViewById(R.id.textView_menu_left_title);

        titleView.setTextColor(Color.parseColor(appSettings.getActionTextColor()));
        rightMenuIcon.setTextColor(Color.parseColor(appSettings.getActionTextColor()));
        rightMenuTitle.setTextColor(Color.parseColor(appSettings.getActionTextColor()));
        leftMenuIcon.setTextColor(Color.parseColor(appSettings.getActionTextColor()));
        leftMenuTitle.setTextColor(Color.parseColor(appSettings.getActionTextColor()));

        leftMenuIcon.setTypeface(iconTypeface);
        rightMenuIcon.setTypeface(iconTypeface);
        leftMenuTitle.setTypeface(mainTypeface);
        rightMenuTitle.setTypeface(mainTypeface);

        rightMenuTitle.setText(appSettings.getMenuRateTitle());
        leftMenuTitle.setText(appSettings.getMenuLikeTitle());
        // The icon settings hold escape text, each decoded into one icon-font character.
        leftMenuIcon.setText(decodeUnicodeEscape(appSettings.getMenuLikeIcon()));
        rightMenuIcon.setText(decodeUnicodeEscape(appSettings.getMenuRateIcon()));

        LinearLayout linearLayoutLeftIcon = (LinearLayout) customView.findViewById(R.id.linearLayout_left_icon);
        LinearLayout linearLayoutRightIcon = (LinearLayout) customView.findViewById(R.id.linearLayout_right_icon);

        customView.setBackgroundColor(Color.parseColor(appSettings.getActionBgColor()));
        actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor(appSettings.getActionBgColor())));
        drawerLayout.setBackgroundColor(Color.parseColor(appSettings.getMainBgColor()));
        // Left icon tap by type: an empty list for types 1 and 2, or no categories for type 3,
        // only locks the drawer closed; 4 opens search when online; 5 exits; 7 shares; 6 does
        // nothing; otherwise types 1 to 3 toggle the left drawer.
        linearLayoutLeftIcon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                if (leftPosts.size() == 0 && (leftType == 1 || leftType == 2)) {
                    drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, leftDrawer);
                } else if (leftCategories.size() == 0 && leftType == 3) {
                    drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, leftDrawer);
                } else if (leftType == 4) {

                    if (ConnectionUtils.isNetworkAvailable(context)) {
                        startActivity(new Intent(context, ActSearch.class));
                    } else {
                        showNoNetworkSnackbar();
                    }
                } else if (leftType == 5) {
                    exitApp();
                } else if (leftType == 6) {
                } else if (leftType == 7) {
                    shareApp();
                } else if (leftType > 0 && leftType < 4) {
                    // An open right drawer is closed before the left one opens, so these buttons
                    // never leave both drawers open.
                    if (drawerLayout.isDrawerOpen(rightDrawer)) {
                        drawerLayout.closeDrawer(rightDrawer);
                        drawerLayout.openDrawer(leftDrawer);
                    } else if (!drawerLayout.isDrawerOpen(leftDrawer)) {
                        drawerLayout.openDrawer(leftDrawer);
                    } else if (drawerLayout.isDrawerOpen(leftDrawer)) {
                        drawerLayout.closeDrawer(leftDrawer);
                    }
                }

            }
        });
        // Same dispatch for the right icon and right drawer.
        linearLayoutRightIcon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (rightPosts.size() == 0 && (rightType == 1 || rightType == 2)) {
                    drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, rightDrawer);
                } else if (rightCategories.size() == 0 && rightType == 3) {
                    drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, rightDrawer);
                } else if (rightType == 4) {
                    if (ConnectionUtils.isNetworkAvailable(context)) {
                        startActivity(new Intent(context, ActSearch.class));
                    } else {
                        showNoNetworkSnackbar();
                    }
                } else if (rightType == 5) {
                    exitApp();
                } else if (rightType == 6) {
                } else if (rightType == 7) {
                    shareApp();
                } else if (rightType > 0 && rightType < 4) {
                    if (drawerLayout.isDrawerOpen(leftDrawer)) {
                        drawerLayout.closeDrawer(leftDrawer);
                        drawerLayout.openDrawer(rightDrawer);
                    } else if (!drawerLayout.isDrawerOpen(rightDrawer)) {
                        drawerLayout.openDrawer(rightDrawer);
                    } else if (drawerLayout.isDrawerOpen(rightDrawer)) {
                        drawerLayout.closeDrawer(rightDrawer);
                    }
                }

            }
        });
    }

    private void shareApp() {
        String path = getApplicationContext().getApplicationInfo().sourceDir;
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("*/*");
        intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
        startActivity(Intent.createChooser(intent,
                getResources().getString(R.string.share)
                        + " " + getResources().getString(R.string.app_name)
                        + " " + getResources().getString(R.string.by)));
    }

    private String decodeUnicodeEscape(String menuIcon) {
        if (menuIcon.length() > 4) {
            menuIcon = menuIcon.substring(menuIcon.length() - 4);
            menuIcon = "\\u" + menuIcon;
        }
        String[] value = menuIcon.split(" ");
        menuIcon = value[0];

        String[] items = menuIcon.replace("\\", "").split("u");
        menuIcon = "";

        for (int i = 1; i < items.length; i++) {
            int n = Integer.parseInt(items[i], 16);
            menuIcon += (char) n;
        }
        return menuIcon;
    }

    /**
     * Fills the left drawer for its type and locks it closed when there is nothing to show. Types
     * 1 and 2 build a new row list and PostAdapter on each call with the left row layout; type 3
     * loads top-level categories only while the list is empty, so a level the user navigated to
     * survives onResume. Types 4, 5 and 7 lock the drawer since the icon acts as a button, and
     * type 6 also hides the icon, title and panel.
     */
    private void loadLeftDrawer(int menuType, int viewType) {

        leftPosts = new ArrayList<>();
        List<Article> menuItems = new ArrayList<>();
        switch (menuType) {
            case 1:
                CategoryDatabase database = new CategoryDatabase(context);
                database.open();
                // Same order and login filters as loadFabMenu type 1, so drawer and floating menu
                // list the same rows.
                menuItems = database.getMenuItems("menu=1");
                for (int i = 0; i < menuItems.size(); i++) {
                    if (menuItems.get(i).getType() == 12 && !new SettingFlags(WpApplication.nullText).isOrderEnabled()) {
                        continue;
                    }
                    if (!new SettingFlags(WpApplication.nullText).isLoginEnabled()) {
                        leftPosts.add(menuItems.get(i));
                    } else {

                        if (menuItems.get(i).loginRequired == 0 || PrefStore.getBoolean(context, "pref_islogin", false)) {
                            leftPosts.add(menuItems.get(i));
                        }

                    }
                }
                database.close();
                leftPostAdapter = new PostAdapter(context, R.layout.list_appost_left, leftPosts, viewType);
                leftDrawerList.setAdapter(leftPostAdapter);
                // An empty list locks the drawer closed, so it cannot be swiped open onto a blank
                // list.
                if (leftPosts.size() == 0) {
                    drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, leftDrawer);
                }
                break;
            case 2:
                CategoryDatabase menu2Database = new CategoryDatabase(context);
                menu2Database.open();
                menuItems = menu2Database.getMenuItems("menu=2");
                for (int i = 0; i < menuItems.size(); i++) {
                    if (menuItems.get(i).getType() == 12 && !new SettingFlags(WpApplication.nullText).isOrderEnabled()) {
                        continue;
                    }
                    leftPosts.add(menuItems.get(i));
                }
                menu2Database.close();
                leftPostAdapter = new PostAdapter(context, R.layout.list_appost_left, leftPosts, viewType);
                leftDrawerList.setAdapter(leftPostAdapter);
                if (leftPosts.size() == 0) {
                    drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, leftDrawer);
                }
                break;
            case 3:

                // Only an empty list is refilled; a non-empty one keeps its current level and
                // adapter.
                if (leftCategories.size() <= 0) {
                    CategoryDatabase categoryDatabase = new CategoryDatabase(context);
                    categoryDatabase.open();
                    leftCategories.addAll(categoryDatabase.getCategories("parent=0"));
                    categoryDatabase.close();
                    leftCatAdapter = new CategoryAdapter(context, R.layout.list_cat, leftCategories);
                    leftDrawerList.setAdapter(leftCatAdapter);
                    if (leftCategories.size() == 0) {
                        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, leftDrawer);
                    }
                }
                break;

            case 4:
                drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, leftDrawer);
                break;
            case 5:
                drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, leftDrawer);
                break;
            case 6:
                leftMenuIcon.setVisibility(View.INVISIBLE);
                leftMenuTitle.setVisibility(View.INVISIBLE);
                leftDrawer.setVisibility(View.INVISIBLE);
                drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, leftDrawer);
                break;
            case 7:
                drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, leftDrawer);
                break;
        }
    }

    /**
     * Right-side twin of loadLeftDrawer, using the right row layout and rightViewType; the same
     * filters, locking and type 6 hiding apply.
     */
    private void loadRightDrawer(int menuType, int viewType) {

        rightPosts = new ArrayList<>();
        List<Article> menuItems = new ArrayList<>();
        switch (menuType) {
            case 1:
                CategoryDatabase database = new CategoryDatabase(context);
                database.open();
                menuItems = database.getMenuItems("menu=1");

                for (int i = 0; i < menuItems.size(); i++) {
                    if (menuItems.get(i).getType() == 12 && !new SettingFlags(WpApplication.nullText).isOrderEnabled()) {
                        continue;
                    }

                    if (!new SettingFlags(WpApplication.nullText).isLoginEnabled()) {
                        rightPosts.add(menuItems.get(i));
                    } else {

                        if (menuItems.get(i).loginRequired == 0 || PrefStore.getBoolean(context, "pref_islogin", false)) {
                            rightPosts.add(menuItems.get(i));
                        }

                    }
                }
                database.close();
                rightPostAdapter = new PostAdapter(context, R.layout.list_appost_right, rightPosts, viewType);
                rightDrawerList.setAdapter(rightPostAdapter);
                if (rightPosts.size() == 0) {
                    drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, rightDrawer);
                }
                break;
            case 2:
                CategoryDatabase menu2Database = new CategoryDatabase(context);
                menu2Database.open();
                menuItems = menu2Database.getMenuItems("menu=2");
                for (int i = 0; i < menuItems.size(); i++) {
                    if (menuItems.get(i).getType() == 12 && !new SettingFlags(WpApplication.nullText).isOrderEnabled()) {
                        continue;
                    }
                    rightPosts.add(menuItems.get(i));
                }
                menu2Database.close();
                rightPostAdapter = new PostAdapter(context, R.layout.list_appost_right, rightPosts, viewType);
                rightDrawerList.setAdapter(rightPostAdapter);
                if (rightPosts.size() == 0) {
                    drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, rightDrawer);
                }
                break;
            case 3:
                if (rightCategories.size() <= 0) {
                    CategoryDatabase categoryDatabase = new CategoryDatabase(context);
                    categoryDatabase.open();
                    rightCategories.addAll(categoryDatabase.getCategories("parent=0"));
                    categoryDatabase.close();
                    rightCatAdapter = new CategoryAdapter(context, R.layout.list_cat, rightCategories);
                    rightDrawerList.setAdapter(rightCatAdapter);
                    if (rightCategories.size() == 0) {
                        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, rightDrawer);
                    }
                }
                break;

            case 4:
                drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, rightDrawer);
                break;
            case 5:
                drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, rightDrawer);
                break;
            case 6:
                rightMenuIcon.setVisibility(View.INVISIBLE);
                rightMenuTitle.setVisibility(View.INVISIBLE);
                rightDrawer.setVisibility(View.INVISIBLE);
                drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, rightDrawer);
                break;
            case 7:
                drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, rightDrawer);
                break;
        }
    }

    /**
     * Rebuilds both drawers and the floating menu so rows that depend on login appear or vanish
     * after returning from login, logout or other screens. The login label shows two fixed labels
     * joined by a slash when signed out, or the first and last name from the stored profile when
     * signed in. The right drawer is then closed, and the superclass call comes last.
     */
    @Override
    protected void onResume() {
        loadRightDrawer(rightMenuType, rightViewType);
        loadLeftDrawer(leftMenuType, leftViewType);
        loadFabMenu(fabMenuType);
        if (!PrefStore.getBoolean(this, "pref_islogin", PrefStore.defaultLoggedIn)) {
            loginLabel.setText(String.format("%s%s%s", "ورود", "/",
                    "ثبت نام"));
        } else {
            // UserInfo.parse reads the profile text saved at sign-in; when none is stored it
            // receives an empty string.
            UserInfo user = UserInfo.parse(PrefStore.getString(this, "pref_infologin", ""));
            loginLabel.setText(String.format("%s", user.getFirstName() + " " + user.getLastName()));
        }
        updateLoginIcon();
        drawerLayout.closeDrawer(rightDrawer);
        super.onResume();
    }

    /**
     * Cancels the slider timer so its background thread stops posting page changes to a finished
     * activity.
     */
    @Override
    protected void onDestroy() {
        if (sliderTimer != null) {
            sliderTimer.cancel();
        }
        super.onDestroy();
    }

    /**
     * Back closes one thing at a time: the user popup first, then the left drawer, the right
     * drawer and the open floating menu. Only when none is open does the double-press exit apply.
     * Example: a press at 10000 ms shows the toast and sets the deadline to 12000; a press at
     * 11500 leaves; one at 12500 shows the toast again.
     */
    @Override
    public void onBackPressed() {
        // Any failure reaching the popup is swallowed so the drawer checks still run.
        try {
            if (userPopup.isShowing()) {
                userPopup.dismiss();
                return;
            }
        } catch (Exception e) {

        }
        if (drawerLayout.isDrawerOpen(leftDrawer)) {
            drawerLayout.closeDrawer(leftDrawer);
        } else if (drawerLayout.isDrawerOpen(rightDrawer)) {
            drawerLayout.closeDrawer(rightDrawer);
        } else if (fabMenu.isOpened()) {
            fabMenu.close(true);

        } else {

            if (lastBackPressTime < System.currentTimeMillis()) {
                Toast.makeText(this, getResources().getString(R.string.alert_ret_exite), Toast.LENGTH_SHORT).show();
                lastBackPressTime = System.currentTimeMillis() + 2000;
            } else {
                super.onBackPressed();
            }
        }

    }

    /**
     * From API 16 finishAffinity closes this activity and those below it in the task with the same
     * affinity; older devices finish only this one.
     */
    private void exitApp() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            finishAffinity();
        } else {
            finish();
        }
    }

    /**
     * Weighs red, green and blue by 0.299, 0.587 and 0.114, divides by 255 and subtracts from 1; a
     * darkness of 0.5 or more counts as dark. Example: pure red gives 1 − 76.2/255 ≈ 0.70, dark;
     * grey 127 gives about 0.502, dark, and grey 128 about 0.498, light.
     */
    public boolean isDarkColor(int color) {
        double darkness = 1 - ((0.299 * Color.red(color)) + (0.587 * Color.green(color)) + (0.114 * Color.blue(color))) / 255;
        if (darkness < 0.5) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Hides the ad container when settings turn main-screen ads off; otherwise adds a Banner view
     * whose failure callback writes a fixed notice into the banner alert text. runOnUiThread keeps
     * that view update on the main thread whichever thread the client calls back on; the other
     * callbacks do nothing.
     */
    private void loadBannerAd() {

        RelativeLayout bannerLayout = (RelativeLayout) findViewById(R.id.act_main_rl_banner_ad_view);

        if (!appSettings.isAdShowMain()) {
            bannerLayout.setVisibility(View.GONE);
        } else {
            Banner banner = new Banner(this);
            banner.setAdListener(new AdListener() {
                @Override
                public void onAdFailedToLoad() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ((TextView) findViewById(R.id.act_main_txt_banner_alert)).setText("مشکل در نمایش تبلیغ\nتبلیغات تعریف و یا تایید نشده است");
                        }
                    });
                }

                @Override
                public void onMessageReceive(JSONObject message) {

                }

                @Override
                public void onRemoveAdsRequested() {

                }

                @Override
                public void onAdLoaded() {

                }

            });
            bannerLayout.addView(banner);
        }
    }

    /**
     * Reads slider items from the stored settings JSON and gives each a fragment in the pager. No
     * items hide the whole slider area, one item hides the indicator and starts no timer, and two
     * or more start the four-second auto-advance. Any exception while building hides the area and
     * is logged instead of thrown.
     */
    private void loadSliders() throws JSONException {
        try {
            sliderItems = SliderItem.parseList(PrefStore.getString(context, PrefStore.keyAppSet, ""));
            if (sliderItems.size() == 0) {
                pagerContainer.setVisibility(View.GONE);
            } else {

                FragmentAdapter adapter = new FragmentAdapter(getSupportFragmentManager());
                for (SliderItem item : sliderItems) {
                    adapter.addFragment(SliderFragmentFactory.create(item.getImage(), item.getTitle(), item.getLink(), item.getType()));
                }
                mainPager.setAdapter(adapter);
                pageIndicator.setViewPager(mainPager);
                if (sliderItems.size() < 2) {
                    pageIndicator.setVisibility(View.INVISIBLE);
                } else {
                    startSlider(4);
                }
                if (sliderItems.size() == 0) {
                    mainPager.setVisibility(View.GONE);
                }
            }
        } catch (Exception e) {
            pagerContainer.setVisibility(View.GONE);
            Log.i(WpApplication.logTag, "Error:" + e.toString());
        }


    }

    /**
     * Parses the same settings JSON into Banner2 sections and appends each to the content column
     * in list order. The trimmed type string picks the builder: "1" a single image, "4" a
     * four-image block parsed from the section value, "5" a horizontal post row and "6" a grid;
     * other types are skipped.
     */
    private void loadSections() throws JSONException {
        sections = Banner2.parseList(PrefStore.getString(context, PrefStore.keyAppSet, ""));
        for (Banner2 section : sections) {
            if (section.getType().trim().equals("1")) {
                addImageSection(section);
            } else if (section.getType().trim().equals("5")) {
                addPostSection(section);
            } else if (section.getType().trim().equals("6")) {
                addGridSection(section);
            } else if (section.getType().trim().equals("4")) {
                addBannerSection(ApiParser.parseBanners(context, section.getValue()));
            }


        }

    }

    /**
     * Integer division drops the odd pixel: a 1081 px wide screen gives 540.
     */
    public int getHalfScreenWidth() {
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return metrics.widthPixels / 2; // In pixels
    }

    /**
     * Full display width in pixels from the default display's metrics; the section builders size
     * themselves from it.
     */
    public int getScreenWidth() {
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return metrics.widthPixels;
    }

    /**
     * Adds a full-width image section one third of the screen width high, so 1080 px wide gives
     * 360 px, with a 2 px top margin. A blank title hides the caption, and an exception thrown by
     * the Glide call itself hides the image. A tap shows the offline toast without network and
     * otherwise opens the section through openSectionItem.
     */
    public void addImageSection(final Banner2 section) {

        final View sectionLayout = getLayoutInflater().inflate(R.layout.inflate_imageview, contentLayout, false);

        LinearLayout.LayoutParams lp =
                new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.height = getScreenWidth() / 3;
        lp.setMargins(0, 2, 0, 0);
        RelativeLayout container = (RelativeLayout) sectionLayout.findViewById(R.id.inflate_imageview_ln);
        container.setLayoutParams(lp);

        ImageView img = (ImageView) sectionLayout.findViewById(R.id.inflate_imageview_img);
        TextView txt = (TextView) sectionLayout.findViewById(R.id.inflate_imageview_txt);
        txt.setTypeface(mainTypeface);
        txt.setText(section.getTitle());
        if (section.getTitle().trim().equals("")) {
            txt.setVisibility(View.GONE);
        } else {
            txt.setVisibility(View.VISIBLE);
        }
        img.setVisibility(View.VISIBLE);
        try {
            Glide.with(context).load(Post.encodeUrl(section.getImage())).into(img);
        } catch (Exception e) {
            img.setVisibility(View.INVISIBLE);
        }

        img.setOnClickListener(new SectionClickListener(context, new SectionClickListener.OnSectionClickListener() {
            @Override
            public void onSectionClick(View view, Banner2 section) {
                if (!ConnectionUtils.isNetworkAvailable(context)) {
                    Toast.makeText(ActMain.this, getResources().getString(R.string.offline_mode), Toast.LENGTH_SHORT).show();
                } else {
                    openSectionItem(ActMain.this, section);
                }
            }
        }, section));
        contentLayout.addView(sectionLayout);
    }

    /**
     * Adds a square block, as tall as the screen is wide, with four fixed slots filled from
     * banners 0 to 3; the list must hold at least four entries or get throws
     * IndexOutOfBoundsException. Each slot repeats the caption, Glide load and tap handling of
     * addImageSection for its own Banner2.
     */
    public void addBannerSection(List<Banner2> banners) {
        final View sectionLayout = getLayoutInflater().inflate(R.layout.inflate_baner_main, contentLayout, false);

        LinearLayout.LayoutParams lp =
                new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.height = getScreenWidth();
        lp.setMargins(0, 2, 0, 0);
        LinearLayout container = (LinearLayout) sectionLayout.findViewById(R.id.inflate_baner_main_lnmain);
        container.setLayoutParams(lp);

        TextView txt1 = (TextView) sectionLayout.findViewById(R.id.inflate_baner_main_txt1);
        txt1.setTypeface(mainTypeface);
        txt1.setText(banners.get(0).getTitle());
        if (banners.get(0).getTitle().trim().equals("")) {
            txt1.setVisibility(View.GONE);
        } else {
            txt1.setVisibility(View.VISIBLE);
        }
        ImageView img1 = (ImageView) sectionLayout.findViewById(R.id.inflate_baner_main_img1);
        img1.setVisibility(View.VISIBLE);
        try {
            Glide.with(context).load(Post.encodeUrl(banners.get(0).getImage())).into(img1);
        } catch (Exception e) {
            img1.setVisibility(View.INVISIBLE);
        }

        img1.setOnClickListener(new SectionClickListener(context, new SectionClickListener.OnSectionClickListener() {
            @Override
            public void onSectionClick(View view, Banner2 section) {
                if (!ConnectionUtils.isNetworkAvailable(context)) {
                    Toast.makeText(ActMain.this, getResources().getString(R.string.offline_mode), Toast.LENGTH_SHORT).show();
                } else {
                    openSectionItem(ActMain.this, section);
                }
            }
        }, banners.get(0)));


        TextView txt2 = (TextView) sectionLayout.findViewById(R.id.inflate_baner_main_txt2);
        txt2.setTypeface(mainTypeface);
        txt2.setText(banners.get(1).getTitle());
        if (banners.get(1).getTitle().trim().equals("")) {
            txt2.setVisibility(View.GONE);
        } else {
            txt2.setVisibility(View.VISIBLE);
        }
        ImageView img2 = (ImageView) sectionLayout.findViewById(R.id.inflate_baner_main_img2);
        img2.setVisibility(View.VISIBLE);
        try {
            Glide.with(context).load(Post.encodeUrl(banners.get(1).getImage())).into(img2);
        } catch (Exception e) {
            img2.setVisibility(View.INVISIBLE);
        }

        img2.setOnClickListener(new SectionClickListener(context, new SectionClickListener.OnSectionClickListener() {
            @Override
            public void onSectionClick(View view, Banner2 section) {
                if (!ConnectionUtils.isNetworkAvailable(context)) {
                    Toast.makeText(ActMain.this, getResources().getString(R.string.offline_mode), Toast.LENGTH_SHORT).show();
                } else {
                    openSectionItem(ActMain.this, section);
                }
            }
        }, banners.get(1)));


        TextView txt3 = (TextView) sectionLayout.findViewById(R.id.inflate_baner_main_txt3);
        txt3.setTypeface(mainTypeface);
        txt3.setText(banners.get(2).getTitle());
        if (banners.get(2).getTitle().trim().equals("")) {
            txt3.setVisibility(View.GONE);
        } else {
            txt3.setVisibility(View.VISIBLE);
        }
        ImageView img3 = (ImageView) sectionLayout.findViewById(R.id.inflate_baner_main_img3);
        img3.setVisibility(View.VISIBLE);
        try {
            Glide.with(context).load(Post.encodeUrl(banners.get(2).getImage())).into(img3);
        } catch (Exception e) {
            img3.setVisibility(View.INVISIBLE);
        }

        img3.setOnClickListener(new SectionClickListener(context, new SectionClickListener.OnSectionClickListener() {
            @Override
            public void onSectionClick(View view, Banner2 section) {
                if (!ConnectionUtils.isNetworkAvailable(context)) {
                    Toast.makeText(ActMain.this, getResources().getString(R.string.offline_mode), Toast.LENGTH_SHORT).show();
                } else {
                    openSectionItem(ActMain.this, section);
                }
            }
        }, banners.get(2)));


        TextView txt4 = (TextView) sectionLayout.findViewById(R.id.inflate_baner_main_txt4);
        txt4.setTypeface(mainTypeface);
        txt4.setText(banners.get(3).getTitle());

        if (banners.get(3).getTitle().equals("")) {
            txt4.setVisibility(View.GONE);
        } else {
            txt4.setVisibility(View.VISIBLE);
        }
        ImageView img4 = (ImageView) sectionLayout.findViewById(R.id.inflate_baner_main_img4);
        img4.setVisibility(View.VISIBLE);
        try {
            Glide.with(context).load(Post.encodeUrl(banners.get(3).getImage())).into(img4);
        } catch (Exception e) {
            img4.setVisibility(View.INVISIBLE);
        }

        img4.setOnClickListener(new SectionClickListener(context, new SectionClickListener.OnSectionClickListener() {
            @Override
            public void onSectionClick(View view, Banner2 section) {
                if (!ConnectionUtils.isNetworkAvailable(context)) {
                    Toast.makeText(ActMain.this, getResources().getString(R.string.offline_mode), Toast.LENGTH_SHORT).show();
                } else {
                    openSectionItem(ActMain.this, section);
                }
            }
        }, banners.get(3)));


        contentLayout.addView(sectionLayout);
    }

    /**
     * Builds a titled horizontal post row. The section value is JSON with a filter object holding
     * cat_id, tag and post_id and a top-level sort; they are read here for the request and again
     * on each tap of the more button, which keeps the raw value in its tag and opens ActFilter
     * with them. The list starts empty behind a progress bar and is replaced when the POST request
     * returns.
     */
    public void addPostSection(final Banner2 section) {

        JSONObject criteria = new JSONObject();
        String cat_id = "";
        JSONArray tag = new JSONArray();
        JSONArray post_ids = new JSONArray();
        try {
            // If the value does not parse, the defaults stay: no category and empty tag and id
            // arrays.
            criteria = new JSONObject(section.getValue());
            JSONObject filterObj = criteria.getJSONObject("filter");
            if (!filterObj.isNull("cat_id")) {
                cat_id = filterObj.getString("cat_id");
            } else {
                cat_id = "";
            }
            if (!filterObj.isNull("tag")) {
                tag = filterObj.getJSONArray("tag");
            }
            if (!filterObj.isNull("post_id")) {
                post_ids = filterObj.getJSONArray("post_id");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        final View sectionLayout = getLayoutInflater().inflate(R.layout.inflate_liner, contentLayout, false);
        Button btnmore = (Button) sectionLayout.findViewById(R.id.inflate_liner_btnmore);
        btnmore.setTag(section.getValue());
        // The button shows a fixed label; its text and chevron both take the action bar background
        // colour.
        btnmore.setText("بیشتر");
        btnmore.setTypeface(mainTypeface);
        btnmore.setTextColor(Color.parseColor(appSettings.getActionBgColor()));
        btnmore.setCompoundDrawablesWithIntrinsicBounds(TintedDrawable.with(this)
                .color(appSettings.getActionBgColor())
                .resource(R.drawable.ic_chevron_left_black_24dp).tint().get(), null, null, null);
        TextView titletxt = (TextView) sectionLayout.findViewById(R.id.inflate_liner_txt);
        titletxt.setText(String.valueOf(section.getTitle()));
        titletxt.setTextColor(Color.parseColor(appSettings.getActionBgColor()));
        titletxt.setTypeface(mainTypeface);
        // On tap the raw JSON is parsed again from the button tag; a missing sort sends an empty
        // string, and a parse failure sends whatever was read before it.
        btnmore.setOnClickListener(new SectionClickListener(context, new SectionClickListener.OnSectionClickListener() {
            @Override
            public void onSectionClick(View view, Banner2 section) {
                String data = (String) view.getTag();
                String cat_id = "";
                String sort = "";
                JSONArray tag = new JSONArray();
                JSONArray post_ids = new JSONArray();
                JSONObject criteria = new JSONObject();
                try {
                    criteria = new JSONObject(data);
                    JSONObject filterObj = criteria.getJSONObject("filter");
                    if (!criteria.isNull("sort")) {
                        sort = criteria.getString("sort");
                    }
                    if (!filterObj.isNull("cat_id")) {
                        cat_id = filterObj.getString("cat_id");

                    }
                    if (!filterObj.isNull("tag")) {
                        tag = filterObj.getJSONArray("tag");

                    }
                    if (!filterObj.isNull("post_id")) {
                        post_ids = filterObj.getJSONArray("post_id");

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Intent intent = new Intent(context, ActFilter.class);
                intent.putExtra("cat_id", cat_id);
                intent.putExtra("sort", sort);
                intent.putExtra("tag", tag.toString());
                intent.putExtra("ids_post", post_ids.toString());
                startActivity(intent);
            }
        }, section));


        contentLayout.addView(sectionLayout);
        // Inflated without a parent and added right after the header, so each section shows header
        // then list.
        View listLayout = getLayoutInflater().inflate(R.layout.inflate_recyclerview, null);
        RecyclerView rec_list = (RecyclerView) listLayout.findViewById(R.id.inflate_recyclerview_reclist);
        // Nested scrolling is off so the outer scroll view alone handles vertical drags over the
        // row.
        rec_list.setNestedScrollingEnabled(false);
        rec_list.addItemDecoration(new SpaceItemDecoration(4, 4, 0, 0));
        rec_list.setFocusable(false);
        ProgressBar progressBar = (ProgressBar) listLayout.findViewById(R.id.inflate_recyclerview_pview);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        rec_list.setLayoutManager(layoutManager);
        ItemAdapter adapter = new ItemAdapter(context, R.layout.cell_adp_main_post, new ArrayList<Post>());
        rec_list.setAdapter(adapter);
        contentLayout.addView(listLayout);

        HttpRequestTask httpRequestTask = new HttpRequestTask(this, ApiUrls.getPostUrl(), "POST");
        try {
            JSONArray cat_ids = new JSONArray();
            // The category array holds at most one id, and none when cat_id is blank.
            if (!cat_id.trim().equals("")) {
                cat_ids.put(cat_id);
            }
            // criteria.getString("sort") throws when the value has no sort, which skips setParams
            // for this request; 0 and 10 are passed as the last two filter arguments.
            httpRequestTask.setParams(ApiUrls.getFilterParams(tag, "", post_ids, cat_ids, criteria.getString("sort"), 0, 10));

        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The holder lets both callbacks reach this row's progress bar, list and adapter through
        // their data argument.
        httpRequestTask.setData(new HttpRequestTask.ListViewHolder(progressBar, rec_list, adapter));
        httpRequestTask.listener = new HttpRequestTask.ResponseListener() {
            @Override
            public void onSuccess(Object data, String response, int responseCode) {
                List<Post> posts = new ArrayList<>();

                // Only HTTP 200 is read: status 1 parses, caches and shows the posts, another
                // status shows the server error toast, and unreadable JSON shows the parse error
                // toast. Other codes show the code followed by the internet error text.
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    HttpRequestTask.ListViewHolder holder = (HttpRequestTask.ListViewHolder) data;
                    holder.progressBar.setVisibility(View.GONE);
                    try {
                        JSONObject object = new JSONObject(response);
                        int status = object.getInt("status");
                        if (status == 1) {
                            posts = ApiParser.parsePosts(ActMain.this.context, response);
                            CategoryDatabase database = new CategoryDatabase(ActMain.this.context);
                            database.open();
                            // Saving the posts lets the error-1000 fallback below show them later
                            // without network.
                            database.savePosts(posts);
                            database.close();
                            // A new adapter replaces the empty one instead of filling it.
                            holder.adapter = new ItemAdapter(ActMain.this.context, R.layout.cell_adp_main_post, posts);

                            holder.recyclerView.setAdapter(holder.adapter);
                            // Item taps open ActViewPost with the post as JSON, its id, its
                            // comment count and parentList "mainPost".
                            holder.recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(context, new RecyclerItemClickListener.OnItemClickListener() {
                                @Override
                                public void onItemClick(View view, int position) {

                                }
                                @Override
                                public void onPostClick(View view, int position, List<Post> items) {
                                    Intent intent = new Intent(context, ActViewPost.class);
                                    intent.putExtra("id", items.get(position).getId());
                                    intent.putExtra("ext_json_post", Post.toJson(items.get(position)).toString());
                                    intent.putExtra("parentList", "mainPost");
                                    intent.putExtra("commentCount", items.get(position).getCommentCount());
                                    ActMain.this.startActivity(intent);
                                }
                            }, posts));
                        } else {
                            Toast.makeText(ActMain.this.context, getResources().getString(R.string.server_error)
                                    , Toast.LENGTH_SHORT).show();
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                        Toast.makeText(ActMain.this.context, getResources().getString(R.string.error_parsjson)
                                , Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(ActMain.this.context, String.format("%s %s", String.valueOf(responseCode), getResources().getString(R.string.internet_error)), Toast.LENGTH_SHORT).show();
                }
            }

            @SuppressLint("NewApi")
            @Override
            public void onError(Object data, Exception error, int errorCode) {
                List<Post> posts = new ArrayList<>();

                // Error code 1000 rebuilds the row from the local cache; any other code only shows
                // a toast with the code. cat_id is read again from the section, and catId stays 0
                // when it is missing or not numeric.
                if (errorCode == 1000) {
                    HttpRequestTask.ListViewHolder holder = (HttpRequestTask.ListViewHolder) data;
                    holder.progressBar.setVisibility(View.GONE);
                    JSONObject criteria = new JSONObject();
                    int catId = 0;
                    try {
                        criteria = new JSONObject(section.getValue());
                        JSONObject filterObj = criteria.getJSONObject("filter");
                        catId = Integer.parseInt(filterObj.getString("cat_id"));
                    } catch (JSONException | NumberFormatException e) {
                        e.printStackTrace();
                    }
                    // Builds a comma list of subcategory ids followed by catId itself:
                    // subcategories 4 and 9 of category 3 give "4,9,3", used inside an SQL in
                    // clause.
                    String catIds = "";
                    List<Category> subCategories = CategoryDatabase.getSubCategories(catId, context);
                    for (Category item : subCategories) {
                        catIds = catIds + String.valueOf(item.getId()) + ",";
                    }
                    catIds = catIds + String.valueOf(catId);
                    CategoryDatabase database = new CategoryDatabase(ActMain.this.context);
                    database.open();
                    List<PostTerm> relations = database.getRelations("term_taxonomy_id in (" + catIds + ")");
                    // At most six relations are used; each adds whatever getPosts returns for its
                    // post id.
                    for (int i = 0; i < 6; i++) {
                        if (i < relations.size()) {
                            posts.addAll(database.getPosts("post_id = " + relations.get(i).getPostId()));
                        }
                    }
                    database.close();
                    holder.adapter = new ItemAdapter(ActMain.this.context, R.layout.cell_adp_main_post, posts);

                    holder.recyclerView.setAdapter(holder.adapter);
                    holder.recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(context, new RecyclerItemClickListener.OnItemClickListener() {
                        @Override
                        public void onItemClick(View view, int position) {

                        }
                        @Override
                        public void onPostClick(View view, int position, List<Post> items) {
                            Intent intent = new Intent(context, ActViewPost.class);
                            intent.putExtra("id", items.get(position).getId());
                            intent.putExtra("ext_json_post", Post.toJson(items.get(position)).toString());
                            intent.putExtra("parentList", "mainPost");
                            intent.putExtra("commentCount", items.get(position).getCommentCount());
                            ActMain.this.startActivity(intent);
                        }
                    }, posts));
                } else {
                    Toast.makeText(ActMain.this.context, String.format("%s %s", String.valueOf(errorCode), getResources().getString(R.string.internet_error)), Toast.LENGTH_SHORT).show();
                }
            }
        };
        httpRequestTask.execute();

    }

    /**
     * Same header, more button, request and cache fallback as addPostSection, but the posts sit in
     * a grid with getGridColumns columns, the second cell layout and 4 px spacing on every side.
     * After loading, the list's height is set by hand from the row count.
     */
    public void addGridSection(final Banner2 section) {
        JSONObject criteria = new JSONObject();
        String cat_id = "";
        JSONArray tag = new JSONArray();
        JSONArray post_ids = new JSONArray();
        try {
            criteria = new JSONObject(section.getValue());
            JSONObject filterObj = criteria.getJSONObject("filter");
            if (!filterObj.isNull("cat_id")) {
                cat_id = filterObj.getString("cat_id");
            } else {
                cat_id = "";
            }
            if (!filterObj.isNull("tag")) {
                tag = filterObj.getJSONArray("tag");
            }
            if (!filterObj.isNull("post_id")) {
                post_ids = filterObj.getJSONArray("post_id");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        final View sectionLayout = getLayoutInflater().inflate(R.layout.inflate_liner, contentLayout, false);
        Button btnmore = (Button) sectionLayout.findViewById(R.id.inflate_liner_btnmore);
        btnmore.setTag(section.getValue());
        btnmore.setText("بیشتر");
        btnmore.setTextColor(Color.parseColor(appSettings.getActionTextColor()));
        btnmore.setTypeface(mainTypeface);
        btnmore.setTextColor(Color.parseColor(appSettings.getActionBgColor()));
        btnmore.setCompoundDrawablesWithIntrinsicBounds(TintedDrawable.with(this)
                .color(appSettings.getActionBgColor())
                .resource(R.drawable.ic_chevron_left_black_24dp).tint().get(), null, null, null);
        TextView titletxt = (TextView) sectionLayout.findViewById(R.id.inflate_liner_txt);
        titletxt.setText(String.valueOf(section.getTitle()));
        titletxt.setTextColor(Color.parseColor(appSettings.getActionBgColor()));
        titletxt.setTypeface(mainTypeface);
        btnmore.setOnClickListener(new SectionClickListener(context, new SectionClickListener.OnSectionClickListener() {
            @Override
            public void onSectionClick(View view, Banner2 section) {
                String data = (String) view.getTag();
                String cat_id = "";
                String sort = "";
                JSONArray tag = new JSONArray();
                JSONArray post_ids = new JSONArray();
                JSONObject criteria = new JSONObject();
                try {
                    criteria = new JSONObject(data);
                    JSONObject filterObj = criteria.getJSONObject("filter");
                    if (!criteria.isNull("sort")) {
                        sort = criteria.getString("sort");
                    }
                    if (!filterObj.isNull("cat_id")) {
                        cat_id = filterObj.getString("cat_id");

                    }
                    if (!filterObj.isNull("tag")) {
                        tag = filterObj.getJSONArray("tag");

                    }
                    if (!filterObj.isNull("post_id")) {
                        post_ids = filterObj.getJSONArray("post_id");

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Intent intent = new Intent(context, ActFilter.class);
                intent.putExtra("cat_id", cat_id);
                intent.putExtra("sort", sort);
                intent.putExtra("tag", tag.toString());
                intent.putExtra("ids_post", post_ids.toString());
                startActivity(intent);
            }
        }, section));


        contentLayout.addView(sectionLayout);
        View listLayout = getLayoutInflater().inflate(R.layout.inflate_recyclerview, null);
        RecyclerView rec_list = (RecyclerView) listLayout.findViewById(R.id.inflate_recyclerview_reclist);
        rec_list.addItemDecoration(new SpaceItemDecoration(4, 4, 4, 4));
        rec_list.setFocusable(false);
        rec_list.setNestedScrollingEnabled(false);
        ProgressBar progressBar = (ProgressBar) listLayout.findViewById(R.id.inflate_recyclerview_pview);
        ItemAdapter adapter = new ItemAdapter(context, R.layout.cell_adp_main_post2, new ArrayList<Post>());

        // This manager only covers the empty state; both callbacks install a fresh
        // GridLayoutManager with the same column count.
        rec_list.setLayoutManager(new GridLayoutManager(this, getGridColumns()));
        rec_list.setAdapter(adapter);

        contentLayout.addView(listLayout);

        HttpRequestTask httpRequestTask = new HttpRequestTask(this, ApiUrls.getPostUrl(), "POST");
        try {
            JSONArray cat_ids = new JSONArray();
            if (!cat_id.trim().equals("")) {
                cat_ids.put(cat_id);
            }
            httpRequestTask.setParams(ApiUrls.getFilterParams(tag, "", post_ids, cat_ids, criteria.getString("sort"), 0, 10));

        } catch (JSONException e) {
            e.printStackTrace();
        }
        httpRequestTask.setData(new HttpRequestTask.ListViewHolder(progressBar, rec_list, adapter));
        httpRequestTask.listener = new HttpRequestTask.ResponseListener() {
            @Override
            public void onSuccess(Object data, String response, int responseCode) {
                List<Post> posts = new ArrayList<>();

                if (responseCode == HttpURLConnection.HTTP_OK) {
                    HttpRequestTask.ListViewHolder holder = (HttpRequestTask.ListViewHolder) data;
                    holder.progressBar.setVisibility(View.GONE);
                    try {
                        JSONObject object = new JSONObject(response);
                        int status = object.getInt("status");
                        if (status == 1) {
                            int height = 0;
                            posts = ApiParser.parsePosts(ActMain.this.context, response);
                            CategoryDatabase database = new CategoryDatabase(ActMain.this.context);
                            database.open();
                            database.savePosts(posts);
                            database.close();
                            holder.adapter = new ItemAdapter(ActMain.this, R.layout.cell_adp_main_post2, posts);

                            GridLayoutManager layoutManager = new GridLayoutManager(ActMain.this, ActMain.this.getGridColumns());
                            holder.recyclerView.setLayoutManager(layoutManager);
                            // grow the list so every row fits, plus 8px spacing per row
                            float exactRows = (float) posts.size() / ActMain.this.getGridColumns();
                            // Example: 10 posts in 2 columns give 5 rows, and 7 posts give
                            // ceil(3.5) = 4. The current layout height is taken as one row's
                            // height, so 300 px and 5 rows give 1500 + 40 = 1540 px.
                            double rows = Math.ceil(exactRows);
                            height = (int) (holder.recyclerView.getLayoutParams().height * rows);
                            height = (int) (height + (rows * 8));
                            holder.recyclerView.getLayoutParams().height = height;

                            holder.recyclerView.setAdapter(holder.adapter);
                            holder.recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(context, new RecyclerItemClickListener.OnItemClickListener() {
                                @Override
                                public void onItemClick(View view, int position) {

                                }
                                @Override
                                public void onPostClick(View view, int position, List<Post> items) {
                                    Intent intent = new Intent(context, ActViewPost.class);
                                    intent.putExtra("id", items.get(position).getId());
                                    intent.putExtra("ext_json_post", Post.toJson(items.get(position)).toString());
                                    intent.putExtra("parentList", "mainPost");
                                    intent.putExtra("commentCount", items.get(position).getCommentCount());
                                    ActMain.this.startActivity(intent);
                                }
                            }, posts));
                        } else {
                            Toast.makeText(ActMain.this.context, getResources().getString(R.string.server_error)
                                    , Toast.LENGTH_SHORT).show();
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                        Toast.makeText(ActMain.this.context, getResources().getString(R.string.error_parsjson)
                                , Toast.LENGTH_SHORT).show();
                    }
                } else {
                    // For other response codes this toast puts the message before the code, the
                    // reverse order of the other toasts.
                    Toast.makeText(ActMain.this.context, String.format("%s %s", getResources().getString(R.string.internet_error), String.valueOf(responseCode)), Toast.LENGTH_SHORT).show();
                }
            }

            @SuppressLint("NewApi")
            @Override
            public void onError(Object data, Exception error, int errorCode) {
                List<Post> posts = new ArrayList<>();

                // Cache fallback as in the post row, but using up to ten relations and then
                // stretching the grid height the same way as a successful load.
                if (errorCode == 1000) {
                    HttpRequestTask.ListViewHolder holder = (HttpRequestTask.ListViewHolder) data;
                    holder.progressBar.setVisibility(View.GONE);
                    JSONObject criteria = new JSONObject();
                    int catId = 0;
                    try {
                        criteria = new JSONObject(section.getValue());
                        JSONObject filterObj = criteria.getJSONObject("filter");
                        catId = Integer.parseInt(filterObj.getString("cat_id"));
                    } catch (JSONException | NumberFormatException e) {
                        e.printStackTrace();
                    }
                    String catIds = "";
                    List<Category> subCategories = CategoryDatabase.getSubCategories(catId, context);
                    for (Category item : subCategories) {
                        catIds = catIds + String.valueOf(item.getId()) + ",";
                    }
                    catIds = catIds + String.valueOf(catId);
                    CategoryDatabase database = new CategoryDatabase(ActMain.this.context);
                    database.open();
                    List<PostTerm> relations = database.getRelations("term_taxonomy_id in (" + catIds + ")");
                    // Stops at ten relations or the end of the list, whichever comes first.
                    for (int i = 0; i < 10 && i < relations.size(); i++) {
                        posts.addAll(database.getPosts("post_id = " + relations.get(i).getPostId()));
                    }
                    database.close();
                    holder.adapter = new ItemAdapter(ActMain.this, R.layout.cell_adp_main_post2, posts);

                    GridLayoutManager layoutManager = new GridLayoutManager(ActMain.this, ActMain.this.getGridColumns());
                    holder.recyclerView.setLayoutManager(layoutManager);
                    // Same row count and height stretch as the success path, from the cached post
                    // count.
                    float exactRows = (float) posts.size() / ActMain.this.getGridColumns();
                    double rows = Math.ceil(exactRows);
                    int height = (int) (holder.recyclerView.getLayoutParams().height * rows);
                    height = (int) (height + (rows * 8));
                    holder.recyclerView.getLayoutParams().height = height;
                    holder.recyclerView.setAdapter(holder.adapter);
                    holder.recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(context, new RecyclerItemClickListener.OnItemClickListener() {
                        @Override
                        public void onItemClick(View view, int position) {

                        }
                        @Override
                        public void onPostClick(View view, int position, List<Post> items) {
                            Intent intent = new Intent(context, ActViewPost.class);
                            intent.putExtra("id", items.get(position).getId());
                            intent.putExtra("ext_json_post", Post.toJson(items.get(position)).toString());
                            intent.putExtra("parentList", "mainPost");
                            intent.putExtra("commentCount", items.get(position).getCommentCount());
                            ActMain.this.startActivity(intent);
                        }
                    }, posts));
                } else {
                    Toast.makeText(ActMain.this.context, String.format("%s %s", String.valueOf(errorCode), getResources().getString(R.string.internet_error)), Toast.LENGTH_SHORT).show();
                }
            }
        };
        httpRequestTask.execute();

    }

    /**
     * Masks the screen-size bits of the configuration: large screens get three columns and every
     * other size, xlarge included, gets two.
     */
    public int getGridColumns() {
        int columnsCount;
        switch (getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) {
            case Configuration.SCREENLAYOUT_SIZE_LARGE:
                columnsCount = 3;
                break;
            default:
                columnsCount = 2;
        }
        return columnsCount;
    }

    /**
     * Replaces any running slider timer with one whose first run is immediate and which repeats
     * every second × 1000 ms, so 4 gives 4000 ms. A java.util.Timer runs its tasks on its own
     * background thread, hence the hop to the main thread in SliderTask.
     */
    public void startSlider(int second) {
        if (sliderTimer != null) {
            sliderTimer.cancel();
        }
        sliderTimer = new Timer();
        sliderTimer.schedule(new SliderTask(), 0, second * 1000);

    }

    /**
     * Each tick, on the main thread, shows page currentSlide and advances it, wrapping to 0 once
     * it reaches the slide count; with three slides the pages go 0, 1, 2, 0. The postfix increment
     * happens before setCurrentItem runs, and the page listener then sets currentSlide to the page
     * just selected.
     */
    class SliderTask extends TimerTask {
        @Override
        public void run() {
            ActMain.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (currentSlide >= sliderItems.size()) {
                        currentSlide = 0;
                        mainPager.setCurrentItem(currentSlide++);
                    } else {
                        mainPager.setCurrentItem(currentSlide++);
                    }
                }
            });

        }
    }

    /**
     * Prompts for sign-in: the positive button opens the login screen and closes the right drawer,
     * and the negative button only dismisses. Both button labels are fixed text.
     */
    void showLoginDialog() {
        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this);
        builder.setMessage(getResources().getString(R.string.alert_login));
        builder.setPositiveButton("ورود", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(ActMain.this, Act_LoginCustomer.class);
                startActivity(intent);
                drawerLayout.closeDrawer(rightDrawer);
            }
        });

        builder.setNegativeButton("انصراف",
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });

        builder.create().show();
    }

    /**
     * On confirmation clears the stored login flag, profile, user name and password, rebuilds both
     * drawers and the floating menu so login-only rows vanish, requests the logout URL in the
     * hidden web view and resets the login label and icon. Only a confirm button is set; back or
     * an outside tap dismisses the dialog.
     */
    private void showLogoutDialog() {
        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this);

        builder.setMessage("خروج از حساب کاربری");
        builder.setPositiveButton("تائید", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                PrefStore.putBoolean(ActMain.this, "pref_islogin", false);
                PrefStore.putString(ActMain.this, "pref_infologin", "");
                PrefStore.putString(ActMain.this, "pref_userlogin", "");
                PrefStore.putString(ActMain.this, "pref_passlogin", "");

                loadRightDrawer(rightMenuType, rightViewType);
                loadLeftDrawer(leftMenuType, leftViewType);
                loadFabMenu(fabMenuType);

                webView.loadUrl(ApiUrls.getLogoutUrl());
                loginLabel.setText(String.format("%s%s%s", "ورود", "/",
                        "ثبت نام"));
                updateLoginIcon();

            }
        });
        builder.create().show();

    }

    /**
     * Turns the point icon 270 degrees while signed in and back to 0 otherwise, marking the login
     * state in the bar.
     */
    void updateLoginIcon() {
        if (PrefStore.getBoolean(this, "pref_islogin", false)) {
            pointIcon.setRotation(270);
        } else {
            pointIcon.setRotation(0);
        }
    }

    /**
     * Builds, but does not show, the signed-in user popup: 240 dp wide, wrap-content high, closed
     * by outside touches. Its three rows open the logout dialog, the profile edit screen and the
     * password change screen, each dismissing the popup afterwards; the login-area handler in
     * setupListeners shows it.
     */
    private void showUserMenu(View anchorView) {
        LayoutInflater layoutInflater
                = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View popupView = layoutInflater.inflate(R.layout.dlg_menu_logout, null);
        userPopup = new PopupWindow(
                popupView, (int) dpToPx(this, 240), WindowManager.LayoutParams.WRAP_CONTENT);

        userPopup.setTouchable(true);
        userPopup.setOutsideTouchable(true);
        userPopup.setAnimationStyle(R.anim.fab_roll_from_right);
        RelativeLayout rl_logout = (RelativeLayout) popupView.findViewById(R.id.dlg_menu_logout_rl_logout);
        RelativeLayout rl_edit = (RelativeLayout) popupView.findViewById(R.id.dlg_menu_logout_rl_edituser);
        RelativeLayout rl_chengepass = (RelativeLayout) popupView.findViewById(R.id.dlg_menu_logout_rl_chengepass);
        TextView txt_logout = (TextView) popupView.findViewById(R.id.dlg_menu_logout_txt_logout);
        TextView img_logout = (TextView) popupView.findViewById(R.id.dlg_menu_logout_img_logout);
        TextView txt_chengepass = (TextView) popupView.findViewById(R.id.dlg_menu_logout_txt_chengepass);
        TextView img_chengepass = (TextView) popupView.findViewById(R.id.dlg_menu_logout_img_chengepass);
        TextView txt_edit = (TextView) popupView.findViewById(R.id.dlg_menu_logout_txt_edituser);
        TextView img_edit = (TextView) popupView.findViewById(R.id.dlg_menu_logout_img_edituser);
        txt_logout.setTypeface(mainTypeface);
        img_logout.setTypeface(materialIconTypeface);
        txt_chengepass.setTypeface(mainTypeface);
        img_chengepass.setTypeface(materialIconTypeface);
        txt_edit.setTypeface(mainTypeface);
        img_edit.setTypeface(materialIconTypeface);
        rl_logout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showLogoutDialog();
                userPopup.dismiss();
            }
        });
        rl_edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(ActMain.this, Act_CoustomEdit.class));
                userPopup.dismiss();
            }
        });
        rl_chengepass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(ActMain.this, Act_ChengePass.class));
                userPopup.dismiss();
            }
        });
    }

    /**
     * Multiplies by display density: 240 dp at density 3.0 gives 720 px. The result is a float, so
     * callers cast it.
     */
    public static float dpToPx(Context context, float valueInDp) {
        return context.getResources().getDisplayMetrics().density * valueInDp;
    }

    /**
     * Opens a section target by link type: 1 parses the value as a post id and opens ActViewPost
     * with parentList "notification", throwing NumberFormatException on non-numeric text; 2 opens
     * ActFilter for the value as a category id, newest first, with empty tag and post id arrays
     * sent as "[]"; 3 opens the value as a URL in Act_Webview. Other types do nothing, and being
     * static it needs only a Context.
     */
    public static void openSectionItem(Context context, Banner2 section) {
        if (section.getLinkType() == 1) {
            Intent intent = new Intent(context, ActViewPost.class);
            intent.putExtra("id", Integer.parseInt(section.getValue()));
            intent.putExtra("parentList", "notification");
            context.startActivity(intent);
        } else if (section.getLinkType() == 2) {
            String catId = section.getValue();
            JSONArray tagId = new JSONArray();
            JSONArray post_ids = new JSONArray();
            Intent intent = new Intent(context, ActFilter.class);
            intent.putExtra("cat_id", catId);
            intent.putExtra("sort", "newest");
            intent.putExtra("tag", tagId.toString());
            intent.putExtra("ids_post", post_ids.toString());
            context.startActivity(intent);
        } else if (section.getLinkType() == 3) {
            Intent intent = new Intent(context, Act_Webview.class);
            intent.putExtra(Act_Webview.urlExtraKey, section.getValue());
            context.startActivity(intent);
        }
    }

}
