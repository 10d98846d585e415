/*
 * Shows the signed-in device's form history for a date range and lets the user open each entry,
 * search it by name, sort it, and limit it to unfinished forms. onCreate sets up the list and date
 * fields and, when the network is up, asks the server for the history and for the list of form
 * types. getHistForms parses its reply into arrForms and then reapplies the saved-only checkbox,
 * which picks the adapter the list shows. getForms fills the spinner, and the spinner's choice
 * sets formSelected, which the next history query sends as idForm. Sort, filter and checkbox
 * actions all work on arrForms or arrSaved and each installs a new HistFormAdapter.
 */
package es.meldatra.geogestion.forms;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.hypertrack.hyperlog.HyperLog;

import es.talbetro.mycompany.R;
import es.meldatra.geogestion.entity.Form;
import es.meldatra.geogestion.location.NavigationActivity;
import es.meldatra.geogestion.utils.Constants;
import es.meldatra.geogestion.utils.TypefaceSpan;
import es.meldatra.geogestion.utils.Utils;
import es.meldatra.geogestion.ws.MySingleton;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own search listener for the action-bar SearchView and as the spinner's selection
 * listener, so both callbacks update fields of this activity.
 */
public class HistFormsActivity extends AppCompatActivity implements SearchView.OnQueryTextListener, AdapterView.OnItemSelectedListener {

