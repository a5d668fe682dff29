package com.dorrelia.scanner.helpers;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.beacon.sdk.model.Geofence;

import com.google.android.gms.location.GeofencingClient;
import com.google.android.gms.location.GeofencingRequest;
import com.google.android.gms.location.LocationServices;

import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;

/**
 * Wraps GeofencingClient. Every geofence added is kept in geofenceList (getGeofencingRequest), and
 * each addGeofence submits its geofence alone, with a PendingIntent of its own.
 */
public final class GeofenceHelper {
   private Context context;
   private GeofencingClient geofencingClient;
   private ArrayList<com.google.android.gms.location.Geofence> geofenceList;

   public GeofenceHelper(Context context) {
      super();
      Intrinsics.checkNotNullParameter(context, "context");
      this.context = context;
      GeofencingClient client = LocationServices.getGeofencingClient(this.context);
      Intrinsics.checkNotNullExpressionValue(client, "LocationServices.getGeofencingClient(context)");
      this.geofencingClient = client;
      this.geofenceList = new ArrayList<>();
   }

   private final PendingIntent getPendingIntent(Geofence geofenceObject) {
      Intent intent = new Intent();
      intent.setPackage(this.context.getPackageName());
      intent.setAction("io.dorrelia.geofence");
      Bundle bundle = new Bundle();
      bundle.putSerializable("geofence", geofenceObject.toSerializable());
      intent.putExtras(bundle);
      // Each geofence has its own request code (its identifier's hash), so its PendingIntent
      // carries its own "geofence" extra; adding the same identifier again updates that extra.
      PendingIntent broadcast = PendingIntent.getBroadcast(this.context, geofenceObject.getIdentifier().hashCode(), intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
      Intrinsics.checkNotNullExpressionValue(broadcast, "PendingIntent.getBroadca\u2026tent.FLAG_UPDATE_CURRENT)");
      return broadcast;
   }

   public final GeofencingRequest getGeofencingRequest() {
      GeofencingRequest.Builder builder = new GeofencingRequest.Builder();
      builder.setInitialTrigger(GeofencingRequest.INITIAL_TRIGGER_ENTER);
      builder.addGeofences(this.geofenceList);
      GeofencingRequest request = builder.build();
      Intrinsics.checkNotNullExpressionValue(request, "GeofencingRequest.Builde\u2026ceList)\n        }.build()");
      return request;
   }

   public final void addGeofence(Geofence geofenceObject) {
      Intrinsics.checkNotNullParameter(geofenceObject, "geofence");
      com.google.android.gms.location.Geofence geofence = (new com.google.android.gms.location.Geofence.Builder()).setRequestId(geofenceObject.getIdentifier()).setCircularRegion(geofenceObject.getLatitude(), geofenceObject.getLongitude(), geofenceObject.getRadius()).setExpirationDuration(com.google.android.gms.location.Geofence.NEVER_EXPIRE).setTransitionTypes(com.google.android.gms.location.Geofence.GEOFENCE_TRANSITION_ENTER | com.google.android.gms.location.Geofence.GEOFENCE_TRANSITION_EXIT).build();
      this.geofenceList.add(geofence);
      // Only this geofence goes with its PendingIntent: resubmitting the others would hand them this one's.
      this.geofencingClient.addGeofences((new GeofencingRequest.Builder()).setInitialTrigger(GeofencingRequest.INITIAL_TRIGGER_ENTER).addGeofence(geofence).build(), this.getPendingIntent(geofenceObject));
   }

   /**
    * Also drops the geofence from geofenceList, so a later addGeofence does not send it again.
    */
   public final void removeGeofence(String identifier) {
      Intrinsics.checkNotNullParameter(identifier, "identifier");
      this.geofenceList.removeIf(geofence -> geofence.getRequestId().equals(identifier));
      ArrayList<String> identifiers = new ArrayList<>(1);
      identifiers.add(identifier);
      this.geofencingClient.removeGeofences(identifiers);
   }
}
