/*
 * Stand-in backend for tests and local runs: the stub server's chat paths.
 * Rooms, categories (room groups), members, operators, messages, bans, invites and reports live in
 * this file's own state (store.area("chat")); users come from the shared Store. Answers are computed
 * from that state in the shapes the app's chat parsers read.
 */
package stubserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import org.json.JSONArray;
import org.json.JSONObject;

public final class ChatPaths {
    private ChatPaths() {}

    /** Error codes the chat screens tell apart. */
    public static final int GONE = 1000, BAD_NAME = 1006, EXISTS = -1062, EMPTY_NAME = 1119, PROFANITY = 1136,
            NO_ACCESS = 1200, BANNED = 1201, NO_PERMISSION = 1205, TOO_FAST = 1206, TOO_MANY_ROOMS = 1211, NO_USER = 1002;
    /** Rooms a user may own at once. */
    public static final int MAX_ROOMS_PER_USER = 5;
    /** A user's posts in one room must be this far apart. */
    public static final long MIN_POST_GAP_MS = 3000;
    /** The group that rooms made by users go into. */
    public static final String USER_GROUP = "User";
    /** Words a post may not contain (matched as whole words, any case). */
    static final String[] PROFANE = {"damn", "crap", "hell"};

    public static final class Message {
        public final String rid, userName, msg, date;
        public final long time = System.currentTimeMillis();
        Message(String rid, String userName, String msg) { this.rid = rid; this.userName = userName; this.msg = msg; this.date = Store.now(); }
    }

    public static final class Report {
        public final String roomId, rid, userName, reporter;
        public final int reasonId;
        Report(String roomId, String rid, String userName, String reporter, int reasonId) {
            this.roomId = roomId; this.rid = rid; this.userName = userName; this.reporter = reporter; this.reasonId = reasonId;
        }
    }

    public static final class Room {
        public final String id, name, group, owner;
        public final boolean isPrivate;
        /** Users with the ban/invite right (the owner is one). */
        public final Set<String> ops = new LinkedHashSet<>();
        /** Users who entered the room, by lower-case name, in order of entry. */
        public final Map<String, String> members = new LinkedHashMap<>();
        /** Invited users, by lower-case name. */
        public final Map<String, String> invites = new LinkedHashMap<>();
        /** Banned users, by lower-case name, with the time the ban ends. */
        public final Map<String, Long> bans = new LinkedHashMap<>();
        public final List<Message> messages = new ArrayList<>();
        Room(String id, String name, String group, String owner, boolean isPrivate) {
            this.id = id; this.name = name; this.group = group; this.owner = owner; this.isPrivate = isPrivate;
            if (owner != null) ops.add(owner.toLowerCase(Locale.ROOT));
        }

        public boolean isBanned(String user) {
            Long until = bans.get(user.toLowerCase(Locale.ROOT));
            if (until != null && until <= System.currentTimeMillis()) { bans.remove(user.toLowerCase(Locale.ROOT)); until = null; }
            return until != null;
        }

        public boolean isOp(String user) { return ops.contains(user.toLowerCase(Locale.ROOT)); }

        public boolean mayEnter(String user) {
            return !isPrivate || isOp(user) || invites.containsKey(user.toLowerCase(Locale.ROOT));
        }
    }

    /** The chat state kept in the Store. */
    public static final class Chat {
        public final List<Room> rooms = new ArrayList<>();
        /** Groups shown as categories, in order (a group is listed once it has been named here or holds a room). */
        public final Set<String> groups = new LinkedHashSet<>();
        /** Rooms each user entered, by lower-case name, most recent first. */
        public final Map<String, List<Room>> visited = new LinkedHashMap<>();
        public final List<Report> reports = new ArrayList<>();

        Chat() { groups.add(USER_GROUP); }

        public synchronized Room room(String id) {
            for (Room r : rooms) if (r.id.equals(id)) return r;
            return null;
        }

        public synchronized Room roomNamed(String name) {
            for (Room r : rooms) if (r.name.equalsIgnoreCase(name)) return r;
            return null;
        }

        /** A room in group (null = the users' group) owned by owner (null = none: a fixed room). */
        public synchronized Room addRoom(Store store, String name, String group, String owner, boolean isPrivate) {
            Room r = new Room(String.valueOf(store.nextId()), name, group == null ? USER_GROUP : group, owner, isPrivate);
            rooms.add(r);
            groups.add(r.group);
            return r;
        }

