/*
 * Shows the worker's profile and keeps a copy of it in shared preferences. On each resume it asks
 * the web service for the name, phone, role, email and description, shows them and caches them. At
 * creation a cached Base64 photo is drawn; tapping the picture downloads the photo again and
 * caches it. A new image chosen through the ImageUtils picker comes back in image_attachment, is
 * shown at once and uploaded as a string, and is cached only after the service answers code "0".
 * Every request is a JSON POST to the same endpoint with an op name, the stored license as serial
 * and the stored device id as imei, sent through a shared Volley queue, with a progress dialog
 * while it waits.
 */
package es.meldatra.geogestion.yo;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.util.Base64;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;
import com.hypertrack.hyperlog.HyperLog;
import com.leinardi.android.speeddial.SpeedDialView;

import es.talbetro.mycompany.R;
import es.meldatra.geogestion.calendar.SummaryActivity;
import es.meldatra.geogestion.calendar.WorkCalendarActivity;
import es.meldatra.geogestion.utils.Constants;
import es.meldatra.geogestion.utils.ImageUtils;
import es.meldatra.geogestion.utils.TypefaceSpan;
import es.meldatra.geogestion.utils.Utils;
import es.meldatra.geogestion.ws.MySingleton;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Implements the ImageUtils listener so that a picked or removed image reaches image_attachment
 * after onActivityResult hands the result to ImageUtils.
 */
public class PerfilActivity extends AppCompatActivity implements ImageUtils.ImageAttachmentListener {

