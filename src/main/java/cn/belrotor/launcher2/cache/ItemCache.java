/*
 * Keeps one in-memory registry of launcher items, grouped into lists keyed by each item's runtime
 * class name, and adds item-aware icon loading on top of the base icon cache. Items come in
 * through createItemFromIntent or addItemFromCursor. These pick a class from the intent's shortcut
 * type extra, forcing calendar components onto calendar types, and build the item either through a
 * numeric type-code switch or by reflection. Each new item gets the weakly held ItemListener and
 * is appended to its class list under itemLock. Query methods walk those lists with a type filter
 * and an item filter, and icon methods look for a bitmap in the theme, then a mapped replacement
 * component, then the package manager. A dirty list plus a persisted preference decide which icons
 * are rebuilt instead of read back from the database, and a disk cache is opened, flushed and
 * closed under its own lock.
 */
package cn.belrotor.launcher2.cache;

import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;

import cn.belrotor.icontheme.AppWidgetGate;
import cn.belrotor.launcher2.AppItemInfo;
import cn.belrotor.launcher2.AtomItemInfo;
import cn.belrotor.launcher2.BubbleTextView;
import cn.belrotor.launcher2.CalendarItemInfo;
import cn.belrotor.launcher2.CalendarShortcutInfo;
import cn.belrotor.launcher2.CustomItemInfo;
import cn.belrotor.launcher2.DockbarItemInfo;
import cn.belrotor.launcher2.WidgetDragController;
import cn.belrotor.launcher2.RalvotoHomeFolderInfo;
import cn.belrotor.launcher2.RalvotoToolItemInfo;
import cn.belrotor.launcher2.FolderInfo;
import cn.belrotor.launcher2.IconDrawable;
import cn.belrotor.launcher2.ItemInfo;
import cn.belrotor.launcher2.ItemResources;
import cn.belrotor.launcher2.Launcher;
import cn.belrotor.launcher2.LauncherAppWidgetInfo;
import cn.belrotor.launcher2.LauncherApplication;
import cn.belrotor.launcher2.LauncherConfig;
import cn.belrotor.launcher2.LauncherIntents;
import cn.belrotor.launcher2.ShortcutInfo;
import cn.belrotor.launcher2.TitleResolver;
import cn.belrotor.launcher2.TraversalMode;
import cn.belrotor.launcher2.util.DisplayUtil;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

import mobi.ralvoto.launcher6pro.R;

public class ItemCache extends BaseIconCache implements CacheListener {
    private final int cacheIndex;
    /**
     * 1 << 20 bytes, which is 1 MiB; openDiskCache uses it both as the size passed to
     * DiskCache.open and as the free space that must be exceeded before any open is tried.
     */
    private final int httpCacheSize;
    /**
     * Subdirectory name that CacheUtils.getDiskCacheDir turns into diskCacheDir.
     */
    private final String httpCacheDirName;
    private final int bufferSize;
    /**
     * Guards diskCache and diskCacheStarting; openDiskCache calls notifyAll on it once an open
     * attempt finishes, so threads waiting on this monitor can continue.
     */
    private final Object diskCacheLock;
    private DiskCache diskCache;
    /**
     * Starts true; openDiskCache sets it false after every attempt, whether or not the cache
     * opened, and flushDiskCache sets it true again just before reopening.
     */
    private boolean diskCacheStarting;
    private final int defaultIndex;
    /**
     * Key of the fallback icon: getIcon returns the icon stored under this key whenever the
     * requested key has none.
     */
    private String defaultIconKey;
    /**
     * Held weakly, so this cache does not keep the listener alive; it is null until setListener is
     * called, and get() can still return null later, which every reader checks.
     */
    private WeakReference listenerRef;
    private final String thumbsCacheName;
    /**
     * Lazily created singleton; see getInstance.
     */
    private static ItemCache instance;
    /**
     * Every read or write of itemsByClass and of the lists inside it happens while holding this
     * lock.
     */
    private final Object itemLock;
    /**
     * Maps a runtime class name to the ArrayList of items of exactly that class; because each list
     * holds one class, the filters test only a list's first element to accept or skip the whole
     * list.
     */
    private final HashMap itemsByClass;
    /**
     * Chooses between createItem (type-code switch) and createItemWithArgs (reflection); it is set
     * true in the constructor and no code here changes it.
     */
    private boolean useTypeCodes;
    /**
     * Class name to Integer code, filled by initTypeCodes and read only by createItem.
     */
    private HashMap typeCodes;
    /**
     * While true, saved items loaded from a cursor are put into dirtyItems so their icons are
     * rebuilt instead of read from the database; setIgnoreDbIconPersist stores it in shared
     * preferences.
     */
    private boolean ignoreDbIcon;
    /**
     * Items whose stored icon is stale: getCachedIcon refuses them, and removeDirty clears the
     * persisted ignore flag once the list empties; adds and removes synchronize on the list
     * itself.
     */
    private final ArrayList dirtyItems;
    /**
     * Static: source components whose icon-map target equals the calendar component, filled by
     * loadIconMap and read by isCalendarComponent.
     */
    private static final HashSet calendarComponents;
    /**
     * Static: source component to replacement component, used by loadIconFor when the theme has no
     * icon for the source; an empty map means it has not been loaded yet.
     */
    private static final HashMap iconComponentMap;
    /**
     * Static list tried in order by isDuplicateCustomItem and findCustomItemFor; its order decides
     * which matcher is used first.
     */
    private static ArrayList customMatchers;
    /**
     * Saved items loaded with the temporary container, collected by addItemFromCursor; add and
     * remove synchronize on the list.
     */
    private ArrayList assignedItems;
    private boolean assignedFlag;
    /**
     * Theme config asked by loadIconFor whether a component has a themed icon.
     */
    private AppWidgetGate componentChecker;
    private PackageManager packageManager;
    private File diskCacheDir;

    static {
        calendarComponents = new HashSet();
        iconComponentMap = new HashMap();
        customMatchers = new ArrayList();
        customMatchers.add(new PrimaryCustomMatcher());
        customMatchers.add(new SecondaryCustomMatcher());
    }

    private ItemCache(LauncherApplication application) {
        super(application);
        this.cacheIndex = 0;
        this.httpCacheSize = 1 << 20;
        this.httpCacheDirName = "http";
        this.bufferSize = 8192;
        this.diskCacheLock = new Object();
        this.diskCacheStarting = true;
        this.defaultIndex = 0;
        this.defaultIconKey = AppItemInfo.class.getName();
        this.listenerRef = null;
        this.thumbsCacheName = "ralvoto_thumbs";
        this.itemLock = new Object();
        this.itemsByClass = new HashMap();
        this.useTypeCodes = true;
        this.typeCodes = new HashMap();
        this.ignoreDbIcon = false;
        this.dirtyItems = new ArrayList();
        this.assignedItems = new ArrayList();
        this.assignedFlag = false;
        this.componentChecker = this.app.getThemeConfig();
        this.packageManager = this.app.getPackageManager();
        // loadIconMap returns at once when the map is not empty, so both static tables are cleared
        // first to make each new instance rebuild them from the current config.
        iconComponentMap.clear();
        calendarComponents.clear();
        loadIconMap(this.app);
        // the result is not used
        this.isNetworkAvailable(application);
        this.diskCacheDir = CacheUtils.getDiskCacheDir(application, this.httpCacheDirName);
        // Thumbnails get their own image cache, which may use 15 percent of memory (0.15F).
        ImageCache thumbsCache = new ImageCache(this.app, this.thumbsCacheName);
        thumbsCache.setMemoryCachePercent(0.15F);
        this.setImageCache(thumbsCache);
        // Registers this object as the CacheListener of the underlying cache when there is one, so
        // the cache calls back into the listener methods implemented here.
        CacheUtils cache = this.getCache();
        if (cache != null) {
            cache.setCacheListener(this);
        }

        // The substitute drawable is decoded, scaled by the application and stored under
        // defaultIconKey, which is the AppItemInfo class name, so any key without its own icon
        // falls back to it in getIcon.
        Bitmap substitute = BitmapFactory.decodeResource(this.app.getResources(), R.drawable.icon_apphub_substitute);
        this.putIcon(this.defaultIconKey, this.app.scaleBitmap(substitute, 1, 0, null));
        // The folder icon is stored under the FolderInfo class name, which is the key createItem
        // and createItemWithArgs read when they give a new folder its icon.
        Bitmap folderIcon = this.app.loadIconByIndex(3, null);
        this.putIcon(FolderInfo.class.getName(), folderIcon);
        // useTypeCodes is set true above, so the type table is always filled here.
        if (this.useTypeCodes) {
            this.initTypeCodes();
        }
    }

