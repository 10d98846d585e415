/*
 * Loads the team's incidences from a web service into a list and lets the user settle one with a
 * single tap. onViewCreated prepares the list and, when a network is available, calls
 * getIncidences with the stored license and device id. That call posts an op=getIncidences
 * request, turns the reply into IncidenceTeam objects and installs a new adapter whose row clicks
 * reach getIncidence. getIncidence offers a dialog whose two action buttons call manageIncidence.
 * On success, manageIncidence removes the item from the same arrIncidences list the adapter holds,
 * so it depends on getIncidences having filled that list first.
 */
package es.meldatra.geogestion.team;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;
import com.hypertrack.hyperlog.HyperLog;

import es.talbetro.mycompany.R;
import es.meldatra.geogestion.entity.IncidenceTeam;
import es.meldatra.geogestion.utils.Constants;
import es.meldatra.geogestion.utils.Utils;
import es.meldatra.geogestion.ws.MySingleton;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class IncidencesFragment extends Fragment {
    static final String TAG = "IncidencesFragment";

    private RecyclerView recyclerIncidence;
    /**
     * Holds the rows from the last successful fetch. The adapter keeps this same list object,
     * which is why manageIncidence can remove from it and then just notify the adapter.
     */
    private ArrayList<IncidenceTeam> arrIncidences;
    private IncidencesTeamAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_incidences, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        recyclerIncidence = (RecyclerView) view.findViewById(R.id.listIncidTeam);
        // A vertical linear layout with a divider between rows. The adapter is only attached once
        // data arrives, so the list starts out empty.
        recyclerIncidence.setLayoutManager(new LinearLayoutManager(getActivity()));
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(getActivity(),DividerItemDecoration.VERTICAL);
        recyclerIncidence.addItemDecoration(dividerItemDecoration);

        // Availability is checked once, when the view is created. When offline, nothing retries
        // later, and the list stays empty until the fragment is created again.
        if (Utils.isNetworkAvailable(getActivity()))
            getIncidences(Utils.getStringPrefs("license", null), Utils.getStringPrefs(Constants.DEVICE_ID, null));
        else {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setPositiveButton(R.string.ok, (dialog, id) -> { });
            builder.setMessage(getString(R.string.no_internet));
            AlertDialog dialog= builder.create();
            dialog.show();
        }
    }

    /**
     * Both arguments go into the request body unchanged, so a null preference is sent as a null
     * value. The progress dialog is shown before the request is queued and is hidden at the start
     * of both the success and error callbacks.
     */
    public void getIncidences(String serial, String device) {
        Map<String, Object> params = new HashMap<>();
        params.put("op", "getIncidences");
        params.put("serial",serial);
        params.put("imei",device);
        HyperLog.i(TAG, "parametros:" + params);
        ProgressDialog progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage(getString(R.string.wait));
        progressDialog.show();
        // Both requests in this class post to the same endpoint, built from the URL_WS preference
        // plus a fixed path. The "op" field in the body decides which operation the server runs.
        JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.POST, Utils.getStringPrefs("URL_WS", "https://server.example:8007") + "/mobileController.m2m", new JSONObject(params), response -> {
            progressDialog.hide();
            // Volley replies can arrive after the fragment has been detached. From then on,
            // getActivity() returns null and getString throws, so the callback stops right after
            // hiding the dialog.
            if (!isAdded()) return;
            try {
                HyperLog.i(TAG, "response:" + response);

                // "0" means success. For any other code, the reply's "text" is used as the name of
                // a string resource and its localized message is shown in an alert.
                if(response.getString("code").equals("0")) {
                    if (response.has("incidences")){
                        JSONArray listIncidences = response.getJSONArray("incidences");

                        if (listIncidences != null) {
                            // An empty array clears the list by removing the adapter. A reply with
                            // no "incidences" key leaves the current list and adapter untouched.
                            if (listIncidences.length() > 0) {
                                // Each fetch builds a fresh list and adapter rather than updating
                                // the old ones. Every field is optional, and a missing key leaves
                                // that setter uncalled.
                                arrIncidences = new ArrayList<>();
                                for (int i = 0; i < listIncidences.length(); i++) {
                                    IncidenceTeam incidence = new IncidenceTeam();
                                    if (listIncidences.getJSONObject(i).has("id"))
                                        incidence.setId(listIncidences.getJSONObject(i).getString("id"));
                                    if (listIncidences.getJSONObject(i).has("imei"))
                                        incidence.setImei(listIncidences.getJSONObject(i).getString("imei"));
                                    if (listIncidences.getJSONObject(i).has("name"))
                                        incidence.setName(listIncidences.getJSONObject(i).getString("name"));
                                    if (listIncidences.getJSONObject(i).has("ts")) {
                                        // "ts" holds seconds and is scaled to milliseconds. For
                                        // example, ts = 90 becomes 90000 ms, which is 90 seconds
                                        // after the epoch.
                                        long timeStamp = listIncidences.getJSONObject(i).getLong("ts");
                                        String formatDate = DateUtils.formatDateTime(
                                                getActivity(),
                                                timeStamp * 1000L,
                                                DateUtils.FORMAT_SHOW_DATE
                                                        | DateUtils.FORMAT_ABBREV_ALL);
                                        HyperLog.i(TAG, "formatDate:" +formatDate);
                                        incidence.setDay(formatDate);
                                        // timeStamp is a long, so timeStamp*1000 cannot overflow
                                        // int arithmetic. "HH:mm" gives a 24-hour time such as
                                        // 14:05 in the device's time zone.
                                        String formatHour = DateFormat.format("HH:mm", new Date(timeStamp*1000)).toString();
                                        HyperLog.i(TAG, "formatHour:" +formatHour);
                                        incidence.setHour(formatHour);
                                    }
                                    // Only three server codes map to localized labels. Any other
                                    // value leaves setType uncalled, so the row's type text
                                    // depends on IncidenceTeam's default.
                                    if (listIncidences.getJSONObject(i).has("type")){
                                        if (listIncidences.getJSONObject(i).getString("type").equals("presenceIncidence"))
                                            incidence.setType(getString(R.string.presence_noconfirmed));
                                        if (listIncidences.getJSONObject(i).getString("type").equals("startDayIncidence"))
                                            incidence.setType(getString(R.string.entrada));
                                        if (listIncidences.getJSONObject(i).getString("type").equals("endDayIncidence"))
                                            incidence.setType(getString(R.string.salida));
                                    }
                                    if (listIncidences.getJSONObject(i).has("detail"))
                                        incidence.setDetail(listIncidences.getJSONObject(i).getString("detail"));
                                    arrIncidences.add(incidence);
                                }
                                // The method reference makes each row tap open the resolution
                                // dialog for that row's IncidenceTeam object.
                                adapter = new IncidencesTeamAdapter(arrIncidences, this::getIncidence);
                                recyclerIncidence.setAdapter(adapter);
                            }
                            else recyclerIncidence.setAdapter(null);
                        }
                    }
                } else Utils.showAlert(getActivity(),getString(Utils.getStringIdentifier(getActivity().getApplicationContext(),response.getString("text"))));
            } catch (Exception e) {
                // This catches JSON errors such as a missing "code" key, as well as failures in
                // the resource lookup. It shows a generic service-error alert.
                HyperLog.e(TAG, "Exception:" + e.getMessage());
                Utils.showAlert(getActivity(),getString(Utils.getStringIdentifier(getActivity().getApplicationContext(),"WS_Service_Error")));
            }
        }, error -> {
            // This handles network or HTTP failures. The dialog is hidden before the attachment
            // check, so it never stays on screen.
            progressDialog.hide();
            if (!isAdded()) return;
            HyperLog.e(TAG, "VolleyError:getIncidences:" + error.getMessage());
            Utils.showAlert(getActivity(),getString(Utils.getStringIdentifier(getActivity().getApplicationContext(),"Volley_Error")));
        });

        MySingleton.getInstance(getActivity().getApplicationContext()).addToRequestQueue(jsObjRequest);
    }
    /**
     * The dialog offers three buttons: the negative one sends fault=true, the positive one sends
     * fault=false, and the neutral one only closes the dialog. Connectivity is checked again at
     * the moment a button is tapped.
     */
    public void getIncidence(IncidenceTeam incidence) {

        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(getActivity());
        builder.setNegativeButton(R.string.falta, (dialog, id) -> {
            if (Utils.isNetworkAvailable(getActivity()))
                manageIncidence(incidence, true);
            else Utils.showAlert(getActivity(), getString(R.string.no_internet));
        });
        builder.setNeutralButton(R.string.cancel, (dialog, id) -> { });
        builder.setPositiveButton(R.string.close, (dialog, id) -> {
            if (Utils.isNetworkAvailable(getActivity()))
                manageIncidence(incidence, false);
            else Utils.showAlert(getActivity(), getString(R.string.no_internet));
        });

        builder.setTitle(incidence.getName());
        builder.setMessage(getString(R.string.select_incidence));
        androidx.appcompat.app.AlertDialog dialog= builder.create();
        dialog.show();
    }
    /**
     * isCancel is sent as the "fault" flag together with the incidence id and the same license and
     * device preferences that getIncidences uses.
     */
    public void manageIncidence(IncidenceTeam incidence, boolean isCancel) {
        Map<String, Object> params = new HashMap<>();
        params.put("op", "manageIncidence");
        params.put("serial",Utils.getStringPrefs("license", null));
        params.put("imei", Utils.getStringPrefs(Constants.DEVICE_ID, null));
        params.put("incidId", incidence.getId());
        params.put("fault", isCancel); //true -> falta ; false -> cerrar
        HyperLog.i(TAG, "parametros:" + params);
        ProgressDialog progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage(getString(R.string.wait));
        progressDialog.show();
        JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.POST, Utils.getStringPrefs("URL_WS", "https://server.example:8007") + "/mobileController.m2m", new JSONObject(params), response -> {
            progressDialog.hide();
            if (!isAdded()) return;
            try {
                HyperLog.i(TAG, "response:" + response);
                if(response.getString("code").equals("0")) {
                    // The object removed here is the exact instance the adapter bound to the
                    // tapped row. notifyDataSetChanged then redraws every row without it. The list
                    // is not fetched again.
                    arrIncidences.remove(incidence);
                    adapter.notifyDataSetChanged();
                } else Utils.showAlert(getActivity(),getString(Utils.getStringIdentifier(getActivity().getApplicationContext(),response.getString("text"))));
            } catch (Exception e) {
                HyperLog.e(TAG, "Exception:" + e.getMessage());
                Utils.showAlert(getActivity(),getString(Utils.getStringIdentifier(getActivity().getApplicationContext(),"WS_Service_Error")));
            }
        }, error -> {
            progressDialog.hide();
            if (!isAdded()) return;
            HyperLog.e(TAG, "VolleyError:getRequests:" + error.getMessage());
            Utils.showAlert(getActivity(),getString(Utils.getStringIdentifier(getActivity().getApplicationContext(),"Volley_Error")));
        });

        MySingleton.getInstance(getActivity().getApplicationContext()).addToRequestQueue(jsObjRequest);
    }


}
