/*
 * Sets up the launcher's process-wide state when the application starts in its main process. It
 * builds the theme object, applies the configured theme and prepares a per-theme custom icon
 * table, then creates the settings helper and the launcher model. The model and an install
 * receiver are registered for package, media, date, connectivity and wallpaper broadcasts. The
 * icon methods share one lock and, after each load, push a theme path or icon rule onto the given
 * item. Updates flow from InitialDataTask messages to a handler that starts the updater, and a
 * delayed license check runs unless a stored flag says it already passed.
 */
package cn.belrotor.launcher2;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.widget.Toast;

import cn.belrotor.icontheme.AppWidgetGate;
import cn.belrotor.icontheme.ThemePathResolver;
import cn.belrotor.fmquicksearch.QsbApplicationWrapper;
import cn.belrotor.launcher2.apkinstaller.ApkInstallReceiver;
import cn.belrotor.launcher2.cache.ItemCache;
import cn.belrotor.launcher2.ui.ios.settings.SettingsHelper;
import cn.belrotor.launcher2.util.AppUtils;
import cn.belrotor.launcher2.util.DisplayUtil;
import cn.belrotor.launcher2.util.LauncherPrefs;
import cn.belrotor.lib.IconProcessor;
import cn.belrotor.lib.IconRule;
import cn.belrotor.lib.LibManager;
import cn.belrotor.theme.manager.helper.ThemeApplier;
import cn.belrotor.update.InitialDataTask;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import mobi.ralvoto.launcher6pro.R;

/**
 * Also serves as a Thread.UncaughtExceptionHandler whose handler only shows a short toast.
 */
