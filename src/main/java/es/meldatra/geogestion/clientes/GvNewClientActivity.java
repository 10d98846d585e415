/*
 * Runs the screen for creating a new client or editing an existing one. With a "clientId" extra it
 * loads the client's details and extra fields through a Volley POST; without one it loads only the
 * extra-field definitions. The user fills in text fields, up to three contacts edited in dialogs,
 * a marker colour, a map position, a radius on a seek bar, a photo, groups from a dialog fragment,
 * and server-defined extra fields. The action-bar create item validates the form in createClient
 * and then sends one multipart Ion request through sendClientWithExtFields. contactList and
 * extraFieldsList stay index-aligned with the child views of their layouts. Back and Up both go
 * through data_nosave, which asks for confirmation before discarding a non-empty form.
 */
package es.meldatra.geogestion.clientes;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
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
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.NavUtils;
import androidx.fragment.app.FragmentManager;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.hypertrack.hyperlog.HyperLog;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.builder.Builders;

import es.talbetro.mycompany.R;
import es.meldatra.geogestion.entity.Colour;
import es.meldatra.geogestion.entity.ContactGv;
import es.meldatra.geogestion.entity.ExtraField;
import es.meldatra.geogestion.entity.GroupDevice;
import es.meldatra.geogestion.helpers.FileHelper;
import es.meldatra.geogestion.localizaciones.PositionMapsActivity;
import es.meldatra.geogestion.oportunidades.ListCheckboxFragment;
import es.meldatra.geogestion.utils.Constants;
import es.meldatra.geogestion.utils.ExtraFieldsUtils;
import es.meldatra.geogestion.utils.ImageUtils;
import es.meldatra.geogestion.utils.TypefaceSpan;
import es.meldatra.geogestion.utils.Utils;
import es.meldatra.geogestion.ws.MySingleton;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the callback target for the colour spinner, the image picker, the checkbox-list
 * fragment, FileHelper file feedback and the groups dialog, so every result from those helpers
 * lands on this instance's fields.
 */
public class GvNewClientActivity extends AppCompatActivity implements AdapterView.OnItemSelectedListener, ImageUtils.ImageAttachmentListener, ListCheckboxFragment.ListListener, FileHelper.FeedbackFilesAttached, ListGroupsFragment.ListGroupListener {

    protected static final String TAG = "GvNewClientActivity";
    /**
     * Request code for the map picker. onActivityResult tests it before routing any other result
     * to fileHelper or imageUtils.
     */
    static final int POSITION_REQUEST = 3;
    ColourAdapter adapterColour;
    LinearLayout layoutExtraFields;
    private EditText clientName;
    private EditText clientPhone;
    private EditText clientEmail;
    private EditText clientDesc;
    private EditText clientRef;
    private EditText clientIf;
    private LinearLayout contact_list_layout;
    private Button add_contact_btn;
    /**
     * Entry i belongs to child row i of contact_list_layout. A null entry is a row that was added
     * but whose contact form has not been saved yet. Adding or removing rows must update both
     * sides together, or the indexes drift apart.
     */
    private ArrayList<ContactGv> contactList = new ArrayList<>();//Array de contactos
    private TextView idGroup;
    private LinearLayout llGroups;
    /**
     * Stays null when the intent carries no "clientId". Null selects create mode: the "newClient"
     * op and group sending. A non-null value selects edit mode, which loads details and sends
     * "updateClient".
     */
    private String idClient = "";
    private String name = "";
    /**
     * Holds the key of the chosen Colour, such as "red", not its display name. An empty value
     * means the placeholder is chosen, and createClient rejects that.
     */
    private String colourSelected = "";
    /**
     * Both 0.0 means no position has been chosen. createClient blocks saving only when both are
     * zero.
     */
    private Double latSelected = 0.0, lngSelected = 0.0;
    private ImageView imagePhoto;
    private ImageUtils imageUtils;
    private TextView textRadio;
    private TextView textIsChanged;
    private SeekBar seekRadio;
    private String addressSelected = "";
    /**
     * Photo picked in this session, handed over by image_attachment. It is null when no photo was
     * picked or the photo was removed.
     */
    private Bitmap bitmap;
    private String license = "";
    /**
     * Base64 of the image downloaded in getClient. It is sent when no new bitmap exists, and
     * image_attachment clears it on removal so that "deletePhoto" is sent instead.
     */
    private String imageMark = "";
    private String mCurrentPhotoPath = "";
    /**
     * Created only when a "file" extra field is parsed. It then claims permission and activity
     * results whose request code is at or above its getReqPosition.
     */
    private FileHelper fileHelper = null;
    private String file_name;
    /**
     * Entry i describes the view at child i of layoutExtraFields. The send loop and the feedback
     * callbacks rely on that order.
     */
    private ArrayList<ExtraField> extraFieldsList = new ArrayList<>();
    private Spinner spinnerColour;
    /**
     * Spinner data. Index 0 is a placeholder with an empty key, so the initial selection counts as
     * "no colour".
     */
    ArrayList<Colour> arrColour = new ArrayList<>();
    /**
     * Stays null until the groups dialog returns. It is then rebuilt on every selection and sent
     * only when creating a client.
     */
    private ArrayList<String> arrGroupId;
    private ArrayList<String> arrGroupName;


