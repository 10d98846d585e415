/*
 * Exercises the itinerary screens used when the "newGeo" preference is on: the day's calendar, the
 * itinerary editor, a visit's info and its editor. Every test starts from the same back-end data:
 * two clients, plus today's itinerary for this device with one visit at 1730. Tests check what the
 * screens show, which screens they start with which extras, and what the back end stores after a
 * save. Static helpers from ItinerariesTest handle dialogs, network state and RecyclerView rows.
 * The helpers at the end set the device location, build the intent for a visit's info and tap a
 * speed-dial action.
 */
package es.meldatra.geogestion.gvitinerarios;

import static es.meldatra.geogestion.itinerarios.ItinerariesTest.TODAY;
import static es.meldatra.geogestion.itinerarios.ItinerariesTest.dialogs;
import static es.meldatra.geogestion.itinerarios.ItinerariesTest.grantLocation;
import static es.meldatra.geogestion.itinerarios.ItinerariesTest.network;
import static es.meldatra.geogestion.itinerarios.ItinerariesTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.leinardi.android.speeddial.FabWithLabelView;
import com.leinardi.android.speeddial.SpeedDialView;

import es.meldatra.geogestion.AppTest;
import es.meldatra.geogestion.entity.Client;
import es.meldatra.geogestion.oportunidades.SaveOportunityActivity;
import es.meldatra.geogestion.utils.Utils;
import es.talbetro.mycompany.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;

/** With "newGeo" on: the itinerary calendar, an itinerary's detail, a visit's info and its detail saved. */
public class GvItinerariesTest extends AppTest {

    /**
     * Only c1 has a visit entry; c2 is listed in clientIds without one, yet the calendar still
     * counts it as one of the day's clients. The hour 1730 is shown as "17:30".
     */
    @Before
    public void seed() throws Exception {
        storeLicence();
        grantLocation();
        prefs.edit().putBoolean("newGeo", true).commit();
        server.seed(new JSONObject()
                .put("clients", new JSONArray().put(client("c1", "Bar Pepe", 40.4100)).put(client("c2", "Ferretería Luz", 40.4200)))
                .put("itineraries", new JSONArray().put(new JSONObject().put("_id", "it1").put("date", TODAY).put("imei", DEVICE)
                        .put("clientIds", new JSONArray().put("c1").put("c2"))
                        .put("visits", new JSONObject().put("c1", new JSONObject().put("hour", 1730).put("comment", "Traer muestras")
                                .put("present", true).put("type", "client"))))));
    }

