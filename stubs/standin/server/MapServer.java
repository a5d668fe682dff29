// Stand-in for the indoor map servers (the map SDK's remote services, which are not here): one small
// HTTP server on loopback, started once on a free port, that serves the buildings in
// stubs/standin/server/data/ and answers each route the map code calls (building, floor, categories,
// floor scene, POI searches and details, recommended POIs, geofences, navigation, route constraint,
// statistics) from that data. The app reaches it through the system property airport.server. A building
// is also served under the ids in its "aliases" (the airport building id the English shop list names).
package standin.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class MapServer {
    private static String baseUrl;
    private static final Map<String, Building> buildings = new HashMap<>();

    private MapServer() {
    }

    /** Starts the server once and returns its base URL (http://127.0.0.1:PORT). */
    public static synchronized String start() {
        if (baseUrl != null) return baseUrl;
        try {
            Path dir = Paths.get(System.getProperty("user.dir"), "stubs", "standin", "server", "data");
            try (DirectoryStream<Path> files = Files.newDirectoryStream(dir, "*.json")) {
                for (Path f : files) {
                    Building b = new Building(new JSONObject(new String(Files.readAllBytes(f), StandardCharsets.UTF_8)));
                    buildings.put(b.id, b);
                    JSONArray aliases = b.data.optJSONArray("aliases");
                    for (int i = 0; aliases != null && i < aliases.length(); i++) buildings.put(aliases.getString(i), b);
                }
            }
            HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            server.createContext("/", MapServer::handle);
            server.start();
            baseUrl = "http://127.0.0.1:" + server.getAddress().getPort();
            return baseUrl;
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("map stand-in server: " + e, e);
        }
    }

    public static synchronized String baseUrl() {
        return baseUrl;
    }

    private static void handle(HttpExchange ex) throws IOException {
        String reply;
        int status = 200;
        try {
            Map<String, String> p = new HashMap<>();
            parseForm(ex.getRequestURI().getRawQuery(), p);
            String body = readBody(ex.getRequestBody());
            JSONObject json = null;
            if (body.trim().startsWith("{")) json = new JSONObject(body);
            else parseForm(body, p);
            reply = answer(ex.getRequestURI().getPath(), p, json);
            if (reply == null) {
                status = 404;
                reply = error("404", "no such route").toString();
            }
        } catch (Exception e) {
            status = 500;
            reply = "{\"result\":{\"error_code\":\"500\",\"error_msg\":\"" + e.getClass().getSimpleName() + "\"}}";
        }
        byte[] out = reply.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private static String answer(String path, Map<String, String> p, JSONObject json) throws JSONException {
        switch (path) {
            case "/lbs_api/v1/statistics":
                return ok().toString();
            case "/new-lbs-api/maps/searchkeys":
                return keySearch(p, 3);
            case "/map/h5poi/searchkeys":
                return p.get("key") == null ? errorB("1", "key missing") : keySearch(p, 1);
            case "/rtmap/poi/searchkeys":
                return p.get("key") == null ? errorB("1", "key missing") : keySearch(p, 2);
            case "/lbs_api/v1/locate": return LocateRoutes.locate(json);
            case "/lbs_api/v1/constraint":
                return json == null ? error("1", "key missing").toString() : constraint(json);
            default:
                break;
        }
        if (path.startsWith(MapApiRoutes.PREFIX)) return MapApiRoutes.answer(path, p, buildings);
        if (!path.startsWith("/lbs_api/v1/map/") && !path.startsWith("/rtmap_lbs_api/v1/rtmap/")) return null;
        if (p.get("key") == null) return error("1", "key missing").toString();
        Building b = buildings.get(p.get("buildid"));
        if (b == null) return error("2", "unknown building").toString();
        String floor = p.get("floor");
        switch (path) {
            case "/lbs_api/v1/map/build_detail": {
                JSONArray floors = new JSONArray();
                for (String f : b.floors) floors.put(floorJson(b, f));
                return ok().put("build", new JSONObject().put("buildid", b.id).put("build_name", b.name)
                        .put("map_angle", b.data.getDouble("map_angle")).put("floorlist", floors)).toString();
            }
            case "/lbs_api/v1/map/floor_detail":
                return !b.hasFloor(floor) ? error("3", "unknown floor").toString()
                        : ok().put("floor", floorJson(b, floor)).toString();
            case "/lbs_api/v1/map/poi_category": {
                JSONArray list = new JSONArray();
                for (Map.Entry<String, String[]> c : b.classes.entrySet()) {
                    list.put(new JSONObject().put("classid", c.getKey()).put("name", c.getValue()[0]));
                }
                return ok().put("catelist", list).toString();
            }
            case "/lbs_api/v1/map/scene":
                return !b.hasFloor(floor) ? error("3", "unknown floor").toString() : ok().put("scene", b.scene(floor)).toString();
            case "/lbs_api/v1/map/poi_detail": {
                Building.Poi poi = b.poi(floor, parseInt(p.get("poi_no"), -1));
                return poi == null ? error("3", "unknown poi").toString() : ok().put("poi", poiJson(b, poi)).toString();
            }
            case "/lbs_api/v1/map/search_poi":
            case "/lbs_api/v1/map/search_cate_poi": {
                List<String> classIds = path.endsWith("cate_poi") ? Arrays.asList(p.getOrDefault("classid", "").split(",")) : null;
                List<Building.Poi> found = b.search(floor, p.get("keywords"), classIds);
                int size = Math.max(1, parseInt(p.get("pagesize"), 20)), index = Math.max(1, parseInt(p.get("pageindex"), 1));
                JSONArray list = new JSONArray();
                for (int i = (index - 1) * size; i < Math.min(found.size(), index * size); i++) list.put(poiJson(b, found.get(i)));
                return ok().put("pageindex", index).put("pagesize", size)
                        .put("pagecount", (found.size() + size - 1) / size).put("poilist", list).toString();
            }
            case "/rtmap_lbs_api/v1/rtmap/get_recommendedstore": {
                JSONArray ids = b.data.getJSONArray("recommended");
                JSONArray list = new JSONArray();
                for (int i = 0; i < ids.length(); i++) {
                    Building.Poi poi = b.poi(floor, ids.getInt(i));
                    if (poi == null) continue;
                    list.put(new JSONObject().put("buildid", b.id).put("floor", poi.floor).put("poi_no", "" + poi.no)
                            .put("name", poi.name).put("x", "" + poi.x()).put("y", "" + poi.y()).put("classid", poi.classId));
                }
                return ok().put("poiinfo", list).toString();
            }
            case "/lbs_api/v1/map/build_geo_fence": {
                JSONArray fences = b.data.getJSONArray("fences");
                JSONArray list = new JSONArray();
                for (int i = 0; i < fences.length(); i++) {
                    JSONObject f = fences.getJSONObject(i);
                    JSONArray pts = new JSONArray();
                    for (int j = 0; j < f.getJSONArray("points").length(); j++) {
                        JSONArray xy = f.getJSONArray("points").getJSONArray(j);
                        pts.put(new JSONObject().put("x", xy.getDouble(0)).put("y", xy.getDouble(1)));
                    }
                    list.put(new JSONObject(f.toString()).put("buildid", b.id).put("enable", "1").put("points", pts));
                }
                return ok().put("build_geofence", list).toString();
            }
            case "/lbs_api/v1/map/navigation":
                return navigation(b, p);
            default:
                return null;
        }
    }

    /** The three keyword searches: 1 = h5poi, 2 = with category (id, keywords), 3 = with twoClass and idMarket. */
    private static String keySearch(Map<String, String> p, int kind) throws JSONException {
        Building b = buildings.get(p.get("buildId"));
        if (b == null) return errorB("2", "unknown building");
        List<Building.Poi> found = b.search(p.get("floor"), p.get("keywords"), null);
        double[] dist = Building.sortByDistance(found, p.get("x"), p.get("y"));
        int size = Math.max(1, parseInt(p.get("pageSize"), 20)), no = Math.max(1, parseInt(p.get("pageNo"), 1));
        JSONArray list = new JSONArray();
        for (int i = (no - 1) * size; i < Math.min(found.size(), no * size); i++) {
            Building.Poi poi = found.get(i);
            JSONObject o = new JSONObject().put("buildId", b.id).put("floor", poi.floor).put("poiNo", "" + poi.no)
                    .put("poiName", poi.name).put("x", "" + poi.x()).put("y", "" + poi.y());
            if (dist != null) o.put("dist", String.format(java.util.Locale.ROOT, "%.3f", dist[i]));
            if (kind == 2) o.put("id", poi.classId).put("keywords", b.className(poi.classId));
            if (kind == 3) o.put("twoClass", poi.classId).put("idMarket", b.style(poi));
            list.put(o);
        }
        JSONObject data = new JSONObject().put("pageSize", "" + size).put("pageNo", "" + no)
                .put("pageCount", "" + (found.size() + size - 1) / size).put("dateList", list);
        return new JSONObject().put("retCode", "0").put("message", "ok").put("data", data).toString();
    }

    private static String navigation(Building b, Map<String, String> p) throws JSONException {
        Building.Pt start = point(p.get("start")), end = point(p.get("end"));
        if (start == null || end == null || !b.hasFloor(start.floor) || !b.hasFloor(end.floor)) {
            return error("3", "unknown start or end").toString();
        }
        List<Building.Pt> route = b.route(start, end);
        if (route == null) return error("4", "no route").toString();
        JSONArray list = new JSONArray();
        double total = 0, sinceKey = 0;
        for (int i = 0; i < route.size(); i++) {
            Building.Pt pt = route.get(i);
            if (i > 0 && route.get(i - 1).floor.equals(pt.floor)) {
                total += pt.dist(route.get(i - 1));
                sinceKey += pt.dist(route.get(i - 1));
            }
            int action;
            if (i == route.size() - 1) {
                action = 8;
            } else if (!route.get(i + 1).floor.equals(pt.floor)) {
                action = b.floors.indexOf(route.get(i + 1).floor) > b.floors.indexOf(pt.floor) ? 4 : 5;
            } else if (i == 0 || !route.get(i - 1).floor.equals(pt.floor)) {
                action = 1;
            } else {
                action = Building.turn(route.get(i - 1), pt, route.get(i + 1));
            }
            boolean important = action != 1;
            Building.Poi near = b.nearest(pt.floor, pt.x, pt.y);
            list.put(new JSONObject().put("buildid", b.id).put("floor", pt.floor).put("x", (float) pt.x).put("y", (float) pt.y)
                    .put("action", action).put("around_poi_name", near == null ? "" : near.name)
                    .put("distance", (float) sinceKey).put("important", important));
            if (important) sinceKey = 0;
        }
        // the route's length in millimetres: RouteLayer divides it by 1000 and the screens show metres
        return ok().put("distance", (float) (total * 1000)).put("pointlist", list).toString();
    }

    private static String constraint(JSONObject req) throws JSONException {
        if (!req.has("key")) return error("1", "key missing").toString();
        JSONObject cur = req.optJSONObject("cur_lbsinfo");
        Building b = cur == null ? null : buildings.get(cur.optString("buildid"));
        if (b == null) return error("2", "unknown building").toString();
        String floor = cur.optString("floor");
        if (!b.hasFloor(floor)) return error("3", "unknown floor").toString();
        Building.Pt snapped = b.snapToWalkway(new Building.Pt(floor, cur.optDouble("x"), Math.abs(cur.optDouble("y"))));
        return ok().put("lbsinfo", new JSONObject().put("buildid", b.id).put("build_name", b.name).put("floor", floor)
                .put("floor_desc", b.floorAlias.get(floor)).put("x", "" + (float) snapped.x).put("y", "" + (float) snapped.y))
                .toString();
    }

    private static Building.Pt point(String json) {
        try {
            JSONObject o = new JSONObject(json);
            return new Building.Pt(o.getString("floor"), o.getDouble("x"), Math.abs(o.getDouble("y")));
        } catch (JSONException | NullPointerException e) {
            return null;
        }
    }

    private static JSONObject floorJson(Building b, String floor) throws JSONException {
        return new JSONObject().put("floor", floor).put("floor_alias", b.floorAlias.get(floor));
    }

    /** A POI with the keys POI.fromJson and POIExt read. */
    private static JSONObject poiJson(Building b, Building.Poi poi) throws JSONException {
        return new JSONObject().put("name", poi.name).put("buildId", b.id).put("floor", poi.floor)
                .put("x", poi.x()).put("y", poi.y()).put("poiNO", poi.no).put("categroyId", poi.classId)
                .put("style", b.style(poi)).put("zTop", 4).put("buildName", b.name)
                .put("categroyName", b.className(poi.classId)).put("name_en", poi.name);
    }

    private static JSONObject ok() throws JSONException {
        return error("0", "ok");
    }

    private static JSONObject error(String code, String msg) {
        try {
            return new JSONObject().put("result", new JSONObject().put("error_code", code).put("error_msg", msg));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String errorB(String code, String msg) throws JSONException {
        return new JSONObject().put("retCode", code).put("message", msg).put("data", new JSONObject()).toString();
    }

    private static int parseInt(String s, int fallback) {
        try {
            return Integer.parseInt(s.trim());
        } catch (RuntimeException e) {
            return fallback;
        }
    }

    private static void parseForm(String raw, Map<String, String> into) {
        if (raw == null || raw.isEmpty()) return;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq <= 0) continue;
            into.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                    URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
    }

    private static String readBody(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toString(StandardCharsets.UTF_8.name());
    }
}
