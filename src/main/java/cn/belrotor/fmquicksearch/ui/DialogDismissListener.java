/*
 * On every dismissal of the dialog it is attached to, whether by a tap or by backing out, calls
 * convertToGlobalSearch on the search panel.
 */
package cn.belrotor.fmquicksearch.ui;

import android.content.DialogInterface;

/**
 * Turns a select-corpus launch into a global search once the corpus dialog closes.
 */
public class DialogDismissListener implements DialogInterface.OnDismissListener {
    private final SearchView view;

    public DialogDismissListener(SearchView view) {
        this.view = view;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        view.convertToGlobalSearch();
    }
}
