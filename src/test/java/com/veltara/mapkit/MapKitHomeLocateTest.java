/*
 * Checks that "locate me" on the map screen follows the position fixes the app builds from fake
 * beacon scans. open() boots the app, feeds a scan, opens the map for building B001 on F1 and
 * grants permission if asked. It then registers a listener that adds every fix to fixes. Tests
 * wait for that list to grow before tapping locate, then read the renderer's look-at point, the
 * floor or the toast. stop() unregisters the listener, finishes the top screen and clears the
 * static toast, so the next test starts without this app's leftovers.
 */
package com.veltara.mapkit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.TextView;

import com.example.sz_airport.AppDriver;
import com.jalbemex.common.model.RMLocation;
import com.jalbemex.frm.nmap.MapView;
import com.jalbemex.location.LocationApp;
import com.jalbemex.location.utils.RMLocationListener;
import com.solrotro.core.RTMapView;
import com.solrotro.core.define.RTMapPointF;

import com.veltara.mapkit.util.CustomToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** "Locate me" on the Chinese map screen, with the positioning service fed by the beacons the phone hears. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MapKitHomeLocateTest {
    /**
     * Every beacon in a scan carries this one UUID; only major, minor and rssi differ between
     * beacons.
     */
    private static final String UUID = "2f234454-cf6d-4a0f-adf2-f4911ba9ffa6";
    private final AppDriver app = new AppDriver(s -> { });
    private final List<RMLocation> fixes = new ArrayList<>();
    /**
     * The method reference is taken once, so the same listener object is registered in open() and
     * removed in stop(); a new fixes::add there would not match it.
     */
    private final RMLocationListener count = fixes::add;

    /**
     * Only params[0] is used, spliced into the call's JSON as extra members: "\"poiId\":\"108\""
     * gives {"buildId":"B001","floor":"F1","poiId":"108"}.
     */
    private void open(String beacons, String... params) throws Exception {
        // Cleared before boot as well, so a toast left by an earlier test can never be read as
        // this one's.
        forgetToast();
        app.boot();
        app.step(beacons);
        app.step("call map {\"buildId\":\"B001\",\"floor\":\"F1\"" + (params.length > 0 ? "," + params[0] : "") + "}");
        if (app.external != null) app.step("permission allow");
        // Registered after the map opens, so fixes counts only positions from this screen's
        // positioning onward.
        LocationApp.getInstance().registerLocationListener(count);
    }

    @After
    public void stop() throws Exception {
        // Removed first, so the singleton stops writing into this test's list before the screen is
        // torn down.
        LocationApp.getInstance().unRegisterLocationListener(count);
        // the screen closes: it stops positioning
        app.top().finish();
        app.idle();
        forgetToast();
    }

    /** The screen's toast is kept for the app's life; each test is a new app. */
    private static void forgetToast() throws Exception {
        // The field is private and static; setting it to null on the class drops the toast kept
        // from a finished app.
        Field toast = CustomToast.class.getDeclaredField("currentToast");
        toast.setAccessible(true);
        toast.set(null, null);
    }

    /** [major, minor, rssi]… of B001's beacons as the beacons step takes them. */
    private static String beacons(int... mmr) {
        // beacons(1, 7, -60) gives beacons [{"uuid":"<UUID>","major":1,"minor":7,"rssi":-60}];
        // later triples follow after a comma.
        StringBuilder b = new StringBuilder("beacons [");
        // The arguments are read in threes, so their number must be a multiple of three or mmr[i +
        // 1] or mmr[i + 2] runs past the end.
        for (int i = 0; i < mmr.length; i += 3) {
            b.append(i > 0 ? "," : "").append("{\"uuid\":\"").append(UUID).append("\",\"major\":").append(mmr[i])
                    .append(",\"minor\":").append(mmr[i + 1]).append(",\"rssi\":").append(mmr[i + 2]).append('}');
        }
        return b.append(']').toString();
    }

    /** Waits for n more fixes (the locates run on the wall clock). */
    private void next(int n) throws Exception {
        // The target is fixed before waiting; after 100 half-second waits (50 s) it returns
        // without failing, and the caller's assertion then fails.
        for (int want = fixes.size() + n, i = 0; fixes.size() < want && i < 100; i++) app.waitFor(0.5);
    }

    /** Waits for n more fixes, then taps "locate me"; returns the map's centre. */
    private RTMapPointF locateMe(int n) throws Exception {
        next(n);
        app.step("click iv_loc");
        app.waitFor(1);
        MapView map = (MapView) app.find("mv_map");
        for (int i = 0; ; i++) {
            // Scans the map's children for the renderer and returns its look-at point, which is
            // where locate-me centred the map.
            if (map.getChildAt(i) instanceof RTMapView) return ((RTMapView) map.getChildAt(i)).mapState().mLookAtPostion;
        }
    }

    @Test
    public void locateMeShowsWhereTheBeaconsAreAndFollowsThem() throws Exception {
        open(beacons(1, 7, -60, 1, 3, -75, 1, 8, -78));
        // in the Pharmacy (999-1025 x 460-495)
        RTMapPointF at = locateMe(2);
        // Only the size of y is checked, so either sign of the map's y axis passes; the message
        // shows the point on failure.
        assertTrue(at.x + "," + at.y, at.x > 999 && at.x < 1025 && Math.abs(at.y) > 460 && Math.abs(at.y) < 495);
        // walking to the Bookshop's beacons: the position follows, smoothed (the beacons alone give x 1050.2)
        app.step("steps 2");
        app.step(beacons(1, 8, -60, 1, 4, -75, 1, 7, -78));
        float before = at.x;
        at = locateMe(3);
        // More than 10 past the old x but short of the 1050.2 the new beacons alone give shows
        // that the fix moved and was smoothed, not jumped.
        assertTrue(at.x + "", at.x > before + 10 && at.x < 1049);
        // the floor above's beacons: locate me shows that floor
        app.step(beacons(2, 8, -60, 2, 4, -75, 2, 7, -78));
        locateMe(2);
        assertEquals("F2", ((MapView) app.find("mv_map")).getCurrentFloor());
    }

    @Test
    public void withoutBeaconsLocateMeSaysThereIsNoLocation() throws Exception {
        open("beacons []");
        // Six seconds leaves time for several locate cycles, none of which may yield a fix with an
        // empty scan.
        app.waitFor(6);
        app.step("click iv_loc");
        assertTrue(fixes.isEmpty());
        // The custom toast's text is read from its tips_msg view, not from ShadowToast's plain
        // text.
        assertEquals("暂未获取到您的位置",
                ((TextView) ShadowToast.getLatestToast().getView().findViewById(ViewIds.tips_msg)).getText().toString());
    }

    @Test
    public void navigationFollowsTheFixesToArrival() throws Exception {
        // from the Pharmacy to the Tea Bar (920-946 x 460-495), picked by its link
        open(beacons(1, 7, -60, 1, 3, -75, 1, 8, -78), "\"poiId\":\"108\"");
        // Two fixes first, so navigation starts from a known position.
        next(2);
        app.step("click ll_navi_on");
        app.waitFor(2);
        app.step("click tv_navi_go");
        // Held once; its text is read again after each scan, as navigation rewrites it.
        TextView tips = (TextView) app.find("tv_navi_rbtips");
        // walking west along the shops: the Toilets (950-976) are not there yet
        app.step(beacons(1, 6, -60, 1, 7, -75));
        next(2);
        // Still on the way, so the arrival text must not show yet.
        assertTrue(!"已到达终点附近".equals(tips.getText().toString()));
        app.step(beacons(1, 5, -64, 1, 6, -64));
        next(2);
        assertEquals("已到达终点附近", tips.getText().toString());
        // Arrival also opens a dialog that offers to quit navigation.
        Dialog quit = ShadowDialog.getLatestDialog();
        assertTrue(quit.isShowing());
        assertEquals("已到达目的地附近，退出导航", ((TextView) quit.findViewById(android.R.id.message)).getText().toString());
    }
}
