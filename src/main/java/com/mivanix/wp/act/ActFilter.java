/*
 * Shows a paged list of posts matching filter values passed in the starting intent (category id,
 * sort, and tag and post id JSON arrays), fetched by POST request and drawn with one of eight
 * adapter and layout styles chosen by the listViewType setting. onCreate reads the extras,
 * resolves the toolbar title from the category database, builds the views, listeners and adapter,
 * then requests the first page. Each successful response appends to the shared posts list that the
 * adapter wraps, advances pageCount and records lastLoadCount, which the scroll listener checks
 * before asking for the next page. When the request reports offline mode, the list is replaced
 * with posts cached in the category database for the category.
 */
package com.mivanix.wp.act;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.DatabaseUtils;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mivanix.fab_pro.IconDrawable;
import com.mivanix.wp.R;
import com.mivanix.wp.adapter.PostAdapterWide;
import com.mivanix.wp.adapter.PostEightAdapter;
import com.mivanix.wp.adapter.PostFiveAdapter;
import com.mivanix.wp.adapter.PostFourAdapter;
import com.mivanix.wp.adapter.PostOneAdapter;
import com.mivanix.wp.adapter.PostSevenAdapter;
import com.mivanix.wp.adapter.PostSixAdapter;
import com.mivanix.wp.adapter.PostThreeAdapter;
import com.mivanix.wp.api.ApiParser;
import com.mivanix.wp.api.ApiUrls;
import com.mivanix.wp.api.AppSettings;
import com.mivanix.wp.api.RecyclerTapListener;
import com.mivanix.wp.api.network.HttpRequestTask;
import com.mivanix.wp.custome.LocaleHelper;
import com.mivanix.wp.custome.SpaceItemDecoration;
import com.mivanix.wp.data.CategoryDatabase;
import com.mivanix.wp.data.Post;
import com.mivanix.wp.data.PostTerm;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class ActFilter extends AppCompatActivity {

    /**
     * Number of posts asked for per request; a response with exactly this many posts is taken to
     * mean more pages may follow.
     */
    private static int pageSize = 30;
    private Context context;
    private AppSettings config;
    private Typeface typeface;
    private Snackbar loadingSnackbar;
    private RelativeLayout emptyLayout;
    private TextView emptyText;

    /**
     * Page index sent with the next request, starting at 0; it is incremented only after a status
     * 200 response parses without error.
     */
    private int pageCount = 0;
    /**
     * Size of the most recently parsed page; it stays 0 until the first success, so no
     * scroll-triggered load can happen before then.
     */
    private int lastLoadCount = 0;

    private RecyclerView recyclerView;
    /**
     * Only the adapter matching listViewType is ever created; the others stay null, so every
     * access goes through the same type switch.
     */
    private PostOneAdapter listAdapter;
    private PostThreeAdapter smallAdapter;
    private PostAdapterWide wideAdapter;
    private PostSixAdapter detailAdapter;
    private PostFourAdapter cardAdapter;
    private PostFiveAdapter gridAdapter;
    private PostSevenAdapter staggeredAdapter;
    private PostEightAdapter tileAdapter;

    /**
     * Layout style number read from settings, handled for 1 to 8; any other value leaves the
     * RecyclerView with no layout manager or adapter.
     */
    private int listViewType;
    /**
     * One list shared by reference with whichever adapter is built, so changes made here appear
     * once refreshAdapter calls notifyDataSetChanged.
     */
    private List<Post> posts = new ArrayList<>();
    private GridLayoutManager gridLayoutManager;
    private LinearLayoutManager linearLayoutManager;
    private StaggeredGridLayoutManager staggeredLayoutManager;
    /**
     * Static, so it is shared by every instance of this activity. Only the scroll path sets it,
     * and every response clears it.
     */
    private static Boolean loading = false;

    /**
     * Filter values from the intent; each keeps its empty default when its extra is missing, and
     * the two arrays also keep it when their string is not valid JSON.
     */
    String catId = "";
    String sort = "";
    JSONArray tags = new JSONArray();
    JSONArray idsPost = new JSONArray();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        context = ActFilter.this;

        LocaleHelper lh = new LocaleHelper(context);
        context = lh.getLocalizedContext();

        config = new AppSettings(context);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.parseColor(config.getActionBgColor()));

            getWindow().getDecorView().setLayoutDirection(lh.getLayoutDirection());
        }

        setContentView(R.layout.act_filter);

        typeface = config.getTypeface();

        Intent intent = getIntent();
        if (intent.hasExtra("cat_id")) {
            catId = intent.getExtras().getString("cat_id");
        }

        if (intent.hasExtra("sort")) {
            sort = intent.getExtras().getString("sort");
        }


        // The tag extra must be a JSON array string; on a parse error the exception is printed and
        // tags stays an empty array.
        if (intent.hasExtra("tag")) {
            try {
                tags = new JSONArray(intent.getExtras().getString("tag"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }


        if (intent.hasExtra("ids_post")) {
            try {
                idsPost = new JSONArray( intent.getExtras().getString("ids_post"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        String title;
        CategoryDatabase categoryDatabase = new CategoryDatabase(context);
        try {
            categoryDatabase.open();
            // The category id is escaped as an SQL string literal before it joins the where
            // clause. get(0) throws when no row matches, and that case, like any database error,
            // falls through to the back label as the title.
            title = categoryDatabase.getCategories("term_id=" + DatabaseUtils.sqlEscapeString(catId)).get(0).getName();
        } catch (Exception e) {
            title = getResources().getString(R.string.back);
        }
        // close runs even when open or the query failed.
        categoryDatabase.close();

        // setupViews must come first because it assigns recyclerView, which setupListeners and
        // setupAdapter both use. The scroll listener reads listViewType only when an event
        // arrives, so parsing it afterwards is enough; parseInt throws NumberFormatException if
        // the setting is not numeric.
        setupViews(title);
        setupListeners();
        listViewType = Integer.parseInt(config.getListViewType());
        setupAdapter();
        loadPosts();
    }

    private void setupListeners() {
        // On item click listener
        recyclerView.addOnItemTouchListener(new RecyclerTapListener(context, new RecyclerTapListener.OnItemTapListener() {
            @Override
            public void onItemClick(@SuppressWarnings("unused") View view, int position) {
                Intent intent = new Intent(context, ActViewPost.class);
                intent.putExtra("id", posts.get(position).getId());
                intent.putExtra("ext_json_post", Post.toJson(posts.get(position)).toString());
                intent.putExtra("parentList", "mainPost");
                intent.putExtra("commentCount", posts.get(position).getCommentCount());
                startActivity(intent);
            }
        }));

        // Scroll listener
        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                int lastInScreen = 0;
                int totalItems = 0;

                // Each case pairs the layout manager and adapter that setupAdapter built for the
                // same type.
                switch (listViewType) {
                    case 1:
                        lastInScreen = linearLayoutManager.findLastVisibleItemPosition();
                        totalItems = listAdapter.getItemCount();
                        break;
                    case 2:
                        lastInScreen = linearLayoutManager.findLastVisibleItemPosition();
                        totalItems = smallAdapter.getItemCount();
                        break;
                    case 3:
                        lastInScreen = linearLayoutManager.findLastVisibleItemPosition();
                        totalItems = wideAdapter.getItemCount();
                        break;
                    case 4:
                        lastInScreen = linearLayoutManager.findLastVisibleItemPosition();
                        totalItems = detailAdapter.getItemCount();
                        break;
                    case 5:
                        lastInScreen = linearLayoutManager.findLastVisibleItemPosition();
                        totalItems = cardAdapter.getItemCount();
                        break;
                    case 6:
                        lastInScreen = gridLayoutManager.findLastVisibleItemPosition();
                        totalItems = gridAdapter.getItemCount();
                        break;
                    case 7:
                        // Returns one position per column; setupAdapter creates this manager with
                        // two spans, so indexes 0 and 1 cover every column and the larger one is
                        // the last visible item.
                        int[] positions = staggeredLayoutManager.findLastVisibleItemPositions(new int[staggeredLayoutManager.getSpanCount()]);
                        lastInScreen = Math.max(positions[0], positions[1]);
                        totalItems = staggeredAdapter.getItemCount();
                        break;
                    case 8:
                        lastInScreen = linearLayoutManager.findLastVisibleItemPosition();
                        totalItems = tileAdapter.getItemCount();
                        break;
                    // These fallback values make the position test below true (1 >= -1), leaving
                    // the decision to the page-size and loading checks.
                    default:
                        lastInScreen = 1;
                        totalItems = 0;
                        break;
                }

                // Loads the next page only when scrolling stops, the last item is visible and the
                // previous page was full. Example: after two full pages totalItems is 60 and
                // lastLoadCount 30; with item 59 visible, 59 >= 59 and 30 - 30 == 0, so page 2 is
                // requested. A last page of 12 posts gives 30 - 12 = 18, and no further page is
                // requested.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && lastInScreen >= totalItems - 1 && (pageSize - lastLoadCount) == 0 && !loading) {
                    Log.i("Place", "Loading<>" + String.valueOf(loading));
                    // Set before the request so further idle events during the load are ignored
                    // until a response callback clears it.
                    loading = true;
                    loadPosts();
                }
            }
        });
    }

    /**
     * Finds and styles the background, list, empty-state views and toolbar with the configured
     * colors and typeface; the built-in toolbar title is hidden and the title string goes into a
     * separate TextView.
     */
    private void setupViews(String title) {
        // Background
        RelativeLayout main_rl = (RelativeLayout) findViewById(R.id.actFilter_drawer_layout);
        main_rl.setBackgroundColor(Color.parseColor(config.getMainBgColor()));

        // RecyclerView
        recyclerView = (RecyclerView) findViewById(R.id.recyclerview_act_filter);
        recyclerView.setHasFixedSize(true);
        recyclerView.addItemDecoration(new SpaceItemDecoration(5, 5, 5, 5));

        // Text
        emptyText = (TextView) findViewById(R.id.empty_txt);
        emptyText.setTypeface(typeface);

        // Empty state and toolbar
        emptyLayout = (RelativeLayout) findViewById(R.id.empty_rl);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_act_f);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        toolbar.setTitleTextColor(Color.parseColor(config.getActionTextColor()));
        toolbar.setBackgroundColor(Color.parseColor(config.getActionBgColor()));
        TextView title_txt = (TextView) findViewById(R.id.toolbar_title_act_f);
        title_txt.setText(title);
        title_txt.setTextColor(Color.parseColor(config.getActionTextColor()));
        title_txt.setTypeface(typeface);

        recyclerView.setPadding(0, 0, 0, 5);
    }

    /**
     * Shows an indefinite loading snackbar, then sends one POST request for page pageCount holding
     * pageSize posts. The snackbar field is replaced on each call, and both callbacks dismiss
     * whichever one is stored there.
     */
    private void loadPosts() {
        // Loading
        loadingSnackbar = Snackbar.make(findViewById(R.id.actFilter_drawer_layout), R.string.loading, Snackbar.LENGTH_INDEFINITE);
        TextView txtLoading = (TextView) loadingSnackbar.getView().findViewById(R.id.snackbar_text);
        txtLoading.setTypeface(typeface);
        // Snackbar text is forced right-to-left on API 17 and later, whatever layout direction
        // LocaleHelper reports.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
           txtLoading.setTextDirection(View.TEXT_DIRECTION_RTL);
           txtLoading.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        }
        loadingSnackbar.show();

        // Request
        HttpRequestTask task = new HttpRequestTask(context,
                ApiUrls.getPostUrl(),
                "POST");

        // The category array gets catId only when it is not blank, so an empty id sends an empty
        // array rather than an array holding an empty string.
        JSONArray cats=new JSONArray();
        if(!catId.trim().equals("")){
            cats.put(catId);
        }

        task.setParams(ApiUrls.getFilterParams(tags, "", idsPost, cats, sort, pageCount, pageSize));

        task.listener = new HttpRequestTask.ResponseListener() {
            @Override
            public void onSuccess(Object data, String output, int statusCode) {
                loading = false;
                loadingSnackbar.dismiss();
                try {
                    // Only status 200 is parsed; any other value
                    // is shown with the network error text.
                    if (statusCode == 200) {
                        final List<Post> page = new ArrayList<>();
                        // If parsing throws, the catch below runs before posts, pageCount or
                        // lastLoadCount change, so the next request asks for the same page index
                        // again.
                        page.addAll(ApiParser.parsePosts(context, output));
                        posts.addAll(page);
                        refreshAdapter(listViewType);
                        pageCount += 1;
                        // A page shorter than pageSize, including an empty one, stops further
                        // scroll-triggered loads.
                        lastLoadCount = page.size();

                        // The whole accumulated list is saved, not just the new page, off the UI
                        // thread, from a copy the next page cannot change.
                        final List<Post> saved = new ArrayList<>(posts);
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                CategoryDatabase categoryDatabase = new CategoryDatabase(context);
                                categoryDatabase.open();
                                categoryDatabase.savePosts(saved);
                                categoryDatabase.close();
                            }
                        }).start();

                        // The empty state is chosen from the total accumulated count, so an empty
                        // later page keeps earlier posts visible.
                        if(posts.size()==0){
                            recyclerView.setVisibility(View.GONE);
                            emptyLayout.setVisibility(View.VISIBLE);
                        }else{
                            recyclerView.setVisibility(View.VISIBLE);
                            emptyLayout.setVisibility(View.GONE);
                        }

                    } else {
                        Toast.makeText(context, String.format("%s %s", String.valueOf(statusCode), getResources().getString(R.string.internet_error)), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception ex) {
                    // Any exception while parsing or updating the views ends here with the parse
                    // error text, prefixed with the status code.
                    Toast.makeText(context, String.format("%s %s", String.valueOf(statusCode), getResources().getString(R.string.error_parsjson)), Toast.LENGTH_SHORT).show();
                }
            }

            @SuppressLint("NewApi")
            @Override
            public void onError(Object data, Exception error, int statusCode) {
                loading = false;
                loadingSnackbar.dismiss();
                try {
                    // Any code other than 1000 only shows a toast and leaves the current list
                    // unchanged.
                    if (statusCode == 1000) { // Check for offline mode
                        Toast.makeText(context, getResources().getString(R.string.offline_mode), Toast.LENGTH_SHORT).show();
                        // Empties the list in place rather than replacing it, because the adapter
                        // holds this same list object.
                        posts.removeAll(posts);
                        CategoryDatabase categoryDatabase = new CategoryDatabase(context);
                        categoryDatabase.open();
                        // The cached list is chosen by category alone; tags, sort and post ids do
                        // not narrow it, and each term row adds the posts stored under its post
                        // id.
                        List<PostTerm> postTerms = categoryDatabase.getPostTerms("term_taxonomy_id = " + DatabaseUtils.sqlEscapeString(catId));
                        for (int i = 0; i < postTerms.size(); i++) {
                            posts.addAll(categoryDatabase.getPosts("post_id = " + postTerms.get(i).getPostId()));
                        }
                        categoryDatabase.close();
                        // pageCount and lastLoadCount stay unchanged here, so the offline list
                        // does not alter paging.
                        refreshAdapter(listViewType);
                        showOfflineSnackbar();
                    } else {
                        Toast.makeText(context, String.format("%s %s", String.valueOf(statusCode), getResources().getString(R.string.internet_error)), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception ex) {
                    Toast.makeText(context, String.format("%s %s", String.valueOf(statusCode), getResources().getString(R.string.error_parsjson)), Toast.LENGTH_SHORT).show();
                }
            }
        };
        task.execute();
    }

    /**
     * Builds the layout manager and adapter for listViewType, both wrapping posts; types 6 and 7
     * use two columns, the rest a single vertical list, and any other value sets nothing.
     */
    private void setupAdapter() {
        switch (listViewType) {
            case 1:
                linearLayoutManager = new LinearLayoutManager(context);
                linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
                recyclerView.setLayoutManager(linearLayoutManager);
                listAdapter = new PostOneAdapter(context, posts);
                recyclerView.setAdapter(listAdapter);
                break;
            case 2:
                linearLayoutManager = new LinearLayoutManager(context);
                linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
                recyclerView.setLayoutManager(linearLayoutManager);
                smallAdapter = new PostThreeAdapter(context, posts);
                recyclerView.setAdapter(smallAdapter);
                break;
            case 3:
                linearLayoutManager = new LinearLayoutManager(context);
                linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
                recyclerView.setLayoutManager(linearLayoutManager);
                wideAdapter = new PostAdapterWide(context, posts);
                recyclerView.setAdapter(wideAdapter);
                break;
            case 4:
                linearLayoutManager = new LinearLayoutManager(context);
                linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
                recyclerView.setLayoutManager(linearLayoutManager);
                detailAdapter = new PostSixAdapter(context, posts);
                recyclerView.setAdapter(detailAdapter);
                break;
            case 5:
                linearLayoutManager = new LinearLayoutManager(context);
                linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
                recyclerView.setLayoutManager(linearLayoutManager);
                cardAdapter = new PostFourAdapter(context, posts);
                recyclerView.setAdapter(cardAdapter);
                break;
            case 6:
                gridLayoutManager = new GridLayoutManager(context, 2);
                recyclerView.setLayoutManager(gridLayoutManager);
                gridAdapter = new PostFiveAdapter(context, posts);
                recyclerView.setAdapter(gridAdapter);
                break;
            case 7:
                staggeredLayoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
                recyclerView.setLayoutManager(staggeredLayoutManager);
                staggeredAdapter = new PostSevenAdapter(context, posts);
                recyclerView.setAdapter(staggeredAdapter);
                break;
            case 8:
                linearLayoutManager = new LinearLayoutManager(context);
                linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
                recyclerView.setLayoutManager(linearLayoutManager);
                tileAdapter = new PostEightAdapter(context, posts);
                recyclerView.setAdapter(tileAdapter);
                break;
        }
    }

    /**
     * Notifies only the adapter created for the given type; a type outside 1 to 8 does nothing.
     */
    private void refreshAdapter(int type) {
        switch (type) {
            case 1:
                listAdapter.notifyDataSetChanged();
                break;
            case 2:
                smallAdapter.notifyDataSetChanged();
                break;
            case 3:
                wideAdapter.notifyDataSetChanged();
                break;
            case 4:
                detailAdapter.notifyDataSetChanged();
                break;
            case 5:
                cardAdapter.notifyDataSetChanged();
                break;
            case 6:
                gridAdapter.notifyDataSetChanged();
                break;
            case 7:
                staggeredAdapter.notifyDataSetChanged();
                break;
            case 8:
                tileAdapter.notifyDataSetChanged();
                break;
        }
    }

    /**
     * Styled like the loading snackbar, but shown for a limited time instead of until dismissed.
     */
    private void showOfflineSnackbar() {
        Snackbar snackbar = Snackbar.make(findViewById(R.id.actFilter_drawer_layout), getResources().getString(R.string.offline_mode), Snackbar.LENGTH_LONG);
        TextView txtOffline = (TextView) snackbar.getView().findViewById(R.id.snackbar_text);
        txtOffline.setTypeface(typeface);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
           txtOffline.setTextDirection(View.TEXT_DIRECTION_RTL);
           txtOffline.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        }
        snackbar.show();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_back, menu);

        // Draws the back icon from a glyph of the bundled material font in the toolbar text color;
        // menu_back must supply at least one item for getItem(0).
        Typeface material_font = Typeface.createFromAsset(this.getAssets(), "font/material.ttf");
        IconDrawable d = new IconDrawable(context);
        d.setTypeface(material_font);
        d.setColor(Color.parseColor(config.getActionTextColor()));
        d.setTextSize(25.0F);
        d.setText(getResources().getString(R.string.material_right));

        menu.getItem(0).setIcon(d);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // After going back, the call still reaches the superclass handler, whose result is
        // returned.
        if (id == R.id.action_back) {
            onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }
}
