package cn.belrotor.launcher2.hub;

import android.os.AsyncTask;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.util.concurrent.FutureTask;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;

import stubserver.StubServer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Base of the tests that talk to the stand-in server, started afresh for each test. */
public abstract class ServerTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    protected HttpServer server;
    protected File dataDir;

    @Before
    public void startServer() throws Exception {
        // The app's start-up downloads began with the application, before this server: they end
        // first, so they fail and start no update, which needs a Launcher that these tests lack.
        FutureTask<Void> startUp = new FutureTask<Void>(() -> null);
        AsyncTask.SERIAL_EXECUTOR.execute(startUp);
        startUp.get();
        dataDir = tmp.newFolder();
        server = StubServer.start(0, dataDir);
        System.setProperty("launcher.server", StubServer.baseUrl(server));
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    /** Runs the main looper until done holds, for up to 20 s. */
    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean())
                return;
            if (System.currentTimeMillis() > end)
                fail("timed out");
            Thread.sleep(20);
        }
    }
}
