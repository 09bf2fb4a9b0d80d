/*
 * Shows the play history as a vertical list under a custom action bar and opens the player for a
 * tapped entry. onCreate first builds a localized context and settings and colours the status bar.
 * It then runs setupViews, loadPlayHistory and setupItemClick in that order, because the list view
 * must exist before an adapter is attached and taps read the items field that loadPlayHistory
 * fills. Each tap hands the entry's url, label and namePost to Act_Video as extras.
 */
package com.valreria.player;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mivanix.wp.R;
import com.mivanix.wp.api.AppSettings;
import com.mivanix.wp.api.RecyclerTapListener;
import com.mivanix.wp.custome.LocaleHelper;
import com.mivanix.wp.prefs.PrefStore;
import com.valreria.download.db.DownloadDao;
import com.valreria.download.db.DownloadItem;
import com.valreria.player.playlist.PlaylistAdapter;

import java.util.ArrayList;
import java.util.List;

public class Act_ListPlayer extends AppCompatActivity {

    Context context;
    Typeface iconTypeface;
    Typeface typeface;
    AppSettings settings;
    PrefStore playerState;
    RecyclerView recyclerView;
    /**
     * Replaced by the list loaded from the play table. Tap positions index into this list.
     */
    List<DownloadItem> items = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // The window feature must be requested before setContentView, which Android enforces by
        // throwing otherwise.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        context = this;
        LocaleHelper localeHelper = new LocaleHelper(context);
        // The localized context replaces the activity for settings and the tap listener, while
        // views and resources still come from the activity itself.
        context = localeHelper.getLocalizedContext();
        settings = new AppSettings(context);
        playerState = new PrefStore();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            // Color.parseColor throws IllegalArgumentException if the stored colour string is not
            // a valid colour.
            window.setStatusBarColor(Color.parseColor(settings.getActionBgColor()));
            getWindow().getDecorView().setLayoutDirection(localeHelper.getLayoutDirection());
        }

        setContentView(R.layout.act_listdown);

        setupViews();
        loadPlayHistory();
        setupItemClick();
    }

    private void setupItemClick() {
        // The tapped position is used directly as an index into items, the same list handed to the
        // adapter.
        recyclerView.addOnItemTouchListener(new RecyclerTapListener(context, new RecyclerTapListener.OnItemTapListener() {
            @Override
            public void onItemClick(View view, int position) {

                Intent intent = new Intent(Act_ListPlayer.this, Act_Video.class);
                // These extra keys must match the ones Act_Video reads: ext_url, ext_lable and
                // ext_namepost.
                intent.putExtra("ext_url", items.get(position).url);
                intent.putExtra("ext_lable", items.get(position).label);
                intent.putExtra("ext_namepost", items.get(position).namePost);
                startActivity(intent);

            }
        }));
    }

    private void loadPlayHistory() {
        // Opens and closes its own DAO. The empty selection loads every play row, newest first.
        DownloadDao dao = new DownloadDao(getBaseContext());
        dao.open();
        items = dao.queryPlay("");
        dao.close();
        PlaylistAdapter adapter = new PlaylistAdapter(this, R.layout.cell_adp_lstply, items);
        recyclerView.setAdapter(adapter);
    }

    void setupViews() {
        // Both typefaces must be set before setupActionBar, which applies them to the title and
        // icon views.
        typeface = settings.getTypeface();
        // The icon font draws the back and video glyphs, taken from string resources, as text.
        iconTypeface = Typeface.createFromAsset(getAssets(), "font/material2.ttf");

        setupActionBar();

        recyclerView = (RecyclerView) findViewById(R.id.list_rcv);

        LinearLayoutManager llm = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(llm);

    }

    private void setupActionBar() {

        ActionBar bar = getSupportActionBar();
        // Hides the default home and title so that only the inflated custom view fills the bar.
        bar.setDisplayShowHomeEnabled(false);
        bar.setDisplayShowCustomEnabled(true);
        bar.setDisplayShowTitleEnabled(false);

        // Inflate the custom view
        View customView = getLayoutInflater().inflate(R.layout.actionbar_main, null);
        bar.setCustomView(customView);

        // Change layout padding, So it has no inset around
        Toolbar parent = (Toolbar) customView.getParent();
        parent.setContentInsetsAbsolute(0, 0);

        TextView tvTitle = (TextView) customView.findViewById(R.id.textView_title_actionbar);
        tvTitle.setText("عضویت");
        tvTitle.setTypeface(typeface);
        tvTitle.setTextSize(15f);
        // The centre title is styled but hidden, which leaves the back control on the right and
        // the list title on the left.
        tvTitle.setVisibility(View.GONE);

        TextView tvRightIcon = (TextView) customView.findViewById(R.id.textview_menu_right_icon);
        TextView tvRightTitle = (TextView) customView.findViewById(R.id.textView_menu_right_title);

        tvRightTitle.setText(getResources().getString(R.string.back));
        tvRightTitle.setTypeface(typeface);
        tvRightTitle.setTextColor(Color.parseColor(settings.getActionTextColor()));

        tvRightIcon.setText(getResources().getString(R.string.material2_back));
        tvRightIcon.setTypeface(iconTypeface);
        tvRightIcon.setTextColor(Color.parseColor(settings.getActionTextColor()));

        LinearLayout llRight = (LinearLayout) customView.findViewById(R.id.linearLayout_right_icon);
        llRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back control behaves like the system back key.
                onBackPressed();
            }
        });

        TextView tvLeftIcon = (TextView) customView.findViewById(R.id.textview_menu_left_icon);
        TextView tvLeftTitle = (TextView) customView.findViewById(R.id.textView_menu_left_title);

        tvLeftTitle.setText(getResources().getString(R.string.str_listplayer_title));
        tvLeftTitle.setTypeface(typeface);
        tvLeftTitle.setTextColor(Color.parseColor(settings.getActionTextColor()));

        tvLeftIcon.setText(getResources().getString(R.string.material2_vedio));
        tvLeftIcon.setTypeface(iconTypeface);
        tvLeftIcon.setTextColor(Color.parseColor(settings.getActionTextColor()));
        // Only the left icon is hidden, and its title text still shows.
        tvLeftIcon.setVisibility(View.GONE);

        // Both the custom view and the bar background take the action bar colour from settings.
        customView.setBackgroundColor(Color.parseColor(settings.getActionBgColor()));
        bar.setBackgroundDrawable(new ColorDrawable(Color.parseColor(settings.getActionBgColor())));
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
