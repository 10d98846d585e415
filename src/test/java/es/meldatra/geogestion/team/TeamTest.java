/*
 * Drives the director's team screens against `server`. Each test opens TeamActivity or
 * NotificationTeamActivity, waits for its RecyclerView to get an adapter, and reads rows through
 * Screens.row and Screens.text. The @Before method seeds three workers in two groups, and every
 * dashboard figure depends on that data. The notification tests add their own requests or
 * incidences. A row tap opens a dialog that answer presses, and the result is read back from
 * server.records, so each test checks both that the list shrank and what state the server stored.
 */
package es.meldatra.geogestion.team;

import static es.meldatra.geogestion.tasks.Screens.row;
import static es.meldatra.geogestion.tasks.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import es.meldatra.geogestion.AppTest;
import es.talbetro.mycompany.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.GregorianCalendar;

/**
 * The team, as the director's buttons on the main screen open it: the dashboard detail
 * (TeamActivity, each worker's state or each group's share at work), and the team notifications
 * (NotificationTeamActivity): pending requests accepted and rejected, incidences marked as a fault
 * or closed, each kept by the stand-in.
 */
public class TeamTest extends AppTest {

    @Before
    public void directorWithATeam() throws Exception {
        storeLicence();
        // The three workers form two groups: Ventas has Ana at the office and Luis on holiday, and
        // Soporte has Eva working from home. The dashboard percentages below follow from this
        // split.
        server.seed(new JSONObject().put("assets", new JSONArray().put(worker("a1", "Ana", "office", "Ventas"))
                .put(worker("a2", "Luis", "holiday", "Ventas")).put(worker("a3", "Eva", "homeoffice", "Soporte"))));
    }

    @Test
    public void dashboardListsEachWorkersStateOrEachGroupsShareAtWork() {
        // With "statistics" false, the screen fills recycler_workers with one row per worker in
        // the seeded order, so row 1 is Luis.
        TeamActivity status = open(TeamActivity.class, new Intent(app, TeamActivity.class).putExtra("statistics", false));
        RecyclerView workers = status.findViewById(R.id.recycler_workers);
        // The adapter appears once the answer has been handled, and rows read before this wait
        // would not exist yet.
        await(() -> workers.getAdapter() != null);
        assertEquals(3, workers.getAdapter().getItemCount());
        assertEquals("Luis", text(row(workers, 1), R.id.name));
        assertEquals("holiday", text(row(workers, 1), R.id.state));

        // With "statistics" true, the same activity lists groups instead, each with the share of
        // its workers at work.
        TeamActivity statistics = open(TeamActivity.class, new Intent(app, TeamActivity.class).putExtra("statistics", true));
        RecyclerView groups = statistics.findViewById(R.id.recycler_statistics);
        await(() -> groups.getAdapter() != null);
        assertEquals("Ventas", text(row(groups, 0), R.id.name));
        // In Ventas, Ana at the office counts and Luis on holiday does not, so 1 of 2 gives 50%.
        // Soporte's only worker works from home and counts, which gives 100%.
        assertEquals("50%", text(row(groups, 0), R.id.porcent));
        assertEquals("100%", text(row(groups, 1), R.id.porcent));
    }

    @Test
    public void pendingRequestsAreAcceptedAndRejected() throws Exception {
        // Only r1 and r2 have state 1, so r3 (state 2) stays out of the list and two rows show. r2
        // carries an adjustedTime in seconds.
        server.seed(new JSONObject().put("requests", new JSONArray()
                .put(new JSONObject().put("id", "r1").put("imei", "a1").put("name", "Ana").put("day", 20270110).put("type", 1).put("text", "Vacaciones").put("state", 1))
                .put(new JSONObject().put("id", "r2").put("imei", "a2").put("name", "Luis").put("day", 20240115).put("type", 2).put("adjustedTime", 5400).put("state", 1))
                .put(new JSONObject().put("id", "r3").put("imei", "a3").put("name", "Eva").put("day", 20240116).put("type", 1).put("state", 2))));
        RecyclerView requests = list(open(NotificationTeamActivity.class), RequestsFragment.class);
        assertEquals(2, requests.getAdapter().getItemCount());
        // r2's adjustedTime of 5400 s is 1 h 30 min, shown as 01:30.
        assertEquals("01:30", text(row(requests, 1), R.id.hour));

        // Accepting (positive) the first row removes it and sets r1's state to 2. Rejecting
        // (negative) the next row sets r2's state to 3, and both are read back at the end.
        row(requests, 0).performClick();
        answer(DialogInterface.BUTTON_POSITIVE);
        // The test waits for the row to disappear before clicking row 0 again; otherwise the
        // second click would land on r1 once more.
        await(() -> requests.getAdapter().getItemCount() == 1);
        row(requests, 0).performClick();
        answer(DialogInterface.BUTTON_NEGATIVE);
        await(() -> requests.getAdapter().getItemCount() == 0);
        // records keep the seeded order, so index 0 is r1 and index 1 is r2.
        assertEquals(2, server.records("requests").get(0).getInt("state"));
        assertEquals(3, server.records("requests").get(1).getInt("state"));
    }

