/*
 * Shows marks (points fetched from a web service) near the device's position as a list that can be
 * searched and sorted. The activity puts ListMarksFragment in the content area and passes menu
 * choices (sort, create, search text) to it. The fragment starts a LocationProvider in onStart.
 * The first location fix triggers a Volley POST using the seek bar radius, and then updates stop.
 * The find button repeats the query after checking permission, network and mock locations. Parsed
 * Mark objects go into arrMarks and are shown through MarksAdpater, whose filter narrows rows by
 * name. Constants.appContext and Constants.sp are set by the activity and read by the fragment.
 */
package es.meldatra.geogestion.localizaciones;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.core.content.ContextCompat;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.ListFragment;

import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;
import com.hypertrack.hyperlog.HyperLog;

import es.talbetro.mycompany.R;
import es.meldatra.geogestion.entity.Mark;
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
import org.json.JSONObject;

/**
 * Hosts the fragment and acts as the search box listener, so each keystroke reaches the fragment's
 * adapter filter through the fragment field.
 */
public class ListMarksActivity extends AppCompatActivity implements SearchView.OnQueryTextListener {

    protected static final String TAG = "ListMarksActivity";
    /**
     * Assigned in onCreate before any menu exists, so the sort and query callbacks can use it
     * without a null check.
     */
    ListMarksFragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Applies the custom typeface span over the whole title, from index 0 to its full length,
        // before it is set as the action bar title.
        SpannableString spString = new SpannableString(getString(R.string.marks));
        spString.setSpan(new TypefaceSpan(this, "Telefonica-Regular.otf"), 0, spString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // A transparent drawable stands in as the icon, so only the up arrow and the styled title
        // are visible.
        getSupportActionBar().setIcon(new ColorDrawable(getResources().getColor(android.R.color.transparent)));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(spString);

        Constants.appContext = getApplicationContext();


        // No setContentView is called; the fragment is placed directly in android.R.id.content, so
        // its inflated layout fills the whole screen.
        fragment = new ListMarksFragment();
        getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commit();

        Constants.appContext = getApplicationContext();
        // The fragment reads license and device id from Constants.sp when a location arrives or
        // the button is pressed. Both happen after this point, because the committed transaction
        // runs the fragment lifecycle later.
        Constants.sp = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        getMenuInflater().inflate(R.menu.menu_list_marks, menu);

        // The search view is tied to this activity's searchable configuration, and every text
        // change is routed to onQueryTextChange below.
        final MenuItem searchItem = menu.findItem(R.id.search);
        SearchView searchView = (SearchView) searchItem.getActionView();
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        searchView.setOnQueryTextListener(this);

        MenuItem createMarkItem = menu.findItem(R.id.create_mark);

        // When the denyCreatePois preference is true the create item is hidden; with the default
        // false it stays visible.
        if (Utils.getBooleanPrefs("denyCreatePois", false)) {
            createMarkItem.setVisible(false);
        } else {
            createMarkItem.setVisible(true);
        }

        // Expanding the search field hides every other menu item to give it room. Collapsing makes
        // every other item visible again, whatever its visibility was before.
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
     * Compares by reference, so only the exact MenuItem instance passed as the exception is left
     * untouched.
     */
    private void setItemsVisibility(Menu menu, MenuItem exception, boolean visible) {
        for (int i = 0; i < menu.size(); ++i) {
            MenuItem item = menu.getItem(i);
            if (item != exception)
                item.setVisible(visible);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.create_mark) {
            Intent i;

            // The newGeo preference picks which creation screen opens; the same flag also switches
            // the web service port in getMarks.
            if (Utils.getBooleanPrefs("newGeo", false)) {
                i = new Intent(this,
                        GvNewMarkActivity.class);

            } else {
                i = new Intent(this,
                        NewMarkActivity.class);
            }
            startActivity(i);
            return true;
        } else if (id == R.id.sort_by_name) {
            // Sorting is delegated to the fragment, which sorts arrMarks in place and installs a
            // fresh adapter.
            fragment.sortByName();
            return true;
        } else if (id == R.id.sort_by_distance) {
            fragment.sortByDistance();
            return true;
        } else if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }


    @Override
    public boolean onQueryTextSubmit(String s) {

        return false;
    }

    @Override
    public boolean onQueryTextChange(String s) {
        if (fragment.markListAdapter != null)
            fragment.markListAdapter.getFilter().filter(s);
        return true;

    }


    /**
     * Receives location fixes and permission prompts from LocationProvider through the Callback
     * methods handleNewLocation and showAlert. It owns the mark list, the radius seek bar and the
     * find button.
     */
    public static class ListMarksFragment extends ListFragment implements LocationProvider.Callback {

        protected static final String TAG = "ListMarksActivity";
        private LocationProvider mLocationProvider;
        private MarksAdpater markListAdapter;
        private SeekBar seekRadio;
        private TextView textRadio;
        private Button buttonFindMarks;

        /**
         * Replaced by a new list on each non-empty successful response. The sort methods reorder
         * it in place before wrapping it in a new adapter.
         */
        ArrayList<Mark> arrMarks = new ArrayList<Mark>();
        /**
         * A new Location has latitude and longitude 0. The checks below treat zero coordinates as
         * "no position yet", so this initial value counts as missing.
         */
        Location currentLocation = new Location("current");

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            // The provider is built with the application context and this fragment as callback. It
            // is started in onStart and stopped in onStop, in onDestroy and after the first fix.
            mLocationProvider = new LocationProvider(getActivity().getApplicationContext(), this);

        }


        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            // Inflate the layout for this fragment
            View v = inflater.inflate(R.layout.activity_list_marks, container, false);

            seekRadio = (SeekBar) v.findViewById(R.id.seekRadio);


            // Progress is set to 1 while the default maximum still applies, then the maximum is
            // lowered to 50. The label starts at "1" and the radius range is 0 to 50.
            seekRadio.setProgress(1);

            textRadio = (TextView) v.findViewById(R.id.textRadio);
            textRadio.setText(seekRadio.getProgress() + "");
            seekRadio.setMax(50);


            seekRadio.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                // Holds the last progress reported by onProgressChanged. It starts at 0, so the
                // label shows the progress value itself, for example 12 for 12 steps.
                int value = 0;

                @Override
                public void onProgressChanged(SeekBar seekBar, int progresValue, boolean fromUser) {
                    // The offset 0 and factor 1 leave the value unchanged. getMarks later
                    // multiplies it by 1000, so 12 becomes a radius parameter of 12000.
                    value = 0 + (progresValue * 1);
                    textRadio.setText(value + "");
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    textRadio.setText(value + "");
                }
            });

            // Only looked up here; its click listener is attached in onActivityCreated, once the
            // view exists.
            buttonFindMarks = (Button) v.findViewById(R.id.buttonFindMarks);


            return v;


        }

        @Override
        public void onStart() {
            super.onStart();
            // Each start begins location updates again, so returning to the screen produces one
            // new automatic query after the first fix.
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
        public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                               int[] grantResults) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            // Request code 15 matches the code used by showAlert and findMarks. Only the first
            // result is checked, which is fine location because it is first in the requested
            // array. Restarting the provider brings a fix and so an automatic query.
            if (requestCode == 15) {
                if (grantResults.length > 0) {
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        mLocationProvider.start();

                    }
                }
            }

        }

        /**
         * Requests both location permissions with code 15 only when the system would not show a
         * rationale for fine location. Otherwise nothing is shown.
         */
        @Override
        public void showAlert() {

            boolean askLocationPermission = false;
            if (!shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION)) {
                askLocationPermission = true;
            }
            if (askLocationPermission) {
                String[] permissions = new String[2];
                permissions[0] = Manifest.permission.ACCESS_FINE_LOCATION;
                permissions[1] = Manifest.permission.ACCESS_COARSE_LOCATION;
                requestPermissions(permissions, 15);
            }
        }

        /**
         * Saves the fix as currentLocation, then queries with the current seek bar radius, but
         * only when a network is available and the fix is not mocked. Either failure shows a
         * simple OK dialog instead.
         */
        @Override
        public void handleNewLocation(Location location) {

            HyperLog.i(TAG, location.toString());
            currentLocation = location;

            if (Utils.isNetworkAvailable(getActivity())) {
                if (!Utils.isFromMockProvider(currentLocation)) {


                    getMarks(Constants.sp.getString("license", null),
                            Constants.sp.getString(Constants.DEVICE_ID, null),
                            currentLocation.getLatitude(),
                            currentLocation.getLongitude(), seekRadio.getProgress());
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setPositiveButton(R.string.ok, (dialog, which) -> {
                    });
                    builder.setMessage(getString(R.string.mock_location));
                    AlertDialog alert = builder.create();
                    alert.show();
                }
            } else {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });
                builder.setMessage(getString(R.string.no_internet));
                AlertDialog alert = builder.create();
                alert.show();

            }

            // Updates stop after the first fix whatever the outcome, so later searches from the
            // button reuse this stored location.
            mLocationProvider.stop();

        }


        /**
         * Orders marks by name, ignoring case. The new adapter starts unfiltered, so any text in
         * the search box no longer applies until it changes.
         */
        public void sortByName() {
            Collections.sort(arrMarks, (o1, o2) -> {

                return o1.getNameMark().compareToIgnoreCase(o2.getNameMark());
            });


            markListAdapter = new MarksAdpater(getActivity(), arrMarks,
                    currentLocation);
            setListAdapter(markListAdapter);


        }

        /**
         * Orders marks by distance from currentLocation, nearest first; for example a mark 0.8
         * from the user sorts ahead of one 2.3 away. If either coordinate of the location is 0
         * every comparison returns 0, and the stable sort keeps the current order.
         */
        public void sortByDistance() {
            Collections.sort(arrMarks, (o1, o2) -> {
                if (currentLocation != null && currentLocation.getLatitude() != 0 && currentLocation.getLongitude() != 0) {
                    float dist1 = Utils
                            .distance(
                                    currentLocation
                                            .getLatitude(),
                                    currentLocation
                                            .getLongitude(),
                                    o1.getLatitude(),
                                    o1
                                            .getLongitude());
                    float dist2 = Utils
                            .distance(
                                    currentLocation
                                            .getLatitude(),
                                    currentLocation
                                            .getLongitude(),
                                    o2.getLatitude(),
                                    o2
                                            .getLongitude());

                    if (dist1 < dist2) {
                        return -1;
                    } else if (dist1 > dist2) {
                        return 1;
                    } else {
                        return 0;
                    }
                }

                return 0;

            });

            markListAdapter = new MarksAdpater(getActivity(), arrMarks,
                    currentLocation);
            setListAdapter(markListAdapter);


        }


        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);

            // The radius comes from the seek bar at the moment of the click, not from when the
            // fragment was created.
            buttonFindMarks.setOnClickListener(v -> findMarks(seekRadio.getProgress()));


        }

        /**
         * Checks fine location permission, then that a position exists, then the network, then
         * that the fix is not mocked. If all pass it calls getMarks with the given radius in the
         * same units as the seek bar.
         */
        public void findMarks(int radio) {
            boolean askLocationPermission = false;

            int hasPermissionLocation = ContextCompat.checkSelfPermission(Constants.appContext,
                    Manifest.permission.ACCESS_FINE_LOCATION);
            if (hasPermissionLocation != PackageManager.PERMISSION_GRANTED) {
                askLocationPermission = true;
            }
            if (askLocationPermission) {
                // Below API 23 nothing is requested here, and the method still returns without
                // querying.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // When the system would show a rationale, the user is sent to the settings
                    // alert instead of a new request. The message text depends on whether the
                    // device runs API 31 or later.
                    if (shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION) || shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_BACKGROUND_LOCATION)) {

                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                            Utils.showSettingsAlert(getActivity(), getString(R.string.no_location_marks_fine));
                        } else {
                            Utils.showSettingsAlert(getActivity(), getString(R.string.no_location_marks));
                        }

                    } else {


                        String[] permissions = new String[2];
                        permissions[0] = Manifest.permission.ACCESS_FINE_LOCATION;
                        permissions[1] = Manifest.permission.ACCESS_COARSE_LOCATION;
                        requestPermissions(permissions, 15);


                    }
                }
                // The query never runs on this path. If permission is granted later,
                // onRequestPermissionsResult restarts the provider, and the next fix runs the
                // query automatically.
                return;
            } else {
                // A position counts as known when at least one coordinate is nonzero. This is
                // looser than sortByDistance, which needs both coordinates to be nonzero.
                if (currentLocation != null && (currentLocation.getLatitude() != 0 || currentLocation.getLongitude() != 0)) {
                    if (Utils.isNetworkAvailable(getActivity())) {
                        // With a network present, Google Play Services is checked and the flow
                        // continues; without one, a dialog is shown and the method returns.
                        Utils.checkGooglePlayServices(getActivity());
                    } else {
                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                        builder.setPositiveButton(R.string.ok, (dialog, which) -> {
                        });
                        builder.setMessage(getString(R.string.no_internet));
                        AlertDialog alert = builder.create();
                        alert.show();
                        return;

                    }

                    // The mock provider check runs only on API 18 and later; older devices go
                    // straight to the query.
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR2) {
                        if (!Utils.isFromMockProvider(currentLocation)) {

                            getMarks(Constants.sp.getString("license", null),
                                    Constants.sp.getString(Constants.DEVICE_ID, null),
                                    currentLocation.getLatitude(),
                                    currentLocation.getLongitude(), radio);
                        } else {
                            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                            builder.setPositiveButton(R.string.ok, (dialog, which) -> {

                            });
                            builder.setMessage(getString(R.string.mock_location));
                            AlertDialog alert = builder.create();
                            alert.show();
                        }
                    } else {
                        getMarks(Constants.sp.getString("license", null),
                                Constants.sp.getString(Constants.DEVICE_ID, null),
                                currentLocation.getLatitude(),
                                currentLocation.getLongitude(), radio);
                    }

                } else {
                    // Reached when no fix has arrived yet and currentLocation still has zero
                    // coordinates.
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setPositiveButton(R.string.ok, (dialog, which) -> {
                    });
                    builder.setMessage(getString(R.string.no_location_detected));
                    AlertDialog alert = builder.create();
                    alert.show();
                }


            }
        }


        /**
         * Builds a getPoisLight request from the stored license and device id plus the coordinates
         * and radius, and posts it as JSON. The parsed marks replace arrMarks and the list
         * adapter. Both outcomes hide the progress dialog.
         */
        public void getMarks(String serial, final String imei, Double latitude, Double longitude, int radio) {
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("op", "getPoisLight");
            params.put("serial", serial);
            params.put("imei", imei);
            params.put("latitude", latitude);
            params.put("longitude", longitude);
            // The seek bar value is multiplied by 1000, so 5 is sent as 5000.
            params.put("radius", radio * 1000);

            HyperLog.i(TAG, "parametros:" + params);

            // Shown until either the success or the error callback hides it.
            final ProgressDialog progressDialog = new ProgressDialog(getActivity());
            progressDialog.setMessage(getString(R.string.wait));
            progressDialog.show();
            // The new geo backend listens on a different port
            String port = "8007";
            if (Utils.getBooleanPrefs("newGeo", false)) {
                port = "9009";
            }

            // The URL comes from the URL_WS preference; the port chosen above only affects the
            // fallback value given to Utils.getStringPrefs.
            JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.POST,
                    Utils.getStringPrefs("URL_WS", "https://ws.marks-service.example:" + port) + "/mobileController.m2m",
                    new JSONObject(params), response -> {
                progressDialog.hide();
                try {
                    HyperLog.i(TAG, "response:" + response);
                    // Code "0" means success. Any other code clears the list and shows the string
                    // resource whose name is in the response's text field.
                    if (response.getString("code").equals("0")) {

                        JSONArray arrayResp = (JSONArray) response
                                .get("resp");

                        // An empty or missing result array leaves the previous list and adapter as
                        // they were.
                        if (arrayResp != null && arrayResp.length() > 0) {
                            arrMarks = new ArrayList<Mark>();

                            for (int i = 0; i < arrayResp.length(); i++) {

                                JSONObject item = (JSONObject) arrayResp.get(i);
                                Mark marca = new Mark();
                                marca.setIdMark(item.get("_id").toString());

                                // Coordinates are re-parsed from the string form of the coords
                                // value before lat and lon are read as doubles.
                                JSONObject coords = new JSONObject(item.get("coords").toString());
                                marca.setLatitude(coords.getDouble("lat"));
                                marca.setLongitude(coords.getDouble("lon"));


                                // Properties in the form "[]" leave the mark without a name or
                                // details. Otherwise a name is required: if it is absent, get
                                // throws, the catch clears the list, and the whole response is
                                // discarded.
                                if (!item.get("properties").toString().equals("[]")) {
                                    JSONObject prop = new JSONObject(item.get("properties").toString());
                                    marca.setNameMark(prop.get("name").toString());
                                    // Each optional property falls back to an empty string, so the
                                    // other screens get "" rather than null.
                                    if (prop.has("description")) {
                                        marca.setDescMark(prop.get("description").toString());
                                    } else {
                                        marca.setDescMark("");
                                    }
                                    if (prop.has("color")) {
                                        marca.setColorMark(prop.get("color").toString());
                                    } else {
                                        marca.setColorMark("");
                                    }
                                    if (prop.has("tlf")) {
                                        marca.setPhoneMark(prop.get("tlf").toString());
                                    } else {
                                        marca.setPhoneMark("");
                                    }
                                    if (prop.has("mail")) {
                                        marca.setMailMark(prop.get("mail").toString());
                                    } else {
                                        marca.setMailMark("");
                                    }
                                    if (prop.has("radius")) {
                                        marca.setRadioMark(prop.get("radius").toString());
                                    } else {
                                        marca.setRadioMark("");
                                    }
                                    if (prop.has("address")) {
                                        marca.setAddressMark(prop.get("address").toString());
                                    } else {
                                        marca.setAddressMark("");
                                    }
                                }
                                arrMarks.add(marca);
                            }

                            // The adapter captures currentLocation at response time, so row
                            // distances reflect the fix used for this query.
                            markListAdapter = new MarksAdpater(getActivity(), arrMarks, currentLocation);
                            setListAdapter(markListAdapter);
                        }
                    } else {
                        setListAdapter(null);
                        Utils.showAlert(
                                getActivity(),
                                getString(Utils.getStringIdentifier(getActivity().getApplicationContext(),
                                        response.getString("text"))));

                    }
                } catch (Exception e) {
                    // The list is cleared before the detachment check, so it empties even when no
                    // alert can be shown.
                    setListAdapter(null);

                    // After the fragment is detached or the activity is finishing, no dialog is
                    // shown and the failure is only visible as the empty list.
                    if (getActivity() == null || getActivity().isFinishing())
                        return;

                    HyperLog.e(TAG, "Exception:" + e.getMessage());
                    Utils.showAlert(
                            getActivity(),
                            getString(Utils.getStringIdentifier(getActivity().getApplicationContext(),
                                    "WS_Service_Error")));

                }
            }, error -> {

                // Network or HTTP failures take the same path as a parse failure, with a different
                // error string resource.
                progressDialog.hide();
                setListAdapter(null);

                if (getActivity() == null || getActivity().isFinishing())
                    return;
                HyperLog.e(TAG, "VolleyError:getMarks:" + error.getMessage());
                Utils.showAlert(getActivity(),
                        getString(Utils.getStringIdentifier(getActivity().getApplicationContext(), "Volley_Error")));

            });

            // The request is queued on the shared Volley queue. Both callbacks run later on the
            // main thread, after this method has returned.
            MySingleton.getInstance(getActivity().getApplicationContext()).addToRequestQueue(
                    jsObjRequest);
        }


        @Override
        public void onListItemClick(ListView l, View v, int position, long id) {

            // Reads through the adapter, so the position refers to the filtered rows the user
            // sees, not to arrMarks.
            final Mark item = (Mark) getListAdapter().getItem(position);
            Intent intent = new Intent(getActivity(), DetailMarkActivity.class);

            // Only the id, phone and mail are passed; the detail screen gets everything else from
            // the id.
            intent.putExtra("idPoi", item.getIdMark());
            intent.putExtra("tlfPoi", item.getPhoneMark());
            intent.putExtra("mailPoi", item.getMailMark());

            startActivity(intent);

        }

        /**
         * Non-static inner class so it can use the fragment's getString and getResources. Its
         * arrMarks field shadows the fragment's and holds the same list it was given.
         */
        public class MarksAdpater extends BaseAdapter implements Filterable {

            private final Context context;
            private final ArrayList<Mark> arrMarks;
            private ArrayList<Mark> filteredList;
            private Location currentLocation;
            private MarkFilter markFilter;

            public MarksAdpater(Context context, ArrayList<Mark> arrMarks,
                                Location currentLocation) {
                this.context = context;
                this.arrMarks = arrMarks;
                this.currentLocation = currentLocation;
                // Starts with the filtered view pointing at the full list itself, so the count
                // equals arrMarks.size() until a filter publishes.
                this.filteredList = arrMarks;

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
                // Every row reports id 0; click handling relies on the position instead.
                return 0;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                LayoutInflater inflater = (LayoutInflater) context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // A new row is inflated for every position. Name, distance and colour icon are
                // filled from filteredList.
                View rowView = inflater.inflate(R.layout.item_mark_new, parent, false);
                TextView textView = rowView
                        .findViewById(R.id.mark_name);
                textView.setText(filteredList.get(position).getNameMark());

                TextView textViewDistance = rowView
                        .findViewById(R.id.mark_distance);

                float distance = 0;
                // The distance is computed only when the location's longitude is nonzero. A result
                // of 0, whether missing or a mark exactly at the user's position, shows the
                // not-available text.
                if (currentLocation != null && currentLocation.getLongitude() != 0) {

                    distance = Utils.distance(
                            currentLocation.getLatitude(),
                            currentLocation.getLongitude(),
                            filteredList.get(position).getLatitude(),
                            filteredList.get(position).getLongitude());
                }

                if (distance != 0) {
                    // Divided by 1000 and shown with one decimal in the default locale. For
                    // example, 2345 is shown as "2.3 km", or "2,3 km" where a comma is the decimal
                    // separator.
                    textViewDistance.setText(String.format("%.1f", distance / 1000)
                            + " km");
                } else {
                    textViewDistance.setText(getString(R.string.data_not_avalaible));
                }

                ImageView img = (ImageView) rowView.findViewById(R.id.mark_color);

                String colorMark = filteredList.get(position).getColorMark();
                // Maps the mark's colour string to a drawable. 0 means no match, and the view
                // keeps its layout default.
                int imgRes = Utils.setColorIcon(colorMark);

                if (imgRes != 0) {
                    // setBackgroundDrawable is used below API 16 and setBackground from API 16
                    // onward.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                        img.setBackgroundDrawable(getResources().getDrawable(imgRes));
                    } else {
                        img.setBackground(getResources().getDrawable(imgRes));
                    }

                }

                return rowView;
            }

            @Override
            public Filter getFilter() {
                // Created once per adapter. Since sorting and each response create a new adapter,
                // each of those also gets a new filter.
                if (markFilter == null) {
                    markFilter = new MarkFilter();
                }
                return markFilter;
            }

            private class MarkFilter extends Filter {

                @Override
                protected FilterResults performFiltering(CharSequence constraint) {
                    Log.d("constraint", constraint.toString());
                    FilterResults result = new FilterResults();
                    // An empty query restores the full list. Otherwise names are matched as
                    // lower-case substrings, so "cas" matches "Casa Norte".
                    if (constraint != null && constraint.length() > 0) {
                        ArrayList<Mark> filterList = new ArrayList<>();

                        // Always scans the full list, not the previous result, so deleting
                        // characters widens the matches again.
                        for (Mark item : arrMarks) {
                            if (item.getNameMark().toLowerCase()
                                    .contains(constraint.toString().toLowerCase())) {
                                filterList.add(item);
                            }
                        }

                        result.count = filterList.size();
                        result.values = filterList;
                    } else {
                        result.count = arrMarks.size();
                        result.values = arrMarks;
                    }
                    return result;
                }

                @Override
                protected void publishResults(CharSequence charSequence, FilterResults results) {
                    // Runs on the main thread after filtering and swaps the visible list, so
                    // getCount, getItem and getView use the new subset.
                    filteredList = (ArrayList<Mark>) results.values;
                    notifyDataSetChanged();
                }
            }

        }
    }
}
