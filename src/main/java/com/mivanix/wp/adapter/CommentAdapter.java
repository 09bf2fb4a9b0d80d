/*
 * Binds comments to a RecyclerView and lets the user answer one through a dialog that sends the
 * reply over HTTP. Binding a row draws a letter avatar from the author's first character and
 * formats the date through the settings. For a comment with a parent, it looks the parent up in
 * the local category database and shows a shortened quote of it. The reply button opens
 * showReplyDialog, which checks the input and sends a GET request; the outcome is reported by
 * toast or snackbar. Context, settings and typefaces are static so the static view holder can read
 * them, and each constructor call replaces them for every instance.
 */
package com.mivanix.wp.adapter;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mivanix.fab_pro.FloatingActionButton;
import com.mivanix.wp.CustomeViews.view.textdrawable.TextDrawable;
import com.mivanix.wp.CustomeViews.view.textdrawable.color.ColorGenerator;
import com.mivanix.wp.R;
import com.mivanix.wp.api.ApiParser;
import com.mivanix.wp.api.ApiUrls;
import com.mivanix.wp.api.AppSettings;
import com.mivanix.wp.api.ConnectionUtils;
import com.mivanix.wp.api.network.HttpRequestTask;
import com.mivanix.wp.data.CategoryDatabase;
import com.mivanix.wp.data.Comment;
import com.mivanix.wp.prefs.PrefStore;
import com.valreria.register.model.UserInfo;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

public class CommentAdapter extends RecyclerView.Adapter {

    private List<Comment> comments;
    /**
     * Static so the static CommentViewHolder can use them. A new adapter's constructor overwrites
     * them for all instances.
     */
    private static Typeface typeface, iconTypeface;
    private static Context context;
    private static AppSettings settings;
    private View parentView;
    private boolean online;
    /**
     * Working values for the parent quote. They are rewritten on every bind of a reply, so they
     * hold only the most recently bound row's data.
     */
    private List<Comment> parentComments;
    private int parentId;
    private String replyText;
    private ColorGenerator palette = ColorGenerator.DEFAULT;


    public CommentAdapter(Context context, List<Comment> comments, View parentView) {
        this.parentView = parentView;
        this.comments = comments;
        this.context = context;
        settings = new AppSettings(context);
        this.iconTypeface = Typeface.createFromAsset(context.getAssets(), "font/fontawesome-webfont.ttf");

        typeface = settings.getTypeface();
        // online is taken from network availability once, at construction. Reply clicks use this
        // snapshot, while sending checks the network again.
        online = ConnectionUtils.isNetworkAvailable(context);
    }

