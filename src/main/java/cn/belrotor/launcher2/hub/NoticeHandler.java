/*
 * Runs on the activity's thread. It shows stored notices at once and keeps the running NoticeTasks
 * in activity.pendingTasks, so answers can be matched to live tasks.
 */
package cn.belrotor.launcher2.hub;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import java.util.ArrayList;

import mobi.ralvoto.launcher6pro.R;

/**
 * Message 0 shows the stored notices and starts a refresh from the server; the refresh's
 * NoticeTask.MSG_DONE shows the new list, MSG_FAIL keeps the shown one.
 */
public class NoticeHandler extends Handler {

    private final PushMsgActivity activity;

    public NoticeHandler(PushMsgActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
        // The stored list appears immediately, without waiting for the network.
        case 0:
            showNotices();
            NoticeTask task = new NoticeTask(activity, this);
            // The list is created on first use, and each task is recorded before it starts, so its
            // answer can be found here.
            if (activity.pendingTasks == null)
                activity.pendingTasks = new ArrayList();
            activity.pendingTasks.add(task);
            task.execute();
            break;
        case NoticeTask.MSG_DONE:
        case NoticeTask.MSG_FAIL:
            // Answers of tasks cancelled with the screen are dropped.
            if (activity.pendingTasks == null || !activity.pendingTasks.remove(msg.obj))
                break;
            // On MSG_FAIL the task is only removed from the list; the notices already shown stay.
            if (msg.what == NoticeTask.MSG_DONE)
                showNotices();
            break;
        }
    }

    private void showNotices() {
        // The store is read again with a null state, giving all notices that have not expired, and
        // a new adapter is built over them.
        activity.notices = new NoticeStore(activity).getNotices(null);
        activity.noticeAdapter = new NoticeListAdapter(activity, activity.notices);
        activity.noticeList.setAdapter(activity.noticeAdapter);
        boolean empty = activity.notices.isEmpty();
        // Shows either the list or the no_notice view, never both.
        activity.noticeList.setVisibility(empty ? View.GONE : View.VISIBLE);
        activity.findViewById(R.id.no_notice).setVisibility(empty ? View.VISIBLE : View.GONE);
    }
}
