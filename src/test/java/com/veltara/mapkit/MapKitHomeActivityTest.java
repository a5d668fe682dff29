/*
 * Drives the Chinese map screen, MapKitHomeActivity, through AppDriver: each test opens it with a
 * `map` call carrying JSON arguments for building B001. The tests then act on it by driver steps,
 * direct view clicks, taps at screen points worked out from the renderer, and positioning fixes
 * fed to LocationApp. Results are read back from views, from the renderer's private highlight set,
 * from the actions MapApiRoutes recorded, and from the lines the driver reports. Helpers that find
 * the renderer or a POI model search the live view tree on each call, so they follow floor
 * switches.
 */
package com.veltara.mapkit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.example.sz_airport.AppDriver;
import com.jalbemex.common.model.RMLocation;
import com.jalbemex.frm.nmap.MapView;
import com.jalbemex.location.LocationApp;
import com.solrotro.core.RTMapView;
import com.solrotro.core.define.RTMapModel;
import com.solrotro.core.define.RTMapPointF;
import com.veltara.mapkit.util.CustomToast;
import com.veltara.mapkit.view.BubbleRelativeLayout;
import com.veltara.mapkit.view.CustomDialog;
import com.veltara.mapkit.view.MyScrollerView;
import com.veltara.mapkit.view.MyViewPager;
import com.veltara.mapkit.view.PopView;
import com.veltara.mapkit.view.UISimpleDrawer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.Set;

import standin.server.MapApiRoutes;

