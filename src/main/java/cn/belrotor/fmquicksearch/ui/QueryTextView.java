/*
 * An EditText for the query that can select all its text or move the cursor to the end, show or
 * hide the soft keyboard through the system input method service, and turn a completion committed
 * by a fullscreen input method into a suggestion click.
 */
package cn.belrotor.fmquicksearch.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.inputmethod.CompletionInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * The query box. A completion chosen in the input method counts as a click on its suggestion.
 */
public class QueryTextView extends EditText {
    private SuggestionListener suggestionClickListener;

    public QueryTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Selects the whole text, or puts the cursor at its end. */
    public void setTextSelection(boolean selectAll) {
        if (selectAll) {
            selectAll();
        } else {
            // length() is the text length, so with "abc" the cursor goes to index 3, after the
            // last character.
            setSelection(length());
        }
    }

    public void setSuggestionClickListener(SuggestionListener listener) {
        suggestionClickListener = listener;
    }

    private InputMethodManager getInputMethodManager() {
        return (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    public void showInputMethod() {
        InputMethodManager imm = getInputMethodManager();
        if (imm != null) imm.showSoftInput(this, 0);
    }

    public void hideInputMethod() {
        InputMethodManager imm = getInputMethodManager();
        if (imm != null) imm.hideSoftInputFromWindow(getWindowToken(), 0);
    }

    @Override
    public void onCommitCompletion(CompletionInfo completion) {
        // While no listener is set, committed completions do nothing.
        if (suggestionClickListener != null) {
            // The completion's position is passed on as the suggestion position, so completions
            // must be listed in the adapter's row order. The base class is not called, so the
            // completion text is not inserted into the box.
            suggestionClickListener.onSuggestionClicked(completion.getPosition());
        }
    }
}
