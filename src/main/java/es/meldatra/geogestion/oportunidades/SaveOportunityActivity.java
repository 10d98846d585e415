/*
 * Screen that creates a new sales opportunity for a client or edits an existing one, then posts it
 * to a web service. onCreate builds the status list from preferences or a built-in default,
 * requests the product catalogue, and, when an opId extra is present, also fetches that
 * opportunity and fills the form from it. Two text watchers keep the total field in step with
 * price and quantity, and a location provider supplies the position that each save sends as lat
 * and lon. The create menu action validates the form in createOportunity, which calls
 * updateOportunity when opId is set and saveOportunity otherwise. A reply with code "0" ends the
 * screen with RESULT_OK.
 */
package es.meldatra.geogestion.oportunidades;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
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

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.hypertrack.hyperlog.HyperLog;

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
 * Serves as the location callback through handleNewLocation and showAlert, and as the listener
 * that receives the picked status from ListSingleStatusFragment through sendData_status.
 */
public class SaveOportunityActivity extends AppCompatActivity implements LocationProvider.Callback, ListSingleStatusFragment.ListStatusListener {

    protected static final String TAG = "SaveOportunityActivity";

    /**
     * Filled with suggestions by getProducts once the catalogue arrives; getOportunity disables it
     * so an edited opportunity keeps its product.
     */
    private AutoCompleteTextView opProductAutoComplete;
    private OpProductAdapter productAdapter;
    /**
     * opTotal is display-only: the watchers write either a two-decimal total or a message string
     * into it, and createOportunity parses it back as the total to send.
     */
    private EditText opPrice, opQuantity, opTotal, opResponsable, opComment, opNextTs, opArea;
    private Spinner opStatusSpinner;
    /**
     * Null until a suggestion is picked or getOportunity rebuilds it from the server record; the
     * watchers show the empty-product message while it is null.
     */
    private Product selectedProduct;
    /**
     * Stays null until the status picker or getOportunity sets it; onOptionsItemSelected refuses
     * to create while it is null.
     */
    private Status selectedStatus;
    private LinearLayout llStatus;
    private TextView opStatus;
    /**
     * onCreate adds the placeholder prompt first, with a null value and valoration -1, and appends
     * the loaded or default statuses after it.
     */
    private ArrayList<Status> statusArr = new ArrayList<>();
    private ArrayList<Product> productArr = new ArrayList<>();
    /**
     * Taken from the "date" extra, 0 when absent, and passed unchanged to both save requests.
     */
    private int date;
    /**
     * A non-null opId switches the screen into edit mode: the record is fetched in onCreate and
     * saving goes through updateOportunity instead of saveOportunity.
     */
    private String opId;
    /**
     * Only saveOportunity sends this; updateOportunity identifies the record by opId instead.
     */
    private String clientId;
    private ImageView delete_date;
    /**
     * Next follow-up date in the form sent to the service as next_ts; the empty string means no
     * date, and the delete icon resets it to empty.
     */
    private String nextTsDateSelected="";
    private OpStatusAdapter statusAdapter;
    private int positionSpinner = 0;
    /**
     * Holds the status value loaded by getOportunity; null for a new opportunity.
     */
    private String validateStatusChange;
    private EditText success_rate;
    /**
     * Request code that ties the location permission request in createOportunity to its result in
     * onRequestPermissionsResult.
     */
    private static final int MY_PERMISSIONS_REQUEST_LOCATION = 15;

    /**
     * Starts at latitude 0 and longitude 0, which createOportunity reads as no fix yet;
     * handleNewLocation replaces it with the provider's first fix.
     */
    Location currentLocation = new Location("current");
    private LocationProvider mLocationProvider;

