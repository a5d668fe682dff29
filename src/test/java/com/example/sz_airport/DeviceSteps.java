package com.example.sz_airport;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

/** The start's steps that play the device's part (settings, radios, sensors, location) through Robolectric's shadows. */
final class DeviceSteps {
    private DeviceSteps() {
    }

    /** Runs the step; false when it is not a device step. */
    static boolean run(AppDriver app, String step, String args) throws Exception {
        Context ctx = app.app();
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
            default:
                return false;
        }
    }
}
