/*
 * Forwards beacon sightings to a BeaconSender while enabled, at most once per beacon id per
 * throttle window. lastSeen maps each id to the time of its last send, and onBeaconFound checks
 * that time, sends, then records the current time. enabled starts false, so nothing is sent until
 * setEnabled(true) is called.
 */
package com.dorrelia.scanner.helpers;

import android.content.Context;

import com.beacon.sdk.model.IBeacon;

import kotlin.jvm.internal.Intrinsics;

import java.util.Date;
import java.util.HashMap;

public final class BeaconHelper {
   private BeaconSender beaconSender;
   private boolean enabled;
   private final HashMap<String, Long> lastSeen;
   private int throttleMillis;

    public BeaconHelper(Context context) {
        super();
        Intrinsics.checkNotNullParameter(context, "context");
        this.beaconSender = new BeaconSender(context);
        this.lastSeen = new HashMap<>();
        this.throttleMillis = 6000;
    }

    private boolean isThrottleExpired(Long lastSeenTime, int throttle) {
        if (lastSeenTime == null) return true;
        // With the default 6000 ms, a sighting 4000 ms after the last send returns false, while
        // one 6000 ms or more after it returns true.
        if (new Date().getTime() - lastSeenTime < throttle) {
            return false;
        } else {
            return true;
        }

    }

   public final void setThrottleMillis(int throttleMillis) {
      this.throttleMillis = throttleMillis;
   }

   public final void onBeaconFound(IBeacon iBeacon) {
      Intrinsics.checkNotNullParameter(iBeacon, "iBeacon");
      if(enabled) {
          if (isThrottleExpired(this.lastSeen.get(iBeacon.getId()), throttleMillis)) {
              this.beaconSender.send(iBeacon.getId(), iBeacon.getData());
              // The time is stored only after a send, so sightings that are skipped do not extend
              // the window.
              this.lastSeen.put(iBeacon.getId(), new Date().getTime());
          }
      }
   }

   public final void setEnabled(boolean enabled) {
      this.enabled = enabled;
   }

}
