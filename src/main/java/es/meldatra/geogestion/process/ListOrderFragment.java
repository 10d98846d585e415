/*
 * Fetches this device's orders from a web service and lists them in a RecyclerView, with a search
 * box that filters as the user types. The lifecycle order matters: onCreate sets the shared
 * preferences in Constants.sp, and onCreateView builds the list and search views.
 * onActivityCreated then reads the license and device id from those preferences, starts the fetch,
 * and only then attaches the search listener. getOrders posts a JSON request through the Volley
 * queue and turns the "resp" array into GpOrder objects. It optionally drops delivered ones and
 * installs a new GpOrderAdapter whose click opens OrderDetailActivity.
 */
package es.meldatra.geogestion.process;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.hypertrack.hyperlog.HyperLog;

import es.talbetro.mycompany.R;
import es.meldatra.geogestion.entity.GpOrder;
import es.meldatra.geogestion.entity.GpOrderAdapter;
import es.meldatra.geogestion.entity.GpProduct;
import es.meldatra.geogestion.utils.Constants;
import es.meldatra.geogestion.utils.Utils;
import es.meldatra.geogestion.ws.MySingleton;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment for showing orders list
 */
public class ListOrderFragment extends Fragment implements SearchView.OnQueryTextListener {

    static final String TAG = "ListOrderFragment";

    private String license = "";
    private String imei = "";
    private String clientId = "";
    /**
     * Holds this fragment itself, set in onCreate.
     */
    private ListOrderFragment mActivity;
    private SearchView editSearch;
    private RecyclerView recyclerView;
    private GpOrderAdapter adapter;
    private TextView mTextView;
    private Context mContext, context;
    private Button findByClient;
    /**
     * Comes from the "isOrder" argument. It stays false when no arguments were given, as with the
     * fragment newInstance returns.
     */
    private boolean isOrder;

    public ListOrderFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mContext = getContext();
        mActivity = this;
        // Must be set before onActivityCreated, which reads the license and device id from this
        // object.
        Constants.sp = PreferenceManager.getDefaultSharedPreferences(getActivity());

        if (getArguments() != null) {
            isOrder = getArguments().getBoolean("isOrder");
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Both values are null when the preferences lack them, and they are sent to the server as
        // they are.
        license = Constants.sp.getString("license", null);
        imei = Constants.sp.getString(Constants.DEVICE_ID, null);

        getOrders(license, imei);
        // Attached after the fetch starts. Until a successful response arrives, adapter is null
        // and typing filters nothing.
        editSearch.setOnQueryTextListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_list_order, container, false);

        recyclerView = view.findViewById(R.id.p_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        editSearch = view.findViewById(R.id.simpleSearchView);
        editSearch.setQueryHint(getString(R.string.findOrders));
        // Expands the search view so the field shows at once; clearing focus afterwards keeps the
        // keyboard from opening on entry.
        editSearch.onActionViewExpanded();
        editSearch.setIconified(false);
        editSearch.clearFocus();

        return view;
    }

    @SuppressWarnings("unused")
    public static ListOrderFragment newInstance(int columnCount) {
        ListOrderFragment fragment = new ListOrderFragment();
        return fragment;
    }

