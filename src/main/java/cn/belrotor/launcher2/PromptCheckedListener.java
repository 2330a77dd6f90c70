/*
 * Writes the box's new state to "excep_prompt" in the given preferences on each change.
 */
package cn.belrotor.launcher2;

import android.content.SharedPreferences;
import android.widget.CompoundButton;

/**
 * Saves the crash dialog's "prompt again" box as "excep_prompt".
 */
class PromptCheckedListener implements CompoundButton.OnCheckedChangeListener {

    private final ExceptionActivity activity;
    private final SharedPreferences prefs;

    PromptCheckedListener(ExceptionActivity activity, SharedPreferences prefs) {
        this.activity = activity;
        this.prefs = prefs;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // commit writes synchronously, so the value is on disk before the callback returns.
        prefs.edit().putBoolean("excep_prompt", isChecked).commit();
    }
}
