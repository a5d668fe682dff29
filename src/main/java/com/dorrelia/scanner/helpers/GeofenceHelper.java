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
 * Wraps GeofencingClient. Every geofence added is kept in geofenceList, and each addGeofence
 * submits the whole list again.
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
      // Every geofence uses request code 0 and the same action and package. With
      // FLAG_UPDATE_CURRENT they therefore share one PendingIntent, whose "geofence" extra is
      // replaced by the most recent geofenceObject.
      PendingIntent broadcast = PendingIntent.getBroadcast(this.context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
      Intrinsics.checkNotNullExpressionValue(broadcast, "PendingIntent.getBroadca\u2026tent.FLAG_UPDATE_CURRENT)");
      return broadcast;
   }

   public final GeofencingRequest getGeofencingRequest() {
      GeofencingRequest.Builder builder = new GeofencingRequest.Builder();
      builder.setInitialTrigger(1);
      builder.addGeofences(this.geofenceList);
      GeofencingRequest request = builder.build();
      Intrinsics.checkNotNullExpressionValue(request, "GeofencingRequest.Builde\u2026ceList)\n        }.build()");
      return request;
   }

   public final void addGeofence(Geofence geofenceObject) {
      Intrinsics.checkNotNullParameter(geofenceObject, "geofence");
      // Never expires (-1) and reports both enter and exit transitions (3)
      this.geofenceList.add((new com.google.android.gms.location.Geofence.Builder()).setRequestId(geofenceObject.getIdentifier()).setCircularRegion(geofenceObject.getLatitude(), geofenceObject.getLongitude(), geofenceObject.getRadius()).setExpirationDuration(-1L).setTransitionTypes(3).build());
      // Each call resubmits every geofence added so far in a single request.
      this.geofencingClient.addGeofences(this.getGeofencingRequest(), this.getPendingIntent(geofenceObject));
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