    /**
     * Binds the views, wires the listeners and chooses edit or create mode from the intent extras.
     * Both modes end in an asynchronous request whose response builds the extra-field views later.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gv_new_client);

        ActionBar ab;
        SpannableString s_title;
        s_title = new SpannableString(getString(R.string.new_client));
        // Applies the custom font span across the whole title text.
        s_title.setSpan(new TypefaceSpan(this, "Telefonica-Regular.otf"), 0, s_title.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ab = getSupportActionBar();
        ab.setIcon(new ColorDrawable(getResources().getColor(android.R.color.transparent)));

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(s_title);

        imageUtils = new ImageUtils(this);
        // Stores the default preferences in a shared static so other classes can read the license
        // and device id from it.
        Constants.sp = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        license = Constants.sp.getString("license", null);
        clientName = (EditText) findViewById(R.id.client_name);
        clientIf = (EditText) findViewById(R.id.client_if);
        clientRef = (EditText) findViewById(R.id.client_ref);
        clientDesc = (EditText) findViewById(R.id.client_desc);
        clientPhone = (EditText) findViewById(R.id.client_phone);
        clientEmail = (EditText) findViewById(R.id.client_email);
        llGroups = (LinearLayout) findViewById(R.id.ll_groups);
        idGroup = (TextView) findViewById(R.id.id_group);
        textRadio = (TextView) findViewById(R.id.textRadio);
        textIsChanged = (TextView) findViewById(R.id.positionChanged);

        contact_list_layout = (LinearLayout) findViewById(R.id.contact_list_layout);
        add_contact_btn = (Button) findViewById(R.id.add_contact_btn);

        imagePhoto = (ImageView) findViewById(R.id.image_photo);
        seekRadio = (SeekBar) findViewById(R.id.seekRadio);
        spinnerColour = (Spinner) findViewById(R.id.icon_colour);
        layoutExtraFields = (LinearLayout) findViewById(R.id.layout_extrafields_tofill);

        //ON CLICK LISTENERS ---------------------------------
        add_contact_btn.setOnClickListener(view -> {

            // Caps the list at three contacts. A null placeholder is appended first because
            // addContactField reads contactList at the new row's index.
            if (contactList.size() < 3) {
                contactList.add(null);
                addContactField();
            } else {
                Utils.showAlert(this, getString(R.string.contact_limit));
            }
        });
        // The progress is set before the max is raised to 460, and the label shows the raw
        // progress at this point. The listener later shows progress plus 40.
        seekRadio.setProgress(150);
        textRadio.setText("" + seekRadio.getProgress());
        // With the listener's +40 offset, a max of 460 gives displayed radii from 40 to 500.
        seekRadio.setMax(460);
        seekRadio.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            int value = 0;

            @Override
            public void onProgressChanged(SeekBar seekBar, int progresValue, boolean b) {
                // Resets to 40 on every change before adding the progress, so the label reads 40 +
                // progress. For example, progress 110 shows "150".
                value = 40;
                value += progresValue * 1;
                textRadio.setText("" + value);
            }

            @Override
            public void onStartTrackingTouch(SeekBar arg0) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar arg0) {
                // Shows the last computed value again when the finger lifts. createClient later
                // parses this label as the radius.
                textRadio.setText("" + value);
            }
        });

        // The placeholder's empty key keeps colourSelected empty until a real colour is picked.
        // getDropDownView hides the icon for this row.
        arrColour.add(new Colour("", getString(R.string.select_color)));
        arrColour.add(new Colour("red", getString(R.string.red)));
        arrColour.add(new Colour("green", getString(R.string.green)));
        arrColour.add(new Colour("blue", getString(R.string.blue)));
        arrColour.add(new Colour("purple", getString(R.string.purple)));
        arrColour.add(new Colour("orange", getString(R.string.orange)));
        arrColour.add(new Colour("pink", getString(R.string.pink)));
        arrColour.add(new Colour("gray", getString(R.string.grey)));
        arrColour.add(new Colour("black", getString(R.string.black)));

        adapterColour = new ColourAdapter(this, android.R.layout.simple_spinner_item, arrColour);
        adapterColour.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerColour.setAdapter(adapterColour);
        // Selections reach onItemSelected, which copies the chosen key into colourSelected.
        spinnerColour.setOnItemSelectedListener(this);

        LinearLayout mIChandeAddress = (LinearLayout) findViewById(R.id.current_position);
        mIChandeAddress.setOnClickListener(v -> {
            // Passes the current coordinates so the map opens on them. The picked point returns
            // through onActivityResult under POSITION_REQUEST.
            Intent intent = new Intent(getApplication(), PositionMapsActivity.class);

            intent.putExtra("selectedLat", latSelected);
            intent.putExtra("selectedLon", lngSelected);

            startActivityForResult(intent, POSITION_REQUEST);


        });

        LinearLayout mIimage = (LinearLayout) findViewById(R.id.take_photo);
        // Opens the camera/gallery/remove chooser. Its result flows through onActivityResult into
        // imageUtils and then into image_attachment.
        mIimage.setOnClickListener(view -> imageUtils.imagepicker(1, getString(R.string.camera), getString(R.string.gallery), getString(R.string.remove_photo), getString(R.string.add_image)));

        // A missing extra leaves idClient null, which selects create mode everywhere else in the
        // class.
        idClient = getIntent().getStringExtra("clientId");
        if (getIntent().hasExtra("lat")) {
            // Coordinates arrive as strings and are parsed by Utils.validatDouble. They let the
            // map and the position check start from a preset location.
            latSelected = Utils.validatDouble(getIntent().getStringExtra("lat"));
        }
        if (getIntent().hasExtra("lon")) {
            lngSelected = Utils.validatDouble(getIntent().getStringExtra("lon"));
        }

        // Edit mode fetches the client's details, which include its extra fields. No network check
        // is made on this branch.
        if (idClient != null) {
            HyperLog.i(TAG, "idClient:" + idClient);
            SpannableString s_title_edit;
            s_title_edit = new SpannableString(getString(R.string.edit_client));
            getSupportActionBar().setTitle(s_title_edit);
            getClient(Constants.sp.getString("license", null), Constants.sp.getString(Constants.DEVICE_ID, null), idClient);
        } else {
            // Create mode needs the extra-field definitions from the server before the form is
            // complete, so it warns instead of loading when offline.
            if (Utils.isNetworkAvailable(this)) {
                getClientExtraFields(Constants.sp.getString("license", null), Constants.sp.getString(Constants.DEVICE_ID, null));
            } else {
                Utils.showAlert(this, getString(R.string.no_internet));
            }
        }

        // getClient has only queued its request at this point. The contacts from its response are
        // added later to this new list.
        contactList = new ArrayList<>();
        FragmentManager fm = getSupportFragmentManager();
        final ListGroupsFragment editNameDialogFragment = new ListGroupsFragment();
        // The isAdded check stops a fast double tap from adding the same fragment twice. showNow
        // commits the dialog immediately.
        llGroups.setOnClickListener(v -> { if (!editNameDialogFragment.isAdded()) editNameDialogFragment.showNow(fm, "ListGroupsFragment"); });

    }

    /**
     * Groups-dialog callback. It rebuilds the id and name lists from scratch, so the latest
     * selection replaces the previous one. The label appends " | " after every name: groups A and
     * B give "A | B | ". An empty selection leaves an empty, non-null arrGroupId, so "[]" is sent.
     */
    @Override
    public void sendData(List<GroupDevice> datos) {
        ArrayList<GroupDevice> arrayResult = new ArrayList<>(datos);
        arrGroupId = new ArrayList<>();
        arrGroupName = new ArrayList<>();
        StringBuilder nombres = new StringBuilder();
        for (int i = 0; i < arrayResult.size(); i++) {
            nombres.append(arrayResult.get(i).getName()).append(" | ");
            arrGroupId.add(arrayResult.get(i).getId());
            arrGroupName.add(arrayResult.get(i).getName());
        }
        HyperLog.e(TAG, "sendData: products Id->" + arrGroupId);
        idGroup.setText(nombres.toString());
    }

