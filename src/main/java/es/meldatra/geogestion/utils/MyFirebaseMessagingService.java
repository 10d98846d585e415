/*
 * Handles Firebase Cloud Messaging callbacks for the app. A refreshed token is saved to
 * preferences, or, for a logged-in user, posted to the server and saved only once the server
 * accepts it. A data message is wrapped in a NotificationEvent and posted on the default EventBus.
 * The service registers itself on the bus only around that post, so if no other subscriber takes
 * the event, EventBus delivers a NoSubscriberEvent back to onEvent, which builds a system
 * notification. Both callbacks set Constants.appContext before any Utils preference call.
 */
package es.meldatra.geogestion.utils;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.hypertrack.hyperlog.HyperLog;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.NoSubscriberEvent;

import es.talbetro.mycompany.R;
import es.meldatra.geogestion.calendar.WorkCalendarActivity;
import es.meldatra.geogestion.comunications.DetailGroupChatActivity;
import es.meldatra.geogestion.comunications.PlatformMessagesActivity;
import es.meldatra.geogestion.entity.NotificationEvent;
import es.meldatra.geogestion.forms.HistFormsActivity;
import es.meldatra.geogestion.forms.WebViewFormActivity;
import es.meldatra.geogestion.gvitinerarios.GvItinerariesActivity;
import es.meldatra.geogestion.itinerarios.ItinerariesActivity;
import es.meldatra.geogestion.location.NavigationActivity;
import es.meldatra.geogestion.tasks.ListTasksActivity;
import es.meldatra.geogestion.tasks.TaskActivity;
import es.meldatra.geogestion.tasks.TaskDetailsChatActivity;
import es.meldatra.geogestion.ws.MySingleton;
import es.meldatra.geogestion.yo.ForumActivity;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import org.json.JSONObject;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "MyFirebaseMsgService";

    /**
     * Nuevo token
     */
    @Override
    public void onNewToken(String token) {
        // With a stored "url_i" preference the token is not reported or stored at all.
        super.onNewToken(token);
        HyperLog.e(TAG, "NEW_TOKEN:" + token);
        Log.e("NEW_TOKEN", token);
        Constants.appContext = getApplicationContext();
        if (Utils.getStringPrefs("url_i", "").isEmpty()) {
            sendRegistrationToServer(token);
        }
    }

    /**
     * A logged-in user's token is sent to the server only when it differs from the stored
     * registration_id, and only if the network is up; otherwise nothing is stored. Example: stored
     * "A", new token "B", logged in and online, so updatePushId(license, deviceId, "B") runs. A
     * user who is not logged in gets the token saved locally with no server call.
     */
    private void sendRegistrationToServer(String token) {
        String pushId = Utils.getStringPrefs("registration_id", "");
        boolean isLogged = Utils.getBooleanPrefs("isLogged", false);
        if (isLogged) {
            HyperLog.i(TAG, "pushId: " + pushId);
            HyperLog.i(TAG, "token: " + token);
            if (pushId.equalsIgnoreCase("") || !pushId.equals(token)) {
                HyperLog.i(TAG, "UPDATE_PUSH: " + token);
                if (Utils.isNetworkAvailable(this)) {
                    updatePushId(Utils.getStringPrefs("license", null), Utils.getStringPrefs(Constants.DEVICE_ID, ""), token);
                }
            }
        } else {
            storeRegistrationId(token);
        }
    }

    /**
     * Posts a JSON body {op, serial, imei, pushid} through the shared Volley queue, and the reply
     * is handled asynchronously. The token is stored only when the reply code is "0", so after a
     * failure the old registration_id stays and the next identical token still counts as new and
     * is sent again.
     */
    private void updatePushId(String serial, String imei, String pushid) {
        Map<String, String> parametros = new HashMap<>();
        parametros.put("op", "updatePushid");
        parametros.put("serial", serial);
        parametros.put("imei", imei);
        parametros.put("pushid", pushid);
        HyperLog.i(TAG, "parametros:" + parametros);
        // The URL_WS preference supplies the server base, with the literal used only when that
        // preference is absent.
        JsonObjectRequest jsArrayRequest = new JsonObjectRequest(Request.Method.POST, Utils.getStringPrefs("URL_WS", "https://push.example:8007") + "/mobileController.m2m", new JSONObject(parametros),
                response -> {
                    try {
                        // A reply without "code" makes getString throw, which is caught and logged
                        // below, and nothing is stored.
                        String code = response.getString("code");
                        if (code.equals("0")) {
                            storeRegistrationId(pushid);
                            HyperLog.i(TAG, "UPDATE_PUSH_ID: se ha actualizado correctamente");
                        } else {
                            HyperLog.i(TAG, "UPDATE_PUSH_ID: NO se ha actualizado pushID: " + response.get("text"));
                        }
                    } catch (Exception ex) {
                        HyperLog.e(TAG, "UPDATE_PUSH_ID: Exception: " + ex.getMessage());
                    }
                },
                error -> HyperLog.e(TAG, "VolleyError:updatePushId:" + error.getMessage()));

        // Añadir la petición a la cola
        MySingleton.getInstance(this.getApplicationContext()).addToRequestQueue(jsArrayRequest);
    }

    /**
     * The value saved here is what sendRegistrationToServer compares incoming tokens against.
     */
    private void storeRegistrationId(String token) {
        HyperLog.i(TAG, "PUSH_ID: " + token);
        Utils.setStringPrefs("registration_id", token);
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Constants.appContext = getApplicationContext();
        HyperLog.e(TAG, "From: " + remoteMessage.getFrom());
        // Only a data payload produces an event and a possible local notification; a
        // notification-only payload is just logged.
        if (remoteMessage.getData().size() > 0) {
            HyperLog.e(TAG, "Message data payload: " + remoteMessage.getData());
            final NotificationEvent notificationEvent = new NotificationEvent(remoteMessage.getData());
            //if the current activity has registered the aplication will receive the event
            if (!EventBus.getDefault().isRegistered(this)) {
                // Registering is what lets the NoSubscriberEvent for an unconsumed event reach
                // onEvent below.
                EventBus.getDefault().register(this);
            }
            // EventBus delivers to onEvent on the posting thread, so onEvent may already have run
            // and unregistered this service by the time post returns.
            EventBus.getDefault().post(notificationEvent);
            // The check is needed because onEvent may already have unregistered; if a subscriber
            // consumed the event, the service is still registered and is removed here.
            if (EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().unregister(this);
            }
        }

        if (remoteMessage.getNotification() != null) {
            HyperLog.e(TAG, "Message Notification Body: " + remoteMessage.getNotification().getBody());
        }
    }

    /**
     * Runs only when a posted event found no subscriber; originalEvent is the event that went
     * undelivered.
     */
    public void onEvent(NoSubscriberEvent event) {
        //cancels the subscription as the evento was not consumed
        EventBus.getDefault().unregister(this);
        //creates the local notification
        sendNotification((NotificationEvent) event.originalEvent);
    }

    /**
     * Picks the tap target by testing chatType first, then type, and the first match wins;
     * chatType, type and the id fields must be non-null because equals is called on them. Example:
     * chatType "" and type "itinerary" with date 0 match no branch and open NavigationActivity.
     */
    private void sendNotification(NotificationEvent notifEvent) {
        String msg = notifEvent.msg;
        String chatType = notifEvent.chatType;
        String forumId = notifEvent.forumId;
        String groupId = notifEvent.groupId;
        String groupName = notifEvent.groupName;
        String type = notifEvent.type;
        int op = notifEvent.op;
        int date = notifEvent.date;

        // This empty Intent is always replaced, because the final else covers every case the other
        // branches miss.
        Intent intent = new Intent();
        if (chatType.equals("forum")) {
            intent = new Intent(getApplication(), ForumActivity.class);
            if (!forumId.equals("")) {
                intent.putExtra("forumId", forumId);
            }
        } else if (chatType.equals("group")) {
            intent = new Intent(getApplication(), DetailGroupChatActivity.class);
            if (!groupId.equals("")) {
                intent.putExtra("groupId", groupId);
            }
            if (!groupName.equals("")) {
                intent.putExtra("groupName", groupName);
            }
        } else if (chatType.equals("personal")) {
            intent = new Intent(getApplication(), PlatformMessagesActivity.class);
        } else if (type.equals("itinerary") && date != 0) {
            // The "newGeo" preference decides which of the two itinerary screens opens.
            if (Utils.getBooleanPrefs("newGeo", false)) {
                intent = new Intent(getApplication(), GvItinerariesActivity.class);
            } else {
                intent = new Intent(getApplication(), ItinerariesActivity.class);
            }
            intent.putExtra("date", date);
            // Utils.getDiary runs when the notification is built, not when it is tapped, for
            // itinerary, massiveItinerary, task and massiveTask.
            Utils.getDiary(Utils.getStringPrefs("license", null), Utils.getStringPrefs(Constants.DEVICE_ID, ""));
        } else if (type.equals("massiveItinerary")) {
            if (Utils.getBooleanPrefs("newGeo", false)) {
                intent = new Intent(getApplication(), GvItinerariesActivity.class);
            } else {
                intent = new Intent(getApplication(), ItinerariesActivity.class);
            }
            Utils.getDiary(Utils.getStringPrefs("license", null), Utils.getStringPrefs(Constants.DEVICE_ID, ""));
        } else if (type.equals("calReq") && date != 0) {
            intent = new Intent(getApplication(), WorkCalendarActivity.class);
            intent.putExtra("date", date);
        } else if (type.equals("task")) {
            intent = new Intent(getApplication(), ListTasksActivity.class);
            Utils.getDiary(Utils.getStringPrefs("license", null), Utils.getStringPrefs(Constants.DEVICE_ID, ""));
        } else if (type.equals("massiveTask")) {
            intent = new Intent(getApplication(), ListTasksActivity.class);
            Utils.getDiary(Utils.getStringPrefs("license", null), Utils.getStringPrefs(Constants.DEVICE_ID, ""));
        } else if (type.equals("taskDetail")) {
            intent = new Intent(getApplication(), TaskDetailsChatActivity.class);
            intent.putExtra("taskId", notifEvent.id);
        } else if (type.equals("taskInfo")) {
            intent = new Intent(getApplication(), TaskActivity.class);
            intent.putExtra("taskId", notifEvent.id);
        } else if (type.equals("histForm")) {
            // A histForm with an id opens that form directly along with its survey and photo
            // flags; an empty id opens the history list instead.
            if (!notifEvent.id.equals("")) {
                intent = new Intent(getApplication(), WebViewFormActivity.class);
                intent.putExtra("histFormId", notifEvent.id);
                intent.putExtra("isSurvey", notifEvent.survey);
                intent.putExtra("denyFormPhoto", notifEvent.denyFormPhoto);
            } else {
                intent = new Intent(getApplication(), HistFormsActivity.class);
            }
        } else if (type.equals("form")) {
            intent = new Intent(getApplication(), WebViewFormActivity.class);
            intent.putExtra("formId", notifEvent.id);
            intent.putExtra("clientId", "generic");
        } else {
            intent = new Intent(getApplication(), NavigationActivity.class);
        }

        Random random = new Random();
        // Each PendingIntent gets a random request code so that it is not matched to an earlier
        // one; FLAG_IMMUTABLE exists only from API 23 (M), so older versions use
        // FLAG_UPDATE_CURRENT alone.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, random.nextInt(), intent, Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE : PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Android 8 (O) and later require a channel; the call repeats on every notification, and
        // the system keeps an existing channel with the same id.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence name = getString(R.string.app_name);
            NotificationChannel mChannel = new NotificationChannel("channel_01", name, NotificationManager.IMPORTANCE_HIGH);
            notificationManager.createNotificationChannel(mChannel);
        }
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        // From Android 8 (O) on, the channel's settings govern sound, lights and importance, so
        // setSound, setDefaults and setPriority affect only older versions.
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, "channel_01")
                .setSmallIcon(R.drawable.icon_notif)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(msg)
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setDefaults(Notification.DEFAULT_LIGHTS | Notification.DEFAULT_VIBRATE)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(msg))
                .setPriority(NotificationCompat.PRIORITY_MAX)
                .setContentIntent(pendingIntent);

        //Actions
        if (type.equals("task")) {
            // For a task notification with op 1, Accept, Refuse and Chat buttons are added, each
            // carrying its own action string and an "id" extra (not "taskId"), so the receiving
            // activity tells them apart by action.
            if (op == 1) {
                Intent acceptIntent = new Intent(this, ListTasksActivity.class);
                acceptIntent.setAction("ACTION_ACCEPT_TASK");
                acceptIntent.putExtra("id", notifEvent.id);
                PendingIntent pendingAcceptIntent = PendingIntent.getActivity(this, random.nextInt(), acceptIntent, Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE : PendingIntent.FLAG_UPDATE_CURRENT);
                NotificationCompat.Action actionAccept =
                        new NotificationCompat.Action.Builder(R.drawable.ic_action_accept,
                                getString(R.string.accept_notif), pendingAcceptIntent)
                                .build();
                notificationBuilder.addAction(actionAccept);

                // Setting the "denyDeclineTask" preference leaves out the Refuse button, so only
                // Accept and Chat remain.
                if (!Utils.getBooleanPrefs("denyDeclineTask", false)) {
                    Intent declineIntent = new Intent(this, ListTasksActivity.class);
                    declineIntent.setAction("ACTION_REFUSE_TASK");
                    declineIntent.putExtra("id", notifEvent.id);
                    PendingIntent pendingDeclineIntent = PendingIntent.getActivity(this, random.nextInt(), declineIntent, Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE : PendingIntent.FLAG_UPDATE_CURRENT);
                    NotificationCompat.Action actionDecline =
                            new NotificationCompat.Action.Builder(R.drawable.ic_delete_red,
                                    getString(R.string.refuse_notif), pendingDeclineIntent)
                                    .build();
                    notificationBuilder.addAction(actionDecline);
                }

                Intent detailsIntent = new Intent(this, TaskDetailsChatActivity.class);
                detailsIntent.setAction("ACTION_OPEN_TASK_CHAT");
                detailsIntent.putExtra("id", notifEvent.id);
                PendingIntent pendingDetailsIntent = PendingIntent.getActivity(this, random.nextInt(), detailsIntent, Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE : PendingIntent.FLAG_UPDATE_CURRENT);
                NotificationCompat.Action actionDetails =
                        new NotificationCompat.Action.Builder(R.drawable.ic_action_chat,
                                getString(R.string.detail_notif), pendingDetailsIntent)
                                .build();
                notificationBuilder.addAction(actionDetails);


            }
        }

        // Every notification from this service uses id 1002, so each one replaces the previous one
        // instead of stacking.
        notificationManager.notify(1002, notificationBuilder.build());
    }
}
