/*
 * Shows the client points of one client layer, whose id arrives in the "idLayer" intent extra, as
 * a searchable and sortable list. The activity hosts ListClientsFragment, sends search-box text to
 * the fragment's adapter filter and sends the sort menu items to the fragment. The fragment asks
 * the web service for the layer's points when the network is up and caches the raw response in
 * shared preferences under the layer id. Offline, it parses that cached response instead. A single
 * location fix feeds the per-row distances and the distance sort, and a long-press opens an action
 * mode that edits or deletes the chosen client.
 */
package es.meldatra.geogestion.clientes;

import android.Manifest;
import android.app.ProgressDialog;
import android.app.SearchManager;
import android.content.Context;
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
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.core.app.NavUtils;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.ListFragment;

import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;
import com.hypertrack.hyperlog.HyperLog;

import es.talbetro.mycompany.R;
import es.meldatra.geogestion.entity.Mark;
import es.meldatra.geogestion.localizaciones.DetailMarkActivity;
import es.meldatra.geogestion.location.LocationProvider;
import es.meldatra.geogestion.utils.Constants;
import es.meldatra.geogestion.utils.TypefaceSpan;
import es.meldatra.geogestion.utils.Utils;
import es.meldatra.geogestion.ws.MySingleton;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ClientPoisActivity extends AppCompatActivity implements SearchView.OnQueryTextListener {

    /**
     * Created in onCreate and read later by the menu and search callbacks. onQueryTextChange
     * reaches into its adapter directly.
     */
    ListClientsFragment fragment;
    /**
     * The layer id from the "idLayer" extra. It can be null when the extra is absent. It is passed
     * to the fragment under the key "clientLayer" and to NewClientActivity.
     */
    String clientLayer = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The title is spanned over its whole length so the custom typeface applies to every
        // character.
        final SpannableString s = new SpannableString(getString(R.string.clientes));
        s.setSpan(new TypefaceSpan(this, "Telefonica-Regular.otf"), 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        getSupportActionBar().setIcon(new ColorDrawable(getResources().getColor(android.R.color.transparent)));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(s);

        // Constants.sp is static and shared with the fragment. It must be set here, before the
        // fragment's onCreateView reads the license, the device id and the cached layer JSON from
        // it. commit() runs the transaction later, so the fragment's view is built only after this
        // line.
        Constants.sp = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        clientLayer = getIntent().getStringExtra("idLayer");

        Bundle args = new Bundle();
        args.putString("clientLayer", clientLayer);

        fragment = new ListClientsFragment();
        fragment.setArguments(args);

        // The fragment replaces the activity's content root, so this activity needs no layout of
        // its own.
        getSupportFragmentManager().beginTransaction()
                .replace(android.R.id.content, fragment)
                .commit();
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        getMenuInflater().inflate(R.menu.menu_list_marks , menu);
        final MenuItem searchItem = menu.findItem(R.id.search);
        // The search item's action view is the appcompat SearchView, and this activity listens to
        // its text.
        final SearchView searchView = (SearchView) searchItem.getActionView();
        final SearchManager searchManager = (SearchManager)getSystemService(Context.SEARCH_SERVICE);
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        searchView.setOnQueryTextListener(this);

        // While the search box is expanded, every other menu item is hidden. They come back when
        // it collapses. Returning true lets the expand or collapse go ahead.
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
     * Compares by reference, so the search item itself keeps its visibility and only the other
     * items change.
     */
    private void setItemsVisibility(Menu menu, MenuItem exception, boolean visible) {
        for (int i=0; i<menu.size(); ++i) {
            MenuItem item = menu.getItem(i);
            if (item != exception) item.setVisible(visible);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Creating a client passes only the layer. The edit action in the fragment also adds
        // "idPoi", which is how NewClientActivity is told about an existing point.
        if (id == R.id.create_mark) {
            Intent i = new Intent(ClientPoisActivity.this, NewClientActivity.class);
            i.putExtra("clientLayer", clientLayer);
            startActivity(i);
            return true;
        } else if (id == R.id.sort_by_name) {
            // Both sorts reorder the fragment's full list and rebuild its adapter, which also
            // drops any active filter and row highlight.
            fragment.sortByName();
            return true;
        } else if (id == R.id.sort_by_distance) {
            fragment.sortByDistance();
            return true;
        } else if (id == android.R.id.home) {
            NavUtils.navigateUpFromSameTask(this);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // The adapter is null until a load produces a non-empty list, so typing before then
        // filters nothing. Filter runs the matching off the UI thread and publishes the result
        // back on it.
        if (fragment.markListAdapter != null) {
            fragment.markListAdapter.getFilter().filter(newText);
        }
        return true;
    }

    /**
     * Back starts CarterasActivity with a new intent. super is not called, so the back key does
     * not finish this activity.
     */
    @Override
    public void onBackPressed(){
        Intent intent;
        intent = new Intent(ClientPoisActivity.this, CarterasActivity.class);
        startActivity(intent);
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Returning false leaves the submit to SearchView's default handling. All filtering
        // happens in onQueryTextChange.
        return false;
    }

    /**
     * As LocationProvider.Callback it receives the location fix in handleNewLocation and the
     * permission prompt in showAlert.
     */
    public static class ListClientsFragment extends ListFragment implements LocationProvider.Callback {

        protected static final String TAG = "ListClientsFragment";
        /**
         * Null until a non-empty list is loaded. It is replaced on every load and every sort, so
         * other code must read this field at the time it runs.
         */
        private MarksAdpater markListAdapter;
        private LocationProvider mLocationProvider;
        /**
         * Starts as an empty Location whose latitude and longitude are 0.0. The distance code
         * treats that as having no fix.
         */
        private Location currentLocation = new Location("current");
        private String clientLayer = "";
        /**
         * The row picked by the last long-press. The action-mode edit and delete work on it.
         */
        private Mark clientSelected = new Mark();
        /**
         * Non-null while the contextual action mode is open, which keeps further long-presses from
         * starting a second mode.
         */
        protected Object mActionMode;
        /**
         * The full, unfiltered list. A successful load replaces it, and the sorts reorder it in
         * place.
         */
        ArrayList<Mark> arrMarks = new ArrayList<Mark>();

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // The fragment is the provider's callback. The provider is started in onStart and
            // stopped in onStop, in onDestroy and after the first fix.
            mLocationProvider = new LocationProvider(getActivity(), this);
        }

        @Override
        public void onStart() {
            super.onStart();
            mLocationProvider.start();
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
            super.onDestroy();
            mLocationProvider.stop();
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            // 15 is the request code passed to requestPermissions in showAlert, which is how this
            // result is matched to that request.
            if (requestCode == 15){
                // Only the first result is checked. That is fine location, the first permission in
                // the requested array.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    mLocationProvider.start();
                }
            }
        }

        @Override
        public void handleNewLocation(Location location) {
            HyperLog.i(TAG, "ListClientsFragment:handleNewLocation" + location.toString());
            currentLocation = location;
            mLocationProvider.stop();
        }

        @Override
        public void showAlert() {
            // A rationale flag of true means the user denied the permission before. The code then
            // points to the settings screen instead of asking again. From Android S on, the
            // settings message differs.
            boolean show = shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION);
            boolean show_bgd = shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_BACKGROUND_LOCATION);
            if (show || show_bgd){
                // Permission was denied before. Show settings
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    Utils.showSettingsAlert(getActivity(), getString(R.string.no_location_clients_fine));
                } else{
                    Utils.showSettingsAlert(getActivity(), getString(R.string.no_location_clients));
                }
            } else {
                // Show dialogue box
                requestPermissions(
                        new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION},
                        15);
            }
        }

        /**
         * The online path returns at once and fills the list when the request answers. The offline
         * path parses the cached JSON before the view is returned. The arguments must hold
         * "clientLayer", which the activity always sets.
         */
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.activity_list_carteras, container, false);
            clientLayer = this.getArguments().getString("clientLayer");

            // The network check alone picks the source. A cached response is never used while the
            // network is up.
            if (Utils.isNetworkAvailable(getActivity())){
                getClients(Constants.sp.getString("license", null),
                        Constants.sp.getString(Constants.DEVICE_ID, null),
                        clientLayer);
            } else {
                // The cache key is the layer id itself. getClients writes it after each answer
                // with code "0".
                if (Constants.sp.getString(clientLayer, null) != null){
                    final String json = Constants.sp.getString(clientLayer, null);
                    HyperLog.i(TAG, "json CLIENTS:" + json);
                    JSONObject jo = null;
                    // Malformed cached JSON is only logged. The view is returned with no adapter,
                    // so the list stays empty.
                    try {
                        jo = new JSONObject(json);
                    } catch (Throwable t) {
                        HyperLog.e(TAG, "Could not parse malformed JSON CLIENTS");
                        return rootView;
                    }
                    try {
                        // Code "0" means success, the same as for the live response.
                        if (jo.getString("code").equals("0")) {
                            JSONArray resp = (JSONArray) jo.get("resp");

                            // An empty "resp" array leaves arrMarks and the adapter as they were.
                            if (resp!= null && resp.length() > 0) {
                                arrMarks = new ArrayList<Mark>();
                                for (int a = 0; a < resp.length(); a++) {
                                    JSONObject obj = (JSONObject) resp.get(a);
                                    Mark m = new Mark();
                                    m.setIdMark(obj.get("_id").toString());
                                    // "coords" is re-parsed from its string form into its own
                                    // object before "lat" and "lon" are read.
                                    JSONObject coords = new JSONObject(obj.get("coords").toString());
                                    m.setLatitude(coords.getDouble("lat"));
                                    m.setLongitude(coords.getDouble("lon"));

                                    // "properties" can come as an empty JSON array instead of an
                                    // object. The Mark then keeps its default name and other
                                    // fields.
                                    if (!obj.get("properties").toString().equals("[]")) {
                                        JSONObject prop = new JSONObject(obj.get("properties").toString());
                                        // "name" is required. get throws JSONException when it is
                                        // missing, and the catch below then drops the whole parse
                                        // without setting an adapter.
                                        m.setNameMark(prop.get("name").toString());

                                        // Each optional property falls back to "". This cached
                                        // path reads neither "ref" nor "mail", so offline rows
                                        // have no reference or mail set.
                                        if(prop.has("description")){
                                            m.setDescMark(prop.get("description").toString());
                                        } else {
                                            m.setDescMark("");
                                        }
                                        if(prop.has("color")){
                                            m.setColorMark(prop.get("color").toString());
                                        } else {
                                            m.setColorMark("");
                                        }
                                        if(prop.has("tlf")){
                                            m.setPhoneMark(prop.get("tlf").toString());
                                        } else {
                                            m.setPhoneMark("");
                                        }
                                        if(prop.has("radius")){
                                            m.setRadioMark(prop.get("radius").toString());
                                        } else {
                                            m.setRadioMark("");
                                        }
                                        if(prop.has("address")){
                                            m.setAddressMark(prop.get("address").toString());
                                        } else {
                                            m.setAddressMark("");
                                        }
                                    }
                                    arrMarks.add(m);
                                }
                                // The adapter wraps arrMarks itself, so the adapter's full list
                                // and the fragment's list are one object.
                                markListAdapter = new MarksAdpater(getActivity(), arrMarks);
                                setListAdapter(markListAdapter);
                            }

                        } else {
                            setListAdapter(null);
                            // The "text" field is a string resource name. It is turned into a
                            // resource id and then the localized message.
                            Utils.showAlert(getActivity(), getString(Utils.getStringIdentifier(getActivity().getApplicationContext(), jo.getString("text"))));
                        }
                    } catch (JSONException e) {
                        // A JSON error here is only printed, and the list keeps its previous
                        // state.
                        e.printStackTrace();
                    }
                } else {
                    // No network and no cache: only an informational dialog, whose OK button just
                    // closes it.
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setPositiveButton(R.string.ok, (dialog, which) -> {
                    });

                    builder.setMessage(getString(R.string.no_internet));
                    AlertDialog dialogTmp = builder.create();
                    dialogTmp.show();
                }
            }
            return rootView;
        }

        public void sortByName(){
            // Sorts in place, ignoring case. For example "beta", "Alpha" becomes "Alpha", "beta".
            Collections.sort(arrMarks,  (m1, m2) ->
                m1.getNameMark().compareToIgnoreCase(m2.getNameMark()));
            // A fresh adapter shows the whole sorted list. Any filter text still in the search box
            // no longer applies until it changes again.
            markListAdapter = new MarksAdpater(getActivity(), arrMarks);
            setListAdapter(markListAdapter);
        }

        public void sortByDistance(){
            // Without a usable fix the comparator returns 0 for every pair. Collections.sort is
            // stable, so the order then stays unchanged.
            Collections.sort(arrMarks, (m1, m2) -> {
                float distance1 = 0;
                float distance2 = 0;
                // A fix counts as usable only when both latitude and longitude are nonzero, so the
                // initial empty Location is excluded.
                if (currentLocation != null &&
                        currentLocation.getLatitude() != 0.0 &&
                        currentLocation.getLongitude() != 0.0) {
                    // Distances are recomputed on every comparison. If they come out as 1200 and
                    // 300, m2 sorts before m1.
                    distance1 = Utils.distance(currentLocation.getLatitude(),currentLocation.getLongitude(), m1.getLatitude(),m1.getLongitude());
                    distance2 = Utils.distance(currentLocation.getLatitude(),currentLocation.getLongitude(), m2.getLatitude(),m2.getLongitude());
                    if (distance1<distance2) {
                        return -1;
                    } else if (distance1>distance2) {
                        return 1;
                    } else {
                        return 0;
                    }
                }
                return 0;
            });
            markListAdapter = new MarksAdpater(getActivity(), arrMarks);
            setListAdapter(markListAdapter);
        }

        public void onActivityCreated(Bundle savedInstanceState){
            super.onActivityCreated(savedInstanceState);
            // Stores the application context in a static field that other code reads through
            // Constants.
            Constants.appContext = getActivity().getApplicationContext();

            ListView list = this.getListView();
            list.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
            // The position is in the shown, possibly filtered list, and getItem reads from that
            // same list. Returning true consumes the press, so onListItemClick does not also fire.
            list.setOnItemLongClickListener((adapter, v, position, id) -> {

                // toggleSelection starts from an empty set each time, so the pressed row ends up
                // as the only highlighted row.
                markListAdapter.toggleSelection(position);
                clientSelected = markListAdapter.getItem(position);
                // The action mode is started only once. Later long-presses while it is open just
                // change clientSelected and the highlight.
                if (mActionMode == null) {
                    mActionMode = getActivity().startActionMode(mActionModeCallback);
                }
                v.setSelected(true);
                return true;
            });
        }

        public ActionMode.Callback mActionModeCallback = new ActionMode.Callback() {
            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                MenuInflater inflater = mode.getMenuInflater();
                // When the "noEditClient" preference is true, the context menu offers delete only.
                if (!Utils.getBooleanPrefs("noEditClient", false)) {
                    inflater.inflate(R.menu.context_menu, menu);
                } else {
                    inflater.inflate(R.menu.context_menu_delete, menu);
                }
                return true;
            }

            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                // Returning false tells the framework the menu was not changed here.
                return false;
            }

            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                Intent i;
                switch (item.getItemId()) {
                    case R.id.action_delete:
                        // deleteClient only shows a confirmation dialog. The mode closes right
                        // away, before the user confirms or the server replies.
                        deleteClient(clientSelected, clientLayer);
                        mode.finish();
                        return true;
                    case R.id.action_edit:
                        // Editing reuses NewClientActivity. The "idPoi" extra is what tells it
                        // which point to load.
                        i = new Intent(getActivity(), NewClientActivity.class);
                        i.putExtra("idPoi", clientSelected.getIdMark());
                        i.putExtra("clientLayer", clientLayer);
                        startActivity(i);
                        mode.finish();
                        return true;
                    default:
                        return false;
                }
            }

            @Override
            public void onDestroyActionMode(ActionMode mode) {
                // Clears the highlight and the mode reference, so the next long-press opens a new
                // mode.
                markListAdapter.removeSelection();
                mActionMode = null;
            }
        };

        /**
         * The deletion runs only after the user confirms while online. Offline it just says there
         * is no internet.
         */
        private void deleteClient(final Mark markSelected, final String idLayer) {

            if (Utils.isNetworkAvailable(getActivity())){
                final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                // The license and device id are read from preferences when OK is pressed, not when
                // the dialog is built.
                builder.setPositiveButton(R.string.ok, (dialog, which) -> deleteClientPoi(Constants.sp.getString("license", null), Constants.sp.getString(Constants.DEVICE_ID, null),
                        markSelected,
                        idLayer));

                builder.setNegativeButton(R.string.cancel, (dialog, which) -> {

                });

                builder.setMessage(getString(R.string.delete_cliente));
                AlertDialog dialogTmp = builder.create();
                dialogTmp.show();
            } else {
                android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(getActivity());
                builder.setPositiveButton(R.string.ok, (dialog, which) -> {
                });

                builder.setMessage(getString(R.string.no_internet));
                android.app.AlertDialog dialogTmp = builder.create();
                dialogTmp.show();
            }
        }

        /**
         * Posts a delete for one client POI of the given layer. On a "code" of "0", the row is
         * removed from the in-memory lists only. The cached response for the layer is left as it is.
         */
        public void deleteClientPoi(String license, String deviceId, Mark markSelected, String idLayer) {
            // The keys form the service's request body for the "deleteClientPoi" operation.
            Map map = new HashMap();
            map.put("op", "deleteClientPoi");
            map.put("serial", license);
            map.put("imei", deviceId);
            map.put("clientLayer", idLayer);
            map.put("clientPoi", markSelected.getIdMark());

            HyperLog.i(TAG, "parametros:" + map);
            JSONObject parameters = new JSONObject(map);

            // The progress dialog is hidden in both the response and the error callbacks.
            final ProgressDialog progress = new ProgressDialog(getActivity());
            progress.setMessage(getString(R.string.wait));
            progress.show();
            // The base address comes from the "URL_WS" preference, with a built-in fallback, and
            // the controller path is appended.
            JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.POST, Utils.getStringPrefs("URL_WS", "https://service.example:8007") + "/mobileController.m2m", parameters, response -> {
                progress.hide();
                try {
                    HyperLog.i(TAG, "response:" + response);
                    if (response.getString("code").equals("0")) {
                        // The entry is removed from the full list, which is the fragment's
                        // arrMarks, and from the shown list. With no filter active they are the
                        // same object, so the second removal finds nothing.
                        markListAdapter.arrMarks.remove(markSelected);
                        markListAdapter.filteredList.remove(markSelected);
                        // Redraws the list so the removed row disappears. A later sort works on
                        // the list that no longer holds it.
                        markListAdapter.notifyDataSetChanged();
                    } else {
                        // Any other code shows the server's "text" as a localized message, and the
                        // list is left unchanged.
                        Utils.showAlert(getActivity(), getString(Utils.getStringIdentifier(getActivity().getApplicationContext(), response.getString("text"))));
                    }
                } catch (Exception e) {
                    // The response can arrive after the activity has gone. The alert is shown only
                    // while it is alive and not finishing.
                    if (getActivity() != null && !getActivity().isFinishing()) {
                        HyperLog.e(TAG, "Exception:" + e.getMessage());
                        Utils.showAlert(getActivity(), getString(Utils.getStringIdentifier(getActivity().getApplicationContext(), "WS_Service_Error")));
                    }
                }
            }, error -> {
                progress.hide();
                if (getActivity() != null && !getActivity().isFinishing()) {
                    HyperLog.e(TAG, "VolleyError:deleteClientPoi:" + error.getMessage());
                    Utils.showAlert(getActivity(), getString(Utils.getStringIdentifier(getActivity().getApplicationContext(), "Volley_Error")));
                }
            });

            // Volley sends the request on its shared queue and calls the lambdas above on the main
            // thread.
            MySingleton.getInstance(getActivity().getApplicationContext()).addToRequestQueue(jsObjRequest);
        }

        /**
         * Asks the service for all points of a layer. The raw success response becomes the offline
         * cache, and the list is rebuilt from it.
         */
        public void getClients(String license, String deviceId, final String idLayer) {
            Map map = new HashMap();
            map.put("op", "getClientPois");
            map.put("serial", license);
            map.put("imei", deviceId);
            map.put("clientLayer", idLayer);

            HyperLog.i(TAG, "parametros:" + map);
            JSONObject parameters = new JSONObject(map);

            final ProgressDialog progress = new ProgressDialog(getActivity());
            progress.setMessage(getString(R.string.wait));
            progress.show();
            JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.POST, Utils.getStringPrefs("URL_WS", "https://service.example:8007") + "/mobileController.m2m", parameters, response -> {
                progress.hide();
                try {
                    HyperLog.i(TAG, "response:" + response);
                    if (response.getString("code").equals("0")) {
                        // The whole response is cached before parsing. A response that later fails
                        // to parse, or has an empty "resp", still replaces the previous cache.
                        Constants.sp.edit().putString(idLayer, response.toString()).apply();
                        JSONArray resp = (JSONArray) response.get("resp");

                        // An empty "resp" leaves the list and adapter as they were.
                        if (resp!= null && resp.length() > 0) {
                            arrMarks = new ArrayList<Mark>();
                            for (int a = 0; a < resp.length(); a++) {
                                JSONObject obj = (JSONObject) resp.get(a);
                                Mark m = new Mark();
                                m.setIdMark(obj.get("_id").toString());
                                // "ref" sits at the top level of each point, beside "coords". It
                                // is not inside "properties".
                                if(obj.has("ref")){
                                    m.setRefMark(obj.get("ref").toString());
                                } else {
                                    m.setRefMark("");
                                }
                                JSONObject coords = new JSONObject(obj.get("coords").toString());
                                m.setLatitude(coords.getDouble("lat"));
                                m.setLongitude(coords.getDouble("lon"));

                                if (!obj.get("properties").toString().equals("[]")) {
                                    JSONObject prop = new JSONObject(obj.get("properties").toString());
                                    m.setNameMark(prop.get("name").toString());

                                    if(prop.has("description")){
                                        m.setDescMark(prop.get("description").toString());
                                    } else {
                                        m.setDescMark("");
                                    }
                                    if(prop.has("color")){
                                        m.setColorMark(prop.get("color").toString());
                                    } else {
                                        m.setColorMark("");
                                    }
                                    if(prop.has("tlf")){
                                        m.setPhoneMark(prop.get("tlf").toString());
                                    } else {
                                        m.setPhoneMark("");
                                    }
                                    if(prop.has("radius")){
                                        m.setRadioMark(prop.get("radius").toString());
                                    } else {
                                        m.setRadioMark("");
                                    }
                                    // "mail" is read only on this live path.
                                    if(prop.has("mail")){
                                        m.setMailMark(prop.get("mail").toString());
                                    } else {
                                        m.setMailMark("");
                                    }
                                    if(prop.has("address")){
                                        m.setAddressMark(prop.get("address").toString());
                                    } else {
                                        m.setAddressMark("");
                                    }
                                }
                                arrMarks.add(m);
                            }
                            markListAdapter = new MarksAdpater(getActivity(), arrMarks);
                            setListAdapter(markListAdapter);
                        }

                    } else {
                        // A non-zero code empties the list and shows the server's message.
                        setListAdapter(null);
                        Utils.showAlert(getActivity(), getString(Utils.getStringIdentifier(getActivity().getApplicationContext(), response.getString("text"))));
                    }
                } catch (Exception e) {
                    // Any exception in parsing or while building the alert empties the list. The
                    // alert is shown only if the activity is still alive.
                    setListAdapter(null);
                    if (getActivity() != null && !getActivity().isFinishing()) {
                        HyperLog.e(TAG, "Exception:" + e.getMessage());
                        Utils.showAlert(getActivity(), getString(Utils.getStringIdentifier(getActivity().getApplicationContext(), "WS_Service_Error")));
                    }
                }
            }, error -> {
                progress.hide();
                // A network or HTTP failure also empties the list, even when a cached copy exists.
                setListAdapter(null);
                if (getActivity() != null && !getActivity().isFinishing()) {
                    HyperLog.e(TAG, "VolleyError:getClients:" + error.getMessage());

                    Utils.showAlert(getActivity(), getString(Utils.getStringIdentifier(getActivity().getApplicationContext(), "Volley_Error")));
                }
            });

            MySingleton.getInstance(getActivity().getApplicationContext()).addToRequestQueue(jsObjRequest);
        }

        @Override
        public void onListItemClick(ListView l, View v, int position, long id) {
            // Reads through the current adapter, so the position maps into the filtered list.
            Mark mk = (Mark)getListAdapter().getItem(position);
            Intent i = new Intent(getActivity(), DetailMarkActivity.class);
            i.putExtra("idPoi", mk.getIdMark());
            i.putExtra("clientLayer", clientLayer);
            startActivity(i);
        }

        /**
         * Keeps two lists: the full list, which is the same object as the fragment's arrMarks, and
         * filteredList, the one actually shown. Both start as the same reference. Row selection is
         * kept by position.
         */
        private class MarksAdpater extends BaseAdapter implements Filterable {
            private final Context context;
            private final ArrayList<Mark> arrMarks;
            private ArrayList<Mark> filteredList;
            /**
             * Keys are positions in filteredList, not point ids, so a highlight follows the
             * position when filtering changes the rows.
             */
            private SparseBooleanArray mSelectedItemsIds;
            /**
             * Built lazily and reused for every later query on this adapter.
             */
            private MarkFilter markFilter;

            private MarksAdpater(Context context, ArrayList<Mark> arrMarks) {
                this.context = context;
                this.arrMarks = arrMarks;
                filteredList = arrMarks;
                mSelectedItemsIds = new SparseBooleanArray();
            }

            private class MarkFilter extends Filter {

                /**
                 *Realiza la filtración dependiendo del valor introducido en el elemento SearchView
                 * @param constraint Valor introducido en el elemento SearchView
                 * @return Un objeto FilterResults con los resultados de la consulta realizada
                 */
                @Override
                protected FilterResults performFiltering(CharSequence constraint) {

                    Log.d("constraint",constraint.toString());
                    FilterResults results = new FilterResults();
                    ArrayList<Mark> fList;
                    // An empty query returns the full list object itself, so filteredList again
                    // shares it with arrMarks.
                    if (constraint != null && constraint.length() > 0) {
                        fList = new ArrayList<>();
                        for (Mark obj : arrMarks) {
                            // Case-insensitive substring match on the name. For example "ped"
                            // matches both "Pedro" and "Lopez Pedrosa".
                            if (obj.getNameMark().toLowerCase().contains(constraint.toString().toLowerCase())){
                                fList.add(obj);
                            }
                        }
                        results.count = fList.size();
                        results.values = fList;
                    } else {
                        results.count = arrMarks.size();
                        results.values = arrMarks;
                    }
                    return results;
                }

                /**
                 *Envía los resultados de la consulta al adaptador para que se muestren en el ListView
                 *@param constraint El texto introducido en el elemento SearchView,
                 *@param results Los resultados de la consulta
                 */
                @Override
                protected void publishResults(CharSequence constraint, FilterResults results) {
                    // Runs on the UI thread and swaps in the new list before redrawing.
                    filteredList = (ArrayList<Mark>)results.values;
                    notifyDataSetChanged();
                }
            }

            @Override
            public int getCount() {
                return filteredList.size();
            }

            @Override
            public Mark getItem(int position) {
                return filteredList.get(position);
            }

            @Override
            public long getItemId(int position) {
                // Every row reports id 0. The click and long-press handlers here work from the
                // position only.
                return 0;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // A new row view is inflated on every call. convertView is not used.
                View rowView = inflater.inflate(R.layout.item_client, parent, false);

                TextView textView = (TextView) rowView.findViewById(R.id.mark_name);
                textView.setText(filteredList.get(position).getNameMark());
                TextView distanceView = (TextView) rowView.findViewById(R.id.mark_distance);

                // Stays 0 when there is no usable fix. A value of 0 is then shown as "not
                // available".
                float distanceTarget = 0;
                if (currentLocation != null &&
                        currentLocation.getLatitude() != 0.0) {
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
                        distanceTarget = Utils.distance(currentLocation.getLatitude(), currentLocation.getLongitude(), filteredList.get(position).getLatitude(), filteredList.get(position).getLongitude());
                    } else {
                        // From JELLY_BEAN_MR2 on, a fix flagged by Utils.isFromMockProvider leaves
                        // the distance at 0, so the row shows "not available".
                        if (!Utils.isFromMockProvider(currentLocation)) {
                            distanceTarget = Utils.distance(currentLocation.getLatitude(), currentLocation.getLongitude(), filteredList.get(position).getLatitude(), filteredList.get(position).getLongitude());
                        }
                    }
                }

                if (distanceTarget != 0) {
                    // The value is treated as meters and shown in km with one decimal in the
                    // default locale. For example 2360 gives "2.4 km", or "2,4 km" where the
                    // decimal separator is a comma.
                    distanceView.setText(String.format("%.1f", distanceTarget / 1000) + " km");
                } else {
                    distanceView.setText(getString(R.string.data_not_avalaible));
                }

                ImageView imageView = (ImageView) rowView.findViewById(R.id.mark_color);
                // Maps the point's color string to a drawable id. 0 means no match, and the
                // layout's own background is kept.
                int colorRes = Utils.setColorIcon(filteredList.get(position).getColorMark());

                //seleccion drawable segun version
                if (colorRes != 0) {
                    // setBackgroundDrawable is the call available before JELLY_BEAN, and
                    // setBackground is used from there on.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                        imageView.setBackgroundDrawable(getResources().getDrawable(colorRes));
                    } else {
                        imageView.setBackground(getResources().getDrawable(colorRes));
                    }
                }

                TextView poidView = (TextView) rowView.findViewById(R.id.mark_poid);
                // The point id is shown only when the "showPoiId" preference is on and the id is
                // non-empty.
                if (Utils.getBooleanPrefs("showPoiId", false) && (filteredList.get(position).getIdMark() != null
                        && !filteredList.get(position).getIdMark().equals(""))){
                    poidView.setVisibility(View.VISIBLE);
                    poidView.setText(filteredList.get(position).getIdMark());
                } else {
                    poidView.setVisibility(View.GONE);
                }
                // Highlighted rows get a fixed highlight color and all others are transparent, so
                // a reused position keeps its highlight.
                rowView.setBackgroundColor(mSelectedItemsIds.get(position) ? 0x9934B5E4
                        : Color.TRANSPARENT);

                return rowView;
            }

            public void toggleSelection(int position) {
                // The set is emptied first, so get(position) is always false here and the call
                // always selects just that row.
                mSelectedItemsIds = new SparseBooleanArray();
                selectView(position, !mSelectedItemsIds.get(position));
            }

            public void removeSelection() {
                mSelectedItemsIds = new SparseBooleanArray();
                notifyDataSetChanged();
            }

            public void selectView(int position, boolean value) {
                // Only true entries are stored, and false removes the key, so the map's size
                // equals the number of selected rows.
                if (value)
                    mSelectedItemsIds.put(position, value);
                else
                    mSelectedItemsIds.delete(position);
                notifyDataSetChanged();
            }

            public int getSelectedCount() {
                return mSelectedItemsIds.size();
            }

            public SparseBooleanArray getSelectedIds() {
                return mSelectedItemsIds;
            }

            @Override
            public Filter getFilter() {
                // Created once per adapter. A new adapter from a sort or a load starts without a
                // filter.
                if (markFilter==null){
                    markFilter = new MarkFilter();
                }
                return markFilter;
            }
        }
    }
}
