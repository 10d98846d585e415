/*
 * Lets the user complete an order passed in the launching intent under "order": reference,
 * contact, observations and a delivery date picked from a calendar dialog. Pressing the process
 * button needs network access, checks that the date is not earlier than today, copies the form
 * values and timestamps into the order and hands it to endOrder. endOrder posts the order as a
 * "setOrder" operation through the shared Volley queue. A "0" code clears the stored product list
 * and opens the order detail screen with the same order; any other outcome shows an alert.
 */
package es.meldatra.geogestion.process;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.MenuItem;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.hypertrack.hyperlog.HyperLog;

import es.talbetro.mycompany.R;
import es.meldatra.geogestion.entity.GpOrder;
import es.meldatra.geogestion.utils.Constants;
import es.meldatra.geogestion.utils.DatePickerFragment;
import es.meldatra.geogestion.utils.SharedPreferenceUtils;
import es.meldatra.geogestion.utils.TypefaceSpan;
import es.meldatra.geogestion.utils.Utils;
import es.meldatra.geogestion.ws.MySingleton;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.joda.time.DateTime;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Actividad para rellenar los datos de la orden
 */
public class ProcessOrderActivity extends AppCompatActivity {

    /**
     * Tag for the HyperLog entries written by this screen.
     */
    static final String TAG = "ProcessOrderActivity";
    /**
     * Device serial and device id are read from the default preferences in onCreate and sent with
     * the order; they are null when the preferences hold no value.
     */
    private String license ="";
    private String imei = "";
    private EditText ref;
    private EditText deliverDate,contact,obser;
    private Context mContext;
    private Activity mActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_process_order);
        SpannableString s = new SpannableString(getString(R.string.process_order));
        // The custom font span covers the whole title text, and the span object is then used as
        // the action bar title.
        s.setSpan(new TypefaceSpan(this, "Telefonica-Regular.otf"), 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        getSupportActionBar().setIcon(new ColorDrawable(getResources().getColor(android.R.color.transparent)));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(s);

        // Sets the static preferences holder in Constants before the license and device id are
        // read from it.
        Constants.sp = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        ref = (EditText)findViewById(R.id.ref);
        deliverDate = (EditText)findViewById(R.id.deliver_date);
        contact = (EditText)findViewById(R.id.contact);
        obser = (EditText)findViewById(R.id.observations);
        mContext = getApplicationContext();
        mActivity=this;

        // The order arrives serialized in the intent; the click handler fills in this instance and
        // passes it on, so it must be present before the button is pressed.
        final GpOrder order = (GpOrder)getIntent().getSerializableExtra("order");
        license = Constants.sp.getString("license", null);
        imei = Constants.sp.getString(Constants.DEVICE_ID, null);

        // Tapping the date field opens the picker, which writes the date back as dd/MM/yyyy, the
        // same pattern parsed on submit.
        deliverDate.setOnClickListener(view -> showDatePickerDialog());

        findViewById(R.id.process).setOnClickListener(view -> {
            if(Utils.isNetworkAvailable(this)) {
                // Delivery time in epoch milliseconds, set only when the date text parses.
                long d = 0;
                DateTime dateDeliver = new DateTime().withSecondOfMinute(0).withMillisOfSecond(0);
                try {
                    // SimpleDateFormat yields local midnight of the chosen day, so the comparison
                    // below works in whole days.
                    Date date = (new SimpleDateFormat("dd/MM/yyyy")).parse(deliverDate.getText().toString());
                    d = date.getTime();
                    dateDeliver = new DateTime(d).withSecondOfMinute(0).withMillisOfSecond(0);
                    HyperLog.i(TAG, "dateDeliver:" + dateDeliver);
                } catch (ParseException e) {
                    HyperLog.i(TAG, "process:ParseException:" + e.getMessage());
                }
                // Today at local midnight. isBefore is strict, so a delivery date of today passes
                // and only earlier days are rejected: yesterday's midnight is before today's and
                // shows date_notvalid.
                DateTime dateNow = new DateTime().withHourOfDay(0).withMinuteOfHour(0).withSecondOfMinute(0).withMillisOfSecond(0);
                HyperLog.i(TAG, "dateNow:" + dateNow);
                if (dateDeliver.isBefore(dateNow) ) {
                    Utils.showAlert(this, getString(R.string.date_notvalid));
                } else {
                    // The commercial name comes from the "name_asset" preference, or an empty
                    // string if it is unset.
                    order.setCommercialName( SharedPreferenceUtils.getInstance(this).getStringValue("name_asset", ""));
                    order.setRef(ref.getText().toString());
                    order.setContact(contact.getText().toString());
                    order.setObservations(obser.getText().toString());
                    // Both timestamps are sent in seconds; the integer division by 1000 drops the
                    // milliseconds.
                    order.setCreatedTs(System.currentTimeMillis() / 1000);
                    order.setDeliveryTs(d / 1000);
                    endOrder(license, imei, order);
                }
            }else{
                // Without network the order is not sent. An alert whose OK button only closes it
                // reports the missing connection.
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setPositiveButton(R.string.ok, (dialogInterface, i) -> {

                });
                builder.setMessage(getString(R.string.no_internet));
                AlertDialog alertDialog = builder.create();
                alertDialog.show();
            }
        });



    }
    /**
     * Método que pasa los datos de la orden para procesarla
     */
    public void endOrder(String serial,String imei, final GpOrder order){
        // Builds the request body for the "setOrder" operation from the serial, the device id and
        // the order fields. All values go into one JSON object that is posted to the web service.
        Map<String,Object> params = new HashMap<>();
        params.put("op","setOrder");
        params.put("serial",serial);
        params.put("imei",imei);
        params.put("ref",order.getRef());
        params.put("status",order.getStatus());
        params.put("createdTs",order.getCreatedTs());
        params.put("deliveryTs",order.getDeliveryTs());
        params.put("clientId",order.getClientId());
        params.put("clientName",order.getClientName());
        params.put("contact",order.getContact());
        params.put("observations",order.getObservations());
        // Price is sent as text with two decimals, formatted in the device's default locale, so
        // 12.5 becomes "12.50" or "12,50" depending on that locale.
        params.put("price",String.format("%.2f",order.getPrice()));
        params.put("deviceName",order.getCommercialName());
        // Gson serializes the product list to a JSON string, which is sent as a single string
        // value and not as a nested array.
        params.put("products",new Gson().toJson(order.getProducts()));
        HyperLog.i(TAG, "parametros:" + params);
        final ProgressDialog mProgressDialog;
        // The progress dialog stays up until either the response callback or the error callback
        // hides it.
        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setMessage(getString(R.string.wait));
        mProgressDialog.show();
        // The base URL comes from the "URL_GP_WS" preference, with a built-in default, followed by
        // the controller path.
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, Utils.getStringPrefs("URL_GP_WS", "https://orders.example:9005") + "/tpController.m2m", new JSONObject(params), response -> {
            mProgressDialog.hide();
            try {
                HyperLog.i(TAG,"response:"+response);
                String code = response.getString("code");
                // Code "0" means success. The stored "arrProducts" entry is then removed so the
                // next order starts with no products, and the detail screen receives the same
                // order object.
                if (code.equals("0")) {
                    SharedPreferenceUtils.getInstance(this).removeKey("arrProducts");
                    Intent intent = new Intent(getApplicationContext(),OrderDetailActivity.class);
                    intent.putExtra("order", order);
                    startActivity(intent);
                } else {
                    // Other codes carry a "text" key whose value is looked up by name as a string
                    // resource and shown.
                    Utils.showAlert(this,getString(Utils.getStringIdentifier(getApplicationContext(), response.getString("text"))));
                }
            } catch (JSONException e) {
                // A response missing "code" or "text" is only logged; the user sees no message.
                HyperLog.e(TAG, "Exception:setOrder:" + e.getMessage());
            }
        }, error -> {
            mProgressDialog.hide();
            HyperLog.e(TAG, "VolleyError:setOrder:" + error.getMessage());
            // Network and server errors show the generic Volley_Error message.
            Utils.showAlert(this, getString(R.string.Volley_Error));
        });
        // The request runs on the app-wide queue held by MySingleton, which is built from the
        // application context.
        MySingleton.getInstance(mContext).addToRequestQueue(request);

    }

    /**
     * Diálogo para elegir la fecha de entrega
     */
    private void showDatePickerDialog() {
        DatePickerDialog.OnDateSetListener date = (view, year, month, day) -> {
            // The picker's month is zero-based, so one is added. twoDigits pads the day and month
            // to build dd/MM/yyyy text that matches the parser used on submit.
            String dateString = Utils.twoDigits(day) + "/" + Utils.twoDigits((month + 1)) + "/" + year;
            deliverDate.setText(dateString);
        };
        // DatePickerFragment receives the listener and calls it with the chosen date.
        DatePickerFragment newFragment = DatePickerFragment.newInstance(date);
        newFragment.show(getSupportFragmentManager(), "datePicker");
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The action bar up arrow behaves like the back button.
        if(id ==android.R.id.home){
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
