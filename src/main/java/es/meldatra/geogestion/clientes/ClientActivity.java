/*
 * Shows the device's clients in a searchable, sortable list and lets the user open, edit or delete
 * them. On start the activity starts a LocationProvider and loads clients: with a network it posts
 * a getClients request through Volley and caches the raw response under the preference
 * "clients_json"; without one it parses that cache instead. Both paths turn each element of the
 * "resp" array into a Client, then sort the list by name or by distance (per the "clientSortBy"
 * preference) and install a new ClientsAdapter holding that list and the current location. Each
 * location fix reloads the list the same way and then stops the provider. In the adapter, a long
 * press starts a contextual action mode whose delete item calls deleteClient, which removes the
 * client from the adapter's lists once the service answers with code "0".
 */
package es.meldatra.geogestion.clientes;

import android.Manifest;
import android.app.ProgressDialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.hypertrack.hyperlog.HyperLog;

import es.talbetro.mycompany.R;
import es.meldatra.geogestion.entity.Client;
import es.meldatra.geogestion.entity.ExtraField;
import es.meldatra.geogestion.location.LocationProvider;
import es.meldatra.geogestion.location.NavigationActivity;
import es.meldatra.geogestion.utils.Constants;
import es.meldatra.geogestion.utils.TypefaceSpan;
import es.meldatra.geogestion.utils.Utils;
import es.meldatra.geogestion.ws.MySingleton;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is both the search box listener, which forwards typed text to the adapter's filter,
 * and the LocationProvider callback, which receives fixes and permission prompts.
 */
