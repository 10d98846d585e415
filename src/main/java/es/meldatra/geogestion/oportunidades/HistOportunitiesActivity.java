/*
 * Shows a filtered history of opportunities. The user picks products and statuses in two dialog
 * fragments, which report back through sendData and sendDataStatus. Two date pickers store a start
 * and end day as epoch seconds in from and to. The filter button checks that some filter is set
 * and that the range is under 360 days, then getAllHistCrms posts the filters to the web service
 * and refills arrOportunities, which the list adapter displays. Tapping a row opens
 * SaveOportunityActivity for editing unless its status is Rejected or Installed.
 */
package es.meldatra.geogestion.oportunidades;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;
import com.hypertrack.hyperlog.HyperLog;

import es.talbetro.mycompany.R;
import es.meldatra.geogestion.entity.HistCrm;
import es.meldatra.geogestion.entity.Status;
import es.meldatra.geogestion.oportunidades.adapter.HistOportunityAdapter;
import es.meldatra.geogestion.utils.Constants;
import es.meldatra.geogestion.utils.DatePickerFragment;
import es.meldatra.geogestion.utils.TypefaceSpan;
import es.meldatra.geogestion.utils.Utils;
import es.meldatra.geogestion.ws.MySingleton;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements both fragment listener interfaces so that the product and status pickers can hand
 * their selections back to this activity.
 */
public class HistOportunitiesActivity extends AppCompatActivity implements ListProductsFragment.LisProductsListener, ListStatusFragment.ListStatusListener {

    protected static final String TAG = "HistOportunities";
    private static final String CLIENT_ID = "clientId";
    private static final String DATE = "date";
    /**
     * Backing list shared with the adapter. This class only clears and refills it in place and
     * never reassigns it, so the adapter keeps the same instance and only needs
     * notifyDataSetChanged after each change.
     */
    public ArrayList<HistCrm> arrOportunities = new ArrayList<>();
    public ListView opListView;
    private HistOportunityAdapter oportunityAdapter;
    private String clientId;
    private TextView opStatus;
    private TextView opProducts;
    private RadioButton rbtnCreacion;
    private RadioButton rbtnCambio;
    private LinearLayout llProducts;
    private LinearLayout llStatus;
    private LinearLayout llListFilters;
    private Button btnFilter;
    private EditText editTextDateStart;
    private EditText editTextDateEnd;

    /**
     * Holds the number parsed from the name of the row most recently opened for editing.
     */
    private int date = 0;
    private String selectedDateStart = "";
    private String selectedDateEnd = "";
    /**
     * Server field that the date range applies to, either "created.ts" or "last.ts". It is chosen
     * from the radio buttons each time the filter button runs a search.
     */
    private String filterByDate = "";
    /**
     * Epoch seconds at local midnight of the chosen start and end days. A value of 0 means no day
     * has been picked yet, and the filter button reads it that way.
     */
    private long from = 0;
    private long to = 0;

