/*
 * Drives the opportunity screens against a seeded fake server and checks both what the screens
 * show and the requests and records the server ends up with. Each test starts from the same seed:
 * two catalogue products and three opportunities, two for client c1 and one for c2, all created a
 * day before the run. The list and history screens are checked for their rows, their filters and
 * the edit intent they start. The single and multi product forms are checked for totals,
 * validation order and the saved record. The private helpers drive the dialogs, the product
 * autocomplete, a date picker and the simulated GPS location the forms need.
 */
package es.meldatra.geogestion.oportunidades;

import static es.meldatra.geogestion.itinerarios.ItinerariesTest.TODAY;
import static es.meldatra.geogestion.itinerarios.ItinerariesTest.grantLocation;
import static es.meldatra.geogestion.itinerarios.ItinerariesTest.network;
import static es.meldatra.geogestion.itinerarios.ItinerariesTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import es.meldatra.geogestion.AppTest;
import es.meldatra.geogestion.entity.HistCrm;
import es.talbetro.mycompany.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** A client's opportunities, their history, a new one and an update (single and multi product). */
public class OpportunitiesTest extends AppTest {

    /**
     * Runs before every test, so each one sees the same products and opportunities whatever an
     * earlier test saved.
     */
    @Before
    public void seed() throws Exception {
        storeLicence();
        // Permission is granted up front, but no location exists until a test calls at; the
        // validation test relies on that.
        grantLocation();
        // Seconds since the epoch minus 86400, so every seeded opportunity was created one day
        // before the test runs.
        long created = System.currentTimeMillis() / 1000 - 86400;
        // Prices are strings: p1 sells at 12.50 with a minimum of 10.00, p2 at 8.00 with 6.00.
        // Client c1 gets o1 (Pending) and o2 (Rejected), and c2 gets o3 (Dealing).
        server.seed(new JSONObject()
                .put("products", new JSONArray().put(product("p1", "Café molido", "12.50", "10.00")).put(product("p2", "Cacao", "8.00", "6.00")))
                .put("histCrms", new JSONArray().put(crm("o1", "c1", "Pending", created)).put(crm("o2", "c1", "Rejected", created))
                        .put(crm("o3", "c2", "Dealing", created))));
    }

