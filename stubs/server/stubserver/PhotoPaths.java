/*
 * Stand-in backend for tests and local runs: the stub server's photo and comment paths.
 * Photos are kept in Store.photos with their uploaded bytes and
 * served at /images/<folder>/<file> (the URL that the app's ImageFileUtil.buildImageUrl builds);
 * comments are kept in Store.comments, per photo (photoId) or per profile (photoId 0).
 */
package stubserver;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TimeZone;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class PhotoPaths {
    private PhotoPaths() {}

    /** Error codes that the app's comment screens tell apart. */
    static final int NOT_FOUND = 1000, FLOODING = 1206, CONSECUTIVE = 20001;
    /** At most this many comments by one poster within FLOOD_WINDOW_MS. */
    static final int FLOOD_LIMIT = 5;
    static final long FLOOD_WINDOW_MS = 60_000;
    /** The app's PhotoStatus codes. */
    static final String PENDING = "1", PUBLIC = "3", PRIVATE = "4";
    /** Feed event types (the app's FeedType codes). */
    static final int FEED_PHOTO = 1, FEED_COMMENT = 11;

    static void register(StubServer s) {
        s.routeOpen("/images/", PhotoPaths::image);
        s.route("/IGetUserPhotos", PhotoPaths::userPhotos);
        s.route("/photo", PhotoPaths::photo);
        s.route("/IGetPhotoComments", c -> {
            Store.Photo p = visiblePhoto(c);
            if (p == null) { c.fail(NOT_FOUND, "no such photo"); return; }
            c.ok(commentPage(c.store, photoComments(c.store, p.id), 0, Integer.MAX_VALUE));
        });
        s.route("/IPostPhotoComment", c -> {
            Store.Photo p = visiblePhoto(c);
            if (p == null) { c.fail(NOT_FOUND, "no such photo"); return; }
            if (refusePost(c, photoComments(c.store, p.id))) return;
            c.store.addComment(p.id, p.owner, c.user, c.param("msg"));
            notifyOwner(c, p.owner, "photo", new JSONObject().put("id", String.valueOf(p.id)));
            c.store.addEvent(c.user, FEED_COMMENT, new JSONObject().put("targetUserName", p.owner).put("msg", c.param("msg"))
                    .put("feedType", "0").put("fileName", p.file).put("filePath", p.folder));
            c.ok();
        });
        s.route("/IDelPhotoComment", c -> {
            Store.Photo p = c.store.photo(c.intParam("photoId", -1));
            if (p == null) { c.fail(NOT_FOUND, "no such photo"); return; }
            delete(c, photoComments(c.store, p.id), p.owner);
        });
        s.route("/IGetProfileComments", c -> {
            Store.User u = c.userParam("userName");
            if (u == null) { c.fail(NOT_FOUND, "no such user"); return; }
            c.ok(commentPage(c.store, c.store.profileComments(u.name), c.intParam("offset", 0), c.intParam("size", 20)));
        });
        s.route("/IPostProfileComment", c -> {
            Store.User u = c.userParam("userName");
            if (u == null) { c.fail(NOT_FOUND, "no such user"); return; }
            if (refusePost(c, c.store.profileComments(u.name))) return;
            c.store.addComment(0, u.name, c.user, c.param("msg"));
            notifyOwner(c, u.name, "profile", null);
            c.store.addEvent(c.user, FEED_COMMENT, new JSONObject().put("targetUserName", u.name).put("msg", c.param("msg")).put("feedType", "1"));
            c.ok();
        });
        s.route("/IDelProfileComment", c -> {
            Store.User u = c.userParam("userName");
            if (u == null) { c.fail(NOT_FOUND, "no such user"); return; }
            delete(c, c.store.profileComments(u.name), u.name);
        });
    }

    /** The bytes of a stored photo; the query (size=small) is ignored. */
    private static void image(Call c) throws IOException {
        String rest = c.path.substring("/images/".length());
        int slash = rest.lastIndexOf('/');
        if (slash > 0) {
            String folder = rest.substring(0, slash), file = rest.substring(slash + 1);
            for (Store.Photo p : c.store.photos)
                if (p.folder.equals(folder) && p.file.equals(file) && p.bytes != null) {
                    c.raw(200, p.contentType, p.bytes);
                    return;
                }
        }
        c.raw(404, "text/plain", ("no image " + c.path).getBytes(StandardCharsets.UTF_8));
    }

    private static boolean isPrivate(Store.Photo p) {
        return "private".equalsIgnoreCase(p.app) || PRIVATE.equals(p.status);
    }

    /** The photo named by photoId, if the signed-in user may see it (owner, or not private). */
    private static Store.Photo visiblePhoto(Call c) {
        Store.Photo p = c.store.photo(c.intParam("photoId", -1));
        if (p == null || (isPrivate(p) && !p.owner.equalsIgnoreCase(c.user.name))) return null;
        return p;
    }

    private static void userPhotos(Call c) throws IOException, JSONException {
        Store.User u = c.userParam("userName");
        if (u == null) { c.fail(NOT_FOUND, "no such user"); return; }
        boolean own = u == c.user;
        List<Store.Photo> visible = new ArrayList<>();
        for (Store.Photo p : c.store.photosOf(u.name)) if (own || !isPrivate(p)) visible.add(p);
        int offset = Math.max(0, c.intParam("offset", 0)), size = Math.max(0, c.intParam("size", 20));
        JSONArray photos = new JSONArray();
        for (int i = offset; i < visible.size() && i < offset + size; i++)
            photos.put(new JSONObject().put("data", AccountPaths.photo(visible.get(i))));
        c.ok(new JSONObject().put("photos", photos).put("total", String.valueOf(visible.size())));
    }

    /**
     * /photo, by what the PhotoRequest carries: a multipart body is an upload (query ipf = 1 makes it
     * the profile photo, pt = private|public); photoId with app and status changes the photo's
     * privacy; photoId alone deletes the photo.
     */
    private static void photo(Call c) throws IOException, JSONException {
        if (c.contentType.startsWith("multipart/")) {
            byte[] bytes = filePart(c);
            if (bytes == null || bytes.length == 0) { c.fail(8004, "no image"); return; }
            Store.Photo p = c.store.addPhoto(c.user, "u" + c.user.id, "");
            p.file = "p" + p.id + ".jpg";
            p.bytes = bytes;
            boolean priv = "private".equals(c.param("pt"));
            p.app = priv ? "private" : "airdate";
            p.status = priv ? PRIVATE : PUBLIC;
            if ("1".equals(c.param("ipf"))) {
                c.user.photoFolder = p.folder;
                c.user.photoFile = p.file;
                c.user.photoId = String.valueOf(p.id);
            }
            if (!priv) c.store.addEvent(c.user, FEED_PHOTO, new JSONObject().put("fileName", p.file).put("filePath", p.folder));
            c.ok(new JSONObject().put("photoID", String.valueOf(p.id)));
            return;
        }
        Store.Photo p = c.store.photo(c.intParam("photoId", -1));
        if (p == null || !p.owner.equalsIgnoreCase(c.user.name)) { c.fail(NOT_FOUND, "no such photo"); return; }
        String status = c.param("status");
        if (status == null) {
            c.store.photos.remove(p);
            c.store.comments.removeIf(m -> m.photoId == p.id);
            if (c.user.photoId.equals(String.valueOf(p.id))) { c.user.photoFolder = ""; c.user.photoFile = ""; c.user.photoId = ""; }
        } else {
            p.app = c.param("app", p.app);
            // A photo made public waits for review (pending), as the app shows it.
            p.status = "private".equals(status) ? PRIVATE : PENDING;
        }
        c.ok();
    }

    /** The "data" part of a multipart/form-data body. */
    private static byte[] filePart(Call c) {
        int b = c.contentType.indexOf("boundary=");
        if (b < 0) return null;
        String boundary = c.contentType.substring(b + 9).replace("\"", "").split(";")[0].trim();
        byte[] body = c.body, delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        for (int at = indexOf(body, delim, 0); at >= 0; ) {
            int next = indexOf(body, delim, at + delim.length);
            if (next < 0) break;
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), at);
            if (headEnd > 0 && headEnd < next) {
                String head = new String(body, at, headEnd - at, StandardCharsets.ISO_8859_1);
                if (head.contains("name=\"data\"")) return Arrays.copyOfRange(body, headEnd + 4, next - 2);
            }
            at = next;
        }
        return null;
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = Math.max(0, from); i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) if (hay[i + j] != needle[j]) continue outer;
            return i;
        }
        return -1;
    }

    /** Comments on a photo, newest first. */
    private static List<Store.Comment> photoComments(Store st, int photoId) {
        List<Store.Comment> l = new ArrayList<>();
        for (Store.Comment m : st.comments) if (m.photoId == photoId) l.add(0, m);
        return l;
    }

    /** data = [total count as a string, then the page of comments] (the shape GetProfileCommentsResponse reads). */
    private static JSONArray commentPage(Store st, List<Store.Comment> all, int offset, int size) throws JSONException {
        JSONArray a = new JSONArray().put(String.valueOf(all.size()));
        for (int i = Math.max(0, offset); i < all.size() && i - offset < size; i++) a.put(AccountPaths.comment(st, all.get(i)));
        return a;
    }

    /**
     * Refuses a post with the errors the app tells apart: 1206 when the poster has already posted
     * FLOOD_LIMIT comments anywhere within FLOOD_WINDOW_MS, 20001 when the newest comment on this
     * target (newest first in onTarget) is the poster's own.
     */
    private static boolean refusePost(Call c, List<Store.Comment> onTarget) throws IOException {
        String msg = c.param("msg", "").trim();
        if (msg.isEmpty()) { c.fail(1001, "empty comment"); return true; }
        long now = System.currentTimeMillis();
        int recent = 0;
        for (Store.Comment m : c.store.comments)
            if (m.poster.equalsIgnoreCase(c.user.name) && now - millis(m.date) < FLOOD_WINDOW_MS) recent++;
        if (recent >= FLOOD_LIMIT) { c.fail(FLOODING, "flooding"); return true; }
        if (!onTarget.isEmpty() && onTarget.get(0).poster.equalsIgnoreCase(c.user.name)) { c.fail(CONSECUTIVE, "consecutive comment"); return true; }
        return false;
    }

    /** A comment mail to the owner of the commented profile or photo (none for one's own). */
    private static void notifyOwner(Call c, String owner, String commentType, JSONObject image) throws JSONException {
        if (owner.equalsIgnoreCase(c.user.name)) return;
        JSONObject sub = Store.sub(Store.MAIL_COMMENT, c.user.name, "msg", c.param("msg"), "commenter", c.user.name, "commentType", commentType);
        if (image != null) sub.put("image", image);
        c.store.addMail(c.user.name, owner, Store.MAIL_COMMENT, "", new JSONArray().put(sub));
    }

    /** Deletes the comments in rids (comma-separated) that the signed-in user may delete: owner's target or own post. */
    private static void delete(Call c, List<Store.Comment> onTarget, String owner) throws IOException {
        List<String> rids = Arrays.asList(c.param("rids", "").split(","));
        boolean ownsTarget = owner.equalsIgnoreCase(c.user.name);
        int removed = 0;
        for (Store.Comment m : onTarget)
            if (rids.contains(String.valueOf(m.rid)) && (ownsTarget || m.poster.equalsIgnoreCase(c.user.name))) {
                c.store.comments.remove(m);
                removed++;
            }
        if (removed == 0) c.fail(NOT_FOUND, "no comment deleted");
        else c.ok();
    }

    private static long millis(String date) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        f.setTimeZone(TimeZone.getTimeZone("GMT"));
        try { return f.parse(date).getTime(); } catch (ParseException e) { return 0; }
    }
}
