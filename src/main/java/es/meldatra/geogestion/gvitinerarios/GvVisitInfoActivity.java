/*
 * Shows one itinerary visit for a client. The screen has a header of icons (type, scheduled,
 * present, visited) and a list of labelled rows built from the visit's JSON, plus a speed-dial
 * menu of follow-up actions. onCreate reads the client and date from the intent. Online it posts
 * getVisitDetails to the web service; offline it parses the visit JSON stored with the client.
 * Both paths fill arrVisit, the flags and the header in the same way. onResume sets the menu's
 * visibility and wires its actions, which read the shared client, visits, date and flags. A
 * LocationProvider is started in onStart and stopped after its first fix; that position gates new
 * opportunities on in-person visits.
 */
package es.meldatra.geogestion.gvitinerarios;

import static android.Manifest.permission.ACCESS_BACKGROUND_LOCATION;
import static android.Manifest.permission.ACCESS_COARSE_LOCATION;
import static android.Manifest.permission.ACCESS_FINE_LOCATION;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.hypertrack.hyperlog.HyperLog;
import com.leinardi.android.speeddial.SpeedDialActionItem;
import com.leinardi.android.speeddial.SpeedDialView;
import com.prolificinteractive.materialcalendarview.CalendarDay;

import es.talbetro.mycompany.R;
import es.meldatra.geogestion.clientes.DetailClientActivity;
import es.meldatra.geogestion.entity.Client;
import es.meldatra.geogestion.entity.Visit;
import es.meldatra.geogestion.forms.ListFormsActivity;
import es.meldatra.geogestion.gvadapter.GvVisitAdapter;
import es.meldatra.geogestion.localizaciones.MarkMapActivity;
import es.meldatra.geogestion.location.LocationProvider;
import es.meldatra.geogestion.oportunidades.SaveOportunityActivity;
import es.meldatra.geogestion.utils.Constants;
import es.meldatra.geogestion.utils.TypefaceSpan;
import es.meldatra.geogestion.utils.Utils;
import es.meldatra.geogestion.ws.MySingleton;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements LocationProvider.Callback so the provider can deliver fixes to handleNewLocation and
 * ask for location permission through showAlert.
 */
public class GvVisitInfoActivity extends AppCompatActivity implements LocationProvider.Callback {

