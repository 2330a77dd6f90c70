/*
 * Dialog click listener that only dismisses the dialog; the notice keeps its read state.
 */
package cn.belrotor.launcher2.hub;

import android.content.DialogInterface;

/**
 * Close button of a POPUP notice.
 */
class NoticeCloseListener implements DialogInterface.OnClickListener {

    private final PushMsgActivity activity;

    NoticeCloseListener(PushMsgActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
