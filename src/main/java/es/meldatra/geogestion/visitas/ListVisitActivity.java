/*
 * Shows the visit history of one client. onCreate takes the client id from the launching intent or
 * from saved state and, when the network is up, getVisits posts it with the stored license and
 * device id to the web service. The response handler rebuilds arrHistVisits from the returned data
 * array and binds a fresh VisitAdapter whose rows open GvVisitInfoActivity for the tapped visit.
 * The two sort methods reorder that same list by formatted date and bind a new adapter, while the
 * instance-state callbacks carry the client id across recreation.
 */
package es.meldatra.geogestion.visitas;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;
import com.hypertrack.hyperlog.HyperLog;

import es.talbetro.mycompany.R;
import es.meldatra.geogestion.entity.HistVisit;
import es.meldatra.geogestion.gvitinerarios.GvVisitInfoActivity;
import es.meldatra.geogestion.utils.Constants;
import es.meldatra.geogestion.utils.TypefaceSpan;
import es.meldatra.geogestion.utils.Utils;
import es.meldatra.geogestion.ws.MySingleton;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ListVisitActivity extends AppCompatActivity {

    /**
     * Adapter that the response callbacks notify; the sort methods replace it with one built over
     * the current list.
     */
    private VisitAdapter visitAdapter;

    /**
     * Backing list for the rows; getVisits swaps in a new list object on success and on network
     * error, and clears it in place on a non-zero code or an exception.
     */
    public ArrayList<HistVisit> arrHistVisits = new ArrayList<>();

    public ListView  visitListView;

    protected static final String TAG = "ListVisitsActivity";

    private static final String CLIENT_ID = "clientId";
    /**
     * Empty until read from the intent or saved state; an empty or null value means no request is
     * sent.
     */
    private String clientId = "";



    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_list_visit);

        SpannableString s = new SpannableString(getString(R.string.visits));
        s.setSpan(new TypefaceSpan(this, "Telefonica-Regular.otf"), 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        this.getSupportActionBar().setIcon(new ColorDrawable(this.getResources().getColor(android.R.color.transparent)));
        this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        this.getSupportActionBar().setTitle(s);

        // Shared static context and preferences are set here before getVisits reads license and
        // device id from them.
        Constants.appContext = getApplicationContext();
        Constants.sp = PreferenceManager.getDefaultSharedPreferences(Constants.appContext);

        visitListView         = (ListView) findViewById(R.id.list_view_visitas);

        Bundle bundle = getIntent().getExtras();
        // Intent extras take precedence; saved state is consulted only when the activity was
        // started without extras.
        if(bundle != null) {
            clientId  = bundle.getString(CLIENT_ID);
        }else if(savedInstanceState !=null && savedInstanceState.getString(CLIENT_ID)!=null){
            clientId  = savedInstanceState.getString(CLIENT_ID);
        }

        if(!TextUtils.isEmpty(clientId)) {
            if (Utils.isNetworkAvailable(ListVisitActivity.this)) {
                // Missing preferences are passed as null and become absent or null fields in the
                // request body.
                getVisits(Constants.sp.getString("license", null), Constants.sp.getString(Constants.DEVICE_ID, null),clientId);
            }else{
                AlertDialog.Builder dlgAlert = new AlertDialog.Builder(this);
                // Without network the screen cannot show anything, so confirming the alert leaves
                // the activity.
                dlgAlert.setPositiveButton(R.string.ok, (dialog, which) -> { onBackPressed();});
                dlgAlert.setMessage(getString(R.string.no_internet));
                dlgAlert.create().show();
            }
        }



        // The request is only queued above and Volley delivers its callbacks on the main thread
        // after onCreate returns, so this field is set before any callback notifies it.
        visitAdapter = new VisitAdapter(this, arrHistVisits);



    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Only a non-empty id is saved, so a restore without it leaves getString returning null.
        if(!TextUtils.isEmpty(clientId)) {
            outState.putString(CLIENT_ID, clientId);
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // This runs after onCreate, so it refreshes the id used by later row clicks and saves, not
        // the request already sent.
        clientId = savedInstanceState.getString(CLIENT_ID);
    }

    public void getVisits(final String serial, final String imei, final String id) {

        Map<String, String> params = new HashMap<>();
        params.put("op", "getVisits");
        params.put("serial", serial);
        params.put("imei", imei);
        params.put("clientId", id);
        HyperLog.i(TAG, "parametros:" + params);
        // The dialog is hidden in both the success and the error callback.
        final ProgressDialog pDialog = new ProgressDialog(ListVisitActivity.this);
        pDialog.setMessage(getString(R.string.wait));
        pDialog.show();

        // Base address comes from the URL_WS preference, with a built-in default, and the params
        // map becomes the JSON body.
        JsonObjectRequest jsObjRequest = new JsonObjectRequest
                (Request.Method.POST, Utils.getStringPrefs("URL_WS", "https://mobile.example:9009") + "/mobileController.m2m", new JSONObject(params), response -> {
                    pDialog.hide();

                    try {
                        HyperLog.i(TAG, "response:" + response);
                        // Code "0" marks success; any other code empties the list without an
                        // alert.
                        if(response.getString("code").equals("0")) {
                            arrHistVisits = new ArrayList<>();
                            // A data value that is not an array throws here and falls into the
                            // catch, which clears the list and shows the service error.
                            JSONArray visitsList = (JSONArray) response.get("data");
                            if ( visitsList != null && visitsList.length() > 0 ){
                                for(int i = 0; i < visitsList.length(); ++i) {
                                    JSONObject visitObj = (JSONObject) visitsList.get(i);
                                    HistVisit visit = new HistVisit();

                                    // Entries without a date or comment keep whatever HistVisit
                                    // holds by default.
                                    if (visitObj.has("date")) {
                                        visit.setDate(visitObj.get("date").toString());
                                    }


                                    if (visitObj.has("visit")){

                                        // Parsing the text form accepts the visit either as a
                                        // nested object or as a JSON string.
                                        JSONObject visitObj2 = new JSONObject(visitObj.get("visit").toString());

                                        if(visitObj2.has("comment")) {
                                            visit.setComment(visitObj2.get("comment").toString());
                                        }

                                    }
                                    arrHistVisits.add(visit);
                                    visitAdapter.notifyDataSetChanged();

                                }

                                // Binding a new adapter ties the ListView to the list object just
                                // built, which differs from the one the field adapter was created
                                // over.
                                VisitAdapter visitAdapter = new VisitAdapter(ListVisitActivity.this, arrHistVisits);
                                visitListView.setAdapter(visitAdapter);
                                visitListView.setOnItemClickListener((parent, view, position, id12) -> {
                                    Intent intent = new Intent(ListVisitActivity.this, GvVisitInfoActivity.class);
                                    intent.putExtra("idClient", clientId);
                                    try {
                                        // On a ParseException the activity still starts, only
                                        // without the date extra.
                                        intent.putExtra("date", Integer.parseInt(Utils.getFormatWSDate(arrHistVisits.get(position).getDate())));
                                    } catch (ParseException e) {
                                        HyperLog.e(TAG, "Date visit: ParseException:" + e.getMessage());
                                    }

                                    startActivity(intent);
                                });

                            }else{
                                arrHistVisits = new ArrayList<>();
                                visitAdapter.notifyDataSetChanged();
                                AlertDialog.Builder dlgAlert = new AlertDialog.Builder(ListVisitActivity.this);
                                dlgAlert.setPositiveButton(R.string.ok, (dialog, which) -> { onBackPressed();});
                                // Dismissing the alert any other way also leaves the activity.
                                dlgAlert.setOnDismissListener( dialog -> { onBackPressed();} );
                                dlgAlert.setMessage(getString(R.string.visits_empty));
                                dlgAlert.create().show();
                            }

                        } else {
                            arrHistVisits.clear();
                            visitAdapter.notifyDataSetChanged();
                        }
                    } catch (Exception e) {
                        arrHistVisits.clear();
                        visitAdapter.notifyDataSetChanged();
                        // No alert is shown once the activity is finishing, since its window may
                        // already be gone.
                        if(!isFinishing()){
                            HyperLog.e(TAG, "Exception:" + e.getMessage());
                            Utils.showAlert(ListVisitActivity.this, getString(Utils.getStringIdentifier(ListVisitActivity.this, "WS_Service_Error")));
                        }
                    }

                }, error -> {
                    pDialog.hide();
                    arrHistVisits = new ArrayList<>();
                    visitAdapter.notifyDataSetChanged();
                    if(!isFinishing()){
                        HyperLog.e(TAG, "VolleyError:getItinerary:" + error.getMessage());
                        Utils.showAlert(ListVisitActivity.this, getString(Utils.getStringIdentifier(ListVisitActivity.this, "Volley_Error")));
                    }
                });


        // The shared request queue sends the request asynchronously; this method returns before
        // any callback runs.
        MySingleton.getInstance(this).addToRequestQueue(jsObjRequest);
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {

        getMenuInflater().inflate(R.menu.menu_visits, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {

        final int itemId = item.getItemId();

        if (itemId == R.id.search) {

            return true;

        }else if(itemId == android.R.id.home){
            onBackPressed();
            return true;
        }else if(itemId == R.id.sort_by_date_des) {
            this.sortByDateAsc();
            return true;
        }else if(itemId == R.id.sort_by_data_asc) {
            this.sortByDateDes();
            return true;
        }

        return super.onOptionsItemSelected(item);

    }



    /**
     * Orders visits with the greatest formatted date first, then binds a new adapter over the
     * sorted list.
     */
    public void sortByDateAsc() {

        // Sorting
        Collections.sort(arrHistVisits, (m1, m2) -> {

            try {
                String d1 = Utils.getFormatWSDate(m1.getDate());
                String d2 = Utils.getFormatWSDate(m2.getDate());

                // Prefixing with an empty string turns a null formatted date into the text "null"
                // so the comparison cannot throw.
                int result = ("" + d1).compareToIgnoreCase("" + d2);

                // Negating the result reverses the order: if d1 sorts before d2, giving -1, this
                // returns 1 and m1 moves after m2.
                return result != 0 ? -result : result;
            } catch (ParseException e) {
                e.printStackTrace();
            }
            // A date that fails to parse compares as equal, and since Collections.sort is stable
            // such items keep their relative positions.
            return 0;
        });

        // A new adapter is bound because getVisits may have replaced arrHistVisits after the
        // previous adapter was built.
        visitAdapter = new VisitAdapter(this, arrHistVisits);
        visitListView.setAdapter(visitAdapter);
        visitAdapter.notifyDataSetChanged();
    }

    /**
     * Orders visits with the smallest formatted date first, using the plain case-insensitive
     * string comparison.
     */
    public void sortByDateDes() {

        // Sorting
        Collections.sort(arrHistVisits, (m1, m2) -> {
            try {
                String d1 = Utils.getFormatWSDate(m1.getDate());
                String d2 = Utils.getFormatWSDate(m2.getDate());

                int result = ("" + d1).compareToIgnoreCase("" + d2);
                return result;
            } catch (ParseException e) {
                e.printStackTrace();
            }
            return 0;
        });

        visitAdapter = new VisitAdapter(this, arrHistVisits);
        visitListView.setAdapter(visitAdapter);
        visitAdapter.notifyDataSetChanged();

    }
}
