/*
 * Drives the order screens against a seeded fake server: the order list and its detail, the
 * catalogue and product detail that add lines to a new order, and the screen that processes it.
 * Each test starts with two catalogue products and two orders, and with the preferences helper
 * reset to this test's application. A new order moves between screens through intents: the client
 * goes to the first OrderActivity, each product taken returns in an isAdd intent, and the lines
 * are kept in the arrProducts preference until processing clears them. Tests check the amounts
 * shown, the server's requests and records, and the alert for each refused step.
 */
package es.meldatra.geogestion.process;

import static es.meldatra.geogestion.itinerarios.ItinerariesTest.network;
import static es.meldatra.geogestion.itinerarios.ItinerariesTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.menu.MenuBuilder;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import es.meldatra.geogestion.AppTest;
import es.meldatra.geogestion.entity.GpClient;
import es.meldatra.geogestion.entity.GpOrder;
import es.meldatra.geogestion.entity.GpProduct;
import es.meldatra.geogestion.utils.SharedPreferenceUtils;
import es.talbetro.mycompany.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/** The orders list, a new order (client, products, product detail, process) and an order's detail. */
public class OrdersTest extends AppTest {
    /**
     * A fixed epoch-seconds stamp for the seeded orders, so their dates do not depend on the day
     * the test runs.
     */
    private static final long TS = 1718000000L;

    @Before
    public void seed() throws Exception {
        storeLicence();
        // The helper keeps the preferences of the first application it saw; each test has its own.
        Field instance = SharedPreferenceUtils.class.getDeclaredField("instance");
        // The field is private, so it must be made accessible before it can be cleared.
        instance.setAccessible(true);
        // Null target because the field is static; the next use builds a new instance.
        instance.set(null, null);
        // An order's products travel as a JSON string: 4 units of Tornillos at 2.5, matching the
        // order's 10,00.
        String products = "[{\"_id\":\"t1\",\"name\":\"Tornillos\",\"price\":2.5,\"qty\":4}]";
        // t1 has a numeric price and 10 units; t2 has a price as text and no units. PED-1 has
        // status 1 and a comma-decimal price; PED-2 has status 5 and no products.
        server.seed(new JSONObject()
                .put("tpProducts", new JSONArray().put(new JSONObject().put("_id", "t1").put("name", "Tornillos").put("ref", "TOR")
                        .put("price", 2.5).put("units", 10)).put(new JSONObject().put("_id", "t2").put("name", "Tuercas").put("price", "1.20").put("units", 0)))
                .put("orders", new JSONArray()
                        .put(new JSONObject().put("ref", "PED-1").put("clientName", "Bar Pepe").put("status", 1).put("createdTs", TS)
                                .put("deliveryTs", TS + 86400).put("price", "10,00").put("contact", "Pepe").put("products", products))
                        .put(new JSONObject().put("ref", "PED-2").put("clientName", "Kiosco Sol").put("status", 5).put("createdTs", TS)
                                .put("deliveryTs", TS).put("price", 3))));
    }