    /**
     * Inflated with attachToRoot false so RecyclerView adds the row itself. The holder sets fonts
     * and the reply button's visibility once per inflated view.
     */
    public CommentViewHolder createCommentHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.list_comment, parent, false);
        return new CommentViewHolder(view);
    }

    /**
     * Fills one row and sets the reply button's click handler. The final position is captured by
     * the listener and used when the button is clicked.
     */
    public void bindComment(final CommentViewHolder holder, final int position) {

        // An empty author name gives an avatar without a letter.
        String letter = comments.get(position).getAuthor().isEmpty() ? "" : String.valueOf(comments.get(position).getAuthor().charAt(0));

        // Builds a 100 by 100 avatar in the settings typeface. For example, an author starting
        // with k gets the letter k. The colour is picked from the palette on each bind and is not
        // stored with the comment.
        TextDrawable drawable = TextDrawable.builder().beginConfig()
                .useFont(typeface).width(100).height(100).endConfig().build(letter, palette.nextColor());

        holder.avatar.setImageDrawable(drawable);
        holder.author.setText(comments.get(position).getAuthor());
        holder.date.setText(settings.formatContent(comments.get(position).getDate()));
        holder.content.setText(comments.get(position).getContent());
        // A parent id of 0 marks a top-level comment, so the quote area is hidden. Both branches
        // set the visibility because a recycled row may come from the other state.
        if (comments.get(position).getParentId() == 0) {
            holder.replyLayout.setVisibility(View.GONE);
            holder.content.setText(comments.get(position).getContent());
            parentId = 0;
        } else {
            holder.replyLayout.setVisibility(View.VISIBLE);
            parentId = comments.get(position).getParentId();
            CategoryDatabase categoryDatabase = new CategoryDatabase(context);
            categoryDatabase.open();
            parentComments = new ArrayList<>();
            // The parent is found through a where-clause string built from parentId, and only the
            // first match is used.
            parentComments.addAll(categoryDatabase.getComments("comment_id='" + parentId + "'"));
            categoryDatabase.close();

            if (parentComments.size() > 0) {
                // Keeps the quote short; see truncate for how many words survive.
                replyText = truncate(parentComments.get(0).getContent());
                // The quote is stored on the comment and also shown. It reads the answer-to label
                // and the parent's author, followed on a new line by the shortened parent text.
                comments.get(position).replyText = context.getResources().getString(R.string.ansTo) + " : " + parentComments.get(0).getAuthor() + "\n" + replyText;
                holder.replyContent.setText(comments.get(position).replyText);
            } else {
                // A parent id with no matching row in the database shows the removed-text label
                // instead of a quote.
                comments.get(position).replyText = context.getResources().getString(R.string.textRemoved) + "\n";
                holder.replyContent.setText(comments.get(position).replyText);
            }
        }

        // Each bind replaces the previous listener, so the click always acts on the position
        // captured here.
        holder.replyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (online) {
                    showReplyDialog(comments.get(position).getPostId(), position);
                } else showOfflineMessage();
            }
        });

    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    @Override
    public int getItemCount() {
        return comments.size();
    }

    /**
     * The snackbar is anchored to the view passed to the constructor, and its text uses the
     * settings typeface.
     */
    private void showOfflineMessage() {
        Snackbar snackbar = Snackbar.make(parentView, context.getResources().getString(R.string.offline_mode), Snackbar.LENGTH_LONG);
        ((TextView) snackbar.getView().findViewById(R.id.snackbar_text)).setTypeface(typeface);
        snackbar.show();
    }

    /**
     * Splits on single spaces and appends each word with a trailing space, stopping at index 5.
     * "..." is added when there are six or more words. For example, "a b c d e f g" gives "a b c d
     * e f ..." and "a b c" gives "a b c " with a trailing space. Consecutive spaces produce empty
     * words, and these still count toward the six.
     */
    public String truncate(String content) {
        String text = "";
        String words[] = content.split(" ");
        for (int i = 0; i < words.length; i++) {
            text += words[i] + " ";
            if (i == 5) {
                text += "...";
                break;
            }
        }
        return text;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindComment((CommentViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createCommentHolder(parent, viewType);
    }

    /**
     * Static holder that reads the typeface and settings from the adapter's static fields, so an
     * adapter must be constructed before any holder is.
     */
    public static class CommentViewHolder extends RecyclerView.ViewHolder {

        ImageView avatar;
        TextView author;
        TextView date;
        TextView content;
        TextView replyContent;
        FloatingActionButton replyButton;
        RelativeLayout replyLayout;

        CommentViewHolder(View itemView) {
            super(itemView);

            this.author = (TextView) itemView.findViewById(R.id.textView_comment_author);
            this.date = (TextView) itemView.findViewById(R.id.textView_comment_date);
            this.content = (TextView) itemView.findViewById(R.id.textView_CommentContent);
            this.replyContent = (TextView) itemView.findViewById(R.id.textView_ReplayCommentContent);
            this.replyButton = (FloatingActionButton) itemView.findViewById(R.id.fab_replayIcon);
            this.avatar = (ImageView) itemView.findViewById(R.id.show_letter_author);
            this.replyLayout = (RelativeLayout) itemView.findViewById(R.id.replay_layout_comment);

            this.author.setTypeface(typeface);
            this.date.setTypeface(typeface);
            this.content.setTypeface(typeface);
            this.replyContent.setTypeface(typeface);

            // Decided once per holder, not on each bind. INVISIBLE keeps the button's space in the
            // layout when comments are disabled.
            if (settings.isCommentsEnabled()) replyButton.setVisibility(View.VISIBLE);
            else replyButton.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Builds the reply dialog for the comment at position. The id of that comment becomes the
     * parent of the new comment, and postId goes into the submit URL.
     */
    public void showReplyDialog(final int postId, final int position) {
        final int parentCommentId = comments.get(position).getId();

        final Dialog dialog = new Dialog(CommentAdapter.context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dlg_comment);
        // Not cancelable, so only the send and cancel buttons close it.
        dialog.setCancelable(false);

        Button btnSend, btnCancel;
        final EditText etName, etEmail, etComment;
        TextInputLayout nameLayout, emailLayout, textLayout;

        btnSend = (Button) dialog.findViewById(R.id.button_comment_send);
        btnCancel = (Button) dialog.findViewById(R.id.button_comment_cancel);
        etName = (EditText) dialog.findViewById(R.id.editText_comment_dialog_name);
        nameLayout = (TextInputLayout) dialog.findViewById(R.id.input_layout_name);
        etEmail = (EditText) dialog.findViewById(R.id.editText_comment_dialog_email);
        emailLayout = (TextInputLayout) dialog.findViewById(R.id.input_layout_email);
        etComment = (EditText) dialog.findViewById(R.id.editText_comment_dialog_commentContent);
        textLayout = (TextInputLayout) dialog.findViewById(R.id.input_layout_textLongMessage);

        // a logged-in user's name and e-mail come from the stored login info and are hidden
        if (PrefStore.getBoolean(CommentAdapter.context, "pref_islogin", PrefStore.defaultLoggedIn)) {
            UserInfo userInfo = UserInfo.parse(PrefStore.getString(CommentAdapter.context, "pref_infologin", ""));
            // First and last name are joined with a comma. Empty names give just ",", which fails
            // the three-character name check.
            etName.setText(userInfo.getFirstName() + "," + userInfo.getLastName());
            etEmail.setText(userInfo.getEmail());
            etName.setVisibility(View.GONE);
            etEmail.setVisibility(View.GONE);
        }
        TextView title = (TextView) dialog.findViewById(R.id.textView_dlg_title);
        title.setText(CommentAdapter.context.getResources().getString(R.string.ansTo) + " : " + comments.get(position).getAuthor());
        title.setTypeface(typeface);
        dialog.setTitle(": " + title.getText());

        nameLayout.setTypeface(typeface);
        emailLayout.setTypeface(typeface);
        textLayout.setTypeface(typeface);
        btnSend.setTypeface(typeface);
        btnCancel.setTypeface(typeface);
        etName.setTypeface(typeface);
        etEmail.setTypeface(typeface);
        etComment.setTypeface(typeface);


        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        btnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String name = etName.getText().toString();
                String email = etEmail.getText().toString();
                String message = etComment.getText().toString();

                // Checks run in order: name, e-mail, text, then network. The first failure shows
                // its message and returns, leaving the dialog open for correction.
                if (name.length() < 3) {
                    Toast.makeText(CommentAdapter.context, CommentAdapter.context.getResources().getString(R.string.incorrectName), Toast.LENGTH_SHORT).show();
                    return;
                }

                if (!isValidEmail(email)) {
                    Toast.makeText(CommentAdapter.context, CommentAdapter.context.getResources().getString(R.string.incorrectEmail), Toast.LENGTH_SHORT).show();
                    return;
                }

                if (message.length() < 3) {
                    Toast.makeText(CommentAdapter.context, CommentAdapter.context.getResources().getString(R.string.incorrectText), Toast.LENGTH_SHORT).show();
                    return;
                }

                if (!ConnectionUtils.isNetworkAvailable(CommentAdapter.context)) {
                    showOfflineMessage();
                    return;
                }

                // The reply is sent as parameters of a GET URL built by ApiUrls. parentCommentId
                // is what makes it an answer to the chosen comment.
                String url = ApiUrls.getSubmitCommentUrl(postId, name, email, "url", message, parentCommentId, 0, "", "");

                HttpRequestTask httpRequestTask = new HttpRequestTask(CommentAdapter.context, url, "GET");
                httpRequestTask.listener = new HttpRequestTask.ResponseListener() {
                    @Override
                    public void onSuccess(Object sender, String data, int resultCode) {
                        if (resultCode == HttpURLConnection.HTTP_OK) {
                            // resultSend stays 0 if parsing throws, so a body that cannot be
                            // parsed is reported as a send error. Only a parsed value of 1 counts
                            // as success.
                            int resultSend = 0;
                            try {
                                resultSend = ApiParser.parseResultCode(data);
                            } catch (Exception e) {
                            }
                            if (resultSend == 1)
                                Toast.makeText(CommentAdapter.context, CommentAdapter.context.getResources().getString(R.string.sendSuccessfully), Toast.LENGTH_SHORT).show();
                            else
                                Toast.makeText(CommentAdapter.context, CommentAdapter.context.getResources().getString(R.string.sendError), Toast.LENGTH_SHORT).show();
                        } else
                            Toast.makeText(CommentAdapter.context, String.format("%s %s", String.valueOf(resultCode), CommentAdapter.context.getResources().getString(R.string.internet_error)), Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onError(Object sender, Exception e, int resultCode) {
                        // 1000 marks a missing connection
                        if (resultCode == 1000) {
                            showOfflineMessage();
                        } else
                            Toast.makeText(CommentAdapter.context, String.format("%s %s", String.valueOf(resultCode), CommentAdapter.context.getResources().getString(R.string.internet_error)), Toast.LENGTH_SHORT).show();
                    }
                };
                httpRequestTask.execute();
                // Dismissed right after execute is called, so the outcome is reported only through
                // toasts or the snackbar, never in the dialog.
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Accepts any text of at least four characters that contains an @ anywhere. For example,
     * "a@bc" passes, while "abcd" (no @) and "a@b" (too short) fail.
     */
    private boolean isValidEmail(String email) {

        int len = email.length();
        if (len >= 4) {
            boolean hasAt = false;
            for (int i = 0; i < len; i++) {
                if (String.valueOf(email.charAt(i)).equals("@"))
                    hasAt = true;
            }
            return hasAt;
        } else return false;

    }
}
