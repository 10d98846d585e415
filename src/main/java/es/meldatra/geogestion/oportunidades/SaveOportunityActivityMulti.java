/*
 * Lets the user create a sales opportunity for a client, or edit an existing one when the
 * launching intent carries an opId, and posts it to a JSON web service through Volley. onCreate
 * binds the form and builds the status list, either from a JSON array stored in preferences or
 * from a fixed default set. It then requests the product catalogue for the autocomplete and, for
 * an existing opId, loads the last saved record and fills the form with it. Products and status
 * are picked through two dialog fragments that report back via sendData and sendData_status, while
 * two text watchers keep the total field in step with price and quantity. A LocationProvider fills
 * currentLocation with one fix per start, and the create menu action validates the form before
 * calling updateOportunity or saveOportunity, which set RESULT_OK and finish when the server
 * answers code "0".
 */
package es.meldatra.geogestion.oportunidades;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.hypertrack.hyperlog.HyperLog;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import es.talbetro.mycompany.R;
import es.meldatra.geogestion.entity.Product;
import es.meldatra.geogestion.entity.Status;
import es.meldatra.geogestion.location.LocationProvider;
import es.meldatra.geogestion.utils.Constants;
import es.meldatra.geogestion.utils.TypefaceSpan;
import es.meldatra.geogestion.utils.Utils;
import es.meldatra.geogestion.ws.MySingleton;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as its own location callback (handleNewLocation, handleError) and as the listener for the
 * two picker fragments, which deliver their choices through sendData and sendData_status;
 * showAlert is overridden with an empty body.
 */
public class SaveOportunityActivityMulti extends AppCompatActivity implements LocationProvider.Callback, ListProductsFragment.LisProductsListener, ListSingleStatusFragment.ListStatusListener {

    /**
     * Single tag for every HyperLog and Log line written by this screen, including the request
     * parameters and the raw responses.
     */
    protected static final String TAG = "SaveOportunityActivity";
    /**
     * Non-null only when the intent carried an "opId" extra; it then triggers getOportunity in
     * onCreate and makes createOportunity send an update instead of a new record.
     */
    private String opId;
    /**
     * Taken from the "date" extra and left at 0 when absent; it is forwarded unchanged as the
     * "date" field of both save requests.
     */
    private int date;
    /**
     * Client the new opportunity belongs to; only saveOportunity sends it, while the update
     * request identifies the record by opId instead.
     */
    private String clientId;
    /**
     * Status choices: index 0 is a placeholder with a null value and progress -1, followed by the
     * entries read from preferences or the seven defaults built in onCreate.
     */
    private ArrayList<Status> statusArr = new ArrayList();
    /**
     * Catalogue filled by getProducts and handed to OpProductAdapter for the autocomplete; entries
     * are appended and never removed in this class.
     */
    private ArrayList<Product> productArr = new ArrayList();
    private EditText opPrice;
    private EditText opQuantity;
    private EditText opTotal;
    private EditText opResponsable;
    private EditText opComment;
    private EditText opNextTs;
    private ImageView delete_date;
    private EditText opArea;
    private Spinner opStatusSpinner;
    /**
     * Optional success percentage typed as free text; createOportunity accepts only a non-empty,
     * all-digit value of at most 100 and otherwise leaves the field out of the request.
     */
    private EditText success_rate;

    /**
     * Next-contact date in the format the web service expects, sent as "next_ts"; the empty string
     * means no date. The date picker and getOportunity fill it and the delete button resets it,
     * always together with the visible opNextTs text.
     */
    private String nextTsDateSelected = "";

    private int positionSpinner = 0;

    //listado de productos con id y nombre de cada uno
    private ArrayList<String> listadoProductId;
    /**
     * Filled only by sendData, together with listadoProductId, with one entry per chosen product
     * at the same index; both are sent as the product arrays of a new opportunity and stay null
     * until the products fragment reports a selection.
     */
    private ArrayList<String> listadoProductName;


    /**
     * Product whose minimum price the text watchers check; it is set by the autocomplete click or
     * rebuilt from the server record in getOportunity, and its id and name are read on the update
     * path.
     */
    private Product selectedProduct;
    /**
     * Null until a status arrives from the status fragment or from getOportunity; validateStatus
     * treats null as no status chosen and blocks saving.
     */
    private Status selectedStatus;

    private LocationProvider mLocationProvider;
    /**
     * Starts at latitude and longitude 0 until handleNewLocation replaces it; createOportunity
     * reads 0,0 as no fix yet and refuses to save.
     */
    Location currentLocation = new Location("current");

    private AutoCompleteTextView opProductAutoComplete;

    private OpProductAdapter productAdapter;
    private OpStatusAdapter statusAdapter;
    private LinearLayout llProducts;
    private TextView opProducts;
    private LinearLayout llStatus;
    private TextView opStatus;

    /**
     * Holds the status value loaded from the server for an existing opportunity and is reset to
     * null in onCreate for each new screen.
     */
    private String validateStatusChange;


