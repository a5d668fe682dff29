// Part of the stand-in for the indoor map servers (remote services that are not here): the map
// screens' service (request.MapApi, paths /new-lbs-api/maps/...), answered from the sample
// building and data/mapapi/<buildid>.json (shops, their categories, toilets): a category's POIs
// per floor, shop cards (key buildId_floor_poiNo, or floor_poiNo: the building that has that POI),
// the nearest POI of some categories, the recommended shops by distance,
// toilet states (the stall sensors are simulated: occupancy follows the clock in 5 s steps),
// scores kept per POI, and user actions kept in order.
package standin.server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class MapApiRoutes {
    static final String PREFIX = "/new-lbs-api/maps/";
    private static final Map<String, JSONObject> extras = new HashMap<>();
    private static final Map<String, List<Integer>> scores = new HashMap<>();
    private static final List<Map<String, String>> actions = Collections.synchronizedList(new ArrayList<>());
    private static String icon;

    private MapApiRoutes() {
    }

    /** The user actions received so far, in order (each a copy of the form fields). */
    public static List<Map<String, String>> actions() {
        return actions;
    }

    /** The answer to a MapApi path, or null when the path is not one of them. */
    static synchronized String answer(String path, Map<String, String> p, Map<String, Building> buildings)
            throws JSONException {
        if (!path.startsWith(PREFIX)) return null;
        String route = path.substring(PREFIX.length());
        if (route.equals("userAction")) {
            actions.add(new HashMap<>(p));
            return reply(null);
        }
        if (route.equals("score")) return score(p);
        String buildId = p.get("buildId");
        if (route.equals("shopInfo") || route.equals("toiletInfo")) {
            String key = p.getOrDefault(route.equals("shopInfo") ? "poiKey" : "toilet", "");
            buildId = key.contains("-") ? key.split("-")[0] : key.split("_")[0];
            if (route.equals("shopInfo") && key.split("_").length == 2) buildId = owner(buildings, key.split("_"));
        }
        Building b = buildings.get(buildId);
        if (b == null) return fail("2", "unknown building");
        JSONObject extra = extra(b.id);
        switch (route) {
            case "categoryPois": {
                JSONObject floors = new JSONObject();
                for (String floor : b.floors) {
                    JSONArray list = new JSONArray();
                    for (Building.Poi poi : b.pois) {
                        if (poi.floor.equals(floor) && inClasses(poi, p.get("classId"))) list.put(poiJson(b, poi));
                    }
                    if (list.length() > 0) floors.put(floor, list);
                }
                return reply(new JSONObject().put("floors", floors));
            }
            case "shopInfo": {
                String[] k = p.get("poiKey").split("_");
                Building.Poi poi = k.length >= 2 ? b.poi(k[k.length - 2], parseInt(k[k.length - 1])) : null;
                return reply(poi == null ? null : shop(b, poi, extra, Float.NaN, 0));
            }
            case "nearestPoi": {
                Building.Poi best = null;
                double bestCost = Double.MAX_VALUE;
                float x = parseFloat(p.get("x")), y = Math.abs(parseFloat(p.get("y")));
                int level = b.floors.indexOf(p.get("floor"));
                for (Building.Poi poi : b.pois) {
                    if (!inClasses(poi, p.get("classId"))) continue;
                    // another floor counts after every POI of this one, the nearer floor first
                    double cost = Math.abs(b.floors.indexOf(poi.floor) - level) * 1e6 + Math.hypot(poi.x() - x, poi.y() - y);
                    if (cost < bestCost) {
                        bestCost = cost;
                        best = poi;
                    }
                }
                return reply(best == null ? null : poiJson(b, best));
            }
            case "recommendShops": {
                float x = parseFloat(p.get("x")), y = Math.abs(parseFloat(p.get("y")));
                List<Building.Poi> shops = new ArrayList<>();
                for (Building.Poi poi : b.pois) if (extra.getJSONObject("shops").has("" + poi.no)) shops.add(poi);
                shops.sort((m, n) -> Double.compare(cost(b, m, p.get("floor"), x, y), cost(b, n, p.get("floor"), x, y)));
                JSONArray list = new JSONArray();
                for (Building.Poi poi : shops) list.put(shop(b, poi, extra, x, y));
                return reply(list);
            }
            case "toiletInfo": {
                JSONObject t = extra.getJSONObject("toilets").optJSONObject(p.get("toilet"));
                if (t == null) return fail("3", "unknown toilet");
                long step = System.currentTimeMillis() / 5000;
                JSONObject state = new JSONObject().put("water", t.getString("water"))
                        .put("temperature", t.getString("temperature")).put("airQuality", t.getString("airQuality"));
                String[][] stalls = {{"male", "maleUse", "maleFree"}, {"female", "femaleUse", "femaleFree"}, {"third", "thirdUse", "thirdFree"}};
                for (int i = 0; i < stalls.length; i++) {
                    int all = t.getInt(stalls[i][0]), used = (int) ((step + i) % (all + 1));
                    state.put(stalls[i][1], "" + used).put(stalls[i][2], "" + (all - used));
                }
                return reply(state);
            }
            default:
                return fail("404", "no such route");
        }
    }

    private static String score(Map<String, String> p) throws JSONException {
        int score = parseInt(p.get("score"));
        String key = p.get("poiKey");
        if (key == null || key.isEmpty()) return fail("1", "poiKey missing");
        if (score < 1 || score > 5) return fail("3", "score must be 1-5");
        List<Integer> list = scores.computeIfAbsent(key, k -> new ArrayList<>());
        list.add(score);
        double sum = 0;
        for (int s : list) sum += s;
        return reply(new JSONObject().put("poiKey", key).put("score", score).put("count", list.size())
                .put("average", sum / list.size()));
    }

    /** The building that has the POI of a key without its building (floor_poiNo), or null. */
    private static String owner(Map<String, Building> buildings, String[] k) {
        for (Building b : buildings.values()) if (b.poi(k[0], parseInt(k[1])) != null) return b.id;
        return null;
    }

    private static boolean inClasses(Building.Poi poi, String codes) {
        if (codes == null) return false;
        for (String c : codes.split(",")) if (!c.trim().isEmpty() && poi.classId.startsWith(c.trim())) return true;
        return false;
    }

    private static double cost(Building b, Building.Poi poi, String floor, float x, float y) {
        return Math.abs(b.floors.indexOf(poi.floor) - b.floors.indexOf(floor)) * 1e6 + Math.hypot(poi.x() - x, poi.y() - y);
    }

    /** A shop card; the distance from (x, y) when x is a number. */
    private static JSONObject shop(Building b, Building.Poi poi, JSONObject extra, float x, float y) throws JSONException {
        JSONObject s = extra.getJSONObject("shops").optJSONObject("" + poi.no);
        if (s == null) return null;
        JSONObject shop = new JSONObject(s.toString()).put("name", poi.name).put("floor", poi.floor).put("poiNo", "" + poi.no)
                .put("category", extra.getJSONObject("categories").optString("" + poi.no)).put("iconUrl", icon());
        if (!Float.isNaN(x)) shop.put("distance", "" + Math.round(Math.hypot(poi.x() - x, poi.y() - y)));
        return shop;
    }

    private static JSONObject poiJson(Building b, Building.Poi poi) throws JSONException {
        return new JSONObject().put("name", poi.name).put("buildId", b.id).put("floor", poi.floor).put("x", poi.x())
                .put("y", poi.y()).put("poiNO", poi.no).put("categroyId", poi.classId).put("style", b.style(poi));
    }

    private static JSONObject extra(String buildId) throws JSONException {
        JSONObject e = extras.get(buildId);
        if (e == null) {
            e = new JSONObject(read(dir().resolve(buildId + ".json"), "{\"shops\":{},\"categories\":{},\"toilets\":{}}"));
            extras.put(buildId, e);
        }
        return e;
    }

    /** The shops' icon: the placeholder picture as a data URL. */
    private static String icon() {
        if (icon == null) {
            try {
                icon = "data:image/png;base64," + Base64.getEncoder().encodeToString(Files.readAllBytes(dir().resolve("shop.png")));
            } catch (java.io.IOException e) {
                icon = "";
            }
        }
        return icon;
    }

    private static Path dir() {
        return Paths.get(System.getProperty("user.dir"), "stubs", "standin", "server", "data", "mapapi");
    }

    private static String read(Path f, String fallback) {
        try {
            return new String(Files.readAllBytes(f), StandardCharsets.UTF_8);
        } catch (java.io.IOException e) {
            return fallback;
        }
    }

    private static String reply(Object data) throws JSONException {
        return new JSONObject().put("retCode", "0").put("message", "ok").put("data", data == null ? JSONObject.NULL : data).toString();
    }

    private static String fail(String code, String message) throws JSONException {
        return new JSONObject().put("retCode", code).put("message", message).put("data", JSONObject.NULL).toString();
    }

    private static int parseInt(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (RuntimeException e) {
            return -1;
        }
    }

    private static float parseFloat(String s) {
        try {
            return Float.parseFloat(s.trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }
}
