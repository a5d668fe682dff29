/*
 * Tests the indoor MapView against building B001: loading floors, querying POIs, planning guides
 * and navigation, markers and regions, keyword searches, compass taps, concurrent loads and tap
 * detection. Each test starts from a MapView that showFloor creates through the platform view
 * factory and waits until it has loaded F1. Map work finishes on other threads and reports through
 * callbacks posted to the main looper. The static helper await therefore polls a condition while
 * idling that looper, and every assertion that follows a load, plan or search depends on it.
 * Callback names land in the events list, and last() reads the newest of them.
 */
package com.jalbemex.frm.nmap;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.example.sz_airport.AppDriver;
import com.jalbemex.common.model.POI;
import com.jalbemex.common.model.RMLocation;
import com.jalbemex.core.model.Location;
import com.jalbemex.core.model.NavigatePoint;
import com.jalbemex.core.model.RMPOIExts;
import com.jalbemex.core.model.RMPOIs;
import com.jalbemex.core.utils.BitmapUtils;
import com.jalbemex.frm.nmap.entry.Marker;
import com.jalbemex.frm.nmap.entry.RouteNode;
import com.jalbemex.frm.nmap.ifs.OnGuidePathPlanCallBack;
import com.jalbemex.frm.nmap.ifs.OnMapLoadCallBack;
import com.jalbemex.frm.nmap.ifs.OnNavigateChangeCallBack;
import com.jalbemex.frm.nmap.utils.TouchControler;
import com.jalbemex.frm.nmap.view.CompassView2;
import com.jalbemex.net.RMNewSearchCatePoiUtil;
import com.jalbemex.net.RMNewSearchPoiUtil;
import com.solrotro.core.define.RTMapLabel;
import com.veltara.mapkit.request.PoiSearcher;
import com.solrotro.core.define.RTMapPolyLine;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

