/*
 * Checks how the launcher model reacts to package broadcasts from the system. Each test starts
 * from a loaded model that holds the launcher itself and one installed app, with a Calls recorder
 * attached. send then delivers an added, removed or changed broadcast and drains the main looper.
 * The assertions read the recorder, the item rows and the item cache.
 */
package cn.belrotor.launcher2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import cn.belrotor.launcher2.util.AppUtils;

import java.io.File;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PackageTest {
    /** No server: the start's initial data tasks fail, so no update runs without a launcher. */
    @BeforeClass
    public static void noServer() {
        System.setProperty("launcher.server", "http://127.0.0.1:1");
    }

    private LauncherApplication app;
    private StorageTest.Calls calls;

    @Before
    public void setUp() {
        app = (LauncherApplication) RuntimeEnvironment.getApplication();
        StorageTest.addApp(app, "com.example.mail");
        calls = new StorageTest.Calls();
        app.getModel().setCallbacks(calls);
        // Loading binds the launcher and com.example.mail, so the model starts with two items and
        // the next app takes cell 2.
        app.getModel().startLoader();
    }

    private void send(String action, String pkg, boolean replacing) {
        Intent intent = new Intent(action, Uri.fromParts("package", pkg, null));
        // A replacing flag marks an update of an installed package rather than a fresh install or
        // an uninstall.
        intent.putExtra(Intent.EXTRA_REPLACING, replacing);
        app.sendBroadcast(intent);
        // Receivers, and the results they post, run on the main looper; idling it makes their
        // effects visible before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void addedAndRemovedPackagesReachItemsAndLauncher() throws Exception {
        File apk = new File(AppUtils.getInstance(app).getDirPath(4), "com.example.maps.apk");
        apk.getParentFile().mkdirs();
        // This is an empty file named after the package in that folder, and handling the added
        // broadcast must delete it.
        assertTrue(apk.createNewFile());
        StorageTest.addApp(app, "com.example.maps");
        send(Intent.ACTION_PACKAGE_ADDED, "com.example.maps", false);
        ItemInfo maps = StorageTest.find(calls.bound, "com.example.maps");
        assertEquals(2, maps.getCellIndex());
        // Three rows: the launcher, mail and maps.
        assertEquals(3, StorageTest.rows(app.getContentResolver(), null));
        assertFalse(apk.exists());

        send(Intent.ACTION_PACKAGE_REMOVED, "com.example.maps", false);
        assertEquals(1, calls.removed.size());
        assertEquals(0, StorageTest.rows(app.getContentResolver(), "_id=?",
                String.valueOf(maps.getId())));
        // Removal also drops the item from the item cache, leaving the launcher and mail.
        assertEquals(2, app.getModel().getItemCache().getAllItems().size());
    }

    @Test
    public void replacedOrChangedPackageKeepsItsItems() {
        send(Intent.ACTION_PACKAGE_REMOVED, "com.example.mail", true);
        send(Intent.ACTION_PACKAGE_ADDED, "com.example.mail", true);
        send(Intent.ACTION_PACKAGE_CHANGED, "com.example.mail", false);
        // A replacing removal, a replacing addition and a change produce update callbacks only,
        // and the app's row stays.
        assertEquals(0, calls.removed.size());
        assertEquals(2, calls.updated.size());
        assertEquals(2, StorageTest.rows(app.getContentResolver(), null));
        // Uninstalling a package that has no items removes nothing.
        send(Intent.ACTION_PACKAGE_REMOVED, "com.example.other", false);
        assertEquals(0, calls.removed.size());
    }
}
