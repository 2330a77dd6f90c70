/*
 * Whenever it is run, asks the search bar to show the suggestions for an empty query.
 */
package cn.belrotor.fmquicksearch.ui;

/**
 * Clears the suggestions of the search bar.
 */
public class ClearSuggestionsRunnable implements Runnable {
    private final WidgetSearchView view;

    public ClearSuggestionsRunnable(WidgetSearchView view) {
        this.view = view;
    }

    @Override
    public void run() {
        view.updateSuggestions("");
    }
}
