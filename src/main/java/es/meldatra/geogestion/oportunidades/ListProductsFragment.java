/*
 * Shows a dialog listing products fetched from the server, lets the user tick several of them, and
 * hands the ticked ones to the host activity. onAttach must run first, because it stores the
 * activity as the LisProductsListener. onCreateDialog either requests the list through getProducts
 * or, when productArr already holds items from an earlier creation on this instance, reuses that
 * list. Both paths build a ListProductsAdapter whose check callbacks add to or remove from
 * currentSelectedItems, and the OK button passes a copy of that list to sendData.
 */
package es.meldatra.geogestion.oportunidades;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.JsonObjectRequest;
import com.hypertrack.hyperlog.HyperLog;

import es.talbetro.mycompany.R;
import es.meldatra.geogestion.entity.Product;
import es.meldatra.geogestion.oportunidades.adapter.ListProductsAdapter;
import es.meldatra.geogestion.utils.Constants;
import es.meldatra.geogestion.utils.Utils;
import es.meldatra.geogestion.ws.MySingleton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ListProductsFragment extends DialogFragment{
    public static final String TAG = "ListProductsFragment";

    private RecyclerView recyclerView;
    private ListProductsAdapter productAdapter;
    private SearchView searchView;
    /**
     * Lives as long as the fragment instance, not the dialog; getProducts appends to it without
     * clearing it first.
     */
    private ArrayList<Product> productArr = new ArrayList<>();
    /**
     * Ticked products in the order they were ticked; it is never reset, so ticks from an earlier
     * showing of the dialog on this instance remain in it.
     */
    private List<Product> currentSelectedItems = new ArrayList<>();
    private ProgressBar progressBar;
    RequestQueue requestQueue;
    JsonObjectRequest jsonObjectRequest;

    private ListProductsFragment.LisProductsListener listener;


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View view = getActivity().getLayoutInflater().inflate(R.layout.fragment_list_products_gv,null);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        recyclerView = view.findViewById(R.id.recycler_list_products);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        searchView = view.findViewById(R.id.action_search_products);
        progressBar = view.findViewById(R.id.progressbar);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // the adapter only exists once products have been loaded
                if (productAdapter != null) {
                    productAdapter.getFilter().filter(newText);
                }
                return false;
            }
        });

        // An empty list triggers a network load; a non-empty one is shown at once, with the inline
        // spinner hidden.
        if(productArr.size()<=0){
            // The license and device id come from shared preferences and may be null if they were
            // never stored; they are sent as the serial and imei parameters.
            getProducts(Constants.sp.getString("license", null), Constants.sp.getString(Constants.DEVICE_ID, null));
        }else {
            productAdapter = new ListProductsAdapter(productArr, new ListProductsAdapter.OnItemCheckListener() {
                @Override
                public void onItemCheck(Product item) {
                    currentSelectedItems.add(item);
                    Log.i(TAG, "onItemCheck: " + currentSelectedItems);
                }

                @Override
                public void onItemUncheck(Product item) {
                    currentSelectedItems.remove(item);
                    Log.i(TAG, "onItemUncheck: " + currentSelectedItems);
                }
            });
            productAdapter.setOnclickListener(view1 -> {
            });
            recyclerView.setAdapter(productAdapter);
            progressBar.setVisibility(View.INVISIBLE);
        }

        builder.setView(view);
        builder.setTitle(R.string.products)
                .setPositiveButton("OK", (dialog, which) -> {
                    ArrayList<Product> selectedProducts_A = new ArrayList<>(currentSelectedItems);
                    listener.sendData(selectedProducts_A);
        }).setNegativeButton("Cancel", (dialog, which) -> {

        });

        return builder.create();
    }

    /**
     * Posts a getProducts operation to the web service. On a response with code "0", it turns each
     * element of data into an unselected Product, appends it to productArr and installs a fresh
     * adapter. Other codes show an alert whose text field names a string resource. Parse failures
     * and network failures show a generic alert, but only while the activity is still running.
     */
    public void getProducts(String license,String deviceId) {
        HashMap<String, String> parametros = new HashMap<>();

        parametros.put("op", "getProducts");
        parametros.put("serial", license);
        parametros.put("imei", deviceId);
        HyperLog.i(TAG, "parametros:"+ parametros);

        // The blocking ProgressDialog and the inline ProgressBar are both shown during the call;
        // both callbacks hide the dialog, but the bar is hidden only after a non-empty list is
        // installed.
        final ProgressDialog loading =new ProgressDialog(getContext());
        loading.setMessage(getString(R.string.wait));
        loading.show();
        progressBar.setVisibility(View.VISIBLE);

        // The base URL is read from the URL_WS preference, with a built-in default; the parameters
        // map becomes the JSON body of the POST.
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, Utils.getStringPrefs("URL_WS", "https://server.example:9009") + "/mobileController.m2m", new JSONObject(parametros), response -> {
            loading.hide();
            try {
                HyperLog.i(TAG, "response:" + response);
                String responseField = response.getString("code");
                // Any code other than "0" is treated as a refusal from the server.
                if (responseField.equals("0")) {

                    JSONArray StatusArray = (JSONArray) response.get("data");
                    // An empty data array clears the list instead of building an adapter.
                    if (StatusArray != null && StatusArray.length()>0){

                        for(int i = 0; i < StatusArray.length(); i++){
                            JSONObject obj = (JSONObject) StatusArray.get(i);

                            Product product = new Product();
                            product.setSelected(false);
                            // get throws if _id, description, name, price or ref is absent; that
                            // ends the loop and falls into the catch below, and the products
                            // parsed before that point stay in productArr.
                            product.setProductId(obj.get("_id").toString());
                            product.setDescription(obj.get("description").toString());
                            product.setName(obj.get("name").toString());

                            // price is re-parsed from its string form, and its pvp and min become
                            // the price and the minimum price; for example {"pvp":12.5,"min":10}
                            // gives "12.5" and "10".
                            JSONObject objectPrice = new JSONObject(obj.get("price").toString());
                            product.setPrice(objectPrice.get("pvp").toString());
                            product.setMinPrice(objectPrice.get("min").toString());
                            product.setRef(obj.get("ref").toString());

                            productArr.add(product);
                        }

                        productAdapter = new ListProductsAdapter(productArr, new ListProductsAdapter.OnItemCheckListener() {
                            @Override
                            public void onItemCheck(Product item) {
                                currentSelectedItems.add(item);
                                Log.i(TAG, "onItemCheck: " + currentSelectedItems);
                            }

                            @Override
                            public void onItemUncheck(Product item) {
                                currentSelectedItems.remove(item);
                                Log.i(TAG, "onItemUncheck: " + currentSelectedItems);
                            }
                        });
                        productAdapter.setOnclickListener(view -> {
                        });
                        recyclerView.setAdapter(productAdapter);
                        progressBar.setVisibility(View.INVISIBLE);
                    }else {
                        recyclerView.setAdapter(null);
                    }
                } else {
                    Utils.showAlert(getActivity(), getString(Utils.getStringIdentifier(getContext().getApplicationContext(),response.getString("text"))));
                }
            } catch (Exception e)
            {
                // The response can arrive after the activity has gone, so the error is logged and
                // shown only while the activity is alive.
                if(getActivity()!=null && !getActivity().isFinishing()) {
                    HyperLog.e(TAG, "Exception:getProducts:" + e.getMessage());
                    Utils.showAlert(getActivity(), getString(Utils.getStringIdentifier(getActivity().getApplicationContext(), "WS_Service_Error")));
                }
            }


        }, error -> {
            loading.hide();
            if(getActivity()!=null && !getActivity().isFinishing()) {
                HyperLog.e(TAG, "VollerError:getProducts:" + error.getMessage());
                Utils.showAlert(getActivity(), getString(Utils.getStringIdentifier(getActivity().getApplicationContext(), "Volley_Error")));
            }

        });
        // Volley runs the callbacks above later, after this method has returned.
        MySingleton.getInstance(getActivity()).addToRequestQueue(jsonObjectRequest);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            listener = (ListProductsFragment.LisProductsListener) context;
        }catch (ClassCastException ex){
            throw new ClassCastException(context.toString()+"Must implements methods");
        }
    }

    /**
     * Receives the ticked products, possibly none, when OK is pressed.
     */
    public interface LisProductsListener{
        void sendData(List<Product> selection);
    }
}
