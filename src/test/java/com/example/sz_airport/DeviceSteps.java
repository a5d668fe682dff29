package com.example.sz_airport;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.SystemClock;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import java.util.Locale;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

/** The start's steps that play the device's part (settings, radios, sensors, location) through Robolectric's shadows. */
final class DeviceSteps {
    private DeviceSteps() {
    }

    /** Runs the step; false when it is not a device step. */
    static boolean run(AppDriver app, String step, String args) throws Exception {
        Context ctx = app.app();
        String[] a = args.split("\\s+");
        switch (step) {
            case "wifi": {
                // wifi off | wifi on | wifi SSID (on and connected to that network)
                WifiManager wifi = (WifiManager) ctx.getSystemService(Context.WIFI_SERVICE);
                wifi.setWifiEnabled(!args.equals("off"));
                boolean connected = !args.equals("off") && !args.equals("on");
                if (connected) {
                    WifiInfo info = ShadowWifiInfo.newInstance();
                    shadowOf(info).setSSID("\"" + args + "\"");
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
                fix.setAccuracy(5);
                fix.setTime(System.currentTimeMillis());
                fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
                shadowOf((LocationManager) app.app().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
                return true;
            }
            case "places": {
                // What the geocoder knows: places named a[3..] at a[0],a[1] in city a[2] (the city alone without names).
                DeviceGeocoder.places.clear();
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
                resp.toBundle(msg.bundle);
                msg.bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
                MMessageActV2.send(app.app(), msg);
                return true;
            }
            default:
                return false;
        }
    }
}
