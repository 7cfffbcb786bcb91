/*
 * Stand-in backend for tests and local runs: a small HTTP server (JDK com.sun.net.httpserver,
 * org.json) on 127.0.0.1 that answers the app's relative paths from an in-memory Store.
 * It is not the product's backend. Start it with `StubServer.main` (port 8089) or in-process
 * with start(0).
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import org.json.JSONObject;

public class StubServer {
    /** A path's handler; it answers through the Call (nothing answered = empty success envelope). */
    public interface Handler { void handle(Call c) throws Exception; }

    private static final class Route { final Handler h; final boolean open; Route(Handler h, boolean open) { this.h = h; this.open = open; } }

    public final Store store;
    private final Map<String, Route> routes = new ConcurrentHashMap<>();
    private HttpServer http;
    private java.util.concurrent.ExecutorService pool;

    public StubServer() { this(new Store()); }

    public StubServer(Store store) {
        this.store = store;
        AccountPaths.register(this);
        FriendPaths.register(this);
        MailPaths.register(this);
        ChatPaths.register(this);
        ForumPaths.register(this);
        ProfilePaths.register(this);
        PhotoPaths.register(this);
        GiftPaths.register(this);
        SettingsPaths.register(this);
        SettingsPaths.registerFeed(this);
        PagePaths.register(this);
    }

    /** A path that needs a signed-in user (x-airg-token); a path ending in "/" matches as a prefix. */
    public void route(String path, Handler h) { routes.put(path, new Route(h, false)); }

    /** A path served without a token (sign-in, pages, images). */
    public void routeOpen(String path, Handler h) { routes.put(path, new Route(h, true)); }

    public StubServer start(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::serve);
        pool = Executors.newFixedThreadPool(4, r -> { Thread t = new Thread(r, "stubserver"); t.setDaemon(true); return t; });
        http.setExecutor(pool);
        http.start();
        return this;
    }

    public int getPort() { return http.getAddress().getPort(); }

    public String baseUrl() { return "http://127.0.0.1:" + getPort(); }

    public void stop() {
        if (http != null) { http.stop(0); pool.shutdownNow(); }
        http = null;
    }

    private Route find(String path) {
        Route r = routes.get(path);
        String best = null;
        if (r == null)
            for (String p : routes.keySet())
                if (p.endsWith("/") && path.startsWith(p) && (best == null || p.length() > best.length())) best = p;
        return r != null ? r : best == null ? null : routes.get(best);
    }

    private void serve(HttpExchange ex) throws IOException {
        Call c;
        try {
            c = new Call(ex, store);
        } catch (Exception e) {
            ex.sendResponseHeaders(400, -1); ex.close(); return;
        }
        try {
            Route r = find(c.path);
            if (r == null) c.raw(404, "text/plain", ("no stub path " + c.path).getBytes("UTF-8"));
            else if (!r.open && c.user == null) c.raw(401, "application/json", envelope(false, 401, "not signed in", null).toString().getBytes("UTF-8"));
            else {
                synchronized (store) { r.h.handle(c); }
                if (!c.answered()) c.ok(null);
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (!c.answered()) c.raw(500, "text/plain", String.valueOf(e).getBytes("UTF-8"));
        } finally {
            ex.close();
        }
    }

    /** The envelope {"success","errorCode","message","data"} (data left out when null). */
    public static JSONObject envelope(boolean success, int errorCode, String message, Object data) {
        try {
            JSONObject o = new JSONObject().put("success", success).put("errorCode", errorCode).put("message", message == null ? "" : message);
            if (data != null) o.put("data", data);
            return o;
        } catch (org.json.JSONException e) { throw new IllegalStateException(e); }
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        StubServer s = new StubServer().start(port);
        System.out.println("stub server on " + s.baseUrl());
    }
}
