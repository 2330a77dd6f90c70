/*
 * Adapts the search bar to SuggestionListener. Each event is forwarded with its row position to
 * the matching WidgetSearchView method, and the boolean results of clicks and long clicks are
 * returned unchanged.
 */
package cn.belrotor.fmquicksearch.ui;

/**
 * Launches, refines or long-clicks a suggestion of the search bar.
 */
public class SuggestionClickListener implements SuggestionListener {
    private final WidgetSearchView view;

    public SuggestionClickListener(WidgetSearchView view) {
        this.view = view;
    }

    @Override
    public boolean onSuggestionClicked(int position) {
        return view.launchSuggestion(position);
    }

    @Override
    public void onSuggestionQueryRefineClicked(int position) {
        view.refineQuery(position);
    }

    @Override
    public boolean onSuggestionLongClicked(int position) {
        return view.onSuggestionLongClicked(position);
    }
}