    // maps item class names to the codes used by createItem
    private void initTypeCodes() {
        // Each class gets a distinct code; createItem switches on it, and a class name missing
        // from this table makes createItem return null.
        this.typeCodes.put(AppItemInfo.class.getName(), 1);
        this.typeCodes.put(CalendarItemInfo.class.getName(), 2);
        this.typeCodes.put(RalvotoToolItemInfo.class.getName(), 3);
        this.typeCodes.put(ShortcutInfo.class.getName(), 5);
        this.typeCodes.put(CustomItemInfo.class.getName(), 6);
        this.typeCodes.put(CalendarShortcutInfo.class.getName(), 7);
        this.typeCodes.put(DockbarItemInfo.class.getName(), 8);
        this.typeCodes.put(FolderInfo.class.getName(), 11);
        this.typeCodes.put(RalvotoHomeFolderInfo.class.getName(), 12);
        this.typeCodes.put(LauncherAppWidgetInfo.class.getName(), 15);
    }

    private ItemListener getListener() {
        // Returns null both when no listener was ever set and when the weakly held one has been
        // collected.
        return this.listenerRef != null ? (ItemListener) this.listenerRef.get() : null;
    }

    private void openDiskCache() {
        // With no directory nothing is opened, and diskCacheStarting keeps its value.
        if (this.diskCacheDir != null) {
            if (!this.diskCacheDir.exists()) {
                this.diskCacheDir.mkdirs();
            }

            synchronized (this.diskCacheLock) {
                // The cache is opened only when usable space is larger than httpCacheSize;
                // otherwise, or on IOException, no open cache is stored and callers must handle a
                // null diskCache.
                if (CacheUtils.getUsableSpace(this.diskCacheDir) > this.httpCacheSize) {
                    try {
                        this.diskCache = DiskCache.open(this.diskCacheDir, 1, 1, this.httpCacheSize);
                    } catch (IOException e) {
                        this.diskCache = null;
                    }
                }

                this.diskCacheStarting = false;
                this.diskCacheLock.notifyAll();
            }
        }

    }

    /**
     * Works only on records with a version below 18 and a non-negative itemType: it writes the
     * item class name into the intent's shortcut type extra so resolveItemType and
     * resolveItemClass can choose the class later. For any other record the intent comes back
     * untouched, including null. Example: itemType 0 with a component in calendarComponents gets
     * CalendarItemInfo, and with any other component it gets AppItemInfo.
     */
    public static Intent applyShortcutType(Context context, Intent intent, int itemType, int version) {
        if (version < 18 && itemType >= 0) {
            if (intent == null) {
                intent = new Intent();
            }

            // The static tables may still be empty when this static method runs before any
            // instance exists, and the calendar check below depends on them.
            if (iconComponentMap.size() <= 0) {
                loadIconMap(context);
            }

            String typeName = null;
            switch (itemType) {
                case 0:
                    if (isCalendarComponent(intent.getComponent())) {
                        typeName = CalendarItemInfo.class.getName();
                    } else {
                        typeName = AppItemInfo.class.getName();
                    }
                    break;
                case 1:
                    // TitleResolver is asked first, then ItemResources; only when both return null
                    // does the code fall back to a shortcut class, set the custom-icon extra and
                    // stamp el_intent_key with the current time unless the intent already has one.
                    TitleResolver.init(context);
                    typeName = TitleResolver.getItemClassName(intent);
                    if (typeName == null) {
                        String resolved = ItemResources.resolveItemClassName(intent);
                        if (resolved == null) {
                            if (isCalendarComponent(intent.getComponent())) {
                                resolved = CalendarShortcutInfo.class.getName();
                            } else {
                                resolved = ShortcutInfo.class.getName();
                            }

                            intent.putExtra("mobi.ralvoto.launcher.customicon", true);
                            if (!intent.hasExtra("el_intent_key")) {
                                intent.putExtra("el_intent_key", String.valueOf(System.currentTimeMillis()));
                            }
                        }

                        typeName = resolved;
                    }
                    break;
                case 2:
                    // A null action means a plain folder and the home-folder action means the home
                    // folder; any other action leaves typeName null, so no extra is written for
                    // that intent.
                    String action = intent.getAction();
                    if (action != null) {
                        if (LauncherIntents.HOME_FOLDER_ACTION.equals(action)) {
                            typeName = RalvotoHomeFolderInfo.class.getName();
                        }
                    } else {
                        typeName = FolderInfo.class.getName();
                    }
                    break;
                // Types 3, 5, 6 and unknown values write no type extra, so resolution later falls
                // back to AppItemInfo.
                case 3:
                case 5:
                case 6:
                default:
                    break;
                case 4:
                    typeName = LauncherAppWidgetInfo.class.getName();
            }

            if (typeName != null) {
                intent.putExtra("mobi.ralvoto.launcher.shortcut", typeName);
            }
        }

        return intent;
    }

    /**
     * Only shrinks, keeping the aspect ratio by using the smaller of the two ratios. Example: a
     * 200x100 bitmap with a 100x100 limit gives min(0.5, 1.0) = 0.5 and becomes 100x50. A null
     * bitmap, a non-positive limit or a bitmap that already fits comes back as it is.
     */
    public static Bitmap scaleBitmap(Bitmap bitmap, int maxWidth, int maxHeight) {
        if (bitmap == null) {
            bitmap = null;
        } else if (maxWidth > 0 && maxHeight > 0) {
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            if (width > maxWidth || height > maxHeight) {
                float scale = Math.min((float) maxWidth / (float) width, (float) maxHeight / (float) height);
                bitmap = DisplayUtil.scaleBitmap(bitmap, scale);
            }
        }

        return bitmap;
    }

    /**
     * Builds an item from stored values when values is non-null (database load) or from the intent
     * otherwise. It returns null when the type cannot be resolved, when the type has no code, when
     * it is a duplicate custom item, when a shortcut carries the skip action, or when the code has
     * no case.
     */
    private ItemInfo createItem(Intent intent, ContentValues values) {
        String typeName = this.resolveItemType(intent);
        if (typeName == null) {
            return null;
        } else {
            Integer code = (Integer) this.typeCodes.get(typeName);
            if (code == null) {
                return null;
            } else if (this.isDuplicateCustomItem(typeName, intent)) {
                return null;
            } else {
                ItemInfo item = null;
                switch (code.intValue()) {
                    case 1:
                        if (values != null) {
                            item = new AppItemInfo(values);
                        } else {
                            item = new AppItemInfo(intent);
                        }
                        break;
                    case 2:
                        if (values != null) {
                            item = new CalendarItemInfo(values);
                        } else {
                            item = new CalendarItemInfo(intent);
                        }
                        break;
                    case 3:
                        if (values != null) {
                            item = new RalvotoToolItemInfo(values);
                        } else {
                            item = new RalvotoToolItemInfo(intent);
                        }
                        break;
                    case 4:
                    case 9:
                    case 10:
                    case 13:
                    case 14:
                    default:
                        break;
                    case 5:
                        // The el_intent_key stamp comes before the skip check, so the intent is
                        // changed even when no item is created.
                        if (!intent.hasExtra("el_intent_key")) {
                            intent.putExtra("el_intent_key", String.valueOf(System.currentTimeMillis()));
                        }

                        // Shortcuts whose action is the skip action are neither built nor
                        // registered.
                        if (intent.getAction() != null && intent.getAction().equals(LauncherIntents.SKIP_SHORTCUT_ACTION)) {
                            return null;
                        }

                        if (values != null) {
                            item = new ShortcutInfo(values);
                        } else {
                            item = new ShortcutInfo(intent);
                        }
                        break;
                    case 6:
                        if (values != null) {
                            item = new CustomItemInfo(values);
                        } else {
                            item = new CustomItemInfo(intent);
                        }
                        break;
                    case 7:
                        if (!intent.hasExtra("el_intent_key")) {
                            intent.putExtra("el_intent_key", String.valueOf(System.currentTimeMillis()));
                        }

                        if (values != null) {
                            item = new CalendarShortcutInfo(values);
                        } else {
                            item = new CalendarShortcutInfo(intent);
                        }
                        break;
                    case 8:
                        if (values != null) {
                            item = new DockbarItemInfo(values);
                        } else {
                            item = new DockbarItemInfo(intent);
                        }
                        break;
                    case 11:
                        if (values != null) {
                            item = new FolderInfo(values);
                        } else {
                            item = new FolderInfo(intent);
                        }

                        ((FolderInfo) item).setIcon(this.getIcon(item.getClass().getName()));
                        break;
                    case 12:
                        if (values != null) {
                            item = new RalvotoHomeFolderInfo(values);
                        } else {
                            item = new RalvotoHomeFolderInfo(intent);
                        }

                        ((FolderInfo) item).setIcon(this.getIcon(item.getClass().getName()));
                        break;
                    case 15:
                        if (values != null) {
                            item = new LauncherAppWidgetInfo(values);
                        } else {
                            item = new LauncherAppWidgetInfo(intent);
                        }
                }

                if (item != null) {
                    // Only items built from values get the intent set here; items built from the
                    // intent receive it through their constructor.
                    if (values != null) {
                        item.setIntent(intent);
                    }

                    if (this.listenerRef != null) {
                        ItemListener listener = (ItemListener) this.listenerRef.get();
                        if (listener != null) {
                            item.setListener(listener);
                        }
                    }

                    // Registration puts the item into its class list, so every later query and
                    // lookup sees it.
                    this.addItem(item);
                }

                return item;
            }
        }
    }