/** The indoor map jobs on the sample building B001 of the stand-in map server. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MapViewTest {
    /**
     * Loaded on floor F1 by showFloor before every test.
     */
    private MapView map;
    /**
     * Callback names in arrival order, shared by the load, guide and navigation listeners.
     */
    private final List<String> events = new ArrayList<>();

    /** The platform view plugins.airport.com/map, as the Dart side creates it. */
    @Before
    public void showFloor() throws Exception {
        AppDriver app = new AppDriver(s -> { });
        app.boot();
        Map<String, Object> params = new HashMap<>();
        params.put("buildId", "B001");
        params.put("floor", "F1");
        // Created through the same view id and parameters that the Dart side sends.
        map = (MapView) app.view("plugins.airport.com/map", params).getView();
        await(map::isLoadOver);
    }

    /**
     * Waits up to 10 s, sleeping 5 ms and then draining the main looper on each turn. Callbacks
     * posted to the main thread run here only when the looper is idled, so without it the
     * condition would never change. A timeout fails the test.
     */
    static void await(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * A TreeSet sorts and drops duplicates, so comparisons ignore result order and repeated names.
     */
    static TreeSet<String> names(List<? extends POI> pois) {
        TreeSet<String> s = new TreeSet<>();
        for (POI p : pois) s.add(p.getName());
        return s;
    }

    /**
     * Builds a location in building B001 with error 0 at the given floor and map point, ready for
     * setMyCurrentLocation.
     */
    static RMLocation fix(String floor, float x, float y) {
        RMLocation l = new RMLocation();
        l.error = 0;
        l.setBuildID("B001");
        l.setFloor(floor);
        l.setX(x);
        l.setY(y);
        return l;
    }

    private String last() {
        // An empty string before any event keeps the startsWith and equals checks false instead of
        // throwing.
        return events.isEmpty() ? "" : events.get(events.size() - 1);
    }

    /** Records the map's load events in events. */
    private void recordLoads() {
        map.setOnMapLoadCallBack(new OnMapLoadCallBack() {
            public void onMapLoadBegin() { events.add("begin"); }
            // Progress updates are ignored; only begin, over and error are recorded.
            public void onMapLoaded(float progress) { }
            public void onMapLoadOver() { events.add("over"); }
            public void onMapLoadError(String emsg) { events.add("error " + emsg); }
        });
    }

    @Test
    public void loadsEachFloorAndReportsAnUnknownBuilding() throws Exception {
        // F1 holds the check-in desks, lifts and Tea Bar but not the gates; loading F2 swaps in
        // that floor's POIs.
        assertTrue(names(map.getAllPOIs()).containsAll(List.of("Check-in A", "Lift 1", "Tea Bar")));
        assertFalse(names(map.getAllPOIs()).contains("Gate 1"));
        recordLoads();
        map.loadMap("B001", "F2");
        await(map::isLoadOver);
        assertEquals("F2", map.getCurrentFloor());
        assertTrue(names(map.getAllPOIs()).containsAll(List.of("Gate 1", "Duty Free", "Lounge")));
        assertFalse(names(map.getAllPOIs()).contains("Tea Bar"));
        map.loadMap("X999", "F1");
        // An unknown building ends in an error event rather than an over.
        await(() -> last().startsWith("error"));
        // The events are F2's begin and over, then the unknown building's begin; the error follows
        // them.
        assertEquals(List.of("begin", "over", "begin"), events.subList(0, 3));
        // After the failed load the map no longer counts as loaded, even though F2 had loaded
        // before.
        assertFalse(map.isLoadOver());
    }

    @Test
    public void queriesThePoisOfTheFloor() {
        // Passing false, the name Check-in matches all three check-in desks; passing true, the
        // full name Info Desk matches one POI.
        assertEquals(set("Check-in A", "Check-in B", "Check-in C"), names(map.findPoisByName("Check-in", false)));
        assertEquals(set("Noodle House", "Tea Bar"), names(map.findPoisByCategory("1002")));
        // Each keyword uses % as a wildcard, and the result holds POIs matching either one: "%ag%"
        // finds Baggage Service and "%House" finds Noodle House.
        assertEquals(set("Baggage Service", "Noodle House"), names(map.findPoisByKeyWords("%ag%", "%House")));
        assertEquals("Noodle House", map.findNestestPoi(910, 480).getName());
        // With the name filter Gate, no POI on F1 qualifies, so the nearest-POI search returns
        // null instead of falling back to Noodle House.
        assertNull(map.findNestestPoi(910, 480, "Gate", true));
        POI desk = map.findPoisByName("Info Desk", true).get(0);
        assertEquals("F1", desk.getFloor());
        // The scope query around the Info Desk's point returns exactly these two POIs.
        assertEquals(set("Baggage Service", "Check-in C"),
                names(map.findPOIsInScope(20, 45, new Location(desk.getX(), desk.getY()))));
    }

    static TreeSet<String> set(String... s) {
        return new TreeSet<>(List.of(s));
    }

    @Test
    public void guidesAcrossFloorsAndNavigatesToTheEnd() throws Exception {
        RouteLayer route = map.getRouterLayer();
        POI from = map.findPoisByName("Check-in A", true).get(0);
        // The destination is on F2 while the map shows F1, so the guide crosses floors.
        POI to = new POI("B001", "F2", 201, "Gate 1", 903, 422.5f);
        List<RouteNode> nodes = new ArrayList<>();
        route.setOnGuidePathPlanCallBack(new OnGuidePathPlanCallBack() {
            public void onGuidePathPlanBegin() { events.add("begin"); }
            public void onGuidePathPlanError(String msg) { events.add("error " + msg); }
            public void onGuidePathPlanSuccess(float distance, List<NavigatePoint> points, List<RouteNode> n,
                    boolean fromNavigation) {
                // Records the floors of the first and last guide points, so a cross-floor plan
                // reads "guide F1 F2".
                events.add("guide " + points.get(0).getFloor() + " " + points.get(points.size() - 1).getFloor());
                nodes.addAll(n);
            }
            public void onGuidePathReplan() { events.add("replan"); }
        });
        route.planGuide(from, to);
        await(() -> last().startsWith("guide") || last().startsWith("error"));
        assertEquals("guide F1 F2", last());
        assertTrue(nodes.stream().anyMatch(n -> n.getAction() == 4));
        assertEquals(8, nodes.get(nodes.size() - 1).getAction());
        int onF1 = 0;
        for (NavigatePoint p : route.getNavigatePoints()) if (p.getFloor().equals("F1")) onF1++;
        // Only the F1 part of the route is drawn: one line whose coordinates number the navigate
        // points on F1.
        List<RTMapPolyLine> lines = map.rtMap.getOverlayLines();
        assertEquals(1, lines.size());
        assertEquals(onF1, lines.get(0).lineCoords().length);
        assertTrue(route.distanceKm > 0);

        // guide from (1030, 490) to the Tea Bar, replanned when deviated: the user walks 17 beside its corner
        // at (950, 470), whose projections fall inside every segment
        POI tea = map.findPoisByName("Tea Bar", true).get(0);
        route.setReplanWhenDeviated(true);
        route.planGuide(new POI("B001", "F1", "start", 1030, 490), tea);
        await(() -> last().equals("guide F1 F1"));
        // Seven fixes alternate between x 950 and 951 at y 470, off the planned route, and
        // replanning then fires and is followed by a new guide.
        for (int i = 0; i < 7; i++) map.setMyCurrentLocation(fix("F1", 950 + i % 2, 470));
        await(() -> events.contains("replan") && last().startsWith("guide"));

        // navigation on F1 from a fix at Check-in A to the Tea Bar
        route.clearLayer();
        List<NavigatePoint> path = new ArrayList<>();
        route.setOnNavigateChangeCallBack(new OnNavigateChangeCallBack() {
            public void onArrived() { events.add("arrived"); }
            public void onMyLocationObliqued() { events.add("obliqued"); }
            public void onNavigationBegin() { }
            public void onNavigationCanceled() { }
            public void onNavigationFailed(String msg) { events.add("failed " + msg); }
            public void onNavigationFinished() { events.add("finished"); }
            public void onNavigationStarted(float distance, List<NavigatePoint> points, boolean fromGuide) {
                events.add("started");
                path.addAll(points);
            }
            public void onPathReplaned(float distance, List<NavigatePoint> points) {
                events.add("replanned");
                path.clear();
                path.addAll(points);
            }
            public void onRouteBookChanged(List<RouteNode> n, RouteNode next) { }
        });
        map.setMyCurrentLocation(fix("F1", from.getX(), from.getY()));
        route.planNavigation(map.findPoisByName("Tea Bar", true).get(0));
        await(() -> last().equals("started"));
        // Six fixes at (1030, 490) leave the route, so the user is reported off course and the
        // path is replanned from there; the new path starts within 1 of x 1030.
        for (int i = 0; i < 6; i++) map.setMyCurrentLocation(fix("F1", 1030, 490));
        await(() -> last().equals("replanned"));
        assertTrue(events.contains("obliqued"));
        assertEquals(1030, path.get(0).getX(), 1);
        // the new route turns around (950, 470): walking there leaves it too
        for (int i = 0; i < 6; i++) map.setMyCurrentLocation(fix("F1", 950, 470));
        // The second deviation brings the replanned count to two, and the path then starts within
        // 1 of x 950.
        await(() -> events.stream().filter("replanned"::equals).count() == 2);
        assertEquals(950, path.get(0).getX(), 1);
        NavigatePoint end = path.get(path.size() - 1);
        // A single fix on the path's last point ends navigation, with arrived reported just before
        // finished.
        map.setMyCurrentLocation(fix("F1", end.getX(), end.getY()));
        assertEquals(List.of("arrived", "finished"), events.subList(events.size() - 2, events.size()));
    }

    @Test
    public void drawsMarkersAndTurnsTheLocationRedInAFence() throws Exception {
        MarkerLayer layer = new MarkerLayer(map);
        Bitmap icon = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        Marker here = new Marker(map.findPoisByName("Tea Bar", true).get(0), icon);
        Marker upstairs = new Marker(new POI("B001", "F2", 201, "Gate 1", 903, 422.5f), icon);
        layer.addMarker(here);
        // The Gate 1 marker is on F2, so only the F1 marker becomes a label on the shown floor.
        layer.addMarker(upstairs);
        List<RTMapLabel> labels = map.rtMap.getOverlayLabels();
        assertEquals(List.of(here.getRtMapLabel()), labels);
        layer.removeMarker(here);
        // The label list read earlier empties after removal, so the map returns its live list
        // rather than a snapshot.
        assertTrue(labels.isEmpty());

        // Regions load separately from the floor, and the fence check needs them before any fix is
        // set.
        await(() -> !map.getRegionLayer().isEmpty());
        map.setMyCurrentLocation(fix("F1", 1030, 450));
        assertArrayEquals(icon("normal"), location(labels));
        // A fix at (930, 420) falls inside a fence and the location label takes the red icon;
        // moving back restores the normal one.
        map.setMyCurrentLocation(fix("F1", 930, 420));
        assertArrayEquals(icon("red"), location(labels));
        map.setMyCurrentLocation(fix("F1", 1030, 450));
        assertArrayEquals(icon("normal"), location(labels));
    }

    private byte[] icon(String name) {
        // A label built from the named asset gives the pixel bytes that the location label must
        // match.
        return new RTMapLabel(BitmapUtils.loadBitmapFromAsset(map.getContext(),
                "rtm_nmap_image_icon_loc_" + name + ".png"), "", null, null).mImagePixels;
    }

    /** The pixels of the location label, the one label shown. */
    static byte[] location(List<RTMapLabel> labels) {
        // The location label must be the only label shown, so the markers from earlier in the test
        // must be gone.
        assertEquals(1, labels.size());
        return labels.get(0).mImagePixels;
    }

    @Test
    public void keywordSearchesReturnTheServersMatches() throws Exception {
        List<Object> results = new ArrayList<>();
        new RMNewSearchPoiUtil().setBuildid("B001").setKeywords("Gate")
                .setOnSearchPOIExtListener(results::add).searchPoi();
        new RMNewSearchCatePoiUtil().setBuildid("B001").setFloor("F1").setKeyWords("Tea")
                .setOnSearchPoiListener(results::add).searchPoi();
        await(() -> results.size() == 2);
        // This third search runs only after the first two have answered, so its result is always
        // at index 2.
        new PoiSearcher("").setBuildId("B001").setFloor("F2").setKeywords("Gate")
                .setListener(results::add).execute();
        await(() -> results.size() == 3);
        RMPOIExts byWord = (RMPOIExts) (results.get(0) instanceof RMPOIExts ? results.get(0) : results.get(1));
        RMPOIs byCate = (RMPOIs) (results.get(0) instanceof RMPOIs ? results.get(0) : results.get(1));
        assertEquals(set("Gate 1", "Gate 2", "Gate 3", "Gate 4", "Gate 5"), names(byWord.getSearchPoiList()));
        assertEquals(set("Tea Bar"), names(byCate.getPoilist()));
        assertEquals("1002", byCate.getPoilist().get(0).getCategroyId());
        // PoiSearcher on F2 finds the same gate names as the building-wide keyword search.
        assertEquals(names(byWord.getSearchPoiList()), names(((RMPOIExts) results.get(2)).getSearchPoiList()));

        // a server that answers an error without a data object: the listeners get its code
        HttpServer refusing = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        refusing.createContext("/", x -> {
            // The error body carries a retCode and no data object, and both search listeners must
            // still be called.
            byte[] body = "{\"retCode\":\"2\",\"message\":\"unknown building\"}".getBytes(StandardCharsets.UTF_8);
            x.sendResponseHeaders(200, body.length);
            x.getResponseBody().write(body);
            x.close();
        });
        refusing.start();
        String server = System.getProperty("airport.server");
        // The searches read the server address from this property, so pointing it at the refusing
        // server redirects them.
        System.setProperty("airport.server", "http://127.0.0.1:" + refusing.getAddress().getPort());
        try {
            new RMNewSearchPoiUtil().setBuildid("B009").setKeywords("Gate")
                    .setOnSearchPOIExtListener(results::add).searchPoi();
            new RMNewSearchCatePoiUtil().setBuildid("B009").setFloor("F1").setKeyWords("Tea")
                    .setOnSearchPoiListener(results::add).searchPoi();
            await(() -> results.size() == 5);
        } finally {
            // The original address and server are restored even when the wait times out.
            System.setProperty("airport.server", server);
            refusing.stop(0);
        }
        // The string retCode "2" arrives as the integer error code 2 in both result types.
        assertEquals(2, ((RMPOIExts) (results.get(3) instanceof RMPOIExts ? results.get(3) : results.get(4))).getError_code());
        assertEquals(2, ((RMPOIs) (results.get(3) instanceof RMPOIs ? results.get(3) : results.get(4))).getError_code());
    }

    @Test
    public void aMapTakenOffAndPutBackStillReportsLoadsAndCompassTaps() throws Exception {
        CompassView2 compass = null;
        for (int i = 0; i < map.getChildCount(); i++) {
            // The compass is found among the map's child views.
            if (map.getChildAt(i) instanceof CompassView2) compass = (CompassView2) map.getChildAt(i);
        }
        compass.draw(new Canvas(Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888)));
        // a press on the compass, then the map leaves the window before the press is checked (a pager swap)
        ViewGroup parent = (ViewGroup) map.getParent();
        // The press is dispatched, then the map leaves the window before the 100 ms idle lets the
        // press be handled.
        press(compass);
        parent.removeView(map);
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        parent.addView(map);
        recordLoads();
        map.loadMap("B001", "F2");
        await(() -> last().equals("over"));
        // Once back in the window, the map reports a full begin and over for the new load.
        assertEquals(List.of("begin", "over"), events);
        // back in the window, a tap on the compass turns the map north again
        float turned = map.rtMap.mapState().mRotatAngle;
        press(compass);
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        // A second press, with time for it to be handled, changes the rotation angle.
        assertTrue(map.rtMap.mapState().mRotatAngle != turned);
    }

    private static void press(View v) {
        long t = SystemClock.uptimeMillis();
        // Only ACTION_DOWN is sent, at (20, 20) within the view.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, 20, 0));
    }

    @Test
    public void twoMapsLoadingAtOnceBothFinish() throws Exception {
        // The second map is created but not loaded until the first map's progress reaches 100.
        MapView other = new MapView(map.getContext());
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        map.loadMap("B001", "F2");
        main.idle();
        // the first map's scene arrives and the renderer reports its progress before its next frame ...
        for (long end = System.currentTimeMillis() + 10000; main.isIdle(); Thread.sleep(5)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
        }
        java.lang.reflect.Field progress = MapView.class.getDeclaredField("loadProgress");
        progress.setAccessible(true);
        while (((AtomicInteger) progress.get(map)).get() < 100) main.runOneTask();
        // ... when the second map starts loading
        other.loadMap("B001", "F1");
        await(() -> map.isLoadOver() && other.isLoadOver());
        // Both loads finish, and the first map still shows the floor it asked for.
        assertEquals("F2", map.getCurrentFloor());
    }

    @Test
    public void drawsTheRouteOnAFloorItTouchesBeforeARunOnIt() throws Exception {
        // down the lift from F2 at one point, along F1, and up again towards the gates
        RouteLayer route = map.getRouterLayer();
        // The points go F2, F1, F1, F2, F2, F2: one point on F2, down to F1 for two points, then
        // back up for three.
        route.setNavigatePoints(new ArrayList<>(List.of(point("F2", 987.5f, 460), point("F1", 987.5f, 460),
                point("F1", 987.5f, 450), point("F2", 987.5f, 460), point("F2", 987.5f, 450), point("F2", 903, 450))));
        map.loadMap("B001", "F2");
        await(map::isLoadOver);
        List<RTMapPolyLine> lines = map.rtMap.getOverlayLines();
        assertEquals(1, lines.size());
        // The single line holds the three points of the final F2 run; the lone F2 point before the
        // lift down adds no line.
        assertEquals(3, lines.get(0).lineCoords().length);
    }

    private static NavigatePoint point(String floor, float x, float y) {
        NavigatePoint p = new NavigatePoint();
        p.setBuildId("B001");
        p.setFloor(floor);
        p.setX(x);
        p.setY(y);
        return p;
    }

    @Test
    public void aTapThenAShortPressAreTwoTaps() throws Exception {
        List<String> got = new ArrayList<>();
        TouchControler touch = new TouchControler(map.getContext(), new TouchControler.OnTouchChangeListener() {
            public void onLongClick(float x, float y) { got.add("long"); }
            public void onDoubleTap(float x, float y) { got.add("double"); }
            public void onMove(PointF old, PointF now, float xvel, float yvel) { }
            public void onPitch(float xChange) { }
            public void onZoom(PointF mp, float dst) { }
            public void onRotate(PointF mp, float angle) { }
            public void onSingleTap(float x, float y) { got.add("tap"); }
        });
        long t = SystemClock.uptimeMillis();
        // Every event carries the same timestamp t, and the gaps between them come only from the
        // real sleeps.
        touch.onTouch(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 50, 0));
        touch.onTouch(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 50, 50, 0));
        Thread.sleep(500);
        // the second press (500 ms) is still down when the first press's long-press timer (800 ms) wakes
        touch.onTouch(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 50, 0));
        Thread.sleep(500);
        touch.onTouch(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 50, 50, 0));
        Thread.sleep(500);
        // Idling runs anything the controller posted late, so a stray long press or double tap
        // would show up in got.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("tap", "tap"), got);
    }
}
