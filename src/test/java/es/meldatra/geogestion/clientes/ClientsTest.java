/*
 * Exercises the client screens under Robolectric against a seeded server. openClients stores a
 * licence, seeds two clients, opens ClientActivity and waits until its list holds every seeded
 * client; most tests go on from there to the detail, the create or edit form, or the long-press
 * actions. Client records are built as JSON text by client and altered per test through string
 * replacements before seeding. Each test then checks what the screen shows, and what the server
 * received through newClient, updateClient or deleteClient or now holds among its clients records.
 * row lays out a RecyclerView so its holders exist before rows are read or clicked.
 */
package es.meldatra.geogestion.clientes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.core.content.FileProvider;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.leinardi.android.speeddial.FabWithLabelView;

import es.meldatra.geogestion.AppTest;
import es.meldatra.geogestion.localizaciones.ListCommentsActivity;
import es.meldatra.geogestion.localizaciones.MarkMapActivity;
import es.meldatra.geogestion.localizaciones.MarksTest;
import es.meldatra.geogestion.localizaciones.PositionMapsActivity;
import es.meldatra.geogestion.location.HomeFragment;
import es.meldatra.geogestion.location.NavigationActivity;
import es.talbetro.mycompany.R;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.Map;

import javax.imageio.ImageIO;

/** Clients: list and search, detail, create (with extra fields and groups), edit and delete. */
public class ClientsTest extends AppTest {

    @Test
    public void clientsModuleOpensTheClientListWithNewGeoAndThePortfoliosWithout() {
        // Without newGeo the first module opens CarterasActivity; setting newGeo sends the same
        // tap to ClientActivity.
        storeLicence();
        assertEquals(CarterasActivity.class.getName(), clickClientsModule());
        prefs.edit().putBoolean("newGeo", true).commit();
        assertEquals(ClientActivity.class.getName(), clickClientsModule());
    }

    @Test
    public void clientListShowsTheClientsAndTheSearchFiltersThem() throws Exception {
        ClientActivity clients = openClients();
        RecyclerView list = clients.findViewById(R.id.listClient);
        // Seeded as Zapatería Sol then Bar Central, the list still starts with Bar Central, so it
        // is ordered by name rather than in server order.
        assertEquals("Bar Central", ((TextView) row(list, 0).findViewById(R.id.mark_name)).getText().toString());
        ((SearchView) shadowOf(clients).getOptionsMenu().findItem(R.id.search).getActionView()).setQuery("zapa", false);
        idle();
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("Zapatería Sol", ((TextView) row(list, 0).findViewById(R.id.mark_name)).getText().toString());
    }

