/*
 * Test helpers that stand in for the device's radio and GPS under Robolectric. setUp must run
 * first in each test: it resets altbeacon's singleton, grants the location, Bluetooth scan and
 * notification permissions, and declares BLE support. advertise builds one iBeacon scan record and
 * delivers it to every scan callback currently registered with the shadow BLE scanner. moveTo
 * feeds a GPS fix to the shadow LocationManager. run advances the main looper's clock so that
 * posted work and delayed scan cycles execute.
 */
package com.dorrelia.scanner.helpers;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import java.nio.ByteBuffer;
import java.time.Duration;
import java.util.UUID;
import java.util.function.BooleanSupplier;
import org.altbeacon.beacon.BeaconManager;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** The device's part for the scanner helpers, through Robolectric's shadows: permissions, BLE, advertisements, location. */
public final class ScannerDevice {
    private ScannerDevice() {
    }

    public static Application setUp() {
        // bindService creates and binds the real service (altbeacon's BeaconService).
        System.setProperty("robolectric.bindRealServices", "true");
        // altbeacon keeps its BeaconManager in a static; each Robolectric test has a new application.
        ReflectionHelpers.setStaticField(BeaconManager.class, "sInstance", null);
        Application app = RuntimeEnvironment.getApplication();
        // Granted on the shadow application, so permission checks in the code under test pass
        // without any prompt.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_BACKGROUND_LOCATION, Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.POST_NOTIFICATIONS);
        // Declaring BLE support lets code that checks for the feature go on to start scanning.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        return app;
    }

    /** One iBeacon advertisement (Apple company id, type 0x0215), handed to every running BLE scan. */
    public static void advertise(String uuid, int major, int minor, int rssi) {
        UUID u = UUID.fromString(uuid);
        // The 9 header bytes plus 16 UUID bytes, 2 major bytes, 2 minor bytes and 1 power byte
        // make the 30 allocated; the header's 26 is the length of everything after it.
        ByteBuffer b = ByteBuffer.allocate(30).put(new byte[] {2, 1, 6, 26, (byte) 0xff, 0x4c, 0, 2, 0x15});
        b.putLong(u.getMostSignificantBits()).putLong(u.getLeastSignificantBits());
        // Major and minor are written as big-endian 16-bit fields, so values above 65535 wrap
        // around; the last byte is fixed and is separate from the rssi reported with the result.
        b.putShort((short) major).putShort((short) minor).put((byte) -59);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // Every result comes from the same fixed device address; the caller's rssi is the only
        // reading that varies, and the timestamp comes from the shadowed clock.
        ScanResult result = new ScanResult(adapter.getRemoteDevice("00:11:22:33:44:55"), 1, 1, 0, 255, 127, rssi, 0,
                ScanRecord.parseFromBytes(b.array()), SystemClock.elapsedRealtimeNanos());
        // Only scans already started receive the result, so an advertisement sent before altbeacon
        // starts scanning is lost; this is why rangeUntil repeats it every round.
        for (ScanCallback cb : shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks()) {
            cb.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
        }
    }

    /** The device's GPS reports this position. */
    public static void moveTo(double latitude, double longitude) {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(latitude);
        l.setLongitude(longitude);
        l.setAccuracy(5);
        l.setTime(System.currentTimeMillis());
        l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).simulateLocation(l);
        // Idling the main looper for zero time runs whatever the simulated fix posted, so callers
        // see its effects when moveTo returns.
        run(0);
    }

    public static void run(long millis) {
        // Advances the main looper's clock by millis and runs every task due by then; 0 runs only
        // the tasks that are already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Advertises the beacon and runs the scan cycles (up to 40 s of device time) until done holds. */
    public static boolean rangeUntil(BooleanSupplier done, String uuid, int major, int minor, int rssi) throws InterruptedException {
        // At most 40 rounds, each advancing the looper by 1000 ms, which gives the 40 s bound; the
        // check before each round stops the loop as soon as done holds.
        for (int i = 0; i < 40 && !done.getAsBoolean(); i++) {
            advertise(uuid, major, minor, rssi);
            Thread.sleep(50); // altbeacon parses scans on its own threads
            run(1000);
        }
        // Checked again after the loop, so a condition met during the 40th round still counts as
        // success.
        return done.getAsBoolean();
    }
}
