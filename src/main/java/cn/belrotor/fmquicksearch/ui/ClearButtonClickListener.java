/*
 * Sets the search bar's query text to empty, which reaches the text's watchers like any other
 * edit.
 */
package cn.belrotor.fmquicksearch.ui;

import android.view.View;

/**
 * Empties the query of the search bar.
 */
public class ClearButtonClickListener implements View.OnClickListener {
    private final WidgetSearchView view;

    public ClearButtonClickListener(WidgetSearchView view) {
        this.view = view;
    }

    @Override
    public void onClick(View v) {
        view.queryText.setText("");
    }
}
