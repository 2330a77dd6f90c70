/*
 * Stand-in for the initial data and update server. Serves, from dataDir/update:
 *   GET /update/initial?type=T      the file initial_T.json (404 when there is none)
 *   GET /update/shortcuts?version=V shortcuts.json when its "version" is newer than V, else its
 *                                   version with an empty "shortcuts" list (404 without the file)
 * Sample files are written on first start.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class UpdateEndpoints {
    private static final Pattern VERSION = Pattern.compile("\"version\"\\s*:\\s*(\\d+)");

    static void register(HttpServer server, File dataDir) throws IOException {
        final File dir = new File(dataDir, "update");
        dir.mkdirs();
        sample(new File(dir, "initial_data.json"), "{\"searchEngine\": \"web\", \"notices\": true}");
        sample(new File(dir, "initial_shortcut.json"),
                "{\"shortcuts\": [{\"title\": \"Help\", \"uri\": \"http://127.0.0.1/help\"}]}");
        sample(new File(dir, "shortcuts.json"), "{\"version\": 1, \"shortcuts\": "
                + "[{\"title\": \"News\", \"uri\": \"http://127.0.0.1/news\"}]}");
        server.createContext("/update/initial", exchange -> {
            String type = StubServer.query(exchange).getOrDefault("type", "");
            File file = new File(dir, "initial_" + type + ".json");
            if (!type.matches("[a-z]+") || !file.isFile())
                notFound(exchange);
            else
                StubServer.sendJson(exchange, read(file));
        });
        server.createContext("/update/shortcuts", exchange -> {
            File file = new File(dir, "shortcuts.json");
            if (!file.isFile()) {
                notFound(exchange);
                return;
            }
            String json = read(file);
            Matcher m = VERSION.matcher(json);
            int latest = m.find() ? Integer.parseInt(m.group(1)) : 0;
            int have = parse(StubServer.query(exchange).get("version"));
            StubServer.sendJson(exchange, latest > have ? json
                    : "{\"version\": " + latest + ", \"shortcuts\": []}");
        });
    }

    private static int parse(String s) {
        try {
            return s == null ? 0 : Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static void sample(File file, String json) throws IOException {
        if (!file.exists())
            Files.write(file.toPath(), json.getBytes(StandardCharsets.UTF_8));
    }

    private static String read(File file) throws IOException {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    private static void notFound(HttpExchange exchange) throws IOException {
        StubServer.send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
    }
}
