/*
 * Lets SuggestionsAdapter create row views. The type count sizes the list's recycling, each
 * suggestion is mapped to a type, and the returned SuggestionView must also be a View.
 */
package cn.belrotor.fmquicksearch.ui;

import android.view.View;
import android.view.ViewGroup;

import cn.belrotor.fmquicksearch.Suggestion;

/**
 * Makes the views of the suggestion rows, one kind per view type.
 */
public interface SuggestionViewFactory {
    int getSuggestionViewTypeCount();

    int getSuggestionViewType(Suggestion suggestion);

    SuggestionView getSuggestionView(int viewType, View convertView, ViewGroup parent);
}
