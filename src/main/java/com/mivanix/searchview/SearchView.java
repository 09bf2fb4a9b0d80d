/*
 * Wraps the inflated search_view layout and drives its child views from two pieces of state,
 * isOpen and the field's text, both applied by updateVisibility. open and close change isOpen,
 * fade the shadow and rows, move focus and the keyboard, and call the open/close listener. Every
 * text change, whether typed or set, runs onQueryChanged, which refreshes the buttons, refilters
 * the adapter while open and reports the text. submit ignores blank text and closes the view
 * unless the listener handles the query.
 */
package com.mivanix.searchview;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.speech.RecognizerIntent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mivanix.wp.R;

/**
 * A search bar with a suggestions list under it. Opening it (open(), or a tap on its text field
 * or its search icon)
 * focuses the field, shows the keyboard, the suggestions and a shadow over the screen behind;
 * closing it hides them again. Typing filters the suggestions and is reported to the
 * OnQueryTextListener; the keyboard's search key submits the text to it. The microphone button,
 * when enabled, asks the system for speech input; the Activity gets the result with request code
 * SPEECH_REQUEST_CODE and passes the text back with setQuery, which submits it.
 *
 * With VERSION_TOOLBAR the bar is always shown; with any other version it is shown only while
 * open. VERSION_MARGINS_TOOLBAR_SMALL sets the bar off the edges by 8 dp (other values: no
 * margins). THEME_LIGHT draws a white bar with dark text, any other theme a dark bar with white
 * text.
 */
public class SearchView extends FrameLayout {

    /**
     * These values are only compared with ==; the host Activity must match SPEECH_REQUEST_CODE in
     * onActivityResult to receive the speech result.
     */
    public static final int VERSION_TOOLBAR = 1000;
    public static final int VERSION_MARGINS_TOOLBAR_SMALL = 2000;
    public static final int THEME_LIGHT = 3000;
    public static final int SPEECH_REQUEST_CODE = 4000;

    private final View shadowView;
    private final LinearLayout cardView;
    private final ImageView backView;
    private final EditText editText;
    private final ImageView voiceView;
    private final ImageView clearView;
    private final View dividerView;
    private final RecyclerView recyclerView;

    private SearchAdapter adapter;
    private OnQueryTextListener onQueryTextListener;
    private OnOpenCloseListener onOpenCloseListener;
    private int version = VERSION_TOOLBAR;
    private int animationDuration = 300;
    private int textColor = Color.BLACK;
    private boolean voice = true;
    private boolean divider = false;
    private String voiceText = "";
    /**
     * Only open and close change this; updateVisibility, the touch and back handlers and
     * onQueryChanged all read it.
     */
    private boolean isOpen = false;

    public interface OnQueryTextListener {
        boolean onQueryTextSubmit(String query);

        boolean onQueryTextChange(String newText);
    }

    public interface OnOpenCloseListener {
        void onClose();

        void onOpen();
    }

    public SearchView(Context context) {
        this(context, null);
    }

