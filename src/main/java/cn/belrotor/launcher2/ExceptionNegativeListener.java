/*
 * Negative button of the crash dialog. It dismisses the dialog and then finishes
 * ExceptionActivity, in that order, so the dialog is gone before its activity ends.
 */
package cn.belrotor.launcher2;

import android.content.DialogInterface;
import android.content.SharedPreferences;

/**
 * Close button of the crash dialog: closes the dialog and the screen.
 */
class ExceptionNegativeListener implements DialogInterface.OnClickListener {

    private final ExceptionActivity activity;
    private final SharedPreferences prefs;

    ExceptionNegativeListener(ExceptionActivity activity, SharedPreferences prefs) {
        this.activity = activity;
        this.prefs = prefs;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        activity.finish();
    }
}
