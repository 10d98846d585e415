/*
 * Exercises the itinerary screens used when "newGeo" is off: the calendar's list of the day's
 * clients and its offline cache, creating an itinerary for a chosen day, a visit's info and the
 * visit editor. seed() stores two client points and today's itinerary, which visits c1 at 1730.
 * Tests open screens, drive menus and list rows, and read what the screens show or the requests
 * and records on the server. The static helpers at the end are shared with other test classes:
 * they read dialog messages, switch the network, grant location, lay out RecyclerView rows and
 * build the server's JSON shapes.
 */
package es.meldatra.geogestion.itinerarios;

import static es.meldatra.geogestion.tasks.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.Menu;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.view.menu.MenuBuilder;

import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;

import es.meldatra.geogestion.AppTest;
import es.meldatra.geogestion.entity.Mark;
import es.meldatra.geogestion.entity.Visit;
import es.meldatra.geogestion.server.ServerStandIn;
import es.meldatra.geogestion.utils.Utils;
import es.talbetro.mycompany.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/** With "newGeo" off: the itinerary calendar, a new itinerary, a visit's info and its detail saved. */
public class ItinerariesTest extends AppTest {
    /**
     * Computed once when the class loads, so every test in both itinerary classes uses the same
     * day.
     */
    public static final int TODAY = Utils.getFormatDate(Calendar.getInstance());

    /** Two client points; today's itinerary visits the first at 17:30. */
    private void seed(boolean withPoints) throws Exception {
        // With withPoints false the client-point list is empty while the itinerary still exists,
        // so the new-itinerary screen has no clients to offer.
        storeLicence();
        grantLocation();
        server.seed(new JSONObject()
                .put("clientPois", withPoints ? new JSONArray().put(place("c1", "Bar Pepe")).put(place("c2", "Ferretería Luz")) : new JSONArray())
                .put("itineraries", new JSONArray().put(itinerary(TODAY, "c1", new JSONObject().put("hour", 1730).put("comment", "Traer muestras")))));
    }

    @Test
    public void calendarListsTheDaysClientsAndCachesToday() throws Exception {
        seed(true);
        ListView list = open(ItinerariesActivity.class).findViewById(android.R.id.list);
        await(() -> list.getAdapter() != null);
        Mark mark = (Mark) list.getAdapter().getItem(0);
        // Only c1 is in today's itinerary, so there is one row although two points exist.
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Bar Pepe", mark.getNameMark());
        // The Mark holds its visit as a JSON string.
        assertEquals(1730, new JSONObject(mark.getVisit()).getInt("hour"));
        // The calendar asked the back end for today's details.
        assertEquals(TODAY, server.received("getItineraryDetails").get(0).getInt("itineraryDate"));
        // Today's itinerary is cached in preferences for offline use.
        assertTrue(prefs.getString("itinerary_today_json", "").contains("Bar Pepe"));
    }

    @Test
    public void offlineTheCalendarShowsTodaysCachedItineraryOrSaysThereIsNoInternet() throws Exception {
        seed(true);
        ListView online = open(ItinerariesActivity.class).findViewById(android.R.id.list);
        await(() -> online.getAdapter() != null);
        // Both the network and the back end are off, so the second open can only use the cache.
        offline(server);
        ListView cached = open(ItinerariesActivity.class).findViewById(android.R.id.list);
        assertEquals("Bar Pepe", ((Mark) cached.getAdapter().getItem(0)).getNameMark());
        // Without the cache nothing is listed and no_internet is shown.
        prefs.edit().remove("itinerary_today_json").commit();
        ListView none = open(ItinerariesActivity.class).findViewById(android.R.id.list);
        assertNull(none.getAdapter());
        assertTrue(dialogs().contains(app.getString(R.string.no_internet)));
    }

