/*
 * Integration tests for MapServer's map endpoints over real HTTP. post sends a form to a path
 * under the server's base address and parses the reply as JSON, and names pulls one string field
 * from each object of a result list. The tests check search paging and filters, routes across
 * floors, and the error fields given for an unknown building. Both parameter styles are covered:
 * lowercase lbs_api names, and camelCase h5poi and rtmap names, each with its own reply shape.
 */
package standin.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

public class MapServerTest {
    /**
     * Calls MapServer.start() on every request and appends path to what it returns. setDoOutput
     * makes HttpURLConnection send a POST, and the form is written as UTF-8 bytes with no URL
     * encoding.
     */
    static JSONObject post(String path, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(MapServer.start() + path).openConnection();
        c.setDoOutput(true);
        try (OutputStream o = c.getOutputStream()) {
            o.write(form.getBytes(StandardCharsets.UTF_8));
        }
        // getInputStream throws on an HTTP error status, so the error test passes only if the
        // server answers an unknown building with a success status and puts the error in the JSON
        // body.
        try (InputStream in = c.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            return new JSONObject(out.toString("UTF-8"));
        }
    }

    static List<String> names(JSONArray list, String key) throws Exception {
        List<String> n = new ArrayList<>();
        // Keeps the list's order, so assertions on the result also check the server's ordering. An
        // object that lacks key throws JSONException and fails the test.
        for (int i = 0; i < list.length(); i++) n.add(list.getJSONObject(i).getString(key));
        return n;
    }

    @Test
    public void searchesFilterByFloorKeywordsClassesAndDistance() throws Exception {
        JSONObject r = post("/lbs_api/v1/map/search_poi", "key=k&buildid=B001&floor=F2&keywords=gate&pageindex=2&pagesize=2");
        // pageindex counts from 1. Page 2 at size 2 holds the third and fourth matches, and 3
        // pages at size 2 means there are five or six F2 gate matches in all.
        assertEquals(3, r.getInt("pagecount"));
        assertEquals(List.of("Gate 3", "Gate 4"), names(r.getJSONArray("poilist"), "name"));
        r = post("/lbs_api/v1/map/search_cate_poi", "key=k&buildid=B001&floor=F1&classid=1002,1004&pageindex=1&pagesize=10");
        assertEquals(List.of("Noodle House", "Tea Bar", "Toilets F1"), names(r.getJSONArray("poilist"), "name"));
        r = post("/map/h5poi/searchkeys", "key=k&buildId=B001&keywords=dining&floor=&pageSize=10&pageNo=1&x=1050&y=480");
        // Only the first four results are compared; subList throws if the server returns fewer
        // than four.
        assertEquals(List.of("Fast Food", "Coffee Corner", "Tea Bar", "Noodle House"),
                names(r.getJSONObject("data").getJSONArray("dateList"), "poiName").subList(0, 4));
    }

    @Test
    public void routeAcrossFloorsTakesTheNearerLift() throws Exception {
        // Gate 5 (F2) to the pharmacy (F1): down lift 1, turning on the way
        JSONObject r = post("/lbs_api/v1/map/navigation", "key=k&buildid=B001&flag=false"
                + "&start={\"floor\":\"F2\",\"x\":1027,\"y\":422.5}&end={\"floor\":\"F1\",\"x\":1012,\"y\":477.5}");
        // The third argument is a tolerance, so any distance from 138990 to 139010 passes.
        assertEquals(139000, r.getDouble("distance"), 10);
        JSONArray pts = r.getJSONArray("pointlist");
        List<String> actions = names(pts, "action");
        assertEquals(List.of("1", "2", "3", "5", "1", "2", "2", "8"), actions);
        // Index 3 is the lift stop, checked by its x within 0.01 and by its nearby POI name.
        assertEquals(987.5, pts.getJSONObject(3).getDouble("x"), 0.01);
        assertEquals("Lift 1", pts.getJSONObject(3).getString("around_poi_name"));
        // the coffee corner (F2) to the bookshop (F1) goes by lift 2
        r = post("/lbs_api/v1/map/navigation", "key=k&buildid=B001&flag=false"
                + "&start={\"floor\":\"F2\",\"x\":1057,\"y\":422.5}&end={\"floor\":\"F1\",\"x\":1040,\"y\":477.5}");
        assertEquals(103000, r.getDouble("distance"), 10);
        assertEquals(1062.5, r.getJSONArray("pointlist").getJSONObject(2).getDouble("x"), 0.01);
    }

    @Test
    public void unknownBuildingIsAnError() throws Exception {
        JSONObject r = post("/lbs_api/v1/map/scene", "key=k&buildid=NOPE&floor=F1");
        // Any error code other than "0" passes. A missing result object or error_code field throws
        // and fails the test.
        assertNotEquals("0", r.getJSONObject("result").getString("error_code"));
        r = post("/rtmap/poi/searchkeys", "key=k&buildId=NOPE&keywords=a");
        assertNotEquals("0", r.getString("retCode"));
    }
}
