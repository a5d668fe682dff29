// Stand-in for play-services-location's LocationServices (only getGeofencingClient): the library's
// own client hands geofencing to the Google Play services app over IPC, and that app is not on this
// device (its task fails with "API unavailable"). This class replaces the library's one in the
// build; the rest of play-services-location (Geofence, GeofencingRequest, GeofencingEvent) stays
// real. The client it returns does the app's part here: it watches the device's location
// (LocationManager, GPS and network providers) and, when the device enters or leaves a registered
// geofence, sends that geofence's PendingIntent filled in with the extras GeofencingEvent reads.
package com.google.android.gms.location;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;
import android.os.Parcel;
import android.os.Parcelable;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.internal.ApiKey;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class LocationServices {
    private static Client client;

    private LocationServices() {
    }

    /** One client a process, as the registered geofences live in one place on a device. */
    public static synchronized GeofencingClient getGeofencingClient(Context context) {
        Context app = context.getApplicationContext();
        if (client == null || client.context != app) client = new Client(app);
        return client;
    }

    private static final class Fence {
        Geofence geofence;
        PendingIntent intent;
        int initialTrigger;
        Boolean inside;
    }

    private static final class Client implements GeofencingClient, LocationListener {
        final Context context;
        final LocationManager locationManager;
        final Map<String, Fence> fences = new LinkedHashMap<>();
        boolean listening;

        Client(Context context) {
            this.context = context;
            this.locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        }

        @Override
        public Task<Void> addGeofences(GeofencingRequest request, PendingIntent intent) {
            try {
                if (!listening) {
                    for (String p : new String[] {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
                        if (locationManager.getAllProviders().contains(p)) locationManager.requestLocationUpdates(p, 0, 0, this, Looper.getMainLooper());
                    }
                    listening = true;
                }
            } catch (SecurityException e) {
                return Tasks.forException(e);
            }
            for (Geofence g : request.getGeofences()) {
                Fence old = fences.get(g.getRequestId());
                Fence f = new Fence();
                f.geofence = g;
                f.intent = intent;
                // Only the initial trigger and the transition types are taken from the request.
                // The geofence's expiration and loitering delay are ignored, so a fence stays here
                // until it is removed, whereas Google Play services drops a fence once it expires.
                f.initialTrigger = request.getInitialTrigger();
                // Adding an id again replaces the geofence; where the device stood stays known.
                f.inside = old == null ? null : old.inside;
                fences.put(g.getRequestId(), f);
            }
            Location last = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            if (last != null) onLocationChanged(last);
            return Tasks.forResult(null);
        }

        @Override
        public Task<Void> removeGeofences(List<String> ids) {
            fences.keySet().removeAll(ids);
            stopIfEmpty();
            return Tasks.forResult(null);
        }

        @Override
        public Task<Void> removeGeofences(PendingIntent intent) {
            for (Iterator<Fence> it = fences.values().iterator(); it.hasNext(); ) {
                if (it.next().intent.equals(intent)) it.remove();
            }
            stopIfEmpty();
            return Tasks.forResult(null);
        }

        private void stopIfEmpty() {
            if (fences.isEmpty() && listening) {
                locationManager.removeUpdates(this);
                listening = false;
            }
        }

        @Override
        public ApiKey<Api.ApiOptions.NoOptions> getApiKey() {
            // Returns null here, whereas the library's own clients return a non-null ApiKey.
            return null;
        }

        @Override
        public void onLocationChanged(Location location) {
            for (Fence f : new ArrayList<>(fences.values())) {
                float[] distance = new float[1];
                Location.distanceBetween(location.getLatitude(), location.getLongitude(),
                        f.geofence.getLatitude(), f.geofence.getLongitude(), distance);
                boolean inside = distance[0] <= f.geofence.getRadius();
                // Only enter and exit are ever sent. Google Play services also sends
                // GEOFENCE_TRANSITION_DWELL after the loitering delay, so a fence that asks only
                // for dwell gets nothing here.
                int transition = inside ? Geofence.GEOFENCE_TRANSITION_ENTER : Geofence.GEOFENCE_TRANSITION_EXIT;
                // The first fix reports only what the initial trigger asks for (its bits match the
                // transitions'); later fixes report each crossing.
                boolean report = f.inside == null ? (f.initialTrigger & transition) != 0 : f.inside != inside;
                f.inside = inside;
                if (report && (f.geofence.getTransitionTypes() & transition) != 0) send(f, transition, location);
            }
        }

        private void send(Fence f, int transition, Location location) {
            Parcel parcel = Parcel.obtain();
            ((Parcelable) f.geofence).writeToParcel(parcel, 0);
            ArrayList<byte[]> list = new ArrayList<>();
            list.add(parcel.marshall());
            parcel.recycle();
            Intent fillIn = new Intent();
            fillIn.putExtra("com.google.android.location.intent.extra.transition", transition);
            fillIn.putExtra("com.google.android.location.intent.extra.geofence_list", list);
            fillIn.putExtra("com.google.android.location.intent.extra.triggering_location", location);
            try {
                f.intent.send(context, 0, fillIn);
            } catch (PendingIntent.CanceledException e) {
                fences.remove(f.geofence.getRequestId());
            }
        }
    }
}
