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

    /** /IGetFriendFeeds: the friends' feed events (Store.events), newest first, at most size. */
    static void registerFeed(StubServer s) {
        s.route("/IGetFriendFeeds", c -> {
            org.json.JSONArray list = new org.json.JSONArray();
            int size = c.intParam("size", 50);
            for (int i = c.store.events.size() - 1; i >= 0 && list.length() < size; i--) {
                Store.Event e = c.store.events.get(i);
                if (!c.user.friends.containsKey(e.user)) continue;
                list.put(new JSONObject().put("eventDate", e.date).put("sourceUserName", e.user)
                        .put("eventType", String.valueOf(e.type)).put("eventData", e.data.toString()));
            }
            c.ok(new JSONObject().put("FeedList", list));
        });
    }

    /** The user's permissions {profile, contact, mail}. */
    static int[] permissions(Store store, Store.User user) {
        Map<String, int[]> all = store.area("permissions", HashMap::new);
        return all.computeIfAbsent(user.name, k -> new int[3]);
    }
}
