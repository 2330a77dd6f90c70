/*
 * Holds the state shared by launcher entries that stand for one launchable target: a custom title
 * that overrides the stored one, a custom icon path or theme icon configuration, a mark flag, a
 * badge and a taskbar order, plus click statistics kept in a content provider. Setters persist
 * changes through ItemCache.updateItemValues or saveItem, and putItemValues and restoreFromCursor
 * move the same fields to and from database rows. Icons come from loadStoredIcon, which returns
 * the raw file, or loadCustomIcon, which formats it or applies the theme's IconRule. Which branch
 * runs depends on LauncherApplication.hasThemeSupport().
 */
package cn.belrotor.launcher2;

import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.text.format.Time;

import cn.belrotor.launcher2.cache.ItemCache;
import cn.belrotor.launcher2.ui.ios.IconFileLoader;
import cn.belrotor.launcher2.util.DisplayUtil;
import cn.belrotor.launcher2.util.LauncherLog;
import cn.belrotor.lib.IconRule;
import cn.belrotor.icontheme.AppWidgetGate;

import java.util.ArrayList;

public class AtomItemInfo extends ItemInfo {
    
    /**
     * Time of the last purge of old click rows, shared by every instance through cleanOldClicks;
     * zero means no purge has run in this process yet.
     */
    static private long lastCleanTime = 0;
    public static final Parcelable.Creator CREATOR = new ItemCreator(AtomItemInfo.class);
    
    /** 自定义的标题，它具有比数据库中记录的应用名称(title）更高的优先级。 */
    private CharSequence customTitle = "";

    /**
     * Theme icon settings: source path, style, mode and the masked, shadowed and framed flags. The
     * icon loaders here read it only when theme support is on, and it may be null.
     */
    protected IconConfig iconConfig;
       
    /**
     * 用户设置的自定义图标路径。
     */ 
    protected String customIconPath = "";
    
    /**
     * Whether this item is marked.
     */
    private boolean marked = false;
    
    /** 
     * 应用角标，只有在 {@link #attachBadge} 中才会被初始化。
     */
    private BadgeDrawer badge = null;
    
    /**
     * 默认构造方法。
     * @see cn.belrotor.launcher2.ItemCreator
     */
    AtomItemInfo() {
        super();
    }
    
    public AtomItemInfo(ContentValues values) {
        super(values);
        this.marked = false;
    }

    public AtomItemInfo(Intent intent) {
        super(intent);
        this.marked = false;
    }
    

    /**
     * @return the iconConfig
     */
    public IconConfig getIconConfig() {
        return iconConfig;
    }

    /**
     * @param iconConfig the iconConfig to set
     */
    public void setIconConfig(IconConfig iconConfig) {
        this.iconConfig = iconConfig;
    }
    
    @Override
    public String getTitle() {
        // A non-empty custom title wins over the stored one; for example custom "Mail" over stored
        // "Email" returns "Mail".
        return hasCustomTitle() ? getCustomTitle() : getBaseTitle();
    }

    /**
     * @return the marked
     */
    public boolean isMarked() {
        return marked;
    }

    /**
     * Updates the in-memory order and writes it to the store at once through saveTaskbarOrder.
     */
    void setTaskbarOrder(Context context, long order) {
        taskbarOrder = order;
        saveTaskbarOrder(context);
    }

    /**
     * Replaces any previous intent. setFlags overwrites rather than adds flags, and the extra
     * carries the runtime class name, for example CalendarItemInfo's name for a calendar item.
     */
    final void buildLaunchIntent(ComponentName cn, int launchFlags) {
        intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setComponent(cn);
        intent.setFlags(launchFlags);
        intent.putExtra("mobi.ralvoto.launcher.shortcut", this.getClass().getName());
    }
    
