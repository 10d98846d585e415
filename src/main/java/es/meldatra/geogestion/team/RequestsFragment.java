/*
 * Shows the team's pending requests in a list and lets the user accept or reject each one through
 * a web service. onViewCreated sets up the list and, when the network is up, calls getRequests.
 * getRequests posts the license serial and device id, builds RequestTeam items from the JSON reply
 * and installs a RequestsTeamAdapter over them. Tapping a row opens the dialog from getRequest,
 * whose buttons call acceptRequest or rejectRequest. On success these remove the item from
 * arrRequests, the same list the adapter reads, so they depend on getRequests having filled it
 * first.
 */
package es.meldatra.geogestion.team;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;
import com.hypertrack.hyperlog.HyperLog;
import com.prolificinteractive.materialcalendarview.CalendarDay;

import es.talbetro.mycompany.R;
import es.meldatra.geogestion.entity.RequestTeam;
import es.meldatra.geogestion.utils.Constants;
import es.meldatra.geogestion.utils.Utils;
import es.meldatra.geogestion.ws.MySingleton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class RequestsFragment extends Fragment {

    static final String TAG = "RequestsFragment";

    /**
     * Filled by getRequests and shared by reference with the adapter; acceptRequest and
     * rejectRequest remove items from it and then notify the adapter.
     */
    private ArrayList<RequestTeam> arrRequests;
    private RecyclerView recyclerRequest;
    /**
     * Replaced only when a reply holds at least one request; acceptRequest and rejectRequest call
     * notifyDataSetChanged on it.
     */
    private RequestsTeamAdapter adapter;

    public RequestsFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // The fragment_incidences layout provides the listIncidTeam RecyclerView that
        // onViewCreated looks up.
        View v = inflater.inflate(R.layout.fragment_incidences, container, false);
        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        recyclerRequest = view.findViewById(R.id.listIncidTeam);
        recyclerRequest.setLayoutManager(new LinearLayoutManager(getActivity()));
        DividerItemDecoration decoration = new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL);
        recyclerRequest.addItemDecoration(decoration);

        // With no network no call is made and the list never gets an adapter, so it stays empty.
        if (Utils.isNetworkAvailable(getActivity())) {
            // Both values are read from preferences with a null default when nothing is stored.
            String serial = Utils.getStringPrefs("license", null);
            String imei = Utils.getStringPrefs(Constants.DEVICE_ID, null);

            getRequests(serial, imei);
        } else Utils.showAlert(getActivity(), getString(R.string.no_internet));
    }

    /**
     * Posts op getRequests with the serial and imei to the URL stored under URL_WS (or the
     * default) plus the controller path, then rebuilds the list from the reply. Both callbacks
     * hide the progress dialog before anything else, so it is taken down even when the fragment
     * has been detached meanwhile.
     */
    public void getRequests(String serial, String imei) {

        Map params = new HashMap();
        params.put("op", "getRequests");
        params.put("serial", serial);
        params.put("imei", imei);

        HyperLog.i(TAG, "parametros:" + params);

        final ProgressDialog pd = new ProgressDialog(getActivity());
        pd.setMessage(getString(R.string.wait));
        pd.show();

        JsonObjectRequest objectRequest = new JsonObjectRequest(Request.Method.POST, Utils.getStringPrefs("URL_WS", "https://service.example:8007") + "/mobileController.m2m", new JSONObject(params),
                response -> {

                    pd.hide();
                    // Stops here when the fragment is no longer attached, since getString and
                    // getActivity below need a host activity.
                    if (!isAdded()) return;

                    try {
                        HyperLog.i(TAG, "response:" + response);
                        // A reply without code throws here and lands in the catch below, which
                        // shows the generic WS_Service_Error alert.
                        String code = response.getString("code");
                        // Code 0 means success; if the reply then has no requests key, the list is
                        // left as it was.
                        if (code.equals("0")) {
                            if (response.has("requests")) {
                                JSONArray requests = response.getJSONArray("requests");
                                if (requests != null) {
                                    // An empty array clears the screen by removing the adapter,
                                    // while arrRequests and adapter keep whatever they held
                                    // before.
                                    if (requests.length() > 0) {
                                        arrRequests = new ArrayList<>();
                                        for (int i = 0; i < requests.length(); i++) {
                                            // Each key is read only when present, so a key missing
                                            // from the JSON leaves that setter uncalled on the
                                            // item.
                                            RequestTeam item = new RequestTeam();
                                            if (requests.getJSONObject(i).has("id")) {
                                                item.setId(requests.getJSONObject(i).getString("id"));
                                            }
                                            if (requests.getJSONObject(i).has("imei")) {
                                                item.setImei(requests.getJSONObject(i).getString("imei"));
                                            }
                                            if (requests.getJSONObject(i).has("name")) {
                                                item.setName(requests.getJSONObject(i).getString("name"));
                                            }
                                            if (requests.getJSONObject(i).has("day")) {
                                                // day arrives as an integer in yyyyMMdd form and is
                                                // split by digit position: characters 0-3 give the
                                                // year, 4-5 the month and 6-7 the day. The month has
                                                // 1 subtracted because CalendarDay.from takes a
                                                // zero-based month here, so month digits 07 become
                                                // 6. A value with fewer than eight digits throws and
                                                // ends the whole parse in the catch.
                                                CalendarDay calendarDay = CalendarDay.from(Integer.parseInt(String.valueOf(requests.getJSONObject(i).getInt("day")).substring(0, 4)),
                                                        Integer.parseInt(String.valueOf(requests.getJSONObject(i).getInt("day")).substring(4, 6)) - 1,
                                                        Integer.parseInt(String.valueOf(requests.getJSONObject(i).getInt("day")).substring(6, 8)));
                                                // Formats the date with abbreviated names in the
                                                // device locale and stores that text, not the date,
                                                // on the item.
                                                String dateS = DateUtils.formatDateTime(getActivity(),
                                                        calendarDay.getDate().getTime(), DateUtils.FORMAT_ABBREV_ALL
                                                                | DateUtils.FORMAT_SHOW_DATE);
                                                item.setDay(dateS);
                                            }
                                            if (requests.getJSONObject(i).has("type")) {
                                                item.setType(requests.getJSONObject(i).getInt("type"));
                                            }
                                            if (requests.getJSONObject(i).has("detail")) {
                                                item.setDetail(requests.getJSONObject(i).getString("detail"));
                                            }
                                            if (requests.getJSONObject(i).has("text")) {
                                                item.setText(requests.getJSONObject(i).getString("text"));
                                            }
                                            if (requests.getJSONObject(i).has("adjustedTime")) {
                                                // adjustedTime arrives as a string holding a whole
                                                // number; it is parsed and passed through
                                                // Utils.printTime before being stored.
                                                item.setAdjustedTime(Utils.printTime(Integer.parseInt(requests.getJSONObject(i).getString("adjustedTime"))));
                                            }
                                            // For noReport, a fullDay of true stores the localized
                                            // full-day label, and when from is present both from
                                            // and to are copied as given.
                                            if (requests.getJSONObject(i).has("noReport")) {
                                                if (requests.getJSONObject(i).getJSONObject("noReport").has("fullDay") &&
                                                        requests.getJSONObject(i).getJSONObject("noReport").getBoolean("fullDay")) {
                                                    item.setFullday(getString(R.string.full_day));
                                                }
                                                if (requests.getJSONObject(i).getJSONObject("noReport").has("from")) {
                                                    item.setFrom(requests.getJSONObject(i).getJSONObject("noReport").getString("from"));
                                                    item.setTo(requests.getJSONObject(i).getJSONObject("noReport").getString("to"));
                                                }
                                            }
                                            arrRequests.add(item);
                                        }
                                        // Each successful load builds a new adapter over the new
                                        // list; a row tap goes to getRequest, which asks whether
                                        // to accept or reject.
                                        adapter = new RequestsTeamAdapter(arrRequests, (request) -> {
                                            getRequest(request);
                                        });
                                        recyclerRequest.setAdapter(adapter);
                                    } else {
                                        recyclerRequest.setAdapter(null);
                                    }
                                }
                            }
                        } else {
                            // On a non-zero code, the reply's text is used as the name of a string
                            // resource, and that resource's text is what the alert shows.
                            Utils.showAlert(getActivity(), getString(Utils.getStringIdentifier(getActivity().getApplicationContext(), response.getString("text"))));
                        }
                    } catch (Exception e) {
                        HyperLog.e(TAG, "Exception:" + e.getMessage());
                        Utils.showAlert(getActivity(), getString(Utils.getStringIdentifier(getActivity().getApplicationContext(), "WS_Service_Error")));
                    }
                }, (error) -> {
            pd.hide();
            if (!isAdded()) return;
            HyperLog.e(TAG, "VolleyError:getRequests:" + error.getMessage());
            Utils.showAlert(getActivity(), getString(Utils.getStringIdentifier(getActivity().getApplicationContext(), "Volley_Error")));
        });

        // Volley delivers both callbacks on the main thread, which is why they can update views
        // and dialogs directly.
        MySingleton.getInstance(getActivity().getApplicationContext()).addToRequestQueue(objectRequest);
    }

    /**
     * Posts op acceptRequest with the request's id and, on code 0, drops that item from the shown
     * list. The removal relies on arrRequests and adapter set by an earlier getRequests, and on
     * req being the instance the adapter handed to its click listener.
     */
    public void acceptRequest(RequestTeam req) {

        Map params = new HashMap();
        params.put("op", "acceptRequest");
        params.put("serial", Utils.getStringPrefs("license", null));
        params.put("imei", Utils.getStringPrefs(Constants.DEVICE_ID, null));
        params.put("requestId", req.getId());

        HyperLog.i(TAG, "parametros:" + params);

        final ProgressDialog pd = new ProgressDialog(getActivity());
        pd.setMessage(getString(R.string.wait));
        pd.show();

        JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.POST, Utils.getStringPrefs("URL_WS", "https://service.example:8007") + "/mobileController.m2m", new JSONObject(params),
                response -> {

                    pd.hide();
                    if (!isAdded()) return;

                    try {
                        HyperLog.i(TAG, "response:" + response);
                        String code = response.getString("code");
                        if (code.equals("0")) {
                            // arrRequests is the adapter's own list, so removing from it and then
                            // calling notifyDataSetChanged is enough to redraw the rows.
                            arrRequests.remove(req);
                            adapter.notifyDataSetChanged();
                        } else {
                            Utils.showAlert(getActivity(), getString(Utils.getStringIdentifier(getActivity().getApplicationContext(), response.getString("text"))));
                        }

                    } catch (Exception e) {
                        HyperLog.e(TAG, "Exception:" + e.getMessage());
                        Utils.showAlert(getActivity(), getString(Utils.getStringIdentifier(getActivity().getApplicationContext(), "WS_Service_Error")));
                    }
                }, (error) -> {
            pd.hide();
            if (!isAdded()) return;
            HyperLog.e(TAG, "VolleyError:getRequests:" + error.getMessage());
            Utils.showAlert(getActivity(), getString(Utils.getStringIdentifier(getActivity().getApplicationContext(), "Volley_Error")));
        });

        MySingleton.getInstance(getActivity().getApplicationContext()).addToRequestQueue(jsObjRequest);
    }

    /**
     * Same flow as acceptRequest but with op rejectRequest; on code 0 the item is likewise removed
     * from arrRequests and the adapter refreshed.
     */
    public void rejectRequest(RequestTeam req) {

        Map params = new HashMap();
        params.put("op", "rejectRequest");
        params.put("serial", Utils.getStringPrefs("license", null));
        params.put("imei", Utils.getStringPrefs(Constants.DEVICE_ID, null));
        params.put("requestId", req.getId());

        HyperLog.i(TAG, "parametros:" + params);

        final ProgressDialog pd = new ProgressDialog(getActivity());
        pd.setMessage(getString(R.string.wait));
        pd.show();

        JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.POST, Utils.getStringPrefs("URL_WS", "https://service.example:8007") + "/mobileController.m2m", new JSONObject(params),
                response -> {

                    pd.hide();
                    if (!isAdded()) return;

                    try {
                        HyperLog.i(TAG, "response:" + response);
                        String code = response.getString("code");
                        if (code.equals("0")) {
                            arrRequests.remove(req);
                            adapter.notifyDataSetChanged();
                        } else {
                            Utils.showAlert(getActivity(), getString(Utils.getStringIdentifier(getActivity().getApplicationContext(), response.getString("text"))));
                        }

                    } catch (Exception e) {
                        HyperLog.e(TAG, "Exception:" + e.getMessage());
                        Utils.showAlert(getActivity(), getString(Utils.getStringIdentifier(getActivity().getApplicationContext(), "WS_Service_Error")));
                    }
                }, (error) -> {
            pd.hide();
            if (!isAdded()) return;
            HyperLog.e(TAG, "VolleyError:getRequests:" + error.getMessage());
            Utils.showAlert(getActivity(), getString(Utils.getStringIdentifier(getActivity().getApplicationContext(), "Volley_Error")));
        });

        MySingleton.getInstance(getActivity().getApplicationContext()).addToRequestQueue(jsObjRequest);
    }

    /**
     * Opens the choice dialog for one tapped request, titled with its name. Network availability
     * is checked when a button is pressed rather than when the dialog opens, so a connection lost
     * in between is still caught.
     */
    public void getRequest(RequestTeam requestTeam) {

        AlertDialog.Builder alerta = new AlertDialog.Builder(getActivity());
        alerta.setNegativeButton(R.string.reject, (dialogInterface, i) -> {
            if (Utils.isNetworkAvailable(getActivity())) {
                rejectRequest(requestTeam);
            } else {
                Utils.showAlert(getActivity(), getString(R.string.no_internet));
            }
        });
        // Cancel adds nothing beyond the dialog's own dismissal.
        alerta.setNeutralButton(R.string.cancelar, (dialog, id) -> {

        });
        alerta.setPositiveButton(R.string.accept, (dialogInterface, i) -> {
            if (Utils.isNetworkAvailable(getActivity())) {
                acceptRequest(requestTeam);
            } else {
                Utils.showAlert(getActivity(), getString(R.string.no_internet));
            }
        });
        alerta.setTitle(requestTeam.getName());
        alerta.setMessage(getString(R.string.select_solicitudt));
        alerta.create().show();
    }
}