    protected static final String TAG = "GvVisitInfoActivity";
    private RecyclerView recyclerVisits;
    /**
     * Placeholder with zero coordinates until handleNewLocation replaces it; the opportunity check
     * reads a longitude of 0 as no fix yet.
     */
    Location currentLocation = new Location("current");
    private ImageView type, scheduled, present, visited;
    private TextView txtType, txtScheduled, txtPresent, txtVisited;
    /**
     * Starts as an empty object so the menu actions always have something to read. It is then
     * replaced by the intent's serialized client, or filled in place when the getClient response
     * arrives.
     */
    private Client client = new Client();
    /**
     * idClient is sent with both service requests. visits holds the raw visit JSON text last
     * parsed, which the edit action forwards to GvVisitDetailActivity.
     */
    private String idClient = "", visits;
    /**
     * date is the itinerary day from the int extra; it is sent to the service and compared with
     * today in onResume. position is sent unchanged as the editor's position extra.
     */
    private int date = 0, position = 0;
    /**
     * Rows shown by the recycler, one per recognised label/value key of the visit; each parse
     * builds a new list.
     */
    private ArrayList<Visit> arrVisit = new ArrayList<>();
    /**
     * isInPerson and isVisited copy the visit's present and visited keys and decide which path the
     * new-opportunity action takes.
     */
    private boolean isInPerson = false;
    private boolean isVisited = false;
    /**
     * Gates adding the new-opportunity action in onResume together with the crm preference.
     */
    private boolean isClient = true;
    private SpeedDialView speedDial;
    private LocationProvider mLocationProvider;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gv_visit_info);

        SpannableString s = new SpannableString(getString(R.string.detail_visit));
        // The span runs from 0 to the string's length, so the custom font covers the whole action
        // bar title.
        s.setSpan(new TypefaceSpan(this, "Telefonica-Regular.otf"), 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // Built before onStart, which starts it; this activity serves as both the context and the
        // callback.
        mLocationProvider = new LocationProvider(this, this);

        getSupportActionBar().setIcon(new ColorDrawable(getResources().getColor(android.R.color.transparent)));
        getSupportActionBar().setTitle(s);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // These globals are set before any request is made, because getClient and
        // getItineraryDetails read the license and device id from Constants.sp, and the
        // opportunity permission check uses Constants.appContext.
        Constants.sp = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        Constants.appContext = getApplicationContext();

        // A vertical linear layout manager, so the visit rows stack one per line.
        recyclerVisits = (RecyclerView) findViewById(R.id.listVisits);
        LinearLayoutManager linearLayoutManagerVertical = new LinearLayoutManager(this);
        recyclerVisits.setLayoutManager(linearLayoutManagerVertical);

        type = (ImageView) findViewById(R.id.type);
        scheduled = (ImageView) findViewById(R.id.scheduled);
        present = (ImageView) findViewById(R.id.present);
        visited = (ImageView) findViewById(R.id.visited);
        txtType = (TextView) findViewById(R.id.txt_type);
        txtScheduled = (TextView) findViewById(R.id.txt_scheduled);
        txtPresent = (TextView) findViewById(R.id.txt_present);
        txtVisited = (TextView) findViewById(R.id.txt_visited);

        // A serialized client takes precedence. With only an id, the client details are fetched
        // asynchronously, so client fields such as name and coordinates may still be empty when
        // the visit list first appears.
        if (getIntent().hasExtra("client")) {
            client = (Client) getIntent().getSerializableExtra("client");
            idClient = client.getIdClient();
        } else if (getIntent().hasExtra("idClient")) {
            idClient = getIntent().getStringExtra("idClient");
            if (Utils.isNetworkAvailable(this)) {
                // Without a network the id is kept but no details are fetched, so client keeps
                // only its default fields.
                getClient(Constants.sp.getString("license", null), Constants.sp.getString(Constants.DEVICE_ID, null), idClient);
            } else {
                HyperLog.i("GvVisitInfoActivity", "getClient: notNetwork");
            }
        } else {
            // With neither extra, idClient stays empty and is still sent in the visit request
            // below.
            HyperLog.i("GvVisitInfoActivity", "No hay idClient");
        }


        // Without a date extra, date stays 0.
        if (getIntent().hasExtra("date")) {
            date = getIntent().getIntExtra("date", 0);
        }

        // When online, the visit always comes from the service, even if a serialized client was
        // passed; the visit JSON stored with the client is read only when offline.
        if (Utils.isNetworkAvailable(this)) {
            getItineraryDetails(Constants.sp.getString("license", null), Constants.sp.getString(Constants.DEVICE_ID, null), idClient, date);
        } else {
            if (client != null) {
                // Offline: build the visit details from the data stored with the client
                arrVisit = new ArrayList<>();
                try {
                    // An empty stored detail skips parsing, but the adapter is still set, over an
                    // empty list.
                    if (!client.getVisitDetail().equalsIgnoreCase("")) {
                        visits = client.getVisitDetail();
                        JSONObject jsonObject = new JSONObject(visits);
                        // Keys are handled in the object's own key order. Label/value keys add a
                        // row. type, scheduled, present and visited only update the header icons
                        // and flags. Any other key is ignored.
                        for (int j = 0; j < jsonObject.names().length(); j++) {
                            if (jsonObject.names().getString(j).equals("hour")) {
                                // The stored hour text goes through Utils.getFormatHour before
                                // display; the other row values are shown as their plain string
                                // form.
                                arrVisit.add(new Visit(getString(R.string.hour), Utils.getFormatHour(jsonObject.get(jsonObject.names().getString(j)).toString())));
                            } else if (jsonObject.names().getString(j).equals("comment")) {
                                arrVisit.add(new Visit(getString(R.string.comment), jsonObject.get(jsonObject.names().getString(j)).toString()));
                            } else if (jsonObject.names().getString(j).equals("poiName")) {
                                    arrVisit.add(new Visit(getString(R.string.name), jsonObject.get(jsonObject.names().getString(j)).toString()));
                            } else if (jsonObject.names().getString(j).equals("address")) {
                                arrVisit.add(new Visit(getString(R.string.direccion), jsonObject.get(jsonObject.names().getString(j)).toString()));
                            } else if (jsonObject.names().getString(j).equals("duration")) {
                                arrVisit.add(new Visit(getString(R.string.duration), jsonObject.get(jsonObject.names().getString(j)).toString()));
                            } else if (jsonObject.names().getString(j).equals("time")) {
                                // A time of 0 shows a dash; any other value is formatted by
                                // Utils.printTime.
                                if (jsonObject.getInt(jsonObject.names().getString(j)) == 0) {
                                    arrVisit.add(new Visit(getString(R.string.visit_time), "-"));
                                } else {
                                    arrVisit.add(new Visit(getString(R.string.visit_time), Utils.printTime(jsonObject.getInt(jsonObject.names().getString(j)))));
                                }
                            } else if (jsonObject.names().getString(j).equals("when")) {
                                JSONArray jsonObjectWhen = (JSONArray) jsonObject.get(jsonObject.names().getString(j));
                                if (jsonObjectWhen.length() > 0) {
                                    // Only the first entry's from is used, read as seconds since
                                    // the epoch. For example, from = 3600 becomes 3,600,000 ms;
                                    // that formats as 01:00 in UTC, and the device's default time
                                    // zone shifts it.
                                    long unxTime = ((JSONObject) jsonObjectWhen.get(0)).getInt("from");

                                    Date date = new Date(unxTime * 1000L);
                                    SimpleDateFormat inFormat = new SimpleDateFormat("HH:mm");
                                    inFormat.setTimeZone(TimeZone.getDefault());

                                    String date2 = inFormat.format(date);

                                    arrVisit.add(new Visit(getString(R.string.visit_hour), date2));
                                }
                            } else if (jsonObject.names().getString(j).equals("type")) {
                                // Any type other than client or office falls back to the generic
                                // location icon and label.
                                if (jsonObject.get(jsonObject.names().getString(j)).equals("client")) {
                                    isClient = true;
                                    type.setImageResource(R.drawable.type_cliente);
                                    txtType.setText(getString(R.string.client));
                                } else if (jsonObject.get(jsonObject.names().getString(j)).equals("office")) {
                                    type.setImageResource(R.drawable.type_office);
                                    txtType.setText(getString(R.string.office));
                                } else {
                                    type.setImageResource(R.drawable.type_location);
                                    txtType.setText(getString(R.string.location));
                                }
                            } else if (jsonObject.names().getString(j).equals("scheduled")) {
                                // Reads the value as a boolean, so a missing or non-boolean value
                                // throws and ends parsing through the catch below.
                                if (jsonObject.getBoolean(jsonObject.names().getString(j))) {
                                    scheduled.setImageResource(R.drawable.scheduled);
                                } else {
                                    scheduled.setImageResource(R.drawable.no_scheduled);
                                }
                            } else if (jsonObject.names().getString(j).equals("present")) {
                                // Stored for the menu as well as drawn, so the opportunity action
                                // knows this is an in-person visit.
                                isInPerson = jsonObject.getBoolean(jsonObject.names().getString(j));
                                if (jsonObject.getBoolean(jsonObject.names().getString(j))) {
                                    present.setImageResource(R.drawable.present);
                                } else {
                                    present.setImageResource(R.drawable.no_present);
                                }
                            } else if (jsonObject.names().getString(j).equals("visited")) {
                                // A visited visit lets the opportunity action open its form
                                // without any location check.
                                isVisited = jsonObject.getBoolean(jsonObject.names().getString(j));
                                if (jsonObject.getBoolean(jsonObject.names().getString(j))) {
                                    visited.setImageResource(R.drawable.visited);
                                } else {
                                    visited.setImageResource(R.drawable.no_visited);
                                }
                            }
                        }
                    }

                    // Set only after the loop completes, so the list appears all at once.
                    GvVisitAdapter offerProductAdapterBis = new GvVisitAdapter(this, arrVisit);
                    recyclerVisits.setAdapter(offerProductAdapterBis);
                } catch (Exception e) {
                    // A malformed stored JSON is only logged. Because the adapter is set inside
                    // the try, rows parsed before the failure are not shown, although header icons
                    // already changed stay changed.
                    HyperLog.e(TAG, "getClient:Exception:" + e.getMessage());
                }
            } else {
                // Reached only when the serialized client extra yielded null.
                Utils.showAlert(this, getString(R.string.no_internet));
            }
        }

        // These four actions are added once per creation. The new-opportunity action is added in
        // onResume because it depends on a preference and on the parsed type.
        speedDial = findViewById(R.id.speedDial_visitDetail);

        SpeedDialActionItem speedDialItemLocalizacion = new SpeedDialActionItem.Builder(R.id.item_localizacion, R.drawable.ic_client_location)
                .setLabel(R.string.location)
                .setLabelColor(ResourcesCompat.getColor(getResources(), R.color.visit, getTheme()))
                .setLabelBackgroundColor(ResourcesCompat.getColor(getResources(), android.R.color.transparent, getTheme()))
                .create();
        speedDial.addActionItem(speedDialItemLocalizacion);

        SpeedDialActionItem speedDialItemGestionarCliente = new SpeedDialActionItem.Builder(R.id.item_detalleCliente, R.drawable.ic_detail_client)
                .setLabel(R.string.detail_client)
                .setLabelColor(ResourcesCompat.getColor(getResources(), R.color.visit, getTheme()))
                .setLabelBackgroundColor(ResourcesCompat.getColor(getResources(), android.R.color.transparent, getTheme()))
                .create();
        speedDial.addActionItem(speedDialItemGestionarCliente);

        SpeedDialActionItem speedDialItemEdit = new SpeedDialActionItem.Builder(R.id.item_edit, R.drawable.ic_action_edit)
                .setLabel(R.string.edit_visit)
                .setLabelColor(ResourcesCompat.getColor(getResources(), R.color.visit, getTheme()))
                .setLabelBackgroundColor(ResourcesCompat.getColor(getResources(), android.R.color.transparent, getTheme()))
                .create();
        speedDial.addActionItem(speedDialItemEdit);

        SpeedDialActionItem speedDialitemForms = new SpeedDialActionItem.Builder(R.id.item_forms, R.drawable.ic_client_forms)
                .setLabel(R.string.forms)
                .setLabelColor(ResourcesCompat.getColor(getResources(), R.color.visit, getTheme()))
                .setLabelBackgroundColor(ResourcesCompat.getColor(getResources(), android.R.color.transparent, getTheme()))
                .create();
        speedDial.addActionItem(speedDialitemForms);
    }

    /**
     * Posts getClientDetails and fills the shared client object in place when the response
     * arrives. The method returns at once and nothing on screen is refreshed; later readers, such
     * as the menu actions, see whatever fields are set by then.
     */
    public void getClient(String license, String IdHash, final String clientId) {

        // Body fields: op selects the service operation, serial and imei identify the license and
        // device, and clientId picks the client.
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("op", "getClientDetails");
        params.put("serial", license);
        params.put("imei", IdHash);
        params.put("clientId", clientId);

        // The license serial is kept out of the log
        HashMap<String, Object> logParams = new HashMap<String, Object>(params);
        logParams.remove("serial");
        HyperLog.i(TAG, "parametros:" + logParams);

        // The base address comes from the URL_WS preference, with a built-in default, and the
        // request body is the params map serialized as JSON.
        JsonObjectRequest jsObjectRequest = new JsonObjectRequest(
                Request.Method.POST, Utils.getStringPrefs("URL_WS", "https://api.fieldservice.example:9009") + "/mobileController.m2m", new JSONObject(params),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            HyperLog.i(TAG, "response:" + response);
                            // Code "0" marks success; any other code logs the service's text and
                            // leaves client unchanged.
                            if (response.getString("code").equals("0")) {
                                JSONObject jsonObjectData = (JSONObject) response.get("details");
                                if (jsonObjectData.has("_id")) {
                                    client.setIdClient(jsonObjectData.get("_id").toString());
                                }
                                if (jsonObjectData.has("ref")) {
                                    client.setIfClient(jsonObjectData.get("ref").toString());
                                }
                                // An empty properties array, serialized as [], skips name, address
                                // and coordinates, leaving only the id and ref set.
                                if (!jsonObjectData.get("properties").toString().equals("[]")) {
                                    JSONObject jsonObjectProperties = new JSONObject(jsonObjectData.get("properties").toString());
                                    // name is read without a has check, so a missing name throws
                                    // and every later field, coordinates included, is skipped.
                                    client.setNameClient(jsonObjectProperties.get("name").toString());
                                    if (jsonObjectProperties.has("description")) {
                                        client.setDescClient(jsonObjectProperties.get("description").toString());
                                    }
                                    if (jsonObjectProperties.has("color")) {
                                        client.setColorClient(jsonObjectProperties.get("color").toString());
                                    }

                                    // The color under show overrides the one in properties, and is
                                    // set to empty when show has none.
                                    JSONObject jsonObjectShow = new JSONObject(jsonObjectProperties.get("show").toString());
                                    if (jsonObjectShow.has("color")) {
                                        client.setColorClient(jsonObjectShow.get("color").toString());
                                    } else {
                                        client.setColorClient("");
                                    }

                                    JSONObject jsonObjectAddress = new JSONObject(jsonObjectProperties.get("address").toString());
                                    // The address is copied only when present and its text form
                                    // differs from null.
                                    if (jsonObjectAddress.has("address") && jsonObjectAddress.get("address").toString() != "null") {
                                        client.setAddressClient(jsonObjectAddress.get("address").toString());
                                    }

                                    // Coordinates come from geo.coords at the top level of
                                    // details, yet they are read only inside the non-empty
                                    // properties branch.
                                    JSONObject jsonObjectGeo = new JSONObject(jsonObjectData.get("geo").toString());
                                    JSONObject jsonObjectCoords = new JSONObject(jsonObjectGeo.get("coords").toString());
                                    client.setLatitude(jsonObjectCoords.getDouble("lat"));
                                    client.setLongitude(jsonObjectCoords.getDouble("lon"));
                                }
                            } else {
                                HyperLog.e(TAG, "getClient:code -1:" + response.getString("text"));
                            }
                        } catch (Exception e) {
                            HyperLog.e(TAG, "getClient:Exception:" + e.getMessage());
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                HyperLog.e(TAG, "getClient:VolleyError:" + error.getMessage());
            }
        });

        // Added to the app-wide request queue, which sends it and calls back on the listeners
        // above.
        MySingleton.getInstance(getApplicationContext()).addToRequestQueue(jsObjectRequest);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 2 is the edit screen launched from the menu. When it returns RESULT_OK
        // (-1), this screen also reports RESULT_OK and closes, passing the success on to whoever
        // opened it.
        if (requestCode == 2 && resultCode == -1) {
            setResult(RESULT_OK);
            finish();
        }
    }

    /**
     * Fetches the visit for clientId on the given itinerary day. It rebuilds arrVisit, the flags
     * and the header icons from data.visit, with the same key handling as the offline path in
     * onCreate. A progress dialog covers the wait, and both the success and error callbacks hide
     * it.
     */
    public void getItineraryDetails(String license, String IdHash, final String clientId, int date) {

        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("op", "getVisitDetails");
        params.put("serial", license);
        params.put("imei", IdHash);
        params.put("clientId", clientId);
        // itineraryDate is sent as the same int that onResume compares with today.
        params.put("itineraryDate", date);

        // The license serial is kept out of the log
        HashMap<String, Object> logParams = new HashMap<String, Object>(params);
        logParams.remove("serial");
        HyperLog.i(TAG, "parametros:" + logParams);

        final ProgressDialog dialog = new ProgressDialog(this);
        dialog.setMessage(getString(R.string.wait));
        dialog.show();

        JsonObjectRequest jsObjectRequest = new JsonObjectRequest(
                Request.Method.POST, Utils.getStringPrefs("URL_WS", "https://api.fieldservice.example:9009") + "/mobileController.m2m", new JSONObject(params),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // Hidden first, so the dialog goes away even if parsing throws below.
                        dialog.hide();
                        try {
                            HyperLog.i(TAG, "response:" + response);
                            if (response.getString("code").equals("0")) {
                                // data is cast to a JSON object; any other type throws and ends in
                                // the generic service error alert.
                                JSONObject jsonObjectItineraryDetails = (JSONObject) response.get("data");
                                arrVisit = new ArrayList<>();

                                // A missing or null visit still installs an adapter over the empty
                                // list, clearing any earlier rows.
                                if (jsonObjectItineraryDetails.has("visit") && !jsonObjectItineraryDetails.isNull("visit")) {
                                    visits = jsonObjectItineraryDetails.get("visit").toString();
                                    JSONObject jsonObject = new JSONObject(visits);
                                    for (int j = 0; j < jsonObject.names().length(); j++) {
                                        if (jsonObject.names().getString(j).equals("hour")) {
                                            arrVisit.add(new Visit(getString(R.string.hour), Utils.getFormatHour(jsonObject.get(jsonObject.names().getString(j)).toString())));
                                        } else if (jsonObject.names().getString(j).equals("comment")) {
                                            arrVisit.add(new Visit(getString(R.string.comment), jsonObject.get(jsonObject.names().getString(j)).toString()));
                                        } else if (jsonObject.names().getString(j).equals("poiName")) {
                                            arrVisit.add(new Visit(getString(R.string.name), jsonObject.get(jsonObject.names().getString(j)).toString()));
                                        } else if (jsonObject.names().getString(j).equals("address")) {
                                            arrVisit.add(new Visit(getString(R.string.direccion), jsonObject.get(jsonObject.names().getString(j)).toString()));
                                        } else if (jsonObject.names().getString(j).equals("duration")) {
                                            arrVisit.add(new Visit(getString(R.string.duration), jsonObject.get(jsonObject.names().getString(j)).toString()));
                                        } else if (jsonObject.names().getString(j).equals("time")) {
                                            if (jsonObject.getInt(jsonObject.names().getString(j)) == 0) {
                                                arrVisit.add(new Visit(getString(R.string.visit_time), "-"));
                                            } else {
                                                arrVisit.add(new Visit(getString(R.string.visit_time), Utils.printTime(jsonObject.getInt(jsonObject.names().getString(j)))));
                                            }
                                        } else if (jsonObject.names().getString(j).equals("when")) {
                                            JSONArray jsonObjectWhen = (JSONArray) jsonObject.get(jsonObject.names().getString(j));
                                            if (jsonObjectWhen.length() > 0) {
                                                // As in the offline path, from is taken as epoch
                                                // seconds and shown as HH:mm in the device time
                                                // zone.
                                                long unxTime = ((JSONObject) jsonObjectWhen.get(0)).getInt("from");

                                                Date date = new Date(unxTime * 1000L);
                                                SimpleDateFormat inFormat = new SimpleDateFormat("HH:mm");
                                                inFormat.setTimeZone(TimeZone.getDefault());

                                                String date2 = inFormat.format(date);

                                                arrVisit.add(new Visit(getString(R.string.visit_hour), date2));
                                            }
                                        } else if (jsonObject.names().getString(j).equals("type")) {
                                            if (jsonObject.get(jsonObject.names().getString(j)).equals("client")) {
                                                isClient = true;
                                                type.setImageResource(R.drawable.type_cliente);
                                                txtType.setText(getString(R.string.client));
                                            } else if (jsonObject.get(jsonObject.names().getString(j)).equals("office")) {
                                                type.setImageResource(R.drawable.type_office);
                                                txtType.setText(getString(R.string.office));
                                            } else {
                                                type.setImageResource(R.drawable.type_location);
                                                txtType.setText(getString(R.string.location));
                                            }
                                        } else if (jsonObject.names().getString(j).equals("scheduled")) {
                                            if (jsonObject.getBoolean(jsonObject.names().getString(j))) {
                                                scheduled.setImageResource(R.drawable.scheduled);
                                            } else {
                                                scheduled.setImageResource(R.drawable.no_scheduled);
                                            }
                                        } else if (jsonObject.names().getString(j).equals("present")) {
                                            // Overwrites any value from an earlier parse, so the
                                            // flags always follow the latest response.
                                            isInPerson = jsonObject.getBoolean(jsonObject.names().getString(j));
                                            if (jsonObject.getBoolean(jsonObject.names().getString(j))) {
                                                present.setImageResource(R.drawable.present);
                                            } else {
                                                present.setImageResource(R.drawable.no_present);
                                            }
                                        } else if (jsonObject.names().getString(j).equals("visited")) {
                                            isVisited = jsonObject.getBoolean(jsonObject.names().getString(j));
                                            if (jsonObject.getBoolean(jsonObject.names().getString(j))) {
                                                visited.setImageResource(R.drawable.visited);
                                            } else {
                                                visited.setImageResource(R.drawable.no_visited);
                                            }
                                        }

                                    }

                                }
                                // A new adapter is created on each response instead of updating an
                                // existing one.
                                GvVisitAdapter offerProductAdapterBis = new GvVisitAdapter(GvVisitInfoActivity.this, arrVisit);
                                recyclerVisits.setAdapter(offerProductAdapterBis);
                            } else {
                                // A non-zero code carries a text key, which is mapped to the
                                // string resource of the same name for the alert.
                                Utils.showAlert(GvVisitInfoActivity.this, getString(Utils.getStringIdentifier(getApplicationContext(), response.getString("text"))));
                            }
                        } catch (Exception e) {
                            // Once the activity is finishing, the error is neither logged nor
                            // shown.
                            if (!isFinishing()) {
                                HyperLog.e(TAG, "Exception:" + e.getMessage());
                                Utils.showAlert(GvVisitInfoActivity.this, getString(Utils.getStringIdentifier(getApplicationContext(), "WS_Service_Error")));
                            }
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The dialog is hidden before the finishing check, so it closes even when no alert
                // follows.
                dialog.hide();
                if (!isFinishing()) {
                    HyperLog.e(TAG, "VolleyError:GvVisitInfoActivity:" + error.getMessage());
                    Utils.showAlert(GvVisitInfoActivity.this, getString(Utils.getStringIdentifier(getApplicationContext(), "Volley_Error")));
                }
            }
        });

        MySingleton.getInstance(getApplicationContext()).addToRequestQueue(jsObjectRequest);
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Request code 15 is used by both permission requests in this class.
        switch (requestCode) {
            case 15:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // The provider starts only when the first requested permission, fine location
                    // in both requests, is granted; a denial leaves it stopped.
                    mLocationProvider.start();
                }
                break;
        }
    }

    /**
     * Called by LocationProvider when it lacks permission. It requests fine location under code 15
     * only when the system reports that no rationale is due; otherwise it does nothing.
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    public void showAlert() {
        if (!shouldShowRequestPermissionRationale(ACCESS_FINE_LOCATION)) {
            requestPermissions(new String[] {ACCESS_FINE_LOCATION},
                    15);
        }
    }

    @Override
    public void handleNewLocation(Location location) {
        // Keeps this single fix and stops updates, so the stored position dates from the latest
        // onStart or permission grant rather than being tracked live.
        currentLocation = location;
        mLocationProvider.stop();
    }

    /**
     * Reports whether device location is switched on. From KitKat it reads LOCATION_MODE; if that
     * setting is missing, locationMode stays 0, which equals LOCATION_MODE_OFF, so the result is
     * false. Older versions count location as on when the allowed-providers list is non-empty.
     */
    public static boolean isLocationEnabled(Context context) {
        int locationMode = 0;
        String locationProviders;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            try {
                locationMode = Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE);

            } catch (Settings.SettingNotFoundException e) {
                e.printStackTrace();
            }
            return locationMode != Settings.Secure.LOCATION_MODE_OFF;
        } else {
            locationProviders = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
            return !TextUtils.isEmpty(locationProviders);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Paired with the stop in onStop, so each return to the screen asks for a fresh fix.
        mLocationProvider.start();
    }

    @Override
    public void onStop() {
        super.onStop();
        mLocationProvider.stop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mLocationProvider.stop();
    }

    @Override
    public void onResume() {
        // Runs on every return to the screen, for example after coming back from the client detail
        // screen. The menu's visibility, listener and optional new-opportunity action are
        // therefore set again each time.
        super.onResume();

        // today and date are compared as plain integers, so date must use the same encoding as
        // Utils.getFormatDate for the check to be meaningful.
        int today = Utils.getFormatDate(CalendarDay.today().getCalendar());

        HyperLog.e(TAG, "today:" + today + " date:" + date);

        // Actions are only offered for today's or future visits
        if (today > date) {
            speedDial.setVisibility(View.INVISIBLE);
        } else {
            speedDial.setVisibility(View.VISIBLE);
            // The listener is replaced on each resume; each case reads client, date and the flags
            // as they stand at tap time.
            speedDial.setOnActionSelectedListener(new SpeedDialView.OnActionSelectedListener() {
                @Override public boolean onActionSelected(SpeedDialActionItem actionItem) {
                    switch (actionItem.getId()) {
                        case R.id.item_forms:
                            Intent intentForms = new Intent(GvVisitInfoActivity.this, ListFormsActivity.class);
                            // The client id is always sent; the itinerary id is added only when
                            // the client has one.
                            intentForms.putExtra("idClient", client.getIdClient());
                            if (client.getItineraryId() != null) {
                                intentForms.putExtra("idItinerary", client.getItineraryId());
                            }
                            startActivity(intentForms);
                            return false;
                        case R.id.item_edit:
                            // Editing needs the network. visits is attached only when rows were
                            // parsed, and the editor's result returns to onActivityResult under
                            // request code 2.
                            if (Utils.isNetworkAvailable(GvVisitInfoActivity.this)) {
                                Intent intent = new Intent(GvVisitInfoActivity.this, GvVisitDetailActivity.class);
                                if (arrVisit.size() != 0) {
                                    intent.putExtra("visits", visits);
                                }
                                intent.putExtra("position", position);
                                intent.putExtra("clientId", client.getIdClient());
                                intent.putExtra("date", date);
                                intent.putExtra("VisitInfoActivity", true);
                                startActivityForResult(intent, 2);
                            } else {
                                Utils.showAlert(GvVisitInfoActivity.this, getString(R.string.no_internet));
                            }
                            return false;
                        case R.id.item_detalleCliente:
                            if (Utils.isNetworkAvailable(GvVisitInfoActivity.this)) {
                                // Sends the id and name, which may still be empty if getClient has
                                // not answered yet.
                                Intent mainIntent = new Intent(GvVisitInfoActivity.this, DetailClientActivity.class);
                                mainIntent.putExtra("idClient", client.getIdClient());
                                mainIntent.putExtra("name", client.getNameClient());
                                startActivity(mainIntent);
                            } else {
                                Utils.showAlert(GvVisitInfoActivity.this, getString(R.string.no_internet));
                            }
                            return false;
                        case R.id.new_oportunity:
                            if (Utils.isNetworkAvailable(GvVisitInfoActivity.this)) {
                                // Unvisited non-in-person visits and any visited visit open the
                                // opportunity form directly. Only an in-person visit not yet
                                // marked visited is checked against the client's position.
                                if (!isInPerson && !isVisited) {
                                    Intent intentDetail = new Intent(GvVisitInfoActivity.this, SaveOportunityActivity.class);
                                    intentDetail.putExtra("clientId", client.getIdClient());
                                    intentDetail.putExtra("date", date);
                                    startActivity(intentDetail);
                                } else if (isVisited) {
                                    Intent intentDetail = new Intent(GvVisitInfoActivity.this, SaveOportunityActivity.class);
                                    intentDetail.putExtra("clientId", client.getIdClient());
                                    intentDetail.putExtra("date", date);
                                    startActivity(intentDetail);
                                } else if (isInPerson) {
                                    // In-person visits require being near the client's position
                                    if (ContextCompat.checkSelfPermission(Constants.appContext, ACCESS_FINE_LOCATION)
                                            == PackageManager.PERMISSION_GRANTED) {
                                        if (currentLocation != null) {
                                            // The placeholder location has longitude 0, so until a
                                            // fix arrives the tap does nothing.
                                            if (currentLocation.getLongitude() != 0) {
                                                float distance;
                                                // Distance from the device's last fix to the
                                                // client's stored coordinates, as computed by
                                                // Utils.distance.
                                                distance = Utils.distance(currentLocation.getLatitude(),
                                                        currentLocation.getLongitude(),
                                                        client.getLatitude(),
                                                        client.getLongitude());
                                                // A result above 250 shows the blocking dialog
                                                // instead of the form. For example, 300 shows the
                                                // dialog, while 250 or 200 opens the form.
                                                if (distance > 250) {
                                                    final Dialog notInClientDialog = new Dialog(GvVisitInfoActivity.this);
                                                    notInClientDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                                    // Not cancelable, so the close button is the only
                                                    // way out of the dialog.
                                                    notInClientDialog.setCancelable(false);
                                                    notInClientDialog.setContentView(R.layout.dialog_out_client_position);
                                                    notInClientDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE );
                                                    // Layout params are copied from the window and
                                                    // applied after show(), making the dialog full width
                                                    // and as tall as its content.
                                                    WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
                                                    lp.copyFrom(notInClientDialog.getWindow().getAttributes());
                                                    lp.width = WindowManager.LayoutParams.FILL_PARENT;
                                                    lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
                                                    Button closeNotInClientDialog = (Button) notInClientDialog.findViewById(R.id.closeNotInClientDialog);
                                                    closeNotInClientDialog.setOnClickListener(new View.OnClickListener() {
                                                        @Override
                                                        public void onClick(View v) {
                                                            notInClientDialog.dismiss();
                                                        }
                                                    });
                                                    notInClientDialog.show();
                                                    notInClientDialog.getWindow().setAttributes(lp);
                                                } else {
                                                    Intent intentDetail = new Intent(GvVisitInfoActivity.this, SaveOportunityActivity.class);
                                                    intentDetail.putExtra("clientId", client.getIdClient());
                                                    intentDetail.putExtra("date", date);
                                                    startActivity(intentDetail);
                                                }
                                            }
                                        }
                                    } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                        // When neither fine nor background location needs a
                                        // rationale, fine and coarse are requested under code 15.
                                        // Otherwise the user is pointed to settings with a message
                                        // chosen by API level, and level 31 and up gets the
                                        // fine-location wording.
                                        if (!shouldShowRequestPermissionRationale(ACCESS_FINE_LOCATION) &&
                                                !shouldShowRequestPermissionRationale(ACCESS_BACKGROUND_LOCATION) ) {
                                            requestPermissions(new String[] {
                                                    ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION},
                                                    15);
                                        } else {
                                            if (Build.VERSION.SDK_INT >= 31) {
                                                Utils.showSettingsAlert(GvVisitInfoActivity.this,
                                                        getString(R.string.no_location_visit_inperson_fine));
                                            } else {
                                                Utils.showSettingsAlert(GvVisitInfoActivity.this,
                                                        getString(R.string.no_location_visit_inperson));
                                            }
                                        }
                                    }
                                }
                            } else {
                                Utils.showAlert(GvVisitInfoActivity.this, getString(R.string.no_internet));
                            }
                            return false;
                        case R.id.item_localizacion:
                            // Sends the client's stored coordinates, name and color to the map
                            // screen; these may still be defaults if getClient has not answered.
                            Intent goToMarkMapActivity = new Intent(GvVisitInfoActivity.this, MarkMapActivity.class);
                            goToMarkMapActivity.putExtra("mark_lat", client.getLatitude());
                            goToMarkMapActivity.putExtra("mark_lon", client.getLongitude());
                            goToMarkMapActivity.putExtra("mark_name", client.getNameClient());
                            goToMarkMapActivity.putExtra("mark_color", client.getColorClient());
                            startActivity(goToMarkMapActivity);
                            return false;
                    }
                    // Ids not listed above fall through to the same false return.
                    return false;
                }
            });

            // The action is removed before it is added, so repeated onResume calls do not stack
            // copies. It appears only when the crm preference is on and isClient is true.
            if (Utils.getBooleanPrefs("crm", false) && isClient) {
                speedDial.removeActionItemById(R.id.new_oportunity);
                SpeedDialActionItem speedDialItemGestionarCliente = new SpeedDialActionItem.Builder(R.id.new_oportunity, R.drawable.ic_new_opportunity)
                        .setLabel(R.string.op_new)
                        .setLabelColor(ResourcesCompat.getColor(getResources(), R.color.visit, getTheme()))
                        .setLabelBackgroundColor(ResourcesCompat.getColor(getResources(), android.R.color.transparent, getTheme()))
                        .create();
                speedDial.addActionItem(speedDialItemGestionarCliente);
            }
        }
    }
}