    /**
     * Reflective form of createItem. Constructor parameter types come from the runtime classes of
     * args, so getConstructor needs a public constructor declared with exactly those types.
     * Example: one ContentValues argument looks up (ContentValues), and no arguments looks up
     * (Intent) and passes the intent itself. Any reflection failure is printed and the method
     * returns null.
     */
    private ItemInfo createItemWithArgs(Intent intent, ItemListener listener, Object... args) {
        Class itemClass = this.resolveItemClass(intent);
        if (itemClass == null) {
            return null;
        } else if (listener != null && listener.shouldSkip(intent, itemClass)) {
            return null;
        } else if (this.isDuplicateCustomItem(itemClass.getName(), intent)) {
            return null;
        } else {
            int argCount = args.length;
            Class[] argTypes;
            if (argCount < 1) {
                argTypes = new Class[]{Intent.class};
            } else {
                argTypes = new Class[argCount];

                for (int index = 0; index < argCount; ++index) {
                    argTypes[index] = args[index].getClass();
                }
            }

            // Both shortcut classes get the same el_intent_key stamp as in createItem.
            if ((itemClass == ShortcutInfo.class || itemClass == CalendarShortcutInfo.class) && !intent.hasExtra("el_intent_key")) {
                String key = String.valueOf(System.currentTimeMillis());
                intent.putExtra("el_intent_key", key);
            }

            ItemInfo item = null;

            Constructor constructor;
            try {
                constructor = itemClass.getConstructor(argTypes);
            } catch (SecurityException e) {
                e.printStackTrace();
                constructor = null;
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
                constructor = null;
            }

            if (constructor != null) {
                try {
                    if (argCount < 1) {
                        item = (ItemInfo) constructor.newInstance(new Object[]{intent});
                    } else {
                        item = (ItemInfo) constructor.newInstance(args);
                    }
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                } catch (InstantiationException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                }
            }

            if (item != null) {
                // items built from an intent already carry it
                if (argTypes.length != 1 || !argTypes[0].equals(Intent.class)) {
                    item.setIntent(intent);
                }

                if (this.listenerRef != null) {
                    ItemListener current = (ItemListener) this.listenerRef.get();
                    if (current != null) {
                        item.setListener(current);
                    }
                }

                // Folders get the icon stored under their class name, as in createItem.
                if (item instanceof FolderInfo) {
                    ((FolderInfo) item).setIcon(this.getIcon(item.getClass().getName()));
                }

                // Same registration as addItem, written out inline.
                synchronized (this.itemLock) {
                    String className = item.getClass().getName();
                    ArrayList list = (ArrayList) this.itemsByClass.get(className);
                    if (list == null) {
                        list = new ArrayList();
                        this.itemsByClass.put(className, list);
                    }

                    list.add(item);
                }
            }

            return item;
        }
    }

    /**
     * Not synchronized; the argument is used only on the first call, and later calls return the
     * existing instance whatever application they pass.
     */
    public static ItemCache getInstance(LauncherApplication application) {
        if (instance == null) {
            instance = new ItemCache(application);
        }

        return instance;
    }

    /**
     * Walks every class list under itemLock and skips null and empty lists; typeFilter sees only a
     * list's first element and decides for the whole list, then itemFilter, if any, decides item
     * by item, and a null filter accepts everything. The result is a new list of the same item
     * objects, ordered by HashMap iteration.
     */
    private ArrayList collectItems(TypeFilter typeFilter, ItemFilter itemFilter) {
        ArrayList result = new ArrayList();
        synchronized (this.itemLock) {
            Iterator lists = this.itemsByClass.values().iterator();

            while (true) {
                ArrayList list;
                do {
                    do {
                        if (!lists.hasNext()) {
                            return result;
                        }

                        list = (ArrayList) lists.next();
                    } while (list == null);
                } while (list.size() <= 0);

                if (typeFilter == null || typeFilter.accept((ItemInfo) list.get(0))) {
                    if (itemFilter == null) {
                        result.addAll(list);
                    } else {
                        Iterator items = list.iterator();

                        while (items.hasNext()) {
                            ItemInfo item = (ItemInfo) items.next();
                            if (itemFilter.accept(item)) {
                                result.add(item);
                            }
                        }
                    }
                }
            }
        }
    }

    // the icon map holds pairs: source component, replacement component
    private static void loadIconMap(Context context) {
        // Reads the configured array, or the default resource array, two entries at a time as
        // source and target component strings. Targets equal to the calendar component mark their
        // source as a calendar component, and a pair is put into iconComponentMap only when its
        // target is absent from TitleResolver's component list. Example: entries A, B gives A
        // mapped to B unless B is in that list.
        if (iconComponentMap.size() <= 0) {
            LauncherConfig config = LauncherConfig.getInstance(context);
            TypedArray iconMap = config.iconMapArray;
            boolean ownsArray = false;
            ArrayList components = TitleResolver.getComponentList(context);
            if (iconMap == null) {
                iconMap = context.getResources().obtainTypedArray(R.array.default_icon_map);
                ownsArray = true;
            }

            // Every target is compared against the component AppWidgetGate returns for 2.
            ComponentName calendarComponent = AppWidgetGate.getComponent(2);
            int length = iconMap.length();

            for (int index = 0; index < length; index += 2) {
                String sourceName = iconMap.getString(index);
                String targetName = iconMap.getString(index + 1);
                ComponentName source = ComponentName.unflattenFromString(sourceName);
                ComponentName target = ComponentName.unflattenFromString(targetName);
                if (target.equals(calendarComponent)) {
                    calendarComponents.add(source);
                }

                if (!containsComponent(context, components, target)) {
                    iconComponentMap.put(source, target);
                }
            }

            // Only the array obtained here is recycled; the config's array stays with the config.
            if (ownsArray) {
                iconMap.recycle();
            }
        }

    }

    public static boolean isCalendarComponent(ComponentName component) {
        // A null component is never a calendar component.
        return component == null ? false : calendarComponents.contains(component);
    }

    private static boolean containsComponent(Context context, ArrayList components, ComponentName component) {
        // Linear search using equals; a null or empty list finds nothing.
        if (components != null && components.size() > 0) {
            Iterator iterator = components.iterator();

            ComponentName current;
            do {
                if (!iterator.hasNext()) {
                    return false;
                }

                current = (ComponentName) iterator.next();
            } while (!component.equals(current));

            return true;
        } else {
            return false;
        }
    }

    private boolean hasCustomItem(CustomItemMatcher matcher) {
        // Scans the CustomItemInfo list under itemLock and asks the matcher about each stored
        // item's intent.
        synchronized (this.itemLock) {
            ArrayList list = (ArrayList) this.itemsByClass.get(CustomItemInfo.class.getName());
            if (list != null && list.size() > 0) {
                Iterator iterator = list.iterator();

                while (iterator.hasNext()) {
                    ItemInfo item = (ItemInfo) iterator.next();
                    Intent itemIntent = item.getIntent();
                    if (matcher.matches(itemIntent)) {
                        return true;
                    }
                }

                return false;
            } else {
                return false;
            }
        }
    }

    // a custom item is rejected when a matching one already exists
    private boolean isDuplicateCustomItem(String typeName, Intent intent) {
        // A matcher marks a duplicate only when it matches the new intent and some stored custom
        // item also matches it. Example: the intent matches the first matcher but no stored item
        // does, so the second matcher is tried, and if that fails too the item is not a duplicate.
        // Non-custom types are never duplicates.
        if (CustomItemInfo.class.getName().equals(typeName)) {
            Iterator iterator = customMatchers.iterator();

            CustomItemMatcher matcher;
            do {
                if (!iterator.hasNext()) {
                    return false;
                }

                matcher = (CustomItemMatcher) iterator.next();
            } while (!matcher.matches(intent) || !this.hasCustomItem(matcher));

            return true;
        } else {
            return false;
        }
    }

