/*
 * Tests the home screen of NavigationActivity against the seeded test server. Flags in the shared
 * preferences decide which modules the module row shows and, with newGeo, which variant screens
 * they start. The diary call fills today's agenda and the pending counters, and with the
 * responsable flag the dashboard call fills the team figures. The drawer and bottom menus are
 * driven through their menus directly, and each start request is read from the application shadow
 * after earlier ones are cleared.
 */
package es.meldatra.geogestion.location;

import static es.meldatra.geogestion.tasks.Screens.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;

import es.meldatra.geogestion.AppTest;
import es.meldatra.geogestion.clientes.CarterasActivity;
import es.meldatra.geogestion.clientes.ClientActivity;
import es.meldatra.geogestion.comunications.ComunicationsFragment;
import es.meldatra.geogestion.entity.TechTask;
import es.meldatra.geogestion.forms.ListFormsActivity;
import es.meldatra.geogestion.gvitinerarios.GvItinerariesActivity;
import es.meldatra.geogestion.itinerarios.ItinerariesActivity;
import es.meldatra.geogestion.itinerarios.VisitInfoActivity;
import es.meldatra.geogestion.localizaciones.ListMarksActivity;
import es.meldatra.geogestion.more.AppInfoActivity;
import es.meldatra.geogestion.more.SettingsActivity;
import es.meldatra.geogestion.oportunidades.HistOportunitiesActivity;
import es.meldatra.geogestion.process.ListOrder;
import es.meldatra.geogestion.process.OrdersActivity;
import es.meldatra.geogestion.routes.RoutesActivity;
import es.meldatra.geogestion.statistics.StatisticsActivity;
import es.meldatra.geogestion.tasks.ListTasksActivity;
import es.meldatra.geogestion.tasks.TaskActivity;
import es.meldatra.geogestion.team.TeamActivity;
import es.meldatra.geogestion.yo.CompanyActivity;
import es.meldatra.geogestion.yo.PerfilActivity;
import es.talbetro.mycompany.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.text.SimpleDateFormat;
import java.util.Date;

/** The main screen: HomeFragment's modules, today's agenda, the director's dashboard and the drawer. */
public class MainScreenTest extends AppTest {

    @Test
    public void eachModuleOpensItsScreen() throws Exception {
        storeLicence();
        // These flags enable the module tiles, so positions 0 to 4 lead to portfolios,
        // itineraries, forms, tasks and orders.
        prefs.edit().putBoolean("clients", true).putBoolean("forms", true).putBoolean("technicals", true).putBoolean("order", true).commit();
        Class<?>[] screens = {CarterasActivity.class, ItinerariesActivity.class, ListFormsActivity.class, ListTasksActivity.class, ListOrder.class};
        // A fresh main screen for each click keeps every module tap independent of the one before.
        for (int i = 0; i < screens.length; i++) assertEquals(screens[i].getName(), clickModule(open(NavigationActivity.class), i).getComponent().getClassName());
        Intent forms = clickModule(open(NavigationActivity.class), 2);
        // Forms opened from home are generic and name NavigationActivity as their parent in this
        // form.
        assertEquals("generic", forms.getStringExtra("idClient"));
        assertEquals("location.NavigationActivity", forms.getStringExtra("ParentClassName"));

        // With newGeo set, the first two modules open the newer client and itinerary screens.
        prefs.edit().putBoolean("newGeo", true).commit();
        assertEquals(ClientActivity.class.getName(), clickModule(open(NavigationActivity.class), 0).getComponent().getClassName());
        assertEquals(GvItinerariesActivity.class.getName(), clickModule(open(NavigationActivity.class), 1).getComponent().getClassName());
    }

