package cn.belrotor.launcher2;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import cn.belrotor.launcher2.cache.ItemCache;
import cn.belrotor.launcher2.util.DisplayUtil;
import cn.belrotor.lib.BitmapScaler;

import java.util.Locale;

/**
 * Titles and icons of the launcher's own items, from the resources items_title_KEY and
 * items_icon_KEY; KEY is the last part of the item's action or of its activity class, lower case.
 */
public final class ItemResources {

    private static final String OWN_PACKAGE = "mobi.ralvoto.launcher6pro";

    /** Custom items for the search and hub actions, tool items for this app's activities. */
    public static String resolveItemClassName(Intent intent) {
        String action = intent.getAction();
        if (LauncherIntents.SEARCH_ITEM_ACTION.equals(action)
                || LauncherIntents.HUB_ITEM_ACTION.equals(action)) {
            return CustomItemInfo.class.getName();
        }
        ComponentName component = intent.getComponent();
        if (component != null && OWN_PACKAGE.equals(component.getPackageName())) {
            return RalvotoToolItemInfo.class.getName();
        }
        return null;
    }

    private static int resId(Context context, ItemInfo item, String prefix, String type) {
        Intent intent = item.getIntent();
        String key = intent == null ? null : intent.getComponent() != null
                ? intent.getComponent().getClassName() : intent.getAction();
        if (key == null) {
            return 0;
        }
        key = key.substring(key.lastIndexOf('.') + 1).toLowerCase(Locale.US);
        return context.getResources().getIdentifier(prefix + key, type, context.getPackageName());
    }

    public static String getTitle(LauncherApplication app, ItemInfo item) {
        int id = resId(app, item, "items_title_", "string");
        return id == 0 ? null : app.getString(id);
    }

    public static String loadTitle(LauncherApplication app, ItemInfo item) {
        return getTitle(app, item);
    }

    /** The resource icon as drawn, else the icon of the activity the intent resolves to. */
    public static Bitmap getRawIcon(LauncherApplication app, ItemInfo item) {
        int id = resId(app, item, "items_icon_", "drawable");
        if (id != 0) {
            return DisplayUtil.drawableToBitmap(app.getResources().getDrawable(id, null));
        }
        return item.getIntent() == null ? null
                : ItemCache.getInstance(app).loadIconFromResolve(item.getIntent());
    }

    /** The raw icon at icon size, without the theme. */
    public static Bitmap loadBaseIcon(LauncherApplication app, ItemInfo item) {
        return BitmapScaler.scale(getRawIcon(app, item), IconGridConfig.iconSize, IconGridConfig.iconSize);
    }

    public static Bitmap getIcon(LauncherApplication app, ItemInfo item) {
        return app.getThemeConfig().applyTheme(loadBaseIcon(app, item));
    }

    public static Bitmap loadIcon(LauncherApplication app, ItemInfo item) {
        return getIcon(app, item);
    }
}
