/*
 * Stand-in backend for tests and local runs: friends, friend requests, blocks, the blocked
 * address list and user search, all over the Store.
 */
package stubserver;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class FriendPaths {
    private FriendPaths() {}

    static final int NOT_FOUND = 1000, REPEAT = -1062;

    static void register(StubServer s) {
        s.route("/IGetFriendList", c -> {
            // type 1 = the targets of the user's open outgoing requests; otherwise the friends.
            boolean sent = c.intParam("type", 2) == 1;
            java.util.Map<String, Long> since = new java.util.HashMap<>();
            if (sent) { for (Store.FriendRequest r : c.store.friendRequests) if (r.from.equalsIgnoreCase(c.user.name)) since.put(r.to, r.time); }
            else since.putAll(c.user.friends);
            List<Store.User> l = new ArrayList<>();
            for (String n : since.keySet()) l.add(c.store.user(n));
            l.sort((a, b) -> a.name.compareToIgnoreCase(b.name));
            JSONArray out = new JSONArray();
            for (Store.User f : page(l, c.intParam("offset", 0), c.intParam("size", 20)))
                out.put(new JSONObject().put("data", entry(f, "targetUserId", "targetUserName")
                        .put("timestamp", String.valueOf(since.get(f.name) / 1000))));
            c.ok(new JSONObject().put("friends", out).put("total", String.valueOf(l.size())));
        });
        s.route("/IGetFriendRequests", c -> {
            List<Store.FriendRequest> l = new ArrayList<>();
            for (Store.FriendRequest r : c.store.friendRequests) if (r.to.equalsIgnoreCase(c.user.name)) l.add(0, r);
            JSONArray out = new JSONArray();
            for (Store.FriendRequest r : page(l, c.intParam("offset", 0), c.intParam("size", 20)))
                out.put(new JSONObject().put("data", entry(c.store.user(r.from), "userId", "userName")
                        .put("timestamp", String.valueOf(r.time / 1000)).put("msg", r.msg)));
            c.ok(new JSONObject().put("requests", out).put("total", String.valueOf(l.size())));
        });
        s.route("/IAddFriendRequest", c -> {
            Store.User t = c.userParam("targetUserName");
            if (t == null || t == c.user) c.fail(NOT_FOUND, "user not found");
            else if (c.store.friendRequest(c.user.name, t.name) != null || c.store.areFriends(c.user, t)) c.fail(REPEAT, "already sent");
            else { c.store.addFriendRequest(c.user, t, c.param("msg", "")); c.ok(); }
        });
        s.route("/IAcceptFriendRequest", c -> {
            Store.User from = c.userParam("userName");
            Store.FriendRequest r = from == null ? null : c.store.friendRequest(from.name, c.user.name);
            if (r == null) { c.fail(NOT_FOUND, "no such request"); return; }
            c.store.removeFriendRequest(r);
            c.store.makeFriends(c.user, from);
            // The requester is told (the app reads a friend notification as "request accepted" by targetUsername).
            c.store.addMail(c.user.name, from.name, Store.MAIL_FRIEND, "", new JSONArray().put(Store.sub(Store.MAIL_FRIEND, c.user.name, "targetUsername", c.user.name)));
            c.store.addEvent(c.user, 12, new JSONObject().put("friendName", from.name));
            c.store.addEvent(from, 12, new JSONObject().put("friendName", c.user.name));
            c.ok();
        });
        s.route("/IDenyFriendRequest", c -> removeRequest(c, c.userParam("userName"), c.user));
        s.route("/ICancelFriendRequest", c -> removeRequest(c, c.user, c.userParam("userName")));
        s.route("/IRemoveBuddy", c -> {
            Store.User t = c.userParam("targetUserName");
            if (t == null || !c.store.areFriends(c.user, t)) c.fail(NOT_FOUND, "not a friend");
            else { c.store.unfriend(c.user, t); c.ok(); }
        });
        s.route("/IBlockUser", c -> {
            Store.User t = c.userParam("targetUserName");
            if (t == null || t == c.user) c.fail(NOT_FOUND, "user not found");
            else { c.user.blocked.add(t.name); c.ok(); }
        });
        s.route("/IUnblockUser", c -> {
            Store.User t = c.userParam("targetUserName");
            if (t == null || !c.user.blocked.remove(t.name)) c.fail(NOT_FOUND, "not blocked");
            else c.ok();
        });
        s.route("/IGetAddressListEx", c -> {
            // mask 2 = the blocked list; otherwise the friends.
            List<Store.User> l = new ArrayList<>();
            for (String n : "2".equals(c.param("mask")) ? c.user.blocked : c.user.friends.keySet()) l.add(c.store.user(n));
            l.sort((a, b) -> a.online != b.online ? (a.online ? -1 : 1) : a.name.compareToIgnoreCase(b.name));
            JSONArray out = new JSONArray();
            for (Store.User u : page(l, c.intParam("offset", 0), c.intParam("size", 20)))
                out.put(new JSONObject().put("data", new JSONObject().put("targetName", u.name).put("targetUserId", String.valueOf(u.id))));
            c.ok(new JSONObject().put("contacts", new JSONObject().put("data", out).put("total", String.valueOf(l.size()))));
        });
        s.route("/ISearchUser", c -> {
            List<Store.User> l = new ArrayList<>();
            for (Store.User u : c.store.users()) if (u != c.user && !c.store.blocks(c.user, u) && matches(c, u)) l.add(u);
            JSONArray out = new JSONArray();
            for (Store.User u : page(l, c.intParam("offset", 0), c.intParam("returnSize", 10))) {
                JSONObject d = entry(u, "userId", "userName");
                out.put(new JSONObject().put("data", d.put("path", u.photoFile.isEmpty() ? "" : u.photoFolder + "/" + u.photoFile)));
            }
            c.ok(new JSONObject().put("users", out));
        });
    }

    private static void removeRequest(Call c, Store.User from, Store.User to) throws Exception {
        Store.FriendRequest r = from == null || to == null ? null : c.store.friendRequest(from.name, to.name);
        if (r == null) c.fail(NOT_FOUND, "no such request");
        else { c.store.removeFriendRequest(r); c.ok(); }
    }

    /** The filters that the search screen sends (SearchFilterFragment's keys); an absent one matches all. */
    private static boolean matches(Call c, Store.User u) {
        for (String k : new String[] {"PF_sex", "PF_seeking", "PF_country", "PF_language"}) {
            String v = c.param(k);
            if (v != null && !v.isEmpty() && !v.equalsIgnoreCase(u.field(k))) return false;
        }
        String name = c.param("DPF_username~");
        if (name != null && !(name.contains("%") || name.contains("_") ? like(u.name, name) : u.name.toLowerCase().contains(name.toLowerCase()))) return false;
        if ("1".equals(c.param("DPF_online")) && !u.online) return false;
        String age = c.param("DPF_age");
        if (age != null) {
            Matcher m = Pattern.compile("(\\d+)\\D*(\\d+)?").matcher(age);
            if (m.find()) {
                int lo = Integer.parseInt(m.group(1)), hi = m.group(2) != null ? Integer.parseInt(m.group(2)) : age.contains("+") ? 254 : lo;
                if (u.age() < lo || u.age() > hi) return false;
            }
        }
        return true;
    }

    /** SQL LIKE, ignoring case: "%" any run, "_" one character. */
    static boolean like(String value, String pattern) {
        StringBuilder re = new StringBuilder();
        for (char ch : pattern.toCharArray()) re.append(ch == '%' ? ".*" : ch == '_' ? "." : Pattern.quote(String.valueOf(ch)));
        return Pattern.compile(re.toString(), Pattern.CASE_INSENSITIVE | Pattern.DOTALL).matcher(value).matches();
    }

    /** A user row {id, name, age, location, sex, online, photoFile, photoFolder, status} under the given id/name keys. */
    static JSONObject entry(Store.User u, String idKey, String nameKey) throws JSONException {
        return new JSONObject().put(idKey, String.valueOf(u.id)).put(nameKey, u.name).put("age", String.valueOf(u.age()))
                .put("location", u.location()).put("sex", u.fields.containsKey("PF_sex") ? u.field("PF_sex") : "255")
                .put("online", u.online ? "1" : "0").put("photoFile", u.photoFile).put("photoFolder", u.photoFolder)
                .put("status", u.field("PF_status"));
    }

    static <T> List<T> page(List<T> l, int offset, int size) {
        int from = Math.max(0, Math.min(offset, l.size()));
        return l.subList(from, Math.max(from, Math.min(l.size(), from + Math.max(0, size))));
    }
}
