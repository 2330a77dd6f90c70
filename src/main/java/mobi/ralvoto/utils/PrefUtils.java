/*
 * Opens the private "ralvoto_prefs" file from whatever context is passed on each call. It is
 * separate from LauncherPrefs' file, so a key set in one is not seen in the other.
 */
package mobi.ralvoto.utils;

import android.content.Context;
import android.content.SharedPreferences;

/** Flags shared by the ralvoto parts of the app, in one preferences file. */
public class PrefUtils {
    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("ralvoto_prefs", Context.MODE_PRIVATE);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).apply();
    }

    public static boolean getBoolean(Context context, String key, boolean def) {
        return prefs(context).getBoolean(key, def);
    }
}
