/*
 * Runs the device-side steps: network, location, geocoder, share responses, Bluetooth, iBeacons
 * and sensors, each set through Robolectric shadows or posted events. run returns false for any
 * other word, so AppDriver.step can reject it. The heard list and hearing are static and outlive
 * one AppDriver. The beacon loop is tied to one driver and stops itself once another driver starts
 * hearing. Sensor input goes through sense, which adds the sensor when it is missing.
 */
package com.example.sz_airport;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.TimeUnit;
import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

/** The start's steps that play the device's part (settings, radios, sensors, location) through Robolectric's shadows. */
final class DeviceSteps {
    /** The BLE advertisements the phone hears (the beacons step), reported every 500 ms to the running scans. */
    private static final List<ScanResult> heard = new ArrayList<>();
    /**
     * The driver whose beacon loop is running. A later driver starts its own loop, and the older
     * loop ends at its next tick.
     */
    private static AppDriver hearing;

    private DeviceSteps() {
    }

    /** Runs the step; false when it is not a device step. */
    static boolean run(AppDriver app, String step, String args) throws Exception {
        Context ctx = app.app();
        // Whitespace-split arguments; the gps, places and wechat steps read them by position.
        String[] a = args.split("\\s+");
        switch (step) {
            case "wifi": {
                // wifi off | wifi on | wifi SSID (on and connected to that network)
                WifiManager wifi = (WifiManager) ctx.getSystemService(Context.WIFI_SERVICE);
                // Only "off" turns Wi-Fi off, and only "on" leaves it on without a network. Any
                // other text is taken as the SSID to connect to, for example "wifi Lounge".
                wifi.setWifiEnabled(!args.equals("off"));
                boolean connected = !args.equals("off") && !args.equals("on");
                if (connected) {
                    WifiInfo info = ShadowWifiInfo.newInstance();
                    shadowOf(info).setSSID(args);
                    shadowOf(wifi).setConnectionInfo(info);
                }
                ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
                shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                        connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                        ConnectivityManager.TYPE_WIFI, 0, true,
                        connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
                return true;
            }
            case "providers": {
                // providers gps,network | providers none: the location providers switched on
                LocationManager lm = (LocationManager) ctx.getSystemService(Context.LOCATION_SERVICE);
                for (String p : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
                    // Tested with contains, so "providers gps,network" enables both; "none" or any
                    // other text without those names disables both.
                    shadowOf(lm).setProviderEnabled(p, args.contains(p));
                }
                return true;
            }
            case "allow-installs":
                // The user allows this app to install apps (the unknown-sources setting).
                shadowOf(ctx.getPackageManager()).setCanRequestPackageInstalls(true);
                return true;
            case "gps": {
                // A fix from the GPS receiver.
                Location fix = new Location(LocationManager.GPS_PROVIDER);
                fix.setLatitude(Double.parseDouble(a[0]));
                fix.setLongitude(Double.parseDouble(a[1]));
                // Each fix has a fixed 5 m accuracy and the current wall and elapsed times, so
                // readers that discard stale fixes accept it.
                fix.setAccuracy(5);
                fix.setTime(System.currentTimeMillis());
                fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
                shadowOf((LocationManager) app.app().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
                return true;
            }
            case "places": {
                // What the geocoder knows: places named a[3..] at a[0],a[1] in city a[2] (the city alone without names).
                DeviceGeocoder.places.clear();
                // Creates at least one address. For example, "places 1.5 2.5 CityA A B" gives two
                // addresses named A and B, while "places 1.5 2.5 CityA" gives one address with no
                // feature name.
                for (int i = 3; i < Math.max(a.length, 4); i++) {
                    Address p = new Address(Locale.getDefault());
                    p.setLatitude(Double.parseDouble(a[0]));
                    p.setLongitude(Double.parseDouble(a[1]));
                    p.setLocality(a[2]);
                    p.setFeatureName(i < a.length ? a[i] : null);
                    DeviceGeocoder.places.add(p);
                }
                return true;
            }
            case "wechat": {
                // WeChat answers a share with that errCode, sending its response to the app's
                // WXEntryActivity through the SDK's message channel.
                SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
                resp.errCode = Integer.parseInt(a[0]);
                MMessageActV2.Args msg = new MMessageActV2.Args();
                msg.targetPkgName = app.app().getPackageName();
                msg.content = "weixin://sendresp";
                msg.bundle = new Bundle();
                // The response's fields are written into the bundle, which is sent through the
                // SDK's own send call, so the app's entry activity gets it as a real response.
                resp.toBundle(msg.bundle);
                msg.bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
                MMessageActV2.send(app.app(), msg);
                return true;
            }
            case "bluetooth": {
                // bluetooth off | bluetooth on: the user switches Bluetooth
                boolean on = args.equals("on");
                BluetoothAdapter bt = ((BluetoothManager) ctx.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
                // The state and broadcast change only when the switch actually flips, so
                // "bluetooth on" while Bluetooth is already on sends nothing.
                if (bt.isEnabled() != on) {
                    shadowOf(bt).setEnabled(on);
                    ctx.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE,
                            on ? BluetoothAdapter.STATE_ON : BluetoothAdapter.STATE_OFF));
                }
                return true;
            }
            case "beacons": {
                // beacons [{"uuid":…,"major":…,"minor":…,"rssi":…},…]: the iBeacons the phone hears from now on ([] none);
                // Bluetooth switched on
                run(app, "bluetooth", "on");
                BluetoothAdapter bt = ((BluetoothManager) ctx.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
                // The new list replaces the old one entirely, so "beacons []" silences all beacons
                // while the loop keeps running.
                heard.clear();
                JSONArray list = new JSONArray(args);
                for (int i = 0; i < list.length(); i++) {
                    JSONObject b = list.getJSONObject(i);
                    UUID uuid = UUID.fromString(b.getString("uuid"));
                    int major = b.getInt("major"), minor = b.getInt("minor");
                    // flags, then Apple's manufacturer data: 0x02 0x15, UUID, major, minor, power at 1 m
                    ByteBuffer adv = ByteBuffer.allocate(30).put(new byte[]{2, 1, 6, 0x1A, (byte) 0xFF, 0x4C, 0, 2, 0x15})
                            .putLong(uuid.getMostSignificantBits()).putLong(uuid.getLeastSignificantBits())
                            .putShort((short) major).putShort((short) minor).put((byte) -59);
                    int h = uuid.hashCode();
                    // Builds a device address from the UUID hash's low two bytes and the major and
                    // minor values. Major 1 and minor 2 end in 00:01:00:02, so each beacon keeps a
                    // stable device.
                    String mac = String.format("%02X:%02X:%02X:%02X:%02X:%02X", (h >> 8) & 0xFF, h & 0xFF,
                            major >> 8 & 0xFF, major & 0xFF, minor >> 8 & 0xFF, minor & 0xFF);
                    heard.add(new ScanResult(bt.getRemoteDevice(mac), ScanRecord.parseFromBytes(adv.array()),
                            b.getInt("rssi"), SystemClock.elapsedRealtimeNanos()));
                }
                // The loop starts only once per driver; later beacons steps just replace heard,
                // which the running loop reads on each tick.
                if (hearing != app) {
                    hearing = app;
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            // Stops the loop once another driver has taken over, because it does
                            // not post itself again.
                            if (hearing != app) return;
                            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
                            if (adapter.isEnabled() && adapter.getBluetoothLeScanner() != null) {
                                for (ScanCallback c : shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks()) {
                                    for (ScanResult r : heard) c.onScanResult(1, r);
                                }
                            }
                            // Posts itself again 500 ms later, so results repeat for as long as
                            // the main looper is idled, even when Bluetooth is off or no scan is
                            // running.
                            new Handler(Looper.getMainLooper()).postDelayed(this, 500);
                        }
                    });
                }
                return true;
            }
            case "heading": {
                // heading DEG: the phone lies flat, its top pointing DEG degrees clockwise from magnetic north
                // (a hair over DEG: the heading's readers truncate it to whole degrees)
                double rad = Math.toRadians(Double.parseDouble(args) + 0.01);
                // as a stream of readings, so that readers which low-pass filter them (the AR screens) settle
                for (int i = 0; i < 150; i++) {
                    sense(ctx, Sensor.TYPE_ACCELEROMETER, 0, 0, 9.81f);
                    // Gravity is on z, and the horizontal field turns with the heading. At 90
                    // degrees, x is about -30 and y about 0; at 0 degrees, x is 0 and y is 30.
                    sense(ctx, Sensor.TYPE_MAGNETIC_FIELD, (float) (-30 * Math.sin(rad)), (float) (30 * Math.cos(rad)), -40);
                }
                return true;
            }
            case "steps": {
                // steps N: the user walks N steps, the accelerometer showing one swing a step (675 ms each)
                float[] swing = {9.8f, 11.5f, 13.5f, 15f, 12f, 9.8f, 8f, 7.5f, 9.8f};
                // the first swing only starts the step clock of the step counter
                for (int i = 0; i <= Integer.parseInt(args); i++) {
                    for (float g : swing) {
                        sense(ctx, Sensor.TYPE_ACCELEROMETER, 0, 0, g);
                        Thread.sleep(75); // the step counter times steps by the wall clock
                        // The simulated clock advances 75 ms per sample as the real clock does, so
                        // 9 samples make the 675 ms swing on both clocks.
                        ShadowLooper.idleMainLooper(75, TimeUnit.MILLISECONDS);
                    }
                }
                return true;
            }
            default:
                return false;
        }
    }

    /** The phone's sensor of that type (added to the device when missing) reports those values to its listeners. */
    private static void sense(Context ctx, int type, float... values) {
        SensorManager sm = (SensorManager) ctx.getSystemService(Context.SENSOR_SERVICE);
        Sensor sensor = sm.getDefaultSensor(type);
        // Sensors missing from the device are added, so any sensor type can be driven.
        if (sensor == null) shadowOf(sm).addSensor(sensor = ShadowSensor.newInstance(type));
        shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(sensor).setValues(values)
                .setTimestamp(SystemClock.elapsedRealtimeNanos()).build());
    }
}
