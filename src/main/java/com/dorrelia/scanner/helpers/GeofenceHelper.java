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
      Intrinsics.b(context, "context");
      this.context = context;
      GeofencingClient client = LocationServices.b(this.context);
      Intrinsics.a(client, "LocationServices.getGeofencingClient(context)");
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
      PendingIntent broadcast = PendingIntent.getBroadcast(this.context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
      Intrinsics.a(broadcast, "PendingIntent.getBroadca\u2026tent.FLAG_UPDATE_CURRENT)");
      return broadcast;
   }

   public final GeofencingRequest getGeofencingRequest() {
      GeofencingRequest.Builder builder = new GeofencingRequest.Builder();
      builder.a(1);
      builder.a(this.geofenceList);
      GeofencingRequest request = builder.a();
      Intrinsics.a(request, "GeofencingRequest.Builde\u2026ceList)\n        }.build()");
      return request;
   }

   public final void addGeofence(Geofence geofenceObject) {
      Intrinsics.b(geofenceObject, "geofence");
      // Never expires (-1) and reports both enter and exit transitions (3)
      this.geofenceList.add((new com.google.android.gms.location.Geofence.Builder()).a(geofenceObject.getIdentifier()).a(geofenceObject.getLatitude(), geofenceObject.getLongitude(), geofenceObject.getRadius()).a(-1L).a(3).a());
      // Each call resubmits every geofence added so far in a single request.
      this.geofencingClient.a(this.getGeofencingRequest(), this.getPendingIntent(geofenceObject));
   }

   /**
    * geofenceList is left unchanged here, so a later addGeofence sends this identifier again.
    */
   public final void removeGeofence(String identifier) {
      Intrinsics.b(identifier, "identifier");
      ArrayList<String> identifiers = new ArrayList<>(1);
      identifiers.add(identifier);
      this.geofencingClient.a(identifiers);
   }
}
