/*
 * Posts a notification from code that has no Context of its own, relying on the shared
 * Constants.appContext. A "chat" type opens PlatformMessagesActivity on tap, and any other type
 * opens the login screen. It returns true once notify is called, and false if appContext is null
 * or any exception is thrown and printed, such as one from a null type.
 */
package es.meldatra.geogestion.utils;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import es.talbetro.mycompany.R;
import es.meldatra.geogestion.comunications.PlatformMessagesActivity;
import es.meldatra.geogestion.login.APLLoginActivity;

public final class NotificationUtils {

    public static boolean createNotification(final String msg, final String type) {
        try {
            if(Constants.appContext != null) {
                Intent intent;
                if(type.equals("chat")){
                    intent = new Intent(Constants.appContext, PlatformMessagesActivity.class);
                }else {
                    intent = new Intent(Constants.appContext, APLLoginActivity.class);
                }

                NotificationManager notificationManager = (NotificationManager) Constants.appContext.getSystemService(Context.NOTIFICATION_SERVICE);
                // The request code comes from Utils.randInt so that separate calls don't share a
                // PendingIntent.
                PendingIntent pendingIntent = PendingIntent.getActivity(Constants.appContext, Utils.randInt(1,10000), intent, Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE : PendingIntent.FLAG_UPDATE_CURRENT);

                //canal de notificaciones
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    // Android 8 (O) and later need the "channel_01" channel before posting; the
                    // same id is used in MyFirebaseMessagingService, so both post to one channel.
                    CharSequence name = Constants.appContext.getString(R.string.app_name);
                    NotificationChannel mChannel = new NotificationChannel("channel_01", name, NotificationManager.IMPORTANCE_HIGH);
                    notificationManager.createNotificationChannel(mChannel);
                }

                NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(Constants.appContext, "channel_01")
                        .setSmallIcon(R.drawable.icon_notif)
                        .setContentTitle(Constants.appContext.getString(R.string.app_name))
                        .setAutoCancel(true)
                        .setDefaults(Notification.DEFAULT_ALL)
                        .setStyle(new NotificationCompat.BigTextStyle().bigText(msg))
                        .setContentText(msg)
                        .setPriority(NotificationCompat.PRIORITY_MAX)
                        .setContentIntent(pendingIntent);

                // A random notification id means repeated calls usually stack as separate
                // notifications, unlike the fixed 1002 in MyFirebaseMessagingService.
                notificationManager.notify(Utils.randInt(1,30000), notificationBuilder.build());
                return true;
            }
        }catch (Exception ex){
            System.out.println(ex);
        }
        return false;
    }
}
