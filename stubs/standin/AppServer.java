// Stand-in for the app's backend on api.example, apps.example and server.example (HTTP, port 80,
// and HTTPS, port 443, through Web): one handler serves the four paths the app calls and answers by the request's
// `action` parameter from a table. Each area's actions live in their own class in this package
// and are registered by one line in start(); they keep their state in memory, reset at start.
// Files under stubs/data/files/ (images, audio) are served as they are under /files/.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsExchange;

import java.io.File;
import java.io.IOException;
import java.net.URLConnection;
import java.nio.file.Files;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public final class AppServer {
    /** One action: the request's parameters (query and form) in, the body of the answer out. */
    public interface Action {
        String answer(Map<String, String> params) throws Exception;
    }

    private static final String[] PATHS = {"/qn_app/api.php", "/client/handler.php", "/app/api.php", "/api.php"};
    private static final Map<String, Action> actions = new ConcurrentHashMap<>();

    /** Answers any backend request by its action; an unknown action gets HTTP 400. */
    public static final HttpHandler DISPATCHER = AppServer::dispatch;
    /** The actions whose request carried a session token over plain HTTP. */
    public static final Set<String> cleartextTokens = ConcurrentHashMap.newKeySet();

    private AppServer() {
    }

    /** Registers every area's actions afresh (their state starts again) and routes the paths. */
    public static void start() throws Exception {
        actions.clear();
        cleartextTokens.clear();
        VersionActions.register();
        NewsActions.register();
        CoreActions.register();
        TaskActions.register();
        HomeActions.register();
        TreeHoleActions.register();
        TongRenActions.register();
        for (String path : PATHS)
            Web.route(path, DISPATCHER);
        Web.route("/files/", AppServer::file);
    }

    public static void stop() {
        actions.clear();
    }

    public static void action(String name, Action action) {
        actions.put(name, action);
    }

    /** A seed data file, stubs/data/name (stubs/ also holds the hosts file the JVM is given). */
    public static File data(String name) {
        File hosts = new File(System.getProperty("jdk.net.hosts.file", "stubs/hosts"));
        return new File(hosts.getAbsoluteFile().getParentFile(), "data/" + name);
    }

    private static void file(HttpExchange exchange) throws IOException {
        File file = data(exchange.getRequestURI().getPath().substring(1));
        if (!file.isFile()) {
            Web.reply(exchange, 404, "text/plain; charset=utf-8", new byte[0]);
            return;
        }
        String type = URLConnection.guessContentTypeFromName(file.getName());
        Web.reply(exchange, 200, type == null ? "application/octet-stream" : type, Files.readAllBytes(file.toPath()));
    }

    private static void dispatch(HttpExchange exchange) throws IOException {
        Map<String, String> params = Web.params(exchange);
        Action action = actions.get(String.valueOf(params.get("action")));
        if (params.containsKey("token") && !(exchange instanceof HttpsExchange))
            cleartextTokens.add(String.valueOf(params.get("action")));
        int status = 200;
        String body;
        if (action == null) {
            status = 400;
            body = "unknown action: " + params.get("action");
        } else {
            try {
                body = action.answer(params);
            } catch (Exception e) {
                status = 500;
                body = String.valueOf(e);
            }
        }
        Web.reply(exchange, status, status == 200 ? "application/json; charset=utf-8" : "text/plain; charset=utf-8",
                body.getBytes(StandardCharsets.UTF_8));
    }
}
