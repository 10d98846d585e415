/*
 * Shows the comments stored for one point of interest, fetched from a web service, and lets the
 * user post a fixed "visit done" comment, optionally only when the device is close to that point.
 * onCreate sets up the action bar, the static preferences in Constants and a LocationProvider,
 * then adds ListMessagePoiFragment, whose own onCreate loads the list with a poiMsgHistoryLight
 * POST and shows it through MessagePoiAdpater. The provider runs between onStart and onStop and is
 * stopped after the first fix, which handleNewLocation keeps in currentLocation. The visit action
 * goes through successVisit, which checks the formLocation preference, permission, distance and
 * network before setPoiComment posts the comment. A reply code "0" makes the activity reload the
 * fragment's list. Both classes share the static Constants.sp and the fragment's idPoi, which is
 * read from the activity's intent.
 */
package es.meldatra.geogestion.localizaciones;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.NavUtils;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.ListFragment;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.hypertrack.hyperlog.HyperLog;

import es.talbetro.mycompany.R;
import es.meldatra.geogestion.entity.MessagePoi;
import es.meldatra.geogestion.location.LocationProvider;
import es.meldatra.geogestion.utils.Constants;
import es.meldatra.geogestion.utils.TypefaceSpan;
import es.meldatra.geogestion.utils.Utils;
import es.meldatra.geogestion.ws.MySingleton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ListCommentsActivity extends AppCompatActivity implements LocationProvider.Callback {
    /**
     * Also used as the log tag by the nested fragment, since a static nested class can read the
     * outer class's private static fields.
     */
    private static final String TAG = "ListCommentsActivity";
    /**
     * Read from the "notToday" intent extra. When true, onCreateOptionsMenu inflates no menu, so
     * only the action bar's up button remains.
     */
    private boolean notToday = false;
    ListMessagePoiFragment fragment;

    /**
     * Starts with latitude 0, which successVisit treats as "no position yet" until
     * handleNewLocation replaces it.
     */
    Location currentLocation = new Location("current");


    private LocationProvider mLocationProvider;
    /**
     * Point coordinates, filled from the intent extras only in successVisit's location branch.
     * Until that runs, the new-comment action passes 0.0 for both.
     */
    private Double lat = 0.0, lon = 0.0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SpannableString ss = new SpannableString(getString(R.string.list_comments));
        ss.setSpan(new TypefaceSpan(this, "Telefonica-Regular.otf"), 0, ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        getSupportActionBar().setIcon(new ColorDrawable(getResources().getColor(android.R.color.transparent)));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(ss);
        // Static shared state: setPoiComment and the fragment read the license and device id
        // through Constants.sp, so it must be set before either runs.
        Constants.sp = PreferenceManager.getDefaultSharedPreferences(this);
        Constants.appContext = getApplicationContext();
        // The activity is both the context and the callback, which is how showAlert and
        // handleNewLocation below get called.
        mLocationProvider = new LocationProvider(this, this);
        notToday = getIntent().getBooleanExtra("notToday", false);
        fragment = new ListMessagePoiFragment();
        // Replacing the root content view adds the fragment, whose onCreate starts the first load
        // of comments.
        getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commit();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Paired with the stop in onStop, so location updates are only requested while the
        // activity is visible.
        mLocationProvider.start();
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
        // A second stop after the one in onStop. Either way, the provider is stopped before the
        // activity goes away.
        mLocationProvider.stop();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Code 15 matches both requestPermissions calls in this class. Only grantResults[0] is
        // checked, which is ACCESS_FINE_LOCATION, the first permission in each request.
        if (requestCode == 15) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                mLocationProvider.start();
            }
        }
    }

    @Override
    public void showAlert() {
        // The permission is only requested when no rationale is due. Otherwise this callback does
        // nothing.
        if (!shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION)) {
            requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, 15);
        }
    }

    @Override
    public void handleNewLocation(Location location) {
        HyperLog.i(TAG, "Location:" + location.toString());
        // The provider is stopped after the first fix, so currentLocation keeps that single
        // reading. A later onStart starts the provider again.
        currentLocation = location;
        mLocationProvider.stop();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (!notToday)
            getMenuInflater().inflate(R.menu.menu_list_message_mark, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.new_comment) {
            Intent newComment = new Intent(this, NewCommentActivity.class);
            // idPoi is the value the fragment's loadComments last read from the intent.
            newComment.putExtra("idPoi", fragment.idPoi);
            newComment.putExtra("lat", lat);
            newComment.putExtra("lon", lon);
            startActivity(newComment);
            return true;
        } else if (id == R.id.action_visita_ok) {
            successVisit();
            return true;
        } else if (id == android.R.id.home) {
            NavUtils.navigateUpFromSameTask(this);
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Posts the visita_ok string as a comment with an empty image path. When the formLocation
     * preference is on, a location permission and a fix within range are required first.
     */
    public void successVisit() {
        String texto = getString(R.string.visita_ok);
        if (Utils.getBooleanPrefs("formLocation", false)) {
            // Without fine location: on API 23+ this shows a settings alert (a different message
            // from API 31) when a rationale is due, or otherwise requests the permission. Below
            // API 23, nothing happens.
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION) || shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_BACKGROUND_LOCATION)) {
                        if (Build.VERSION.SDK_INT >= 31) {
                            Utils.showSettingsAlert(this, getString(R.string.no_location_visit_fine));
                        } else {
                            Utils.showSettingsAlert(this, getString(R.string.no_location_visit));
                        }
                    } else {
                        requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, 15);
                    }
                }
            } else if (currentLocation != null && currentLocation.getLatitude() != 0) {
                // Stored in the fields, so a later new-comment action passes these coordinates
                // instead of 0.0.
                lat = getIntent().getDoubleExtra("lat", 0);
                lon = getIntent().getDoubleExtra("lon", 0);
                float distance = Utils.distance(currentLocation.getLatitude(), currentLocation.getLongitude(), lat, lon);
                // Example: a distance of 300 shows visit_not_valid_position and sends nothing,
                // while 250 or less goes on to the network check.
                if (distance > 250) {
                    Utils.showAlert(ListCommentsActivity.this, getString(R.string.visit_not_valid_position));
                } else {
                    if (Utils.isNetworkAvailable(this)) {
                        setPoiComment(Constants.sp.getString("license", null), Constants.sp.getString(Constants.DEVICE_ID, null), fragment.idPoi, texto, "");
                    } else {
                        //poner notificacion al usuario de que no hay red
                        AlertDialog.Builder alertNoInternet = new AlertDialog.Builder(this);
                        // The empty listener makes OK just dismiss the dialog.
                        alertNoInternet.setPositiveButton(R.string.ok, (dialog, which) -> {

                        });
                        alertNoInternet.setMessage(getString(R.string.no_internet));
                        AlertDialog alertDialogNoInternet = alertNoInternet.create();
                        alertDialogNoInternet.show();
                    }
                }
            } else {
                Utils.showAlert(ListCommentsActivity.this, getString(R.string.not_position));
            }
        } else {
            // With formLocation off, no permission, position or distance check is made before
            // posting.
            if (Utils.isNetworkAvailable(this)) {
                setPoiComment(Constants.sp.getString("license", null), Constants.sp.getString(Constants.DEVICE_ID, null), fragment.idPoi, texto, "");
            } else {
                //poner notificacion al usuario de que no hay red
                AlertDialog.Builder alertNoInternet = new AlertDialog.Builder(this);
                alertNoInternet.setPositiveButton(R.string.ok, (dialog, which) -> {

                });
                alertNoInternet.setMessage(getString(R.string.no_internet));
                AlertDialog alertDialogNoInternet = alertNoInternet.create();
                alertDialogNoInternet.show();
            }
        }
    }

    /**
     * The map becomes the JSON body of a POST whose "op" selects the server operation. imgPath is
     * "" when called from successVisit.
     */
    public void setPoiComment(String license, String imei, String idPoi, String comment, String imgPath) {
        Map<String, Object> parametros = new HashMap<String, Object>();
        parametros.put("op", "setPoiComment");
        parametros.put("serial", license);
        parametros.put("imei", imei);
        parametros.put("poi", idPoi);
        parametros.put("comment", comment);
        parametros.put("img", imgPath);
        HyperLog.i(TAG, "parametros:" + parametros);
        // Shown before queuing and hidden in both the success and the error listener.
        final ProgressDialog progreso = new ProgressDialog(this);
        progreso.setMessage(getString(R.string.wait));
        progreso.show();
        // The port is only used in the default URL, when no URL_WS preference is stored. The
        // newGeo preference picks between the two ports.
        String port = "8007";
        if (Utils.getBooleanPrefs("newGeo", false))
            port = "9009";
        JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.POST, Utils.getStringPrefs("URL_WS", "https://ws.geoservice.example:" + port) + "/mobileController.m2m", new JSONObject(parametros),
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        //Quitamos progreso
                        progreso.hide();
                        try {
                            HyperLog.i(TAG, "response:" + response);
                            // Only code "0" triggers a reload. Any other code ends silently here.
                            // A missing "code" key throws JSONException, which goes to the catch
                            // below.
                            if (response.getString("code").equals("0")) {
                                if (!isFinishing()) {
                                    // Refetches the whole list, so the new comment appears in it.
                                    fragment.loadComments();
                                }
                            }
                        } catch (Exception e) {
                            // Alerts are only shown while the activity isn't finishing.
                            if (!isFinishing()) {
                                HyperLog.e(TAG, "Exception:" + e.getMessage());
                                Utils.showAlert(ListCommentsActivity.this, getString(Utils.getStringIdentifier(getApplicationContext(), "WS_Service_Error")));
                            }
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                //Quitamos progreso
                progreso.hide();
                if (!isFinishing()) {
                    HyperLog.e(TAG, "VolleyError:setPoiComment:" + error.getMessage());
                    Utils.showAlert(ListCommentsActivity.this, getString(Utils.getStringIdentifier(getApplicationContext(), "Volley_Error")));
                }
            }
        });

        // Access the RequestQueue through your singleton class.
        MySingleton.getInstance(getApplicationContext()).addToRequestQueue(jsObjRequest);

    }

    /**
     * Public idPoi is read by the activity for new comments and visits, so it is only valid after
     * loadComments has run.
     */
    public static class ListMessagePoiFragment extends ListFragment {
        private String license = "";
        public String idPoi = "";

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // loadComments, called below, reads the license through Constants.sp, so it is
            // assigned first.
            Constants.sp = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());
            Constants.appContext = getActivity().getApplicationContext();

            loadComments();
        }

        public void loadComments() {
            license = Constants.sp.getString("license", null);
            // Re-read from the activity's intent on every load, including reloads after a posted
            // visit.
            idPoi = getActivity().getIntent().getStringExtra("idPoi");

            if (Utils.isNetworkAvailable(getActivity())) {
                getMsgPoi(license, Constants.sp.getString(Constants.DEVICE_ID, null), idPoi);
            } else {
                //poner notificacion al usuario de que no hay red
                AlertDialog.Builder alertNoInternet = new AlertDialog.Builder(getActivity());
                alertNoInternet.setPositiveButton(R.string.ok, (dialog, which) -> {

                });
                alertNoInternet.setMessage(getString(R.string.no_internet));
                AlertDialog alertDialogNoInternet = alertNoInternet.create();
                alertDialogNoInternet.show();
            }
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            return inflater.inflate(R.layout.activity_list_message_mark, container, false);
        }

        /**
         * Same endpoint and port rule as setPoiComment, but with op poiMsgHistoryLight, and the
         * reply's "resp" array fills the list.
         */
        public void getMsgPoi(final String serial, String imei, String idPoi) {
            Map<String, Object> parametros = new HashMap<String, Object>();
            parametros.put("op", "poiMsgHistoryLight");
            parametros.put("serial", serial);
            parametros.put("imei", imei);
            parametros.put("poi", idPoi);
            HyperLog.i(TAG, "parametros:" + parametros);
            final ProgressDialog progreso = new ProgressDialog(getActivity());
            progreso.setMessage(getString(R.string.wait));
            progreso.show();
            String port = "8007";
            if (Utils.getBooleanPrefs("newGeo", false))
                port = "9009";
            JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.POST, Utils.getStringPrefs("URL_WS", "https://ws.geoservice.example:" + port) + "/mobileController.m2m", new JSONObject(parametros),
                    (Response.Listener<JSONObject>) response -> {
                        //Quitamos progreso
                        progreso.hide();
                        try {
                            HyperLog.i(TAG, "response:" + response);
                            // With code "0" the "resp" array is parsed. Any other code shows the
                            // string resource named by the reply's "text".
                            if (response.getString("code").equals("0")) {
                                final ArrayList<MessagePoi> arrComments = new ArrayList<MessagePoi>();
                                try {
                                    // A missing "resp" throws JSONException, which the inner catch
                                    // only prints, so the old list stays. A non-array value throws
                                    // ClassCastException, which the outer catch turns into the
                                    // WS_Service_Error alert.
                                    JSONArray resp = (JSONArray) response.get("resp");
                                    // An empty array still reaches setListAdapter below, so the
                                    // list is cleared.
                                    if (resp != null && resp.length() > 0) {
                                        for (int i = 0; i < resp.length(); i++) {
                                            JSONObject o = (JSONObject) resp.get(i);
                                            // Each entry needs string id, message, imei and
                                            // identifier values and an Integer ts. A missing key
                                            // aborts the whole update through the inner catch. A
                                            // wrong type aborts it through the outer one.
                                            MessagePoi message = new MessagePoi((String) o.get("id"), (String) o.get("message"), (String) o.get("imei"), (String) o.get("identifier"), (Integer) o.get("ts"));
                                            arrComments.add(message);
                                        }
                                    }
                                    // A new adapter is set on each load, replacing the previous
                                    // list entirely.
                                    setListAdapter(new MessagePoiAdpater(getActivity(), arrComments));
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            } else {
                                // The reply's "text" is used as a resource name through
                                // getStringIdentifier, not shown as it is.
                                Utils.showAlert(getActivity(), getString(Utils.getStringIdentifier(getActivity().getApplicationContext(), response.getString("text"))));
                            }
                        } catch (Exception e) {
                            // getActivity can be null if the fragment was detached before the
                            // reply arrived, so it is checked before showing anything.
                            if (getActivity() != null && !getActivity().isFinishing()) {
                                HyperLog.e(TAG, "Exception:" + e.getMessage());
                                Utils.showAlert(getActivity(), getString(Utils.getStringIdentifier(getActivity().getApplicationContext(), "WS_Service_Error")));
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    //Quitamos progreso
                    progreso.hide();
                    if (getActivity() != null && !getActivity().isFinishing()) {
                        HyperLog.e(TAG, "VolleyError:getMsgPoi:" + error.getMessage());
                        Utils.showAlert(getActivity(), getString(Utils.getStringIdentifier(getActivity().getApplicationContext(), "Volley_Error")));
                    }
                }
            });

            // Access the RequestQueue through your singleton class.
            MySingleton.getInstance(getActivity().getApplicationContext()).addToRequestQueue(jsObjRequest);

        }

        @Override
        public void onListItemClick(ListView l, View v, int position, long id) {
            // The row is found by position, because getItemId returns 0 for every row. Only the
            // message id goes to DetailCommentActivity.
            MessagePoi msg = (MessagePoi) getListAdapter().getItem(position);
            Intent intent = new Intent(getActivity(), DetailCommentActivity.class);
            intent.putExtra("idComment", msg.getIdMessage());
            startActivity(intent);
        }

        /**
         * Wraps the list built in getMsgPoi, which is never changed after construction. A reload
         * replaces the whole adapter.
         */
        private static class MessagePoiAdpater extends BaseAdapter {
            private final Context context;
            private final ArrayList<MessagePoi> arrMessage;

            private MessagePoiAdpater(Context context, ArrayList<MessagePoi> values) {
                this.context = context;
                arrMessage = values;
            }

            @Override
            public int getCount() {
                return arrMessage.size();
            }

            @Override
            public MessagePoi getItem(int position) {
                return arrMessage.get(position);
            }

            @Override
            public long getItemId(int position) {
                // Every row reports id 0. Callers work by position instead.
                return 0;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // A new row is inflated on every call, and convertView is not reused.
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View rowView = inflater.inflate(R.layout.item_message, parent, false);
                TextView identifier = (TextView) rowView.findViewById(R.id.message_identifier);
                identifier.setText(arrMessage.get(position).getIdentifier());
                TextView mesDate = (TextView) rowView.findViewById(R.id.message_time);
                // Shows getTime with an abbreviated date, the year and the time, using the
                // device's locale.
                mesDate.setText(DateUtils.formatDateTime(context, arrMessage.get(position).getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_ABBREV_ALL));
                TextView mesText = (TextView) rowView.findViewById(R.id.message_text);
                mesText.setText(arrMessage.get(position).getText());
                return rowView;
            }
        }
    }
}
