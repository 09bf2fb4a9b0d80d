/*
 * Lists the posts stored as JSON under pref_jsonfav. onCreate builds the views, chooses the
 * adapter and layout manager from the configured list type, and wires taps to open ActViewPost.
 * onResume refills the shared posts list from preferences each time and toggles the empty message,
 * so the list reflects changes made on other screens.
 */
package com.mivanix.wp.act;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mivanix.wp.R;
import com.mivanix.wp.adapter.PostAdapterWide;
import com.mivanix.wp.adapter.PostEightAdapter;
import com.mivanix.wp.adapter.PostFiveAdapter;
import com.mivanix.wp.adapter.PostFourAdapter;
import com.mivanix.wp.adapter.PostOneAdapter;
import com.mivanix.wp.adapter.PostSevenAdapter;
import com.mivanix.wp.adapter.PostSixAdapter;
import com.mivanix.wp.adapter.PostThreeAdapter;
import com.mivanix.wp.api.AppSettings;
import com.mivanix.wp.api.RecyclerTapListener;
import com.mivanix.wp.custome.LocaleHelper;
import com.mivanix.wp.custome.SpaceItemDecoration;
import com.mivanix.wp.data.Post;
import com.mivanix.wp.prefs.PrefStore;

import java.util.ArrayList;
import java.util.List;

/**
 * The favourite posts, as ActViewPost stores them under pref_jsonfav, in the configured list
 * layout. The list is read again on every resume, so a post un-starred on the post screen is gone
 * on return. Tapping a post opens it.
 */
public class ActFav extends AppCompatActivity {
    private Context context;
    private AppSettings config;
    private Typeface typeface;
    private RecyclerView recyclerView;
    private RecyclerView.Adapter adapter;
    private RelativeLayout emptyLayout;
    /**
     * Shared by reference with whichever adapter setupAdapter creates, so it is refilled in place
     * and never reassigned.
     */
    private List<Post> posts = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        LocaleHelper lh = new LocaleHelper(ActFav.this);
        context = lh.getLocalizedContext();
        config = new AppSettings(context);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.parseColor(config.getActionBgColor()));
            getWindow().getDecorView().setLayoutDirection(lh.getLayoutDirection());
        }
        // Reuses the act_filter layout; the title and empty text are replaced below.
        setContentView(R.layout.act_filter);
        typeface = config.getTypeface();

        findViewById(R.id.actFilter_drawer_layout).setBackgroundColor(Color.parseColor(config.getMainBgColor()));
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_act_f);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        toolbar.setBackgroundColor(Color.parseColor(config.getActionBgColor()));
        TextView title = (TextView) findViewById(R.id.toolbar_title_act_f);
        title.setText(R.string.favorites);
        title.setTextColor(Color.parseColor(config.getActionTextColor()));
        title.setTypeface(typeface);
        emptyLayout = (RelativeLayout) findViewById(R.id.empty_rl);
        TextView emptyText = (TextView) findViewById(R.id.empty_txt);
        emptyText.setText(R.string.noFavorite);
        emptyText.setTypeface(typeface);

        recyclerView = (RecyclerView) findViewById(R.id.recyclerview_act_filter);
        // Adds 5 units of spacing on each side of every item.
        recyclerView.addItemDecoration(new SpaceItemDecoration(5, 5, 5, 5));
        // The list type is stored as a string; a value that is not a number throws
        // NumberFormatException here.
        setupAdapter(Integer.parseInt(config.getListViewType()));
        recyclerView.addOnItemTouchListener(new RecyclerTapListener(context, new RecyclerTapListener.OnItemTapListener() {
            @Override
            public void onItemClick(View view, int position) {
                Intent intent = new Intent(context, ActViewPost.class);
                intent.putExtra("id", posts.get(position).getId());
                // The whole post travels as JSON along with its id and comment count; parentList
                // is always "mainPost" from this screen.
                intent.putExtra("ext_json_post", Post.toJson(posts.get(position)).toString());
                intent.putExtra("parentList", "mainPost");
                intent.putExtra("commentCount", posts.get(position).getCommentCount());
                startActivity(intent);
            }
        }));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This also runs right after onCreate, so the first fill of the list happens here rather
        // than in onCreate.
        posts.clear();
        // With nothing stored, the empty string is what Post.fromJsonList receives.
        posts.addAll(Post.fromJsonList(PrefStore.getString(context, "pref_jsonfav", "")));
        adapter.notifyDataSetChanged();
        // The empty message follows the list size after every reload.
        emptyLayout.setVisibility(posts.size() == 0 ? View.VISIBLE : View.GONE);
    }

    /**
     * The same type-to-layout mapping as ActFilter and ActSearch: 6 is a two-column grid, 7 a
     * two-span staggered grid, the rest vertical lists.
     */
    private void setupAdapter(int listViewType) {
        // Type 1 and every unlisted value fall through to PostOneAdapter.
        switch (listViewType) {
            case 2:
                adapter = new PostThreeAdapter(context, posts);
                break;
            case 3:
                adapter = new PostAdapterWide(context, posts);
                break;
            case 4:
                adapter = new PostSixAdapter(context, posts);
                break;
            case 5:
                adapter = new PostFourAdapter(context, posts);
                break;
            case 6:
                adapter = new PostFiveAdapter(context, posts);
                break;
            case 7:
                adapter = new PostSevenAdapter(context, posts);
                break;
            case 8:
                adapter = new PostEightAdapter(context, posts);
                break;
            default:
                adapter = new PostOneAdapter(context, posts);
                break;
        }
        // Only types 6 and 7 use grids; every adapter, whatever its type, gets a layout manager
        // before it is attached.
        if (listViewType == 6)
            recyclerView.setLayoutManager(new GridLayoutManager(context, 2));
        else if (listViewType == 7)
            recyclerView.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
        else
            recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setAdapter(adapter);
    }
}