    @Test
    public void aClientsOpportunitiesAreListedAndAnOpenOneIsEdited() throws Exception {
        ListOportunitiesActivity list = open(ListOportunitiesActivity.class, new Intent(app, ListOportunitiesActivity.class)
                .putExtra("clientId", "c1").putExtra("date", TODAY));
        ListView rows = list.findViewById(R.id.list_view_oportunities);
        // Rows arrive from the server asynchronously, hence the wait before counting; c1 owns two
        // of the three seeded records.
        await(() -> rows.getAdapter().getCount() == 2);
        assertEquals("Café molido", ((HistCrm) rows.getAdapter().getItem(0)).getProductName());
        // The second row, o2, was seeded as Rejected, and the screen refuses to edit it with an
        // alert instead of starting the form.
        rows.performItemClick(null, 1, 0);
        assertEquals(app.getString(R.string.no_edit_opportunity), alert());
        // The first row, o1, is Pending, so tapping it starts the form for a result, with the
        // opportunity and client ids as extras.
        rows.performItemClick(null, 0, 0);
        Intent edit = shadowOf(list).getNextStartedActivityForResult().intent;
        assertEquals(SaveOportunityActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals("o1", edit.getStringExtra("opId"));
        assertEquals("c1", edit.getStringExtra("clientId"));
    }

    @Test
    public void aClientWithoutOpportunitiesOrTheNetworkLeavesTheList() {
        // Client c9 has no opportunities, so the screen shows the no_oportunities dialog and, as
        // the last assertion shows, stays open.
        ListOportunitiesActivity none = open(ListOportunitiesActivity.class, new Intent(app, ListOportunitiesActivity.class).putExtra("clientId", "c9"));
        await(() -> app.getString(R.string.no_oportunities).equals(dialog()));
        network(false);
        ListOportunitiesActivity offline = open(ListOportunitiesActivity.class, new Intent(app, ListOportunitiesActivity.class).putExtra("clientId", "c1"));
        // Offline, the screen alerts no_internet and finishes itself.
        assertEquals(app.getString(R.string.no_internet), alert());
        assertTrue(offline.isFinishing());
        // Only the c9 request reached the server, so the offline screen sent nothing.
        assertEquals(1, server.received("getHistCrms").size());
        assertFalse(none.isFinishing());
    }

    @Test
    public void aNewOpportunityIsSavedWithItsProductStatusAndPosition() throws Exception {
        // This position is what the form stores as the opportunity's place.
        at(40.41, -3.70);
        SaveOportunityActivity form = open(SaveOportunityActivity.class, newOpportunity(SaveOportunityActivity.class));
        choose(form.findViewById(R.id.op_product), "Caf");
        ((EditText) form.findViewById(R.id.op_quantity)).setText("2");
        // The total is quantity times the product's pvp: 2 × 12.50 = 25.00, shown with two
        // decimals.
        assertEquals("25.00", ((EditText) form.findViewById(R.id.op_total)).getText().toString());
        // Position 3 in the single-choice status list is Dealing, as the saved status shows.
        pickStatus(form, 3);
        ((EditText) form.findViewById(R.id.success_rate)).setText("60");
        shadowOf(form).clickMenuItem(R.id.action_create);
        // The form finishes only after the server answers, returning RESULT_OK to its caller.
        await(form::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
        JSONObject saved = server.received("saveHistCrm").get(0);
        assertEquals("p1", saved.getString("productId"));
        assertEquals(25.0, saved.getDouble("total"), 0);
        assertEquals("Dealing", saved.getString("status"));
        assertEquals(40.41, saved.getDouble("lat"), 0);
        // Three seeded records plus the new one make four.
        assertEquals(4, server.records("histCrms").size());
    }

    @Test
    public void aNewOpportunityNeedsAStatusAProductAPriceAboveTheMinimumAndAPosition() {
        // Checks the order the form validates in, each click fixing only the problem just
        // reported; no location is simulated here.
        SaveOportunityActivity form = open(SaveOportunityActivity.class, newOpportunity(SaveOportunityActivity.class));
        shadowOf(form).clickMenuItem(R.id.action_create);
        // With nothing filled in, the missing status is reported first, as a dialog rather than an
        // alert.
        assertEquals(app.getString(R.string.invalid_field), dialog());
        pickStatus(form, 3);
        shadowOf(form).clickMenuItem(R.id.action_create);
        assertEquals(app.getString(R.string.product_required), alert());
        choose(form.findViewById(R.id.op_product), "Caf");
        ((EditText) form.findViewById(R.id.op_quantity)).setText("1");
        ((EditText) form.findViewById(R.id.op_price)).setText("9");
        // A price of 9 is below p1's minimum of 10.00, so min_price_alert stops the save.
        shadowOf(form).clickMenuItem(R.id.action_create);
        assertEquals(app.getString(R.string.min_price_alert), alert());
        ((EditText) form.findViewById(R.id.op_price)).setText("11");
        // At 11 the price passes, and the missing position is the last thing reported.
        shadowOf(form).clickMenuItem(R.id.action_create);
        assertEquals(app.getString(R.string.map_required), alert());
        // None of the four attempts reached the server.
        assertTrue(server.received("saveHistCrm").isEmpty());
    }

    @Test
    public void anOpportunityIsLoadedAndItsUpdateSaved() throws Exception {
        at(40.41, -3.70);
        SaveOportunityActivity form = open(SaveOportunityActivity.class, newOpportunity(SaveOportunityActivity.class).putExtra("opId", "o1"));
        AutoCompleteTextView product = form.findViewById(R.id.op_product);
        // The form loads o1 asynchronously; the product name appearing marks the load as done.
        await(() -> "Café molido".equals(product.getText().toString()));
        // An existing opportunity's product cannot be changed, so its field is disabled.
        assertFalse(product.isEnabled());
        ((EditText) form.findViewById(R.id.op_quantity)).setText("3");
        ((EditText) form.findViewById(R.id.op_comment)).setText("Quiere tres");
        shadowOf(form).clickMenuItem(R.id.action_create);
        await(form::isFinishing);
        // Records keep seed order, so index 0 is o1; an update rewrites its last entry instead of
        // adding a record.
        JSONObject last = server.records("histCrms").get(0).getJSONObject("last");
        // 3 × 12.50 = 37.5; no status was picked, so the loaded Pending stays.
        assertEquals(37.5, last.getDouble("total"), 0);
        assertEquals("Quiere tres", last.getString("comment"));
        assertEquals("Pending", last.getString("status"));
    }

    @Test
    public void severalProductsMakeOneOpportunityEach() throws Exception {
        at(40.41, -3.70);
        SaveOportunityActivityMulti form = open(SaveOportunityActivityMulti.class, newOpportunity(SaveOportunityActivityMulti.class));
        form.findViewById(R.id.ll_products).performClick();
        // The tap opens a DialogFragment tagged ListProductsFragment whose dialog holds a recycler
        // of checkable products.
        android.app.AlertDialog dialog = (android.app.AlertDialog) shownDialog(form, "ListProductsFragment");
        RecyclerView products = dialog.findViewById(R.id.recycler_list_products);
        await(() -> products.getAdapter() != null);
        // Rows 0 and 1 are p1 and p2; both are ticked before the positive button confirms.
        row(products, 0).findViewById(R.id.checkBox_item_product).performClick();
        row(products, 1).findViewById(R.id.checkBox_item_product).performClick();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // Each chosen name is followed by " | ", trailing separator included.
        assertEquals("Café molido | Cacao | ", ((TextView) form.findViewById(R.id.txt_products_list)).getText().toString());
        choose(form.findViewById(R.id.op_product), "Caf");
        ((EditText) form.findViewById(R.id.op_quantity)).setText("1");
        // Position 2 in the single-choice status list is Pending, which the Cacao record shows.
        pickStatus(form, 2);
        shadowOf(form).clickMenuItem(R.id.action_create);
        await(form::isFinishing);
        List<JSONObject> all = server.records("histCrms");
        // Three seeded records plus one per chosen product: 3 + 2 = 5, with Cacao last at index 4.
        assertEquals(5, all.size());
        assertEquals("Cacao", all.get(4).getString("productName"));
        assertEquals("Pending", all.get(4).getString("status"));
    }

    @Test
    public void theMultiProductFormUpdatesAnOpportunity() throws Exception {
        at(40.41, -3.70);
        SaveOportunityActivityMulti form = open(SaveOportunityActivityMulti.class, newOpportunity(SaveOportunityActivityMulti.class).putExtra("opId", "o1"));
        // For an existing opportunity the list shows just its one product, without the separator.
        await(() -> "Café molido".equals(((TextView) form.findViewById(R.id.txt_products_list)).getText().toString()));
        ((EditText) form.findViewById(R.id.op_quantity)).setText("4");
        shadowOf(form).clickMenuItem(R.id.action_create);
        await(form::isFinishing);
        // 4 × 12.50 = 50.0, written into o1's last entry.
        assertEquals(50.0, server.records("histCrms").get(0).getJSONObject("last").getDouble("total"), 0);
    }

    @Test
    public void theHistoryFiltersByStatusAndOpensAnOpportunity() throws Exception {
        HistOportunitiesActivity history = open(HistOportunitiesActivity.class);
        history.findViewById(R.id.ll_status).performClick();
        android.app.AlertDialog dialog = (android.app.AlertDialog) shownDialog(history, "ListStatusFragment");
        // Ticking row 2 of the multi-choice list selects Pending, sent below as the only entry in
        // oppStates.
        row(dialog.findViewById(R.id.recycler_list_status), 2).findViewById(R.id.checkBox_item_status).performClick();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        history.findViewById(R.id.btn_filter).performClick();
        ListView rows = history.findViewById(R.id.list_view_oportunities);
        // Only o1 is Pending, so one row comes back.
        await(() -> rows.getAdapter().getCount() == 1);
        assertEquals("[\"Pending\"]", server.received("getAllHistCrms").get(0).getJSONArray("oppStates").toString());
        rows.performItemClick(null, 0, 0);
        Intent edit = shadowOf(history).getNextStartedActivityForResult().intent;
        assertEquals("o1", edit.getStringExtra("opId"));
        assertEquals("c1", edit.getStringExtra("clientId"));
    }

    @Test
    public void theHistoryNeedsAFilterAndARangeUnderAYear() {
        HistOportunitiesActivity history = open(HistOportunitiesActivity.class);
        history.findViewById(R.id.btn_filter).performClick();
        assertEquals("Seleccione algún filtro para la búsqueda", ShadowToast.getTextOfLatestToast());
        // Months are zero based, so this range runs from 1 January 2023 to 1 June 2024, over a
        // year.
        pickDate(history, R.id.edit_text_date_start, 2023, 0, 1);
        pickDate(history, R.id.edit_text_date_end, 2024, 5, 1);
        history.findViewById(R.id.btn_filter).performClick();
        assertEquals("El rango de fechas no puede ser mayor a 1 año", ShadowToast.getTextOfLatestToast());
        pickDate(history, R.id.edit_text_date_end, 2023, 1, 1);
        history.findViewById(R.id.btn_filter).performClick();
        await(() -> app.getString(R.string.no_oportunities).equals(dialog()));
        // Only the last click reached the server; the two refused ones were stopped on the device.
        assertEquals(1, server.received("getAllHistCrms").size());
    }

    /** Picks a status in the single-choice status dialog. */
    private void pickStatus(FragmentActivity form, int position) {
        form.findViewById(R.id.ll_status).performClick();
        // The single-choice status dialog is looked up under the ListProductsFragment tag;
        // position is zero based.
        RecyclerView states = shownDialog(form, "ListProductsFragment").findViewById(R.id.recycler_list_single_status);
        row(states, position).performClick();
        // Runs the looper so the choice reaches the form before the caller continues.
        idle();
    }

    private android.app.Dialog shownDialog(FragmentActivity activity, String tag) {
        // Pending fragment transactions run first, otherwise the dialog just shown could not yet
        // be found by its tag.
        idle();
        return ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag)).getDialog();
    }

