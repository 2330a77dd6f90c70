/*
 * Registered on the suggestion data. Each change makes the search bar show its completions again;
 * no data is passed on.
 */
package cn.belrotor.fmquicksearch.ui;

import android.database.DataSetObserver;

/**
 * Sends the new suggestions to a fullscreen input method.
 */
public class SuggestionsObserver extends DataSetObserver {
    private final WidgetSearchView view;

    public SuggestionsObserver(WidgetSearchView view) {
        this.view = view;
    }

    @Override
    public void onChanged() {
        view.showCompletions();
    }
}
