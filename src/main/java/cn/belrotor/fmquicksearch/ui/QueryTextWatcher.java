/*
 * Reacts to every finished edit of the query box for whichever of the two views it was built with.
 * Exactly one of the two fields is set, and afterTextChanged branches on which one. The view's
 * queryTextReady flag gates the work, so edits made while it is false are skipped.
 */
package cn.belrotor.fmquicksearch.ui;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Updates the suggestions and the query background as the user types (the search bar after a
 * short delay); text set in code is ignored.
 */
public class QueryTextWatcher implements TextWatcher {
    private final SearchView searchView;
    private final WidgetSearchView widgetView;

    public QueryTextWatcher(SearchView view) {
        searchView = view;
        widgetView = null;
    }

    public QueryTextWatcher(WidgetSearchView view) {
        searchView = null;
        widgetView = view;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        boolean empty = s.length() == 0;
        if (searchView != null) {
            if (searchView.queryTextReady) {
                searchView.updateSuggestions(s.toString());
                searchView.setQueryEmpty(empty);
            }
        } else if (widgetView.queryTextReady) {
            // The bar gets no text here; it only schedules an update.
            widgetView.scheduleSuggestions();
        }
    }
}
