// Part of the stand-in for the indoor map servers (remote services that are not here): the locate
// server. It reads where each beacon of a building hangs (stubs/standin/server/data/beacons/, one
// file a building: uuid, then [major, minor, floor, x, y] per beacon) and answers a locate request
// (the beacons a phone heard, with their signal strengths) with the weighted centroid of the known
// beacons on the floor heard best.
package standin.server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

final class LocateRoutes {
    /** The signal strength a beacon gives at 1 m, in dBm. */
    private static final double RSSI_AT_1M = -59;

    /** A beacon's place: building, floor, x, y. */
    private static final class Place {
        final String build, floor;
        final double x, y;

        Place(String build, String floor, double x, double y) {
            this.build = build;
            this.floor = floor;
            this.x = x;
            this.y = y;
        }
    }

    private static Map<String, Place> places;

    private LocateRoutes() {
    }

    /** uuid/major/minor → place, read once from the data files. */
    private static synchronized Map<String, Place> places() throws JSONException {
        if (places != null) return places;
        Map<String, Place> map = new HashMap<>();
        Path dir = Paths.get(System.getProperty("user.dir"), "stubs", "standin", "server", "data", "beacons");
        try (DirectoryStream<Path> files = Files.newDirectoryStream(dir, "*.json")) {
            for (Path f : files) {
                JSONObject o = new JSONObject(new String(Files.readAllBytes(f), StandardCharsets.UTF_8));
                JSONArray list = o.getJSONArray("beacons");
                for (int i = 0; i < list.length(); i++) {
                    JSONArray b = list.getJSONArray(i);
                    map.put(key(o.getString("uuid"), b.getInt(0), b.getInt(1)),
                            new Place(o.getString("buildid"), b.getString(2), b.getDouble(3), b.getDouble(4)));
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException("beacon data: " + e, e);
        }
        return places = map;
    }

    private static String key(String uuid, int major, int minor) {
        return uuid.toLowerCase(Locale.ROOT) + "/" + major + "/" + minor;
    }

    /**
     * A beacon's weight is the inverse of its distance by the free-space model,
     * d = 10^((RSSI_AT_1M - rssi) / 20): -59 dBm weighs 1, -65 dBm 0.5.
     */
    static double weight(int rssi) {
        return Math.pow(10, (rssi - RSSI_AT_1M) / 20);
    }

    /** POST JSON {"buildId","beacon":[{"uuid","major","minor","rssi"}],…} → lbsinfo {buildid, floor, x, y}. */
    static String locate(JSONObject req) throws JSONException {
        JSONArray heard = req == null ? null : req.optJSONArray("beacon");
        Map<String, Place> known = places();
        // Total weight per building and floor; the best heard floor wins.
        Map<String, double[]> sums = new LinkedHashMap<>();
        String best = null;
        for (int i = 0; heard != null && i < heard.length(); i++) {
            JSONObject b = heard.getJSONObject(i);
            Place p = known.get(key(b.optString("uuid"), b.optInt("major"), b.optInt("minor")));
            if (p == null) continue;
            double w = weight(b.optInt("rssi"));
            double[] s = sums.computeIfAbsent(p.build + "\n" + p.floor, k -> new double[3]);
            s[0] += w;
            s[1] += w * p.x;
            s[2] += w * p.y;
            if (best == null || s[0] > sums.get(best)[0]) best = p.build + "\n" + p.floor;
        }
        if (best == null) {
            return new JSONObject().put("result", new JSONObject().put("error_code", "5")
                    .put("error_msg", "no known beacon")).toString();
        }
        double[] s = sums.get(best);
        String[] bf = best.split("\n");
        return new JSONObject().put("result", new JSONObject().put("error_code", "0").put("error_msg", "ok"))
                .put("lbsinfo", new JSONObject().put("buildid", bf[0]).put("floor", bf[1])
                        .put("x", "" + (float) (s[1] / s[0])).put("y", "" + (float) (s[2] / s[0])))
                .toString();
    }
}