    private static final String TAG = "PerfilActivity";
    private static final String STATE_RESOLVING_ERROR = "resolving_error";
    private ImageView imagePerfil;
    private boolean mResolvingError = false;
    private ImageUtils imageUtils;
    private String file_name;
    private Bitmap bitmap;
    private TextView name, cargo, phone, email, desc, photo_text;
    /**
     * Read once in onCreate and reused by onResume and the photo tap; if no license is stored it
     * stays null and null is passed as serial.
     */
    private String license = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_perfil);
        SpannableString s = new SpannableString(getString(R.string.app_name));
        // The span covers the whole title, from 0 to its length, so every character uses the
        // bundled font.
        s.setSpan(new TypefaceSpan(this, "Telefonica-Regular.otf"), 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        getSupportActionBar().setIcon(new ColorDrawable(getResources().getColor(android.R.color.transparent)));
        getSupportActionBar().setTitle(s);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setElevation(0);

        // Restores the flag kept by onSaveInstanceState, for example after a rotation; on a first
        // start there is no bundle, so it is false.
        mResolvingError = savedInstanceState != null && savedInstanceState.getBoolean(STATE_RESOLVING_ERROR, false);

        // The static context and preferences must be set before any read of Constants.sp below,
        // starting with the license lookup.
        Constants.appContext = this.getApplicationContext();
        Constants.sp = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        Constants.appContext = this.getApplicationContext();

        // Keeps one ImageUtils for the activity's life, because the permission and activity
        // results forwarded below must reach the same instance that opened the picker.
        imageUtils = new ImageUtils(this);

        license = Constants.sp.getString("license",null);

        name = findViewById(R.id.name);
        cargo = findViewById(R.id.cargo);
        phone = findViewById(R.id.phone);
        email = findViewById(R.id.email);
        desc = findViewById(R.id.desc);
        photo_text = findViewById(R.id.no_profile_photo);

        imagePerfil = findViewById(R.id.profile_image);
        // The device id is read when the picture is tapped, but the serial is the license read in
        // onCreate.
        imagePerfil.setOnClickListener(view -> {
            String serial = license;
            String imei = Constants.sp.getString(Constants.DEVICE_ID, null);
            getPerfilPhoto(serial,imei);
        });

        // A photo cached by an earlier download or upload is drawn straight away, and the "no
        // photo" label is hidden.
        if(Constants.sp.getString("worker_photo",null) != null){
            photo_text.setVisibility(View.GONE);
            String workerPhoto = Constants.sp.getString("worker_photo",null);
            Bitmap bm = null;
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPurgeable = true;
            byte[] decodedString = Base64.decode(workerPhoto, Base64.DEFAULT);
            bm = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length,options);
            BitmapDrawable bmd = new BitmapDrawable(getResources(), bm);
            imagePerfil.setImageDrawable(bmd);
        }

        SpeedDialView speedDialView = findViewById(R.id.speedDial);

        // The calendar and summary shortcuts exist only when the "calendar" preference is true.
        // Otherwise the button is made INVISIBLE, which keeps its space in the layout.
        if(Utils.getBooleanPrefs("calendar",false)){
            speedDialView.inflate(R.menu.menu_speed_dial);
            speedDialView.setOnActionSelectedListener(actionItem -> {
                switch (actionItem.getId()) {
                    case R.id.calendar:
                        startActivity(new Intent(PerfilActivity.this, WorkCalendarActivity.class));
                        // Returning false lets the speed dial close after it starts the chosen
                        // screen.
                        return false;
                    case R.id.summary:
                        startActivity(new Intent(PerfilActivity.this, SummaryActivity.class));
                        return false;
                    default:
                        return false;
                }
            });
        } else{
            speedDialView.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // The profile is fetched in onResume rather than onCreate, so coming back from the edit
        // screen shows the updated values.
        if (Utils.isNetworkAvailable(this)) {

            getPerfilMC(license,Constants.sp.getString(Constants.DEVICE_ID,null));
        } else {
            AlertDialog.Builder alert;
            alert = new AlertDialog.Builder(this);
            // The OK button does nothing more than close the alert.
            alert.setPositiveButton(R.string.ok, (dialog, whichButton) -> {
                    });
            alert.setMessage(getString(R.string.no_internet));
            alert.create().show();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Passes the answer on so ImageUtils can carry on with the permission request it made
        // itself.
        imageUtils.request_permission_result(requestCode, permissions, grantResults);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Camera or gallery results go to ImageUtils, which calls image_attachment with the
        // decoded bitmap.
        imageUtils.onActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    public void image_attachment(Bitmap bitmap) {
        // A null bitmap clears the field but leaves the old image on screen; the upload below then
        // sends the string built from null.
        if (bitmap != null) {
            this.bitmap = bitmap;
            imagePerfil.setImageBitmap(bitmap);
        } else {
            this.bitmap = null;
        }
        if (Utils.isNetworkAvailable(this)) {
            // Reads the license from preferences again instead of using the field set in onCreate.
            setPerfilMC(Constants.sp.getString("license",null),Constants.sp.getString(Constants.DEVICE_ID,null),imageUtils.BitMapToString(this.bitmap));
        } else {
            AlertDialog.Builder alert;
            alert = new AlertDialog.Builder(this);
            alert.setPositiveButton(R.string.ok, (dialog, whichButton) -> {
            });
            alert.setMessage(getString(R.string.no_internet));
            alert.create().show();
        }

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stored here so that onCreate can read it back from the bundle.
        outState.putBoolean(STATE_RESOLVING_ERROR, mResolvingError);
    }

    /**
     * Loads the profile text. Each field that the reply holds is shown and also written to its
     * worker_* preference key, so other screens can read the latest values without a request.
     */
    public void getPerfilMC(final String serial, final String imei) {
        HashMap<String, String> params = new HashMap<>();
        params.put("op", "getAssetInfo");
        params.put("serial", serial);
        params.put("imei", imei);
        HyperLog.i(TAG, "parametros:" + params);

        final ProgressDialog dialog = new ProgressDialog(this);
        dialog.setMessage(getString(R.string.wait));
        dialog.show();

        // The base address comes from the "URL_WS" preference, with a built-in fallback, and gets
        // the controller path appended; the params map becomes the JSON body.
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, Utils.getStringPrefs("URL_WS", "https://ws.example:8007") + "/mobileController.m2m", new JSONObject(params), response -> {
            // The dialog is hidden first, so it closes whichever branch follows, including a parse
            // exception.
            dialog.hide();
            try {
                HyperLog.i(TAG, "response:" + response);
                // "0" means success. Any other code carries a "text" key whose value is looked up
                // as a string resource name and shown as an alert.
                if (response.getString("code").equals("0")) {
                    // Each key is checked on its own. A key that is missing or JSON null leaves
                    // its view and its cached value unchanged, so a reply with only "name" updates
                    // only the name.
                    if(!response.isNull("name")) {
                        name.setText(response.getString("name"));
                        // commit writes synchronously on the UI thread, so the value is stored
                        // before the next field is handled.
                        Constants.sp.edit().putString("worker_name",response.getString("name")).commit();
                    }
                    if(!response.isNull("phone")) {
                        phone.setText(response.getString("phone"));
                        Constants.sp.edit().putString("worker_phone",response.getString("phone")).commit();
                    }
                    if(!response.isNull("workRole")) {
                        cargo.setText(response.getString("workRole"));
                        Constants.sp.edit().putString("worker_job",response.getString("workRole")).commit();
                    }
                    if(!response.isNull("email")) {
                        email.setText(response.getString("email"));
                        Constants.sp.edit().putString("worker_email",response.getString("email")).commit();
                    }
                    if(!response.isNull("desc")) {
                        desc.setText(response.getString("desc"));
                        Constants.sp.edit().putString("worker_desc",response.getString("desc")).commit();
                    }
                } else {
                    Utils.showAlert(PerfilActivity.this, getString(Utils.getStringIdentifier(getApplicationContext(), response.getString("text"))));
                }

            } catch (Exception e) {
                // Reached on a missing "code", or a "text" that matches no resource. No alert is
                // shown while the activity is finishing, so no dialog is attached to a closing
                // window.
                if (!isFinishing()) {
                    HyperLog.e(TAG, "Exception:" + e.getMessage());
                    Utils.showAlert(PerfilActivity.this, getString(Utils.getStringIdentifier(getApplicationContext(), "WS_Service_Error")));
                }

            }
        }, error -> {
            dialog.hide();
            if (!isFinishing()) {
                HyperLog.e(TAG, "VolleyError:getPerfilMC:" + error.getMessage());
                Utils.showAlert(PerfilActivity.this, getString(Utils.getStringIdentifier(getApplicationContext(), "Volley_Error")));
            }
        });

        // Access the RequestQueue through your singleton class.
        MySingleton.getInstance(this.getApplicationContext()).addToRequestQueue(request);
    }
    /**
     * Downloads the profile photo with op getAssetInfoMC and shows it. The Base64 text is cached
     * unchanged, so the next onCreate can draw it without a request.
     */
    public void getPerfilPhoto(final String serial, final String imei) {
        HashMap<String, String> params = new HashMap<>();
        params.put("op", "getAssetInfoMC");
        params.put("serial", serial);
        params.put("imei", imei);
        HyperLog.i(TAG, "parametros:" + params);

        final ProgressDialog dialog = new ProgressDialog(this);
        dialog.setMessage(getString(R.string.wait));
        dialog.show();

        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, Utils.getStringPrefs("URL_WS", "https://ws.example:8007") + "/mobileController.m2m", new JSONObject(params), response -> {
            dialog.hide();
            try {
                if (response.getString("code").equals("0")) {
                    if(!response.isNull("photo")) {
                        String workerPhoto = response.getString("photo");
                        // The raw string is cached before decoding, which is the same form that
                        // onCreate decodes.
                        Constants.sp.edit().putString("worker_photo", response.getString("photo")).commit();
                        Bitmap bm = null;
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        options.inPurgeable = true;
                        byte[] decodedString = Base64.decode(workerPhoto, Base64.DEFAULT);
                        bm = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length, options);
                        BitmapDrawable bmd = new BitmapDrawable(getResources(), bm);
                        imagePerfil.setImageDrawable(bmd);
                    }
                } else {
                    Utils.showAlert(PerfilActivity.this, getString(Utils.getStringIdentifier(getApplicationContext(), response.getString("text"))));
                }

            } catch (Exception e) {
                if (!isFinishing()) {
                    HyperLog.e(TAG, "Exception:" + e.getMessage());
                    Utils.showAlert(PerfilActivity.this, getString(Utils.getStringIdentifier(getApplicationContext(), "WS_Service_Error")));
                }

            }
        }, error -> {
            dialog.hide();
            if (!isFinishing()) {
                HyperLog.e(TAG, "VolleyError:" + error.getMessage());
                Utils.showAlert(PerfilActivity.this, getString(Utils.getStringIdentifier(getApplicationContext(), "Volley_Error")));
            }
        });

        // Access the RequestQueue through your singleton class.
        MySingleton.getInstance(this.getApplicationContext()).addToRequestQueue(request);
    }
    /**
     * Uploads the photo string with op setAssetInfoMC. The local cache changes only when the
     * service accepts it, so a rejected upload leaves the previous cached photo for the next
     * start.
     */
    public void setPerfilMC(final String serial, final String imei, final String photo) {
        HashMap<String, String> params = new HashMap<>();
        params.put("op", "setAssetInfoMC");
        params.put("serial", serial);
        params.put("imei", imei);
        params.put("photo", photo);
        HyperLog.i(TAG, "parametros:" + params);

        final ProgressDialog dialog = new ProgressDialog(this);
        dialog.setMessage(getString(R.string.wait));
        dialog.show();

        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, Utils.getStringPrefs("URL_WS", "https://ws.example:8007") + "/mobileController.m2m", new JSONObject(params), response -> {
            dialog.hide();
            try {
                HyperLog.i(TAG, "response:" + response);
                if (response.getString("code").equals("0")) {
                    // Caches the exact string that was sent, not anything taken from the response.
                    Constants.sp.edit().putString("worker_photo", photo).commit();
                } else {
                    Utils.showAlert(PerfilActivity.this, getString(Utils.getStringIdentifier(getApplicationContext(), response.getString("text"))));
                }

            } catch (Exception e) {
                if (!isFinishing()) {
                    HyperLog.e(TAG, "Exception:" + e.getMessage());
                    Utils.showAlert(PerfilActivity.this, getString(Utils.getStringIdentifier(getApplicationContext(), "WS_Service_Error")));
                }

            }
        }, error -> {
            dialog.hide();
            if (!isFinishing()) {
                HyperLog.e(TAG, "VolleyError:" + error.getMessage());
                Utils.showAlert(PerfilActivity.this, getString(Utils.getStringIdentifier(getApplicationContext(), "Volley_Error")));
            }
        });

        // Access the RequestQueue through your singleton class.
        MySingleton.getInstance(this.getApplicationContext()).addToRequestQueue(request);
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_perfil, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {

        switch (item.getItemId()) {
            case R.id.action_photo:
                // Opens the ImageUtils chooser with labels for camera, gallery, remove and title;
                // the choice comes back through onActivityResult and then image_attachment.
                imageUtils.imagepicker(1, getString(R.string.camera), getString(R.string.gallery),getString(R.string.remove_photo),getString(R.string.add_image));
                break;
            case R.id.action_edit:
                // When the edit screen closes, onResume fetches the profile again.
                startActivity(new Intent(PerfilActivity.this, EditPerfilActivity.class));
                break;
            case android.R.id.home:
                // The toolbar up arrow acts like back; returning true here skips the superclass
                // handling.
                this.onBackPressed();
                return true;
        }
        // The photo and edit cases break out of the switch and still reach the superclass, which
        // returns its own result.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {

        super.onBackPressed();
    }

}
