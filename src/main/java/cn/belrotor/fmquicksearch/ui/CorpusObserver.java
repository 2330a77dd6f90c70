/*
 * Reselects the view's current corpus whenever an observed data set changes, so an app install
 * reruns the query. selectCorpus does this work for both view types and is also called by the
 * corpus dialog listeners.
 */
package cn.belrotor.fmquicksearch.ui;

import android.database.DataSetObserver;
import android.os.Bundle;

/**
 * Searches again when the corpora change; also selects a corpus for the corpus dialogs.
 */
public class CorpusObserver extends DataSetObserver {
    private final SearchView searchView;
    private final WidgetSearchView widgetView;

    public CorpusObserver(SearchView view) {
        searchView = view;
        widgetView = null;
    }

    public CorpusObserver(WidgetSearchView view) {
        searchView = null;
        widgetView = view;
    }

    @Override
    public void onChanged() {
        // Each constructor sets exactly one of the two views; a null corpus name passes through
        // and means all corpora.
        selectCorpus(searchView, widgetView,
                searchView != null ? searchView.getCorpusName() : widgetView.getCorpusName());
    }

    /** Sets the corpus, keeps the query and updates the suggestions. */
    static void selectCorpus(SearchView searchView, WidgetSearchView widgetView, String corpusName) {
        Bundle state = new Bundle();
        state.putString("corpus", corpusName);
        if (searchView != null) {
            // The current query goes into the bundle beside the corpus name. Suggestions are then
            // asked for whatever text the view holds after restoreState.
            state.putString("query", searchView.getQueryText());
            searchView.restoreState(state);
            searchView.updateSuggestions(searchView.getQueryText());
        } else {
            state.putString("query", widgetView.getQueryText());
            widgetView.restoreState(state);
            widgetView.updateSuggestions(widgetView.getQueryText());
        }
    }
}
