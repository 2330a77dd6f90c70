/*
 * Shares one HTTP server across a test class through static JUnit class hooks and publishes its
 * address as a system property.
 */
package cn.belrotor.launcher2.hub;

import com.sun.net.httpserver.HttpServer;

import java.io.File;

import org.junit.AfterClass;
import org.junit.BeforeClass;

import stubserver.StubServer;

/**
 * Base of the runs whose app must find the stand-in server up from its start: the server is started
 * once for the class, before the application is created, and the app's server setting points at it.
 */
public abstract class AppServerTest {

    private static HttpServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        // Port 0 lets the system choose a free port, so the base URL is read back from the running
        // server.
        server = StubServer.start(0, new File("target/stub-server"));
        System.setProperty("launcher.server", StubServer.baseUrl(server));
    }

    @AfterClass
    public static void stopServer() {
        server.stop(0);
    }
}
