/*
 * Drives the map screen for building B001 through search, start and end picking, route planning,
 * swapping and simulated navigation. The app answers in real time, so tests poll with until()
 * rather than waiting for a fixed time. Helpers read state from the views: row() binds a fresh
 * holder for a list row and joins its visible texts, book() joins every route-book row, and
 * highlighted() reads the renderer's private set of highlighted POI ids. lines gathers the
 * driver's output, such as toasts. After each test the static toast is cleared, because each test
 * runs a new app.
 */
package com.veltara.mapkit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.example.sz_airport.AppDriver;
import com.jalbemex.core.model.Location;
import com.jalbemex.frm.nmap.MapView;
import com.solrotro.core.RTMapView;
import com.solrotro.core.define.RTMapModel;
import com.solrotro.core.define.RTMapPointF;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/** Search, start/end picking, the route and its book, simulated navigation on the Chinese map screen (B001). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MapKitRouteTest {
    /**
     * The driver adds an entry here for things it observes, such as "toast <text>", which tests
     * search with contains.
     */
    private final List<String> lines = new ArrayList<>();
    private final AppDriver app = new AppDriver(lines::add);

    /** The screens' one shared toast belongs to this test's app, not to the next test's. */
    @After
    public void dropSharedToast() throws Exception {
        // The field is private and static, so reflection sets it to null on the class itself.
        Field f = com.veltara.mapkit.util.CustomToast.class.getDeclaredField("currentToast");
        f.setAccessible(true);
        f.set(null, null);
    }

    private void open() throws Exception {
        app.boot();
        app.step("call map {\"buildId\":\"B001\",\"floor\":\"F1\"}");
        // Permission is granted only when the driver reports a pending external request after the
        // call.
        if (app.external != null) app.step("permission allow");
        app.waitFor(1);
    }

    private String text(String id) {
        return ((TextView) app.find(id)).getText().toString();
    }

    private MapView map() {
        return (MapView) app.find("mv_map");
    }

    private RTMapView renderer() {
        // Returns the first child of the map that is the renderer; the loop has no other exit.
        for (int i = 0; ; i++) if (map().getChildAt(i) instanceof RTMapView) return (RTMapView) map().getChildAt(i);
    }

    /** The texts of the shown views of a list's row (the route book's rows are bound for it). */
    private String row(String list, int i) {
        // Binding a new holder reads any row by index, even one not laid out on screen.
        RecyclerView rv = (RecyclerView) app.find(list);
        RecyclerView.ViewHolder h = rv.getAdapter().createViewHolder(rv, rv.getAdapter().getItemViewType(i));
        rv.getAdapter().bindViewHolder(h, i);
        StringBuilder b = new StringBuilder();
        texts(h.itemView, b);
        // Trimmed to drop the space after the last text, so a row reads like "Tea Bar (1F) …
        // 12.5m".
        return b.toString().trim();
    }

    private static void texts(View v, StringBuilder b) {
        // A hidden view hides its whole subtree, so texts the row hides for this item never
        // appear.
        if (v.getVisibility() != View.VISIBLE) return;
        // TextView subclasses count too; a group is walked child by child, depth first.
        if (v instanceof TextView) b.append(((TextView) v).getText()).append(' ');
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), b);
    }

    private int count(String list) {
        return ((RecyclerView) app.find(list)).getAdapter().getItemCount();
    }

    private String book() {
        StringBuilder b = new StringBuilder();
        // Each row is followed by '|', so a row with no visible text adds a bare '|', which is why
        // the expected books end in "||".
        for (int i = 0; i < count("lst_routebook"); i++) b.append(row("lst_routebook", i)).append('|');
        return b.toString();
    }

    /** Runs the app until the condition holds (the servers answer in real time). */
    private void until(java.util.function.BooleanSupplier done) throws Exception {
        // Gives up after 20 s without failing; the assertion that follows reports what was
        // missing.
        for (long end = System.currentTimeMillis() + 20_000; !done.getAsBoolean() && System.currentTimeMillis() < end; ) {
            app.waitFor(0.2);
        }
    }

    /** The user taps the list's first row. */
    private void pickFirst(String list) throws Exception {
        // Waits for laid-out children, not just adapter items, because only laid-out rows can be
        // clicked.
        until(() -> ((RecyclerView) app.find(list)).getChildCount() > 0);
        ((RecyclerView) app.find(list)).getChildAt(0).performClick();
        app.waitFor(1);
    }

    private void choose(String button, String keyword) throws Exception {
        app.step("click " + button);
        app.step("type esearch " + keyword);
        pickFirst("rv_search");
    }

    @SuppressWarnings("unchecked")
    private Set<Integer> highlighted() throws Exception {
        // Reflection on the renderer's private field; the set is returned as is, so later changes
        // to it show through.
        Field f = RTMapView.class.getDeclaredField("highlighted");
        f.setAccessible(true);
        return (Set<Integer>) f.get(renderer());
    }

    @Test
    public void searchListsPoisWithFloorAndDistanceSelectsThePickAndKeepsHistory() throws Exception {
        open();
        app.step("click tv_search");
        app.step("type esearch tea");
        until(() -> count("list") > 0);
        assertEquals(1, count("list"));
        // Name, floor in parentheses, one token without spaces, then a distance in metres made of
        // digits and dots.
        assertTrue(row("list", 0), row("list", 0).matches("Tea Bar \\(1F\\) \\S+ [0-9.]+m"));
        // Typing an empty keyword must empty the result list at once, without a search.
        app.step("type esearch ");
        assertEquals(0, count("list"));
        app.step("type esearch Pharmacy");
        pickFirst("list");
        assertEquals(MapKitHomeActivity.class, app.top().getClass());
        assertEquals("Pharmacy", text("tv_poi_name"));
        assertEquals(View.VISIBLE, app.find("rl_shop_lay").getVisibility());
        // 111 is the Pharmacy's POI id, as in the map-tap test below.
        assertTrue(highlighted().contains(111));
        app.step("click tv_search");
        ViewGroup chips = (ViewGroup) app.find("fl_history");
        assertEquals("Pharmacy", ((TextView) chips.getChildAt(0)).getText().toString());
        // Tapping the history chip fills the search box with its word and searches again.
        chips.getChildAt(0).performClick();
        until(() -> count("list") > 0);
        assertEquals("Pharmacy", text("esearch"));
        assertTrue(row("list", 0).startsWith("Pharmacy"));
    }

    @Test
    public void pickedStartAndEndPlanTheRouteWithItsBookAndSwap() throws Exception {
        open();
        choose("tv_nav_start", "Check-in A");
        assertEquals("Check-in A", text("tv_nav_start"));
        app.step("click tv_search");
        app.step("type esearch Pharmacy");
        pickFirst("list");
        app.step("click ll_shop_navi_on");
        // Polls until the last row names the Pharmacy, since the route arrives from the server
        // later.
        until(() -> book().endsWith("终点(Pharmacy)|"));
        assertEquals("Pharmacy", text("tv_nav_end"));
        assertTrue(book(), book().startsWith("起点(Check-in A)|"));
        assertFalse(renderer().getOverlayLines().isEmpty());
        choose("tv_nav_end", "Gate 5");
        until(() -> book().contains("Gate 5"));
        // The full book for Check-in A to Gate 5: steps on F1, the lift to F2, steps on F2, the
        // end, and the empty trailing row.
        assertEquals("起点(Check-in A)|前进28米，左转|前进85米，右转|前进10米，乘直梯到达F2层|前进10米，右转|前进40米，左转|终点(Gate 5)||",
                book());
        assertEquals("全程199米", text("tv_wallk"));
        // Swapping must replan the route the other way, which shows as a book that begins at Gate
        // 5.
        app.step("click iv_switch");
        until(() -> book().startsWith("起点(Gate 5)"));
        assertEquals("Gate 5", text("tv_nav_start"));
        assertEquals("Check-in A", text("tv_nav_end"));
        // The swapped start is on F2, so the map switches to that floor.
        assertEquals("F2", map().getCurrentFloor());
        assertTrue(book(), book().contains("乘直梯到达F1层") && book().endsWith("终点(Check-in A)||"));
    }

    @Test
    public void myLocationWithoutAFixIsRefusedAndAPoiPickedOnTheMapBecomesTheEnd() throws Exception {
        open();
        app.step("click tv_nav_start");
        app.step("click rl_my_loc");
        // Choosing "my location" without a fix is refused with a toast, and the start stays unset.
        assertTrue(lines.toString(), lines.contains("toast 暂未获取到您的位置"));
        app.step("click tv_nav_end");
        app.step("click rl_show_map");
        RTMapModel m = null;
        // Finds the Pharmacy's model (POI id 111); m stays null if the renderer has no such model.
        for (RTMapModel each : renderer().getModels()) if (each.mPoiID == 111) m = each;
        map().moveToCenter(m.mCenter.x, m.mCenter.y);
        app.waitFor(0.5);
        RTMapPointF p = renderer().convertMapToScreen(m.mCenter);
        int[] at = new int[2];
        renderer().getLocationInWindow(at);
        // The screen point is relative to the renderer, so its window offset is added to tap the
        // right pixel.
        app.tap(at[0] + p.x, at[1] + p.y);
        app.waitFor(1);
        assertEquals("Pharmacy", text("tv_nav_end"));
    }

    @Test
    public void simulatedNavigationFollowsTheRouteAcrossTheLiftToArrivalAndCancelClearsIt() throws Exception {
        open();
        choose("tv_nav_start", "Check-in A");
        choose("tv_nav_end", "Gate 5");
        until(() -> book().contains("Gate 5"));
        app.step("bluetooth off"); // without Bluetooth a timer plays the fixes along the route
        app.step("click tv_navi_simulation");
        app.step("wait 3");
        app.step("click tv_look_full_path");
        assertTrue(lines.toString(), lines.contains("toast 开始导航"));
        assertEquals(View.VISIBLE, app.find("tv_navi_go_on").getVisibility());
        // Keeps each distinct floor-and-tip pair once, in the order first seen.
        Set<String> seen = new LinkedHashSet<>();
        long end = System.currentTimeMillis() + 60_000;
        // Polls for up to 60 s until the arrival text shows, recording the floor and tip at each
        // step.
        while (!text("tv_navi_rbtime").equals("已到达目的地附近，退出导航") && System.currentTimeMillis() < end) {
            app.waitFor(0.2);
            seen.add(map().getCurrentFloor() + " " + text("tv_navi_rbtips"));
        }
        assertEquals("已到达终点附近", text("tv_navi_rbtips"));
        // Turns on both floors show that the simulated fixes crossed the lift.
        assertTrue(seen.toString(), seen.containsAll(List.of("F1 左转", "F1 右转", "F2 右转", "F2 左转")));
        app.step("click iv_navi_rb_close");
        // Closing navigation clears the route layer, the drawn lines and the chosen start.
        assertFalse(map().getRouterLayer().hasData());
        assertTrue(renderer().getOverlayLines().isEmpty());
        assertEquals("请选择起点", text("tv_nav_start"));
    }

    @Test
    public void aSearchClearedBeforeItsAnswerComesListsNothing() throws Exception {
        open();
        app.step("click tv_search");
        TextView box = (TextView) app.find("esearch");
        box.setText("tea");
        // Cleared straight after typing, so any answer for "tea" comes back after the box is
        // already empty.
        box.setText("");
        // Waits for the loading view to hide, so a late answer would have had its chance to fill
        // the list.
        until(() -> app.find("rl_loading").getVisibility() != View.VISIBLE);
        assertEquals(0, count("list"));
    }

    /** Where the map's fix is, as the simulated navigation moves it. */
    private static String where(MapView map) {
        // A null location reads "none", so a screen that never had a fix still compares equal.
        Location l = map.getCurrentLocation();
        return l == null ? "none" : l.getFloor() + " " + l.getX() + " " + l.getY();
    }

    @Test
    public void simulatedNavigationWithADecimalCommaShowsItsTimeRestartsAfterExitAndStopsWithTheScreen() throws Exception {
        Locale locale = Locale.getDefault();
        // German uses a decimal comma, while the expected "199.0" uses a point, so the distance
        // must not follow the default locale.
        Locale.setDefault(Locale.GERMANY);
        try {
            open();
            app.step("bluetooth off");
            // The first run is closed before arrival; the second checks that simulation starts
            // again afterwards.
            for (int run = 0; run < 2; run++) {
                choose("tv_nav_start", "Check-in A");
                choose("tv_nav_end", "Gate 5");
                until(() -> book().contains("Gate 5"));
                app.step("click tv_navi_simulation");
                app.step("wait 3");
                assertTrue(text("tv_navi_rbtime"), text("tv_navi_rbtime").startsWith("剩余199.0米"));
                if (run == 0) app.step("click iv_navi_rb_close"); // exits before arrival
            }
            // The map view is kept before the screen closes, so where() can still read it
            // afterwards.
            MapView map = map();
            app.step("back"); // the screen closes before arrival: its simulated fixes stop
            String at = where(map);
            // Runs the app for 2.5 s; if the fix is unchanged afterwards, the closed screen is no
            // longer moving it.
            for (long end = System.currentTimeMillis() + 2500; System.currentTimeMillis() < end; ) app.waitFor(0.2);
            assertEquals(at, where(map));
        } finally {
            // Restored even when an assertion fails, because the default locale is shared by every
            // test in the run.
            Locale.setDefault(locale);
        }
    }
}