    private void pickDate(FragmentActivity activity, int field, int year, int month, int day) {
        activity.findViewById(field).performClick();
        idle();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // month is zero based, as in Calendar.
        picker.updateDate(year, month, day);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** Types into the product field and takes the first suggestion, as a tap on it does. */
    private void choose(AutoCompleteTextView field, String typed) {
        // The adapter is set only after the catalogue loads; typing earlier would find no
        // suggestions.
        await(() -> field.getAdapter() != null);
        field.setText(typed);
        // Filtering is asynchronous, so the drop-down is asked for again, with the looper run,
        // until it shows.
        await(() -> {
            field.showDropDown();
            idle();
            return field.isPopupShowing();
        });
        // Selecting row 0 and completing replaces the typed text with the first suggestion, so Caf
        // becomes Café molido.
        field.setListSelection(0);
        field.performCompletion();
        assertTrue(field.getText().toString().startsWith(typed));
    }

    private Intent newOpportunity(Class<?> screen) {
        return new Intent(app, screen).putExtra("clientId", "c1").putExtra("date", TODAY);
    }

    private void at(double lat, double lon) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lon);
        // Stamped with the current time so the screens take the location as recent.
        location.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
    }

    private static JSONObject product(String id, String name, String pvp, String min) throws Exception {
        // ref is the upper-cased id, p1 giving P1, description repeats the name, and pvp and min
        // are kept as strings.
        return new JSONObject().put("_id", id).put("name", name).put("description", name).put("ref", id.toUpperCase())
                .put("price", new JSONObject().put("pvp", pvp).put("min", min));
    }

    private static JSONObject crm(String id, String client, String status, long ts) throws Exception {
        JSONObject where = new JSONObject().put("coordinates", new JSONObject().put("lat", 40.41).put("lon", -3.70));
        // The name appends the id's digits, o1 giving OP0000001. created copies the coordinates
        // from text so adding ts leaves where, reused under last, untouched. last records 2 units
        // at 12.5, a total of 25.
        return new JSONObject().put("_id", id).put("client_id", client).put("name", "OP000000" + id.substring(1)).put("status", status)
                .put("product_id", "p1").put("productName", "Café molido").put("created", new JSONObject(where.toString()).put("ts", ts))
                .put("last", new JSONObject().put("total", 25).put("q", 2).put("quantity", 2).put("price", 12.5).put("status", status)
                        .put("productName", "Café molido").put("product_id", "p1").put("created", where).put("ts", ts));
    }
}
