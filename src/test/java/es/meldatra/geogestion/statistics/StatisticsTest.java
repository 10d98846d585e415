/*
 * Checks the statistics screen. It lists what is cached as JSON under arrStats in preferences and,
 * when the crm setting is on, fetches getStats to refill that cache. The first test shows that the
 * first screen opens empty and that only a screen opened after the cache is written shows the
 * stat. The second test shows that without crm the cache is emptied and no request goes out, and
 * that an unparsable cache raises the data error alert.
 */
package es.meldatra.geogestion.statistics;

import static es.meldatra.geogestion.tasks.Screens.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import es.meldatra.geogestion.AppTest;
import es.talbetro.mycompany.R;

import org.json.JSONObject;
import org.junit.Test;

/** The CRM statistics, fetched by getStats into the cache the screen shows. */
public class StatisticsTest extends AppTest {

    @Test
    public void statisticsShowTheStatsFetchedFromTheServer() throws Exception {
        storeLicence();
        prefs.edit().putBoolean("crm", true).commit();
        // One stat for this device: the oportunities entry with Q 3 and G 12.
        server.add("stats", new JSONObject().put("imei", DEVICE).put("name", "oportunities").put("Q", 3).put("G", 12));
        StatisticsActivity first = open(StatisticsActivity.class);
        // The first open has nothing cached yet, so its list starts empty while the fetch runs.
        assertEquals(0, list(first).getAdapter().getItemCount());
        // The fetched stats land only in preferences; the open screen keeps its empty list, so a
        // new screen is opened to read the cache.
        await(() -> !prefs.getString("arrStats", "").isEmpty());
        StatisticsActivity stats = open(StatisticsActivity.class);
        assertEquals(1, list(stats).getAdapter().getItemCount());
        View card = row(list(stats), 0);
        // The name field shows the app's own oportunities string, not the raw name from the
        // server.
        assertEquals(stats.getString(R.string.oportunities), ((TextView) card.findViewById(R.id.name)).getText().toString());
        // Q 3 over G 12 is 0.25, shown as 25.0 with two decimals in the default locale and a
        // percent sign.
        assertEquals(String.format("%.2f", 25.0) + "%", ((TextView) card.findViewById(R.id.porcent)).getText().toString());
    }

    @Test
    public void withoutCrmTheStatsAreClearedAndABrokenCacheIsReported() {
        storeLicence();
        // A valid cached stat is stored first, so that clearing it without crm can be observed.
        prefs.edit().putString("arrStats", "[{\"name\":\"oportunities\",\"Q\":1,\"G\":2}]").commit();
        StatisticsActivity stats = open(StatisticsActivity.class);
        assertEquals(0, list(stats).getAdapter().getItemCount());
        // Without crm, the cache is set to an empty string rather than removed, because the null
        // default is not what comes back.
        assertEquals("", prefs.getString("arrStats", null));
        assertTrue(server.received("getStats").isEmpty());

        // With crm on but a cache that is not valid JSON, opening the screen reports error_data.
        prefs.edit().putBoolean("crm", true).putString("arrStats", "{broken").commit();
        StatisticsActivity broken = open(StatisticsActivity.class);
        assertEquals(broken.getString(R.string.error_data), alert());
    }

    private static RecyclerView list(StatisticsActivity stats) {
        return stats.findViewById(R.id.listStats);
    }
}
