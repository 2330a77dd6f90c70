package cn.belrotor.launcher2.ui.ios;

import android.content.SharedPreferences;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.belrotor.launcher2.ui.ios.settings.SettingsHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import mobi.ralvoto.launcher6pro.R;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    private static void toggle(PreferenceActivity activity, String key) {
        ListView list = activity.getListView();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (key.equals(((CheckBoxPreference) list.getAdapter().getItem(i)).getKey()))
                list.performItemClick(null, i, i);
        }
    }

    @Test
    public void launcherSettingsAreSavedWhereTheyAreRead() {
        IosLikeSettingActivity activity = Robolectric.buildActivity(IosLikeSettingActivity.class).setup().get();
        assertEquals(3, activity.getListView().getAdapter().getCount());
        toggle(activity, "effects_ani_switch");
        toggle(activity, "auto_folder_name");
        toggle(activity, "applock_switch");
        SharedPreferences launcher = SettingsHelper.getInstance(activity).getPreferences();
        assertFalse(launcher.getBoolean("effects_ani_switch", true));
        assertFalse(launcher.getBoolean("auto_folder_name", true));
        assertFalse(activity.getSharedPreferences("home_settings", 0).getBoolean("applock_switch", true));

        IosLikeSettingActivity again = Robolectric.buildActivity(IosLikeSettingActivity.class).setup().get();
        assertFalse(((CheckBoxPreference) again.findPreference("applock_switch")).isChecked());
    }

    @Test
    public void pluginSwitchSummaryIsRedOnlyWhenChecked() {
        PluginSettingActivity activity = Robolectric.buildActivity(PluginSettingActivity.class).setup().get();
        ListView list = activity.getListView();
        CheckBoxPreference prompt = (CheckBoxPreference) activity.findPreference("excep_prompt");
        View row = prompt.getView(null, list);
        TextView summary = (TextView) row.findViewById(android.R.id.summary);
        assertEquals(activity.getResources().getColor(R.color.red), summary.getCurrentTextColor());

        toggle(activity, "excep_prompt");
        assertFalse(activity.getSharedPreferences("settings", 0).getBoolean("excep_prompt", true));
        summary = (TextView) prompt.getView(row, list).findViewById(android.R.id.summary);
        assertNotEquals(activity.getResources().getColor(R.color.red), summary.getCurrentTextColor());
    }
}
