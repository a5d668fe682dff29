// Part of the stand-in for the indoor map servers (remote services that are not here): one
// building read from its data file (floors, POI categories, POIs with rectangular outlines,
// walkways per floor joined across floors by lifts, geofences, recommended POIs), with the work the
// server does on it: searches, the floor scene, snapping a point to a walkway, and the shortest
// walking route (Dijkstra over the walkway graph, lifts between floors) with its turns.
package standin.server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.PriorityQueue;

final class Building {
    /** What taking a lift one floor costs the route search, in metres of walking. */
    private static final double LIFT_COST = 15;

    static final class Poi {
        int no;
        String floor, name, classId;
        float x0, y0, x1, y1;

        float x() {
            return (x0 + x1) / 2;
        }

        float y() {
            return (y0 + y1) / 2;
        }
    }

    /** A point of a route: floor and map position. */
    static final class Pt {
        final String floor;
        final double x, y;

        Pt(String floor, double x, double y) {
            this.floor = floor;
            this.x = x;
            this.y = y;
        }

        double dist(Pt o) {
            return Math.hypot(x - o.x, y - o.y);
        }
    }

    final String id, name;
    final JSONObject data;
    final List<String> floors = new ArrayList<>();
    final Map<String, String> floorAlias = new HashMap<>();
    final Map<String, String[]> classes = new LinkedHashMap<>();
    final List<Poi> pois = new ArrayList<>();

    private final List<Pt> nodes = new ArrayList<>();
    private final Map<String, Integer> nodeIndex = new HashMap<>();
    private final List<List<double[]>> adjacent = new ArrayList<>();
    /** Walkway edges as node index pairs (lift edges are not in here). */
    private final List<int[]> edges = new ArrayList<>();

    Building(JSONObject data) throws JSONException {
        this.data = data;
        id = data.getString("buildid");
        name = data.getString("build_name");
        JSONArray fl = data.getJSONArray("floors");
        for (int i = 0; i < fl.length(); i++) {
            floors.add(fl.getJSONObject(i).getString("floor"));
            floorAlias.put(floors.get(i), fl.getJSONObject(i).getString("floor_alias"));
        }
        JSONArray cl = data.getJSONArray("classes");
        for (int i = 0; i < cl.length(); i++) {
            JSONArray c = cl.getJSONArray(i);
            classes.put(c.getString(0), new String[]{c.getString(1), c.getString(2)});
        }
        JSONArray pl = data.getJSONArray("pois");
        for (int i = 0; i < pl.length(); i++) {
            JSONArray a = pl.getJSONArray(i);
            JSONArray box = a.getJSONArray(4);
            Poi p = new Poi();
            p.no = a.getInt(0);
            p.floor = a.getString(1);
            p.name = a.getString(2);
            p.classId = a.getString(3);
            p.x0 = (float) box.getDouble(0);
            p.y0 = (float) box.getDouble(1);
            p.x1 = (float) box.getDouble(2);
            p.y1 = (float) box.getDouble(3);
            pois.add(p);
        }
        JSONObject walkways = data.getJSONObject("walkways");
        for (String floor : floors) {
            JSONArray lines = walkways.optJSONArray(floor);
            for (int i = 0; lines != null && i < lines.length(); i++) {
                JSONArray line = lines.getJSONArray(i);
                for (int j = 1; j < line.length(); j++) {
                    int a = node(floor, line.getJSONArray(j - 1)), b = node(floor, line.getJSONArray(j));
                    double len = nodes.get(a).dist(nodes.get(b));
                    link(a, b, len);
                    edges.add(new int[]{a, b});
                }
            }
        }
        JSONArray lifts = data.getJSONArray("lifts");
        for (int i = 0; i < lifts.length(); i++) {
            for (int f = 1; f < floors.size(); f++) {
                link(node(floors.get(f - 1), lifts.getJSONArray(i)), node(floors.get(f), lifts.getJSONArray(i)), LIFT_COST);
            }
        }
    }

