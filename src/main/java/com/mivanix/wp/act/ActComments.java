/*
 * Loads comments for one post in pages, using comments.size() as the offset. It appends each page
 * to a list that CommentAdapter shares, and stores each page in CategoryDatabase. Reaching the end
 * of the list while idle requests the next page only if the last page was full and no request is
 * running. Sending a new comment clears the list and loads again from offset 0. The loading flag
 * and lastLoadCount are the state that keeps these paths from overlapping or going past the end.
 */
package com.mivanix.wp.act;

import android.app.Dialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.mivanix.fab_pro.FloatingActionButton;
import com.mivanix.wp.R;
import com.mivanix.wp.adapter.CommentAdapter;
import com.mivanix.wp.api.ApiParser;
import com.mivanix.wp.api.ApiUrls;
import com.mivanix.wp.api.AppSettings;
import com.mivanix.wp.api.network.HttpRequestTask;
import com.mivanix.wp.custome.LocaleHelper;
import com.mivanix.wp.data.CategoryDatabase;
import com.mivanix.wp.data.Comment;
import com.mivanix.wp.prefs.PrefStore;
import com.valreria.register.model.UserInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The comments of one post ("id"), a page of pageSize at a time. Each comment can be answered
 * through CommentAdapter's reply dialog; a new comment can be added when "commentStatus" is open
 * and sending comments is enabled. Loaded comments are stored so replies can quote their parent.
 */
public class ActComments extends AppCompatActivity {

