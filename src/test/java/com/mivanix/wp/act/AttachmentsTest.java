/*
 * Opens posts through PostsRun, taps their attachment rows and checks which screen or dialog each
 * one leads to, then drives the gallery pager and its thumbnail strip with synthetic touches. Each
 * started() call takes the intent recorded by the tap before it, so taps and started() calls must
 * stay paired and in order.
 */
package com.mivanix.wp.act;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Gallery;

import com.mivanix.wp.R;
import com.valreria.download.DownloadDialogFragment;
import com.valreria.register.Act.DownloadOrPlayDialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

/** Each attachment type opens its screen; the gallery, content page and web page open. */
public class AttachmentsTest extends PostsRun {

    static RecyclerView attachments(ActViewPost screen) {
        return (RecyclerView) screen.findViewById(R.id.act_view_rcv_cf);
    }

    @Test
    public void textLinkAndPageOpenTheContentAndWebPages() throws Exception {
        ActViewPost screen = openPost(2);
        // Row 0 of post 2 has to open Act_ShowContent; that screen is then started by hand to
        // check its title and the HTML it loads.
        tap(attachments(screen), 0);
        Intent text = started();
        assertEquals(Act_ShowContent.class.getName(), text.getComponent().getClassName());
        Act_ShowContent content = (Act_ShowContent) start(text);
        assertEquals("Reading notes", toolbarText(content));
        assertTrue(shadowOf((WebView) content.findViewById(R.id.act_show_content_webview))
                .getLastLoadDataWithBaseURL().data.contains("Read slowly"));
        tap(attachments(screen), 1);
        Act_Webview link = (Act_Webview) start(started());
        assertEquals(site.getBaseUrl() + "/?p=4", shadowOf((WebView) link.findViewById(R.id.actWebview)).getLastLoadedUrl());
        tap(attachments(screen), 2);
        // For the page row, only the URL extra is checked; no screen is started.
        assertEquals(site.getBaseUrl() + "/?page_id=201", started().getStringExtra(Act_Webview.urlExtraKey));
    }

    @Test
    public void mediaOpensDownloadOrPlayAndFileOpensTheDownloadDialog() throws Exception {
        tap(attachments(openPost(7)), 0);
        assertTrue(ShadowDialog.getLatestDialog() instanceof DownloadOrPlayDialog);
        // Pressing play has to start an activity whose ext_lable extra is the attachment's label.
        ShadowDialog.getLatestDialog().findViewById(R.id.dlg_msmeta_txt_play).performClick();
        assertEquals("Episode one", started().getStringExtra("ext_lable"));
        ActViewPost screen = openPost(3);
        tap(attachments(screen), 0);
        // The download dialog fragment is not there right after the tap, so the test polls the
        // fragment manager for up to 5 s instead of checking once.
        assertTrue(run(5_000, () -> {
            for (Fragment f : screen.getSupportFragmentManager().getFragments())
                if (f instanceof DownloadDialogFragment) return true;
            return false;
        }));
    }

    @Test
    public void galleryImageOpensTheGalleryWithThePostsImages() throws Exception {
        ActViewPost screen = openPost(4);
        ViewPager pager = (ViewPager) screen.findViewById(R.id.view_pager_actview);
        // The click waits until the pager has an adapter and a first child.
        assertTrue(run(5_000, () -> pager.getAdapter() != null && pager.getChildCount() > 0));
        pager.getChildAt(0).performClick();
        Intent intent = started();
        // shown: the strip's setSelection is the platform's (pom.xml's robolectric.useRealSpinnerSelection)
        ActGallery gallery = (ActGallery) start(intent);
        ViewPager images = (ViewPager) gallery.findViewById(R.id.actgallery_view_pager);
        Gallery strip = (Gallery) gallery.findViewById(R.id.actgallery_gallery);
        assertEquals(intent.getStringArrayListExtra("images").size(), images.getAdapter().getCount());
        // A right-to-left drag from x 600 to 100 moves to image 1, and the strip's selection has
        // to follow.
        swipe(images, 600, 100);
        assertTrue(run(5_000, () -> images.getCurrentItem() == 1 && strip.getSelectedItemPosition() == 1));
        View first = strip.getChildAt(0);
        // The same start and end point makes this a tap on the strip's first thumbnail, which has
        // to bring both back to item 0.
        swipe(strip, first.getLeft() + first.getWidth() / 2, first.getLeft() + first.getWidth() / 2);
        // the strip's fling posts itself again at once, which idleFor runs without moving the clock:
        // a task at a time here, a frame apart
        for (int i = 0; i < 1000 && !(images.getCurrentItem() == 0 && strip.getSelectedItemPosition() == 0); i++) {
            ShadowSystemClock.advanceBy(Duration.ofMillis(16));
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        assertEquals(0, strip.getSelectedItemPosition());
        assertEquals(0, images.getCurrentItem());
    }

    /** A finger from fromX to toX across the middle of a view (a tap when they are the same). */
    static void swipe(View view, int fromX, int toX) {
        long t = SystemClock.uptimeMillis();
        // Events run along the vertical middle; for example, from 600 to 100 the five moves land
        // at 500, 400, 300, 200 and 100, 20 ms apart, and the up comes at 120 ms.
        int y = view.getHeight() / 2;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, y, 0));
        for (int i = 1; i <= 5; i++)
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, MotionEvent.ACTION_MOVE, fromX + (toX - fromX) * i / 5, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, toX, y, 0));
    }
}
