/*
 * Item whose icon and title fall back to ItemResources. The title comes from ItemResources unless
 * a custom title exists, and the icon comes from it when no custom or stored icon is set.
 */
package cn.belrotor.launcher2;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Parcelable;

import cn.belrotor.launcher2.cache.ItemCache;

public class CustomItemInfo extends CustomShortcutInfo implements Cloneable {
    
    public static final Parcelable.Creator CREATOR
    = new ItemCreator(CustomItemInfo.class);
    
    CustomItemInfo() {}

    public CustomItemInfo(ContentValues values) {
        super(values);
    }

	public CustomItemInfo(Intent intent) {
		super(intent);
	}

    @Override
    public Bitmap loadIcon(LauncherApplication app, ItemCache itemCache) {
        Bitmap bitmap = super.loadStoredIcon(app, itemCache);
        if (null == bitmap) {
            bitmap = ItemResources.loadBaseIcon(app, this);
        }
        return bitmap;
    }

    @Override
    public void restoreFromCursor(LauncherApplication app, Cursor c, ContentValues selectTemplate) {
        super.restoreFromCursor(app, c, selectTemplate);
        // Runs after the row is restored, so a custom title read from the row prevents the
        // resource lookup.
        resolveTitle(app);
    }
    
    @Override
    public Bitmap getIcon(LauncherApplication app, ItemCache itemCache) {
        // Order: the cache, then the custom or themed icon, then the resource icon. Without
        // iconConfig the resource icon is used directly; otherwise the base icon gets the icon
        // rule. Any bitmap found is cached, so later calls return early.
        Bitmap bitmap = itemCache.getCachedIcon(this);
        if (null == bitmap) {
            bitmap = super.loadCustomIcon(app, itemCache);
            if (null == bitmap) {
                
                if (null == iconConfig) {
                    bitmap = ItemResources.loadIcon(app, this);
                } else {
                    bitmap = ItemResources.loadBaseIcon(app, this);
                    bitmap = applyIconRule(bitmap);
                }
            }
            if (null != bitmap) {
                itemCache.saveIcon(this, bitmap);
            }
        }
        return bitmap;
    }
    
    /**
     * 检索自定义资源的title并设置该title.
     * @param app
     */
    private void resolveTitle(LauncherApplication app) {
        if (!hasCustomTitle()) {
            final String title = ItemResources.loadTitle(app, this);
            if (null != title) {
                setLabel(title, false);
            }
        }
    }
    
    @Override
    public final boolean isCustomItem() {
        return true;
    }
}
