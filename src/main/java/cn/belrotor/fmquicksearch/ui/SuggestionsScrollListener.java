/*
 * Serves the suggestion list of either the search panel or the search bar, whichever it was built
 * with, as both its scroll listener and its suggestion listener. Every callback checks which field
 * is set and calls that view's method for the same event.
 */
package cn.belrotor.fmquicksearch.ui;

import android.widget.AbsListView;

/**
 * Hides the input method when the list is scrolled by touch, and launches, refines or long-clicks suggestions.
 */
public class SuggestionsScrollListener implements AbsListView.OnScrollListener, SuggestionListener {
    private final SearchView searchView;
    private final WidgetSearchView widgetView;

    public SuggestionsScrollListener(SearchView view) {
        searchView = view;
        widgetView = null;
    }

    public SuggestionsScrollListener(WidgetSearchView view) {
        searchView = null;
        widgetView = view;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Only a scroll that starts under the finger reacts; flings and the idle state are
        // ignored.
        if (scrollState != SCROLL_STATE_TOUCH_SCROLL) return;
        if (searchView != null) {
            searchView.hideQueryKeyboard();
        } else {
            widgetView.collapseQuery();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    @Override
    public boolean onSuggestionClicked(int position) {
        // Click results come back from the view unchanged.
        return searchView != null ? searchView.launchSuggestion(position) : widgetView.launchSuggestion(position);
    }

    @Override
    public void onSuggestionQueryRefineClicked(int position) {
        if (searchView != null) {
            searchView.onQueryRefineClicked(position);
        } else {
            widgetView.refineQuery(position);
        }
    }

    @Override
    public boolean onSuggestionLongClicked(int position) {
        return searchView != null ? searchView.onSuggestionLongClick(position)
                : widgetView.onSuggestionLongClicked(position);
    }
}