    /**
     * Inflates one contact row and appends it as the last child. Precondition: contactList already
     * holds an entry, null or a contact, at that new index, because the lookups below read it. The
     * row's text field is made non-focusable so a tap opens the contact dialog instead of the
     * keyboard.
     */
    public void addContactField() {


        final View contactView = getLayoutInflater().inflate(R.layout.contact_edittext, null);


        contact_list_layout.addView(contactView);
        ImageView remove_contact = (ImageView) contactView.findViewById(R.id.remove_contact);
        final EditText openContactDialog = (EditText) contactView.findViewById(R.id.openContactDialog);
        openContactDialog.setFocusable(false);
        openContactDialog.setClickable(true);
        openContactDialog.setLongClickable(false);
        remove_contact.setOnClickListener(v -> {
            AlertDialog.Builder builder = new AlertDialog.Builder(GvNewClientActivity.this);
            builder.setPositiveButton(R.string.ok, (dialog, id) -> {
                // The index is looked up when the button is pressed, not when the row is built,
                // because earlier removals shift positions. Removing the view and the list entry
                // at the same index keeps them aligned.
                int publiPosition = contact_list_layout.indexOfChild(contactView);
                contact_list_layout.removeViewAt(publiPosition);
                contactList.remove(publiPosition);
            });
            builder.setNegativeButton(R.string.cancel, (dialog, id) -> dialog.dismiss());
            builder.setMessage(getString(R.string.delete_contact));
            AlertDialog dialog = builder.create();
            dialog.show();


        });

        // Rows created from getClient's data already have a contact, so the contact's name is
        // shown straight away.
        if (contactList.get(contact_list_layout.indexOfChild(contactView)) != null) {
            openContactDialog.setText(contactList.get(contact_list_layout.indexOfChild(contactView)).getName());
        }
        // The index is again computed at tap time, so the dialog edits the row's current position.
        openContactDialog.setOnClickListener(v -> showContactForm(GvNewClientActivity.this, openContactDialog, contact_list_layout.indexOfChild(contactView)));

    }