    private int node(String floor, JSONArray xy) throws JSONException {
        String key = floor + "|" + xy.getDouble(0) + "|" + xy.getDouble(1);
        Integer i = nodeIndex.get(key);
        if (i == null) {
            i = nodes.size();
            nodeIndex.put(key, i);
            nodes.add(new Pt(floor, xy.getDouble(0), xy.getDouble(1)));
            adjacent.add(new ArrayList<>());
        }
        return i;
    }

    private void link(int a, int b, double cost) {
        adjacent.get(a).add(new double[]{b, cost});
        adjacent.get(b).add(new double[]{a, cost});
    }

    boolean hasFloor(String floor) {
        return floors.contains(floor);
    }

    Poi poi(String floor, int no) {
        for (Poi p : pois) {
            if (p.no == no && (floor == null || floor.isEmpty() || p.floor.equals(floor))) return p;
        }
        return null;
    }

    String className(String classId) {
        String[] c = classes.get(classId);
        return c == null ? "" : c[0];
    }

    int style(Poi p) {
        String[] c = classes.get(p.classId);
        return c == null ? 1 : Integer.parseInt(c[1]);
    }

    /** POIs on the floor (all floors when blank) whose name or category name holds the keywords (all when blank). */
    List<Poi> search(String floor, String keywords, List<String> classIds) {
        String k = keywords == null ? "" : keywords.trim().toLowerCase(Locale.ROOT);
        List<Poi> found = new ArrayList<>();
        for (Poi p : pois) {
            if (floor != null && !floor.isEmpty() && !p.floor.equals(floor)) continue;
            if (classIds != null && !classIds.contains(p.classId)) continue;
            if (!k.isEmpty() && !p.name.toLowerCase(Locale.ROOT).contains(k)
                    && !className(p.classId).toLowerCase(Locale.ROOT).contains(k)) continue;
            found.add(p);
        }
        return found;
    }

    /** Sorts by distance from (x, y) when both are numbers; returns the distances, or null. */
    static double[] sortByDistance(List<Poi> list, String x, String y) {
        double px, py;
        try {
            px = Double.parseDouble(x);
            py = Math.abs(Double.parseDouble(y));
        } catch (RuntimeException e) {
            return null;
        }
        list.sort((a, b) -> Double.compare(Math.hypot(a.x() - px, a.y() - py), Math.hypot(b.x() - px, b.y() - py)));
        double[] d = new double[list.size()];
        for (int i = 0; i < d.length; i++) d[i] = Math.hypot(list.get(i).x() - px, list.get(i).y() - py);
        return d;
    }

    Poi nearest(String floor, double x, double y) {
        Poi best = null;
        for (Poi p : pois) {
            if (p.floor.equals(floor) && (best == null
                    || Math.hypot(p.x() - x, p.y() - y) < Math.hypot(best.x() - x, best.y() - y))) best = p;
        }
        return best;
    }

    JSONObject scene(String floor) throws JSONException {
        JSONArray models = new JSONArray();
        JSONArray bound = data.getJSONArray("bound");
        models.put(new JSONObject().put("poi_no", 0).put("name", "").put("category", "").put("style", 8)
                .put("center", new JSONArray().put((bound.getDouble(0) + bound.getDouble(2)) / 2)
                        .put((bound.getDouble(1) + bound.getDouble(3)) / 2))
                .put("coords", data.getJSONArray("outline")).put("wall_height", 0));
        for (Poi p : pois) {
            if (!p.floor.equals(floor)) continue;
            JSONArray coords = new JSONArray().put(xy(p.x0, p.y0)).put(xy(p.x1, p.y0)).put(xy(p.x1, p.y1)).put(xy(p.x0, p.y1));
            models.put(new JSONObject().put("poi_no", p.no).put("name", p.name).put("category", p.classId)
                    .put("style", style(p)).put("center", xy(p.x(), p.y())).put("coords", coords).put("wall_height", 4));
        }
        return new JSONObject().put("version", data.getInt("version")).put("buildid", id).put("floor", floor)
                .put("angle", data.getDouble("map_angle")).put("bound", bound).put("models", models);
    }

    private static JSONArray xy(double x, double y) throws JSONException {
        return new JSONArray().put(x).put(y);
    }

