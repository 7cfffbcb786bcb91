/*
 * Stand-in backend for tests and local runs: the stub server's gift and VIP billing paths,
 * and the stand-in of the PayPal payment page.
 * Gifts come from a small catalogue held here; each gift given is recorded (giver, receiver,
 * gift, GMT day) and sends the receiver a gift mail. Billing stays unpaid: buying only leads to
 * the payment page stand-in, which always declines; nothing here grants VIP access (only test
 * code may call Store.markVip). A VIP user counts as subscribed; unsubscribing ends it.
 */
package stubserver;

import java.util.ArrayList;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONObject;

final class GiftPaths {
    private GiftPaths() {}

    static final int NOT_FOUND = 1000, SOLD_OUT = 1001, DAILY_LIMIT = 20000;
    static final String PHOTO_PATH = "gifts";

    /** The catalogue: id, name, description, how many may be given in all, colour of its picture. */
    static final Object[][] CATALOGUE = {
            {"1", "Rose", "A red rose", 1000, 0xC62828},
            {"2", "Teddy bear", "A soft bear", 1000, 0x8D6E63},
            {"3", "Coffee", "A cup of coffee", 1000, 0x5D4037},
            {"4", "Star", "A shining star", 1000, 0xFBC02D},
            {"5", "Cake", "A birthday cake", 1000, 0xF06292},
            {"6", "Diamond", "A rare diamond (only one)", 1, 0x4FC3F7},
    };

    /** One gift given. */
    static final class Given {
        final String from, to, giftId, day;
        Given(String from, String to, String giftId, String day) { this.from = from; this.to = to; this.giftId = giftId; this.day = day; }
    }

    static List<Given> given(Store store) { return store.area("gifts", ArrayList::new); }

    static String today() { return Store.now().substring(0, 10); }

    static Object[] gift(String id) {
        for (Object[] g : CATALOGUE) if (g[0].equals(id)) return g;
        return null;
    }

    static int used(Store store, String giftId) {
        int n = 0;
        for (Given g : given(store)) if (g.giftId.equals(giftId)) n++;
        return n;
    }

    static int sentToday(Store store, Store.User u) {
        int n = 0;
        String day = today();
        for (Given g : given(store)) if (g.from.equalsIgnoreCase(u.name) && g.day.equals(day)) n++;
        return n;
    }

    /** Envelope plus the root "status" (0 = done) and "code" the gift parsers read. */
    static JSONObject answer(boolean success, int code, Object data) throws Exception {
        return StubServer.envelope(success, code, success ? "" : "failed", data).put("status", success ? 0 : 1).put("code", code);
    }

    static void register(StubServer s) {
        s.route("/IGetGifts", c -> {
            JSONArray data = new JSONArray().put(0);
            int size = c.intParam("size", 255);
            for (Object[] g : CATALOGUE) {
                if (data.length() > size) break;
                data.put(new JSONObject().put("giftID", g[0]).put("createDate", "2015-01-01 00:00:00")
                        .put("nUsed", String.valueOf(used(c.store, (String) g[0]))).put("max", String.valueOf(g[3]))
                        .put("photoPath", PHOTO_PATH).put("categoryID", "1").put("name", g[1]).put("description", g[2]));
            }
            c.ok(data);
        });
        s.route("/ICheckGiftsLeft", c -> {
            int limit = c.intParam("dailyLimit", 0);
            c.json(answer(true, 0, String.valueOf(Math.max(0, limit - sentToday(c.store, c.user)))));
        });
        s.route("/IGiveGift", c -> {
            Store.User to = c.userParam("userName");
            Object[] g = gift(c.param("giftId", ""));
            if (to == null || to == c.user || g == null) { c.json(answer(false, NOT_FOUND, null)); return; }
            if (sentToday(c.store, c.user) >= c.intParam("dailyLimit", 0)) { c.json(answer(false, DAILY_LIMIT, null)); return; }
            if (used(c.store, (String) g[0]) >= (Integer) g[3]) { c.json(answer(false, SOLD_OUT, null)); return; }
            given(c.store).add(new Given(c.user.name, to.name, (String) g[0], today()));
            Store.Mail m = c.store.addMail(c.user.name, to.name, Store.MAIL_GIFT, "", new JSONArray().put(Store.sub(Store.MAIL_GIFT, c.user.name,
                    "msg", c.param("msg", ""), "giftMailData", new JSONObject().put("giftId", g[0]).put("photoPath", PHOTO_PATH))));
            c.json(answer(true, 0, String.valueOf(m.mid)));
        });
        // The gift pictures, as ImageFileUtil.buildGiftImageUrl builds them: /images/gifts/<giftId>.png
        s.routeOpen("/images/" + PHOTO_PATH + "/", c -> {
            Object[] g = gift(c.path.substring(c.path.lastIndexOf('/') + 1).replace(".png", ""));
            if (g == null) { c.raw(404, "text/plain", new byte[0]); return; }
            c.solidPng((Integer) g[4]);
        });

        // VIP: price points, one-off purchase, subscription (GET status, POST subscribe, DELETE unsubscribe).
        s.route("/vip", c -> c.json(new JSONObject().put("products", new JSONArray()
                .put(product("vip_week", "USD", "2.99", "weekly", 1, "subscription"))
                .put(product("vip_month", "USD", "7.99", "monthly", 1, "subscription"))
                .put(product("vip_day", "USD", "0.99", "daily", 1, "purchase")))));
        s.route("/vip/purchase", c -> toPayment(s, c));
        s.route("/vip/subscription", c -> {
            if (c.method.equals("POST")) { toPayment(s, c); return; }
            // Only a VIP user (made so by test code) has a subscription; others get 404.
            if (!c.user.isVip()) { c.raw(404, "application/json", new JSONObject().put("success", false).toString().getBytes("UTF-8")); return; }
            if (c.method.equals("DELETE")) c.user.vip = false;
            c.json(new JSONObject().put("success", true).put("subscribed", c.user.isVip()).put("pending", false));
        });
        // The PayPal page stand-in: it always declines (a redirect to the page the app reads as a decline).
        s.routeOpen("/paypal/checkout", c -> {
            c.header("Location", "http://payments.example/VIPBilling/paypaldecline");
            c.raw(302, "text/html", "<html><body>Payment declined</body></html>".getBytes("UTF-8"));
        });
    }

    static JSONObject product(String id, String currency, String price, String frequency, int carrierId, String type) throws Exception {
        return new JSONObject().put("id", id).put("currency", currency).put("price", price).put("frequency", frequency)
                .put("final_price", price).put("carrier_id", carrierId).put("type", type);
    }

    /** A known price point is paid on the payment page: 307 with its address; an unknown one 404. */
    static void toPayment(StubServer s, Call c) throws Exception {
        String pp = c.param("pp_id", "");
        if (!pp.startsWith("vip_")) { c.raw(404, "application/json", new JSONObject().put("success", false).toString().getBytes("UTF-8")); return; }
        c.header("Location", s.baseUrl() + "/paypal/checkout?pp_id=" + pp + "&uname=" + c.user.name);
        c.raw(307, "application/json", new JSONObject().put("success", false).toString().getBytes("UTF-8"));
    }
}
