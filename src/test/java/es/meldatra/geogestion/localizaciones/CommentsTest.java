/*
 * Drives a point's comment screens against the seeded test server. openComments seeds one comment,
 * m1 on point p1, and opens the list; each test then goes through the list, the new-comment form,
 * the offline refusals or the visit-done menu item. A click only records a start request, so each
 * test takes the intent the app asked for and opens that screen with it, which checks the extras
 * passed between screens along the way. Server requests and stored records are read back to
 * confirm what the app sent.
 */
package es.meldatra.geogestion.localizaciones;

import static es.meldatra.geogestion.clientes.ClientsTest.takePhoto;
import static es.meldatra.geogestion.localizaciones.MarksTest.locate;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.ListFragment;

import es.meldatra.geogestion.AppTest;
import es.talbetro.mycompany.R;

import org.json.JSONObject;
import org.junit.Test;

/** A point's comments: the list, a comment's detail, a new comment with a photo and the visit-done comment. */
public class CommentsTest extends AppTest {

    @Test
    public void commentsOfAPointAreListedAndOneOpensItsDetail() throws Exception {
        ListCommentsActivity comments = openComments();
        ListView list = list(comments);
        // The adapter builds row 0 directly, so the seeded message text is checked without laying
        // out the list.
        assertEquals("Todo en orden", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.message_text)).getText().toString());
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        // The click only records a start request; its intent carries the comment id that the
        // detail screen loads.
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals("m1", next.getStringExtra("idComment"));
        DetailCommentActivity detail = open(DetailCommentActivity.class, next);
        // The detail fills in after an asynchronous load, so the test waits for the text before
        // checking the author and the decoded photo.
        await(() -> "Todo en orden".equals(((TextView) detail.findViewById(R.id.comment_text)).getText().toString()));
        assertEquals("Marta Gil", ((TextView) detail.findViewById(R.id.comment_identifier)).getText().toString());
        assertNotNull(((ImageView) detail.findViewById(R.id.comment_photo)).getDrawable());
    }

    @Test
    public void newCommentWithAPhotoIsSentAndTheListReopens() throws Exception {
        ListCommentsActivity comments = openComments();
        shadowOf(comments).clickMenuItem(R.id.new_comment);
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals("p1", next.getStringExtra("idPoi"));
        NewCommentActivity form = open(NewCommentActivity.class, next);
        ((EditText) form.findViewById(R.id.comment_poi)).setText("Grifo roto");
        takePhoto(form, () -> shadowOf(form).clickMenuItem(R.id.action_photo));
        shadowOf(form).clickMenuItem(R.id.action_create);
        await(() -> app.getString(R.string.create_comment_ok).equals(dialog()));
        // The seeded comment is record 0, so the one just sent is record 1; the photo travels as a
        // non-empty image string.
        JSONObject sent = server.records("poiMsgs").get(1);
        assertEquals("Grifo roto", sent.getString("comment"));
        assertEquals("p1", sent.getString("poi"));
        assertFalse(sent.getString("image").isEmpty());
        // Confirming the success dialog returns to the list for the same point, carried again in
        // idPoi.
        confirm();
        Intent list = shadowOf(app).getNextStartedActivity();
        assertEquals(ListCommentsActivity.class.getName(), list.getComponent().getClassName());
        assertEquals("p1", list.getStringExtra("idPoi"));
    }

    @Test
    public void commentsNeedANetwork() throws Exception {
        openComments();
        // The list is opened online first so the seed and licence are in place; only the form and
        // the detail are tried offline.
        offline();
        NewCommentActivity form = open(NewCommentActivity.class, new Intent(app, NewCommentActivity.class).putExtra("idPoi", "p1"));
        shadowOf(form).clickMenuItem(R.id.action_create);
        assertEquals(app.getString(R.string.no_internet), dialog());
        open(DetailCommentActivity.class, new Intent(app, DetailCommentActivity.class).putExtra("idComment", "m1"));
        assertEquals(app.getString(R.string.no_internet), dialog());
        // Neither the create action nor the detail reaches the server while offline.
        assertTrue(server.received("setPoiComment").isEmpty());
    }

    @Test
    public void visitDoneIsCommentedOnlyNearThePointWhenTheSettingAsksForIt() throws Exception {
        // With formLocation on, the visit-done action checks the device fix against the point
        // given as lat and lon (40.4153, -3.7074).
        prefs.edit().putBoolean("formLocation", true).commit();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        ListCommentsActivity comments = openComments();
        // This fix is about 3.9 km north of the point, so the action is refused and nothing is
        // sent.
        locate(40.45, -3.70);
        shadowOf(comments).clickMenuItem(R.id.action_visita_ok);
        assertEquals(app.getString(R.string.visit_not_valid_position), dialog());
        assertTrue(server.received("setPoiComment").isEmpty());
        // This fix is about 14 m from the point; a fresh list screen with the same extras is
        // opened before trying again.
        locate(40.4154, -3.7075);
        ListCommentsActivity near = open(ListCommentsActivity.class, comments.getIntent());
        shadowOf(near).clickMenuItem(R.id.action_visita_ok);
        ListView list = list(near);
        // Two rows means the seeded comment plus the visit-done comment, whose text is the
        // visita_ok string.
        await(() -> list.getAdapter().getCount() == 2);
        assertEquals(app.getString(R.string.visita_ok), server.records("poiMsgs").get(1).getString("comment"));
    }

    // ----- helpers -----

    private ListCommentsActivity openComments() throws Exception {
        storeLicence();
        server.seed(new JSONObject("{\"assets\":[{\"imei\":\"" + DEVICE + "\",\"name\":\"Marta Gil\"}],\"poiMsgs\":[{\"id\":\"m1\",\"poi\":\"p1\","
                + "\"message\":\"Todo en orden\",\"comment\":\"Todo en orden\",\"imei\":\"" + DEVICE + "\",\"identifier\":\"Marta Gil\","
                + "\"ts\":1700000000,\"image\":\"" + MarksTest.jpeg() + "\"}]}"));
        ListCommentsActivity comments = open(ListCommentsActivity.class, new Intent(app, ListCommentsActivity.class).putExtra("idPoi", "p1")
                .putExtra("lat", 40.4153).putExtra("lon", -3.7074));
        await(() -> list(comments).getAdapter() != null);
        // Clearing the start requests made while opening keeps later getNextStartedActivity calls
        // about the test's own clicks.
        shadowOf(app).clearNextStartedActivities();
        return comments;
    }

    private static ListView list(ListCommentsActivity screen) {
        // The list screen places a ListFragment in the window's content view, and the list is read
        // from there.
        return ((ListFragment) screen.getSupportFragmentManager().findFragmentById(android.R.id.content)).getListView();
    }
}