public class LauncherApplication extends QsbApplicationWrapper implements
        Thread.UncaughtExceptionHandler {
    
    /**
     * onCreate sets this to 0, and getLaunchState moves 2 to 3 after five minutes. No other
     * transitions happen in this class.
     */
    public static int launchState = 0;
    Launcher launcher;
    public LauncherModel model;
    public boolean themeApplied;
    
    private SettingsHelper settingsHelper;
    private static AppUtils appUtils;
    private ApkInstallReceiver apkInstallReceiver;
    UDAlarmSubmitService alarmSubmitService;
    private mobi.ralvoto.update.Updater updater = null;
    /**
     * Captured when the class is initialized, so elapsed time is measured from class load in
     * uptime milliseconds, which do not advance during deep sleep.
     */
    private static long startTime = SystemClock.uptimeMillis();
    private static final String logTag = LauncherApplication.class.getName();
    
    /**
     * Serializes every call into themeConfig's icon loading, scaling and drawable conversion
     * together with the applyCustomIcon call that follows it.
     */
    private Object lock = new Object();
    /**
     * Stays null until initUpdates runs initHandler. Until then, startDelayedUpdate and the
     * license check in onCreate run their work at once instead of posting it.
     */
    private Handler handler = null;
    /**
     * Null until onCreate runs in the main process, so addActivity records nothing before that
     * point.
     */
    private List activities = null;
    private static AppWidgetGate themeConfig;
    public static String buildLogBuilder;
    public static String buildLogTime;
    /**
     * Overwritten in onCreate from the theme. When it is true, iconThemeName is null and the
     * custom icon table counts as prepared without touching the database.
     */
    public static boolean themeIconsEnabled = true;
    public static String iconThemeName;    
    
    /**
     * If theme icons are enabled, the rule is passed alone as the last rule argument. Otherwise,
     * when the theme is supported, the rule is combined with the theme's own icon rule. In every
     * other case the bitmap comes back unchanged. themeConfig is static and is only assigned in
     * onCreate.
     */
    public static Bitmap applyIconRule(Bitmap bitmap, IconRule rule) {
        if (themeIconsEnabled)
            bitmap = IconProcessor.getInstance().process(bitmap, null, rule);
        else if (themeConfig.isThemeSupported())
            bitmap = IconProcessor.getInstance().process(bitmap, rule,
                    themeConfig.getThemeIconRule());
        return bitmap;
    }

    public static void setLaunchState(int state) {
        launchState = state;
    }
    
    /**
     * The promotion is lazy: it happens only when the state is read. For example, a read at 300001
     * ms uptime after class load with state 2 stores and returns 3.
     */
    public static int getLaunchState() {
        // state 2 turns into state 3 once more than five minutes have passed since start
        if (launchState == 2
                && elapsedSinceStart() > 5 * 60 * 1000)
            setLaunchState(3);
        return launchState;
    }
    
    private static long elapsedSinceStart() {
        return SystemClock.uptimeMillis() - startTime;
    }

    public static AppUtils getAppUtils() {
        return appUtils;
    }
    
    public static boolean hasThemeSupport() {
        return themeConfig.isThemeSupported();
    }
    
    /**
     * On success the flag is stored, so onCreate skips the check on later starts. An unlicensed
     * result leaves the flag unchanged, so the next start checks again.
     */
    final void startLicenseCheck() {
        licenseClient.check(this, new mobi.ralvoto.launchercommon.plugin.plugin.licenseappclient.LicenseCallback(){

            @Override
            public void onLicensed(String info) {            
                setCheckFlag(LauncherApplication.this, true);
            }

            @Override
            public void onUnlicensed(String info) {
            }});
    }
    
    /**
     * The handler must exist before the tasks are built because they receive it. Each task runs
     * only while its preference flag is unset. Only the shortcut branch decides how updating
     * starts: if that task is pending, a success message starts the updater; otherwise the update
     * is scheduled eight seconds later.
     */
    private void initUpdates() {

        initHandler();
        
        String pluginNum = PluginTracker.getPluginNumber(LauncherApplication.this);
        if (!LauncherPrefs.getInstance(this).getBoolean("UAInitialUpdated", false)) {
            new InitialDataTask(LauncherApplication.this, handler, "data",
                    pluginNum).execute();
        }
        
        if (!LauncherPrefs.getInstance(this).getBoolean("IMHInitialUpdated", false)) {
            new InitialDataTask(LauncherApplication.this, handler, "shortcut",
                    pluginNum).execute();
        } else
            startDelayedUpdate();
    }

    /**
     * MSG_SUCCESS starts the updater, while MSG_FAIL does nothing. A failed task therefore never
     * starts it.
     */
    private void initHandler() {
        handler = new Handler(new Handler.Callback() {

            @Override
            public boolean handleMessage(Message msg) {
                switch (msg.what) {
                    case InitialDataTask.MSG_FAIL:
                        break;
                    case InitialDataTask.MSG_SUCCESS:
                        startUpdater();
                        break;
                }

                return false;
            }

        });
    }
    
    public int getIconIndex(String name) {
        return themeConfig.getIconIndex(name);
    }

    /**
     * The returned bitmap comes straight from the theme. applyCustomIcon only changes itemInfo,
     * using the component from the item's intent.
     */
    public Bitmap loadIcon(int index, AtomItemInfo itemInfo) {
        synchronized (lock) {
            Bitmap bitmap = themeConfig.loadIcon(index);
            applyCustomIcon(itemInfo, null);
            return bitmap;
        }
    }

    private void applyCustomIcon(AtomItemInfo itemInfo, ComponentName component) {
    	IconRule rule = IconRule.getCurrent();
        if (itemInfo == null)
            return;
        if (component == null)
            component = itemInfo.getIntent().getComponent();
        String themePath = ThemePathResolver.getThemePath(component);
        if (!hasThemeSupport()) {
            itemInfo.setCustomIconPath(themePath == null ? null : "theme://"
                    + themePath);
        } else {
            if (itemInfo.getIconConfig() == null && (rule != null || themePath != null)) {
                itemInfo.updateIcon(this, 
                        rule,
                        themePath == null ? null : "theme://"
                                + themePath
                );
            }
        }

    }

    /**
     * Like loadIcon, but the custom icon is resolved for the explicitly given component instead of
     * the item's intent.
     */
    public Bitmap loadIconForComponent(int index, AtomItemInfo itemInfo,
            ComponentName component) {
        synchronized (lock) {
            Bitmap bitmap = themeConfig.loadComponentIcon(index);
            applyCustomIcon(itemInfo, component);
            return bitmap;
        }
    }

    /**
     * The same component both selects the theme icon and drives applyCustomIcon.
     */
    public Bitmap loadIconByComponent(ComponentName name, AtomItemInfo itemInfo) {
        synchronized (lock) {
            Bitmap bitmap = themeConfig.loadIconByComponent(name);
            applyCustomIcon(itemInfo, name);
            return bitmap;
        }
    }

    /**
     * A null bitmap returns null without taking the lock or touching the item.
     */
    public Bitmap scaleBitmap(Bitmap bitmap, int width, int height,
            AtomItemInfo itemInfo) {
        Bitmap b = null;
        if (bitmap != null)
            synchronized (lock) {
                b = themeConfig.scaleBitmap(bitmap, width, height);
                applyCustomIcon(itemInfo, null);
            }
        return b;
    }

    /**
     * A null drawable returns null without taking the lock or touching the item.
     */
    public Bitmap drawableToBitmap(Drawable drawable, int width, int height,
            AtomItemInfo itemInfo) {
        Bitmap b = null;
        if (drawable != null)
            synchronized (lock) {
                b = themeConfig.drawableToBitmap(drawable, width, height);
                applyCustomIcon(itemInfo, null);
            }
        return b;
    }

    /**
     * The key is "check" followed by the package name, so each package keeps its own flag.
     */
    public static void setCheckFlag(Context context, boolean f) {
        mobi.ralvoto.utils.PrefUtils.putBoolean(context,
                "check" + context.getPackageName(),
                f);
    }

    public static boolean isCheckFlagSet(Context context) {
        return mobi.ralvoto.utils.PrefUtils.getBoolean(context, "check"
                + context.getPackageName(), false);
    }

    /**
     * Points the shared model's callbacks and context at this activity and keeps it for updater
     * toasts. The model itself is the one created in onCreate.
     */
    LauncherModel attachLauncher(Launcher launcher) {
        this.launcher = launcher;
        this.model.setCallbacks(launcher);
        this.model.setContext(launcher);
        return this.model;
    }

    /**
     * Duplicates are skipped through contains, which uses equals. The empty-list branch simply
     * adds.
     */
    public void addActivity(Activity activity) {
        if (activities == null)
            return;
        if (activities.size() <= 0)
            activities.add(activity);
        else {
            if (!activities.contains(activity))
                activities.add(activity);
        }
    }

    public void setAlarmSubmitService(UDAlarmSubmitService service) {
        this.alarmSubmitService = service;
    }

    public Bitmap loadIconByIndex(int index, AtomItemInfo itemInfo) {
        synchronized (lock) {
            Bitmap bitmap = themeConfig.loadIconByIndex(index);
            applyCustomIcon(itemInfo, null);
            return bitmap;
        }
    }

    /**
     * The delay is 8000 ms on the handler's thread. Without a handler the updater starts
     * immediately.
     */
    protected void startDelayedUpdate() {
        if (handler != null) {
            handler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    startUpdater();
                }
            }, 8000);
        } else
            startUpdater();
    }

    /**
     * The listener reports the result through the attached launcher, so attachLauncher must have
     * run before completion. It uses the success or failure string as a short toast.
     */
    public void startUpdater() {
        updater = mobi.ralvoto.update.Updater.getInstance(this);
        updater.setListener(new mobi.ralvoto.update.Updater.Listener() {
            @Override
            public void onComplete(boolean success) {
                launcher.showToastThroughHandler(
                        success ? getString(R.string.update_shortcut_success)
                                : getString(R.string.update_shortcut_failed),
                        Toast.LENGTH_SHORT);
            }
        });
        updater.start();
    }
    
    public mobi.ralvoto.update.Updater getUpdater() {
        return this.updater;
    }

    public Launcher getLauncher() {
        return launcher;
    }

    public LauncherModel getModel() {
        return model;
    }

    public ItemCache getItemCache() {
        return model.getItemCache();
    }

    public SettingsHelper getSettingsHelper() {
        return this.settingsHelper;
    }

    public ApkInstallReceiver getApkInstallReceiver() {
        return this.apkInstallReceiver;
    }

    public AppWidgetGate getThemeConfig() {
        return themeConfig;
    }

    /**
     * Finishes every recorded activity but leaves them in the list.
     */
    public void finishActivities() {
        Iterator i = activities.iterator();
        while (i.hasNext()) {
            Activity activity = (Activity) i.next();
            activity.finish();
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // only the main process sets up the launcher
        if (!getPackageName().equals(DisplayUtil.getCurrentProcessName(this)))
            return;
        
        buildLogBuilder = getString(R.string.auto_build_log_bulder);
        buildLogTime = getString(R.string.auto_build_log_time);

        // Created here so that addActivity only begins recording from this point on.
        activities = new ArrayList();

        appUtils = AppUtils.getInstance(this);

        LauncherEnv.init(this);

        setLaunchState(0);
        
        LibManager.getInstance().init(this);

        LauncherConfig config = LauncherConfig.getInstance(this);

        // Must be assigned before ThemeApplier, hasThemeSupport and the icon methods, all of which
        // read it.
        themeConfig = new AppWidgetGate(this, config.themePackage);
        
        AppWidgetGate.loadOriginIcons(getResources(), R.array.ralvoto_theme_origion_icon);

        themeApplied = ThemeApplier.apply(this, themeConfig, LauncherConfig.getInstance(this).themeOptions);

        DisplayUtil.init(this);
        
        // Read after the theme is applied, so it reflects the applied theme.
        themeIconsEnabled = themeConfig.isThemeIconsEnabled();
        
        if (themeIconsEnabled)
            iconThemeName = null;
        else
            iconThemeName = themeConfig.getIconThemeName();

        boolean iconsPrepared = false;
        SQLiteDatabase sqLiteDatabase = null;
        if (hasThemeSupport()) {
            String key =buildCustomIconKey(iconThemeName);
            // Reuses the provider's open database when there is one, and otherwise opens a writable
            // one that is closed again once the table is prepared.
            sqLiteDatabase = LauncherProvider.getDatabase();
            if (sqLiteDatabase == null)
                sqLiteDatabase = new LauncherDatabaseHelper(LauncherApplication.this).getWritableDatabase();
            // The table name is set before checking or creating it, so CustomIconTable uses the
            // same key.
            CustomIconTable.setTableName(key);
            // Short-circuit order means the table is created only when theme icons are off and the
            // table is missing. The result tells SettingsHelper whether custom icons are usable.
            iconsPrepared = themeIconsEnabled
                    || LauncherProvider.hasIconTable(sqLiteDatabase, key)
                    || LauncherProvider.createIconTable(sqLiteDatabase, key);
            // Compares against the provider again so that only a database opened here gets closed,
            // and the provider's stays open.
            if (sqLiteDatabase != LauncherProvider.getDatabase())
                sqLiteDatabase.close();
        }

        settingsHelper = new SettingsHelper(this, iconsPrepared);
        model = new LauncherModel(this, settingsHelper);
        
        // Because this filter declares the package data scheme, it matches only broadcasts whose
        // data is a package URI. Actions that carry no data are listed again in modelFilter below.
        IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
        filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        filter.addAction(Intent.ACTION_PACKAGE_CHANGED);
        filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        filter.addDataScheme("package");
        // The model is registered with two filters. The single unregisterReceiver(model) in
        // onTerminate removes both.
        registerReceiver(model, filter);

        apkInstallReceiver = new ApkInstallReceiver();
        registerReceiver(apkInstallReceiver, filter);
        
        IntentFilter modelFilter = new IntentFilter();
        modelFilter.addAction(Intent.ACTION_EXTERNAL_APPLICATIONS_AVAILABLE);
        modelFilter.addAction(Intent.ACTION_EXTERNAL_APPLICATIONS_UNAVAILABLE);
        modelFilter.addAction(Intent.ACTION_DATE_CHANGED);
        modelFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        modelFilter.addAction(Intent.ACTION_WALLPAPER_CHANGED);
        registerReceiver(model, modelFilter);

        // Any change under CONTENT_URI or its descendants marks the settings helper's data
        // invalid.
        getContentResolver().registerContentObserver(LauncherUris.CONTENT_URI, true,
                settingsObserver);
        
        // Assigned before initUpdates and the license scheduling, both of which can reach
        // startLicenseCheck.
        licenseClient = mobi.ralvoto.launchercommon.plugin.plugin.licenseappclient.LicenseAppClient.getInstance();
                
        // initUpdates creates the handler, so the license check below is posted with a ten-second
        // delay rather than run at once.
        initUpdates();
        
        if (!isCheckFlagSet(this)) {
            if (handler != null)
                handler.postDelayed(new Runnable(){
    
                    @Override
                    public void run()
                    {
                        startLicenseCheck();
                    }}, 10 * 1000);
            else
                startLicenseCheck();
            }
    }
    
    mobi.ralvoto.launchercommon.plugin.plugin.licenseappclient.LicenseAppClient licenseClient;
    
    /**
     * A null or empty name gives "customicon", and "dark" gives "customicon_dark".
     */
    private static String buildCustomIconKey(String name) {
        if (name == null || name.length() < 1)
            return "customicon";
        return "customicon_" + name;
    }

    /**
     * Its Handler is built during field initialization, so onChange runs on the looper of the
     * thread constructing the application.
     */
    private final ContentObserver settingsObserver = new ContentObserver(new Handler()) {
        @Override
        public void onChange(boolean selfChange) {
            settingsHelper.dbInvalid = true;
        }
    };

    @Override
    public void onTerminate() {
        super.onTerminate();
        unregisterReceiver(model);
        unregisterReceiver(apkInstallReceiver);
        getContentResolver().unregisterContentObserver(settingsObserver);        
    }

    /**
     * Shows a generic toast and neither rethrows nor ends the thread or process.
     */
    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        Toast.makeText(LauncherApplication.this, "Some Error", Toast.LENGTH_SHORT).show();
    }
}
