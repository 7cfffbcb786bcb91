/*
 * Stand-in backend for tests and local runs: the stub server's forum paths.
 * Categories, topics, replies and reports live in this file's own state (store.area("forum")); users
 * and photos come from the shared Store. Answers are computed from that state in the shapes that the
 * app's forum parsers read (api/forum: GetCategoriesResponse, GetTopicsResponse, GetRepliesResponse,
 * PostTopicResponse, IGetTopics.Topic, IGetReplies.Reply).
 */
package stubserver;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ForumPaths {
    private ForumPaths() {}

    /** Error codes of the forum paths: unknown topic/category/reply, bad input, not the poster. */
    public static final int NOT_FOUND = 1000, BAD_INPUT = 1006, NO_PERMISSION = 1205;
    /** The one forum that holds all categories (the app's R.string.forum_WS_ID). */
    public static final String FORUM_ID = "1";

    public static final class Category {
        public final String id, name, description, created;
        Category(String id, String name, String description) {
            this.id = id; this.name = name; this.description = description; this.created = Store.now();
        }
    }

    public static final class Topic {
        public final String id, categoryId, poster, created;
        public String title, body, updated, photoId = "", photoFolder = "", photoFile = "";
        /** Order of the last post in the topic (creation or latest reply). */
        public long activity;
        public final List<Reply> replies = new ArrayList<>();
        Topic(String id, String categoryId, String poster, String title, String body) {
            this.id = id; this.categoryId = categoryId; this.poster = poster; this.title = title; this.body = body;
            this.created = Store.now(); this.updated = created;
        }
    }

    public static final class Reply {
        public final String id, topicId, poster, body, created;
        public String photoId = "", photoFolder = "", photoFile = "";
        Reply(String id, String topicId, String poster, String body) {
            this.id = id; this.topicId = topicId; this.poster = poster; this.body = body; this.created = Store.now();
        }
    }

    /** A report sent by a user: a topic (replyIds empty) or replies of a topic. */
    public static final class Report {
        public final String reporter, topicId, replyIds, reasonId;
        Report(String reporter, String topicId, String replyIds, String reasonId) {
            this.reporter = reporter; this.topicId = topicId; this.replyIds = replyIds; this.reasonId = reasonId;
        }
    }

    public static final class Forum {
        public final Map<String, Category> categories = new LinkedHashMap<>();
        public final List<Topic> topics = new ArrayList<>();
        public final List<Report> reports = new ArrayList<>();
        long seq;

        Forum() {
            String[][] cats = {{"1", "General"}, {"2", "Friends & Dating"}, {"3", "Music"}, {"4", "Sports"},
                    {"5", "Movies & TV"}, {"6", "Games"}};
            for (String[] c : cats) categories.put(c[0], new Category(c[0], c[1], c[1] + " talk"));
        }

        public Topic topic(String id) {
            for (Topic t : topics) if (t.id.equals(id)) return t;
            return null;
        }
    }

    public static Forum forum(Store store) {
        return store.area("forum", Forum::new);
    }

    /** Adds a topic as if posted by poster (tests use it to prepare data). */
    public static Topic addTopic(Store store, String poster, String categoryId, String title, String body) {
        synchronized (store) {
            Forum f = forum(store);
            Topic t = new Topic(String.valueOf(store.nextId()), categoryId, poster, title, body);
            t.activity = ++f.seq;
            f.topics.add(t);
            return t;
        }
    }

    /** Adds a reply to topic as if posted by poster. */
    public static Reply addReply(Store store, Topic topic, String poster, String body) {
        synchronized (store) {
            Forum f = forum(store);
            Reply r = new Reply(String.valueOf(store.nextId()), topic.id, poster, body);
            topic.replies.add(r);
            topic.activity = ++f.seq;
            return r;
        }
    }

    static JSONObject json(Forum f, Category c) throws JSONException {
        int count = 0;
        for (Topic t : f.topics) if (t.categoryId.equals(c.id)) count++;
        return Call.obj().put("categoryID", c.id).put("name", c.name).put("description", c.description)
                .put("createDate", c.created).put("topicCount", String.valueOf(count));
    }

    public static JSONObject json(Topic t) throws JSONException {
        return Call.obj().put("topicID", t.id).put("categoryID", t.categoryId).put("forumID", FORUM_ID)
                .put("title", t.title).put("body", t.body).put("posterName", t.poster)
                .put("replyCount", String.valueOf(t.replies.size())).put("createDate", t.created).put("updateDate", t.updated)
                .put("photoID", t.photoId).put("photoFolder", t.photoFolder).put("photoFile", t.photoFile);
    }

    public static JSONObject json(Reply r) throws JSONException {
        return Call.obj().put("replyID", r.id).put("topicID", r.topicId).put("posterName", r.poster).put("body", r.body)
                .put("createDate", r.created).put("photoID", r.photoId).put("photoFolder", r.photoFolder).put("photoFile", r.photoFile);
    }

    /** The page [offset, offset + size) of list; a negative offset starts at the first item. */
    static <T> List<T> page(List<T> list, int offset, int size) {
        int from = Math.min(Math.max(offset, 0), list.size());
        int to = Math.min(from + Math.max(size, 0), list.size());
        return new ArrayList<>(list.subList(from, to));
    }

    static JSONObject topicsPage(List<Topic> topics, int offset, int size) throws JSONException {
        JSONArray a = new JSONArray();
        for (Topic t : page(topics, offset, size)) a.put(Call.obj().put("data", json(t)));
        return Call.obj().put("size", a.length()).put("topics", a);
    }

    static Comparator<Topic> order(int sortBy) {
        switch (sortBy) {
            case 2: return Comparator.comparingInt((Topic t) -> t.replies.size()).reversed().thenComparingLong(t -> -t.activity);
            case 3: return Comparator.comparingLong((Topic t) -> -Long.parseLong(t.id));
            default: return Comparator.comparingLong((Topic t) -> -t.activity);
        }
    }

    /** Sets the photo of a post from the poster's own photo id; false when the id is not theirs. */
    static boolean photo(Store store, Store.User poster, String photoId, String[] into) {
        if (photoId == null || photoId.isEmpty()) return true;
        String[] folderFile = store.photoOf(poster, photoId);
        if (folderFile == null) return false;
        into[0] = photoId; into[1] = folderFile[0]; into[2] = folderFile[1];
        return true;
    }

    static void register(StubServer s) {
        s.route("/IGetCategories", call -> {
            Forum f = forum(call.store);
            String ids = call.param("categoryIDs", "all");
            List<Category> cats = new ArrayList<>();
            if ("all".equals(ids)) cats.addAll(f.categories.values());
            else for (String id : ids.split(",")) if (f.categories.containsKey(id.trim())) cats.add(f.categories.get(id.trim()));
            JSONArray a = new JSONArray();
            for (Category c : cats) a.put(json(f, c));
            call.ok(Call.obj().put("size", a.length()).put("categories", a));
        });

        s.route("/IGetTopics", call -> {
            Forum f = forum(call.store);
            List<Topic> list = new ArrayList<>();
            String categoryId = call.param("categoryID");
            if (categoryId != null) {
                if (!f.categories.containsKey(categoryId)) { call.fail(NOT_FOUND, "no such category"); return; }
                for (Topic t : f.topics) if (t.categoryId.equals(categoryId)) list.add(t);
            } else {
                if (!FORUM_ID.equals(call.param("forumID"))) { call.fail(NOT_FOUND, "no such forum"); return; }
                list.addAll(f.topics);
            }
            list.sort(order(call.intParam("sortby", 1)));
            call.ok(topicsPage(list, call.intParam("offset", 0), call.intParam("size", 10)));
        });

        s.route("/ISearchTopic", call -> {
            Forum f = forum(call.store);
            if (!FORUM_ID.equals(call.param("forumID"))) { call.fail(NOT_FOUND, "no such forum"); return; }
            String q = call.param("string", "").trim().toLowerCase(Locale.ROOT);
            if (q.isEmpty()) { call.fail(BAD_INPUT, "empty search"); return; }
            List<Topic> list = new ArrayList<>();
            for (Topic t : f.topics)
                if (t.title.toLowerCase(Locale.ROOT).contains(q) || t.body.toLowerCase(Locale.ROOT).contains(q)) list.add(t);
            list.sort(order(1));
            call.ok(topicsPage(list, call.intParam("offset", 0), call.intParam("size", 10)));
        });

        s.route("/IGetReplies", call -> {
            Topic t = forum(call.store).topic(call.param("topicID"));
            if (t == null) { call.fail(NOT_FOUND, "no such topic"); return; }
            JSONArray a = new JSONArray();
            for (Reply r : page(t.replies, call.intParam("offset", 0), call.intParam("size", 20))) a.put(Call.obj().put("data", json(r)));
            call.ok(Call.obj().put("size", a.length()).put("replies", a));
        });

        s.route("/IPostTopic", call -> {
            Forum f = forum(call.store);
            String title = call.param("title", "").trim(), body = call.param("body", "").trim();
            if (!f.categories.containsKey(call.param("categoryID", ""))) { call.fail(NOT_FOUND, "no such category"); return; }
            if (title.isEmpty() || body.isEmpty()) { call.fail(BAD_INPUT, "empty title or body"); return; }
            String[] photo = {"", "", ""};
            if (!photo(call.store, call.user, call.param("photoID"), photo)) { call.fail(NOT_FOUND, "no such photo"); return; }
            Topic t = addTopic(call.store, call.user.name, call.param("categoryID"), title, body);
            t.photoId = photo[0]; t.photoFolder = photo[1]; t.photoFile = photo[2];
            call.ok(json(t));
        });

        s.route("/ISetTopic", call -> {
            Topic t = forum(call.store).topic(call.param("topicID"));
            if (t == null) { call.fail(NOT_FOUND, "no such topic"); return; }
            if (!t.poster.equalsIgnoreCase(call.user.name)) { call.fail(NO_PERMISSION, "not your topic"); return; }
            String body = call.param("body", "").trim();
            if (body.isEmpty()) { call.fail(BAD_INPUT, "empty body"); return; }
            String[] photo = {"", "", ""};
            if (!photo(call.store, call.user, call.param("photoID"), photo)) { call.fail(NOT_FOUND, "no such photo"); return; }
            t.body = body; t.updated = Store.now();
            t.photoId = photo[0]; t.photoFolder = photo[1]; t.photoFile = photo[2];
            call.ok();
        });

        s.route("/IPostReply", call -> {
            Topic t = forum(call.store).topic(call.param("topicID"));
            if (t == null) { call.fail(NOT_FOUND, "no such topic"); return; }
            String body = call.param("body", "").trim(), photoId = call.param("photoID", "");
            if (body.isEmpty() && photoId.isEmpty()) { call.fail(BAD_INPUT, "empty reply"); return; }
            String[] photo = {"", "", ""};
            if (!photo(call.store, call.user, photoId, photo)) { call.fail(NOT_FOUND, "no such photo"); return; }
            Reply r = addReply(call.store, t, call.user.name, body);
            r.photoId = photo[0]; r.photoFolder = photo[1]; r.photoFile = photo[2];
            call.ok(Call.obj().put("size", 1).put("replies", new JSONArray().put(Call.obj().put("data", json(r)))));
        });

        s.route("/IReportTopic", call -> {
            Forum f = forum(call.store);
            Topic t = f.topic(call.param("topicID"));
            if (t == null) { call.fail(NOT_FOUND, "no such topic"); return; }
            f.reports.add(new Report(call.user.name, t.id, "", call.param("reasonId", "")));
            call.ok();
        });

        s.route("/IReportReply", call -> {
            Forum f = forum(call.store);
            Topic t = f.topic(call.param("topicID"));
            if (t == null) { call.fail(NOT_FOUND, "no such topic"); return; }
            List<String> ids = Arrays.asList(call.param("replyIDs", "").split(","));
            for (String id : ids) {
                boolean known = false;
                for (Reply r : t.replies) known |= r.id.equals(id.trim());
                if (!known) { call.fail(NOT_FOUND, "no such reply"); return; }
            }
            f.reports.add(new Report(call.user.name, t.id, call.param("replyIDs"), call.param("reasonId", "")));
            call.ok();
        });
    }
}
