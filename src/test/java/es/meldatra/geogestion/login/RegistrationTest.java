/*
 * Drives the asset and user registration screens under Robolectric against the app test's server,
 * which records every call it gets. Each test stores the licence, opens an activity, fills fields
 * with type and taps the accept menu item. It then checks the dialog text, the records saved on
 * the server, the preferences and the next started activity. awaitNext polls because the screens
 * start the next activity only after the server call returns.
 */
package es.meldatra.geogestion.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import es.meldatra.geogestion.AppTest;
import es.meldatra.geogestion.fichaje.WebViewFichajeActivity;
import es.meldatra.geogestion.location.NavigationActivity;
import es.meldatra.geogestion.utils.Constants;
import es.talbetro.mycompany.R;

import org.json.JSONObject;
import org.junit.Test;

/** The asset's data and the user's registration, behind the licence. */
public class RegistrationTest extends AppTest {

    @Test
    public void assetDataIsLoadedEditedAndSavedThenUserRegistrationOpens() throws Exception {
        storeLicence();
        // The server answers getAssetInfo for this device's IMEI with this record, which fills the
        // form.
        server.add("assets", new JSONObject().put("imei", DEVICE).put("name", "Ana").put("desc", "Ruta norte").put("phone", "600111222"));
        AssetActivity asset = open(AssetActivity.class);
        await(() -> text(asset, R.id.asset_name).equals("Ana"));
        assertEquals("Ruta norte", text(asset, R.id.asset_desc));
        type(asset, R.id.asset_name, "Ana Ruiz");
        type(asset, R.id.asset_phone, "611000000");
        // Accept has to save through the server before user registration opens.
        shadowOf(asset).clickMenuItem(R.id.action_accept);
        Intent next = awaitNext();
        assertEquals(RegisterUserActivity.class.getName(), next.getComponent().getClassName());
        JSONObject stored = server.records("assets").get(0);
        assertEquals("Ana Ruiz", stored.getString("name"));
        assertEquals("611000000", stored.getString("phone"));
        assertTrue(prefs.getBoolean("asset_validated", false));
        assertEquals("Ana Ruiz", prefs.getString("worker_name", null));
    }

    @Test
    public void assetNeedsNameThenPhoneAndShowsTheServersRefusal() throws Exception {
        storeLicence();
        AssetActivity asset = open(AssetActivity.class);
        // Waiting for the load and then idling lets the empty reply finish first, so the following
        // dialogs come only from validation.
        await(() -> server.received("getAssetInfo").size() == 1);
        idle();
        shadowOf(asset).clickMenuItem(R.id.action_accept);
        // The name is checked first; the phone is checked only once a name is typed.
        assertEquals(asset.getString(R.string.name_asset_required), dialog());
        type(asset, R.id.asset_name, "Ana");
        shadowOf(asset).clickMenuItem(R.id.action_accept);
        assertEquals(asset.getString(R.string.phone_asset_required), dialog());
        assertTrue(server.received("setAssetInfo").isEmpty());

        // An unknown licence makes the server refuse, which the screen shows as the service error
        // dialog.
        prefs.edit().putString("license", "LIC-UNKNOWN").commit();
        AssetActivity refused = open(AssetActivity.class);
        await(() -> refused.getString(R.string.WS_Service_Error).equals(dialog()));
    }

    @Test
    public void assetWithoutNetworkSaysSoAndAsksNothing() throws Exception {
        storeLicence();
        offline();
        AssetActivity asset = open(AssetActivity.class);
        assertEquals(asset.getString(R.string.no_internet), dialog());
        // No call reaches the server at all, so the network check comes before any request.
        assertTrue(server.received().isEmpty());
    }

    @Test
    public void userRegistrationSignsInWithTheStoredLicenceAndOpensTheMainScreen() throws Exception {
        storeLicence();
        server.add("users", new JSONObject().put("user", "marta").put("pass", "clave").put("asset_id", "asset-9"));
        RegisterUserActivity register = open(RegisterUserActivity.class);
        type(register, R.id.user, "marta");
        type(register, R.id.pwd, "clave");
        type(register, R.id.pwd2, "clave");
        shadowOf(register).clickMenuItem(R.id.action_accept);
        Intent next = awaitNext();
        assertEquals(NavigationActivity.class.getName(), next.getComponent().getClassName());
        // signIn sends the stored licence as serial.
        assertEquals(LICENSE, server.received("signIn").get(0).getString("serial"));
        assertTrue(prefs.getBoolean("isRegistered", false));
        // The asset_id from the user record replaces the device id and is then used to fetch the
        // asset info.
        assertEquals("asset-9", prefs.getString(Constants.DEVICE_ID, null));
        assertEquals("asset-9", server.received("getAssetInfoMC").get(0).getString("imei"));
    }

