/*
 * Registered on the suggestion data. Each change notification makes the search panel display its
 * completions again; no data is passed on.
 */
package cn.belrotor.fmquicksearch.ui;

import android.database.DataSetObserver;

/**
 * Sends the new suggestions to a fullscreen input method.
 */
public class SuggestionsDataObserver extends DataSetObserver {
    private final SearchView view;

    public SuggestionsDataObserver(SearchView view) {
        this.view = view;
    }

    @Override
    public void onChanged() {
        view.displayCompletions();
    }
}
