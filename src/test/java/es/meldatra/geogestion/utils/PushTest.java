/*
 * Feeds data messages straight into MyFirebaseMessagingService.onMessageReceived and reads back
 * the notification it posts, the intent that notification opens, or the server calls the message
 * triggers. push builds the Bundle as FCM would, clears every notification first, and returns
 * whatever sits under id 1002, so a null result means the message posted nothing. target and opens
 * then read the saved intent behind the notification's content PendingIntent. Every test starts
 * with a reset EventBus default and a newly created service. The token tests call onNewToken
 * directly and check the stored registration_id and the updatePushid calls.
 */
package es.meldatra.geogestion.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.firebase.messaging.RemoteMessage;

import de.greenrobot.event.EventBus;

import es.meldatra.geogestion.AppTest;
import es.meldatra.geogestion.calendar.WorkCalendarActivity;
import es.meldatra.geogestion.comunications.DetailGroupChatActivity;
import es.meldatra.geogestion.comunications.PlatformMessagesActivity;
import es.meldatra.geogestion.forms.HistFormsActivity;
import es.meldatra.geogestion.forms.WebViewFormActivity;
import es.meldatra.geogestion.gvitinerarios.GvItinerariesActivity;
import es.meldatra.geogestion.itinerarios.ItinerariesActivity;
import es.meldatra.geogestion.location.NavigationActivity;
import es.meldatra.geogestion.tasks.ListTasksActivity;
import es.meldatra.geogestion.tasks.TaskActivity;
import es.meldatra.geogestion.tasks.TaskDetailsChatActivity;
import es.meldatra.geogestion.yo.ForumActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

/** Push: each message MyFirebaseMessagingService handles, handed to it as FCM would, and a new token. */
public class PushTest extends AppTest {
    /**
     * The service is created anew before each test, after the event bus reset, and the helpers
     * below share it.
     */
    private MyFirebaseMessagingService service;

    @Before
    public void freshService() {
        // The event bus is process-wide: screens that other tests left in the foreground must not take the messages.
        ReflectionHelpers.setStaticField(EventBus.class, "defaultInstance", null);
        storeLicence();
        // create() runs the service's onCreate before any message is handed to it.
        service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
    }

    /** A data message as FCM delivers it: "msg" and the "info" JSON. */
    private Notification push(String msg, JSONObject info) {
        Bundle data = new Bundle();
        // FCM data arrives as string extras, so "info" is the JSON in serialised form and its
        // numbers and booleans reach the service inside that string.
        data.putString("from", "sender-1");
        data.putString("msg", msg);
        data.putString("info", info.toString());
        // Clearing first means any notification found afterwards was posted by this message alone,
        // and one left from an earlier push cannot pass for it.
        notifications().cancelAll();
        service.onMessageReceived(new RemoteMessage(data));
        // 1002 is the id the notification is read under. When the message posts nothing, the
        // shadow returns null.
        return shadowOf(notifications()).getNotification(1002);
    }

