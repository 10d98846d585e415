/*
 * Lists the opportunity history for one client and date, loading it from the web service with op
 * getHistCrms as soon as the activity is created. The client and date come from the launching
 * intent or saved state. Each item's details are read from its nested last object, and its
 * coordinates from last.created. Tapping an editable row opens SaveOportunityActivity; a RESULT_OK
 * return reloads the same query, and any other result closes this screen with RESULT_CANCELED.
 * With no network, or when the reply holds no opportunities, the user is taken off this screen.
 */
package es.meldatra.geogestion.oportunidades;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;
import com.hypertrack.hyperlog.HyperLog;

import es.talbetro.mycompany.R;
import es.meldatra.geogestion.entity.HistCrm;
import es.meldatra.geogestion.utils.Constants;
import es.meldatra.geogestion.utils.TypefaceSpan;
import es.meldatra.geogestion.utils.Utils;
import es.meldatra.geogestion.ws.MySingleton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ListOportunitiesActivity extends AppCompatActivity {

    protected static final String TAG = "ListOportunitiesActivity";
    private static final String CLIENT_ID = "clientId";
    private static final String DATE = "date";
    /**
     * Shared with the adapter and only cleared and refilled in place, so the adapter keeps seeing
     * the same instance.
     */
    public ArrayList<HistCrm> arrOportunities = new ArrayList<>();
    public ListView opListView;
    private OportunityAdapter oportunityAdapter;

    /**
     * The client and date that the list is loaded for. Both are sent unchanged to the editor and
     * reused on every reload.
     */
    private String clientId;
    private int date = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        SpannableString titleString = new SpannableString(getString(R.string.oportunities));
        // Applies a custom typeface asset across the whole title text.
        titleString.setSpan(new TypefaceSpan(this, "Telefonica-Regular.otf"), 0, titleString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        getSupportActionBar().setIcon(new ColorDrawable(getResources().getColor(android.R.color.transparent)));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(titleString);

        // Stores the application context in a static field on Constants, which is shared state for
        // any code that reads it.
        Constants.appContext = getApplicationContext();

        setContentView(R.layout.activity_list_oportunities);

        opListView = findViewById(R.id.list_view_oportunities);
        oportunityAdapter = new OportunityAdapter(this, arrOportunities);
        opListView.setAdapter(oportunityAdapter);
        oportunityAdapter.notifyDataSetChanged();

        // Intent extras take priority over saved state. A saved date of 0 counts as absent, so
        // date stays 0.
        if (getIntent().hasExtra(CLIENT_ID)) {
            clientId = getIntent().getStringExtra(CLIENT_ID);
        } else if (savedInstanceState != null && savedInstanceState.getString(CLIENT_ID) != null) {
            clientId = savedInstanceState.getString(CLIENT_ID);
        }

        if (getIntent().hasExtra(DATE)) {
            date = getIntent().getIntExtra(DATE, 0);
        } else if (savedInstanceState != null && savedInstanceState.getInt(DATE) != 0) {
            date = savedInstanceState.getInt(DATE);
        }

        // Without network, it shows an alert and finishes with RESULT_CANCELED, and no request is
        // sent.
        if (Utils.isNetworkAvailable(this)) {
            getOportunities(Utils.getStringPrefs("license", null), Utils.getStringPrefs(Constants.DEVICE_ID, null), clientId, date);
        } else {
            Utils.showAlert(ListOportunitiesActivity.this, getString(R.string.no_internet));
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    /**
     * Posts serial, device ID, clientId and date with op getHistCrms to the endpoint named by the
     * URL_WS preference. It rebuilds arrOportunities from the reply's data array. The response and
     * error callbacks run on the main thread, where they touch the list and its views.
     */
    public void getOportunities(String serial, String imei, final String clientId, final int date) {

        //obteniendo data
        Map parametros = new HashMap<>();

        parametros.put("op", "getHistCrms");
        parametros.put("serial", serial);
        parametros.put("imei", imei);
        parametros.put("clientId", clientId);
        parametros.put("date", date);

        // la licencia no se escribe en el log
        Map parametrosLog = new HashMap<>(parametros);
        parametrosLog.remove("serial");
        HyperLog.i(TAG, "parametros:" + parametrosLog);

        //Creacion de peticion jsonRequest
        final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.wait));
        progressDialog.show();

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
                Request.Method.POST, Utils.getStringPrefs("URL_WS", "https://server.example:9009") + "/mobileController.m2m", new JSONObject(parametros),
                response -> {
                    progressDialog.hide();

                    try {
                        HyperLog.i(TAG, "response:" + response);

                        String resultado = response.getString("code");

                        // Only code "0" fills the list. Any other code clears it without showing
                        // an alert.
                        if (resultado.equals("0")) { //la respuesta 0 quiere decir que todo marcho bien
                            arrOportunities.clear();

                            JSONArray jsonArray = (JSONArray) response.get("data");
                            if (jsonArray != null && jsonArray.length() > 0) {

                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject objArray = (JSONObject) jsonArray.get(i);

                                    HistCrm oportunidad = new HistCrm();

                                    if (objArray.has("_id"))
                                        oportunidad.setId(objArray.get("_id").toString());

                                    if (objArray.has("name"))
                                        oportunidad.setName(objArray.get("name").toString());

                                    // Unlike the top-level keys, last, last.created and
                                    // last.created.coordinates are read without a has check. An
                                    // item missing any of them throws, and the whole load falls
                                    // into the catch, which empties the list. Each nested value is
                                    // turned into a string and parsed again as a new JSONObject.
                                    JSONObject jsonObject = new JSONObject(objArray.get("last").toString());
                                    if (jsonObject.has("total"))
                                        oportunidad.setTotal(jsonObject.get("total").toString());

                                    if (jsonObject.has("quantity"))
                                        oportunidad.setQuantity(jsonObject.get("quantity").toString());

                                    if (jsonObject.has("price"))
                                        oportunidad.setPrice(jsonObject.get("price").toString());

                                    if (jsonObject.has("productName"))
                                        oportunidad.setProductName(jsonObject.get("productName").toString());

                                    if (jsonObject.has("visit_id"))
                                        oportunidad.setVisitId(jsonObject.get("visit_id").toString());

                                    if (jsonObject.has("product_id"))
                                        oportunidad.setProductId(jsonObject.get("product_id").toString());

                                    JSONObject jobj = new JSONObject(jsonObject.get("created").toString());
                                    JSONObject coordenadas = new JSONObject(jobj.get("coordinates").toString());
                                    // lat and lon are optional inside coordinates and are stored
                                    // as strings.
                                    if (coordenadas.has("lat"))
                                        oportunidad.setLat(coordenadas.get("lat").toString());

                                    if (coordenadas.has("lon"))
                                        oportunidad.setLon(coordenadas.get("lon").toString());

                                    if (jsonObject.has("comment"))
                                        oportunidad.setComment(jsonObject.get("comment").toString());

                                    if (jsonObject.has("status"))
                                        oportunidad.setStatus(jsonObject.get("status").toString());

                                    arrOportunities.add(oportunidad);
                                }

                                oportunityAdapter.notifyDataSetChanged();

                                // Sends this activity's own clientId and date, not values taken
                                // from the row, along with the row's id as opId.
                                opListView.setOnItemClickListener((AdapterView<?> parent, View view, int position, long id) -> {

                                    HyperLog.i(TAG, "status:" + arrOportunities.get(position).getStatus());

                                    // Rejected and Installed rows, matched case-insensitively,
                                    // only show an alert and cannot be edited.
                                    if (arrOportunities.get(position).getStatus().equalsIgnoreCase("Rejected") || arrOportunities.get(position).getStatus().equalsIgnoreCase("Installed")) {
                                        Utils.showAlert(ListOportunitiesActivity.this, getString(R.string.no_edit_opportunity));
                                    } else {
                                        Intent returnIntent = new Intent(ListOportunitiesActivity.this, SaveOportunityActivity.class);
                                        returnIntent.putExtra("opId", arrOportunities.get(position).getId());
                                        returnIntent.putExtra(DATE, date);
                                        returnIntent.putExtra(CLIENT_ID, clientId);
                                        startActivityForResult(returnIntent, 4);
                                    }

                                });

                            } else {
                                arrOportunities.clear();
                                oportunityAdapter.notifyDataSetChanged();

                                //Alerta sin oportunidades
                                AlertDialog.Builder builder = new AlertDialog.Builder(ListOportunitiesActivity.this);
                                // Both the OK button and dismissing the alert call onBackPressed,
                                // so an empty result takes the user off this screen.
                                builder.setPositiveButton(R.string.ok, (dialog, which) -> onBackPressed());
                                builder.setOnDismissListener(dialog -> onBackPressed());
                                builder.setMessage(getString(R.string.no_oportunities));
                                final AlertDialog alert = builder.create();
                                alert.show();
                                //Fin alerta
                            }

                        } else { //hay error en la respuesta
                            arrOportunities.clear();
                            oportunityAdapter.notifyDataSetChanged();
                        }

                    } catch (Exception ex) {
                        // Parse failures empty the list. The error alert is shown only while the
                        // activity is not finishing.
                        arrOportunities.clear();
                        oportunityAdapter.notifyDataSetChanged();
                        if (!this.isFinishing()) { //si la app esta cerrando evita que salga el error
                            HyperLog.e(TAG, "Exception:getHistCrms:" + ex.getMessage());
                            Utils.showAlert(ListOportunitiesActivity.this, getString(Utils.getStringIdentifier(this, "WS_Service_Error")));
                        }
                    }
                },
                error -> {
                    progressDialog.hide();
                    // A network error detaches the adapter instead of clearing the list, so the
                    // list view shows nothing until the adapter is set again.
                    opListView.setAdapter(null);
                    if (!this.isFinishing()) { //si la app esta cerrando evita que salga el error
                        HyperLog.e(TAG, "VolleyError:getHistCrms:" + error.getMessage());
                        Utils.showAlert(ListOportunitiesActivity.this, getString(Utils.getStringIdentifier(this, "Volley_Error")));
                    }
                }
        );

        MySingleton.getInstance(ListOportunitiesActivity.this).addToRequestQueue(jsonObjectRequest);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only request code 4 is handled. RESULT_OK from the editor reloads with the same clientId
        // and date when the network is available, or alerts and finishes otherwise. Any other
        // result finishes this screen with RESULT_CANCELED.
        switch (requestCode) {
            case 4:
                if (resultCode == RESULT_OK) {
                    if (Utils.isNetworkAvailable(this)) {
                        getOportunities(Utils.getStringPrefs("license", null), Utils.getStringPrefs(Constants.DEVICE_ID, null), clientId, date);
                    } else {
                        Utils.showAlert(ListOportunitiesActivity.this, getString(R.string.no_internet));
                        setResult(RESULT_CANCELED);
                        finish();
                    }
                } else {
                    setResult(RESULT_CANCELED);
                    finish();
                }

                break;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_list_oportunities, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The search item is consumed here without any further action.
        if (id == R.id.search) {
            return true;
        }
        // Up navigation finishes with RESULT_CANCELED instead of calling onBackPressed.
        if (id == android.R.id.home) {
            setResult(RESULT_CANCELED);
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
