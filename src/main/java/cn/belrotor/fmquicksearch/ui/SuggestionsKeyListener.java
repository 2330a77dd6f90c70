/*
 * Forwards key-down events on the suggestions, with the selected position, to whichever view it
 * was built with. That view's handleEnterKey decides which keys it acts on, and its result tells
 * whether the key was consumed.
 */
package cn.belrotor.fmquicksearch.ui;

import android.view.KeyEvent;
import android.view.View;

/**
 * Launches the selected suggestion on enter, search or centre keys.
 */
public class SuggestionsKeyListener implements View.OnKeyListener {
    private final SearchView searchView;
    private final WidgetSearchView widgetView;

    public SuggestionsKeyListener(SearchView view) {
        searchView = view;
        widgetView = null;
    }

    public SuggestionsKeyListener(WidgetSearchView view) {
        searchView = null;
        widgetView = view;
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Other actions, such as key up, are never consumed.
        if (event.getAction() != KeyEvent.ACTION_DOWN) return false;
        if (searchView != null) {
            return searchView.handleEnterKey(searchView.getSelectedPosition(), keyCode, event);
        }
        return widgetView.handleEnterKey(widgetView.getSelectedSuggestionPosition(), keyCode, event);
    }
}
