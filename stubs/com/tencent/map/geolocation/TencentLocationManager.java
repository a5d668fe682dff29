// Stand-in for the Tencent location SDK (served only with an Android-native library that does not
// load here), built on the device's LocationManager (updates at the request's interval) and
// Geocoder (city and nearby places).
package com.tencent.map.geolocation;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public final class TencentLocationManager {
    /** Location permission is missing. */
    public static final int ERROR_PERMISSION = 1;
    /** No location provider is enabled. */
    public static final int ERROR_NO_PROVIDER = 2;

    private static TencentLocationManager instance;

    private final Context context;
    private final LocationManager manager;
    private final Map<TencentLocationListener, LocationListener> active = new HashMap<>();

    private TencentLocationManager(Context context) {
        this.context = context.getApplicationContext();
        this.manager = (LocationManager) this.context.getSystemService(Context.LOCATION_SERVICE);
    }

    public static synchronized TencentLocationManager getInstance(Context context) {
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new TencentLocationManager(context);
        }
        return instance;
    }

    /** Starts updates for the listener; 0 when they will come, else an error code. */
    public int requestLocationUpdates(TencentLocationRequest request, final TencentLocationListener listener) {
        if (context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && context.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return ERROR_PERMISSION;
        }
        List<String> providers = new ArrayList<>();
        for (String p : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            if (manager.isProviderEnabled(p)) providers.add(p);
        }
        if (providers.isEmpty()) return ERROR_NO_PROVIDER;
        removeUpdates(listener);
        final int level = request.getRequestLevel();
        LocationListener l = location -> listener.onLocationChanged(describe(location, level), TencentLocation.ERROR_OK, "OK");
        active.put(listener, l);
        for (String p : providers) {
            manager.requestLocationUpdates(p, request.getInterval(), 0f, l, Looper.getMainLooper());
        }
        return 0;
    }

    public void removeUpdates(TencentLocationListener listener) {
        LocationListener l = active.remove(listener);
        if (l != null) manager.removeUpdates(l);
    }

    private TencentLocation describe(Location location, int level) {
        String city = null;
        List<TencentPoi> pois = new ArrayList<>();
        if (level >= TencentLocationRequest.REQUEST_LEVEL_ADMIN_AREA) {
            try {
                List<Address> found = new Geocoder(context, Locale.getDefault())
                        .getFromLocation(location.getLatitude(), location.getLongitude(), 10);
                if (found != null) {
                    for (Address a : found) {
                        if (city == null) city = a.getLocality() != null ? a.getLocality() : a.getAdminArea();
                        if (level >= TencentLocationRequest.REQUEST_LEVEL_POI && a.getFeatureName() != null) {
                            // Here the uid is built from the place's coordinates and name, so it
                            // stays the same only while both stay the same; in the SDK it is the
                            // place's identifier in Tencent's own data.
                            String uid = Long.toHexString(Double.doubleToLongBits(a.getLatitude()) * 31
                                    + Double.doubleToLongBits(a.getLongitude()) + a.getFeatureName().hashCode());
                            pois.add(new TencentPoi(uid, a.getFeatureName()));
                        }
                    }
                }
            } catch (java.io.IOException e) {
                // No geocoder answer: the fix keeps its coordinates only.
            }
        }
        return new TencentLocation(location.getLatitude(), location.getLongitude(), city, pois);
    }
}
