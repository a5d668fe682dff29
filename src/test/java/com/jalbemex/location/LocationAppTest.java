/*
 * Runs the positioning library end to end under Robolectric for building B001. Each test boots the
 * app through AppDriver, calls init before setBuildId and registerLocationListener, and collects
 * every location the listener hears. It then feeds scripted beacon scans and steps, and checks the
 * locations, the service's lifetime and the server's locate reply. Locations arrive
 * asynchronously, so tests read them through next, which polls the wall clock. The After method
 * unregisters and stops, then waits two seconds, so the next test starts without a running service
 * or a stale listener.
 */
package com.jalbemex.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.hardware.SensorManager;

import com.example.sz_airport.AppDriver;
import com.jalbemex.common.model.RMLocation;
import com.jalbemex.location.entity.StepEntity;
import com.jalbemex.location.logic.RtmapLbsService;
import com.jalbemex.location.sensor.StepSensorAcceleration;
import com.jalbemex.location.sensor.StepSensorMagnitude;
import com.jalbemex.location.utils.RMLocationListener;
import com.jalbemex.location.utils.RMSqlite;
import com.jalbemex.location.utils.RMUploadLocateUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Indoor positioning from the beacons the phone hears, through the service and the locate server of sample building B001. */
@RunWith(RobolectricTestRunner.class)
public class LocationAppTest {
    private static final String UUID = "2f234454-cf6d-4a0f-adf2-f4911ba9ffa6";
    private AppDriver app;
    private final List<RMLocation> fixes = new ArrayList<>();
    /**
     * Keeps a new RMLocation built from each reported location, in arrival order, so next can read
     * the latest one and tests can compare earlier ones.
     */
    private final RMLocationListener listener = l -> fixes.add(new RMLocation(l));

    @Before
    public void start() {
        // AppDriver gets an empty callback: nothing here reacts to what it passes.
        app = new AppDriver(s -> { });
        app.boot();
        LocationApp.getInstance().init(app.app());
        LocationApp.getInstance().setBuildId("B001");
        LocationApp.getInstance().registerLocationListener(listener);
    }

    @After
    public void stop() throws Exception {
        LocationApp.getInstance().unRegisterLocationListener(listener);
        LocationApp.getInstance().stop();
        app.waitFor(2);
    }

    /** [major, minor, rssi]… of B001's beacons (major = floor) as the beacons step takes them. */
    private static String beacons(int... mmr) {
        // Takes the arguments as triples, so a length that is not a multiple of three throws on
        // mmr[i + 1] or mmr[i + 2]. For example beacons(1, 7, -60) gives beacons
        // [{"uuid":"…","major":1,"minor":7,"rssi":-60}].
        StringBuilder b = new StringBuilder("beacons [");
        for (int i = 0; i < mmr.length; i += 3) {
            // A comma goes before every entry but the first, keeping the list valid JSON.
            b.append(i > 0 ? "," : "").append("{\"uuid\":\"").append(UUID).append("\",\"major\":").append(mmr[i])
                    .append(",\"minor\":").append(mmr[i + 1]).append(",\"rssi\":").append(mmr[i + 2]).append('}');
        }
        return b.append(']').toString();
    }

    /** The last fix once n more have come (the locates run on the wall clock). */
    private RMLocation next(int n) throws Exception {
        // The target count is taken once, so n counts only locations that arrive after the call.
        // It gives up after 100 waits of 0.5 s (50 s). If no location has ever arrived, the get
        // below throws, failing the test.
        for (int want = fixes.size() + n, i = 0; fixes.size() < want && i < 100; i++) app.waitFor(0.5);
        return fixes.get(fixes.size() - 1);
    }

    @Test
    public void fixesFollowTheBeacons() throws Exception {
        // strongest at the beacon in the Pharmacy (F1, 999-1025 x 460-495)
        app.step(beacons(1, 7, -60, 1, 3, -75, 1, 8, -78));
        // The scan is queued before start so that the very first locate already hears the Pharmacy
        // beacon.
        LocationApp.getInstance().start();
        RMLocation fix = next(1);
        assertEquals(0, fix.getError());
        assertEquals("B001", fix.getBuildID());
        assertEquals("F1", fix.getFloor());
        // The bounds are the Pharmacy's extent given above; fix.toString() is the failure message,
        // so a miss shows where the location landed.
        assertTrue(fix.toString(), fix.getX() > 999 && fix.getX() < 1025 && fix.getY() > 460 && fix.getY() < 495);

        // the user walks over to the Bookshop's beacons: the fix follows, smoothed
        app.step("steps 2");
        app.step(beacons(1, 8, -60, 1, 4, -75, 1, 7, -78));
        // This value is read from the stored RMLocation object, which later reports do not
        // replace, so it stays the Pharmacy x.
        float before = fix.getX();
        fix = next(3);
        // the beacons alone give x 1050.2
        assertTrue(fix.toString(), fix.getX() > before + 10 && fix.getX() < 1049);

        // beacons of the floor above: the fix goes up
        app.step(beacons(2, 8, -60, 2, 4, -75, 2, 7, -78));
        // Two more locations are awaited so the floor change has time to come through.
        assertEquals("F2", next(2).getFloor());
        // the building's map angle came from the map server along the way
        assertEquals(30, LocationApp.getInstance().getMapAngle(), 0.01);
    }

