/*
 * Callbacks for a row position: a click, a click on its refine control, and a long click.
 */
package cn.belrotor.fmquicksearch.ui;

/**
 * Hears what the user does with the suggestion at a position.
 */
public interface SuggestionListener {
    boolean onSuggestionClicked(int position);

    void onSuggestionQueryRefineClicked(int position);

    boolean onSuggestionLongClicked(int position);
}