    /** The nearest point on a walkway of the floor, with the edge it lies on; null when the floor has none. */
    private Object[] snap(Pt p) {
        Object[] best = null;
        double bestDist = Double.MAX_VALUE;
        for (int[] e : edges) {
            Pt a = nodes.get(e[0]), b = nodes.get(e[1]);
            if (!a.floor.equals(p.floor)) continue;
            double dx = b.x - a.x, dy = b.y - a.y, len2 = dx * dx + dy * dy;
            double t = len2 == 0 ? 0 : Math.max(0, Math.min(1, ((p.x - a.x) * dx + (p.y - a.y) * dy) / len2));
            Pt q = new Pt(p.floor, a.x + t * dx, a.y + t * dy);
            if (q.dist(p) < bestDist) {
                bestDist = q.dist(p);
                best = new Object[]{q, e};
            }
        }
        return best;
    }

    Pt snapToWalkway(Pt p) {
        Object[] s = snap(p);
        return s == null ? p : (Pt) s[0];
    }

    /** The shortest walking route from start to end as a list of points, or null when there is none. */
    List<Pt> route(Pt start, Pt end) {
        Object[] s = snap(start), t = snap(end);
        if (s == null || t == null) return null;
        Pt q = (Pt) s[0], r = (Pt) t[0];
        int[] se = (int[]) s[1], te = (int[]) t[1];
        double[] dist = new double[nodes.size()];
        int[] prev = new int[nodes.size()];
        Arrays.fill(dist, Double.MAX_VALUE);
        Arrays.fill(prev, -1);
        PriorityQueue<double[]> queue = new PriorityQueue<>((a, b) -> Double.compare(a[1], b[1]));
        for (int n : se) {
            dist[n] = Math.min(dist[n], q.dist(nodes.get(n)));
            queue.add(new double[]{n, dist[n]});
        }
        while (!queue.isEmpty()) {
            double[] top = queue.poll();
            int n = (int) top[0];
            if (top[1] > dist[n]) continue;
            for (double[] next : adjacent.get(n)) {
                int m = (int) next[0];
                if (dist[n] + next[1] < dist[m]) {
                    dist[m] = dist[n] + next[1];
                    prev[m] = n;
                    queue.add(new double[]{m, dist[m]});
                }
            }
        }
        int last = dist[te[0]] + r.dist(nodes.get(te[0])) <= dist[te[1]] + r.dist(nodes.get(te[1])) ? te[0] : te[1];
        double viaGraph = dist[last] + r.dist(nodes.get(last));
        List<Pt> path = new ArrayList<>();
        path.add(start);
        path.add(q);
        boolean sameEdge = se == te && q.dist(r) <= viaGraph;
        if (!sameEdge) {
            if (dist[last] == Double.MAX_VALUE) return null;
            List<Pt> middle = new ArrayList<>();
            for (int n = last; n != -1; n = prev[n]) middle.add(nodes.get(n));
            Collections.reverse(middle);
            path.addAll(middle);
        }
        path.add(r);
        path.add(end);
        List<Pt> clean = new ArrayList<>();
        for (Pt p : path) {
            Pt l = clean.isEmpty() ? null : clean.get(clean.size() - 1);
            if (l == null || !l.floor.equals(p.floor) || l.dist(p) > 0.01) clean.add(p);
        }
        // drop points where the way goes on straight
        for (int i = clean.size() - 2; i > 0; i--) {
            Pt a = clean.get(i - 1), b = clean.get(i), c = clean.get(i + 1);
            if (a.floor.equals(b.floor) && b.floor.equals(c.floor) && turn(a, b, c) == 1 && clean.size() > 2) clean.remove(i);
        }
        return clean;
    }

    /** 1 straight, 2 right, 3 left at b, coming from a and going on to c (y runs down). */
    static int turn(Pt a, Pt b, Pt c) {
        double x1 = b.x - a.x, y1 = b.y - a.y, x2 = c.x - b.x, y2 = c.y - b.y;
        double angle = Math.toDegrees(Math.atan2(x1 * y2 - y1 * x2, x1 * x2 + y1 * y2));
        return Math.abs(angle) < 30 ? 1 : angle > 0 ? 2 : 3;
    }
}