    @Test
    public void newItineraryPicksClientsAndSavesThem() throws Exception {
        seed(true);
        ItinerariesActivity calendar = open(ItinerariesActivity.class);
        Calendar tomorrow = Calendar.getInstance();
        // Tomorrow is picked on the calendar, and the new-itinerary menu passes that date on.
        tomorrow.add(Calendar.DATE, 1);
        ((MaterialCalendarView) calendar.findViewById(R.id.calendarView)).setSelectedDate(CalendarDay.from(tomorrow));
        shadowOf(calendar).clickMenuItem(R.id.new_itinerary);
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(Utils.getFormatDate(tomorrow), next.getIntExtra("date", 0));
        NewItineraryActivity screen = open(NewItineraryActivity.class, next);
        ListView list = screen.findViewById(android.R.id.list);
        await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        // Tapping row 1 selects c2.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 0);
        CheckBox tick = list.getAdapter().getView(0, null, list).findViewById(R.id.mark_check);
        // The box is set pressed before the click, as a touch would leave it; the next started
        // intent, from these taps, opens the visit editor.
        tick.setPressed(true);
        tick.performClick();
        Intent sent = shadowOf(app).getNextStartedActivity();
        VisitDetailActivity detail = open(VisitDetailActivity.class, sent);
        ((EditText) detail.findViewById(R.id.visit_hour)).setText("10:15");
        ((EditText) detail.findViewById(R.id.visit_comment)).setText("Llevar catálogo");
        shadowOf(detail).clickMenuItem(R.id.action_save);
        // Robolectric doesn't route results back, so the editor's result code and intent are
        // handed to the list screen, which then shows the hour and comment on row 0.
        shadowOf(screen).receiveResult(sent, shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("10:15", text(row, R.id.mark_hour));
        assertEquals("Llevar catálogo", text(row, R.id.mark_comment));
        shadowOf(screen).clickMenuItem(R.id.action_create);
        // Creating finishes asynchronously, so the test waits until the calendar is started.
        await(() -> shadowOf(app).peekNextStartedActivity() != null);
        assertEquals(ItinerariesActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        JSONObject saved = server.received("saveItinerary").get(0);
        assertEquals(Utils.getFormatDate(tomorrow), saved.getInt("itineraryDate"));
        // Both clients are saved for tomorrow, in list order.
        assertEquals("[\"c1\",\"c2\"]", saved.getJSONArray("clientIds").toString());
    }

    @Test
    public void newItineraryIsRefusedForPastDaysHiddenByNoCreateVisitsAndNeedsClients() throws Exception {
        // No client points, for the last check of this test.
        seed(false);
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DATE, -1);
        ItinerariesActivity calendar = open(ItinerariesActivity.class, new Intent(app, ItinerariesActivity.class)
                .putExtra("date", Utils.getFormatDate(yesterday)));
        // A past date gets date_before and nothing is started.
        shadowOf(calendar).clickMenuItem(R.id.new_itinerary);
        assertEquals(app.getString(R.string.date_before), dialog());
        assertNull(shadowOf(app).getNextStartedActivity());
        prefs.edit().putBoolean("noCreateVisits", true).commit();
        // The menu is built by hand and passed through create and prepare, so the noCreateVisits
        // flag is read when the item's visibility is decided.
        Menu menu = new MenuBuilder(calendar);
        calendar.onCreateOptionsMenu(menu);
        calendar.onPrepareOptionsMenu(menu);
        assertFalse(menu.findItem(R.id.new_itinerary).isVisible());
        open(NewItineraryActivity.class, new Intent(app, NewItineraryActivity.class).putExtra("date", TODAY));
        // With no client points, the new-itinerary screen alerts no_clients once it has loaded,
        // hence the wait.
        assertEquals(app.getString(R.string.no_clients), awaitAlert());
    }

    @Test
    public void visitInfoShowsTheVisitAndItsDetailIsSaved() throws Exception {
        seed(true);
        ListView list = open(ItinerariesActivity.class).findViewById(android.R.id.list);
        await(() -> list.getAdapter() != null);
        // Tapping the row's client view opens the visit info.
        list.getAdapter().getView(0, null, list).findViewById(R.id.mark_client).performClick();
        VisitInfoActivity info = open(VisitInfoActivity.class, shadowOf(app).getNextStartedActivity());
        ListView rows = info.findViewById(android.R.id.list);
        await(() -> rows.getAdapter() != null);
        // The first info row is the hour: 1730 shown as "17:30".
        assertEquals("17:30", ((Visit) rows.getAdapter().getItem(0)).getInfo());
        shadowOf(info).clickMenuItem(R.id.edit_action);
        VisitDetailActivity detail = open(VisitDetailActivity.class, shadowOf(app).getNextStartedActivity());
        assertEquals("17:30", ((EditText) detail.findViewById(R.id.visit_hour)).getText().toString());
        ((EditText) detail.findViewById(R.id.visit_comment)).setText("Llevar catálogo");
        shadowOf(detail).clickMenuItem(R.id.action_save);
        // Saving starts a screen for TODAY once the request completes.
        await(() -> shadowOf(app).peekNextStartedActivity() != null);
        assertEquals(TODAY, shadowOf(app).getNextStartedActivity().getIntExtra("date", 0));
        JSONObject visit = server.records("itineraries").get(0).getJSONObject("visits").getJSONObject("c1");
        assertEquals("Llevar catálogo", visit.getString("comment"));
        assertEquals(1730, visit.getInt("hour"));
        // Only the comment changed: the hour stays 1730, and the saved visit gains an initTs.
        assertTrue(visit.has("initTs"));
    }

    @Test
    public void visitDetailChecksTheHourRulesAndTheNetworkBeforeSaving() throws Exception {
        seed(true);
        // visitsPM 1 together with visitsLimitPM 1 puts the count at the limit.
        Intent edit = new Intent(app, VisitDetailActivity.class).putExtra("position", 0).putExtra("poisId", "c1")
                .putExtra("date", TODAY).putExtra("VisitInfoActivity", true).putExtra("visitsPM", 1);
        prefs.edit().putBoolean("hourRequired", true).putInt("visitsLimitPM", 1).commit();
        VisitDetailActivity detail = open(VisitDetailActivity.class, edit);
        shadowOf(detail).clickMenuItem(R.id.action_save);
        // hourRequired refuses a save with no hour.
        assertEquals(app.getString(R.string.hour_required), alert());
        ((EditText) detail.findViewById(R.id.visit_hour)).setText("18:00");
        shadowOf(detail).clickMenuItem(R.id.action_save);
        // With 18:00 entered, the limit gives limit_PM.
        assertEquals(app.getString(R.string.limit_PM), alert());
        network(false);
        prefs.edit().putBoolean("hourRequired", false).commit();
        shadowOf(detail).clickMenuItem(R.id.action_save);
        // With the network off and hourRequired cleared, the same save now stops at no_internet,
        // and no request is sent.
        assertEquals(app.getString(R.string.no_internet), dialog());
        assertTrue(server.received("saveVisitDetails").isEmpty());
    }

    @Test
    public void offlineVisitInfoShowsTheStoredVisitAndRefusesToEdit() throws Exception {
        seed(true);
        // A Mark built by hand carries its own visit at 930, so the screen has something to show
        // offline.
        Mark client = new Mark();
        client.setIdMark("c1");
        client.setVisit("{\"hour\":930,\"comment\":\"Llamar antes\"}");
        network(false);
        VisitInfoActivity info = open(VisitInfoActivity.class, new Intent(app, VisitInfoActivity.class).putExtra("client", client).putExtra("date", TODAY));
        ListView rows = info.findViewById(android.R.id.list);
        // Two rows come from that stored visit.
        assertEquals(2, rows.getAdapter().getCount());
        shadowOf(info).clickMenuItem(R.id.edit_action);
        // Editing needs the network, so nothing is started.
        assertEquals(app.getString(R.string.no_internet), alert());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    // ----- Helpers shared by the job tests of itineraries, visits, opportunities and orders -----

    /** The messages of the dialogs on screen, oldest first (progress dialogs aside). */
    public static List<String> dialogs() {
        // Progress dialogs are skipped, as are dialogs no longer showing or lacking a message
        // view.
        List<String> out = new ArrayList<>();
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            TextView message = d.findViewById(android.R.id.message);
            if (!(d instanceof ProgressDialog) && d.isShowing() && message != null) out.add(message.getText().toString());
        }
        return out;
    }

    /** No network: the device says so and the back end cannot be reached. */
    public static void offline(ServerStandIn server) {
        // Turns off both the device's network state and the back end, so neither a connectivity
        // check nor a request succeeds.
        network(false);
        server.stop();
    }

    /** Location permission granted, as the screens ask for it. */
    public static void grantLocation() {
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions(
                android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    /** Turns the device's network on or off. */
    public static void network(boolean on) {
        Context context = org.robolectric.RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // On sets a connected Wi-Fi network as active; off leaves no active network at all.
        if (on) shadowOf(cm).setActiveNetworkInfo(org.robolectric.shadows.ShadowNetworkInfo.newInstance(
                android.net.NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, android.net.NetworkInfo.State.CONNECTED));
        else shadowOf(cm).setActiveNetworkInfo(null);
    }

    /** Lays a RecyclerView out on a phone-sized screen so its rows exist. */
    public static View row(androidx.recyclerview.widget.RecyclerView list, int position) {
        // Measures and lays out at exactly 1080 by 1920 so the layout manager creates row views; a
        // position outside the laid-out area yields null.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list.getLayoutManager().findViewByPosition(position);
    }

    /** A client point as getAllClientPoisItinerary and getItineraryDetails give it. */
    public static JSONObject place(String id, String name) throws Exception {
        // Every point gets the same coordinates; only the id and name differ.
        return new JSONObject().put("_id", id).put("properties", new JSONObject().put("name", name).put("color", "red"))
                .put("coords", new JSONObject().put("lat", 40.41).put("lon", -3.70));
    }

    /** This device's itinerary of one day, visiting one place. */
    public static JSONObject itinerary(int date, String id, JSONObject visit) throws Exception {
        // The id is "it" followed by the date, so each day's itinerary gets its own id.
        return new JSONObject().put("_id", "it" + date).put("date", date).put("imei", DEVICE)
                .put("clientIds", new JSONArray().put(id)).put("visits", new JSONObject().put(id, visit));
    }
}
