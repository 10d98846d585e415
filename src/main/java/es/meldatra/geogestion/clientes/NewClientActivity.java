/*
 * Screen for creating or editing a client point. It collects name, reference, description, phone,
 * email, address, a map position, a marker colour, a radius and an optional photo, then posts them
 * as JSON to the web service. onCreate wires the widgets. When the launching intent carries an
 * "idPoi" extra, onCreate also fetches that point with getMark and fills the form from the reply.
 * Position comes back from a map activity and the photo from the camera, both through
 * onActivityResult, which stores them in the shared fields latSelected, lngSelected and imageMark.
 * The create action runs createMark, which validates and then calls updateMark when idClient is
 * set or newMark otherwise; back and home both go through data_nosave.
 */
package es.meldatra.geogestion.clientes;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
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
import es.meldatra.geogestion.localizaciones.PositionMapsActivity;
import es.meldatra.geogestion.localizaciones.PositionMapsNoEditActivity;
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
import org.json.JSONObject;

/**
 * The activity is its own spinner listener, so a colour choice lands in colourSelected. idClient
 * doubles as the mode flag: null means a new point and non-null means editing an existing one.
 */
public class NewClientActivity extends AppCompatActivity implements AdapterView.OnItemSelectedListener {
    /**
     * Request code for the camera intent; onActivityResult matches it to decode the photo written
     * to mCurrentPhotoPath.
     */
    static final int REQUEST_IMAGE_CAPTURE=1;
    /**
     * Request code for the map picker; its result carries "lat", "lng" and optionally "address".
     */
    static final int POSITION_REQUEST=0;
    /**
     * Tag passed to every HyperLog call in this activity.
     */
    protected static final String TAG="NewMarkActivity";
    /**
     * Overwritten in onCreate by the "idPoi" extra. Null then selects newMark; a non-null value
     * selects updateMark and is sent as clientPoi.
     */
    private String idClient ="";
    /**
     * Name loaded by getMark and passed to the map screen as selectedName; it stays empty for a
     * new point.
     */
    private String name="";
    /**
     * Colour key such as "red", as sent to the server. It is empty while the placeholder entry is
     * selected and null after getMark meets an unknown key; createMark rejects both.
     */
    private String colourSelected="";
    private EditText markName;
    private EditText markDesc;
    private EditText markPhone;
    private EditText markEmail;
    private EditText markRef;
    private TextView markAddress;
    private ImageView imagePhoto;
    /**
     * Both coordinates at 0.0 mean no position has been chosen; createMark refuses to save in that
     * state.
     */
    private Double latSelected=0.0;
    private Double lngSelected=0.0;
    /**
     * Base64 text of the photo, either the recompressed camera shot or the bytes received from
     * getMark. Empty means no image, and the empty string is still sent as "image".
     */
    private String imageMark ="";
    /**
     * Read from preferences in onCreate and sent as "serial" by newMark and updateMark; null if
     * the preference was never written.
     */
    private String license="";
    /**
     * Absolute path of the file the camera writes into. The file is deleted after a successful
     * save, or when the user confirms discarding in data_nosave.
     */
    private String mCurrentPhotoPath="";
    /**
     * Holds one entry, the "clientLayer" extra. newMark sends it as a JSON array, and element 0
     * picks the layer list opened after a successful save.
     */
    private ArrayList<String>arrLayer=new ArrayList<>();
    ColourAdapter adapterColour;
    /**
     * Backing list for the colour spinner; index 0 is the placeholder and indexes 1 to 8 are real
     * colours.
     */
    ArrayList<Colour> arrColour=new ArrayList<>();
    private Spinner spinnerColour;
    SeekBar seekRadio;
    /**
     * Shows the radius. createMark parses this label's text, not the seek bar, so the label is the
     * value that gets saved.
     */
    private TextView textRadio;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_client);

        // The font span covers the whole title, from index 0 to its length.
        SpannableString s = new SpannableString(getString(R.string.new_client));
        s.setSpan(new TypefaceSpan(this,"Telefonica-Regular.otf"), 0, s.length(),  Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // A transparent drawable as the action bar icon means no visible icon shows beside the
        // title.
        getSupportActionBar().setIcon(new ColorDrawable(getResources().getColor(android.R.color.transparent)));
        getSupportActionBar().setTitle(s);
        // The application context and default preferences are stored in Constants before anything
        // reads Constants.sp; the license read below depends on this order.
        Constants.appContext=getApplicationContext();
        Constants.sp= PreferenceManager.getDefaultSharedPreferences(Constants.appContext);
        Constants.appContext=getApplicationContext();
        license=Constants.sp.getString("license",null);


        markName=(EditText)findViewById(R.id.mark_name);
        markRef=(EditText)findViewById(R.id.mark_ref);
        markPhone=(EditText)findViewById(R.id.mark_phone);
        markDesc=(EditText)findViewById(R.id.mark_desc);
        markAddress=(TextView) findViewById(R.id.mark_address);
        imagePhoto=(ImageView) findViewById(R.id.image_photo);
        markEmail=(EditText)findViewById(R.id.mark_email);

        Intent intent=getIntent();
        // The layer extra becomes the single entry of arrLayer.
        arrLayer.add(intent.getStringExtra("clientLayer"));
        seekRadio=(SeekBar) findViewById(R.id.seekRadio);
        seekRadio.setProgress(150);
        textRadio=(TextView) findViewById(R.id.textRadio);
        textRadio.setText(""+seekRadio.getProgress());
        // A maximum of 460 bounds the progress values the listener below maps into the label.
        seekRadio.setMax(460);
        // The listener keeps the mapped value in its own field while dragging and writes it to the
        // label only on release.
        seekRadio.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            int value=0;
            public void onProgressChanged(SeekBar seekBar, int progresValue, boolean fromUser) {
                // Adds a fixed offset of 40, so progress 110 gives 110 + 40 = 150 and progress 460
                // gives 500.
                value = 40 + (progresValue * 1);
            }
            public void onStartTrackingTouch(SeekBar seek) {
            }
            public void onStopTrackingTouch(SeekBar seek) {
                // Only the release updates the label, so the radius createMark sends is the value
                // at the end of the last drag.
                textRadio.setText(""+value);
            }
        });
        // The placeholder has an empty key, so selecting it leaves colourSelected empty and
        // createMark shows the colour-required alert.
        arrColour.add(new Colour("",getString(R.string.select_color)));
        // These keys are what the server receives as "color" and what getMark's switch matches
        // against.
        arrColour.add(new Colour("red",getString(R.string.red)));
        arrColour.add(new Colour("green",getString(R.string.green)));
        arrColour.add(new Colour("blue",getString(R.string.blue)));
        arrColour.add(new Colour("purple",getString(R.string.purple)));
        arrColour.add(new Colour("orange",getString(R.string.orange)));
        arrColour.add(new Colour("pink",getString(R.string.pink)));
        arrColour.add(new Colour("gray",getString(R.string.grey)));
        arrColour.add(new Colour("black",getString(R.string.black)));
        spinnerColour=(Spinner)findViewById(R.id.icon_colour);
        adapterColour=new ColourAdapter(NewClientActivity.this, android.R.layout.simple_spinner_item,arrColour);
        adapterColour.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerColour.setAdapter(adapterColour);
        // Registering the listener after setAdapter means the spinner's selection events all go
        // through onItemSelected.
        spinnerColour.setOnItemSelectedListener(this);
        LinearLayout currentPosition=(LinearLayout) findViewById(R.id.current_position);

        // Opens the editable map picker unless the noEditClient preference is true, in which case
        // the read-only one opens. It passes the current coordinates, name and colour; the result
        // returns under POSITION_REQUEST.
        currentPosition.setOnClickListener(v -> {
            Intent intent12;
            if(!Utils.getBooleanPrefs("noEditClient",false))
             intent12 = new Intent(getApplication(), PositionMapsActivity.class);
            else
                intent12 = new Intent(getApplication(), PositionMapsNoEditActivity.class);
            intent12.putExtra("selectedLat",latSelected);
            intent12.putExtra("selectedLon",lngSelected);
            intent12.putExtra("selectedName",name);
            intent12.putExtra("selectedColor", colourSelected);
            startActivityForResult(intent12, POSITION_REQUEST);
        });
        LinearLayout photo=(LinearLayout) findViewById(R.id.take_photo);

        // Without camera permission, this shows the settings alert if the rationale flag is set,
        // or else requests the permission with code 8, which onRequestPermissionsResult handles.
        // With permission granted, it launches the capture directly.
        photo.setOnClickListener(v -> {

            if(ContextCompat.checkSelfPermission(NewClientActivity.this,Manifest.permission.CAMERA)!= PackageManager.PERMISSION_GRANTED){

                if (ActivityCompat.shouldShowRequestPermissionRationale(NewClientActivity.this,Manifest.permission.CAMERA)){
                    Utils.showSettingsAlert(NewClientActivity.this, getString(R.string.no_camera));
                }
                else {
                    ActivityCompat.requestPermissions(NewClientActivity.this,new String[]{Manifest.permission.CAMERA},8);
                }
            }
            else{
                // The intent is launched only if resolveActivity finds a camera app, so devices
                // without one do nothing on click.
                Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // Ensure that there's a camera activity to handle the intent
                if (cameraIntent.resolveActivity(getPackageManager()) != null) {
                    // Create the File where the photo should go
                    File photoFile = null;
                    try {
                        // The target file is created first and its path recorded, so
                        // onActivityResult can decode it and the save or discard paths can delete
                        // it.
                        photoFile = Utils.createImageFile(getApplicationContext());
                        mCurrentPhotoPath=photoFile.getAbsolutePath();
                    } catch (IOException ex) {
                        // Error occurred while creating the File
                        AlertDialog.Builder builder = new AlertDialog.Builder(NewClientActivity.this);
                        // The OK button only closes the error dialog; photoFile stays null, so no
                        // capture is started.
                        builder.setPositiveButton(R.string.ok, (dialog, which) -> {

                        });
                        builder.setMessage(getString(R.string.error_save_photo));
                        AlertDialog alert=builder.create();
                        alert.show();
                    }
                    // Continue only if the File was successfully created
                    if (photoFile != null) {
                        // The FileProvider URI lets the camera app write into a private file. The
                        // authority string must match a provider declared for the app, or
                        // getUriForFile throws.
                        Uri photoURI = FileProvider.getUriForFile(NewClientActivity.this,
                                "es.talbetro.geogestion.fileprovider",
                                photoFile);
                        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                        /*coger permiso escritura si Android menor que 5.0*/
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            cameraIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION
                                    | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            cameraIntent.setClipData(ClipData.newUri(getContentResolver(), "A photo", photoURI));
                            cameraIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION
                                    | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                        } else {
                            List<ResolveInfo> resInfoList = getPackageManager().queryIntentActivities(cameraIntent, PackageManager.MATCH_DEFAULT_ONLY);
                            for (ResolveInfo resolveInfo : resInfoList) {
                                String packageName = resolveInfo.activityInfo.packageName;
                                grantUriPermission(packageName, photoURI, Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                                        | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            }
                        }
                        // The photo itself is written to photoURI; the result intent only signals
                        // success.
                        startActivityForResult(cameraIntent, REQUEST_IMAGE_CAPTURE);
                    }
                }
            }
        });
        // A null extra means create mode. Otherwise the title switches to the edit text and the
        // stored point is fetched to fill the form.
        idClient =getIntent().getStringExtra("idPoi");
        if(idClient!=null){
            SpannableString s2 = new SpannableString(getString(R.string.edit_client));
            getSupportActionBar().setTitle(s2);
            // Sends the saved license and device id as credentials along with the point id.
            getMark(Constants.sp.getString("license", null),Constants.sp.getString(Constants.DEVICE_ID, null),idClient);

        }
    }

    /**
     * Handles request code 8 from the photo click. On grant it repeats the same capture launch as
     * the click handler.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode,permissions, grantResults);
        if (requestCode==8) {
            // An empty grantResults array, which happens when the request is interrupted, falls to
            // the else branch like a denial and shows the settings alert.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // Ensure that there's a camera activity to handle the intent
                if (cameraIntent.resolveActivity(getPackageManager()) != null) {
                    // Create the File where the photo should go
                    File photoFile = null;
                    try {
                        photoFile = Utils.createImageFile(getApplicationContext());
                        mCurrentPhotoPath=photoFile.getAbsolutePath();
                    } catch (IOException ex) {
                        // Error occurred while creating the File
                        AlertDialog.Builder builder = new AlertDialog.Builder(NewClientActivity.this);
                        builder.setPositiveButton(R.string.ok, (dialog, which) -> {

                        });
                        builder.setMessage(getString(R.string.error_save_photo));
                        AlertDialog alert=builder.create();
                        alert.show();
                    }
                    // Continue only if the File was successfully created
                    if (photoFile != null) {
                        Uri photoURI = FileProvider.getUriForFile(NewClientActivity.this,
                                "es.talbetro.geogestion.fileprovider",
                                photoFile);
                        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                        /*coger permiso escritura si Android menor que 5.0*/
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            cameraIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION
                                    | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            cameraIntent.setClipData(ClipData.newUri(getContentResolver(), "A photo", photoURI));
                            cameraIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION
                                    | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                        } else {
                            List<ResolveInfo> resInfoList = getPackageManager().queryIntentActivities(cameraIntent, PackageManager.MATCH_DEFAULT_ONLY);
                            for (ResolveInfo resolveInfo : resInfoList) {
                                String packageName = resolveInfo.activityInfo.packageName;
                                grantUriPermission(packageName, photoURI, Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                                        | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            }
                        }
                        startActivityForResult(cameraIntent, REQUEST_IMAGE_CAPTURE);
                    }
                }

            }
            else {
                // Denial points the user to the system settings through Utils.showSettingsAlert.
                Utils.showSettingsAlert(NewClientActivity.this, getString(R.string.no_camera));
            }
        }
    }

    /**
     * Copies the chosen Colour's key into colourSelected; position 0 yields the empty placeholder
     * key.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        switch (parent.getId()){
            case R.id.icon_colour:
                Colour colour = (Colour) parent.getItemAtPosition(position);
                colourSelected=colour.getHex();
                break;
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    /**
     * Posts op getPoiDetails with serial, imei and poi to the controller endpoint through the
     * shared Volley queue, showing a progress dialog until the response or the error arrives. On
     * code "0" it fills the form from "details". Any other code shows the server's "text" value,
     * used as a string resource name.
     */
    public void getMark(String serie, String imei, String idPoi) {
        final Map<String, String> params = new HashMap<String, String>();
        params.put("op", "getPoiDetails");
        params.put("serial",serie);
        params.put("imei", imei);
        params.put("poi", idPoi);
        HyperLog.i(TAG, "parametros:"+params);
        final ProgressDialog pdd = new ProgressDialog(NewClientActivity.this);
        pdd.setMessage(getString(R.string.wait));
        pdd.show();
        // The base URL comes from the URL_WS preference, with a built-in default, and
        // "/mobileController.m2m" is appended; the params map becomes the JSON body.
        JsonObjectRequest request=new JsonObjectRequest(Request.Method.POST,
                Utils.getStringPrefs("URL_WS","https://api.example:8007")+"/mobileController.m2m",
                new JSONObject(params),response -> {
            // The dialog is hidden before any parsing, so it also goes away when parsing throws.
            pdd.hide();
            try{
                HyperLog.i(TAG, "response:"+response);
                // The code is compared as a string, so "0" must arrive as a value whose string
                // form is exactly 0.
                String code=response.getString("code");
                if(code.equals("0")){
                    JSONObject details=(JSONObject) response.get("details");
                    if(details.has("ref")){
                        markRef.setText(details.get("ref").toString());
                    }
                    // Properties whose text form is "[]" mean none. The whole block, coordinates
                    // included, is then skipped and the position stays 0.0, so the user must pick
                    // a point before saving.
                    if(!(details.get("properties").toString()).equals("[]")){
                        // The properties are re-parsed from their string form. "name" is read with
                        // get, so a missing name throws into the catch below and the rest of the
                        // form stays blank.
                        JSONObject properties= new JSONObject(details.get("properties").toString());
                        name=properties.get("name").toString();
                        markName.setText(name);
                        if(properties.has("description")){
                            markDesc.setText(properties.get("description").toString());
                        }
                        if(properties.has("tlf")){
                            markPhone.setText(properties.get("tlf").toString());
                        }
                        // The radius sets both the label and the seek bar. A value that is not an
                        // integer throws NumberFormatException, which the catch turns into the
                        // service-error alert.
                        if(properties.has("radius")){
                            textRadio.setText(properties.get("radius").toString());
                            seekRadio.setProgress(Integer.parseInt(properties.get("radius").toString()));
                        }
                        if(properties.has("mail")){
                            markEmail.setText(properties.get("mail").toString());
                        }
                        if(properties.has("address")){
                            markAddress.setText(properties.get("address").toString());
                        }
                        // The stored key is mapped to a Colour, and its spinner index is found by
                        // comparing display names. An unknown key keeps the no-argument Colour
                        // with null fields: it matches no entry, so the index stays 0 and
                        // colourSelected ends as null.
                        if(properties.has("color")){
                            colourSelected=properties.get("color").toString();
                            HyperLog.i(TAG, "COLOR+++++:"+colourSelected);
                            Colour color=new Colour();
                            switch (properties.get("color").toString()) {
                                case "red":
                                    color=new Colour("red",getString(R.string.red));
                                    break;
                                case "green":
                                    color=new Colour("green",getString(R.string.green));
                                    break;
                                case "blue":
                                    color=new Colour("blue",getString(R.string.blue));
                                    break;
                                case "purple":
                                    color=new Colour("purple",getString(R.string.purple));
                                    break;
                                case "orange":
                                    color=new Colour("orange",getString(R.string.orange));
                                    break;
                                case "pink":
                                    color=new Colour("pink",getString(R.string.pink));
                                    break;
                                case "gray":
                                    color=new Colour("gray",getString(R.string.grey));
                                    break;
                                case "black":
                                    color=new Colour("black",getString(R.string.black));
                                    break;
                            }
                            int index=0;
                            // The loop scans the whole list and keeps the last match; with unique
                            // names that is the single matching index, for example "blue" gives 3.
                            for (int i=0;i<arrColour.size();i++){
                                if(arrColour.get(i).getName().equals(color.getName())){
                                    index=i;
                                }
                            }
                            // setSelection can also fire onItemSelected. The line after it sets
                            // colourSelected directly, so the result does not depend on when that
                            // event arrives.
                            spinnerColour.setSelection(index);
                            colourSelected=color.getHex();
                        }

                        // Coordinates are nested as a string and re-parsed. "lat" and "lon" must
                        // be numeric, or getDouble throws into the catch.
                        JSONObject coords= new JSONObject(details.get("coords").toString());
                        latSelected=coords.getDouble("lat");
                        lngSelected=coords.getDouble("lon");
                    }
                    // Only a non-empty "image" is decoded. The bytes are shown as a bitmap and
                    // then re-encoded unchanged, so imageMark carries the existing photo if the
                    // user saves without taking a new one.
                    if(details.has("image")){
                        if(!details.get("image").toString().equals("")){
                            BitmapFactory.Options options = new BitmapFactory.Options();
                            options.inPurgeable = true;
                            byte[] imageAsBytes = Base64.decode(details.get("image").toString(), Base64.DEFAULT);
                            // decodeByteArray returns null for bytes it cannot decode; the
                            // drawable is then built with a null bitmap.
                            Bitmap bitmap =BitmapFactory.decodeByteArray(imageAsBytes, 0, imageAsBytes.length, options);
                            BitmapDrawable ob = new BitmapDrawable(getResources(), bitmap);
                            imagePhoto.setImageDrawable(ob);
                            imageMark = Base64.encodeToString(imageAsBytes, Base64.DEFAULT);
                        }
                    }
                }
                else {
                    // Utils.getStringIdentifier maps the server's text key to a localised string
                    // resource.
                    Utils.showAlert(NewClientActivity.this,getString(Utils.getStringIdentifier(getApplicationContext(),response.getString("text"))));

                }
            }catch(Exception e){
                // The alert is skipped once the activity is finishing, so no dialog is shown on a
                // closing window.
                if(!isFinishing()){
                    HyperLog.e(TAG, "Exception:"+e.getMessage());
                    Utils.showAlert(NewClientActivity.this,getString(Utils.getStringIdentifier(getApplicationContext(),"WS_Service_Error")));

                }
            }
        }
                , error -> {
            // Network and HTTP failures land here with their own message key, Volley_Error,
            // distinct from parse failures.
            pdd.hide();
            if(!isFinishing()){
                HyperLog.e(TAG, "VolleyError:getMark:"+error.getMessage());
                Utils.showAlert(NewClientActivity.this,getString(Utils.getStringIdentifier(getApplicationContext(),"Volley_Error")));

            }
        });
        // MySingleton supplies the application-wide Volley queue; the request runs asynchronously
        // and its callbacks run on the main thread.
        MySingleton.getInstance(getApplicationContext()).addToRequestQueue(request);
    }

    /**
     * Builds op newClientPoi from the form values. A Map of Object keeps latitude, longitude and
     * radius as JSON numbers and layer as a JSON array. On code "0" it deletes the captured photo
     * file and opens ClientPoisActivity for the first layer; other codes and errors show alerts as
     * in getMark.
     */
    public void newMark(String serie, String imei, String name, String description, String phone,Double lat,Double lon,String address, String color,int radius, String image, final ArrayList<String> layer, String ref, String email){
        final Map<String, Object> params = new HashMap<String, Object>();
        params.put("op", "newClientPoi");
        params.put("serial",serie);
        params.put("imei", imei);
        params.put("name", name);
        params.put("description",description);
        params.put("phone",phone);
        params.put("latitude",lat);
        params.put("longitude",lon);
        params.put("color",color);
        params.put("radius",radius);
        params.put("image",image);
        params.put("address",address);
        // The layer list is wrapped in a JSONArray so the body carries an array, for example
        // ["12"], rather than a string.
        params.put("layer",new JSONArray(layer));
        params.put("address",address);
        params.put("ref",ref);
        params.put("mail",email);
        HyperLog.i(TAG, "parametros:"+params);
        final ProgressDialog pdd = new ProgressDialog(NewClientActivity.this);
        pdd.setMessage(getString(R.string.wait));
        pdd.show();
        JsonObjectRequest request=new JsonObjectRequest(Request.Method.POST,
                Utils.getStringPrefs("URL_WS","https://api.example:8007")+"/mobileController.m2m",
                new JSONObject(params),response -> {
            pdd.hide();
            try{
                HyperLog.i(TAG, "response:"+response);
                String code=response.getString("code");
                if(code.equals("0")){
                    // The photo is already inside imageMark, so the captured file is no longer
                    // needed after the server accepts it.
                    if(!mCurrentPhotoPath.equals("")){
                        File file =new File(mCurrentPhotoPath);
                        file.delete();
                    }
                    // Element 0 of the layer list is passed as idLayer to ClientPoisActivity.
                    Intent intent = new Intent(NewClientActivity.this, ClientPoisActivity.class);
                    intent.putExtra("idLayer",layer.get(0));
                    startActivity(intent);
                }
                else {
                    Utils.showAlert(NewClientActivity.this,getString(Utils.getStringIdentifier(getApplicationContext(),response.getString("text"))));

                }
            }catch(Exception e){
                if(!isFinishing()){
                    HyperLog.e(TAG, "Exception:"+e.getMessage());
                    Utils.showAlert(NewClientActivity.this,getString(Utils.getStringIdentifier(getApplicationContext(),"WS_Service_Error")));

                }
            }
        }, error -> {
            pdd.hide();
            if(!isFinishing()){
                HyperLog.e(TAG, "VolleyError:newMark:"+error.getMessage());
                Utils.showAlert(NewClientActivity.this,getString(Utils.getStringIdentifier(getApplicationContext(),"Volley_Error")));

            }
        });
        MySingleton.getInstance(getApplicationContext()).addToRequestQueue(request);
    }

    /**
     * Same flow as newMark, but with op updateClientPoi and the point id sent as clientPoi. The
     * layer list is not put in the body; it only picks the layer list opened after success.
     */
    public void updateMark(String serie, String imei, String name, String description, String phone,Double lat,Double lon,String address, String color,int radius, String image,String idPoi, final ArrayList<String> layer, String ref, String email){
        final Map<String, Object> params = new HashMap<String, Object>();
        params.put("op", "updateClientPoi");
        params.put("serial",serie);
        params.put("imei", imei);
        params.put("name", name);
        params.put("description",description);
        params.put("phone",phone);
        params.put("latitude",lat);
        params.put("longitude",lon);
        params.put("address",address);
        params.put("color",color);
        params.put("radius",radius);
        params.put("image",image);
        // This id comes from the "idPoi" extra read in onCreate.
        params.put("clientPoi",idPoi);
        params.put("ref",ref);
        params.put("mail",email);
        HyperLog.i(TAG, "parametros:"+params);
        final ProgressDialog pdd = new ProgressDialog(NewClientActivity.this);
        pdd.setMessage(getString(R.string.wait));
        pdd.show();
        JsonObjectRequest request=new JsonObjectRequest(Request.Method.POST,
                Utils.getStringPrefs("URL_WS","https://api.example:8007")+"/mobileController.m2m",
                new JSONObject(params),response -> {
            pdd.hide();
            try{
                HyperLog.i(TAG, "response:"+response);
                String code=response.getString("code");
                // On success the same photo-file cleanup and navigation run as after creating a
                // point.
                if(code.equals("0")){
                    if(!mCurrentPhotoPath.equals("")){
                        File file =new File(mCurrentPhotoPath);
                        file.delete();
                    }
                    Intent intent = new Intent(NewClientActivity.this, ClientPoisActivity.class);
                    intent.putExtra("idLayer",layer.get(0));
                    startActivity(intent);
                }
                else {
                    Utils.showAlert(NewClientActivity.this,getString(Utils.getStringIdentifier(getApplicationContext(),response.getString("text"))));

                }
            }catch(Exception e){
                if(!isFinishing()){
                    HyperLog.e(TAG, "Exception:"+e.getMessage());
                    Utils.showAlert(NewClientActivity.this,getString(Utils.getStringIdentifier(getApplicationContext(),"WS_Service_Error")));

                }
            }
        }, error -> {
            pdd.hide();
            if(!isFinishing()){
                HyperLog.e(TAG, "VolleyError:updateMark:"+error.getMessage());
                Utils.showAlert(NewClientActivity.this,getString(Utils.getStringIdentifier(getApplicationContext(),"Volley_Error")));

            }
        });
        MySingleton.getInstance(getApplicationContext()).addToRequestQueue(request);
    }

    /**
     * Validates in order the name, the colour, the position and the network. The first failure
     * shows a single OK alert and stops.
     */
    public void createMark(){
        if(markName.getText().toString().equals("")){
            AlertDialog.Builder builder = new AlertDialog.Builder(NewClientActivity.this);
            builder.setPositiveButton(R.string.ok, (dialog, which) -> {

            });
            builder.setMessage(getString(R.string.name_required));
            AlertDialog alert=builder.create();
            alert.show();
        }
        else{
            // Both null, after getMark met an unknown key, and empty, the placeholder, count as no
            // colour.
            if(colourSelected==null || colourSelected.equals("")){
                AlertDialog.Builder builder = new AlertDialog.Builder(NewClientActivity.this);
                builder.setPositiveButton(R.string.ok, (dialog, which) -> {

                });
                builder.setMessage(getString(R.string.colour_required));
                AlertDialog alert=builder.create();
                alert.show();
            }
            else{
                // Only both coordinates at zero count as unset, so a point at exactly 0,0 is
                // rejected as missing.
                if(lngSelected==0.0 && latSelected==0.0){
                    AlertDialog.Builder builder = new AlertDialog.Builder(NewClientActivity.this);
                    builder.setPositiveButton(R.string.ok, (dialog, which) -> {

                    });
                    builder.setMessage(getString(R.string.map_required));
                    AlertDialog alert=builder.create();
                    alert.show();
                }
                else {
                    // The radius is parsed from the label text, so it is whatever the seek bar
                    // showed on its last release or what getMark loaded. idClient then decides
                    // between update and create.
                    if(Utils.isNetworkAvailable(NewClientActivity.this))
                        if(idClient!=null){
                            updateMark(license,Constants.sp.getString(Constants.DEVICE_ID, null),markName.getText().toString(),markDesc.getText().toString(),markPhone.getText().toString(),latSelected,lngSelected,markAddress.getText().toString(),colourSelected,Integer.parseInt(textRadio.getText().toString()),imageMark,idClient,arrLayer,markRef.getText().toString(),markEmail.getText().toString());
                        }
                        else
                            newMark(license,Constants.sp.getString(Constants.DEVICE_ID, null),markName.getText().toString(),markDesc.getText().toString(),markPhone.getText().toString(),latSelected,lngSelected,markAddress.getText().toString(),colourSelected,Integer.parseInt(textRadio.getText().toString()),imageMark,arrLayer,markRef.getText().toString(),markEmail.getText().toString());
                    else {
                        AlertDialog.Builder builder = new AlertDialog.Builder(NewClientActivity.this);
                        builder.setPositiveButton(R.string.ok, (dialog, which) -> {

                        });
                        builder.setMessage(getString(R.string.no_internet));
                        AlertDialog alert=builder.create();
                        alert.show();
                    }
                }
            }

        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Missing lat or lng extras default to 0.0, which createMark treats as no position.
        if (requestCode==POSITION_REQUEST) {
            if (resultCode == RESULT_OK) {
                lngSelected = data.getDoubleExtra("lng", 0.0);
                latSelected = data.getDoubleExtra("lat", 0.0);
                // An "address" extra replaces the label. An empty one shows the unknown-address
                // text, and no extra at all leaves the label unchanged.
                if (data.hasExtra("address")) {
                    String address = data.getStringExtra("address");
                    if (!address.equalsIgnoreCase("")) {
                        markAddress.setText(address);
                    } else {
                        markAddress.setText(R.string.unknown_address);
                    }
                }
            }
        }
        else if (requestCode == REQUEST_IMAGE_CAPTURE) {
            if (resultCode == RESULT_OK) {
                // inSampleSize 7 shrinks each side; the decoder rounds it down to the power of two
                // 4, so a 4000x3000 shot decodes to about 1000x750, which keeps memory and payload
                // small.
                BitmapFactory.Options bmOptions = new BitmapFactory.Options();
                bmOptions.inJustDecodeBounds = false;
                bmOptions.inSampleSize = 7;
                bmOptions.inPurgeable = true;
                Bitmap bitmap = BitmapFactory.decodeFile(mCurrentPhotoPath,bmOptions);
                // If the file cannot be decoded, the bitmap is null and the previous image and
                // imageMark are kept.
                if(bitmap!=null){
                    // Orientation is applied with Utils.setOrientation using the file path.
                    // Display and encoding both use the returned bitmap.
                    bitmap=Utils.setOrientation(bitmap, mCurrentPhotoPath);
                    imagePhoto.setImageBitmap(bitmap);
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    // JPEG at quality 50, then Base64 with DEFAULT flags, which inserts line
                    // breaks into the text stored in imageMark.
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 50, baos);
                    imageMark=Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);
                }
            }
        }
    }

    /**
     * Leaves directly when the form looks untouched, and otherwise asks whether to discard.
     * Confirming deletes the captured photo file and navigates up; cancel keeps the activity open.
     * The untouched test treats the position as unset if either coordinate is 0.0, and does not
     * look at reference, email or address.
     */
    private void data_nosave(){
        if(markName.getText().toString().equals("")&&markDesc.getText().toString().equals("")&&
                markPhone.getText().toString().equals("")&&colourSelected.equals("")&&
                (lngSelected==0.0 || latSelected==0.0)&&imageMark.equals("")){
            // navigateUpFromSameTask opens the parent activity and finishes this one.
            NavUtils.navigateUpFromSameTask(NewClientActivity.this);
        }
        else{
            AlertDialog.Builder builder = new AlertDialog.Builder(NewClientActivity.this);
            builder.setPositiveButton(R.string.ok, (dialog, which) -> {
                // The captured file is removed only on confirmed discard, so a cancelled dialog
                // keeps the photo usable.
                if(!mCurrentPhotoPath.equals("")){
                    File file =new File(mCurrentPhotoPath);
                    file.delete();
                }
                NavUtils.navigateUpFromSameTask(NewClientActivity.this);
            });
            builder.setNegativeButton(R.string.cancel, (dialog, which) -> {

            });
            builder.setMessage(getString(R.string.no_save));
            AlertDialog alert=builder.create();
            alert.show();
        }
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key runs the same discard check as the home arrow.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            data_nosave();
            // Consume the key so the activity stays open while the confirmation is shown
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_new_mark, menu);
        return true;
    }

    /**
     * action_create runs validation and save. The home arrow is routed to the discard check
     * instead of default up navigation.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_create) {
           createMark();
           return true;
        }
        else if (id == android.R.id.home){
            data_nosave();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Spinner adapter over arrColour that renders each entry with item_color: a text label plus a
     * colour icon chosen by Utils.setColorIcon from the key. The drop-down hides the icon row for
     * the placeholder at position 0; the closed view does not hide it.
     */
    private class ColourAdapter extends ArrayAdapter {

        Context context;
        int layoutResourceId;
        /**
         * The same list instance the activity fills, so getCount and getItem read it directly and
         * additions to it show after notifyDataSetChanged.
         */
        ArrayList<Colour> arrColour;

        public ColourAdapter(Context context, int layoutResourceId, ArrayList<Colour> objects) {
            super(context, layoutResourceId, objects);
            this.context = context;
            this.layoutResourceId = layoutResourceId;
            this.arrColour = objects;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return arrColour.size();
        }

        @Override
        public Colour getItem(int position) {
            return arrColour.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getDropDownView(final int position, View convertView, ViewGroup parent) {
                // A view is inflated only when no recycled one is passed in; the text, icon
                // visibility and icon are then rebound for this position.
                if (convertView == null) {
                    LayoutInflater inflater = getLayoutInflater();
                    convertView = inflater.inflate(R.layout.item_color, null);
                }
                TextView type = (TextView) convertView.findViewById(R.id.text_color);
                type.setText(arrColour.get(position).getName());
                LinearLayout layout=(LinearLayout) convertView.findViewById(R.id.layout_icon);
                // Position 0 is the placeholder with an empty key, so its icon row is hidden.
                if(position==0)
                    layout.setVisibility(View.GONE);
                else layout.setVisibility(View.VISIBLE);
                ImageView favIcon = (ImageView) convertView.findViewById(R.id.icon_color);
                int iconId = Utils.setColorIcon(arrColour.get(position).getHex());
                // An icon id of 0 means setColorIcon has no icon for that key, and the background
                // is not touched.
                if (iconId!=0) {
                    // setBackground exists from API 16; older versions take the
                    // setBackgroundDrawable branch.
                    if (Build.VERSION.SDK_INT < 16) {
                        favIcon.setBackgroundDrawable(getResources().getDrawable(iconId));
                    } else {
                        favIcon.setBackground(getResources().getDrawable(iconId));
                    }
                }
            return convertView;
        }
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                LayoutInflater inflater = getLayoutInflater();
                convertView = inflater.inflate(R.layout.item_color, null);
            }
            TextView type = (TextView) convertView.findViewById(R.id.text_color);
            type.setText(arrColour.get(position).getName());
            ImageView favIcon = (ImageView) convertView.findViewById(R.id.icon_color);
            int iconId = Utils.setColorIcon(arrColour.get(position).getHex());
            if (iconId!=0) {
                if (Build.VERSION.SDK_INT < 16) {
                    favIcon.setBackgroundDrawable(getResources().getDrawable(iconId));
                } else {
                    favIcon.setBackground(getResources().getDrawable(iconId));
                }
            }

            return convertView;
        }
    }

    /**
     * Pairs the key sent to the server, held in hex (for example "red"), with its localised
     * display name. toString returns the name, so default views show it. The no-argument
     * constructor leaves both fields null; getMark uses that for keys it does not know.
     */
    private static class Colour{
        private String hex;
        private String name;
        private Colour(){}
        private Colour(String hex,String name){
            this.hex=hex;
            this.name=name;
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
        public String toString() {
            return name;
        }
    }
}