    /**
     * Page size for every request, and the count a page must reach before another page is asked
     * for.
     */
    private static int pageSize = 30;
    private Context context;
    private AppSettings config;
    private Typeface typeface;
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private CommentAdapter adapter;
    private FloatingActionButton addButton;
    /**
     * The same list instance is handed to CommentAdapter, so it must be changed in place and the
     * adapter notified afterwards, never replaced.
     */
    private List<Comment> comments = new ArrayList<>();
    private int postId;
    /**
     * Empty unless the intent carries a non-null value, which keeps the add button hidden.
     */
    private String commentStatus = "";
    /**
     * A page shorter than pageSize is the last one; loading stops a second request while one is
     * in flight.
     */
    private int lastLoadCount = 0;
    private boolean loading = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        LocaleHelper lh = new LocaleHelper(ActComments.this);
        // The localised context supplies settings, strings and the context for requests and
        // toasts.
        context = lh.getLocalizedContext();
        config = new AppSettings(context);
        // Status bar colour and layout direction are set only on Lollipop and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.parseColor(config.getActionBgColor()));
            getWindow().getDecorView().setLayoutDirection(lh.getLayoutDirection());
        }
        setContentView(R.layout.act_comments);
        typeface = config.getTypeface();

        // The extras must be present; an intent without them throws here, and a bundle without
        // "id" gives post id 0.
        postId = getIntent().getExtras().getInt("id");
        if (getIntent().hasExtra("commentStatus") && getIntent().getExtras().getString("commentStatus") != null)
            commentStatus = getIntent().getExtras().getString("commentStatus");

        // The order matters: commentStatus must be read before setupViews decides the button's
        // visibility, and setupListeners needs the views setupViews finds.
        setupViews();
        setupListeners();
        loadComments();
    }

    private void setupViews() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_act_f);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        toolbar.setBackgroundColor(Color.parseColor(config.getActionBgColor()));
        TextView title = (TextView) findViewById(R.id.toolbar_title_act_f);
        title.setTextColor(Color.parseColor(config.getActionTextColor()));
        title.setTypeface(typeface);

        recyclerView = (RecyclerView) findViewById(R.id.recyclerview_act_comments);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        // The adapter also receives the root layout, which it uses for its own dialogs and
        // messages.
        adapter = new CommentAdapter(this, comments, findViewById(R.id.act_comments_main_layout));
        recyclerView.setAdapter(adapter);

        addButton = (FloatingActionButton) findViewById(R.id.fab_act_comments_add);
        addButton.setColorNormal(Color.parseColor(config.getSearchIconColor()));
        addButton.setColorPressed(Color.parseColor(config.getSearchIconColor()));
        // The button is shown only when the post is open for comments and the settings allow
        // sending.
        if (commentStatus.equals("open") && config.isCommentsEnabled())
            addButton.setVisibility(View.VISIBLE);
        else
            addButton.setVisibility(View.GONE);
    }

    private void setupListeners() {
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showCommentDialog();
            }
        });
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Loads more only when scrolling has stopped with the last item visible, the
                // previous page was full, and no request is running. With 30 comments and the last
                // page full, index 29 visible triggers offset 30; a last page of 12 stops paging.
                if (newState == RecyclerView.SCROLL_STATE_IDLE
                        && layoutManager.findLastVisibleItemPosition() >= adapter.getItemCount() - 1
                        && lastLoadCount == pageSize && !loading) {
                    loadComments();
                }
            }
        });
    }

    /**
     * Asks the site for the next pageSize comments after the ones already shown.
     */
    private void loadComments() {
        // Set before the request starts so the scroll listener cannot start a second one
        // meanwhile.
        loading = true;
        // Offset equals the number already loaded: after two full pages it is 60. After
        // comments.clear() it is 0 again.
        HttpRequestTask task = new HttpRequestTask(context, ApiUrls.getCommentsUrl(pageSize, comments.size(), postId), "GET");
        task.listener = new HttpRequestTask.ResponseListener() {
            @Override
            public void onSuccess(Object data, String result, int statusCode) {
                // Cleared in both callbacks, whatever the result; if it stayed set, paging would
                // stop for good.
                loading = false;
                if (statusCode == 200) {
                    List<Comment> page = ApiParser.parseComments(context, result, postId);
                    comments.addAll(page);
                    // A page shorter than pageSize, including an empty one, means no more requests
                    // from scrolling.
                    lastLoadCount = page.size();
                    CategoryDatabase categoryDatabase = new CategoryDatabase(context);
                    // The database is opened and closed around each page rather than kept open.
                    categoryDatabase.open();
                    categoryDatabase.saveComments(page);
                    categoryDatabase.close();
                    adapter.notifyDataSetChanged();
                } else {
                    // Any status other than 200 counts as a failure and shows the code with the
                    // error text.
                    Toast.makeText(context, String.format("%s %s", String.valueOf(statusCode), getResources().getString(R.string.internet_error)), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(Object data, Exception e, int statusCode) {
                loading = false;
                // Status 1000 gets the offline snackbar; any other failure shows the code with the
                // error text.
                if (statusCode == 1000)
                    showOfflineSnackbar();
                else
                    Toast.makeText(context, String.format("%s %s", String.valueOf(statusCode), getResources().getString(R.string.internet_error)), Toast.LENGTH_SHORT).show();
            }
        };
        task.execute();
    }

    /**
     * The same checks as the post screen's comment dialog: a name of at least 3 characters and an
     * e-mail with '@' unless logged in, and a text of at least 3 characters. A sent comment
     * reloads the list.
     */
    private void showCommentDialog() {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dlg_comment);
        Button btnSend = (Button) dialog.findViewById(R.id.button_comment_send);
        Button btnCancel = (Button) dialog.findViewById(R.id.button_comment_cancel);
        final EditText etName = (EditText) dialog.findViewById(R.id.editText_comment_dialog_name);
        final EditText etEmail = (EditText) dialog.findViewById(R.id.editText_comment_dialog_email);
        final EditText etComment = (EditText) dialog.findViewById(R.id.editText_comment_dialog_commentContent);
        TextView title = (TextView) dialog.findViewById(R.id.textView_dlg_title);
        title.setText(getResources().getString(R.string.sendNewComment));
        title.setTypeface(typeface);
        // When logged in, name and e-mail come from stored user info and their fields are hidden,
        // and the checks below skip them.
        final boolean isLogin = PrefStore.getBoolean(context, "pref_islogin", PrefStore.defaultLoggedIn);
        if (isLogin) {
            UserInfo info = UserInfo.parse(PrefStore.getString(context, "pref_infologin", ""));
            // The stored first and last names are joined with a comma.
            etName.setText(info.getFirstName() + "," + info.getLastName());
            etEmail.setText(info.getEmail());
            etName.setVisibility(View.GONE);
            etEmail.setVisibility(View.GONE);
        }
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        btnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String name = etName.getText().toString();
                String email = etEmail.getText().toString();
                String text = etComment.getText().toString();
                // Name and e-mail checks apply only when not logged in; the text check always
                // applies.
                if (name.length() < 3 && !isLogin) {
                    Toast.makeText(context, getResources().getString(R.string.incorrectName), Toast.LENGTH_SHORT).show();
                    return;
                }
                // The e-mail needs at least 4 characters and an '@'; nothing else about its form
                // is checked.
                if ((email.length() < 4 || !email.contains("@")) && !isLogin) {
                    Toast.makeText(context, getResources().getString(R.string.incorrectEmail), Toast.LENGTH_SHORT).show();
                    return;
                }
                if (text.length() < 3) {
                    Toast.makeText(context, getResources().getString(R.string.incorrectText), Toast.LENGTH_SHORT).show();
                    return;
                }
                // The comment is sent as a GET request; the remaining arguments are fixed values
                // that do not come from the dialog.
                HttpRequestTask task = new HttpRequestTask(context, ApiUrls.getSubmitCommentUrl(postId, name, email, "url", text, 0, 0, "", ""), "GET");
                task.listener = new HttpRequestTask.ResponseListener() {
                    @Override
                    public void onSuccess(Object data, String result, int statusCode) {
                        int status = 0;
                        try {
                            // A result that cannot be parsed leaves status at 0 and is reported as
                            // a send error.
                            status = ApiParser.parseResultCode(result);
                        } catch (Exception ignored) {
                        }
                        if (status == 1) {
                            Toast.makeText(context, getResources().getString(R.string.sendSuccessfully), Toast.LENGTH_SHORT).show();
                            // Clearing first makes the next request start at offset 0, so the
                            // whole list reloads and includes the new comment.
                            comments.clear();
                            loadComments();
                        } else
                            Toast.makeText(context, getResources().getString(R.string.sendError), Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onError(Object data, Exception e, int statusCode) {
                        if (statusCode == 1000)
                            showOfflineSnackbar();
                        else
                            Toast.makeText(context, String.format("%s %s", String.valueOf(statusCode), getResources().getString(R.string.internet_error)), Toast.LENGTH_SHORT).show();
                    }
                };
                task.execute();
                // The dialog closes as soon as the request starts, so typed text is lost whatever
                // the outcome.
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    private void showOfflineSnackbar() {
        Snackbar snackbar = Snackbar.make(findViewById(R.id.act_comments_main_layout), getResources().getString(R.string.offline_mode), Snackbar.LENGTH_LONG);
        // snackbar_text is the design library's message view; it is looked up only to apply the
        // app font.
        TextView textView = (TextView) snackbar.getView().findViewById(R.id.snackbar_text);
        textView.setTypeface(typeface);
        snackbar.show();
    }
}