    protected static final String TAG = "HistFormsActivity";
    private static final String BARRA = "/";
    private static final String CERO = "0";
    /**
     * Adapter currently bound to the list; sort and checkbox actions replace it, so search
     * filtering applies to whichever list was bound last.
     */
    private HistFormAdapter histFormAdapter;
    private FormAdapter formAdapter;
    /**
     * Every form from the latest non-empty history reply; it is replaced, not cleared, when a new
     * reply arrives.
     */
    private ArrayList<Form> arrForms = new ArrayList<>();
    /**
     * Subset of arrForms whose complete flag is false, rebuilt each time the saved-only checkbox
     * is applied.
     */
    private ArrayList<Form> arrSaved = new ArrayList<>();
    private ListView list;
    private EditText endDate;
    private EditText startDate;
    private Spinner spinnerForm;
    /**
     * Mirrors the saved-only checkbox; the sort actions read it to decide whether to sort arrSaved
     * or arrForms.
     */
    private boolean checked = false;
    /**
     * Query bounds: todayFrom becomes yesterday at 00:00:01 and todayTo today at 23:59:59 in
     * onCreate, and the date picker overwrites them.
     */
    Calendar todayFrom = Calendar.getInstance();
    Calendar todayTo = Calendar.getInstance();
    public final Calendar c = Calendar.getInstance();
    /**
     * Captured once when the activity is built, so the date picker always opens on this day rather
     * than on the date already in the field.
     */
    final int mes = c.get(Calendar.MONTH);
    final int dia = c.get(Calendar.DAY_OF_MONTH);
    final int anio = c.get(Calendar.YEAR);
    /**
     * Form id sent as idForm; the empty string means no filter, which is also the id of the first
     * spinner entry.
     */
    String formSelected = "";
    private String urlForm = Utils.getStringPrefs("URL_FORMS", "https://forms.example");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hist_forms);

        // The title gets a custom typeface over its whole length before it is set on the action
        // bar.
        SpannableString s = new SpannableString(getString(R.string.historic_forms));
        s.setSpan(new TypefaceSpan(this, "Telefonica-Regular.otf"), 0, s.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        getSupportActionBar().setIcon(new ColorDrawable(getResources().getColor(android.R.color.transparent)));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(s);

        // Shared static context and preferences; getHistForms and getForms read license and device
        // id from Constants.sp, so these must be set before the network calls below.
        Constants.appContext = this.getApplicationContext();
        Constants.sp = PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext());

        list = (ListView) findViewById(android.R.id.list);

        //Lista con los formularios del histórico del usuario
        histFormAdapter = new HistFormAdapter(HistFormsActivity.this, arrForms);
        // The adapter holds the arrForms reference that exists now; a later reply assigns a new
        // list, which only reaches the screen through onCheckboxClicked.
        list.setAdapter(histFormAdapter);
        list.setItemsCanFocus(false);
        histFormAdapter.notifyDataSetChanged();

        // Same day/month/year pattern that getDate builds by hand, so both fields look alike
        // whichever way they were filled.
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");

        // Default range starts one day back at 00:00:01 and ends today at 23:59:59, covering
        // yesterday and today.
        todayFrom.add(Calendar.DAY_OF_YEAR, -1);
        todayFrom.set(Calendar.HOUR_OF_DAY, 0);
        todayFrom.set(Calendar.MINUTE, 0);
        todayFrom.set(Calendar.SECOND,1);
        startDate = (EditText) findViewById(R.id.start_date);
        // The soft keyboard is suppressed so a tap only opens the date picker; the call exists
        // from API 21 on.
        if (android.os.Build.VERSION.SDK_INT >= 21) {
            startDate.setShowSoftInputOnFocus(false);
        }
        startDate.setText(dateFormat.format(todayFrom.getTime()));
        // true picks the start field and todayFrom; the end field passes false for todayTo.
        startDate.setOnClickListener(view -> getDate(true));

        todayTo.set(Calendar.HOUR_OF_DAY, 23);
        todayTo.set(Calendar.MINUTE, 59);
        todayTo.set(Calendar.SECOND, 59);
        endDate = (EditText) findViewById(R.id.end_date);
        if (android.os.Build.VERSION.SDK_INT >= 21) {
            endDate.setShowSoftInputOnFocus(false);
        }
        endDate.setText(dateFormat.format(todayTo.getTime()));
        endDate.setOnClickListener(view -> getDate(false));

        spinnerForm = (Spinner) findViewById(R.id.forms);

        // Both requests are sent at once and answer independently; the first history query runs
        // before any spinner choice, so formSelected is still empty and no idForm is sent.
        if (Utils.isNetworkAvailable(this)) {
            //Obtiene los formularios del histórico del operario
            getHistForms(Constants.sp.getString("license", null),
                    Constants.sp.getString(Constants.DEVICE_ID, null),
                    todayFrom.getTimeInMillis()/1000, todayTo.getTimeInMillis()/1000);

            //Obtiene los formularios disponibles para el lugogestor
            getForms(Constants.sp.getString("license", null), Constants.sp.getString(Constants.DEVICE_ID, null));
        } else  {
            // Without a network only an alert is shown, and the list and spinner stay empty until
            // a later search.
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setPositiveButton(R.string.ok, (dialog, which) -> {
            });
            builder.setMessage(getString(R.string.no_internet));
            AlertDialog dialog = builder.create();
            dialog.show();
        }

        Button findForms = (Button) findViewById(R.id.find_forms);
        // The search button repeats the history query with the current range and form choice; it
        // does not reload the spinner.
        findForms.setOnClickListener(v -> {
            if (Utils.isNetworkAvailable(this)) {
                if (startDate.getText().toString().isEmpty() || endDate.getText().toString().isEmpty()){
                    Utils.showAlert(HistFormsActivity.this, getString(R.string.date_empty));
                } else {
                    // Strict comparison on the calendars, not the text: choosing the same day for
                    // both gives 00:00:01 against 23:59:59, which passes, while a start after the
                    // end is refused.
                    if (todayFrom.getTimeInMillis() < todayTo.getTimeInMillis()){
                        getHistForms(Constants.sp.getString("license", null),
                                Constants.sp.getString(Constants.DEVICE_ID, null),
                                todayFrom.getTimeInMillis()/1000, todayTo.getTimeInMillis()/1000);
                    } else {
                        Utils.showAlert(HistFormsActivity.this, getString(R.string.start_date_less));
                    }
                }
            } else  {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setPositiveButton(R.string.ok, (dialog, which) -> {
                });
                builder.setMessage(getString(R.string.no_internet));
                AlertDialog dialog = builder.create();
                dialog.show();
            }
        });
    }

    /**
     * Opens a picker that writes both the chosen calendar and its text field; start selects
     * todayFrom with time 00:00:01, otherwise todayTo with 23:59:59.
     */
    private void getDate(boolean start){
        DatePickerDialog recogerFecha = new DatePickerDialog(this, (view, year, month, dayOfMonth) -> {
            // The picker month is zero-based, so month 2 becomes 3; with day 5 the text reads
            // "05/03/" followed by the year.
            final int mesActual = month + 1;
            //Formateo el día obtenido: antepone el 0 si son menores de 10
            String diaFormateado = (dayOfMonth < 10)? CERO + String.valueOf(dayOfMonth):String.valueOf(dayOfMonth);
            //Formateo el mes obtenido: antepone el 0 si son menores de 10
            String mesFormateado = (mesActual < 10)? CERO + String.valueOf(mesActual):String.valueOf(mesActual);
            //Muestro la fecha con el formato deseado
            if(start){
                // Calendar.set takes the zero-based month, so the raw month is used here, not
                // mesActual.
                todayFrom.set(year, month, dayOfMonth, 0, 0, 1);
                startDate.setText(diaFormateado + BARRA + mesFormateado + BARRA + year);
            } else{
                todayTo.set(year, month, dayOfMonth, 23, 59, 59);
                endDate.setText(diaFormateado + BARRA + mesFormateado + BARRA + year);
            }
        }, anio, mes, dia);

        recogerFecha.show();
    }

    @Override
    public boolean onQueryTextSubmit(String s) {
        return false;
    }

    @Override
    public boolean onQueryTextChange(String s) {
        if (histFormAdapter != null) {
            histFormAdapter.getFilter().filter(s);
        }
        return true;
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
        formSelected = ((String[]) adapterView.getItemAtPosition(i))[0];
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_order_by, menu);
        ((SearchView) menu.findItem(R.id.search).getActionView()).setOnQueryTextListener(this);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Each sort reorders the list in place and binds a fresh adapter; the home button starts
        // NavigationActivity instead of finishing this screen.
        int id = item.getItemId();

        if (id == R.id.sort_by_name){
            sortByName();
            return true;
        } else if (id == R.id.date){
            sortByDate();
            return true;
        } else if (id == R.id.customer){
            sortByCustomer();
            return true;
        } else if (id == android.R.id.home){
            startActivity(new Intent(this, NavigationActivity.class));
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Sorts the list on screen by name, ignoring case; the parser stores "" for a missing title,
     * so names are never null here.
     */
    public void sortByName(){
        ArrayList<Form> test;
        test = new ArrayList<>();

        // checked decides which list is sorted; the other keeps its old order, and sorting
        // arrForms also changes the order arrSaved gets when it is rebuilt.
        if (checked)
            test = arrSaved;
        else
            test = arrForms;
        //Ordena por nombre
        Collections.sort(test,
                (activity1, activity2) -> activity1.getName().compareToIgnoreCase(activity2.getName()));

        //Carga la listview con las opciones seleccionadas
        histFormAdapter = new HistFormAdapter(HistFormsActivity.this, test);
        // A new adapter starts unfiltered, so any search text already typed no longer limits the
        // rows until it changes.
        list.setAdapter(histFormAdapter);
    }

    /**
     * Sorts newest first by lastTs; only relative order matters, so the seconds value is compared
     * as it is.
     */
    public void sortByDate(){
        ArrayList<Form> test;
        test = new ArrayList<>();

        if (checked)
            test = arrSaved;
        else
            test = arrForms;
        //Ordena por fecha, de la más reciente a la más antigua
        Collections.sort(test,
                (object, t1) -> {
                    // Inverts the Date comparison: lastTs 200 against 100 gives compareTo 1, so
                    // the comparator returns -1 and 200 comes first; equal values give 0.
                    if (new Date(object.getLastTs()).compareTo(new Date(t1.getLastTs())) == -1)
                        return 1;
                    else if (new Date(object.getLastTs()).compareTo(new Date(t1.getLastTs())) == 1)
                        return -1;
                    else
                        return 0;
                });

        //Carga la listview con las opciones seleccionadas
        histFormAdapter = new HistFormAdapter(HistFormsActivity.this, test);
        list.setAdapter(histFormAdapter);
    }

    /**
     * Sorts by the client name parsed from poiName, ignoring case; a missing poiName was stored as
     * "".
     */
    public void sortByCustomer(){
        ArrayList<Form> test;
        test = new ArrayList<>();

        if (checked)
            test = arrSaved;
        else
            test = arrForms;
        //Ordena por cliente
        Collections.sort(test,
                (object, t1) -> object.getClient().compareToIgnoreCase(t1.getClient()));

        //Carga la listview con las opciones seleccionadas
        histFormAdapter = new HistFormAdapter(HistFormsActivity.this, test);
        list.setAdapter(histFormAdapter);
    }

    /**
     * Applies the saved-only option: when ticked it rebuilds arrSaved from arrForms and shows it,
     * otherwise it shows arrForms; getHistForms also calls it after loading so the option survives
     * a new search.
     */
    public void onCheckboxClicked(View view) {
        // Is the view now checked?
        checked = ((CheckBox) view).isChecked();

        // The id check keeps other views from changing the list, although checked is updated from
        // any view before it.
        if (view.getId() == R.id.checkbox_saved) {
            if (checked) {
                arrSaved = new ArrayList<>();
                for (Form element : arrForms) {
                    // Unsaved means complete is false; forms whose reply lacked complete default
                    // to true and never appear here.
                    if (!element.isComplete())
                        arrSaved.add(element);
                }
                //Carga la listview con las opciones seleccionadas
                histFormAdapter = new HistFormAdapter(HistFormsActivity.this, arrSaved);
                list.setAdapter(histFormAdapter);
            } else {
                //Carga la listview con todos los formularios
                histFormAdapter = new HistFormAdapter(HistFormsActivity.this, arrForms);
                list.setAdapter(histFormAdapter);
            }
        }
    }

    /**
     * Posts a history query for device serial and imei between from and to, given in seconds, and
     * rebuilds the list from the reply; any failure clears the list.
     */
    public void getHistForms(String serial, String imei, long from, long to){

        final String op = "getHistForms";
        final String serialT = serial;
        final String imeiT = imei;
        final long fromT = from;
        final long toT = to;

        // The base URL comes from URL_WS, as in getForms, with the same fallback.
        String url = Utils.getStringPrefs("URL_WS", "https://ws.example:8007");

        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("op", op);
        params.put("serial", serialT);
        params.put("imei", imeiT);
        params.put("from", fromT);
        params.put("to", toT);
        if (!formSelected.isEmpty())
            params.put("idForm", formSelected);

        HyperLog.i(TAG, "parametros: op=" + op);
        // Shown until either callback runs; both the success and error paths hide it.
        final ProgressDialog pDialog = new ProgressDialog(this);
        pDialog.setMessage(getString(R.string.wait));
        pDialog.show();
        // All operations share one endpoint and are told apart by the op field in the body.
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST,
                url + "/mobileController.m2m", new JSONObject(params),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {

                        pDialog.hide();

                        try {
                            HyperLog.i(TAG, "response:" + response);

                            // A missing code throws into the catch below, which clears the list
                            // and shows the service error.
                            String code = response.getString("code");
                            ArrayList<String[]> forms = new ArrayList<>();
                            // Any code other than "0" just empties the list, with no message,
                            // unlike getForms.
                            if (code.equals("0")) {
                                // JSONObject.get throws when forms is absent, which also ends in
                                // the catch below.
                                JSONArray arr = (JSONArray) response.get("forms");
                                if (arr == null){
                                    list.setAdapter(null);
                                } else {
                                    if (arr.length() > 0) {
                                        // arrForms is replaced when the server returns at least
                                        // one form. An empty array clears the list view and both
                                        // lists used by the sort and checkbox actions.
                                        arrForms = new ArrayList<>();
                                        for (int i = 0; i < arr.length(); i++) {
                                            JSONObject form = (JSONObject) arr.get(i);
                                            Form formT = new Form();
                                            // Each field is read only when present and not JSON
                                            // null; otherwise a default is stored so later
                                            // sorting, display and filtering see "" or 0 rather
                                            // than nothing.
                                            if (form.has("id") && !form.isNull("id"))
                                                formT.setId(form.getString("id"));
                                            else
                                                formT.setId("");
                                            if (form.has("title") && !form.isNull("title"))
                                                formT.setName(form.getString("title"));
                                            else
                                                formT.setName("");
                                            if (form.has("survey") && !form.isNull("survey"))
                                                formT.setSurvey(form.getBoolean("survey"));
                                            else
                                                formT.setSurvey(false);
                                            if (form.has("denyFormPhoto") && !form.isNull("denyFormPhoto"))
                                                formT.setDenyFormPhoto(form.getBoolean("denyFormPhoto"));
                                            else
                                                formT.setDenyFormPhoto(false);
                                            // A missing complete flag counts as finished, so such
                                            // entries open the read-only form view and carry no
                                            // unfinished marker.
                                            if (form.has("complete") && !form.isNull("complete"))
                                                formT.setComplete(form.getBoolean("complete"));
                                            else
                                                formT.setComplete(true);
                                            if (form.has("poiName") && !form.isNull("poiName"))
                                                formT.setClient(form.getString("poiName"));
                                            else
                                                formT.setClient("");
                                            // ts and lastTs come in seconds, as the row view
                                            // multiplies lastTs by 1000.
                                            if (form.has("ts") && !form.isNull("ts"))
                                                formT.setTs(form.getLong("ts"));
                                            else
                                                formT.setTs(0);
                                            if (form.has("lastTs") && !form.isNull("lastTs"))
                                                formT.setLastTs(form.getLong("lastTs"));
                                            else
                                                formT.setLastTs(0);
                                            if (form.has("userName") && !form.isNull("userName"))
                                                formT.setUserName(form.getString("userName"));
                                            else
                                                formT.setUserName("");
                                            if (form.has("by") && !form.isNull("by"))
                                                formT.setBy(form.getString("by"));
                                            else
                                                formT.setBy("");
                                            // counter is the only field with no else branch, so it
                                            // stays at whatever the Form holds by default when the
                                            // reply omits it.
                                            if (form.has("counter") && !form.isNull("counter"))
                                                formT.setCounter(form.getString("counter"));
                                            if (form.has("infoToAsset") && !form.isNull("infoToAsset")){
                                                // Only the first element of infoToAsset is kept; an
                                                // empty array makes getString(0) throw, and the
                                                // whole reply falls to the catch.
                                                formT.setInfoToAsset(form.getJSONArray("infoToAsset").getString(0));
                                            } else
                                                formT.setInfoToAsset("");
                                            // arrForms keeps every form. The saved-only checkbox is
                                            // applied after the loop, as a tap on it does.
                                            arrForms.add(formT);
                                        }
                                        // Passing the checkbox view reuses its current state:
                                        // ticked shows the rebuilt arrSaved, unticked binds the
                                        // new arrForms.
                                        onCheckboxClicked(findViewById(R.id.checkbox_saved));
                                    } else {
                                        arrForms = new ArrayList<>();
                                        arrSaved = new ArrayList<>();
                                        list.setAdapter(null);
                                    }
                                }
                            } else {
                                // A non-zero code leaves arrForms and arrSaved as they were, so
                                // sorting or toggling the checkbox afterwards can bring the
                                // previous results back.
                                list.setAdapter(null);
                            }
                        } catch(Exception ex){
                            // Any parse error clears the view but keeps the old lists, as with a
                            // non-zero code.
                            list.setAdapter(null);
                            // The alert is skipped if the activity is closing, since a dialog
                            // cannot be shown on a finishing activity.
                            if (!isFinishing()) {
                                HyperLog.e(TAG, "Exception:" + ex.getMessage());
                                Utils.showAlert(HistFormsActivity.this,
                                        getString(Utils.getStringIdentifier(HistFormsActivity.this,
                                        "WS_Service_Error")));
                            }
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                pDialog.hide();
                // Network errors also clear the view without touching arrForms or arrSaved.
                list.setAdapter(null);
                if (!isFinishing()) {
                    HyperLog.e(TAG, "VolleyError:getHistForms:" + error.getMessage());
                    Utils.showAlert(HistFormsActivity.this,
                            getString(Utils.getStringIdentifier(HistFormsActivity.this, "Volley_Error")));
                }
            }
        });

        // The request is queued on a shared queue and the callbacks run later, so this method
        // returns before any result.
        MySingleton.getInstance(this).addToRequestQueue(jsonObjReq);
    }

    /**
     * Loads the form types for the spinner; its reply does not touch the history list.
     */
    public void getForms(String serial, String imei) {

        final String op = "getForms";
        final String serialT = serial;
        final String imeiT = imei;

        // Same base URL and endpoint as getHistForms; only op and the absence of a date range
        // differ.
        String url = Utils.getStringPrefs("URL_WS", "https://ws.example:8007");

        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("op", op);
        params.put("serial", serialT);
        params.put("imei", imeiT);
        HyperLog.i(TAG, "parametros: op=" + op);
        final ProgressDialog pDialog = new ProgressDialog(this);
        pDialog.setMessage(getString(R.string.wait));
        pDialog.show();
        // Callbacks are lambdas, so this refers to the activity, which is why it can be the
        // adapter context and the selection listener.
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST,
                url + "/mobileController.m2m", new JSONObject(params),
                response -> {
                    pDialog.hide();

                    try {
                        HyperLog.i(TAG, "response:" + response);

                        String code = response.getString("code");
                        // Non-zero codes use the reply's text as the name of a string resource for
                        // the alert.
                        if (code.equals("0")) {

                            ArrayList<String[]> forms = new ArrayList<>();
                            // The first entry has an empty id, so choosing it clears formSelected
                            // and the history query drops idForm.
                            String first[] = new String[2];
                            first[0] = "";
                            first[1] = "Todos";
                            forms.add(first);

                            try {
                                JSONArray arr = (JSONArray) response.get("forms");
                                if (arr.length() > 0) {
                                    for (int i = 0; i < arr.length(); i++) {
                                        JSONObject formTJ = (JSONObject) arr.get(i);
                                        // id and title are cast to String; a non-string value
                                        // throws ClassCastException, which only the outer catch
                                        // handles.
                                        String formId = (String) formTJ.get("id");
                                        String formName = (String) formTJ.get("title");
                                        // Entries with survey get a third slot holding its string
                                        // form; the adapters only read the first two slots.
                                        if (formTJ.has("survey")) {
                                            String formSurvey = formTJ.get("survey").toString();
                                            String item[] = new String[3];
                                            item[0] = formId;
                                            item[1] = formName;
                                            item[2] = formSurvey;
                                            forms.add(item);
                                        } else {
                                            String item[] = new String[2];
                                            item[0] = formId;
                                            item[1] = formName;
                                            forms.add(item);
                                        }
                                    }
                                }

                                formAdapter = new FormAdapter(this, forms);
                                formAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                                spinnerForm.setAdapter(formAdapter);
                                // The listener is attached after the adapter, so only selections
                                // on the loaded list reach onItemSelected.
                                spinnerForm.setOnItemSelectedListener(this);

                            } catch (JSONException e) {
                                // A JSON error here is printed only: no alert, and the spinner
                                // keeps its earlier adapter or none.
                                e.printStackTrace();
                            }
                        } else {
                            String text = response.getString("text");
                            Utils.showAlert(this, getString(
                                    Utils.getStringIdentifier(getApplicationContext(), text)));
                        }
                    } catch (Exception ex) {
                        // Also reached when the error text names no string resource, since
                        // getString then fails.
                        if (!isFinishing()) {
                            HyperLog.e(TAG, "Exception:" + ex.getMessage());
                            Utils.showAlert(this, getString(
                                    Utils.getStringIdentifier(getApplicationContext(),
                                            "WS_Service_Error")));
                        }
                    }
                }, error -> {
            pDialog.hide();
            if (!isFinishing()) {
                HyperLog.e(TAG, "VolleyError:getForms:" + error.getMessage());
                Utils.showAlert(this, getString(
                        Utils.getStringIdentifier(getApplicationContext(),
                                "Volley_Error")));
            }
        });

        // Access the RequestQueue through your singleton class.
        MySingleton.getInstance(getApplicationContext()).addToRequestQueue(jsonObjReq);
    }

    /**
     * List adapter over Form objects that shows a name-filtered view of the list it was built with
     * and opens the right form screen on a tap.
     */
    private class HistFormAdapter extends BaseAdapter implements Filterable {

        private final Context context;
        /**
         * The list this adapter was built with, which may be the activity's arrForms or arrSaved;
         * the filter always searches it.
         */
        private final ArrayList<Form> arrForms;
        /**
         * What the rows show; it starts as the same list and the filter swaps in a new list or
         * back.
         */
        private ArrayList<Form> filteredList;
        private FormFilter formFilter;
        private final ArrayList<Form> arrFormsSel;

        /**
         * No copy is made, so sorting the given list in place reorders this adapter's rows as
         * well.
         */
        private HistFormAdapter(Context context, ArrayList<Form> arrForms) {
            this.context = context;
            this.arrForms = arrForms;
            this.filteredList = arrForms;
            arrFormsSel = new ArrayList<>();
        }

        @Override
        public int getCount() {
            // Counts the filtered rows, so positions refer to filteredList, not to the list the
            // adapter was built with.
            return filteredList.size();
        }

        @Override
        public Form getItem(int position) {
            return filteredList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Each call inflates a new row and ignores convertView, so rows are not reused while
            // scrolling.
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View rowView = inflater.inflate(R.layout.item_hist_form, parent, false);
            TextView form = (TextView) rowView.findViewById(R.id.form_name);
            TextView client = (TextView) rowView.findViewById(R.id.client);
            TextView counter = (TextView) rowView.findViewById(R.id.counter);
            TextView lastTs = (TextView) rowView.findViewById(R.id.lastTs);
            final String formName = this.filteredList.get(position).getName();
            final String formId = this.filteredList.get(position).getId();
            final boolean isSurvey = this.filteredList.get(position).isSurvey();
            final boolean denyFormPhoto = this.filteredList.get(position).getDenyFormPhoto();
            final boolean isComplete = this.filteredList.get(position).isComplete();
            form.setText(formName);
            // The client value "generic", in any case, is shown as the localized generic label
            // instead of the raw text.
            if (this.filteredList.get(position).getClient().equalsIgnoreCase("generic"))
                client.setText(getString(R.string.on_customer) + ": " +
                        getString(R.string.generic));
            else
                client.setText(getString(R.string.on_customer) + ": " +
                        this.filteredList.get(position).getClient());
            // A null counter hides its line; values from the reply, even "", are shown.
            if (this.filteredList.get(position).getCounter() != null)
                counter.setText(getString(R.string.counter) + ": " +
                        this.filteredList.get(position).getCounter());
            else
                counter.setVisibility(View.GONE);

            //lastTs viene en segundos; se pasa a milisegundos
            Date date = new Date(this.filteredList.get(position).getLastTs()*1000L);

            // The formatted text has an abbreviated date and time in the device locale.
            String dateStr = DateUtils.formatDateTime(HistFormsActivity.this, date.getTime(),
                    DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);

            lastTs.setText(getString(R.string.modif_date) + ": " + dateStr);
            // The row's values are copied into finals above so the click uses this row's data even
            // after the list changes.
            rowView.setOnClickListener(view -> {
                // Unfinished forms open the editable form screen with a title; finished ones open
                // the complete-form screen without it.
                if (!isComplete) {
                    Intent webviewIntent = new Intent(HistFormsActivity.this, WebViewFormActivity.class);
                    webviewIntent.putExtra("histFormId", formId);
                    webviewIntent.putExtra("title", formName);
                    webviewIntent.putExtra("isSurvey", isSurvey);
                    webviewIntent.putExtra("denyFormPhoto", denyFormPhoto);
                    startActivity(webviewIntent);
                } else {
                    Intent webviewIntent = new Intent(HistFormsActivity.this, WebViewFormCompleteActivity.class);
                    webviewIntent.putExtra("histFormId", formId);
                    webviewIntent.putExtra("isSurvey", isSurvey);
                    webviewIntent.putExtra("denyFormPhoto", denyFormPhoto);
                    startActivity(webviewIntent);

                }
            });
            // The unfinished marker is only made visible here; its starting visibility comes from
            // the row layout.
            if (!isComplete){
                ImageView incompleted = (ImageView) rowView.findViewById(R.id.incompleted);
                incompleted.setVisibility(View.VISIBLE);
            }
            // The asset line is shown only when infoToAsset is not empty; the parser stores ""
            // when the reply lacks it.
            if (!this.filteredList.get(position).getInfoToAsset().isEmpty()){
                TextView infoToAsset = (TextView) rowView.findViewById(R.id.infoToAsset);
                infoToAsset.setText(this.filteredList.get(position).getInfoToAsset());
                infoToAsset.setVisibility(View.VISIBLE);
            }
            return rowView;
        }

        @Override
        public Filter getFilter() {

            // One filter per adapter, created on first use; a sort or checkbox change makes a new
            // adapter and so a new filter.
            if(formFilter == null)
                formFilter = new FormFilter();

            return formFilter;
        }

        /**
         * Keeps forms whose name contains the typed text, ignoring case; filtering runs off the
         * main thread and publishing on it.
         */
        private class FormFilter extends Filter {

            @Override
            protected FilterResults performFiltering(CharSequence constraint) {

                Log.d("constraint", constraint.toString());

                FilterResults results = new FilterResults();

                // An empty query returns the adapter's full list itself rather than a copy,
                // restoring every row.
                if (constraint != null && constraint.length() > 0) {

                    ArrayList<Form> filterList = new ArrayList<>();

                    for (int i = 0; i < arrForms.size(); i++) {
                        // Plain substring match on the lowercased name: "ins" matches "Inspection"
                        // and "Maintenance".
                        if(arrForms.get(i).getName().toLowerCase().contains(
                                constraint.toString().toLowerCase())) {
                            Form form = arrForms.get(i);

                            filterList.add(form);
                        }
                    }

                    results.count = filterList.size();
                    results.values = filterList;
                } else {
                    results.count = arrForms.size();
                    results.values = arrForms;
                }

                return results;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // The chosen list replaces the visible rows and the list view redraws.
                filteredList = (ArrayList<Form>) results.values;
                notifyDataSetChanged();
            }
        }
    }

    /**
     * Spinner adapter over id/name string arrays; both the closed spinner and its dropdown show
     * the name at index 1.
     */
    private static class FormAdapter extends ArrayAdapter implements Filterable {

        private final Context context;
        private final ArrayList<String[]> arrForms;
        int layoutResourceId;

        public FormAdapter(Context context, ArrayList<String[]> arrForms) {
            super(context, android.R.layout.simple_spinner_item, arrForms);
            this.context = context;
            this.layoutResourceId = layoutResourceId;
            this.arrForms = arrForms;
        }

        /**
         * The overrides read the list given here, so it must be the same list passed to the
         * superclass.
         */
        public int getCount() {
            return arrForms.size();
        }

        /**
         * Returns the whole array, which onItemSelected reads as String[] to get the id at index
         * 0.
         */
        public String[] getItem(int position) {
            return arrForms.get(position);
        }

        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);

            // The dropdown reuses convertView when it has one and inflates only when it is null.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_form, null);
            }

            TextView form = (TextView) convertView.findViewById(R.id.form_name);
            form.setText(arrForms.get(position)[1]);
            return convertView;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // The closed spinner gets a new row on each call, unlike the dropdown view.
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final View rowView = inflater.inflate(R.layout.item_form, parent, false);
            TextView formName = (TextView) rowView.findViewById(R.id.form_name);
            formName.setText(arrForms.get(position)[1]);

            return rowView;
        }
    }
}
