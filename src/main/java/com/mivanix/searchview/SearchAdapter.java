/*
 * Builds the suggestion rows by reading the whole history from the database on every filter call
 * and then appending the suggestions. Both sources go through addMatch, which keeps an item only
 * if its lowercased text contains the key and that text has not already been taken. The history
 * therefore wins over a suggestion with the same text. SearchView calls filter on open and on each
 * edit and pushes its text colour through setTextColor. Clicks report the row's index in the
 * current results.
 */
package com.mivanix.searchview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mivanix.wp.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The rows under a SearchView: the search history (newest first) followed by the given
 * suggestions. While the user types, only rows containing the typed text are shown; with no text
 * only the history is. Each row is a TextView R.id.textView_item_text in the given typeface.
 */
public class SearchAdapter extends RecyclerView.Adapter<SearchAdapter.ResultViewHolder> {

    private final SearchHistory history;
    private final List<SearchItem> suggestions;
    private final List<SearchItem> results = new ArrayList<>();
    private final Typeface typeface;
    private OnItemClickListener onItemClickListener;
    private int textColor = Color.DKGRAY;

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    public SearchAdapter(Context context, List<SearchItem> suggestions, Typeface typeface) {
        this.history = new SearchHistory(context);
        this.suggestions = suggestions;
        this.typeface = typeface;
        // Fills the rows before the first layout; an empty key shows the whole history, because
        // every text contains "".
        filter("");
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    void setTextColor(int color) {
        this.textColor = color;
        notifyDataSetChanged();
    }

    /** Rebuilds the rows for the typed text, reading the history again. */
    void filter(CharSequence text) {
        // Key and items are compared in the default locale's lower case, so matching ignores case.
        // For example, key "ca" with history "Cat", "cart" and suggestions "car", "cat" gives Cat,
        // cart, car; "cat" is dropped as already seen.
        String key = text == null ? "" : text.toString().trim().toLowerCase(Locale.getDefault());
        List<String> seen = new ArrayList<>();
        results.clear();
        for (SearchItem item : history.getAllItems()) {
            addMatch(item, key, seen);
        }
        if (!key.isEmpty()) {
            for (SearchItem item : suggestions) {
                addMatch(item, key, seen);
            }
        }
        notifyDataSetChanged();
    }

    /**
     * seen holds lowercased texts, so "Cat" and "cat" collapse into the first one met; a null item
     * text would throw here.
     */
    private void addMatch(SearchItem item, String key, List<String> seen) {
        String itemText = item.getText().toLowerCase(Locale.getDefault());
        if (itemText.contains(key) && !seen.contains(itemText)) {
            seen.add(itemText);
            results.add(item);
        }
    }

    @Override
    public ResultViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.search_item, parent, false);
        return new ResultViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ResultViewHolder holder, int position) {
        holder.text.setText(results.get(position).getText());
        holder.text.setTextColor(textColor);
        // With a null typeface the row keeps the typeface from the search_item layout.
        if (typeface != null) {
            holder.text.setTypeface(typeface);
        }
    }

    @Override
    public int getItemCount() {
        return results.size();
    }

    class ResultViewHolder extends RecyclerView.ViewHolder {
        final TextView text;

        ResultViewHolder(View view) {
            super(view);
            text = (TextView) view.findViewById(R.id.textView_item_text);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getAdapterPosition is NO_POSITION while a notifyDataSetChanged is pending,
                    // so a click landing then is dropped instead of reporting a stale index.
                    if (onItemClickListener != null && getAdapterPosition() != RecyclerView.NO_POSITION) {
                        onItemClickListener.onItemClick(v, getAdapterPosition());
                    }
                }
            });
        }
    }
}