    @Test
    public void userRegistrationWithAClockInPortalKeepsTheUserAndOpensThePortal() throws Exception {
        storeLicence();
        prefs.edit().putString("url_i", "https://portal.example/fichaje").putString("url", "https://portal.example/massive").commit();
        server.add("users", new JSONObject().put("user", "marta").put("pass", "clave").put("asset_id", "asset-9"));
        RegisterUserActivity register = open(RegisterUserActivity.class);
        CheckBox massive = register.findViewById(R.id.massive);
        // The checkbox shows because portal URLs are stored.
        assertEquals(View.VISIBLE, massive.getVisibility());
        massive.setChecked(true);
        type(register, R.id.user, "marta");
        type(register, R.id.pwd, "clave");
        type(register, R.id.pwd2, "clave");
        shadowOf(register).clickMenuItem(R.id.action_accept);
        Intent next = awaitNext();
        assertEquals(WebViewFichajeActivity.class.getName(), next.getComponent().getClassName());
        // With the box checked, the portal opens with the massive URL passed under url_i.
        assertEquals("https://portal.example/massive", next.getStringExtra("url_i"));
        // User and password are kept in preferences, the values automatic login reads.
        assertEquals("marta", prefs.getString("user", null));
        assertEquals("clave", prefs.getString("pwd", null));
    }

    @Test
    public void automaticLoginSignsInWithTheStoredPassword() throws Exception {
        storeLicence();
        prefs.edit().putBoolean("automaticLogin", true).putString("user", "marta").putString("pwd", "clave").commit();
        server.add("users", new JSONObject().put("user", "marta").put("pass", "clave").put("asset_id", "asset-9"));
        open(RegisterUserActivity.class);
        // Sign-in starts on open, with nothing typed.
        await(() -> !server.received("signIn").isEmpty());
        assertEquals("clave", server.received("signIn").get(0).getString("pass"));
        assertEquals(NavigationActivity.class.getName(), awaitNext().getComponent().getClassName());
    }

    @Test
    public void userRegistrationRefusesUnequalPasswordsAWrongPasswordAndNoNetwork() throws Exception {
        storeLicence();
        server.add("users", new JSONObject().put("user", "marta").put("pass", "clave").put("asset_id", "asset-9"));
        RegisterUserActivity register = open(RegisterUserActivity.class);
        type(register, R.id.user, "marta");
        type(register, R.id.pwd, "clave");
        type(register, R.id.pwd2, "otra");
        shadowOf(register).clickMenuItem(R.id.action_accept);
        assertEquals(register.getString(R.string.same_pwd), dialog());
        assertTrue(server.received("signIn").isEmpty());

        // The same screen is reused with the user kept and a wrong password entered twice.
        type(register, R.id.pwd, "mala");
        type(register, R.id.pwd2, "mala");
        shadowOf(register).clickMenuItem(R.id.action_accept);
        await(() -> register.getString(R.string.WS_Service_Error).equals(dialog()));
        // After the refusal no activity is started.
        assertNull(shadowOf(app).getNextStartedActivity());
        // The device id stays as stored when sign-in fails.
        assertEquals(DEVICE, prefs.getString(Constants.DEVICE_ID, null));

        offline();
        shadowOf(register).clickMenuItem(R.id.action_accept);
        assertEquals(register.getString(R.string.no_internet), dialog());
        // The count stays at 1, from the wrong password, so the offline tap sent nothing.
        assertEquals(1, server.received("signIn").size());
    }

    private Intent awaitNext() {
        Intent[] next = new Intent[1];
        // getNextStartedActivity removes the intent it returns, so the array holds it once found
        // and later polls don't read null.
        await(() -> next[0] != null || (next[0] = shadowOf(app).getNextStartedActivity()) != null);
        return next[0];
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
