/*
 * Tests the web clock-in screen, WebViewFichajeActivity, and its sign-out from the options menu.
 * Before each test the licence is stored and its clock-in address is copied into url_i together
 * with a user. Each test opens the screen with the intent the licence screens use, then checks the
 * loaded URL and headers, or picks the sign-out item and answers the dialog through confirm. It
 * then checks the server's signOut requests and what remains in the preferences.
 */
package es.meldatra.geogestion.fichaje;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import es.meldatra.geogestion.AppTest;
import es.meldatra.geogestion.location.MainActivity;
import es.talbetro.mycompany.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

/**
 * Web clock-in: WebViewFichajeActivity as the licence screens open it when the licence names
 * a clock-in portal (url_i, here the URL_FICHAJE setting that points at the stand-in's portal), and
 * its sign-out.
 */
public class WebClockInTest extends AppTest {
    /**
     * The clock-in address that the screen must load.
     */
    private String portal;

    @Before
    public void licenceWithAPortal() {
        storeLicence();
        // Copies the URL_FICHAJE setting into url_i, the key the screen reads.
        portal = prefs.getString("URL_FICHAJE", null);
        prefs.edit().putString("url_i", portal).putString("user", "marta").commit();
    }

    @Test
    public void portalOpensWithTheDeviceHeadersAndSignOutForgetsTheLicence() throws Exception {
        WebViewFichajeActivity w = openPortal();
        WebView web = w.findViewById(R.id.webview);
        assertEquals(portal, shadowOf(web).getLastLoadedUrl());
        Map<String, String> headers = shadowOf(web).getLastAdditionalHttpHeaders();
        // The screen identifies itself to the page through extra headers: licence, device id and
        // user.
        assertEquals(LICENSE, headers.get("license"));
        assertEquals(DEVICE, headers.get("imei"));
        assertEquals("marta", headers.get("user"));

        shadowOf(w).clickMenuItem(R.id.action_logout);
        // Sign-out first asks for confirmation with sign_out_check.
        confirm(w.getString(R.string.sign_out_check));
        await(() -> !prefs.contains("license"));
        // The server receives the licence as serial.
        assertEquals(LICENSE, server.received("signOut").get(0).getString("serial"));
        // url_i is emptied, not removed.
        assertEquals("", prefs.getString("url_i", null));
        // After sign-out the app returns to MainActivity.
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void signOutIsRefusedWithoutNetworkAndByTheServer() {
        WebViewFichajeActivity w = openPortal();
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        // Kept so the network can be restored later in the test.
        NetworkInfo network = cm.getActiveNetworkInfo();
        // A null active network makes the app treat the device as offline.
        shadowOf(cm).setActiveNetworkInfo(null);
        shadowOf(w).clickMenuItem(R.id.action_logout);
        // Offline, the menu item shows no_internet at once and sends no request.
        confirm(w.getString(R.string.no_internet));
        assertTrue(server.received("signOut").isEmpty());

        shadowOf(cm).setActiveNetworkInfo(network);
        // An unknown licence is refused by the server.
        prefs.edit().putString("license", "LIC-UNKNOWN").commit();
        shadowOf(w).clickMenuItem(R.id.action_logout);
        confirm(w.getString(R.string.sign_out_check));
        assertEquals(w.getString(R.string.WS_Service_Error), awaitAlert());
        // After the refusal the licence stays in the preferences.
        assertEquals("LIC-UNKNOWN", prefs.getString("license", null));
    }

    private WebViewFichajeActivity openPortal() {
        // The same extra and flag the licence screens use to open the portal.
        Intent intent = new Intent(app, WebViewFichajeActivity.class).putExtra("url_i", portal).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return open(WebViewFichajeActivity.class, intent);
    }

    /** Checks the newest (appcompat) dialog's message and presses OK. */
    private void confirm(String message) {
        AlertDialog d = null;
        // Keeps the last showing AppCompat dialog, skipping platform dialogs and dismissed ones.
        for (android.app.Dialog shown : ShadowDialog.getShownDialogs())
            if (shown instanceof AlertDialog && shown.isShowing()) d = (AlertDialog) shown;
        assertEquals(message, ((TextView) d.findViewById(android.R.id.message)).getText().toString());
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the action started by OK run before the test checks its effects.
        idle();
    }
}
