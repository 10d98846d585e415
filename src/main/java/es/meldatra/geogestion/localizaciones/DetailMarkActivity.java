/*
 * Shows the details of one point of interest picked by the "idPoi" intent extra. It fills text
 * fields with the point's name, reference, description, phone, mail, radius and address, and keeps
 * its name, color and coordinates for the menu actions. With a network, the details and an
 * optional Base64 image come from a POST sent through the shared Volley queue. Without one, they
 * are looked up in a cached JSON list stored in shared preferences under the key given by the
 * "clientLayer" extra. A LocationProvider runs from onStart to onStop and parks its first fix in
 * the static currentLocation, which the form action uses for a distance check.
 */
package es.meldatra.geogestion.localizaciones;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.util.Base64;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;
import com.hypertrack.hyperlog.HyperLog;

import es.talbetro.mycompany.R;
import es.meldatra.geogestion.forms.ListFormsActivity;
import es.meldatra.geogestion.location.LocationProvider;
import es.meldatra.geogestion.utils.Constants;
import es.meldatra.geogestion.utils.TypefaceSpan;
import es.meldatra.geogestion.utils.Utils;
import es.meldatra.geogestion.ws.MySingleton;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DetailMarkActivity extends AppCompatActivity implements LocationProvider.Callback{
    protected static final String TAG = "DetailMarkActivity";
    private LocationProvider mLocationProvider;
    private Context activity;
    private TextView nameMark, refMark, descMark, phoneMark, radiusMark, addressMark, mailMark, textSuccess;
    private ImageView photoMark;
    private Button buttonDownload;
    /**
     * Defaults that onCreate replaces with the intent extras; getStringExtra yields null when an
     * extra is missing. tlfPoi and mailPoi serve as fallback phone and mail when the point's own
     * values are empty.
     */
    private String idPoi="", tlfPoi = "", mailPoi = "";
    /**
     * When true, the form action is refused with a dialog and the comments screen is told so
     * through its own "notToday" extra.
     */
    private boolean notToday=false;
    /**
     * idItinerary is only overwritten when the extra exists, so it stays "" otherwise, and the
     * form launch checks for that. name and color are filled from the point's properties and
     * passed to the map screen.
     */
    private String idItinerary = "", name = "", color = "";
    /**
     * They stay 0.0 when no coordinates were parsed, yet they are still used in the distance check
     * and passed to the comments and map screens.
     */
    private Double lat=0.0, lon=0.0;
    /**
     * Static, so it is shared by every instance and survives between screens. The initial value
     * has latitude 0, which the form check treats as having no fix.
     */
    static Location currentLocation = new Location("current");

    @Override
    public void onStart() {
        super.onStart();
        // Location updates run only while the screen is visible; handleNewLocation may stop them
        // earlier.
        mLocationProvider.start();
    }

    @Override
    public void onStop() {
        super.onStop();
        mLocationProvider.stop();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // If the location permission is granted, get the location.
        if (requestCode == 15 && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            mLocationProvider.start();
        }
    }

    @Override
    public void showAlert() {
        // A LocationProvider callback. It asks for permission only when no rationale should be
        // shown; otherwise it does nothing.
        if (!shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION)) {
            requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION},
                    15);
        }
    }

    @Override
    public void handleNewLocation(Location location) {
        // Keeps the first fix and stops at once, so each onStart yields at most one new location.
        currentLocation = location;
        mLocationProvider.stop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        HyperLog.v(TAG, "onDestroy");
        if (mLocationProvider != null) {
            mLocationProvider.stop();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail_mark);
        activity=this;
        String mTitle = getString(R.string.mark);
        SpannableString s = new SpannableString(mTitle);
        TypefaceSpan typefaceSpan = new TypefaceSpan(this, "Telefonica-Regular.otf");
        s.setSpan(typefaceSpan,0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // A transparent icon keeps an icon slot with nothing drawn in it, next to the custom-font
        // title.
        getSupportActionBar().setIcon(new ColorDrawable(getResources().getColor(android.R.color.transparent)));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(s);

        // These shared globals must be set before getMark reads the license and device id from
        // Constants.sp.
        Constants.sp = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        Constants.appContext = getApplicationContext();

        // Must exist before onStart calls start on it, which holds because onCreate runs first.
        mLocationProvider = new LocationProvider(this, this);

        nameMark=(TextView)findViewById(R.id.mark_name);
        refMark = (TextView)findViewById(R.id.mark_ref);
        descMark=(TextView)findViewById(R.id.mark_desc);
        phoneMark = (TextView)findViewById(R.id.mark_phone);
        radiusMark = (TextView)findViewById(R.id.mark_radio);
        addressMark = (TextView)findViewById(R.id.mark_address);
        mailMark = (TextView)findViewById(R.id.mark_mail);
        photoMark = (ImageView)findViewById(R.id.mark_photo);
        buttonDownload = (Button)findViewById(R.id.saveImage);
        textSuccess = (TextView)findViewById(R.id.textSuccess);

        // Saves the bitmap now shown under a name built from the pattern yyyyMMddhhmmss, which
        // gives fourteen digits plus ".bmp". On success the button is swapped for the success
        // text, so one tap saves once.
        buttonDownload.setOnClickListener(view -> {
            boolean saved =storeImage(((BitmapDrawable)photoMark.getDrawable()).getBitmap(), new SimpleDateFormat("yyyyMMddhhmmss").format(new Date()) + ".bmp");
            if (saved) {
                buttonDownload.setVisibility(View.GONE);
                textSuccess.setVisibility(View.VISIBLE);
            }
        });

        idPoi=getIntent().getStringExtra("idPoi");
        tlfPoi=getIntent().getStringExtra("tlfPoi");
        mailPoi=getIntent().getStringExtra("mailPoi");
        notToday=getIntent().getBooleanExtra("notToday", false);
        if (getIntent().hasExtra("idItinerary")){
            idItinerary=getIntent().getStringExtra("idItinerary");
        }
        // The name of the preference that holds the cached point list, read only when there is no
        // network.
        String layer = getIntent().getStringExtra("clientLayer");

        // There are three cases: an online fetch, the cached list, or an alert when there is
        // neither network nor cache.
        if (Utils.isNetworkAvailable(this)) {
            getMark(Constants.sp.getString("license", null), Constants.sp.getString(Constants.DEVICE_ID,null),idPoi);
        }else if (Constants.sp.getString(layer, null)!=null){
            String json = Constants.sp.getString(layer, null);
            HyperLog.i(TAG, "DetailCLient:json CLIENTS:"+json);
            JSONObject jsonObj=null;
            try {
                jsonObj = new JSONObject(json);
            } catch (Throwable t) {
                HyperLog.e(TAG, "Could not parse malformed JSON");
                // Leaves onCreate with every field empty; nothing else is tried.
                return;
            }
            try {

                // A "code" of "0" is treated as success; any other code carries a "text" that
                // names a string resource.
                if (jsonObj.getString("code").equals("0")) {
                    JSONArray jsonArray = (JSONArray) jsonObj.get("resp");
                    if (jsonArray.length() > 0) {
                        for (int i = 0; i < jsonArray.length(); i++) {

                            JSONObject resp1 = (JSONObject) jsonArray.get(i);
                            // Matches on "_id" and skips points whose properties serialize as an
                            // empty array. The loop does not break, so with duplicate ids the last
                            // match wins.
                            if (resp1.get("_id").toString().equals(idPoi) && !resp1.get("properties").toString().equals("[]")) {

                                JSONObject properties = new JSONObject(resp1.get("properties").toString());
                                name = properties.get("name").toString();
                                nameMark.setText(": " + name);
                                if (properties.has("ref")) {
                                    refMark.setText(": " + properties.get("ref").toString());
                                }
                                if (properties.has("description")) {
                                    descMark.setText(": " + properties.get("description").toString());
                                }
                                // The fallback phone is used only when "tlf" is present but empty.
                                // When the key is absent, the field is left as it is.
                                if (properties.has("tlf")) {
                                    if (!properties.getString("tlf").isEmpty())
                                        phoneMark.setText(": " + properties.get("tlf").toString());
                                    else
                                        phoneMark.setText(": " + tlfPoi);
                                }
                                // Unlike the online path, the fallback mail is used when "mail" is
                                // absent or empty.
                                if (properties.has("mail") && !properties.getString("mail").isEmpty()) {
                                    mailMark.setText(": " + properties.get("mail").toString());
                                } else {
                                    mailMark.setText(": " + mailPoi);
                                }
                                if (properties.has("radius")) {
                                    radiusMark.setText(": " + properties.get("radius").toString());
                                }
                                if (properties.has("address")) {
                                    addressMark.setText(": " + properties.get("address").toString());
                                }
                                if (properties.has("color")) {
                                    color = properties.get("color").toString();
                                }
                                // "coords" is required. If it is missing, the JSONException is
                                // caught below and the fields already set stay set.
                                JSONObject coords = new JSONObject(resp1.get("coords").toString());
                                lat = coords.getDouble("lat");
                                lon = coords.getDouble("lon");
                            }
                        }
                    }
                } else {
                    Utils.showAlert(this, getString(Utils.getStringIdentifier(getApplicationContext(), jsonObj.getString("text"))));
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

        }else{
            // No network and no cached list: only an information dialog is shown.
            AlertDialog.Builder dialogo = new AlertDialog.Builder(this);
            dialogo.setPositiveButton(R.string.ok, (dialogInterface, i) -> {});
            dialogo.setMessage(getString(R.string.no_internet));
            AlertDialog dialog = dialogo.create();
            dialog.show();
        }
    }

    /**
     * Sends a POST with op, serial, imei and poi to the web service, then fills the fields and the
     * image from the "details" object in the JSON reply. Parse failures and network errors both
     * end in a resource-named alert, unless the activity is finishing.
     */
    public void getMark(String client, String idDevice, String idPoi) {
        Map<String, String> datos = new HashMap<>();
        datos.put("op", "getPoiDetails");
        datos.put("serial", client);
        datos.put("imei", idDevice);
        datos.put("poi", idPoi);

        HyperLog.i(TAG, "parametros: op=getPoiDetails, poi=" + idPoi);

        // Hidden in both the success and error callbacks, so it stays up for the whole request.
        final ProgressDialog progreso = new ProgressDialog(this);
        progreso.setMessage(getString(R.string.wait));
        progreso.show();

        String geoportNum;
        // The port depends on the "newGeo" preference and only takes part in the default URL, used
        // when "URL_WS" is unset.
        if(Utils.getBooleanPrefs("newGeo",false))
            geoportNum ="9009";
        else
            geoportNum ="8007";


        // The final URL is the "URL_WS" preference, or the default host with the chosen port,
        // followed by "/mobileController.m2m".
        JsonObjectRequest stringRequest = new JsonObjectRequest(Request.Method.POST, Utils.getStringPrefs("URL_WS", "https://server.example:" + geoportNum) + "/mobileController.m2m",
                new JSONObject(datos),
                response -> {
                    progreso.hide();
                    try {
                        HyperLog.i(TAG, "response:" + response);
                        if (response.getString("code").equals("0")) {
                            JSONObject details = (JSONObject) response.get("details");
                            // Here "ref" is read from details itself, whereas the cached path
                            // reads it from properties.
                            if (details.has("ref")) {
                                refMark.setText(": " + details.get("ref").toString());
                            }
                            if (!details.get("properties").toString().equals("[]")) {

                                JSONObject properties = new JSONObject(details.get("properties").toString());
                                name = properties.get("name").toString();
                                nameMark.setText(": " + name);
                                if (properties.has("description")) {
                                    descMark.setText(": " + properties.get("description").toString());
                                }
                                if (properties.has("tlf")) {
                                    if (!properties.getString("tlf").isEmpty())
                                        phoneMark.setText(": " + properties.get("tlf").toString());
                                    else
                                        phoneMark.setText(": " + tlfPoi);
                                }
                                if (properties.has("radius")) {
                                    radiusMark.setText(": " + properties.get("radius").toString());
                                }
                                // Online, the fallback mail is used only when "mail" is present
                                // but empty; an absent key leaves the field unchanged.
                                if (properties.has("mail")) {
                                    if (!properties.getString("mail").isEmpty()) {
                                        mailMark.setText(": " + properties.get("mail").toString());
                                    } else {
                                        mailMark.setText(": " + mailPoi);
                                    }
                                }
                                if (properties.has("address")) {
                                    addressMark.setText(": " + properties.get("address").toString());
                                }
                                if (properties.has("color")) {
                                    color = properties.get("color").toString();
                                }
                                // A missing "coords" throws into the outer catch, which shows the
                                // service error alert.
                                JSONObject coords = new JSONObject(details.get("coords").toString());
                                lat = coords.getDouble("lat");
                                lon = coords.getDouble("lon");
                            }
                            // "image" is Base64 text. When it is absent or empty, or decoding
                            // fails or throws, the download button is hidden.
                            if (details.has("image") && !details.get("image").toString().equals("")) {
                                try {
                                    final BitmapFactory.Options options = new BitmapFactory.Options();
                                    options.inPurgeable = true;

                                    byte[] imageAsBytes = Base64.decode(details.get("image").toString(), Base64.DEFAULT);
                                    Bitmap bm = BitmapFactory.decodeByteArray(imageAsBytes, 0, imageAsBytes.length, options);
                                    if (bm == null) buttonDownload.setVisibility(View.GONE);
                                    BitmapDrawable photo = new BitmapDrawable(getResources(), bm);
                                    photoMark.setImageDrawable(photo);
                                } catch (Exception e) {
                                    HyperLog.e(TAG, "getMark:bitMap:Exception:" + e.getMessage());
                                    buttonDownload.setVisibility(View.GONE);
                                }
                            }else{
                                buttonDownload.setVisibility(View.GONE);
                            }
                        } else {
                            // The reply's "text" is turned into a string resource id and shown as
                            // an alert.
                            Utils.showAlert(this, getString(Utils.getStringIdentifier(getApplicationContext(), response.getString("text"))));
                        }
                    } catch (Exception e) {
                        // Skips logging and alerts once the activity is finishing, so no dialog is
                        // raised on a closing screen.
                        if (!isFinishing()) {
                            HyperLog.e(TAG, "getMark:Exception:" + e.getMessage());
                            Utils.showAlert(this, getString(Utils.getStringIdentifier(getApplicationContext(), "WS_Service_Error")));
                        }
                    }
                }, error -> {
            progreso.hide();
            if (!isFinishing()) {
                HyperLog.e(TAG, "getMark:VolleyError:" + error.getMessage());

                Utils.showAlert(this, getString(Utils.getStringIdentifier(getApplicationContext(), "Volley_Error")));
            }
        }
        );

        // The request runs on Volley's queue, and Volley delivers both callbacks on the main
        // thread, so they may touch the views.
        MySingleton.getInstance(getApplicationContext()).addToRequestQueue(stringRequest);
    }

    /**
     * Writes the bitmap as PNG into a folder named after the app under the external storage root.
     * The directory is created on first use. It returns false on FileNotFoundException or
     * IOException and true otherwise.
     */
    public boolean storeImage(Bitmap imageData, String filename) {
        //get path to external storage (SD card)
        String iconsStoragePath = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + getString(R.string.app_name) + File.separator;
        File sdIconStorageDir = new File(iconsStoragePath);

        //create storage directories, if they don't exist
        if (!sdIconStorageDir.exists())
            sdIconStorageDir.mkdirs();

        try {
            // The file name is joined to the folder as given, so two saves within the same second
            // share one name and the second overwrites the first.
            String filePath = sdIconStorageDir.toString() + File.separator + filename;
            FileOutputStream fileOutputStream = new FileOutputStream(filePath);

            BufferedOutputStream bos = new BufferedOutputStream(fileOutputStream);

            //choose another format if PNG doesn't suit you
            imageData.compress(Bitmap.CompressFormat.PNG, 100, bos);

            // Flushing and closing before returning true makes sure the buffered bytes reach the
            // file.
            bos.flush();
            bos.close();

        } catch (FileNotFoundException e) {
            Log.w("TAG", "FileNotFoundException: Error saving image file: " + e.getMessage());
            return false;
        } catch (IOException e) {
            Log.w("TAG", "IOException:Error saving image file: " + e.getMessage());
            return false;
        }

        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_detail_mark, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handles four items: comments, map, forms, and the up arrow. Anything else goes to the
        // superclass.
        int itemId = item.getItemId();
        if (itemId == R.id.action_list_messages) {
            Intent messagesForm = new Intent(this, ListCommentsActivity.class);
            messagesForm.putExtra("idPoi", idPoi);
            // The "notToday" extra is added only when true; otherwise it is left out.
            if(notToday)
                messagesForm.putExtra("notToday", true);
            messagesForm.putExtra("lat", lat);
            messagesForm.putExtra("lon", lon);
            startActivity(messagesForm);
            return true;
        } else if (itemId == R.id.action_poi_map) {
            Intent mapForm = new Intent(this, MarkMapActivity.class);
            mapForm.putExtra("mark_name", name);
            mapForm.putExtra("mark_color", color);
            mapForm.putExtra("mark_lat", lat);
            mapForm.putExtra("mark_lon", lon);
            startActivity(mapForm);
        } else if (itemId == R.id.action_poi_form) {
            // Forms are allowed only for points of today's plan. With the "formLocation"
            // preference on, the device must also have a fix near the point.
            if(!notToday) {
                if (Utils.getBooleanPrefs("formLocation", false)) {
                    boolean granted = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
                    if (granted) {
                        Utils.setLocation(this);
                        // A latitude of exactly 0 counts as no fix, so the initial static Location
                        // fails here and shows the not-valid-position alert.
                        if (currentLocation != null && currentLocation.getLatitude() != 0) {
                            double distance = Utils.distance(currentLocation.getLatitude(), currentLocation.getLongitude(), lat, lon);
                            // The limit of 250 is in whatever unit Utils.distance returns. For
                            // example, a result of 300 shows the alert, while 120 opens the forms
                            // list.
                            if (distance > 250) {
                                Utils.showAlert(this, getString(R.string.form_not_valid_position));
                            } else {
                                Intent intent = new Intent(this, ListFormsActivity.class);
                                // Tells ListFormsActivity which screen launched it, along with the
                                // point id passed as "idClient".
                                intent.putExtra("ParentClassName", "localizaciones.DetailMarkActivity");
                                intent.putExtra("idClient", idPoi);
                                if (!idItinerary.equals("")) {
                                    intent.putExtra("idItinerary", idItinerary);
                                }
                                startActivity(intent);
                            }
                        } else {
                            Utils.showAlert(this, getString(R.string.not_valid_position));
                        }
                    } else {
                        // Below API 23 nothing is requested here, and the tap has no effect.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            // Asks again only when neither rationale flag is set, using the same
                            // code 15. Otherwise it points the user to the settings, with
                            // different text on API 31 and later.
                            if (!shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION)
                                    && !shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_BACKGROUND_LOCATION)) {
                                requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION},
                                        15);
                            } else {
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
                                    Utils.showSettingsAlert(this, getString(R.string.no_location_form_fine));
                                else
                                    Utils.showSettingsAlert(this, getString(R.string.no_location_form));
                            }
                        }
                    }
                } else {
                    Intent intent = new Intent(this, ListFormsActivity.class);
                    intent.putExtra("ParentClassName", "localizaciones.DetailMarkActivity");
                    intent.putExtra("idClient", idPoi);
                    if (!idItinerary.equals("")) {
                        intent.putExtra("idItinerary", idItinerary);
                    }
                    startActivity(intent);
                }
            }else{
                // Shown when the point is not for today; no form screen is opened.
                AlertDialog.Builder dialogo = new AlertDialog.Builder(this);
                dialogo.setPositiveButton(R.string.ok, (dialogInterface, i) -> {});
                dialogo.setMessage(getString(R.string.is_not_today_form));
                AlertDialog dialog = dialogo.create();
                dialog.show();
            }
            return true;
        } else if (itemId == android.R.id.home) {
            // The up arrow behaves like the back button and closes this screen.
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }


}
