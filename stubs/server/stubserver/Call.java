/*
 * Stand-in backend for tests and local runs: one request to the stub server, parsed (method,
 * query and form parameters, headers, the signed-in user from x-airg-token) with the helpers
 * that answer it.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import javax.imageio.ImageIO;
import org.json.JSONArray;
import org.json.JSONObject;

public class Call {
    public final String method, path;
    /** Query parameters, then url-encoded form parameters (a form value wins). */
    public final Map<String, String> params = new LinkedHashMap<>();
    public final Map<String, String> query = new LinkedHashMap<>();
    public final Map<String, String> form = new LinkedHashMap<>();
    /** Request headers, names in lower case, first value. */
    public final Map<String, String> headers = new HashMap<>();
    /** The raw body (multipart bodies are kept here as sent). */
    public final byte[] body;
    public final String contentType;
    public final String token;
    /** The signed-in user from x-airg-token, or null. */
    public final Store.User user;
    public final Store store;
    private final HttpExchange ex;
    private boolean answered;

    Call(HttpExchange ex, Store store) throws IOException {
        this.ex = ex;
        this.store = store;
        method = ex.getRequestMethod();
        path = ex.getRequestURI().getPath();
        for (Map.Entry<String, List<String>> e : ex.getRequestHeaders().entrySet())
            if (!e.getValue().isEmpty()) headers.put(e.getKey().toLowerCase(), e.getValue().get(0));
        body = readAll(ex.getRequestBody());
        String ct = headers.get("content-type");
        contentType = ct == null ? "" : ct;
        decode(ex.getRequestURI().getRawQuery(), query);
        if (contentType.startsWith("application/x-www-form-urlencoded")) decode(new String(body, "UTF-8"), form);
        params.putAll(query);
        params.putAll(form);
        token = headers.get("x-airg-token");
        user = store.userByToken(token);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] b = new byte[8192];
        for (int n; (n = in.read(b)) > 0; ) out.write(b, 0, n);
        return out.toByteArray();
    }

    private static void decode(String s, Map<String, String> into) throws IOException {
        if (s == null || s.isEmpty()) return;
        for (String kv : s.split("&")) {
            if (kv.isEmpty()) continue;
            int i = kv.indexOf('=');
            String k = i < 0 ? kv : kv.substring(0, i), v = i < 0 ? "" : kv.substring(i + 1);
            into.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
        }
    }

    public String param(String name) { return params.get(name); }

    public String param(String name, String def) { String v = params.get(name); return v == null ? def : v; }

    public int intParam(String name, int def) {
        try { return Integer.parseInt(params.get(name).trim()); } catch (RuntimeException e) { return def; }
    }

    /** The user named by a parameter, or null. */
    public Store.User userParam(String name) { return store.user(params.get(name)); }

    public boolean answered() { return answered; }

    public void header(String name, String value) { ex.getResponseHeaders().set(name, value); }

    public void ok(Object data) throws IOException { json(StubServer.envelope(true, 0, "", data)); }

    public void ok() throws IOException { ok(null); }

    public void fail(int errorCode, String message) throws IOException { json(StubServer.envelope(false, errorCode, message, null)); }

    /** A JSON body as given (a bare body or an envelope with extra top-level keys). */
    public void json(Object body) throws IOException { raw(200, "application/json; charset=utf-8", body.toString().getBytes("UTF-8")); }

    public void raw(int status, String type, byte[] bytes) throws IOException {
        if (answered) throw new IllegalStateException("answered twice: " + path);
        answered = true;
        synchronized (store) {
            if (!store.serverMessages.isEmpty()) ex.getResponseHeaders().set("x-server-messages", new JSONArray(store.serverMessages).toString());
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) ex.getResponseBody().write(bytes);
    }

    /** A 64x64 picture of one solid colour (the server's placeholder pictures), as a PNG. */
    public void solidPng(int rgb) throws IOException {
        BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 64; x++) for (int y = 0; y < 64; y++) img.setRGB(x, y, rgb);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        raw(200, "image/png", out.toByteArray());
    }

    public static JSONObject obj() { return new JSONObject(); }
}