    @Test
    public void todaysAgendaComesFromTheDiaryAndOpensItsTaskAndVisit() throws Exception {
        storeLicence();
        prefs.edit().putInt("taskPending", 1).commit();
        // Diary timestamps are in seconds, so the current time is divided by 1000.
        long now = System.currentTimeMillis() / 1000;
        // The itinerary date is today's date as an eight-digit yyyyMMdd integer.
        String today = new SimpleDateFormat("yyyyMMdd").format(new Date());
        // job-1 is open (status 0) and today, job-2 is today but has status 5, and job-3 has
        // status 0 but is 3 * 86400 s in the past; today's itinerary visits client c-1.
        server.seed(new JSONObject()
                .put("jobs", new JSONArray().put(new JSONObject().put("_id", "job-1").put("imei", DEVICE).put("status", 0).put("ts", now).put("ref", "T-7"))
                        .put(new JSONObject().put("_id", "job-2").put("imei", DEVICE).put("status", 5).put("ts", now).put("ref", "T-8"))
                        .put(new JSONObject().put("_id", "job-3").put("imei", DEVICE).put("status", 0).put("ts", now - 3 * 86400).put("ref", "T-9")))
                .put("clients", new JSONArray().put(new JSONObject().put("_id", "c-1").put("properties", new JSONObject().put("name", "Bar Sol"))))
                .put("itineraries", new JSONArray().put(new JSONObject().put("_id", "it-1").put("imei", DEVICE).put("date", Integer.parseInt(today))
                        .put("clientIds", new JSONArray().put("c-1")).put("visits", new JSONObject()))));
        ActivityController<NavigationActivity> main = Robolectric.buildActivity(NavigationActivity.class).setup();
        // arrVisits is written once the diary answer is handled, so waiting for it means the
        // counters below are already set.
        await(() -> !prefs.getString("arrVisits", "").isEmpty());
        assertEquals(1, prefs.getInt("taskPending", 0));
        // One task and one visit are counted.
        assertEquals(1, prefs.getInt("visitPending", 0));
        main.pause().resume();
        idle();
        HomeFragment home = home(main.get());
        RecyclerView events = home.getView().findViewById(R.id.listEvents);
        // Three rows: row 1 is job-1 and row 2 is the visit to c-1, and num_schedule counts those
        // two.
        assertEquals(3, events.getAdapter().getItemCount());
        assertEquals("2", ((TextView) home.getView().findViewById(R.id.num_schedule)).getText().toString());
        // The diary request sends the stored licence as serial.
        assertEquals(LICENSE, server.received("getDiary").get(0).getString("serial"));

        shadowOf(app).clearNextStartedActivities();
        row(events, 1).performClick();
        Intent[] task = new Intent[1];
        // The start request may come after the click returns, so the lambda polls; the one-element
        // array keeps the intent across polls, because a lambda can only capture an effectively
        // final variable and each getNextStartedActivity call consumes the request.
        await(() -> task[0] != null || (task[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertEquals(TaskActivity.class.getName(), task[0].getComponent().getClassName());
        // The task screen receives the whole TechTask, here job-1.
        assertEquals("job-1", ((TechTask) task[0].getSerializableExtra("task")).getId());
        row(events, 2).performClick();
        Intent visit = shadowOf(app).getNextStartedActivity();
        assertEquals(VisitInfoActivity.class.getName(), visit.getComponent().getClassName());
        assertEquals("c-1", visit.getStringExtra("idClient"));
    }

    @Test
    public void directorSeesTheTeamDashboardAndOpensTheTeam() throws Exception {
        storeLicence();
        prefs.edit().putBoolean("responsable", true).commit();
        // The licence record's config enables statistics, which the team screen later receives as
        // an extra.
        server.records("licenses").get(0).put("config", new JSONObject().put("statistics", true));
        JSONArray team = new JSONArray();
        // The imeis come out as w0 to w3 because team.length() grows with each put; the states are
        // two office, one homeoffice and one sick.
        for (String state : new String[]{"office", "office", "homeoffice", "sick"}) team.put(new JSONObject().put("imei", "w" + team.length()).put("state", state));
        server.seed(new JSONObject().put("assets", team).put("incidences", new JSONArray().put(new JSONObject().put("id", "i-1")))
                .put("requests", new JSONArray().put(new JSONObject().put("id", "r-1").put("state", 1)).put(new JSONObject().put("id", "r-2").put("state", 2))));
        NavigationActivity main = open(NavigationActivity.class);
        HomeFragment home = home(main);
        // 75% is the three assets that are not sick, (2 office + 1 homeoffice), out of 4.
        await(() -> text(home, R.id.porcent).equals("75%"));
        assertEquals("2", text(home, R.id.num_office));
        assertEquals("1", text(home, R.id.num_home_office));
        assertEquals("1", text(home, R.id.num_baja));
        assertEquals("1", text(home, R.id.num_incidences));
        // Of the two requests, with states 1 and 2, only one is counted.
        assertEquals("1", text(home, R.id.num_requests));
        home.getView().findViewById(R.id.team_manage).performClick();
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(TeamActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("statistics", false));
    }

    @Test
    public void dashboardRefusedOrOfflineIsShown() throws Exception {
        storeLicence();
        // With an unknown licence the dashboard call is refused and shown as WS_Service_Error.
        prefs.edit().putBoolean("responsable", true).putString("license", "LIC-UNKNOWN").commit();
        NavigationActivity main = open(NavigationActivity.class);
        await(() -> main.getString(R.string.WS_Service_Error).equals(dialog()));

        prefs.edit().putString("license", LICENSE).commit();
        offline();
        NavigationActivity offline = open(NavigationActivity.class);
        assertEquals(offline.getString(R.string.no_internet), dialog());
        // The one dashboard request is the refused one; the offline open stops before reaching the
        // server.
        assertEquals(1, server.received("getDashboard").size());
    }

    @Test
    public void drawerItemsOpenTheirScreens() {
        storeLicence();
        NavigationActivity main = open(NavigationActivity.class);
        NavigationView nv = main.findViewById(R.id.nv), bottom = main.findViewById(R.id.navigation_bottom);
        // items and screens are paired by index: each drawer item must start the screen at the
        // same position.
        int[] items = {R.id.nav_profile, R.id.nav_company, R.id.nav_marks, R.id.nav_opportunities, R.id.nav_orders, R.id.nav_routes, R.id.nav_statistics};
        Class<?>[] screens = {PerfilActivity.class, CompanyActivity.class, ListMarksActivity.class, HistOportunitiesActivity.class, OrdersActivity.class,
                RoutesActivity.class, StatisticsActivity.class};
        shadowOf(app).clearNextStartedActivities();
        for (int i = 0; i < items.length; i++) {
            // performIdentifierAction runs the item's handler without opening the drawer.
            nv.getMenu().performIdentifierAction(items[i], 0);
            assertEquals(screens[i].getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        }
        bottom.getMenu().performIdentifierAction(R.id.nav_settings, 0);
        assertEquals(SettingsActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        bottom.getMenu().performIdentifierAction(R.id.nav_app_info, 0);
        Intent info = shadowOf(app).getNextStartedActivity();
        assertEquals(AppInfoActivity.class.getName(), info.getComponent().getClassName());
        // App info receives the count of pending sendings.
        assertTrue(info.hasExtra("pendingSendingsNum"));

        nv.getMenu().performIdentifierAction(R.id.nav_comunications, 0);
        idle();
        // Communications replaces the fragment in content_frame instead of starting a screen, and
        // Home puts HomeFragment back.
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof ComunicationsFragment);
        nv.getMenu().performIdentifierAction(R.id.nav_home, 0);
        idle();
        assertTrue(home(main) != null);
    }

    /** Clicks the module at this position of the home screen's module row; the screen it starts. */
    private Intent clickModule(NavigationActivity main, int position) {
        View module = row(home(main).getView().findViewById(R.id.listModules), position);
        // Clearing here drops the start requests made while the screen opened, so the returned
        // intent is the tap's.
        shadowOf(app).clearNextStartedActivities();
        module.performClick();
        return shadowOf(app).getNextStartedActivity();
    }

    private static HomeFragment home(NavigationActivity main) {
        // The cast throws ClassCastException while another fragment, such as
        // ComunicationsFragment, fills content_frame.
        return (HomeFragment) main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    private static String text(HomeFragment home, int id) {
        return ((TextView) home.getView().findViewById(id)).getText().toString();
    }
}
