/*
 * List adapter over the top Suggestion of a SuggestionResult, which acts as a cursor: every row
 * read moves that one object to the row's position. It watches the result with a DataSetObserver,
 * so changes there refresh the list. It builds rows through the view factory and wires each row's
 * click, long click, refine icon and focus to the listeners set on it.
 */
package cn.belrotor.fmquicksearch.ui;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import cn.belrotor.fmquicksearch.Corpus;
import cn.belrotor.fmquicksearch.Suggestion;
import cn.belrotor.fmquicksearch.SuggestionResult;

/**
 * Shows the rows of the current suggestion result and passes the user's actions on them to the
 * listeners: a click to the suggestion listener, refine and long clicks to the click listener.
 */
public class SuggestionsAdapter extends BaseAdapter {
    private final SuggestionViewFactory viewFactory;
    /**
     * Kept as one instance so that the same observer can be unregistered from an old result.
     */
    private final DataSetObserver resultObserver = new ResultObserver();
    private SuggestionResult suggestions;
    private Corpus corpus;
    private String query;
    private SuggestionListener suggestionListener;
    private SuggestionListener clickListener;
    private View.OnFocusChangeListener focusListener;

    public SuggestionsAdapter(SuggestionViewFactory viewFactory) {
        this.viewFactory = viewFactory;
    }

    public void setSuggestionListener(SuggestionListener listener) {
        suggestionListener = listener;
    }

    public void setClickListener(SuggestionListener listener) {
        clickListener = listener;
    }

    public void setOnFocusChangeListener(View.OnFocusChangeListener listener) {
        focusListener = listener;
    }

    public void setCorpus(Corpus corpus) {
        this.corpus = corpus;
    }

    public void setQuery(String query) {
        this.query = query;
    }

    public void setSuggestions(SuggestionResult result) {
        // Skipping the same result avoids registering the observer twice. The old result is
        // unregistered so its later changes no longer refresh this list.
        if (suggestions == result) return;
        if (suggestions != null) suggestions.unregisterDataSetObserver(resultObserver);
        suggestions = result;
        if (result != null) result.registerDataSetObserver(resultObserver);
        notifyDataSetChanged();
    }

    public SuggestionResult getSuggestions() {
        return suggestions;
    }

    public Suggestion getCurrentSuggestions() {
        return suggestions == null ? null : suggestions.getTopSuggestion();
    }

    @Override
    public int getCount() {
        Suggestion current = getCurrentSuggestions();
        // No result, or no top suggestion, gives an empty list.
        return current == null ? 0 : current.getCount();
    }

    @Override
    public Object getItem(int position) {
        Suggestion current = getCurrentSuggestions();
        // Moves the shared cursor and returns it, so the value holds this row only until the next
        // getItem call; read it before asking for another row.
        current.moveTo(position);
        return current;
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so they are not stable across results.
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return viewFactory.getSuggestionViewTypeCount();
    }

    @Override
    public int getItemViewType(int position) {
        return viewFactory.getSuggestionViewType((Suggestion) getItem(position));
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Suggestion current = (Suggestion) getItem(position);
        SuggestionView suggestionView = viewFactory.getSuggestionView(
                viewFactory.getSuggestionViewType(current), convertView, parent);
        suggestionView.bindAsSuggestion(current);
        View view = (View) suggestionView;
        // New listeners are made on every bind because a recycled view may now show a different
        // position.
        RowListener rowListener = new RowListener(position);
        view.setOnClickListener(rowListener);
        view.setOnLongClickListener(rowListener);
        view.setOnFocusChangeListener(focusListener);
        // Each row view must have a child with id icon2. A click on it refines the query instead
        // of launching the suggestion.
        view.findViewById(android.R.id.icon2).setOnClickListener(new RefineListener(position));
        return view;
    }

    private class RowListener implements View.OnClickListener, View.OnLongClickListener {
        private final int position;

        RowListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            if (suggestionListener != null) suggestionListener.onSuggestionClicked(position);
        }

        @Override
        public boolean onLongClick(View v) {
            // Returns false when no click listener is set, so the long click is not consumed.
            return clickListener != null && clickListener.onSuggestionLongClicked(position);
        }
    }

    private class RefineListener implements View.OnClickListener {
        private final int position;

        RefineListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            if (clickListener != null) clickListener.onSuggestionQueryRefineClicked(position);
        }
    }

    private class ResultObserver extends DataSetObserver {
        @Override
        public void onChanged() {
            notifyDataSetChanged();
        }
    }
}
