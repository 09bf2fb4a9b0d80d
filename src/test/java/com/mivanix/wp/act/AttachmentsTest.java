package com.mivanix.wp.act;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.webkit.WebView;

import com.mivanix.wp.R;
import com.valreria.download.DownloadDialogFragment;
import com.valreria.register.Act.DownloadOrPlayDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** Each attachment type opens its screen; the gallery, content page and web page open. */
public class AttachmentsTest extends PostsRun {

    static RecyclerView attachments(ActViewPost screen) {
        return (RecyclerView) screen.findViewById(R.id.act_view_rcv_cf);
    }

    @Test
    public void textLinkAndPageOpenTheContentAndWebPages() throws Exception {
        ActViewPost screen = openPost(2);
        tap(attachments(screen), 0);
        Intent text = started();
        assertEquals(Act_ShowContent.class.getName(), text.getComponent().getClassName());
        Act_ShowContent content = (Act_ShowContent) start(text);
        assertTrue(shadowOf((WebView) content.findViewById(R.id.act_show_content_webview))
                .getLastLoadDataWithBaseURL().data.contains("Read slowly"));
        tap(attachments(screen), 1);
        Act_Webview link = (Act_Webview) start(started());
        assertEquals(site.getBaseUrl() + "/?p=4", shadowOf((WebView) link.findViewById(R.id.actWebview)).getLastLoadedUrl());
        tap(attachments(screen), 2);
        assertEquals(site.getBaseUrl() + "/?page_id=201", started().getStringExtra(Act_Webview.urlExtraKey));
    }

    @Test
    public void mediaOpensDownloadOrPlayAndFileOpensTheDownloadDialog() throws Exception {
        tap(attachments(openPost(7)), 0);
        assertTrue(ShadowDialog.getLatestDialog() instanceof DownloadOrPlayDialog);
        ShadowDialog.getLatestDialog().findViewById(R.id.dlg_msmeta_txt_play).performClick();
        assertEquals("Episode one", started().getStringExtra("ext_lable"));
        ActViewPost screen = openPost(3);
        tap(attachments(screen), 0);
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
        assertTrue(run(5_000, () -> pager.getAdapter() != null && pager.getChildCount() > 0));
        pager.getChildAt(0).performClick();
        Intent intent = started();
        // created only: idling the looper without drawing frames, the strip and the pager keep
        // re-selecting each other (each waits for a layout that never comes)
        ActGallery gallery = Robolectric.buildActivity(ActGallery.class, intent).create().get();
        int images = intent.getStringArrayListExtra("images").size();
        assertTrue(images > 1);
        assertEquals(images, ((ViewPager) gallery.findViewById(R.id.actgallery_view_pager)).getAdapter().getCount());
    }
}
