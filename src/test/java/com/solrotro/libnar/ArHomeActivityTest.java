/*
 * Drives the AR navigation screens end to end through AppDriver's scripted steps. A test opens a
 * screen by the ar call, an intent or the map screen, allows the camera, and waits for the mini
 * map and the title. It then injects locations straight into LocationApp and headings through
 * steps, checking labels, routes, tips and what is left running once the screen closes. Server
 * answers come off the main thread, so waits go through until. until polls for at most 25 s and
 * never fails by itself; the assertion that follows does.
 */
package com.solrotro.libnar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.Handler;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import com.example.sz_airport.AppDriver;
import com.example.sz_airport.MainActivity;
import com.jalbemex.common.model.RMLocation;
import com.jalbemex.frm.nmap.MapView;
import com.jalbemex.location.LocationApp;
import com.jalbemex.core.model.NavigatePoint;
import com.solrotro.core.RTMapView;
import com.solrotro.core.define.RTMapModel;
import com.solrotro.libnar.entity.TourPOI;
import com.solrotro.libnar.widget.CameraCompatPreview;
import com.solrotro.libnar.widget.RtmArItemView;
import com.solrotro.libnar.widget.RtmArrivedView;
import com.solrotro.libnar.widget.RtmFansPad;
import com.solrotro.libnar.widget.RtmStationView;
import com.veltara.mapkit.MapKitHomeActivity;
import com.veltara.mapkit.util.CustomToast;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Locale;
import java.util.function.BooleanSupplier;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowToast;

