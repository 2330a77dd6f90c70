/*
 * Stand-in for the crash report server:
 *   POST /report?mode=M&version=V  keeps the body as dataDir/reports/report-N.txt (N counts up)
 *                                  and answers {"id": N, "bytes": size}; an empty body is 400,
 *                                  any other method 405.
 */
package stubserver;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;

class ReportEndpoints {
    static void register(HttpServer server, File dataDir) throws IOException {
        final File dir = new File(dataDir, "reports");
        dir.mkdirs();
        server.createContext("/report", exchange -> {
            if (!"POST".equals(exchange.getRequestMethod())) {
                StubServer.send(exchange, 405, "text/plain", "POST only".getBytes(StandardCharsets.UTF_8));
                return;
            }
            byte[] body = StubServer.body(exchange);
            if (body.length == 0) {
                StubServer.send(exchange, 400, "text/plain", "empty report".getBytes(StandardCharsets.UTF_8));
                return;
            }
            Map<String, String> q = StubServer.query(exchange);
            int id;
            File file;
            synchronized (ReportEndpoints.class) {
                id = dir.list().length + 1;
                file = new File(dir, "report-" + id + ".txt");
                String head = "mode=" + q.get("mode") + " version=" + q.get("version") + "\n";
                Files.write(file.toPath(), head.getBytes(StandardCharsets.UTF_8));
                Files.write(file.toPath(), body, java.nio.file.StandardOpenOption.APPEND);
            }
            StubServer.sendJson(exchange, "{\"id\": " + id + ", \"bytes\": " + body.length + "}");
        });
    }
}
