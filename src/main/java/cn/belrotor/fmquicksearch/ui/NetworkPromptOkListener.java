package cn.belrotor.fmquicksearch.ui;

import android.content.DialogInterface;

/**
 * Closes the no-network prompt.
 */
public class NetworkPromptOkListener implements DialogInterface.OnClickListener {

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