        public synchronized Message post(Store store, Room room, String userName, String msg) {
            Message m = new Message(String.valueOf(store.nextId()), userName, msg);
            room.messages.add(m);
            return m;
        }

        public synchronized void removeRoom(Room r) {
            rooms.remove(r);
            for (List<Room> l : visited.values()) l.remove(r);
        }
    }

    /** The chat state of a store. */
    public static Chat chat(Store store) { return store.area("chat", Chat::new); }

    static void register(StubServer s) {
        s.route("/IGetRoomList", c -> {
            Chat chat = chat(c.store);
            String me = c.user.name;
            int offset = Math.max(0, c.intParam("offset", 0)), size = Math.max(0, c.intParam("size", 30));
            JSONObject data = new JSONObject();
            if ("1".equals(c.param("visitedRooms"))) {
                List<Room> v = chat.visited.get(me.toLowerCase(Locale.ROOT));
                data.put("visitedRooms", wrapped(v == null ? new ArrayList<>() : v, size));
            }
            if ("1".equals(c.param("userRooms"))) {
                List<Room> mine = new ArrayList<>();
                for (Room r : chat.rooms) if (me.equalsIgnoreCase(r.owner)) mine.add(r);
                data.put("userRooms", wrapped(mine, size));
            }
            if ("1".equals(c.param("hotRooms"))) {
                List<Room> hot = new ArrayList<>();
                for (Room r : chat.rooms) if (listed(r, me) && !r.members.isEmpty()) hot.add(r);
                hot.sort((a, b) -> b.members.size() - a.members.size());
                data.put("hotRooms", wrapped(hot, size));
            }
            if ("1".equals(c.param("localRooms"))) data.put("localRooms", new JSONArray());
            JSONArray elements = new JSONArray();
            String filter = c.param("roomFilter");
            String group = c.param("groupPath", "/");
            if (group.startsWith("/")) group = group.substring(1);
            if (filter != null) {
                List<Room> found = new ArrayList<>();
                for (Room r : chat.rooms)
                    if (listed(r, me) && r.name.toLowerCase(Locale.ROOT).contains(filter.toLowerCase(Locale.ROOT))) found.add(r);
                for (Room r : page(found, offset, size)) elements.put(new JSONObject().put("name", "ChatRoom").put("data", room(r)));
            } else if (group.isEmpty()) {
                for (String g : chat.groups) {
                    int users = 0;
                    for (Room r : chat.rooms) if (r.group.equals(g)) users += r.members.size();
                    String kind = g.equalsIgnoreCase(USER_GROUP) ? "VeneerGroupUser" : g.equalsIgnoreCase("Static") ? "VeneerGroupStatic" : "VeneerGroupTree";
                    elements.put(new JSONObject().put("name", kind).put("data", new JSONObject().put("groupName", g).put("userCount", String.valueOf(users))));
                }
            } else {
                List<Room> inGroup = new ArrayList<>();
                for (Room r : chat.rooms) if (r.group.equalsIgnoreCase(group) && listed(r, me)) inGroup.add(r);
                for (Room r : page(inGroup, offset, size)) elements.put(new JSONObject().put("name", "ChatRoom").put("data", room(r)));
            }
            data.put("rooms", new JSONObject().put("data", new JSONObject().put("elements", elements)));
            c.ok(data);
        });
        s.route("/ICreateRoom", c -> {
            Chat chat = chat(c.store);
            String name = c.param("roomName", "").trim();
            int owned = 0;
            for (Room r : chat.rooms) if (c.user.name.equalsIgnoreCase(r.owner)) owned++;
            if (name.isEmpty()) c.fail(EMPTY_NAME, "empty name");
            else if (!name.matches("[\\p{L}\\p{N} _'-]{1,30}") || profane(name)) c.fail(BAD_NAME, "bad name");
            else if (chat.roomNamed(name) != null) c.fail(EXISTS, "room exists");
            else if (owned >= MAX_ROOMS_PER_USER) c.fail(TOO_MANY_ROOMS, "too many rooms");
            else c.ok(room(chat.addRoom(c.store, name, USER_GROUP, c.user.name, "PRIVATE".equalsIgnoreCase(c.param("roomType")))));
        });
        s.route("/IJoinRoom", c -> {
            Chat chat = chat(c.store);
            Room r = chat.room(c.param("roomId"));
            if (refused(c, r)) return;
            String key = c.user.name.toLowerCase(Locale.ROOT);
            r.members.put(key, c.user.name);
            List<Room> v = chat.visited.computeIfAbsent(key, k -> new ArrayList<>());
            v.remove(r);
            v.add(0, r);
            c.json(StubServer.envelope(true, 0, "", room(r)).put("code", 1));
        });
        s.route("/IGetChatMessages", c -> {
            Room r = chat(c.store).roomNamed(c.param("roomName"));
            if (refused(c, r)) return;
            int size = Math.max(0, c.intParam("size", 10));
            JSONArray list = new JSONArray();
            for (int i = r.messages.size() - 1; i >= 0 && list.length() < size; i--) {
                Message m = r.messages.get(i);
                list.put(new JSONObject().put("data", new JSONObject().put("userName", m.userName).put("msg", m.msg).put("postDate", m.date).put("rid", m.rid)));
            }
            c.ok(list);
        });
        s.route("/IPostChatMessage", c -> {
            Chat chat = chat(c.store);
            Room r = chat.room(c.param("roomId"));
            if (refused(c, r)) return;
            String msg = c.param("message", "");
            long last = 0;
            for (Message m : r.messages) if (m.userName.equalsIgnoreCase(c.user.name)) last = Math.max(last, m.time);
            if (profane(msg)) c.fail(PROFANITY, "profanity");
            else if (System.currentTimeMillis() - last < MIN_POST_GAP_MS) c.fail(TOO_FAST, "too fast");
            else {
                Message m = chat.post(c.store, r, c.user.name, msg);
                c.json(StubServer.envelope(true, 0, "", null).put("code", 1).put("msg", m.rid));
            }
        });
        s.route("/IGetChatOps", c -> {
            Room r = chat(c.store).room(c.param("roomId"));
            if (r == null) { c.fail(GONE, "no such room"); return; }
            JSONArray list = new JSONArray();
            for (String op : r.ops) {
                Store.User u = c.store.user(op);
                if (u != null) list.put(new JSONObject().put("data", user(u).put("opBanInvite", "1")));
            }
            c.ok(list);
        });
        s.route("/IGetUsersInChatRoomEx", c -> {
            Room r = chat(c.store).room(c.param("roomId"));
            if (r == null) { c.fail(GONE, "no such room"); return; }
            JSONArray list = new JSONArray();
            for (String name : new ArrayList<>(r.members.values())) {
                Store.User u = c.store.user(name);
                if (u != null && !r.isBanned(name)) list.put(new JSONObject().put("data", user(u)));
            }
            c.ok(list);
        });
        s.route("/IAddBan", c -> {
            Room r = chat(c.store).room(c.param("roomId"));
            Store.User target = c.userParam("userName");
            if (r == null) c.fail(GONE, "no such room");
            else if (!r.isOp(c.user.name)) c.fail(NO_PERMISSION, "not an operator");
            else if (target == null) c.fail(NO_USER, "no such user");
            else {
                long seconds = Math.max(0, c.intParam("duration", 0));
                String key = target.name.toLowerCase(Locale.ROOT);
                r.bans.put(key, System.currentTimeMillis() + seconds * 1000L);
                r.members.remove(key);
                c.ok(user(target));
            }
        });
        s.route("/IDelRoom", c -> {
            Chat chat = chat(c.store);
            Room r = chat.roomNamed(c.param("roomName"));
            if (r == null) c.fail(GONE, "no such room");
            else if (!c.user.name.equalsIgnoreCase(r.owner)) c.fail(NO_PERMISSION, "not the owner");
            else { chat.removeRoom(r); c.ok(); }
        });
        s.route("/IGetChatInvites", c -> {
            Room r = chat(c.store).room(c.param("roomId"));
            if (r == null) { c.fail(GONE, "no such room"); return; }
            JSONArray list = new JSONArray();
            for (String name : r.invites.values()) target(c, list, name);
            c.ok(list);
        });
        s.route("/IGetChatBans", c -> {
            Room r = chat(c.store).room(c.param("roomId"));
            if (r == null) { c.fail(GONE, "no such room"); return; }
            JSONArray list = new JSONArray();
            for (String key : new ArrayList<>(r.bans.keySet())) if (r.isBanned(key)) target(c, list, key);
            c.ok(list);
        });
        s.route("/IAddInvite", c -> {
            Room r = chat(c.store).room(c.param("roomId"));
            Store.User target = c.userParam("userName");
            if (r == null) c.fail(GONE, "no such room");
            else if (!r.isOp(c.user.name)) c.fail(NO_PERMISSION, "not an operator");
            else if (target == null) c.fail(NO_USER, "no such user");
            else {
                String key = target.name.toLowerCase(Locale.ROOT);
                r.bans.remove(key);
                r.invites.put(key, target.name);
                if ("1".equals(c.param("sendMail")))
                    c.store.addMail(c.user.name, target.name, Store.MAIL_INVITE, r.name,
                            new JSONArray().put(Store.sub(Store.MAIL_INVITE, c.user.name, "roomName", r.name, "roomId", r.id)));
                c.json(StubServer.envelope(true, 0, "", new JSONObject().put("targetUserID", String.valueOf(target.id))
                        .put("targetUserName", target.name).put("roomID", r.id)).put("name", "ChatRoomUser"));
            }
        });
        s.route("/IReportChatMessage", c -> {
            Chat chat = chat(c.store);
            Room r = chat.room(c.param("roomId"));
            Message found = null;
            if (r != null) for (Message m : r.messages) if (m.rid.equals(c.param("rid"))) found = m;
            if (r == null) c.fail(GONE, "no such room");
            else if (found == null) c.fail(GONE, "no such message");
            else {
                chat.reports.add(new Report(r.id, found.rid, found.userName, c.param("userName", c.user.name), c.intParam("reasonId", 0)));
                c.ok();
            }
        });
    }

