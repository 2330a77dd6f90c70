/*
 * Adapts the search panel to SuggestionListener. It forwards each row position to the matching
 * SearchView method and returns its click and long-click results unchanged.
 */
package cn.belrotor.fmquicksearch.ui;

/**
 * Launches, refines or long-clicks a suggestion of the search panel.
 */
public class SuggestionsClickListener implements SuggestionListener {
    private final SearchView view;

    public SuggestionsClickListener(SearchView view) {
        this.view = view;
    }

    @Override
    public boolean onSuggestionClicked(int position) {
        return view.launchSuggestion(position);
    }

    @Override
    public void onSuggestionQueryRefineClicked(int position) {
        view.onQueryRefineClicked(position);
    }

    @Override
    public boolean onSuggestionLongClicked(int position) {
        return view.onSuggestionLongClick(position);
    }
}
