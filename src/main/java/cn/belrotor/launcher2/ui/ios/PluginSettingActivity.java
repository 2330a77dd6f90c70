/*
 * Builds the add-on settings screen from two custom checkboxes through
 * IosLikeSettingActivity.addSwitch.
 */
package cn.belrotor.launcher2.ui.ios;

import android.content.Context;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;

import cn.belrotor.launcher2.CustomCheckBoxPreference;

import mobi.ralvoto.launcher6pro.R;

/**
 * Switches of the launcher's add-ons: the app lock and the crash report prompt.
 */
public class PluginSettingActivity extends PreferenceActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.settings_plugins);
        PreferenceScreen screen = getPreferenceManager().createPreferenceScreen(this);
        // Same file and key as the app lock box in IosLikeSettingActivity, so a change on either
        // screen shows on the other.
        IosLikeSettingActivity.addSwitch(screen, new CustomCheckBoxPreference(this),
                getSharedPreferences("home_settings", Context.MODE_PRIVATE), "applock_switch",
                R.string.settings_applock, R.string.settings_applock_summary);
        // The crash prompt switch lives in the "settings" file, not home_settings, and like the
        // other switch it starts on when unset.
        IosLikeSettingActivity.addSwitch(screen, new CustomCheckBoxPreference(this),
                getSharedPreferences("settings", Context.MODE_PRIVATE), "excep_prompt",
                R.string.settings_excep_prompt, R.string.settings_excep_prompt_summary);
        setPreferenceScreen(screen);
    }
}
