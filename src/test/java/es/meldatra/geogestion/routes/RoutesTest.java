/*
 * Drives the routes screen against the test server. The first test runs a search with no filters,
 * re-sorts by name, then narrows the search by priority and the visited check box, and finally
 * taps a row to open that client's detail. The second test covers a refused licence and a lost
 * connection. Three small helpers read the screen's RecyclerView: list finds it, count gives its
 * item count or -1 while no adapter is set, and name binds one row and reads its name text.
 */
package es.meldatra.geogestion.routes;

import static es.meldatra.geogestion.tasks.Screens.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import es.meldatra.geogestion.AppTest;
import es.meldatra.geogestion.clientes.DetailClientActivity;
import es.talbetro.mycompany.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

/** The week's predictive routes (getThirdRoutes), filtered by priority and visit, sorted, and opened. */
public class RoutesTest extends AppTest {

    @Test
    public void findListsTheWeeksRoutesFiltersSortsAndOpensAClient() throws Exception {
        // A stored licence lets the search succeed; the refusal test below puts an unknown licence
        // in its place and gets the service error instead.
        storeLicence();
        JSONObject position = new JSONObject().put("lat", 40.4).put("lon", -3.7);
        // Three routes are seeded: c-1 and c-2 carry a position, while c-3 has none. The first
        // search lists only two, so a route without a position is left out.
        server.seed(new JSONObject().put("routes", new JSONArray()
                .put(new JSONObject().put("clientId", "c-1").put("name", "Bar Sol").put("Prior", 1).put("Prioridad", "P1").put("position", position).put("attenddate", "2024-06-03"))
                .put(new JSONObject().put("clientId", "c-2").put("name", "Alba").put("Prior", 2).put("Prioridad", "P10").put("position", position))
                .put(new JSONObject().put("clientId", "c-3").put("name", "Sin posición").put("Prior", 1))));
        RoutesActivity routes = open(RoutesActivity.class);
        routes.findViewById(R.id.find).performClick();
        // count returns -1 until an adapter exists, so this wait cannot pass on a list that was
        // never filled.
        await(() -> count(routes) == 2);
        JSONObject asked = server.received("getThirdRoutes").get(0);
        // With the filters at their defaults, the request carries the day range and no prior field
        // at all.
        assertTrue(asked.has("dayFrom") && asked.has("dayTo") && !asked.has("prior"));
        // Sorting by name puts Alba first, although Bar Sol came first in the server's answer.
        shadowOf(routes).clickMenuItem(R.id.sort_by_name);
        assertEquals("Alba", name(routes, 0));

        ((Spinner) routes.findViewById(R.id.priority)).setSelection(1);
        ((CheckBox) routes.findViewById(R.id.visited)).setChecked(true);
        // Lets the spinner and check box changes settle before the next search reads them.
        idle();
        routes.findViewById(R.id.find).performClick();
        // Waits for the second request and for the list to shrink to one row. Only c-1 matches
        // both filters, with Prior 1 and an attenddate.
        await(() -> server.received("getThirdRoutes").size() == 2 && count(routes) == 1);
        // Spinner position 1 goes out as prior 1.
        assertEquals(1, server.received("getThirdRoutes").get(1).getInt("prior"));
        assertEquals("Bar Sol", name(routes, 0));
        row(list(routes), 0).performClick();
        // The tap starts DetailClientActivity, passing the route's clientId as the idClient extra.
        Intent detail = shadowOf(app).getNextStartedActivity();
        assertEquals(DetailClientActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("c-1", detail.getStringExtra("idClient"));
    }

    @Test
    public void routesRefusedOrOfflineAreShownAndListNothing() {
        // An unknown licence makes the server refuse the search.
        prefs.edit().putString("license", "LIC-UNKNOWN").commit();
        RoutesActivity routes = open(RoutesActivity.class);
        routes.findViewById(R.id.find).performClick();
        await(() -> routes.getString(R.string.WS_Service_Error).equals(alert()));
        // The count is 0 rather than -1, so an adapter is set but holds no routes.
        assertEquals(0, count(routes));

        offline();
        routes.findViewById(R.id.find).performClick();
        assertEquals(routes.getString(R.string.no_internet), alert());
        // Offline, the second search never reaches the server, so only the first getThirdRoutes
        // request is recorded.
        assertEquals(1, server.received("getThirdRoutes").size());
    }

    private static RecyclerView list(RoutesActivity routes) {
        return routes.findViewById(R.id.recycler_routes);
    }

    private static int count(RoutesActivity routes) {
        return list(routes).getAdapter() == null ? -1 : list(routes).getAdapter().getItemCount();
    }

    private static String name(RoutesActivity routes, int position) {
        return ((TextView) row(list(routes), position).findViewById(R.id.name)).getText().toString();
    }
}
