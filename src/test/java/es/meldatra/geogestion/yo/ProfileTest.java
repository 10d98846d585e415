/*
 * Exercises the profile screens against the seeded server. The profile shows the device's asset
 * and opens the editor, which saves a changed field. A camera photo is uploaded and kept in
 * preferences. The company screen shows its data and logo and refreshes the plan. Each screen is
 * also checked for the mandatory-data, server-error and no-internet alerts, and the request counts
 * prove that offline openings send nothing.
 */
package es.meldatra.geogestion.yo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.widget.ImageView;
import android.widget.TextView;

import es.meldatra.geogestion.AppTest;
import es.talbetro.mycompany.R;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The profile, its edition and photo, and the company. */
public class ProfileTest extends AppTest {

    @Test
    public void profileShowsTheAssetAndAnEditedFieldIsSavedAndShown() throws Exception {
        storeLicence();
        // The asset is matched to this device by its imei. Its fields fill the profile, and its
        // email ends up in preferences.
        server.add("assets", new JSONObject().put("imei", DEVICE).put("name", "Ana Ruiz").put("workRole", "Comercial")
                .put("phone", "600111222").put("email", "ana@example.com").put("desc", "Zona norte"));
        // The activity is built through a controller rather than open, so the same instance can
        // later be paused and resumed.
        ActivityController<PerfilActivity> profile = Robolectric.buildActivity(PerfilActivity.class).setup();
        await(() -> text(profile.get(), R.id.name).equals("Ana Ruiz"));
        assertEquals("Comercial", text(profile.get(), R.id.cargo));
        assertEquals("ana@example.com", prefs.getString("worker_email", null));
        // The edit menu item starts EditPerfilActivity; the intent is taken from the app's
        // started-activity queue.
        shadowOf(profile.get()).clickMenuItem(R.id.action_edit);
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(EditPerfilActivity.class.getName(), next.getComponent().getClassName());

        EditPerfilActivity edit = open(EditPerfilActivity.class, next);
        assertEquals("600111222", text(edit, R.id.phone));
        ((TextView) edit.findViewById(R.id.workrole)).setText("Jefa de ruta");
        // Saving posts the edited asset, and the screen finishes only once the reply is handled,
        // so the stored workRole is read after the finish.
        shadowOf(edit).clickMenuItem(R.id.action_create);
        await(edit::isFinishing);
        assertEquals("Jefa de ruta", server.records("assets").get(0).getString("workRole"));
        // pause().resume() drives onResume again, which must load the asset anew so the changed
        // role shows.
        profile.pause().resume();
        await(() -> text(profile.get(), R.id.cargo).equals("Jefa de ruta"));
    }

    @Test
    public void aPhotoFromTheCameraIsUploadedAndKept() throws Exception {
        storeLicence();
        // The camera feature and permission are set up front so the photo menu can start the
        // camera without asking for a permission.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        PerfilActivity profile = open(PerfilActivity.class);
        // The wait for the single getAssetInfo call makes sure the profile has loaded before the
        // menu is used.
        await(() -> server.received("getAssetInfo").size() == 1);
        shadowOf(profile).clickMenuItem(R.id.action_photo);
        // Item 0 of the chooser dialog is the camera entry, which must start ACTION_IMAGE_CAPTURE
        // for a result.
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
        Intent camera = shadowOf(profile).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // An 8x8 bitmap under the data extra plays the thumbnail a camera returns. The screen must
        // upload it and keep in worker_photo the same value it stored as the asset's photo.
        shadowOf(profile).receiveResult(camera, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)));
        await(() -> prefs.getString("worker_photo", null) != null);
        assertEquals(prefs.getString("worker_photo", null), server.records("assets").get(0).getString("photo"));
    }

    @Test
    public void editProfileNeedsNameAndPhoneAndShowsRefusalAndNoNetwork() throws Exception {
        storeLicence();
        // With only a name set, saving must stop at the mandatory-data alert. The phone is added
        // next, so the later attempts get past that check.
        EditPerfilActivity edit = open(EditPerfilActivity.class);
        ((TextView) edit.findViewById(R.id.name)).setText("Ana");
        shadowOf(edit).clickMenuItem(R.id.action_create);
        assertEquals(edit.getString(R.string.mandatory_data), dialog());
        ((TextView) edit.findViewById(R.id.phone)).setText("600111222");

        // An unknown licence makes setAssetInfo fail; the server error is shown and the editor
        // stays open.
        prefs.edit().putString("license", "LIC-UNKNOWN").commit();
        shadowOf(edit).clickMenuItem(R.id.action_create);
        await(() -> edit.getString(R.string.WS_Service_Error).equals(dialog()));
        assertFalse(edit.isFinishing());

        // Offline, the no-internet alert appears synchronously and no request is sent, so
        // setAssetInfo stays at the one refused call.
        offline();
        shadowOf(edit).clickMenuItem(R.id.action_create);
        assertEquals(edit.getString(R.string.no_internet), dialog());
        assertEquals(1, server.received("setAssetInfo").size());
    }

    @Test
    public void profileRefusedOrOfflineIsShown() throws Exception {
        // Without storeLicence, the unknown licence is the only licence the profile can send, and
        // the server refuses getAssetInfo.
        prefs.edit().putString("license", "LIC-UNKNOWN").commit();
        PerfilActivity refused = open(PerfilActivity.class);
        await(() -> refused.getString(R.string.WS_Service_Error).equals(dialog()));
        offline();
        PerfilActivity offline = open(PerfilActivity.class);
        assertEquals(offline.getString(R.string.no_internet), dialog());
        // The single getAssetInfo call comes from the refused opening; the offline opening sends
        // none.
        assertEquals(1, server.received("getAssetInfo").size());
    }

    @Test
    public void companyShowsItsDataAndLogoAndRefreshesThePlan() throws Exception {
        storeLicence();
        // The licence record carries both the company data and a plan config with the clients flag
        // set.
        server.records("licenses").get(0).put("company", new JSONObject().put("name", "Talleres Norte").put("address", "Calle Mayor 1")
                .put("phone", "910000000").put("contact", "Luis")).put("config", new JSONObject().put("clients", true));
        // A stored company_image is already in preferences, so the logo drawable must be present
        // right after opening, before any server reply.
        prefs.edit().putString("company_image", "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAQAAAC1HAwCAAAAC0lEQVR42mNkYAAAAAYAAjCB0C8AAAAASUVORK5CYII=").commit();
        CompanyActivity company = open(CompanyActivity.class);
        assertNotNull(((ImageView) company.findViewById(R.id.company_logo)).getDrawable());
        await(() -> text(company, R.id.company_name).equals("Talleres Norte"));
        assertEquals("Calle Mayor 1", text(company, R.id.company_address));
        assertEquals("Luis", text(company, R.id.company_contact));
        // Loading the company keeps its name in preferences, and the plan refresh copies the
        // clients flag into preferences asynchronously.
        assertEquals("Talleres Norte", prefs.getString("company_name", null));
        await(() -> prefs.getBoolean("clients", false));

        prefs.edit().putString("license", "LIC-UNKNOWN").commit();
        CompanyActivity refused = open(CompanyActivity.class);
        await(() -> refused.getString(R.string.WS_Service_Error).equals(dialog()));
        // Across both openings the server receives getPlan once.
        assertEquals(1, server.received("getPlan").size());
    }

    /**
     * Reads the text of a TextView on the given activity as a String.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
