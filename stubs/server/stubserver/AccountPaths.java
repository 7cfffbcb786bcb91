/*
 * Stand-in backend for tests and local runs: sign-in (password and Facebook stand-in token),
 * sign-out, profiles, birthday, profile image info (and the no-photo picture) and the VIP access
 * check (never granted here: only Store.markVip, called by tests, gives access).
 */
package stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class AccountPaths {
    private AccountPaths() {}

    static final int USER_NOT_FOUND = 1000, RUDE_NAME = 1007, WRONG_PASSWORD = 1102, NAME_TAKEN = 1105, BAD_CHARS = 1006;
    /** Parts of names the server refuses as rude. */
    static final String[] RUDE = {"damn", "hell", "crap"};

    static void register(StubServer s) {
        // The no-photo picture that imageInfo hands out: a plain grey square.
        s.routeOpen("/images/airgnophoto/", c -> c.solidPng(0x9E9E9E));
        s.routeOpen("/ILogin", c -> {
            Store.User u = c.userParam("userName");
            if (badGoogleToken(c)) return;
            if (u == null || u.password == null) c.fail(USER_NOT_FOUND, "user not found");
            else if (!u.password.equals(c.param("password"))) c.fail(WRONG_PASSWORD, "wrong password");
            else signedIn(c, u);
        });
        s.routeOpen("/ICreateUser", c -> {
            if (badGoogleToken(c)) return;
            Store.User u = create(c, c.param("userName", ""));
            if (u == null) return;
            u.password = c.param("password", "");
            signedIn(c, u);
        });
        s.routeOpen("/fb/ILogin", c -> {
            String fb = bearer(c);
            Store.User u = null;
            for (Store.User x : c.store.users()) if (fb != null && fb.equals(x.fbId)) u = x;
            if (fb == null) c.raw(401, "application/json", StubServer.envelope(false, 2001, "no token", null).toString().getBytes("UTF-8"));
            else if (u == null) c.raw(404, "application/json", StubServer.envelope(false, USER_NOT_FOUND, "no user for this token", null).toString().getBytes("UTF-8"));
            else signedIn(c, u);
        });
        s.routeOpen("/fb/ICreateUser", c -> {
            String fb = bearer(c);
            if (fb == null) { c.raw(401, "application/json", StubServer.envelope(false, 2001, "no token", null).toString().getBytes("UTF-8")); return; }
            Store.User u = create(c, c.param("userName", ""));
            if (u != null) { u.fbId = fb; signedIn(c, u); }
        });
        s.route("/ILogout", c -> { c.store.dropToken(c.token); c.ok(); });
        s.route("/IGetProfileEx", c -> {
            Store.User target = c.userParam("targetUserName");
            if (target == null) { c.fail(USER_NOT_FOUND, "user not found"); return; }
            if (target != c.user) c.store.recordView(c.user, target);
            JSONObject body = StubServer.envelope(true, 0, "", profile(c, c.user, target));
            body.put("subscriptions", new JSONObject().put("vip", new JSONObject().put("access", target == c.user && c.user.isVip())));
            c.json(body);
        });
        s.route("/ISetProfile", c -> {
            for (String k : c.form.keySet()) {
                String v = c.form.get(k);
                if (v.equals(c.user.fields.get(k))) continue;
                if (k.equals("PF_cityex")) {
                    if (!ProfilePaths.applyCity(c.user, v)) { c.fail(FriendPaths.NOT_FOUND, "unknown city"); return; }
                    continue;
                }
                c.user.fields.put(k, v);
                c.store.addEvent(c.user, 7, new JSONObject().put("FieldName", k).put("NewVal", v));
            }
            c.ok();
        });
        s.route("/ISetProfileBirthday", c -> {
            String b = c.param("birthday", "");
            if (!b.matches("\\d{4}-\\d{1,2}-\\d{1,2}")) { c.fail(1, "bad birthday"); return; }
            c.user.birthday = b;
            c.ok();
        });
        s.route("/IGetProfileImageInfo", c -> {
            Store.User u = c.userParam("userName");
            if (u == null) { c.fail(USER_NOT_FOUND, "user not found"); return; }
            c.ok(imageInfo(u));
        });
        s.route("/vip/has_access", c -> c.json(new JSONObject().put("access", c.user.isVip())));
    }

    /** A new user named name, or null after answering the error (taken 1105, rude 1007, bad characters 1006). */
    private static Store.User create(Call c, String name) throws Exception {
        if (!name.matches("[a-zA-Z][a-zA-Z0-9_-]{2,15}")) { c.fail(BAD_CHARS, "invalid name"); return null; }
        for (String r : RUDE) if (name.toLowerCase().contains(r)) { c.fail(RUDE_NAME, "name not allowed"); return null; }
        if (c.store.user(name) != null) { c.fail(NAME_TAKEN, "name taken"); return null; }
        return c.store.addUser(name, null);
    }

    /** The bare login body {"username","user_id"} with the x-airg-token header. */
    private static void signedIn(Call c, Store.User u) throws Exception {
        c.header("x-airg-token", c.store.issueToken(u));
        c.json(new JSONObject().put("username", u.name).put("user_id", String.valueOf(u.id)));
    }

    /** A google-token header that is not the sign-in stand-in's ("GOOGLETOKEN.<account>") -> HTTP 401, errorCode 2004; none is accepted. */
    private static boolean badGoogleToken(Call c) throws Exception {
        String g = c.headers.get("google-token");
        if (g == null || g.isEmpty() || g.startsWith("GOOGLETOKEN.")) return false;
        c.raw(401, "application/json", StubServer.envelope(false, 2004, "bad google token", null).toString().getBytes("UTF-8"));
        return true;
    }

    /** The Facebook user id from "Authorization: Bearer FBTOKEN.<id>" (the Facebook stand-in's token), or null. */
    private static String bearer(Call c) {
        String a = c.headers.get("authorization");
        return a != null && a.startsWith("Bearer FBTOKEN.") && a.length() > 15 ? a.substring(15) : null;
    }

    static JSONObject imageInfo(Store.User u) throws JSONException {
        return new JSONObject().put("filePath", u.photoFile.isEmpty() ? "airgnophoto" : u.photoFolder)
                .put("filename", u.photoFile.isEmpty() ? "airgnophoto0" : u.photoFile).put("photoID", u.photoId);
    }

    /** A photo entry {photoID, created, views, fileName, filePath, app, userName, status}. */
    static JSONObject photo(Store.Photo p) throws JSONException {
        return new JSONObject().put("photoID", String.valueOf(p.id)).put("created", p.created).put("views", String.valueOf(p.views))
                .put("fileName", p.file).put("filePath", p.folder).put("app", p.app).put("userName", p.owner).put("status", p.status);
    }

    /** A comment entry {rid, posterUserName, msg, postDate, photoFile, photoFolder} (the poster's picture). */
    static JSONObject comment(Store store, Store.Comment m) throws JSONException {
        Store.User p = store.user(m.poster);
        JSONObject img = p == null ? new JSONObject() : imageInfo(p);
        return new JSONObject().put("rid", String.valueOf(m.rid)).put("posterUserName", m.poster).put("msg", m.msg).put("postDate", m.date)
                .put("photoFile", img.optString("filename")).put("photoFolder", img.optString("filePath"));
    }

    /** IGetProfileEx's data for viewer looking at target. */
    static JSONObject profile(Call c, Store.User viewer, Store.User target) throws JSONException {
        Store st = c.store;
        JSONObject d = new JSONObject()
                .put("block", st.blocks(viewer, target) ? "1" : "0")
                .put("friend", st.areFriends(viewer, target) ? "1" : "0")
                .put("mutual", st.areFriends(viewer, target) ? "1" : "0")
                .put("pending", st.friendRequest(viewer.name, target.name) != null ? "1" : "0")
                .put("profileImageInfo", imageInfo(target))
                .put("online", target.online ? "1" : "0");
        String cover = target.coverFile.isEmpty() ? "" : new JSONObject().put("filePath", target.coverFolder).put("fileName", target.coverFile).toString();
        d.put("misc", new JSONObject().put("data", new JSONObject().put("PROFILE_COVER", cover)));
        JSONArray album = new JSONArray();
        for (Store.Photo p : st.photosOf(target.name))
            if (album.length() < c.intParam("album", 5) && (viewer == target || !"private".equalsIgnoreCase(p.app)))
                album.put(new JSONObject().put("data", photo(p)));
        d.put("album", album);
        JSONArray comments = new JSONArray();
        for (Store.Comment m : st.profileComments(target.name))
            if (comments.length() < c.intParam("comment", 3)) comments.put(comment(st, m));
        d.put("comments", comments).put("commentCount", st.profileComments(target.name).size());
        JSONObject fields = new JSONObject();
        for (String k : target.fields.keySet()) fields.put(k, target.fields.get(k));
        fields.put("DPF_age", target.age() < 0 ? "" : String.valueOf(target.age())).put("PF_birthday", target.birthday == null ? "" : target.birthday);
        d.put("profile", new JSONObject().put("data", fields));
        return d;
    }
}
