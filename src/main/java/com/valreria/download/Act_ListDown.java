/*
 * Shows every stored download in a vertical RecyclerView under a custom action bar with a back
 * button. onCreate localizes the context, colours the status bar and inflates the layout. Then
 * setupViews finds the list before loadDownloads reads the table and attaches the adapter, so that
 * order must stay. The list is read once per creation, so changes made elsewhere appear only when
 * the activity is created again.
 */
package com.valreria.download;

import android.content.Context;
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
import com.mivanix.wp.custome.LocaleHelper;
import com.valreria.download.adapter.DownloadAdapter;
import com.valreria.download.db.DownloadDao;
import com.valreria.download.db.DownloadItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the rows of the "down" table. Each row starts, pauses, opens or deletes its download
 * through DownloadAdapter.
 */
public class Act_ListDown extends AppCompatActivity {

    Context context;
    Typeface iconTypeface;
    Typeface typeface;
    AppSettings settings;
    RecyclerView recyclerView;
    /**
     * loadDownloads replaces this with the query result, and the adapter gets that same list.
     */
    List<DownloadItem> items = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must run before setContentView, or the platform throws, so it has
        // to stay above the layout inflation.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        context = this;
        LocaleHelper localeHelper = new LocaleHelper(context);
        // From here on, context is the localized one and AppSettings is built from it; calls made
        // on the activity itself, such as getResources(), still use the activity's own
        // configuration.
        context = localeHelper.getLocalizedContext();
        settings = new AppSettings(context);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            // setStatusBarColor only takes effect when the window draws the system bar
            // backgrounds, so the flag is added first; both need Lollipop.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            // Color.parseColor throws IllegalArgumentException when the stored colour is not a
            // parseable colour string; the same holds for every parseColor call below.
            window.setStatusBarColor(Color.parseColor(settings.getActionBgColor()));
            getWindow().getDecorView().setLayoutDirection(localeHelper.getLayoutDirection());
        }

        setContentView(R.layout.act_listdown);

        setupViews();
        loadDownloads();
    }

    private void loadDownloads() {
        // Every queued, started or finished download, newest first.
        DownloadDao dao = new DownloadDao(getBaseContext());
        // The DAO is opened for this single query and closed right after it; the returned list is
        // still used after close.
        dao.open();
        items = dao.queryDownloads("");
        dao.close();
        DownloadAdapter adapter = new DownloadAdapter(this, R.layout.cell_adp_download, items);
        recyclerView.setAdapter(adapter);
    }

    void setupViews() {
        typeface = settings.getTypeface();
        iconTypeface = Typeface.createFromAsset(getAssets(), "font/material2.ttf");

        setupActionBar();

        // Without a layout manager the RecyclerView lays out no rows; loadDownloads relies on this
        // being set first.
        recyclerView = (RecyclerView) findViewById(R.id.list_rcv);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
    }

    private void setupActionBar() {
        ActionBar bar = getSupportActionBar();
        bar.setDisplayShowHomeEnabled(false);
        bar.setDisplayShowCustomEnabled(true);
        bar.setDisplayShowTitleEnabled(false);

        View customView = getLayoutInflater().inflate(R.layout.actionbar_main, null);
        bar.setCustomView(customView);

        // After setCustomView, the custom view's parent is the support Toolbar; zero content
        // insets let the custom bar span the full width instead of leaving the default start gap.
        Toolbar parent = (Toolbar) customView.getParent();
        parent.setContentInsetsAbsolute(0, 0);

        TextView tvTitle = (TextView) customView.findViewById(R.id.textView_title_actionbar);
        // This title view is hidden; the screen title is shown in the left slot below.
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
                // The right slot acts as back and closes this screen the same way the system back
                // key does.
                onBackPressed();
            }
        });

        TextView tvLeftIcon = (TextView) customView.findViewById(R.id.textview_menu_left_icon);
        TextView tvLeftTitle = (TextView) customView.findViewById(R.id.textView_menu_left_title);

        tvLeftTitle.setText(getResources().getString(R.string.str_listdown_title));
        tvLeftTitle.setTypeface(typeface);
        tvLeftTitle.setTextColor(Color.parseColor(settings.getActionTextColor()));
        tvLeftIcon.setVisibility(View.GONE);

        customView.setBackgroundColor(Color.parseColor(settings.getActionBgColor()));
        bar.setBackgroundDrawable(new ColorDrawable(Color.parseColor(settings.getActionBgColor())));
    }
}