    /**
     * Whether to mark this AppInfo or not
     * @param marked
     */
    public void setMarked(boolean marked) {
        // Nothing is written when the flag does not change.
        if (this.marked != marked) {
            this.marked = marked;
            
            // 仅当该项被引用或位于某个文件夹中时才保存。
            final ArrayList<ItemInfo> taskbarInfos = getTaskbarItems();
            final ItemCache itemCache = ItemCache.getInstance(null);
            final FolderInfo folderInfo = itemCache.findFolderOf(this);
            
            // The item is persisted only when getTaskbarItems returns a list or the item's folder
            // actually contains it. Otherwise the new flag lives only in memory until something
            // else saves the item.
            if (taskbarInfos != null || (folderInfo != null && folderInfo.containsItem(this))) {
                itemCache.saveItem(this, false, true);
            }
        }
    }
    
    /**
     * Get the title without custom.
     * @return the title stored for the item, ignoring the custom title.
     */
    public String getBaseTitle() {
        // Bypasses the override in getTitle, so callers get the stored title even when a custom
        // title is set.
        return super.getTitle();
    }
    
    public void resetTaskbarOrder(Context context) {
        taskbarOrder = -1;
        saveTaskbarOrder(context);
    }
    
    /**
     * A null or empty value leaves customTitle as it was, so this cannot clear a custom title.
     * When save is true, the current customTitle is written under "customTitle" either way.
     */
    public void setTitle(CharSequence value, boolean save) {
        if (null != value && value.length() > 0) {
            customTitle = value;
        }
        if (save) {
            ContentValues values = new ContentValues();
            values.put("customTitle", customTitle.toString());
            ItemCache.getInstance(null).updateItemValues(this, values);
        }
    }
    
    /**
     * Set the path of the icon that overwrites the default icon.
     * @param customIconPath the file path of the icon.
     */
    public void setCustomIconPath(String customIconPath) {
        // A null path is ignored entirely, while an empty string is stored and later treated as no
        // custom icon by the loaders.
        if (null != customIconPath) {
            this.customIconPath = customIconPath;
            //如果id已经获得，则需要即刻保存
            if (id != -1L) {
                final ContentValues values = new ContentValues();
                values.put("customIconPath", this.customIconPath);
                ItemCache.getInstance(null).updateItemValues(this, values);
            }
        }
    }
    
    /**
     * 加载保存的图标，不套用图标规则。
     * @param app the application.
     * @return the bitmap of the icon.
     */
    protected Bitmap loadStoredIcon(LauncherApplication app, ItemCache itemCache) {
        Bitmap bmp = null;
        // With theme support only iconConfig.iconPath counts and customIconPath is ignored;
        // without it the reverse holds. Either way the file is returned as loaded, with no rule or
        // formatting, and null when no path is set.
        if (LauncherApplication.hasThemeSupport()) {
            if (null != iconConfig && null != iconConfig.iconPath) {
                bmp = IconFileLoader.loadIcon(app, iconConfig.iconPath);
            }
        } else {
            if (null != customIconPath && customIconPath.length() > 0) {
                bmp = IconFileLoader.loadIcon(app, customIconPath);
            }
        }
        return bmp;
    }
    
    /**
     * 占位符图标，默认没有。
     * @return null.
     */
    public Bitmap getPlaceholderIcon() {
        return null;
    }
    
    
    @Override
    public Bitmap getIcon(LauncherApplication app, ItemCache itemCache) {
        // The base icon is just the custom or themed icon, so it is null when neither is
        // configured; CustomItemInfo adds caching and fallbacks on top.
        return loadCustomIcon(app, itemCache);
    }
    
    /**
     * 检查是否设置了自定义的title。
     * @return true表示有了自定义的title.
     */
    public boolean hasCustomTitle() {
        // An empty string counts as no custom title, which is how restoreFromCursor and setTitle
        // represent its absence.
        return customTitle != null && customTitle.length() > 0;
    }
    