    @Test
    public void calendarListsTheDaysClientsWithTheVisitedCountAndOpensAVisit() throws Exception {
        // "c22" is some other client's id: c2, whose id it contains, stays unvisited.
        prefs.edit().putString("clientsVisited", "{\"day\":\"\",\"arrVisited\":[\"c1\",\"c22\"]}").commit();
        GvItinerariesActivity calendar = open(GvItinerariesActivity.class);
        RecyclerView list = calendar.findViewById(R.id.listItineraries);
        await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2);
        // Visited over listed clients: c1 counts and c2 does not, giving "1 / 2".
        assertEquals("1 / 2", ((TextView) calendar.findViewById(R.id.visited)).getText().toString());
        View first = row(list, 0);
        assertEquals("17:30", ((TextView) first.findViewById(R.id.mark_hour)).getText().toString());
        // The visited switch of c1's row follows the stored visited list.
        assertTrue(((SwitchCompat) first.findViewById(R.id.isVisited)).isChecked());
        first.performClick();
        // The row starts the visit for a result, carrying the Client and the day.
        Intent visit = shadowOf(calendar).getNextStartedActivityForResult().intent;
        assertEquals("c1", ((Client) visit.getSerializableExtra("client")).getIdClient());
        assertEquals(TODAY, visit.getIntExtra("date", 0));
    }

    @Test
    public void theSpeedDialEditsTheDaysItineraryButNotAPastDay() throws Exception {
        // A date one day back, handed to the screen through the "date" extra; without the extra
        // the screen shows today, as the second half checks.
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DATE, -1);
        GvItinerariesActivity past = open(GvItinerariesActivity.class, new Intent(app, GvItinerariesActivity.class)
                .putExtra("date", Utils.getFormatDate(yesterday)));
        speedDial(past.findViewById(R.id.speedDial_itineraries), R.id.item_itineraries_new_itinerary);
        // A past day gets the date_before alert instead of the editor.
        assertEquals(app.getString(R.string.date_before), alert());
        GvItinerariesActivity today = open(GvItinerariesActivity.class);
        speedDial(today.findViewById(R.id.speedDial_itineraries), R.id.item_itineraries_new_itinerary);
        // Today's calendar starts the itinerary editor for a result, passing the day.
        Intent edit = shadowOf(today).getNextStartedActivityForResult().intent;
        assertEquals(GvDetailItineraryActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals(TODAY, edit.getIntExtra("date", 0));
    }

    @Test
    public void itineraryDetailSelectsClientsAndSavesTheItinerary() throws Exception {
        // Seeding adds a third client while keeping the first two, as the count of 3 below shows.
        server.seed(new JSONObject().put("clients", new JSONArray().put(client("c3", "Kiosco Sol", 40.43))));
        GvDetailItineraryActivity detail = open(GvDetailItineraryActivity.class, new Intent(app, GvDetailItineraryActivity.class).putExtra("date", TODAY));
        ListView list = detail.findViewById(R.id.selectable_list);
        await(() -> list.getAdapter().getCount() == 3);
        // c1 is already in today's itinerary, so it arrives selected.
        assertTrue(((Client) list.getAdapter().getItem(0)).isSelected());
        // Tapping the third row adds c3.
        list.performItemClick(list.getAdapter().getView(2, null, list), 2, 0);
        shadowOf(detail).clickMenuItem(R.id.action_save);
        await(detail::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());
        JSONObject itinerary = server.records("itineraries").get(0);
        // Added clients are appended in list order. The new visit takes the client's name as
        // poiName, while c1's existing hour survives the save.
        assertEquals("[\"c1\",\"c2\",\"c3\"]", itinerary.getJSONArray("clientIds").toString());
        assertEquals("Kiosco Sol", itinerary.getJSONObject("visits").getJSONObject("c3").getString("poiName"));
        assertEquals(1730, itinerary.getJSONObject("visits").getJSONObject("c1").getInt("hour"));
    }

    @Test
    public void savingAnItineraryWarnsOfATaskThatDayAndNeedsTheNetwork() throws Exception {
        // The job's ts is 36000 s (ten hours) after getCalendarDate(TODAY) counted in seconds,
        // which puts the task on the itinerary's day.
        long midnight = Utils.getCalendarDate(TODAY).getTimeInMillis() / 1000;
        server.seed(new JSONObject().put("jobs", new JSONArray().put(new JSONObject().put("_id", "j1").put("imei", DEVICE)
                .put("ts", midnight + 36000).put("status", 2))));
        GvDetailItineraryActivity detail = open(GvDetailItineraryActivity.class, new Intent(app, GvDetailItineraryActivity.class).putExtra("date", TODAY));
        ListView list = detail.findViewById(R.id.selectable_list);
        await(() -> list.getAdapter().getCount() == 2);
        shadowOf(detail).clickMenuItem(R.id.action_save);
        // Saving stops at the validateTask dialog while a task exists that day.
        await(() -> dialogs().contains(app.getString(R.string.validateTask)));
        // With the network off, opening the editor again is refused at once with no_internet.
        network(false);
        open(GvDetailItineraryActivity.class, new Intent(app, GvDetailItineraryActivity.class).putExtra("date", TODAY));
        assertEquals(app.getString(R.string.no_internet), alert());
    }

    @Test
    public void visitInfoShowsTheVisitAndItsDetailIsSaved() throws Exception {
        // visit(TODAY) carries c1, whose visit was seeded at 1730.
        GvVisitInfoActivity info = open(GvVisitInfoActivity.class, visit(TODAY));
        RecyclerView rows = info.findViewById(R.id.listVisits);
        await(() -> rows.getAdapter() != null);
        assertEquals("17:30", ((TextView) row(rows, 0).findViewById(R.id.value)).getText().toString());
        // Edit starts the visit editor for a result; that same intent is then opened here.
        speedDial(info.findViewById(R.id.speedDial_visitDetail), R.id.item_edit);
        Intent edit = shadowOf(info).getNextStartedActivityForResult().intent;
        GvVisitDetailActivity detail = open(GvVisitDetailActivity.class, edit);
        assertEquals("17:30", ((EditText) detail.findViewById(R.id.visit_hour)).getText().toString());
        ((EditText) detail.findViewById(R.id.visit_comment)).setText("Pedido hecho");
        ((EditText) detail.findViewById(R.id.visit_duration)).setText("45");
        // Marks the visit as not in person, which is stored as present false.
        detail.findViewById(R.id.present_no).performClick();
        shadowOf(detail).clickMenuItem(R.id.action_save);
        await(detail::isFinishing);
        JSONObject saved = server.records("itineraries").get(0).getJSONObject("visits").getJSONObject("c1");
        assertEquals("Pedido hecho", saved.getString("comment"));
        // The duration typed as text is stored as a number.
        assertEquals(45, saved.getInt("duration"));
        assertEquals(false, saved.getBoolean("present"));
        // Robolectric doesn't deliver results by itself; handing the OK back to the info screen
        // makes it close.
        shadowOf(info).receiveResult(edit, Activity.RESULT_OK, null);
        assertTrue(info.isFinishing());
    }

    @Test
    public void visitDetailKeepsAHyphenatedCommentAndAHiddenPresenceStaysPresent() throws Exception {
        // With this flag the presence choice is out of reach, so saving stores present true
        // whatever was stored before.
        prefs.edit().putBoolean("denyNoInSiteVisitsApp", true).commit();
        // Edits the stored record directly, so the screens load a hyphenated comment and present
        // false.
        server.records("itineraries").get(0).getJSONObject("visits").getJSONObject("c1").put("comment", "Traer muestras - 2 cajas").put("present", false);
        GvVisitInfoActivity info = open(GvVisitInfoActivity.class, visit(TODAY));
        await(() -> ((RecyclerView) info.findViewById(R.id.listVisits)).getAdapter() != null);
        speedDial(info.findViewById(R.id.speedDial_visitDetail), R.id.item_edit);
        GvVisitDetailActivity detail = open(GvVisitDetailActivity.class, shadowOf(info).getNextStartedActivityForResult().intent);
        assertEquals("Traer muestras - 2 cajas", ((EditText) detail.findViewById(R.id.visit_comment)).getText().toString());
        shadowOf(detail).clickMenuItem(R.id.action_save);
        await(detail::isFinishing);
        JSONObject saved = server.records("itineraries").get(0).getJSONObject("visits").getJSONObject("c1");
        // The comment comes back whole, hyphen included.
        assertEquals("Traer muestras - 2 cajas", saved.getString("comment"));
        assertTrue(saved.getBoolean("present"));
    }

    @Test
    public void visitDetailNeedsAnHourAndTheNetworkAndPastVisitsHaveNoActions() throws Exception {
        // Built by hand, as the info screen would send it for c1's first visit.
        Intent edit = new Intent(app, GvVisitDetailActivity.class).putExtra("position", 0).putExtra("clientId", "c1")
                .putExtra("date", TODAY).putExtra("VisitInfoActivity", true);
        GvVisitDetailActivity detail = open(GvVisitDetailActivity.class, edit);
        // The hour field is empty here, so the save is refused with invalid_field.
        shadowOf(detail).clickMenuItem(R.id.action_save);
        assertEquals(app.getString(R.string.invalid_field), dialog());
        ((EditText) detail.findViewById(R.id.visit_hour)).setText("18:00");
        network(false);
        shadowOf(detail).clickMenuItem(R.id.action_save);
        // Offline, the save is refused and no saveVisitDetails request reaches the back end.
        assertEquals(app.getString(R.string.no_internet), dialog());
        assertTrue(server.received("saveVisitDetails").isEmpty());
        // The network state lasts for the rest of the test, so it is turned back on before the
        // next screen.
        network(true);
        GvVisitInfoActivity past = open(GvVisitInfoActivity.class, visit(TODAY - 1));
        // A visit dated TODAY - 1 offers no actions: its speed dial is invisible.
        assertEquals(View.INVISIBLE, past.findViewById(R.id.speedDial_visitDetail).getVisibility());
    }

    @Test
    public void aNewOpportunityFromAnInPersonVisitNeedsTheUserAtTheClient() throws Exception {
        // crm turns on the new-opportunity action.
        prefs.edit().putBoolean("crm", true).commit();
        GvVisitInfoActivity far = open(GvVisitInfoActivity.class, visit(TODAY));
        await(() -> ((RecyclerView) far.findViewById(R.id.listVisits)).getAdapter() != null);
        // 40.50 is about 0.09° of latitude (some 10 km) north of the client at 40.41, so the user
        // counts as away from the client.
        at(40.5000, -3.70);
        speedDial(far.findViewById(R.id.speedDial_visitDetail), R.id.new_oportunity);
        // The away dialog is shown and no screen is started.
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.closeNotInClientDialog) != null);
        assertEquals(null, shadowOf(far).getNextStartedActivity());
        // 0.0001° of latitude is about 11 m, close enough to count as at the client; a fresh info
        // screen is opened for this case.
        at(40.4101, -3.70);
        GvVisitInfoActivity near = open(GvVisitInfoActivity.class, visit(TODAY));
        await(() -> ((RecyclerView) near.findViewById(R.id.listVisits)).getAdapter() != null);
        speedDial(near.findViewById(R.id.speedDial_visitDetail), R.id.new_oportunity);
        Intent opportunity = shadowOf(near).getNextStartedActivity();
        assertEquals(SaveOportunityActivity.class.getName(), opportunity.getComponent().getClassName());
        assertEquals("c1", opportunity.getStringExtra("clientId"));
    }

    /**
     * Moves the device: a GPS fix stamped with the current time is fed through the LocationManager
     * shadow, and idle() lets listeners receive it before the caller goes on.
     */
    private void at(double lat, double lon) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lon);
        location.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
        idle();
    }

    /**
     * Builds the info screen's intent for c1 at the seeded coordinates, so distance checks measure
     * from 40.41, -3.70.
     */
    private Intent visit(int date) {
        Client client = new Client();
        client.setIdClient("c1");
        client.setNameClient("Bar Pepe");
        client.setLatitude(40.41);
        client.setLongitude(-3.70);
        return new Intent(app, GvVisitInfoActivity.class).putExtra("client", client).putExtra("date", date);
    }

    /** Opens the speed dial and taps one of its actions. */
    public static void speedDial(SpeedDialView dial, int action) {
        // The actions are reached as child views of the opened dial; children of other types are
        // skipped by the instanceof test.
        dial.open();
        for (int i = 0; i < dial.getChildCount(); i++) {
            View child = dial.getChildAt(i);
            if (child instanceof FabWithLabelView && ((FabWithLabelView) child).getSpeedDialActionItem().getId() == action) {
                ((FabWithLabelView) child).getFab().performClick();
                return;
            }
        }
        // A missing action fails the test instead of passing silently.
        throw new AssertionError("no speed dial action " + action);
    }

    /** A client as getClients and getClientDetails give it. */
    static JSONObject client(String id, String name, double lat) throws Exception {
        // Longitude is always -3.70, so clients differ only by latitude: c1 at 40.41 and c2 at
        // 40.42 are about 1.1 km apart.
        return new JSONObject().put("_id", id).put("properties", new JSONObject().put("name", name)
                .put("show", new JSONObject().put("color", "blue")).put("address", new JSONObject().put("address", "Calle Mayor 1")))
                .put("geo", new JSONObject().put("coords", new JSONObject().put("lat", lat).put("lon", -3.70)));
    }
}
