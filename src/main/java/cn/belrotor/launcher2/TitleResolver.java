/*
 * Maps intents and class names to launcher item classes, components and labels through the package
 * manager. init fills a static map once, from a resource array of source and target component
 * pairs. mapClassName reads that map, so a call made before init returns its input unchanged.
 * getItemClassName, resolveComponent and getTitle each handle an intent that names a component
 * differently from one left for the system to resolve.
 */
package cn.belrotor.launcher2;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import mobi.ralvoto.launcher6pro.R;

/**
 * Dock items: intents without a component (dialer, messaging, browser, ...) that resolve to
 * whatever app handles them, with that app's title.
 */
public final class TitleResolver {

    /**
     * Keys are source class names and values are target class names. Only the class part of each
     * flattened component is kept, so two sources with the same class in different packages share
     * one entry.
     */
    private static final HashMap<String, String> classMap = new HashMap<String, String>();

    /** Loads the class name map from the default icon map (pairs of source, target). */
    public static void init(Context context) {
        // Once the map holds anything, later calls do nothing. If the array yields no pairs, the
        // map stays empty and the array is read again on the next call.
        if (classMap.isEmpty()) {
            String[] pairs = context.getResources().getStringArray(R.array.default_icon_map);
            // The bound i + 1 < length skips a trailing unpaired entry. With 5 strings, pairs
            // (0,1) and (2,3) are read and entry 4 is ignored.
            for (int i = 0; i + 1 < pairs.length; i += 2) {
                ComponentName source = ComponentName.unflattenFromString(pairs[i]);
                ComponentName target = ComponentName.unflattenFromString(pairs[i + 1]);
                classMap.put(source.getClassName(), target.getClassName());
            }
        }
    }

    /** DockbarItemInfo for an intent without component that has DIAL or an app category. */
    public static String getItemClassName(Intent intent) {
        if (intent.getComponent() != null) {
            return null;
        }
        boolean appCategory = false;
        if (intent.getCategories() != null) {
            for (String category : intent.getCategories()) {
                // One category with the prefix is enough, and |= keeps the flag true once it is
                // set.
                appCategory |= category.startsWith("android.intent.category.APP_");
            }
        }
        return appCategory || Intent.ACTION_DIAL.equals(intent.getAction())
                ? DockbarItemInfo.class.getName() : null;
    }

    /**
     * A name that is not in the map comes back unchanged.
     */
    public static String mapClassName(String className) {
        String mapped = classMap.get(className);
        return mapped != null ? mapped : className;
    }

    public static ComponentName resolveComponent(Context context, Intent intent) {
        if (intent == null) {
            return null;
        }
        if (intent.getComponent() != null) {
            return intent.getComponent();
        }
        // Flag 0 asks for the best match with no extra data; the result is null when no activity
        // handles the intent.
        ResolveInfo info = context.getPackageManager().resolveActivity(intent, 0);
        ActivityInfo activity = info != null ? info.activityInfo : null;
        return activity != null ? new ComponentName(activity.packageName, activity.name) : null;
    }

    public static String getTitle(LauncherApplication app, ItemInfo item) {
        Intent intent = item.getIntent();
        // The label is the resolved handler's, so a title follows whichever app currently answers
        // the item's intent.
        ResolveInfo info = intent == null ? null : app.getPackageManager().resolveActivity(intent, 0);
        return info != null ? info.loadLabel(app.getPackageManager()).toString() : null;
    }

    /** The launchable activities installed. */
    public static ArrayList getComponentList(Context context) {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        List<ResolveInfo> list = context.getPackageManager().queryIntentActivities(main, 0);
        ArrayList<ComponentName> result = new ArrayList<ComponentName>();
        for (ResolveInfo info : list) {
            // Each launcher entry becomes a package and class pair, in the order the package
            // manager returned them.
            result.add(new ComponentName(info.activityInfo.packageName, info.activityInfo.name));
        }
        return result;
    }
}
