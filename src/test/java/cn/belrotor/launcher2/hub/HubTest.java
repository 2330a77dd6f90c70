/*
 * Robolectric tests of the hub screen, opened from the launcher menu or built directly. section()
 * walks the content view down to the IosLikeListContainer for a given section, and clicks on its
 * rows are checked through the activity the hub starts or the dialog it shows. The badge test
 * writes notices to NoticeStore, marks some read, and reads the count drawable on the first row,
 * refreshed by pause and resume. The wallpaper test feeds back results to check when the hub
 * finishes.
 */
package cn.belrotor.launcher2.hub;

import android.app.Activity;
import android.graphics.drawable.Drawable;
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

import mobi.ralvoto.launcher6pro.R;
import mobi.ralvoto.wallpaper.WallpaperOnlineActivity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HubTest {

    private static ListView section(HubActivity hub, int index) {
        // Depends on the nesting content, then first child, then its first child, then one child
        // per section; index picks the section.
        ViewGroup sections = (ViewGroup) ((ViewGroup) hub.findViewById(android.R.id.content)).getChildAt(0);
        return ((IosLikeListContainer) ((ViewGroup) sections.getChildAt(0)).getChildAt(index)).getListView();
    }

    private static Intent click(HubActivity hub, int section, int row) {
        ListView list = section(hub, section);
        // Clicks with no view, passing the row as both position and id, then returns the next
        // activity the hub started.
        list.performItemClick(null, row, row);
        return shadowOf(hub).getNextStartedActivity();
    }

    @Test
    public void hubSectionsOpenTheirScreens() {
        Launcher launcher = Robolectric.buildActivity(Launcher.class).setup().get();
        shadowOf(launcher).clickMenuItem(R.id.menu_hub);
        Intent open = shadowOf(launcher).getNextStartedActivity();
        HubActivity hub = Robolectric.buildActivity(HubActivity.class, open).setup().get();
        assertEquals(HubActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(PushMsgActivity.class.getName(), click(hub, 0, 0).getComponent().getClassName());
        assertEquals(IosLikeSettingActivity.class.getName(), click(hub, 2, 0).getComponent().getClassName());
        assertEquals(PluginSettingActivity.class.getName(), click(hub, 2, 1).getComponent().getClassName());

        section(hub, 1).performItemClick(null, 0, 0);
        // The wallpaper row starts its screen for a result with request code 1.
        ShadowActivity.IntentForResult wallpaper = shadowOf(hub).getNextStartedActivityForResult();
        assertEquals(WallpaperOnlineActivity.class.getName(), wallpaper.intent.getComponent().getClassName());
        assertEquals(1, wallpaper.requestCode);

        section(hub, 3).performItemClick(null, 0, 0);
        // The row in section 3 shows a dialog titled with the app name instead of starting an
        // activity.
        assertTrue(IosLikeDialogBuilder.getDialog().isShowing());
        assertEquals(launcher.getString(R.string.app_name),
                ((TextView) IosLikeDialogBuilder.getDialog().findViewById(android.R.id.title)).getText().toString());
    }

    private static Drawable badge(HubActivity hub) {
        ListView list = section(hub, 0);
        // Index 2 of the compound drawables is the right-hand one; it holds the count badge and is
        // null when no notice counts.
        return ((TextView) list.getAdapter().getView(0, null, list)).getCompoundDrawables()[2];
    }

    @Test
    public void badgeCountsUnreadNoticesStillRunning() throws Exception {
        NoticeStore store = new NoticeStore(RuntimeEnvironment.getApplication());
        // Notices 1 to 3 end in 2099 and notice 4 ended in 2001. With 2 read, only 1 and 3 count,
        // giving 2; after 1 and 3 are read, pause and resume rebuild the row with no badge.
        String n = "{\"id\":\"%s\",\"endTime\":\"%s-01-01 00:00:00\"}";
        store.save("{\"notices\":[" + String.format(n, 1, 2099) + "," + String.format(n, 2, 2099)
                + "," + String.format(n, 3, 2099) + "," + String.format(n, 4, 2001) + "]}");
        store.markRead("2");
        ActivityController<HubActivity> controller = Robolectric.buildActivity(HubActivity.class).setup();
        assertEquals(2, ((NoticeImageUtil.CountDrawable) badge(controller.get())).count);

        store.markRead("1");
        store.markRead("3");
        controller.pause().resume();
        assertNull(badge(controller.get()));
    }

    @Test
    public void wallpaperResultClosesHubOnlyWhenOk() {
        HubActivity hub = Robolectric.buildActivity(HubActivity.class).setup().get();
        section(hub, 1).performItemClick(null, 0, 0);
        Intent request = shadowOf(hub).getNextStartedActivity();
        // A cancelled result leaves the hub open; an OK result finishes it once the looper idles.
        shadowOf(hub).receiveResult(request, Activity.RESULT_CANCELED, null);
        assertFalse(hub.isFinishing());
        section(hub, 1).performItemClick(null, 0, 0);
        shadowOf(hub).receiveResult(shadowOf(hub).getNextStartedActivity(), Activity.RESULT_OK, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(hub.isFinishing());
    }
}