    private ItemInfo findCustomItem(CustomItemMatcher matcher) {
        // Same scan as hasCustomItem, but returns the first matching item instead of true.
        synchronized (this.itemLock) {
            ArrayList list = (ArrayList) this.itemsByClass.get(CustomItemInfo.class.getName());
            if (list != null && list.size() > 0) {
                Iterator iterator = list.iterator();

                while (iterator.hasNext()) {
                    ItemInfo item = (ItemInfo) iterator.next();
                    Intent itemIntent = item.getIntent();
                    if (matcher.matches(itemIntent)) {
                        return item;
                    }
                }
            }

            return null;
        }
    }

    /**
     * Connecting counts as available.
     */
    private boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = manager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnectedOrConnecting();
    }

    /**
     * Calendar components keep a calendar class, map ShortcutInfo to CalendarShortcutInfo and
     * anything else, including no extra, to CalendarItemInfo, and the chosen name is written back
     * into the intent. Other intents load the named class; a missing or unknown name falls back to
     * AppItemInfo, which is also written back. A null intent gives null.
     */
    private Class resolveItemClass(Intent intent) {
        Class itemClass = null;
        if (intent != null) {
            String typeName = intent.getStringExtra("mobi.ralvoto.launcher.shortcut");
            if (isCalendarComponent(intent.getComponent())) {
                if (CalendarShortcutInfo.class.getName().equals(typeName)) {
                    itemClass = CalendarShortcutInfo.class;
                } else if (CalendarItemInfo.class.getName().equals(typeName)) {
                    itemClass = CalendarItemInfo.class;
                } else {
                    if (ShortcutInfo.class.getName().equals(typeName)) {
                        itemClass = CalendarShortcutInfo.class;
                    } else {
                        itemClass = CalendarItemInfo.class;
                    }

                    intent.putExtra("mobi.ralvoto.launcher.shortcut", itemClass.getName());
                }
            } else if (typeName != null) {
                try {
                    itemClass = Class.forName(typeName);
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                }
            }

            if (itemClass == null) {
                itemClass = AppItemInfo.class;
                intent.putExtra("mobi.ralvoto.launcher.shortcut", AppItemInfo.class.getName());
            }
        }

        return itemClass;
    }

    /**
     * Returns true for any non-negative container and for the temporary container -200. For other
     * negative containers it returns true only when the screen is above Launcher.maxScreen, or
     * when the item is a hotseat shortcut on a screen Launcher.isValidScreen rejects. Example:
     * container -100 and a screen above maxScreen gives true.
     */
    private boolean isInvalidItem(AtomItemInfo item) {
        long container = item.getContainer();
        if (container < 0L && container != -200L && !this.isTemporary(item)) {
            int screen = item.getScreen();
            return screen > Launcher.maxScreen || isHotseatShortcut(item) && !Launcher.isValidScreen(screen);
        } else {
            return true;
        }
    }

    /**
     * String form of resolveItemClass without class loading: an unknown name is returned as it is,
     * and createItem then rejects it through the typeCodes lookup. For calendar components an
     * extra naming either calendar type is kept, ShortcutInfo becomes CalendarShortcutInfo and
     * anything else becomes CalendarItemInfo, but here the extra is not rewritten. An empty or
     * missing name becomes AppItemInfo and is written back.
     */
    private String resolveItemType(Intent intent) {
        String typeName = null;
        if (intent != null) {
            String extra = intent.getStringExtra("mobi.ralvoto.launcher.shortcut");
            if (isCalendarComponent(intent.getComponent())) {
                // calendar components only use the calendar item types
                typeName = CalendarShortcutInfo.class.getName();
                String calendarItemName = CalendarItemInfo.class.getName();
                if (!typeName.equals(extra) && !calendarItemName.equals(extra)) {
                    if (!ShortcutInfo.class.getName().equals(extra)) {
                        typeName = calendarItemName;
                    }
                } else {
                    typeName = extra;
                }
            } else {
                typeName = extra;
            }

            if (typeName == null || typeName.length() == 0) {
                typeName = AppItemInfo.class.getName();
                intent.putExtra("mobi.ralvoto.launcher.shortcut", typeName);
            }
        }

        return typeName;
    }

    private void addDirty(ItemInfo item) {
        // Unsaved items (id -1), items already listed and shortcuts with a custom icon are never
        // marked dirty.
        if (item != null && item.getId() != -1L && !this.dirtyItems.contains(item)) {
            if (item instanceof ShortcutInfo) {
                ShortcutInfo shortcut = (ShortcutInfo) item;
                if (shortcut.getCustomIcon() != null) {
                    return;
                }
            }

            synchronized (this.dirtyItems) {
                this.dirtyItems.add(item);
            }
        }

    }

    /**
     * A hotseat shortcut is a ShortcutInfo with container -100 on a screen WidgetDragController counts
     * as hotseat.
     */
    static boolean isHotseatShortcut(ItemInfo item) {
        return item instanceof ShortcutInfo && item.getContainer() == -100L && WidgetDragController.isHotseatScreen(item.getScreen());
    }

    final boolean isTemporary(ItemInfo item) {
        // Container -200 is what this class counts as temporary; addItemFromCursor uses it to fill
        // the assigned list.
        return item.getContainer() == -200L;
    }

    private void addItem(ItemInfo item) {
        // The first item of a class creates that class's list.
        synchronized (this.itemLock) {
            String className = item.getClass().getName();
            ArrayList list = (ArrayList) this.itemsByClass.get(className);
            if (list == null) {
                list = new ArrayList();
                this.itemsByClass.put(className, list);
            }

            list.add(item);
        }
    }

    public ArrayList getAllItems() {
        // Which items come back depends entirely on the filter classes, through collectItems.
        return this.collectItems(new AllItemsTypeFilter(this), null);
    }

    public ArrayList getAllItemsFiltered() {
        return this.collectItems(new FilteredItemsTypeFilter(this), new FilteredItemsItemFilter(this));
    }

    public void reloadFolders() {
        // Each folder is reloaded through saveItem without being marked dirty, dropping and
        // reloading its icon.
        ArrayList folders = this.getFolderItems();
        Iterator iterator = folders.iterator();

        while (iterator.hasNext()) {
            ItemInfo item = (ItemInfo) iterator.next();
            this.saveItem(item, false, true);
        }

    }

    public boolean isAssigned() {
        return this.assignedFlag;
    }

    /**
     * The list is cleared under its own monitor, but the flag is reset outside it.
     */
    public void clearAssigned() {
        synchronized (this.assignedItems) {
            this.assignedItems.clear();
        }

        this.assignedFlag = false;
    }

    public ArrayList getAssignedItems() {
        // Returns the internal list itself, not a copy, so callers see and share later changes.
        return this.assignedItems;
    }

    public int getAssignedCount() {
        return this.assignedItems.size();
    }

    public Bitmap loadIconFor(ComponentName component, AtomItemInfo item) {
        if (component == null) {
            return null;
        } else {
            Bitmap bitmap = null;
            // The theme is asked first; the replacement from iconComponentMap is tried only when
            // the theme lacks the original, and only if the theme has the replacement. Otherwise
            // the result is null.
            if (!this.componentChecker.hasComponent(component)) {
                // fall back to the mapped replacement component
                ComponentName mapped = (ComponentName) iconComponentMap.get(component);
                if (mapped != null && this.componentChecker.hasComponent(mapped)) {
                    bitmap = this.app.loadIconByComponent(mapped, item);
                }
            } else {
                bitmap = this.app.loadIconByComponent(component, item);
            }

            return bitmap;
        }
    }

    public Bitmap loadIconForIntent(Intent intent, AtomItemInfo item) {
        Bitmap bitmap = null;
        // The theme path is tried only when theme support is on; the package-manager icon is the
        // fallback either way, and it is not scaled.
        if (LauncherApplication.hasThemeSupport()) {
            bitmap = this.loadIconFor(intent.getComponent(), item);
        }

        if (bitmap == null) {
            bitmap = this.loadIconFromResolve(intent);
        }

        return bitmap;
    }

    public Bitmap loadIconFromCursor(Cursor cursor, int columnIndex) {
        ItemListener listener = this.getListener();
        // Database icons come only through the listener, so with no listener the result is null.
        return listener != null ? listener.loadIcon(cursor, columnIndex) : null;
    }

    public Bitmap scaleIcon(AtomItemInfo item, Bitmap bitmap) {
        // The scaling key is the hash code of the item's intent URI, so the item must have an
        // intent.
        return bitmap == null ? null : this.app.scaleBitmap(bitmap, item.getIntent().toUri(0).hashCode(), 0, item);
    }

    @Override
    public Bitmap getIcon(String key) {
        // A null key gives null; a missing key gives the default icon, and only a missing default
        // gives null.
        Bitmap bitmap;
        if (key == null) {
            bitmap = null;
        } else {
            bitmap = (Bitmap) this.iconsByKey.get(key);
            if (bitmap == null && !key.equals(this.defaultIconKey)) {
                bitmap = (Bitmap) this.iconsByKey.get(this.defaultIconKey);
            }
        }

        return bitmap;
    }

    public AppItemInfo findAppItem(Intent intent) {
        // Searches only lists whose first item is an AppItemInfo and returns the first item whose
        // intent matches according to DisplayUtil.intentsMatch.
        if (intent != null) {
            synchronized (this.itemLock) {
                Iterator lists = this.itemsByClass.values().iterator();

                while (lists.hasNext()) {
                    ArrayList list = (ArrayList) lists.next();
                    if (list != null && list.size() > 0 && list.get(0) instanceof AppItemInfo) {
                        Iterator items = list.iterator();

                        while (items.hasNext()) {
                            ItemInfo item = (ItemInfo) items.next();
                            if (DisplayUtil.intentsMatch(intent, item.getIntent())) {
                                return (AppItemInfo) item;
                            }
                        }
                    }
                }

                return null;
            }
        } else {
            return null;
        }
    }

    public final AtomItemInfo findAtomItem(long id) {
        // Searches every list of AtomItemInfo items; within one list the scan stops at the first
        // id match, but later lists are still searched.
        AtomItemInfo found = null;
        synchronized (this.itemLock) {
            Iterator lists = this.itemsByClass.values().iterator();

            while (true) {
                ArrayList list;
                do {
                    do {
                        if (!lists.hasNext()) {
                            return found;
                        }

                        list = (ArrayList) lists.next();
                    } while (list == null);
                } while (list.size() <= 0);

                if (list.get(0) instanceof AtomItemInfo) {
                    Iterator items = list.iterator();

                    while (items.hasNext()) {
                        ItemInfo item = (ItemInfo) items.next();
                        if (item.getId() == id) {
                            // a match in a later list replaces this one
                            found = (AtomItemInfo) item;
                            break;
                        }
                    }
                }
            }
        }
    }

    public ItemInfo addItemFromCursor(Intent intent, Cursor cursor, ContentValues values) {
        // Both intent and values are required. The item is built by whichever path useTypeCodes
        // selects, then loadFromCursor fills it when a cursor is given. For saved atom items,
        // temporary ones join the assigned list, and while ignoreDbIcon is set every one is marked
        // dirty.
        if (intent != null && values != null) {
            ItemListener listener = null;
            if (this.listenerRef != null) {
                listener = (ItemListener) this.listenerRef.get();
            }

            ItemInfo item;
            if (this.useTypeCodes) {
                item = this.createItem(intent, values);
            } else {
                item = this.createItemWithArgs(intent, listener, new Object[]{values});
            }

            if (item != null) {
                if (cursor != null) {
                    item.loadFromCursor(this.app, cursor, values);
                }

                if (item instanceof AtomItemInfo && item.getId() != -1L) {
                    if (this.isTemporary(item)) {
                        this.addAssigned((AtomItemInfo) item);
                    }

                    if (this.ignoreDbIcon) {
                        this.addDirty(item);
                    }
                }

                return item;
            } else {
                return null;
            }
        } else {
            return null;
        }
    }

    public LauncherAppWidgetInfo findWidget(int appWidgetId) {
        // Linear search over the lists the widget filter accepts; the first widget with the id is
        // returned, or null.
        ArrayList widgets = this.collectItems(new WidgetTypeFilter(this), null);
        Iterator iterator = widgets.iterator();

        LauncherAppWidgetInfo widget;
        do {
            if (!iterator.hasNext()) {
                return null;
            }

            widget = (LauncherAppWidgetInfo) iterator.next();
        } while (widget.getAppWidgetId() != appWidgetId);

        return widget;
    }

    public IconDrawable getIconDrawable(ItemInfo item, boolean refresh) {
        // Passing null as the view means the result goes through applyIcon without a view, which
        // in turn calls updateIcon.
        return this.loadIcon(item, null, refresh);
    }

    public String getLabel(ResolveInfo resolveInfo) {
        // The label comes from the package manager; a null ResolveInfo gives null.
        if (resolveInfo == null) {
            return null;
        } else {
            String label = resolveInfo.loadLabel(this.packageManager).toString();
            if (label == null) {
                label = resolveInfo.activityInfo.name;
            }

            return label;
        }
    }

    /**
     * Picks a type-filter and item-filter pair by mode, and strictMatch is handed to each item
     * filter. A null mode gives null, and an unrecognised mode leaves both filters null, so
     * collectItems returns every item. For the assigned page without keepFolders the walk is done
     * inline so that folders can be flattened.
     */
    public ArrayList traverseItems(TraversalMode mode, AtomItemInfo item, boolean strictMatch, boolean keepFolders) {
        if (mode == null) {
            return null;
        } else {
            TypeFilter typeFilter = null;
            ItemFilter itemFilter = null;
            if (TraversalMode.TRAVERSAL_ALL_SYSTEM.equals(mode)) {
                typeFilter = new TraversalSystemTypeFilter(this);
                itemFilter = new TraversalSystemItemFilter(this, strictMatch);
            } else if (TraversalMode.TRAVERSAL_ALL_NON_SYSTEM.equals(mode)) {
                typeFilter = new TraversalNonSystemTypeFilter(this);
                itemFilter = new TraversalNonSystemItemFilter(this, strictMatch);
            } else if (TraversalMode.TRAVERSAL_ALL_SHORTCUT.equals(mode)) {
                typeFilter = new TraversalShortcutTypeFilter(this);
                itemFilter = new TraversalShortcutItemFilter(this, strictMatch);
            } else if (TraversalMode.TRAVERSAL_ALL_APP.equals(mode)) {
                typeFilter = new TraversalAppTypeFilter(this);
                itemFilter = new TraversalAppItemFilter(this, strictMatch);
            } else if (TraversalMode.TRAVERSAL_ALL.equals(mode)) {
                typeFilter = new TraversalAllTypeFilter(this);
                itemFilter = new TraversalAllItemFilter(this, strictMatch);
            } else if (TraversalMode.TRAVERSAL_ASSIGNED_PAGE.equals(mode)) {
                typeFilter = new TraversalPageTypeFilter(this, keepFolders);
                itemFilter = new TraversalPageItemFilter(this, strictMatch, keepFolders, item);
                if (!keepFolders) {
                    // folders are replaced by their contents
                    ArrayList result = new ArrayList();
                    synchronized (this.itemLock) {
                        Iterator lists = this.itemsByClass.values().iterator();

                        while (true) {
                            ArrayList list;
                            do {
                                do {
                                    if (!lists.hasNext()) {
                                        return result;
                                    }

                                    list = (ArrayList) lists.next();
                                } while (list == null);
                            } while (list.size() <= 0);

                            // itemFilter is always set on this path, so only typeFilter needs the
                            // null check.
                            if (typeFilter == null || typeFilter.accept((ItemInfo) list.get(0))) {
                                Iterator items = list.iterator();

                                while (items.hasNext()) {
                                    ItemInfo current = (ItemInfo) items.next();
                                    // Accepted folders contribute their contents instead of
                                    // themselves.
                                    if (itemFilter.accept(current)) {
                                        if (current instanceof FolderInfo) {
                                            FolderInfo folder = (FolderInfo) current;
                                            result.addAll(folder.getContents());
                                        } else {
                                            result.add(current);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }

            return this.collectItems(typeFilter, itemFilter);
        }
    }

    /**
     * Same mode dispatch as traverseItems, using the filters that take no strictMatch; a null or
     * unrecognised mode returns every item.
     */
    public ArrayList traverseItemsFrom(TraversalMode mode, ItemInfo item) {
        TypeFilter typeFilter = null;
        ItemFilter itemFilter = null;
        if (TraversalMode.TRAVERSAL_ALL_SYSTEM.equals(mode)) {
            typeFilter = new SystemTypeFilter(this);
            itemFilter = new SystemItemFilter(this);
        } else if (TraversalMode.TRAVERSAL_ALL_NON_SYSTEM.equals(mode)) {
            typeFilter = new NonSystemTypeFilter(this);
            itemFilter = new NonSystemItemFilter(this);
        } else if (TraversalMode.TRAVERSAL_ALL_SHORTCUT.equals(mode)) {
            typeFilter = new ShortcutTypeFilter(this);
            itemFilter = new ShortcutItemFilter(this);
        } else if (TraversalMode.TRAVERSAL_ALL_APP.equals(mode)) {
            typeFilter = new AppTypeFilter(this);
            itemFilter = new AppItemFilter(this);
        } else if (TraversalMode.TRAVERSAL_ALL.equals(mode)) {
            typeFilter = new AllTypeFilter(this);
            itemFilter = new AllItemFilter(this);
        } else if (TraversalMode.TRAVERSAL_ASSIGNED_PAGE.equals(mode)) {
            typeFilter = new PageTypeFilter(this);
            itemFilter = new PageItemFilter(this, item);
        }

        return this.collectItems(typeFilter, itemFilter);
    }

    public final void removeDirty(AtomItemInfo item) {
        // Once the list empties while ignoreDbIcon is set, the flag is turned off and persisted,
        // so later loads use database icons again.
        if (this.dirtyItems.contains(item)) {
            synchronized (this.dirtyItems) {
                this.dirtyItems.remove(item);
                if (this.ignoreDbIcon && this.dirtyItems.size() <= 0) {
                    this.setIgnoreDbIconPersist(false);
                }
            }
        }

    }

    public void setCustomIconPath(AtomItemInfo item, String path) {
        // Marking the item dirty through saveItem keeps getCachedIcon from returning the old
        // database icon after the path changes.
        item.setCustomIconPath(path);
        this.saveItem(item, true, true);
    }

    public void refreshView(BubbleTextView view) {
        Object tag = view.getTag();
        // The icon is invalidated before the view refresh, so the refresh cannot reuse the old
        // drawable.
        if (tag instanceof ItemInfo) {
            this.invalidateIcon((ItemInfo) tag);
            this.refreshViewFor(view, false);
        }

    }

    /**
     * With reload, and for folders without reload, the icon comes from the base getItemIcon (this
     * class's override only delegates to it) and is applied at once; other items go through
     * loadIconInto with no reload.
     */
    public void refreshViewFor(BubbleTextView view, boolean reload) {
        if (view != null) {
            Object tag = view.getTag();
            if (tag != null && tag instanceof ItemInfo) {
                ItemInfo item = (ItemInfo) tag;
                if (reload) {
                    IconDrawable icon = this.getItemIcon(item);
                    this.applyIcon(icon, item, view);
                } else if (item instanceof FolderInfo) {
                    IconDrawable folderIcon = super.getItemIcon(item);
                    this.applyIcon(folderIcon, item, view);
                } else {
                    this.loadIconInto(item, view, false);
                }
            }
        }

    }

    public void updateItemValues(ItemInfo item, ContentValues values) {
        ItemListener listener = this.getListener();
        if (listener != null) {
            // Unsaved items (id -1) are inserted with 100L, and saved ones are updated; nothing
            // happens without a listener.
            if (item.getId() != -1L) {
                listener.updateItem(item, values);
            } else {
                listener.insertItem(item, values, 100L);
            }
        }

    }

    /**
     * For atom items every view, cast to BubbleTextView, gets the drawable, and the parent folder
     * is flagged for update. If the item shows in the folder preview, the folder's views are
     * refreshed at once while Launcher is refreshing; otherwise the folder icon is invalidated and
     * reloaded. For folder items each view gets the drawable, or refreshIcon when the drawable is
     * null.
     */
    public void updateIcon(ItemInfo item, IconDrawable drawable) {
        ArrayList views = item.getViews();
        if (item instanceof AtomItemInfo) {
            if (views != null && drawable != null) {
                Iterator iterator = views.iterator();

                while (iterator.hasNext()) {
                    View view = (View) iterator.next();
                    BubbleTextView textView = (BubbleTextView) view;
                    textView.setBitmapDrawable(drawable);
                }
            }

            FolderInfo folder = this.findFolderOf((AtomItemInfo) item);
            if (folder != null) {
                folder.setNeedsUpdate(true);
                if (folder.isInPreview((AtomItemInfo) item)) {
                    if (Launcher.isRefreshing()) {
                        // The recursive call takes the folder branch with a null drawable, so each
                        // folder view only refreshes its icon.
                        this.updateIcon(folder, null);
                    } else {
                        this.invalidateIcon(folder);
                        this.getIconDrawable(folder, false);
                    }
                }
            }
        } else if (item instanceof FolderInfo && views != null) {
            Iterator iterator = views.iterator();

            while (iterator.hasNext()) {
                View view = (View) iterator.next();
                if (drawable != null) {
                    BubbleTextView textView = (BubbleTextView) view;
                    textView.setBitmapDrawable(drawable);
                } else {
                    BubbleTextView textView = (BubbleTextView) view;
                    textView.refreshIcon();
                }
            }
        }

    }

    public void saveItem(ItemInfo item, boolean markDirty, boolean refresh) {
        // Any pending icon task is cancelled and the cached icon dropped before the new request,
        // so the request below starts from scratch.
        this.cancelIconTask(item);
        if (markDirty) {
            this.addDirty(item);
        }

        this.invalidateIcon(item);
        this.getIconDrawable(item, refresh);
    }

    public void setListener(ItemListener listener) {
        // Replaces any earlier listener; only a weak reference is kept.
        this.listenerRef = new WeakReference(listener);
    }

    @Override
    public void notifyIcon(IconDrawable drawable) {
        if (this.listenerRef != null) {
            ItemListener listener = (ItemListener) this.listenerRef.get();
            if (listener != null) {
                listener.onIconLoaded(drawable);
            }
        }

    }

    @Override
    protected void applyIcon(IconDrawable drawable, ItemInfo item, BubbleTextView view) {
        if (item != null && drawable != null) {
            // The drawable is flagged in use only while it is being handed to views, and the flag
            // is cleared at the end.
            this.setDrawableInUse(drawable, true);
            if (drawable instanceof CachedIconDrawable) {
                if (view != null) {
                    view.setBitmapDrawable(drawable);
                }
            } else if (view != null) {
                view.setBitmapDrawable(drawable);
                if (item instanceof AtomItemInfo) {
                    FolderInfo folder = this.findFolderOf((AtomItemInfo) item);
                    if (folder != null && folder.isInPreview((AtomItemInfo) item)) {
                        this.updateIcon(folder, null);
                    }
                }
            } else {
                this.updateIcon(item, drawable);
            }

            this.setDrawableInUse(drawable, false);
        }
    }

    public boolean cleanupFolder(FolderInfo folder) {
        // An empty or obsolete folder is removed through removeItem, which also deletes it through
        // the listener when it was saved.
        if (folder.isEmpty() || folder.isObsolete()) {
            this.removeItem(folder);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Only non-negative containers are looked up. The folder whose id is the item's container is
     * returned.
     */
    public FolderInfo findFolderOf(AtomItemInfo item) {
        long container = item.getContainer();
        if (container >= 0L) {
            // getFolderItems returns a copy, so this linear scan holds no lock.
            Iterator iterator = this.getFolderItems().iterator();

            while (iterator.hasNext()) {
                ItemInfo folder = (ItemInfo) iterator.next();
                if (folder.getId() == container) {
                    return (FolderInfo) folder;
                }
            }
        }

        return null;
    }

    public void invalidateAppIcon(Intent intent) {
        // Only the exact AppItemInfo list is searched; the first match is invalidated after
        // itemLock is released.
        if (intent != null) {
            ItemInfo found = null;
            synchronized (this.itemLock) {
                ArrayList apps = (ArrayList) this.itemsByClass.get(AppItemInfo.class.getName());
                if (apps != null) {
                    Iterator iterator = apps.iterator();

                    while (iterator.hasNext()) {
                        ItemInfo item = (ItemInfo) iterator.next();
                        if (DisplayUtil.intentsMatch(item.getIntent(), intent)) {
                            found = item;
                            break;
                        }
                    }
                }
            }

            if (found != null) {
                this.invalidateIcon(found);
            }
        }

    }

    public void saveIcon(AtomItemInfo item, Bitmap bitmap) {
        if (bitmap != null) {
            ContentValues values = new ContentValues();
            // The intent URI is stored with the bitmap, and nothing is written when writeBitmap
            // fails or the bitmap is null.
            if (ItemInfo.writeBitmap(values, bitmap)) {
                values.put("intent", item.getIntent().toUri(0));
                this.updateItemValues(item, values);
            }
        }

    }

    public boolean hasComponent(ComponentName component) {
        // Checks the icon-map keys, not the theme.
        return iconComponentMap.containsKey(component);
    }

    /**
     * Resolves a component through TitleResolver, asks the application for its icon, and failing
     * that loads by the icon index of the mapped class name; any exception leaves the result null.
     */
    public Bitmap loadDefaultIcon(AtomItemInfo item) {
        Bitmap bitmap = null;
        if (item != null) {
            Intent intent = item.getIntent();
            ComponentName component = TitleResolver.resolveComponent(this.app, intent);
            if (component != null) {
                bitmap = this.app.loadIconByComponent(component, item);
                String className;
                if (bitmap == null) {
                    try {
                        className = TitleResolver.mapClassName(component.getClassName());
                        bitmap = this.app.loadIconForComponent(this.app.getIconIndex(className), item, component);
                    } catch (Exception e) {
                        // leave the icon unset
                    }
                }
            }
        }

        return bitmap;
    }

    public ItemInfo findCustomItemFor(Intent intent) {
        ItemInfo item = null;
        Iterator iterator = customMatchers.iterator();

        // The first matcher that matches the intent decides; later matchers are not tried even
        // when that matcher finds no stored item.
        while (iterator.hasNext()) {
            CustomItemMatcher matcher = (CustomItemMatcher) iterator.next();
            if (matcher.matches(intent)) {
                item = this.findCustomItem(matcher);
                break;
            }
        }

        return item;
    }

    @Override
    public void flushDiskCache() {
        synchronized (this.diskCacheLock) {
            if (this.diskCache != null && !this.diskCache.isClosed()) {
                try {
                    this.diskCache.delete();
                } catch (IOException e) {
                    // the cache is reopened below anyway
                }

                this.diskCache = null;
                this.diskCacheStarting = true;
                this.openDiskCache();
            }
        }

    }

    /**
     * true turns the setting on and persists it, but false only reloads the persisted value.
     * Example: with true stored, setIgnoreDbIcon(false) leaves the flag true, and only
     * setIgnoreDbIconPersist(false) or removeDirty clears it.
     */
    public void setIgnoreDbIcon(boolean ignore) {
        if (ignore) {
            this.setIgnoreDbIconPersist(true);
        } else {
            SharedPreferences prefs = this.app.getSharedPreferences("ignoreDBIconSetting", Context.MODE_PRIVATE);
            this.ignoreDbIcon = prefs.getBoolean("ignoreDBIcon", false);
        }

    }

    public Bitmap getIconOrDefault(AtomItemInfo item) {
        // Unlike loadIconForIntent, this ignores the theme-support check, and the package-manager
        // fallback is not scaled.
        Intent intent = item.getIntent();
        ComponentName component = intent.getComponent();
        Bitmap bitmap = this.loadIconFor(component, item);
        if (bitmap == null) {
            bitmap = this.loadIconFromResolve(intent);
        }

        return bitmap;
    }

    public ItemInfo createItemFromIntent(Intent intent) {
        // A null intent gives null; otherwise the same creation paths as cursor loading are used,
        // but with no stored values and no veto listener.
        if (intent != null) {
            if (this.useTypeCodes) {
                return this.createItem(intent, null);
            } else {
                return this.createItemWithArgs(intent, null, new Object[0]);
            }
        } else {
            return null;
        }
    }

    @Override
    protected void reopenDiskCache() {
        super.reopenDiskCache();
        this.openDiskCache();
    }

    public final void setIgnoreDbIconPersist(boolean ignore) {
        // The in-memory flag changes first; commit writes the preference synchronously.
        this.ignoreDbIcon = ignore;
        SharedPreferences prefs = this.app.getSharedPreferences("ignoreDBIconSetting", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("ignoreDBIcon", ignore);
        editor.commit();
    }

    /**
     * Like getIconOrDefault, but the package-manager fallback is scaled with the intent URI hash,
     * and a null intent gives null.
     */
    public Bitmap getIconOrResolve(AtomItemInfo item) {
        Intent intent = item.getIntent();
        Bitmap bitmap = null;
        if (intent != null) {
            ComponentName component = intent.getComponent();
            bitmap = this.loadIconFor(component, item);
            if (bitmap == null) {
                Bitmap resolved = this.loadIconFromResolve(intent);
                bitmap = this.app.scaleBitmap(resolved, intent.toUri(0).hashCode(), 0, item);
            }
        }

        return bitmap;
    }

    @Override
    public IconDrawable getItemIcon(ItemInfo item) {
        return super.getItemIcon(item);
    }

    public String getLabelForIntent(Intent intent) {
        if (intent == null) {
            return null;
        } else {
            ResolveInfo resolveInfo = this.packageManager.resolveActivity(intent, 0);
            return this.getLabel(resolveInfo);
        }
    }

    public void setAssigned(boolean assigned) {
        // Asking for true while the assigned list is empty forces false. Example:
        // setAssigned(true) with no assigned items leaves isAssigned() false, and with one item it
        // becomes true.
        if (assigned && this.assignedItems.size() <= 0) {
            this.assignedFlag = false;
        } else if (this.assignedFlag != assigned) {
            this.assignedFlag = assigned;
        }

    }

    public Bitmap loadIconFromResolve(Intent intent) {
        // Running out of memory while drawing the icon gives null instead of an error.
        ResolveInfo resolveInfo = this.packageManager.resolveActivity(intent, 0);
        if (resolveInfo != null) {
            try {
                Drawable icon = resolveInfo.loadIcon(this.packageManager);
                return DisplayUtil.drawableToBitmap(icon);
            } catch (OutOfMemoryError e) {
                // no icon when memory runs out
            }
        }

        return null;
    }

    @Override
    public Bitmap getItemBitmap(ItemInfo item) {
        if (item != null) {
            Bitmap bitmap = item.loadBitmap(this.app, this);
            if (bitmap != null) {
                if (item instanceof AtomItemInfo) {
                    AtomItemInfo atomItem = (AtomItemInfo) item;
                    if (atomItem.isMarked()) {
                        Bitmap marked = DisplayUtil.markBitmap(bitmap);
                        if (marked != null) {
                            bitmap = marked;
                        }
                    }
                }

                return bitmap;
            } else {
                return null;
            }
        } else {
            return null;
        }
    }

    @Override
    protected void flushDisk() {
        // The base cache is flushed first; a missing disk cache is skipped.
        super.flushDisk();
        synchronized (this.diskCacheLock) {
            if (this.diskCache != null) {
                try {
                    this.diskCache.flush();
                } catch (IOException e) {
                    // nothing to do when flushing fails
                }
            }

        }
    }

    public void addAssigned(AtomItemInfo item) {
        // No duplicate check: adding the same item twice lists it twice.
        synchronized (this.assignedItems) {
            this.assignedItems.add(item);
        }
    }

    /**
     * Registered app items are tried first through their cached drawable; with no match, or no
     * drawable, it falls back to the theme or mapped component, then to the package-manager icon
     * scaled by the intent URI hash.
     */
    public Bitmap getIconForIntent(Intent intent) {
        Bitmap bitmap = null;
        if (intent == null) {
            bitmap = null;
        } else {
            ArrayList apps = this.getAppItems();
            IconDrawable drawable;
            if (apps != null) {
                Iterator iterator = apps.iterator();

                while (iterator.hasNext()) {
                    ItemInfo item = (ItemInfo) iterator.next();
                    if (DisplayUtil.intentsMatch(intent, item.getIntent())) {
                        drawable = this.getItemIcon(item);
                        if (drawable != null) {
                            bitmap = drawable.getBitmap();
                            return bitmap;
                        }
                    }
                }
            }

            bitmap = this.loadIconFor(intent.getComponent(), null);
            if (bitmap == null) {
                Bitmap resolved = this.loadIconFromResolve(intent);
                bitmap = this.app.scaleBitmap(resolved, intent.toUri(0).hashCode(), 0, null);
            }
        }

        return bitmap;
    }

    @Override
    protected String getItemKey(ItemInfo item) {
        // The key is the item's hash code as a decimal string, for example 12345 becomes "12345";
        // a null item fails the instanceof test and gives null.
        return item instanceof ItemInfo ? String.valueOf(item.hashCode()) : null;
    }

    @Override
    protected void closeDiskCache() {
        // The field is cleared only after a successful close of an open cache.
        super.closeDiskCache();
        synchronized (this.diskCacheLock) {
            if (this.diskCache != null) {
                try {
                    if (!this.diskCache.isClosed()) {
                        this.diskCache.close();
                        this.diskCache = null;
                    }
                } catch (IOException e) {
                    // nothing to do when closing fails
                }
            }

        }
    }

    public void removeAssigned(AtomItemInfo item) {
        synchronized (this.assignedItems) {
            this.assignedItems.remove(item);
        }
    }

    public void refreshDirty() {
        // Runs only while ignoreDbIcon is set. It iterates a copy, so dirtyItems can change while
        // the loop runs, skips items whose icon is still loading and non-atom items, and requests
        // an icon only for items isInvalidItem accepts.
        if (this.ignoreDbIcon && this.dirtyItems.size() > 0) {
            ArrayList snapshot = (ArrayList) this.dirtyItems.clone();
            Iterator iterator = snapshot.iterator();

            while (true) {
                ItemInfo item;
                do {
                    do {
                        if (!iterator.hasNext()) {
                            return;
                        }

                        item = (ItemInfo) iterator.next();
                    } while (this.isIconLoading(item));
                } while (!(item instanceof AtomItemInfo));

                AtomItemInfo atomItem = (AtomItemInfo) item;
                if (this.isInvalidItem(atomItem)) {
                    this.getIconDrawable(item, false);
                }
            }
        }
    }

    /**
     * Unlisted from dirty, its icon task cancelled, unbound when it is a folder, taken out of its
     * class list and the assigned list, and its icon invalidated; only saved items are then
     * deleted through the listener.
     */
    public void removeItem(ItemInfo item) {
        if (item != null) {
            if (item.getId() != -1L && item instanceof AtomItemInfo) {
                this.removeDirty((AtomItemInfo) item);
            }

            this.cancelIconTask(item);
            if (item instanceof FolderInfo) {
                FolderInfo folder = (FolderInfo) item;
                folder.unbind();
            }

            synchronized (this.itemLock) {
                String className = item.getClass().getName();
                ArrayList list = (ArrayList) this.itemsByClass.get(className);
                if (list != null) {
                    list.remove(item);
                }
            }

            if (this.assignedItems.contains(item)) {
                // The cast holds because only AtomItemInfo items are ever added to the assigned
                // list.
                this.removeAssigned((AtomItemInfo) item);
            }

            this.invalidateIcon(item);
            if (item.getId() != -1L) {
                ItemListener listener = this.getListener();
                if (listener != null) {
                    listener.deleteItem(this.app, item);
                }
            }
        }

    }

    public Intent newFolderIntent() {
        // The folder class name in the type extra makes both creation paths build a FolderInfo.
        Intent intent = new Intent();
        intent.putExtra("mobi.ralvoto.launcher.shortcut", FolderInfo.class.getName());
        return intent;
    }

    /**
     * The copy gets id -1, so it counts as unsaved until stored, and it is registered at once; an
     * item that cannot be copied gives null.
     */
    public ItemInfo cloneItem(ItemInfo item) {
        try {
            if (item != null) {
                ItemInfo copy = item.copy();
                if (copy != null) {
                    copy.setId(-1L);
                    this.addItem(copy);
                }

                return copy;
            }
        } catch (CloneNotSupportedException e) {
            // treated as not cloneable
        }

        return null;
    }

    public Bitmap getCachedIcon(ItemInfo item) {
        if (item != null) {
            long id = item.getId();
            // Only saved, non-dirty items are read from the database.
            if (id != -1L && !this.dirtyItems.contains(item)) {
                ItemListener listener = this.getListener();
                if (listener != null) {
                    Bitmap bitmap = listener.loadIconById(id);
                    // only icons of the current size are usable
                    return bitmap != null && bitmap.getWidth() == DisplayUtil.getIconSize() ? bitmap : null;
                } else {
                    return null;
                }
            } else {
                return null;
            }
        } else {
            return null;
        }
    }

    public final ArrayList getAllDisplayed() {
        // As with the other filtered getters, which items are returned depends on the filter
        // classes given to collectItems.
        return this.collectItems(new DisplayedTypeFilter(this), null);
    }

    public final ArrayList getVisibleApps() {
        return this.collectItems(new VisibleAppsTypeFilter(this), new VisibleAppsItemFilter(this));
    }

    public final ArrayList getPlainApps() {
        return this.collectItems(new PlainAppsTypeFilter(this), null);
    }

    public final ArrayList getShortcutsFiltered() {
        return this.collectItems(new ShortcutsTypeFilter(this), new ShortcutsItemFilter(this));
    }

    public final ArrayList getFoldersFiltered() {
        return this.collectItems(new FoldersTypeFilter(this), new FoldersItemFilter(this));
    }

    public final ArrayList getLauncherItems() {
        return this.collectItems(new LauncherItemsTypeFilter(this), new LauncherItemsItemFilter(this));
    }

    public final ArrayList getHotseatItems() {
        return this.collectItems(new HotseatTypeFilter(this), new HotseatItemFilter(this));
    }

    /**
     * Collects every list whose first item is a DockbarItemInfo, subclasses included, under
     * itemLock.
     */
    public final ArrayList getDockbarItems() {
        ArrayList result = new ArrayList();
        synchronized (this.itemLock) {
            Iterator lists = this.itemsByClass.values().iterator();

            while (true) {
                ArrayList list;
                do {
                    do {
                        if (!lists.hasNext()) {
                            return result;
                        }

                        list = (ArrayList) lists.next();
                    } while (list == null);
                } while (list.size() <= 0);

                if (list.get(0) instanceof DockbarItemInfo) {
                    result.addAll(list);
                }
            }
        }
    }

    /**
     * Same walk as getDockbarItems, for lists whose items are ShortcutInfo or a subclass.
     */
    public final ArrayList getShortcutItems() {
        ArrayList result = new ArrayList();
        synchronized (this.itemLock) {
            Iterator lists = this.itemsByClass.values().iterator();

            while (true) {
                ArrayList list;
                do {
                    do {
                        if (!lists.hasNext()) {
                            return result;
                        }

                        list = (ArrayList) lists.next();
                    } while (list == null);
                } while (list.size() <= 0);

                if (list.get(0) instanceof ShortcutInfo) {
                    result.addAll(list);
                }
            }
        }
    }

    /**
     * Same walk, for AppItemInfo lists; getIconForIntent scans its result without holding the
     * lock.
     */
    public final ArrayList getAppItems() {
        ArrayList result = new ArrayList();
        synchronized (this.itemLock) {
            Iterator lists = this.itemsByClass.values().iterator();

            while (true) {
                ArrayList list;
                do {
                    do {
                        if (!lists.hasNext()) {
                            return result;
                        }

                        list = (ArrayList) lists.next();
                    } while (list == null);
                } while (list.size() <= 0);

                if (list.get(0) instanceof AppItemInfo) {
                    result.addAll(list);
                }
            }
        }
    }

    /**
     * Same walk, for AtomItemInfo lists.
     */
    public final ArrayList getAtomItems() {
        ArrayList result = new ArrayList();
        synchronized (this.itemLock) {
            Iterator lists = this.itemsByClass.values().iterator();

            while (true) {
                ArrayList list;
                do {
                    do {
                        if (!lists.hasNext()) {
                            return result;
                        }

                        list = (ArrayList) lists.next();
                    } while (list == null);
                } while (list.size() <= 0);

                if (list.get(0) instanceof AtomItemInfo) {
                    result.addAll(list);
                }
            }
        }
    }

    public final ArrayList getAllTypesFiltered() {
        return this.collectItems(new AllTypesTypeFilter(this), null);
    }

    /**
     * Same walk, for FolderInfo lists; findFolderOf and reloadFolders use it.
     */
    public final ArrayList getFolderItems() {
        ArrayList result = new ArrayList();
        synchronized (this.itemLock) {
            Iterator lists = this.itemsByClass.values().iterator();

            while (true) {
                ArrayList list;
                do {
                    do {
                        if (!lists.hasNext()) {
                            return result;
                        }

                        list = (ArrayList) lists.next();
                    } while (list == null);
                } while (list.size() <= 0);

                if (list.get(0) instanceof FolderInfo) {
                    result.addAll(list);
                }
            }
        }
    }

    public void clearAll() {
        // Each list is emptied before the map is cleared; the assigned items and the memory cache
        // are cleared afterwards, outside itemLock.
        synchronized (this.itemLock) {
            Iterator lists = this.itemsByClass.values().iterator();

            while (lists.hasNext()) {
                ArrayList list = (ArrayList) lists.next();
                list.clear();
            }

            this.itemsByClass.clear();
        }

        this.clearAssigned();
        this.clearMemoryCache();
    }

    public ArrayList getAllItemsByType() {
        return this.collectItems(new LauncherCallback(this), null);
    }

    public void reloadIfEnabled() {
        // Runs only when the theme gate is enabled; each item the reload filter accepts is
        // reloaded through saveItem without being marked dirty.
        AppWidgetGate gate = this.app.getThemeConfig();
        boolean enabled = gate.isEnabled();
        if (enabled) {
            ArrayList items = this.collectItems(new ReloadTypeFilter(this), null);
            if (items != null) {
                Iterator iterator = items.iterator();

                while (iterator.hasNext()) {
                    ItemInfo item = (ItemInfo) iterator.next();
                    this.saveItem(item, false, true);
                }
            }
        }

    }
}
