/*
 * Lets the user choose which clients belong to the itinerary for one day and saves that choice to
 * the web service. On creation it posts a getItineraryVisitDetails request to collect the clients
 * already planned and their visit details. On either response code it then chains into getClients,
 * which builds the full client list, copies each planned client's visit details by id and
 * pre-selects those clients. The list view, its adapter and the click listener all share
 * arrAllClients, and the save reads its selected flags. Saving queues an availability check and
 * the save request back to back, and a successful save refreshes the diary and finishes with
 * RESULT_OK.
 */
package es.meldatra.geogestion.gvitinerarios;

import android.app.Activity;
import android.app.ProgressDialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.CheckBox;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.hypertrack.hyperlog.HyperLog;

import es.talbetro.mycompany.R;
import es.meldatra.geogestion.entity.Client;
import es.meldatra.geogestion.entity.Tarea;
import es.meldatra.geogestion.gvadapter.GvClientSelectableAdapter;
import es.meldatra.geogestion.utils.Constants;
import es.meldatra.geogestion.utils.TypefaceSpan;
import es.meldatra.geogestion.utils.Utils;
import es.meldatra.geogestion.ws.MySingleton;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Also receives the search box's text events, and each keystroke becomes a filter on the client
 * adapter.
 */
public class GvDetailItineraryActivity extends AppCompatActivity implements SearchView.OnQueryTextListener {
    protected static final String TAG = "GvDetailItinerary";
    /**
     * Clients already planned for the day, filled by getItinerary. getAllClients compares ids
     * against this list to decide which rows start selected.
     */
    ArrayList<Client> arrClientsItinerary = new ArrayList<>();
    /**
     * The full client list, and the same instance the adapter was built with. Adding to it and
     * then calling notifyDataSetChanged is how rows reach the screen, and the click listener and
     * both save helpers read its selected flags.
     */
    ArrayList<Client> arrAllClients = new ArrayList<>();