    private NotificationManager notifications() {
        return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private static Intent target(Notification n) {
        // The saved intent is the one wrapped in the notification's content PendingIntent, which
        // is the screen a tap opens.
        return shadowOf(n.contentIntent).getSavedIntent();
    }

    /** Pushes the message and checks the screen its notification opens; that screen's intent. */
    private Intent opens(Class<?> screen, JSONObject info) {
        Intent intent = target(push("Aviso", info));
        // The screens are compared by class name, as the intent's component holds it.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    @Test
    public void eachMessageTypeNotifiesWithItsScreen() throws Exception {
        // A forum message keeps its text as the notification's content text.
        Notification forum = push("Nuevo mensaje en el foro", new JSONObject().put("chatType", "forum").put("forumId", "f1"));
        assertEquals(ForumActivity.class.getName(), target(forum).getComponent().getClassName());
        assertEquals("Nuevo mensaje en el foro", shadowOf(forum).getContentText().toString());
        Intent group = opens(DetailGroupChatActivity.class, new JSONObject().put("chatType", "group").put("groupId", "g1").put("groupName", "Ventas"));
        // Group chat messages pass groupId and groupName through to the screen unchanged.
        assertEquals("g1", group.getStringExtra("groupId"));
        assertEquals("Ventas", group.getStringExtra("groupName"));
        opens(PlatformMessagesActivity.class, new JSONObject().put("chatType", "personal"));
        // An itinerary message passes its yyyyMMdd date to the screen as an int extra.
        assertEquals(20240531, opens(ItinerariesActivity.class, new JSONObject().put("type", "itinerary").put("date", 20240531)).getIntExtra("date", 0));
        opens(ItinerariesActivity.class, new JSONObject().put("type", "massiveItinerary"));
        // With newGeo set, the same itinerary message opens GvItinerariesActivity instead.
        prefs.edit().putBoolean("newGeo", true).commit();
        opens(GvItinerariesActivity.class, new JSONObject().put("type", "itinerary").put("date", 20240531));
        assertEquals(20240601, opens(WorkCalendarActivity.class, new JSONObject().put("type", "calReq").put("date", 20240601)).getIntExtra("date", 0));
        // The two itinerary messages, massiveItinerary, task and massiveTask account for one
        // getDiary call each, which makes the five awaited at the end.
        opens(ListTasksActivity.class, new JSONObject().put("type", "task"));
        opens(ListTasksActivity.class, new JSONObject().put("type", "massiveTask"));
        assertEquals("t1", opens(TaskDetailsChatActivity.class, new JSONObject().put("type", "taskDetail").put("id", "t1")).getStringExtra("taskId"));
        assertEquals("t2", opens(TaskActivity.class, new JSONObject().put("type", "taskInfo").put("id", "t2")).getStringExtra("taskId"));
        // A histForm with an id opens the form itself and carries "survey" as isSurvey. Without an
        // id, it opens HistFormsActivity.
        Intent hist = opens(WebViewFormActivity.class, new JSONObject().put("type", "histForm").put("id", "h1").put("survey", true));
        assertEquals("h1", hist.getStringExtra("histFormId"));
        assertTrue(hist.getBooleanExtra("isSurvey", false));
        opens(HistFormsActivity.class, new JSONObject().put("type", "histForm"));
        Intent form = opens(WebViewFormActivity.class, new JSONObject().put("type", "form").put("id", "fo1"));
        assertEquals("fo1", form.getStringExtra("formId"));
        // A plain form is opened with clientId "generic".
        assertEquals("generic", form.getStringExtra("clientId"));
        // An unrecognised type falls back to NavigationActivity.
        opens(NavigationActivity.class, new JSONObject().put("type", "other"));
        // the itinerary and task messages refresh today's agenda
        await(() -> server.received("getDiary").size() == 5);
    }

    @Test
    public void newTaskNotificationCarriesItsActionsUnlessDecliningIsDenied() throws Exception {
        // op 1 with an id gives three actions in order: accept, refuse and open the chat, each
        // carrying the task id.
        Notification task = push("Nueva tarea", new JSONObject().put("type", "task").put("op", 1).put("id", "t9"));
        assertEquals(3, task.actions.length);
        Intent accept = shadowOf(task.actions[0].actionIntent).getSavedIntent();
        assertEquals(ListTasksActivity.ACTION_ACCEPT_TASK, accept.getAction());
        // The action intents carry the id under "id", not under "taskId" as the screen intents
        // above do.
        assertEquals("t9", accept.getStringExtra("id"));
        assertEquals(ListTasksActivity.ACTION_REFUSE_TASK, shadowOf(task.actions[1].actionIntent).getSavedIntent().getAction());
        Intent chat = shadowOf(task.actions[2].actionIntent).getSavedIntent();
        assertEquals(TaskDetailsChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("t9", chat.getStringExtra("id"));

        prefs.edit().putBoolean("denyDeclineTask", true).commit();
        Notification noDecline = push("Nueva tarea", new JSONObject().put("type", "task").put("op", 1).put("id", "t9"));
        // denyDeclineTask drops the refuse action, which leaves two.
        assertEquals(2, noDecline.actions.length);
        // A task message without op posts a notification whose actions field is null rather than
        // an empty array.
        assertNull(push("Tarea", new JSONObject().put("type", "task")).actions);
    }

    @Test
    public void messageForTheScreenInFrontReloadsItInsteadOfNotifying() throws Exception {
        open(PlatformMessagesActivity.class);
        // The first getPlatformMessages call is the screen's own load, and waiting for it keeps
        // the later counts unambiguous.
        await(() -> server.received("getPlatformMessages").size() == 1);
        // With the matching screen in front, no notification is posted and the screen reloads
        // instead, which makes a second call.
        assertNull(push("Central", new JSONObject().put("chatType", "personal")));
        await(() -> server.received("getPlatformMessages").size() == 2);
    }

    @Test
    public void eachMessageForTheScreenInFrontReloadsIt() throws Exception {
        open(PlatformMessagesActivity.class);
        await(() -> server.received("getPlatformMessages").size() == 1);
        assertNull(push("Central", new JSONObject().put("chatType", "personal")));
        assertNull(push("Central", new JSONObject().put("chatType", "personal")));
        // Two messages give two reloads, three calls in all, so repeated messages are not folded
        // into one reload.
        await(() -> server.received("getPlatformMessages").size() == 3);
    }

    @Test
    public void newTokenReachesTheServer() throws Exception {
        service.onNewToken("token-1");
        // The token is stored as registration_id and then sent as "pushid" in updatePushid, and
        // the server keeps it under pushIds.
        await(() -> "token-1".equals(prefs.getString("registration_id", null)));
        assertEquals("token-1", server.received("updatePushid").get(0).getString("pushid"));
        assertEquals("token-1", server.records("pushIds").get(0).getString("pushid"));
    }

    @Test
    public void newTokenIsOnlyKeptWhenSignedOutAndIgnoredWithAnInstallUrl() throws Exception {
        // When signed out, the token is stored at once but not sent.
        prefs.edit().putBoolean("isLogged", false).commit();
        service.onNewToken("token-2");
        assertEquals("token-2", prefs.getString("registration_id", null));
        // Once url_i is set, a new token is neither stored nor sent, so registration_id stays
        // token-2.
        prefs.edit().putString("url_i", "https://install.example").commit();
        service.onNewToken("token-3");
        assertEquals("token-2", prefs.getString("registration_id", null));
        // idle lets any queued send run, so the empty updatePushid list shows that none was made.
        idle();
        assertTrue(server.received("updatePushid").isEmpty());
    }
}
