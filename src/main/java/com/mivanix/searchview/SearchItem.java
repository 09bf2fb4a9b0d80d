/*
 * Holds one unchanging query text that SearchAdapter filters and shows and that SearchHistory
 * stores and reads back.
 */
package com.mivanix.searchview;

/**
 * One row of the search suggestions: a query text from the history or from the suggestions list.
 */
public class SearchItem {

    private final String text;

    public SearchItem(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
