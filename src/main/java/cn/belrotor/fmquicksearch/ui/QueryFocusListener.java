/*
 * Serves either the search panel or the search bar, whichever its constructor was given. The view
 * is told about every focus change. Gaining focus also shows the keyboard on the panel, or flags
 * and expands the bar.
 */
package cn.belrotor.fmquicksearch.ui;

import android.view.View;

/**
 * Shows the input method when the query box gains focus.
 */
public class QueryFocusListener implements View.OnFocusChangeListener {
    private final SearchView searchView;
    private final WidgetSearchView widgetView;

    public QueryFocusListener(SearchView view) {
        searchView = view;
        widgetView = null;
    }

    public QueryFocusListener(WidgetSearchView view) {
        searchView = null;
        widgetView = view;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (searchView != null) {
            searchView.onQueryFocusChanged(hasFocus);
            if (hasFocus) searchView.showQueryKeyboard();
        } else {
            widgetView.onQueryFocusChanged(hasFocus);
            if (hasFocus) {
                // The flag is set before expandQuery so that the expansion already sees it.
                widgetView.pendingCollapse = true;
                widgetView.expandQuery();
            }
        }
    }
}
