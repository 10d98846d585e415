/*
 * Drives the forum screens against the seeded server: the forum list, a thread opened from it, and
 * messages sent to that thread. The checks cover the stored record and the input box, an empty
 * thread with an attached file, and the alerts for empty text, missing network and refused
 * requests. The helpers build forum records, open a thread and wait until its load has ended, type
 * and send a message, and read the showing dialog.
 */
package es.meldatra.geogestion.yo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import es.meldatra.geogestion.AppTest;
import es.meldatra.geogestion.entity.Message;
import es.talbetro.mycompany.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** The forum: the list of forums, a thread, a message sent to it. */
public class ForumTest extends AppTest {

    /**
     * Builds one forum record as the server keeps it, with fixed text, author and timestamps. msgs
     * is the thread's message list, which a sent message must extend.
     */
    private static JSONObject forum(String id, String title, JSONArray msgs) throws Exception {
        return new JSONObject().put("id", id).put("title", title).put("text", "Lo que hay que saber").put("createdBy", "Ana")
                .put("creationTs", 1700000000).put("updateTs", 1700003600).put("msgs", msgs);
    }

    /** A thread as ForumActivity's list opens it. */
    private DetailForumActivity.ListDataForumsFragment thread(String id) {
        // The extras match those the forum list puts, so the thread opens just as it would from a
        // tapped row.
        Intent intent = new Intent(app, DetailForumActivity.class).putExtra("idForum", id).putExtra("nameForum", "Normas")
                .putExtra("textForum", "Lo que hay que saber");
        DetailForumActivity screen = open(DetailForumActivity.class, intent);
        // First the getForumData request must be made. Then the newest dialog must exist and must
        // not be a showing progress dialog. That way the load is over, whether it ended in
        // messages, an empty thread or an error alert.
        await(() -> !server.received("getForumData").isEmpty());
        await(() -> ShadowDialog.getLatestDialog() != null && !(ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog() instanceof android.app.ProgressDialog));
        // The fragment is read straight off the activity; its list adapter stays null for a thread
        // without messages.
        return screen.fragment;
    }

    private static void send(DetailForumActivity.ListDataForumsFragment thread, String text) {
        ((TextView) thread.getView().findViewById(R.id.message)).setText(text);
        thread.getView().findViewById(R.id.send).performClick();
    }

    /** The message of the newest dialog on screen, a platform or an AppCompat one. */
    private static String shown() {
        // Gives null when there is no dialog, when it is dismissed or when it has no
        // android.R.id.message view, so comparing against an expected string fails instead of
        // throwing.
        Dialog d = ShadowDialog.getLatestDialog();
        TextView message = d == null || !d.isShowing() ? null : d.findViewById(android.R.id.message);
        return message == null ? null : message.getText().toString();
    }

    @Test
    public void forumListOpensAThreadWhichShowsAndTakesMessages() throws Exception {
        storeLicence();
        server.seed(new JSONObject().put("forums", new JSONArray().put(forum("f1", "Normas", new JSONArray()
                .put(new JSONObject().put("text", "Leed esto").put("fromId", "boss").put("from", "Ana").put("ts", 1700000100))))));
        ForumActivity forums = open(ForumActivity.class);
        await(() -> forums.fragment.getListAdapter() != null);
        ListView list = forums.fragment.getListView();
        // The ListView is measured and laid out at a fixed size so that it creates row views
        // getChildAt can return; without this the list has no children to read or click.
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        assertEquals("Normas", ((TextView) list.getChildAt(0).findViewById(R.id.title)).getText().toString());
        assertEquals("Ana", ((TextView) list.getChildAt(0).findViewById(R.id.created_by)).getText().toString());
        list.performItemClick(list.getChildAt(0), 0, 0);
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(DetailForumActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("f1", next.getStringExtra("idForum"));

        // The thread opens with the intent the list started, so it uses exactly the extras the row
        // click put.
        DetailForumActivity.ListDataForumsFragment thread = open(DetailForumActivity.class, next).fragment;
        await(() -> thread.getListAdapter() != null);
        assertEquals("Leed esto", ((Message) thread.getListAdapter().getItem(0)).getText());
        // The seeded message sits at index 0, so the sent one must land at index 1 of the stored
        // msgs, with the device as sender. The input must then be cleared.
        send(thread, "Entendido");
        await(() -> thread.getListAdapter().getCount() == 2);
        JSONArray stored = server.records("forums").get(0).getJSONArray("msgs");
        assertEquals("Entendido", stored.getJSONObject(1).getString("text"));
        assertEquals(DEVICE, stored.getJSONObject(1).getString("fromId"));
        assertEquals("", ((TextView) thread.getView().findViewById(R.id.message)).getText().toString());
    }

    @Test
    public void emptyThreadShowsItsFileAndTakesTheFirstMessage() throws Exception {
        storeLicence();
        // The forum has no messages but has a file id and tags. The thread leaves the adapter
        // null, shows the download button and keeps the file id in preferences under fileServerId.
        server.seed(new JSONObject().put("forums", new JSONArray().put(forum("f2", "Avisos", new JSONArray())
                .put("fileServerID", new JSONArray().put("file-9")).put("dataTags", new JSONObject().put("text", "<p>Etiquetas</p>")))));
        DetailForumActivity.ListDataForumsFragment thread = thread("f2");
        assertNull(thread.getListAdapter());
        assertEquals(View.VISIBLE, thread.getView().findViewById(R.id.download).getVisibility());
        assertEquals("file-9", prefs.getString("fileServerId", null));
        send(thread, "Primero");
        // The first message on an empty thread creates the adapter, so the wait needs both a
        // non-null adapter and a count of one.
        await(() -> thread.getListAdapter() != null && thread.getListAdapter().getCount() == 1);
        assertEquals(1, server.records("forums").get(0).getJSONArray("msgs").length());
    }

    @Test
    public void emptyTextIsNotSentAndWithoutNetworkNothingIsAsked() throws Exception {
        storeLicence();
        server.seed(new JSONObject().put("forums", new JSONArray().put(forum("f1", "Normas", new JSONArray()))));
        DetailForumActivity.ListDataForumsFragment thread = thread("f1");
        // Empty text never reaches the server; idle lets any posted work run before sendForumMsg
        // is checked.
        send(thread, "");
        idle();
        assertTrue(server.received("sendForumMsg").isEmpty());

        // Offline, both sending and opening the forum list show the no-internet message
        // synchronously, and neither sendForumMsg nor getForums is requested.
        offline();
        send(thread, "Hola");
        assertEquals(app.getString(R.string.no_internet), shown());
        open(ForumActivity.class);
        assertEquals(app.getString(R.string.no_internet), shown());
        assertTrue(server.received("sendForumMsg").isEmpty());
        assertTrue(server.received("getForums").isEmpty());
    }

    @Test
    public void refusedRequestsShowTheServerError() throws Exception {
        storeLicence();
        // A forum id that was not seeded makes getForumData fail. The alert is awaited because the
        // reply is handled asynchronously.
        thread("none");
        assertEquals(app.getString(R.string.WS_Service_Error), awaitAlert());
        ShadowDialog.getLatestDialog().dismiss();
        // An unknown licence makes getForums fail as well, and the list adapter stays null after
        // the error.
        prefs.edit().putString("license", "UNKNOWN").commit();
        ForumActivity forums = open(ForumActivity.class);
        await(() -> !server.received("getForums").isEmpty());
        assertEquals(app.getString(R.string.WS_Service_Error), awaitAlert());
        assertNull(forums.fragment.getListAdapter());
    }
}
