/*
 * Forwards the positive button press to ExceptionActivity.sendReport and leaves the dialog open.
 */
package cn.belrotor.launcher2;

import android.content.DialogInterface;
import android.content.SharedPreferences;

/**
 * Send button of the crash dialog.
 */
class ExceptionPositiveListener implements DialogInterface.OnClickListener {

    private final ExceptionActivity activity;
    private final SharedPreferences prefs;

    ExceptionPositiveListener(ExceptionActivity activity, SharedPreferences prefs) {
        this.activity = activity;
        this.prefs = prefs;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.sendReport();
    }
}