/** The AR screens on sample building B001, opened by the ar call, with fixes as the positioning service hands them on. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ArHomeActivityTest {
    private AppDriver app;

    @Before
    public void boot() {
        app = new AppDriver(s -> { });
        app.boot();
    }

    /**
     * The screens reuse one toast each, and Robolectric's Toast.setText(int) leaves their own text view as it was:
     * a toast left from one test would show its text in the next.
     */
    @After
    public void forgetTheSharedToasts() throws Exception {
        // Both toasts are static: TipsToast's field is reset directly, and CustomToast's private
        // currentToast through reflection, with null as the instance.
        TipsToast.tipsToast = null;
        Field mapToast = CustomToast.class.getDeclaredField("currentToast");
        mapToast.setAccessible(true);
        mapToast.set(null, null);
    }

    private void open(String args) throws Exception {
        // The ar call is followed by allowing the camera, then the wait for the mini map's floor.
        app.step("call ar " + args);
        app.step("permission allow");
        loaded();
        // and for the building's name (a second request)
        until(() -> ((TextView) view(R.id.v_title)).length() > 0);
    }

    /** Waits for the mini map's floor (fetched from the map server off the main thread). */
    private void loaded() throws Exception {
        loaded((MapView) view(R.id.v_map));
    }

    private void loaded(MapView map) throws Exception {
        until(map::isLoadOver);
    }

    /** Runs the main looper until the condition holds (the servers answer off the main thread), 25 s at most. */
    private void until(BooleanSupplier condition) throws Exception {
        // Returns quietly on timeout, so callers such as titled assert afterwards.
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) app.waitFor(0.25);
    }

    /** A fix on F1 of B001, as RtmapLbsService reports it. */
    private void fix(float x, float y) throws Exception {
        RMLocation l = new RMLocation();
        // error 0 marks the location as valid. It goes straight to onReceive, bypassing beacons
        // and the server, and the half-second wait lets the screen react.
        l.error = 0;
        l.setBuildID("B001");
        l.setFloor("F1");
        l.setX(x);
        l.setY(y);
        LocationApp.getInstance().onReceive(l);
        app.step("wait 0.5");
    }

    private <T extends View> T view(int id) {
        return app.top().findViewById(id);
    }

    private String text(int id) {
        TextView v = view(id);
        // Null means hidden, which is how tests assert that a text is gone.
        return v.getVisibility() == View.VISIBLE ? v.getText().toString() : null;
    }

    /** The labels, once the POI search (off the main thread) has brought them. */
    private ArrayList<RtmArItemView> labels() throws Exception {
        until(() -> !ar(RtmArItemView.class).isEmpty());
        return ar(RtmArItemView.class);
    }

    /** The AR layer's children of that type. */
    private <T extends View> ArrayList<T> ar(Class<T> type) {
        ArrayList<T> out = new ArrayList<>();
        ViewGroup lay = view(R.id.lay_ar);
        // Looks only at direct children of the AR layer, not nested views.
        for (int i = 0; i < lay.getChildCount(); i++) if (type.isInstance(lay.getChildAt(i))) out.add(type.cast(lay.getChildAt(i)));
        return out;
    }

    /** The title, once the route has come. */
    private void titled(String title) throws Exception {
        until(() -> title.equals(text(R.id.v_title)));
        assertEquals(title, text(R.id.v_title));
    }

    private String label(View item) {
        // Name and distance joined by a space, for example "Check-in B" and its distance text.
        return ((TextView) item.findViewById(R.id.name)).getText() + " " + ((TextView) item.findViewById(R.id.dis)).getText();
    }

    private String tip() {
        // Reads the message view of the latest toast that Robolectric recorded.
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tips_msg)).getText().toString();
    }

    /** Taps the label, then its navigate action. */
    private void navigate(RtmArItemView item) throws Exception {
        item.performClick();
        app.step("wait 1");
        ((ViewGroup) ar(RtmFansPad.class).get(0)).getChildAt(0).performClick();
        until(() -> view(R.id.v_trbtn).getVisibility() == View.VISIBLE);
    }

    /** A private field of the screen or widget (for what it leaves running). */
    private static Object field(Object o, String name) throws Exception {
        // getDeclaredField searches only the object's own class, not its superclasses.
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    /** Whether the screen's compass updater is still queued. */
    private static boolean compassQueued(Activity screen) throws Exception {
        return ((Handler) field(screen, "mSensorHandler")).hasCallbacks((Runnable) field(screen, "mCompassViewUpdater"));
    }

    @Test
    public void opensWithCameraMapFloorAndLabelsInTheRing() throws Exception {
        open("{\"buildId\":\"B001\",\"floor\":\"F1\"}");
        // The camera preview is the AR layer's first sibling in their shared parent.
        assertTrue(((ViewGroup) view(R.id.lay_ar).getParent()).getChildAt(0) instanceof CameraCompatPreview);
        assertTrue(((MapView) view(R.id.v_map)).isLoadOver());
        assertEquals("F1", text(R.id.v_tltex));
        assertEquals("Sample Terminal", text(R.id.v_title));
        fix(930, 450);
        app.step("heading 336");
        app.step("wait 2");
        // Check-in B lies 27 m off at 6° (map angle 30°): within 0-30 m and ±30° of the heading
        ArrayList<RtmArItemView> items = labels();
        assertEquals(1, items.size());
        assertEquals("Check-in B 距离27米", label(items.get(0)));
        // the distance bar dragged to its end: the ring moves out to 170-200 m
        View bar = view(R.id.touchbar);
        // The drag runs from x 1 to the bar's full width; all three events share one timestamp.
        long t = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 10, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, bar.getWidth(), 10, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, bar.getWidth(), 10, 0));
        app.step("heading 346");
        app.step("wait 2");
        // With the ring moved out to 170 to 200 m, nothing is in range after the heading turns.
        assertTrue(ar(RtmArItemView.class).isEmpty());
    }

    @Test
    public void navigatesToATappedLabelReplansAndArrives() throws Exception {
        open("{\"buildId\":\"B001\",\"floor\":\"F1\"}");
        fix(910, 450);
        app.step("heading 316");
        app.step("wait 2");
        navigate(labels().get(0));
        titled("导航至F1层 Check-in A");
        assertEquals(View.VISIBLE, view(R.id.lay_comps).getVisibility());
        fix(910, 450);
        app.step("heading 320");
        app.step("wait 2");
        assertEquals("剩余34.5米，步行30秒", text(R.id.v_time));
        // the next turn: right at (903, 450), 7 m ahead
        RtmStationView station = ar(RtmStationView.class).get(0);
        assertEquals("7 m", ((TextView) station.findViewById(R.id.dis)).getText().toString());
        // off the route six times: replanned from there
        for (int i = 0; i < 6; i++) fix(920, 470);
        MapView map = view(R.id.v_map);
        until(() -> map.getRouterLayer().getNavigateRoutePoints().get(0).getX() == 920);
        assertEquals(920, map.getRouterLayer().getNavigateRoutePoints().get(0).getX(), 0.01);
        // The loading overlay is hidden again once the new route is in.
        assertEquals(View.GONE, view(R.id.lay_loading).getVisibility());
        // near the end: the arrived card and text, then the route is cleared
        fix(903, 450);
        fix(903, 428);
        app.step("heading 316");
        app.step("wait 1");
        assertEquals("您已到达目的地附近，请注意观察", text(R.id.v_time));
        assertEquals("Check-in A", ((TextView) ar(RtmArrivedView.class).get(0).findViewById(R.id.name)).getText().toString());
        app.step("wait 3");
        assertEquals("Sample Terminal", text(R.id.v_title));
        assertEquals(null, text(R.id.v_time));
        assertEquals(View.GONE, view(R.id.lay_comps).getVisibility());
    }

    @Test
    public void stopClearsTheRoute() throws Exception {
        open("{\"buildId\":\"B001\",\"floor\":\"F1\"}");
        fix(930, 450);
        app.step("heading 336");
        app.step("wait 2");
        navigate(labels().get(0));
        assertEquals(View.VISIBLE, view(R.id.v_trbtn).getVisibility());
        // Tapping the stop button ends navigation and hides it.
        app.step("click v_trbtn");
        assertEquals(View.GONE, view(R.id.v_trbtn).getVisibility());
        assertEquals("Sample Terminal", text(R.id.v_title));
        assertFalse(((MapView) view(R.id.v_map)).getRouterLayer().isNavigating());
        // the labels come back
        app.step("heading 340");
        assertEquals(1, labels().size());
    }

    @Test
    public void tourLeadsFromPoiToPoiToTheEndCard() throws Exception {
        ArrayList<TourPOI> tour = new ArrayList<>();
        // Two stops on F1: Check-in B with id 102, then Tea Bar.
        tour.add(new TourPOI("B001", "Check-in B", 102, "F1", 933, 422.5f, "1"));
        tour.add(new TourPOI("B001", "Tea Bar", 108, "F1", 933, 477.5f, "2"));
        // Started from the application context, so FLAG_ACTIVITY_NEW_TASK is needed.
        app.app().startActivity(new Intent(app.app(), ArHomeActivity.class).putExtra("buildId", "B001").putExtra("floor", "F1")
                .putParcelableArrayListExtra("tourPois", tour).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        app.idle();
        app.step("permission allow");
        loaded();
        fix(930, 450);
        titled("导航至F1层 Check-in B");
        // Reaching the first stop shows a tip and turns the title to the next stop.
        fix(933, 425);
        assertEquals("已到达Check-in B附近", tip());
        titled("导航至F1层 Tea Bar");
        fix(933, 450);
        // Reaching the last stop shows the tour end card, and v_iknow closes it.
        fix(933, 475);
        assertEquals(View.VISIBLE, view(R.id.lay_tourend).getVisibility());
        app.step("click v_iknow");
        assertEquals(View.GONE, view(R.id.lay_tourend).getVisibility());
    }

    @Test
    public void returnsTheRouteToTheMapScreenThatOpenedIt() throws Exception {
        app.step("call map {\"buildId\":\"B001\",\"floor\":\"F1\"}");
        app.step("permission allow");
        MapView map = (MapView) app.find("mv_map");
        loaded(map);
        fix(930, 450);
        // Two locations are sent so the map screen is sure to have a current position.
        fix(930, 450);
        // on the map screen the user taps Check-in B, navigates there, then asks for AR (and allows the camera)
        RTMapView renderer = (RTMapView) map.getChildAt(0);
        // Centres the map on the model with POI id 102, the same id as Check-in B in the tour
        // test.
        for (RTMapModel m : renderer.getModels()) if (m.mPoiID == 102) map.moveToCenter(m.mCenter.x, m.mCenter.y);
        // Taps the map's centre; the content view's top is added to turn view coordinates into
        // window coordinates.
        app.step("tap " + (map.getWidth() / 2) + " " + (map.getHeight() / 2 + app.top().findViewById(android.R.id.content).getTop()));
        app.step("click ll_navi_on");
        MapKitHomeActivity mapScreen = (MapKitHomeActivity) app.top();
        app.step("click tv_navi_ar");
        app.step("permission allow");
        loaded();
        fix(930, 450);
        titled("导航至1F层 Check-in B");
        app.step("back");
        // Back returns to the very map screen instance that opened AR.
        assertTrue(app.top() == mapScreen);
        until(map.getRouterLayer()::hasData);
        ArrayList<NavigatePoint> route = map.getRouterLayer().getNavigatePoints();
        assertEquals(930, route.get(0).getX(), 0.01);
        // The route handed back to the map starts at the last location's x and ends at Check-in
        // B's y.
        assertEquals(422.5, route.get(route.size() - 1).getY(), 0.01);
    }

    @Test
    public void englishScreenAndMissingFloor() throws Exception {
        open("{\"buildId\":\"B001\",\"floor\":\"F1\",\"isEnglish\":true}");
        // isEnglish selects the English screen class, and labels and title come in English.
        assertTrue(app.top() instanceof ArHomeEnActivity);
        fix(930, 450);
        app.step("heading 336");
        app.step("wait 2");
        assertEquals("Check-in B The distance is 27 meters", label(labels().get(0)));
        navigate(labels().get(0));
        titled("Navigate to the F1 floor Check-in B");
        app.step("back");
        // without a floor the screen closes
        app.step("call ar {\"buildId\":\"B001\"}");
        assertTrue(app.top() instanceof MainActivity);
    }

    @Test
    public void frontCameraOnlyPhoneActionPadAndAClosedScreenLeaveNothingRunning() throws Exception {
        CameraCharacteristics front = ShadowCameraCharacteristics.newCameraCharacteristics();
        // The only camera on this phone faces front, with id "1".
        shadowOf(front).set(CameraCharacteristics.LENS_FACING, CameraCharacteristics.LENS_FACING_FRONT);
        shadowOf((CameraManager) app.app().getSystemService(Context.CAMERA_SERVICE)).addCamera("1", front);
        open("{\"buildId\":\"B001\",\"floor\":\"F1\"}");
        // the preview's surface comes: no back camera to open
        TextureView preview = (TextureView) ((ViewGroup) ((ViewGroup) view(R.id.lay_ar).getParent()).getChildAt(0)).getChildAt(0);
        // The surface callback is fired by hand with a 320 by 470 size, so the screen tries to
        // open a camera and finds no back one.
        preview.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 320, 470);
        app.step("wait 0.5");
        Activity screen = app.top();
        fix(930, 450);
        app.step("heading 336");
        app.step("wait 2");
        RtmArItemView item = labels().get(0);
        item.performClick();
        app.step("wait 1");
        // the label lies within two action sizes of the left edge: its one action opens to its right
        View action = ((ViewGroup) ar(RtmFansPad.class).get(0)).getChildAt(0);
        // Near the left edge the single action opens to the label's right.
        assertTrue(action.getLeft() >= item.getRight());
        action.performClick();
        until(() -> view(R.id.v_trbtn).getVisibility() == View.VISIBLE);
        // the action pad, closed by its action, no longer lays itself out
        assertFalse(((Handler) field(field(view(R.id.lay_ar), "rtmFansPad"), "mHandler")).hasMessages(1));
        app.step("click v_trbtn");
        assertEquals("导航结束", tip());
        app.step("back");
        // After back, the screen's compass updater is no longer queued.
        assertFalse(compassQueued(screen));
        // The shared tip toast no longer holds the closed screen as its context.
        assertNotSame(screen, TipsToast.tipsToast.getView().getContext());
    }

    @Test
    public void deniedCameraLeavesBothScreensUnstarted() throws Exception {
        // The same path runs for the Chinese and the English screen.
        for (String english : new String[]{"false", "true"}) {
            app.step("call ar {\"buildId\":\"B001\",\"floor\":\"F1\",\"isEnglish\":" + english + "}");
            app.step("permission deny");
            app.step("wait 3");
            // With the camera denied, the mini map never finishes loading, even after three
            // seconds.
            assertFalse(((MapView) view(R.id.v_map)).isLoadOver());
            app.step("back");
        }
    }

    @Test
    public void timeAndDistanceUnderACommaDecimalLocale() throws Exception {
        Locale given = Locale.getDefault();
        // The German locale uses a comma as decimal separator, yet the texts must still show 30.5
        // with a point. The default is restored in finally because it is JVM-wide.
        Locale.setDefault(Locale.GERMANY);
        try {
            open("{\"buildId\":\"B001\",\"floor\":\"F1\"}");
            fix(930, 450);
            app.step("heading 336");
            app.step("wait 2");
            navigate(labels().get(0));
            assertEquals("剩余30.5米，步行24秒", text(R.id.v_time));
            app.step("back");
            app.step("call ar {\"buildId\":\"B001\",\"floor\":\"F1\",\"isEnglish\":true}");
            loaded();
            Activity english = app.top();
            fix(930, 450);
            app.step("heading 336");
            app.step("wait 2");
            navigate(labels().get(0));
            assertEquals("The rest is 30.5 meters, walk for 24 seconds", text(R.id.v_time));
            app.step("back");
            // The English screen must also leave no compass updater queued after back.
            assertFalse(compassQueued(english));
        } finally {
            Locale.setDefault(given);
        }
    }
}
