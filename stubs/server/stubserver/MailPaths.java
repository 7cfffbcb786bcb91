/*
 * Stand-in backend for tests and local runs: the stub server's mail paths, over the Store's
 * mail list. A user's box holds the mails sent to them (notifications made by other paths
 * included) and the text and photo mails they sent, each listed under the
 * correspondent's name (sourceUserName), so that the app files both sides of a conversation in
 * one thread.
 */
package stubserver;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import org.json.JSONArray;
import org.json.JSONObject;

final class MailPaths {
    private MailPaths() {}

    static final int NOT_FOUND = 1000, BLOCKED = 1201, EMPTY = 1006;
    /** messageFlag bits: 1 = flagged (not read yet), 2 = seen. */
    static final int FLAGGED = 1, SEEN = 2;

    static void register(StubServer s) {
        s.route("/IGetMails", c -> {
            Set<Integer> ids = ids(c.param("msgIDs", "all"));
            List<Store.Mail> box = box(c.store, c.user);
            box.sort((a, b) -> b.mid - a.mid);
            JSONArray out = new JSONArray();
            int offset = Math.max(0, c.intParam("offset", 0)), size = c.intParam("size", 200);
            for (Store.Mail m : box) {
                if (ids != null && !ids.contains(m.mid)) continue;
                if (offset-- > 0) continue;
                if (out.length() >= size) break;
                boolean sent = m.from.equalsIgnoreCase(c.user.name);
                out.put(new JSONObject().put("data", new JSONObject()
                        .put("mid", String.valueOf(m.mid))
                        .put("sentDate", m.date)
                        .put("sourceUserName", sent ? m.to : m.from)
                        .put("targetUserName", sent ? m.from : m.to)
                        .put("subject", m.subject)
                        .put("messageText", m.subs.toString())
                        .put("messageType", String.valueOf(m.type))
                        .put("messageFlag", String.valueOf(sent || m.read ? SEEN : FLAGGED))));
            }
            c.ok(new JSONObject().put("Mails", new JSONObject().put("data", out)).put("total", String.valueOf(box.size())));
        });
        s.route("/IAddJMail", c -> {
            Store.User to = c.userParam("targetUserName");
            int type = c.intParam("mail.type", Store.MAIL_PLAIN);
            String msg = c.param("mail.msg", "");
            String photoId = c.param("mail.photoId", "");
            if (to == null || to == c.user) { c.fail(NOT_FOUND, "user not found"); return; }
            if (c.store.blocks(to, c.user)) { c.fail(BLOCKED, "blocked"); return; }
            if (msg.trim().isEmpty() && photoId.isEmpty()) { c.fail(EMPTY, "empty message"); return; }
            JSONObject sub = Store.sub(type, c.user.name, "msg", msg);
            if (!photoId.isEmpty())
                sub.put("photoId", photoId)
                        .put("imagePath", unquote(c.param("mail.imagePath", "")))
                        .put("imageFilename", unquote(c.param("mail.imageFilename", "")));
            Store.Mail m = c.store.addMail(c.user.name, to.name, type, "", new JSONArray().put(sub));
            c.ok(m.mid);
        });
        s.route("/IReadMails", c -> {
            Set<Integer> ids = ids(c.param("msgIDs", ""));
            for (Store.Mail m : c.store.mailsTo(c.user.name))
                if (ids != null && ids.contains(m.mid)) m.read = true;
            c.ok();
        });
        s.route("/IDelMails", c -> {
            Set<Integer> ids = ids(c.param("msgIDs", ""));
            if (ids == null || ids.isEmpty()) { c.fail(NOT_FOUND, "no mail ids"); return; }
            Set<Integer> hidden = hiddenSent(c.store);
            for (Store.Mail m : box(c.store, c.user)) {
                if (!ids.contains(m.mid)) continue;
                if (m.from.equalsIgnoreCase(c.user.name)) { hidden.add(m.mid); continue; }
                m.deleted = true;
                // Deleting the correspondent's mails deletes the conversation: the user's own mails
                // to them up to that point leave the box too.
                for (Store.Mail own : box(c.store, c.user))
                    if (own.from.equalsIgnoreCase(c.user.name) && own.to.equalsIgnoreCase(m.from) && own.mid < m.mid) hidden.add(own.mid);
            }
            c.ok();
        });
    }

    /** The user's box: mails to them and the person-to-person mails they sent (not deleted). */
    static List<Store.Mail> box(Store store, Store.User u) {
        Set<Integer> hidden = hiddenSent(store);
        List<Store.Mail> l = new ArrayList<>(store.mailsTo(u.name));
        for (Store.Mail m : store.mails)
            if (m.from.equalsIgnoreCase(u.name) && !m.to.equalsIgnoreCase(u.name) && !hidden.contains(m.mid)
                    && (m.type == Store.MAIL_PLAIN || m.type == Store.MAIL_PHOTO || m.type == Store.MAIL_PHOTO_PRIVATE)) l.add(m);
        return l;
    }

    /** Ids of sent mails their sender deleted from their own box. */
    static Set<Integer> hiddenSent(Store store) { return store.area("mail.hiddenSent", HashSet::new); }

    /** "all" -> null; else the comma list's ids (empty items skipped). */
    static Set<Integer> ids(String list) {
        if (list.equalsIgnoreCase("all")) return null;
        Set<Integer> ids = new HashSet<>();
        for (String p : list.split(","))
            try { ids.add(Integer.parseInt(p.trim())); } catch (NumberFormatException e) { /* skipped */ }
        return ids;
    }

    static String unquote(String s) {
        return s.length() >= 2 && s.startsWith("\"") && s.endsWith("\"") ? s.substring(1, s.length() - 1) : s;
    }
}
