/*
 * Dismisses the prompt whichever button was pressed, since which is ignored.
 */
package cn.belrotor.fmquicksearch.ui;

import android.content.DialogInterface;

/**
 * Closes the no-network prompt.
 */
public class NoNetworkOkListener implements DialogInterface.OnClickListener {

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
