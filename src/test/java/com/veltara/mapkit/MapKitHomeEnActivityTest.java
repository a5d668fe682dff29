/*
 * Drives the English map screen, MapKitHomeEnActivity, with its search and POI-picker screens,
 * through AppDriver: every test opens the screen with a `map` call for building B001 on F1 with
 * isEnglish set, adding its own JSON fields. The tests act by driver steps, direct clicks and
 * touch events, taps at renderer screen points, and fixes fed to LocationApp. They read results
 * from views, dialogs, toasts and the renderer's private highlight set. Route tests share one
 * picker sequence that picks Gate 5, then Check-in A, and later tests build on it for the route
 * book, simulated navigation and exit. The last tests swap RMAsyncTask's executor or rebind
 * adapters by hand to check that rows show only their own data.
 */
package com.veltara.mapkit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.os.SystemClock;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.example.sz_airport.AppDriver;
import com.jalbemex.common.model.POI;
import com.jalbemex.common.model.RMLocation;
import com.jalbemex.common.utils.RMAsyncTask;
import com.jalbemex.core.model.Location;
import com.jalbemex.frm.nmap.MapView;
import com.jalbemex.location.LocationApp;
import com.solrotro.core.RTMapView;
import com.solrotro.core.define.RTMapModel;
import com.solrotro.core.define.RTMapPointF;
import com.veltara.mapkit.adapter.FloorPoiAdapter;
import com.veltara.mapkit.adapter.PoiSelectAdapter;
import com.veltara.mapkit.adapter.ShopAdapter;
import com.veltara.mapkit.model.IndexedPoi;
import com.veltara.mapkit.model.RouteInstruction;
import com.veltara.mapkit.util.CustomToast;
import com.veltara.mapkit.view.PopView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import standin.server.MapApiRoutes;

