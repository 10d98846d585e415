/*
 * Lets the user describe a map point (name, reference, description, phone, email, marker colour,
 * radius, photo, position and up to three contacts) and posts it to a web service through a Volley
 * request queue. onCreate wires the views. The position comes back from PositionMapsActivity, and
 * the photo comes from ImageUtils through onActivityResult, image_attachment and the forwarded
 * permission results. createClient validates the shared fields (colourSelected, latSelected,
 * lngSelected, addressSelected, textRadio) and calls newClient, which closes the screen when the
 * server answers code 0. getClient fills the same fields and contact rows from server data, and
 * updateClient sends them back with a client id. contactList and the rows of contact_list_layout
 * are kept index for index, and both back and up pass through data_nosave.
 */
package es.meldatra.geogestion.localizaciones;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.NavUtils;
import androidx.core.widget.NestedScrollView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.hypertrack.hyperlog.HyperLog;

import es.talbetro.mycompany.R;
import es.meldatra.geogestion.entity.Colour;
import es.meldatra.geogestion.entity.ContactGv;
import es.meldatra.geogestion.utils.Constants;
import es.meldatra.geogestion.utils.ImageUtils;
import es.meldatra.geogestion.utils.TypefaceSpan;
import es.meldatra.geogestion.utils.Utils;
import es.meldatra.geogestion.ws.MySingleton;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own listener for the colour spinner and as the ImageUtils attachment listener, so a
 * picked photo arrives in image_attachment.
 */
public class GvNewMarkActivity extends AppCompatActivity implements AdapterView.OnItemSelectedListener, ImageUtils.ImageAttachmentListener {

    //region variables

    protected static final String TAG = "GvNewMarkActivity";

    private EditText clientName, clientRef, clientDesc, clientPhone, clientEmail;
    private LinearLayout contact_list_layout;
    /**
     * textRadio shows the radius computed by the seek bar listener, and createClient parses it
     * back into an int. textIsChanged shows the position status or an address loaded by getClient.
     */
    private TextView textRadio, textIsChanged;
    private NestedScrollView new_client_scroll;
    private Button add_contact_btn;
    /**
     * Holds one entry per row of contact_list_layout, in the same order. An entry is null until
     * its row's form is saved. Both must change together because each row finds its contact by its
     * own child index.
     */
    private ArrayList<ContactGv> contactList = new ArrayList<ContactGv>();

    private ImageUtils imageUtils;
    private Spinner spinnerColour;
    private SeekBar seekRadio;
    private ImageView imagePhoto;

    /**
     * Holds the latest picked photo, or null, and is converted with imageUtils.BitMapToString when
     * the form is submitted.
     */
    private Bitmap bitmap;
    private String file_name;

    /**
     * Read from the clientId intent extra. Inside updateClient its own idClient parameter shadows
     * this field.
     */
    private String idClient = "";
    private String name = "";
    /**
     * colourSelected holds the chosen entry's getHex(), and empty means nothing chosen.
     * addressSelected comes from the position screen or getClient and is sent as the address.
     */
    private String colourSelected = "", addressSelected = "";
    /**
     * Both at 0.0 means no position has been picked, and createClient refuses to submit in that
     * state.
     */
    private Double latSelected = 0.0, lngSelected = 0.0;
    /**
     * Holds the Base64 of an image loaded by getClient, or is empty when there is none. It is read
     * only by data_nosave to detect unsaved content.
     */
    private String imageMark = "";
    /**
     * Read from the default preferences under license and sent as serial. It is null if never
     * stored.
     */
    private String license = "";

    /**
     * Path of a temporary photo file, deleted after a successful save or a confirmed exit. Empty
     * means there is nothing to delete.
     */
    private String mCurrentPhotoPath = "";


    ColourAdapter adapterColour;

    /**
     * Lets onActivityResult tell the position screen's result apart from image picker results.
     */
    static final int POSITION_REQUEST = 3;

