/*
 * Starts and stops the background scanner service through an implicit intent that is limited to
 * this app's package and carries the BACKGROUND_SCANNER action. Both methods live on the Companion
 * and are reached through the static companion field.
 */
package com.dorrelia.scanner.helpers;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class ScannerServiceController {
   public static final ScannerServiceController.Companion companion = new ScannerServiceController.Companion(null);

   public static final class Companion {
      private Companion() {
      }

      public final void stopScanner(Context context) {
         Intrinsics.checkNotNullParameter(context, "context");
         Intent intent = new Intent();
         intent.setPackage(context.getPackageName());
         intent.setAction("com.dorrelia.scanner.BACKGROUND_SCANNER");
         context.stopService(intent);
      }

      public final void startScanner(Context context, Bundle bundle) {
         Intrinsics.checkNotNullParameter(context, "context");
         Intrinsics.checkNotNullParameter(bundle, "bundle");
         Intent intent = new Intent();
         intent.setPackage(context.getPackageName());
         intent.setAction("com.dorrelia.scanner.BACKGROUND_SCANNER");
         // The caller's bundle goes to the service as intent extras.
         intent.putExtras(bundle);
         // From API 26 the service is started as a foreground service, so it must call
         // startForeground within the system's time limit.
         if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(intent);
         } else {
            context.startService(intent);
         }

      }

      /**
       * The marker argument is ignored; it only reaches the private constructor.
       */
      public Companion(DefaultConstructorMarker constructorMarker) {
         this();
      }
   }
}
