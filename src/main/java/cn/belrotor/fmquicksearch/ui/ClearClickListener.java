/*
 * Sets the search panel's query text to empty, which reaches the text's watchers like any other
 * edit.
 */
package cn.belrotor.fmquicksearch.ui;

import android.view.View;

/**
 * Empties the query of the search panel.
 */
public class ClearClickListener implements View.OnClickListener {
    private final SearchView view;

    public ClearClickListener(SearchView view) {
        this.view = view;
    }

    @Override
    public void onClick(View v) {
        view.queryTextView.setText("");
    }
}
