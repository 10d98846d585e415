/*
 * Drives the portfolio screens used without newGeo: CarterasActivity lists client layers,
 * ClientPoisActivity lists one layer's points, and separate forms create, rename, edit and delete
 * them. openPortfolios and openPoints seed the server, open the screen, wait for its adapter, lay
 * out its list and clear the started intents. list() reaches the ListView through the ListFragment
 * in android.R.id.content. layout() measures that list so getChildAt returns rows. selectColour
 * and takePhoto come from ClientsTest.
 */
package es.meldatra.geogestion.clientes;

import static es.meldatra.geogestion.clientes.ClientsTest.selectColour;
import static es.meldatra.geogestion.clientes.ClientsTest.takePhoto;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.ListFragment;

import es.meldatra.geogestion.AppTest;
import es.meldatra.geogestion.localizaciones.DetailMarkActivity;
import es.talbetro.mycompany.R;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

/** Without "newGeo": portfolios (create, rename, delete) and the client points in them (list, create, edit, delete). */
public class PortfoliosTest extends AppTest {

    @Test
    public void portfoliosAreListedAndOneOpensItsClients() throws Exception {
        CarterasActivity portfolios = openPortfolios();
        ListView list = list(portfolios);
        // Child 1 is "Norte", the second seeded layer.
        assertEquals("Norte", ((TextView) list.getChildAt(1).findViewById(R.id.cartera_name)).getText().toString());
        list.performItemClick(list.getChildAt(1), 1, 0);
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(ClientPoisActivity.class.getName(), next.getComponent().getClassName());
        // The clicked layer's id is passed on as idLayer.
        assertEquals("l2", next.getStringExtra("idLayer"));
    }

    @Test
    public void portfoliosAndTheirClientsOfflineShowTheLastListsOrSayThereIsNoNetwork() throws Exception {
        openPortfolios();
        // Both lists are opened online first so each leaves a saved list for the offline
        // reopenings.
        openPoints();
        offline();
        assertEquals(2, list(open(CarterasActivity.class)).getAdapter().getCount());
        assertEquals(2, list(open(ClientPoisActivity.class, new Intent(app, ClientPoisActivity.class).putExtra("idLayer", "l1"))).getAdapter().getCount());
        // Layer l2's points were never loaded online, so there is nothing to fall back on.
        open(ClientPoisActivity.class, new Intent(app, ClientPoisActivity.class).putExtra("idLayer", "l2"));
        assertEquals(app.getString(R.string.no_internet), dialog());
        // With carteras_json removed, the offline portfolio list has nothing saved either.
        prefs.edit().remove("carteras_json").commit();
        open(CarterasActivity.class);
        assertEquals(app.getString(R.string.no_internet), dialog());
    }