    @Test
    public void clientListIsSortedByNameOrByDistanceFromTheDeviceAndKeepsTheChoice() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // c3 is moved to latitude 40.30, about 12 km south of the other two at 40.41, and is
        // seeded before openClients adds them.
        server.seed(new JSONObject("{\"clients\":[" + client("c3", "Óptica Luz").replace("40.41", "40.30") + "]}"));
        ClientActivity clients = openClients();
        // The device is placed on c3, so sorting by distance must put it first.
        MarksTest.locate(40.30, -3.70);
        RecyclerView list = clients.findViewById(R.id.listClient);
        // Waits for a second getClients and all three rows, c3 included.
        await(() -> server.received("getClients").size() == 2 && list.getAdapter().getItemCount() == 3);
        // By name, Bar Central still leads.
        assertEquals("Bar Central", name(list, 0));
        shadowOf(clients).clickMenuItem(R.id.sort_by_distance);
        assertEquals("Óptica Luz", name(list, 0));
        // A fresh ClientActivity reads clientSortBy, stored as 2 for distance, and opens already
        // sorted with c3 first.
        RecyclerView reopened = open(ClientActivity.class).findViewById(R.id.listClient);
        await(() -> reopened.getAdapter() != null && reopened.getAdapter().getItemCount() == 3);
        assertEquals(2, prefs.getInt("clientSortBy", 0));
        assertEquals("Óptica Luz", name(reopened, 0));
    }

    @Test
    public void clientDetailOpensCommentsOnlyNearTheClientWhenTheSettingAsks() throws Exception {
        // formLocation makes the comment button check that the device is near the client.
        prefs.edit().putBoolean("formLocation", true).commit();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        ClientActivity clients = openClients();
        row(clients.findViewById(R.id.listClient), 0).performClick();
        // The detail intent from the list is reused for both the far and the near attempt.
        Intent listed = shadowOf(app).getNextStartedActivity();
        // 40.50 is about 10 km north of the client at 40.41, so comments are refused.
        MarksTest.locate(40.50, -3.70);
        DetailClientActivity far = open(DetailClientActivity.class, listed);
        await(() -> "Bar Central".equals(((TextView) far.findViewById(R.id.client_det_name)).getText().toString()));
        ((FabWithLabelView) far.findViewById(R.id.item_comentario)).getFab().performClick();
        assertEquals(app.getString(R.string.comment_not_valid_position), dialog());
        // 0.0001 degrees off on each axis, some 14 m away, is near enough to open comments.
        MarksTest.locate(40.4101, -3.7001);
        DetailClientActivity near = open(DetailClientActivity.class, listed);
        await(() -> "Bar Central".equals(((TextView) near.findViewById(R.id.client_det_name)).getText().toString()));
        // Cleared so the next started intent is the one the comment tap starts.
        shadowOf(app).clearNextStartedActivities();
        ((FabWithLabelView) near.findViewById(R.id.item_comentario)).getFab().performClick();
        Intent comments = shadowOf(app).getNextStartedActivity();
        assertEquals(ListCommentsActivity.class.getName(), comments.getComponent().getClassName());
        // The comments screen gets the client's id as idPoi.
        assertEquals("c1", comments.getStringExtra("idPoi"));
    }

    @Test
    public void clientListOfflineShowsTheLastListOrSaysThereIsNoNetwork() throws Exception {
        openClients();
        // Loading the list once online leaves it stored, so offline a new ClientActivity still
        // shows the two clients.
        offline();
        RecyclerView list = open(ClientActivity.class).findViewById(R.id.listClient);
        assertEquals(2, list.getAdapter().getItemCount());
        // With the clients_json preference removed, there is nothing to show offline and
        // no_internet appears.
        prefs.edit().remove("clients_json").commit();
        open(ClientActivity.class);
        assertEquals(app.getString(R.string.no_internet), dialog());
    }

    @Test
    public void clientDetailShowsWhatTheServerHoldsAndItsMap() throws Exception {
        // The replacements add a phone before show, and put an NIF extra field plus a radius of 80
        // at the start of geo.
        server.seed(new JSONObject("{\"clients\":[" + client("c3", "Óptica Luz").replace("\"show\"",
                "\"tlf\":\"910000003\",\"show\"").replace("\"geo\":{", "\"extrafields\":{\"ef1\":{\"_id\":\"ef1\",\"name\":\"NIF\","
                + "\"type\":\"text\",\"value\":\"B123\"}},\"geo\":{\"radius\":80,") + "]}"));
        ClientActivity clients = openClients();
        // Row 2 is Óptica Luz, which sorts after Zapatería Sol.
        row(clients.findViewById(R.id.listClient), 2).performClick();
        DetailClientActivity detail = open(DetailClientActivity.class, shadowOf(app).getNextStartedActivity());
        await(() -> "Óptica Luz".equals(((TextView) detail.findViewById(R.id.client_det_name)).getText().toString()));
        assertEquals("910000003", ((TextView) detail.findViewById(R.id.telefono)).getText().toString());
        assertEquals("80", ((TextView) detail.findViewById(R.id.client_det_radio)).getText().toString());
        assertEquals(1, ((ListView) detail.findViewById(R.id.list_extrafields)).getAdapter().getCount());
        shadowOf(detail).clickMenuItem(R.id.action_client_map);
        Intent map = shadowOf(app).getNextStartedActivity();
        assertEquals(MarkMapActivity.class.getName(), map.getComponent().getClassName());
        // The map intent carries the client's latitude from geo.coords.
        assertEquals(40.41, map.getDoubleExtra("mark_lat", 0), 1e-9);
    }

    @Test
    public void clientDetailOffersOrdersAndOpportunitiesOnlyToClients() throws Exception {
        // With crm and order both on, only the record's type decides what the detail offers.
        prefs.edit().putBoolean("crm", true).putBoolean("order", true).commit();
        // c3 becomes a "poi" instead of a "client".
        server.seed(new JSONObject("{\"clients\":[" + client("c3", "Óptica Luz").replace("\"client\"", "\"poi\"") + "]}"));
        ClientActivity clients = openClients();
        for (int position : new int[]{0, 2}) {
            row(clients.findViewById(R.id.listClient), position).performClick();
            DetailClientActivity detail = open(DetailClientActivity.class, shadowOf(app).getNextStartedActivity());
            String name = position == 0 ? "Bar Central" : "Óptica Luz";
            await(() -> name.equals(((TextView) detail.findViewById(R.id.client_det_name)).getText().toString()));
            // offered is true only when both views exist; the loop expects that for row 0, the
            // client, and not for row 2, the poi.
            boolean offered = detail.findViewById(R.id.new_order) != null && detail.findViewById(R.id.item_oportunidades) != null;
            assertEquals(position == 0, offered);
        }
    }

    @Test
    public void clientDetailOfAClientGoneFromTheServerIsRefusedAndOfflineShowsTheListedClient() throws Exception {
        ClientActivity clients = openClients();
        row(clients.findViewById(R.id.listClient), 0).performClick();
        Intent listed = shadowOf(app).getNextStartedActivity();
        // The same intent with an idClient the server doesn't hold ends in WS_Service_Error.
        open(DetailClientActivity.class, new Intent(listed).putExtra("idClient", "gone"));
        await(() -> app.getString(R.string.WS_Service_Error).equals(dialog()));
        offline();
        // Offline, the detail still shows the listed client's name and its R-c1 reference.
        DetailClientActivity detail = open(DetailClientActivity.class, listed);
        assertEquals("Bar Central", ((TextView) detail.findViewById(R.id.client_det_name)).getText().toString());
        assertEquals("R-c1", ((TextView) detail.findViewById(R.id.client_det_ref)).getText().toString());
    }

    @Test
    public void newClientIsSentWithItsExtraFieldsAndGroups() throws Exception {
        // One required text extra field and two groups, gr1 then gr2.
        server.seed(new JSONObject("{\"clientExtraFields\":[{\"_id\":\"ef1\",\"name\":\"NIF\",\"type\":\"text\",\"isRequired\":true}],"
                + "\"groups\":[{\"id\":\"gr1\",\"name\":\"Comerciales\"},{\"id\":\"gr2\",\"name\":\"Técnicos\"}]}"));
        ClientActivity clients = openClients();
        shadowOf(clients).clickMenuItem(R.id.create_mark);
        GvNewClientActivity form = open(GvNewClientActivity.class, shadowOf(app).getNextStartedActivity());
        // The form builds one row per extra field once they have loaded.
        await(() -> ((android.widget.LinearLayout) form.findViewById(R.id.layout_extrafields_tofill)).getChildCount() == 1);
        fillClient(form, "Ferretería Norte", "R-9", "B999");
        form.findViewById(R.id.ll_groups).performClick();
        idle();
        DialogFragment groups = (DialogFragment) form.getSupportFragmentManager().findFragmentByTag("ListGroupsFragment");
        RecyclerView groupList = groups.getDialog().findViewById(R.id.recycler_list_products);
        await(() -> groupList.getAdapter() != null);
        // Row 1 of the group dialog is gr2; ticking it and pressing the dialog's positive button
        // keeps that choice.
        row(groupList, 1).findViewById(R.id.checkBox_item_product).performClick();
        groups.getDialog().findViewById(android.R.id.button1).performClick();
        idle();
        shadowOf(form).clickMenuItem(R.id.action_create);
        await(form::isFinishing);
        JSONObject sent = server.received("newClient").get(0);
        // Groups travel as a JSON array in string form.
        assertEquals("[\"gr2\"]", sent.getString("groups"));
        // The new client is the last of the clients records.
        JSONObject created = server.records("clients").get(server.records("clients").size() - 1);
        assertEquals("Ferretería Norte", created.getJSONObject("properties").getString("name"));
        assertEquals("B999", created.getJSONObject("extrafields").getJSONObject("ef1").getString("value"));
        // The position is the map result that fillClient fed back, latitude 40.5.
        assertEquals(40.5, created.getJSONObject("geo").getJSONObject("coords").getDouble("lat"), 1e-9);
    }

    @Test
    public void newClientNeedsItsRequiredExtraFieldNameReferenceColourAndPosition() throws Exception {
        storeLicence();
        server.seed(new JSONObject("{\"clientExtraFields\":[{\"_id\":\"ef1\",\"name\":\"NIF\",\"type\":\"text\",\"isRequired\":true}]}"));
        GvNewClientActivity form = open(GvNewClientActivity.class);
        await(() -> ((android.widget.LinearLayout) form.findViewById(R.id.layout_extrafields_tofill)).getChildCount() == 1);
        // Messages in the order the form checks: the required extra field, named NIF through the
        // _FIELD_ placeholder, then name, reference, colour and map position.
        String[] expected = {app.getString(R.string.missing_req_field).replace("_FIELD_", "NIF"), app.getString(R.string.name_required),
                app.getString(R.string.ref_required), app.getString(R.string.colour_required), app.getString(R.string.map_required)};
        // Each step fills one field more than the one before, so each press must stop at the next
        // missing field; no position is ever set, so every press is refused.
        for (int step = 0; step < expected.length; step++) {
            if (step == 1) extraField(form).setText("B1");
            if (step == 2) ((EditText) form.findViewById(R.id.client_name)).setText("Bazar");
            if (step == 3) ((EditText) form.findViewById(R.id.client_ref)).setText("R-1");
            if (step == 4) selectColour(form);
            shadowOf(form).clickMenuItem(R.id.action_create);
            idle();
            assertEquals(expected[step], dialog());
        }
        // Since every attempt was refused, nothing was sent.
        assertTrue(server.received("newClient").isEmpty());
    }

    @Test
    public void theChoicesOfACheckboxExtraFieldStayOpenAfterATurn() throws Exception {
        storeLicence();
        // A checkbox extra field with two options, whose row container opens a choice dialog.
        server.seed(new JSONObject("{\"clientExtraFields\":[{\"_id\":\"ef1\",\"name\":\"Zona\",\"type\":\"checkbox\",\"isRequired\":false,\"options\":[\"Norte\",\"Sur\"]}]}"));
        ActivityController<GvNewClientActivity> screen = Robolectric.buildActivity(GvNewClientActivity.class).setup();
        android.view.ViewGroup fields = screen.get().findViewById(R.id.layout_extrafields_tofill);
        await(() -> fields.getChildCount() == 1);
        fields.getChildAt(0).findViewById(R.id.extrafield_tofill_container).performClick();
        // recreate destroys and rebuilds the activity as a configuration change would; the dialog
        // fragment is found again by its tag and must still be showing.
        screen.recreate();
        DialogFragment choices = (DialogFragment) screen.get().getSupportFragmentManager().findFragmentByTag("listCheckboxFragment");
        assertTrue(choices.getDialog().isShowing());
    }

    @Test
    public void editingAClientLoadsItAndSendsTheChanges() throws Exception {
        ClientActivity clients = openClients();
        row(clients.findViewById(R.id.listClient), 0).performLongClick();
        idle();
        // A long press starts the row actions, and their edit button is looked up in the window's
        // decor view, outside the list.
        clients.getWindow().getDecorView().findViewById(R.id.action_edit).performClick();
        Intent edit = shadowOf(app).getNextStartedActivity();
        // The edit intent names the client as clientId.
        assertEquals("c1", edit.getStringExtra("clientId"));
        GvNewClientActivity form = open(GvNewClientActivity.class, edit);
        EditText name = form.findViewById(R.id.client_name);
        // Waits for the form to fill in the stored client.
        await(() -> "Bar Central".equals(name.getText().toString()));
        name.setText("Bar Central Plaza");
        shadowOf(form).clickMenuItem(R.id.action_create);
        await(form::isFinishing);
        assertEquals("c1", server.received("updateClient").get(0).getString("clientId"));
        // Seeded as c2 then c1, the edited c1 is clients record 1.
        assertEquals("Bar Central Plaza", server.records("clients").get(1).getJSONObject("properties").getString("name"));
    }

    @Test
    public void editingAClientKeepsItsStoredRadius() throws Exception {
        // c3, seeded before openClients adds c2 and c1, is record 0 and gets a radius of 80.
        server.seed(new JSONObject("{\"clients\":[" + client("c3", "Óptica Luz").replace("\"geo\":{", "\"geo\":{\"radius\":80,") + "]}"));
        ClientActivity clients = openClients();
        row(clients.findViewById(R.id.listClient), 2).performLongClick();
        idle();
        clients.getWindow().getDecorView().findViewById(R.id.action_edit).performClick();
        GvNewClientActivity form = open(GvNewClientActivity.class, shadowOf(app).getNextStartedActivity());
        await(() -> "Óptica Luz".equals(((EditText) form.findViewById(R.id.client_name)).getText().toString()));
        // The form shows the stored 80 in textRadio and sends it back unchanged when saved without
        // edits.
        assertEquals("80", ((TextView) form.findViewById(R.id.textRadio)).getText().toString());
        shadowOf(form).clickMenuItem(R.id.action_create);
        await(form::isFinishing);
        assertEquals(80, server.records("clients").get(0).getJSONObject("geo").getInt("radius"));
    }

    @Test
    public void deletingAClientAsksAndRemovesItFromTheServerAndTheList() throws Exception {
        ClientActivity clients = openClients();
        RecyclerView list = clients.findViewById(R.id.listClient);
        row(list, 0).performLongClick();
        idle();
        clients.getWindow().getDecorView().findViewById(R.id.action_delete).performClick();
        // Deleting asks first; confirming removes c1 from the server and then from the list,
        // leaving c2.
        assertEquals(app.getString(R.string.delete_cliente), dialog());
        confirm();
        await(() -> server.records("clients").size() == 1);
        await(() -> list.getAdapter().getItemCount() == 1);
        assertEquals("c2", server.records("clients").get(0).getString("_id"));
    }

    @Test
    public void deletingIsRefusedWhenTheSettingsDenyIt() throws Exception {
        ClientActivity clients = openClients();
        // Set after the list is open, so it is read when delete is pressed.
        prefs.edit().putBoolean("denyDeleteClient", true).commit();
        row(clients.findViewById(R.id.listClient), 0).performLongClick();
        idle();
        clients.getWindow().getDecorView().findViewById(R.id.action_delete).performClick();
        // Instead of the confirmation, the refusal message appears and nothing is sent.
        assertEquals(app.getString(R.string.delete_client_request), dialog());
        assertEquals(2, server.records("clients").size());
        assertTrue(server.received("deleteClient").isEmpty());
    }

    // ----- helpers -----

    private static String name(RecyclerView list, int position) {
        // Text of the name view in a laid-out row.
        return ((TextView) row(list, position).findViewById(R.id.mark_name)).getText().toString();
    }

    private String clickClientsModule() {
        NavigationActivity main = open(NavigationActivity.class);
        HomeFragment home = (HomeFragment) main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        // Taps the first module of the home fragment and returns the class of the activity the tap
        // started.
        row(home.getView().findViewById(R.id.listModules), 0).performClick();
        Intent next = shadowOf(app).getNextStartedActivity();
        // Clearing the queue lets a second call read its own intent.
        shadowOf(app).clearNextStartedActivities();
        return next.getComponent().getClassName();
    }

    private ClientActivity openClients() throws Exception {
        storeLicence();
        // c2 and c1 are seeded after any clients the test already seeded, and the wait counts all
        // server records, those included.
        server.seed(new JSONObject("{\"clients\":[" + client("c2", "Zapatería Sol") + "," + client("c1", "Bar Central") + "]}"));
        ClientActivity clients = open(ClientActivity.class);
        RecyclerView list = clients.findViewById(R.id.listClient);
        await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == server.records("clients").size());
        // Cleared so a test's next getNextStartedActivity sees only what it starts itself.
        shadowOf(app).clearNextStartedActivities();
        return clients;
    }

    private void fillClient(GvNewClientActivity form, String name, String ref, String nif) {
        ((EditText) form.findViewById(R.id.client_name)).setText(name);
        ((EditText) form.findViewById(R.id.client_ref)).setText(ref);
        extraField(form).setText(nif);
        selectColour(form);
        // current_position starts PositionMapsActivity for a result; the reply places the client
        // at 40.5, -3.6 with an address.
        form.findViewById(R.id.current_position).performClick();
        ShadowActivity.IntentForResult map = shadowOf(form).getNextStartedActivityForResult();
        assertEquals(PositionMapsActivity.class.getName(), map.intent.getComponent().getClassName());
        shadowOf(form).receiveResult(map.intent, Activity.RESULT_OK, new Intent().putExtra("lat", 40.5).putExtra("lng", -3.6)
                .putExtra("address", "Calle Norte 3"));
    }

    private static EditText extraField(Activity form) {
        // Value field of the first extra-field row; the form must already have built that row.
        return ((android.view.ViewGroup) form.findViewById(R.id.layout_extrafields_tofill)).getChildAt(0).findViewById(R.id.extrafield_tofill_value);
    }

    public static void selectColour(Activity form) {
        Spinner colours = form.findViewById(R.id.icon_colour);
        // Calls the spinner's listener directly with position 1 and a null view, so the screen's
        // handler must not need the row view.
        colours.getOnItemSelectedListener().onItemSelected(colours, null, 1, 0);
    }

    /**
     * Takes a photo as a camera app would: one is installed and allowed, the screen's click starts it, and it writes a JPEG
     * to the output the screen handed it and answers RESULT_OK.
     */
    public static void takePhoto(Activity screen, Runnable click) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // FileProvider keeps the folders of the first test that used it; each test has its own.
        ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
        // The camera permission is granted so the screen goes on to start the capture.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        // A camera activity with an ACTION_IMAGE_CAPTURE filter in the DEFAULT category lets the
        // screen's capture intent resolve.
        ComponentName camera = new ComponentName("camera.app", "camera.app.Capture");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(camera);
        IntentFilter capture = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        capture.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(camera, capture);
        click.run();
        // Idling lets the click's work start the capture before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult shot = shadowOf(screen).getNextStartedActivityForResult();
        Uri output = shot.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The output Uri must lie under external_files; the rest of its path is mapped onto
        // getExternalFilesDir(null) to reach the file the screen will read.
        assertEquals("external_files", output.getPathSegments().get(0));
        File picture = new File(app.getExternalFilesDir(null), output.getPath().substring("/external_files/".length()));
        try (OutputStream out = new FileOutputStream(picture)) {
            // Writes a 64 × 48 JPEG of black pixels there.
            ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", out);
        }
        // RESULT_OK with an empty intent: the screen must take the picture from the output it
        // chose, not from the result data.
        shadowOf(screen).receiveResult(shot.intent, Activity.RESULT_OK, new Intent());
    }

    static View row(RecyclerView list, int position) {
        // Measuring and laying out at 480 × 1600 px makes the RecyclerView bind its holders; a row
        // beyond that area has no holder and the call fails.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 1600);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    static String client(String id, String name) {
        // ref is R- plus the id, and the coordinates are 40.41, -3.70 under lon; tests change
        // records through string replace, so the replaced substrings must stay as written here.
        return "{\"_id\":\"" + id + "\",\"type\":\"client\",\"ref\":\"R-" + id + "\",\"geo\":{\"coords\":{\"lat\":40.41,\"lon\":-3.70}},"
                + "\"properties\":{\"name\":\"" + name + "\",\"show\":{\"color\":\"red\"},\"address\":{\"address\":\"Calle 1\"}}}";
    }
}
