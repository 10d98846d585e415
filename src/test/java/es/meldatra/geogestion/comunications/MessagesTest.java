/*
 * Robolectric tests drive the communications screens the way a user reaches them: the drawer entry
 * shows ComunicationsFragment, its communications button starts PlatformMessagesActivity, and its
 * group rows start DetailGroupChatActivity. Each test seeds the server inherited from AppTest with
 * JSON records and opens a screen. It then waits with await until the request has been received
 * and no progress dialog remains, because loading is asynchronous. Finally it checks the list
 * adapters, the requests and records the server kept, and the message of the newest dialog. The
 * helpers comunications and openPlatformMessages store the licence and clear earlier started
 * activities, so they must come before any intent checks.
 */
package es.meldatra.geogestion.comunications;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.util.Base64;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;

import es.meldatra.geogestion.AppTest;
import es.meldatra.geogestion.entity.Message;
import es.meldatra.geogestion.location.NavigationActivity;
import es.meldatra.geogestion.utils.Utils;
import es.talbetro.mycompany.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;

/** Communications: the platform messages (list, text, voice notes, photos) and the group chats. */
public class MessagesTest extends AppTest {

    /** The drawer's communications entry, as the user reaches it. */
    private ComunicationsFragment comunications() {
        // The licence goes in before any screen opens; refusedRequestsShowTheServerError shows
        // that an unknown licence gets WS_Service_Error instead of data.
        storeLicence();
        NavigationActivity main = open(NavigationActivity.class);
        ((NavigationView) main.findViewById(R.id.nv)).getMenu().performIdentifierAction(R.id.nav_comunications, 0);
        // Lets the fragment transaction started by the menu action run, so content_frame holds the
        // fragment when it is looked up.
        idle();
        // Forgets the activities started while the navigation screen opened, so the next
        // getNextStartedActivity returns the one a test's click starts.
        shadowOf(app).clearNextStartedActivities();
        return (ComunicationsFragment) main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    /**
     * Taps the communications button, checks that the started intent targets
     * PlatformMessagesActivity, opens it with that same intent and returns its fragment once the
     * list has loaded.
     */
    private PlatformMessagesActivity.ListMessagesFragment openPlatformMessages() {
        comunications().getView().findViewById(R.id.comunications).performClick();
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(PlatformMessagesActivity.class.getName(), next.getComponent().getClassName());
        PlatformMessagesActivity screen = open(PlatformMessagesActivity.class, next);
        // Waits for both conditions, because the request can be recorded before its answer is
        // applied; a showing progress dialog means loading is still running.
        await(() -> !server.received("getPlatformMessages").isEmpty() && !progressShown());
        return screen.fragment;
    }

    /**
     * True only for a showing ProgressDialog; a dismissed one or any other kind of dialog counts
     * as no progress.
     */
    private static boolean progressShown() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() && d instanceof ProgressDialog;
    }

    /** The message of the newest dialog on screen, a platform or an AppCompat one. */
    private static String shown() {
        Dialog d = ShadowDialog.getLatestDialog();
        // Both dialog kinds put their text in android.R.id.message; an absent or dismissed dialog
        // gives null, so tests can compare the result with an expected string directly.
        TextView message = d == null || !d.isShowing() ? null : d.findViewById(android.R.id.message);
        return message == null ? null : message.getText().toString();
    }

    private static Message row(ListAdapter adapter, int i) {
        return (Message) adapter.getItem(i);
    }

