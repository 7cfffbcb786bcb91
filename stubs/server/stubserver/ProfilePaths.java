/*
 * Stand-in backend for tests and local runs: the stub server's profile paths. /location/city
 * answers the cities nearest a point from a small table held here,
 * /whoviewedme lists the Store's recorded profile views, /CoverPhoto and /IChooseProfilePhoto set
 * the signed-in user's cover and profile photo from one of the user's photos.
 */
package stubserver;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import org.json.JSONArray;
import org.json.JSONObject;

public final class ProfilePaths {
    private ProfilePaths() {}

    /** A city of the table: id, name, region, country and position. */
    public static final class City {
        public final String id, name, region, country;
        public final double lat, lng;
        City(String id, String name, String region, String country, double lat, double lng) {
            this.id = id; this.name = name; this.region = region; this.country = country; this.lat = lat; this.lng = lng;
        }
    }

    public static final List<City> CITIES = Collections.unmodifiableList(java.util.Arrays.asList(
            new City("5001", "Vancouver", "British Columbia", "Canada", 49.2827, -123.1207),
            new City("5002", "Burnaby", "British Columbia", "Canada", 49.2488, -122.9805),
            new City("5003", "Surrey", "British Columbia", "Canada", 49.1913, -122.8490),
            new City("5004", "Victoria", "British Columbia", "Canada", 48.4284, -123.3656),
            new City("5005", "Seattle", "Washington", "United States", 47.6062, -122.3321),
            new City("5006", "Calgary", "Alberta", "Canada", 51.0447, -114.0719),
            new City("5007", "Toronto", "Ontario", "Canada", 43.6532, -79.3832),
            new City("5008", "Montreal", "Quebec", "Canada", 45.5017, -73.5673),
            new City("5009", "New York", "New York", "United States", 40.7128, -74.0060),
            new City("5010", "London", "England", "United Kingdom", 51.5074, -0.1278),
            new City("5011", "Paris", "Ile-de-France", "France", 48.8566, 2.3522),
            new City("5012", "Berlin", "Berlin", "Germany", 52.5200, 13.4050)));

    public static City city(String id) {
        for (City c : CITIES) if (c.id.equals(id)) return c;
        return null;
    }

    /**
     * Sets the user's city, region and country from the table (the PF_cityex value of
     * /ISetProfile); false for an unknown id.
     */
    public static boolean applyCity(Store.User u, String cityId) {
        City c = city(cityId);
        if (c == null) return false;
        u.fields.put("PF_city", c.name);
        u.fields.put("PF_region", c.region);
        u.fields.put("PF_country", c.country);
        return true;
    }

    /** Cities ordered by distance from the point, at most limit of them. */
    static List<City> near(double lat, double lng, int limit) {
        List<City> l = new ArrayList<>(CITIES);
        l.sort((a, b) -> Double.compare(distance(a, lat, lng), distance(b, lat, lng)));
        return l.subList(0, Math.max(0, Math.min(limit, l.size())));
    }

    private static double distance(City c, double lat, double lng) {
        double dLat = Math.toRadians(c.lat - lat), dLng = Math.toRadians(c.lng - lng);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat)) * Math.cos(Math.toRadians(c.lat)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * Math.asin(Math.min(1, Math.sqrt(h)));
    }

    static void register(StubServer s) {
        s.route("/location/city", c -> {
            double lat, lng;
            try {
                lat = Double.parseDouble(c.param("lat"));
                lng = Double.parseDouble(c.param("lng"));
            } catch (RuntimeException e) {
                c.fail(1000, "lat and lng are required");
                return;
            }
            JSONArray out = new JSONArray();
            for (City city : near(lat, lng, c.intParam("limit", 10)))
                out.put(new JSONObject().put("cityID", city.id).put("cityName", city.name));
            c.json(out);
        });

        s.route("/whoviewedme", c -> {
            // Latest view first, one row per viewer; names are hidden unless the owner is VIP.
            Map<String, Store.View> latest = new LinkedHashMap<>();
            for (int i = c.store.views.size() - 1; i >= 0; i--) {
                Store.View v = c.store.views.get(i);
                if (v.viewed.equalsIgnoreCase(c.user.name) && !v.viewer.equalsIgnoreCase(c.user.name)
                        && !latest.containsKey(v.viewer.toLowerCase()))
                    latest.put(v.viewer.toLowerCase(), v);
            }
            JSONArray out = new JSONArray();
            for (Store.View v : latest.values()) {
                Store.User viewer = c.store.user(v.viewer);
                if (viewer == null) continue;
                JSONObject row = new JSONObject().put("timestamp", String.valueOf(v.time / 1000L));
                if (c.user.isVip()) {
                    row.put("userId", String.valueOf(viewer.id)).put("userName", viewer.name)
                            .put("age", String.valueOf(viewer.age())).put("location", viewer.location())
                            .put("sex", viewer.fields.containsKey("PF_sex") ? viewer.field("PF_sex") : "255")
                            .put("photoFile", viewer.photoFile).put("photoFolder", viewer.photoFolder);
                } else {
                    row.put("userId", "").put("userName", "").put("age", "-1").put("location", "")
                            .put("sex", "255").put("photoFile", "").put("photoFolder", "");
                }
                out.put(row);
            }
            c.ok(out);
        });

        s.route("/CoverPhoto", c -> {
            String[] photo = c.store.photoOf(c.user, c.param("photoid"));
            if (photo == null) { c.fail(1000, "no such photo"); return; }
            c.user.coverFolder = photo[0];
            c.user.coverFile = photo[1];
            c.ok();
        });

        s.route("/IChooseProfilePhoto", c -> {
            String id = c.param("photoId");
            String[] photo = c.store.photoOf(c.user, id);
            if (photo == null) { c.fail(1000, "no such photo"); return; }
            // A private photo can't be the profile photo (the app tells this answer, code 200, apart).
            Store.Photo p = c.store.photo(Integer.parseInt(id));
            if ("private".equalsIgnoreCase(p.app)) { c.fail(200, "private photo"); return; }
            c.user.photoFolder = photo[0];
            c.user.photoFile = photo[1];
            c.user.photoId = id;
            c.ok();
        });
    }
}