    @Test
    public void incidencesAreMarkedAsAFaultOrClosed() throws Exception {
        // The value is seconds since the epoch for 09:30 local time, the unit the incidences carry
        // in "ts".
        long ts = new GregorianCalendar(2024, 0, 15, 9, 30).getTimeInMillis() / 1000;
        server.seed(new JSONObject().put("incidences", new JSONArray()
                .put(new JSONObject().put("id", "i1").put("imei", "a1").put("name", "Ana").put("ts", ts).put("type", "startDayIncidence"))
                .put(new JSONObject().put("id", "i2").put("imei", "a2").put("name", "Luis").put("ts", ts).put("type", "endDayIncidence"))));
        RecyclerView incidences = list(open(NotificationTeamActivity.class), IncidencesFragment.class);
        // A startDayIncidence is labelled with the entrada string, and its hour comes from ts in
        // local time.
        assertEquals(app.getString(R.string.entrada), text(row(incidences, 0), R.id.type));
        assertEquals("09:30", text(row(incidences, 0), R.id.hour));

        row(incidences, 0).performClick();
        // Negative on the first row marks i1 as a fault, and positive on the remaining row then
        // closes i2. Each answer takes its row out of the list.
        answer(DialogInterface.BUTTON_NEGATIVE);
        await(() -> incidences.getAdapter().getItemCount() == 1);
        row(incidences, 0).performClick();
        answer(DialogInterface.BUTTON_POSITIVE);
        await(() -> incidences.getAdapter().getItemCount() == 0);
        assertEquals("fault", server.records("incidences").get(0).getString("managed"));
        assertEquals("closed", server.records("incidences").get(1).getString("managed"));
    }

    @Test
    public void teamScreensShowNoNetworkAndTheServersRefusal() {
        // The current network is saved so it can be put back for the second half of the test.
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        android.net.NetworkInfo network = cm.getActiveNetworkInfo();
        // With no active network, TeamActivity shows the no_internet alert.
        shadowOf(cm).setActiveNetworkInfo(null);
        TeamActivity t = open(TeamActivity.class, new Intent(app, TeamActivity.class));
        assertEquals(t.getString(R.string.no_internet), alert());
        shadowOf(cm).setActiveNetworkInfo(network);
        // An unknown licence makes the server refuse, so the notifications screen shows the
        // WS_Service_Error alert and no request gets accepted.
        prefs.edit().putString("license", "LIC-UNKNOWN").commit();
        open(NotificationTeamActivity.class);
        await(() -> t.getString(R.string.WS_Service_Error).equals(alert()));
        assertTrue(server.received("acceptRequest").isEmpty());
    }

    @Test
    public void aRefusalArrivingAfterTheScreenTurnedIsShownByTheNewScreen() {
        prefs.edit().putString("license", "LIC-UNKNOWN").commit();
        synchronized (server) { // the stand-in answers only once the screen has turned
            // setup followed by recreate turns the screen while the lock is held, so the first
            // screen is destroyed with its call still unanswered and the new screen makes a call
            // of its own.
            Robolectric.buildActivity(TeamActivity.class, new Intent(app, TeamActivity.class)).setup().recreate();
        }
        // At least two getDashboardDetail calls are expected, one per screen instance, and the
        // alert must then come from the recreated screen.
        await(() -> server.received("getDashboardDetail").size() >= 2);
        assertEquals(app.getString(R.string.WS_Service_Error), awaitAlert());
    }

    /**
     * Builds one worker entry with imei, name, state and group, the fields the dashboard rows and
     * group shares are drawn from.
     */
    private static JSONObject worker(String imei, String name, String state, String group) throws Exception {
        return new JSONObject().put("imei", imei).put("name", name).put("state", state).put("group", group);
    }

    /** The list of one tab of the notifications' pager, once its answer has filled it. */
    private RecyclerView list(NotificationTeamActivity n, Class<? extends Fragment> tab) {
        // The activity's first fragment hosts the pager, and the tabs live in that fragment's
        // child manager, not in the activity's.
        Fragment host = n.getSupportFragmentManager().getFragments().get(0);
        for (Fragment f : host.getChildFragmentManager().getFragments())
            if (tab.isInstance(f)) {
                // Both tabs use the same listIncidTeam id, so the tab is picked by its fragment
                // class.
                RecyclerView list = f.getView().findViewById(R.id.listIncidTeam);
                await(() -> list.getAdapter() != null);
                return list;
            }
        // This is reached when no child fragment is of the wanted class.
        throw new AssertionError(tab.getSimpleName() + " not shown");
    }

    /** Presses a button of the newest dialog (the row's choice). */
    private void answer(int button) {
        android.app.Dialog d = ShadowDialog.getLatestDialog();
        // The dialog may be an androidx AlertDialog or a platform one, and both are handled so the
        // helper works for either tab.
        if (d instanceof AlertDialog) ((AlertDialog) d).getButton(button).performClick();
        else ((android.app.AlertDialog) d).getButton(button).performClick();
        // idle lets the work queued by the click run before the caller checks the list or the
        // records.
        idle();
    }
}
