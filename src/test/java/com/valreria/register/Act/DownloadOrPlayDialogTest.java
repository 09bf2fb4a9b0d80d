/*
 * Shows a DownloadOrPlayDialog for a video item over a bare Robolectric activity. It checks that
 * the play text uses the video string resource, that tapping it calls the listener's onPlay and
 * that the dialog then closes.
 */
package com.valreria.register.Act;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.widget.TextView;

import com.mivanix.wp.R;
import com.valreria.download.DownloadItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DownloadOrPlayDialogTest {
    /**
     * Records the listener's calls in order. One play tap must leave exactly "play", so a download
     * call or a second callback would change the string.
     */
    final StringBuilder chosen = new StringBuilder();

    /**
     * Builds and shows a dialog for one fixed item whose type is the only value the caller varies,
     * then returns it still showing.
     */
    private DownloadOrPlayDialog show(String type) {
        Activity activity = Robolectric.setupActivity(Activity.class);
        DownloadOrPlayDialog dialog = new DownloadOrPlayDialog(activity, new DownloadOrPlayDialog.DownloadPlayListener() {
            public void onDownload() {
                chosen.append("download");
            }

            public void onPlay() {
                chosen.append("play");
            }
        }, new DownloadItem("Tour", "http://127.0.0.1:1/files/tour.mp4", "1", type, ""));
        dialog.show();
        return dialog;
    }

    @Test
    public void videoOffersVideoTextsAndPlays() {
        DownloadOrPlayDialog dialog = show(DownloadItem.TYPE_VIDEO);
        TextView play = dialog.findViewById(R.id.dlg_msmeta_txt_play);
        assertEquals(dialog.getContext().getString(R.string.str_dlg_msmeta_play_v), play.getText().toString());
        play.performClick();
        // The tap must reach onPlay once and never onDownload.
        assertEquals("play", chosen.toString());
        assertFalse(dialog.isShowing());
    }
}
