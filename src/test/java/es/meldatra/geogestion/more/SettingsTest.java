/*
 * Checks the settings list built from the plan's client extra fields, and the app info screen
 * reached from the main navigation. The first settings open finds no fields, finishes and starts
 * itself again. The second open shows the fields and stores the one switched on, and a third open
 * keeps that choice. The info test fills preferences and the report database, then reads the texts
 * the screen shows.
 */
package es.meldatra.geogestion.more;

import static es.meldatra.geogestion.tasks.Screens.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.Switch;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import es.meldatra.geogestion.AppTest;
import es.meldatra.geogestion.entity.Report;
import es.meldatra.geogestion.location.NavigationActivity;
import es.meldatra.geogestion.utils.APLDatabase;
import es.meldatra.geogestion.utils.Constants;
import es.talbetro.mycompany.R;

import com.google.android.material.navigation.NavigationView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

/** The settings, whose CRM fields come from the plan, and the app's status screen. */
public class SettingsTest extends AppTest {

    @Test
    public void settingsLoadTheCrmFieldsOfThePlanAndKeepTheChosenOne() throws Exception {
        storeLicence();
        // Two extra fields are seeded; row 2 shows the first of them.
        server.seed(new JSONObject().put("clientExtraFields", new JSONArray().put(new JSONObject().put("_id", "ef-1").put("name", "Sector"))
                .put(new JSONObject().put("_id", "ef-2").put("name", "Contrato").put("type", "file"))));
        SettingsActivity first = open(SettingsActivity.class);
        // The first open shows an empty list, then finishes and starts itself again.
        assertEquals(0, list(first).getAdapter().getItemCount());
        await(first::isFinishing);
        Intent again = shadowOf(app).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), again.getComponent().getClassName());

        // The restart intent is opened as a new instance.
        SettingsActivity settings = open(SettingsActivity.class, again);
        assertEquals(3, list(settings).getAdapter().getItemCount());
        assertEquals("Sector", ((TextView) row(list(settings), 2).findViewById(R.id.setting_name)).getText().toString());
        ((Switch) row(list(settings), 2).findViewById(R.id.setting_switch)).setChecked(true);
        // Checking the switch writes crmConfLocal at once, with the field's id under extra.
        assertEquals("ef-1", new JSONObject(prefs.getString("crmConfLocal", null)).getJSONObject("extra").getString("id"));

        SettingsActivity reopened = open(SettingsActivity.class);
        assertTrue(((Switch) row(list(reopened), 2).findViewById(R.id.setting_switch)).isChecked());
        // Three opens make three getPlan calls; idling then shows the third open does not restart.
        await(() -> server.received("getPlan").size() == 3);
        idle();
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void appInfoShowsTheStoredStatusAndThePendingReports() throws Exception {
        storeLicence();
        prefs.edit().putString("pos_date", "01/06/2024 10:00").putBoolean("report_time", false).commit();
        // Reports go straight into a fresh database, so two are pending.
        Constants.mAPLDatabase = new APLDatabase(app);
        Constants.mAPLDatabase.addReport(new Report(1L, "r1", "pos", "0"));
        Constants.mAPLDatabase.addReport(new Report(2L, "r2", "pos", "0"));
        NavigationActivity main = open(NavigationActivity.class);
        ((NavigationView) main.findViewById(R.id.navigation_bottom)).getMenu().performIdentifierAction(R.id.nav_app_info, 0);
        AppInfoActivity info = open(AppInfoActivity.class, shadowOf(app).getNextStartedActivity());
        // The count is shown with a leading space.
        assertEquals(" 2", text(info, R.id.pendingSendings));
        assertEquals("01/06/2024 10:00", text(info, R.id.lastPositionValue));
        assertEquals(info.getString(R.string.NoData), text(info, R.id.lastSendingValue));
        // report_time false gives the out-of-hours text.
        assertEquals(info.getString(R.string.fuera_horario), text(info, R.id.textReportState));
    }

    private static RecyclerView list(SettingsActivity settings) {
        return settings.findViewById(R.id.recycler_settings);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