    /**
     * 获取自定义的title.
     * @return
     */
    public String getCustomTitle() {
        return customTitle.toString();
    }
    
    
    /**
     * Saves the new order first, then starts ClickCleanupThread with the same order.
     */
    void startTaskbarUpdate(Context context, long newOrder) {
        setTaskbarOrder(context, newOrder);
        new ClickCleanupThread(this, context, newOrder).start();
    }

    @Override
    public double getClickRate(Context context) {
        // -1.0 means not yet computed. After the first call the cached rate is returned without a
        // new query, so later clicks do not change it until clickRate is reset.
        if (clickRate == -1.0) {
            clickRate = computeClickRate(context);
        }
        return clickRate;
    }

    public double computeClickRate(Context context) {
        
            ContentResolver resolver = context.getContentResolver();

            // The window starts one calendar month ago; normalize(false) rolls a January result
            // back to December of the previous year.
            Time time = new Time();
            time.setToNow();
            time.month--;
            time.normalize(false);
            long msPastAMonth = time.toMillis(false);
            // Items added within the last month are measured only from their added time, so a new
            // item is not diluted by days when it did not exist.
            if (addedTime > msPastAMonth) {
                msPastAMonth = addedTime;
            }

            // Clicks are matched on the intent URI string, which must equal the toUri(0) string
            // that recordUserClick stored.
            Cursor log = resolver.query(ClickUris.CONTENT_URI, 
                    new String[] {"clickTime"}, 
                    "clickTime>=? and intent=?",
                    new String[] {String.valueOf(msPastAMonth), intent.toUri(0)}, null);
            
            //Ensure no leakage
            int size = log.getCount();
            log.close();
            log = null;
            
            time.setToNow();
            // Converts the count to clicks per day: count times one day in ms, divided by the
            // window length. For example, 15 clicks in a 30-day window give 15 * 86400000 /
            // 2592000000 = 0.5, and an item added 10 days ago with 5 clicks also gives 0.5.
            double normalizedPeriod = size * DateUtils.DAY_IN_MILLIS * 1.0;
            return normalizedPeriod / (double)(time.toMillis(false) - msPastAMonth);
    }
    

    /**
     * Stores one row per launch: the intent URI, the component's package (empty when the intent
     * has no component) and the click time.
     */
    static final void recordUserClick(Context context, Intent intent, long clickTime) {
        ContentValues values = new ContentValues();
        ContentResolver resolver = context.getContentResolver();
        
        final String intentStr = intent.toUri(0);
        final String pkgName = intent.getComponent() != null ? intent.getComponent().getPackageName() : "";
        values.put("intent", intentStr);
        values.put("package", pkgName);
        values.put("clickTime", clickTime);
        
        final Uri newUri = resolver.insert(ClickUris.INSERT_URI, values);
        // A failed insert is only logged; the cleanup below still runs.
        if (null == newUri) {
                LauncherLog.d("ItemInfo", "FAILED on Increasing user click!");
        }
        
        // 30 days in milliseconds (30 * 86400000).
        long keepPeriod = 2592000000L;
        cleanOldClicks(context, keepPeriod);
     }

     static final void cleanOldClicks(Context context, long keepPeriod) {
        Time time = null;
        long clickTime = 0;
        ContentResolver cr = context.getContentResolver();
        time = new Time();
        time.setToNow();
        clickTime = time.toMillis(false);
        // The first call in a process always purges. After that a purge runs only once 1.2 times
        // keepPeriod has passed, which is 36 days for the 30-day period.
        if (lastCleanTime == 0 || clickTime - lastCleanTime >= keepPeriod * 1.2) {
            lastCleanTime = clickTime;
            
            // Removes rows older than keepPeriod before now, such as anything more than 30 days
            // old.
            cr.delete(ClickUris.CONTENT_URI, "clickTime<?", 
                      new String[] {String.valueOf(clickTime - keepPeriod)});
        }
    }
     
     
    private void saveTaskbarOrder(Context context) {
        final ContentValues values = new ContentValues();
        values.put("taskbarOrder", taskbarOrder);
        ItemCache.getInstance(null).updateItemValues(this, values);
        
    }
    