    /** Answers the refusal for a room the signed-in user may not use (gone, banned, private); true if refused. */
    private static boolean refused(Call c, Room r) throws Exception {
        if (r == null) c.fail(GONE, "no such room");
        else if (r.isBanned(c.user.name)) c.fail(BANNED, "banned");
        else if (!r.mayEnter(c.user.name)) c.fail(NO_ACCESS, "private room");
        else return false;
        return true;
    }

    /** Whether a room shows in lists for user me (private rooms only to those who may enter). */
    private static boolean listed(Room r, String me) { return r.mayEnter(me); }

    private static boolean profane(String text) {
        for (String w : text.toLowerCase(Locale.ROOT).split("[^\\p{L}]+")) for (String p : PROFANE) if (p.equals(w)) return true;
        return false;
    }

    private static <T> List<T> page(List<T> all, int offset, int size) {
        return offset >= all.size() ? new ArrayList<>() : new ArrayList<>(all.subList(offset, Math.min(all.size(), offset + size)));
    }

    private static JSONObject room(Room r) throws Exception {
        return new JSONObject().put("roomID", r.id).put("roomName", r.name).put("userCount", String.valueOf(r.members.size()));
    }

    private static JSONArray wrapped(List<Room> rooms, int size) throws Exception {
        JSONArray a = new JSONArray();
        for (Room r : page(rooms, 0, size)) a.put(new JSONObject().put("data", room(r)));
        return a;
    }

    /** The user fields the chat user parser reads (age and sex left out when unknown). */
    private static JSONObject user(Store.User u) throws Exception {
        JSONObject o = new JSONObject().put("userId", String.valueOf(u.id)).put("userName", u.name).put("location", u.location())
                .put("photoFile", u.photoFile).put("photoFolder", u.photoFolder).put("path", u.photoFolder);
        if (u.age() >= 0) o.put("age", String.valueOf(u.age()));
        if (!u.field("PF_sex").isEmpty()) o.put("sex", u.field("PF_sex"));
        return o;
    }

    private static void target(Call c, JSONArray list, String name) throws Exception {
        Store.User u = c.store.user(name);
        if (u != null) list.put(new JSONObject().put("data", new JSONObject().put("targetUserID", String.valueOf(u.id))
                .put("path", u.photoFolder).put("targetUserName", u.name)));
    }
}