    /**
     * get the orders of this device from the server
     * @param sn device serial number
     * @param clientId device imei
     */
    @SuppressWarnings("unchecked")
    public void getOrders(final String sn, final String clientId) {

        Map<String, String> params = new HashMap<>();
        params.put("op", "getOrders");
        params.put("serial", sn);
        params.put("imei", clientId);

        HyperLog.i(TAG, "parametros:" + params);

        // The dialog is hidden as the first step of either callback.
        final ProgressDialog pd = new ProgressDialog(getActivity());
        pd.setMessage(getString(R.string.wait));
        pd.show();

        final JsonObjectRequest jsonObjectRequest;

        // The endpoint base comes from the URL_GP_WS preference, falling back to the default given
        // here, and "/tpController.m2m" is appended. The params map becomes the JSON body.
        jsonObjectRequest = new JsonObjectRequest(Request.Method.POST,
                Utils.getStringPrefs("URL_GP_WS", "https://server.example:9005") + "/tpController.m2m",
                new JSONObject(params),
                response -> {
                    pd.hide();
                    HyperLog.i(TAG, "response:" + response);

                    try {
                        // A "code" of "0" marks success. Any other value clears the list and shows
                        // an alert whose text is the string resource found from the response's
                        // "text" field through Utils.getStringIdentifier.
                        if (response.getString("code").equals("0")) {

                            JSONArray respo = response.getJSONArray("resp");

                            // When "resp" is empty, no adapter is set, so whatever was listed
                            // before stays on screen.
                            if (respo != null && respo.length() > 0) {

                                ArrayList<GpOrder> orderArray = new ArrayList<>();

                                for (int i = 0; i < respo.length(); i++) {

                                    GpOrder order = new GpOrder();
                                    JSONObject object = (JSONObject) respo.get(i);

                                    // Each field is copied only when present and not JSON null, so
                                    // absent fields keep GpOrder's defaults.
                                    if (object.has("clientName") && !object.isNull("clientName")) {
                                        order.setClientName(object.getString("clientName"));
                                    }

                                    if (object.has("ref") && !object.isNull("ref")) {
                                        order.setRef(object.getString("ref"));
                                    }

                                    if (object.has("createdTs") && !object.isNull("createdTs")) {
                                        order.setCreatedTs(object.getInt("createdTs"));
                                    }
                                    if (object.has("status") && !object.isNull("status")) {
                                        order.setStatus(object.getInt("status"));
                                    }
                                    if (object.has("deliveryTs") && !object.isNull("deliveryTs")) {
                                        order.setDeliveryTs(object.getInt("deliveryTs"));
                                    }
                                    if (object.has("contact") && !object.isNull("contact")) {
                                        order.setContact(object.getString("contact"));
                                    }
                                    if (object.has("price") && !object.isNull("price")) {
                                        // The price is taken in its string form, so both numeric
                                        // and text values reach Utils.commaToPoint before
                                        // Double.parseDouble.
                                        order.setPrice(Double.parseDouble(Utils.commaToPoint(object.get("price").toString())));
                                    }
                                    if (object.has("observations") && !object.isNull("observations")) {
                                        order.setObservations(object.getString("observations"));
                                    }
                                    if (object.has("products") && !object.isNull("products")) {

                                        Type listType = new TypeToken<List<GpProduct>>(){}.getType();
                                        // Gson parses the products field's JSON text into a list
                                        // of GpProduct, using the generic type captured by the
                                        // TypeToken.
                                        ArrayList<GpProduct> productsArray = new Gson().fromJson(object.getString("products"), listType);
                                        order.setProducts(productsArray);
                                    }

                                    orderArray.add(order);
                                }
                                // With show_delivered off, orders with status 5 are removed in
                                // place. The i-- re-checks the index that the next element slid
                                // into. For statuses [5, 5, 1]: i=0 removes one, giving [5, 1]; i
                                // returns to 0 and removes again, giving [1]; i=0 then keeps the
                                // 1.
                                if (!Utils.getBooleanPrefs("show_delivered", true)) {
                                    for (int i = 0; i < orderArray.size(); i++) {
                                        if (orderArray.get(i).getStatus() == 5) {
                                            orderArray.remove(i);
                                            i--;
                                        }
                                    }
                                }

                                // A fresh adapter is built on every successful non-empty fetch.
                                // Its click handler passes the tapped GpOrder as the "order"
                                // extra, which OrderDetailActivity reads back.
                                adapter = new GpOrderAdapter(orderArray,
                                        order -> {
                                            // Click in order item

                                            Intent i = new Intent(getActivity(), OrderDetailActivity.class);
                                            i.putExtra("order", order);
                                            startActivity(i);
                                        });

                                recyclerView.setAdapter(adapter);
                            }
                        } else {
                            recyclerView.setAdapter(null);
                            Utils.showAlert(
                                    getActivity(),
                                    this.getString(
                                            Utils.getStringIdentifier(
                                                    getActivity().getApplicationContext(),
                                                    response.getString("text")
                                            )
                                    )
                            );
                        }
                    } catch (JSONException ex) {
                        // Malformed JSON is only logged. The dialog is already hidden and the list
                        // stays as it was.
                        HyperLog.e(TAG, "Exception:getOrders:" + ex.getMessage());
                        ex.printStackTrace();
                    }
                },
                error -> {
                    pd.hide();
                    // Every Volley failure ends in the same generic alert, whatever its cause.
                    HyperLog.e(TAG, "VolleyError:getOrders:" + error.getMessage());
                    Utils.showAlert(getActivity(), mContext.getString(R.string.Volley_Error));
                }
        );

        // Access the RequestQueue through your singleton class.
        MySingleton.getInstance(getActivity().getApplicationContext()).addToRequestQueue(jsonObjectRequest);
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Returning false leaves submit handling to the SearchView's default, since filtering
        // already happens on each text change.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        if (adapter != null) {
            // Filtering runs on every change, including an empty string after the query is
            // cleared.
            adapter.getFilter().filter(newText);
        }
        return true;
    }
}
