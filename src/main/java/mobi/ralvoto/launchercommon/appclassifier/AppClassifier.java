/*
 * Looks up an installed app's declared category through PackageManager and returns the platform's
 * localized title for it. The single instance is rebound to the latest application context on
 * every getInstance call.
 */
package mobi.ralvoto.launchercommon.appclassifier;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

/**
 * Names the category of an installed app (the category its manifest declares), used as the title
 * of a folder made by dropping one icon on another. Null when the app declares none.
 */
public class AppClassifier {
    private static AppClassifier instance;
    private Context context;

    public static synchronized AppClassifier getInstance(Context context) {
        if (instance == null) {
            instance = new AppClassifier();
        }
        instance.context = context.getApplicationContext();
        return instance;
    }

    public String getCategory(String packageName) {
        ApplicationInfo info;
        try {
            info = context.getPackageManager().getApplicationInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            // An unknown or uninstalled package gives null.
            return null;
        }
        int category = info.category;
        // An app that declares no category but carries the game flag is treated as a game.
        if (category == ApplicationInfo.CATEGORY_UNDEFINED
                && (info.flags & ApplicationInfo.FLAG_IS_GAME) != 0) {
            category = ApplicationInfo.CATEGORY_GAME;
        }
        // getCategoryTitle gives null for a category it has no title for, including
        // CATEGORY_UNDEFINED.
        CharSequence title = ApplicationInfo.getCategoryTitle(context, category);
        return title == null ? null : title.toString();
    }
}
