/*
 * Shows the product catalogue in a searchable list. onCreate sets up the list and the search box,
 * reads the serial and device id from preferences and calls getProducts, which posts a
 * "getProducts" operation through the shared Volley queue. A "0" response is turned into GpProduct
 * objects and shown through a GpProductAdapter; tapping an item opens the product detail screen.
 * Search text is forwarded to the adapter's filter once the adapter exists.
 */
package es.meldatra.geogestion.process;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.MenuItem;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.JsonObjectRequest;
import com.hypertrack.hyperlog.HyperLog;

import es.talbetro.mycompany.R;
import es.meldatra.geogestion.entity.GpProduct;
import es.meldatra.geogestion.entity.GpProductAdapter;
import es.meldatra.geogestion.utils.Constants;
import es.meldatra.geogestion.utils.TypefaceSpan;
import es.meldatra.geogestion.utils.Utils;
import es.meldatra.geogestion.ws.MySingleton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Actividad que muestra un listado de productos
 */
public class ProductActivity extends AppCompatActivity implements SearchView.OnQueryTextListener{
    /**
     * Tag for the HyperLog entries written by this screen.
     */
    static final String TAG = "ProductActivity";
    private RequestQueue requie;
    private TextView mTextView;
    private Context mContext;
    private CoordinatorLayout mCLayout;
    private Activity mActivity;
    private String license ="";
    private SearchView editSearch;
    private String imei = "";
    /**
     * Null until the first successful, non-empty response; the search listener checks for this.
     */
    private GpProductAdapter adapter;
    private RecyclerView recyclerView;
    private Button mButtonDo;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_product);
        SpannableString s = new SpannableString(getString(R.string.products));
        s.setSpan(new TypefaceSpan(this, "Telefonica-Regular.otf"), 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        getSupportActionBar().setIcon(new ColorDrawable(getResources().getColor(android.R.color.transparent)));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(s);

        // Stores the application context in the shared Constants holder.
        Constants.appContext = getApplicationContext();
        recyclerView = findViewById(R.id.list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        DividerItemDecoration itemDecor = new DividerItemDecoration(this,  DividerItemDecoration.VERTICAL);
        recyclerView.addItemDecoration(itemDecor);

        editSearch = (SearchView) findViewById(R.id.simpleSearchView);
        editSearch.setQueryHint(getString(R.string.findProducts));
        // Expanding the search view and un-iconifying it shows the text field at once; clearFocus
        // keeps the field from holding focus when the screen opens.
        editSearch.onActionViewExpanded();
        editSearch.setIconified(false);
        editSearch.clearFocus();
        editSearch.setOnQueryTextListener(this);

        mContext = getApplicationContext();
        mActivity=this;
        mTextView = (TextView)findViewById(R.id.name);

        // Utils.getStringPrefs reads both values with null as the fallback, and the list is loaded
        // right away with them.
        license =Utils.getStringPrefs("license", null);
        imei =Utils.getStringPrefs( Constants.DEVICE_ID,null);

        getProducts(license,imei);
    }
    /**
     * Método que obtiene el listado de productos
     */
    public void getProducts(final String serial,final String imei){
        // The request body carries only the operation name and the two device identifiers.
        Map<String,Object> params = new HashMap<>();
        params.put("op","getProducts");
        params.put("serial",serial);
        params.put("imei",imei);
        HyperLog.i(TAG, "parametros:" + params);
        final ProgressDialog mProgressDialog;
        // Both the response callback and the error callback hide this dialog.
        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setMessage(getString(R.string.wait));
        mProgressDialog.show();
        // Same endpoint as order submission: the "URL_GP_WS" preference or the default, plus the
        // controller path.
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, Utils.getStringPrefs("URL_GP_WS", "https://orders.example:9005") + "/tpController.m2m", new JSONObject(params), response -> {
            mProgressDialog.hide();
            try {
                HyperLog.i(TAG,"response:"+response);
                String code = response.getString("code");
                if (code.equals("0")) {
                    // "resp" must be an array. A missing key or another type throws JSONException,
                    // which is handled below by clearing the list and showing WS_Service_Error.
                    JSONArray jObject =response.getJSONArray("resp");
                    HyperLog.i(TAG,"jObject:"+jObject.toString());
                    // An empty array leaves whatever adapter was set before unchanged.
                    if(jObject!=null && jObject.length() > 0){
                        ArrayList<GpProduct> products = new ArrayList<>();
                        for (int i = 0; i < jObject.length(); i++) {
                            JSONObject obj = jObject.getJSONObject(i);
                            GpProduct p = new GpProduct();
                            // Each field is copied only when it is present and not JSON null, so
                            // missing fields keep GpProduct's defaults.
                            if(obj.has("_id") && !obj.isNull("_id")){
                                p.set_id(obj.getString("_id"));
                            }
                            if(obj.has("name") && !obj.isNull("name")){
                                p.setName(obj.getString("name"));
                            }
                            if(obj.has("price") && !obj.isNull("price")){
                                // Price goes through toString and parseDouble, so both the number
                                // 2.5 and the string "2.5" give 2.5.
                                p.setPrice(Double.parseDouble(obj.get("price").toString()));
                            }
                            if(obj.has("ref") && !obj.isNull("ref")){
                                p.setRef(obj.getString("ref"));
                            }
                            if(obj.has("units") && !obj.isNull("units")){
                                p.setUnits(obj.getInt("units"));
                            }
                            products.add(p);
                        }
                        // Each load replaces the old adapter with a new one. Tapping an item sends
                        // that product to the detail screen as a serializable extra.
                        adapter = new GpProductAdapter(products, product -> {
                            Intent intent = new Intent(this, ProductDetailActivity.class);
                            intent.putExtra("product", product);
                            startActivity(intent);
                        });
                        recyclerView.setAdapter(adapter);

                    }
                } else {
                    // Other codes clear the list and show the server's "text" value, mapped to a
                    // string resource by name.
                    recyclerView.setAdapter(null);
                    Utils.showAlert(this,getString(Utils.getStringIdentifier(getApplicationContext(), response.getString("text"))));
                }
            } catch (JSONException e) {
                recyclerView.setAdapter(null);
                // Alerts are skipped while the activity is finishing, so no dialog is opened on a
                // closing screen.
                if(!isFinishing() ){
                    HyperLog.e(TAG,"Exception:getProducts:"+e.getMessage());
                    Utils.showAlert(this,getString(Utils.getStringIdentifier(getApplicationContext(), "WS_Service_Error")));
                }
            }
        }, error -> {
            mProgressDialog.hide();
            HyperLog.e(TAG, "VolleyError:getProducts:" + error.getMessage());
            // The same finishing check applies to network errors.
            if(!isFinishing() ){
                Utils.showAlert(this,getString(Utils.getStringIdentifier(getApplicationContext(), "Volley_Error")));
            }
        });
        MySingleton.getInstance(mContext).addToRequestQueue(request);

    }


    /**
     * Returning false leaves submit to the SearchView's default handling; filtering already
     * happens as the text changes.
     */
    @Override
    public boolean onQueryTextSubmit(String query) {
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Every change of text filters the list again. Before the list has loaded there is no
        // adapter, and the text is ignored.
        if(adapter!=null){
            adapter.getFilter().filter(newText);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The action bar up arrow behaves like the back button.
        if(id ==android.R.id.home){
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
