/*
 * Builds the settings screen in code, with one checkbox per switch. Each box reads and writes its
 * own preferences file through addSwitch, because different readers use different files.
 */
package cn.belrotor.launcher2.ui.ios;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;

import cn.belrotor.launcher2.ui.ios.settings.SettingsHelper;

import mobi.ralvoto.launcher6pro.R;

/**
 * The launcher's settings, each switch saved in the preferences its reader uses.
 */
public class IosLikeSettingActivity extends PreferenceActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.settings_title);
        PreferenceScreen screen = getPreferenceManager().createPreferenceScreen(this);
        // These switches use the default preferences that SettingsHelper hands out.
        SharedPreferences launcherPrefs = SettingsHelper.getInstance(this).getPreferences();
        // The app lock switch goes in home_settings, the same file and key PluginSettingActivity
        // uses, so both screens show one value.
        SharedPreferences homePrefs = getSharedPreferences("home_settings", Context.MODE_PRIVATE);
        addSwitch(screen, new CheckBoxPreference(this), launcherPrefs, "effects_ani_switch",
                R.string.settings_effects_ani, R.string.settings_effects_ani_summary);
        addSwitch(screen, new CheckBoxPreference(this), launcherPrefs, "auto_folder_name",
                R.string.settings_auto_folder_name, R.string.settings_auto_folder_name_summary);
        addSwitch(screen, new CheckBoxPreference(this), homePrefs, "applock_switch",
                R.string.settings_applock, R.string.settings_applock_summary);
        setPreferenceScreen(screen);
    }

    /** Adds a switch that starts from prefs (on when unset) and writes its changes there. */
    static void addSwitch(PreferenceScreen screen, CheckBoxPreference box,
            final SharedPreferences prefs, final String key, int title, int summary) {
        box.setKey(key);
        // With persistence off, the framework never writes the default preferences; the listener
        // below writes the chosen file instead.
        box.setPersistent(false);
        box.setTitle(title);
        box.setSummary(summary);
        screen.addPreference(box);
        // An unset key counts as on.
        box.setChecked(prefs.getBoolean(key, true));
        box.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object value) {
                // Returning true lets the checkbox take the new state once the value is saved.
                prefs.edit().putBoolean(key, (Boolean) value).commit();
                return true;
            }
        });
    }
}
