/*
 * Dialog click listener that marks the notice read and opens its URL with ACTION_VIEW.
 */
package cn.belrotor.launcher2.hub;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

/**
 * Detail button of a POPUP notice: marks it read and opens its URL.
 */
class NoticeDetailListener implements DialogInterface.OnClickListener {

    private final PushMsgActivity activity;
    private final int position;

    NoticeDetailListener(PushMsgActivity activity, int position) {
        this.activity = activity;
        this.position = position;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The position is looked up in activity.notices when the click happens, so that list must
        // still hold the same notice at that index.
        NoticeItem item = (NoticeItem) activity.notices.get(position);
        // The read mark is saved before the link opens, so the row shows grey when the list next
        // binds it.
        activity.noticeStore.markRead(item.getId());
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(item.getUrl())));
    }
}