    /**
     * Copies name, id, minimum price and price of the tapped suggestion into a new Product, then
     * prefills the price field with the catalogue price, which fires textWatcherPrice and
     * recomputes the total.
     */
    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View arg1, int position, long arg3) {
            selectedProduct = new Product();
            selectedProduct.setName(((Product) parent.getItemAtPosition(position)).getName());
            selectedProduct.setProductId(((Product) parent.getItemAtPosition(position)).getProductId());
            selectedProduct.setMinPrice(((Product) parent.getItemAtPosition(position)).getMinPrice());
            selectedProduct.setPrice(((Product) parent.getItemAtPosition(position)).getPrice());
            opPrice.setText(((Product) parent.getItemAtPosition(position)).getPrice());
        }
    };
    /**
     * Recomputes opTotal whenever the price text changes, reading the current quantity field and
     * the selected product's minimum price.
     */
    private TextWatcher textWatcherPrice = new TextWatcher() {

        public void afterTextChanged(Editable s) {
        }

        public void beforeTextChanged(CharSequence s, int start,
                                      int count, int after) {
        }

        public void onTextChanged(CharSequence s, int start,
                                  int before, int count) {

            // A price that Utils.validatDouble does not report as positive replaces the total with
            // the invalid-price message and skips the rest.
            if (Utils.validatDouble(s.toString()) > 0) {

                // Example: price 12.5 and quantity 4 give 50.0, written as "50.00"; Locale.US
                // keeps a decimal point whatever the device locale.
                if (Utils.validateInteger(opQuantity.getText().toString()) > 0) {
                    double quantity = Utils.validateInteger(opQuantity.getText().toString());
                    double price = Utils.validatDouble(s.toString());
                    double valor =  quantity * price;
                    opTotal.setText(String.format(Locale.US,"%.2f", valor));
                } else {
                    opTotal.setText(R.string.invalid_quantity);
                }

                // These checks run after the total was written, so they overwrite it: price 12.5
                // against a minimum of 15 shows the minimum-price message followed by "15.00", and
                // with no product selected the empty-product message replaces the total.
                if (selectedProduct != null) {
                    if (Utils.validatDouble(s.toString()) < Utils.validatDouble(selectedProduct.getMinPrice())) {
                        opTotal.setText(getString(R.string.min_price_message) + ": " + String.format(Locale.US,"%.2f", Utils.validatDouble(selectedProduct.getMinPrice())));
                    }
                } else {
                    opTotal.setText(getString(R.string.empty_product));
                }
            } else {
                opTotal.setText(R.string.invalid_price);
            }
        }
    };
    /**
     * Recomputes opTotal when the quantity changes; unlike textWatcherPrice it checks the minimum
     * price before writing, so only one value is ever written per change.
     */
    private TextWatcher textWatcherQuantity = new TextWatcher() {

        public void afterTextChanged(Editable s) {
        }

        public void beforeTextChanged(CharSequence s, int start,
                                      int count, int after) {
        }

        public void onTextChanged(CharSequence s, int start,
                                  int before, int count) {
            if (Utils.validateInteger(s.toString()) > 0) {

                if (Utils.validatDouble(opPrice.getText().toString()) > 0) {
                    double price = Utils.validatDouble(opPrice.getText().toString());
                    // Integer.parseInt runs only after Utils.validateInteger reported a positive
                    // value for the same text.
                    int quantity = Integer.parseInt(s.toString());
                    double valor =  price * quantity;

                    // A price below the product minimum shows the minimum instead of the product;
                    // a missing product shows the empty-product message even when the numbers are
                    // valid.
                    if (selectedProduct != null) {
                        if (Utils.validatDouble(opPrice.getText().toString()) < Utils.validatDouble(selectedProduct.getMinPrice())) {
                            opTotal.setText(getString(R.string.min_price_message) + ": " + String.format("%.2f", Utils.validatDouble(selectedProduct.getMinPrice())));
                        } else {
                            opTotal.setText(String.format(Locale.US,"%.2f", valor));
                        }
                    } else {
                        opTotal.setText(getString(R.string.empty_product));
                    }
                } else {
                    opTotal.setText(R.string.invalid_price);
                }
            } else {
                opTotal.setText(R.string.invalid_quantity);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_save_oportunity);

        // Action bar title rendered with a custom font through a TypefaceSpan covering the whole
        // string.
        SpannableString s = new SpannableString(getString(R.string.op_new));
        s.setSpan(new TypefaceSpan(this, "Telefonica-Regular.otf"), 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        getSupportActionBar().setIcon(new ColorDrawable(getResources().getColor(android.R.color.transparent)));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(s);

        FragmentManager fm = getSupportFragmentManager();
        ListProductsFragment dialogFragment = new ListProductsFragment();
        // One picker instance is kept for the lifetime of the screen and reshown on each tap of
        // the status row; it reports back through sendData_status.
        ListSingleStatusFragment plantillaModal = new ListSingleStatusFragment();

        opProductAutoComplete = (AutoCompleteTextView) findViewById(R.id.op_product);
        opPrice = (EditText) findViewById(R.id.op_price);
        opQuantity = (EditText) findViewById(R.id.op_quantity);
        opTotal = (EditText) findViewById(R.id.op_total);
        opResponsable = (EditText) findViewById(R.id.op_responsable);
        opComment = (EditText) findViewById(R.id.op_comment);
        opNextTs = (EditText) findViewById(R.id.op_next_ts);
        delete_date = (ImageView) findViewById(R.id.delete_date);
        opArea = (EditText) findViewById(R.id.op_area);
        llStatus = (LinearLayout) findViewById(R.id.ll_status);
        success_rate = (EditText) findViewById(R.id.success_rate);
        opStatus = (TextView) findViewById(R.id.txt_status_list);
        validateStatusChange = null;

        // All three extras are optional: without opId the screen creates, and without clientId the
        // save request carries a null clientId.
        if (getIntent().hasExtra("opId"))
            opId = getIntent().getStringExtra("opId");
        if (getIntent().hasExtra("date"))
            date = getIntent().getIntExtra("date", 0);
        if (getIntent().hasExtra("clientId"))
            clientId = getIntent().getStringExtra("clientId");
        // Stores the application context and default preferences in static Constants fields; the
        // license and device id sent by every request and the permission check in createOportunity
        // read them, so these lines must run before any request is built.
        Constants.appContext = getApplicationContext();
        Constants.sp = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        // The date field is made non-focusable below, so a tap opens the date picker instead of
        // the keyboard.
        opNextTs.setOnClickListener(v -> showDatePickerDialog());

        delete_date.setOnClickListener(v -> {
            opNextTs.setText(null);
            nextTsDateSelected="";
        });

        // A threshold of 1 makes suggestions appear from the first typed character.
        opProductAutoComplete.setThreshold(1);
        opProductAutoComplete.setOnItemClickListener(onItemClickListener);

        llStatus.setOnClickListener(v -> {
            // The isAdded check keeps a second tap from showing the same fragment instance while
            // it is already on screen.
            if (!plantillaModal.isAdded()) plantillaModal.showNow(fm, "ListProductsFragment");
        });

        opPrice.addTextChangedListener(textWatcherPrice);

        opQuantity.addTextChangedListener(textWatcherQuantity);

        opTotal.setFocusable(false);
        opTotal.setClickable(false);
        opTotal.setLongClickable(false);

        // Placeholder at index 0; its null value makes createOportunity reject it as no status.
        statusArr.add(new Status(null, getString(R.string.pick_status), -1, null));

        HyperLog.i(TAG, "ARRAY_STATUS_OPORTUNITY: " + Utils.getStringPrefs("arrStatusOportunity", null));
        // The preference holds a JSON array of objects with key, text and progress; entries with a
        // null key or text are skipped, and progress is read both as an int valoration and as a
        // string range.
        if (!Utils.getStringPrefs("arrStatusOportunity", "").isEmpty()) {
            try {
                JSONArray jsonarray = new JSONArray(Utils.getStringPrefs("arrStatusOportunity", ""));
                for (int i = 0; i < jsonarray.length(); i++) {
                    JSONObject arrObj = jsonarray.getJSONObject(i);
                    if (!arrObj.isNull("key") && !arrObj.isNull("text")) {
                        Status newStatusFromWs = new Status();
                        newStatusFromWs.setVal(arrObj.getString("key"));
                        newStatusFromWs.setDesc(arrObj.getString("text"));
                        newStatusFromWs.setValoration(arrObj.getInt("progress"));
                        newStatusFromWs.setRangeValoration(arrObj.getString("progress"));
                        statusArr.add(newStatusFromWs);
                    }
                }
            } catch (Exception e) {
                HyperLog.i(TAG, "Exception:ARRAY_STATUS_OPORTUNITY:" + e.getMessage());
                Utils.showAlert(this, getString(R.string.error_data));
            }
        } else {
            // Built-in statuses used when no list is stored, each with its progress percentage as
            // valoration and as range string.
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

        // Display-only date field: it can be tapped but not typed into or long-pressed.
        opNextTs.setFocusable(false);
        opNextTs.setClickable(true);
        opNextTs.setLongClickable(false);

        //WS getProducts
        if (Utils.isNetworkAvailable(this)) {
            getProducts(Constants.sp.getString("license", null), Constants.sp.getString(Constants.DEVICE_ID, null));
        } else {
            Utils.showAlert(this, getString(R.string.no_internet));
            setResult(RESULT_CANCELED);
            finish();
        }

        // In edit mode the record fetch is queued right after the product request; both run
        // concurrently, each with its own progress dialog.
        if (opId != null) {
            if (Utils.isNetworkAvailable(this)) {
                getOportunity(Constants.sp.getString("license", null), Constants.sp.getString(Constants.DEVICE_ID, null), opId);
            } else {
                Utils.showAlert(this, getString(R.string.no_internet));
                setResult(RESULT_CANCELED);
                finish();
            }
        }

        // Created after all other setup; onStart starts it and onStop and onDestroy stop it.
        mLocationProvider = new LocationProvider(this, this);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Starting here means each return to the screen asks for a fresh fix, since
        // handleNewLocation stops the provider after one.
        mLocationProvider.start();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Stops location updates while the screen is not visible.
        mLocationProvider.stop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mLocationProvider.stop();
    }

    @Override
    public void onRequestPermissionsResult( int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode,permissions,grantResults);

        // Only the request made by createOportunity is handled; a grant starts the provider again,
        // but the user must tap create again because createOportunity is not rerun from here.
        if (requestCode == MY_PERMISSIONS_REQUEST_LOCATION) {
            // If request is cancelled, the result arrays are empty.
            if (grantResults.length > 0 && grantResults[0] ==  PackageManager.PERMISSION_GRANTED) {
                mLocationProvider.start();
            } else if (grantResults.length > 0 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                    && !shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION)) {
                // Denied with no rationale pending: the system will not ask again, so point to the settings.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    Utils.showSettingsAlert(SaveOportunityActivity.this, getString(R.string.no_location_create_oprt_fine));
                } else {
                    Utils.showSettingsAlert(SaveOportunityActivity.this, getString(R.string.no_location_create_oprt));
                }
            }
        }

    }

    @Override
    public void handleNewLocation(Location location) {
        // Keeps the first fix and stops at once, so currentLocation changes again only after the
        // provider is restarted by onStart or a permission grant.
        currentLocation = location;
        mLocationProvider.stop();
    }

    @Override
    public void showAlert() {

    }

    /**
     * Shows the provider's error text in an alert after a fixed prefix.
     */
    public void handleError(String error) {
        Utils.showAlert(this, "Error Google Play services:" + error);
    }

    /**
     * Posts an edit of an existing opportunity as op "updateHistCrm"; it differs from
     * saveOportunity only in sending opId instead of clientId and in its log tags.
     */
    public void updateOportunity(String serial, String imei, String opid, int date, String idProduct, String nameProduct,
                                 double price, double quantity, double total, String status, String assessment, String responsable,
                                 String area, String comment, String nextModification, int success) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("op", "updateHistCrm");
        params.put("serial", serial);
        params.put("imei", imei);
        params.put("opId", opid);
        params.put("date", date);
        params.put("productId", idProduct);
        params.put("productName", nameProduct);
        // Coordinates are read from currentLocation at call time; createOportunity has already
        // rejected the 0, 0 starting value.
        params.put("lat", currentLocation.getLatitude());
        params.put("lon", currentLocation.getLongitude());
        params.put("price", price);
        params.put("quantity", quantity);
        params.put("total", total);
        params.put("status", status);
        params.put("assessment", assessment);
        params.put("responsable", responsable);
        params.put("area", area);
        params.put("comment", comment);
        params.put("next_ts", nextModification);
        // A success value of -1 leaves success_rate out of the request body.
        if (success != -1) {
            params.put("success_rate", success);
        }

        HyperLog.i(TAG, "parametros:" + params);

        final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.wait));
        progressDialog.show();

        // The endpoint comes from the URL_WS preference with a built-in fallback, and the params
        // map becomes the JSON body of the POST.
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, Utils.getStringPrefs("URL_WS", "https://ws.example:9009") + "/mobileController.m2m", new JSONObject(params), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                progressDialog.hide();
                try {
                    HyperLog.i(TAG, "response:" + response);
                    // Code "0" means saved, so the screen returns RESULT_OK; any other code
                    // carries a text that is resolved as a string resource name and shown to the
                    // user.
                    if (response.getString("code").equals("0")) {
                        setResult(RESULT_OK);
                        finish();
                    } else {
                        Utils.showAlert(SaveOportunityActivity.this, getString(Utils.getStringIdentifier(getApplicationContext(), response.getString("text"))));
                    }
                } catch (Exception e) {
                    // The isFinishing guard keeps an alert from opening on a screen that is
                    // already closing.
                    if (!isFinishing()) {
                        HyperLog.e(TAG, "Exception:updateHistCrm:" + e.getMessage());
                        Utils.showAlert(SaveOportunityActivity.this, getString(Utils.getStringIdentifier(getApplicationContext(), "WS_Service_Error")));
                    }
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.hide();
                if (!isFinishing()) {
                    HyperLog.e(TAG, "VolleyError:updateHistCrm:" + error.getMessage());
                    Utils.showAlert(SaveOportunityActivity.this, getString(Utils.getStringIdentifier(getApplicationContext(), "Volley_Error")));
                }
            }
        });
        // Queued on the shared Volley queue; Volley delivers the listeners on the main thread, so
        // they can update the views directly.
        MySingleton.getInstance(getApplicationContext()).addToRequestQueue(request);
    }

    /**
     * Posts a new opportunity for clientId as op "saveHistCrm", with the same fields, progress
     * dialog and reply handling as updateOportunity.
     */
    public void saveOportunity(String serial, String imei, String clientId, int date, String idProduct, String nameProduct,
                               double price, double quantity, double total, String status, String assessment, String responsable,
                               String area, String comment, String nextModification, int success) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("op", "saveHistCrm");
        params.put("serial", serial);
        params.put("clientId", clientId);
        params.put("imei", imei);
        params.put("date", date);
        params.put("productId", idProduct);
        params.put("productName", nameProduct);
        params.put("lat", currentLocation.getLatitude());
        params.put("lon", currentLocation.getLongitude());
        params.put("price", price);
        params.put("quantity", quantity);
        params.put("total", total);
        params.put("status", status);
        params.put("assessment", assessment);
        params.put("responsable", responsable);
        params.put("area", area);
        params.put("comment", comment);
        params.put("next_ts", nextModification);
        if(success != -1) {
            params.put("success_rate", success);
        }

        HyperLog.i(TAG, "parametros:" + params);

        final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.wait));
        progressDialog.show();

        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, Utils.getStringPrefs("URL_WS", "https://ws.example:9009") + "/mobileController.m2m", new JSONObject(params), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                progressDialog.hide();
                try {
                    HyperLog.i(TAG, "response:" + response);
                    if (response.getString("code").equals("0")) {
                        setResult(RESULT_OK);
                        finish();
                    } else {
                        Utils.showAlert(SaveOportunityActivity.this, getString(Utils.getStringIdentifier(getApplicationContext(), response.getString("text"))));
                    }
                } catch (Exception e) {
                    if (!isFinishing()) {
                        HyperLog.e(TAG, "Exception:saveOportunity:" + e.getMessage());
                        Utils.showAlert(SaveOportunityActivity.this, getString(Utils.getStringIdentifier(getApplicationContext(), "WS_Service_Error")));
                    }
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.hide();
                if (!isFinishing()) {
                    HyperLog.e(TAG, "VolleyError:SaveOportunity:" + error.getMessage());
                    Utils.showAlert(SaveOportunityActivity.this, getString(Utils.getStringIdentifier(getApplicationContext(), "Volley_Error")));
                }
            }
        });
        MySingleton.getInstance(getApplicationContext()).addToRequestQueue(request);
    }

    /**
     * Fetches the product catalogue; the reply's data array holds objects with _id, description,
     * name, ref and a price value containing pvp and min.
     */
    public void getProducts(String serial, String imei) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("op", "getProducts");
        params.put("serial", serial);
        params.put("imei", imei);

        HyperLog.i(TAG, "parametros:" + params);

        final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.wait));
        progressDialog.show();

        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, Utils.getStringPrefs("URL_WS", "https://ws.example:9009") + "/mobileController.m2m", new JSONObject(params), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                progressDialog.hide();
                try {
                    HyperLog.i(TAG, "response:" + response);
                    if (response.getString("code").equals("0")) {
                        JSONArray dataArray = (JSONArray) response.get("data");

                        if (dataArray != null && dataArray.length() > 0) {

                            for (int i = 0; i < dataArray.length(); i++) {
                                JSONObject productIterator = (JSONObject) dataArray.get(i);

                                Product item = new Product();
                                item.setProductId(productIterator.get("_id").toString());
                                item.setDescription(productIterator.get("description").toString());
                                item.setName(productIterator.get("name").toString());
                                // The price is turned into text and parsed again, so this works
                                // whether the service nests price as an object or sends it as JSON
                                // text.
                                JSONObject pvp = new JSONObject(productIterator.get("price").toString());
                                item.setPrice(pvp.get("pvp").toString());
                                item.setMinPrice(pvp.get("min").toString());
                                item.setRef(productIterator.get("ref").toString());
                                // Entries are appended to productArr, which this method does not
                                // clear first.
                                productArr.add(item);
                            }

                            productAdapter = new OpProductAdapter(SaveOportunityActivity.this, productArr);
                            opProductAutoComplete.setAdapter(productAdapter);

                        } else {
                            // An empty catalogue removes the adapter, so the product field offers
                            // no suggestions.
                            opProductAutoComplete.setAdapter(null);
                        }
                    } else {
                        Utils.showAlert(SaveOportunityActivity.this, getString(Utils.getStringIdentifier(getApplicationContext(), response.getString("text"))));
                    }
                } catch (Exception e) {
                    if (!isFinishing()) {
                        HyperLog.e(TAG, "Exception:getProducts:" + e.getMessage());
                        Utils.showAlert(SaveOportunityActivity.this, getString(Utils.getStringIdentifier(getApplicationContext(), "WS_Service_Error")));
                    }
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.hide();
                if (!isFinishing()) {
                    HyperLog.e(TAG, "VollerError:getProducts:" + error.getMessage());
                    Utils.showAlert(SaveOportunityActivity.this, getString(Utils.getStringIdentifier(getApplicationContext(), "Volley_Error")));
                }
            }
        });

        MySingleton.getInstance(getApplicationContext()).addToRequestQueue(request);
    }

    /**
     * Loads one opportunity by opId and fills the form: success_rate and assessment come from
     * details, every other field from its "last" entry.
     */
    public void getOportunity(final String serial, final String imei, final String opId) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("op", "getHistCrm");
        params.put("serial", serial);
        params.put("imei", imei);
        params.put("opId", opId);

        HyperLog.i(TAG, "parametros:" + params);

        final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.wait));
        progressDialog.show();

        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, Utils.getStringPrefs("URL_WS", "https://ws.example:9009") + "/mobileController.m2m", new JSONObject(params), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                progressDialog.hide();
                try {
                    HyperLog.i(TAG, "response:" + response);
                    if (response.getString("code").equals("0")) {

                        // Fresh Product and Status objects are built here so that createOportunity
                        // can send the stored id, name and status even if the user never touches
                        // the pickers.
                        selectedProduct = new Product();
                        selectedStatus = new Status();
                        JSONObject details = (JSONObject) response.get("details");
                        if (details.has("success_rate") && !details.isNull("success_rate")) {
                            success_rate.setText(details.get("success_rate").toString());
                        }
                        // "last" is read as text and parsed again, accepting either a nested
                        // object or JSON text.
                        JSONObject detais = new JSONObject(details.get("last").toString());
                        if (detais.has("total")) {
                            opTotal.setText(detais.get("total").toString());
                        }
                        // opQuantity and opPrice carry the text watchers, so setting them here
                        // recomputes opTotal from the field contents after the server's total was
                        // written above.
                        if (detais.has("q")) {
                            opQuantity.setText(detais.get("q").toString());
                        }
                        if (detais.has("price")) {
                            opPrice.setText(detais.get("price").toString());
                            selectedProduct.setPrice(detais.get("price").toString());
                        }
                        if (detais.has("productName")) {
                            opProductAutoComplete.setText(detais.get("productName").toString());
                            selectedProduct.setName(detais.get("productName").toString());
                            opProductAutoComplete.setEnabled(false);
                        }
                        if (detais.has("product_id")) {
                            selectedProduct.setProductId(detais.get("product_id").toString());
                        }
                        if (detais.has("comment") && detais.get("comment").toString()!=null) {
                            opComment.setText(detais.get("comment").toString());
                        }

                        // The status value goes into selectedStatus and validateStatusChange, and
                        // validateStatusText shows its label from the stored status list.
                        if (detais.has("status")) {
                            selectedStatus.setVal(detais.get("status").toString());
                            validateStatusChange=detais.get("status").toString();
                            validateStatusText(detais.get("status").toString());
                            HyperLog.i(TAG, "onResponse: validatestatus->"+validateStatusChange);
                            HyperLog.i(TAG, "onResponse: selectedstatus->"+selectedStatus.getVal());
                        }
                        // Assessment is read from details itself, not from its "last" entry.
                        if (details.has("assessment")) {
                            selectedStatus.setRangeValoration(details.get("assessment").toString());
                        }
                        if (detais.has("responsable")) {
                            opResponsable.setText(detais.get("responsable").toString());
                        }
                        if (detais.has("area")) {
                            opArea.setText(detais.get("area").toString());
                        }
                        if (detais.has("next_ts")) {
                            // Only a value Utils.validateInteger does not report as -1 is used; it
                            // is shown as a date and also converted to the service format, so
                            // saving unchanged resends the same next_ts.
                            if (Utils.validateInteger(detais.get("next_ts").toString()) != -1) {
                                String nextTsDate = Utils.getDateFromTimestamp(Integer.parseInt(detais.get("next_ts").toString()));
                                opNextTs.setText(nextTsDate);
                                nextTsDateSelected = "" + Utils.getFormatWSDate(nextTsDate);
                            }
                        }
                    } else {
                        // A non-zero code opens a dialog whose OK calls onBackPressed, which asks
                        // once more before leaving with RESULT_CANCELED.
                        AlertDialog.Builder builder = new AlertDialog.Builder(SaveOportunityActivity.this);
                        builder.setPositiveButton(R.string.ok, (dialog, which) -> onBackPressed());
                        builder.setMessage(getString(R.string.no_oportunities));
                        AlertDialog alertDialog = builder.create();
                        alertDialog.show();
                    }
                } catch (Exception e) {
                    if (!isFinishing()) {
                        HyperLog.e(TAG, "Exception:getHistCrm:" + e.getMessage());
                        Utils.showAlert(SaveOportunityActivity.this, getString(Utils.getStringIdentifier(SaveOportunityActivity.this, "WS_Service_Error")));
                    }
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.hide();
                if (!isFinishing()) {
                    HyperLog.e(TAG, "VolleyError:getHistCrm" + error.getMessage());
                    Utils.showAlert(SaveOportunityActivity.this, getString(Utils.getStringIdentifier(SaveOportunityActivity.this, "Volley_Error")));
                }
            }
        });

        MySingleton.getInstance(this).addToRequestQueue(request);
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_new_oportunity, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Validates the form in a fixed order; the first failing check shows its alert and ends the
     * method, and only when every check passes is a save or update sent.
     */
    public void createOportunity() {

        // Example: "85" gives 85, while an empty field or "8.5" is not all digits and gives 0;
        // "150" parses and is rejected further down.
        int success2 = 0;
        if (!success_rate.getText().toString().isEmpty() && TextUtils.isDigitsOnly(success_rate.getText().toString())) {
            success2 = Integer.parseInt(success_rate.getText().toString());
            HyperLog.e(TAG, "success:" + success2);
        }

        // A status whose value is null, such as the placeholder entry, counts as no status.
        // onOptionsItemSelected already ensures selectedStatus itself is set.
        if (selectedStatus.getVal() == null) {
            Utils.showAlert(this, getString(R.string.status_required));
        } else if (selectedProduct == null) {
            Utils.showAlert(this, getString(R.string.product_required));
        } else if (opProductAutoComplete.getText().toString().equals("")) {
            Utils.showAlert(this, getString(R.string.product_required));
        } else if (opPrice.getText().toString().equals("")) {
            Utils.showAlert(this, getString(R.string.price_required));
        } else if (Utils.validatDouble(opPrice.getText().toString()) < Utils.validatDouble(selectedProduct.getMinPrice())) {
            Utils.showAlert(this, getString(R.string.min_price_alert));
        } else if (opQuantity.getText().toString().equals("")) {
            Utils.showAlert(this, getString(R.string.quantity_required));
        } else if (Utils.validatDouble(opTotal.getText().toString()) < 0){
            Utils.showAlert(this, getString(R.string.total_required));
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
                ContextCompat.checkSelfPermission(Constants.appContext, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            // Asks for fine and coarse location when no rationale is pending for fine or
            // background location, and otherwise points to the settings screen; the answer arrives
            // in onRequestPermissionsResult.
            if (!shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION) && !shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_BACKGROUND_LOCATION)) {
                requestPermissions(new String[]{
                        Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.ACCESS_COARSE_LOCATION},
                        MY_PERMISSIONS_REQUEST_LOCATION);
            } else {
                // permission denied
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    Utils.showSettingsAlert(SaveOportunityActivity.this, getString(R.string.no_location_create_oprt_fine));
                } else {
                    Utils.showSettingsAlert(SaveOportunityActivity.this, getString(R.string.no_location_create_oprt));
                }
            }
        } else if (currentLocation.getLongitude() == 0 && currentLocation.getLatitude() == 0) {
            Utils.showAlert(this, getString(R.string.map_required));
        } else if(success2 > 100 && (success2 != -1)){
            HyperLog.e(TAG, "success2:" + success2);
            Utils.showAlert(this, getString(R.string.success_rate_validation));
        } else {

            if (Utils.isNetworkAvailable(this)) {

                // A non-null opId selects an update of that record; otherwise a new one is saved
                // for clientId.
                if (opId != null) {
                    updateOportunity(Constants.sp.getString("license", null), Constants.sp.getString(Constants.DEVICE_ID, null), opId, date,
                            selectedProduct.getProductId(), selectedProduct.getName(), Utils.validatDouble(opPrice.getText().toString()), Utils.validateInteger(opQuantity.getText().toString()),
                            Utils.validatDouble(opTotal.getText().toString()), selectedStatus.getVal(), selectedStatus.getRangeValoration(), opResponsable.getText().toString(), opArea.getText().toString(),
                            opComment.getText().toString(), nextTsDateSelected, success2);
                } else {
                    saveOportunity(Constants.sp.getString("license", null), Constants.sp.getString(Constants.DEVICE_ID, null), clientId, date,
                            selectedProduct.getProductId(), selectedProduct.getName(), Utils.validatDouble(opPrice.getText().toString()), Utils.validateInteger(opQuantity.getText().toString()),
                            Utils.validatDouble(opTotal.getText().toString()), selectedStatus.getVal(), selectedStatus.getRangeValoration(), opResponsable.getText().toString(), opArea.getText().toString(),
                            opComment.getText().toString(), nextTsDateSelected, success2);
                }
            } else {
                Utils.showAlert(this, getString(R.string.no_internet));
                setResult(RESULT_CANCELED);
                finish();
            }
        }
    }

    @SuppressLint("WrongConstant")
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        if (id == R.id.action_create) {
            // validateStatus returns true when no status has been chosen, so true shows the
            // invalid-field dialog instead of saving.
            if (validateStatus()) {
                AlertDialog.Builder builder = new AlertDialog.Builder(SaveOportunityActivity.this);
                builder.setPositiveButton(R.string.ok, (dialog, which) -> {
                    // The soft keyboard is forced visible whether the dialog closes through OK or
                    // any other dismissal.
                    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                });
                builder.setOnDismissListener(dialog -> {
                    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                });

                builder.setMessage(getString(R.string.invalid_field));
                AlertDialog alertDialog = builder.create();
                alertDialog.show();
            } else {

                createOportunity();
            }
            return true;
        } else if (id == android.R.id.home) {
            // The Up button goes through the same exit confirmation as the back button.
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Returns true when no status object is set at all, whatever its value.
     */
    private boolean validateStatus() {
        return selectedStatus == null;
    }

    /**
     * Looks up the status key in the stored JSON list and shows its text followed by " - ", its
     * progress and "%", such as a progress of 50 giving "... - 50%"; when no list is stored, the
     * label is left unchanged.
     */
    private void validateStatusText(String texto) {
        Log.v("@response : ", texto);
        if (!Utils.getStringPrefs("arrStatusOportunity", "").isEmpty()) {
            try {
                JSONArray jsonarray = new JSONArray(Utils.getStringPrefs("arrStatusOportunity", ""));
                for (int i = 0; i < jsonarray.length(); i++) {
                    JSONObject arrObj = jsonarray.getJSONObject(i);
                    if (!arrObj.isNull("key") && !arrObj.isNull("text")) {
                        if (arrObj.getString("key").equals(texto)) {
                                // The loop stops at the first matching key, so a duplicated key
                                // shows only the first entry.
                                opStatus.setText(arrObj.get("text").toString() + " - " + arrObj.get("progress").toString() + "%");
                                Log.v(TAG,"@response - IGualdad ->"+ arrObj.getString("key"));
                                break;
                        }else{
                            Log.v(TAG,"@response - No igual ->"+ arrObj.getString("key"));
                        }
                    }
                }
            } catch (Exception e) {
                HyperLog.i(TAG, "Exception:ARRAY_STATUS_OPORTUNITY:" + e.getMessage());
                Utils.showAlert(this, getString(R.string.error_data));
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Asks before leaving: OK closes with RESULT_CANCELED and Cancel keeps the form as it is.
        AlertDialog.Builder builder = new AlertDialog.Builder(SaveOportunityActivity.this);
        builder.setPositiveButton(R.string.ok, (dialog, which) -> {
            setResult(RESULT_CANCELED);
            finish();
        });
        builder.setNegativeButton(R.string.cancel, (dialog, which) -> { });
        builder.setMessage(getString(R.string.exit_without_saving));
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    public void showDatePickerDialog() {
        Calendar now = Calendar.getInstance();
        com.wdullaer.materialdatetimepicker.date.DatePickerDialog datePickerDialog = com.wdullaer.materialdatetimepicker.date.DatePickerDialog.newInstance((view, year, monthOfYear, dayOfMonth) -> {
                    // monthOfYear is zero-based, hence the +1: day 5 with monthOfYear 2 shows
                    // "05-03-" followed by the year, while Utils produces the separate form sent
                    // to the service.
                    nextTsDateSelected = Utils.formatIntToFormataedDate(year, (monthOfYear + 1), dayOfMonth);
                    opNextTs.setText(String.format("%02d", dayOfMonth) + "-" + String.format("%02d", (monthOfYear + 1)) + "-" + year);
                },
                now.get(Calendar.YEAR),
                now.get(Calendar.MONTH),
                now.get(Calendar.DAY_OF_MONTH)
        );
        datePickerDialog.setTitle(getString(R.string.op_calendar_title));
        // Today is the earliest date offered, so a past follow-up date cannot be picked.
        datePickerDialog.setMinDate(now);
        datePickerDialog.setVersion(com.wdullaer.materialdatetimepicker.date.DatePickerDialog.Version.VERSION_2);
        datePickerDialog.show(getFragmentManager(), "Datepickerdialog");
    }

    @Override
    public void sendData_status(List<Status> datos) {
        // Each entry is made the selected status and shown in turn, so with several entries the
        // last one stays selected.
        ArrayList<Status> dataFragment = new ArrayList<>(datos);
        for (int i=0; i<dataFragment.size(); i++) {
            Log.i(TAG, "sendData: products Id->" + dataFragment.get(i));
            selectedStatus=dataFragment.get(i);
            validateStatusText(dataFragment.get(i).getVal());
        }
    }
}
