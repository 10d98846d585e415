/*
 * Turns an alarm intent whose type_alarm is "pause_notification" into a high-priority
 * notification. The intent's pause_notification extra is the text, and tapping it opens
 * NavigationActivity through a task stack. A non-empty url_i, a null intent or any other type
 * leaves it doing nothing.
 */
package es.meldatra.geogestion.receiver;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;

import com.hypertrack.hyperlog.HyperLog;

import es.talbetro.mycompany.R;
import es.meldatra.geogestion.location.NavigationActivity;
import es.meldatra.geogestion.utils.Constants;
import es.meldatra.geogestion.utils.Utils;

public class TimerExpiredReceiver extends BroadcastReceiver {
    protected static final String TAG = "TimerExpiredReceiver";
    @Override
    public void onReceive(Context context, Intent intent) {

        Constants.appContext = context;
        // A non-empty url_i ends processing before the intent is even inspected.
        if (!Utils.getStringPrefs("url_i", "").isEmpty()) {
            return;
        }
        if (intent != null) {
            String type = intent.getStringExtra("type_alarm");
            if (type!=null && type.equals("pause_notification"))
            {

                String pause_notification = intent.getStringExtra("pause_notification");
                HyperLog.i(TAG,"PAUSE_NOTIFICATION");
                NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

                // Channels are required from O on; the builder below names channel_01, so that
                // channel must exist before notify is called.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    String name = context.getString(R.string.app_name);
                    NotificationChannel mChannel = new NotificationChannel("channel_01", name, NotificationManager.IMPORTANCE_HIGH);
                    mNotificationManager.createNotificationChannel(mChannel);
                }
                // BigTextStyle shows the full message when the notification is expanded, while
                // setContentText gives the collapsed one-line form.
                NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "channel_01")
                        .setSmallIcon(R.drawable.icon_notif)
                        .setContentTitle(context.getString(R.string.app_name))
                        .setAutoCancel(true)
                        .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS)
                        .setStyle(new NotificationCompat.BigTextStyle().bigText(pause_notification))
                        .setPriority(Notification.PRIORITY_MAX)
                        .setContentText(pause_notification);
                Intent navigationIntent = new Intent(context,NavigationActivity.class);
                TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
                // Adds the Intent that starts the Activity to the top of the stack
                stackBuilder.addNextIntent(navigationIntent);
                int flag;
                // FLAG_IMMUTABLE exists only from API 23 (M); below that, FLAG_UPDATE_CURRENT
                // alone updates the extras of a matching existing PendingIntent.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    flag = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
                } else {
                    flag = PendingIntent.FLAG_UPDATE_CURRENT;
                }
                // The fixed request code 0 means every alarm reuses the same PendingIntent slot.
                PendingIntent resultPendingIntent =
                        stackBuilder.getPendingIntent(
                                0,
                                flag
                        );
                builder.setContentIntent(resultPendingIntent);
                // With the fixed id 1, a new pause notification replaces one still showing instead
                // of stacking beside it.
                mNotificationManager.notify(1, builder.build());
            }
        }
    }
}
