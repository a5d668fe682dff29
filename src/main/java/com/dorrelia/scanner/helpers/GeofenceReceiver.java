/*
 * Turns one geofencing broadcast into one notification per triggering geofence.
 */
package com.dorrelia.scanner.helpers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingEvent;

/**
 * Receives the geofence broadcast that GeofenceHelper registers (action io.dorrelia.geofence) and
 * shows, for each geofence entered or left, a notification on the "dorrelia_scanner" channel: the
 * geofence's identifier as title, "enter" or "exit" as text, the identifier's hash as id.
 */
public class GeofenceReceiver extends BroadcastReceiver {
   @Override
   public void onReceive(Context context, Intent intent) {
      GeofencingEvent event = GeofencingEvent.fromIntent(intent);
      // Missing events, error events and events without geofences produce no notification.
      if (event == null || event.hasError() || event.getTriggeringGeofences() == null) return;
      // Every transition other than enter, dwell included, is reported as exit.
      String transition = event.getGeofenceTransition() == Geofence.GEOFENCE_TRANSITION_ENTER ? "enter" : "exit";
      for (Geofence geofence : event.getTriggeringGeofences()) {
         String id = geofence.getRequestId();
         // Using the request id's hash as the notification id makes a later transition of the same
         // geofence replace its earlier notification.
         NotificationHelper.showNotification(id.hashCode(), BackgroundScannerService.CHANNEL_ID, context, transition, id, false);
      }
   }
}
