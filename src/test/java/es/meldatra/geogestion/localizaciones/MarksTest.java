/*
 * Exercises the points-of-interest screens against the seeded test server. POIS seeds one layer,
 * g1, and two points: p1, about 350 m from the fix that openMarks reports, and p2, about 3.7 km
 * away, so the default search and a wider radius find different counts. The create tests fill a
 * form, choose a position through the map result that pickPosition fakes, attach a photo and read
 * the created record back from the server. The detail tests read a point online or from the
 * portfolio that ClientPoisActivity caches. locate and jpeg are shared with CommentsTest.
 */
package es.meldatra.geogestion.localizaciones;

import static es.meldatra.geogestion.clientes.ClientsTest.selectColour;
import static es.meldatra.geogestion.clientes.ClientsTest.takePhoto;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.ListFragment;

import es.meldatra.geogestion.AppTest;
import es.talbetro.mycompany.R;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Base64;

import javax.imageio.ImageIO;

/** Points of interest: the list near the device, create with a photo (both forms), and the detail. */
public class MarksTest extends AppTest {
    /**
     * p1 carries phone, mail, colour, radius and address; p2 only a name and colour. Both belong
     * to layer g1.
     */
    static final String POIS = "{\"layers\":[{\"id\":\"g1\",\"name\":\"Fuentes\"}],\"pois\":["
            + "{\"_id\":\"p1\",\"layer\":[\"g1\"],\"coords\":{\"lat\":40.4153,\"lon\":-3.7074},\"properties\":{\"name\":\"Fuente Plaza Mayor\","
            + "\"tlf\":\"910000009\",\"mail\":\"fuente@demo.test\",\"color\":\"blue\",\"radius\":30,\"address\":\"Plaza Mayor\"}},"
            + "{\"_id\":\"p2\",\"layer\":[\"g1\"],\"coords\":{\"lat\":40.45,\"lon\":-3.70},\"properties\":{\"name\":\"Fuente Norte\",\"color\":\"red\"}}]}";

    @Test
    public void marksNearTheDeviceAreListedWithinTheRadiusSearchedAndOpened() throws Exception {
        ListMarksActivity marks = openMarks();
        ListView list = list(marks);
        // With the default radius only p1, about 350 m from the fix, is found.
        await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        ((SeekBar) marks.findViewById(R.id.seekRadio)).setProgress(5);
        marks.findViewById(R.id.buttonFindMarks).performClick();
        await(() -> list.getAdapter().getCount() == 2);
        // A slider progress of 5 is sent as a radius of 5000; request 0 was the automatic search
        // made when the fix arrived.
        assertEquals(5000, server.received("getPoisLight").get(1).getInt("radius"));
        ((SearchView) shadowOf(marks).getOptionsMenu().findItem(R.id.search).getActionView()).setQuery("norte", false);
        // Idling lets the search filter run: the lowercase query still matches Fuente Norte and
        // leaves one row, so the filter ignores case.
        idle();
        assertEquals(1, list.getAdapter().getCount());
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        Intent detail = shadowOf(app).getNextStartedActivity();
        assertEquals(DetailMarkActivity.class.getName(), detail.getComponent().getClassName());
        // The filtered row 0 is p2, so the click passes the filtered item's id, not the first
        // seeded point's.
        assertEquals("p2", detail.getStringExtra("idPoi"));
    }

    @Test
    public void findingMarksNeedsAPositionAndANetwork() throws Exception {
        storeLicence();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        ListMarksActivity marks = open(ListMarksActivity.class);
        // No fix has been reported yet, so the search is refused before any request is made.
        marks.findViewById(R.id.buttonFindMarks).performClick();
        assertEquals(app.getString(R.string.no_location_detected), dialog());
        offline();
        // A fix arriving while offline starts a search that stops at the connectivity check, so
        // the server sees no getPoisLight call.
        locate(40.4168, -3.7038);
        assertEquals(app.getString(R.string.no_internet), dialog());
        assertTrue(server.received("getPoisLight").isEmpty());
    }

