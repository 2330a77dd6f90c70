/*
 * Starts LockScreenActivity for a result and passes the app intent, title and prompt as extras;
 * the result arrives under the given request code.
 */
package cn.belrotor.launcher2;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;

/**
 * Opens the lock screen in front of a locked app; the caller gets the app intent back on unlock.
 */
public class AppLockGuard {

    public boolean showLockScreen(Activity activity, int requestCode, Intent appIntent,
            CharSequence title, CharSequence prompt) {
        Intent intent = new Intent(activity, LockScreenActivity.class);
        intent.putExtra("appIntent", appIntent);
        intent.putExtra("title", title);
        intent.putExtra("prompt", prompt);
        try {
            activity.startActivityForResult(intent, requestCode);
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }
}
