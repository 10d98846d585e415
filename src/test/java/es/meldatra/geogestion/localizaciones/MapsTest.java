/*
 * Checks the map screens on a test host without Google Play services. The point map only reports
 * that missing dependency, while both position maps still serve their help and close actions. Each
 * position map, left with Up before a position is chosen, asks for confirmation and then finishes
 * with RESULT_CANCELED.
 */
package es.meldatra.geogestion.localizaciones;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import es.meldatra.geogestion.AppTest;
import es.talbetro.mycompany.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/**
 * The map screens. Google Maps is a host service that the host here does not have: the screens open, say what
 * they need, and do what they can without a map (asking before closing without a position, the help page).
 */
public class MapsTest extends AppTest {

    @Test
    public void pointMapOpensAndSaysItNeedsGooglePlayServices() {
        storeLicence();
        open(MarkMapActivity.class, new Intent(app, MarkMapActivity.class).putExtra("mark_name", "Fuente Plaza Mayor")
                .putExtra("mark_color", "blue").putExtra("mark_lat", 40.4153).putExtra("mark_lon", -3.7074));
        assertEquals(app.getString(R.string.google_play_required), dialog());
    }

    @Test
    public void positionMapsWithoutAPositionAskBeforeClosingAndOfferHelp() {
        storeLicence();
        // Both position map variants share the same help and close behaviour, so one loop checks
        // each in turn.
        for (Class<? extends Activity> screen : List.of(PositionMapsActivity.class, PositionMapsNoEditActivity.class)) {
            Activity map = open(screen);
            shadowOf(map).clickMenuItem(R.id.help);
            // The help item starts PositionHelpActivity rather than opening anything inside the
            // map.
            assertEquals(PositionHelpActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
            shadowOf(map).clickMenuItem(android.R.id.home);
            assertEquals(app.getString(R.string.close_without_confirmation), dialog());
            confirm();
            assertTrue(map.isFinishing());
            // Confirming leaves without a result, so a caller waiting for a position gets
            // RESULT_CANCELED.
            assertEquals(Activity.RESULT_CANCELED, shadowOf(map).getResultCode());
        }
        PositionHelpActivity help = open(PositionHelpActivity.class);
        // The help page closes on Up without asking.
        shadowOf(help).clickMenuItem(android.R.id.home);
        assertTrue(help.isFinishing());
    }

    @Test
    public void newGeoPositionMapOpens() {
        storeLicence();
        open(GvPositionMapsActivity.class);
        // The screen is expected to show a toast whose text is its own class name.
        assertEquals("GvPositionMapsActivity", ShadowToast.getTextOfLatestToast());
    }
}
