/*
 * Robolectric tests for the scanner helpers, each starting from ScannerDevice.setUp. Ranging and
 * monitoring must report an advertised beacon and its region through the registered listener.
 * BeaconHelper must forward a beacon only while enabled and at most once per throttle window.
 * Geofences must post enter and exit notifications and broadcasts until they are removed.
 * Notifications must land on their channel with the ongoing flag as asked. The scanner service
 * must run in the foreground, forward beacons and stop on request.
 */
package com.dorrelia.scanner.helpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import com.beacon.sdk.model.Geofence;
import com.beacon.sdk.model.IBeacon;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import org.altbeacon.beacon.BeaconManager;
import org.altbeacon.beacon.Region;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class ScannerHelpersTest {
    static final String UUID = "E2C56DB5-DFFB-48D2-B060-D0F5A71096E0";
    Application app;

    @Before
    public void setUp() {
        app = ScannerDevice.setUp();
    }

    @After
    public void tearDown() {
        // setUp sets this system property, which would otherwise outlive the test inside the same
        // JVM.
        System.clearProperty("robolectric.bindRealServices");
    }

    /**
     * Every broadcast sent so far with BeaconSender.ACTION, in send order; the shadow keeps them
     * all, so the count only grows within a test.
     */
    List<Intent> forwarded() {
        return shadowOf(app).getBroadcastIntents().stream().filter(i -> BeaconSender.ACTION.equals(i.getAction())).collect(Collectors.toList());
    }

    ShadowNotificationManager notifications() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    @Test
    public void rangingReportsBeaconsAndMonitoringReportsEntering() throws Exception {
        List<Map<String, Object>> ranged = new ArrayList<>();
        List<Region> entered = new ArrayList<>();
        BeaconScanner scanner = new BeaconScanner(app);
        scanner.registerCallback("shop", new BeaconScanner.BeaconListener() {
            public void onBeaconsScanned(ArrayList<IBeacon> beacons) {
                for (IBeacon b : beacons) ranged.add(b.getData());
            }

            public void onRegionChanged(Region region) {
                entered.add(region);
            }
        });
        // Idling the main looper completes the service binding that BeaconScanner set up, which
        // the next assertion checks before ranging starts.
        ScannerDevice.run(0);
        assertTrue(BeaconManager.getInstanceForApplication(app).isAnyConsumerBound());
        scanner.startRanging("shop");
        scanner.startMonitoring("shop");
        // Fails only if 40 scan rounds pass without both a ranged beacon and a region callback;
        // the map checks below then trace major 7, minor 42 and rssi -61 from the advertisement.
        assertTrue(ScannerDevice.rangeUntil(() -> !ranged.isEmpty() && !entered.isEmpty(), UUID, 7, 42, -61));
        Map<String, Object> b = ranged.get(0);
        assertEquals(UUID, b.get("uuid"));
        assertEquals(7, b.get("major"));
        assertEquals(42, b.get("minor"));
        assertEquals(-61, b.get("rssi"));
        // The reported region carries the name passed to registerCallback as its unique id.
        assertEquals("shop", entered.get(0).getUniqueId());
    }

    @Test
    public void beaconHelperForwardsOncePerThrottleAndNotWhileDisabled() throws Exception {
        IBeacon beacon = new IBeacon();
        beacon.setUuid(UUID);
        beacon.setMajor(1);
        beacon.setMinor(2);
        BeaconHelper helper = new BeaconHelper(app);
        helper.onBeaconFound(beacon);
        // Before setEnabled(true), a found beacon produces no broadcast at all.
        assertEquals(0, forwarded().size());
        helper.setEnabled(true);
        helper.setThrottleMillis(300);
        helper.onBeaconFound(beacon);
        helper.onBeaconFound(beacon);
        // With a 300 ms throttle, two finds of the same beacon in quick succession give a single
        // broadcast.
        assertEquals(1, forwarded().size());
        // The forwarded id joins uuid, major and minor with colons: UUID:1:2 here.
        assertEquals(UUID + ":1:2", forwarded().get(0).getStringExtra("id"));
        Thread.sleep(350);
        helper.onBeaconFound(beacon);
        // After a real 350 ms sleep, past the 300 ms window, the third find is forwarded again,
        // which makes two.
        assertEquals(2, forwarded().size());
    }

    @Test
    public void geofenceIsEnteredAndLeftUntilRemoved() {
        GeofenceHelper geofences = new GeofenceHelper(app);
        geofences.addGeofence(new Geofence("gate", 22.6, 113.8, 200));
        // hall sits at 0,0, far from every position used, so it is never entered and is the most
        // recently added geofence.
        geofences.addGeofence(new Geofence("hall", 0, 0, 100));
        int id = "gate".hashCode();
        // 0.0005 degrees north of the centre is about 56 m, inside the 200 m radius.
        ScannerDevice.moveTo(22.6005, 113.8);
        assertEquals("enter", notifications().getNotification(id).extras.getString(Notification.EXTRA_TEXT));
        // The broadcast carries the entered geofence, not the one added last.
        List<Intent> sent = shadowOf(app).getBroadcastIntents().stream().filter(i -> "io.dorrelia.geofence".equals(i.getAction())).collect(Collectors.toList());
        assertEquals("gate", ((Map<?, ?>) sent.get(0).getSerializableExtra("geofence")).get("identifier"));
        // 0.01 degrees north is about 1.1 km, outside the radius, so the notification with the
        // same id now reads exit.
        ScannerDevice.moveTo(22.61, 113.8);
        assertEquals("exit", notifications().getNotification(id).extras.getString(Notification.EXTRA_TEXT));
        geofences.removeGeofence("gate");
        geofences.addGeofence(new Geofence("hall", 0, 0, 100));
        NotificationHelper.cancelNotification(app, id);
        ScannerDevice.moveTo(22.6, 113.8);
        // Back at gate's centre after its removal, and with another geofence added since, nothing
        // is posted under gate's id; the exit notification was cancelled first, so an old
        // notification cannot pass the check.
        assertNull(notifications().getNotification(id));
    }

    @Test
    public void notificationShowsOnItsChannelAndIsCancelled() {
        // The arguments are id, channel id, context, text, title and ongoing, as the assertions
        // below confirm.
        NotificationHelper.showNotification(5, "alerts", app, "Gate 12 boarding", "Flight", true);
        Notification n = notifications().getNotification(5);
        assertEquals("Flight", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Gate 12 boarding", n.extras.getString(Notification.EXTRA_TEXT));
        assertEquals("alerts", n.getChannelId());
        // The channel is registered after this call with no separate setup in this test.
        assertNotNull(app.getSystemService(NotificationManager.class).getNotificationChannel("alerts"));
        assertTrue((n.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        NotificationHelper.showNotification(6, "alerts", app, "b", "a", false);
        // false leaves FLAG_ONGOING_EVENT clear.
        assertEquals(0, notifications().getNotification(6).flags & Notification.FLAG_ONGOING_EVENT);
        NotificationHelper.cancelNotification(app, 5);
        assertNull(notifications().getNotification(5));
    }

    @Test
    public void scannerServiceRunsInForegroundForwardsBeaconsAndStops() throws Exception {
        Bundle bundle = new Bundle();
        bundle.putString("title", "Scanning");
        ScannerServiceController.companion.startScanner(app, bundle);
        Intent started = shadowOf(app).getNextStartedService();
        // The start intent resolves through the package manager to BackgroundScannerService.
        assertEquals(BackgroundScannerService.class.getName(), app.getPackageManager().resolveService(started, 0).serviceInfo.name);
        // The service is built from the captured intent and driven through create and one start
        // command with start id 1.
        ServiceController<BackgroundScannerService> service = Robolectric.buildService(BackgroundScannerService.class, started).create().startCommand(0, 1);
        Notification n = shadowOf(service.get()).getLastForegroundNotification();
        assertEquals("Scanning", n.extras.getString(Notification.EXTRA_TITLE));
        // The foreground notification takes its title from the bundle and uses the
        // dorrelia_scanner channel.
        assertEquals("dorrelia_scanner", n.getChannelId());
        // Beacons found by the service's own scanning are broadcast even though the test registers
        // no listener.
        assertTrue(ScannerDevice.rangeUntil(() -> !forwarded().isEmpty(), UUID, 3, 4, -70));
        assertEquals(UUID + ":3:4", forwarded().get(0).getStringExtra("id"));
        ScannerServiceController.companion.stopScanner(app);
        assertEquals(started.getAction(), shadowOf(app).getNextStoppedService().getAction());
        service.destroy();
        assertTrue(shadowOf(service.get()).isForegroundStopped());
        // The service ended because it was stopped from outside and destroyed, not because it
        // called stopSelf.
        assertFalse(shadowOf(service.get()).isStoppedBySelf());
    }
}
