/*
 * Reacts to report result messages on the crash screen's handler with a toast; success also closes
 * the activity.
 */
package cn.belrotor.launcher2;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import cn.belrotor.report.ReportTask;

import mobi.ralvoto.launcher6pro.R;

/**
 * Shows how the crash report went: sent closes the screen, a failure leaves the dialog to retry.
 */
class ReportHandlerCallback implements Handler.Callback {

    private final ExceptionActivity activity;

    ReportHandlerCallback(ExceptionActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
        case ReportTask.MSG_SUCCESS:
            Toast.makeText(activity, R.string.excep_report_sent, Toast.LENGTH_SHORT).show();
            activity.finish();
            return true;
        case ReportTask.MSG_FAIL:
            Toast.makeText(activity, R.string.excep_report_failed, Toast.LENGTH_SHORT).show();
            // The activity stays open after a failure.
            return true;
        }
        // Any other what returns false, so the Handler's own handleMessage still gets the message.
        return false;
    }
}