/** The English map screen's jobs and its search and picker screens, from the `map` call on the sample building. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MapKitHomeEnActivityTest {
    /**
     * Report lines are discarded; every check reads views, dialogs or toasts directly.
     */
    private final AppDriver app = new AppDriver(line -> { });

    /** CustomToast keeps one toast for the process; each test is a fresh process. */
    @Before
    @After
    public void forgetTheSharedToast() throws Exception {
        Field f = CustomToast.class.getDeclaredField("currentToast");
        f.setAccessible(true);
        f.set(null, null);
    }

    private void open(String args) throws Exception {
        if (app.main() == null) app.boot();
        // The extra arguments are spliced inside the JSON object, so each must start with a comma;
        // an empty string gives the plain call.
        app.step("call map {\"buildId\":\"B001\",\"floor\":\"F1\",\"isEnglish\":true" + args + "}");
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
        for (int i = 0; ; i++) if (map().getChildAt(i) instanceof RTMapView) return (RTMapView) map().getChildAt(i);
    }

    @SuppressWarnings("unchecked")
    private Set<Integer> highlighted() throws Exception {
        Field f = RTMapView.class.getDeclaredField("highlighted");
        f.setAccessible(true);
        return (Set<Integer>) f.get(renderer());
    }

    /**
     * Looks only at the models of the floor now shown and fails the test on a POI that is not
     * there.
     */
    private RTMapPointF centre(int poiNo) {
        for (RTMapModel m : renderer().getModels()) if (m.mPoiID == poiNo) return m.mCenter;
        throw new AssertionError("no POI " + poiNo + " on the floor");
    }

    /** Pans the map to the POI and taps it. */
    private void tapPoi(int poiNo) throws Exception {
        // Centring first keeps the point on screen; the renderer gives coordinates relative to
        // itself, so its window offset is added for the tap.
        RTMapPointF c = centre(poiNo);
        map().moveToCenter(c.x, c.y);
        app.waitFor(0.5);
        RTMapPointF p = renderer().convertMapToScreen(c);
        int[] at = new int[2];
        renderer().getLocationInWindow(at);
        app.tap(at[0] + p.x, at[1] + p.y);
        app.waitFor(1);
    }

    /** A fix at the POI, handed on as LocationApp hands on the positioning service's fixes. */
    private void fixAt(int poiNo) throws Exception {
        // The fix is placed on the floor the map shows, at the POI's centre, with y negated as the
        // fixes take it; error 0 marks it as good.
        RTMapPointF c = centre(poiNo);
        RMLocation l = new RMLocation();
        l.error = 0;
        l.setBuildID("B001");
        l.setFloor(map().getCurrentFloor());
        l.setX(c.x);
        l.setY(-c.y);
        LocationApp.getInstance().onReceive(l);
        app.waitFor(1);
    }

    /** The shown texts of each of a list's rows, laid out at full height. */
    private List<String> rows(RecyclerView list) {
        // A tall layout binds every row, so a holder exists for each position; each row becomes
        // its visible texts joined by spaces.
        list.measure(0, 0);
        list.layout(0, 0, 600, 3000);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            StringBuilder b = new StringBuilder();
            texts(list.findViewHolderForAdapterPosition(i).itemView, b);
            rows.add(b.toString().trim());
        }
        return rows;
    }

    /**
     * Walks the tree depth-first and skips a whole subtree once a view is not visible, so gone or
     * hidden labels never appear in a row's text.
     */
    private static void texts(View v, StringBuilder b) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && ((TextView) v).length() > 0) b.append(((TextView) v).getText()).append(' ');
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), b);
    }

    private void pickRow(String listId, int position) throws Exception {
        RecyclerView list = (RecyclerView) app.find(listId);
        // Called only for its layout, so the holder at the position exists before the click.
        rows(list);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        app.waitFor(1);
    }

    private String toast() {
        // The screen's toasts use a custom view, so the text is read from its tips_msg label, not
        // from the toast's own text.
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tips_msg)).getText().toString();
    }

    @Test
    public void opensOnTheFloorWithItsFloorListAndSwitchesFloors() throws Exception {
        open("");
        assertEquals(MapKitHomeEnActivity.class, app.top().getClass());
        assertEquals("Sample Terminal", text("tv_title"));
        assertEquals("F1", map().getCurrentFloor());
        assertEquals(2, ((RecyclerView) app.find("rv_floor_list")).getAdapter().getItemCount());
        app.step("click iv_down_arrow");
        app.waitFor(1);
        assertEquals("F2", map().getCurrentFloor());
        app.step("click iv_up_arrow");
        app.waitFor(1);
        assertEquals("F1", map().getCurrentFloor());
        float zoom = renderer().zoomLevel();
        app.step("click cv_compass");
        assertTrue(renderer().zoomLevel() < zoom);
    }

    @Test
    public void aTappedPoiShowsItsCardAndBubbleAndIsReported() throws Exception {
        open(",\"sessionId\":\"s1\"");
        int before = MapApiRoutes.actions().size();
        tapPoi(109);
        assertEquals("Toilets F1", text("tv_poi_name"));
        assertEquals("(1F)", text("tv_poi_floor"));
        assertEquals(View.VISIBLE, app.find("sv_navi").getVisibility());
        boolean bubble = false;
        for (int i = 0; i < map().getChildCount(); i++) bubble |= map().getChildAt(i) instanceof PopView;
        assertTrue(bubble);
        Map<String, String> action = MapApiRoutes.actions().get(before);
        assertEquals("click", action.get("eventType"));
        assertEquals("B001_F1_109", action.get("poiKey"));
        assertEquals("s1", action.get("sessionId"));
        // Starting navigation from the card fills the route end with the tapped POI.
        app.step("click ll_navi_on");
        assertEquals("Toilets F1", text("tv_nav_end"));
    }

    @Test
    public void aShopShowsItsCardAndTakesAScoreInEnglish() throws Exception {
        open(",\"openId\":\"u1\"");
        tapPoi(111);
        assertEquals(View.VISIBLE, app.find("rl_shop_lay").getVisibility());
        assertEquals("Pharmacy", text("tv_shop_name"));
        assertEquals("0755-2345 1111", text("tv_shop_phone"));
        assertEquals("00:00-24:00", text("tv_shop_time"));
        app.step("click tv_shop_score");
        // The dialog is reached through ShadowDialog here, not through the driver.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Service evaluation", ((TextView) dialog.findViewById(R.id.tv_title_1)).getText().toString());
        View stars = dialog.findViewById(R.id.rb_star);
        long t = SystemClock.uptimeMillis();
        // Only an ACTION_UP at 90% of the bar's width is sent; it must select the highest score,
        // whose description is checked next.
        stars.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, stars.getWidth() * 0.9f, 5, 0));
        assertEquals("Very satisfied, remarkable", ((TextView) dialog.findViewById(R.id.tv_desc)).getText().toString());
        dialog.findViewById(R.id.btn_commit).performClick();
        app.waitFor(1);
        assertEquals("Thanks for your evaluation", toast());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void deepLinksSelectAndHighlightPois() throws Exception {
        open(",\"poiId\":\"109\"");
        assertEquals("Toilets F1", text("tv_poi_name"));
        app.step("back");
        // Each link is opened from a fresh call after backing out of the last screen.
        open(",\"poiIdList\":[\"107\",\"108\",\"111\"]");
        assertEquals(Set.of(107, 108, 111), highlighted());
        app.step("back");
        open(",\"classId\":\"1005\"");
        // Category 1005 lies on F2, so the floor switch needs a further wait.
        app.waitFor(1);
        assertEquals("F2", map().getCurrentFloor());
        assertEquals(Set.of(201, 202, 203, 204, 205), highlighted());
        app.step("back");
        open(",\"classId\":\"99\""); // a category without POIs
        assertEquals("F1", map().getCurrentFloor());
        assertTrue(highlighted().isEmpty());
    }

    @Test
    public void categoryTabsInEnglishHighlightATagsPoisAndNearbyMovesToTheNearest() throws Exception {
        open(",\"classId\":\"10,20\",\"isUi\":true");
        assertEquals(View.VISIBLE, app.find("ll_tab").getVisibility());
        assertEquals("View All", text("tv_more_tip"));
        ViewGroup tags = (ViewGroup) app.find("fl_tag");
        tags.getChildAt(0).performClick();
        app.waitFor(1);
        assertEquals(Set.of(101, 102, 103), highlighted());
        // The nearby button must look at POI 103 within 0.5, since the fix puts it nearest; the
        // look-at y has the opposite sign.
        RTMapPointF at = centre(103);
        fixAt(103);
        app.step("click tv_near");
        app.waitFor(1);
        RTMapPointF looking = renderer().mapState().mLookAtPostion;
        assertEquals(at.x, looking.x, 0.5);
        assertEquals(at.y, Math.abs(looking.y), 0.5);
    }

    @Test
    public void guessYouLikeListsShopsInEnglishAndSelectsThePickedOne() throws Exception {
        open(",\"openId\":\"u1\"");
        fixAt(109);
        app.step("click iv_like");
        app.waitFor(1);
        // The guess-you-like list sits in a dialog, so it is found through the latest dialog.
        RecyclerView shops = ShadowDialog.getLatestDialog().findViewById(R.id.rv_shops);
        List<String> rows = rows(shops);
        assertEquals(8, rows.size());
        // A row on the user's floor marks it as the current floor and gives a whole-meter distance
        // from the fix.
        assertTrue(rows.get(0), rows.get(0).matches(".* F1\\(Current floor\\) .* \\d+ meters from you .*"));
        View last = shops.findViewHolderForAdapterPosition(7).itemView;
        last.performClick();
        app.waitFor(2);
        assertEquals("F2", map().getCurrentFloor());
        // The last row's shop lies on F2, so picking it switches floors and shows that shop's
        // card.
        assertEquals(((TextView) last.findViewById(R.id.tv_shop_name)).getText().toString(), text("tv_poi_name"));
    }

    @Test
    public void searchListsPoisWithFloorAndDistanceAndThePickedOneIsSelected() throws Exception {
        open("");
        app.step("click tv_search");
        assertEquals(MapKitASearchEnActivity.class, app.top().getClass());
        app.step("type esearch Lift");
        app.waitFor(1);
        List<String> found = rows((RecyclerView) app.find("list"));
        assertEquals(2, found.size());
        // A search row reads as the name, the floor in brackets, then a distance ending in m.
        assertTrue(found.get(0), found.get(0).matches("Lift \\d \\(1F\\) .*[\\d.]+m"));
        // Clearing the query must empty the list at once, with no wait.
        app.step("type esearch ");
        assertEquals(List.of(), rows((RecyclerView) app.find("list")));
        app.step("type esearch Tea");
        app.waitFor(1);
        pickRow("list", 0);
        assertEquals(MapKitHomeEnActivity.class, app.top().getClass());
        assertEquals("Tea Bar", text("tv_poi_name"));
        // The picked result comes back to the map screen, selected and as the only highlight, and
        // the next search screen lists it first in its history.
        assertEquals(Set.of(108), highlighted());
        app.step("click tv_search");
        assertEquals("Tea Bar", ((TextView) ((ViewGroup) app.find("fl_history")).getChildAt(0)).getText().toString());
    }

    /** Start and end picked in the picker: the route from Check-in A (1F) by the lift to Gate 5 (2F). */
    private void routeFromCheckInToGate() throws Exception {
        open("");
        app.step("click tv_nav_end");
        assertEquals(MapKitSelectPoiEnActivity.class, app.top().getClass());
        app.step("type esearch Gate 5");
        app.waitFor(1);
        pickRow("rv_search", 0);
        app.step("click tv_nav_start");
        app.step("type esearch Check-in A");
        app.waitFor(1);
        pickRow("rv_search", 0);
        app.waitFor(1);
    }

    @Test
    public void pickedStartAndEndGiveTheRouteBookAndWalkLengthAndSwap() throws Exception {
        routeFromCheckInToGate();
        assertEquals("Check-in A", text("tv_nav_start"));
        assertEquals("Gate 5", text("tv_nav_end"));
        // The walk length is a whole number of meters.
        assertTrue(text("tv_wallk").matches("Whole journey is \\d+ meters long"));
        List<String> book = rows((RecyclerView) app.find("lst_routebook"));
        assertEquals("Starting point(Check-in A)", book.get(0));
        // The route book opens with the start, has a step that takes the lift up to F2, and
        // includes the destination.
        assertTrue(book.toString(), book.stream().anyMatch(r -> r.endsWith("then straight ladder upward, arrive at floor F2")));
        assertTrue(book.contains("Destination(Gate 5)"));
        // The swap button exchanges the two ends and recomputes the route.
        app.step("click iv_switch");
        app.waitFor(1);
        assertEquals("Gate 5", text("tv_nav_start"));
        assertEquals("Check-in A", text("tv_nav_end"));
    }

    @Test
    public void thePickerSetsTheEndByATapOnTheMapOrToMyLocation() throws Exception {
        open("");
        app.step("click tv_nav_end");
        // Choosing the map in the picker returns to the map screen, where the next tapped POI
        // becomes the end.
        app.step("click rl_show_map");
        assertEquals(MapKitHomeEnActivity.class, app.top().getClass());
        tapPoi(111);
        assertEquals("Pharmacy", text("tv_nav_end"));
        fixAt(109);
        // Once a fix arrives, the empty start is filled with the user's location.
        assertEquals("My location", text("tv_nav_start"));
        app.step("click tv_nav_end");
        app.step("click rl_my_loc");
        assertEquals("My location", text("tv_nav_end"));
    }

    @Test
    public void simulatedNavigationChangesFloorAtTheLiftAndArrives() throws Exception {
        routeFromCheckInToGate();
        app.step("bluetooth off"); // without Bluetooth a timer plays the fixes along the route
        app.step("click tv_navi_simulation");
        app.waitFor(3);
        assertEquals(View.VISIBLE, app.find("rl_navi_tips").getVisibility());
        assertEquals("then turn left", text("tv_navi_rbtips"));
        // After three the first instruction and a remaining distance of 199.0 meters are shown.
        assertTrue(text("tv_navi_rbtime").startsWith("The rest is 199.0 meters"));
        // Waits up to 60 rounds of 2 for the tips panel to hide, which happens on arrival; the
        // last floor must be F2.
        for (int i = 0; i < 60 && app.find("rl_navi_tips").getVisibility() == View.VISIBLE; i++) app.waitFor(2);
        assertEquals("F2", map().getCurrentFloor());
        assertEquals("You have arrived at the destination, navigation ends", text("tv_navi_rbtime"));
    }

    @Test
    public void exitDuringSimulatedNavigationClearsTheRouteAndItsFixes() throws Exception {
        routeFromCheckInToGate();
        // Here Bluetooth is left as is; closing the tips panel mid-route must hide it, reset the
        // start and empty the route layer.
        app.step("click tv_navi_simulation");
        app.waitFor(3);
        app.step("click iv_navi_rb_close");
        app.waitFor(3);
        assertEquals(View.GONE, app.find("rl_navi_tips").getVisibility());
        assertEquals("Choose starting point", text("tv_nav_start"));
        assertFalse(map().getRouterLayer().hasData());
    }

    @Test
    public void aSearchClearedBeforeItsAnswerComesListsNothing() throws Exception {
        open("");
        app.step("click tv_search");
        TextView box = (TextView) app.find("esearch");
        // The text is cleared before the first search's answer can arrive; once loading ends, up
        // to 100 rounds of 0.2, the list must still be empty.
        box.setText("Lift");
        box.setText("");
        for (int i = 0; i < 100 && app.find("rl_loading").getVisibility() == View.VISIBLE; i++) app.waitFor(0.2);
        assertEquals(List.of(), rows((RecyclerView) app.find("list")));
    }

    /** Where the map's fix is, as the simulated navigation moves it. */
    private static String where(MapView map) {
        Location l = map.getCurrentLocation();
        // Gives none when the map has no fix, so both reads compare even before any fix.
        return l == null ? "none" : l.getFloor() + " " + l.getX() + " " + l.getY();
    }

    @Test
    public void simulatedNavigationWithADecimalCommaShowsItsTimeAndStopsWithTheScreen() throws Exception {
        Locale locale = Locale.getDefault();
        // In the German locale numbers format with a decimal comma, yet the remaining distance
        // must still read 199.0; the old default is restored in finally.
        Locale.setDefault(Locale.GERMANY);
        try {
            routeFromCheckInToGate();
            app.step("bluetooth off");
            app.step("click tv_navi_simulation");
            app.waitFor(3);
            assertTrue(text("tv_navi_rbtime").startsWith("The rest is 199.0 meters"));
            MapView map = map();
            // The map view is kept before going back so its fix can still be read after the screen
            // closes.
            app.step("back"); // the screen closes before arrival: its simulated fixes stop
            String at = where(map);
            // Waits 2.5 seconds of wall-clock time in steps of 0.2; the fix must not move during
            // it.
            for (long end = System.currentTimeMillis() + 2500; System.currentTimeMillis() < end; ) app.waitFor(0.2);
            assertEquals(at, where(map));
        } finally {
            Locale.setDefault(locale);
        }
    }

    @Test
    public void aMissingBuildingClosesTheScreenWithItsToast() throws Exception {
        app.boot();
        // Opened without open() because the call must leave out buildId.
        app.step("call map {\"floor\":\"F1\",\"isEnglish\":true}");
        if (app.external != null) app.step("permission allow");
        assertEquals("Buildingid is empty", toast());
        assertFalse(app.top() instanceof MapKitHomeEnActivity);
    }

    /** Two answers for one recycled row come in the other order; a shop the map server lacks leaves its row alone. */
    @Test
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void guessYouLikeRowsKeepTheirOwnShopNameWhenAnswersComeLate() throws Exception {
        open(",\"openId\":\"u1\"");
        fixAt(109);
        app.step("click iv_like");
        // The dialog is polled for, up to 50 rounds of 0.2, and so is the seventh row's name, so
        // the real name is known before the race is staged.
        for (int i = 0; i < 50 && ShadowDialog.getLatestDialog() == null; i++) app.waitFor(0.2);
        RecyclerView shops = ShadowDialog.getLatestDialog().findViewById(R.id.rv_shops);
        rows(shops);
        TextView seventh = shops.findViewHolderForAdapterPosition(7).itemView.findViewById(R.id.tv_shop_name);
        for (int i = 0; i < 50 && seventh.length() == 0; i++) app.waitFor(0.2);
        RecyclerView.Adapter adapter = shops.getAdapter();
        // A holder made outside the list is bound twice, to row 0 and then row 7, so both lookups
        // target it.
        RecyclerView.ViewHolder h = adapter.createViewHolder(shops, 0);
        RouteInstruction unknown = new RouteInstruction();
        unknown.setInstruction("999");
        unknown.setFloorName("F1");
        // A one-row adapter whose instruction names shop 999, which the test expects the map
        // server not to know.
        RecyclerView.Adapter one = new ShopAdapter(app.top(), List.of(unknown), "F1", "EN");
        RecyclerView.ViewHolder u = one.createViewHolder(shops, 0);
        List<Runnable> asked = new ArrayList<>();
        // Swapping the executor queues each lookup instead of running it: index 0 for row 0, 1 for
        // row 7, 2 for the unknown shop. The real executor is restored in finally.
        java.util.concurrent.Executor real = RMAsyncTask.EXECUTOR;
        RMAsyncTask.EXECUTOR = asked::add;
        try {
            adapter.bindViewHolder(h, 0);
            adapter.bindViewHolder(h, 7);
            one.bindViewHolder(u, 0);
        } finally {
            RMAsyncTask.EXECUTOR = real;
        }
        // The row-7 answer runs first and the row-0 answer last, so the holder must keep row 7's
        // name, and the unknown shop's name stays empty.
        asked.get(1).run();
        asked.get(0).run();
        asked.get(2).run();
        app.waitFor(0.5);
        assertEquals(seventh.getText().toString(), ((TextView) h.itemView.findViewById(R.id.tv_shop_name)).getText().toString());
        assertEquals("", ((TextView) u.itemView.findViewById(R.id.tv_shop_name)).getText().toString());
    }

    /** A result row rebound to a POI of no listed floor, named with a letter whose lowercase is longer. */
    @Test
    public void reboundSearchAndPickerRowsShowTheirOwnFloorAndHighlight() throws Exception {
        open("");
        app.step("click tv_search");
        app.step("type esearch Tea");
        RecyclerView list = (RecyclerView) app.find("list");
        for (int i = 0; i < 50 && list.getAdapter().getItemCount() == 0; i++) app.waitFor(0.2);
        // Makes a holder of view type 3 outside the list and binds it to the first result, whose
        // floor reads as 1F.
        RecyclerView.ViewHolder h = list.getAdapter().createViewHolder(list, 3);
        list.getAdapter().bindViewHolder(h, 0);
        assertEquals("(1F)", ((TextView) h.itemView.findViewById(R.id.tv_select_floor)).getText().toString());
        POI poi = new POI();
        poi.setName("İstanbul Bar");
        ((PoiSelectAdapter) list.getAdapter()).setData("bar", List.of(new IndexedPoi(poi, 3)));
        list.getAdapter().bindViewHolder(h, 0);
        // The POI has no floor, so the floor label is cleared rather than kept from the earlier
        // binding.
        assertEquals("", ((TextView) h.itemView.findViewById(R.id.tv_select_floor)).getText().toString());
        assertEquals("Bar", highlight((TextView) h.itemView.findViewById(R.id.stv_select_name)));
        app.step("back");
        app.step("click tv_nav_end");
        app.step("type esearch Gate 5");
        RecyclerView picked = (RecyclerView) app.find("rv_search");
        for (int i = 0; i < 50 && picked.getAdapter().getItemCount() == 0; i++) app.waitFor(0.2);
        RecyclerView.ViewHolder p = picked.getAdapter().createViewHolder(picked, 0);
        picked.getAdapter().bindViewHolder(p, 0);
        assertEquals("(2F)", ((TextView) p.itemView.findViewById(R.id.tv_select_floor)).getText().toString());
        // F3 is not one of B001's floors, so the picker row's floor label must also be empty.
        poi.setFloor("F3");
        ((FloorPoiAdapter) picked.getAdapter()).setData("bar", 0, List.of(new IndexedPoi(poi, 3)));
        picked.getAdapter().bindViewHolder(p, 0);
        assertEquals("", ((TextView) p.itemView.findViewById(R.id.tv_select_floor)).getText().toString());
        assertEquals("Bar", highlight((TextView) p.itemView.findViewById(R.id.stv_select_name)));
    }

    private static String highlight(TextView v) {
        Spanned text = (Spanned) v.getText();
        // Takes the first foreground-colour span; a name with no span fails here with an index
        // error.
        Object span = text.getSpans(0, text.length(), ForegroundColorSpan.class)[0];
        return text.subSequence(text.getSpanStart(span), text.getSpanEnd(span)).toString();
    }
}
