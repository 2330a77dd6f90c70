/*
 * Screen that lists notices. onCreate binds the title, list, empty text and back button, and every
 * onStart sends message 0 to a NoticeHandler. Tapping a row turns its text gray. A "POPUP" notice
 * then opens a dialog with detail and close buttons, while any other notice is marked read in
 * NoticeStore and its url is opened with ACTION_VIEW. onDestroy cancels any pending NoticeTask
 * objects.
 */
package cn.belrotor.launcher2.hub;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import cn.belrotor.ioslikeui.IosLikeDialogBuilder;
import cn.belrotor.ioslikeui.multilangsupport.MultiLanguageBaseActivity;

import java.util.ArrayList;
import java.util.List;

import mobi.ralvoto.launcher6pro.R;

public class PushMsgActivity extends MultiLanguageBaseActivity implements View.OnClickListener,AdapterView.OnItemClickListener{

    NoticeStore noticeStore;
    private TextView titleView;
    /**
     * The list must hold NoticeItem objects in the same order as the rows, because onItemClick
     * indexes it by row position.
     */
    List notices;
    ListView noticeList;
    private TextView emptyView;

    Handler handler = new NoticeHandler(this);
    NoticeListAdapter noticeAdapter;
    private Button backButton;
    /**
     * Holds NoticeTask objects; cancelTasks cancels each one and then sets this to null.
     */
    ArrayList pendingTasks;

    private void cancelTasks() {
        if (this.pendingTasks != null) {
            for (NoticeTask task : (ArrayList<NoticeTask>) pendingTasks) {
                task.cancel();
            }

            // Clearing the list and setting it to null makes a second cancelTasks call do nothing.
            pendingTasks.clear();
            pendingTasks = null;
        }
    }

    @Override
    public void onClick(View v) {
        // Only the back button is handled; any other id is ignored.
        switch (v.getId()) {
        case R.id.buttonLeft:
            finish();
            break;
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.push_msg_activity);
        titleView = findViewById(R.id.title);
        noticeList = findViewById(R.id.notice_listviews);
        emptyView = findViewById(R.id.no_notice);
        backButton = findViewById(R.id.buttonLeft);

        titleView.setText(getString(R.string.menu_notifications));
        emptyView.setText(getString(R.string.menu_notifications_novalues));
        backButton.setOnClickListener(this);
        noticeList.setOnItemClickListener(this);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        this.cancelTasks();
    }

    private void showNoticeDialog(int position) {
        IosLikeDialogBuilder noticeDialog = new IosLikeDialogBuilder(PushMsgActivity.this);
        noticeDialog.setTitle(((NoticeItem) notices.get(position)).getTitle());
        noticeDialog.setMessage(((NoticeItem) notices.get(position)).getContent());
        // The dialog's content area is fixed at a height of 150.
        noticeDialog.setContentHeight(150);
        noticeDialog.setPositiveButton(R.string.notice_tag_detail,
                new NoticeDetailListener(this, position));
        noticeDialog.setNegativeButton(R.string.notice_tag_close,
                new NoticeCloseListener(this));
        noticeDialog.show();
        // Auto-dismiss is set on the static dialog only after show(), so it applies to the dialog
        // just shown.
        IosLikeDialogBuilder.getDialog()
                .setAutoDismiss(true);
    }
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        TextView title = view.findViewById(R.id.notice_title);
        TextView content = view.findViewById(R.id.notice_content);
        // The gray text marks the row as read straight away; on this screen only the non-popup
        // path calls markRead.
        title.setTextColor(Color.GRAY);
        content.setTextColor(Color.GRAY);
        noticeStore = new NoticeStore(this);
        // The type check is exact and case-sensitive, so "popup" takes the url path.
        if ("POPUP".equals(((NoticeItem) notices.get(position)).getType())) {
            showNoticeDialog(position);
        } else {
            noticeStore
                    .markRead(((NoticeItem) notices.get(position)).getId());
            Intent intent =
                    new Intent(Intent.ACTION_VIEW, Uri.parse(((NoticeItem) notices.get(position)).getUrl()));
            startActivity(intent);
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        setStatusBarColor(getResources().getColor(R.color.black));
    }

    @Override
    public void onStart() {
        super.onStart();
        Message msg = handler.obtainMessage();
        // Message 0 is sent on every start, including when the user returns from the opened link.
        msg.what = 0;
        handler.sendMessage(msg);
    }

}