    @Test
    public void theOrdersAreListedAndOneOpensInItsDetail() {
        OrdersActivity orders = open(OrdersActivity.class);
        RecyclerView list = orders.findViewById(R.id.p_list);
        await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2);
        View first = row(list, 0);
        // The seeded 10,00 is shown with a decimal point and two places.
        assertEquals("10.00", ((TextView) first.findViewById(R.id.amount)).getText().toString());
        first.performClick();
        // The tap starts the detail through the application, so its intent is taken from the
        // shadow and opened here.
        OrderDetailActivity detail = open(OrderDetailActivity.class, shadowOf(app).getNextStartedActivity());
        assertEquals("PED-1", ((TextView) detail.findViewById(R.id.ref)).getText().toString());
        assertEquals("Bar Pepe", ((TextView) detail.findViewById(R.id.client)).getText().toString());
        // Status 1 is shown as the acceptted string.
        assertEquals(app.getString(R.string.acceptted), ((TextView) detail.findViewById(R.id.state)).getText().toString());
        RecyclerView lines = detail.findViewById(R.id.list);
        // The line shows 10.00, which is 4 × 2.5.
        assertEquals("10.00", ((TextView) row(lines, 0).findViewById(R.id.pvp)).getText().toString());
        detail.findViewById(R.id.accept).performClick();
        assertEquals(ListOrder.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theOrderListIsAskedForOnce() {
        OrdersActivity orders = open(OrdersActivity.class);
        // The idle after the rows arrive lets any further load run before the requests are
        // counted.
        await(() -> list(orders).getAdapter() != null && list(orders).getAdapter().getItemCount() == 2);
        idle();
        assertEquals(1, server.received("getOrders").size());
    }

    @Test
    public void theOrdersScreenHidesDeliveredOrdersWhenAsked() {
        ListOrder orders = open(ListOrder.class);
        await(() -> list(orders).getAdapter() != null && list(orders).getAdapter().getItemCount() == 2);
        // The options menu is built here and passed through the activity's create, prepare and
        // select callbacks in the framework's order.
        Menu menu = new MenuBuilder(orders);
        orders.onCreateOptionsMenu(menu);
        orders.onPrepareOptionsMenu(menu);
        orders.onOptionsItemSelected(menu.findItem(R.id.show_delivered));
        // Selecting the item stores false under show_delivered; the default of true makes a
        // missing key fail.
        assertFalse(prefs.getBoolean("show_delivered", true));
        ListOrder again = open(ListOrder.class);
        await(() -> list(again).getAdapter() != null);
        // A new screen reads the stored choice, and only PED-1 remains, so the status 5 order is
        // the one hidden.
        assertEquals(1, list(again).getAdapter().getItemCount());
    }

    @Test
    public void aProductFromTheCatalogueIsAddedToTheClientsOrder() {
        // The client with 100 of credit goes to the first order screen; later screens rely on it
        // being kept.
        OrderActivity order = open(OrderActivity.class, new Intent(app, OrderActivity.class).putExtra("client", client(100.0)));
        shadowOf(order).clickMenuItem(R.id.action_add);
        ProductActivity catalogue = open(ProductActivity.class, shadowOf(app).getNextStartedActivity());
        RecyclerView products = catalogue.findViewById(R.id.list);
        // Both seeded products are listed, although t2 has no units.
        await(() -> products.getAdapter() != null && products.getAdapter().getItemCount() == 2);
        row(products, 0).performClick();
        ProductDetailActivity detail = open(ProductDetailActivity.class, shadowOf(app).getNextStartedActivity());
        assertEquals("2.50", ((TextView) detail.findViewById(R.id.pvp)).getText().toString());
        ((EditText) detail.findViewById(R.id.qty)).setText("3");
        detail.findViewById(R.id.accept).performClick();
        // Accept starts a fresh OrderActivity carrying the line instead of returning a result.
        OrderActivity withLine = open(OrderActivity.class, shadowOf(app).getNextStartedActivity());
        assertEquals("7.50", ((TextView) withLine.findViewById(R.id.amount)).getText().toString());
        // The remaining credit is the client's 100 minus the order: 100 − 7.50 = 92.50.
        assertEquals("92.50", ((TextView) withLine.findViewById(R.id.credit)).getText().toString());
        // The client name survives, although the last intent carries only the product.
        assertEquals("Bar Pepe", ((TextView) withLine.findViewById(R.id.name)).getText().toString());
        assertTrue(prefs.getString("arrProducts", "").contains("Tornillos"));
    }

    @Test
    public void anUnreachableCatalogueSaysTheServerCannotBeReached() {
        // With the server stopped the catalogue request fails, and the error is reported
        // asynchronously.
        server.stop();
        open(ProductActivity.class);
        assertEquals(app.getString(R.string.Volley_Error), awaitAlert());
    }

    @Test
    public void aNewOrderIsProcessedAndShownInItsDetail() throws Exception {
        // Opened only so the client is stored before the product arrives.
        open(OrderActivity.class, new Intent(app, OrderActivity.class).putExtra("client", client(100.0)));
        // 4 units of t1, total 10.0, inside the client's credit of 100.
        OrderActivity order = open(OrderActivity.class, added(4));
        order.findViewById(R.id.order).performClick();
        ProcessOrderActivity process = open(ProcessOrderActivity.class, shadowOf(app).getNextStartedActivity());
        // The delivery date must not be in the past, so tomorrow is used, written as dd/MM/yyyy.
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DATE, 1);
        ((EditText) process.findViewById(R.id.ref)).setText("PED-9");
        ((EditText) process.findViewById(R.id.deliver_date)).setText(new SimpleDateFormat("dd/MM/yyyy", Locale.US).format(tomorrow.getTime()));
        ((EditText) process.findViewById(R.id.contact)).setText("Pepe");
        process.findViewById(R.id.process).performClick();
        // After the server answers, the next screen starts with the sent order as a serializable
        // extra.
        await(() -> shadowOf(app).peekNextStartedActivity() != null);
        GpOrder sent = (GpOrder) shadowOf(app).getNextStartedActivity().getSerializableExtra("order");
        assertEquals("PED-9", sent.getRef());
        // Index 2 follows the two seeded orders; the new order is stored with status 1.
        JSONObject stored = server.records("orders").get(2);
        assertEquals("c1", stored.getString("clientId"));
        assertEquals(1, stored.getInt("status"));
        assertTrue(stored.getString("products").contains("Tornillos"));
        // Processing clears the stored lines, so the next order starts empty.
        assertNull(prefs.getString("arrProducts", null));
    }

