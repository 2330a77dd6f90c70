/*
 * Checks what the application sets up when Robolectric starts it: theme config, the shared
 * settings helper, the model and item cache, two registered receivers and an observer on the
 * launcher content URI. The second test runs the main looper past the delayed licence check, then
 * starts one by hand, and expects the check flag to stay unset each time.
 */
package cn.belrotor.launcher2;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.os.Looper;

import cn.belrotor.launcher2.ui.ios.settings.SettingsHelper;

import java.time.Duration;
import java.util.HashSet;
import java.util.Set;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    /** No server: the start's initial data tasks fail, so no update runs without a launcher. */
    @BeforeClass
    public static void noServer() {
        // A class hook runs before the application is built for any test, so start-up code already
        // sees this property.
        System.setProperty("launcher.server", "http://127.0.0.1:1");
    }


    @Test
    public void startSetsUpModelReceiversObserverAndSettings() {
        LauncherApplication app = (LauncherApplication) RuntimeEnvironment.getApplication();
        assertNotNull(app.getThemeConfig());
        // The application's helper must be the very singleton getInstance hands out, or settings
        // changed through one would not show through the other.
        assertSame(app.getSettingsHelper(), SettingsHelper.getInstance(app));
        assertSame(app.getModel().getItemCache(), app.getItemCache());
        Set<BroadcastReceiver> receivers = new HashSet<BroadcastReceiver>();
        // A set is used because one receiver may be registered with several filters, and only
        // membership is checked.
        for (ShadowApplication.Wrapper w : shadowOf(app).getRegisteredReceivers())
            receivers.add(w.getBroadcastReceiver());
        assertTrue(receivers.contains(app.getModel()));
        assertTrue(receivers.contains(app.getApkInstallReceiver()));

        // Cleared first so that only the reaction to the insert below can set the flag again.
        app.getSettingsHelper().dbInvalid = false;
        ContentValues values = new ContentValues();
        values.put("title", "x");
        app.getContentResolver().insert(LauncherUris.CONTENT_URI, values);
        // Pending main-looper work must run so the change notification reaches the helper before
        // the flag is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(app.getSettingsHelper().dbInvalid);
    }

    @Test
    public void licenceIsRefusedSoTheCheckStaysDue() {
        LauncherApplication app = (LauncherApplication) RuntimeEnvironment.getApplication();
        assertFalse(LauncherApplication.isCheckFlagSet(app));
        // Eleven seconds of looper time run any start-up task delayed up to that long.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(LauncherApplication.isCheckFlagSet(app));
        app.startLicenseCheck();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(LauncherApplication.isCheckFlagSet(app));
    }
}
