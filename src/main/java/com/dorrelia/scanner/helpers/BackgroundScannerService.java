/*
 * Each start rebuilds the ongoing notification from the start extras and promotes the service to
 * the foreground. Only the first start creates the helper and the scanner and begins ranging.
 * Later starts can change only the notification and the throttle, and destruction stops ranging
 * and removes the notification.
 */
package com.dorrelia.scanner.helpers;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

import app.resources.DrawableRes;

import com.beacon.sdk.model.IBeacon;

import org.altbeacon.beacon.Region;

import java.util.ArrayList;

/**
 * The background scanner that ScannerServiceController starts and stops by the action
 * com.dorrelia.scanner.BACKGROUND_SCANNER: a foreground service with an ongoing notification on
 * the "dorrelia_scanner" channel that ranges the "background" region and forwards every beacon
 * through an enabled BeaconHelper. The start bundle may hold "title" and "message" (the
 * notification) and "throttleMillis".
 */
public class BackgroundScannerService extends Service {
   public static final int NOTIFICATION_ID = 1;
   public static final String CHANNEL_ID = "dorrelia_scanner";
   private BeaconScanner scanner;
   private BeaconHelper beaconHelper;

   @Override
   public int onStartCommand(Intent intent, int flags, int startId) {
      // A sticky restart can deliver a null intent; the empty bundle used then leaves the title
      // and message null.
      Bundle extras = intent != null && intent.getExtras() != null ? intent.getExtras() : new Bundle();
      NotificationHelper.createChannel(this, CHANNEL_ID);
      Notification notification = new NotificationCompat.Builder(this, CHANNEL_ID)
              .setSmallIcon(DrawableRes.skel_logo)
              .setContentTitle(extras.getString("title"))
              .setContentText(extras.getString("message"))
              .setOngoing(true)
              .build();
      startForeground(NOTIFICATION_ID, notification);
      // The scanner, the helper and the region registration exist once per service instance, so
      // repeated starts don't range twice.
      if (scanner == null) {
         beaconHelper = new BeaconHelper(this);
         beaconHelper.setEnabled(true);
         scanner = new BeaconScanner(this);
         scanner.registerCallback("background", new BeaconScanner.BeaconListener() {
            @Override
            public void onBeaconsScanned(ArrayList<IBeacon> beacons) {
               for (IBeacon beacon : beacons) beaconHelper.onBeaconFound(beacon);
            }

            @Override
            public void onRegionChanged(Region region) {
            }
         });
         scanner.startRanging("background");
      }
      // The throttle is applied on any start that carries it, so a later start can change it;
      // without the key the helper keeps its current value.
      if (extras.containsKey("throttleMillis")) beaconHelper.setThrottleMillis(extras.getInt("throttleMillis"));
      // START_STICKY asks the system to recreate the service after it is killed, which is why a
      // null intent is handled above.
      return START_STICKY;
   }

   @Override
   public void onDestroy() {
      if (scanner != null) scanner.stopRanging("background");
      stopForeground(true);
      super.onDestroy();
   }

   @Override
   public IBinder onBind(Intent intent) {
      return null;
   }
}
