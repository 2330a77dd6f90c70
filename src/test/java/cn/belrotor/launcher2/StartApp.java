/*
 * Drives a whole start of the app under Robolectric, in the order the output depends on. Fake
 * launchable apps go into the package manager first, so the activity's loader finds them when the
 * activity is built. The main looper is then pumped for about two seconds so that results posted
 * from background threads get bound. Only after that is the decor view drawn into a bitmap, saved,
 * and walked recursively by print.
 */
package cn.belrotor.launcher2;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPackageManager;

import static org.robolectric.Shadows.shadowOf;

import cn.belrotor.launcher2.hub.AppServerTest;

/**
 * The start command (see README): runs the app as its host does under Robolectric. The stand-in
 * server starts first and the app's server setting points at it; LauncherApplication is created
 * from the manifest, a few other apps are installed on the host, then the activity named by -Dactivity (the Launcher by default) goes through
 * create, start, resume and visible. Its window is drawn to target/start-NAME.png and its view tree
 * printed.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppServerTest {

    @Test
    public void start() throws Exception {
        // Class.forName fails for an unknown name, and asSubclass throws ClassCastException if the
        // class is not an Activity, so a bad -Dactivity stops the run here.
        String name = System.getProperty("activity", Launcher.class.getName());
        Class<? extends Activity> type = Class.forName(name).asSubclass(Activity.class);
        // The apps must be installed before the activity is built, or its first load would not see
        // them.
        installApps("Calculator", "Calendar", "Camera", "Clock", "Contacts", "Gallery", "Mail",
                "Maps", "Music", "Settings");
        Activity activity = Robolectric.buildActivity(type).create().start().resume().visible().get();
        // Background loaders post their results to the main thread: let them land, as on a device.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        // The twenty rounds give background work about two seconds; this last idle runs whatever
        // was posted during the final sleep.
        shadowOf(Looper.getMainLooper()).idle();

        View root = activity.getWindow().getDecorView();
        // A window that was never laid out has size zero, and createBitmap rejects a zero size, so
        // 480x800 is used instead.
        int width = root.getWidth() > 0 ? root.getWidth() : 480;
        int height = root.getHeight() > 0 ? root.getHeight() : 800;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and the target folder must already exist
        // or FileOutputStream throws.
        File png = new File("target/start-" + type.getSimpleName() + ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("server " + System.getProperty("launcher.server"));
        System.out.println("window of " + name + " drawn to " + png.getAbsolutePath());
        print(root, "");
    }

    /** The host device's other apps: launchable activities that the package manager lists. */
    private static void installApps(String... labels) {
        ShadowPackageManager packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        for (String label : labels) {
            // For "Clock" this gives package com.example.clock and class com.example.clock.Clock.
            ComponentName component = new ComponentName("com.example." + label.toLowerCase(),
                    "com.example." + label.toLowerCase() + "." + label);
            ActivityInfo activity = packages.addActivityIfNotPresent(component);
            // The label is set on both the activity and its application, so the name shows
            // whichever one the loader reads.
            activity.nonLocalizedLabel = label;
            activity.applicationInfo.nonLocalizedLabel = label;
            // A MAIN action with the LAUNCHER category is what makes the activity appear among
            // launchable apps when the package manager is queried.
            IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
            filter.addCategory(Intent.CATEGORY_LAUNCHER);
            packages.addIntentFilterForActivity(component, filter);
        }
    }

    /**
     * Prints one line per view: class name, resource entry name or numeric id, quoted text for
     * TextViews, size and a hidden marker. Children follow, indented two more spaces per level.
     */
    private static void print(View view, String indent) {
        String id = "";
        try {
            // Views without an id have a non-positive id and get no id part.
            if (view.getId() > 0)
                id = " #" + view.getResources().getResourceEntryName(view.getId());
        } catch (android.content.res.Resources.NotFoundException e) {
            // Ids that have no resource entry, such as generated ones, are shown as numbers.
            id = " #" + view.getId();
        }
        String text = view instanceof android.widget.TextView
                ? " \"" + ((android.widget.TextView) view).getText() + "\"" : "";
        System.out.println(indent + view.getClass().getSimpleName() + id + text + " "
                + view.getWidth() + "x" + view.getHeight()
                + (view.getVisibility() == View.VISIBLE ? "" : " (hidden)"));
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++)
                print(group.getChildAt(i), indent + "  ");
        }
    }
}