    @Test
    public void anOrderNeedsProductsAQuantityAndCreditAndAsksBeforeGoingOverTheStock() {
        // The client has only 5 of credit, which refuses the order at the end.
        OrderActivity empty = open(OrderActivity.class, new Intent(app, OrderActivity.class).putExtra("client", client(5.0)));
        empty.findViewById(R.id.order).performClick();
        assertEquals(app.getString(R.string.no_products), alert());
        // product(0) arrives with no quantity, so accepting asks for one.
        ProductDetailActivity detail = open(ProductDetailActivity.class, new Intent(app, ProductDetailActivity.class).putExtra("product", product(0)));
        detail.findViewById(R.id.accept).performClick();
        assertEquals(app.getString(R.string.qty_enter), alert());
        ((EditText) detail.findViewById(R.id.qty)).setText("12");
        // 12 exceeds t1's 10 units, so a confirmation dialog is shown and no screen starts yet.
        detail.findViewById(R.id.accept).performClick();
        assertEquals(app.getString(R.string.no_units), dialog());
        assertNull(shadowOf(app).getNextStartedActivity());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        open(OrderActivity.class, shadowOf(app).getNextStartedActivity());
        // 12 × 2.5 = 30 is above the credit of 5.
        assertEquals(app.getString(R.string.no_credit), alert());
    }

    @Test
    public void anOrderIsNotProcessedForAPastDayOrWithoutNetwork() throws Exception {
        open(OrderActivity.class, new Intent(app, OrderActivity.class).putExtra("client", client(100.0)));
        open(OrderActivity.class, added(1)).findViewById(R.id.order).performClick();
        Intent toProcess = shadowOf(app).getNextStartedActivity();
        ProcessOrderActivity process = open(ProcessOrderActivity.class, toProcess);
        ((EditText) process.findViewById(R.id.deliver_date)).setText("01/01/2020");
        process.findViewById(R.id.process).performClick();
        // A delivery day before today is refused.
        assertEquals(app.getString(R.string.date_notvalid), alert());
        network(false);
        ((EditText) process.findViewById(R.id.deliver_date)).setText("");
        // With the date emptied the date check passes, and the network off gives a no_internet
        // dialog.
        process.findViewById(R.id.process).performClick();
        assertEquals(app.getString(R.string.no_internet), dialog());
        // Neither attempt reached setOrder on the server.
        assertTrue(server.received("setOrder").isEmpty());
    }

    private static RecyclerView list(FragmentActivity screen) {
        return screen.findViewById(R.id.p_list);
    }

    /** The intent ProductDetailActivity starts for a product taken in a quantity. */
    private Intent added(int qty) {
        return new Intent(app, OrderActivity.class).putExtra("isAdd", true).putExtra("product", product(qty));
    }

    /**
     * Mirrors seeded t1, price 2.5 and 10 units, with total qty × 2.5, 4 giving 10.0.
     */
    private static GpProduct product(int qty) {
        GpProduct product = new GpProduct();
        product.set_id("t1");
        product.setName("Tornillos");
        product.setPrice(2.5);
        product.setUnits(10);
        product.setQty(qty);
        product.setTotal(qty * 2.5);
        return product;
    }

    /** The client DetailClientActivity hands to a new order. */
    private static GpClient client(double credit) {
        // c1 is the id the processed order is stored under.
        GpClient client = new GpClient();
        client.setId("c1");
        client.setName("Bar Pepe");
        client.setCredit(credit);
        return client;
    }
}
