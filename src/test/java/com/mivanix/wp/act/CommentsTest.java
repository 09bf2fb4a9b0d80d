/*
 * Drives the comments screen against the test site: it opens ActComments for a post, fills the
 * comment dialog and checks both the rows on screen and the comments the site has stored. Every
 * test starts after PostsRun's sync step, with post 4 holding one comment on the site. Sending a
 * new comment and sending a reply both go through fill, because both use one dialog with the same
 * field ids.
 */
package com.mivanix.wp.act;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.mivanix.wp.R;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class CommentsTest extends PostsRun {

    /**
     * Starts ActComments straight from an intent rather than through the post screen, giving it
     * the post id and a comment status of "open".
     */
    ActComments comments(int postId) throws Exception {
        return (ActComments) start(new Intent(app, ActComments.class).putExtra("id", postId).putExtra("commentStatus", "open"));
    }

    /**
     * Works on whichever dialog the caller passes, normally the latest one shown. The send click
     * comes last, so all three fields already hold their values when the screen reads them.
     */
    static void fill(Dialog dialog, String name, String email, String text) {
        ((EditText) dialog.findViewById(R.id.editText_comment_dialog_name)).setText(name);
        ((EditText) dialog.findViewById(R.id.editText_comment_dialog_email)).setText(email);
        ((EditText) dialog.findViewById(R.id.editText_comment_dialog_commentContent)).setText(text);
        dialog.findViewById(R.id.button_comment_send).performClick();
    }

    @Test
    public void commentIsSentAndShownAndAReplyIsSent() throws Exception {
        openPost(4).findViewById(R.id.fab_sendcomment_actview2).performClick();
        ActComments screen = (ActComments) start(started());
        final RecyclerView rows = (RecyclerView) screen.findViewById(R.id.recyclerview_act_comments);
        // Post 4 starts with one comment on the site, so one row means the list has loaded.
        assertTrue(run(10_000, () -> rows.getAdapter().getItemCount() == 1));
        assertEquals(app.getString(R.string.comments), toolbarText(screen));
        screen.findViewById(R.id.fab_act_comments_add).performClick();
        // The text mixes #, %, & and +, so the exact comparison below shows these characters reach
        // the site unchanged.
        fill(ShadowDialog.getLatestDialog(), "Ali", "ali@example.com", "Is phone #2 waterproof? 10% off & 1+1");
        assertTrue(run(10_000, () -> rows.getAdapter().getItemCount() == 2));
        // Index 0 on the site is the seed comment, so the new comment is at index 1.
        assertEquals("Is phone #2 waterproof? 10% off & 1+1", site.posts.commentsOf(4).get(1).getString("content"));

        // The reply's parent is checked below against the comment just sent, so row 0 must be that
        // new comment: the list shows it ahead of the older seed comment.
        rowAt(rows, 0).findViewById(R.id.fab_replayIcon).performClick();
        fill(ShadowDialog.getLatestDialog(), "Reza", "reza@example.com", "Thanks Ali");
        assertTrue(run(10_000, () -> site.posts.commentsOf(4).size() == 3));
        JSONObject reply = site.posts.commentsOf(4).get(2);
        assertEquals(site.posts.commentsOf(4).get(1).getInt("id"), reply.getInt("parent"));
    }

    @Test
    public void commentWithoutAnAuthorNameIsListed() throws Exception {
        // The comment is added to the site's store before the screen opens, so the list loads it
        // together with the seed comment, which gives 2 rows.
        site.posts.comments.add(new JSONObject().put("id", 90).put("post_id", 4).put("author", "")
                .put("date", "2024-07-01 10:00:00").put("content", "No name here").put("parent", 0));
        final RecyclerView rows = (RecyclerView) comments(4).findViewById(R.id.recyclerview_act_comments);
        assertTrue(run(10_000, () -> rows.getAdapter().getItemCount() == 2));
        // Row 0 is the added comment, and its content shows even though its author is empty.
        assertEquals("No name here", ((TextView) rowAt(rows, 0).findViewById(R.id.textView_CommentContent)).getText().toString());
    }

    @Test
    public void emptyCommentIsNotSent() throws Exception {
        ActComments screen = comments(4);
        screen.findViewById(R.id.fab_act_comments_add).performClick();
        fill(ShadowDialog.getLatestDialog(), "Ali", "ali@example.com", "");
        // Waits half a second on a condition that never holds, giving any send time to reach the
        // site. The result is ignored because it can only be false.
        run(500, () -> false);
        assertEquals(app.getString(R.string.incorrectText), ShadowToast.getTextOfLatestToast());
        // The site still holds only the seed comment.
        assertEquals(1, site.posts.commentsOf(4).size());
    }
}
