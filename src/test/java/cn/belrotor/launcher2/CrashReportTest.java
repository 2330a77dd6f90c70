/*
 * Exercises the crash path: the default uncaught-exception handler appends the exception to the
 * CrashLog file and, while the "excep_prompt" preference is on, starts ExceptionActivity and shows
 * a toast. The activity's dialog sends the log to the server that ServerTest provides. On success
 * it finishes the activity; on failure it stays open with a toast. Its checkbox writes the prompt
 * preference back.
 */
package cn.belrotor.launcher2;

import android.app.Application;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.widget.CheckBox;
import android.widget.TextView;

import cn.belrotor.ioslikeui.IosLikeDialogBuilder;
import cn.belrotor.launcher2.hub.ServerTest;
import cn.belrotor.lib.CrashLog;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import mobi.ralvoto.launcher6pro.R;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CrashReportTest extends ServerTest {

    /**
     * Field initialisers run once per test, because JUnit builds a new instance for every test
     * method.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences settings = app.getSharedPreferences("settings", 0);

    private String log() throws Exception {
        // Reads the whole log file so it can be compared with what the server stored.
        return new String(Files.readAllBytes(new File(CrashLog.getInstance().getLogFilePath(app)).toPath()));
    }

    private String crash(String message) throws Exception {
        // Calling the installed handler directly handles the crash on the test thread, so the log
        // is complete when it is read just after.
        Thread.getDefaultUncaughtExceptionHandler()
                .uncaughtException(Thread.currentThread(), new IllegalStateException(message));
        return log();
    }

    private ExceptionActivity screen;

    private Dialog openScreen() {
        screen = Robolectric.buildActivity(ExceptionActivity.class).setup().get();
        // screen keeps the activity so tests can check whether it is finishing; the returned
        // dialog is the one the activity built.
        return IosLikeDialogBuilder.getDialog();
    }

    @Test
    public void crashIsLoggedOpensReportScreenWhilePromptIsOn() throws Exception {
        assertTrue(crash("first boom").contains("first boom"));
        assertEquals(ExceptionActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertEquals("Some Error", ShadowToast.getTextOfLatestToast());

        // commit writes synchronously, so the next crash already sees the prompt as off.
        settings.edit().putBoolean("excep_prompt", false).commit();
        assertTrue(crash("second boom").contains("second boom"));
        // With the prompt off, the crash is still logged but no activity is started.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void dialogSendsLogToServer() throws Exception {
        crash("sent boom");
        Dialog dialog = openScreen();
        assertEquals(app.getString(R.string.excep_title),
                ((TextView) dialog.findViewById(android.R.id.title)).getText().toString());
        dialog.findViewById(android.R.id.button1).performClick();
        // The send runs off the test thread; waitFor polls until the activity finishes, which the
        // failure test shows happens only when sending succeeds.
        waitFor(() -> screen.isFinishing());
        // The log as sent; threads left by earlier tests may crash into it.
        assertEquals("mode=1 version=" + LauncherEnv.getVersionCode() + "\n" + log(),
                new String(Files.readAllBytes(new File(dataDir, "reports/report-1.txt").toPath())));
        assertEquals(app.getString(R.string.excep_report_sent), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void promptBoxShowsAndSavesPreference() {
        settings.edit().putBoolean("excep_prompt", false).commit();
        CheckBox box = (CheckBox) openScreen().findViewById(R.id.excep_box);
        assertFalse(box.isChecked());
        box.performClick();
        assertTrue(settings.getBoolean("excep_prompt", false));
    }

    @Test
    public void failedSendKeepsDialogAndCloseButtonCloses() throws Exception {
        crash("lost boom");
        // Stopping the server before the click makes the send fail.
        server.stop(0);
        Dialog dialog = openScreen();
        dialog.findViewById(android.R.id.button1).performClick();
        String failed = app.getString(R.string.excep_report_failed);
        waitFor(() -> failed.equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(screen.isFinishing());
        assertTrue(dialog.isShowing());

        // button2 closes the dialog and finishes the activity without sending.
        dialog.findViewById(android.R.id.button2).performClick();
        assertFalse(dialog.isShowing());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void clearPreferredLauncherShowsItsLayout() {
        ClearPreferredLauncher activity = Robolectric.buildActivity(ClearPreferredLauncher.class).setup().get();
        assertEquals(android.R.id.list, activity.getListView().getId());
    }
}
