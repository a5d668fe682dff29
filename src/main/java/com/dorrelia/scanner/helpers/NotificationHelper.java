/*
 * Static helpers that post and cancel notifications. showNotification makes sure the channel
 * exists, builds a notification that opens a VIEW activity when tapped, can mark it ongoing, and
 * posts it under the given id or a random one. cancelNotification removes a notification by that
 * same id.
 */
package com.dorrelia.scanner.helpers;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import app.resources.DrawableRes;

import java.util.Random;

public class NotificationHelper {
   public static void cancelNotification(Context context, int notificationId) {
      NotificationManagerCompat.from(context).cancel(notificationId);
   }

   /**
    * Channels exist only from API 26, so older versions skip this step. The channel's name and
    * description are both the channelId.
    */
   static void createChannel(Context context, String channelId) {
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
         NotificationChannel channel = new NotificationChannel(channelId, channelId, NotificationManager.IMPORTANCE_DEFAULT);
         channel.setDescription(channelId);
         context.getSystemService(NotificationManager.class).createNotificationChannel(channel);
      }

   }

   public static void showNotification(Integer notificationId, String channelId, Context context, String message, String title, boolean onGoing) {
      Integer id = notificationId;
      // A null id is replaced by a random int that is not returned, so the caller cannot later
      // pass it to cancelNotification.
      if (notificationId == null) {
         id = (new Random()).nextInt();
      }

      // Runs before every post so that the channel already exists the first time it is used.
      createChannel(context, channelId);
      PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, new Intent("android.intent.action.VIEW"), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
      NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId);
      builder.setAutoCancel(true);
      builder.setContentText(message);
      builder.setContentTitle(title);
      builder.setContentIntent(pendingIntent);
      builder.setSmallIcon(DrawableRes.skel_logo);
      builder.setWhen(System.currentTimeMillis());
      builder.setPriority(NotificationCompat.PRIORITY_DEFAULT);
      NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
      bigTextStyle.setBigContentTitle(title);
      builder.setStyle(bigTextStyle);
      NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
      Notification notification = builder.build();
      if (onGoing) {
         // The flags are set on the built Notification, so they come after build(). Together they
         // keep the notification from being swiped away or removed by clear-all.
         notification.flags |= Notification.FLAG_ONGOING_EVENT | Notification.FLAG_NO_CLEAR;
      }
      notificationManager.notify(id, notification);
   }
}
