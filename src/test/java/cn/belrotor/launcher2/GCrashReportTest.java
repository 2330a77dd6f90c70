package cn.belrotor.launcher2;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.TextView;

import cn.belrotor.ioslikeui.IosLikeDialogBuilder;
import cn.belrotor.launcher2.hub.GNoticeTest;
import cn.belrotor.lib.CrashLog;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import mobi.ralvoto.launcher6pro.R;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GCrashReportTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private HttpServer server;
    private File reports;
    private Application app;

    @Before
    public void startServer() throws Exception {
        File dataDir = tmp.newFolder();
        server = StubServer.start(0, dataDir);
        reports = new File(dataDir, "reports");
        System.setProperty("launcher.server", StubServer.baseUrl(server));
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    private String crash(String message) throws Exception {
        Thread.getDefaultUncaughtExceptionHandler()
                .uncaughtException(Thread.currentThread(), new IllegalStateException(message));
        return new String(Files.readAllBytes(new File(CrashLog.getInstance().getLogFilePath(app)).toPath()),
                StandardCharsets.UTF_8);
    }

    @Test
    public void crashIsLoggedOpensReportScreenWhilePromptIsOn() throws Exception {
        assertTrue(crash("first boom").contains("first boom"));
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(ExceptionActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("Some Error", ShadowToast.getTextOfLatestToast());

        app.getSharedPreferences("settings", Context.MODE_PRIVATE).edit().putBoolean("excep_prompt", false).commit();
        assertTrue(crash("second boom").contains("second boom"));
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void dialogSendsLogToServer() throws Exception {
        crash("sent boom");
        final ExceptionActivity activity = Robolectric.buildActivity(ExceptionActivity.class).setup().get();
        Dialog dialog = IosLikeDialogBuilder.getDialog();
        assertEquals(activity.getString(R.string.excep_title),
                ((TextView) dialog.findViewById(android.R.id.title)).getText().toString());
        dialog.findViewById(android.R.id.button1).performClick();
        GNoticeTest.waitFor(() -> activity.isFinishing());
        String report = new String(Files.readAllBytes(new File(reports, "report-1.txt").toPath()),
                StandardCharsets.UTF_8);
        assertTrue(report.startsWith("mode=" + cn.belrotor.report.ReportTask.MODE_EXCEPTION));
        assertTrue(report.contains("sent boom"));
        assertEquals(activity.getString(R.string.excep_report_sent), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void promptBoxShowsAndSavesPreference() {
        Context settings = app;
        settings.getSharedPreferences("settings", Context.MODE_PRIVATE).edit().putBoolean("excep_prompt", false).commit();
        Robolectric.buildActivity(ExceptionActivity.class).setup();
        CheckBox box = (CheckBox) IosLikeDialogBuilder.getDialog().findViewById(R.id.excep_box);
        assertFalse(box.isChecked());
        box.performClick();
        assertTrue(settings.getSharedPreferences("settings", Context.MODE_PRIVATE).getBoolean("excep_prompt", false));
    }

    @Test
    public void failedSendKeepsDialogAndCloseButtonCloses() throws Exception {
        crash("lost boom");
        server.stop(0);
        final ExceptionActivity activity = Robolectric.buildActivity(ExceptionActivity.class).setup().get();
        final Dialog dialog = IosLikeDialogBuilder.getDialog();
        dialog.findViewById(android.R.id.button1).performClick();
        final String failed = activity.getString(R.string.excep_report_failed);
        GNoticeTest.waitFor(() -> failed.equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(activity.isFinishing());
        assertTrue(dialog.isShowing());

        dialog.findViewById(android.R.id.button2).performClick();
        assertFalse(dialog.isShowing());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void clearPreferredLauncherShowsItsLayout() {
        ClearPreferredLauncher activity = Robolectric.buildActivity(ClearPreferredLauncher.class).setup().get();
        assertEquals(android.R.id.list, activity.getListView().getId());
        assertEquals(activity.getString(R.string.clear_preferred_title),
                ((TextView) ((android.view.ViewGroup) activity.getListView().getParent()).getChildAt(0)).getText().toString());
    }
}