    @Test
    public void noBeaconsNoFix() throws Exception {
        app.step("beacons []");
        LocationApp.getInstance().start();
        // Ten seconds with an empty scan must produce no location at all, not even an error one.
        app.waitFor(10);
        assertTrue(fixes.isEmpty());
    }

    @Test
    public void aStopEndsLocatingWithoutBeacons() throws Exception {
        // the stored user locates once more after a stop
        ContentValues user = new ContentValues();
        user.put("lbsid", "u1");
        user.put("delaylocate_time", 1);
        // A row in the user table with delaylocate_time 1 is what keeps the service locating once
        // more after stop, per the comment above.
        RMSqlite.getInstance().getWritableDatabase().insert("user", null, user);
        app.step("beacons []");
        LocationApp.getInstance().start();
        app.waitFor(3);
        assertTrue(RtmapLbsService.RUNNING);
        LocationApp.getInstance().stop();
        app.waitFor(5);
        // Five seconds after stop, the service has ended even though no beacon was ever heard.
        assertFalse(RtmapLbsService.RUNNING);
    }

    @Test
    public void theServiceStoppedWhileLocatingReleasesTheRadiosAndSensors() throws Exception {
        app.step(beacons(1, 7, -60, 1, 3, -75, 1, 8, -78));
        LocationApp.getInstance().start();
        next(1);
        SensorManager sensors = (SensorManager) app.app().getSystemService(Context.SENSOR_SERVICE);
        assertTrue(shadowOf(sensors).hasListener(StepSensorAcceleration.getInstance()));
        // The service is stopped directly, not through LocationApp.stop, and must still unregister
        // its sensor listener and its broadcast receivers.
        app.app().stopService(new Intent(app.app(), RtmapLbsService.class));
        app.idle();
        assertFalse(shadowOf(sensors).hasListener(StepSensorAcceleration.getInstance()));
        assertTrue(shadowOf(app.app()).getRegisteredReceivers().stream()
                .noneMatch(r -> r.broadcastReceiver.getClass().getName().contains("RtmapLbsService")));
        // Any location arriving after the stop would raise the count during the next three
        // seconds.
        int heard = fixes.size();
        app.waitFor(3);
        assertEquals(heard, fixes.size());
    }

    @Test
    public void theMagnitudeStepCounterCountsSteps() throws Exception {
        app.step("heading 0"); // the phone's accelerometer reports
        StepSensorMagnitude counter = StepSensorMagnitude.getInstance();
        counter.init(app.app());
        counter.start();
        // StepEntity is a shared instance whose count is not reset between tests, so only the
        // difference is checked.
        int before = StepEntity.getInstance().getStep();
        app.step("steps 3");
        counter.stop();
        assertEquals(before + 3, StepEntity.getInstance().getStep());
    }

    @Test
    public void serverLocatesAtTheWeightedCentroid() throws Exception {
        List<Map> heard = new ArrayList<>();
        // Rows are major, minor, rssi. The 9/9 beacon is unknown to B001 and, despite the
        // strongest signal, must be ignored.
        int[][] mmr = {{1, 1, -59}, {1, 2, -65}, {2, 1, -80}, {9, 9, -40}};
        for (int[] b : mmr) {
            Map<String, Object> m = new HashMap<>();
            m.put("uuid", UUID);
            m.put("major", b[0]);
            m.put("minor", b[1]);
            m.put("rssi", b[2]);
            heard.add(m);
        }
        RMLocation fix = new RMLocation();
        // The two trailing arguments are passed as null; only the reply string is decoded.
        fix.decode_jsn(locate(heard), null, null);
        // F1 (905, 422.5) weighs 1, (955, 422.5) 10^(-6/20) = 0.501; the unknown beacon and the weak F2 one do not count
        assertEquals("F1", fix.getFloor());
        // Worked value: (905 + 0.501 × 955) / 1.501 = 1383.455 / 1.501 ≈ 921.7.
        assertEquals((905 + 0.501 * 955) / 1.501, fix.getX(), 0.05);
        assertEquals(422.5, fix.getY(), 0.01);

        // With only the unknown beacon heard, the reply decodes to error 5 instead of a position.
        fix.decode_jsn(locate(heard.subList(3, 4)), null, null);
        assertEquals(5, fix.getError());
    }

    private String locate(List<Map> heard) throws Exception {
        // A one-element array is the holder the callback lambda can write into.
        String[] reply = new String[1];
        RMUploadLocateUtil.getLocationInfo("mac", "B001", 0, "0", heard, r -> reply[0] = r);
        // Polls for up to 100 × 0.1 s = 10 s; the reply is still null if the server has not
        // answered by then.
        for (int i = 0; reply[0] == null && i < 100; i++) app.waitFor(0.1);
        return reply[0];
    }
}
