/*
 * Exercises the fetching of launcher data over HTTP against a StubServer that serves files from a
 * temporary folder. The server runs once for the whole class, and the launcher.server property
 * points the app at it, so every test shares it. setUp writes version 1 of shortcuts.json before
 * each test, so a test that deletes or rewrites that file does not affect the next one. await
 * pumps the main looper while it polls a condition, because task results reach the app through
 * posted messages.
 */
package cn.belrotor.launcher2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import cn.belrotor.launcher2.util.LauncherPrefs;
import cn.belrotor.update.InitialDataTask;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.TimeUnit;

import mobi.ralvoto.update.Updater;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class UpdateTest {
    private static HttpServer server;
    private static File serverDir;
    private LauncherApplication app;

    @BeforeClass
    public static void startServer() throws Exception {
        serverDir = Files.createTempDirectory("c-update").toFile();
        // Port 0 lets the system choose a free port, and baseUrl then reports the one in use.
        server = StubServer.start(0, serverDir);
        System.setProperty("launcher.server", StubServer.baseUrl(server));
    }

    @AfterClass
    public static void stopServer() {
        server.stop(0);
        // Clearing the property keeps later test classes from reaching a stopped server.
        System.clearProperty("launcher.server");
    }

    @Before
    public void setUp() throws Exception {
        app = (LauncherApplication) RuntimeEnvironment.getApplication();
        write("shortcuts.json", "{\"version\": 1, \"shortcuts\": [{\"title\": \"News\"}]}");
    }

    private static void write(String name, String json) throws Exception {
        // Served files sit under update/ in the server folder, so writing, deleting or renaming
        // them there changes what the next request gets.
        Files.write(new File(serverDir, "update/" + name).toPath(), json.getBytes(StandardCharsets.UTF_8));
    }

    private static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    /**
     * Checks up to 500 times with 20 ms pauses, about ten seconds, idling the main looper each
     * time. It returns the final check so that the caller's assert fails on a timeout.
     */
    private static boolean await(java.util.function.BooleanSupplier done) throws Exception {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        return done.getAsBoolean();
    }

    @Test
    public void startFetchesInitialDataThenUpdaterToastsOnLauncher() throws Exception {
        // Starting the Launcher runs both initial data tasks and the updater.
        Robolectric.buildActivity(Launcher.class).setup();
        LauncherPrefs prefs = LauncherPrefs.getInstance(app);
        assertTrue(await(() -> prefs.getBoolean("UAInitialUpdated", false)
                && prefs.getBoolean("IMHInitialUpdated", false)));
        assertTrue(read(InitialDataTask.dataFile(app, "initial_shortcut.json")).contains("Help"));
        // The updater's result shows as a toast, and with version 1 served the first one is the
        // success text.
        assertTrue(await(() -> ShadowToast.getTextOfLatestToast() != null));
        assertEquals(app.getString(mobi.ralvoto.launcher6pro.R.string.update_shortcut_success),
                ShadowToast.getTextOfLatestToast());

        new File(serverDir, "update/shortcuts.json").delete();
        String failed = app.getString(mobi.ralvoto.launcher6pro.R.string.update_shortcut_failed);
        // The updater is started again on every poll until the latest toast is the failure text,
        // for at most about ten seconds.
        assertTrue(await(() -> {
            app.startUpdater();
            return failed.equals(ShadowToast.getTextOfLatestToast());
        }));
    }

    @Test
    public void failedInitialTaskReportsFailAndLeavesFlagUnset() throws Exception {
        ArrayList<Integer> messages = new ArrayList<Integer>();
        // Records the what code of every message posted to this handler on the main looper.
        Handler handler = new Handler(Looper.getMainLooper(), (Message m) -> messages.add(m.what));
        Robolectric.buildActivity(Launcher.class).setup();
        LauncherPrefs prefs = LauncherPrefs.getInstance(app);
        // Waits for the start's own tasks to finish first, so they do not overlap the tasks below.
        assertTrue(await(() -> prefs.getBoolean("UAInitialUpdated", false)
                && prefs.getBoolean("IMHInitialUpdated", false)));
        // Clears one flag, deletes the local copy and hides the served file, so the data task
        // below has nothing to fetch.
        prefs.putBoolean("UAInitialUpdated", false);
        InitialDataTask.dataFile(app, "initial_data.json").delete();
        new File(serverDir, "update/initial_data.json").renameTo(new File(serverDir, "update/gone"));
        try {
            // get blocks until the task has finished; its messages are delivered by the idle
            // below.
            new InitialDataTask(app, handler, "data", "0").execute().get();
            // The shortcut task fails for another reason: no server answers at this setting.
            System.setProperty("launcher.server", "http://127.0.0.1:1");
            new InitialDataTask(app, handler, "shortcut", "0").execute().get();
            shadowOf(Looper.getMainLooper()).idle();
        } finally {
            // These are restored in finally, so the other tests in the class still find the server
            // and its file even if a task throws.
            System.setProperty("launcher.server", StubServer.baseUrl(server));
            new File(serverDir, "update/gone").renameTo(new File(serverDir, "update/initial_data.json"));
        }
        // Only the last two messages are checked, and both must be failures.
        assertTrue(messages.size() >= 2);
        assertEquals(InitialDataTask.MSG_FAIL, (int) messages.get(messages.size() - 1));
        assertEquals(InitialDataTask.MSG_FAIL, (int) messages.get(messages.size() - 2));
        // A failed task neither sets its flag nor writes its file.
        assertFalse(prefs.getBoolean("UAInitialUpdated", false));
        assertFalse(InitialDataTask.dataFile(app, "initial_data.json").exists());
    }

    @Test
    public void updaterKeepsNewestShortcutsAndReportsFailures() throws Exception {
        // Holds up to four listener results, one per start below, and each poll waits up to ten
        // seconds for the next one.
        ArrayBlockingQueue<Boolean> results = new ArrayBlockingQueue<Boolean>(4);
        Updater updater = Updater.getInstance(app);
        updater.setListener(results::add);
        File local = InitialDataTask.dataFile(app, "shortcuts.json");

        updater.start();
        assertEquals(true, results.poll(10, TimeUnit.SECONDS));
        assertTrue(read(local).contains("News"));

        // With the same version still on the server, the run reports success and the local file is
        // unchanged.
        updater.start();
        assertEquals(true, results.poll(10, TimeUnit.SECONDS));
        assertTrue(read(local).contains("News"));

        // A higher version replaces the local shortcuts.
        write("shortcuts.json", "{\"version\": 2, \"shortcuts\": [{\"title\": \"Sport\"}]}");
        updater.start();
        assertEquals(true, results.poll(10, TimeUnit.SECONDS));
        assertTrue(read(local).contains("Sport"));

        new File(serverDir, "update/shortcuts.json").delete();
        // With the served file gone, the run reports false and keeps the last good local copy.
        updater.start();
        assertEquals(false, results.poll(10, TimeUnit.SECONDS));
        assertTrue(read(local).contains("Sport"));
    }
}
