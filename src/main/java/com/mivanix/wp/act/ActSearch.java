/*
 * Runs a paged post search and shows the results in one of eight list styles chosen by the
 * list-type setting. onCreate builds the shared posts list and its adapter first, then the
 * matching layout manager, the search view and the scroll and tap listeners, because those later
 * steps read the adapter and layout-manager fields for the same layoutType. Submitting a query
 * resets paging, clears posts and requests the first page. Each 200 response appends a page and
 * notifies the adapter. Scrolling to the end while idle requests the next page for as long as
 * pages come back full, and tapping a row opens ActViewPost for that post.
 */
package com.mivanix.wp.act;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mivanix.searchview.SearchAdapter;
import com.mivanix.searchview.SearchHistory;
import com.mivanix.searchview.SearchItem;
import com.mivanix.searchview.SearchView;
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

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class ActSearch extends AppCompatActivity {


    /**
     * Only the adapter matching layoutType is ever created. The other seven stay null and are only
     * reached through switches keyed by the same layoutType.
     */
    private PostSixAdapter detailAdapter;
    private PostFourAdapter cardAdapter;
    private PostFiveAdapter gridAdapter;
    private PostSevenAdapter staggeredAdapter;
    private PostEightAdapter tileAdapter;
    /**
     * Single list shared by reference with whichever adapter setupAdapter builds. loadPosts
     * appends to it, a submit empties it, and taps index into it by adapter position.
     */
    private List<Post> posts;
    private PostOneAdapter listAdapter;
    private PostThreeAdapter smallAdapter;
    private PostAdapterWide wideAdapter;

    private RecyclerView recyclerView;

    /**
     * Parsed from settings. Values 1 to 8 pick the adapter and layout manager. Any other value
     * falls through every switch, so no adapter or layout manager is set.
     */
    int layoutType;

    private Context context;
    private AppSettings settings;
    private Typeface typeface;

    /**
     * Sent as the page size of each request. The scroll listener treats only a page of exactly
     * this many results (30) as a sign that another page may follow.
     */
    private static int pageSize = 30;
    /**
     * Static, so it is shared by every instance of this activity. It is set true just before a
     * scroll-triggered load and set false again in both response callbacks. The submit path does
     * not set it.
     */
    private static Boolean isLoading = false;
    /**
     * Zero-based page index sent with each request. It is reset to 0 on submit and advances by one
     * after each 200 response.
     */
    private int pageNumber = 0;
    /**
     * Size of the most recent successful page. It starts at 0, so the scroll check fails until a
     * full first page has arrived.
     */
    private int lastResultCount = 0;

    private Snackbar snackbar;
    LinearLayoutManager linearLayoutManager;
    GridLayoutManager gridLayoutManager;
    StaggeredGridLayoutManager staggeredLayoutManager;

    private SearchView searchView;
    private SearchHistory searchHistory;
    /**
     * Last submitted text, reused by the scroll listener to request later pages of the same
     * search.
     */
    String query;


    private int statusBarColor = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        LocaleHelper localeHelper=new LocaleHelper(ActSearch.this);
        // The localized context is the one later handed to settings, adapters, layout managers and
        // the tap listener.
        context =localeHelper.getLocalizedContext();
        settings = new AppSettings(context);
        // Color.parseColor throws IllegalArgumentException if the stored color string cannot be
        // parsed, which would abort onCreate.
        statusBarColor = Color.parseColor(settings.getStatusBarColor());
        // Status bar color and layout direction are applied only on API 21 and above. Older
        // devices keep the default window.
        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(statusBarColor);
            getWindow().getDecorView().setLayoutDirection(localeHelper.getLayoutDirection());
        }

        setContentView(R.layout.act_search_);

        // Integer.parseInt throws NumberFormatException for a non-numeric list type.
        layoutType = Integer.parseInt(settings.getListType());
        typeface = settings.getTypeface();
        Typeface icon = Typeface.createFromAsset(getAssets(), "font/fontawesome-webfont.ttf");
        // initRecyclerView creates posts and the adapter. setupLayoutManager and
        // initScrollListener then depend on the fields it and setupLayoutManager fill for the
        // current layoutType.
        initRecyclerView();
        setupPlaceholder();
        setupLayoutManager();
        initSearchView();
        initScrollListener();
    }

    private void initScrollListener() {
        // The tapped position indexes posts directly, so the list must stay in step with what the
        // adapter shows.
        recyclerView.addOnItemTouchListener(new RecyclerTapListener(context, new RecyclerTapListener.OnItemTapListener() {
            @Override
            public void onItemClick(View view, int position) {
                Intent intent;
                intent = new Intent(context, ActViewPost.class);
                intent.putExtra("id", posts.get(position).getId());
                // The whole post is passed serialized as JSON, alongside its id, a fixed
                // parent-list tag and its comment count.
                intent.putExtra("ext_json_post", Post.toJson(posts.get(position)).toString());
                intent.putExtra("parentList", "mainPost");
                intent.putExtra("commentCount", posts.get(position).getCommentCount());
                startActivity(intent);
            }
        }));
        // loads the next page once the end is reached and the last page came back full
        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Starting values only matter when layoutType is outside 1 to 8. In that case no
                // case assigns them.
                int lastVisiblePosition = 1;
                int adapterSize = 0;
                switch (layoutType) {
                    case 1:
                        lastVisiblePosition = linearLayoutManager.findLastVisibleItemPosition();
                        adapterSize = listAdapter.getItemCount();
                        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
                        ActSearch.this.recyclerView.setLayoutManager(linearLayoutManager);
                        break;
                    case 2:
                        lastVisiblePosition = linearLayoutManager.findLastVisibleItemPosition();
                        adapterSize = smallAdapter.getItemCount();
                        break;
                    case 3:
                        lastVisiblePosition = linearLayoutManager.findLastVisibleItemPosition();
                        adapterSize = wideAdapter.getItemCount();
                        break;
                    case 4:
                        lastVisiblePosition = linearLayoutManager.findLastVisibleItemPosition();
                        adapterSize = detailAdapter.getItemCount();
                        break;
                    case 5:
                        lastVisiblePosition = linearLayoutManager.findLastVisibleItemPosition();
                        adapterSize = cardAdapter.getItemCount();
                        break;
                    case 6:
                        lastVisiblePosition = gridLayoutManager.findLastVisibleItemPosition();
                        adapterSize = gridAdapter.getItemCount();
                        break;
                    case 7:
                        // Each span reports its own last visible index. The staggered manager is
                        // built with 2 spans, so the larger of indices 0 and 1 is the furthest
                        // visible item across both columns.
                        int[] lastVisiblePositions = staggeredLayoutManager.findLastVisibleItemPositions(new int[staggeredLayoutManager.getSpanCount()]);
                        lastVisiblePosition = Math.max(lastVisiblePositions[0], lastVisiblePositions[1]);
                        adapterSize = staggeredAdapter.getItemCount();
                        break;
                    case 8:
                        lastVisiblePosition = linearLayoutManager.findLastVisibleItemPosition();
                        adapterSize = tileAdapter.getItemCount();
                        break;

                }
                // Worked example: 30 posts are loaded, so adapterSize is 30. Once scrolling stops
                // with index 29 visible, the load fires if the last page held 30 posts. If the
                // last page held 12, then 30 − 12 = 18, the check fails, and no further page is
                // requested.
                if (newState == RecyclerView.SCROLL_STATE_IDLE
                        && lastVisiblePosition >= adapterSize - 1
                        && pageSize - lastResultCount == 0
                        && !isLoading) {
                    Log.i("Place", "Loading<>" + String.valueOf(isLoading));
                    isLoading = true;
                    loadPosts(query);
                }
            }
        });
    }

    public void setupPlaceholder() {
    }

    /**
     * Queries under 3 characters only show a short toast and send no request. Longer ones show a
     * loading snackbar, then POST the search for the current pageNumber.
     */
    private void loadPosts(String query) {

        if (query.length() < 3) {
            Toast.makeText(this, "عبارت کوتاه است", Toast.LENGTH_SHORT).show();
        } else {
            // The indefinite snackbar stays up until onSuccess dismisses it. onError does not
            // dismiss it and instead shows a new short snackbar through showErrorSnackbar.
            snackbar = Snackbar.make(findViewById(R.id.relativeLayout_search), R.string.loading, Snackbar.LENGTH_INDEFINITE);
            TextView textView = (TextView) snackbar.getView().findViewById(R.id.snackbar_text);
            textView.setTypeface(typeface);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                // Text and layout direction are forced to right-to-left on API 17 and above.
                // Earlier versions keep the default direction.
                textView.setTextDirection(android.view.View.TEXT_DIRECTION_RTL);
                textView.setLayoutDirection(android.view.View.LAYOUT_DIRECTION_RTL);
            }
            snackbar.show();
            // The tag, category and excluded-category arrays are sent empty and the date is blank,
            // so only the query and the paging values carry content.
            final HttpRequestTask http = new HttpRequestTask(this, ApiUrls.getSearchUrl(), "POST");
            JSONArray tag = new JSONArray();
            JSONArray cat = new JSONArray();
            JSONArray cat_ex = new JSONArray();
            String date = "";
            http.setParams(ApiUrls.buildSearchParams(tag, query, cat, cat_ex, date, pageNumber, pageSize));
            http.listener = new HttpRequestTask.ResponseListener() {
                @Override
                public void onSuccess(Object data, String response, int status) {
                    // isLoading is cleared for every status, so a non-200 reply still lets a later
                    // scroll retry.
                    isLoading = false;
                    snackbar.dismiss();
                    // Only status 200 changes posts and the paging counters. posts grows and the
                    // adapter is notified before pageNumber advances. lastResultCount then takes
                    // this page's size, and the scroll listener uses it for its next decision. Any
                    // other status shows a toast with the code and changes nothing else.
                    if (status == 200) {
                        List<Post> page = ApiParser.parsePosts(context, response);
                        posts.addAll(page);
                        notifyAdapterChanged(layoutType);
                        pageNumber++;
                        lastResultCount = page.size();
                        // This only holds when nothing has been loaded at all, for example when
                        // the first page of a new search returns zero posts.
                        if (posts.size() == 0) {
                            Toast.makeText(ActSearch.this, "چیزی یافت نشد!", Toast.LENGTH_SHORT).show();
                        }
                        // The whole accumulated posts list, not just the new page, is written to
                        // CategoryDatabase after each successful page. The database is opened and
                        // closed around the insert.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                CategoryDatabase db = new CategoryDatabase(context);
                                db.open();
                                db.insertPosts(posts);
                                db.close();
                            }
                        });
                    } else {
                        Toast.makeText(context, String.format("%s %s", String.valueOf(status), getResources().getString(R.string.internet_error)), Toast.LENGTH_SHORT).show();
                    }
                }

                @SuppressLint("NewApi")
                @Override
                public void onError(Object data, Exception error, int status) {
                    isLoading = false;
                    // Status 1000 gets the internet-error message. Every other error status gets
                    // the server-error message.
                    if (status == 1000) {
                        showErrorSnackbar(getResources().getString(R.string.internet_error));
                    } else {
                        showErrorSnackbar(getResources().getString(R.string.server_error));
                    }
                }
            };
            http.execute();
        }
    }

    private void initRecyclerView() {
        recyclerView = (RecyclerView) findViewById(R.id.recyclerview_search);
        recyclerView.setHasFixedSize(true);
        // Adds 5 units of spacing on every side of each item, as passed to SpaceItemDecoration.
        SpaceItemDecoration itemDecoration = new SpaceItemDecoration(5, 5, 5, 5);
        recyclerView.addItemDecoration(itemDecoration);
        posts = new ArrayList<>();
        RelativeLayout relativeLayout = (RelativeLayout) findViewById(R.id.relativeLayout_search);
        relativeLayout.setBackgroundColor(Color.parseColor(settings.getBackgroundColor()));
        recyclerView.setPadding(0, 0, 0, 5);
        posts = new ArrayList<>();
        // posts must already exist here, because setupAdapter hands this same list instance to the
        // new adapter.
        setupAdapter();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Handles the SearchView speech recognition result. The first recognized phrase
        // goes into the search view if it is non-empty. A missing or empty result list is ignored.
        if (requestCode == SearchView.SPEECH_REQUEST_CODE && resultCode == RESULT_OK) {

            List<String> results = data.getStringArrayListExtra(
                    RecognizerIntent.EXTRA_RESULTS);

            if (results != null && results.size() > 0) {

                String searchWrd = results.get(0);

                if (!TextUtils.isEmpty(searchWrd)) {
                    searchView.setQuery(searchWrd);
                }
            }

        }
        // Every request code, including the speech one, is still passed to the superclass.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Types 1 to 5 and 8 get a vertical LinearLayoutManager, type 6 a 2-column GridLayoutManager,
     * and type 7 a 2-span vertical StaggeredGridLayoutManager. The scroll listener reads the same
     * field that is set here.
     */
    private void setupLayoutManager() {

        switch (layoutType) {
            case 1:
                linearLayoutManager = new LinearLayoutManager(context);
                linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
                recyclerView.setLayoutManager(linearLayoutManager);
                break;
            case 2:
                linearLayoutManager = new LinearLayoutManager(context);
                linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
                recyclerView.setLayoutManager(linearLayoutManager);
                break;
            case 3:
                linearLayoutManager = new LinearLayoutManager(context);
                linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
                recyclerView.setLayoutManager(linearLayoutManager);
                break;
            case 4:
                linearLayoutManager = new LinearLayoutManager(context);
                linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
                recyclerView.setLayoutManager(linearLayoutManager);
                break;
            case 5:
                linearLayoutManager = new LinearLayoutManager(context);
                linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
                recyclerView.setLayoutManager(linearLayoutManager);
                break;
            case 6:
                gridLayoutManager = new GridLayoutManager(context, 2);
                recyclerView.setLayoutManager(gridLayoutManager);
                break;
            case 7:
                staggeredLayoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
                recyclerView.setLayoutManager(staggeredLayoutManager);
                break;
            case 8:
                linearLayoutManager = new LinearLayoutManager(context);
                linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
                recyclerView.setLayoutManager(linearLayoutManager);
                break;

        }
    }


    /**
     * Builds the one adapter that matches layoutType over posts and attaches it to recyclerView.
     */
    private void setupAdapter() {
        switch (layoutType) {
            case 1:
                listAdapter = new PostOneAdapter(context, posts);
                recyclerView.setAdapter(listAdapter);
                break;
            case 2:
                smallAdapter = new PostThreeAdapter(context, posts);
                recyclerView.setAdapter(smallAdapter);
                break;
            case 3:
                wideAdapter = new PostAdapterWide(context, posts);
                recyclerView.setAdapter(wideAdapter);
                break;
            case 4:
                detailAdapter = new PostSixAdapter(context, posts);
                recyclerView.setAdapter(detailAdapter);
                break;
            case 5:
                cardAdapter = new PostFourAdapter(context, posts);
                recyclerView.setAdapter(cardAdapter);
                break;
            case 6:
                gridAdapter = new PostFiveAdapter(context, posts);
                recyclerView.setAdapter(gridAdapter);
                break;
            case 7:
                staggeredAdapter = new PostSevenAdapter(context, posts);
                recyclerView.setAdapter(staggeredAdapter);
                break;
            case 8:
                tileAdapter = new PostEightAdapter(context, posts);
                recyclerView.setAdapter(tileAdapter);
                break;
        }
    }

    /**
     * Records the query in search history, then loads the page at the current pageNumber, which is
     * 0 after a submit. Finally it puts the text back into the view. The position argument is not
     * read.
     */
    private void selectSuggestion(String query, int position) {
        searchHistory.addItem(new SearchItem(query));
        loadPosts(query);
        searchView.setText(query);
    }

    protected void initSearchView() {
        searchHistory = new SearchHistory(this);
        searchView = (SearchView) findViewById(R.id.searchView_search);
        // If the layout has no search view, no listeners are attached and searches cannot be
        // submitted from this screen.
        if (searchView != null) {
            searchView.setVersion(SearchView.VERSION_TOOLBAR);
            searchView.setVersionMargins(SearchView.VERSION_MARGINS_TOOLBAR_SMALL);
            searchView.setTheme(SearchView.THEME_LIGHT, true);
            searchView.setTypeface(typeface);
            searchView.setHint(R.string.search_title);
            searchView.setTextSize(16);
            searchView.setDivider(false);
            searchView.setVoice(false);
            searchView.setVoiceText("Set permission on Android 6+ !");
            searchView.setAnimationDuration(300);
            searchView.setShadowColor(android.support.v4.content.ContextCompat.getColor(this, R.color.search_shadow_layout));

            // The order matters. The query and page are reset and posts is emptied and the adapter
            // notified before the load, so old results disappear before the first new page
            // arrives. Returning true marks the submit as handled.
            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String query) {
                    searchView.close(false);
                    ActSearch.this.query = query;
                    pageNumber = 0;
                    posts.removeAll(posts);
                    notifyAdapterChanged(layoutType);
                    selectSuggestion(query, 0);
                    return true;
                }

                @Override
                public boolean onQueryTextChange(String newText) {
                    // Returning false leaves text changes to SearchView's own handling. Typing
                    // alone starts no request.
                    return false;
                }
            });

            searchView.setOnOpenCloseListener(new SearchView.OnOpenCloseListener() {
                @Override
                public void onClose() {

                }

                @Override
                public void onOpen() {

                }
            });

            // The suggestion adapter starts with an empty list of items.
            ArrayList<SearchItem> suggestionsList = new ArrayList<>();
            SearchAdapter adapter = new SearchAdapter(this, suggestionsList, typeface);
            // A suggestion tap closes the view and copies the row's text into it with setQuery. No
            // request is sent from here directly.
            adapter.setOnItemClickListener(new SearchAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    searchView.close(false);
                    String query = ((TextView) view.findViewById(R.id.textView_item_text)).getText().toString();
                    searchView.setQuery(query);
                }
            });

            searchView.setAdapter(adapter);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {
            case android.R.id.home: {
                onBackPressed();
                break;
            }
            case R.id.action_search: {
                searchView.open(true);
                break;
            }
            default: {
                result = super.onOptionsItemSelected(item);
                break;
            }
        }
        return result;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu, menu);
        return true;
    }

    /**
     * Replaces the snackbar field with a short right-to-left message in the screen's typeface.
     */
    private void showErrorSnackbar(String message) {
        snackbar = Snackbar.make(findViewById(R.id.relativeLayout_search), message, Snackbar.LENGTH_SHORT);
        TextView textView = (TextView) snackbar.getView().findViewById(R.id.snackbar_text);
        textView.setTypeface(typeface);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            textView.setTextDirection(android.view.View.TEXT_DIRECTION_RTL);
            textView.setLayoutDirection(android.view.View.LAYOUT_DIRECTION_RTL);
        }
        snackbar.show();
    }

    /**
     * Does a full data-set refresh on the adapter for the given type. A type outside 1 to 8 does
     * nothing.
     */
    private void notifyAdapterChanged(int layoutType) {
        switch (layoutType) {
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
}