    public SearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.search_view, this, true);
        shadowView = findViewById(R.id.search_shadow);
        cardView = (LinearLayout) findViewById(R.id.search_card);
        backView = (ImageView) findViewById(R.id.search_back);
        editText = (EditText) findViewById(R.id.search_edit);
        voiceView = (ImageView) findViewById(R.id.search_voice);
        clearView = (ImageView) findViewById(R.id.search_clear);
        dividerView = findViewById(R.id.search_divider);
        recyclerView = (RecyclerView) findViewById(R.id.search_recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));

        shadowView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                close(true);
            }
        });
        backView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The icon is a back arrow while open and a search icon while closed, as set by
                // updateVisibility, so one tap toggles the state.
                if (isOpen) close(true);
                else open(true);
            }
        });
        clearView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing fires afterTextChanged, which hides the clear button, shows the voice
                // button if enabled and refilters the rows.
                editText.setText("");
            }
        });
        voiceView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startVoiceInput();
            }
        });
        editText.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Opens when the finger lifts; returning false lets the EditText still handle the
                // touch itself, placing the cursor and taking focus.
                if (event.getAction() == MotionEvent.ACTION_UP && !isOpen) open(true);
                return false;
            }
        });
        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Every editor action submits, whatever its actionId or event, and returning true
                // marks the action as handled.
                submit();
                return true;
            }
        });
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs after every change, including changes made by setQuery, setText and the
                // clear button.
                onQueryChanged(s.toString());
            }
        });
        // Applies the defaults: with VERSION_TOOLBAR and closed, only the bar shows, with the
        // voice button and without the clear button.
        updateVisibility();
    }

    public void setVersion(int version) {
        this.version = version;
        updateVisibility();
    }

    public void setVersionMargins(int versionMargins) {
        // For example, at density 2.0 the 8 dp margin is 16 px on every side. The cast needs the
        // card's parent to hand out FrameLayout params, or it throws.
        int margin = versionMargins == VERSION_MARGINS_TOOLBAR_SMALL ? dp(8) : 0;
        LayoutParams params = (LayoutParams) cardView.getLayoutParams();
        params.setMargins(margin, margin, margin, margin);
        cardView.setLayoutParams(params);
    }

    /** Light or dark bar; with tint the bar's icons take the text colour. */
    public void setTheme(int theme, boolean tint) {
        boolean light = theme == THEME_LIGHT;
        textColor = light ? Color.BLACK : Color.WHITE;
        cardView.setBackgroundColor(light ? Color.WHITE : Color.rgb(0x30, 0x30, 0x30));
        editText.setTextColor(textColor);
        editText.setHintTextColor(light ? Color.GRAY : Color.LTGRAY);
        dividerView.setBackgroundColor(light ? Color.LTGRAY : Color.DKGRAY);
        ImageView[] icons = {backView, voiceView, clearView};
        for (ImageView icon : icons) {
            // SRC_IN keeps each icon's shape and alpha but paints it in the text colour; without
            // tint, any earlier filter is removed.
            if (tint) icon.setColorFilter(textColor, PorterDuff.Mode.SRC_IN);
            else icon.clearColorFilter();
        }
        // setAdapter pushes the colour as well, so setTheme and setAdapter work in either order.
        if (adapter != null) adapter.setTextColor(textColor);
    }

    public void setTypeface(Typeface typeface) {
        editText.setTypeface(typeface);
    }

    public void setHint(int resId) {
        editText.setHint(resId);
    }

    public void setTextSize(int sizeSp) {
        editText.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeSp);
    }

    public void setDivider(boolean divider) {
        this.divider = divider;
        updateVisibility();
    }

    public void setVoice(boolean voice) {
        this.voice = voice;
        updateVisibility();
    }

    public void setVoiceText(String text) {
        this.voiceText = text;
    }

    public void setAnimationDuration(int duration) {
        this.animationDuration = duration;
    }

    public void setShadowColor(int color) {
        shadowView.setBackgroundColor(color);
    }

    public void setOnQueryTextListener(OnQueryTextListener listener) {
        this.onQueryTextListener = listener;
    }

    public void setOnOpenCloseListener(OnOpenCloseListener listener) {
        this.onOpenCloseListener = listener;
    }

    public void setAdapter(SearchAdapter adapter) {
        this.adapter = adapter;
        adapter.setTextColor(textColor);
        recyclerView.setAdapter(adapter);
    }

    public void open(boolean animate) {
        isOpen = true;
        // Filters for the text already in the field before the rows show, so reopening with
        // leftover text shows only the matching rows.
        if (adapter != null) adapter.filter(editText.getText());
        updateVisibility();
        // Nothing stops a second open: calling it while open fades the shadow and rows in again
        // and calls onOpen again.
        fadeIn(shadowView, animate);
        fadeIn(recyclerView, animate);
        // Focus comes first, because showSoftInput acts on the view that is to take input.
        if (!editText.hasFocus()) editText.requestFocus();
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
        if (onOpenCloseListener != null) onOpenCloseListener.onOpen();
    }

    public void close(boolean animate) {
        isOpen = false;
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // The keyboard is hidden through the field's window token before focus is cleared.
        if (imm != null) imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        editText.clearFocus();
        if (animate) {
            // The views are hidden when the fade ends, unless the search view was opened again.
            recyclerView.animate().alpha(0f).setDuration(animationDuration);
            shadowView.animate().alpha(0f).setDuration(animationDuration).withEndAction(new Runnable() {
                @Override
                public void run() {
                    updateVisibility();
                }
            });
        } else {
            updateVisibility();
        }
        // Reported at once, even while the fade is still running.
        if (onOpenCloseListener != null) onOpenCloseListener.onClose();
    }

    /** Puts the text into the field and submits it, as the keyboard's search key does. */
    public void setQuery(String query) {
        // setText triggers onQueryChanged first, so the listener gets onQueryTextChange before
        // onQueryTextSubmit for the same text.
        setText(query);
        submit();
    }

    public void setText(String text) {
        editText.setText(text);
        // Puts the cursor after the last character; for example, "cats" leaves it at index 4.
        if (text != null) editText.setSelection(editText.length());
    }

    private void submit() {
        String query = editText.getText().toString();
        // Whitespace-only text such as "  " is neither submitted nor closes the view.
        if (TextUtils.getTrimmedLength(query) == 0) {
            return;
        }
        // A listener that does not handle the query leaves the search view to close itself.
        if (onQueryTextListener == null || !onQueryTextListener.onQueryTextSubmit(query)) {
            close(true);
        }
    }

    private void onQueryChanged(String text) {
        updateVisibility();
        // Rows are only refiltered while open; open filters again for the current text, so edits
        // made while closed still take effect.
        if (adapter != null && isOpen) adapter.filter(text);
        if (onQueryTextListener != null) onQueryTextListener.onQueryTextChange(text);
    }

    private void startVoiceInput() {
        // The result can only come back to an Activity; with any other context the tap does
        // nothing.
        if (!(getContext() instanceof Activity)) return;
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        intent.putExtra(RecognizerIntent.EXTRA_PROMPT, voiceText);
        // Asks for a single free-form recognition result, prompting with voiceText.
        intent.putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, 1);
        try {
            ((Activity) getContext()).startActivityForResult(intent, SPEECH_REQUEST_CODE);
        } catch (ActivityNotFoundException e) {
            // When no app can handle speech recognition, the voice button is hidden.
            voiceView.setVisibility(GONE);
        }
    }

    private void updateVisibility() {
        boolean hasText = editText.length() > 0;
        // The card stays visible for VERSION_TOOLBAR and otherwise only while open. The clear and
        // voice buttons exclude each other: text shows clear, no text shows voice if it is
        // enabled.
        cardView.setVisibility(version == VERSION_TOOLBAR || isOpen ? VISIBLE : GONE);
        shadowView.setVisibility(isOpen ? VISIBLE : GONE);
        recyclerView.setVisibility(isOpen ? VISIBLE : GONE);
        dividerView.setVisibility(isOpen && divider ? VISIBLE : GONE);
        clearView.setVisibility(hasText ? VISIBLE : GONE);
        voiceView.setVisibility(voice && !hasText ? VISIBLE : GONE);
        backView.setImageResource(isOpen ? R.drawable.abc_ic_ab_back_material : android.R.drawable.ic_menu_search);
    }

    private void fadeIn(View view, boolean animate) {
        if (animate) {
            // Starts from transparent so the fade always runs its full length.
            view.setAlpha(0f);
            view.animate().alpha(1f).setDuration(animationDuration);
        } else {
            // Cancelling stops a running fade-out from close, which would otherwise carry the view
            // back to transparent after its alpha is set to 1.
            view.animate().cancel();
            view.setAlpha(1f);
        }
    }

    private int dp(int value) {
        // For example, 8 dp at density 1.5 is 12 px.
        return Math.round(value * getResources().getDisplayMetrics().density);
    }
}
