package cn.belrotor.launcher2.hub;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import cn.belrotor.ioslikeui.IosLikeDialogBuilder;
import cn.belrotor.ioslikeui.IosLikeListContainer;
import cn.belrotor.launcher2.Launcher;
import cn.belrotor.launcher2.ui.ios.IosLikeSettingActivity;
import cn.belrotor.launcher2.ui.ios.PluginSettingActivity;
import cn.belrotor.launcher2.util.NoticeImageUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import mobi.ralvoto.wallpaper.WallpaperOnlineActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GHubTest {

    static void storeNotices(Context context, String... idsAndEnds) throws Exception {
        StringBuilder json = new StringBuilder("{\"notices\":[");
        for (int i = 0; i < idsAndEnds.length; i += 2) {
            json.append(i > 0 ? "," : "").append("{\"id\":\"").append(idsAndEnds[i])
                    .append("\",\"type\":\"URL\",\"title\":\"t").append(idsAndEnds[i])
                    .append("\",\"url\":\"http://127.0.0.1/").append(idsAndEnds[i])
                    .append("\",\"endTime\":\"").append(idsAndEnds[i + 1]).append("\"}");
        }
        new NoticeStore(context).save(json.append("]}").toString());
    }

    private static ListView section(HubActivity hub, int index) {
        ViewGroup sections = (ViewGroup) ((ViewGroup) hub.findViewById(android.R.id.content)).getChildAt(0);
        return ((IosLikeListContainer) ((ViewGroup) sections.getChildAt(0)).getChildAt(index)).getListView();
    }

    private static Intent click(HubActivity hub, int section, int row) {
        ListView list = section(hub, section);
        list.performItemClick(null, row, row);
        return shadowOf(hub).getNextStartedActivity();
    }

    @Test
    public void hubSectionsOpenTheirScreens() {
        Launcher launcher = Robolectric.buildActivity(Launcher.class).setup().get();
        HubActivity hub = Robolectric.buildActivity(HubActivity.class).setup().get();
        assertEquals(1, section(hub, 0).getAdapter().getCount());
        assertEquals(PushMsgActivity.class.getName(), click(hub, 0, 0).getComponent().getClassName());
        assertEquals(IosLikeSettingActivity.class.getName(), click(hub, 2, 0).getComponent().getClassName());
        assertEquals(PluginSettingActivity.class.getName(), click(hub, 2, 1).getComponent().getClassName());

        section(hub, 1).performItemClick(null, 0, 0);
        ShadowActivity.IntentForResult wallpaper = shadowOf(hub).getNextStartedActivityForResult();
        assertEquals(WallpaperOnlineActivity.class.getName(), wallpaper.intent.getComponent().getClassName());
        assertEquals(1, wallpaper.requestCode);

        section(hub, 3).performItemClick(null, 0, 0);
        assertTrue(IosLikeDialogBuilder.getDialog().isShowing());
        assertEquals(launcher.getString(mobi.ralvoto.launcher6pro.R.string.app_name),
                ((TextView) IosLikeDialogBuilder.getDialog().findViewById(android.R.id.title)).getText().toString());
    }

    @Test
    public void badgeCountsUnreadNoticesStillRunning() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        storeNotices(app, "1", "2099-01-01 00:00:00", "2", "2099-01-01 00:00:00",
                "3", "2099-01-01 00:00:00", "4", "2001-01-01 00:00:00");
        new NoticeStore(app).markRead("2");
        ActivityController<HubActivity> controller = Robolectric.buildActivity(HubActivity.class).setup();
        assertEquals(2, ((NoticeImageUtil.CountDrawable) controller.get().getNoticeImage()).count);
        ListView row = section(controller.get(), 0);
        TextView title = (TextView) row.getAdapter().getView(0, null, row);
        assertEquals(2, ((NoticeImageUtil.CountDrawable) title.getCompoundDrawables()[2]).count);

        new NoticeStore(app).markRead("1");
        new NoticeStore(app).markRead("3");
        controller.pause().resume();
        assertNull(controller.get().getNoticeImage());
    }

    @Test
    public void wallpaperResultClosesHubOnlyWhenOk() {
        HubActivity hub = Robolectric.buildActivity(HubActivity.class).setup().get();
        section(hub, 1).performItemClick(null, 0, 0);
        Intent request = shadowOf(hub).getNextStartedActivity();
        shadowOf(hub).receiveResult(request, Activity.RESULT_CANCELED, null);
        assertTrue(!hub.isFinishing());
        section(hub, 1).performItemClick(null, 0, 0);
        shadowOf(hub).receiveResult(shadowOf(hub).getNextStartedActivity(), Activity.RESULT_OK, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(hub.isFinishing());
    }
}
