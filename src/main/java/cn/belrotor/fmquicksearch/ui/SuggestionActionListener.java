package cn.belrotor.fmquicksearch.ui;

/**
 * Refines or long-clicks a suggestion of the search bar.
 */
public class SuggestionActionListener extends SuggestionClickListener {

    public SuggestionActionListener(WidgetSearchView view) {
        super(view);
    }
}
