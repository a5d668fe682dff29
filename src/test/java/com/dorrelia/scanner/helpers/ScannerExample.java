/*
 * A runnable walk-through of the scanner helpers, written as a Robolectric test that can also be
 * started from main. Each step prints a line starting with "| ", so the output reads as a
 * transcript. The set seen gathers the events so far: forwarding, the region change and each
 * ranged beacon id. The ranging step waits on this set before the geofence, notification and
 * service-stop steps run in order.
 */
package com.dorrelia.scanner.helpers;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import com.beacon.sdk.model.Geofence;
import com.beacon.sdk.model.IBeacon;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import org.altbeacon.beacon.Region;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

/**
 * Uses the scanner helpers as their plugin would: starts the scanner service, ranges and monitors a
 * region, gets beacons forwarded, adds and removes a geofence, shows and cancels a notification.
 * The device's part (BLE advertisements, location) comes from Robolectric's shadows (ScannerDevice).
 */
@RunWith(RobolectricTestRunner.class)
public class ScannerExample {
    static final String UUID = "E2C56DB5-DFFB-48D2-B060-D0F5A71096E0";

    /**
     * Runs the test through JUnitCore outside any IDE runner; each failure's stack trace is
     * printed, and the exit status is 0 only when every test passed.
     */
    public static void main(String[] args) {
        Result r = JUnitCore.runClasses(ScannerExample.class);
        r.getFailures().forEach(f -> System.out.println("failed: " + f.getTrace()));
        System.exit(r.wasSuccessful() ? 0 : 1);
    }

    static void print(String s) {
        System.out.println("| " + s);
    }

    static void printNotification(Application app, int id) {
        Notification n = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(id);
        // A null notification prints as "none", which is how cancelled ids and ids never shown
        // appear; "ongoing" is added only when FLAG_ONGOING_EVENT is set.
        print(n == null ? "notification " + id + ": none" : "notification " + id + ": " + n.extras.getString(Notification.EXTRA_TITLE)
                + " / " + n.extras.getString(Notification.EXTRA_TEXT) + " (channel " + n.getChannelId()
                + ((n.flags & Notification.FLAG_ONGOING_EVENT) != 0 ? ", ongoing)" : ")"));
    }

    @Test
    public void run() throws Exception {
        Application app = ScannerDevice.setUp();
        Set<String> seen = new HashSet<>();
        // Listens for the helpers' forwarding broadcast; adding "forwarded" to seen tells the
        // ranging loop below that forwarding happened, and RECEIVER_NOT_EXPORTED limits the
        // receiver to broadcasts from this app.
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                print("forwarded " + intent.getStringExtra("id") + " " + intent.getSerializableExtra("data"));
                seen.add("forwarded");
            }
        }, new IntentFilter(BeaconSender.ACTION), Context.RECEIVER_NOT_EXPORTED);

        Bundle bundle = new Bundle();
        bundle.putString("title", "Beacon scanner");
        bundle.putString("message", "Scanning in the background");
        ScannerServiceController.companion.startScanner(app, bundle);
        // startScanner only records a start request in the shadow, so the service is built and
        // started by hand from that same intent and receives whatever startScanner put into it.
        Intent started = shadowOf(app).getNextStartedService();
        ServiceController<BackgroundScannerService> service =
                Robolectric.buildService(BackgroundScannerService.class, started).create().startCommand(0, 1);
        Notification fg = shadowOf(service.get()).getLastForegroundNotification();
        print("service started (" + started.getAction() + "), foreground: " + fg.extras.getString(Notification.EXTRA_TITLE)
                + " / " + fg.extras.getString(Notification.EXTRA_TEXT));

        BeaconScanner scanner = new BeaconScanner(app);
        scanner.registerCallback("gate", new BeaconScanner.BeaconListener() {
            public void onBeaconsScanned(ArrayList<IBeacon> beacons) {
                // seen.add returns true only for an id not seen before, so each beacon prints once
                // however many scans report it; ids have the form UUID:major:minor, as the wait
                // condition below uses.
                for (IBeacon b : beacons) if (seen.add(b.getId())) print("ranged in gate: " + b.getData());
            }

            public void onRegionChanged(Region region) {
                if (seen.add("region")) print("region changed: " + region.getUniqueId());
            }
        });
        scanner.startRanging("gate");
        scanner.startMonitoring("gate");
        // Waits until forwarding, the region change and the beacon with major 1 and minor 101 have
        // all been seen; the returned boolean is ignored, so the walk-through continues either
        // way.
        ScannerDevice.rangeUntil(() -> seen.containsAll(List.of("forwarded", "region", UUID + ":1:101")), UUID, 1, 101, -58);
        scanner.stopRanging("gate");
        scanner.stopMonitoring("gate");

        GeofenceHelper geofences = new GeofenceHelper(app);
        // A 300 m circle: 0.001 degrees of latitude is about 111 m, so 22.640 lies about 111 m
        // north of the centre, inside the circle, and 22.650 lies about 1.2 km north, outside it.
        geofences.addGeofence(new Geofence("terminal3", 22.639, 113.811, 300));
        print("geofence terminal3 added; device moves in");
        ScannerDevice.moveTo(22.640, 113.811);
        // Geofence notifications are looked up by the identifier's hashCode, so the same id shows
        // the enter and then the exit notification.
        printNotification(app, "terminal3".hashCode());
        print("device moves out");
        ScannerDevice.moveTo(22.650, 113.811);
        printNotification(app, "terminal3".hashCode());
        geofences.removeGeofence("terminal3");
        // The exit notification is cancelled by hand, so the last check shows only whether
        // re-entering the removed geofence posts anything new.
        NotificationHelper.cancelNotification(app, "terminal3".hashCode());
        print("geofence removed; device moves in");
        ScannerDevice.moveTo(22.640, 113.811);
        printNotification(app, "terminal3".hashCode());

        // The arguments are id, channel id, context, text, title and ongoing, as the notification
        // test's assertions confirm; true makes the notification ongoing.
        NotificationHelper.showNotification(7, "dorrelia_scanner", app, "Gate 12 is boarding", "Boarding", true);
        printNotification(app, 7);
        NotificationHelper.cancelNotification(app, 7);
        printNotification(app, 7);

        // stopScanner only records a stop request; destroying the controller runs the service's
        // shutdown, after which the shadow reports whether foreground mode was ended.
        ScannerServiceController.companion.stopScanner(app);
        print("stop asked for " + shadowOf(app).getNextStoppedService().getAction());
        service.destroy();
        print("service stopped, foreground removed: " + shadowOf(service.get()).isForegroundStopped());
    }
}
