/*
 * Checks the client visit history screen against a seeded server. The list shows only the
 * requested client's itineraries, and a tapped row opens that visit's detail with its client id
 * and date. An empty result or a lost network ends in an alert. seed runs before each test, so
 * every test starts from the same three itineraries and a granted location.
 */
package es.meldatra.geogestion.visitas;

import static es.meldatra.geogestion.itinerarios.ItinerariesTest.grantLocation;
import static es.meldatra.geogestion.itinerarios.ItinerariesTest.itinerary;
import static es.meldatra.geogestion.itinerarios.ItinerariesTest.network;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import es.meldatra.geogestion.AppTest;
import es.meldatra.geogestion.gvitinerarios.GvVisitInfoActivity;
import es.talbetro.mycompany.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** A client's visit history, as the client's detail opens it. */
public class VisitHistoryTest extends AppTest {

    @Before
    public void seed() throws Exception {
        storeLicence();
        grantLocation();
        // Two itineraries belong to c1 and one to c2, so the c1 history must come down to two rows
        // and c9 has none.
        server.seed(new JSONObject().put("itineraries", new JSONArray()
                .put(itinerary(20240402, "c1", new JSONObject().put("hour", 1000).put("comment", "Primera visita")))
                .put(itinerary(20240517, "c1", new JSONObject().put("hour", 1200).put("comment", "Pedido de mayo")))
                .put(itinerary(20240520, "c2", new JSONObject().put("hour", 900)))));
    }

    @Test
    public void historyListsTheClientsVisitsAndOpensOne() {
        ListVisitActivity history = open(ListVisitActivity.class, history("c1"));
        ListView list = history.findViewById(R.id.list_view_visitas);
        // The adapter is set asynchronously once the server reply is handled, so the row count is
        // read only after waiting for it.
        await(() -> list.getAdapter() != null);
        assertEquals(2, list.getAdapter().getCount());
        // Row 1 is the second c1 itinerary, so its visit_desc shows the second seeded comment;
        // this also holds the list to the seed order.
        TextView comment = list.getAdapter().getView(1, null, list).findViewById(R.id.visit_desc);
        assertEquals("Pedido de mayo", comment.getText().toString());
        // A click with a null view still reaches the item-click listener at position 1, and the
        // started intent must carry the client id and the integer date of that same row.
        list.performItemClick(null, 1, 0);
        Intent visit = shadowOf(app).getNextStartedActivity();
        assertEquals(GvVisitInfoActivity.class.getName(), visit.getComponent().getClassName());
        assertEquals("c1", visit.getStringExtra("idClient"));
        assertEquals(20240517, visit.getIntExtra("date", 0));
    }

    @Test
    public void aClientWithoutVisitsOrWithoutNetworkGetsAnAlertAndGoesBack() {
        ListVisitActivity empty = open(ListVisitActivity.class, history("c9"));
        // The empty history for c9 is reported by an alert, and pressing its positive button must
        // finish the screen; idle lets the finish run before the check.
        await(() -> app.getString(R.string.visits_empty).equals(dialog()));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(empty.isFinishing());
        // With the network off, the alert appears at once without a request, so getVisits stays at
        // the single call made for c9.
        network(false);
        open(ListVisitActivity.class, history("c1"));
        assertEquals(app.getString(R.string.no_internet), dialog());
        assertEquals(1, server.received("getVisits").size());
    }

    /**
     * The screen reads the client from the clientId extra, while the visit screen it opens
     * receives idClient.
     */
    private Intent history(String clientId) {
        return new Intent(app, ListVisitActivity.class).putExtra("clientId", clientId);
    }
}