    //endregion


    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gv_new_poi);

        //region inicializacion
        clientName = (EditText) findViewById(R.id.client_name);
        clientRef = (EditText) findViewById(R.id.client_if);
        clientDesc = (EditText) findViewById(R.id.client_desc);
        clientPhone = (EditText) findViewById(R.id.client_phone);
        clientEmail = (EditText) findViewById(R.id.client_email);
        textRadio = (TextView) findViewById(R.id.textRadio);
        textIsChanged = (TextView) findViewById(R.id.positionChanged);

        contact_list_layout = (LinearLayout) findViewById(R.id.contact_list_layout);

        add_contact_btn = (Button) findViewById(R.id.add_contact_btn);

        new_client_scroll = (NestedScrollView) findViewById(R.id.new_client_scroll);

        imagePhoto = (ImageView) findViewById(R.id.image_photo);
        seekRadio   = (SeekBar) findViewById(R.id.seekRadio);
        spinnerColour = (Spinner) findViewById(R.id.icon_colour);
        //endregion



        add_contact_btn.setOnClickListener(view ->
                {
                    // Caps the form at three contacts. The null placeholder is added before the
                    // row so that addContactField finds an entry at the new row's index.
                    if(contactList.size() < 3){
                        contactList.add(null);
                        addContactField();
                    }
                    else
                        Utils.showAlert(this, getString(R.string.contact_limit));
                }
        );


                //region toolbar
        SpannableString s = new SpannableString(getString(R.string.new_mark));
        // Applies the custom font to the whole title string.
        s.setSpan(new TypefaceSpan(this, "Telefonica-Regular.otf"), 0, s.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // A transparent drawable as the icon leaves only the up arrow and the title visible.
        getSupportActionBar().setIcon(new ColorDrawable(getResources().getColor(android.R.color.transparent)));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(s);
        //endregion

        imageUtils = new ImageUtils(this);

        //region  initialitation parameters
        Constants.sp = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // Constants.sp is a shared static preferences handle; createClient later reads the device
        // id from it.
        license = Constants.sp.getString("license", null);

        //endregion

        //region controllers
        seekRadio.setProgress(150);
        textRadio.setText(seekRadio.getProgress() + "");
        // Progress runs from 0 to 460. With the +40 offset in the listener, the shown radius spans
        // 40 to 500.
        seekRadio.setMax(460);
        seekRadio.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            // Keeps the last radius computed by onProgressChanged so it can be shown again when
            // the drag ends.
            int value = 0;

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                textRadio.setText(value + "");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progresValue, boolean fromUser) {
                int factor = 1;
                // Maps progress to radius, for example progress 150 gives 150 * 1 + 40 = 190.
                value = progresValue * factor + 40;
                textRadio.setText(value + "");

            }
        });
        //endregion

        //region colour
        arrColour.add(new Colour("", getString(R.string.select_color)));
        // The order of these entries sets the spinner positions, and getClient searches this list
        // to reselect a stored colour.
        arrColour.add(new Colour("red", getString(R.string.red)));
        arrColour.add(new Colour("green", getString(R.string.green)));
        arrColour.add(new Colour("blue", getString(R.string.blue)));
        arrColour.add(new Colour("purple", getString(R.string.purple)));
        arrColour.add(new Colour("orange", getString(R.string.orange)));
        arrColour.add(new Colour("pink", getString(R.string.pink)));
        arrColour.add(new Colour("gray", getString(R.string.grey)));
        arrColour.add(new Colour("black", getString(R.string.black)));

        // Entry 0, with an empty key, is the prompt placeholder. Its empty hex counts as no colour
        // in createClient, and its icon is hidden in the drop-down.
        adapterColour = new ColourAdapter(this, android.R.layout.simple_spinner_item, arrColour);
        adapterColour.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        spinnerColour.setAdapter(adapterColour);
        // Selecting an entry calls onItemSelected, which copies the entry's hex into
        // colourSelected.
        spinnerColour.setOnItemSelectedListener(this);
        //endregion

        //region position
        LinearLayout modalPhoto = (LinearLayout) findViewById(R.id.current_position);
        modalPhoto.setOnClickListener(view -> {

                // The position screen opens at the current selection (0.0/0.0 when nothing is set)
                // and answers through onActivityResult with POSITION_REQUEST.
                Intent intent = new Intent(getApplication(), PositionMapsActivity.class);
                intent.putExtra("selectedLat", latSelected);
                intent.putExtra("selectedLon", lngSelected);
                startActivityForResult(intent, POSITION_REQUEST);

        });
        //endregion

        //region modal picture
        modalPhoto = (LinearLayout) findViewById(R.id.take_photo);
        modalPhoto.setOnClickListener(view -> {
            // ImageUtils offers camera or gallery. The chosen bitmap comes back in
            // image_attachment once the activity and permission results have been forwarded to it.
            imageUtils.imagepicker(1, getString(R.string.camera), getString(R.string.gallery), "", getString(R.string.add_image));
        });
        //endregion

        //region main
        idClient = getIntent().getStringExtra("clientId");

        // Optional starting coordinates arrive as strings and are parsed by Utils.validatDouble.
        if(getIntent().hasExtra("lat"))
            latSelected = Utils.validatDouble(getIntent().getStringExtra("lat"));

        if(getIntent().hasExtra("lon"))
            lngSelected = Utils.validatDouble(getIntent().getStringExtra("lon"));

        // Starts empty to match the still empty contact_list_layout.
        contactList = new ArrayList<ContactGv>();
        //endregion


    }

    /**
     * Inflates one contact row and appends it, so its child index is the last position. The caller
     * must already have added the matching contactList entry. Indices are looked up at click time
     * because removing other rows shifts them.
     */
    public void addContactField(){
        LayoutInflater inflater = getLayoutInflater();
        final View cView = inflater.inflate(R.layout.contact_edittext, null);
        contact_list_layout.addView(cView);

        ImageView btnRemove = (ImageView) cView.findViewById(R.id.remove_contact);
        EditText btnOpenDialog = (EditText) cView.findViewById(R.id.openContactDialog);

        // The field cannot be typed into; a tap opens the contact form dialog instead.
        btnOpenDialog.setFocusable(false);
        btnOpenDialog.setClickable(true);
        btnOpenDialog.setLongClickable(false);

        btnRemove.setOnClickListener(view -> {
            AlertDialog.Builder eliminar = new AlertDialog.Builder(this);
            eliminar.setPositiveButton(R.string.ok, (dialog, id) -> {
                // Removes the row and its contact at the same index so both lists stay aligned.
                int index = contact_list_layout.indexOfChild(cView);
                contact_list_layout.removeViewAt(index);
                contactList.remove(index);
            });
            eliminar.setNegativeButton(R.string.cancel, (dialog, id) -> {
                dialog.dismiss();
            });
            eliminar.setMessage(getString(R.string.delete_contact));
            eliminar.create().show();


        });

        // Rows made for loaded contacts show the name at once; new rows hold a null entry and stay
        // blank.
        if(contactList.get(contact_list_layout.indexOfChild(cView)) != null)
        {
            btnOpenDialog.setText(contactList.get(contact_list_layout.indexOfChild(cView)).getName());
        }

        btnOpenDialog.setOnClickListener(view ->
                {
                    showContactForm(this, btnOpenDialog, contact_list_layout.indexOfChild(cView) );
                }
            );


    }
    /**
     * Modal form that edits the contact at index id. Saving replaces contactList[id] and writes
     * the name into editText, while cancelling removes that row and its entry. The dialog is not
     * cancelable, so the rows behind it cannot shift the index while it is open.
     */
    public void showContactForm(Activity activity, EditText editText, final int id){
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.dialog_contact_form);
        // Resize mode keeps the form fields above the soft keyboard.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());

        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;

        EditText contactName = (EditText)  dialog.findViewById(R.id.contact_name);
        EditText contactRole = (EditText)  dialog.findViewById(R.id.contact_role);
        EditText contactPhone = (EditText)  dialog.findViewById(R.id.contact_phone);
        EditText contactMail = (EditText)  dialog.findViewById(R.id.contact_mail);
        EditText contactDescription = (EditText)  dialog.findViewById(R.id.contact_description);

        // Prefills the fields from an existing contact; a null entry leaves them empty.
        if(contactList.get(id) != null){
            ContactGv contact = contactList.get(id);

            contactName.setText(contact.getName());
            contactRole.setText(contact.getRole());
            contactPhone.setText(contact.getTelephoneNumber());
            contactMail.setText(contact.getMail());
            contactDescription.setText(contact.getObs());
        }

        Button aceptar = (Button) dialog.findViewById(R.id.saveContact);
        aceptar.setOnClickListener(view -> {

            // Name, role, phone and mail are required and are checked in that order; only the
            // description is optional.
            if(contactName.getText().toString().isEmpty())
                Utils.showAlert(this, getString(R.string.name_required));
            else if(contactRole.getText().toString().isEmpty())
                Utils.showAlert(this, getString(R.string.role_required));
            else if(contactPhone.getText().toString().isEmpty())
                Utils.showAlert(this, getString(R.string.phone_required));
            else if(contactMail.getText().toString().isEmpty())
                Utils.showAlert(this, getString(R.string.mail_required));
            else
            {
                ContactGv contact = new ContactGv();
                contact.setName(contactName.getText().toString());
                contact.setRole(contactRole.getText().toString());
                contact.setTelephoneNumber(contactPhone.getText().toString());
                contact.setMail(contactMail.getText().toString());
                // An empty description is stored as null.
                contact.setObs(contactDescription.getText().toString().isEmpty() ? null : contactDescription.getText().toString());

                contactList.set(id, contact);
                editText.setText(contactName.getText().toString());

                dialog.dismiss();
            }
        });

        Button cancelar = (Button) dialog.findViewById(R.id.cancelDialog);
        cancelar.setOnClickListener(view -> {

            // If any required field has text, asks for confirmation before discarding; otherwise
            // the row is removed at once.
            if(!contactName.getText().toString().isEmpty() || !contactRole.getText().toString().isEmpty() || !contactPhone.getText().toString().isEmpty() || !contactMail.getText().toString().isEmpty())
            {
                AlertDialog.Builder eliminar = new AlertDialog.Builder(this);
                eliminar.setPositiveButton(R.string.ok, (mailDialog, mailId) -> {
                    mailDialog.dismiss();
                    // Cancelling removes the row and its entry at id, whether or not that contact
                    // was saved earlier.
                    contact_list_layout.removeViewAt(id);
                    contactList.remove(id);
                    dialog.dismiss();
        });
                eliminar.setNegativeButton(R.string.cancel, (mailDialog, mailId) -> mailDialog.dismiss());
                eliminar.setMessage(R.string.close_contact_dialog);
                eliminar.create().show();
            }
            else
            {
                contact_list_layout.removeViewAt(id);
                contactList.remove(id);
                dialog.dismiss();
            }
        });

        dialog.show();
        // The width and height prepared above are applied to the window once it is shown.
        dialog.getWindow().setAttributes(lp);
    }


    // INTERFACE IMAGE_LISTENER
    @Override
    public void image_attachment(Bitmap bitmap) {
        // A null bitmap means the image was removed: the placeholder is restored and imageMark is
        // cleared, so data_nosave stops counting it.
        if (bitmap != null) {
            this.bitmap = bitmap;
            this.imagePhoto.setImageBitmap(bitmap);
        } else {
            this.bitmap = null;
            this.imagePhoto.setImageResource(R.drawable.small_photo);
            imageMark = "";
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards the result so ImageUtils can continue the camera or gallery flow it started.
        this.imageUtils.request_permission_result(requestCode, permissions, grantResults);
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

        // Only the colour spinner is handled, and position 0 yields the placeholder's empty hex.
        if (parent.getId() == R.id.icon_colour)
            colourSelected = ((Colour) spinnerColour.getItemAtPosition(position)).getHex();

    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }


    //region getClient
    public void getClient (final String serial, final String imei, final String clientId) {
        // Requests an existing client's details with op getClientDetails, then fills the name,
        // description, ref, colour, address, contacts, position, radius and image.
        HashMap<String,String> params = new HashMap<String,String>();
        params.put("op","getClientDetails");
        params.put("serial",  serial);
        params.put("imei", imei);
        params.put("clientId", clientId);

        HyperLog.i(TAG, "parametros:"+params);

        final ProgressDialog pDialog = new ProgressDialog(this);
        pDialog.setMessage(getString(R.string.wait));
        pDialog.show();
        // Volley delivers these callbacks on the main thread, so the views are updated directly.
        Response.Listener<JSONObject> onSuccess = response -> {

            pDialog.hide();

            try {
                HyperLog.i(TAG, "response:"+response);
                // Code 0 means success. Any other code carries a text key that is turned into a
                // string resource id for the alert.
                if (response.getString("code" ).equals("0")) {
                        JSONObject details = (JSONObject) response.get("details");

                        // A properties value of [] is treated as no properties, so the whole
                        // property block is skipped.
                        if(!details.get("properties").toString().equals("[]"))
                        {
                            JSONObject properties = new JSONObject(details.get("properties").toString());
                            name = properties.get("name").toString();
                            clientName.setText(name);

                            if(properties.has("description"))
                                clientDesc.setText(properties.get("description").toString());

                            if(details.has("ref"))
                                clientRef.setText(details.get("ref").toString());

                            // show.color holds a colour key. The switch rebuilds the matching
                            // Colour so its list position can be found and selected.
                            if(properties.has("show"))
                            {
                                JSONObject show = new JSONObject(properties.get("show").toString());
                                colourSelected = show.get("color").toString();

                                Colour col = new Colour();
                                HyperLog.i(TAG, "COLOR+++++:"+colourSelected);
                                switch (show.get("color").toString()) {
                                    case "red":
                                        col = new Colour("red", getString(R.string.red));
                                        break;
                                    case "green":
                                        col = new Colour("green", getString(R.string.green));
                                        break;
                                    case "blue":
                                        col = new Colour("blue", getString(R.string.blue));
                                        break;
                                    case "purple":
                                        col = new Colour("purple", getString(R.string.purple));
                                        break;
                                    case "orange":
                                        col = new Colour("orange", getString(R.string.orange));
                                        break;
                                    case "pink":
                                        col = new Colour("pink", getString(R.string.pink));
                                        break;
                                    case "gray":
                                        col = new Colour("gray", getString(R.string.grey));
                                        break;
                                    case "black":
                                        col = new Colour("black", getString(R.string.black));
                                        break;
                                }

                                // cur stays 0, the placeholder, when no list entry matches.
                                int cur = 0;
                                for(int i = 0; i < arrColour.size() ; i++)
                                {
                                    if(arrColour.get(i).getName() == col.getName())
                                        cur = i;

                                }
                                spinnerColour.setSelection(cur);

                                // Replaces the raw key stored above with the matched entry's hex.
                                colourSelected = col.getHex();


                            }

                            if(properties.has("address")){
                                JSONObject address = new JSONObject(properties.get("address").toString());

                                if(address.has("address") && !TextUtils.isEmpty(address.get("address").toString()))
                                    if(address.get("address").toString() != "null")
                                    {
                                        textIsChanged.setText(address.get("address").toString());
                                        addressSelected = address.get("address").toString();
                                    }
                                    else
                                        textIsChanged.setText(null);
                            }

                            if(properties.has("contacts")){

                                // Each contact uses the keys name, rol, tlf, mail and obs; a
                                // missing key leaves that field null.
                                JSONArray contacts = new JSONArray(properties.get("contacts").toString());
                                if(contacts.length()> 0){

                                    for(int i = 0; i < contacts.length(); i++){

                                        JSONObject contact = (JSONObject) contacts.get(i);

                                        ContactGv contactGv = new ContactGv();


                                        contactGv.setName(contact.opt("name") != null ? contact.opt("name").toString() : null);
                                        contactGv.setRole(contact.opt("rol") != null ? contact.opt("rol").toString() : null);
                                        contactGv.setTelephoneNumber(contact.opt("tlf") != null ? contact.opt("tlf").toString() : null);
                                        contactGv.setMail(contact.opt("mail") != null ? contact.opt("mail").toString() : null);
                                        contactGv.setObs(contact.opt("obs") != null ? contact.opt("obs").toString() : null);

                                        // The entry is added before addContactField because the
                                        // new row reads contactList at its own index to show the
                                        // name.
                                        contactList.add(contactGv);
                                        addContactField();
                                    }

                                }


                            }



                            JSONObject jsonGeo = new JSONObject(details.get("geo").toString());
                            JSONObject coords = new JSONObject(jsonGeo.get("coords").toString());

                            // getDouble throws when lat or lon is missing or not numeric, and the
                            // catch then shows the service error alert.
                            latSelected = coords.getDouble("lat");
                            lngSelected = coords.getDouble("lon");

                            if(jsonGeo.has("radius")) {
                                textRadio.setText(jsonGeo.get("radius").toString());
                                // Inverts the seek bar mapping, for example radius 200 becomes
                                // progress 160, which the listener shows as 160 + 40 = 200.
                                seekRadio.setProgress(Integer.parseInt(jsonGeo.get("radius").toString()) - 40);
                            }
                        }

                    // The image is read even when properties is empty, and it arrives as Base64.
                    if (details.has("image") && !details.get("image").toString().equals("")) {
                        Bitmap bitmap;
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        options.inPurgeable = true;
                        byte imageAsBytes[] = Base64.decode(details.get("image").toString(), Base64.DEFAULT);
                        bitmap = BitmapFactory.decodeByteArray(imageAsBytes, 0, imageAsBytes.length, options);

                        BitmapDrawable calculo = new BitmapDrawable(getResources(), bitmap);
                        imagePhoto.setImageDrawable(calculo);
                        // Re-encodes the decoded bytes so imageMark is non-empty and data_nosave
                        // counts the image.
                        imageMark = Base64.encodeToString(imageAsBytes, Base64.DEFAULT);
                    }
                    }
                    else {
                        Utils.showAlert(this, getString(Utils.getStringIdentifier(getApplicationContext(), response.getString("text"))));
                    }
            } catch (Exception e) {
                // Skips the alert while the activity is finishing, since a dialog needs a live
                // window.
                if (!GvNewMarkActivity.this.isFinishing()) {
                    HyperLog.e(TAG, "Exception:"+e.getMessage());
                    Utils.showAlert(this, getString(Utils.getStringIdentifier(getApplicationContext(), "WS_Service_Error")));
                }
            }
        };
        Response.ErrorListener onError = error -> {
                pDialog.hide();
                if (!GvNewMarkActivity.this.isFinishing()) {
                    HyperLog.e(TAG, "VolleyError:getClient:"+error.getMessage());
                    Utils.showAlert(this, getString(Utils.getStringIdentifier(getApplicationContext(), "Volley_Error")));
                }
        };

        // The base URL comes from the URL_WS preference, with a fallback, and all three requests
        // in this class use the same endpoint.
        JsonObjectRequest jsObjRequest = new JsonObjectRequest
                (Request.Method.POST, Utils.getStringPrefs("URL_WS", "https://api.example:9009") + "/mobileController.m2m", new JSONObject(params), onSuccess, onError);

        // Access the RequestQueue through your singleton class.
        MySingleton.getInstance(getApplicationContext()).addToRequestQueue(jsObjRequest);
    }
    //endregion


    //region newPOI
    public void newClient (final String serial, final String imei, final String name, final String ref, final String description, final String phone, final String email, final Double lat, final Double lon, final String address, final String color, final int radius, final String image) {
        // Builds the newPoi request. The map is later wrapped in new JSONObject, so the Double,
        // int and JSONArray values keep their JSON types.
        HashMap<String,Object> params = new HashMap <String,Object>();
        params.put("op","newPoi");
        params.put("serial",  serial);
        params.put("imei", imei);
        params.put("name",  name);

        // ref is sent only when the user typed one.
        if(!ref.isEmpty())
            params.put("ref", ref);

        params.put("description", description);
        params.put("tlf", phone);
        params.put("mail", email);
        params.put("lat",  lat);
        params.put("lon",  lon);
        params.put("address", address);



        JSONArray contacts = null;
        try {
            // Gson turns each ContactGv into a JSON object named by its fields and, by default,
            // leaves out null fields such as an unset obs. If parsing fails, contacts stays null.
            contacts = new JSONArray(new Gson().toJson(contactList));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        params.put("contacts", contacts);

        params.put("color", color);
        params.put("radius", radius);
        params.put("image", image);

        HyperLog.i(TAG, "parametros:"+params);

        final ProgressDialog pDialog = new ProgressDialog(this);
        pDialog.setMessage(getString(R.string.wait));
        pDialog.show();
        Response.Listener<JSONObject> onSuccess = response -> {

            pDialog.hide();

            try {
                HyperLog.i(TAG, "response:"+response);
                // On success the temporary photo is removed and the screen closes; any other code
                // shows the dialog_client_exist layout.
                if (response.getString("code" ).equals("0")) {

                    if (!mCurrentPhotoPath.equals(""))
                        new File(mCurrentPhotoPath).delete();
                    finish();

                } else {
                    Utils.cancelableCustomCloseDialog(this, R.layout.dialog_client_exist);

                }
            } catch (Exception e) {
                if (!GvNewMarkActivity.this.isFinishing()) {
                    HyperLog.e(TAG, "Exception:"+e.getMessage());
                    Utils.showAlert(this, getString(Utils.getStringIdentifier(getApplicationContext(), "WS_Service_Error")));
                }
            }
        };
        Response.ErrorListener onError = error -> {
            pDialog.hide();
            if (!GvNewMarkActivity.this.isFinishing()) {
                // Logs the HTTP status when the server answered, and otherwise the error itself,
                // such as a timeout.
                if (error.networkResponse != null)
                    HyperLog.e(TAG, "VolleyError:newClient:" + error.networkResponse.statusCode);
                else
                    HyperLog.e(TAG, "VolleyError:newClient:" + error.toString());

                Utils.showAlert(this, getString(Utils.getStringIdentifier(getApplicationContext(), "Volley_Error")));
            }
        };

        JsonObjectRequest jsObjRequest = new JsonObjectRequest
                (Request.Method.POST, Utils.getStringPrefs("URL_WS", "https://api.example:9009") + "/mobileController.m2m", new JSONObject(params), onSuccess, onError);

        // Access the RequestQueue through your singleton class.
        MySingleton.getInstance(getApplicationContext()).addToRequestQueue(jsObjRequest);
    }
    //endregion

    //region updateClient
    public void updateClient (final String serial, final String imei, final String name, final String description, final Double lat, final Double lon, final String address, final String color, final int radius, final String image, final String idClient) {
        // Same request shape as newClient, with op updateClient and clientId added, and without
        // ref, phone and mail.
        HashMap<String,Object> params = new HashMap<String,Object>();
        params.put("op","updateClient");
        params.put("serial",  serial);
        params.put("imei", imei);
        params.put("name",  name);
        params.put("description", description);
        params.put("lat",  lat);
        params.put("lon",  lon);
        params.put("address", address);


        JSONArray contacts = null;
        try {
            contacts = new JSONArray(new Gson().toJson(contactList));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        params.put("contacts", contacts);

        params.put("color", color);
        params.put("radius", radius);
        params.put("image", image);
        params.put("clientId", idClient);
        HyperLog.i(TAG, "parametros:"+params);

        final ProgressDialog pDialog = new ProgressDialog(this);
        pDialog.setMessage(getString(R.string.wait));
        pDialog.show();
        Response.Listener<JSONObject> onSuccess = response -> {

            pDialog.hide();

            try {
                HyperLog.i(TAG, "response:"+response);
                if (response.getString("code" ).equals("0")) {
                    if (!mCurrentPhotoPath.equals(""))
                        new File(mCurrentPhotoPath).delete();
                    finish();
                } else {
                    // On failure the server's text key is shown, whereas newClient shows a fixed
                    // dialog.
                    Utils.showAlert(this, getString(Utils.getStringIdentifier(getApplicationContext(), response.getString("text"))));
                }
            } catch (Exception e) {
                if (!GvNewMarkActivity.this.isFinishing()) {
                    HyperLog.e(TAG, "Exception:"+e.getMessage());
                    Utils.showAlert(this, getString(Utils.getStringIdentifier(getApplicationContext(), "WS_Service_Error")));
                }
            }
        };
        Response.ErrorListener onError = error -> {
            pDialog.hide();
            if (!GvNewMarkActivity.this.isFinishing()) {
                HyperLog.e(TAG, "VolleyError:updateClient"+error.getMessage());
                Utils.showAlert(this, getString(Utils.getStringIdentifier(getApplicationContext(), "Volley_Error")));
            }
        };

        JsonObjectRequest jsObjRequest = new JsonObjectRequest
                (Request.Method.POST, Utils.getStringPrefs("URL_WS", "https://api.example:9009") + "/mobileController.m2m", new JSONObject(params), onSuccess, onError);

        // Access the RequestQueue through your singleton class.
        MySingleton.getInstance(getApplicationContext()).addToRequestQueue(jsObjRequest);
    }
    //endregion

    //region createClient
    public void createClient() {
        // Checks run in the order name, colour, position, network, and only the first failing
        // check is reported.
        if (clientName.getText().toString().equals("")) {
            AlertDialog.Builder modal = new AlertDialog.Builder(this);
            modal.setPositiveButton(R.string.ok, (dialog, id) -> {

            });
            modal.setMessage(getString(R.string.name_required));
            modal.create().show();
        } else if (colourSelected == null || colourSelected.equals("")) {
            // An empty hex means the placeholder entry is still selected.
            AlertDialog.Builder modal = new AlertDialog.Builder(this);
            modal.setPositiveButton(R.string.ok, (dialog, id) -> {

            });
            modal.setMessage(getString(R.string.colour_required));
            modal.create().show();
        } else if (lngSelected == 0 && latSelected == 0) {
            // Both coordinates at 0 are read as no position chosen.
            AlertDialog.Builder modal = new AlertDialog.Builder(this);
            modal.setPositiveButton(R.string.ok, (dialog, id) -> {

            });
            modal.setMessage(getString(R.string.map_required));
            modal.create().show();
        } else if (Utils.isNetworkAvailable(this)) {
            // The radius is parsed from the label, so the label must hold an integer. The device
            // id is read from Constants.sp, which onCreate set.
            newClient (license, Constants.sp.getString(Constants.DEVICE_ID, null), clientName.getText().toString(), clientRef.getText().toString(), clientDesc.getText().toString(), clientPhone.getText().toString(), clientEmail.getText().toString(), latSelected, lngSelected, addressSelected, colourSelected, Integer.parseInt(textRadio.getText().toString()), imageUtils.BitMapToString(bitmap));
        }
        else {
            AlertDialog.Builder modal = new AlertDialog.Builder(this);
            modal.setPositiveButton(R.string.ok, (dialog, id) -> {

            });
            modal.setMessage(getString(R.string.no_internet));
            modal.create().show();
        }
    }
    //endregion

    //region OnActivityResult
    @Override
    public void onActivityResult(int requestCode, int resultCode,
                                 Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only an OK result from the position screen updates the coordinates; everything else,
        // including a cancelled position request, goes to ImageUtils.
        if (requestCode == POSITION_REQUEST && resultCode == Activity.RESULT_OK) {
            // A missing extra defaults to 0, which createClient treats as no position.
            lngSelected = data.getDoubleExtra("lng", 0);
            latSelected =  data.getDoubleExtra("lat", 0.0);
            addressSelected =  data.getStringExtra("address");

            // isChanged tells whether the user moved the pin or only confirmed it.
            if(data.getBooleanExtra("isChanged", false))
                textIsChanged.setText(R.string.positionChanged);
            else
                textIsChanged.setText(R.string.positionConfirmed);

        } else {
            imageUtils.onActivityResult(this, requestCode, resultCode, data);
        }
    }
    //endregion

    private void data_nosave(){
        // Any typed name or description, chosen colour, picked position or loaded image counts as
        // unsaved data that needs confirmation.
        if (!clientName.getText().toString().equals("") || !clientDesc.getText().toString().equals("") || !colourSelected.equals("") || (lngSelected != 0 && latSelected != 0) || !imageMark.equals("")) {
            AlertDialog.Builder salir = new AlertDialog.Builder(this);
            salir.setPositiveButton(R.string.ok, (dialog, id) -> {
                // Deletes the temporary photo before leaving, as a successful save does.
                if (!mCurrentPhotoPath.equals(""))
                    new File(mCurrentPhotoPath).delete();
                NavUtils.navigateUpFromSameTask(this);
            });
            salir.setNegativeButton(R.string.cancel, (dialog, id) -> {
            });
            salir.setMessage(getString(R.string.no_save));
            salir.create().show();
        } else
            NavUtils.navigateUpFromSameTask(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consumes back and routes it through the same unsaved-data check as the up button.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            data_nosave();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_new_mark, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {


        switch (item.getItemId()) {
            // The create action runs validation and submission, while home (the up arrow) asks
            // before discarding.
            case R.id.action_create:
                createClient();
                return true;

            case android.R.id.home:
                data_nosave();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
    /**
     * Filled by onCreate, held by reference in the adapter and searched by getClient.
     */
    ArrayList<Colour> arrColour = new ArrayList<Colour>();

    /**
     * Spinner adapter that draws each Colour as its name plus an icon from Utils.setColorIcon,
     * reading the list reference passed to it.
     */
    private class ColourAdapter extends ArrayAdapter {
        Context context;
        int layoutResourceId;
        ArrayList<Colour> arrColour;

        public ColourAdapter(Context context, int layoutResourceId, ArrayList<Colour> arrColour) {
            super(context, layoutResourceId, arrColour);
            this.context = context;
            this.layoutResourceId = layoutResourceId;
            this.arrColour = arrColour;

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
            // Every item reports id 0; selection is handled by position instead.
            return 0;
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            // Reuses a recycled row when one is given.
            if (convertView == null)
                convertView = getLayoutInflater().inflate(R.layout.item_color, null);

            TextView txtName = (TextView) convertView.findViewById(R.id.text_color);
            txtName.setText(arrColour.get(position).getName());


            LinearLayout layoutIcon = (LinearLayout) convertView.findViewById(R.id.layout_icon);


            // Hides the icon area of the placeholder entry at position 0 in the open list.
            if(position == 0)
                layoutIcon.setVisibility(View.GONE);
            else
                layoutIcon.setVisibility(View.VISIBLE);

            ImageView colourImg = (ImageView) convertView.findViewById(R.id.icon_color);
            // A result of 0 means no icon for this hex, and the background is then left untouched.
            int colour = Utils.setColorIcon(arrColour.get(position).getHex());

            if (colour != 0) {
                // setBackground exists only from API 16, so older devices use
                // setBackgroundDrawable.
                if(Build.VERSION.SDK_INT < 16)
                    colourImg.setBackgroundDrawable( getResources().getDrawable(colour));
                else
                    colourImg.setBackground( getResources().getDrawable(colour));

            }

            return convertView;

        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Closed spinner view: it uses the same row layout, but the icon area is never hidden
            // here.
            if (convertView == null)
                convertView = getLayoutInflater().inflate(R.layout.item_color, null);

            TextView txtName = (TextView) convertView.findViewById(R.id.text_color);
            txtName.setText(arrColour.get(position).getName());

            ImageView colourImg = (ImageView) convertView.findViewById(R.id.icon_color);
            int colour = Utils.setColorIcon(arrColour.get(position).getHex());

            if (colour != 0) {
                if(Build.VERSION.SDK_INT < 16)
                    colourImg.setBackgroundDrawable( getResources().getDrawable(colour));
                else
                    colourImg.setBackground( getResources().getDrawable(colour));
            }
            return convertView;

        }
    }
}
