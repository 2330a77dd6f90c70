/*
 * Serves either the search panel or the search bar, and forwards only key-down presses of enter or
 * search to that view's submitQuery.
 */
package cn.belrotor.fmquicksearch.ui;

import android.view.KeyEvent;
import android.view.View;

/**
 * Submits the query on enter or search in the query box.
 */
public class QueryKeyListener implements View.OnKeyListener {
    private final SearchView searchView;
    private final WidgetSearchView widgetView;

    public QueryKeyListener(SearchView view) {
        searchView = view;
        widgetView = null;
    }

    public QueryKeyListener(WidgetSearchView view) {
        searchView = null;
        widgetView = view;
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Key-up events and all other keys return false, so they reach the query box as usual,
        // typing included. For the two keys, the view's answer decides whether the event is
        // consumed.
        if (event.getAction() != KeyEvent.ACTION_DOWN
                || (keyCode != KeyEvent.KEYCODE_ENTER && keyCode != KeyEvent.KEYCODE_SEARCH)) {
            return false;
        }
        return searchView != null ? searchView.submitQuery(keyCode) : widgetView.submitQuery(keyCode);
    }
}
