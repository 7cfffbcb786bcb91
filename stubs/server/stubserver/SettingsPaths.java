/*
 * Stand-in backend for tests and local runs: the stub server's settings paths: a user's three
 * privacy permissions (profile, contact, mail), 0 until the user sets them.
 */
package stubserver;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

final class SettingsPaths {
    private SettingsPaths() {}

    static void register(StubServer s) {
        s.route("/IGetPermission", c -> {
            int[] p = permissions(c.store, c.user);
            c.ok(new JSONObject().put("profile", p[0]).put("contact", p[1]).put("mail", p[2]));
        });
        s.route("/ISetPermission", c -> {
            int[] p = permissions(c.store, c.user);
            p[0] = c.intParam("profile", p[0]);
            p[1] = c.intParam("contact", p[1]);
            p[2] = c.intParam("mail", p[2]);
            c.ok(new JSONObject().put("profile", p[0]).put("contact", p[1]).put("mail", p[2]));
        });
    }

    /** The user's permissions {profile, contact, mail}. */
    static int[] permissions(Store store, Store.User user) {
        Map<String, int[]> all = store.area("permissions", HashMap::new);
        return all.computeIfAbsent(user.name, k -> new int[3]);
    }
}
