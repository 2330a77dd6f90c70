/*
 * Row views implement this, and the adapter binds each one after moving the cursor.
 */
package cn.belrotor.fmquicksearch.ui;

import cn.belrotor.fmquicksearch.Suggestion;

/**
 * A view that shows the current row of a suggestion cursor.
 */
public interface SuggestionView {
    void bindAsSuggestion(Suggestion suggestion);
}