    /**
     * Compresses a 4x3 bitmap to PNG and encodes it without line breaks, so it fits in one JSON
     * string as media content or a thumbnail.
     */
    private static String png() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }

    @Test
    public void groupChatListOpensTheChatWhichShowsAndSendsMessages() throws Exception {
        // One group chat, g1, that holds a single message.
        server.seed(new JSONObject().put("groupChats", new JSONArray().put(new JSONObject().put("id", "g1").put("name", "ventas")
                .put("msgs", new JSONArray().put(new JSONObject().put("text", "Hola equipo").put("fromId", "boss").put("from", "Ana").put("ts", 1700000000))))));
        RecyclerView groups = comunications().getView().findViewById(R.id.list_groups);
        await(() -> groups.getAdapter() != null);
        // A RecyclerView only creates child views after measure and layout, so without these two
        // calls getChildAt(0) would be null.
        groups.measure(0, 0);
        groups.layout(0, 0, 480, 800);
        // The row's letter is the group name's first letter in upper case, so "ventas" gives "V".
        assertEquals("V", ((TextView) groups.getChildAt(0).findViewById(R.id.letter)).getText().toString());
        groups.getChildAt(0).performClick();
        Intent next = shadowOf(app).getNextStartedActivity();
        // The row hands the group's id to the chat screen as the groupId extra.
        assertEquals("g1", next.getStringExtra("groupId"));
        DetailGroupChatActivity chat = open(DetailGroupChatActivity.class, next);
        android.widget.ListView list = chat.findViewById(android.R.id.list);
        // Messages arrive asynchronously, so the test waits for the seeded one before reading it.
        await(() -> list.getAdapter().getCount() == 1);
        assertEquals("Hola equipo", ((Message) list.getAdapter().getItem(0)).getText());
        ((TextView) chat.findViewById(R.id.message)).setText("Voy para allá");
        chat.findViewById(R.id.send).performClick();
        await(() -> list.getAdapter().getCount() == 2);
        // The sent text is appended to the group's msgs on the server, at index 1 after the seeded
        // message.
        assertEquals("Voy para allá", server.records("groupChats").get(0).getJSONArray("msgs").getJSONObject(1).getString("text"));
        // An unlocked chat keeps its send bar visible, unlike in lockedGroupChatIsReadOnly.
        assertEquals(View.VISIBLE, chat.findViewById(R.id.layout_send).getVisibility());
    }

    @Test
    public void platformMessagesShowEachKindAndSendAText() throws Exception {
        // Three messages: plain text, a location whose text is a geo link, and an audio note sent
        // by this device and already marked read.
        server.seed(new JSONObject().put("platformMsgs", new JSONArray()
                .put(new JSONObject().put("text", "Bienvenida").put("fromId", "web").put("from", "Central").put("ts", 1700000000))
                .put(new JSONObject().put("text", "<a href='geo:1,2'>Aquí</a>").put("type", "location").put("fromId", "web").put("from", "Central").put("ts", 1700000001))
                .put(new JSONObject().put("type", "audio").put("audioId", "a1").put("fromId", DEVICE).put("from", "Yo").put("ts", 1700000002).put("read", true))));
        PlatformMessagesActivity.ListMessagesFragment messages = openPlatformMessages();
        ListAdapter adapter = messages.getListAdapter();
        assertEquals(3, adapter.getCount());
        // Message types are strings: the plain text reads "0" and the location reads "1".
        assertEquals("0", row(adapter, 0).getType());
        assertEquals("1", row(adapter, 1).getType());
        assertEquals("a1", row(adapter, 2).getIdAudio());
        // The seeded read flag of the device's own note reaches isReadCheck.
        assertTrue(row(adapter, 2).isReadCheck());
        ((TextView) messages.getView().findViewById(R.id.message)).setText("Recibido");
        messages.getView().findViewById(R.id.send).performClick();
        // Sending appends the new text to the same adapter, taking the count from 3 to 4.
        await(() -> adapter.getCount() == 4);
        assertEquals("Recibido", server.received("sendPlatformMsg").get(0).getString("text"));
        assertEquals("Recibido", server.records("platformMsgs").get(3).getString("text"));
        // After a successful send the input field is emptied.
        assertEquals("", ((TextView) messages.getView().findViewById(R.id.message)).getText().toString());
    }

    /** The microphone is a device: the test writes the note where the recorder was told to, then stops it. */
    @Test
    public void recordedVoiceNoteIsUploadedAndPlayedBackFromTheServer() throws Exception {
        // With the permission granted, a tap on the microphone records instead of asking for
        // permission.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        PlatformMessagesActivity.ListMessagesFragment messages = openPlatformMessages();
        View microphone = messages.getView().findViewById(R.id.audio);
        // The first tap starts recording; the fragment's audio_path field holds the file the
        // recorder was told to write.
        microphone.performClick();
        File note = new File((String) ReflectionHelpers.getField(messages, "audio_path"));
        // Fixed bytes serve as the note's content, so the upload and the later download can be
        // compared byte for byte.
        byte[] sound = {0, 0, 0, 24, 'f', 't', 'y', 'p', 'm', 'p', '4', '2', 1, 2, 3};
        Files.write(note.toPath(), sound);
        // The second tap stops recording and sends the note.
        microphone.performClick();
        await(() -> messages.getListAdapter() != null && messages.getListAdapter().getCount() == 1);
        Message sent = row(messages.getListAdapter(), 0);
        // A voice note is type "3", and its local recording is deleted once sent.
        assertEquals("3", sent.getType());
        assertFalse(note.exists());
        String uploaded = server.records("media").get(0).getString("content");
        assertTrue(uploaded.startsWith("data:audio/mp4;base64,"));
        // The upload is a data URL; everything after the first comma is the Base64 content, and
        // decoding it gives back the written bytes.
        assertArrayEquals(sound, Base64.decode(uploaded.substring(uploaded.indexOf(',') + 1), 0));

        // Utils.getAudio gives the cache file for the note's audio id; it does not exist until
        // playback fetches it.
        File cached = Utils.getAudio(app, sent.getIdAudio());
        // ShadowMediaPlayer must know the data source before the player can prepare it; here that
        // is a 2000 ms clip.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(cached.getPath()), new ShadowMediaPlayer.MediaInfo(2000, 0));
        // Tapping row 0 downloads the note into the cache file and then plays it.
        messages.getListView().performItemClick(null, 0, 0);
        await(() -> cached.exists());
        assertArrayEquals(sound, Files.readAllBytes(cached.toPath()));
        assertTrue(((MediaPlayer) ReflectionHelpers.getField(messages, "mPlayer")).isPlaying());
    }

    @Test
    public void leavingTheScreenWhileRecordingLeavesTheMicrophoneReadyForANewNote() {
        storeLicence();
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // Built through an ActivityController so the test can drive the lifecycle itself.
        ActivityController<PlatformMessagesActivity> screen = Robolectric.buildActivity(PlatformMessagesActivity.class).setup();
        await(() -> !server.received("getPlatformMessages").isEmpty() && !progressShown());
        View root = screen.get().fragment.getView();
        root.findViewById(R.id.audio).performClick();
        // Leaving and returning to the screen while a recording runs.
        screen.pause().stop().restart().start().resume();
        // The message field shows again after the return, so recording has ended; the next tap
        // starts a fresh recording, which hides the field.
        assertEquals(View.VISIBLE, root.findViewById(R.id.message).getVisibility());
        root.findViewById(R.id.audio).performClick();
        assertEquals(View.INVISIBLE, root.findViewById(R.id.message).getVisibility());
    }

    @Test
    public void photoMessageShowsItsThumbnailAndOpensTheFullPhoto() throws Exception {
        // The full photo p1 is stored as media, while the message carries only its id and a
        // thumbnail.
        server.seed(new JSONObject().put("media", new JSONArray().put(new JSONObject().put("id", "p1").put("content", png())))
                .put("platformMsgs", new JSONArray().put(new JSONObject().put("type", "photo").put("photoId", "p1").put("thumbnail", png())
                        .put("text", "Foto").put("fromId", "web").put("from", "Central").put("ts", 1700000000))));
        PlatformMessagesActivity.ListMessagesFragment messages = openPlatformMessages();
        android.widget.ListView list = messages.getListView();
        // Layout is needed before getChildAt can return the row.
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        TextView photo = list.getChildAt(0).findViewById(R.id.text);
        // The thumbnail is drawn as the text's first (left) compound drawable.
        assertTrue(photo.getCompoundDrawables()[0] != null);
        photo.performClick();
        // Tapping the photo downloads p1 into a file first; idle then lets the expanded image be
        // shown.
        await(() -> Utils.existFile(app, "p1"));
        idle();
        assertEquals(View.VISIBLE, messages.getView().findViewById(R.id.expanded_image).getVisibility());
    }

    @Test
    public void aTextThatCannotReachTheServerKeepsTheConversation() throws Exception {
        server.seed(new JSONObject().put("platformMsgs", new JSONArray()
                .put(new JSONObject().put("text", "Bienvenida").put("fromId", "web").put("from", "Central").put("ts", 1700000000))));
        PlatformMessagesActivity.ListMessagesFragment messages = openPlatformMessages();
        // With the server stopped, the send request fails.
        server.stop();
        ((TextView) messages.getView().findViewById(R.id.message)).setText("Hola");
        messages.getView().findViewById(R.id.send).performClick();
        // The failure shows Volley_Error, and the list keeps only the seeded message, because
        // nothing is added before the server confirms.
        await(() -> app.getString(R.string.Volley_Error).equals(shown()));
        assertEquals(1, messages.getListAdapter().getCount());
    }

    @Test
    public void emptyTextIsNotSentAndWithoutNetworkNothingIsAsked() throws Exception {
        PlatformMessagesActivity.ListMessagesFragment messages = openPlatformMessages();
        // A tap with an empty input sends nothing.
        messages.getView().findViewById(R.id.send).performClick();
        idle();
        assertTrue(server.received("sendPlatformMsg").isEmpty());

        offline();
        ((TextView) messages.getView().findViewById(R.id.message)).setText("Hola");
        messages.getView().findViewById(R.id.send).performClick();
        // Without a network the send is refused before any request, and so is the chat's loading.
        assertEquals(app.getString(R.string.no_internet), shown());
        open(DetailGroupChatActivity.class, new Intent(app, DetailGroupChatActivity.class).putExtra("groupId", "g1"));
        assertEquals(app.getString(R.string.no_internet), shown());
        assertTrue(server.received("sendPlatformMsg").isEmpty());
        assertTrue(server.received("getGroupChatMessages").isEmpty());
    }

    @Test
    public void refusedRequestsShowTheServerError() throws Exception {
        storeLicence();
        // An unknown group id is refused by the server and shows WS_Service_Error.
        open(DetailGroupChatActivity.class, new Intent(app, DetailGroupChatActivity.class).putExtra("groupId", "none"));
        assertEquals(app.getString(R.string.WS_Service_Error), awaitAlert());
        // Dismissed so that the next alert checked is the one the messages screen shows.
        ShadowDialog.getLatestDialog().dismiss();
        // An unknown licence makes the message request fail, and the list adapter is never set.
        prefs.edit().putString("license", "UNKNOWN").commit();
        PlatformMessagesActivity screen = open(PlatformMessagesActivity.class);
        await(() -> !server.received("getPlatformMessages").isEmpty());
        assertEquals(app.getString(R.string.WS_Service_Error), awaitAlert());
        assertNull(screen.fragment.getListAdapter());
    }

    @Test
    public void lockedGroupChatIsReadOnly() throws Exception {
        storeLicence();
        // A group with locked set and no messages.
        server.seed(new JSONObject().put("groupChats", new JSONArray().put(new JSONObject().put("id", "g2").put("name", "avisos").put("locked", true))));
        DetailGroupChatActivity chat = open(DetailGroupChatActivity.class, new Intent(app, DetailGroupChatActivity.class).putExtra("groupId", "g2"));
        await(() -> chat.findViewById(R.id.chat_locked).getVisibility() == View.VISIBLE);
        // A locked chat shows chat_locked and removes the send bar entirely.
        assertEquals(View.GONE, chat.findViewById(R.id.layout_send).getVisibility());
    }
}