    @Test
    public void newMarkOpensTheFormThatNewGeoPicks() throws Exception {
        ListMarksActivity marks = openMarks();
        shadowOf(marks).clickMenuItem(R.id.create_mark);
        assertEquals(NewMarkActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // The newGeo setting switches which form create_mark opens.
        prefs.edit().putBoolean("newGeo", true).commit();
        shadowOf(marks).clickMenuItem(R.id.create_mark);
        assertEquals(GvNewMarkActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void newMarkIsSentWithItsGroupPositionAndPhoto() throws Exception {
        storeLicence();
        server.seed(new JSONObject(POIS));
        NewMarkActivity form = open(NewMarkActivity.class);
        Spinner groups = form.findViewById(R.id.groups_spinner);
        // Two entries: a leading entry that is not a group (choosing it leads to group_required)
        // plus layer g1.
        await(() -> groups.getAdapter() != null && groups.getAdapter().getCount() == 2);
        ((EditText) form.findViewById(R.id.mark_name)).setText("Fuente Retiro");
        // Position 1 is g1, which the created record carries as its only layer.
        groups.getOnItemSelectedListener().onItemSelected(groups, null, 1, 0);
        selectColour(form);
        pickPosition(form);
        takePhoto(form, () -> form.findViewById(R.id.take_photo).performClick());
        shadowOf(form).clickMenuItem(R.id.action_create);
        await(() -> app.getString(R.string.mark_create).equals(dialog()));
        // The two seeded points are records 0 and 1, so the new one is record 2; its latitude
        // 40.42 comes from pickPosition.
        JSONObject created = server.records("pois").get(2);
        assertEquals("Fuente Retiro", created.getJSONObject("properties").getString("name"));
        assertEquals("[\"g1\"]", created.getJSONArray("layer").toString());
        assertEquals(40.42, created.getJSONObject("coords").getDouble("lat"), 1e-9);
        assertFalse(created.getString("image").isEmpty());
        confirm();
        // Confirming the success dialog closes the form.
        assertTrue(form.isFinishing());
    }

    @Test
    public void newMarkNeedsNameGroupColourAndPosition() throws Exception {
        storeLicence();
        server.seed(new JSONObject(POIS));
        NewMarkActivity form = open(NewMarkActivity.class);
        Spinner groups = form.findViewById(R.id.groups_spinner);
        await(() -> groups.getAdapter() != null && groups.getAdapter().getCount() == 2);
        // Selecting position 0 leaves no group chosen, so once the name is set the group check
        // fails.
        groups.getOnItemSelectedListener().onItemSelected(groups, null, 0, 0);
        // Each create attempt reports only the first missing field, in the order name, group,
        // colour, position.
        shadowOf(form).clickMenuItem(R.id.action_create);
        assertEquals(app.getString(R.string.name_required), dialog());
        ((EditText) form.findViewById(R.id.mark_name)).setText("Fuente Retiro");
        shadowOf(form).clickMenuItem(R.id.action_create);
        assertEquals(app.getString(R.string.group_required), dialog());
        groups.getOnItemSelectedListener().onItemSelected(groups, null, 1, 0);
        shadowOf(form).clickMenuItem(R.id.action_create);
        assertEquals(app.getString(R.string.colour_required), dialog());
        selectColour(form);
        shadowOf(form).clickMenuItem(R.id.action_create);
        assertEquals(app.getString(R.string.map_required), dialog());
        // No attempt reaches the server while a field is missing.
        assertTrue(server.received("newPoi").isEmpty());
    }

    @Test
    public void backOnAFilledNewMarkAsksBeforeLeaving() throws Exception {
        storeLicence();
        server.seed(new JSONObject(POIS));
        NewMarkActivity form = open(NewMarkActivity.class);
        ((EditText) form.findViewById(R.id.mark_name)).setText("Fuente Retiro");
        // Back is sent as a down and then an up event, as a hardware key would send it; idling
        // then lets the dialog show.
        form.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        form.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        idle();
        assertEquals(app.getString(R.string.no_save), dialog());
        // The form stays open until the user answers the no_save question.
        assertFalse(form.isFinishing());
    }

    @Test
    public void newGeoMarkIsSentWithItsContactAndCameraPhoto() throws Exception {
        storeLicence();
        GvNewMarkActivity form = open(GvNewMarkActivity.class);
        ((EditText) form.findViewById(R.id.client_name)).setText("Fuente Retiro");
        selectColour(form);
        pickPosition(form);
        // The first button adds a contact entry and the second opens the dialog that fills it.
        form.findViewById(R.id.add_contact_btn).performClick();
        form.findViewById(R.id.openContactDialog).performClick();
        Dialog contact = ShadowDialog.getLatestDialog();
        ((EditText) contact.findViewById(R.id.contact_name)).setText("Ana");
        ((EditText) contact.findViewById(R.id.contact_role)).setText("Encargada");
        ((EditText) contact.findViewById(R.id.contact_phone)).setText("600000001");
        ((EditText) contact.findViewById(R.id.contact_mail)).setText("ana@demo.test");
        // Saving copies the dialog fields into the mark's contacts, which are sent under
        // properties.contacts.
        contact.findViewById(R.id.saveContact).performClick();
        // The photo here comes through the picker's camera choice, not through takePhoto as in the
        // other form.
        cameraThumbnail(form);
        shadowOf(form).clickMenuItem(R.id.action_create);
        await(form::isFinishing);
        // Nothing is seeded in this test, so the new point is record 0.
        JSONObject created = server.records("pois").get(0);
        assertEquals("Ana", created.getJSONObject("properties").getJSONArray("contacts").getJSONObject(0).getString("name"));
        assertFalse(created.getString("image").isEmpty());
    }

    @Test
    public void newGeoMarkRefusedByTheServerSaysSo() throws Exception {
        storeLicence();
        // Replacing the stored licence after storeLicence makes the server refuse the create call.
        prefs.edit().putString("license", "UNKNOWN").commit();
        GvNewMarkActivity form = open(GvNewMarkActivity.class);
        ((EditText) form.findViewById(R.id.client_name)).setText("Fuente Retiro");
        selectColour(form);
        pickPosition(form);
        shadowOf(form).clickMenuItem(R.id.action_create);
        // The refusal shows a dialog holding client_exist_layout, and the form stays open for
        // another try.
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.client_exist_layout) != null);
        assertFalse(form.isFinishing());
    }

    @Test
    public void markDetailShowsThePointAndLeadsToItsCommentsAndMap() throws Exception {
        storeLicence();
        // The replace closes p1's properties and adds an image field beside them, so only p1
        // carries a photo.
        server.seed(new JSONObject(POIS.replace("\"address\":\"Plaza Mayor\"}", "\"address\":\"Plaza Mayor\"},\"image\":\"" + jpeg() + "\"")));
        DetailMarkActivity detail = open(DetailMarkActivity.class, new Intent(app, DetailMarkActivity.class).putExtra("idPoi", "p1")
                .putExtra("tlfPoi", "910000009").putExtra("mailPoi", "fuente@demo.test"));
        // Labels show their value after a ": " prefix.
        await(() -> ": Fuente Plaza Mayor".equals(((TextView) detail.findViewById(R.id.mark_name)).getText().toString()));
        assertEquals(": 910000009", ((TextView) detail.findViewById(R.id.mark_phone)).getText().toString());
        assertNotNull(((android.widget.ImageView) detail.findViewById(R.id.mark_photo)).getDrawable());
        // With a photo loaded, the saveImage control is visible.
        assertEquals(View.VISIBLE, detail.findViewById(R.id.saveImage).getVisibility());
        shadowOf(app).clearNextStartedActivities();
        shadowOf(detail).clickMenuItem(R.id.action_list_messages);
        Intent comments = shadowOf(app).getNextStartedActivity();
        assertEquals(ListCommentsActivity.class.getName(), comments.getComponent().getClassName());
        assertEquals("p1", comments.getStringExtra("idPoi"));
        // The comment list receives the point's latitude along with its id.
        assertEquals(40.4153, comments.getDoubleExtra("lat", 0), 1e-9);
        shadowOf(detail).clickMenuItem(R.id.action_poi_map);
        // The map action passes the point's longitude as mark_lon, the same extra MapsTest gives
        // MarkMapActivity.
        assertEquals(-3.7074, shadowOf(app).getNextStartedActivity().getDoubleExtra("mark_lon", 0), 1e-9);
    }

    @Test
    public void markDetailOfflineReadsTheCachedPortfolioAndAnUnknownPointIsRefused() throws Exception {
        storeLicence();
        server.seed(new JSONObject("{\"clientPois\":[{\"_id\":\"cp1\",\"layer\":[\"l1\"],\"coords\":{\"lat\":40.418,\"lon\":-3.705},"
                + "\"properties\":{\"name\":\"Quiosco Sol\",\"tlf\":\"\",\"color\":\"green\"}}]}"));
        open(es.meldatra.geogestion.clientes.ClientPoisActivity.class, new Intent(app, es.meldatra.geogestion.clientes.ClientPoisActivity.class)
                .putExtra("idLayer", "l1"));
        // ClientPoisActivity stores the layer's portfolio in the shared preferences under the
        // layer id l1; waiting for that key makes the cache ready before going offline.
        await(() -> prefs.getString("l1", null) != null);
        Intent fromList = new Intent(app, DetailMarkActivity.class).putExtra("idPoi", "cp1").putExtra("clientLayer", "l1").putExtra("tlfPoi", "911");
        // An id the server does not know, looked up online, ends in WS_Service_Error.
        open(DetailMarkActivity.class, new Intent(fromList).putExtra("idPoi", "gone"));
        await(() -> app.getString(R.string.WS_Service_Error).equals(dialog()));
        offline();
        // Offline, the detail reads cp1 from the cached portfolio named by clientLayer.
        DetailMarkActivity detail = open(DetailMarkActivity.class, fromList);
        assertEquals(": Quiosco Sol", ((TextView) detail.findViewById(R.id.mark_name)).getText().toString());
        // The phone comes from the tlfPoi extra, since the cached point's tlf is empty.
        assertEquals(": 911", ((TextView) detail.findViewById(R.id.mark_phone)).getText().toString());
    }

    // ----- helpers -----

    private ListMarksActivity openMarks() throws Exception {
        storeLicence();
        server.seed(new JSONObject(POIS));
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        ListMarksActivity marks = open(ListMarksActivity.class);
        // This fix (40.4168, -3.7038) starts the list's first search.
        locate(40.4168, -3.7038);
        // Clearing the start requests made while opening leaves the tests only their own.
        shadowOf(app).clearNextStartedActivities();
        return marks;
    }

    /** The device's position, as the location service reports it. */
    public static void locate(double lat, double lon) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lon);
        // Accuracy, wall time and elapsed realtime are all set because Android treats a Location
        // without them as incomplete.
        fix.setAccuracy(5);
        fix.setTime(System.currentTimeMillis());
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(LocationManager.class)).simulateLocation(fix);
        // Idling the main looper delivers the fix to the app's listeners before locate returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static ListView list(FragmentActivity screen) {
        // The list screen places a ListFragment in the window's content view.
        return ((ListFragment) screen.getSupportFragmentManager().findFragmentById(android.R.id.content)).getListView();
    }

    static void pickPosition(Activity form) {
        form.findViewById(R.id.current_position).performClick();
        // Clicking current_position starts PositionMapsActivity for a result, and the test answers
        // in its place.
        ShadowActivity.IntentForResult map = shadowOf(form).getNextStartedActivityForResult();
        assertEquals(PositionMapsActivity.class.getName(), map.intent.getComponent().getClassName());
        // The answer uses the keys lat, lng and address, with the point 40.42, -3.68.
        shadowOf(form).receiveResult(map.intent, Activity.RESULT_OK, new Intent().putExtra("lat", 40.42).putExtra("lng", -3.68)
                .putExtra("address", "Paseo del Prado 1"));
    }

    /** The photo picker's camera choice: the camera answers with the thumbnail of a picture the test writes. */
    private void cameraThumbnail(Activity form) throws Exception {
        // Declaring a camera and granting its permission makes the picker offer the camera as its
        // first item.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        form.findViewById(R.id.take_photo).performClick();
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.camera), picker.getListView().getAdapter().getItem(0).toString());
        shadowOf(picker).clickOnItem(0);
        ShadowActivity.IntentForResult camera = shadowOf(form).getNextStartedActivityForResult();
        // The picture is written as a 64 by 48 JPEG in the app's cache directory, then decoded
        // into the Bitmap that the camera result carries under data.
        File picture = new File(app.getCacheDir(), "thumbnail.jpg");
        ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", picture);
        shadowOf(form).receiveResult(camera.intent, Activity.RESULT_OK, new Intent().putExtra("data", BitmapFactory.decodeFile(picture.getPath())));
    }

    /** A small JPEG picture in Base64, as the server keeps point photos. */
    static String jpeg() throws Exception {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        // An 8 by 8 image with every pixel left at its initial value is encoded as JPEG; Base64
        // turns the bytes into a string that fits in the JSON seeds.
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "jpg", out);
        return Base64.getEncoder().encodeToString(out.toByteArray());
    }
}