    //Evento al seleccionar un producto del autocompletar
    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        // Copies name, id, minimum price and list price into a fresh Product instead of keeping
        // the adapter's object, then writes the list price into the price field. That setText
        // fires textWatcherPrice, so the total and the minimum-price check are recomputed at once.
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            selectedProduct = new Product();
            selectedProduct.setName(((Product) parent.getItemAtPosition(position)).getName());
            selectedProduct.setProductId(((Product) parent.getItemAtPosition(position)).getProductId());
            selectedProduct.setMinPrice(((Product) parent.getItemAtPosition(position)).getMinPrice());
            selectedProduct.setPrice(((Product) parent.getItemAtPosition(position)).getPrice());
            //Se settea el precio en el editext
            opPrice.setText(((Product) parent.getItemAtPosition(position)).getPrice());

        }
    };

    /**
     * Recomputes the read-only total whenever the price text changes. Example: price "12.5" and
     * quantity "4" give 4 * 12.5 = 50.0, shown as "50.00". If the chosen product's minimum is 15,
     * the total is then replaced by the minimum-price message showing "15.00".
     */
    private TextWatcher textWatcherPrice = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (Utils.validatDouble(s.toString()) > 0) {
                if (Utils.validateInteger(opQuantity.getText().toString()) > 0) {
                    // Quantity is read as an integer and price as a double; Locale.US keeps a dot
                    // as the decimal separator in the shown total.
                    double pricemin = Utils.validateInteger(opQuantity.getText().toString()) * (Utils.validatDouble(s.toString()));
                    opTotal.setText((String.format(Locale.US, "%.2f", pricemin)));
                } else {
                    opTotal.setText(R.string.invalid_quantity);
                }
                // This check runs after the total was written, so a missing product or a price
                // under the minimum overwrites the computed figure within the same call.
                if (selectedProduct != null) {
                    if ((Utils.validatDouble(s.toString()) < Utils.validatDouble(selectedProduct.getMinPrice()))) {
                        double realmin = Utils.validatDouble(selectedProduct.getMinPrice());
                        opTotal.setText(getString(R.string.min_price_message) + ": " + String.format(Locale.US, "%.2f", realmin));
                    }
                } else {
                    opTotal.setText(getString(R.string.empty_product));
                }
            } else {
                // Any price that does not come out above zero, including empty text, shows a total
                // of "0" and skips the product checks.
                opTotal.setText("0");
            }
        }

        @Override
        public void afterTextChanged(Editable s) {


        }
    };
    /**
     * Counterpart of textWatcherPrice for the quantity field. Here the minimum-price check is made
     * before the total is written, so only one of the two texts is set per change.
     */
    private TextWatcher textWatcherQuantity = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

            if (Utils.validateInteger(s.toString()) > 0) {
                if (Utils.validatDouble(opPrice.getText().toString()) > 0) {
                    // Integer.parseInt is reached only after validateInteger returned a positive
                    // value for the same text. Example: quantity "3" with price "9.99" gives
                    // 29.97.
                    double pricemin = (Utils.validatDouble(opPrice.getText().toString()) * Integer.parseInt(s.toString()));
                    if (selectedProduct != null) {
                        if ((Utils.validatDouble(opPrice.getText().toString()) < Utils.validatDouble(selectedProduct.getMinPrice()))) {
                            double realmin = Utils.validatDouble(selectedProduct.getMinPrice());
                            opTotal.setText(getString(R.string.min_price_message) + ": " + String.format("%.2f", realmin));
                        } else {
                            opTotal.setText((String.format(Locale.US, "%.2f", pricemin)));
                        }
                    } else {
                        opTotal.setText(getString(R.string.empty_product));
                    }
                } else {
                    opTotal.setText("0");
                }
            } else {
                // A quantity that is not positive shows the invalid-quantity message whatever the
                // price is.
                opTotal.setText(R.string.invalid_quantity);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_save_oportunity_multi);


        // The title is wrapped in a span that applies a custom font file to its whole length
        // before it is set on the action bar.
        SpannableString spannableString = new SpannableString(getString(R.string.op_new));
        spannableString.setSpan(new TypefaceSpan(this, "Telefonica-Regular.otf"), 0, spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        getSupportActionBar().setIcon(new ColorDrawable(getResources().getColor(android.R.color.transparent)));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(spannableString);

        // The same manager and fragment instances are captured by the two click listeners below,
        // so each picker is created once per activity.
        FragmentManager manager = getSupportFragmentManager();

        //Lista productos
        final ListProductsFragment productsFrag = new ListProductsFragment();

        //Lista Status
        final ListSingleStatusFragment statusFrag = new ListSingleStatusFragment();

        opProductAutoComplete = (AutoCompleteTextView) findViewById(R.id.op_product);

        opPrice = (EditText) findViewById(R.id.op_price);
        opQuantity = (EditText) findViewById(R.id.op_quantity);
        opTotal = (EditText) findViewById(R.id.op_total);
        opResponsable = (EditText) findViewById(R.id.op_responsable);
        opComment = (EditText) findViewById(R.id.op_comment);
        opNextTs = (EditText) findViewById(R.id.op_next_ts);
        delete_date = (ImageView) findViewById(R.id.delete_date);
        opArea = (EditText) findViewById(R.id.op_area);

        llProducts = (LinearLayout) findViewById(R.id.ll_products);
        llStatus = (LinearLayout) findViewById(R.id.ll_status);

        opProducts = (TextView) findViewById(R.id.txt_products_list);

        //Campo success_rate
        success_rate = (EditText) findViewById(R.id.success_rate);

        opStatus = (TextView) findViewById(R.id.txt_status_list);
        validateStatusChange = null;

        // Each extra is read only when present, so opId and clientId stay null and date stays 0
        // for a launch without them.
        if (getIntent().hasExtra("opId")) {
            opId = getIntent().getStringExtra("opId");
        }
        if (getIntent().hasExtra("date")) {
            date = getIntent().getIntExtra("date", 0);
        }
        if (getIntent().hasExtra("clientId")) {
            clientId = getIntent().getStringExtra("clientId");
        }
        // Stored in shared static fields before the preference reads below and before the license
        // and device-id lookups used for every request.
        Constants.appContext = getApplicationContext();
        Constants.sp = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        //al hacer click sobre el campo nextTSOp se despliega el datepicker
        opNextTs.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // opNextTs is made non-focusable further down, so a tap opens the picker instead
                // of the keyboard and the date can only come from the dialog.
                showDatePickerDialog();
            }
        });

        //Boton para eliminar la fecha seleccionada
        delete_date.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // Clears both the shown date and the value sent as next_ts, so the next save
                // carries an empty next_ts.
                opNextTs.setText(null);
                nextTsDateSelected = "";
            }
        });

        // Suggestions start after a single typed character.
        opProductAutoComplete.setThreshold(1);
        opProductAutoComplete.setOnItemClickListener(onItemClickListener);

        //Al hacer click sobre la lista de productos
        llProducts.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isAdded guards against adding the same fragment instance a second time on
                // repeated taps; showNow commits at once, so the check sees the result of the
                // previous tap.
                if (!productsFrag.isAdded()) productsFrag.showNow(manager, "ListProductsFragment");
            }
        });

        //Al hacer click sobre la lista de status
        llStatus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same guard for the status picker, which is shown under the same tag string as
                // the products picker.
                if (!statusFrag.isAdded()) statusFrag.showNow(manager, "ListProductsFragment");
            }
        });


        // The watchers are attached before any setText from getOportunity, so loading an existing
        // record also runs them.
        opPrice.addTextChangedListener(textWatcherPrice);
        opQuantity.addTextChangedListener(textWatcherQuantity);
        // The total is display-only: it is written by the watchers and by getOportunity but cannot
        // be focused or edited.
        opTotal.setFocusable(false);
        opTotal.setClickable(false);
        opTotal.setLongClickable(false);


        // Placeholder entry with a null value and progress -1, always added before the real
        // statuses.
        statusArr.add(new Status(null, getString(R.string.pick_status), -1, null));

        //Cargamos las constantes para los status
        HyperLog.i(TAG, "ARRAY_STATUS_OPORTUNITY: " + Utils.getStringPrefs("arrStatusOportunity", null));

        // The preference holds a JSON array of objects with "key", "text" and "progress". Entries
        // missing key or text are skipped, and progress is stored both as an int and as a string.
        if (!Utils.getStringPrefs("arrStatusOportunity", "").isEmpty()) {

            try {
                JSONArray jsonArrayStatus = new JSONArray(Utils.getStringPrefs("arrStatusOportunity", ""));

                for (int i = 0; i < jsonArrayStatus.length(); i++) {

                    JSONObject jsonObjectStatus = jsonArrayStatus.getJSONObject(i);
                    if (!jsonObjectStatus.isNull("key") && !jsonObjectStatus.isNull("text")) {
                        Status status = new Status();
                        status.setVal(jsonObjectStatus.getString("key"));
                        status.setDesc(jsonObjectStatus.getString("text"));
                        status.setValoration(jsonObjectStatus.getInt("progress"));
                        status.setRangeValoration(jsonObjectStatus.getString("progress"));
                        statusArr.add(status);
                    }
                }

            } catch (Exception e) {
                // On a parse failure the entries added before the bad one are kept and an error
                // alert is shown; no default statuses are added in that case.
                HyperLog.i(TAG, "Exception:ARRAY_STATUS_OPORTUNITY:" + e.getMessage());
                Utils.showAlert(this, getString(R.string.error_data));
            }
        } else {
            // Fallback set used only when the preference is empty. Each status carries its
            // progress both as an int and as a string, from 0 for Rejected up to 100 for
            // Installed.
            statusArr.add(new Status("Rejected", getString(R.string.rejected), 0, "0"));
            statusArr.add(new Status("Review", getString(R.string.review), 10, "10"));
            statusArr.add(new Status("Pending", getString(R.string.pending_off), 25, "25"));
            statusArr.add(new Status("Dealing", getString(R.string.dealing), 50, "50"));
            statusArr.add(new Status("VerbalAccept", getString(R.string.verbal_accept), 75, "75"));
            statusArr.add(new Status("Accepted", getString(R.string.op_accepted), 90, "90"));
            statusArr.add(new Status("Installed", getString(R.string.installed), 100, "100"));
        }

        HyperLog.i(TAG, "Status: " + statusArr);
        HyperLog.i(TAG, "StatusConstans: " + Utils.getStringPrefs("arrStatusOportunity", null));


        opNextTs.setFocusable(false);
        opNextTs.setClickable(true);
        opNextTs.setLongClickable(false);


        // The catalogue is requested on every start of the screen, whether the opportunity is new
        // or existing.
        if (Utils.isNetworkAvailable(this)) {
            getProducts(Constants.sp.getString("license", null), Constants.sp.getString(Constants.DEVICE_ID, null));
        } else {
            Utils.showAlert(this, getString(R.string.no_internet));
            // finish() does not leave onCreate, so the opId branch and the LocationProvider
            // creation below still run after this.
            setResult(RESULT_CANCELED);
            finish();
        }
        // Si no es una oportunidad nueva, cargamos sus datos
        if (opId != null) {
            // Comprobamos que exista una conexion de red
            if (Utils.isNetworkAvailable(this)) {
                // Realizamos la peticion al WS
                getOportunity(Constants.sp.getString("license", null), Constants.sp.getString(Constants.DEVICE_ID, null), opId);
            } else {
                // For an existing opportunity the form is filled from the server; with no network
                // the screen is cancelled the same way as above.
                Utils.showAlert(this, getString(R.string.no_internet));
                setResult(RESULT_CANCELED);
                finish();
            }
        }

        // create class object
        mLocationProvider = new LocationProvider(this, this);
    }

    // Location
    @Override
    public void onStart() {
        // mLocationProvider is created at the end of onCreate, which always runs before onStart;
        // starting it here asks for a new fix each time the screen becomes visible.
        super.onStart();
        // connect your location provider when Activity start
        mLocationProvider.start();

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Stopping here and in onDestroy, besides after the first fix, keeps the provider from
        // delivering locations while the screen is hidden.
        mLocationProvider.stop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mLocationProvider.stop();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            // Request code 15 is the one createOportunity uses; grantResults[0] is the
            // fine-location result because fine location is first in the requested array.
            case 15:
                // On grant the provider is restarted so a fix can arrive; the user must press
                // create again, because nothing is saved automatically.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // success!
                    mLocationProvider.start();
                } else if (grantResults.length > 0 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                        && !shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION)) {
                    // A denial after which the system offers no rationale sends the user to the
                    // settings alert; an empty result array does nothing.
                    Utils.showSettingsAlert(SaveOportunityActivityMulti.this, getString(R.string.no_location_create_oprt));
                }
                break;
        }
    }
    // LocationProvider Handlers
    @Override
    public void handleNewLocation(Location location) {
        // Keeps the first fix and stops the provider, so one location is taken per onStart; a
        // later save uses this fix even if the device has moved since.
        currentLocation = location;
        mLocationProvider.stop();

    }


    public void handleError(String msg) {
        // Shows the provider's message prefixed with a fixed error text; currentLocation stays as
        // it was.
        Utils.showAlert(this, "Error Google Play services:" + msg);
    }

    /**
     * Sends op "updateHistCrm" for the record in opId with a single product id and name. Latitude
     * and longitude are read from currentLocation at call time. A reply with code "0" sets
     * RESULT_OK and closes the screen; any other code shows the server's "text", used as a string
     * resource name.
     */
    public void updateOportunity(String id, String client, final String opId, final int date, final String productid, final String product, final double price, final double quantity, final double total,
                                 final String status, final String assessment, final String responsable, final String area, final String comment, final String next_ts, final int success_rate) {
        // Inicializamos la peticion jSON con los argumentos pasados al metodo
        HashMap<String, Object> map = new HashMap<>();
        map.put("op", "updateHistCrm");
        map.put("serial", id);
        map.put("imei", client);
        map.put("opId", opId);
        map.put("date", date);
        map.put("productId", productid);
        map.put("productName", product);
        map.put("lat", currentLocation.getLatitude());
        map.put("lon", currentLocation.getLongitude());
        map.put("price", price);
        map.put("quantity", quantity);
        map.put("total", total);
        map.put("status", status);
        map.put("assessment", assessment);
        map.put("responsable", responsable);
        map.put("area", area);
        map.put("comment", comment);
        map.put("next_ts", next_ts);
        // -1 marks that no rate was entered; the field is then left out of the request rather than
        // sent as -1.
        if (success_rate != -1) {
            map.put("success_rate", success_rate);
        }
        HyperLog.i(TAG, "parametros:" + map);

        // Each request shows its own progress dialog, which is hidden in both the success listener
        // and the error listener.
        final ProgressDialog progress = new ProgressDialog(this);
        progress.setMessage(getString(R.string.wait));
        progress.show();
        // The base address comes from the "URL_WS" preference, with a built-in default. Every
        // request in this class posts to the same controller path, and its op field chooses the
        // server action.
        JsonObjectRequest jsObjRequest = new JsonObjectRequest(
                Request.Method.POST,
                Utils.getStringPrefs("URL_WS", "https://ws.server.example:9009") + "/mobileController.m2m",
                new JSONObject(map),
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        progress.hide();
                        try {
                            HyperLog.i(TAG, "response:" + response);

                            if (response.getString("code").equals("0")) {
                                setResult(RESULT_OK);
                                finish();
                            } else {
                                // The server's text is looked up as a string resource name, so the
                                // alert shows the localised message for that key.
                                Utils.showAlert(SaveOportunityActivityMulti.this, getString(Utils.getStringIdentifier(getApplicationContext(), response.getString("text"))));
                            }
                        } catch (Exception e) {
                            // Alerts are skipped once the activity is finishing, because the
                            // response can arrive after the user has left.
                            if (!isFinishing()) {
                                HyperLog.e(TAG, "Exception:updateHistCrm:" + e.getMessage());
                                Utils.showAlert(SaveOportunityActivityMulti.this, getString(Utils.getStringIdentifier(getApplicationContext(), "WS_Service_Error")));
                            }
                        }
                    }

                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                progress.hide();
                if (!isFinishing()) {
                    HyperLog.e(TAG, "VolleyError:updateHistCrm:" + error.getMessage());
                    Utils.showAlert(SaveOportunityActivityMulti.this, getString(Utils.getStringIdentifier(getApplicationContext(), "Volley_Error")));
                }
            }
        });

        // Access the RequestQueue through your singleton class.
        MySingleton.getInstance(getApplicationContext()).addToRequestQueue(jsObjRequest);
    }

    /**
     * Creates a new opportunity with op "saveHistCrmArr". Unlike the update, it sends clientId and
     * the product ids and names as lists, which new JSONObject(map) turns into JSON arrays. On
     * code "0" it also shows a short confirmation toast before closing with RESULT_OK.
     */
    public void saveOportunity(String id, String client, String clientId, final int date, final ArrayList<String> productid, final ArrayList<String> product, final double price, final double quantity, final double total,
                               final String status, final String assessment, final String responsable, final String area, final String comment, final String next_ts, final int success_rate) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("op", "saveHistCrmArr");
        map.put("serial", id);
        map.put("clientId", clientId);
        map.put("imei", client);
        map.put("date", date);
        map.put("productId", productid); //array de productos Ids
        map.put("productName", product); //array de nombres de productos
        map.put("lat", currentLocation.getLatitude());
        map.put("lon", currentLocation.getLongitude());
        map.put("price", price);
        map.put("quantity", quantity);
        map.put("total", total);
        map.put("status", status);
        map.put("assessment", assessment);
        map.put("responsable", responsable);
        map.put("area", area);
        map.put("comment", comment);
        map.put("next_ts", next_ts);
        if (success_rate != -1) {
            map.put("success_rate", success_rate);
        }

        HyperLog.i(TAG, "parametros:" + map);
        final ProgressDialog progress = new ProgressDialog(this);
        progress.setMessage(getString(R.string.wait));
        progress.show();
        JsonObjectRequest jsObjRequest = new JsonObjectRequest(
                Request.Method.POST, Utils.getStringPrefs("URL_WS", "https://ws.server.example:9009") + "/mobileController.m2m", new JSONObject(map), new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                progress.hide();
                try {
                    HyperLog.i(TAG, "response:" + response);

                    if (response.getString("code").equals("0")) {
                        Toast.makeText(SaveOportunityActivityMulti.this, "Oportunidad Creada Correctamente", Toast.LENGTH_SHORT).show();
                        setResult(RESULT_OK);
                        finish();
                    } else {
                        Utils.showAlert(SaveOportunityActivityMulti.this, getString(Utils.getStringIdentifier(getApplicationContext(), response.getString("text"))));
                    }
                } catch (Exception e) {
                    if (!isFinishing()) {
                        HyperLog.e(TAG, "Exception:saveOportunity:" + e.getMessage());
                        Utils.showAlert(SaveOportunityActivityMulti.this, getString(Utils.getStringIdentifier(getApplicationContext(), "WS_Service_Error")));
                    }
                }
            }

        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                progress.hide();
                if (!isFinishing()) {
                    HyperLog.e(TAG, "VolleyError:SaveOportunity:" + error.getMessage());
                    Utils.showAlert(SaveOportunityActivityMulti.this, getString(Utils.getStringIdentifier(getApplicationContext(), "Volley_Error")));
                }
            }
        });

        // Access the RequestQueue through your singleton class.
        MySingleton.getInstance(getApplicationContext()).addToRequestQueue(jsObjRequest);
    }


    /**
     * Loads the catalogue with op "getProducts", and each entry of "data" becomes a Product. Its
     * "price" value is turned into text and parsed again, so it works whether the server sends a
     * nested object or a JSON string; it provides "pvp" as the list price and "min" as the
     * minimum. An empty array clears the autocomplete adapter.
     */
    public void getProducts(String id, String client) {
        //Armamos el hash con su correspondiente parametro
        HashMap<String, String> map = new HashMap<>();
        map.put("op", "getProducts");
        map.put("serial", id);
        map.put("imei", client);
        //Mostramos por el log los parametros enviados
        HyperLog.i(TAG, "parametros:" + map);
        //Pantalla progress mientras se recibe la respuesta desde el servidor
        final ProgressDialog progress = new ProgressDialog(this);
        progress.setMessage(getString(R.string.wait));
        progress.show();
        JsonObjectRequest jsObjRequest = new JsonObjectRequest(
                Request.Method.POST,
                Utils.getStringPrefs("URL_WS", "https://ws.server.example:9009") + "/mobileController.m2m",
                new JSONObject(map),
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        progress.hide();
                        try {

                            HyperLog.i(TAG, "response:" + response);

                            if (response.getString("code").equals("0")) {


                                // A missing field such as "data", "ref" or the price's "min"
                                // throws, which lands in the catch below: products read before it
                                // stay in productArr, but no adapter is set.
                                JSONArray array = (JSONArray) response.get("data");
                                if (array != null && array.length() > 0) {

                                    Product product;
                                    for (int i = 0; i < array.length(); i++) {
                                        JSONObject productJson = (JSONObject) array.get(i);

                                        product = new Product();
                                        product.setProductId(productJson.get("_id").toString());
                                        product.setDescription(productJson.get("description").toString());
                                        product.setName(productJson.get("name").toString());

                                        JSONObject priceJson = new JSONObject(productJson.get("price").toString());
                                        product.setPrice(priceJson.get("pvp").toString());
                                        product.setMinPrice(priceJson.get("min").toString());

                                        product.setRef(productJson.get("ref").toString());

                                        // productArr is not cleared first, so a second call would
                                        // append the catalogue again; onCreate makes one call.
                                        productArr.add(product);
                                    }
                                    productAdapter = new OpProductAdapter(SaveOportunityActivityMulti.this, productArr);
                                    opProductAutoComplete.setAdapter(productAdapter);
                                } else {
                                    opProductAutoComplete.setAdapter(null);
                                }
                            } else {
                                Utils.showAlert(SaveOportunityActivityMulti.this, getString(Utils.getStringIdentifier(getApplicationContext(), response.getString("text"))));
                            }
                        } catch (Exception e) {
                            if (!isFinishing()) {
                                HyperLog.e(TAG, "Exception:getProducts:" + e.getMessage());
                                Utils.showAlert(SaveOportunityActivityMulti.this, getString(Utils.getStringIdentifier(getApplicationContext(), "WS_Service_Error")));
                            }
                        }
                    }

                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                progress.hide();
                if (!isFinishing()) {
                    HyperLog.e(TAG, "VollerError:getProducts:" + error.getMessage());
                    Utils.showAlert(SaveOportunityActivityMulti.this, getString(Utils.getStringIdentifier(getApplicationContext(), "Volley_Error")));
                }
            }
        });

        // Access the RequestQueue through your singleton class.
        MySingleton.getInstance(getApplicationContext()).addToRequestQueue(jsObjRequest);
    }

    /**
     * Loads the saved opportunity with op "getHistCrm". success_rate and assessment are read from
     * "details", and the other fields from its "last" object, which is parsed from its string
     * form. When a product name is present, the product autocomplete and the product list are
     * disabled, so the update keeps a single product.
     */
    public void getOportunity(String id, String client, final String opId) {

        HashMap<String, String> map = new HashMap<>();
        map.put("op", "getHistCrm");
        map.put("serial", id);
        map.put("imei", client);
        map.put("opId", opId);

        HyperLog.i(TAG, "parametros:" + map);

        final ProgressDialog progress = new ProgressDialog(this);
        progress.setMessage(getString(R.string.wait));
        progress.show();
        JsonObjectRequest jsObjRequest = new JsonObjectRequest(
                Request.Method.POST,
                Utils.getStringPrefs("URL_WS", "https://ws.server.example:9009") + "/mobileController.m2m",
                new JSONObject(map),
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        progress.hide();
                        try {
                            HyperLog.i(TAG, "response:" + response);

                            if (response.getString("code").equals("0")) {
                                // Both are replaced with fresh objects before any field is read,
                                // so after a successful reply selectedStatus is non-null even when
                                // "status" is missing, and validateStatus lets the save proceed.
                                selectedProduct = new Product();
                                selectedStatus = new Status();
                                JSONObject jsonObject = (JSONObject) response.get("details");

                                //Se settea el valor del campo success

                                if (jsonObject.has("success_rate") && !jsonObject.isNull("success_rate")) {
                                    success_rate.setText(jsonObject.get("success_rate").toString());
                                }

                                JSONObject mainObject = new JSONObject(jsonObject.get("last").toString());

                                if (mainObject.has("total")) {
                                    // Setting quantity and price below fires the text watchers,
                                    // and the price watcher writes the total in every branch. So
                                    // when "price" is present, the shown total is recomputed from
                                    // quantity and price rather than kept from the server.
                                    opTotal.setText(mainObject.get("total").toString());
                                }
                                if (mainObject.has("q")) {
                                    opQuantity.setText(mainObject.get("q").toString());
                                }
                                if (mainObject.has("price")) {
                                    opPrice.setText(mainObject.get("price").toString());
                                    selectedProduct.setPrice(mainObject.get("price").toString());
                                }
                                if (mainObject.has("productName")) {
                                    opProductAutoComplete.setText(mainObject.get("productName").toString());
                                    opProducts.setText(mainObject.get("productName").toString());
                                    selectedProduct.setName(mainObject.get("productName").toString());
                                    opProductAutoComplete.setEnabled(false);
                                    llProducts.setEnabled(false);
                                }
                                if (mainObject.has("product_id")) {
                                    selectedProduct.setProductId(mainObject.get("product_id").toString());
                                }
                                if (mainObject.has("comment") && mainObject.get("comment").toString() != null) {
                                    opComment.setText(mainObject.get("comment").toString());
                                }
                                if (mainObject.has("status")) {
                                    // The raw status key is kept in selectedStatus and
                                    // validateStatusChange, while validateStatusText turns it into
                                    // the shown label.
                                    selectedStatus.setVal(mainObject.get("status").toString());
                                    validateStatusChange = mainObject.get("status").toString();
                                    validateStatusText(mainObject.get("status").toString());
                                    HyperLog.i(TAG, "onResponse: validatestatus->" + validateStatusChange);
                                    HyperLog.i(TAG, "onResponse: selectedstatus->" + selectedStatus.getVal());

                                }
                                if (jsonObject.has("assessment")) {
                                    // The assessment sent on update comes from this field of
                                    // details, not from the status's progress, until the status
                                    // picker replaces selectedStatus.
                                    selectedStatus.setRangeValoration(jsonObject.get("assessment").toString());
                                }
                                if (mainObject.has("responsable")) {
                                    opResponsable.setText(mainObject.get("responsable").toString());
                                }

                                if (mainObject.has("area")) {
                                    opArea.setText(mainObject.get("area").toString());
                                }

                                if (mainObject.has("next_ts")) {

                                    // Only a value that validateInteger does not turn into -1 is
                                    // treated as a timestamp; it becomes the shown date, and the
                                    // same date is converted back to the service format for
                                    // next_ts.
                                    if (Utils.validateInteger(mainObject.get("next_ts").toString()) != -1) {
                                        String date = Utils.getDateFromTimestamp(Integer.parseInt(mainObject.get("next_ts").toString()));
                                        opNextTs.setText(date);
                                        nextTsDateSelected = "" + Utils.getFormatWSDate(date);
                                    }
                                }
                            } else {
                                // Creamos el constructor de la pantalla de dialogo
                                AlertDialog.Builder oportunityBuilder = new AlertDialog.Builder(SaveOportunityActivityMulti.this);
                                // Establecemos el callback de la pantalla de dialogo al pulsar el botón positivo
                                oportunityBuilder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int id) {
                                        // OK goes through onBackPressed, so the user is asked once
                                        // more before the screen closes.
                                        onBackPressed();
                                    }
                                });
                                oportunityBuilder.setMessage(getString(R.string.no_oportunities));
                                AlertDialog dialog = oportunityBuilder.create();
                                dialog.show();
                            }
                        } catch (Exception e) {
                            if (!isFinishing()) {
                                HyperLog.e(TAG, "Exception:getHistCrm:" + e.getMessage());
                                Utils.showAlert(SaveOportunityActivityMulti.this, getString(Utils.getStringIdentifier(SaveOportunityActivityMulti.this, "WS_Service_Error")));
                            }
                        }
                    }

                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                progress.hide();
                if (!isFinishing()) {
                    HyperLog.e(TAG, "VolleyError:getHistCrm" + error.getMessage());
                    Utils.showAlert(SaveOportunityActivityMulti.this, getString(Utils.getStringIdentifier(SaveOportunityActivityMulti.this, "Volley_Error")));
                }
            }
        });

        // Access the RequestQueue through your singleton class.
        MySingleton.getInstance(this).addToRequestQueue(jsObjRequest);
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        // The inflated menu provides action_create, which onOptionsItemSelected handles.
        getMenuInflater().inflate(R.menu.menu_new_oportunity, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Runs the save checks in order and stops with an alert at the first that fails. The rate is
     * parsed only from digit-only text: "80" gives 80, while "", "8.5" or "-3" give -1 and the
     * rate is omitted. Then a status value, product text, location permission on API 23+, a
     * non-zero location and a rate of at most 100 are required; for example, "150" is refused.
     */
    public void createOportunity() {


        int success = -1;
        if (!success_rate.getText().toString().isEmpty() && TextUtils.isDigitsOnly(success_rate.getText().toString())) {
            success = Integer.parseInt(success_rate.getText().toString());
            HyperLog.e(TAG, "success:" + success);
        } else {
            success = -1;
        }
        // Comprobamos que sean validos todos los datos
        if (selectedStatus.getVal() == null) {
            // onOptionsItemSelected calls this only with selectedStatus non-null; a status without
            // a value, such as the placeholder, still ends here.
            Utils.showAlert(this, getString(R.string.status_required));
        } else if (opProductAutoComplete.getText().toString().equals("")) {
            // Only the autocomplete text is checked; on the new path the products actually sent
            // are the lists filled by sendData.
            Utils.showAlert(SaveOportunityActivityMulti.this, getString(R.string.product_required));
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && (ContextCompat.checkSelfPermission(Constants.appContext, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED)) {
            if (shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION)) {
                Utils.showSettingsAlert(SaveOportunityActivityMulti.this, getString(R.string.no_location_create_oprt));
            } else {
                // Asks for fine and coarse location with code 15; the answer arrives in
                // onRequestPermissionsResult, and this save attempt ends here.
                requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, 15);
            }
        } else if ((currentLocation.getLongitude() == 0 && currentLocation.getLatitude() == 0)) {
            // 0,0 is the initial value of currentLocation, so this blocks saving until
            // handleNewLocation has delivered a fix.
            Utils.showAlert(SaveOportunityActivityMulti.this, getString(R.string.map_required));
        } else if (success > 100 && success != -1) {
            HyperLog.e(TAG, "success2:" + success);
            Utils.showAlert(SaveOportunityActivityMulti.this, getString(R.string.success_rate_validation));
        } else {

            if (Utils.isNetworkAvailable(this)) {

                // An existing opportunity is updated with the single selected product; a new one
                // is saved with the product lists from sendData.
                if (opId != null) {

                    // The update path parses the total text with Double.parseDouble and reads
                    // price and quantity with the Positive variants of the Utils helpers.
                    updateOportunity(Constants.sp.getString("license", null), Constants.sp.getString(Constants.DEVICE_ID, null), opId, date,
                            selectedProduct.getProductId(), selectedProduct.getName(), Utils.validatDoublePositive(opPrice.getText().toString()), Utils.validateIntegerPositive(opQuantity.getText().toString()),
                            Double.parseDouble(opTotal.getText().toString()), selectedStatus.getVal(), selectedStatus.getRangeValoration(), opResponsable.getText().toString(), opArea.getText().toString(),
                            opComment.getText().toString(), nextTsDateSelected, success);


                } else {
                    saveOportunity(Constants.sp.getString("license", null), Constants.sp.getString(Constants.DEVICE_ID, null), clientId, date,
                            listadoProductId, listadoProductName, Utils.validatDouble(opPrice.getText().toString()), Utils.validateInteger(opQuantity.getText().toString()),
                            Utils.validatDouble(opTotal.getText().toString()), selectedStatus.getVal(), selectedStatus.getRangeValoration(), opResponsable.getText().toString(), opArea.getText().toString(),
                            opComment.getText().toString(), nextTsDateSelected, success);
                }

            } else {
                // Without network the screen is closed as cancelled and nothing is sent.
                Utils.showAlert(this, getString(R.string.no_internet));
                setResult(RESULT_CANCELED);
                finish();
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        // validateStatus returns true while no status is set, which shows the invalid-field dialog
        // instead of saving.
        if (id == R.id.action_create) {
            if (validateStatus()) {
                // Creamos el constructor de la pantalla de dialogo
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                // Establecemos el callback de la pantalla de dialogo al pulsar el botón positivo
                builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // The keyboard is forced visible both on OK and on any other dismissal, so
                        // the user can go on editing.
                        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                    }
                });
                builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

                    }
                });
                builder.setMessage(getString(R.string.invalid_field));
                AlertDialog dialog = builder.create();
                dialog.show();
            } else {
                createOportunity();
            }

            return true;
        } else if (id == android.R.id.home) {
            // The action bar's up arrow goes through the same exit confirmation as the back key.
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Returns true when the form is not ready, that is, when no status has been chosen or loaded
     * yet.
     */
    private boolean validateStatus() {
        if (selectedStatus == null) {

            return true;
        } else {

            return false;
        }
    }

    //Metodo para añadir el texto del valor seleccionado en el status
    private void validateStatusText(String texto) {
        // Finds the entry whose "key" equals the given status value in the preference array and
        // shows "text - progress%"; for example, key "Dealing" with text "Dealing" and progress 50
        // gives "Dealing - 50%". With an empty preference, as when the default statuses are used,
        // or with an unknown key, the label is left unchanged.
        Log.v("@response : ", texto);
        if (!Utils.getStringPrefs("arrStatusOportunity", "").isEmpty()) {

            try {
                JSONArray jsonArrayStatus = new JSONArray(Utils.getStringPrefs("arrStatusOportunity", ""));
                for (int i = 0; i < jsonArrayStatus.length(); i++) {
                    JSONObject jsonObjectStatus = jsonArrayStatus.getJSONObject(i);
                    if (!jsonObjectStatus.isNull("key") && !jsonObjectStatus.isNull("text")) {
                        if ((jsonObjectStatus.getString("key")).equals(texto)) {
                            opStatus.setText(jsonObjectStatus.get("text").toString() + " - " + jsonObjectStatus.get("progress").toString() + "%");
                            Log.v(TAG, "@response - IGualdad ->" + jsonObjectStatus.getString("key"));
                            break;
                        } else {
                            Log.v(TAG, "@response - No igual ->" + jsonObjectStatus.getString("key"));
                        }
                    }

                }
            } catch (Exception e) {
                // A malformed preference shows the same data-error alert as in onCreate.
                HyperLog.i(TAG, "Exception:ARRAY_STATUS_OPORTUNITY:" + e.getMessage());
                Utils.showAlert(this, getString(R.string.error_data));
            }
        }
    }


    /**
     * Every exit by back key, up arrow or failed load asks for confirmation; only OK finishes with
     * RESULT_CANCELED, and Cancel leaves the form as it is.
     */
    @Override
    public void onBackPressed() {
        // Creamos el constructor de la pantalla de dialogo
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Establecemos el callback de la pantalla de dialogo al pulsar el botón positivo
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
            }
        });
        // Establecemos el mensaje que mostrará la pantalla de dialogo
        builder.setMessage(getString(R.string.exit_without_saving));
        // Creamos el objeto de tipo AlertDialog
        AlertDialog dialog = builder.create();
        // Mostramos el mensaje
        dialog.show();
    }

    //Datepicker dialog
    public void showDatePickerDialog() {

        // The picker opens on today and cannot go earlier, so a date chosen here is never in the
        // past.
        Calendar now = Calendar.getInstance();
        DatePickerDialog dpd = DatePickerDialog.newInstance(new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
                // The picker gives months counted from 0, and adding 1 makes them calendar months.
                // Example: dayOfMonth 5 and monthOfYear 2 become the shown text "05-03-" followed
                // by the year, while nextTsDateSelected gets the service format from Utils.
                monthOfYear = monthOfYear + 1;
                nextTsDateSelected = Utils.formatIntToFormataedDate(year, monthOfYear, dayOfMonth);

                opNextTs.setText(String.format("%02d", dayOfMonth) + "-" + String.format("%02d", monthOfYear) + "-" + year);

            }
        }, now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH));
        dpd.setTitle(getString(R.string.op_calendar_title));
        dpd.setMinDate(now);
        dpd.setVersion(DatePickerDialog.Version.VERSION_2);
        dpd.show(getFragmentManager(), "Datepickerdialog");

    }

    /**
     * Replaces the selection each time the products fragment reports. Both lists are rebuilt from
     * scratch, so an earlier pick is discarded, and the label joins the names with " | "; for
     * example, A and B give "A | B | ". An empty selection leaves empty, non-null lists and an
     * empty label.
     */
    @Override
    public void sendData(List<Product> datos) {

        ArrayList<Product> products = new ArrayList<Product>(datos);

        listadoProductId = new ArrayList<String>();
        listadoProductName = new ArrayList<String>();

        StringBuilder productoSelect = new StringBuilder();

        for (int i = 0; i < products.size(); i++) {

            productoSelect.append(products.get(i).getName());
            productoSelect.append(" | ");

            listadoProductId.add(products.get(i).getProductId());
            listadoProductName.add(products.get(i).getName());
        }
        HyperLog.e(TAG, "sendData: products Id->" + listadoProductId);

        //Se settea en el textview
        opProducts.setText(productoSelect.toString());

    }

    @Override
    public void sendData_status(List<Status> datos) {
        ArrayList<Status> statuss = new ArrayList<Status>(datos);

        // Each reported status is assigned in turn, so with several the last one becomes
        // selectedStatus and its label is shown last; an empty list leaves the current status as
        // it was.
        for (int i = 0; i < statuss.size(); i++) {
            Log.i(TAG, "sendData: products Id->" + statuss.get(i));
            selectedStatus = statuss.get(i);
            validateStatusText(statuss.get(i).getVal());
        }
    }


    /**
     * Required by a listener interface; this screen does nothing when it is called.
     */
    @Override
    public void showAlert() {
    }
}
