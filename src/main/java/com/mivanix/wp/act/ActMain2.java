/*
 * Runs the home screen. It reads colors, fonts, menu types and the post layout from AppSettings,
 * then builds a header slider from stored JSON, a paged post list, two side drawers and a floating
 * action menu. onCreate calls initViews, initLists, setupActionBar, setupPostLayout and
 * setupListeners in that order, because later steps use views and adapters the earlier ones
 * create, and setupListeners starts the first post request. onResume refills the drawers and the
 * action menu from CategoryDatabase so they follow the current login state. Fetched posts are
 * appended to the shared posts list that the chosen adapter shows, and pageNumber and endReached
 * gate further pages as the scroll view reaches bottom. Drawer rows and action buttons for menu
 * items funnel into handleItemClick, which acts on the item's numeric type.
 */
package com.mivanix.wp.act;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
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
import android.support.v4.widget.NestedScrollView;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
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
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;
import com.mivanix.fab_pro.FloatingActionButton;
import com.mivanix.fab_pro.FloatingActionMenu;
import com.mivanix.wp.R;
import com.mivanix.wp.adapter.CategoryAdapter;
import com.mivanix.wp.adapter.FragmentAdapter;
import com.mivanix.wp.adapter.PostAdapter;
import com.mivanix.wp.adapter.PostAdapterWide;
import com.mivanix.wp.adapter.PostEightAdapter;
import com.mivanix.wp.adapter.PostFiveAdapter;
import com.mivanix.wp.adapter.PostFourAdapter;
import com.mivanix.wp.adapter.PostOneAdapter;
import com.mivanix.wp.adapter.PostSevenAdapter;
import com.mivanix.wp.adapter.PostSixAdapter;
import com.mivanix.wp.adapter.PostThreeAdapter;
import com.mivanix.wp.adapter.SliderFragmentFactory;
import com.mivanix.wp.api.ApiParser;
import com.mivanix.wp.api.ApiUrls;
import com.mivanix.wp.api.AppSettings;
import com.mivanix.wp.api.ConnectionUtils;
import com.mivanix.wp.api.FontAwesomeDrawable;
import com.mivanix.wp.api.MaterialDrawable;
import com.mivanix.wp.api.RecyclerTapListener;
import com.mivanix.wp.api.SettingFlags;
import com.mivanix.wp.api.WpApplication;
import com.mivanix.wp.api.network.HttpRequestTask;
import com.mivanix.wp.custome.LocaleHelper;
import com.mivanix.wp.custome.SpaceItemDecoration;
import com.mivanix.wp.data.Article;
import com.mivanix.wp.data.Category;
import com.mivanix.wp.data.CategoryDatabase;
import com.mivanix.wp.data.Post;
import com.mivanix.wp.indicator.CirclePageIndicator;
import com.mivanix.wp.prefs.PrefStore;
import com.mivanix.wp.model.SliderItem;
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

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActMain2 extends AppCompatActivity {

    /**
     * Replaced in onCreate and read later by callbacks such as refreshAdapter calls from network
     * responses and applyMenuStyle. Being static, one value is shared by all instances of this
     * class, so the most recently created instance's settings are the ones later code sees.
     */
    static AppSettings appSettings;

    /**
     * Number of posts asked for per request, passed together with pageNumber to
     * ApiUrls.getFilterParams in loadPosts.
     */
    private static int pageSize = 30;
    /**
     * Blocks scroll-triggered paging while true. It starts true, the scroll handler sets it true
     * right before each request, and a successful response with at least one post clears it. An
     * empty page or a non-200 response does not clear it. Being static, its value outlives one
     * instance of the activity within the process.
     */
    private static boolean endReached = true;
    private Context context;
    private Handler handler = new Handler();
    private Typeface mainTypeface;
    private Typeface fontAwesomeTypeface;
    private Typeface materialTypeface;
    /**
     * Backing list for whichever post adapter setupPostLayout builds. The code changes it in place
     * with addAll and clear and then calls refreshAdapter, and the tap listener on the recycler
     * indexes it by adapter position.
     */
    private List<Post> posts = new ArrayList<>();
    /**
     * Holds just the page parsed from the latest successful response. It is cleared before each
     * fill, which is why loadPosts copies it before handing it to the saving thread.
     */
    private List<Post> fetchedPosts = new ArrayList<>();
    private RecyclerView postList;
    private LinearLayoutManager linearLayoutManager;
    private GridLayoutManager gridLayoutManager;
    private StaggeredGridLayoutManager staggeredLayoutManager;
    private NestedScrollView scrollView;
    private PostOneAdapter listPostAdapter;
    private PostAdapterWide widePostAdapter;
    private PostThreeAdapter smallPostAdapter;
    private PostFourAdapter cardPostAdapter;
    private PostSixAdapter detailPostAdapter;
    private PostSevenAdapter staggeredPostAdapter;
    private PostEightAdapter tilePostAdapter;
    private PostFiveAdapter gridPostAdapter;
    private Snackbar loadingSnackbar;
    private FloatingActionMenu fabMenu;
    private ListView leftDrawerList;
    private ListView rightDrawerList;
    private RelativeLayout rightDrawerPanel;
    private RelativeLayout leftDrawerPanel;
    private TextView leftBackIcon;
    private TextView rightBackIcon;
    private TextView leftMenuIcon;
    private TextView leftMenuTitle;
    private TextView rightMenuTitle;
    private TextView rightMenuIcon;
    private TextView leftFooterText;
    private TextView rightFooterText;
    private CategoryAdapter leftCategoryAdapter;
    private CategoryAdapter rightCategoryAdapter;
    private List<Category> leftCategories;
    private List<Category> rightCategories;
    private List<Category> topCategories;
    private PostAdapter rightPostListAdapter;
    private PostAdapter leftPostListAdapter;
    private List<Article> rightMenuPosts;
    private List<Article> leftMenuPosts;
    private List<Article> fabMenuPosts;
    private DrawerLayout drawerLayout;
    /**
     * Post layout number 1 to 8 from the list view setting, parsed once in onCreate;
     * setupPostLayout builds the matching layout manager and adapter for it.
     */
    private int layoutType;
    private FontAwesomeDrawable menuIconDrawable;
    /**
     * Corner for the action menu, read from getSearchPostCount. Values 1 and 2 are bottom corners,
     * 3 and 4 top corners, and 5 hides the menu. hideFab and showFab slide the menu toward the
     * edge it sits on.
     */
    private int fabPosition;
    RelativeLayout pagerLayout;
    ViewPager headerPager;
    CirclePageIndicator pageIndicator;
    List<SliderItem> sliderItems;
    LinearLayout contentLayout;
    ProgressBar progressBar;
    RelativeLayout menuBar;
    RelativeLayout loginMenuPanel;
    TextView loginText;
    TextView loginIcon;
    TextView pointIcon;
    PopupWindow userMenuPopup;
    /**
     * Menu types for the left drawer, right drawer and floating menu. They are read in onCreate
     * and reused by onResume and confirmLogout to rebuild those three menus.
     */
    int leftMenuType;
    int rightMenuType;
    int bottomMenuType;
    AdvancedWebView webView;
    Timer sliderTimer;

    /**
     * Page index for the next request. It starts at 0 and goes up by one after each HTTP 200
     * response, even when that page parsed to no posts.
     */
    private int pageNumber = 0;
    /**
     * View types passed through unchanged to PostAdapter for the right and left drawer rows.
     */
    int rightViewType = 1;
    int leftViewType = -1;

    /**
     * Registered on headerPager in setupListeners; it ties manual swipes to the auto-advance
     * timer.
     */
    ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // Restarts the slide timer from the page that just became current. Its first tick runs
            // at once and sets that page again, leaving currentPage at position + 1. The next
            // automatic move therefore comes four seconds later.
            currentPage = position;
            scheduleSlider(4);
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // context starts as the activity so AppSettings and LocaleHelper can be built, then is
        // swapped for the localized context. The adapters, databases and intents created later are
        // built with that localized context.
        context = this;

        appSettings = new AppSettings(context);
        mainTypeface = appSettings.getTypeface();
        LocaleHelper localeHelper = new LocaleHelper(context);
        context = localeHelper.getLocalizedContext();

        // setStatusBarColor and FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS need API 21. Below that the
        // status bar keeps the theme's color, and the decor view's layout direction is not set
        // here either.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.parseColor(appSettings.getActionBgColor()));

            View decorView = getWindow().getDecorView();
            decorView.setLayoutDirection(localeHelper.getLayoutDirection());

        }
        setContentView(R.layout.act_main2);


        leftMenuType = appSettings.getMenuLikeType();
        rightMenuType = appSettings.getMenuRateType();
        bottomMenuType = appSettings.getMenuFavType();
        String bottomMenuFavTitle = appSettings.getMenuFavTitle();
        // The list view type setting must be a numeric string; a value Integer.parseInt rejects
        // throws NumberFormatException and stops onCreate.
        layoutType = Integer.parseInt(appSettings.getListViewType());

        // initViews must run first: setupActionBar and setupListeners use views it looks up, such
        // as drawerLayout and the drawer lists. setupListeners also reads the category and post
        // lists that initLists creates.
        initViews(bottomMenuFavTitle, bottomMenuType);
        initLists(leftViewType, rightViewType);
        setupActionBar(leftMenuType, rightMenuType);
        // Creates the post adapter before setupListeners sends the first request, so
        // refreshAdapter finds a non-null adapter when the response arrives.
        setupPostLayout();
        setupListeners(leftMenuType, rightMenuType, bottomMenuType);
        setupBannerAd();


        try {
            loadSlider();
        } catch (JSONException e) {
            e.printStackTrace();
        }


        // Scrolls the content back to its top 100 ms after creation, once the views just set up
        // have had time to lay out.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                scrollView.fullScroll(NestedScrollView.FOCUS_UP);
            }
        }, 100);
    }

    /**
     * Builds the header slider from the "slider" list stored under PrefStore.keyAppSet. An empty list,
     * or any parse or setup failure, hides the whole pager area. A single slide is shown without
     * the indicator and without auto-advance.
     */
    private void loadSlider() throws JSONException {
        try {
            // A parse failure from SliderItem.parseList, or any later exception in this block,
            // lands in the catch below and hides the pager area.
            sliderItems = SliderItem.parseList(PrefStore.getString(context, PrefStore.keyAppSet, ""));
            if (sliderItems.size() == 0) {
                pagerLayout.setVisibility(View.GONE);
            } else {
                FragmentAdapter adapter = new FragmentAdapter(getSupportFragmentManager());
                for (SliderItem item : sliderItems) {
                    // One fragment per slide, in stored order, so pager page n shows
                    // sliderItems.get(n). SlideTimerTask and onPageSelected rely on that index
                    // match when they compare currentPage with the slide count.
                    adapter.addFragment(SliderFragmentFactory.create(item.getImage(), item.getTitle(), item.getLink(), item.getType()));
                }

                headerPager.setAdapter(adapter);
                // The indicator is bound after the adapter is set, so it is attached to a pager
                // that already holds its pages.
                pageIndicator.setViewPager(headerPager);

                // With exactly one slide the indicator is made INVISIBLE, so it keeps its space,
                // and no timer starts. With two or more slides auto-advance starts with a
                // four-second period.
                if (sliderItems.size() < 2) {
                    pageIndicator.setVisibility(View.INVISIBLE);
                } else {
                    scheduleSlider(4);
                }
                if (sliderItems.size() == 0) {
                    headerPager.setVisibility(View.GONE);
                }
            }


        } catch (Exception ex) {
            pagerLayout.setVisibility(View.GONE);
            Log.i(WpApplication.logTag, "Error:" + ex.toString());
        }
    }

    /**
     * Gives the four drawer lists and their adapters empty starting values, so setupListeners and
     * the toolbar handlers can read sizes before onResume fills them. The adapters are not
     * attached here; populateLeftDrawer and populateRightDrawer set adapters on the ListViews.
     */
    private void initLists(int leftViewType, int rightViewType) {
        leftCategories = new ArrayList<>();
        leftCategoryAdapter = new CategoryAdapter(context, R.layout.list_cat, leftCategories);

        leftMenuPosts = new ArrayList<>();
        leftPostListAdapter = new PostAdapter(context, R.layout.list_appost_right, leftMenuPosts, leftViewType);

        rightCategories = new ArrayList<>();
        rightCategoryAdapter = new CategoryAdapter(context, R.layout.list_cat, rightCategories);

        rightMenuPosts = new ArrayList<>();
        rightPostListAdapter = new PostAdapter(context, R.layout.list_appost_right,
                rightMenuPosts, rightViewType);
    }

    /**
     * Rebuilds the floating menu's buttons for option. Options 1 and 2 list app posts of menu 1 or
     * 2, option 3 lists root categories, and other values leave the menu with no buttons and
     * fabMenuPosts empty. Called from onResume and after logout, so the buttons follow the login
     * state.
     */
    private void populateFabMenu(int option) {
        fabMenuPosts = new ArrayList<>();
        // Existing buttons are removed first, so repeated calls from onResume do not stack
        // duplicates.
        fabMenu.removeAllMenuButtons();
        List<Article> menuItems = new ArrayList<>();
        switch (option) {
            case 1:
                fabMenuPosts = new ArrayList<>();
                CategoryDatabase menu1Db = new CategoryDatabase(context);
                menu1Db.open();
                menuItems.addAll(menu1Db.getAppPosts("menu=1"));
                for (Article p : menuItems) {
                    // Type 12 items appear only when the order feature flag is on; otherwise the
                    // loop skips to the next item.
                    if (p.getType() == 12) {
                        SettingFlags sf = new SettingFlags(WpApplication.nullText);
                        if (sf.isOrderEnabled() == false)
                            continue;
                    }
                    // With login disabled the item is kept. Otherwise an item needs loginRequired
                    // of 0 or a logged-in user. Example: login on, user logged out, loginRequired
                    // 1, so the item is skipped.
                    SettingFlags sf = new SettingFlags(WpApplication.nullText);
                    if (sf.isLoginEnabled() == false) {
                        fabMenuPosts.add(p);
                    } else {
                        if (p.loginRequired == 0 || PrefStore.getBoolean(context, "pref_islogin", false))
                            fabMenuPosts.add(p);
                    }
                }
                menu1Db.close();
                addFabButtons(fabMenuPosts);
                break;
            case 2:
                fabMenuPosts = new ArrayList<>();
                CategoryDatabase menu2Db = new CategoryDatabase(context);
                menu2Db.open();
                // Menu 2 applies the order flag but no login filter, so its items show regardless
                // of login state.
                menuItems.addAll(menu2Db.getAppPosts("menu=2"));
                for (Article p : menuItems) {
                    if (p.getType() == 12) {
                        SettingFlags sf = new SettingFlags(WpApplication.nullText);
                        if (sf.isOrderEnabled() == false)
                            continue;
                    }
                    fabMenuPosts.add(p);
                }
                menu2Db.close();
                addFabButtons(fabMenuPosts);
                break;
            case 3:
                topCategories = new ArrayList<>();

                CategoryDatabase categoryDb = new CategoryDatabase(context);
                categoryDb.open();
                // Only top-level categories (parent=0) become buttons. A button opens ActFilter
                // for its category rather than drilling into children the way the drawers do.
                topCategories.addAll(categoryDb.getCategories("parent=0"));
                categoryDb.close();

                addCategoryButtons(topCategories);
                break;
        }
    }

    /**
     * Wires the pager, drawer, scroll, list, action menu and login panel listeners and starts the
     * first post load. leftType, rightType and fabType are captured by the handlers, so a later
     * change to the menu type fields does not reach them.
     */
    private void setupListeners(final int leftType, final int rightType, final int fabType) {
        headerPager.addOnPageChangeListener(pageChangeListener);
        // posts is empty on the first call, so the first page is requested right away. The request
        // completes asynchronously and fills posts in its callback.
        if (posts.size() == 0) {
            loadPosts();
        }

        // The footer shows only for a non-empty list whose first row has a nonzero getParentId().
        // Its click sends that same value as cat_id, so a zero value never reaches ActFilter
        // through the footer.
        if (leftType == 3) {
            if (leftCategories.size() == 0) {
                leftFooterText.setVisibility(View.GONE);
            } else {
                if (leftCategories.get(0).getParentId() == 0) {
                    leftFooterText.setVisibility(View.GONE);
                } else {
                    leftFooterText.setVisibility(View.VISIBLE);
                }
            }
        } else {
            leftFooterText.setVisibility(View.GONE);
            leftBackIcon.setVisibility(View.GONE);
        }

        if (rightType == 3) {
            if (rightCategories.size() == 0) {
                rightFooterText.setVisibility(View.GONE);
            } else {
                if (rightCategories.get(0).getParentId() == 0) {
                    rightFooterText.setVisibility(View.GONE);
                } else {
                    rightFooterText.setVisibility(View.VISIBLE);
                }
            }
        } else {
            rightFooterText.setVisibility(View.GONE);
            rightBackIcon.setVisibility(View.GONE);
        }

        // For category menus (type 3) a tap drills into the tapped category's children or, for a
        // leaf, opens ActFilter for it. Other menu types hand the row to handleItemClick with the
        // right drawer's item list.
        rightDrawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (rightType == 3) {
                    CategoryDatabase db = new CategoryDatabase(context);
                    db.open();
                    // The same CategoryDatabase object is closed after the check and opened again
                    // below for the child query.
                    boolean isParent = db.hasChildren(rightCategories.get(position).getId());
                    db.close();
                    if (isParent) {
                        db.open();
                        // Replacing the list and adapter shows one level deeper; the back icon
                        // then becomes visible so the user can climb back up.
                        rightCategories = db.getChildren(rightCategories.get(position).getId());
                        db.close();

                        rightCategoryAdapter = new CategoryAdapter(context, R.layout.list_cat, rightCategories);
                        rightDrawerList.setAdapter(rightCategoryAdapter);

                        rightBackIcon.setVisibility(View.VISIBLE);
                    } else if (rightCategories.size() > 0 && ConnectionUtils.isNetworkAvailable(context)) {
                        Intent i = new Intent(context, ActFilter.class);
                        i.putExtra("cat_id", String.valueOf(rightCategories.get(position).getId()));
                        i.putExtra("sort", "newest");
                        startActivity(i);
                        drawerLayout.closeDrawer(rightDrawerPanel);
                    } else {
                        showNoNetworkState();
                    }

                    // This footer check runs after every tap on a category row, whether it drilled
                    // down, launched ActFilter or found no network. It reads the first row of the
                    // list now shown.
                    if (rightCategories.get(0).getParentId() == 0) {
                        rightFooterText.setVisibility(View.GONE);
                    } else {
                        rightFooterText.setVisibility(View.VISIBLE);
                    }
                } else {
                    handleItemClick(rightMenuPosts, position);
                }
            }
        });
        // Same as the right drawer handler, except that the footer is re-checked only after
        // drilling down into a category's children.
        leftDrawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (leftType == 3) {

                    CategoryDatabase db = new CategoryDatabase(context);
                    db.open();
                    boolean isParent = db.hasChildren(leftCategories.get(position).getId());
                    db.close();
                    if (isParent) {

                        db.open();
                        leftCategories = db.getChildren(leftCategories.get(position).getId());
                        db.close();

                        leftCategoryAdapter = new CategoryAdapter(context, R.layout.list_cat, leftCategories);
                        leftDrawerList.setAdapter(leftCategoryAdapter);
                        leftBackIcon.setVisibility(View.VISIBLE);

                        if (leftCategories.get(0).getParentId() == 0) {
                            leftFooterText.setVisibility(View.GONE);
                        } else {
                            leftFooterText.setVisibility(View.VISIBLE);
                        }
                    } else if (leftCategories.size() > 0 && ConnectionUtils.isNetworkAvailable(context)) {
                        Intent i = new Intent(context, ActFilter.class);
                        i.putExtra("cat_id", String.valueOf(leftCategories.get(position).getId()));
                        i.putExtra("sort", "newest");
                        startActivity(i);
                        drawerLayout.closeDrawer(leftDrawerPanel);
                    } else {
                        showNoNetworkState();
                    }
                } else {
                    handleItemClick(leftMenuPosts, position);
                }
            }
        });

        leftBackIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                CategoryDatabase db = new CategoryDatabase(context);
                db.open();
                // Going back takes two lookups: first the row whose term_id equals the current
                // rows' getParentId(), then the rows whose parent equals that row's getParentId().
                // Both results must be non-empty, since get(0) on an empty list throws
                // IndexOutOfBoundsException.
                leftCategories = db.getCategories("term_id=" + leftCategories.get(0).getParentId());
                leftCategories = db.getCategories("parent=" + leftCategories.get(0).getParentId());
                db.close();

                leftCategoryAdapter = new CategoryAdapter(context, R.layout.list_cat, leftCategories);
                leftDrawerList.setAdapter(leftCategoryAdapter);

                // Back icon and footer stay visible until the level reached has a getParentId() of
                // 0.
                if (leftCategories.get(0).getParentId() != 0) {
                    leftFooterText.setVisibility(View.VISIBLE);
                    leftBackIcon.setVisibility(View.VISIBLE);
                } else {
                    leftFooterText.setVisibility(View.GONE);
                    leftBackIcon.setVisibility(View.GONE);
                }
            }
        });
        // Mirror of the left back handler for the right drawer, with the same two lookups and the
        // same need for non-empty results.
        rightBackIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                CategoryDatabase db = new CategoryDatabase(context);
                db.open();
                rightCategories = db.getCategories("term_id=" + rightCategories.get(0).getParentId());
                rightCategories = db.getCategories("parent=" + rightCategories.get(0).getParentId());
                db.close();

                rightCategoryAdapter = new CategoryAdapter(context, R.layout.list_cat, rightCategories);
                rightDrawerList.setAdapter(rightCategoryAdapter);

                if (rightCategories.get(0).getParentId() != 0) {
                    rightFooterText.setVisibility(View.VISIBLE);
                    rightBackIcon.setVisibility(View.VISIBLE);
                } else {
                    rightFooterText.setVisibility(View.GONE);
                    rightBackIcon.setVisibility(View.GONE);
                }
            }
        });
        // Opens ActFilter for the category whose children are listed, which is the first row's
        // getParentId(), and closes the drawer after the launch.
        rightFooterText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (rightCategories.size() > 0 && ConnectionUtils.isNetworkAvailable(context)) {
                    Intent i = new Intent(context, ActFilter.class);
                    i.putExtra("cat_id", String.valueOf(rightCategories.get(0).getParentId()));
                    i.putExtra("sort", "newest");
                    startActivity(i);
                    drawerLayout.closeDrawer(rightDrawerPanel);
                } else {
                    showNoNetworkState();
                }
            }
        });
        leftFooterText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (leftCategories.size() > 0 && ConnectionUtils.isNetworkAvailable(context)) {
                    Intent i = new Intent(context, ActFilter.class);
                    i.putExtra("cat_id", String.valueOf(leftCategories.get(0).getParentId()));
                    i.putExtra("sort", "newest");
                    startActivity(i);
                    drawerLayout.closeDrawer(leftDrawerPanel);
                } else {
                    showNoNetworkState();
                }
            }
        });
        scrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {

                // Lets the recycler's parent intercept touches again, so drags keep being handled
                // by the scroll view.
                findViewById(R.id.recyclerview_main_post).getParent().requestDisallowInterceptTouchEvent(false);

                // load the next page once the bottom of the content is reached
                if ((scrollView.getChildAt(scrollView.getChildCount() - 1).getBottom()
                        - (scrollView.getHeight() + scrollView.getScrollY())) == 0) {
                    // Bottom means the last child's bottom equals the view height plus scrollY
                    // exactly. For a 3000 px child, a 1200 px view and scrollY 1800 the gap is 0
                    // and a page loads. endReached is set before loadPosts, so further scroll
                    // events at the bottom do not send a second request while one is pending.
                    if (!endReached) {
                        endReached = true;
                        loadPosts();
                    }
                }

                // Moving down away from the top hides the menu, and moving up shows it. Equal
                // positions leave it as is. The version checks repeat the ones inside hideFab and
                // showFab.
                if (scrollY > oldScrollY && scrollY > 0) {
                    Log.i(WpApplication.logTag, "HIDE");
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
                        hideFab();
                    }
                }
                if (scrollY < oldScrollY) {
                    Log.i(WpApplication.logTag, "SHOW");
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
                        showFab();
                    }
                }

            }
        });

        // Position is used directly as an index into posts. The post travels to ActViewPost both
        // as its id and as JSON built by Post.toJson, with mainPost as the parent list name.
        postList.addOnItemTouchListener(new RecyclerTapListener(context, new RecyclerTapListener.OnItemTapListener() {
            @Override
            public void onItemClick(View v, int position) {
                Intent intent = new Intent(context, ActViewPost.class);
                intent.putExtra("id", posts.get(position).getId());
                intent.putExtra("ext_json_post", Post.toJson(posts.get(position)).toString());
                intent.putExtra("parentList", "mainPost");
                intent.putExtra("commentCount", posts.get(position).getCommentCount());
                startActivity(intent);
            }
        }));

        // Types 1 to 3 open the button list only when it has entries. Type 4 opens search when
        // online, 5 exits, 7 shares, and other types do nothing on tap.
        fabMenu.setOnMenuButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (fabType == 1 || fabType == 2) {
                    if (fabMenuPosts.size() > 0) {
                        fabMenu.toggle(true);
                    }
                }
                if (fabType == 3) {
                    if (topCategories.size() > 0) {
                        fabMenu.toggle(true);
                    }
                }
                if (fabType == 4) {
                    if (ConnectionUtils.isNetworkAvailable(context))
                        startActivity(new Intent(context, ActSearch.class));
                    else
                        showNoNetworkState();
                }
                if (fabType == 5) {
                    exitApp();
                }
                if (fabType == 7) {
                    shareApp();
                }
            }
        });

        fabMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        // Logged out, this opens the login screen with a slide-in animation and closes the right
        // drawer. Logged in, it toggles the user popup, placed 100 px right of and 30 px up from
        // the panel's bottom-left corner.
        loginMenuPanel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (PrefStore.getBoolean(ActMain2.this, "pref_islogin", PrefStore.defaultLoggedIn) == false) {
                    startActivity(new Intent(ActMain2.this, Act_LoginCustomer.class));
                    overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                    drawerLayout.closeDrawer(rightDrawerPanel);
                } else {
                    if (userMenuPopup.isShowing())
                        userMenuPopup.dismiss();
                    else
                        userMenuPopup.showAsDropDown(loginMenuPanel, 100, -30);
                }
            }
        });

        // Dismisses the user popup on touches the drawer layout receives. Returning false leaves
        // the touch for normal handling, so drawers and children still react.
        drawerLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                try {
                    userMenuPopup.dismiss();
                } catch (Exception ex) {
                }
                return false;
            }
        });

        drawerLayout.addDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
            }

            @Override
            public void onDrawerOpened(View drawerView) {
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                // Closing either drawer also dismisses the user popup.
                userMenuPopup.dismiss();
            }

            @Override
            public void onDrawerStateChanged(int newState) {

            }
        });

        // The popup is built last. The handlers above read userMenuPopup when they fire, by which
        // time it exists.
        showUserMenu(loginMenuPanel);
    }

    /**
     * Acts on a menu item by its type. Types up to 2 open the post, 3 a web page, 4 the dialer, 5
     * a text message, 6 search, 7 share, 8 exit, 9 a category listing, 10 downloads, 11 the
     * player, 12 orders and 13 favorites; other types do nothing. items and position come from a
     * drawer list or the floating menu.
     */
    private void handleItemClick(List<Article> items, int position) {
        int type = items.get(position).getType();
        // Network state is read once here for types 3 and 6; type 9 checks it again on its own.
        boolean isConnected = ConnectionUtils.isNetworkAvailable(context);

        // value carries the URL, phone number or category id, depending on type.
        String value = items.get(position).getValue();
        if (type <= 2) {
            Intent intent = new Intent(context, ActViewPost.class);
            intent.putExtra("id", items.get(position).getId());
            intent.putExtra("ext_json_post", Article.toJson(items.get(position)).toString());
            intent.putExtra("parentList", "appPost");
            intent.putExtra("commentCount", items.get(position).getCommentCount());
            startActivity(intent);
            // This branch closes the left drawer whichever list the tap came from; the other types
            // leave the drawers as they are.
            drawerLayout.closeDrawer(leftDrawerPanel);

        } else if (type == 3) {
            if (isConnected) {
                final Intent i = new Intent(getBaseContext(), Act_Webview.class);
                // The URL goes to Act_Webview under that activity's own extra key.
                i.putExtra(Act_Webview.urlExtraKey, value);
                startActivity(i);
            } else {
                showNoNetworkState();
            }
        } else if (type == 4) {
            // ACTION_DIAL opens the dialer with the number filled in and places no call;
            // Uri.fromParts escapes the number as needed.
            startActivity(new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", value, null)));
        } else if (type == 5) {
            // Opens a messaging app through ACTION_VIEW on an sms URI built from value.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.fromParts("sms", value, null)));
        } else if (type == 6) {
            if (isConnected) {
                startActivity(new Intent(context, ActSearch.class));
            } else {
                showNoNetworkState();
            }
        } else if (type == 7) {
            shareApp();
        } else if (type == 8) {
            exitApp();
        } else if (type == 9) {
            if (ConnectionUtils.isNetworkAvailable(context)) {
                Intent i = new Intent(context, ActFilter.class);
                // value is trimmed before use. ActFilter receives the id as a string, as it does
                // from the drawer category taps.
                i.putExtra("cat_id", value.trim());
                i.putExtra("sort", "newest");
                startActivity(i);
            } else {
                showNoNetworkState();
            }
        } else if (type == 10) {
            startActivity(new Intent(this, Act_ListDown.class));
        } else if (type == 11) {
            startActivity(new Intent(this, Act_ListPlayer.class));
        } else if (type == 12) {
            // Orders need a logged-in user; otherwise a dialog offers the login screen.
            if (!PrefStore.getBoolean(ActMain2.this, "pref_islogin", false)) {
                promptLogin();
            } else {
                Intent i = new Intent(this, Act_InfoOrder.class);
                startActivity(i);
            }
        } else if (type == 13) {
            Intent intent = new Intent(this, ActFav.class);
            startActivity(intent);
        }
    }

    /**
     * Slides the action menu off the edge it sits on by its own height. Top corners (3, 4) move up
     * and bottom corners (1, 2) move down, accelerating; position 5 or unknown values do not move.
     * Example: a 168 px tall menu at the bottom gets translationY 168.
     */
    private void hideFab() {
        {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1)
                if (this.fabPosition == 3 || this.fabPosition == 4) {
                    fabMenu.animate().translationY(-fabMenu.getHeight()).setInterpolator(new AccelerateInterpolator(2));
                } else if (this.fabPosition == 1 || this.fabPosition == 2) {
                    fabMenu.animate().translationY(fabMenu.getHeight()).setInterpolator(new AccelerateInterpolator(2));
                }
        }
    }

    /**
     * Brings the menu back to translationY 0 for corners 1 to 4, decelerating in. Both branches
     * animate to the same place.
     */
    private void showFab() {
        {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1)
                if (this.fabPosition == 3 || this.fabPosition == 4) {
                    fabMenu.animate().translationY(0).setInterpolator(new DecelerateInterpolator(2));
                } else if (this.fabPosition == 1 || this.fabPosition == 2) {
                    fabMenu.animate().translationY(0).setInterpolator(new DecelerateInterpolator(2));
                }
        }
    }

    /**
     * Places the action menu in a corner by gravity on full-size FrameLayout params. Left corners
     * (1, 3) take label position 1 and right corners label position 0; bottom corners take open
     * direction 0 and top corners 1, values passed to FloatingActionMenu as they are. Position 5
     * hides the menu, and other values keep the layout from XML.
     */
    private void configureFab(int position) {

        FrameLayout.LayoutParams fabLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        switch (position) {
            case 1:
                fabLayoutParams.gravity = Gravity.BOTTOM | Gravity.LEFT;
                fabMenu.setLayoutParams(fabLayoutParams);
                fabMenu.setLabelPosition(1);
                fabMenu.setOpenDirection(0);
                break;
            case 2:
                fabLayoutParams.gravity = Gravity.BOTTOM | Gravity.RIGHT;
                fabMenu.setLayoutParams(fabLayoutParams);
                fabMenu.setLabelPosition(0);
                fabMenu.setOpenDirection(0);
                break;
            case 3:
                fabLayoutParams.gravity = Gravity.TOP | Gravity.LEFT;
                fabMenu.setLayoutParams(fabLayoutParams);
                fabMenu.setLabelPosition(1);
                fabMenu.setOpenDirection(1);
                break;
            case 4:
                fabLayoutParams.gravity = Gravity.TOP | Gravity.RIGHT;
                fabMenu.setLayoutParams(fabLayoutParams);
                fabMenu.setLabelPosition(0);
                fabMenu.setOpenDirection(1);
                break;
            case 5:
                fabMenu.setVisibility(View.INVISIBLE);
                break;
        }
    }

    /**
     * Requests the next page of posts and appends it. An HTTP 200 response is parsed and appended
     * to posts, pageNumber advances, the adapter is refreshed and the page is cached in
     * CategoryDatabase. Other outcomes show a toast or fall back to cached posts.
     */
    private void loadPosts() {
        loadingSnackbar = Snackbar
                .make(findViewById(R.id.main_drawer_layout), getResources().getString(R.string.loading), Snackbar.LENGTH_INDEFINITE);
        // The snackbar stands in as the loading indicator, so the progress bar is hidden.
        progressBar.setVisibility(View.GONE);
        View snackbarView = loadingSnackbar.getView();
        TextView textView = (TextView) snackbarView.findViewById(R.id.snackbar_text);
        textView.setTypeface(mainTypeface);
        // Text and layout direction on a view need API 17; older devices show the snackbar text in
        // its default direction.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            textView.setTextDirection(View.TEXT_DIRECTION_RTL);
            textView.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        }
        loadingSnackbar.show();
        HttpRequestTask getPostRequestTask = new HttpRequestTask(this, ApiUrls.getPostUrl(), "POST");
        // Empty JSON arrays and an empty string go in the filter slots, with sort newest and the
        // current page and size.
        ArrayList<NameValuePair> params = ApiUrls.getFilterParams(new JSONArray(),
                "", new JSONArray(), new JSONArray(), "newest", pageNumber, pageSize);
        getPostRequestTask.setParams(params);
        getPostRequestTask.listener = new HttpRequestTask.ResponseListener() {
            @Override
            public void onSuccess(Object tag, String result, int responseCode) {
                // Non-200 codes also arrive in onSuccess, so they are reported as an error here
                // and leave posts and pageNumber untouched.
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    fetchedPosts.clear();
                    fetchedPosts.addAll(ApiParser.parsePosts(context, result));
                    posts.addAll(fetchedPosts);
                    pageNumber += 1;
                    // An empty page does not clear endReached. After a scroll-triggered request it
                    // stays true, and no more pages are asked for.
                    if (fetchedPosts.size() != 0) endReached = false;
                    // refreshAdapter re-reads the layout setting from appSettings instead of using
                    // layoutType.
                    refreshAdapter(Integer.parseInt(appSettings.getListViewType()));
                    // Save in local Database, from a copy the next page cannot change
                    final List<Post> savedPosts = new ArrayList<>(fetchedPosts);
                    // A new thread opens and closes its own CategoryDatabase for the write, so the
                    // callback does not wait on it. The adapter has already been refreshed by
                    // then.
                    new Thread(new Runnable() {
                        public void run() {
                            CategoryDatabase db = new CategoryDatabase(context);
                            db.open();
                            db.savePosts(savedPosts);
                            db.close();
                        }
                    }).start();
                } else {
                    Toast.makeText(context,
                            String.format("%s %s", String.valueOf(responseCode), getResources().getString(R.string.internet_error)), Toast.LENGTH_SHORT).show();
                }
                // The snackbar is dismissed on both the 200 and the non-200 paths.
                loadingSnackbar.dismiss();
            }

            @Override
            public void onError(Object tag, Exception exp, int responseCode) {
                loadingSnackbar.dismiss();
                // Response code 1000 switches to posts cached in CategoryDatabase and keeps paging
                // blocked. Other codes only show the code with an error message.
                if (responseCode == 1000) {
                    loadOfflinePosts();
                    endReached = true;
                } else {
                    Toast.makeText(context,
                            String.format("%s %s", String.valueOf(responseCode), getResources().getString(R.string.internet_error)), Toast.LENGTH_SHORT).show();
                }
            }
        };
        getPostRequestTask.send();
    }

    /**
     * Tells the user there is no network and replaces the post list with the posts
     * CategoryDatabase.getPosts returns. pageNumber is not reset, so a later successful request
     * continues from the page count reached online. Example: after two fetched pages the list is
     * cleared and refilled from the cache, and the next request still asks for page 2.
     */
    private void showNoNetworkState() {
        Snackbar noNetworkbar = Snackbar
                .make(findViewById(R.id.main_drawer_layout), getResources().getString(R.string.noAccessNet), Snackbar.LENGTH_SHORT);
        View snackbarView = noNetworkbar.getView();
        TextView textView = (TextView) snackbarView.findViewById(R.id.snackbar_text);
        textView.setTypeface(mainTypeface);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            textView.setTextDirection(View.TEXT_DIRECTION_RTL);
            textView.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        }
        noNetworkbar.show();

        CategoryDatabase db = new CategoryDatabase(context);
        db.open();
        List<Post> fetched = db.getPosts("");
        db.close();
        posts.clear();
        posts.addAll(fetched);
        refreshAdapter(Integer.parseInt(appSettings.getListViewType()));
    }

    /**
     * Same cache reload as showNoNetworkState, announced with an offline toast instead of a
     * snackbar; loadPosts calls it when a request fails with code 1000.
     */
    private void loadOfflinePosts() {
        Toast.makeText(context, getResources().getString(R.string.offline_mode), Toast.LENGTH_SHORT).show();

        CategoryDatabase db = new CategoryDatabase(context);
        db.open();
        List<Post> fetched = db.getPosts("");
        db.close();
        posts.clear();
        posts.addAll(fetched);
        refreshAdapter(Integer.parseInt(appSettings.getListViewType()));
    }

    /**
     * Adds one mini button per item to the floating menu, labeled with the item title and wired to
     * handleItemClick at that item's index. Items with an image URL get transparent colors and a
     * shadow decided from the image. Items without one get an icon by type and the menu's own
     * colors.
     */
    private void addFabButtons(final List<Article> items) {
        int pressedColor = fabMenu.getMenuButtonColorPressed();
        // The pressed color picks the icon set: a dark color gives the plain resources and a light
        // one the _dark resources. Example: white has darkness 0, so the _dark icons are used.
        boolean isDark = isDarkColor(pressedColor);
        for (int i = 0; i < items.size(); i++) {
            final FloatingActionButton fabButton = new FloatingActionButton(context);
            int buttonType = items.get(i).getType();
            String imageUrl = items.get(i).getImageUrl();
            if (!imageUrl.equals("")) {
                fabButton.setBackgroundColor(getResources().getColor(R.color.transparent));
                fabButton.setColorPressed(getResources().getColor(R.color.transparent));
                fabButton.setColorNormal(getResources().getColor(R.color.transparent));
                fabButton.setShowShadow(true);
                fabMenu.setButtonSpacing(10);
                try {
                    // hide the shadow when any corner of the icon image is not transparent
                    if (Picasso.with(context).load(Post.encodeUrl(imageUrl)).get() != null) {
                        Bitmap imageBitmap = Picasso.with(context).load(Post.encodeUrl(imageUrl)).get();
                        // Corners are sampled 17 px in from each edge. A bitmap narrower or
                        // shorter than 18 px makes getPixel throw, and the empty catch then leaves
                        // the shadow on.
                        int rightBottomColor = imageBitmap.getPixel(imageBitmap.getWidth() - 17, imageBitmap.getHeight() - 17);
                        int leftBottomColor = imageBitmap.getPixel(17, imageBitmap.getHeight() - 17);
                        int rightTopColor = imageBitmap.getPixel(imageBitmap.getWidth() - 17, 17);
                        int leftTopColor = imageBitmap.getPixel(17, 17);
                        if (rightBottomColor == Color.TRANSPARENT && leftTopColor == Color.TRANSPARENT && leftBottomColor == Color.TRANSPARENT && rightTopColor == Color.TRANSPARENT) {

                        } else {
                            fabButton.setShowShadow(false);
                        }
                    }
                } catch (Exception ex) {

                }
            } else {
                // Types below 3 share the file-image icon; types above 8 get no icon resource
                // here.
                if (buttonType < 3) {
                    if (isDark == true)
                        fabButton.setImageResource(R.drawable.ic_file_image);
                    else
                        fabButton.setImageResource(R.drawable.ic_file_image_dark);
                } else if (buttonType == 3) {
                    if (isDark == true)
                        fabButton.setImageResource(R.drawable.ic_link);
                    else
                        fabButton.setImageResource(R.drawable.ic_link_dark);
                } else if (buttonType == 4) {
                    if (isDark == true)
                        fabButton.setImageResource(R.drawable.ic_phone);
                    else
                        fabButton.setImageResource(R.drawable.ic_phone_dark);
                } else if (buttonType == 5) {
                    if (isDark == true)
                        fabButton.setImageResource(R.drawable.ic_comment_outline);
                    else
                        fabButton.setImageResource(R.drawable.ic_comment_outline_dark);
                } else if (buttonType == 6) {
                    if (isDark == true)
                        fabButton.setImageResource(R.drawable.ic_magnify);
                    else
                        fabButton.setImageResource(R.drawable.ic_magnify_dark);
                } else if (buttonType == 7) {
                    if (isDark == true)
                        fabButton.setImageResource(R.drawable.ic_share_variant);
                    else
                        fabButton.setImageResource(R.drawable.ic_share_variant_dark);
                } else if (buttonType == 8) {
                    if (isDark == true)
                        fabButton.setImageResource(R.drawable.ic_power);
                    else
                        fabButton.setImageResource(R.drawable.ic_power_dark);
                }
            }

            // Only icon buttons take the menu's colors; image buttons keep the transparent colors
            // set above.
            if (imageUrl.equals("")) {
                fabButton.setColorPressed(fabMenu.getMenuButtonColorPressed());
                fabButton.setColorNormal(fabMenu.getMenuButtonColorNormal());
            }
            fabButton.setButtonSize(FloatingActionButton.SIZE_MINI);

            String pTitle = items.get(i).getTitle();


            fabButton.setLabelText(pTitle);
            fabMenu.addMenuButton(fabButton);

            // Copied to a final local so the listener uses this iteration's index into items.
            final int position = i;
            fabButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    handleItemClick(items, position);
                }
            });
        }
        // Called after the loop, once the menu holds the new buttons.
        appSettings.applyMenuStyle(fabMenu);
    }

    /**
     * Adds one mini button per category, all with the same icon and the category name as label.
     * The category is stored as the button's tag and read back on tap to open ActFilter, or the
     * no-network state when offline. No colors are set on these buttons here.
     */
    private void addCategoryButtons(List<Category> categories) {
        for (int i = 0; i < categories.size(); i++) {

            final FloatingActionButton fabButton = new FloatingActionButton(context);
            fabButton.setButtonSize(FloatingActionButton.SIZE_MINI);
            fabButton.setImageResource(R.drawable.ic_buffer);
            fabButton.setLabelText(categories.get(i).getName());
            fabMenu.addMenuButton(fabButton);
            fabButton.setTag(categories.get(i));
            fabButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Category fabItemCategory = (Category) fabButton.getTag();

                    if (ConnectionUtils.isNetworkAvailable(context)) {
                        Intent i = new Intent(context, ActFilter.class);
                        i.putExtra("cat_id", String.valueOf(fabItemCategory.getId()));
                        i.putExtra("sort", "newest");
                        startActivity(i);
                    } else {
                        showNoNetworkState();
                    }
                }
            });
        }
    }

    /**
     * Gives the menu button an icon swap animation. The icon shrinks to 20% in 50 ms, then grows
     * back over 150 ms with an overshoot, and the drawable changes as the growth starts. At that
     * moment isOpened() picks it: true shows the configured menu icon and false shows the close
     * icon.
     */
    private void setupMenuIconAnimation() {

        final MaterialDrawable closeIcon = new MaterialDrawable.Builder(context, getResources().getString(R.string.material_close), getResources().getColor(R.color.white))
                .build();


        AnimatorSet set = new AnimatorSet();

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
                fabMenu.getMenuIconView().setImageDrawable(fabMenu.isOpened() ? menuIconDrawable : closeIcon);
            }
        });

        set.play(scaleOutX).with(scaleOutY);
        // The grow pair starts after scaleOutX ends. scaleOutY runs alongside it with the same 50
        // ms, so both shrink steps finish together.
        set.play(scaleInX).with(scaleInY).after(scaleOutX);
        set.setInterpolator(new OvershootInterpolator(2));

        fabMenu.setIconToggleAnimatorSet(set);
    }

    /**
     * Looks up and styles the screen's views. It uses appSettings and mainTypeface, so onCreate
     * must set those first.
     */
    private void initViews(String menuLabelTitle, int fabType) {

        // init webview
        webView = new AdvancedWebView(context);
        // The web view is created but not attached to the view hierarchy here; confirmLogout loads
        // the logout URL in it.
        final WebSettings webSettings = webView.getSettings();

        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);

        webSettings.setLoadWithOverviewMode(true);
        webSettings.setPluginState(WebSettings.PluginState.ON);
        webSettings.setAllowFileAccess(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(false);

        webSettings.setDefaultTextEncodingName("utf-8");
        webSettings.setUseWideViewPort(true);


        // init recycler view
        postList = (RecyclerView) findViewById(R.id.recyclerview_main_post);
        postList.setHasFixedSize(true);
        postList.addItemDecoration(new SpaceItemDecoration(5, 5, 5, 5));
        // The recycler does not scroll on its own. The enclosing NestedScrollView does, and its
        // listener drives paging.
        postList.setNestedScrollingEnabled(false);
        postList.setFocusable(false);

        contentLayout = (LinearLayout) findViewById(R.id.act_main_content_lnmain);

        progressBar = (ProgressBar) findViewById(R.id.pbar_post);

        // The FontAwesome font draws the toolbar menu icons, material.ttf the drawer back arrows,
        // and material2.ttf the login, point and popup icons.
        fontAwesomeTypeface = Typeface.createFromAsset(getAssets(), "font/fontawesome-webfont.ttf");
        Typeface backIconTypeface = Typeface.createFromAsset(getAssets(), "font/material.ttf");
        materialTypeface = Typeface.createFromAsset(getAssets(), "font/material2.ttf");

        scrollView = (NestedScrollView) findViewById(R.id.act_main_content_nestedScroll);

        pagerLayout = (RelativeLayout) findViewById(R.id.act_main_content_rl_pager);

        // The pager area is half the screen width tall, in pixels: 540 px on a 1080 px wide
        // screen.
        pagerLayout.getLayoutParams().height = halfScreenWidth();
        headerPager = (ViewPager) findViewById(R.id.act_main_content_pager);
        pageIndicator = (CirclePageIndicator) findViewById(R.id.indicator);
        drawerLayout = (DrawerLayout) findViewById(R.id.main_drawer_layout);


        fabMenu = (FloatingActionMenu) findViewById(R.id.fab_search);
        // Normal and pressed states share one color from the settings.
        fabMenu.setMenuButtonColorNormal(Color.parseColor(appSettings.getSearchIconColor()));
        fabMenu.setMenuButtonColorPressed(Color.parseColor(appSettings.getSearchIconColor()));
        fabMenu.setClosedOnTouchOutside(true);
        // The icon code setting is turned into a glyph by unescapeUnicode and drawn in white.
        String searchIcon = unescapeUnicode(appSettings.getSearchIcon());
        menuIconDrawable = new FontAwesomeDrawable.Builder(context, searchIcon, getResources().getColor(R.color.white)).build();
        fabMenu.getMenuIconView().setImageDrawable(menuIconDrawable);

        // Types 1 to 3 open a list of buttons; for types below 4 the icon swap animation is
        // installed.
        if (fabType < 4) {
            setupMenuIconAnimation();
        }
        fabMenu.setMenuButtonLabelText(menuLabelTitle);
        // Hidden without animation, then shown with animation 400 ms later, so the button appears
        // after the screen is up.
        fabMenu.hideMenuButton(false);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                fabMenu.showMenuButton(true);
            }
        }, 400);

        // The corner setting is read through getSearchPostCount.
        fabPosition = appSettings.getSearchPostCount();
        configureFab(fabPosition);

        leftDrawerPanel = (RelativeLayout) findViewById(R.id.relativeLayout_left);
        leftDrawerList = (ListView) findViewById(R.id.drawer_list_left);

        leftBackIcon = (TextView) findViewById(R.id.textView_list_back_left);
        // setTextSize uses sp by default. The text is a glyph from a string resource, drawn with
        // the back-arrow font.
        leftBackIcon.setTextSize(35);
        leftBackIcon.setTypeface(backIconTypeface);
        leftBackIcon.setText(getString(R.string.material_right));
        leftBackIcon.setVisibility(View.GONE);

        leftFooterText = (TextView) findViewById(R.id.textView_list_footer_left);
        leftFooterText.setTypeface(mainTypeface);
        leftFooterText.setVisibility(View.GONE);


        rightDrawerPanel = (RelativeLayout) findViewById(R.id.relativeLayout_right);
        rightDrawerList = (ListView) findViewById(R.id.drawer_list_right);

        rightBackIcon = (TextView) findViewById(R.id.textView_back_list_right);
        rightBackIcon.setTextSize(35);

        menuBar = (RelativeLayout) findViewById(R.id.menu_rl_bar);
        menuBar.setBackgroundColor(Color.parseColor(appSettings.getActionBgColor()));

        SettingFlags sf = new SettingFlags(WpApplication.nullText);

        // The login bar shows only when the login feature flag is on.
        if (sf.isLoginEnabled() == true)
            menuBar.setVisibility(View.VISIBLE);
        else
            menuBar.setVisibility(View.GONE);


        loginMenuPanel = (RelativeLayout) findViewById(R.id.menu_rl_login);

        loginText = (TextView) findViewById(R.id.menu_txt_login);
        loginText.setTypeface(mainTypeface);

        loginIcon = (TextView) findViewById(R.id.menu_img_login);
        loginIcon.setTypeface(materialTypeface);

        pointIcon = (TextView) findViewById(R.id.menu_img_point);
        pointIcon.setTypeface(materialTypeface);

        rightBackIcon.setTypeface(backIconTypeface);
        rightBackIcon.setText(getString(R.string.material_right));
        rightBackIcon.setVisibility(View.GONE);

        rightFooterText = (TextView) findViewById(R.id.textView_list_footer_right);
        rightFooterText.setTypeface(mainTypeface);
        rightFooterText.setVisibility(View.GONE);

    }

    /**
     * leftType and rightType are the left and right menu types from onCreate; the click handlers
     * below compare them.
     */
    private void setupActionBar(int leftType, int rightType) {
        android.support.v7.app.ActionBar ab = getSupportActionBar();
        ab.setDisplayShowHomeEnabled(false);
        ab.setDisplayShowCustomEnabled(true);
        ab.setDisplayShowTitleEnabled(false);

        LayoutInflater inflater = getLayoutInflater();
        // Inflated without a parent, then installed as the action bar's custom view.
        View customToolbar = inflater.inflate(R.layout.actionbar_main, null);
        ab.setCustomView(customToolbar);

        // Remove padding in toolbar
        Toolbar parent = (Toolbar) customToolbar.getParent();
        parent.setContentInsetsAbsolute(0, 0);

        TextView titleText = (TextView) customToolbar.findViewById(R.id.textView_title_actionbar);
        titleText.setText(appSettings.getActionTitle());
        titleText.setTypeface(mainTypeface);
        titleText.setTextSize(15);

        rightMenuIcon = (TextView) customToolbar.findViewById(R.id.textview_menu_right_icon);
        rightMenuTitle = (TextView) customToolbar.findViewById(R.id.textView_menu_right_title);
        leftMenuIcon = (TextView) customToolbar.findViewById(R.id.textview_menu_left_icon);
        leftMenuTitle = (TextView) customToolbar.findViewById(R.id.textView_menu_left_title);


        // Color.parseColor throws IllegalArgumentException for a malformed string, so these color
        // settings must hold valid color strings.
        titleText.setTextColor(Color.parseColor(appSettings.getActionTextColor()));
        rightMenuIcon.setTextColor(Color.parseColor(appSettings.getActionTextColor()));
        rightMenuTitle.setTextColor(Color.parseColor(appSettings.getActionTextColor()));
        leftMenuIcon.setTextColor(Color.parseColor(appSettings.getActionTextColor()));
        leftMenuTitle.setTextColor(Color.parseColor(appSettings.getActionTextColor()));

        leftMenuIcon.setTypeface(fontAwesomeTypeface);
        rightMenuIcon.setTypeface(fontAwesomeTypeface);
        leftMenuTitle.setTypeface(mainTypeface);
        rightMenuTitle.setTypeface(mainTypeface);

        rightMenuTitle.setText(appSettings.getMenuRateTitle());
        leftMenuTitle.setText(appSettings.getMenuLikeTitle());

        // Icon settings are codes, turned into font glyphs by unescapeUnicode.
        leftMenuIcon.setText(unescapeUnicode(appSettings.getMenuLikeIcon()));
        rightMenuIcon.setText(unescapeUnicode(appSettings.getMenuRateIcon()));


        LinearLayout leftLnr = (LinearLayout) customToolbar.findViewById(R.id.linearLayout_left_icon);
        LinearLayout rightLnr = (LinearLayout) customToolbar.findViewById(R.id.linearLayout_right_icon);
        customToolbar.setBackgroundColor(Color.parseColor(appSettings.getActionBgColor()));
        ab.setBackgroundDrawable(new ColorDrawable(Color.parseColor(appSettings.getActionBgColor())));
        drawerLayout.setBackgroundColor(Color.parseColor(appSettings.getMainBgColor()));

        leftLnr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With no items (types 1 and 2) or no categories (type 3), this locks the drawer
                // closed, as populateLeftDrawer does for empty lists. Types 4, 5 and 7 act
                // directly, type 6 does nothing, and types 1 to 3 deal with the right panel before
                // the left one.
                if (leftMenuPosts.size() == 0 && (leftType == 1 || leftType == 2)) {
                    drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, leftDrawerPanel);
                } else if (leftCategories.size() == 0 && leftType == 3) {
                    drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, leftDrawerPanel);
                } else {
                    if (leftType == 4) {
                        if (ConnectionUtils.isNetworkAvailable(context))
                            startActivity(new Intent(context, ActSearch.class));
                        else
                            showNoNetworkState();
                    } else if (leftType == 5) {
                        exitApp();
                    } else if (leftType == 6) {

                    } else if (leftType == 7) {
                        shareApp();
                    } else if (leftType > 0 && leftType < 4) {
                        // If the other drawer is open, it is closed and this one opened; otherwise
                        // the tap toggles this drawer.
                        if (drawerLayout.isDrawerOpen(rightDrawerPanel) == true) {
                            drawerLayout.closeDrawer(rightDrawerPanel);
                            drawerLayout.openDrawer(leftDrawerPanel);
                        } else if (!drawerLayout.isDrawerOpen(leftDrawerPanel)) {
                            drawerLayout.openDrawer(leftDrawerPanel);
                        } else if (drawerLayout.isDrawerOpen(leftDrawerPanel)) {
                            drawerLayout.closeDrawer(leftDrawerPanel);

                        }
                    }
                }
            }
        });
        rightLnr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same checks as the left handler with the sides swapped: empty lists lock the
                // right drawer, and types 1 to 3 close the left panel before opening the right
                // one.
                if (rightMenuPosts.size() == 0 && (rightType == 1 || rightType == 2)) {
                    drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, rightDrawerPanel);
                } else if (rightCategories.size() == 0 && rightType == 3) {
                    drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, rightDrawerPanel);
                } else {
                    if (rightType == 4) {
                        if (ConnectionUtils.isNetworkAvailable(context))
                            startActivity(new Intent(context, ActSearch.class));
                        else
                            showNoNetworkState();
                    } else if (rightType == 5) {
                        exitApp();
                    } else if (rightType == 6) {

                    } else if (rightType == 7) {
                        shareApp();
                    } else if (rightType > 0 && rightType < 4) {
                        if (drawerLayout.isDrawerOpen(leftDrawerPanel) == true) {
                            drawerLayout.closeDrawer(leftDrawerPanel);
                            drawerLayout.openDrawer(rightDrawerPanel);
                        } else if (!drawerLayout.isDrawerOpen(rightDrawerPanel)) {
                            drawerLayout.openDrawer(rightDrawerPanel);
                        } else if (drawerLayout.isDrawerOpen(rightDrawerPanel)) {
                            drawerLayout.closeDrawer(rightDrawerPanel);
                        }
                    }
                }
            }
        });
    }

    /**
     * Shares the installed APK from the app's sourceDir as a file URI with a wildcard MIME type,
     * through a chooser whose title joins three string resources with spaces.
     */
    private void shareApp() {
        String apk = getApplicationContext().getApplicationInfo().sourceDir;
        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        sharingIntent.setType("*/*");
        sharingIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(apk)));
        startActivity(Intent.createChooser(sharingIntent, getResources().getString(R.string.share) + " " + getResources().getString(R.string.app_name) + " " + getResources().getString(R.string.by)));
    }

    // Turns the hex code at the end of an icon code into its character
    private String unescapeUnicode(String iconCode) {
        // Longer codes keep their last four characters behind a backslash-and-u prefix. Example: a
        // six-character code ending in e001 keeps e001, gains the prefix, loses the backslash to
        // give ue001, splits on u into an empty part and e001, and returns the single char 0xE001.
        // A code of four characters or fewer is used as given up to its first space, so without a
        // u in it the result is an empty string.
        String unicode = iconCode;
        if (unicode.length() > 4)
            unicode = "\\u" + unicode.substring(unicode.length() - 4);

        unicode = unicode.split(" ")[0];
        unicode = unicode.replace("\\", "");
        String[] codes = unicode.split("u");

        String ret = "";
        for (int i = 1; i < codes.length; i++) {
            char c = (char) Integer.parseInt(codes[i], 16);
            ret += c;
        }
        return ret;
    }

    /**
     * Rebuilds the left drawer for menuType; viewType is passed through to PostAdapter. Types
     * 1 and 2 list app posts from menu 1 or 2 with the same filters as populateFabMenu. Type 3
     * loads root categories only while the list is empty, so a level reached by navigation
     * survives onResume. Type 6 hides the toolbar icon, title and panel. Empty lists and types 4
     * to 7 all end with the left drawer locked closed.
     */
    private void populateLeftDrawer(int menuType, int viewType) {
        leftMenuPosts = new ArrayList<>();
        final List<Article> tempMenuItems = new ArrayList<>();
        switch (menuType) {
            case 1:

                CategoryDatabase menu1Db = new CategoryDatabase(context);
                menu1Db.open();
                tempMenuItems.addAll(menu1Db.getAppPosts("menu=1"));
                for (Article p : tempMenuItems) {
                    if (p.getType() == 12) {
                        SettingFlags sf = new SettingFlags(WpApplication.nullText);
                        if (sf.isOrderEnabled() == false)
                            continue;
                    }
                    SettingFlags sf = new SettingFlags(WpApplication.nullText);
                    if (sf.isLoginEnabled() == false) {
                        leftMenuPosts.add(p);
                    } else {
                        if (p.loginRequired == 0 || PrefStore.getBoolean(context, "pref_islogin", false))
                            leftMenuPosts.add(p);
                    }
                }
                menu1Db.close();
                // Left rows use the list_appost_left layout, not the right-hand layout of the
                // adapter initLists set up.
                leftPostListAdapter = new PostAdapter(context, R.layout.list_appost_left, leftMenuPosts, viewType);
                leftDrawerList.setAdapter(leftPostListAdapter);
                if (leftMenuPosts.size() == 0) {
                    drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, leftDrawerPanel);
                }
                break;
            case 2:
                CategoryDatabase menu2Db = new CategoryDatabase(context);
                menu2Db.open();
                tempMenuItems.addAll(menu2Db.getAppPosts("menu=2"));
                for (Article p : tempMenuItems) {
                    if (p.getType() == 12) {
                        SettingFlags sf = new SettingFlags(WpApplication.nullText);
                        if (sf.isOrderEnabled() == false)
                            continue;
                    }
                    leftMenuPosts.add(p);
                }
                menu2Db.close();
                leftPostListAdapter = new PostAdapter(context, R.layout.list_appost_left, leftMenuPosts, viewType);
                leftDrawerList.setAdapter(leftPostListAdapter);
                if (leftMenuPosts.size() == 0) {
                    drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, leftDrawerPanel);
                }
                break;
            case 3:
                if (leftCategories.size() <= 0) {
                    CategoryDatabase categoryDb = new CategoryDatabase(context);
                    categoryDb.open();
                    leftCategories.addAll(categoryDb.getCategories("parent=0"));
                    categoryDb.close();

                    leftCategoryAdapter = new CategoryAdapter(context, R.layout.list_cat, leftCategories);
                    leftDrawerList.setAdapter(leftCategoryAdapter);
                    if (leftCategories.size() == 0) {
                        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, leftDrawerPanel);
                    }
                }
                break;
            case 4:
                drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, leftDrawerPanel);
                break;
            case 5:
                drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, leftDrawerPanel);
                break;
            case 6:
                leftMenuIcon.setVisibility(View.INVISIBLE);
                leftMenuTitle.setVisibility(View.INVISIBLE);
                leftDrawerPanel.setVisibility(View.INVISIBLE);
                drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, leftDrawerPanel);
                break;
            case 7:
                drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, leftDrawerPanel);
                break;
        }
    }

    /**
     * Right-hand twin of populateLeftDrawer: the same menu types, filters and locking, applied to
     * the right panel, its lists and the list_appost_right row layout.
     */
    private void populateRightDrawer(int menuType, int viewType) {
        rightMenuPosts = new ArrayList<>();
        final List<Article> tempMenuItems = new ArrayList<>();
        switch (menuType) {
            case 1:
                CategoryDatabase menu1Db = new CategoryDatabase(context);
                menu1Db.open();
                tempMenuItems.addAll(menu1Db.getAppPosts("menu=1"));
                for (Article p : tempMenuItems) {
                    if (p.getType() == 12) {
                        SettingFlags sf = new SettingFlags(WpApplication.nullText);
                        if (sf.isOrderEnabled() == false)
                            continue;
                    }
                    SettingFlags sf = new SettingFlags(WpApplication.nullText);
                    if (sf.isLoginEnabled() == false) {
                        rightMenuPosts.add(p);
                    } else {
                        if (p.loginRequired == 0 || PrefStore.getBoolean(context, "pref_islogin", false))
                            rightMenuPosts.add(p);
                    }
                }
                menu1Db.close();
                rightPostListAdapter = new PostAdapter(context, R.layout.list_appost_right, rightMenuPosts, viewType);
                rightDrawerList.setAdapter(rightPostListAdapter);
                if (rightMenuPosts.size() == 0) {
                    drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, rightDrawerPanel);
                }
                break;
            case 2:
                CategoryDatabase menu2Db = new CategoryDatabase(context);
                menu2Db.open();
                tempMenuItems.addAll(menu2Db.getAppPosts("menu=2"));
                for (Article p : tempMenuItems) {
                    if (p.getType() == 12) {
                        SettingFlags sf = new SettingFlags(WpApplication.nullText);
                        if (sf.isOrderEnabled() == false)
                            continue;
                    }
                    rightMenuPosts.add(p);
                }
                menu2Db.close();
                rightPostListAdapter = new PostAdapter(context, R.layout.list_appost_right, rightMenuPosts, viewType);
                rightDrawerList.setAdapter(rightPostListAdapter);
                if (rightMenuPosts.size() == 0) {
                    drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, rightDrawerPanel);
                }
                break;
            case 3:
                if (rightCategories.size() <= 0) {
                    CategoryDatabase categoryDb = new CategoryDatabase(context);
                    categoryDb.open();
                    rightCategories.addAll(categoryDb.getCategories("parent=0"));
                    categoryDb.close();

                    rightCategoryAdapter = new CategoryAdapter(context, R.layout.list_cat, rightCategories);
                    rightDrawerList.setAdapter(rightCategoryAdapter);
                    if (rightCategories.size() == 0) {
                        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, rightDrawerPanel);
                    }
                }
                break;
            case 4:
                drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, rightDrawerPanel);
                break;
            case 5:
                drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, rightDrawerPanel);
                break;
            case 6:
                rightMenuIcon.setVisibility(View.INVISIBLE);
                rightMenuTitle.setVisibility(View.INVISIBLE);
                rightDrawerPanel.setVisibility(View.INVISIBLE);
                drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, rightDrawerPanel);
                break;
            case 7:
                drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, rightDrawerPanel);
                break;

        }
    }

    /**
     * Back closes things in priority order: the user popup, the left drawer, the right drawer,
     * then an open action menu. After those, exiting takes two presses within 2 seconds. Example:
     * a press at 10000 ms shows the toast and sets lastBackPressTime to 12000; a press at 11500
     * exits, while one at 12500 shows the toast again.
     */
    @Override
    public void onBackPressed() {
        // The popup check is wrapped, so an exception there falls through to the drawer and menu
        // checks instead of ending the handler.
        try {
            if (userMenuPopup.isShowing()) {
                userMenuPopup.dismiss();
                return;
            }
        } catch (Exception ex) {

        }

        if (drawerLayout.isDrawerOpen(leftDrawerPanel) == true)
            drawerLayout.closeDrawer(leftDrawerPanel);
        else if (drawerLayout.isDrawerOpen(rightDrawerPanel) == true)
            drawerLayout.closeDrawer(rightDrawerPanel);
        else if (fabMenu.isOpened() == true)
            fabMenu.close(true);
        else if (lastBackPressTime < System.currentTimeMillis()) {
            Toast.makeText(this, getResources().getString(R.string.alert_ret_exite), Toast.LENGTH_SHORT).show();
            lastBackPressTime = System.currentTimeMillis() + 2000;
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Time in epoch milliseconds until which a second back press exits. Its starting value of 0
     * makes the first press show the toast.
     */
    public long lastBackPressTime = 0;

    /**
     * Builds the layout manager and adapter for layoutType over the shared posts list. Types 1 to
     * 5 and 8 are vertical lists, 6 a two-column grid, and 7 a two-column staggered grid. Values
     * outside 1 to 8 leave the recycler with no adapter.
     */
    private void setupPostLayout() {
        switch (layoutType) {
            case 1:
                linearLayoutManager = new LinearLayoutManager(context);
                linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
                postList.setLayoutManager(linearLayoutManager);
                listPostAdapter = new PostOneAdapter(context, posts);
                postList.setAdapter(listPostAdapter);
                break;
            case 2:
                linearLayoutManager = new LinearLayoutManager(context);
                linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
                postList.setLayoutManager(linearLayoutManager);
                smallPostAdapter = new PostThreeAdapter(context, posts);
                postList.setAdapter(smallPostAdapter);
                break;
            case 3:
                linearLayoutManager = new LinearLayoutManager(context);
                linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
                postList.setLayoutManager(linearLayoutManager);
                widePostAdapter = new PostAdapterWide(context, posts);
                postList.setAdapter(widePostAdapter);
                break;
            case 4:
                linearLayoutManager = new LinearLayoutManager(context);
                linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
                postList.setLayoutManager(linearLayoutManager);
                detailPostAdapter = new PostSixAdapter(context, posts);
                postList.setAdapter(detailPostAdapter);
                break;
            case 5:
                linearLayoutManager = new LinearLayoutManager(context);
                linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
                postList.setLayoutManager(linearLayoutManager);
                cardPostAdapter = new PostFourAdapter(context, posts);
                postList.setAdapter(cardPostAdapter);
                break;
            case 6:
                gridLayoutManager = new GridLayoutManager(context, 2);
                postList.setLayoutManager(gridLayoutManager);
                gridPostAdapter = new PostFiveAdapter(context, posts);
                postList.setAdapter(gridPostAdapter);
                break;
            case 7:
                staggeredLayoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
                postList.setLayoutManager(staggeredLayoutManager);
                staggeredPostAdapter = new PostSevenAdapter(context, posts);
                postList.setAdapter(staggeredPostAdapter);
                break;
            case 8:
                linearLayoutManager = new LinearLayoutManager(context);
                linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
                postList.setLayoutManager(linearLayoutManager);
                tilePostAdapter = new PostEightAdapter(context, posts);
                postList.setAdapter(tilePostAdapter);
                break;
        }
    }

    /**
     * Notifies the adapter for viewType that posts changed. viewType must match the type
     * setupPostLayout used, because the adapter fields are assigned only there, one per type.
     */
    private void refreshAdapter(int viewType) {
        switch (viewType) {
            case 1:
                listPostAdapter.notifyDataSetChanged();
                break;
            case 2:
                smallPostAdapter.notifyDataSetChanged();
                break;
            case 3:
                widePostAdapter.notifyDataSetChanged();
                break;
            case 4:
                detailPostAdapter.notifyDataSetChanged();
                break;
            case 5:
                cardPostAdapter.notifyDataSetChanged();
                break;
            case 6:
                gridPostAdapter.notifyDataSetChanged();
                break;
            case 7:
                staggeredPostAdapter.notifyDataSetChanged();
                break;
            case 8:
                tilePostAdapter.notifyDataSetChanged();
                break;
        }
    }

    /**
     * finishAffinity (API 16 and up) also finishes the activities below this one in the task that
     * share its affinity; older versions finish this activity alone.
     */
    private void exitApp() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            finishAffinity();
        } else {
            finish();
        }
    }

    // true when the color is dark by its perceived luminance
    public boolean isDarkColor(int color) {
        // The weights sum to 1, so darkness runs from 0 for white to 1 for black, and 0.5 counts
        // as dark. Example: pure red gives 1 - 0.299 = 0.701, dark; gray 128 gives about 0.498,
        // light.
        double darkness = 1 - (0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color)) / 255;
        if (darkness < 0.5) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Hides the banner area when ads are off for the main screen. Otherwise it adds a Banner and,
     * if loading fails, writes a fixed message into the alert text view; the failure callback
     * posts to the UI thread before touching that view.
     */
    private void setupBannerAd() {

        RelativeLayout adView = (RelativeLayout) findViewById(R.id.act_main_rl_banner_ad_view);
        if (!appSettings.isAdShowMain()) {
            adView.setVisibility(View.GONE);
        } else {
            Banner adienBanner = new Banner(this);
            adienBanner.setAdListener(new AdListener() {
                @Override
                public void onAdFailedToLoad() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            TextView errorTxt = (TextView) findViewById(R.id.act_main_txt_banner_alert);
                            errorTxt.setText("مشکل در نمایش تبلیغ\nتبلیغات تعریف و یا تایید نشده است");
                        }
                    });

                }

                @Override
                public void onAdLoaded() {

                }

                @Override
                public void onRemoveAdsRequested() {

                }

                @Override
                public void onMessageReceive(JSONObject jsonObject) {

                }
            });
            adView.addView(adienBanner);
        }
    }

    public int halfScreenWidth() {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // Integer division drops the odd pixel: a width of 1081 gives 540.
        return displayMetrics.widthPixels / 2;
    }

    /**
     * Cancels a running timer first, so one timer drives the slider. The first tick runs at once
     * and later ones every timeSec seconds on the Timer's own thread, so timeSec 4 gives a 4000 ms
     * period. The task hops to the UI thread to move the pager.
     */
    public void scheduleSlider(int timeSec) {
        if (sliderTimer != null)
            sliderTimer.cancel();

        // restart the slide timer
        sliderTimer = new Timer();
        sliderTimer.schedule(new SlideTimerTask(), 0, timeSec * 1000);
    }

    /**
     * Advances the header pager one slide per tick. Moving to a new page fires onPageSelected,
     * which restarts the timer at that page; the immediate tick re-selects the same page, so the
     * next move still comes one period later.
     */
    class SlideTimerTask extends TimerTask {

        @Override
        public void run() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The reset happens when currentPage reaches the item count. With three
                    // slides the indices passed are 0, 1, 2 and then 0 again.
                    if (currentPage >= sliderItems.size()) {
                        currentPage = 0;
                    }
                    headerPager.setCurrentItem(currentPage++);
                }
            });
        }

    }

    /**
     * Index the next tick will show. onPageSelected sets it and SlideTimerTask advances it, both
     * on the UI thread.
     */
    int currentPage = 0;

    /**
     * Builds the logged-in user's popup with logout, edit profile and change password entries,
     * sized by ActMain.dpToPx(this, 240) wide. Each entry dismisses the popup after acting, and
     * logout first asks for confirmation through confirmLogout.
     */
    private void showUserMenu(View targetAnchor) {
        // init menu
        LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View popupView = layoutInflater.inflate(R.layout.dlg_menu_logout, null);


        userMenuPopup = new PopupWindow(popupView, (int) ActMain.dpToPx(this, 240), ViewGroup.LayoutParams.WRAP_CONTENT);
        userMenuPopup.setTouchable(true);
        userMenuPopup.setOutsideTouchable(true);

        userMenuPopup.setAnimationStyle(R.anim.fab_roll_from_right);


        RelativeLayout out = (RelativeLayout) popupView.findViewById(R.id.dlg_menu_logout_rl_logout);
        RelativeLayout edit = (RelativeLayout) popupView.findViewById(R.id.dlg_menu_logout_rl_edituser);
        RelativeLayout chengePass = (RelativeLayout) popupView.findViewById(R.id.dlg_menu_logout_rl_chengepass);
        TextView logoutText = (TextView) popupView.findViewById(R.id.dlg_menu_logout_txt_logout);
        TextView logoutIcon = (TextView) popupView.findViewById(R.id.dlg_menu_logout_img_logout);
        TextView changePassText = (TextView) popupView.findViewById(R.id.dlg_menu_logout_txt_chengepass);
        TextView changePassIcon = (TextView) popupView.findViewById(R.id.dlg_menu_logout_img_chengepass);
        TextView editUserText = (TextView) popupView.findViewById(R.id.dlg_menu_logout_txt_edituser);
        TextView editUserIcon = (TextView) popupView.findViewById(R.id.dlg_menu_logout_img_edituser);

        logoutText.setTypeface(mainTypeface);
        logoutIcon.setTypeface(materialTypeface);
        changePassText.setTypeface(mainTypeface);
        changePassIcon.setTypeface(materialTypeface);
        editUserText.setTypeface(mainTypeface);
        editUserIcon.setTypeface(materialTypeface);

        out.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                confirmLogout();
                userMenuPopup.dismiss();
            }
        });
        edit.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                startActivity(new Intent(ActMain2.this, Act_CoustomEdit.class));
                userMenuPopup.dismiss();
            }
        });
        chengePass.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                startActivity(new Intent(ActMain2.this, Act_ChengePass.class));
                userMenuPopup.dismiss();
            }
        });

    }

    /**
     * Rebuilds both drawers and the action menu, then the login label and icon, so changes made on
     * other screens, such as logging in, show on return. The right drawer is closed on each
     * resume.
     */
    @Override
    protected void onResume() {

        populateLeftDrawer(leftMenuType, leftViewType);
        populateRightDrawer(rightMenuType, rightViewType);
        populateFabMenu(bottomMenuType);

        // Logged out, the panel shows fixed label text joined by a slash. Logged in, it shows the
        // first and last name parsed from the user info JSON stored under pref_infologin.
        if (PrefStore.getBoolean(this, "pref_islogin", PrefStore.defaultLoggedIn) == false) {
            loginText.setText(String.format("%s%s%s", "ورود", "/", "ثبت نام"));
        } else {
            UserInfo info = UserInfo.parse(PrefStore.getString(this, "pref_infologin", ""));
            loginText.setText(String.format("%s", info.getFirstName() + " " + info.getLastName()));
        }

        updateLoginIcon();
        drawerLayout.closeDrawer(rightDrawerPanel);
        super.onResume();
    }

    /** The slide timer's thread stops with the screen. */
    @Override
    protected void onDestroy() {
        if (sliderTimer != null)
            sliderTimer.cancel();
        super.onDestroy();
    }

    /**
     * Rotates the point icon 270 degrees when logged in and back to 0 otherwise, so the glyph's
     * direction marks login state.
     */
    void updateLoginIcon() {
        if (PrefStore.getBoolean(this, "pref_islogin", false)) {
            pointIcon.setRotation(270);
        } else {
            pointIcon.setRotation(0);
        }
    }

    /**
     * Asks before logging out; there is no negative button, so dismissing the dialog is the way to
     * cancel. Confirming clears the four stored login values, rebuilds the drawers and action menu
     * so login-only items drop out, loads the logout URL in the off-screen web view, and resets
     * the label and icon.
     */
    private void confirmLogout() {
        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this);
        builder.setMessage("خروج از حساب کاربری");
        builder.setPositiveButton("تائید",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        PrefStore.putBoolean(ActMain2.this, "pref_islogin", false);
                        PrefStore.putString(ActMain2.this, "pref_infologin", "");
                        PrefStore.putString(ActMain2.this, "pref_userlogin", "");
                        PrefStore.putString(ActMain2.this, "pref_passlogin", "");
                        populateLeftDrawer(leftMenuType, leftViewType);
                        populateRightDrawer(rightMenuType, rightViewType);
                        populateFabMenu(bottomMenuType);
                        webView.loadUrl(ApiUrls.getLogoutUrl());
                        loginText.setText(String.format("%s%s%s", "ورود", "/", "ثبت نام"));
                        updateLoginIcon();
                    }
                });

        builder.create().show();
    }

    /**
     * Offers the login screen to a logged-out user who chose an order item. The positive button
     * opens it and closes the right drawer; the negative one only dismisses the dialog.
     */
    void promptLogin() {
        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this);
        builder.setMessage(getResources().getString(R.string.alert_login));
        builder.setPositiveButton("ورود",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(ActMain2.this, Act_LoginCustomer.class);
                        startActivity(intent);
                        drawerLayout.closeDrawer(rightDrawerPanel);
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

}
