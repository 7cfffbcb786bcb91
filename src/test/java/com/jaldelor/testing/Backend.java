package com.jaldelor.testing;

import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import java.util.function.BooleanSupplier;
import org.junit.rules.ExternalResource;
import com.jaldelor.api.request.query.RequestContext;
import org.robolectric.RuntimeEnvironment;
import stubserver.Store;
import stubserver.StubServer;

/**
 * Test helper: the stub server in-process on a free port with the app pointed at it.
 * Use as a rule ({@code @Rule public Backend backend = new Backend();}: a fresh server per test)
 * or call start()/stop() yourself.
 */
public class Backend extends ExternalResource {
    public StubServer server;
    public Store store;

    @Override protected void before() throws Throwable { start(); }

    @Override protected void after() { stop(); }

    /** Starts a fresh server (empty store) and points RequestContext's base URL at it. */
    public Backend start() throws Exception {
        server = new StubServer().start(0);
        store = server.store;
        RequestContext.setBaseUrl(server.baseUrl());
        return this;
    }

    public void stop() { if (server != null) server.stop(); server = null; }

    public String baseUrl() { return server.baseUrl(); }

    /** Swaps in a server over the same store with only the stock routes (those a test set are dropped) and points the app at it. */
    public void restoreStockRoutes() throws Exception {
        StubServer old = server;
        server = new StubServer(store).start(0);
        RequestContext.setBaseUrl(server.baseUrl());
        old.stop();
    }

    /**
     * A user; fields are key/value pairs: "age" (default 30, "-1" none), "birthday" (yyyy-MM-dd), "online"
     * ("0"/"1"), "photo" (folder/file), any other key a profile field (PF_sex "1", PF_country, PF_city, PF_status ...).
     */
    public Store.User user(String name, String password, String... fields) {
        synchronized (store) {
            Store.User u = store.addUser(name, password);
            u.age = 30;
            for (int i = 0; i + 1 < fields.length; i += 2) {
                String k = fields[i], v = fields[i + 1];
                if (k.equals("age")) u.age = Integer.parseInt(v);
                else if (k.equals("birthday")) u.birthday = v;
                else if (k.equals("online")) u.online = v.equals("1");
                else if (k.equals("photo")) { u.photoFolder = v.substring(0, v.lastIndexOf('/')); u.photoFile = v.substring(v.lastIndexOf('/') + 1); }
                else u.fields.put(k, v);
            }
            return u;
        }
    }

    /** Signs u in on the device: an AccountManager account of type "com.jaldelor" holding a token the server issued. */
    public String signIn(Store.User u) {
        String token = store.issueToken(u);
        AccountManager am = AccountManager.get(RuntimeEnvironment.getApplication());
        Account a = new Account(u.name, "com.jaldelor");
        am.addAccountExplicitly(a, u.password, null);
        am.setAuthToken(a, "com.jaldelor", token);
        return token;
    }

    /** Creates a user and signs it in. */
    public Store.User signedIn(String name, String password, String... fields) {
        Store.User u = user(name, password, fields);
        signIn(u);
        return u;
    }

    /** Idles the main looper until cond holds (at most ~10 s); fails the test otherwise. */
    public static void waitFor(BooleanSupplier cond) {
        for (int i = 0; i < 400; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (cond.getAsBoolean()) return;
            try { Thread.sleep(25); } catch (InterruptedException e) { throw new AssertionError(e); }
        }
        throw new AssertionError("condition not met in time");
    }

    /** Lets pending requests finish: idles the main looper for about ms milliseconds. */
    public static void settle(long ms) {
        for (long end = System.currentTimeMillis() + ms; System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            try { Thread.sleep(20); } catch (InterruptedException e) { throw new AssertionError(e); }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Pulls the layout down as a user does: its refresh listener runs. */
    public static void pullToRefresh(SwipeRefreshLayout layout) throws Exception {
        java.lang.reflect.Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
    }
}
