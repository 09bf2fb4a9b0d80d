/*
 * Shows a list of image URLs from the intent as a swipeable, zoomable pager together with a
 * Gallery strip, under a title bar holding the intent's title and a close button. The pager and
 * the strip are kept in step: a selection in either goes through scrollToPage, which posts one
 * runnable that moves both to the same index. Each pager page is inflated on demand, loaded by
 * Picasso and registered with the pager by position so it can be removed later.
 */
package com.mivanix.wp.act;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.mivanix.wp.CustomeViews.view.HamiViewPager.HamiViewPager;
import com.mivanix.wp.CustomeViews.view.HamiViewPager.PageContainer;
import com.mivanix.wp.CustomeViews.view.TouchView.HamiTouchImageView;
import com.mivanix.wp.R;
import com.mivanix.wp.adapter.GalleryAdapter;
import com.mivanix.wp.api.AppSettings;
import com.mivanix.wp.custome.LocaleHelper;

import java.util.ArrayList;
import java.util.List;

public class ActGallery extends FragmentActivity implements ViewPager.OnPageChangeListener, AdapterView.OnItemSelectedListener {
    private ArrayList<String> images = new ArrayList<>();
    private Gallery gallery;
    private Context context;
    private HamiViewPager viewPager;
    private Handler handler;
    private AppSettings config;
    private TextView titleView;
    private TextView closeView;
    private RelativeLayout backgroundLayout;
    private LinearLayout titleLayout;
    private Typeface typeface;

    private String title = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        context = ActGallery.this;
        LocaleHelper lh = new LocaleHelper(context);
        context = lh.getLocalizedContext();
        config = new AppSettings(context);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

            window.setStatusBarColor(Color.parseColor(config.getActionBgColor()));
            getWindow().getDecorView().setLayoutDirection(lh.getLayoutDirection());
        }

        setContentView(R.layout.act_gallery);

        this.typeface = config.getTypeface();

        // getCount reads images.size(), so the images extra must be present for the pager to work.
        images = getIntent().getStringArrayListExtra("images");
        title = getIntent().getExtras().getString("title");

        // initViews runs before setupPager and setupGallery because it assigns viewPager and
        // gallery; handler is created last but is used only from selection callbacks.
        initViews();
        setupPager();
        setupGallery();
        setupCloseButton();
        handler = new Handler();
    }

    private void setupCloseButton() {
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The close button behaves exactly like the back key.
                onBackPressed();
            }
        });
    }

    private void setupGallery() {
        gallery.setAdapter(new GalleryAdapter(context, images));
        gallery.setOnItemSelectedListener(ActGallery.this);
    }

    private void setupPager() {
        viewPager.setAdapter(new ImagePagerAdapter(images));
        viewPager.setOnPageChangeListener(ActGallery.this);
    }

    private void setupViewPager(HamiViewPager.TransitionEffect effect) {
        viewPager = (HamiViewPager) findViewById(R.id.actgallery_view_pager);
        viewPager.setTransitionEffect(effect);
        // The page margin is in pixels and sets the gap between adjacent pages.
        viewPager.setPageMargin(30);
    }

    private void initViews() {
        setupViewPager(HamiViewPager.TransitionEffect.Tablet);
        gallery = (Gallery) findViewById(R.id.actgallery_gallery);
        titleLayout = (LinearLayout) findViewById(R.id.linearlayout_ActGallery);
        titleView = (TextView) findViewById(R.id.textview_ActGallery_Title);
        backgroundLayout = (RelativeLayout) findViewById(R.id.actgallery_background);
        closeView = (TextView) findViewById(R.id.textview_ActGallery_close);

        Typeface material_font = Typeface.createFromAsset(ActGallery.this.getAssets(), "font/material.ttf");

        titleView.setTypeface(typeface);
        closeView.setTypeface(material_font);

        titleView.setText(title);
        closeView.setText(R.string.material_close);

        titleView.setTextColor(Color.parseColor(config.getActionTextColor()));
        closeView.setTextColor(Color.parseColor(config.getActionTextColor()));
        // The page background is fixed to the white resource color, while the title bar takes the
        // configured action color.
        backgroundLayout.setBackgroundColor(getResources().getColor(R.color.white));
        titleLayout.setBackgroundColor(Color.parseColor(config.getActionBgColor()));
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        scrollToPage(position);
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    /**
     * Posting defers both updates until the current selection callback returns. Setting the widget
     * that already shows this index reports no new selection, since ViewPager and Gallery report
     * only a change, so the two listeners do not call each other endlessly.
     */
    private void scrollToPage(final int position) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                gallery.setSelection(position);
                viewPager.setCurrentItem(position);
            }
        });
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        scrollToPage(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    /**
     * Builds one page per image URL; the imageView and currentView fields hold only the most
     * recently created page.
     */
    private class ImagePagerAdapter extends PagerAdapter {
        List<String> images;
        HamiTouchImageView imageView;
        LayoutInflater inflater;
        View currentView;

        public ImagePagerAdapter(List<String> images) {
            this.images = images;
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // The pager may wrap a page in a PageContainer, so the returned page view is matched
            // against the container's first child instead of the container itself.
            if (view instanceof PageContainer) {
                return ((PageContainer) view).getChildAt(0) == object;
            } else {
                return view == object;
            }
        }

        @Override
        public int getCount() {
            return images.size();
        }


        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            this.currentView = inflater.inflate(R.layout.fragment_main_zoom, null);
            this.imageView = (HamiTouchImageView) currentView.findViewById(R.id.imageView_zoomable);
            this.imageView.setVisibility(View.VISIBLE);

            // If Picasso throws while starting the load, the page stays in place with its image
            // hidden.
            try {
                Picasso.with(context).load(images.get(position)).into(imageView);
            } catch (Exception ex) {
                imageView.setVisibility(View.INVISIBLE);
            }

            container.addView(currentView, ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);

            // Registering the page by position lets destroyItem look it up by index instead of
            // using the object argument.
            viewPager.setPageView(currentView, position);

            return this.currentView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the view recorded for this position through setPageView, not the object
            // passed in.
            container.removeView(viewPager.getPageView(position));
        }
    }
}