    /**
     * Tasks returned by the availability check. It is cleared at the start of every successful
     * response, so it holds only the latest check.
     */
    ArrayList<Tarea> arrGetLightTask= new ArrayList<>();
    private GvClientSelectableAdapter clientadapter;
    private ListView list;
    private Menu menu;
    /**
     * Itinerary day as an integer whose digits read yyyyMMdd, taken from the launching intent. It
     * is 0 when the intent carries no value.
     */
    private int date=0;
    /**
     * Outcome of the last availability check: false once a conflicting task is found, true
     * otherwise. Because it is a field, it keeps its previous value on responses that never assign
     * it.
     */
    private boolean validate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gv_detail_itinerary);

        SpannableString s = new SpannableString(getString(R.string.detail_itinerary));
        s.setSpan(new TypefaceSpan(this, "Telefonica-Regular.otf"), 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        getSupportActionBar().setIcon(new ColorDrawable(getResources().getColor(android.R.color.transparent)));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(s);

        // These shared statics must be set before any request is built, because every call below
        // reads the license and device id through Constants.sp.
        Constants.appContext = getApplicationContext();
        Constants.sp = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        date=getIntent().getIntExtra("date",0);

        HyperLog.i("date->", "->"+date);

        list= (ListView) findViewById(R.id.selectable_list);
        // The adapter is bound to arrAllClients while that list is still empty, so the list shows
        // nothing until getAllClients fills it and notifies the adapter.
        clientadapter=new GvClientSelectableAdapter(this,arrAllClients,date);

        list.setAdapter(clientadapter);
        list.setItemsCanFocus(false);
        clientadapter.notifyDataSetChanged();

        // Starts the chain getItinerary, then getAllClients. Without a network connection, only an
        // alert is shown and the list stays empty.
        if (Utils.isNetworkAvailable(this)){
            getItinerary(Constants.sp.getString("license", null),
                    Constants.sp.getString(Constants.DEVICE_ID,null),date);
        } else{
            Utils.showAlert(this, getString(R.string.no_internet));
        }
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_detail_itinerary_gv, menu);
        // Kept so onActivityResult can find the search item again later.
        this.menu=menu;

        MenuItem searchItem = menu.findItem(R.id.search);
        SearchView searchView = (SearchView) searchItem.getActionView();
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        searchView.setOnQueryTextListener(this);

        // Both callbacks return true, which lets the search action view expand and collapse
        // normally without any extra work.
        MenuItemCompat.setOnActionExpandListener(searchItem, new MenuItemCompat.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {

                return true;
            }

            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {

                return true;
            }
        });

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()){
            case R.id.action_save:
                if (Utils.isNetworkAvailable(GvDetailItineraryActivity.this)) {

                    // The int date is turned into text and sliced by position: characters 0-3 are
                    // the year, 4-5 the month and 6-7 the day, joined with dashes to match the
                    // formatter pattern. This relies on date having exactly eight digits.
                    String stringDate =""+date;

                    String fecha = stringDate.substring(0,4) + "-" + stringDate.substring(4,6) + "-" + stringDate.substring(6,8);

                    Log.i(TAG, "onOptionsItemSelected: " + fecha);
                    SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
                    Date newDate = null;
                    try {
                        newDate = formatter.parse(fecha);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    System.out.println("Today is ->" + newDate.getTime());
                    // The parsed day is passed in seconds since the epoch (milliseconds divided by
                    // 1000), which is the unit validateVisit compares task hours against.
                    validateVisit(Constants.sp.getString("license", null),
                            Constants.sp.getString(Constants.DEVICE_ID,null),newDate.getTime()/1000);
                            // This is queued right after validateVisit without waiting for its
                            // answer, so the availability result only decides whether a warning
                            // dialog appears. The visit map and the id list are both built from
                            // the current selected flags in arrAllClients.
                            saveItinerary(Constants.sp.getString("license", null),
                                    Constants.sp.getString(Constants.DEVICE_ID,null),date,getArrAllClientsVisits(),getSelectedClients());

                } else
                    Utils.showAlert(GvDetailItineraryActivity.this, getString(R.string.no_internet));
                return true;
            case android.R.id.home:
                // The home arrow goes through the same confirmation dialog as the back key.
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public boolean onQueryTextSubmit(String s) {
        // Returning false leaves submission to the SearchView's default handling. Filtering
        // already happens as the text changes.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        if (clientadapter != null){
            // Filtering runs on every text change. The null check covers events that arrive before
            // the adapter exists.
            clientadapter.getFilter().filter(newText);
        }
        return true;
    }

    /**
     * Posts a getItineraryVisitDetails request for the day, fills arrClientsItinerary, and passes
     * a list of {_id, visits} maps to getAllClients. That list is how planned visit details reach
     * the full client list.
     */
    public void getItinerary(String serial, String imei, int date){
        HashMap<String, Object> hashMap = new HashMap<>();
        hashMap.put("op", "getItineraryVisitDetails");
        hashMap.put("serial", serial);
        hashMap.put("imei", imei);
        hashMap.put("itineraryDate", date);
        HyperLog.i(TAG,"parametros:"+hashMap);

        final ProgressDialog pDialog=new ProgressDialog(this);

        pDialog.setMessage(getString(R.string.wait));
        pDialog.show();

        // The base URL comes from the URL_WS preference, falling back to a built-in default. Every
        // operation in this class posts to the same endpoint, and the "op" field selects what the
        // server does.
        JsonObjectRequest req = new JsonObjectRequest(Request.Method.POST, Utils.getStringPrefs("URL_WS", "https://api.example:9009") + "/mobileController.m2m", new JSONObject(hashMap),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        pDialog.hide();
                        try {
                            HyperLog.i(TAG, "response:" + response);
                            String status=response.getString("code");
                            final ArrayList<HashMap<String,Object>> detalle = new ArrayList<>();

                            // A code of "0" is treated as success. Any other code still calls
                            // getAllClients, with an empty detalle, so the user can build an
                            // itinerary from scratch.
                            if (status.equals("0")) {
                                JSONArray arr = (JSONArray) response.get("data");
                                Client client;
                                if (arr.length() > 0) {
                                    for (int i = 0; i < arr.length(); i++) {
                                        JSONObject c = (JSONObject) arr.get(i);

                                        client = new Client();
                                        // The id is used as the key for matching later. Each one
                                        // is copied into both the Client and the detalle map.
                                        client.setIdClient(c.get("_id").toString());

                                        HashMap<String,Object> obj = new HashMap<>();
                                        obj.put("_id", client.getIdClient());
                                        // A missing or JSON-null "visits" becomes an empty string.
                                        // The save step then cannot parse it and sends only the
                                        // name and ref for that client.
                                        if(c.has("visits") && !c.isNull("visits")) {
                                            client.setVisitDetail(c.get("visits").toString());
                                        } else {
                                            client.setVisitDetail("");
                                        }

                                        obj.put("visits", client.getVisitDetail());

                                        // An empty properties array is written as "[]". In that
                                        // case name, description and color stay unset on the
                                        // client. Otherwise properties is parsed as an object and
                                        // any missing description or color defaults to "".
                                        if(!c.get("properties").toString().equals("[]")){
                                            JSONObject show = new JSONObject(c.get("properties").toString());
                                            client.setNameClient(show.get("name").toString());
                                            if(show.has("description"))
                                                client.setDescClient(show.get("description").toString());
                                            else
                                                client.setDescClient("");

                                            if(show.has("color")) {
                                                client.setColorClient(show.get("color").toString());
                                            }
                                            else
                                                client.setColorClient("");

                                        }

                                        detalle.add(obj);

                                        arrClientsItinerary.add(client);
                                    }
                                }

                                getAllClients(Constants.sp.getString("license", null),
                                        Constants.sp.getString(Constants.DEVICE_ID,null),detalle);


                            }else{
                                //Get clients from WS
                                getAllClients(Constants.sp.getString("license", null),
                                        Constants.sp.getString(Constants.DEVICE_ID,null),detalle);

                            }
                        }catch (Exception ex) {
                            // Removing the adapter clears the list, so a half-parsed response is
                            // never shown. The alert is skipped while the activity is finishing,
                            // because a dialog cannot be attached to it then.
                            list.setAdapter(null);
                            if (!isFinishing()) {
                                HyperLog.e(TAG,"Exception:" + ex.getMessage());
                                Utils.showAlert(GvDetailItineraryActivity.this, getString(Utils.getStringIdentifier(GvDetailItineraryActivity.this, "WS_Service_Error")));
                            }
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                pDialog.hide();
                list.setAdapter(null);
                if (!isFinishing()) {
                    HyperLog.e(TAG,"VolleyError:getItinerary:" + error.getMessage());
                    Utils.showAlert(GvDetailItineraryActivity.this, getString(Utils.getStringIdentifier(GvDetailItineraryActivity.this, "Volley_Error")));
                }
            }
        });
        // Adding request to request queue
        MySingleton.getInstance(GvDetailItineraryActivity.this).addToRequestQueue(req);

    }

    /**
     * Posts a getClients request and builds arrAllClients from the "resp" array. For each client
     * it copies the visit details whose _id matches an entry in detalle, and marks it selected
     * when its id appears in arrClientsItinerary. For example, if detalle holds {_id=A,
     * visits={...}} and the response lists A and B, then A gets those visits and starts checked,
     * while B has no visit details and starts unchecked.
     */
    public void getAllClients(String serial, String imei, final ArrayList<HashMap<String,Object>> detalle){
        HashMap<String, Object> hashMap = new HashMap<>();
        hashMap.put("op", "getClients");
        hashMap.put("serial", serial);
        hashMap.put("imei", imei);
        HyperLog.i(TAG,"parametros:"+hashMap);

        final ProgressDialog pDialog=new ProgressDialog(this);

        pDialog.setMessage(getString(R.string.wait));
        pDialog.show();

        JsonObjectRequest req = new JsonObjectRequest(Request.Method.POST, Utils.getStringPrefs("URL_WS", "https://api.example:9009") + "/mobileController.m2m", new JSONObject(hashMap),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        pDialog.hide();
                        try {
                            HyperLog.i(TAG, "response:" + response);
                            String status=response.getString("code");

                            if (status.equals("0")) {
                                JSONArray arr = (JSONArray) response.get("resp");

                                if (arr.length() > 0) {
                                    Client client;
                                    for (int i = 0; i < arr.length(); i++) {
                                        JSONObject c = (JSONObject) arr.get(i);
                                        client=new Client();
                                        // The position is the index in the server response, which
                                        // is also the client's index in arrAllClients, because
                                        // clients are appended in the same order.
                                        client.setPosition(i);
                                        client.setIdClient(c.get("_id").toString());

                                        // This scans every detalle entry, so if ids repeat, the
                                        // last match wins.
                                        for (int j = 0; j<detalle.size(); j++) {
                                            if (detalle.get(j).get("_id").toString().equals(c.get("_id").toString()))
                                            {
                                                if(detalle.get(j).containsKey("visits")){
                                                    client.setVisitDetail(detalle.get(j).get("visits").toString());
                                                }
                                            }
                                        }

                                        if(c.has("ref"))
                                            client.setRef(c.getString("ref"));

                                        if(!c.get("properties").toString().equals("[]")){
                                            JSONObject show = new JSONObject(c.get("properties").toString());
                                            // Here the color is read from a nested "show" object
                                            // inside properties, unlike getItinerary, which reads
                                            // it from properties directly. A missing "show" throws
                                            // and is handled by the catch below.
                                            JSONObject showProps = new JSONObject(show.get("show").toString());
                                            client.setNameClient(show.get("name").toString());

                                            if(show.has("description")) {
                                                client.setDescClient(show.get("description").toString());
                                            } else {
                                                client.setDescClient("");
                                            }
                                            if(showProps.has("color"))
                                                client.setColorClient(showProps.get("color").toString());
                                            else
                                                client.setColorClient("");

                                        }

                                        if(arrClientsItinerary!=null){
                                            for (int j = 0; j < arrClientsItinerary.size(); j++) {
                                                if(client.getIdClient().equals(arrClientsItinerary.get(j).getIdClient())){
                                                    client.setSelected(true);
                                                }
                                            }
                                        }

                                        arrAllClients.add(client);


                                    }
                                    // The listener is registered only after the list is filled.
                                    // Each tap flips the client's selected flag and the row's
                                    // checkbox together, so the model and the view stay in step
                                    // until the save reads the flags.
                                    list.setOnItemClickListener((parent, view, position, id) -> {
                                        CheckBox ch = (CheckBox) view.findViewById(R.id.mark_check);
                                        Client clientBean = arrAllClients.get(position);

                                        if (clientBean.isSelected()) {
                                            clientBean.setSelected(false);
                                            ch.setChecked(false);

                                        } else {
                                            clientBean.setSelected(true);
                                            ch.setChecked(true);
                                        }
                                    });
                                    // Tells the adapter that its shared list has grown, so the new
                                    // rows are drawn.
                                    clientadapter.notifyDataSetChanged();

                                } else {
                                    // An empty client list shows an alert through showAlertDismiss
                                    // rather than the plain showAlert.
                                    Utils.showAlertDismiss(GvDetailItineraryActivity.this, getString(R.string.no_clients));
                                }
                            }else {
                                // The server's "text" field is treated as the name of a string
                                // resource and resolved through Utils.getStringIdentifier before
                                // it is shown.
                                Utils.showAlert(GvDetailItineraryActivity.this, getString(Utils.getStringIdentifier(GvDetailItineraryActivity.this, response.getString("text"))));
                            }

                        }catch (Exception ex) {
                            list.setAdapter(null);
                            if (!isFinishing()) {
                                HyperLog.e(TAG,"Exception:" + ex.getMessage());
                                Utils.showAlert(GvDetailItineraryActivity.this, getString(Utils.getStringIdentifier(GvDetailItineraryActivity.this, "WS_Service_Error")));
                            }
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                pDialog.hide();
                list.setAdapter(null);
                if (!isFinishing()) {
                    HyperLog.e(TAG,"VolleyError:GVDetailItineraryActivity" + error.getMessage());
                    Utils.showAlert(GvDetailItineraryActivity.this, getString(Utils.getStringIdentifier(GvDetailItineraryActivity.this, "Volley_Error")));
                }
            }
        });
        // Adding request to request queue
        MySingleton.getInstance(GvDetailItineraryActivity.this).addToRequestQueue(req);

    }

    /**
     * Collects the ids of selected clients in list order. This becomes the clientIds array of the
     * save request.
     */
    private ArrayList<String> getSelectedClients(){
        ArrayList<String> clientsId = new ArrayList<>();
        for(Client c : arrAllClients){
            if(c.isSelected()){
                clientsId.add(c.getIdClient());
            }
        }

        return clientsId;
    }


    /**
     * Builds the visits payload as a map from client id to that client's visit fields, covering
     * only selected clients. For example, a visit detail of {"hour":9,"note":"x"} for a client
     * named N becomes {hour=9, note="x", poiName=N}, plus ref when the client has one.
     */
    private HashMap<String, Object> getArrAllClientsVisits(){
        HashMap<String, Object> hashMapClientsVisits = new HashMap<>();
        String details = "";
        String ref = "";


        for(Client c : arrAllClients){
            if(c.isSelected()){

                if(c.getVisitDetail()==null) {
                    details="";
                } else {
                    details=c.getVisitDetail();
                }
                HashMap<String, Object> valueDetails = new HashMap<>();



                Log.i(TAG, details);

                try {
                    // The stored visit detail is a JSON object in string form. An empty or
                    // unparsable string throws JSONException, which is logged, and the map then
                    // keeps only poiName and ref.
                    JSONObject clientOfferJson = new JSONObject(details);
                    for(int i = 0; i < clientOfferJson.names().length(); i++){

                        // hour is kept as an int and initTs as a long, so they serialize as
                        // numbers. Every other key is turned into a string.
                        if(clientOfferJson.names().getString(i).equals("hour")){
                            int obj = clientOfferJson.getInt("hour");
                            valueDetails.put("hour", obj);
                        } else if(clientOfferJson.names().getString(i).equals("initTs")){
                            long obj = clientOfferJson.getLong("initTs");
                            valueDetails.put("initTs", obj);
                        } else{
                            String obj = clientOfferJson.get(clientOfferJson.names().getString(i)).toString();
                            valueDetails.put(clientOfferJson.names().getString(i), obj);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                valueDetails.put("poiName", c.getNameClient());
                // ref is added only when the getClients response supplied one for this client.
                if(c.getRef()!=null) {
                    ref = c.getRef();
                    valueDetails.put("ref", ref);
                }


                hashMapClientsVisits.put(c.getIdClient(), valueDetails);

            }
        }

        return hashMapClientsVisits;
    }

     /**
      * Posts a saveItineraryVisit request with the day, the per-client visit map and the selected
      * id list. On success it refreshes the diary and closes the screen with RESULT_OK.
      */
     public void saveItinerary(final String serial,final String imei,final int date,HashMap<String, Object> arrVisits, ArrayList<String> clientId) {
        HashMap<String, Object> hashMap = new HashMap<>();
        hashMap.put("op", "saveItineraryVisit");
        hashMap.put("serial", serial);
        hashMap.put("imei", imei);
        hashMap.put("itineraryDate", date);



        Gson gson = new Gson();
        try{
            // Gson turns the nested HashMaps into JSON text, which is then parsed back so it
            // becomes a JSONObject value inside the request body. If this step throws, the request
            // is still sent, but without visits and clientIds.
            JSONObject jsonObject = new JSONObject(gson.toJson(arrVisits));
            JSONArray jsonArray = new JSONArray(clientId);
            hashMap.put("visits", jsonObject);
            hashMap.put("clientIds", jsonArray);

            HyperLog.i(TAG,"parametros guardados:"+hashMap);
        }
        catch (Exception ex) {
            HyperLog.e(TAG,"SaveItinerary:" + ex.getMessage());
        }

        final ProgressDialog pDialog=new ProgressDialog(this);

        pDialog.setMessage(getString(R.string.wait));
        pDialog.show();

        JsonObjectRequest req = new JsonObjectRequest(Request.Method.POST, Utils.getStringPrefs("URL_WS", "https://api.example:9009") + "/mobileController.m2m", new JSONObject(hashMap),
                response -> {
                    pDialog.hide();
                    try {
                        HyperLog.i(TAG,"response:"+response);
                        String status=response.getString("code");

                        // The screen is closed only on success. Any other code keeps it open with
                        // an alert, so the user's selection is not lost.
                        if (status.equals("0")) {
                            //GET CALENDAR INFO
                            Utils.getDiary(serial,imei);
                            setResult(Activity.RESULT_OK);
                            finish();
                        }else{
                            Utils.showAlert(GvDetailItineraryActivity.this, ""+getString(Utils.getStringIdentifier(getApplicationContext(), response.getString("text"))));
                        }
                    }catch (Exception ex) {
                        if (!isFinishing()) {
                            HyperLog.e(TAG,"Exception:" + ex.getMessage());
                            Utils.showAlert(GvDetailItineraryActivity.this, getString(Utils.getStringIdentifier(getApplicationContext(), "WS_Service_Error")));
                        }
                    }
                }, error -> {
                    pDialog.hide();
                    if (!isFinishing()) {
                        HyperLog.e(TAG,"VolleyError:SaveItinerary:" + error.getMessage());
                        Utils.showAlert(GvDetailItineraryActivity.this,getString(Utils.getStringIdentifier(getApplicationContext(), "Volley_Error")));
                    }
                });
        // Adding request to request queue
        MySingleton.getInstance( getApplicationContext() ).addToRequestQueue( req );

    }

    /**
     * Posts a getLightTasks request covering from-28800 up to from+86400 seconds, a 32-hour window
     * around the start of the day, and warns the user if a conflicting task is found.
     */
    public void validateVisit(final String serial,final String imei, final long from) {
        Log.i(TAG, "validateVisit: entro  la función");

        HashMap<String, Object> hashMap = new HashMap<>();
        hashMap.put("op", "getLightTasks");
        hashMap.put("serial", serial);
        hashMap.put("imei", imei);
        hashMap.put("from", from-28800);
        // 86400 1d
        // 28800 8h
        hashMap.put("to", (from+86400));
        HyperLog.i(TAG,"parametros:"+hashMap);

        final ProgressDialog pDialog=new ProgressDialog(this);

        pDialog.setMessage(getString(R.string.wait_availability));
        pDialog.show();

        JsonObjectRequest req = new JsonObjectRequest(Request.Method.POST, Utils.getStringPrefs("URL_WS", "https://api.example:8007") + "/mobileController.m2m", new JSONObject(hashMap),
                response -> {

                    try {
                        HyperLog.i(TAG, "response:" + response);
                        String status = response.getString("code");


                        // Clearing first ensures the check below only looks at tasks from this
                        // response.
                        arrGetLightTask.clear();
                        if (status.equals("0")) {
                            JSONArray arr = (JSONArray) response.get("jobs");
                            if (arr != null) {
                                if (arr.length() > 0) {
                                    for (int i = 0; i < arr.length(); i++) {
                                        Log.i(TAG, "validateTask: Entro al for de la respuesta del array");

                                        Tarea tarea = new Tarea();
                                        JSONObject c = (JSONObject) arr.get(i);
                                        tarea.setHour(c.getString("hour"));
                                        Log.i(TAG, "onResponse: " + tarea.getHour());


                                        tarea.setState(c.getInt("status"));
                                        Log.i(TAG, "onResponse: " + tarea.getState());

                                        arrGetLightTask.add(tarea);
                                        Log.i(TAG, "validateTask: " + arrGetLightTask.get(i));

                                    }
                                }
                                else {
                                    // An empty jobs array means there are no conflicts. With no
                                    // tasks, the block below is skipped, so no warning is shown.
                                    validate=true;
                                    Log.i(TAG, "validateTask: entro en si no es null pero no tiene lengthate");
                                }

                                if (arrGetLightTask.size()>0){
                                    for (int i = 0; i<arrGetLightTask.size();i++){
                                        Log.i(TAG, "validateTask-Array: "+arrGetLightTask.get(i).getHour());

                                        // A task counts as a conflict when its hour string, parsed
                                        // as seconds, equals the start of the day exactly, or when
                                        // its status is 2. The first conflict stops the loop with
                                        // validate false. If any later task were checked, validate
                                        // would be overwritten with true, which is why the loop
                                        // breaks.
                                        if (Long.parseLong(arrGetLightTask.get(i).getHour())==from || arrGetLightTask.get(i).getState()==2){

                                            Log.i(TAG, "validateTask: FROM:"+from);
                                            Log.i(TAG, "validateTask: GetHour:"+arrGetLightTask.get(i).getHour());
                                            validate=false;
                                            break;

                                        } else {
                                            validate=true;
                                        }
                                    }

                                    if (validate){
                                        pDialog.dismiss();
                                        return;

                                    } else {

                                        pDialog.dismiss();
                                        // This dialog uses the activity as its context. It only
                                        // informs the user, because its OK button does nothing and
                                        // the save request was already queued.
                                        AlertDialog.Builder builder = new AlertDialog.Builder(this);

                                        builder.setPositiveButton(R.string.ok, (dialog, id) -> {
                                            // User clicked OK button
                                        });
                                        builder.setMessage(getString(R.string.validateTask));


                                        // Create the AlertDialog object and return it
                                        builder.create().show();

                                    }

                                }

                            }
                        } else {
                            // A non-zero code shows the server's message, resolved as a string
                            // resource name.
                            Utils.showAlert(GvDetailItineraryActivity.this, getString(Utils.getStringIdentifier(getApplicationContext(), response.getString("text"))));
                        }

                    } catch (Exception e) {
                        if (!isFinishing()) {
                            HyperLog.e(TAG, "Exception calendar:" + e.getMessage());
                            Utils.showAlert(GvDetailItineraryActivity.this, getString(Utils.getStringIdentifier(getApplicationContext(), "WS_Service_Error")));
                        }
                    }
                }, error -> {
            pDialog.hide();
            if (!isFinishing()) {
                HyperLog.e(TAG, "VolleyError:getItineraries:" + error.getMessage());
                Utils.showAlert(GvDetailItineraryActivity.this, getString(Utils.getStringIdentifier(getApplicationContext(), "Volley_Error")));
            }
        });
        MySingleton.getInstance(getApplicationContext()).addToRequestQueue(req);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The result is forwarded to the adapter, which presumably launched the activity from a
        // row. Collapsing the search view afterwards clears the active search on return.
        clientadapter.onActivityResult(requestCode, resultCode, data);

        MenuItem searchItem = menu.findItem(R.id.search);
        SearchView searchView = (SearchView) searchItem.getActionView();
        searchItem.collapseActionView();
    }

    @Override
    public void onBackPressed() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        // Leaving is confirmed with a dialog. OK finishes with RESULT_CANCELED so the caller knows
        // nothing was saved, and Cancel just closes the dialog.
        builder.setPositiveButton(R.string.ok, (dialog, id) -> {
            // User clicked OK button
            setResult(Activity.RESULT_CANCELED);
            finish();
        });
        builder.setNegativeButton(R.string.cancel, (dialog, id) -> {
            // User cancelled the dialog
        });
        builder.setMessage(getString(R.string.exit_without_saving));

        // Create the AlertDialog object and return it
        builder.create().show();
    }
}
