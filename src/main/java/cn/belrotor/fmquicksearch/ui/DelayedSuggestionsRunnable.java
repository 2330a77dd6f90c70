/*
 * Reads the query when it runs, not when it was posted, so a delayed run uses the latest text; an
 * empty query also gets the empty-query background.
 */
package cn.belrotor.fmquicksearch.ui;

/**
 * Shows the suggestions and the query background for the current query of the search bar.
 */
public class DelayedSuggestionsRunnable implements Runnable {
    private final WidgetSearchView view;

    public DelayedSuggestionsRunnable(WidgetSearchView view) {
        this.view = view;
    }

    @Override
    public void run() {
        String query = view.getQueryText();
        view.updateSuggestions(query);
        view.refreshQueryBackground(query.length() == 0);
    }
}
