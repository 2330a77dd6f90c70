package cn.belrotor.launcher2.hub;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.belrotor.ioslikeui.IosLikeDialogBuilder;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import mobi.ralvoto.launcher6pro.R;
import stubserver.StubServer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NoticeTest extends ServerTest {

    private PushMsgActivity open() throws InterruptedException {
        final PushMsgActivity activity = Robolectric.buildActivity(PushMsgActivity.class).setup().get();
        waitFor(() -> activity.pendingTasks.isEmpty());
        return activity;
    }

    private static Intent clickRow(PushMsgActivity activity, int position) {
        ListView list = activity.noticeList;
        View row = list.getAdapter().getView(position, null, list);
        list.performItemClick(row, position, position);
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void listFollowsServerAndKeepsLastOnFailure() throws Exception {
        PushMsgActivity activity = open();
        assertEquals(2, activity.noticeList.getAdapter().getCount());
        assertEquals(View.GONE, activity.findViewById(R.id.no_notice).getVisibility());

        System.setProperty("launcher.server", "http://127.0.0.1:1");
        assertEquals(2, open().noticeList.getAdapter().getCount());

        System.setProperty("launcher.server", StubServer.baseUrl(server));
        for (File f : new File(dataDir, "notices").listFiles())
            Files.delete(f.toPath());
        activity = open();
        TextView empty = (TextView) activity.findViewById(R.id.no_notice);
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals(activity.getString(R.string.menu_notifications_novalues), empty.getText().toString());
    }

    @Test
    public void popupOpensDialogOtherNoticesOpenUrlAndAreRead() throws Exception {
        PushMsgActivity activity = open();
        NoticeStore store = new NoticeStore(activity);

        assertNull(clickRow(activity, 0));
        Dialog dialog = IosLikeDialogBuilder.getDialog();
        assertEquals("Welcome", ((TextView) dialog.findViewById(android.R.id.title)).getText().toString());
        dialog.findViewById(android.R.id.button2).performClick();
        assertFalse(dialog.isShowing());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(store.isRead("1"));

        clickRow(activity, 0);
        dialog = IosLikeDialogBuilder.getDialog();
        dialog.findViewById(android.R.id.button1).performClick();
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(StubServer.baseUrl(server) + "/notices/page/1", detail.getDataString());
        assertFalse(dialog.isShowing());
        assertTrue(store.isRead("1"));

        Intent url = clickRow(activity, 1);
        assertEquals(Intent.ACTION_VIEW, url.getAction());
        assertEquals(StubServer.baseUrl(server) + "/notices/page/2", url.getDataString());
        assertTrue(store.isRead("2"));
        assertEquals(dialog, IosLikeDialogBuilder.getDialog());
        assertTrue(store.getNotices("0").isEmpty());
    }

    @Test
    public void backButtonClosesScreen() throws Exception {
        PushMsgActivity activity = open();
        activity.findViewById(R.id.buttonLeft).performClick();
        assertTrue(activity.isFinishing());
    }
}
