/*
 * Wraps one Context and turns each id and data map into a broadcast.
 */
package com.dorrelia.scanner.helpers;

import android.content.Context;
import android.content.Intent;

import java.util.HashMap;

/**
 * Hands each beacon that BeaconHelper lets through to the plugin: a broadcast within this app with
 * action ACTION, extras "id" and "data".
 */
public final class BeaconSender {
   public static final String ACTION = "com.dorrelia.scanner.BEACON";
   private final Context context;

   public BeaconSender(Context context) {
      this.context = context;
   }

   public final void send(String id, HashMap<String, Object> data) {
      Intent intent = new Intent(ACTION);
      // Setting the package limits delivery to receivers of this app; the HashMap goes in as a
      // Serializable extra.
      intent.setPackage(this.context.getPackageName());
      intent.putExtra("id", id);
      intent.putExtra("data", data);
      this.context.sendBroadcast(intent);
   }
}
