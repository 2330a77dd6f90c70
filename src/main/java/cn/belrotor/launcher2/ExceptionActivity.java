package cn.belrotor.launcher2;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import cn.belrotor.ioslikeui.IosLikeDialog;
import cn.belrotor.ioslikeui.IosLikeDialogBuilder;
import cn.belrotor.lib.CrashLog;
import cn.belrotor.report.ReportTask;
import mobi.ralvoto.launcher6pro.R;

/**
 * Shows a modal dialog on each resume where it is not already showing, and can pass the CrashLog
 * file path to a ReportTask in exception mode. onCreate sets up the inflater and a Handler before
 * any dialog or report needs them. The dialog's checkbox starts from the excep_prompt preference
 * in settings, defaulting to true. The checkbox and both buttons are handled by listener classes
 * that receive this activity and those preferences.
 */
public class ExceptionActivity extends Activity {

    private final String className = ExceptionActivity.class.getName();

    LayoutInflater inflater;
    Handler handler;
    private IosLikeDialog dialog;

    /**
     * The Handler's messages go to ReportHandlerCallback, and the same Handler is given to each
     * ReportTask.
     */
    private void initHandler() {
        handler = new Handler(new ReportHandlerCallback(this));
    }

    private void showExceptionDialog() {
        IosLikeDialogBuilder builder = new IosLikeDialogBuilder(this);
        builder.setTitle(R.string.excep_title);
        LinearLayout view = (LinearLayout)inflater.inflate(R.layout.exception_dialog, null, false);
        builder.setView(view);
        final CheckBox cb = view.findViewById(R.id.excep_box);

        final SharedPreferences preferences = getSharedPreferences("settings",
                Context.MODE_PRIVATE);
        boolean isPrompt = preferences.getBoolean("excep_prompt",
                true);
        cb.setChecked(isPrompt);
        cb.setOnCheckedChangeListener(new PromptCheckedListener(this, preferences));
        builder.setPositiveButton(R.string.excep_btn1, new ExceptionPositiveListener(this, preferences));
        builder.setNegativeButton(R.string.excep_btn2, new ExceptionNegativeListener(this, preferences));
        builder.show();
        // The dialog is read back from the builder's static getDialog after show and kept, so
        // onResume can tell whether it is still showing.
        dialog = IosLikeDialogBuilder.getDialog();
        dialog.setModal(true);
    }

    /**
     * Relies on onCreate having run, since the task is given the handler created there.
     */
    final void sendReport() {
        String path = CrashLog.getInstance().getLogFilePath(this);
        new ReportTask(this, handler, ReportTask.MODE_EXCEPTION, path).execute();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.exception_activity);
        inflater = getLayoutInflater();
        initHandler();
    }

    /**
     * The dialog is rebuilt on a resume that finds it closed, so coming back to this activity
     * shows it again, and only once.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (dialog == null || !dialog.isShowing())
            showExceptionDialog();
    }
}