    @Test
    public void newPortfolioIsCreatedAndTheListReopens() throws Exception {
        openPortfolios();
        NewCarteraActivity form = open(NewCarteraActivity.class);
        ((EditText) form.findViewById(R.id.cartera_name)).setText("Sur");
        ((EditText) form.findViewById(R.id.cartera_desc)).setText("Clientes del sur");
        // Clears earlier intents so the peek below sees only what follows the creation.
        shadowOf(app).clearNextStartedActivities();
        shadowOf(form).clickMenuItem(R.id.action_create);
        // The new layer is appended as the third record.
        await(() -> server.records("clientLayers").size() == 3);
        assertEquals("Clientes del sur", server.records("clientLayers").get(2).getString("description"));
        await(() -> shadowOf(app).peekNextStartedActivity() != null);
        assertEquals(CarterasActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        offline();
        // The same form, offline, must refuse; only the first attempt reached the server.
        shadowOf(form).clickMenuItem(R.id.action_create);
        assertEquals(app.getString(R.string.no_internet), dialog());
        assertEquals(1, server.received("newClientLayer").size());
    }

    @Test
    public void portfolioIsRenamedFromItsListAndAnEmptyNameSavesNothing() throws Exception {
        CarterasActivity portfolios = openPortfolios();
        longPress(list(portfolios), 0);
        portfolios.getWindow().getDecorView().findViewById(R.id.action_edit).performClick();
        Intent edit = shadowOf(app).getNextStartedActivity();
        EditCarteraActivity form = open(EditCarteraActivity.class, edit);
        EditText name = form.findViewById(R.id.cartera_name);
        // The form opens filled with l1's current name.
        assertEquals("Centro", name.getText().toString());
        name.setText("Centro histórico");
        shadowOf(form).clickMenuItem(R.id.action_create);
        await(() -> "Centro histórico".equals(server.records("clientLayers").get(0).optString("name")));
        // Reusing the same edit intent opens the form for l1 again.
        EditCarteraActivity again = open(EditCarteraActivity.class, edit);
        ((EditText) again.findViewById(R.id.cartera_name)).setText("");
        shadowOf(again).clickMenuItem(R.id.action_create);
        // An empty name closes the form, and the count proves no second rename was sent.
        assertTrue(again.isFinishing());
        assertEquals(1, server.received("renameClientLayer").size());
    }

    @Test
    public void portfolioIsDeletedAfterConfirmation() throws Exception {
        CarterasActivity portfolios = openPortfolios();
        ListView list = list(portfolios);
        longPress(list, 0);
        portfolios.getWindow().getDecorView().findViewById(R.id.action_delete).performClick();
        assertEquals(app.getString(R.string.delete_cartera), dialog());
        // Confirming removes l1, leaving l2 on the server and one row in the list.
        confirm();
        await(() -> list.getAdapter().getCount() == 1);
        assertEquals("l2", server.records("clientLayers").get(0).getString("id"));
    }

    @Test
    public void portfolioClientsAreListedSearchedAndOpened() throws Exception {
        ClientPoisActivity pois = openPoints();
        ListView list = list(pois);
        ((SearchView) shadowOf(pois).getOptionsMenu().findItem(R.id.search).getActionView()).setQuery("kiosco", false);
        idle();
        assertEquals(1, list.getAdapter().getCount());
        // Filtering changes the rows, so the list is laid out again before a child is clicked.
        layout(list);
        list.performItemClick(list.getChildAt(0), 0, 0);
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(DetailMarkActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("cp2", next.getStringExtra("idPoi"));
        // The detail screen is also told which layer the point belongs to.
        assertEquals("l1", next.getStringExtra("clientLayer"));
    }

    @Test
    public void newPortfolioClientIsSentWithItsPositionAndPhoto() throws Exception {
        ClientPoisActivity pois = openPoints();
        shadowOf(pois).clickMenuItem(R.id.create_mark);
        NewClientActivity form = open(NewClientActivity.class, shadowOf(app).getNextStartedActivity());
        ((EditText) form.findViewById(R.id.mark_name)).setText("Panadería Luna");
        selectColour(form);
        pickPosition(form);
        // The photo must be taken after position and colour are set, since the capture result
        // returns to this same form.
        takePhoto(form, () -> form.findViewById(R.id.take_photo).performClick());
        // Clears the camera and map intents so the later peek sees the list reopened after
        // creation.
        shadowOf(app).clearNextStartedActivities();
        shadowOf(form).clickMenuItem(R.id.action_create);
        await(() -> server.records("clientPois").size() == 3);
        JSONObject created = server.records("clientPois").get(2);
        assertEquals("Panadería Luna", created.getJSONObject("properties").getString("name"));
        // The new point is stored in the layer the list was opened for.
        assertEquals("[\"l1\"]", created.getJSONArray("layer").toString());
        assertEquals(40.5, created.getJSONObject("coords").getDouble("lat"), 1e-9);
        // The photo is sent along, so the stored image is not empty.
        assertFalse(created.getString("image").isEmpty());
        await(() -> shadowOf(app).peekNextStartedActivity() != null);
        assertEquals("l1", shadowOf(app).getNextStartedActivity().getStringExtra("idLayer"));
    }

    @Test
    public void newPortfolioClientNeedsNameColourAndPosition() throws Exception {
        storeLicence();
        // The form is opened straight from an intent naming the layer, with every field empty.
        NewClientActivity form = open(NewClientActivity.class, new Intent(app, NewClientActivity.class).putExtra("clientLayer", "l1"));
        shadowOf(form).clickMenuItem(R.id.action_create);
        // Each press fixes the last missing field, proving the check order: name, colour,
        // position.
        assertEquals(app.getString(R.string.name_required), dialog());
        ((EditText) form.findViewById(R.id.mark_name)).setText("Panadería Luna");
        shadowOf(form).clickMenuItem(R.id.action_create);
        assertEquals(app.getString(R.string.colour_required), dialog());
        selectColour(form);
        shadowOf(form).clickMenuItem(R.id.action_create);
        assertEquals(app.getString(R.string.map_required), dialog());
        assertTrue(server.received("newClientPoi").isEmpty());
    }

    @Test
    public void portfolioClientIsEditedFromItsList() throws Exception {
        ClientPoisActivity pois = openPoints();
        longPress(list(pois), 0);
        pois.getWindow().getDecorView().findViewById(R.id.action_edit).performClick();
        NewClientActivity form = open(NewClientActivity.class, shadowOf(app).getNextStartedActivity());
        EditText name = form.findViewById(R.id.mark_name);
        // The form loads cp1's name asynchronously; waiting avoids editing before it arrives.
        await(() -> "Bazar Este".equals(name.getText().toString()));
        name.setText("Bazar Este 2");
        shadowOf(form).clickMenuItem(R.id.action_create);
        await(() -> "Bazar Este 2".equals(server.records("clientPois").get(0).optJSONObject("properties").optString("name")));
        // The update request names the point under clientPoi.
        assertEquals("cp1", server.received("updateClientPoi").get(0).getString("clientPoi"));
    }

    @Test
    public void portfolioClientIsDeletedFromThePortfolio() throws Exception {
        ClientPoisActivity pois = openPoints();
        ListView list = list(pois);
        longPress(list, 0);
        pois.getWindow().getDecorView().findViewById(R.id.action_delete).performClick();
        // Confirming removes cp1, leaving cp2 on the server and one row in the list.
        confirm();
        await(() -> list.getAdapter().getCount() == 1);
        assertEquals(1, server.records("clientPois").size());
        assertEquals("cp2", server.records("clientPois").get(0).getString("_id"));
    }

    @Test
    public void portfolioClientIsRenamedAndAnUnknownOneIsRefused() throws Exception {
        openPoints();
        // The rename form takes the point's id, current name and layer from its intent.
        Intent rename = new Intent(app, EditClientActivity.class).putExtra("idClient", "cp2").putExtra("nameClient", "Kiosco Sol")
                .putExtra("idLayer", "l1");
        EditClientActivity form = open(EditClientActivity.class, rename);
        EditText name = form.findViewById(R.id.mark_name);
        assertEquals("Kiosco Sol", name.getText().toString());
        name.setText("Kiosco Sol 2");
        shadowOf(app).clearNextStartedActivities();
        shadowOf(form).clickMenuItem(R.id.action_create);
        await(() -> shadowOf(app).peekNextStartedActivity() != null);
        // After saving, the form returns to the points list of the same layer.
        assertEquals("l1", shadowOf(app).getNextStartedActivity().getStringExtra("idLayer"));
        // cp2 was seeded second, so it is record 1.
        assertEquals("Kiosco Sol 2", server.records("clientPois").get(1).getJSONObject("properties").getString("name"));
        // An id no record has makes the save fail with the service error dialog.
        EditClientActivity unknown = open(EditClientActivity.class, new Intent(rename).putExtra("idClient", "gone"));
        shadowOf(unknown).clickMenuItem(R.id.action_create);
        await(() -> app.getString(R.string.WS_Service_Error).equals(dialog()));
    }

    // ----- helpers -----

    private CarterasActivity openPortfolios() throws Exception {
        // Seeds two layers, l1 "Centro" with a description and l2 "Norte" without, then waits for
        // the list and lays it out so rows can be read by index.
        storeLicence();
        server.seed(new JSONObject("{\"clientLayers\":[{\"id\":\"l1\",\"name\":\"Centro\",\"description\":\"Clientes del centro\"},"
                + "{\"id\":\"l2\",\"name\":\"Norte\"}]}"));
        CarterasActivity portfolios = open(CarterasActivity.class);
        await(() -> list(portfolios).getAdapter() != null);
        layout(list(portfolios));
        shadowOf(app).clearNextStartedActivities();
        return portfolios;
    }

    /**
     * Seeds two points in l1 and opens that layer's list, waiting and laying out as openPortfolios
     * does.
     */
    private ClientPoisActivity openPoints() throws Exception {
        storeLicence();
        server.seed(new JSONObject("{\"clientPois\":[" + point("cp1", "Bazar Este") + "," + point("cp2", "Kiosco Sol") + "]}"));
        ClientPoisActivity pois = open(ClientPoisActivity.class, new Intent(app, ClientPoisActivity.class).putExtra("idLayer", "l1"));
        await(() -> list(pois).getAdapter() != null);
        layout(list(pois));
        shadowOf(app).clearNextStartedActivities();
        return pois;
    }

    /**
     * JSON for one point of layer l1 at 40.418, -3.705 with colour green and radius 50.
     */
    private static String point(String id, String name) {
        return "{\"_id\":\"" + id + "\",\"layer\":[\"l1\"],\"coords\":{\"lat\":40.418,\"lon\":-3.705},"
                + "\"properties\":{\"name\":\"" + name + "\",\"color\":\"green\",\"radius\":50}}";
    }

    /**
     * Both list screens keep their ListView inside a ListFragment placed in the activity's content
     * view.
     */
    private static ListView list(Activity screen) {
        return ((ListFragment) ((androidx.fragment.app.FragmentActivity) screen).getSupportFragmentManager()
                .findFragmentById(android.R.id.content)).getListView();
    }

    private static void layout(ListView list) {
        // The same exact 480x1600 measure and layout as ClientsTest.row, so rows exist as
        // children.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 1600);
    }

    /** A long press on a row, as the list hands it to its listener; it opens the contextual bar. */
    private void longPress(ListView list, int position) {
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(position), position, 0);
        idle();
    }

    /**
     * Answers the form's map request with 40.5, -3.6 and an address, as PositionMapsActivity
     * would.
     */
    private static void pickPosition(Activity form) {
        form.findViewById(R.id.current_position).performClick();
        ShadowActivity.IntentForResult map = shadowOf(form).getNextStartedActivityForResult();
        shadowOf(form).receiveResult(map.intent, Activity.RESULT_OK, new Intent().putExtra("lat", 40.5).putExtra("lng", -3.6)
                .putExtra("address", "Calle Luna 5"));
    }
}
