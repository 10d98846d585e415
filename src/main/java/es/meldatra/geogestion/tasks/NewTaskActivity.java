/*
 * Collects a new task from a form, which can be prefilled from a client's server record, and posts
 * it to the mobile web service. onCreate wires the date field to a date-then-time picker and the
 * address field to a map screen, whose result in onActivityResult fills latSelected, lngSelected
 * and the address text. When an idClient extra is present, getClientData fills contact, phone,
 * reference and coordinates, and the matching fields are locked. The accept menu item checks the
 * form, builds a TechTask and calls newTask; validateTask is a separate path that first fetches
 * nearby tasks and calls newTask only when none clashes. All three requests go through the
 * MySingleton queue and report failures with alerts.
 */
package es.meldatra.geogestion.tasks;

import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.NavUtils;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.hypertrack.hyperlog.HyperLog;

import es.talbetro.mycompany.R;
import es.meldatra.geogestion.entity.Tarea;
import es.meldatra.geogestion.entity.TechTask;
import es.meldatra.geogestion.localizaciones.PositionMapsActivity;
import es.meldatra.geogestion.utils.Constants;
import es.meldatra.geogestion.utils.DatePickerFragment;
import es.meldatra.geogestion.utils.TypefaceSpan;
import es.meldatra.geogestion.utils.Utils;
import es.meldatra.geogestion.ws.MySingleton;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewTaskActivity extends AppCompatActivity {

    private String license;
    private String imei;
    private EditText desc, ref, txtAddress, contact, contactPhone, clientRef;
    private String address = "";
    /**
     * Both coordinates at 0.0 mean no position has been chosen. They are also the start position
     * passed to the map screen, and onOptionsItemSelected refuses a task without a client while
     * both are 0.
     */
    private Double lngSelected = 0.0, latSelected = 0.0;
    private EditText date;
    private String selectedDate = "";
    static final String TAG = "NewTaskActivity";
    /**
     * Request code that onActivityResult matches to know the result came from
     * PositionMapsActivity.
     */
    final static int POSITION_REQUEST = 100;
    /**
     * Non-null locks the client fields, skips the map-position check on accept and adds the client
     * parameters to the newTask request.
     */
    private String idClient;
    private CheckBox fixed_hour;
    private TextView contactText;
    private int wait;
    /**
     * Set by validateTask's response handler; true means no fetched task clashes with the
     * requested date.
     */
    private boolean validate;
    /**
     * Holds the hour and status of every task returned for the time window; validateTask clears
     * and refills it on each response.
     */
    ArrayList<Tarea> arrGetLightTask = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_new_task);
        // Applies a custom typeface over the whole length of the action bar title.
        Spannable title = new SpannableString(getString(R.string.new_task));
        title.setSpan(new TypefaceSpan(this, "Telefonica-Regular.otf"),
                0, title.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        getSupportActionBar().setIcon(new ColorDrawable(getResources().getColor(android.R.color.transparent)));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(title);

        // Publishes this activity in a static field of Constants, where other code can reach it as
        // a context.
        Constants.appContext = this;

        // Both values default to null when the preference is missing; they are sent as serial and
        // imei in every request.
        license = Utils.getStringPrefs("license", null);
        imei    = Utils.getStringPrefs(Constants.DEVICE_ID, null);

        desc = findViewById(R.id.desc);
        ref = findViewById(R.id.ref);
        contactText = findViewById(R.id.contactText);
        contact = findViewById(R.id.contact);
        contactPhone = findViewById(R.id.phone_contact);
        clientRef = findViewById(R.id.ref_client);
        fixed_hour = findViewById(R.id.fixed_hour);
        date = findViewById(R.id.date);
        // Tapping the date field opens a date picker and then a time picker, and the chosen moment
        // is written into this field.
        date.setOnClickListener(v ->
                showDatePickerDialog()
        );
        txtAddress = findViewById(R.id.address);
        txtAddress.setOnClickListener(v -> {

            // Abrimos PositionMapsActivity con la lat y lng seleccionadas,
            // por defecto almacenadas en las variables latSelected y lngSelected

            Intent intent = new Intent(getApplication(), PositionMapsActivity.class);
            intent.putExtra("selectedLat", latSelected);
            intent.putExtra("selectedLon", lngSelected);
            startActivityForResult(intent, POSITION_REQUEST);
        });

        // The client's data is loaded only when the network is up. Without network the fields below
        // are still locked, and the task keeps the client, so accepting needs no map position.
        idClient = null;
        if (getIntent().hasExtra("idClient")) {
            idClient = getIntent().getStringExtra("idClient");
            if(Utils.isNetworkAvailable(this)) {
                getClientData(license, imei, idClient);
            }
            // The contact label becomes the client label, because these fields now show client
            // data that cannot be edited.
            contactText.setText(getString(R.string.client));
            contact.setEnabled(false);
            contactPhone.setEnabled(false);
            clientRef.setEnabled(false);
            txtAddress.setEnabled(false);
        } else {
            // Without a client, the client-reference field is hidden and never read, since the
            // task is then given no client id.
            clientRef.setVisibility(View.GONE);
        }
    }

    /**
     * Posts a newTask operation with the task's fields. Client id and reference are added only
     * when the task has a client id. A progress dialog stays up until Volley calls one of the two
     * listeners.
     */
    public void newTask(final String serial, final String imei, TechTask task) {

        String URL = Utils.getStringPrefs("URL_WS", "https://server.example:8007") + "/mobileController.m2m";

        HashMap<String, Object> params = new HashMap<>();

        params.put("op", "newTask");
        params.put("serial", serial);
        params.put("imei", imei);
        params.put("ref", task.getReference());
        params.put("description", task.getDesc());
        // ts holds seconds since the epoch, because onOptionsItemSelected divides the parsed
        // milliseconds by 1000 before storing it.
        params.put("date", task.getTs());
        params.put("latitude", task.getLatitude());
        params.put("longitude", task.getLongitude());
        params.put("address", task.getAddress());
        params.put("noTime", task.isNoTime());
        params.put("name", task.getContact());
        params.put("phone", task.getContactPhone());
        if (task.getIdClient() != null){
            params.put("client", task.getIdClient());
            params.put("clientRef", task.getRefClient());
        }

        HyperLog.i(TAG, "parametros:" + params);

        final ProgressDialog pDialog = new ProgressDialog(this);
        pDialog.setMessage(getString(R.string.wait));
        pDialog.show();
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST, URL, new JSONObject(params), new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {

                pDialog.hide();

                try {
                    // A code of "0" means success. The success text is shown by Utils.showAlert
                    // and again in a dialog whose OK button finishes the activity.
                    if (response.getString("code").equals("0")) {
                        Utils.showAlert(NewTaskActivity.this, getString(R.string.new_task_success));
                        AlertDialog.Builder builder = new AlertDialog.Builder(NewTaskActivity.this);
                        builder.setPositiveButton(R.string.ok, (dialog, which) -> finish());
                        builder.setMessage(getString(R.string.new_task_success));
                        builder.create().show();
                    } else {
                        // For any other code, the response's text field is treated as the name of
                        // a string resource and resolved through Utils.getStringIdentifier to
                        // build the message.
                        Utils.showAlert(NewTaskActivity.this, getString(Utils.getStringIdentifier(getApplicationContext(), response.getString("text"))));
                    }


                } catch (JSONException e) {
                    // Reached when code or text is missing from the response; the user sees the
                    // generic WS_Service_Error string.
                    HyperLog.i(TAG, "Exception:newTask:" + e.getMessage());
                    Utils.showAlert(NewTaskActivity.this, getString(Utils.getStringIdentifier(getApplicationContext(), "WS_Service_Error")));
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                pDialog.hide();
                HyperLog.i(TAG, "VolleyError:newTask:" + error.getMessage());
                // Network and HTTP failures are shown as the Volley_Error string resource.
                Utils.showAlert(NewTaskActivity.this, getString(Utils.getStringIdentifier(getApplicationContext(), "Volley_Error")));
            }
        });

        // Adding request to request queue
        MySingleton.getInstance(getApplicationContext()).addToRequestQueue(jsonObjReq);
    }

    //GetClient
    public void getClientData(final String serial, final String imei, final String idClient) {

        // The base address comes from the URL_WS preference, with this service's address as fallback.
        String URL = Utils.getStringPrefs("URL_WS", "https://server.example:9009") + "/mobileController.m2m";

        HashMap<String, Object> params = new HashMap<>();

        // Asks the server for the client's details; on success the reply fills the form and shows
        // no message.
        params.put("op", "getClientDetails");
        params.put("serial", serial);
        params.put("imei", imei);
        params.put("clientId", idClient);

        HyperLog.i(TAG, "parametros:" + params);

        final ProgressDialog pDialog = new ProgressDialog(this);
        pDialog.setMessage(getString(R.string.wait));
        pDialog.show();
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST, URL, new JSONObject(params), new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {

                pDialog.hide();

                try {
                    if (response.getString("code").equals("0")) {

                        // details must be a JSON object. Its properties value is the text "[]"
                        // when empty; otherwise it is parsed again as an object holding name, tlf
                        // and a nested address object.
                        JSONObject data = (JSONObject) response.get("details");
                        if(!data.get("properties").toString().equals("[]")){
                            JSONObject details = new JSONObject(data.get("properties").toString());
                            if (details.has("name")) {
                                contact.setText(details.getString("name"));
                            }
                            if (details.has("tlf")) {
                                contactPhone.setText(details.getString("tlf"));
                            }
                            // Unlike name and tlf, address is read without a has check. A
                            // properties object without it throws JSONException and ends in the
                            // service-error alert, so ref and the coordinates below are not
                            // filled.
                            JSONObject addressTlf = new JSONObject(details.get("address").toString());
                            if (addressTlf.has("address")) {
                                if(addressTlf.get("address").toString()!=null){
                                    txtAddress.setText(addressTlf.get("address").toString());
                                }
                            }

                        }

                        if (data.has("ref")) {
                            clientRef.setText(data.getString("ref"));
                        }

                        // The client's coordinates from geo.coords replace latSelected and
                        // lngSelected, so the task carries the client's position even though the
                        // address field cannot be tapped.
                        JSONObject geo = new JSONObject(data.get("geo").toString());
                        JSONObject latLon = new JSONObject(geo.get("coords").toString());
                        latSelected = latLon.getDouble("lat");
                        lngSelected = latLon.getDouble("lon");

                    } else {
                        Utils.showAlert(NewTaskActivity.this, getString(Utils.getStringIdentifier(getApplicationContext(), response.getString("text"))));
                    }


                } catch (JSONException e) {
                    HyperLog.i(TAG, "Exception:newTask:" + e.getMessage());
                    Utils.showAlert(NewTaskActivity.this, getString(Utils.getStringIdentifier(getApplicationContext(), "WS_Service_Error")));
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                pDialog.hide();
                HyperLog.i(TAG, "VolleyError:newTask:" + error.getMessage());
                Utils.showAlert(NewTaskActivity.this, getString(Utils.getStringIdentifier(getApplicationContext(), "Volley_Error")));
            }
        });

        // Adding request to request queue
        MySingleton.getInstance(getApplicationContext()).addToRequestQueue(jsonObjReq);
    }

    /**
     * Requests the light tasks between date minus 28800 and date plus 86400, and calls newTask
     * only when none of them clashes. date must use the same unit as each job's hour, because the
     * two are compared for equality.
     */
    public void validateTask(final String serial, final String imei, final long date, final TechTask task) {

        Log.i(TAG, "validateTask: entro  la función");

        String URL = Utils.getStringPrefs("URL_WS", "https://server.example:8007") + "/mobileController.m2m";

        HashMap<String, Object> params = new HashMap<>();

        params.put("op", "getLightTasks");
        params.put("serial", serial);
        params.put("imei", imei);
        // With date in seconds, 28800 is 8 hours back and 86400 is 24 hours ahead; for example,
        // date 100000 gives from 71200 and to 186400.
        params.put("from", date-(8*3600)); // 8h antes
        params.put("to", date+86400); // 24h después

        HyperLog.i(TAG, "parametros:" + params);

        final ProgressDialog pDialog = new ProgressDialog(this);
        pDialog.setMessage(getString(R.string.wait_availability));
        pDialog.show();

        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST,
                URL,
                new JSONObject(params),
                response -> {

                    try {
                        HyperLog.i(TAG, "response:" + response);
                        String code = response.getString("code");
                        // Emptied before parsing so that tasks from a previous response never
                        // affect this check.
                        arrGetLightTask.clear();
                        if (code.equals("0")) {
                            // An empty jobs array counts as free time: validate is set and the
                            // task is created straight away.
                            JSONArray jobs = (JSONArray) response.get("jobs");
                            if (jobs != null){
                                if (jobs.length()>0){
                                    for (int i=0; i<jobs.length(); i++){
                                        Log.i(TAG, "validateTask: Entro al for de la respuesta del array");
                                        Tarea tarea = new Tarea();
                                        JSONObject jobHour = (JSONObject) jobs.get(i);
                                        tarea.setHour(jobHour.getString("hour"));
                                        Log.i(TAG, "onResponse: " + tarea.getHour());
                                        tarea.setState(jobHour.getInt("status"));
                                        Log.i(TAG, "onResponse: " + tarea.getState());
                                        arrGetLightTask.add(tarea);
                                        Log.i(TAG, "validateTask: " + arrGetLightTask.get(i));
                                    }
                                }else{
                                    pDialog.dismiss();
                                    validate = true;
                                    newTask(serial,imei,task);
                                    Log.i(TAG, "validateTask: entro en si no es null pero no tiene lengthate");
                                }
                                int lengthate = arrGetLightTask.size();
                                if (lengthate > 0) {
                                    // No es válida si coincide la hora o hay una tarea con estado 2
                                    for (int i=0; i<lengthate; i++){
                                        Log.i(TAG, "validateTask-Array: " + arrGetLightTask.get(i).getHour());
                                        // Each hour arrives as a numeric string; a non-numeric one
                                        // throws NumberFormatException, which the catch below
                                        // reports as a service error.
                                        long milli = Long.parseLong(arrGetLightTask.get(i).getHour());
                                        // Example: with date 1000, a job whose hour is "1000"
                                        // clashes, and so does any job with status 2 whatever its
                                        // hour. The loop stops at the first clash, leaving
                                        // validate false; if there is no clash, every pass sets it
                                        // true.
                                        if (milli == date || arrGetLightTask.get(i).getState() == 2){
                                            Log.i(TAG, "validateTask: FROM:"+date);
                                            Log.i(TAG, "validateTask: GetHour:"+arrGetLightTask.get(i).getHour());
                                            validate = false;
                                            break;
                                        }
                                        validate = true;
                                    }
                                    if (validate){
                                        pDialog.dismiss();
                                        newTask(serial,imei,task);
                                    }else{
                                        pDialog.dismiss();
                                        // The clash dialog's OK button does nothing, so the form
                                        // stays open for another date.
                                        AlertDialog.Builder builder = new AlertDialog.Builder(this);
                                        builder.setPositiveButton(R.string.ok, (dialog, which) ->{});
                                        builder.setMessage(getString(R.string.validateTask));
                                        builder.create().show();
                                    }
                                }
                            }
                        } else {
                            // A non-zero code is turned into a message the same way as in newTask,
                            // by resolving the text field as a resource name.
                            Utils.showAlert(this, getString(Utils.getStringIdentifier(getApplicationContext(), response.getString("text"))));
                        }
                    } catch (Exception e) {
                        // The broad catch also takes parse and cast failures. No alert is raised
                        // once the activity is finishing.
                        if (!isFinishing()) {
                            HyperLog.e(TAG, "Exception calendar:" + e.getMessage());
                            Utils.showAlert(this, getString(Utils.getStringIdentifier(getApplicationContext(), "WS_Service_Error")));
                        }
                    }
                },
                error -> {
                    pDialog.hide();
                    if (!isFinishing()) {
                        HyperLog.e(TAG, "VolleyError:getItineraries:" + error.getMessage());
                        Utils.showAlert(this, getString(Utils.getStringIdentifier(getApplicationContext(), "Volley_Error")));
                    }
                }
        );

        MySingleton.getInstance(getApplicationContext()).addToRequestQueue(jsonObjReq);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // The inflated menu supplies the accept action handled in onOptionsItemSelected.
        getMenuInflater().inflate(R.menu.menu_accept, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        // Accepting new task
        //noinspection SimplifiableIfStatement
        if (id == R.id.action_accept) {

            // Without network nothing is checked or sent; the user gets the no_internet dialog
            // instead.
            if(Utils.isNetworkAvailable(this)) {

                // Tarea
                // Si no se ha introducido la descripcion
                if(desc.getText().toString().isEmpty()) {
                    Utils.showAlert(NewTaskActivity.this, getString(R.string.task_desc_required));
                } else // Si no se ha introducido la fecha de inicio
                    if(date.getText().toString().isEmpty()) {
                        Utils.showAlert(NewTaskActivity.this, getString(R.string.task_date_required));
                    } else // Si está vacía la dirección
                        if(idClient == null &&lngSelected == 0 && latSelected == 0) {

                            AlertDialog.Builder builder = new AlertDialog.Builder(this);
                            builder.setPositiveButton(R.string.ok, (dialog, which) -> {});
                            builder.setMessage(getString(R.string.map_required));
                            builder.create().show();

                        } else{
                            if(!date.getText().toString().isEmpty()){
                                long date = 0;
                                try {
                                    // The pattern expects day/month/year, a space, then 24-hour
                                    // hours and minutes. On ParseException date stays 0, which is
                                    // earlier than now, so it is reported as date_notvalid.
                                    date = new SimpleDateFormat("dd/MM/yyyy HH:mm").parse(this.date.getText().toString()).getTime();
                                } catch (ParseException e) {
                                    e.printStackTrace();
                                }

                                // Rejects any parsed moment earlier than the current clock in
                                // milliseconds.
                                if(date < System.currentTimeMillis()){
                                    Utils.showAlert(NewTaskActivity.this, getString(R.string.date_notvalid));
                                } else {
                                    // Carga los datos de la tarea
                                    final TechTask task = new TechTask();
                                    task.setDesc(desc.getText().toString());
                                    if (ref.getText().toString().isEmpty()){
                                        // An empty reference is replaced by the current time in
                                        // milliseconds, written as text.
                                        task.setReference(String.valueOf(System.currentTimeMillis()));
                                    }else{
                                        task.setReference(ref.getText().toString());
                                    }
                                    if (date != 0) {
                                        // Converts milliseconds to whole seconds by integer
                                        // division; for example, 1,234,567 ms becomes 1234 s.
                                        task.setTs(date / 1000);
                                    } else {
                                        task.setTs(System.currentTimeMillis() / 1000 + (60 * 60));  // Por defecto se inicia 1h después de la actual
                                    }
                                    task.setLatitude(latSelected);
                                    task.setLongitude(lngSelected);
                                    task.setAddress(txtAddress.getText().toString());
                                    // The fixed_hour checkbox is sent to the server as noTime.
                                    task.setNoTime(fixed_hour.isChecked());
                                    task.setContact(contact.getText().toString());
                                    task.setContactPhone(contactPhone.getText().toString());
                                    if (idClient != null) {
                                        task.setIdClient(idClient);
                                        task.setRefClient(clientRef.getText().toString());
                                    }
                                    // Acción de crear una nueva tarea
                                    newTask(license, imei, task);
                                }
                            }
                        }
            } else {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setPositiveButton(R.string.ok, (dialog, which) -> {});
                builder.setMessage(getString(R.string.no_internet));
                builder.create().show();
            }

            return true;

        } else // Al hacer clic en home
            if (id == android.R.id.home) {
                // Up navigation returns to the parent activity declared for this one.
                NavUtils.navigateUpFromSameTask(this);
                return true;
            }

        return super.onOptionsItemSelected(item);
    }


    // ---- DatePickers Stuff ----

    // Display the DatePickerFragment
    private void showDatePickerDialog() {

        final Calendar c = Calendar.getInstance();
        c.get(Calendar.YEAR);
        c.get(Calendar.MONTH);
        c.get(Calendar.DAY_OF_MONTH);

        // The current hour and minute become the time picker's initial values.
        int hour = c.get(Calendar.HOUR_OF_DAY);
        int minute = c.get(Calendar.MINUTE);

        DatePickerFragment dateFragment = DatePickerFragment.newInstance((datePicker, yearSelected, monthSelected, daySelected) -> {

            // DatePicker counts months from 0, hence the +1: a month value of 2 is written as
            // "03". Utils.twoDigits pads the day and month.
            selectedDate = Utils.twoDigits(daySelected) + "/" + Utils.twoDigits((monthSelected + 1)) + "/" + yearSelected;

            // The time picker opens 200 ms after a date is chosen, posted through a Handler; its
            // false argument selects 12-hour display.
            new Handler().postDelayed(() -> new TimePickerDialog(NewTaskActivity.this,
                    (timePicker, hourSelected, minuteSelected) -> {
                        // Hour and minute are appended after two spaces without padding; for
                        // example, 9 and 5 add "  9:5". The field changes only once a time is
                        // picked.
                        selectedDate += "  " + hourSelected + ":" + minuteSelected;
                        date.setText(selectedDate);
                    }, hour, minute, false).show(), 200);
        });

        dateFragment.show(getSupportFragmentManager(), "datePicker");
    }


    @Override
    public void onActivityResult(final int requestCode, int resultCode, final Intent intent) {

        super.onActivityResult(requestCode, resultCode, intent);
        // Only results from the map picker are handled; a cancelled pick keeps the previous
        // position and address.
        if (requestCode == POSITION_REQUEST) {

            if (resultCode == RESULT_OK)  {

                // A missing extra reads as 0, which onOptionsItemSelected treats as no position
                // chosen.
                lngSelected = intent.getDoubleExtra("lng", 0);
                latSelected = intent.getDoubleExtra("lat", 0);

                if(intent.hasExtra("address")) {

                    address = intent.getStringExtra("address");

                    // Si se ha podido conseguir la dirección
                    if(!address.equalsIgnoreCase("")) {
                        txtAddress.setText(address);
                    } else { // Si no se ha podido obtener
                        txtAddress.setText(R.string.unknown_address);
                    }

                }
            }
        }
    }
}