    @Override
    void putItemValues(ContentValues values, long id, int cid, int cellY) {
        super.putItemValues(values, id, cid, cellY);
        
        // The base title goes in "title" and the custom one in its own column, so a later restore
        // can tell them apart.
        values.put("title",              getBaseTitle());
        values.put("customTitle",       getCustomTitle());
        // An empty path leaves out the column rather than writing an empty string.
        if (null != customIconPath && customIconPath.length() > 0) {
            values.put("customIconPath",   customIconPath);
        }
        values.put("iconType", 1);
    }
    
    @Override
    void fillContentValues(ContentValues values) {
        super.fillContentValues(values);
    }
    
    protected Bitmap applyIconRule(Bitmap srcIcon) {
        // Returns the input unchanged without theme support, with a null bitmap or with no
        // iconConfig. If applying the rule throws, the stack trace is printed and the unmodified
        // icon is returned.
        if (LauncherApplication.hasThemeSupport() && srcIcon != null && iconConfig != null) {
            IconRule rule = new IconRule();
            IconConfig.toRule(iconConfig, rule);
            try {
                srcIcon = LauncherApplication.applyIconRule(srcIcon, rule);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return srcIcon;
    }
    
    public Bitmap decorateIcon(LauncherApplication app, Bitmap iconOrig) {
        // Hook for decorating an already loaded icon; this class returns it unchanged, and the
        // calendar classes override it.
        return iconOrig;
    }
    
    public Bitmap loadIcon(LauncherApplication app, ItemCache itemCache) {
        return loadStoredIcon(app, itemCache);
    }
    
    /**
     * 更新图标配置并保存。如果iconRule为空，将使用默认配置。
     * @param app the application.
     * @param iconRule
     * @param iconPath
     */
    public final void updateIcon(LauncherApplication app, 
            IconRule iconRule, 
            String iconPath) {
        
        // A null rule means default settings: mode 3, the style from AppWidgetGate, and masked,
        // framed and shadowed all off. Otherwise the fields are copied from the rule.
        final boolean useDefaultConfig = (iconRule == null);
        // An existing config object is changed in place, so holders of the object from
        // getIconConfig see the new values.
        IconConfig iconConfig = this.iconConfig != null ? this.iconConfig : new IconConfig();
        if (useDefaultConfig) {
            iconConfig.mode = 3;
            iconConfig.style = AppWidgetGate.getInstance(app).getIconStyle();
            iconConfig.masked = iconConfig.framed = iconConfig.shadowed = false;
        } else {
            IconConfig.fromRule(iconRule, iconConfig);
        }
        
        // The path is set on both branches and may be null.
        iconConfig.iconPath = iconPath;
        app.getSettingsHelper().saveIconConfig(this, iconConfig);
        
    }
    
    public String getCustomIconPath() {
        return customIconPath;
    }
    
    /**
     * 附加应用角标并设置指定的回调。
     * @param context
     * @param callback
     */
    public void attachBadge(Context context, BadgeCallback callback) {
        // The badge is created once, and only when badges are enabled; later calls, even with a
        // different callback, leave the existing badge as it is.
        if (null == badge && isBadgeEnabled()) {
            badge = new BadgeDrawer(context, this);
            badge.setCallback(callback);
        }
    }
    
    public BadgeDrawer getBadge() {
        return badge;
    }
    
    /**
     * 从{@link Cursor}返回的{@link ContentValues}中读取{@link AppItemInfo}所必须的信息。
     * @param app
     * @param c
     * @param values
     */
    @Override
    public void restoreFromCursor(LauncherApplication app, Cursor c, ContentValues values) {
        super.restoreFromCursor(app, c, values);
        // values maps each column name to its index in the cursor, so getAsInteger yields the
        // column position to read.
        String iconPath = c.getString(values.getAsInteger("customIconPath"));
        if (null != iconPath) {
            // A path that resolvePath can map is stored resolved; otherwise the raw stored string
            // is kept.
            final String filePath = DisplayUtil.resolvePath(app, iconPath, null);
            customIconPath = (filePath != null) ? filePath : iconPath;
        }
        // 启用主题时，恢复该应用的图标配置
        if (LauncherApplication.hasThemeSupport()) {
            app.getSettingsHelper().restoreIconConfig(this);
        }
        //若数据库中取出的字符串为空， 则该应用没有自定义的标题
        String title = c.getString(values.getAsInteger("customTitle"));
        if (null != title && title.length() > 0) {
            customTitle = title;
        }
    }
    
    /**
     * 加载自定义的图标，即主题包提供的图标。这个图标可能是通过IconRule进行改造过的，
     * 所以与原始的应用程序提供的图标直接对比可能会得到差异结果。
     * @param app
     * @return
     */
    protected Bitmap loadCustomIcon(LauncherApplication app, ItemCache itemCache) {
        Bitmap bmp = null;
        // Without theme support the custom file is loaded through loadFormattedIcon. With it, the
        // config's file is loaded raw and passed through the rule built from iconConfig. A rule
        // failure is printed and the bitmap is returned without the rule.
        if (!LauncherApplication.hasThemeSupport()) {
            if (null != customIconPath && customIconPath.length() > 0) {
                    bmp = IconFileLoader.loadFormattedIcon(app, customIconPath);
            }
        } else {
            if (null != iconConfig && null != iconConfig.iconPath) {
                    final IconRule iconRule = new IconRule();
                    IconConfig.toRule(iconConfig, iconRule);
                    bmp = IconFileLoader.loadIcon(app, iconConfig.iconPath);
                    if (null != bmp) {
                        try {
                            bmp = LauncherApplication.applyIconRule(bmp, iconRule);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                }
            }
        }
        return bmp;
    }
    
    @Override
    public final void setLabel(String value, boolean save) {
        // While a custom title exists the call is dropped, save included.
        if (!hasCustomTitle()) {
            super.setLabel(value, save);
        }
    }
    
    @Override
    public void writeToParcel(Parcel dest, int flag) {
        super.writeToParcel(dest, flag);
        // The icon block is written only when theme support is on, and readFromParcel reads it
        // under the same test. Both sides must agree on that flag and on the field order, or later
        // fields are read from the wrong position.
        if (LauncherApplication.hasThemeSupport()) {
            if (null == iconConfig) {
                // A missing config is replaced by a fresh one, so its default values are written.
                iconConfig = new IconConfig();
            }
            dest.writeString(iconConfig.iconPath);
            dest.writeInt(iconConfig.style);
            dest.writeInt(iconConfig.mode);
            dest.writeBooleanArray(new boolean[] {
                    iconConfig.masked, iconConfig.shadowed, iconConfig.framed
            });
        }
        TextUtils.writeToParcel(customTitle, dest, flag);
        dest.writeString(customIconPath);
        // The single flag goes through a one-element array, matched by the array that
        // readFromParcel reads.
        dest.writeBooleanArray(new boolean[] {marked});
    }
    
    @Override
    public void readFromParcel(Parcel source) {
        super.readFromParcel(source);
        if (LauncherApplication.hasThemeSupport()) {
            if (null == iconConfig) {
                iconConfig = new IconConfig();
            }
            iconConfig.iconPath = source.readString();
            iconConfig.style = source.readInt();
            iconConfig.mode = source.readInt();
            // Same order as the write: masked, shadowed, framed.
            final boolean[] flags = new boolean[3];
            source.readBooleanArray(flags);
            iconConfig.masked = flags[0];
            iconConfig.shadowed = flags[1];
            iconConfig.framed = flags[2];
        }
        customTitle = TextUtils.CHAR_SEQUENCE_CREATOR.createFromParcel(source);
        customIconPath = source.readString();
        final boolean[] flagHolders = new boolean[1];
        source.readBooleanArray(flagHolders);
        marked = flagHolders[0];
    }
}