public class ClientActivity extends AppCompatActivity implements SearchView.OnQueryTextListener, LocationProvider.Callback {
    protected static final String TAG = "ClientActivity";
    private RecyclerView recyclerClient;
    private ClientsAdapter clientListAdapter;
    /**
     * Replaced by a new list on every successful parse. The adapter built by the last sort holds
     * its own reference, so until the next sort the adapter and this field can point at different
     * lists.
     */
    ArrayList<Client> arrClients = new ArrayList<Client>();
    /**
     * Set by the adapter while binding the selected row; the edit and delete actions of the
     * contextual menu read it when they run.
     */
    private Client clientSelected = new Client();
    private LocationProvider mLocationProvider;
    /**
     * Starts as a Location with latitude and longitude 0.0. The distance code treats a longitude
     * of exactly 0.0 as "no fix", so clients show no distance until a real fix replaces this.
     */
    Location currentLocation;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_clients);
        currentLocation = new Location("current");

        SpannableString s = new SpannableString(getString(R.string.clientes));
        s.setSpan(
                new TypefaceSpan(this, "Telefonica-Regular.otf"), 0,
                s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        getSupportActionBar().setIcon(new ColorDrawable(getResources().getColor(android.R.color.transparent)));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(s);

        // The delete action reads the license and device id directly from Constants.sp, so the
        // shared preferences must be stored here before any menu action can run.
        Constants.appContext = getApplicationContext();
        Constants.sp = PreferenceManager.getDefaultSharedPreferences(Constants.appContext);
        // The provider calls back into handleNewLocation and showAlert; it is started in onStart
        // and stopped in onStop, onDestroy and after each fix.
        mLocationProvider = new LocationProvider(this, this);

        recyclerClient = findViewById(R.id.listClient);
        // No adapter is set here; the first one is installed by sortByName or sortByDistance once
        // clients have been parsed.
        recyclerClient.setLayoutManager(new LinearLayoutManager(this));
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        getMenuInflater().inflate(R.menu.menu_list_marks, menu);
        final MenuItem searchItem = menu.findItem(R.id.search);
        SearchView searchView = (SearchView) searchItem.getActionView();
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        MenuItem item = menu.findItem(R.id.create_mark);
        if (Utils.getBooleanPrefs("denyCreateClients", false)) {
            item.setVisible(false);
        } else {
            item.setVisible(true);
        }

        searchView.setOnQueryTextListener(this);
        searchView.setQueryHint(getResources().getString(R.string.name_ref));

        // Collapsing the search view sets every item except the search item back to visible;
        // expanding hides them. Both return true so the expand or collapse goes ahead.
        MenuItemCompat.setOnActionExpandListener(searchItem, new MenuItemCompat.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {

                setItemsVisibility(menu, searchItem, true);
                return true;
            }

            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                setItemsVisibility(menu, searchItem, false);
                return true;
            }
        });
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Items are compared by reference, so only the exact search MenuItem keeps its current
     * visibility.
     */
    private void setItemsVisibility(Menu menu, MenuItem exception, boolean visible) {
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            if (item != exception)
                item.setVisible(visible);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.create_mark) {
            startActivity(new Intent(this, GvNewClientActivity.class));
            return true;
        } else if (id == R.id.sort_by_name) {
            Utils.setIntegerPrefs("clientSortBy", 1);
            sortByName();
            return true;
        } else if (id == R.id.sort_by_distance) {
            Utils.setIntegerPrefs("clientSortBy", 2);
            sortByDistance();
            return true;
        } else if (id == android.R.id.home) {
            startActivity(new Intent(this, NavigationActivity.class));
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onQueryTextChange(String s) {
        if (clientListAdapter != null) {
            clientListAdapter.getFilter().filter(s);
        }

        return true;
    }

    @Override
    public void onStart() {
        super.onStart();
        mLocationProvider.start();
        if (Utils.isNetworkAvailable(this)) {
            getClients(Utils.getStringPrefs("license", null), Utils.getStringPrefs(Constants.DEVICE_ID, null));
        } else {
            // The cache holds the whole last successful getClients response, an object whose
            // "resp" member is the array of clients.
            if (Utils.getStringPrefs("clients_json", null) != null) {
                String data = Utils.getStringPrefs("clients_json", null);
                JSONObject joResponse = null;
                try {
                    joResponse = new JSONObject(data);
                } catch (final Throwable tr) {
                    HyperLog.e(TAG, "Could not parse malformed JSON");
                    return;
                }
                JSONArray respuesta = null;
                try {
                    respuesta = (JSONArray) joResponse.get("resp");
                    if (respuesta != null) {

                        if (respuesta.length() > 0) {
                            // A fresh list is filled here; if a later element throws
                            // JSONException, the catch below skips the sort, so no new adapter is
                            // installed and the screen keeps the previous list.
                            arrClients = new ArrayList<Client>();
                            for (int i = 0; i < respuesta.length(); i++) {

                                JSONObject obj = (JSONObject) respuesta.get(i);
                                Client cl = new Client();
                                cl.setOriginal(obj.toString());
                                cl.setIdClient(obj.get("_id").toString());
                                // Optional members default to an empty string, and credit to 0.0,
                                // so later string calls such as getRef().isEmpty() in bind and the
                                // filter have a value to work on.
                                if (obj.has("ref"))
                                    cl.setRef(obj.get("ref").toString());
                                else
                                    cl.setRef("");
                                if (obj.has("if"))
                                    cl.setIfClient(obj.get("if").toString());
                                else
                                    cl.setIfClient("");
                                if (obj.has("credit"))
                                    cl.setCredit(obj.getDouble("credit"));
                                else
                                    cl.setCredit(0.0);
                                // "_id", "geo", "geo.coords", "lat" and "lon" are required; a
                                // client lacking any of them throws JSONException and ends the
                                // parse for the whole list.
                                JSONObject objPoint = new JSONObject(obj.get("geo").toString());
                                JSONObject objCoords = new JSONObject(objPoint.get("coords").toString());
                                cl.setLatitude(objCoords.getDouble("lat"));
                                cl.setLongitude(objCoords.getDouble("lon"));
                                // An empty JSON array in "properties" means the client has no
                                // name, description, color, radius or address set. When present,
                                // "name", "show" and "address" are required; "radius" is read from
                                // the geo object but only in this branch.
                                if (!obj.get("properties").toString().equals("[]")) {
                                    JSONObject objProperties = new JSONObject(obj.get("properties").toString());
                                    cl.setNameClient(objProperties.get("name").toString());
                                    if (objProperties.has("description"))
                                        cl.setDescClient(objProperties.get("description").toString());
                                    else
                                        cl.setDescClient("");
                                    JSONObject objShow = new JSONObject(objProperties.get("show").toString());
                                    if (objShow.has("color"))
                                        cl.setColorClient(objShow.get("color").toString());
                                    else
                                        cl.setColorClient("");
                                    if (objPoint.has("radius"))
                                        cl.setRadioClient(objPoint.get("radius").toString());
                                    else
                                        cl.setRadioClient("");
                                    JSONObject objAddress = new JSONObject(objProperties.get("address").toString());
                                    if (objAddress.has("address"))
                                        cl.setAddressClient(objAddress.get("address").toString());
                                    else
                                        cl.setAddressClient("");
                                }

                                // Extra fields are read only for elements whose "type" is "client"
                                // (any case) and whose "extrafields" is not an empty array. Each
                                // member whose value is an object becomes an ExtraField and other
                                // values are skipped; the raw object string is kept as well
                                // because bind looks values up in it by id.
                                if (obj.getString("type").equalsIgnoreCase("client")
                                        && obj.has("extrafields")
                                        && !obj.get("extrafields").toString()
                                                .equals("[]")) {
                                    HyperLog.i(TAG,
                                            "getClients:ExtraFields:"
                                                    + obj.get("extrafields"));
                                    JSONObject respExtraFields = (JSONObject) obj
                                            .get("extrafields");
                                    cl.setJsonObjectExtrafield(respExtraFields
                                            .toString());
                                    Iterator<String> iter = respExtraFields
                                            .keys();
                                    ArrayList<ExtraField> extraFields = new ArrayList<>();
                                    while (iter.hasNext()) {
                                        String key = iter.next();
                                        if (respExtraFields.get(key) instanceof JSONObject) {
                                            JSONObject ef = (JSONObject) respExtraFields
                                                    .get(key);
                                            ExtraField extraField = new ExtraField(
                                                    ef);
                                            extraFields.add(extraField);
                                        }

                                    }
                                    cl.setExtraFields(extraFields);
                                } else {
                                    cl.setExtraFields(new ArrayList<ExtraField>());
                                }

                                arrClients.add(cl);
                            }
                            // A missing preference defaults to 1, so the name order is used until
                            // the user picks distance.
                            if (Utils.getIntegerPrefs("clientSortBy", 1) == 1) {
                                sortByName();
                            } else {
                                sortByDistance();
                            }

                        } else {
                            // An empty "resp" array only shows an alert; the previous list and
                            // adapter stay in place.
                            Utils.showAlert(this, this.getString(R.string.clients_empty));
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }


            } else {
                // No network and nothing cached: the dialog has just an OK button that only closes
                // it.
                AlertDialog.Builder alert = new AlertDialog.Builder(this);
                alert.setPositiveButton(R.string.ok,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int whichButton) {
                            }
                        });
                alert.setMessage(getString(R.string.no_internet));
                alert.create().show();
            }

        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();
        mLocationProvider.stop();
    }

    @Override
    public void onDestroy() {
        HyperLog.i(TAG, "onDestroy");
        super.onDestroy();
        mLocationProvider.stop();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[],
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 15: {

                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    mLocationProvider.start();
                }
            }
        }
    }

    @Override
    public void showAlert() {
        if (!shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION)
                && !shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_BACKGROUND_LOCATION)) {
            requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, 15);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            Utils.showSettingsAlert(this, getString(R.string.no_location_clients_fine));
        } else {
            Utils.showSettingsAlert(this, getString(R.string.no_location_clients));
        }
    }

    @Override
    public void handleNewLocation(final Location location) {
        HyperLog.i(TAG, "Location:" + location.toString());
        currentLocation = location;
        if (Utils.isNetworkAvailable(this)) {
            getClients(Utils.getStringPrefs("license", null), Utils.getStringPrefs(Constants.DEVICE_ID, null));
        } else {
            if (Utils.getStringPrefs("clients_json", null) != null) {
                String data = Utils.getStringPrefs("clients_json", null);
                JSONObject joResponse = null;
                try {
                    joResponse = new JSONObject(data);
                } catch (final Throwable tr) {
                    HyperLog.e(TAG, "Could not parse malformed JSON");
                    // The provider is stopped here too because this return skips the stop at the
                    // end of the method.
                    mLocationProvider.stop();
                    return;
                }
                JSONArray respuesta = null;
                try {
                    respuesta = (JSONArray) joResponse.get("resp");
                    if (respuesta != null) {

                        if (respuesta.length() > 0) {
                            arrClients = new ArrayList<Client>();
                            for (int i = 0; i < respuesta.length(); i++) {

                                JSONObject obj = (JSONObject) respuesta.get(i);
                                Client cl = new Client();
                                cl.setOriginal(obj.toString());
                                cl.setIdClient(obj.get("_id").toString());
                                if (obj.has("ref"))
                                    cl.setRef(obj.get("ref").toString());
                                else
                                    cl.setRef("");
                                if (obj.has("if"))
                                    cl.setIfClient(obj.get("if").toString());
                                else
                                    cl.setIfClient("");
                                if (obj.has("credit"))
                                    cl.setCredit(obj.getDouble("credit"));
                                else
                                    cl.setCredit(0.0);
                                JSONObject objPoint = new JSONObject(obj.get("geo").toString());
                                JSONObject objCoords = new JSONObject(objPoint.get("coords").toString());
                                cl.setLatitude(objCoords.getDouble("lat"));
                                cl.setLongitude(objCoords.getDouble("lon"));
                                if (!obj.get("properties").toString().equals("[]")) {
                                    JSONObject objProperties = new JSONObject(obj.get("properties").toString());
                                    cl.setNameClient(objProperties.get("name").toString());
                                    if (objProperties.has("description"))
                                        cl.setDescClient(objProperties.get("description").toString());
                                    else
                                        cl.setDescClient("");
                                    JSONObject objShow = new JSONObject(objProperties.get("show").toString());
                                    if (objShow.has("color"))
                                        cl.setColorClient(objShow.get("color").toString());
                                    else
                                        cl.setColorClient("");
                                    if (objPoint.has("radius"))
                                        cl.setRadioClient(objPoint.get("radius").toString());
                                    else
                                        cl.setRadioClient("");
                                    JSONObject objAddress = new JSONObject(objProperties.get("address").toString());
                                    if (objAddress.has("address"))
                                        cl.setAddressClient(objAddress.get("address").toString());
                                    else
                                        cl.setAddressClient("");
                                }

                                if (obj.getString("type").equalsIgnoreCase("client")
                                        && obj.has("extrafields")
                                        && !obj.get("extrafields").toString()
                                        .equals("[]")) {
                                    HyperLog.i(TAG,
                                            "getClients:ExtraFields:"
                                                    + obj.get("extrafields"));
                                    JSONObject respExtraFields = (JSONObject) obj
                                            .get("extrafields");
                                    cl.setJsonObjectExtrafield(respExtraFields
                                            .toString());
                                    Iterator<String> iter = respExtraFields
                                            .keys();
                                    ArrayList<ExtraField> extraFields = new ArrayList<>();
                                    while (iter.hasNext()) {
                                        String key = iter.next();
                                        if (respExtraFields.get(key) instanceof JSONObject) {
                                            JSONObject ef = (JSONObject) respExtraFields
                                                    .get(key);
                                            ExtraField extraField = new ExtraField(
                                                    ef);
                                            extraFields.add(extraField);
                                        }

                                    }
                                    cl.setExtraFields(extraFields);
                                } else {
                                    cl.setExtraFields(new ArrayList<ExtraField>());
                                }

                                arrClients.add(cl);
                            }
                            if (Utils.getIntegerPrefs("clientSortBy", 1) == 1) {
                                sortByName();
                            } else {
                                sortByDistance();
                            }

                        } else {
                            Utils.showAlert(this, this.getString(R.string.clients_empty));
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }


            } else {
                AlertDialog.Builder alert = new AlertDialog.Builder(this);
                alert.setPositiveButton(R.string.ok,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int whichButton) {
                            }
                        });
                alert.setMessage(getString(R.string.no_internet));
                alert.create().show();
            }

        }
        // Stopping after the first fix means each start handles at most one location; the shown
        // distances stay at that fix until onStart or a permission grant restarts the provider.
        mLocationProvider.stop();
    }

    /**
     * Sorts arrClients in place, ignoring case, so "beta", "Alpha" becomes "Alpha", "beta". A new
     * adapter is then built over the sorted list and the current location, which drops any search
     * filter and selection held by the old adapter.
     */
    public void sortByName() {
        HyperLog.i(TAG, "sortByName");
        Collections.sort(arrClients,
                (a, b) -> a.getNameClient().compareToIgnoreCase(b.getNameClient()));
        clientListAdapter = new ClientsAdapter(arrClients, currentLocation);
        recyclerClient.setAdapter(clientListAdapter);
    }

    /**
     * Sorts arrClients in place by distance from currentLocation, nearest first. For example, with
     * a client A 2000 m away and B 500 m away, B comes first. With no location, or a longitude of
     * exactly 0.0, the comparator returns 0 for every pair, and since Collections.sort is stable
     * the order stays as parsed. A new adapter replaces the old one as in sortByName.
     */
    public void sortByDistance() {
        HyperLog.i(TAG, "sortByDistance");
        Collections.sort(arrClients,
                (a, b) -> {
                    if (currentLocation!=null) {
                        if (currentLocation.getLongitude() != 0.0) {
                            float distanceA = Utils.distance(
                                    currentLocation.getLatitude(),
                                    currentLocation.getLongitude(),
                                    a.getLatitude(), a.getLongitude());
                            float distanceB = Utils.distance(
                                    currentLocation.getLatitude(),
                                    currentLocation.getLongitude(),
                                    b.getLatitude(), b.getLongitude());
                            if (distanceA < distanceB) {
                                return -1;
                            } else if (distanceA > distanceB) {
                                return 1;
                            } else
                                return 0;
                        } else
                            return 0;
                    } else {
                        return 0;
                    }
                });
        clientListAdapter = new ClientsAdapter(arrClients, currentLocation);
        recyclerClient.setAdapter(clientListAdapter);
    }

    /**
     * Posts a deleteClient operation with the license, device id and client id to the
     * "/mobileController.m2m" path under the "URL_WS" preference, or under the built-in default
     * when that preference is unset. A progress dialog shows until either listener runs; a
     * response code other than "0" is shown as the string resource whose name is in the response's
     * "text".
     */
    public void deleteClient(String serial, String imei, final Client client) {
        HashMap<String, String> jsonMap = new HashMap<String, String>();
        jsonMap.put("op", "deleteClient");
        jsonMap.put("serial", serial);
        jsonMap.put("imei", imei);
        jsonMap.put("clientId", client.getIdClient());

        HyperLog.i(TAG, "parametros:" + jsonMap);
        final ProgressDialog progressDoalog;
        progressDoalog = new ProgressDialog(ClientActivity.this);
        progressDoalog.setMessage(getString(R.string.wait));
        progressDoalog.show();

        // The request body is a JSON object built from the four map entries; Volley runs the
        // listeners on the main thread, so they can touch the adapter and show dialogs.
        JsonObjectRequest jsObjRequest = new JsonObjectRequest(
                Request.Method.POST, Utils.getStringPrefs("URL_WS", "https://ws.example:9009") + "/mobileController.m2m",
                new JSONObject(jsonMap),
                (Response.Listener<JSONObject>) response -> {
                    progressDoalog.hide();
                    try {
                        HyperLog.i(TAG, "response" + response);
                        if (response.getString("code")
                                .equals("0")) {
                            // The client is removed from the full list, which is the activity's
                            // arrClients, and from the shown list. With no filter active they are
                            // the same object, so the second removal finds nothing.
                            clientListAdapter.arrClients.remove(client);
                            clientListAdapter.filteredList.remove(client);
                            // Both lists may have changed, so the whole list is rebound rather
                            // than a single row.
                            clientListAdapter.notifyDataSetChanged();
                        } else {
                            Utils.showAlert(
                                    ClientActivity.this,
                                    ClientActivity.this
                                            .getString(Utils.getStringIdentifier(
                                                    getApplicationContext(),
                                                    response.getString("text"))));

                        }

                    } catch (Exception e) {
                        // Any exception, including a missing "code" or an unknown resource name,
                        // ends here; the alert is shown only while the activity is not finishing,
                        // so no dialog is attached to a closing window.
                        if (!isFinishing()) {
                            HyperLog.e(TAG,
                                    "Exception:"
                                            + e.getMessage());
                            Utils.showAlert(
                                    ClientActivity.this,
                                    ClientActivity.this
                                            .getString(Utils.getStringIdentifier(
                                                    getApplicationContext(),
                                                    "WS_Service_Error")));

                        }
                    }
                }, (Response.ErrorListener) error -> {

            // Network or HTTP failures only hide the progress dialog and, when the activity is
            // still alive, show a generic error alert; the list is left unchanged.
            progressDoalog.hide();
            if (!isFinishing()) {
                HyperLog.e(TAG,
                        "VolleyError:deleteClient:"
                                + error.getMessage());
                Utils.showAlert(
                        ClientActivity.this,
                        ClientActivity.this.getString(Utils.getStringIdentifier(
                                getApplicationContext(), "Volley_Error")));
            }
        });
        MySingleton.getInstance(getApplicationContext()).addToRequestQueue(
                jsObjRequest);
    }

    /**
     * Requests all clients for this license and device. On code "0" the raw response is cached
     * under "clients_json" and parsed exactly as the offline path parses the cache, ending with
     * the stored sort order and a new adapter.
     */
    public void getClients(String serial, String imei) {
        HashMap<String, String> jsonMap = new HashMap<String, String>();
        jsonMap.put("op", "getClients");
        jsonMap.put("serial", serial);
        jsonMap.put("imei", imei);

        HyperLog.i(TAG, "parametros:" + jsonMap);
        final ProgressDialog progressDoalog;
        progressDoalog = new ProgressDialog(ClientActivity.this);
        progressDoalog.setMessage(getString(R.string.wait));
        progressDoalog.show();


        JsonObjectRequest jsObjRequest = new JsonObjectRequest(
                Request.Method.POST, Utils.getStringPrefs("URL_WS", "https://ws.example:9009") + "/mobileController.m2m",
                new JSONObject(jsonMap),
                (Response.Listener<JSONObject>) response -> {
                    progressDoalog.hide();
                    try {
                        HyperLog.i(TAG, "response:" + response);
                        if (response.getString("code")
                                .equals("0")) {
                            // The cache is written before parsing, so a response that fails to
                            // parse later is still stored and will also fail in the offline path.
                            Utils.setStringPrefs("clients_json",response.toString());
                            JSONArray respuesta;
                            respuesta = (JSONArray) response.get("resp");
                            if (respuesta != null) {
                                if (respuesta.length() > 0) {
                                    arrClients = new ArrayList<Client>();

                                    for (int i = 0; i < respuesta.length(); i++) {

                                        JSONObject obj = (JSONObject) respuesta.get(i);
                                        Client cl = new Client();
                                        cl.setOriginal(obj.toString());
                                        cl.setIdClient(obj.get("_id").toString());
                                        if (obj.has("ref"))
                                            cl.setRef(obj.get("ref").toString());
                                        else
                                            cl.setRef("");
                                        if (obj.has("if"))
                                            cl.setIfClient(obj.get("if").toString());
                                        else
                                            cl.setIfClient("");
                                        if (obj.has("credit"))
                                            cl.setCredit(obj.getDouble("credit"));
                                        else
                                            cl.setCredit(0.0);
                                        JSONObject objPoint = new JSONObject(obj.get("geo").toString());
                                        JSONObject objCoords = new JSONObject(objPoint.get("coords").toString());
                                        cl.setLatitude(objCoords.getDouble("lat"));
                                        cl.setLongitude(objCoords.getDouble("lon"));
                                        if (!obj.get("properties").toString().equals("[]")) {
                                            JSONObject objProperties = new JSONObject(obj.get("properties").toString());
                                            cl.setNameClient(objProperties.get("name").toString());
                                            if (objProperties.has("description"))
                                                cl.setDescClient(objProperties.get("description").toString());
                                            else
                                                cl.setDescClient("");
                                            JSONObject objShow = new JSONObject(objProperties.get("show").toString());
                                            if (objShow.has("color"))
                                                cl.setColorClient(objShow.get("color").toString());
                                            else
                                                cl.setColorClient("");
                                            if (objPoint.has("radius"))
                                                cl.setRadioClient(objPoint.get("radius").toString());
                                            else
                                                cl.setRadioClient("");
                                            JSONObject objAddress = new JSONObject(objProperties.get("address").toString());
                                            if (objAddress.has("address"))
                                                cl.setAddressClient(objAddress.get("address").toString());
                                            else
                                                cl.setAddressClient("");
                                        }

                                        if (obj.getString("type").equalsIgnoreCase("client")
                                                && obj.has("extrafields")
                                                && !obj.get("extrafields").toString()
                                                .equals("[]")) {
                                            HyperLog.i(TAG,
                                                    "getClients:ExtraFields:"
                                                            + obj.get("extrafields"));
                                            JSONObject respExtraFields = (JSONObject) obj
                                                    .get("extrafields");
                                            cl.setJsonObjectExtrafield(respExtraFields
                                                    .toString());
                                            Iterator<String> iter = respExtraFields
                                                    .keys();
                                            ArrayList<ExtraField> extraFields = new ArrayList<>();
                                            while (iter.hasNext()) {
                                                String key = iter.next();
                                                if (respExtraFields.get(key) instanceof JSONObject) {
                                                    JSONObject ef = (JSONObject) respExtraFields
                                                            .get(key);
                                                    ExtraField extraField = new ExtraField(
                                                            ef);
                                                    extraFields.add(extraField);
                                                }

                                            }
                                            cl.setExtraFields(extraFields);
                                        } else {
                                            cl.setExtraFields(new ArrayList<ExtraField>());
                                        }

                                        arrClients.add(cl);
                                    }
                                    if (Utils.getIntegerPrefs("clientSortBy", 1) == 1) {
                                        sortByName();
                                    } else {
                                        sortByDistance();
                                    }

                                } else {
                                    Utils.showAlert(
                                            ClientActivity.this,
                                            ClientActivity.this.getString(R.string.clients_empty));
                                }
                            }

                        } else {
                            // A non-zero code shows the string resource named by "text", resolved
                            // against the activity rather than the application context.
                            if (!isFinishing()) {
                                Utils.showAlert(
                                        ClientActivity.this,
                                        ClientActivity.this
                                                .getString(Utils.getStringIdentifier(
                                                        ClientActivity.this,
                                                        response.getString("text"))));

                            }
                        }

                    } catch (Exception e) {
                        // Casting errors on "resp" or its elements, JSON errors and missing
                        // resources all fall here and produce the generic service error.
                        if (!isFinishing()) {
                            HyperLog.e(TAG,
                                    "Exception:"
                                            + e.getMessage());
                            Utils.showAlert(
                                    ClientActivity.this,
                                    ClientActivity.this
                                            .getString(Utils.getStringIdentifier(
                                                    getApplicationContext(),
                                                    "WS_Service_Error")));

                        }
                    }
                }, (Response.ErrorListener) error -> {

            progressDoalog.hide();
            if (!isFinishing()) {
                // A snackbar is shown only for errors whose message is non-null and is not the one
                // host-lookup text; errors without a message are only logged.
                HyperLog.e(TAG,
                        "VolleyError:getClients:"
                                + error.getMessage());
                // host lookup failures are not reported to the user
                if (error.getMessage() != null && !error.getMessage().equalsIgnoreCase("java.net.UnknownHostException: Unable to resolve host \"ws.example\": No address associated with hostname"))
                    Utils.showSnackbar(
                            findViewById(android.R.id.content), ClientActivity.this
                                    .getString(Utils.getStringIdentifier(
                                            getApplicationContext(), "Volley_Error")));
            }
        });
        MySingleton.getInstance(getApplicationContext()).addToRequestQueue(
                jsObjRequest);
    }


    @Override
    public boolean onQueryTextSubmit(String s) {
        return false;
    }

    /**
     * Holds the full list it was built with and a filteredList that is what the RecyclerView
     * shows. The filter replaces filteredList, and a long press selects one row and starts the
     * contextual action mode.
     */
    private class ClientsAdapter extends RecyclerView.Adapter<ClientsAdapter.ClientViewHolder>
            implements Filterable {

        /**
         * Keeps a client when the search text appears, ignoring case, in its name, ref or address;
         * for example "mad" keeps a client whose address is "Calle Madrid". An empty search
         * returns the full list object itself, so filteredList and arrClients become the same list
         * again.
         */
        private class MarkFilter extends Filter {

            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                Log.d("constraint", constraint.toString());
                FilterResults filterResults = new FilterResults();
                if (constraint != null && constraint.length() > 0) {
                    ArrayList<Client> filteredClient = new ArrayList<Client>();
                    // Inside the adapter, arrClients resolves to the adapter's own final list, not
                    // the activity's field, so filtering always works on the list the adapter was
                    // built with.
                    for (Client cl : arrClients) {
                        if (cl.getNameClient().toLowerCase()
                                .contains(constraint.toString().toLowerCase())
                                || cl.getRef()
                                        .toLowerCase()
                                        .contains(
                                                constraint.toString()
                                                        .toLowerCase())
                                || cl.getAddressClient()
                                        .toLowerCase()
                                        .contains(
                                                constraint.toString()
                                                        .toLowerCase())) {
                            filteredClient.add(cl);
                        }
                    }

                    filterResults.count = filteredClient.size();
                    filterResults.values = filteredClient;
                } else {
                    filterResults.count = arrClients.size();
                    filterResults.values = arrClients;
                }
                return filterResults;
            }

            @SuppressWarnings("unchecked")
            @Override
            protected void publishResults(CharSequence arg0,
                                          FilterResults results) {
                // Runs on the UI thread after performFiltering; swapping the shown list and
                // rebinding is all that is needed because item count and binding both read
                // filteredList.
                filteredList = (ArrayList<Client>) results.values;
                notifyDataSetChanged();
            }
        }

        /**
         * Recreated on every toggle, so it never holds more than the one selected position.
         */
        private SparseBooleanArray mSelectedItemsIds;

        private MarkFilter markFilter;
        /**
         * Fixed at construction; a newer fix is shown only after a sort builds a new adapter with
         * it.
         */
        private final Location currentLocation;
        private final ArrayList<Client> arrClients;
        private ArrayList<Client> filteredList;
        /**
         * Parsed once in the constructor from the "crmConfLocal" preference; it stays null when
         * that preference is absent or not valid JSON.
         */
        private JSONObject jsonObjectCrmConf;
        /**
         * NO_POSITION means no row is selected; a long press stores the pressed position here.
         */
        private int selectedItemPosition = RecyclerView.NO_POSITION;



        /**
         * Caches the row's views found once in the constructor so bind only sets their text and
         * visibility.
         */
        class ClientViewHolder extends RecyclerView.ViewHolder {
            protected TextView name;
            protected TextView distance;
            protected ImageView color;
            protected TextView poid;
            protected TextView ref;
            protected TextView address;
            protected TextView extraField;
            public ClientViewHolder(View itemView) {
                super(itemView);
                name = (TextView) itemView.findViewById(R.id.mark_name);
                distance = (TextView) itemView.findViewById(R.id.mark_distance);
                color = (ImageView) itemView.findViewById(R.id.mark_color);
                poid = (TextView) itemView.findViewById(R.id.mark_poid);
                ref = (TextView) itemView.findViewById(R.id.ref);
                address = (TextView) itemView.findViewById(R.id.client_address);
                extraField = (TextView) itemView.findViewById(R.id.client_extra_field);
            }

            /**
             * Ref, address and extra field are cleared first and only filled in when the client
             * has a non-empty ref.
             */
            public void bind(final Client item, Context ctx) {
                name.setText(item.getNameClient());
                ref.setText("");
                ref.setVisibility(View.VISIBLE);
                address.setText("");
                address.setVisibility(View.VISIBLE);
                extraField.setText("");
                extraField.setVisibility(View.VISIBLE);
                if (!item.getRef().isEmpty()) {
                    // With a CRM configuration stored, its keys decide what is shown: "DIR" shows
                    // the address, "REF" the ref, and "clientExtraFields" together with "extra"
                    // one extra field. Without a configuration only the ref line is shown.
                    if (Utils.getStringPrefs("crmConfLocal", null) != null) {
                        if (jsonObjectCrmConf.has("DIR")) {
                            address.setText(item.getAddressClient());
                        } else
                            address.setVisibility(View.GONE);
                        if (jsonObjectCrmConf.has("REF")) {
                            ref.setText(ctx.getString(R.string.reff) + " "
                                    + item.getRef());
                        } else
                            ref.setVisibility(View.GONE);
                        if (jsonObjectCrmConf.has("clientExtraFields")) {
                            // The configuration's "extra.id" names which extra field to show. For
                            // example, with config extra {"id":"f1"} and client extra fields
                            // {"f1":{"value":"VIP"}}, the row shows "VIP"; a client without "f1"
                            // keeps the empty text and the line is hidden below.
                            if (item.getJsonObjectExtrafield()!=null && jsonObjectCrmConf.has("extra")) {
                                try {
                                    JSONObject response = new JSONObject(item.getJsonObjectExtrafield());
                                    JSONObject extraFieldVerification = null;
                                    extraFieldVerification = new JSONObject(
                                            jsonObjectCrmConf.get(
                                                    "extra").toString());
                                    String extrafieldIdDefinedBySuperadmin = extraFieldVerification
                                            .get("id").toString();
                                    if (response.has(extrafieldIdDefinedBySuperadmin)) {
                                        extraField.setText(response
                                                .getJSONObject(
                                                        extrafieldIdDefinedBySuperadmin)
                                                .get("value").toString());
                                        HyperLog.e(TAG, "jsonObjectCrmConf name:" + item.getNameClient());
                                        HyperLog.e(TAG, "jsonObjectCrmConf value:" + response
                                                .getJSONObject(
                                                        extrafieldIdDefinedBySuperadmin)
                                                .get("value").toString());
                                    }
                                    if (TextUtils.isEmpty(extraField.getText()))
                                        extraField.setVisibility(View.GONE);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            } else
                                extraField.setVisibility(View.GONE);
                        } else {
                            extraField.setVisibility(View.GONE);
                        }
                    } else {
                        ref.setText(ctx.getString(R.string.reff) + " "
                                + item.getRef());
                        address.setVisibility(View.GONE);
                        extraField.setVisibility(View.GONE);
                    }
                }
                // A distance of 0 means "not available": no fix, a fix with longitude 0.0, or, on
                // API 18 and later, a fix from a mock provider.
                float dis = 0.0f;
                if (currentLocation != null
                        && currentLocation.getLongitude() != 0.0) {
                    if (Build.VERSION.SDK_INT >= 18)
                        dis = Utils.isFromMockProvider(currentLocation) ? 0
                                : Utils.distance(
                                currentLocation.getLatitude(),
                                currentLocation.getLongitude(),
                                item.getLatitude(), item.getLongitude());
                    else
                        dis = Utils.distance(currentLocation.getLatitude(),
                                currentLocation.getLongitude(),
                                item.getLatitude(), item.getLongitude());
                }

                // The distance is treated as metres and shown in kilometres with one decimal, so
                // 1534 gives "1.5 km" (the decimal mark follows the default locale). A client
                // exactly at the current position also shows as not available, since its distance
                // is 0.
                distance.setText(dis != 0.0 ? String.format("%.1f", dis / 1000)
                        + " km" : ctx.getString(R.string.data_not_avalaible));
                // Maps the client's color string to a drawable id; 0 means no matching icon and
                // leaves the background as it was.
                int driweabolICon = Utils.setColorIcon(item
                        .getColorClient());
                if (driweabolICon != 0)
                    if (android.os.Build.VERSION.SDK_INT < 16)
                        color.setBackgroundDrawable(ctx.getResources()
                                .getDrawable(driweabolICon));
                    else
                        color.setBackground(ctx.getResources().getDrawable(
                                driweabolICon));
                // The client id line is shown only when the "showPoiId" preference is on and the
                // id is non-empty.
                if (Utils.getBooleanPrefs("showPoiId", false)) {
                    if (item.getIdClient() != null
                            && !item.getIdClient().equals("")) {
                        poid.setVisibility(View.VISIBLE);
                        poid.setText(item.getIdClient());
                    } else
                        poid.setVisibility(View.GONE);
                } else
                    poid.setVisibility(View.GONE);
                // A tap opens the detail screen with the Client object plus its id, original JSON,
                // name and credit as separate extras.
                itemView.setOnClickListener(v -> {
                    Intent intent = new Intent(ClientActivity.this,
                            DetailClientActivity.class);


                    intent.putExtra("client", item);

                    intent.putExtra("idClient", item.getIdClient());
                    intent.putExtra("realClient", item.getOriginal());
                    intent.putExtra("name", item.getNameClient());
                    intent.putExtra("credit", item.getCredit());
                    startActivity(intent);
                });
            }
        }
        /**
         * Null when no action mode is running; onBindViewHolder starts one when the selected row
         * is bound, and onDestroyActionMode clears it.
         */
        private Object mActionMode;


        /**
         * The shown list starts as the full list itself, matching the empty-search case of the
         * filter.
         */
        public ClientsAdapter(ArrayList<Client> data, Location currentLocation) {

            this.arrClients = data;
            filteredList = data;
            this.currentLocation = currentLocation;

            try {
                if (Utils.getStringPrefs("crmConfLocal", null) != null) {
                    jsonObjectCrmConf = new JSONObject(Utils.getStringPrefs("crmConfLocal", null));
                    HyperLog.i(TAG, "jsonObjectCrmConf" + jsonObjectCrmConf.toString());
                } else {
                    HyperLog.e(TAG, "jsonObjectCrmConf NULL");
                }

            } catch (JSONException ex) {
                HyperLog.e(TAG, "jsonObjectCrmConf exception:" + ex.getMessage());
            }



        }

        /**
         * Each row uses the same layout whatever the view type.
         */
        @Override
        public ClientViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view;
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());

            view = inflater.inflate(R.layout.item_client_new, parent, false);
            return new ClientViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ClientViewHolder holder, final int position) {
            Context ctx = holder.itemView.getContext();
            final Client item = filteredList.get(position);
            holder.bind(item, ctx);
            holder.itemView.setOnLongClickListener(view -> {
                selectedItemPosition = position;
                notifyDataSetChanged();
                return true;
            });
            if (selectedItemPosition == position) {
                toggleSelection(position);
                clientSelected = item;
                if (mActionMode == null) {
                    // an item is selected, start the actionMode
                    mActionMode = ClientActivity.this
                            .startActionMode(mActionModeCallback);
                }
                holder.itemView.setSelected(true);
                holder.itemView.setBackgroundColor(0x9934B5E4);

            } else {
                holder.itemView.setBackgroundColor(Color.TRANSPARENT);
            }
        }

        @Override
        public int getItemCount() {
            return filteredList.size();
        }

        /**
         * Because the array is new, get(position) is false, so the position is always stored as
         * selected rather than toggled off.
         */
        public void toggleSelection(int position) {
            mSelectedItemsIds = new SparseBooleanArray();
            selectView(position, !mSelectedItemsIds.get(position));
        }

        public void removeSelection() {
            HyperLog.i(TAG, "removeSelection");
            mSelectedItemsIds = new SparseBooleanArray();
        }

        /**
         * A true value records the position, a false one removes it.
         */
        public void selectView(int position, boolean value) {
            if (value)
                mSelectedItemsIds.put(position, value);
            else
                mSelectedItemsIds.delete(position);
        }

        public ActionMode.Callback mActionModeCallback = new ActionMode.Callback() {

            // called when the action mode is created; startActionMode() was
            // called
            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                // inflate a menu resource providing context menu items
                MenuInflater inflater = mode.getMenuInflater();
                inflater.inflate(R.menu.context_menu, menu);
                return true;
            }

            // called each time the action mode is shown. Always called after
            // onCreateActionMode, but
            // may be called multiple times if the mode is invalidated.
            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                return false; // Return false if nothing is done
            }

            // called when the user selects a contextual menu item
            @Override
            public boolean onActionItemClicked(ActionMode mode,
                                               MenuItem item) {
                // Edit is refused while "noEditClient" is true; delete is refused while
                // "noEditClient" or "denyDeleteClient" is true. Both show an alert instead.
                switch (item.getItemId()) {
                    case R.id.action_edit:
                        if (Utils.getBooleanPrefs(
                                "noEditClient", false))
                            Utils.showAlert(ClientActivity.this,
                                    ClientActivity.this
                                            .getString(R.string.edit_client_request));
						else {
							// Finishing the mode runs onDestroyActionMode, which clears the
							// selection position, but clientSelected keeps the client so the
							// intent below still gets its id and coordinates.
							mode.finish();
							if (Utils.isNetworkAvailable(ClientActivity.this)) {
                                Intent intent = new Intent(
                                        ClientActivity.this,
                                        GvNewClientActivity.class);
                                intent.putExtra("clientId",
                                        clientSelected.getIdClient());
                                // Coordinates are passed as strings built by concatenation, for
                                // example "40.4".
                                intent.putExtra("lat", ""
                                        + clientSelected.getLatitude());
                                intent.putExtra("lon", ""
                                        + clientSelected.getLongitude());
                                startActivity(intent);
                            } else {
								Utils.showAlert(ClientActivity.this,
										ClientActivity.this
												.getString(R.string.no_internet));
							}
						}
						return true;
					case R.id.action_delete:
						if (Utils.getBooleanPrefs(
								"noEditClient", false) || Utils.getBooleanPrefs(
								"denyDeleteClient", false))
							Utils.showAlert(ClientActivity.this,
									ClientActivity.this
											.getString(R.string.delete_client_request));
						else {
							mode.finish(); // Action picked, so close the
							// CAB
							if (Utils
									.isNetworkAvailable(ClientActivity.this)) {

								AlertDialog.Builder alert = new AlertDialog.Builder(
										ClientActivity.this);
								// The OK handler reads clientSelected and the license and device
								// id when the button is pressed, not when the dialog is built.
								alert.setPositiveButton(
										R.string.ok,
										(dialog, whichButton) -> deleteClient(
												Constants.sp.getString("license", null),
												Constants.sp.getString(
														Constants.DEVICE_ID,
														null),
												clientSelected));
								alert.setNegativeButton(R.string.cancel, (dialog, whichButton) -> {

								});
								alert.setMessage(ClientActivity.this
										.getString(R.string.delete_cliente));
								alert.create().show();
							} else {
								android.app.AlertDialog.Builder alert = new android.app.AlertDialog.Builder(
										ClientActivity.this);
								alert.setPositiveButton(R.string.ok,
										(dialog, whichButton) -> {
										});
								alert.setMessage(getString(R.string.no_internet));
								alert.create().show();
							}
						}
						// Every delete branch ends by finishing the mode, including the branch
						// where deletion is refused.
						mode.finish();
						return true;

					default:
						return false;
				}
			}

			// called when the user exits the action mode
			@Override
			public void onDestroyActionMode(ActionMode mode) {
				// Resets through the activity's current adapter, then clears the stored position
				// and rebinds so the highlight goes away.
				clientListAdapter.removeSelection();
				mActionMode = null;
				selectedItemPosition = RecyclerView.NO_POSITION;
				notifyDataSetChanged();
			}
		};

		/**
		 * One filter is created lazily and reused for every search.
		 */
		@Override
		public Filter getFilter() {
			if (markFilter == null)
				markFilter = new MarkFilter();
			return markFilter;
		}

        // one view type per position
        @Override
        public int getItemViewType(int position) {
            // Each position is its own view type, so a row view is reused only for the same
            // position.
            return position;
        }


    }


}
