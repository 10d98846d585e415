/*
 * Presents a form for creating a map point with name, description, phone, group, colour, radius,
 * position and an optional photo, and posts it as a "newPoi" operation to a JSON web service
 * through Volley. On start, getLayers asks the same service for the available groups and fills the
 * group spinner; offline or on failure, noGroupPois shows a single placeholder row that re-fetches
 * when tapped. Position and photo arrive asynchronously in onActivityResult and are stored in
 * fields that createMark later validates and hands to newMark. Leaving through the back key or the
 * up arrow runs data_nosave, which asks for confirmation whenever the form holds data.
 */
package es.meldatra.geogestion.localizaciones;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.text.Spannable;
import android.text.SpannableString;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.app.NavUtils;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;
import com.hypertrack.hyperlog.HyperLog;

import es.talbetro.mycompany.R;
import es.meldatra.geogestion.entity.Mark;
import es.meldatra.geogestion.utils.Constants;
import es.meldatra.geogestion.utils.TypefaceSpan;
import es.meldatra.geogestion.utils.Utils;
import es.meldatra.geogestion.ws.MySingleton;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewMarkActivity extends AppCompatActivity implements AdapterView.OnItemSelectedListener {

    /**
     * Log tag passed to every HyperLog call in this class.
     */
    protected static final String TAG = "NewMarkActivity";

    /**
     * Request code for PositionMapsActivity; onActivityResult matches it to read the chosen
     * coordinates and address.
     */
    final static int POSITION_REQUEST = 0;
    /**
     * Request code for the camera intent; its result is read from the file at mCurrentPhotoPath
     * rather than from the returned Intent, because EXTRA_OUTPUT points the camera at that file.
     */
    final static int REQUEST_IMAGE_CAPTURE = 1;

    private EditText markName, markDesc, markPhone;
    private TextView textIsChanged, textRadio;
    private Spinner spinnerGroups, spinnerColour;
    /**
     * Holds the id of the selected group. onItemSelected clears it before adding, so it has at
     * most one entry, and it is sent as the "layer" JSON array. An id of "0" marks a placeholder
     * row.
     */
    private ArrayList<String> arrGroupSelected = new ArrayList<>();
    /**
     * Value of the chosen Colour entry; an empty string means the prompt row, which createMark
     * rejects.
     */
    private String colourSelected = "";

    private JSONObject jsonPoi = new JSONObject();
    /**
     * Coordinates returned by the position picker; createMark treats both being 0.0 as no position
     * chosen.
     */
    private Double latSelected = 0.0, lngSelected = 0.0;
    private ImageView imagePhoto;
    /**
     * imageMark holds the photo as Base64 JPEG text and stays empty when none was taken; license
     * is read from preferences in onCreate and sent as "serial".
     */
    private String imageMark = "", license = "";
    /**
     * Empty until a photo file is created; then used both to decode the captured photo and to
     * delete the file afterwards.
     */
    private String mCurrentPhotoPath = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_new_mark);

        SpannableString s = new SpannableString(getString(R.string.new_mark));
        s.setSpan(new TypefaceSpan(this, "Telefonica-Regular.otf"), 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        this.getSupportActionBar().setIcon(new ColorDrawable(this.getResources().getColor(android.R.color.transparent)));
        this.getSupportActionBar().setTitle(s);

        // Stores the application context and default preferences in static Constants fields; later
        // code here reads Constants.sp for the device id, so this must run before getLayers or
        // createMark.
        Constants.appContext = this.getApplicationContext();
        Constants.sp = PreferenceManager.getDefaultSharedPreferences(Constants.appContext);
        // Null when nothing is stored under "license"; the null is passed on as "serial".
        license = Constants.sp.getString("license", null);

        markName = (EditText) findViewById(R.id.mark_name);
        markPhone = (EditText) findViewById(R.id.mark_phone);
        markDesc = (EditText) findViewById(R.id.mark_desc);
        textIsChanged = (TextView) findViewById(R.id.positionChanged);

        imagePhoto = (ImageView) findViewById(R.id.image_photo);

        final SeekBar seek = (SeekBar) findViewById(R.id.seekRadio);
        seek.setProgress(150);
        textRadio = (TextView) findViewById(R.id.textRadio);
        // The label shows the bar's progress as read here; until the user drags the bar, this text
        // is what createMark parses as the radius.
        textRadio.setText(seek.getProgress() + "");
        seek.setMax(460);

        //OBTENER VALOR SELECCIONADO DE SEEK
        seek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            // Radius derived from the bar, kept between callbacks so the label only changes when
            // the finger is lifted.
            int value = 0;

            public void onProgressChanged(SeekBar seekBar, int progresValue, boolean fromUser) {
                // Offsets the progress by 40, so with a maximum of 460 the radius runs from 40 to
                // 500; for example progress 110 gives 150.
                this.value = 1 * (progresValue) + 40;
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            public void onStopTrackingTouch(SeekBar seekBar) {
                // createMark reads the radius back from this label text, so the label is the only
                // place the chosen radius is kept.
                textRadio.setText(this.value + "");
            }
        });

        spinnerGroups = (Spinner) findViewById(R.id.groups_spinner);
        // The activity handles selection for both spinners; onItemSelected tells them apart by
        // view id.
        spinnerGroups.setOnItemSelectedListener(this);

        ArrayList<Colour> arrColour = new ArrayList<>();
        // The first entry has an empty value and acts as the colour prompt; selecting it leaves
        // colourSelected empty, which createMark refuses.
        arrColour.add(new Colour("", getString(R.string.select_color)));
        arrColour.add(new Colour("red", getString(R.string.red)));
        arrColour.add(new Colour("green", getString(R.string.green)));
        arrColour.add(new Colour("blue", getString(R.string.blue)));
        arrColour.add(new Colour("purple", getString(R.string.purple)));
        arrColour.add(new Colour("orange", getString(R.string.orange)));
        arrColour.add(new Colour("pink", getString(R.string.pink)));
        arrColour.add(new Colour("gray", getString(R.string.grey)));
        arrColour.add(new Colour("black", getString(R.string.black)));

        spinnerColour = (Spinner) findViewById(R.id.icon_colour);
        // ColourAdapter draws each row from item_color with an icon chosen by the entry's value;
        // the simple_spinner_item resource passed here is stored but not used for inflation.
        ArrayAdapter<Colour> adapterColour = new ColourAdapter(this,
                android.R.layout.simple_spinner_item,
                arrColour);
        adapterColour.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerColour.setAdapter(adapterColour);
        spinnerColour.setOnItemSelectedListener(this);

        LinearLayout currentPosition = (LinearLayout) findViewById(R.id.current_position);
        // Opens the map picker; the chosen point comes back in onActivityResult under
        // POSITION_REQUEST.
        currentPosition.setOnClickListener((v) -> {
            Intent intent = new Intent(getApplication(), PositionMapsActivity.class);
            startActivityForResult(intent, POSITION_REQUEST);
        });

        LinearLayout takePhoto = (LinearLayout) findViewById(R.id.take_photo);
        // Without camera permission, this either requests it with code 8 or shows a settings
        // alert; with permission, it creates a file and launches the camera to write into it.
        // onRequestPermissionsResult repeats the launch once permission is granted.
        takePhoto.setOnClickListener((v) -> {
            //Comprueba si tiene los permisos necesarios
            if(ContextCompat.checkSelfPermission((NewMarkActivity.this),
                    Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {

                HyperLog.i(TAG, "CAMERA:PackageManager.CAMERA");

                // Si tiene dos intentos seguidos, no le salta el dialogo del sistema
                // y se muestra un dialogo informativo del error
                if(ActivityCompat.shouldShowRequestPermissionRationale(NewMarkActivity.this, Manifest.permission.CAMERA)) {

                    // In this branch no permission request is made at all; the user is pointed to
                    // the settings instead.
                    Utils.showSettingsAlert(this, getString(R.string.no_camera));

                } else {

                    HyperLog.i(TAG, "CAMERA: REQUEST PERMISION");

                    // Request code 8 must match the case in onRequestPermissionsResult, which
                    // resumes the camera launch.
                    ActivityCompat.requestPermissions(NewMarkActivity.this,
                            new String[] {Manifest.permission.CAMERA},
                            8);
                }
            } else {

                Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

                // resolveActivity returns null when no app handles image capture, and then the tap
                // does nothing and shows no message.
                if(takePictureIntent.resolveActivity(getPackageManager()) != null) {
                    // Create the File where the photo should go
                    File photoFile = null;
                    try {

                        // The path is kept in a field because the camera result does not carry it;
                        // onActivityResult decodes the photo from this path.
                        photoFile = Utils.createImageFile(getApplicationContext());
                        mCurrentPhotoPath = photoFile.getAbsolutePath();

                    } catch (IOException ex) {
                        // Error occurred while creating the File
                        AlertDialog.Builder alert = new AlertDialog.Builder(this);
                        alert.setPositiveButton(R.string.ok, (dialog, which) -> {
                            //nothing
                        });

                        alert.setMessage(this.getString(R.string.error_save_photo));
                        AlertDialog dlg = alert.create();
                        dlg.show();
                    }
                    // Continue only if the File was successfully created
                    if (photoFile != null) {

                        // The authority string must match a FileProvider configured for the app,
                        // or getUriForFile throws IllegalArgumentException; the content URI lets
                        // the camera app write the file without direct file-system access.
                        Uri photoURI = FileProvider.getUriForFile(NewMarkActivity.this,
                                "es.talbetro.geogestion.fileprovider",
                                photoFile);

                        // With EXTRA_OUTPUT set, the camera writes the full-size image into the
                        // file instead of returning a thumbnail in the result.
                        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);

                        // From API 21 the platform copies the EXTRA_OUTPUT URI into ClipData
                        // itself, so adding the grant flags is enough.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            // for Android 5.0+ (API level 21+) devices
                            takePictureIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION|Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

                        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {

                            // for Android 4.1 -> Android 4.4
                            takePictureIntent.setClipData(ClipData.newUri(getContentResolver(), "A photo", photoURI));
                            // On API 16 to 20 the grant flags only reach URIs in the data or
                            // ClipData, so the URI is also placed in ClipData here.
                            takePictureIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION|Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

                        } else {

                            // for Android 4.0-
                            List<ResolveInfo> resInfoList = getPackageManager().queryIntentActivities(takePictureIntent, PackageManager.MATCH_DEFAULT_ONLY);

                            // Below API 16 the flags on the intent do not carry the grant, so each
                            // package that can handle the capture intent is granted read and write
                            // access explicitly.
                            for (ResolveInfo resolveInfo : resInfoList) {
                                String packageName = resolveInfo.activityInfo.packageName;
                                grantUriPermission(packageName, photoURI, Intent.FLAG_GRANT_WRITE_URI_PERMISSION|Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            }
                        }
                        // The result arrives in onActivityResult under REQUEST_IMAGE_CAPTURE.
                        startActivityForResult(takePictureIntent, REQUEST_IMAGE_CAPTURE);
                    }
                }
            }
        });

        // Online, groups are fetched; offline, the spinner gets the placeholder row, and tapping
        // it later retries through reloadGroupsPois.
        if(Utils.isNetworkAvailable(this)) {
            getLayers(license, Constants.sp.getString(Constants.DEVICE_ID, null));

        } else {
            noGroupPois();
            AlertDialog.Builder alert = new AlertDialog.Builder(this);
            alert.setPositiveButton(R.string.ok, (dialog, which) -> {
                //nothing
            });

            alert.setMessage(this.getString(R.string.no_internet));
            AlertDialog dlg = alert.create();
            dlg.show();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode) {

            // Code 8 is the one passed to requestPermissions by the photo button.
            case 8: {

                // Si la petición es cancelada, los resultados del array estarán vacíos
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    // El permiso ha sido concedido.
                    Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

                    // Same launch sequence as the photo button, with the same file, URI and grant
                    // handling, so a change to one must be mirrored in the other.
                    if(takePictureIntent.resolveActivity(getPackageManager()) != null) {
                        // Create the File where the photo should go
                        File photoFile = null;
                        try {

                            photoFile = Utils.createImageFile(getApplicationContext());
                            mCurrentPhotoPath = photoFile.getAbsolutePath();

                        } catch (IOException ex) {
                            // Error occurred while creating the File
                            AlertDialog.Builder alert = new AlertDialog.Builder(this);
                            alert.setPositiveButton(R.string.ok, (dialog, which) -> {
                                //nothing
                            });

                            alert.setMessage(this.getString(R.string.error_save_photo));
                            AlertDialog dlg = alert.create();
                            dlg.show();
                        }
                        // Continue only if the File was successfully created
                        if (photoFile != null) {

                            Uri photoURI = FileProvider.getUriForFile(NewMarkActivity.this,
                                    "es.talbetro.geogestion.fileprovider",
                                    photoFile);

                            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);

                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                // for Android 5.0+ (API level 21+) devices
                                takePictureIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION|Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

                            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {

                                // for Android 4.1 -> Android 4.4
                                takePictureIntent.setClipData(ClipData.newUri(getContentResolver(), "A photo", photoURI));
                                takePictureIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION|Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

                            } else {

                                // for Android 4.0-
                                List<ResolveInfo> resInfoList = getPackageManager().queryIntentActivities(takePictureIntent, PackageManager.MATCH_DEFAULT_ONLY);

                                for (ResolveInfo resolveInfo : resInfoList) {
                                    String packageName = resolveInfo.activityInfo.packageName;
                                    grantUriPermission(packageName, photoURI, Intent.FLAG_GRANT_WRITE_URI_PERMISSION|Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                }
                            }
                            startActivityForResult(takePictureIntent, REQUEST_IMAGE_CAPTURE);
                        }
                    }

                } else {

                    // Denial shows the same settings alert as the rationale branch of the photo
                    // button.
                    Utils.showSettingsAlert(this, getString(R.string.no_camera));
                    // Permiso denegado
                }
            }
        }
    }

    /**
     * Called from the touch listener set in noGroupPois. A list with one item or fewer means only
     * a placeholder is shown, so the groups are fetched again; a longer list is left alone.
     */
    protected void reloadGroupsPois(List<GroupPois> arrNameGroup) {

        if(arrNameGroup.size() <= 1) {

            if(Utils.isNetworkAvailable(this)) {
                getLayers(license, Constants.sp.getString(Constants.DEVICE_ID, null));

            } else {
                AlertDialog.Builder alert = new AlertDialog.Builder(this);
                alert.setPositiveButton(R.string.ok, (dialog, which) -> {
                    //nothing
                });

                alert.setMessage(this.getString(R.string.no_internet));
                AlertDialog dlg = alert.create();
                dlg.show();
            }
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

        // Both spinners report here; the view id chooses which field to update.
        if(parent.getId() == R.id.groups_spinner) {

            GroupPois group = (GroupPois) parent.getItemAtPosition(position);
            arrGroupSelected.clear();
            // Replaces rather than appends, so the list always holds just the current group; a
            // placeholder row stores "0".
            arrGroupSelected.add(group.getId());

        } else if(parent.getId() == R.id.icon_colour) {

            Colour colour = (Colour) parent.getItemAtPosition(position);
            // Keeps the entry's value, for example "red", or an empty string for the prompt row.
            colourSelected = colour.getHex();
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    /**
     * Posts op "getLayers" with serial and imei. On code "0" it fills the group spinner with a
     * "select group" row (id "0") followed by each returned group; each failure path ends in
     * noGroupPois plus an alert.
     */
    public void getLayers(String serial, String imei) {

        //Enviamos los parámetros al servlet
        Map<String, String> parametros = new HashMap<>();
        parametros.put("op", "getLayers");
        parametros.put("serial", serial);
        parametros.put("imei", imei);

        HyperLog.i(TAG, "parametros:"+parametros);

        //Mostramos una ventana de progreso a modo de feedback para el susuario
        final ProgressDialog pDialog = new ProgressDialog(this);
        pDialog.setMessage(getString(R.string.wait));
        // The dialog is hidden in both the success and the error callbacks.
        pDialog.show();

        // Port 9009 is used when the "newGeo" preference is true, else 8007; it only changes the
        // default base URL, since a stored "URL_WS" preference replaces the whole base.
        String port = "8007";
        if (Utils.getBooleanPrefs("newGeo", false))
            port = "9009";

        JsonObjectRequest req = new JsonObjectRequest(Request.Method.POST,
                Utils.getStringPrefs("URL_WS", "https://ws.server.example:"+port)
                        + "/mobileController.m2m", new JSONObject(parametros),
                response -> {

                    pDialog.hide();
                    try {

                        HyperLog.i(TAG, "response:" + response);

                        // getString throws JSONException when "code" is missing, which lands in
                        // the outer catch and shows the generic service error.
                        if(response.getString("code").equals("0")) {
                            List<GroupPois> arrNameGroup = new ArrayList<>();
                            try {

                                // A missing "resp" throws JSONException, caught just below, which
                                // leaves arrNameGroup empty so the spinner gets an adapter with no
                                // rows; a value that is not an array throws ClassCastException,
                                // which reaches the outer catch instead.
                                JSONArray resp = (JSONArray) response.get("resp");

                                if(resp != null) {

                                    if(resp.length() > 0) {

                                        // The placeholder row with id "0" comes first so a real
                                        // group must be picked, since createMark rejects "0"; for
                                        // example two returned groups give three rows.
                                        arrNameGroup.add(new GroupPois("0", getString(R.string.select_group)));

                                        for (int i = 0; i < resp.length(); i++) {

                                            JSONObject json = (JSONObject) resp.get(i);
                                            // Both id and name must be JSON strings; a numeric id
                                            // throws ClassCastException, and the outer catch
                                            // replaces the list through noGroupPois.
                                            arrNameGroup.add(new GroupPois(((String) json.get("id")), ((String) json.get("name"))));
                                        }

                                    } else {
                                        // An empty array yields a single "no groups" row, also
                                        // with id "0", so creating a mark stays blocked.
                                        arrNameGroup.add(new GroupPois("0", getString(R.string.no_groups)));
                                    }
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            ArrayAdapter<GroupPois> adapterGroups = new ArrayAdapter<>(NewMarkActivity.this,
                                    android.R.layout.simple_spinner_item,
                                    arrNameGroup);
                            adapterGroups.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                            spinnerGroups.setAdapter(adapterGroups);

                        } else {

                            noGroupPois();
                            // The server's "text" value is passed to Utils.getStringIdentifier and
                            // the resulting id is given to getString for the alert.
                            Utils.showAlert(this, getString(Utils.getStringIdentifier(getApplicationContext(), response.getString("text"))));
                        }

                    } catch (Exception e) {
                        // Skips logging and the alert when the activity is finishing, so no dialog
                        // is built for a closing window.
                        if(!this.isFinishing()) {
                            HyperLog.e(TAG, "Exception:" + e.getMessage());
                            noGroupPois();
                            Utils.showAlert(this, getString(Utils.getStringIdentifier(getApplicationContext(), "WS_Service_Error")));
                        }
                    }
                }, error -> {

            pDialog.hide();

            if(!this.isFinishing()) {

                HyperLog.e(TAG, "VolleyError:" + error.getMessage());
                noGroupPois();
                // Network or HTTP failures get the same placeholder as offline start, so a tap on
                // the spinner retries.
                Utils.showAlert(this, getString(Utils.getStringIdentifier(getApplicationContext(), "Volley_Error")));
            }
        });

        // The request runs on the queue held by MySingleton; Volley delivers both callbacks on the
        // main thread, which is why they touch views directly.
        MySingleton.getInstance(this.getApplicationContext()).addToRequestQueue(req);
    }

    /**
     * Shows a single "no groups" row with id "0" and adds a touch listener that re-fetches the
     * groups when the spinner is tapped.
     */
    private void noGroupPois() {

        List<GroupPois> arrNameGroup = new ArrayList<>();
        arrNameGroup.add(new GroupPois("0", getString(R.string.no_groups)));

        ArrayAdapter<GroupPois> adapterGroups = new ArrayAdapter<>(NewMarkActivity.this,
                android.R.layout.simple_spinner_item,
                arrNameGroup);
        adapterGroups.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerGroups.setAdapter(adapterGroups);

        spinnerGroups.setOnTouchListener((v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                // The captured list always has one entry, so reloadGroupsPois always attempts a
                // new fetch from here.
                reloadGroupsPois(arrNameGroup);
            }
            // Returning false lets the spinner still handle the touch and open its list.
            return false;
        });
    }

    /**
     * Sends op "newPoi"; address is the text of the position label and radius the parsed label
     * value. On code "0" it shows a confirmation whose OK button closes the screen, then deletes
     * the temporary photo file; other codes show the server's message.
     */
    public void newMark(String serial, String imei, String name, String description, String phone, Double lat, Double lng, String address, ArrayList<String> layer, String color, int radio, String image) {

        //Enviamos los parámetros al servlet
        Map<String, Object> parametros = new HashMap<>();
        parametros.put("op", "newPoi");
        parametros.put("serial", serial);
        parametros.put("imei", imei);
        parametros.put("name", name);
        parametros.put("description", description);
        parametros.put("phone", phone);
        parametros.put("latitude", lat);
        parametros.put("longitude", lng);
        parametros.put("address", address);
        // The group list is wrapped in a JSONArray so it is sent as an array, for example ["12"].
        parametros.put("layer", new JSONArray(layer));
        parametros.put("color", color);
        parametros.put("radius", radio);
        parametros.put("image", image);

        HyperLog.i(TAG, "parametros:"+parametros);

        //Mostramos una ventana de progreso a modo de feedback para el susuario
        final ProgressDialog pDialog = new ProgressDialog(this);
        pDialog.setMessage(getString(R.string.wait));
        pDialog.show();

        String port = "8007";
        if (Utils.getBooleanPrefs("newGeo", false))
            port = "9009";

        JsonObjectRequest req = new JsonObjectRequest(Request.Method.POST,
                Utils.getStringPrefs("URL_WS", "https://ws.server.example:"+port)
                        + "/mobileController.m2m", new JSONObject(parametros),
                response -> {

                    pDialog.hide();
                    try {

                        HyperLog.i(TAG, "response:" + response);

                        if(response.getString("code").equals("0")) {

                            // The confirmation is skipped when the activity is already finishing,
                            // but the rest of the success path still runs.
                            if(!this.isFinishing()) {
                                AlertDialog.Builder alert = new AlertDialog.Builder(this);
                                alert.setPositiveButton(R.string.ok, (dialog, which) -> {
                                    finish();
                                });

                                alert.setMessage(this.getString(R.string.mark_create));
                                AlertDialog dlg = alert.create();
                                dlg.show();
                            }

                            // The Mark is filled from the form fields as they are when the
                            // response arrives, not from the values that were sent.
                            Mark mark = new Mark();
                            mark.setNameMark(this.markName.getText().toString());
                            mark.setDescMark(this.markDesc.getText().toString());
                            mark.setPhoneMark(this.markPhone.getText().toString());
                            mark.setLatitude(this.latSelected);
                            mark.setLongitude(this.lngSelected);
                            mark.setGroupMark(this.arrGroupSelected);
                            mark.setColorMark(this.colourSelected);
                            // The radius is stored as the label text, for example "150".
                            mark.setRadioMark(this.textRadio.getText().toString());
                            mark.setImage(this.imageMark);

                            // The photo was already Base64-encoded into imageMark, so the file is
                            // only removed once the server accepts the mark; a rejected request
                            // keeps it for a retry.
                            if(!mCurrentPhotoPath.equals("")) {

                                //Borramos el archivo temporal.
                                File file = new File(mCurrentPhotoPath);
                                file.delete();
                            }

                        } else {
                            // Same lookup of the server's "text" value as in getLayers.
                            Utils.showAlert(this, getString(Utils.getStringIdentifier(getApplicationContext(), response.getString("text"))));
                        }

                    } catch (Exception e) {
                        if(!this.isFinishing()) {
                            HyperLog.e(TAG, "Exception:" + e.getMessage());
                            Utils.showAlert(this, getString(Utils.getStringIdentifier(getApplicationContext(), "WS_Service_Error")));
                        }
                    }
                }, error -> {

            pDialog.hide();
            if(!this.isFinishing()) {
                HyperLog.e(TAG, "VolleyError:" + error.getMessage());
                Utils.showAlert(this, getString(Utils.getStringIdentifier(getApplicationContext(), "Volley_Error")));
            }
        });

        MySingleton.getInstance(this.getApplicationContext()).addToRequestQueue(req);
    }

    /**
     * Checks name, group, colour and position in that order and shows only the first failing
     * message; only when all pass and the network is up does it call newMark.
     */
    public void createMark() {

        if(this.markName.getText().toString().equals("")) {

            AlertDialog.Builder alert = new AlertDialog.Builder(this);
            alert.setPositiveButton(R.string.ok, (dialog, which) -> {
                //nothing
            });

            alert.setMessage(this.getString(R.string.name_required));
            AlertDialog dlg = alert.create();
            dlg.show();

        } else if(this.arrGroupSelected.size() > 0 && this.arrGroupSelected.get(0).equals("0")) {

            AlertDialog.Builder alert = new AlertDialog.Builder(this);
            alert.setPositiveButton(R.string.ok, (dialog, which) -> {
                //nothing
            });

            alert.setMessage(this.getString(R.string.group_required));
            AlertDialog dlg = alert.create();
            dlg.show();

        } else if(this.colourSelected.equals("")) {

            AlertDialog.Builder alert = new AlertDialog.Builder(this);
            alert.setPositiveButton(R.string.ok, (dialog, which) -> {
                //nothing
            });

            alert.setMessage(this.getString(R.string.colour_required));
            AlertDialog dlg = alert.create();
            dlg.show();

        }  else if(this.lngSelected == 0 && this.latSelected == 0) {

            AlertDialog.Builder alert = new AlertDialog.Builder(this);
            alert.setPositiveButton(R.string.ok, (dialog, which) -> {
                //nothing
            });

            alert.setMessage(this.getString(R.string.map_required));
            AlertDialog dlg = alert.create();
            dlg.show();

        } else if(Utils.isNetworkAvailable(this)) {

            // The radius label holds only digits written by the seek bar code, so the parse
            // succeeds; for example "150" becomes 150. The address label text is sent as the
            // address.
            newMark(license, Constants.sp.getString(Constants.DEVICE_ID, null), this.markName.getText().toString(), this.markDesc.getText().toString(),
                    this.markPhone.getText().toString(), this.latSelected, this.lngSelected, this.textIsChanged.getText().toString(),
                    this.arrGroupSelected, this.colourSelected, Integer.parseInt(this.textRadio.getText().toString()), this.imageMark);

        } else {

            AlertDialog.Builder alert = new AlertDialog.Builder(this);
            alert.setPositiveButton(R.string.ok, (dialog, which) -> {
                //nothing
            });

            alert.setMessage(this.getString(R.string.no_internet));
            AlertDialog dlg = alert.create();
            dlg.show();
        }
    }

    @Override
    public void onActivityResult(int aRequestCode, int aResultCode, Intent aData){
        super.onActivityResult(aRequestCode, aResultCode, aData);

        switch(aRequestCode){

            case POSITION_REQUEST:

                // A cancelled picker leaves the previous position and address untouched.
                if(aResultCode == RESULT_OK) {

                    // A missing extra yields 0, which createMark reads as no position.
                    lngSelected = aData.getDoubleExtra("lng", 0);
                    latSelected = aData.getDoubleExtra("lat", 0);

                    // Without an "address" extra the label keeps its previous text, and that text
                    // is what gets sent as the address.
                    if(aData.hasExtra("address")) {

                        String address = aData.getStringExtra("address");

                        if ((address != null) && (!address.equalsIgnoreCase(""))) {
                            textIsChanged.setText(address);

                        } else {
                            textIsChanged.setText(R.string.unknown_address);
                        }
                    }
                }
                break;

            case REQUEST_IMAGE_CAPTURE:

                if (aResultCode == RESULT_OK) {

                    BitmapFactory.Options bmOptions = new BitmapFactory.Options();
                    // False means the pixels are decoded, not only the image size.
                    bmOptions.inJustDecodeBounds = false;
                    // The decoder rounds the sample size down to a power of two, so 7 acts as 4: a
                    // 4000x3000 photo decodes to 1000x750, using a sixteenth of the memory.
                    bmOptions.inSampleSize = 7;
                    bmOptions.inPurgeable = true;

                    // decodeFile returns null when the file is missing or cannot be decoded; then
                    // the preview and imageMark keep their earlier values.
                    Bitmap bitmap = BitmapFactory.decodeFile(mCurrentPhotoPath, bmOptions);

                    if (bitmap != null) {

                        // The returned bitmap replaces the decoded one and is what both the
                        // preview and the upload use.
                        bitmap = Utils.setOrientation(bitmap, mCurrentPhotoPath);
                        imagePhoto.setImageBitmap(bitmap);

                        ByteArrayOutputStream baos = new ByteArrayOutputStream();
                        // Quality 50 JPEG; Base64.DEFAULT inserts a line break every 76
                        // characters, so the string sent contains newlines.
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 50, baos);
                        imageMark = Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);
                    }
                }
                break;
        }
    }

    /**
     * Leaves directly when the form looks untouched; otherwise asks for confirmation and, on OK,
     * deletes the temporary photo file before navigating up. Cancel keeps the form open.
     */
    private void data_nosave() {

        if(this.markName.getText().toString().equals("") && this.markDesc.getText().toString().equals("") &&
            this.markPhone.getText().toString().equals("") &&
            (this.arrGroupSelected.size() <= 0 || this.arrGroupSelected.get(0).equals("0")) && this.colourSelected.equals("") &&
            (this.lngSelected == 0 || this.latSelected == 0) && this.imageMark.equals("")) {

            NavUtils.navigateUpFromSameTask(NewMarkActivity.this);

        } else {

            //alertas salir de crear POI
            AlertDialog.Builder alert_2 = new AlertDialog.Builder(NewMarkActivity.this);
            alert_2.setPositiveButton(R.string.ok, (dialog, which) -> {

                // Only a path set by the camera launch has a file to delete; an empty path means
                // no photo file was created.
                if(!mCurrentPhotoPath.equals("")) {

                    //Borramos el archivo temporal.
                    File file = new File(mCurrentPhotoPath);
                    file.delete();
                }

                NavUtils.navigateUpFromSameTask(NewMarkActivity.this);
            });

            alert_2.setNegativeButton(R.string.cancel, (dialog, which) -> {
                //nothing
            });

            alert_2.setMessage(this.getString(R.string.no_save));
            AlertDialog dlg_2 = alert_2.create();
            dlg_2.show();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back runs the discard check, which handles leaving by itself, so the key is consumed.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            data_nosave();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_new_mark, menu);
        // Returning true makes the inflated menu visible.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {

            case R.id.action_create:

                // The create action only sends data after createMark's checks pass.
                createMark();
                return true;

            case android.R.id.home:
                // The up arrow goes through the same discard check as the back key.
                data_nosave();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Row model for the group spinner: ArrayAdapter shows toString, which returns the name, while
     * getId supplies the value stored in arrGroupSelected.
     */
    private static class GroupPois {
        private String id;
        private String name;

        private GroupPois(String id, String name) {
            this.id = id;
            this.name = name;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        @Override
        public String toString() {
            return name;
        }
    }

    /**
     * Pairs the value sent as "color" with the localized label shown in the spinner.
     */
    private static class Colour {

        private String hex;
        private String name;

        private Colour(String hex, String name) {
            this.hex = hex;
            this.name = name;
        }

        public String getHex() {
            return hex;
        }

        public void setHex(String hex) {
            this.hex = hex;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        @Override
        public String toString() {
            return name;
        }
    }

    /**
     * Draws colour rows from item_color, putting the label in text_color and a pin chosen by the
     * entry's value in icon_color; the dropdown hides the pin for the prompt row.
     */
    private class ColourAdapter extends ArrayAdapter {

        Context context;
        /**
         * Stored from the constructor, but both view methods inflate item_color instead.
         */
        int layoutResourceId;
        ArrayList<Colour> arrColour;

        public ColourAdapter(Context context, int resource, ArrayList<Colour> arrColour) {
            super(context, resource, arrColour);

            this.context = context;
            this.layoutResourceId = resource;
            this.arrColour = arrColour;

            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            // Count and items come from the list passed in, the same one given to super.
            return arrColour.size();
        }

        @Override
        public Colour getItem(int position) {
            // Returns the Colour that onItemSelected casts to read its value.
            return arrColour.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0; selection is read by position, not by id.
            return 0;
        }

        /**
         * Same as getView, but also hides the icon container for the first, prompt row.
         */
        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {

            if(convertView == null) {

                LayoutInflater inflater = getLayoutInflater();
                // Inflating with a null parent drops the root layout parameters of item_color.
                convertView = inflater.inflate(R.layout.item_color, null);
            }

            TextView text = (TextView) convertView.findViewById(R.id.text_color);
            text.setText(arrColour.get(position).getName());

            LinearLayout layout = (LinearLayout) convertView.findViewById(R.id.layout_icon);

            // Views are recycled, so visibility is set in both branches; otherwise a row reused
            // from position 0 would keep its icon hidden.
            if(position == 0) {

                layout.setVisibility(View.GONE);

            } else {
                layout.setVisibility(View.VISIBLE);
            }

            ImageView icon = (ImageView) convertView.findViewById(R.id.icon_color);

            // Utils.setColorIcon returns 0 when it has no drawable for the value, and then the
            // background is left as it was.
            int iconPin = Utils.setColorIcon(arrColour.get(position).getHex());

            if(iconPin != 0) {

                // setBackgroundDrawable is the call available below API 16; setBackground replaces
                // it from API 16.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN){//API 16
                    icon.setBackgroundDrawable(getResources().getDrawable(iconPin));

                } else {
                    icon.setBackground(getResources().getDrawable(iconPin));
                }
            }

            return convertView;
        }

        /**
         * The closed spinner shows label and icon only, with no visibility change for the icon
         * container.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            if(convertView == null) {

                LayoutInflater inflater = getLayoutInflater();
                convertView = inflater.inflate(R.layout.item_color, null);
            }

            TextView text = (TextView) convertView.findViewById(R.id.text_color);
            text.setText(arrColour.get(position).getName());

            ImageView icon = (ImageView) convertView.findViewById(R.id.icon_color);

            int iconPin = Utils.setColorIcon(arrColour.get(position).getHex());

            if(iconPin != 0) {

                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN){//API 16
                    icon.setBackgroundDrawable(getResources().getDrawable(iconPin));

                } else {
                    icon.setBackground(getResources().getDrawable(iconPin));
                }
            }

            return convertView;
        }
    }
}
