package com.jalbemex.frm.nmap;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Looper;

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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.function.BooleanSupplier;

/** The indoor map jobs on the sample building B001 of the stand-in map server. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MapViewTest {
    private MapView map;
    private final List<String> events = new ArrayList<>();

    /** The platform view plugins.airport.com/map, as the Dart side creates it. */
    @Before
    public void showFloor() throws Exception {
        AppDriver app = new AppDriver(s -> { });
        app.boot();
        Map<String, Object> params = new HashMap<>();
        params.put("buildId", "B001");
        params.put("floor", "F1");
        map = (MapView) app.view("plugins.airport.com/map", params).getView();
        await(map::isLoadOver);
    }

    static void await(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    static TreeSet<String> names(List<? extends POI> pois) {
        TreeSet<String> s = new TreeSet<>();
        for (POI p : pois) s.add(p.getName());
        return s;
    }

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
        return events.isEmpty() ? "" : events.get(events.size() - 1);
    }

    @Test
    public void loadsEachFloorAndReportsAnUnknownBuilding() throws Exception {
        assertTrue(names(map.getAllPOIs()).containsAll(List.of("Check-in A", "Lift 1", "Tea Bar")));
        assertFalse(names(map.getAllPOIs()).contains("Gate 1"));
        map.setOnMapLoadCallBack(new OnMapLoadCallBack() {
            public void onMapLoadBegin() { events.add("begin"); }
            public void onMapLoaded(float progress) { }
            public void onMapLoadOver() { events.add("over"); }
            public void onMapLoadError(String emsg) { events.add("error " + emsg); }
        });
        map.loadMap("B001", "F2");
        await(map::isLoadOver);
        assertEquals("F2", map.getCurrentFloor());
        assertTrue(names(map.getAllPOIs()).containsAll(List.of("Gate 1", "Duty Free", "Lounge")));
        assertFalse(names(map.getAllPOIs()).contains("Tea Bar"));
        map.loadMap("X999", "F1");
        await(() -> last().startsWith("error"));
        assertEquals(List.of("begin", "over", "begin"), events.subList(0, 3));
        assertFalse(map.isLoadOver());
    }

    @Test
    public void queriesThePoisOfTheFloor() {
        assertEquals(set("Check-in A", "Check-in B", "Check-in C"), names(map.findPoisByName("Check-in", false)));
        assertEquals(set("Noodle House", "Tea Bar"), names(map.findPoisByCategory("1002")));
        assertEquals(set("Baggage Service", "Noodle House"), names(map.findPoisByKeyWords("%ag%", "%House")));
        assertEquals("Noodle House", map.findNestestPoi(910, 480).getName());
        POI desk = map.findPoisByName("Info Desk", true).get(0);
        assertEquals("F1", desk.getFloor());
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
        POI to = new POI("B001", "F2", 201, "Gate 1", 903, 422.5f);
        List<RouteNode> nodes = new ArrayList<>();
        route.setOnGuidePathPlanCallBack(new OnGuidePathPlanCallBack() {
            public void onGuidePathPlanBegin() { events.add("begin"); }
            public void onGuidePathPlanError(String msg) { events.add("error " + msg); }
            public void onGuidePathPlanSuccess(float distance, List<NavigatePoint> points, List<RouteNode> n,
                    boolean fromNavigation) {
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
        List<RTMapPolyLine> lines = map.rtMap.getOverlayLines();
        assertEquals(1, lines.size());
        assertEquals(onF1, lines.get(0).lineCoords().length);
        assertTrue(route.distanceKm > 0);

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
        for (int i = 0; i < 6; i++) map.setMyCurrentLocation(fix("F1", 1030, 490));
        await(() -> last().equals("replanned"));
        assertTrue(events.contains("obliqued"));
        assertEquals(1030, path.get(0).getX(), 1);
        NavigatePoint end = path.get(path.size() - 1);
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
        layer.addMarker(upstairs);
        List<RTMapLabel> labels = map.rtMap.getOverlayLabels();
        assertEquals(List.of(here.getRtMapLabel()), labels);
        layer.removeMarker(here);
        assertTrue(labels.isEmpty());

        await(() -> !map.getRegionLayer().isEmpty());
        map.setMyCurrentLocation(fix("F1", 1030, 450));
        assertArrayEquals(icon("normal"), location(labels));
        map.setMyCurrentLocation(fix("F1", 930, 420));
        assertArrayEquals(icon("red"), location(labels));
        map.setMyCurrentLocation(fix("F1", 1030, 450));
        assertArrayEquals(icon("normal"), location(labels));
    }

    private byte[] icon(String name) {
        return new RTMapLabel(BitmapUtils.loadBitmapFromAsset(map.getContext(),
                "rtm_nmap_image_icon_loc_" + name + ".png"), "", null, null).mImagePixels;
    }

    /** The pixels of the location label, the one label shown. */
    static byte[] location(List<RTMapLabel> labels) {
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
        new PoiSearcher("").setBuildId("B001").setFloor("F2").setKeywords("Gate")
                .setListener(results::add).execute();
        await(() -> results.size() == 3);
        RMPOIExts byWord = (RMPOIExts) (results.get(0) instanceof RMPOIExts ? results.get(0) : results.get(1));
        RMPOIs byCate = (RMPOIs) (results.get(0) instanceof RMPOIs ? results.get(0) : results.get(1));
        assertEquals(set("Gate 1", "Gate 2", "Gate 3", "Gate 4", "Gate 5"), names(byWord.getSearchPoiList()));
        assertEquals(set("Tea Bar"), names(byCate.getPoilist()));
        assertEquals("1002", byCate.getPoilist().get(0).getCategroyId());
        assertEquals(names(byWord.getSearchPoiList()), names(((RMPOIExts) results.get(2)).getSearchPoiList()));
    }
}