    /**
     * Modal form for the contact at indexContact. Save requires name, role, phone and mail, then
     * replaces the list entry and shows the name on the row. Cancel removes the row and its list
     * entry. It does so at once when all four required fields are empty, and otherwise only after
     * confirmation. indexContact is captured when the dialog opens and is used as is.
     */
    public void showContactForm(final Activity activity, final EditText openContactDialog, final int indexContact) {

        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Non-cancelable, so back or an outside tap cannot close the dialog without going through
        // the save or cancel handlers.
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.dialog_contact_form);
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);


        // Copies the window's attributes and widens them to full width. They are applied after
        // show() at the end of the method.
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.copyFrom(dialog.getWindow().getAttributes());
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;


        final EditText contact_name = (EditText) dialog.findViewById(R.id.contact_name);
        final EditText contact_role = (EditText) dialog.findViewById(R.id.contact_role);
        final EditText contact_phone = (EditText) dialog.findViewById(R.id.contact_phone);
        final EditText contact_mail = (EditText) dialog.findViewById(R.id.contact_mail);
        final EditText contact_description = (EditText) dialog.findViewById(R.id.contact_description);
        // A null entry means a brand-new row, so the form starts empty. Otherwise the stored
        // contact pre-fills all five fields.
        if (contactList.get(indexContact) != null) {
            ContactGv mContact = contactList.get(indexContact);
            contact_name.setText(mContact.getName());
            contact_role.setText(mContact.getRole());
            contact_phone.setText(mContact.getTelephoneNumber());
            contact_mail.setText(mContact.getMail());
            contact_description.setText(mContact.getObs());
        }


        Button saveContact = (Button) dialog.findViewById(R.id.saveContact);

        Button cancelDialog = (Button) dialog.findViewById(R.id.cancelDialog);

        saveContact.setOnClickListener(v -> {
            if (contact_name.getText().toString().isEmpty()) {
                Utils.showAlert(this, getString(R.string.name_required));
            } else if (contact_role.getText().toString().isEmpty()) {
                Utils.showAlert(this, getString(R.string.role_required));
            } else if (contact_phone.getText().toString().isEmpty()) {
                Utils.showAlert(this, getString(R.string.phone_required));
            } else if (contact_mail.getText().toString().isEmpty()) {
                Utils.showAlert(this, getString(R.string.mail_required));
            } else {
                ContactGv mContact = new ContactGv();
                mContact.setName(contact_name.getText().toString());
                mContact.setRole(contact_role.getText().toString());
                mContact.setTelephoneNumber(contact_phone.getText().toString());
                mContact.setMail(contact_mail.getText().toString());
                // An empty description is stored as null. Gson leaves null fields out by default,
                // so no "obs" key is sent for it.
                mContact.setObs(contact_description.getText().toString().isEmpty() ? null : contact_description.getText().toString());

                contactList.set(indexContact, mContact);

                openContactDialog.setText(contact_name.getText().toString());
                dialog.dismiss();
            }
        });
        cancelDialog.setOnClickListener(v -> {
            boolean canClose = false;
            if (contact_name.getText().toString().isEmpty() && contact_role.getText().toString().isEmpty() && contact_phone.getText().toString().isEmpty() && contact_mail.getText().toString().isEmpty()) {
                canClose = true;
            }
            if (canClose) {
                // Removes the row and the list entry at the same captured index to keep both
                // collections aligned.
                contact_list_layout.removeViewAt(indexContact);
                contactList.remove(indexContact);
                dialog.dismiss();
            } else {
                AlertDialog.Builder builder = new AlertDialog.Builder(GvNewClientActivity.this);
                builder.setPositiveButton(R.string.ok, (dialog1, id) -> {
                    dialog1.dismiss();
                    contact_list_layout.removeViewAt(indexContact);
                    contactList.remove(indexContact);
                    dialog.dismiss();
                });
                builder.setNegativeButton(R.string.cancel, (dialog12, id) -> dialog12.dismiss());
                builder.setMessage(R.string.close_contact_dialog);
                AlertDialog dialog2 = builder.create();
                dialog2.show();

            }


        });

        dialog.show();
        dialog.getWindow().setAttributes(layoutParams);


    }


    /**
     * ImageUtils callback. A null bitmap means the photo was removed: the placeholder drawable is
     * shown and imageMark is cleared. createClient then passes a null image, which becomes
     * "deletePhoto".
     */
    @Override
    public void image_attachment(Bitmap file) {
        HyperLog.i(TAG, "imageProfile:isNull:" + (file == null));
        if (file != null) {
            bitmap = file;
            imagePhoto.setImageBitmap(file);
        } else {
            bitmap = null;
            imagePhoto.setImageResource(R.drawable.small_photo);
            imageMark = "";
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Request codes at or above fileHelper's base belong to file extra fields. Everything
        // else, including every code when no file field exists, goes to imageUtils.
        if (fileHelper != null && fileHelper.getReqPosition() <= requestCode) {
            fileHelper.requestPermissionResult(requestCode, permissions, grantResults);
        } else {
            imageUtils.request_permission_result(requestCode, permissions, grantResults);
        }
    }


    /**
     * Only the colour spinner is handled. Picking index 0 stores the placeholder's empty key,
     * which counts as no colour.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        switch (parent.getId()) {
            case R.id.icon_colour:
                Colour colour = (Colour) parent.getItemAtPosition(position);
                colourSelected = colour.getHex();
                break;
            default:
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    /**
     * Posts a JSON body with op "getClientDetails" and comExtraFields true. It fills the form from
     * "details" in order: properties, contacts, geofence, then extra fields and image. Any parse
     * error, such as a missing "name", "geo" or "coords", jumps to the catch block and shows a
     * generic service error. Fields already filled before the error keep their values.
     */
    public void getClient(String license, String imei, String idClient) {

        Map<String, Object> parametros = new HashMap<>();
        parametros.put("op", "getClientDetails");
        parametros.put("serial", license);
        parametros.put("imei", imei);
        parametros.put("clientId", idClient);
        parametros.put("comExtraFields", true);

        HyperLog.i(TAG, "parametros:" + parametros);

        final ProgressDialog pDialog = new ProgressDialog(GvNewClientActivity.this);
        pDialog.setMessage(getString(R.string.wait));
        pDialog.show();
        // The base URL comes from the "URL_WS" preference, with a built-in default when it is
        // unset.
        final JsonObjectRequest req = new JsonObjectRequest(Request.Method.POST, Utils.getStringPrefs("URL_WS", "https://server.example:9009") + "/mobileController.m2m", new JSONObject(parametros), response -> {
            pDialog.hide();
            try {
                HyperLog.i(TAG, "response:" + response);
                // A code of "0" means success. Any other code carries a "text" that names a string
                // resource and is shown at the else branch.
                if (response.getString("code").equals("0")) {

                    JSONObject details = (JSONObject) response.get("details");

                        // An empty properties array skips all property, contact and geofence
                        // loading. Extra fields and the image are still handled.
                        if (!(details.get("properties").toString().equals("[]"))) {

                            JSONObject oProperties = new JSONObject(details.get("properties").toString());

                            name = oProperties.get("name").toString();
                            clientName.setText(name);
                            if (oProperties.has("tlf")) {
                                clientPhone.setText(oProperties.get("tlf").toString());
                            }
                            if (oProperties.has("mail")) {
                                clientEmail.setText(oProperties.get("mail").toString());
                            }

                            if (oProperties.has("description")) {
                                clientDesc.setText(oProperties.get("description").toString());
                            }
                            // "ref" and "if" are read from details itself, not from properties.
                            if (details.has("ref")) {
                                clientRef.setText(details.get("ref").toString());
                            }
                            if (details.has("if")) {
                                clientIf.setText(details.get("if").toString());
                            }
                            //SHOW
                            if (oProperties.has("show")) {

                                JSONObject oShow = new JSONObject(oProperties.get("show").toString());
                                colourSelected = oShow.get("color").toString();
                                Colour colourC = new Colour();
                                HyperLog.i(TAG, "COLOR+++++:" + colourSelected);
                                int choiceSelect = 0;
                                // Maps the stored key to a Colour with a localized name. An
                                // unknown key leaves colourC as a default-constructed Colour.
                                switch (oShow.get("color").toString()) {
                                    case "red":
                                        colourC = new Colour("red", getString(R.string.red));
                                        break;
                                    case "green":
                                        colourC = new Colour("green", getString(R.string.green));
                                        break;
                                    case "blue":
                                        colourC = new Colour("blue", getString(R.string.blue));
                                        break;
                                    case "purple":
                                        colourC = new Colour("purple", getString(R.string.purple));
                                        break;
                                    case "orange":
                                        colourC = new Colour("orange", getString(R.string.orange));
                                        break;
                                    case "pink":
                                        colourC = new Colour("pink", getString(R.string.pink));
                                        break;
                                    case "gray":
                                        colourC = new Colour("gray", getString(R.string.grey));
                                        break;
                                    case "black":
                                        colourC = new Colour("black", getString(R.string.black));
                                        break;
                                }

                                // Finds the spinner index by comparing display names. For example,
                                // "blue" matches index 3. With no match choiceSelect stays 0,
                                // which is the placeholder.
                                for (int i = 0; i < arrColour.size(); i++) {
                                    if (arrColour.get(i).getName().equals(colourC.getName())) {
                                        choiceSelect = i;
                                    }
                                }
                                spinnerColour.setSelection(choiceSelect);
                                colourSelected = colourC.getHex();

                            }

                            //ADDRESS
                            if (oProperties.has("address")) {

                                JSONObject oAddress = new JSONObject(oProperties.get("address").toString());
                                // Only a present, non-empty address updates the label and
                                // addressSelected, which is later sent as "address".
                                if (oAddress.has("address")) {
                                    if (!TextUtils.isEmpty(oAddress.get("address").toString())) {
                                        if (oAddress.get("address").toString() != "null") {
                                            textIsChanged.setText(oAddress.get("address").toString());
                                            addressSelected = oAddress.get("address").toString();

                                        } else {
                                            textIsChanged.setText(null);
                                        }
                                    }
                                }
                            }
                            //CONTACTS
                            if (oProperties.has("contacts")) {
                                // Each contact is added to contactList before addContactField
                                // runs, because that method reads the entry at the new row's
                                // index. The key "rol" maps to role, and a missing name becomes
                                // "".
                                JSONArray aContacts = new JSONArray(oProperties.get("contacts").toString());
                                if (aContacts.length() > 0) {
                                    for (int i = 0; i < aContacts.length(); i++) {
                                        JSONObject oContact = (JSONObject) aContacts.get(i);
                                        ContactGv mContactGv = new ContactGv();

                                        mContactGv.setName(oContact.has("name") ? oContact.get("name").toString() : "");
                                        mContactGv.setRole(oContact.has("rol") ? oContact.get("rol").toString() : null);
                                        mContactGv.setTelephoneNumber(oContact.has("tlf") ? oContact.get("tlf").toString() : null);
                                        mContactGv.setMail(oContact.has("mail") ? oContact.get("mail").toString() : null);
                                        mContactGv.setObs(oContact.has("obs") ? oContact.get("obs").toString() : null);

                                        contactList.add(mContactGv);
                                        addContactField();


                                    }
                                }
                            }

                            //GEOFENCE
                            JSONObject oGeofence = new JSONObject(details.get("geo").toString());
                            // "geo.coords" must exist with numeric "lat" and "lon". getDouble
                            // throws otherwise, and the catch block reports a service error.
                            JSONObject oCoords = new JSONObject(oGeofence.get("coords").toString());
                            latSelected = oCoords.getDouble("lat");
                            lngSelected = oCoords.getDouble("lon");
                            if (oGeofence.has("radius")) {
                                // Converts the stored radius back to progress by removing the
                                // listener's 40 offset. For example, radius 200 becomes progress
                                // 160, and the label shows "200".
                                seekRadio.setProgress(Integer.parseInt(oGeofence.get("radius").toString()) - 40);
                                textRadio.setText(oGeofence.get("radius").toString());
                            }

                        }



                    // Extra fields sit outside the properties block, so they load even when
                    // properties is "[]".
                    if (details.has("extrafields")) {

                        if (!(details.get("extrafields").toString().equals("[]"))) {

                            JSONArray details_extrafield =  new JSONArray(details.get("extrafields").toString());
                            HyperLog.i(TAG, "GvNewClient:details extrafields:" + details_extrafield);

                            if (details_extrafield.length() > 0) {
                                layoutExtraFields.setVisibility(View.VISIBLE);
                                LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                                for (int i = 0; i < details_extrafield.length(); i++) {

                                    JSONObject jsonCurExtraField = (JSONObject) details_extrafield.get(i);
                                    ExtraField curExtraFiel = new ExtraField(jsonCurExtraField);

                                    // The first "file" field creates fileHelper with its id, and
                                    // later file fields reuse it. Fields parsed before the first
                                    // file field receive a null fileHelper in addExtraFieldToFill.
                                    if (curExtraFiel.getType().equals("file")) {

                                        if (fileHelper == null) {
                                            //Creando para informar que estamos manejando File
                                            fileHelper = new FileHelper(this, curExtraFiel.getId(), null);
                                        }
                                    }


                                    // The list entry and the view added for it share index i.
                                    // sendClientWithExtFields and the feedback callbacks depend on
                                    // that.
                                    extraFieldsList.add(curExtraFiel);
                                    ExtraFieldsUtils.addExtraFieldToFill(this, inflater, layoutExtraFields, curExtraFiel, i, fileHelper);

                                }
                                HyperLog.i(TAG, "getClientDetails:extraFieldsList size:" + extraFieldsList.size());
                            }
                        }
                    }
                    // An empty string means there is no stored image. Otherwise the Base64 is
                    // decoded for display and re-encoded into imageMark, which is sent on save
                    // unless a new photo replaces it.
                    if (details.has("image")) {
                        if (!(details.get("image").toString().equals(""))) {

                            BitmapFactory.Options options;
                            options = new BitmapFactory.Options();
                            options.inPurgeable = true;
                            byte[] decodedString = Base64.decode(details.get("image").toString(), Base64.DEFAULT);
                            Bitmap decodedBitmap = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length, options);
                            BitmapDrawable background = new BitmapDrawable(getResources(), decodedBitmap);
                            imagePhoto.setImageDrawable(background);
                            imageMark = Base64.encodeToString(decodedString, Base64.DEFAULT);

                        }
                    }

                } else {
                    // The server's "text" is used as a string resource name and resolved through
                    // Utils.getStringIdentifier.
                    Utils.showAlert(this, getString(Utils.getStringIdentifier(getApplicationContext(), response.getString("text"))));
                }
            } catch (Exception e) {
                if (!isFinishing()) {
                    HyperLog.e(TAG, "Exception:" + e.getMessage());
                    Utils.showAlert(this, getString(Utils.getStringIdentifier(getApplicationContext(), "WS_Service_Error")));
                }
            }
        }, error -> {
            pDialog.hide();
            if (!isFinishing()) {
                HyperLog.e(TAG, "VolleyError:getClient:" + error.getMessage());
                Utils.showAlert(this, getString(Utils.getStringIdentifier(getApplicationContext(), "Volley_Error")));
            }
        });
        MySingleton.getInstance(getApplicationContext()).addToRequestQueue(req);
    }

    /**
     * Create-mode loader. Posts op "getClientExtraFields" and builds the extra-field views from
     * "clientExtraFields" using the same rules as getClient: the first "file" field creates
     * fileHelper, and list order matches child-view order.
     */
    public void getClientExtraFields(String license, String imei) {

        Map<String, Object> parametros = new HashMap<>();
        parametros.put("op", "getClientExtraFields");
        parametros.put("serial", license);
        parametros.put("imei", imei);

        HyperLog.i(TAG, "parametros:" + parametros);

        final ProgressDialog pDialog = new ProgressDialog(GvNewClientActivity.this);
        pDialog.setMessage(getString(R.string.wait));
        pDialog.show();
        final JsonObjectRequest clientExtraFieldsJsonRequest = new JsonObjectRequest(Request.Method.POST, Utils.getStringPrefs("URL_WS", "https://server.example:8007") + "/mobileController.m2m", new JSONObject(parametros), new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                pDialog.hide();
                try {
                    HyperLog.i(TAG, "getClientExtraFields: response:" + response);
                    // "0" is success. Other codes show the resource named by "text".
                    if (response.getString("code").equals("0")) {
                        HyperLog.i(TAG, "GvNewClient:" + response.has("clientExtraFields"));
                        if (response.has("clientExtraFields")) {
                            // A literal "[]" means the client type has no extra fields, so the
                            // layout stays hidden.
                            if (!(response.get("clientExtraFields").toString().equals("[]"))) {

                                String clienttExtraFields_load = response.get("clientExtraFields").toString();
                                JSONArray details_extrafield = new JSONArray(clienttExtraFields_load);

                                if (details_extrafield.length() > 0) {
                                    layoutExtraFields.setVisibility(View.VISIBLE);
                                    LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                                    for (int i = 0; i < details_extrafield.length(); i++) {

                                        JSONObject jsonCurExtraField = (JSONObject) details_extrafield.get(i);
                                        ExtraField curExtraFiel = new ExtraField(jsonCurExtraField);

                                        // Same file-field rule as in getClient: the fileHelper
                                        // comes from the first file field, and earlier fields get
                                        // null.
                                        if (curExtraFiel.getType().equals("file")) {

                                            if (fileHelper == null) {
                                                //Creando para informar que estamos manejando File
                                                fileHelper = new FileHelper(GvNewClientActivity.this, curExtraFiel.getId(), null);
                                            }
                                        }


                                        extraFieldsList.add(curExtraFiel);
                                        ExtraFieldsUtils.addExtraFieldToFill(GvNewClientActivity.this, inflater, layoutExtraFields, curExtraFiel, i, fileHelper);

                                    }

                                    HyperLog.i(TAG, "GvNewClient:ExtraFields size:" + extraFieldsList.size());
                                }

                            }
                        }

                    } else {
                        Utils.showAlert(GvNewClientActivity.this, getString(Utils.getStringIdentifier(getApplicationContext(), response.getString("text"))));
                    }
                } catch (Exception e) {
                    //Si es llamada desde callback el objeto que sirve para genenar el contexto del AlertDialog, pude estar cerrado causando esta excepcion
                    if (!isFinishing()) {
                        HyperLog.e(TAG, "Exception:getClientExtraFields:" + e.getMessage());
                        Utils.showAlert(GvNewClientActivity.this, getString(Utils.getStringIdentifier(getApplicationContext(), "WS_Service_Error")));
                    }

                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                pDialog.hide();
                // Si es llamada desde callback el objeto que sirve para genenar el contexto del AlertDialog, pude estar cerrado causando esta excepcion
                if (GvNewClientActivity.this != null && !GvNewClientActivity.this.isFinishing()) {
                    HyperLog.e(TAG, "VolleyError:getClientExtraFields:" + error.getMessage());
                    Utils.showAlert(GvNewClientActivity.this, getString(Utils.getStringIdentifier(getApplicationContext(), "Volley_Error")));
                }

            }
        });
        // Adding request to request queue
        MySingleton.getInstance(getApplicationContext()).addToRequestQueue(clientExtraFieldsJsonRequest);
    }

    /**
     * Builds and sends one multipart POST with Ion. The op, imei and serial go in headers, and the
     * form data goes in multipart parts. A missing attachment file aborts before anything is sent.
     * Success deletes temporary files and closes the screen. Failure shows an alert and keeps the
     * form for another try. arrayKeyGroups is sent only when non-null.
     */
    public void sendClientWithExtFields(String license, String imei, String name, String ref, String iff, String description, String phone, String mail, Double lat, Double lng, String address, String color, int size, String image, String idClient, ArrayList<
            String> arrayKeyGroups) {

        // Fallback sent if Gson's output for the groups cannot be parsed back as a JSON array.
        String strJsonArrayGroups = "[]";
        String strJsonArrayContacts;
        Builders.Any.B ionRequestGEW = Ion.with(this)
                .load("POST", Utils.getStringPrefs("URL_WS", "https://server.example:9009") + "/mobileController.m2m")
                .setLogging("newClientExtraFields", Log.DEBUG);
        ionRequestGEW.setHeader("imei", imei);
        ionRequestGEW.setHeader("serial", license);
        ionRequestGEW.setHeader("org", "android-app");
        ionRequestGEW.setHeader("whr", "GGwFiles");

        // Edit mode sends "updateClient" with the client id as a part. Create mode sends
        // "newClient" and no id.
        if (idClient != null) {
            ionRequestGEW.setHeader("op", "updateClient");
            ionRequestGEW.setMultipartParameter("clientId", idClient);
        } else {
            ionRequestGEW.setHeader("op", "newClient");
        }

        ionRequestGEW.setMultipartParameter("name", name);
        ionRequestGEW.setMultipartParameter("ref", ref);
        ionRequestGEW.setMultipartParameter("if", iff);
        ionRequestGEW.setMultipartParameter("description", description);
        ionRequestGEW.setMultipartParameter("phone", phone);
        ionRequestGEW.setMultipartParameter("mail", mail);
        ionRequestGEW.setMultipartParameter("lat", String.valueOf(lat));
        ionRequestGEW.setMultipartParameter("lon", String.valueOf(lng));
        // A null address, possible after a map result without one, is sent as "".
        ionRequestGEW.setMultipartParameter("address", address == null || "".equals(address) ? "" : address);

        try {
            // Serializes the contact list with Gson and checks it by parsing it as a JSONArray. If
            // that parse fails, "[]" is sent instead.
            strJsonArrayContacts = new JSONArray(new Gson().toJson(contactList)).toString();
        } catch (JSONException e) {
            e.printStackTrace();
            strJsonArrayContacts = "[]";
        }
        ionRequestGEW.setMultipartParameter("contacts", strJsonArrayContacts);
        // createClient passes null in edit mode, so groups are only sent for new clients. They are
        // also omitted when the groups dialog was never used.
        if (arrayKeyGroups != null) {

            try {
                strJsonArrayGroups = new JSONArray(new Gson().toJson(arrayKeyGroups)).toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            ionRequestGEW.setMultipartParameter("groups", strJsonArrayGroups);
        }
        ionRequestGEW.setMultipartParameter("color", color);
        ionRequestGEW.setMultipartParameter("radius", String.valueOf(size));
        // A null image means there is neither a new bitmap nor a loaded image.
        if (image == null) {
            //Esto indica que se puede haber eliminado la photo
            ionRequestGEW.setMultipartParameter("image", "deletePhoto");
        } else {
            ionRequestGEW.setMultipartParameter("image", image);
        }
        // The dialog is shown before the extra-field loop so that the early return for a missing
        // file can hide it.
        final ProgressDialog pDialog = new ProgressDialog(GvNewClientActivity.this);
        pDialog.setMessage(getString(R.string.wait));
        pDialog.show();

        /** Uploading ExtraFields Values */
        if (extraFieldsList.size() > 0) {
            for (int i = 0; i < extraFieldsList.size(); i++) {
                ExtraField curExtraFieldToSend = extraFieldsList.get(i);
                String curFieldValue = null;
                // File fields read their state from fileHelper by field id. A real name and path
                // attach the file. "removeMe" sends that marker as the value. An empty name or
                // "saved" sends nothing, so the server keeps whatever it has.
                if ("file".equals(curExtraFieldToSend.getType())) {

                    String filePath = fileHelper.getFieldInfo(curExtraFieldToSend.getId(), "filePath");
                    String fileName = fileHelper.getFieldInfo(curExtraFieldToSend.getId(), "cntFileName");

                    if (!"".equals(fileName) && !"removeMe".equals(fileName) && !"saved".equals(fileName) && !"".equals(filePath)) {

                        File newFile = new File(filePath, fileName);
                        if (newFile.exists()) {

                            ionRequestGEW.setMultipartFile("extrafield-" + curExtraFieldToSend.getId(), newFile);

                        } else {
                            pDialog.hide();
                            HyperLog.w(TAG, "ExtraField Attached not exist: " + filePath + " " + fileName);
                            Utils.showAlert(GvNewClientActivity.this, "ExtraField Attached not exist: " + filePath + " " + fileName);
                            // Stops the whole save because the request has not been sent yet. The
                            // user stays on the form with the alert.
                            return;
                        }
                    } else {
                        if ("removeMe".equals(fileName)) {
                            curFieldValue = "removeMe";
                        }
                    }

                } else if ("checkbox".equals(curExtraFieldToSend.getType())) {

                    // Checkbox values come from feedbackSelectedItems, which stores the
                    // comma-joined selection on the ExtraField rather than reading a view.
                    curFieldValue = curExtraFieldToSend.getValue();

                } else if ("radio".equals(curExtraFieldToSend.getType())) {

                    // Radio fields are read from the spinner inside child i of layoutExtraFields,
                    // which relies on list and child order matching.
                    View curChildExtraField = layoutExtraFields.getChildAt(i);
                    Spinner spinnerRadio = (Spinner) curChildExtraField.findViewById(R.id.extrafield_tofill);
                    curFieldValue = spinnerRadio.getSelectedItem().toString();

                } else {

                    View curChildExtraField = layoutExtraFields.getChildAt(i);
                    EditText curExtraFieldText = (EditText) curChildExtraField.findViewById(R.id.extrafield_tofill_value);
                    curFieldValue = curExtraFieldText.getText().toString();

                }

                // Empty values are left out entirely. Required-field checking therefore happens
                // earlier, in createClient.
                if (curFieldValue != null && !"".equals(curFieldValue)) {
                    ionRequestGEW.setMultipartParameter("extrafield-" + curExtraFieldToSend.getId(), curFieldValue);
                }
            }
        }


        ionRequestGEW.setMultipartContentType("multipart/form-data");

        ionRequestGEW.asJsonObject().setCallback(new FutureCallback<JsonObject>() {
            @Override
            public void onCompleted(Exception e, JsonObject result) {
                pDialog.hide();
                // An exception whose message is null is not reported here, and processing
                // continues with result.
                if (e != null && e.getMessage() != null) {
                    HyperLog.e(TAG, "autoUpload:  exception->" + e.getMessage());
                    Toast.makeText(GvNewClientActivity.this, getString(R.string.errorUpload), Toast.LENGTH_LONG).show();
                    return;
                }
                if (result != null) {
                    HyperLog.i(TAG, "newClient:extrafields:response: ->" + result.toString());
                    if (result.has("code")) {
                        try {
                            Gson gson = new Gson();
                            JsonObject json = gson.fromJson(result, JsonObject.class);
                            // "0" means the save succeeded. Temporary attachments and any captured
                            // photo file are deleted before the activity finishes.
                            if (json.get("code").getAsString().equals("0")) {


                                if (fileHelper != null) {
                                    fileHelper.deleteTempFiles();
                                }

                                if (!mCurrentPhotoPath.equals("")) {
                                    File fileToDelete = new File(mCurrentPhotoPath);
                                    fileToDelete.delete();
                                }
                                finish();

                            } else {

                                // This error names the missing field in "msg", which is
                                // substituted into the resource's _FIELD_ placeholder.
                                if (json.has("msg") && json.has("text") && json.get("text").getAsString().equals("WS_ExtraField_Not_Informed")) {
                                    Utils.showAlert(GvNewClientActivity.this, getString(R.string.WS_ExtraField_Not_Informed).replace("_FIELD_", json.get("msg").getAsString()));
                                } else {
                                    // Any other failure resolves "text" as a string-resource name.
                                    Utils.showAlert(GvNewClientActivity.this, getString(Utils.getStringIdentifier(getApplicationContext(), json.get("text").getAsString())));
                                }
                            }
                        } catch (Exception e1) {
                            //Si es llamada desde callback el objeto que sirve para genenar el contexto del AlertDialog, pude estar cerrado causando esta excepcion
                            if (!isFinishing()) {
                                HyperLog.e(TAG, "newClientsExtraFields:Exception:" + e1.getMessage());

                                Utils.showAlert(GvNewClientActivity.this, getString(Utils.getStringIdentifier(getApplicationContext(), "WS_Service_Error")));
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * Validates in a fixed order and stops at the first failure. The order is: required extra
     * fields (the helper returns "ok" or the missing field's name), name, ref, colour, a position
     * other than (0, 0), then network. Only then does it call sendClientWithExtFields. The radius
     * comes from parsing textRadio's label.
     */
    public void createClient() {

        String missingField = "ok";
        if (extraFieldsList.size() > 0) {
            missingField = ExtraFieldsUtils.missingRequiredExtraField(layoutExtraFields, extraFieldsList, fileHelper);
        }
        if (!"ok".equals(missingField)) {

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                }
            });
            builder.setMessage(getString(R.string.missing_req_field).replace("_FIELD_", missingField));
            AlertDialog dialog = builder.create();
            dialog.show();
        } else if (clientName.getText().toString().equals("")) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setPositiveButton(R.string.ok, (dialog, id) -> {
                //Ok
            });
            builder.setMessage(getString(R.string.name_required));
            AlertDialog dialog = builder.create();
            dialog.show();

        }else if (clientRef.getText().toString().equals("")) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setPositiveButton(R.string.ok, (dialog, id) -> {
                //Ok
            });
            builder.setMessage(getString(R.string.ref_required));
            AlertDialog dialog = builder.create();
            dialog.show();

        }else if (colourSelected == null || colourSelected.equals("")) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setPositiveButton(R.string.ok, (dialog, id) -> {
                //Ok
            });
            builder.setMessage(getString(R.string.colour_required));
            AlertDialog dialog = builder.create();
            dialog.show();

        } else if (lngSelected == 0 && latSelected == 0) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setPositiveButton(R.string.ok, (dialog, id) -> {
                //Ok
            });
            builder.setMessage(getString(R.string.map_required));
            AlertDialog dialog = builder.create();
            dialog.show();

        } else {
            if (Utils.isNetworkAvailable(this)) {
                // Objeto Cliente para editar

                if (idClient != null) {

                    // Edit mode chooses the image in order: a new bitmap's string, else imageMark
                    // when non-empty, else null. For example, a client loaded with a photo and
                    // left untouched resends imageMark. After the photo is removed, both are
                    // empty, so null is sent and becomes "deletePhoto". Groups are not sent.
                    sendClientWithExtFields(license, Constants.sp.getString(Constants.DEVICE_ID, null), clientName.getText().toString(), clientRef.getText().toString(), clientIf.getText().toString(), clientDesc.getText().toString(), clientPhone.getText().toString(), clientEmail.getText().toString(), latSelected, lngSelected, addressSelected, colourSelected, Integer.parseInt(textRadio.getText().toString()), imageUtils.BitMapToString(bitmap) != null ? imageUtils.BitMapToString(bitmap) : imageMark.equals("") ? null : imageMark, idClient, null);
                } else {
                    // Create mode sends only the new bitmap's string, or null, and includes the
                    // selected group ids.
                    sendClientWithExtFields(license, Constants.sp.getString(Constants.DEVICE_ID, null), clientName.getText().toString(), clientRef.getText().toString(), clientIf.getText().toString(), clientDesc.getText().toString(), clientPhone.getText().toString(), clientEmail.getText().toString(), latSelected, lngSelected, addressSelected, colourSelected, Integer.parseInt(textRadio.getText().toString()), imageUtils.BitMapToString(bitmap), null, arrGroupId);
                }

            } else {

                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setPositiveButton(R.string.ok, (dialog, id) -> {
                    //Ok
                });
                builder.setMessage(getString(R.string.no_internet));
                AlertDialog dialog = builder.create();
                dialog.show();

            }

        }
    }

    /**
     * A successful map result updates the coordinates, address and label. An empty address shows
     * the "unknown address" text. All other results follow the same request-code routing as
     * onRequestPermissionsResult.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        HyperLog.i(TAG, "parent:onActivityResult:requestCode:" + requestCode + "resultCode:" + resultCode);
        if (requestCode == POSITION_REQUEST && resultCode == RESULT_OK) {

            // The map returns "lat" and "lng", which are different keys from the
            // "selectedLat"/"selectedLon" it was launched with.
            lngSelected = data.getDoubleExtra("lng", 0);
            latSelected = data.getDoubleExtra("lat", 0);
            // addressSelected may become null when the extra is absent. sendClientWithExtFields
            // sends a null address as "".
            addressSelected = data.getStringExtra("address");
            if (data.hasExtra("address")) {
                String address = data.getStringExtra("address");
                if (!address.equalsIgnoreCase("")) {
                    textIsChanged.setText(address);
                } else {
                    textIsChanged.setText(R.string.unknown_address);
                }
            }
        } else {
            if (fileHelper != null && fileHelper.getReqPosition() <= requestCode) {
                fileHelper.onActivityResult(requestCode, resultCode, data);
            } else {
                imageUtils.onActivityResult(GvNewClientActivity.this, requestCode, resultCode, data);
            }
        }
    }

    /**
     * Shared by back and Up. The form counts as empty when name, description, ref, colour and
     * imageMark are all empty and at least one coordinate is zero. An empty form leaves at once
     * after deleting fileHelper's temporary files. Otherwise a confirmation appears, and
     * confirming deletes those files and any captured photo before leaving.
     */
    private void data_nosave() {

        if (clientName.getText().toString().equals("") && clientDesc.getText().toString().equals("") && clientRef.getText().toString().equals("") && colourSelected.equals("") && (lngSelected == 0 || latSelected == 0) && imageMark.equals("")) {

            if (fileHelper != null) {
                fileHelper.deleteTempFiles();
            }

            NavUtils.navigateUpFromSameTask(this);
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setPositiveButton(R.string.ok, (dialog, id) -> {

                //Delete tempFiles created from fileHelper
                if (fileHelper != null) {
                    fileHelper.deleteTempFiles();
                }

                if (!mCurrentPhotoPath.equals("")) {
                    File fileToDelete = new File(mCurrentPhotoPath);
                    fileToDelete.delete();
                }
                NavUtils.navigateUpFromSameTask(this);

            });
            builder.setNegativeButton(R.string.cancel, (dialog, id) -> {
                //ok
            });
            builder.setMessage(getString(R.string.no_save));
            AlertDialog dialog = builder.create();
            dialog.show();

        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consumes the back key so leaving always goes through the unsaved-data check.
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
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            // The create item starts validation and saving.
            case R.id.action_create:
                createClient();
                return true;
            // The Up arrow uses the same discard check as the back key.
            case android.R.id.home:
                data_nosave();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }


    /**
     * Checkbox-list callback for the field at indexField. It joins the choices with commas and no
     * spaces: ["A","B","C"] becomes "A,B,C", and an empty list becomes "". The value is shown in
     * the field's view and stored on the ExtraField, where the send loop reads it.
     */
    @Override
    public void feedbackSelectedItems(int indexField, List<String> datos) {
        View curChildExtraField = layoutExtraFields.getChildAt(indexField);
        TextView curExtraFieldText = (TextView) curChildExtraField.findViewById(R.id.extrafield_tofill_value);
        String curExtraFieldTextValue = "";
        int listSize = datos.size();
        for (int i = 0; i < listSize; i++) {
            curExtraFieldTextValue += datos.get(i) + (i < listSize - 1 ? "," : "");
        }
        curExtraFieldText.setText(curExtraFieldTextValue);
        extraFieldsList.get(indexField).setValue(curExtraFieldTextValue);

    }

    /**
     * Shows the attached image's file name under its extra field. The marker "removeMe" is shown
     * as blank. The path itself is read from fileHelper when sending.
     */
    @Override
    public void feedbackImageAttached(int indexField, String fileName, Bitmap newImgBm, Uri uri) {
        View curChildExtraField = layoutExtraFields.getChildAt(indexField);
        TextView curExtraFieldText = (TextView) curChildExtraField.findViewById(R.id.extrafield_tofill_value);
        HyperLog.i(TAG, "feedbackImageAttached:ImageSelected: " + fileName + " uri: " + uri);
        //TextArea para motrar filename
        curExtraFieldText.setVisibility(View.VISIBLE);
        curExtraFieldText.setText("removeMe".equals(fileName) ? "" : fileName);
    }

    /**
     * Same display rule as for images: the name is shown, and "removeMe" clears the label.
     */
    @Override
    public void feedbackFileAttached(int indexField, String fileName, Uri uri) {
        View curChildExtraField = layoutExtraFields.getChildAt(indexField);
        TextView curExtraFieldText = (TextView) curChildExtraField.findViewById(R.id.extrafield_tofill_value);
        HyperLog.i(TAG, "feedbackFileAttached:FileSelected: " + fileName + " uri: " + uri);
        //TextArea para motrar filename
        curExtraFieldText.setVisibility(View.VISIBLE);
        curExtraFieldText.setText("removeMe".equals(fileName) ? "" : fileName);
    }

    /**
     * Spinner adapter over the shared arrColour list. It renders each Colour's display name and an
     * icon looked up from its key. getItem returns a Colour, which onItemSelected relies on when
     * it casts.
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
            // Return the size of the underlying  data set.
            // ListView requires this to know the number of items in data set.
            return arrColour.size();
        }

        @Override
        public Colour getItem(int position) {
            // Return the data item at `position` in the data set.
            // ListView requires this to know the data item at `position`
            // getItem is also used to obtain the data item that is auto-bound
            // to support the Spinner's item click listener.
            return arrColour.get(position);
        }

        @Override
        public long getItemId(int i) {
            // Every row reports id 0. Selection handling uses positions and items, not ids.
            return 0;
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {

                convertView = getLayoutInflater().inflate(R.layout.item_color, null);
            }
            TextView n = (TextView) convertView.findViewById(R.id.text_color);
            n.setText(arrColour.get(position).getName());
            LinearLayout llGeneral = (LinearLayout) convertView.findViewById(R.id.layout_icon);
            if (position == 0) {
                llGeneral.setVisibility(View.GONE);
            } else {
                llGeneral.setVisibility(View.VISIBLE);
            }
            ImageView img = (ImageView) convertView.findViewById(R.id.icon_color);
            int iconColor = Utils.setColorIcon(arrColour.get(position).getHex());
            // Utils.setColorIcon returns 0 when it has no drawable for the key, and the background
            // is then left untouched.
            if (iconColor != 0) {
                // setBackground only exists from API 16, so older devices use the deprecated
                // setBackgroundDrawable.
                if (Build.VERSION.SDK_INT < 16) {
                    img.setBackgroundDrawable(getResources().getDrawable(iconColor));
                } else {
                    img.setBackground(getResources().getDrawable(iconColor));
                }
            }
            return convertView;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {

                convertView = getLayoutInflater().inflate(R.layout.item_color, null);
            }
            TextView n = (TextView) convertView.findViewById(R.id.text_color);
            n.setText(arrColour.get(position).getName());
            ImageView img = (ImageView) convertView.findViewById(R.id.icon_color);
            int iconColor = Utils.setColorIcon(arrColour.get(position).getHex());
            if (iconColor != 0) {
                if (Build.VERSION.SDK_INT < 16) {
                    img.setBackgroundDrawable(getResources().getDrawable(iconColor));
                } else {
                    img.setBackground(getResources().getDrawable(iconColor));
                }
            }
            return convertView;
        }
    }
}
