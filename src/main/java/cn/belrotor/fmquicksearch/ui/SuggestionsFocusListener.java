/*
 * Holds either a search panel or a search bar, never both, and reacts only when the suggestions
 * gain focus. The panel then hides its keyboard, and the bar collapses its query.
 */
package cn.belrotor.fmquicksearch.ui;

import android.view.View;

/**
 * Hides the input method when the suggestions take focus.
 */
public class SuggestionsFocusListener implements View.OnFocusChangeListener {
    private final SearchView searchView;
    private final WidgetSearchView widgetView;

    public SuggestionsFocusListener(SearchView view) {
        searchView = view;
        widgetView = null;
    }

    public SuggestionsFocusListener(WidgetSearchView view) {
        searchView = null;
        widgetView = view;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Losing focus does nothing.
        if (!hasFocus) return;
        if (searchView != null) {
            searchView.hideQueryKeyboard();
        } else {
            widgetView.collapseQuery();
        }
    }
}