    /**
     * These stay null until the matching picker reports a selection. Each report replaces them
     * with new lists, and the two ID lists are what the search sends as oppStates and products.
     */
    private ArrayList<String> listadoStatusId;
    private ArrayList<String> listadoStatusName;
    private ArrayList<String> listadoProductId;
    private ArrayList<String> listadoProductName;
    private ArrayList<String> oppStates = new ArrayList<String>();
    private ArrayList<String> products = new ArrayList<String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_hist_oportunities);

        opStatus = findViewById(R.id.txt_status_list);
        opProducts = findViewById(R.id.txt_products_list);
        btnFilter = (Button) findViewById(R.id.btn_filter);
        rbtnCreacion = (RadioButton) findViewById(R.id.rbtn_creacion);
        rbtnCambio = (RadioButton) findViewById(R.id.rbtn_cambio);
        editTextDateStart = (EditText) findViewById(R.id.edit_text_date_start);
        editTextDateEnd = (EditText) findViewById(R.id.edit_text_date_end);
        llProducts = (LinearLayout) findViewById(R.id.ll_hist_products);
        llStatus = (LinearLayout) findViewById(R.id.ll_status);
        llListFilters = (LinearLayout) findViewById(R.id.ll_list_filters);
        opListView = findViewById(R.id.list_view_oportunities);
        // The adapter wraps arrOportunities directly, so later clears and adds show up after
        // notifyDataSetChanged.
        oportunityAdapter = new HistOportunityAdapter(this, arrOportunities);
        opListView.setAdapter(oportunityAdapter);
        oportunityAdapter.notifyDataSetChanged();

        // Each picker fragment is created once and reused for every tap. The isAdded checks below
        // keep a second tap from showing the same instance while it is already on screen.
        FragmentManager fmProducts = getSupportFragmentManager();
        ListProductsFragment ListProductsFragment = new ListProductsFragment();
        FragmentManager fmStatus = getSupportFragmentManager();
        ListStatusFragment ListStatusFragment = new ListStatusFragment();

        SpannableString titleString = new SpannableString(getString(R.string.history_opportunities));
        // Applies a custom typeface asset to the whole title by spanning from index 0 to the
        // title's length.
        titleString.setSpan(new TypefaceSpan(this, "Telefonica-Regular.otf"), 0, titleString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        getSupportActionBar().setTitle(titleString);
        getSupportActionBar().setIcon(new ColorDrawable(getResources().getColor(android.R.color.transparent)));

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        rbtnCreacion.setChecked(true);
        Log.i(TAG, "sendData: products Id->" + listadoProductId);
        Log.i(TAG, "sendData: status Id->" + listadoStatusId);
        opStatus.setText("Todos");
        opProducts.setText("Todos");

        llProducts.setOnClickListener(view -> {
            if (!ListProductsFragment.isAdded()) ListProductsFragment.showNow(fmProducts, "ListHistProductsFragment");
        });

        llStatus.setOnClickListener(view -> {
            if (!ListStatusFragment.isAdded()) ListStatusFragment.showNow(fmStatus, "ListStatusFragment");
        });

        btnFilter.setOnClickListener((View v) -> {
            if (opProducts.getText().equals("Todos") && opStatus.getText().equals("Todos") && (from == 0 || to == 0)) {
                Toast.makeText(this, "Seleccione algún filtro para la búsqueda", Toast.LENGTH_SHORT).show();
            } else if (to < from + 31104000) {
                if (rbtnCreacion.isChecked()) {
                    filterByDate = "created.ts";
                } else if (rbtnCambio.isChecked()) {
                    filterByDate = "last.ts";
                }
                // License and device ID are read from the shared preferences in Constants.sp, with
                // null when a key is absent. The filter panel is hidden once the request has been
                // queued.
                getAllHistCrms(Constants.sp.getString("license", null), Constants.sp.getString(Constants.DEVICE_ID, null), from, to, filterByDate, listadoStatusId, listadoProductId);
                llListFilters.setVisibility(View.GONE);
            } else {
                Toast.makeText(this, "El rango de fechas no puede ser mayor a 1 año", Toast.LENGTH_SHORT).show();
            }
        });

        editTextDateStart.setOnClickListener((View v) -> {
            showDatePickerDialogDateStart();
        });

        editTextDateEnd.setOnClickListener((View v) -> {
            showDatePickerDialogDateEnd();
        });
    }

    /**
     * Opens a date picker. On selection it shows the day as day/month/year in the end field and
     * stores to. monthOfYear is zero-based, so 1 is added for display: month index 2 shows as
     * month 3.
     */
    private void showDatePickerDialogDateEnd() {
        DatePickerDialog.OnDateSetListener onDateSet = (view, year, monthOfYear, dayOfMonth) -> {
            selectedDateEnd = String.format("%s/%s/%s", Utils.twoDigits(dayOfMonth), Utils.twoDigits(monthOfYear + 1), year);
            editTextDateEnd.setText(selectedDateEnd);

            // GregorianCalendar uses the default time zone and sets the time to midnight. The
            // stored value is therefore the local start of the picked day, and the milliseconds
            // are divided by 1000 to get seconds.
            Calendar jan1stCalendar = new GregorianCalendar(year, monthOfYear, dayOfMonth);
            long jan1stSeconds = jan1stCalendar.getTimeInMillis();
            Log.i(TAG, "onDateSet: to" + (jan1stSeconds / 1000));

            to = (jan1stSeconds / 1000);
        };

        DialogFragment datePicker = DatePickerFragment.newInstance(onDateSet);
        datePicker.show(getSupportFragmentManager(), "datePicker");
    }

    /**
     * Same as the end-date picker, but it fills the start field and stores the day in from.
     */
    private void showDatePickerDialogDateStart() {
        DatePickerDialog.OnDateSetListener onDateSet = (view, year, monthOfYear, dayOfMonth) -> {
            selectedDateStart = String.format("%s/%s/%s", Utils.twoDigits(dayOfMonth), Utils.twoDigits(monthOfYear + 1), year);
            editTextDateStart.setText(selectedDateStart);

            Calendar jan1stCalendar = new GregorianCalendar(year, monthOfYear, dayOfMonth);
            long jan1stSeconds = jan1stCalendar.getTimeInMillis();
            Log.i(TAG, "onDateSet: from" + (jan1stSeconds / 1000));

            from = (jan1stSeconds / 1000);
        };

        DialogFragment datePicker = DatePickerFragment.newInstance(onDateSet);
        datePicker.show(getSupportFragmentManager(), "datePicker");
    }

    /**
     * Posts the filters as a JSON body with op getAllHistCrms to the mobileController.m2m endpoint
     * through the shared Volley queue. It rebuilds arrOportunities from the reply's data array,
     * and Volley delivers that reply on the main thread. The status and product ID lists are
     * whatever the pickers last set.
     */
    public void getAllHistCrms(String serial, String imei, long from, long to, String filterByDate, ArrayList<String> oppStates, ArrayList<String> products) {

        //obteniendo data
        Map parametros = new HashMap<>();

        parametros.put("op", "getAllHistCrms");
        parametros.put("serial", serial);
        parametros.put("imei", imei);
        parametros.put("from", from);
        parametros.put("to", to);
        parametros.put("filterByDate", filterByDate);
        parametros.put("oppStates", oppStates);
        parametros.put("products", products);

        // la licencia no se escribe en el log
        Map parametrosLog = new HashMap<>(parametros);
        parametrosLog.remove("serial");
        HyperLog.i(TAG, "parametros:" + parametrosLog);

        //Creacion de peticion jsonRequest
        final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.wait));
        progressDialog.show();

        // The base URL comes from the URL_WS preference, and the literal is used as the fallback
        // when that preference is missing.
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
                Request.Method.POST, Utils.getStringPrefs("URL_WS", "https://server.example:9009") + "/mobileController.m2m", new JSONObject(parametros),
                response -> {
                    progressDialog.hide();

                    try {
                        HyperLog.i(TAG, "response:" + response);

                        // getString throws if code is missing and lands in the catch below. A
                        // missing data field, or an item that is not a JSON object, fails the same
                        // way.
                        String resultado = response.getString("code");

                        if (resultado.equals("0")) { //la respuesta 0 quiere decir que todo marcho bien
                            // Cleared before parsing so that each search replaces the earlier
                            // results instead of adding to them.
                            arrOportunities.clear();

                            JSONArray jsonArray = (JSONArray) response.get("data");
                            if (jsonArray != null && jsonArray.length() > 0) {

                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject objArray = (JSONObject) jsonArray.get(i);

                                    HistCrm oportunidad = new HistCrm();

                                    // Each field is copied only when its key is present. An absent
                                    // key leaves that HistCrm field unset rather than failing the
                                    // whole load.
                                    if (objArray.has("_id"))
                                        oportunidad.setId(objArray.get("_id").toString());

                                    if (objArray.has("name"))
                                        oportunidad.setName(objArray.get("name").toString());

                                    if (objArray.has("clientName"))
                                        oportunidad.setClientName(objArray.get("clientName").toString());

                                    if (objArray.has("productName"))
                                        oportunidad.setProductName(objArray.get("productName").toString());

                                    if (objArray.has("product_id"))
                                        oportunidad.setProductId(objArray.get("product_id").toString());

                                    if (objArray.has("status"))
                                        oportunidad.setStatus(objArray.get("status").toString());

                                    if (objArray.has("client_id"))
                                        oportunidad.setCliendId(objArray.get("client_id").toString());

                                    arrOportunities.add(oportunidad);
                                }

                                oportunityAdapter.notifyDataSetChanged();

                                // The listener is set again after each non-empty load. It reads
                                // arrOportunities by position at tap time, so it acts on the
                                // list's current contents.
                                opListView.setOnItemClickListener((parent, view, position, id) -> {
                                    HyperLog.i(TAG, "status:" + arrOportunities.get(position).getStatus());

                                    // The status is compared case-insensitively. Rejected or
                                    // Installed rows only show an alert and are not opened.
                                    if (arrOportunities.get(position).getStatus().equalsIgnoreCase("Rejected") || arrOportunities.get(position).getStatus().equalsIgnoreCase("Installed")) {
                                        Utils.showAlert(HistOportunitiesActivity.this, getString(R.string.no_edit_opportunity));
                                    } else {
                                        Intent returnIntent = new Intent(HistOportunitiesActivity.this, SaveOportunityActivity.class);
                                        returnIntent.putExtra("opId", arrOportunities.get(position).getId());

                                        // Takes the seven characters at indexes 2 to 8 of the
                                        // row's name as an integer; for example, the name
                                        // "XY1234567Z" gives 1234567. A name shorter than 9
                                        // characters, or one with non-digits in that range, makes
                                        // substring or parseInt throw.
                                        int dateStart = Integer.parseInt(arrOportunities.get(position).getName().substring(2, 9));
                                        date = dateStart;
                                        returnIntent.putExtra(DATE, dateStart);

                                        clientId = arrOportunities.get(position).getCliendId();
                                        returnIntent.putExtra(CLIENT_ID, clientId);
                                        // Request code 4 marks the launch of the editor.
                                        startActivityForResult(returnIntent, 4);
                                    }
                                });

                            } else {
                                // An empty data array clears the list and shows an alert whose
                                // button and dismiss handlers do nothing beyond closing it, so the
                                // user stays on this screen to change the filters.
                                arrOportunities.clear();
                                oportunityAdapter.notifyDataSetChanged();

                                //Alerta sin oportunidades
                                AlertDialog.Builder builder = new AlertDialog.Builder(HistOportunitiesActivity.this);
                                builder.setPositiveButton(R.string.ok, (dialog, which) -> {
                                });
                                builder.setOnDismissListener(dialog -> {
                                });
                                builder.setMessage(getString(R.string.no_oportunities));
                                final AlertDialog alert = builder.create();
                                alert.show();
                                //Fin alerta
                            }

                        } else { //hay error en la respuesta
                            // A non-zero code clears the list without showing any alert.
                            arrOportunities.clear();
                            oportunityAdapter.notifyDataSetChanged();
                        }

                    } catch (Exception ex) {
                        // Any parse failure clears the list. The service error alert is shown only
                        // while the activity is not finishing.
                        arrOportunities.clear();
                        oportunityAdapter.notifyDataSetChanged();
                        if (!this.isFinishing()) { //si la app esta cerrando evita que salga el error
                            HyperLog.e(TAG, "Exception:getHistCrms:" + ex.getMessage());
                            Utils.showAlert(HistOportunitiesActivity.this, getString(Utils.getStringIdentifier(this, "WS_Service_Error")));
                        }
                    }
                },
                error -> {
                    progressDialog.hide();
                    // Empties the list so it shows nothing after a network error.
                    arrOportunities.clear();
                    oportunityAdapter.notifyDataSetChanged();
                    if (!this.isFinishing()) { //si la app esta cerrando evita que salga el error
                        HyperLog.e(TAG, "VolleyError:getHistCrms:" + error.getMessage());
                        Utils.showAlert(HistOportunitiesActivity.this, getString(Utils.getStringIdentifier(this, "Volley_Error")));
                    }
                }
        );

        MySingleton.getInstance(HistOportunitiesActivity.this).addToRequestQueue(jsonObjectRequest);
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_list_hist_oportunities, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Up navigation behaves like the back button.
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }

        // The filter item toggles the filter panel's visibility. A successful click on the filter
        // button also hides the panel.
        if (id == R.id.menu_filter) {
            if (llListFilters.getVisibility() == View.VISIBLE) {
                llListFilters.setVisibility(View.GONE);
            } else {
                llListFilters.setVisibility(View.VISIBLE);
            }
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void sendData(List<es.meldatra.geogestion.entity.Product> datos) {
        ArrayList<es.meldatra.geogestion.entity.Product> listadoProducts = new ArrayList<>(datos);
        listadoProductId = new ArrayList<>();
        listadoProductName = new ArrayList<>();
        String lista = "";
        for (int i = 0; i < listadoProducts.size(); i++) {
            String dato = listadoProducts.get(i).getName();
            lista += dato + " | ";
            listadoProductId.add(listadoProducts.get(i).getProductId());
            listadoProductName.add(listadoProducts.get(i).getName());
        }

        Log.i(TAG, "sendData: products Id->" + listadoProductId);

        opProducts.setText(lista);
    }

    @Override
    public void sendDataStatus(List<Status> datos) {
        ArrayList<Status> listadoStatus = new ArrayList<>(datos);
        listadoStatusId = new ArrayList<>();
        listadoStatusName = new ArrayList<>();

        String lista = "";
        for (int i = 0; i < listadoStatus.size(); i++) {
            String dato = listadoStatus.get(i).getDesc();
            lista += dato + " | ";
            listadoStatusId.add(listadoStatus.get(i).getVal());
            listadoStatusName.add(listadoStatus.get(i).getDesc());
        }

        Log.i(TAG, "sendData: status Id->" + listadoStatusId);

        opStatus.setText(lista);
    }
}