/** The Chinese map screen's jobs, from the `map` channel call on the sample building B001. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MapKitHomeActivityTest {
    /**
     * Every line the driver reports, in order; tests look for exact lines such as the toast text
     * or the top screen with its dialog.
     */
    private final java.util.List<String> lines = new java.util.ArrayList<>();
    private final AppDriver app = new AppDriver(lines::add);

    /** CustomToast keeps one toast for the process; each test is a fresh process. */
    @Before
    @After
    public void forgetTheSharedToast() throws Exception {
        // Static state survives between tests in the same JVM, so the shared toast is cleared by
        // reflection both before and after each test.
        Field f = CustomToast.class.getDeclaredField("currentToast");
        f.setAccessible(true);
        f.set(null, null);
    }

    /**
     * Boots only when there is no main screen yet, so a test can boot first and change device
     * state, as the Bluetooth test does. A pending external request is taken to be the permission
     * prompt and is allowed before waiting for the screen to settle.
     */
    private void open(String args) throws Exception {
        if (app.main() == null) app.boot();
        app.step("call map " + args);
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
        // Returns the first child of the map view that is an RTMapView; callers use it after the
        // map has been shown.
        for (int i = 0; ; i++) if (map().getChildAt(i) instanceof RTMapView) return (RTMapView) map().getChildAt(i);
    }

    @SuppressWarnings("unchecked")
    private Set<Integer> highlighted() throws Exception {
        // Reading the field gives the renderer's own set, not a snapshot, so the result reflects
        // highlights made after the call too.
        Field f = RTMapView.class.getDeclaredField("highlighted");
        f.setAccessible(true);
        return (Set<Integer>) f.get(renderer());
    }

    private RTMapModel model(int poiNo) {
        // Searches only the models of the floor now shown; a POI on another floor fails the test
        // with its number.
        for (RTMapModel m : renderer().getModels()) if (m.mPoiID == poiNo) return m;
        throw new AssertionError("no POI " + poiNo + " on the floor");
    }

    /** Pans the map to the POI and taps it. */
    private void tapPoi(int poiNo) throws Exception {
        RTMapModel m = model(poiNo);
        // Centring first keeps the POI's screen point inside the renderer; the screen point is
        // relative to the renderer, so its window offset is added to get the tap position.
        map().moveToCenter(m.mCenter.x, m.mCenter.y);
        app.waitFor(0.5);
        RTMapPointF p = renderer().convertMapToScreen(m.mCenter);
        int[] at = new int[2];
        renderer().getLocationInWindow(at);
        app.tap(at[0] + p.x, at[1] + p.y);
        app.waitFor(1);
    }

    /** The positioning service's fix, handed on as LocationApp does. */
    private void fix(String floor, float x, float y) throws Exception {
        // Error 0 marks a good fix. The fix takes the negated map y, which is why later checks
        // compare the map centre's y through Math.abs.
        RMLocation l = new RMLocation();
        l.error = 0;
        l.setBuildID("B001");
        l.setFloor(floor);
        l.setX(x);
        l.setY(-y);
        // Passed to LocationApp's receiver directly, so the screen gets it by the same path as a
        // live fix.
        LocationApp.getInstance().onReceive(l);
        app.waitFor(1);
    }

    @Test
    public void opensOnTheFloorWithItsFloorListAndSwitchesFloors() throws Exception {
        open("{\"buildId\":\"B001\",\"floor\":\"F1\"}");
        assertEquals(MapKitHomeActivity.class, app.top().getClass());
        assertEquals("Sample Terminal", text("tv_title"));
        assertEquals("F1", map().getCurrentFloor());
        RecyclerView floors = (RecyclerView) app.find("rv_floor_list");
        // B001 lists two floors, F1 and F2.
        assertEquals(2, floors.getAdapter().getItemCount());
        // The down arrow moves from F1 to F2; clicking row 0 of the floor list brings back F1 and
        // marks that row's label selected.
        app.step("click iv_down_arrow");
        app.waitFor(1);
        assertEquals("F2", map().getCurrentFloor());
        floors.findViewHolderForAdapterPosition(0).itemView.performClick();
        app.waitFor(1);
        assertEquals("F1", map().getCurrentFloor());
        assertTrue(floors.findViewHolderForAdapterPosition(0).itemView.findViewById(ViewIds.tv_floor).isSelected());
        // The compass click is expected to lower the renderer's zoom level from whatever it was
        // after the floor switches.
        float zoom = renderer().zoomLevel();
        app.step("click cv_compass");
        assertTrue(renderer().zoomLevel() < zoom);
    }

    @Test
    public void aTappedPoiShowsItsCardAndBubbleAndIsReported() throws Exception {
        open("{\"buildId\":\"B001\",\"floor\":\"F1\",\"sessionId\":\"s1\"}");
        // The count before the tap is the index the tap's report will take, so earlier reports
        // such as the screen's opening ones are skipped.
        int before = MapApiRoutes.actions().size();
        tapPoi(109);
        assertEquals("Toilets F1", text("tv_poi_name"));
        assertEquals("(1F)", text("tv_poi_floor"));
        assertEquals(View.VISIBLE, app.find("sv_navi").getVisibility());
        boolean bubble = false;
        // The bubble is a PopView added as a direct child of the map view.
        for (int i = 0; i < map().getChildCount(); i++) bubble |= map().getChildAt(i) instanceof PopView;
        assertTrue(bubble);
        Map<String, String> action = MapApiRoutes.actions().get(before);
        assertEquals("click", action.get("eventType"));
        // The POI key joins building, floor and POI number, here B001, F1 and 109.
        assertEquals("B001_F1_109", action.get("poiKey"));
        assertEquals("s1", action.get("sessionId"));
    }

    @Test
    public void aShopShowsItsCardAndTakesAScore() throws Exception {
        open("{\"buildId\":\"B001\",\"floor\":\"F1\",\"openId\":\"u1\"}");
        tapPoi(111);
        assertEquals(View.VISIBLE, app.find("rl_shop_lay").getVisibility());
        assertEquals("Pharmacy", text("tv_shop_name"));
        assertEquals("0755-2345 1111", text("tv_shop_phone"));
        assertEquals("00:00-24:00", text("tv_shop_time"));
        ImageView icon = (ImageView) app.find("iv_shop_icon");
        // The shop icon loads asynchronously; the test polls up to 50 times at 0.2 each before
        // requiring a drawable.
        for (int i = 0; i < 50 && icon.getDrawable() == null; i++) app.waitFor(0.2);
        assertNotNull(icon.getDrawable());
        // the user's steps act on the score dialog over the screen
        app.step("click tv_shop_score");
        Dialog dialog = app.dialog();
        // The dialog is confirmed through the driver's report line for the top screen with its
        // dialog.
        assertTrue(lines.contains("top " + MapKitHomeActivity.class.getName() + " with dialog " + CustomDialog.class.getName()));
        View stars = app.find("rb_star");
        int[] at = new int[2];
        stars.getLocationInWindow(at);
        // A tap at 90% of the rating bar's width, 5 down from its top, lands on the last star.
        app.step("tap " + (at[0] + stars.getWidth() * 0.9f) + " " + (at[1] + 5));
        app.step("type et_content good");
        app.step("click btn_commit");
        app.step("wait 1");
        // The thanks toast must appear and the dialog must close after the commit.
        assertTrue(lines.contains("toast 感谢您的评价"));
        assertTrue(!dialog.isShowing());
        // back closes the dialog only
        app.step("click tv_shop_score");
        app.step("back");
        assertNull(app.dialog());
        assertEquals(MapKitHomeActivity.class, app.top().getClass());
    }

    @Test
    public void withBluetoothOffTheScreenAsksToSwitchItOn() throws Exception {
        app.boot();
        // Bluetooth is turned off after booting but before the map call, so the screen's Bluetooth
        // prompt appears as it opens.
        app.step("bluetooth off");
        open("{\"buildId\":\"B001\",\"floor\":\"F1\"}");
        // android.R.id.button2 is the negative button, so the first prompt is dismissed without
        // leaving the screen.
        app.step("click button2");
        assertNull(app.dialog());
        app.step("click iv_loc");
        // Clicking iv_loc asks again; the positive button, button1, must send the user to the
        // Bluetooth settings intent.
        app.step("click button1");
        assertEquals(android.provider.Settings.ACTION_BLUETOOTH_SETTINGS, app.external.getAction());
    }

    @Test
    public void deepLinksSelectAndHighlightPois() throws Exception {
        open("{\"buildId\":\"B001\",\"floor\":\"F1\",\"poiId\":\"109\"}");
        assertEquals("Toilets F1", text("tv_poi_name"));
        // Each deep link is opened from a fresh call after backing out of the screen the previous
        // one opened.
        app.step("back");
        app.step("call map {\"buildId\":\"B001\",\"floor\":\"F1\",\"poiIdList\":[\"107\",\"108\",\"111\"]}");
        app.waitFor(1);
        assertEquals(Set.of(107, 108, 111), highlighted());
        // With three POIs highlighted the map looks at POI 108; the look-at point's y is stored
        // with the opposite sign, hence Math.abs.
        RTMapPointF middle = model(108).mCenter, centre = renderer().mapState().mLookAtPostion;
        assertEquals(middle.x, centre.x, 0.01);
        assertEquals(middle.y, Math.abs(centre.y), 0.01);
        app.step("back");
        app.step("call map {\"buildId\":\"B001\",\"floor\":\"F1\",\"classId\":\"1005\"}");
        // Category 1005's POIs are on F2, so the screen switches floors, which takes longer than
        // one wait.
        app.waitFor(2);
        assertEquals("F2", map().getCurrentFloor());
        assertEquals(Set.of(201, 202, 203, 204, 205), highlighted());
        app.step("back");
        open("{\"buildId\":\"B001\",\"floor\":\"F1\",\"classId\":\"99\"}"); // a category without POIs
        assertEquals("F1", map().getCurrentFloor());
        // A category with no POIs leaves the opening floor and no highlights.
        assertTrue(highlighted().isEmpty());
    }

    @Test
    public void categoryTabsHighlightATagsPoisAndNearbyMovesToTheNearest() throws Exception {
        // isUi with two category ids shows the tab strip; the first tag's POIs, 101 to 103, are
        // all highlighted by its click.
        open("{\"buildId\":\"B001\",\"floor\":\"F1\",\"classId\":\"10,20\",\"isUi\":true}");
        assertEquals(View.VISIBLE, app.find("ll_tab").getVisibility());
        ViewGroup tags = (ViewGroup) app.find("fl_tag");
        assertEquals("值机", ((TextView) tags.getChildAt(0)).getText().toString());
        tags.getChildAt(0).performClick();
        app.waitFor(1);
        assertEquals(Set.of(101, 102, 103), highlighted());
        RTMapPointF at = model(103).mCenter;
        // A fix placed at POI 103 makes it the nearest one, so the nearby button should look at
        // that point within 0.5.
        fix("F1", at.x, at.y);
        app.step("click tv_near");
        app.waitFor(1);
        RTMapPointF centre = renderer().mapState().mLookAtPostion;
        assertEquals(at.x, centre.x, 0.5);
        assertEquals(at.y, Math.abs(centre.y), 0.5);
    }

    @Test
    public void guessYouLikeListsShopsAndSelectsThePickedOne() throws Exception {
        open("{\"buildId\":\"B001\",\"floor\":\"F1\",\"openId\":\"u1\"}");
        RTMapPointF at = model(109).mCenter;
        fix("F1", at.x, at.y);
        app.step("click iv_like");
        app.waitFor(1);
        RecyclerView shops = (RecyclerView) app.find("rv_shops");
        // Measuring and laying out the list binds all eight rows; without it the holder for
        // position 7 would be null.
        shops.measure(0, 0);
        shops.layout(0, 0, 600, 2000);
        assertEquals(8, shops.getAdapter().getItemCount());
        View last = shops.findViewHolderForAdapterPosition(7).itemView;
        String name = ((TextView) last.findViewById(ViewIds.tv_shop_name)).getText().toString();
        last.performClick();
        app.waitFor(2);
        // The last shop is on F2, so picking it switches floors before its card is shown.
        assertEquals("F2", map().getCurrentFloor());
        assertEquals(name, text("tv_poi_name"));
    }

    @Test
    public void aMissingBuildingClosesTheScreenWithItsToast() throws Exception {
        open("{\"floor\":\"F1\"}");
        // The toast text is read from the custom toast view's tips_msg label; the screen must have
        // closed afterwards.
        assertEquals("建筑物ID为空", ((TextView) ShadowToast.getLatestToast().getView().findViewById(ViewIds.tips_msg)).getText().toString());
        assertTrue(!(app.top() instanceof MapKitHomeActivity));
    }

    /** The screens' views made in code: the bubble draws its fill, the pager takes this pass's width, the scroller
     *  lays out its child, the drawer set off in its parent keeps its rows within its own width. */
    @Test
    public void viewsMadeInCodeMeasureLayOutAndDraw() throws Exception {
        open("{\"buildId\":\"B001\",\"floor\":\"F1\"}");
        Activity a = app.top();
        FrameLayout parent = new FrameLayout(a);
        BubbleRelativeLayout bubble = new BubbleRelativeLayout(a);
        bubble.setFillColor(Color.BLUE);
        parent.addView(bubble, 200, 100);
        parent.measure(exactly(200), exactly(100));
        parent.layout(0, 0, 200, 100);
        Bitmap drawn = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        parent.draw(new Canvas(drawn));
        assertEquals(Color.BLUE, drawn.getPixel(100, 50));
        MyViewPager pager = new MyViewPager(a);
        pager.measure(exactly(1080), View.MeasureSpec.UNSPECIFIED);
        // With an exact width of 1080 and no height limit, the pager measures itself half as tall,
        // 540.
        assertEquals(540, pager.getMeasuredHeight());
        MyScrollerView scroller = new MyScrollerView(a);
        scroller.addView(new View(a), 300, 40);
        scroller.measure(exactly(300), View.MeasureSpec.UNSPECIFIED);
        scroller.layout(0, 0, 300, 40);
        assertEquals(40, scroller.getChildAt(0).getHeight());
        UISimpleDrawer drawer = new UISimpleDrawer(a);
        for (int i = 0; i < 3; i++) drawer.addView(new View(a), new ViewGroup.LayoutParams(-1, 40));
        drawer.setOnlyShowHeader(false);
        drawer.measure(exactly(400), exactly(300));
        // The drawer is laid out at left 100 in its parent, yet each row's right edge must be 400,
        // its own width, because child positions are relative to the drawer.
        drawer.layout(100, 0, 500, 300);
        for (int i = 0; i < 3; i++) assertEquals(400, drawer.getChildAt(i).getRight());
    }

    /**
     * Builds an exact measure spec, so each view gets exactly that size in that dimension.
     */
    private static int exactly(int size) {
        return View.MeasureSpec.makeMeasureSpec(size, View.MeasureSpec.EXACTLY);
    }
}
