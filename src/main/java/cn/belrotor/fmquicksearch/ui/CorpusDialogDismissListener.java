/*
 * On every dismissal of the dialog it is attached to, whether by a tap or by backing out, calls
 * replaceSelectCorpusAction on the search bar.
 */
package cn.belrotor.fmquicksearch.ui;

import android.content.DialogInterface;

/**
 * Turns a select-corpus launch into a global search once the corpus dialog closes.
 */
public class CorpusDialogDismissListener implements DialogInterface.OnDismissListener {
    private final WidgetSearchView view;

    public CorpusDialogDismissListener(WidgetSearchView view) {
        this.view = view;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        view.replaceSelectCorpusAction();
    }
}
