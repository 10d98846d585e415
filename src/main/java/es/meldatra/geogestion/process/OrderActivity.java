/*
 * Builds a new order for one client. It shows the client's name and remaining credit, keeps a list
 * of chosen products, totals their cost and sends the finished order to ProcessOrderActivity. The
 * client and the product list are saved as JSON through SharedPreferenceUtils under "client" and
 * "arrProducts". That lets the screen rebuild itself each time it is opened with an "isAdd"
 * product. Credit and amount live as "%.2f" text in their TextViews and are parsed back for
 * removals and for the order price. Leaving with products asks for confirmation and then empties
 * the saved list.
 */
package es.meldatra.geogestion.process;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.NavUtils;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import es.talbetro.mycompany.R;
import es.meldatra.geogestion.entity.GpClient;
import es.meldatra.geogestion.entity.GpOrder;
import es.meldatra.geogestion.entity.GpOrderProductAdapter;
import es.meldatra.geogestion.entity.GpProduct;
import es.meldatra.geogestion.utils.Constants;
import es.meldatra.geogestion.utils.SharedPreferenceUtils;
import es.meldatra.geogestion.utils.TypefaceSpan;
import es.meldatra.geogestion.utils.Utils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Locale;

public class OrderActivity extends AppCompatActivity {

    static final String TAG = "OrderActivity";
    private static final String CLIENT = "client";
    /**
     * Captures ArrayList<GpProduct> at runtime so Gson can rebuild the generic list from JSON.
     */
    private static final java.lang.reflect.Type ARRAY_PRODUCT_TYPE = new TypeToken<ArrayList<GpProduct>>(){}.getType();

    private GpOrderProductAdapter adapter;
    private TextView name;
    private TextView credit;
    private TextView amount;
    private RecyclerView recyclerView;
    private ArrayList<GpProduct> arrProducts = new ArrayList<>();
    private GpClient client = new GpClient();
    private String idClient = "";
    private String name_Client = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order);

        SpannableString s = new SpannableString(getString(R.string.order));
        s.setSpan(new TypefaceSpan(this, "Telefonica-Regular.otf"), 0, s.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        getSupportActionBar().setIcon(new ColorDrawable(getResources().getColor(android.R.color.transparent)));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(s);

        name = findViewById(R.id.name);
        credit = findViewById(R.id.credit);
        amount = findViewById(R.id.amount);
        recyclerView = findViewById(R.id.list);
        LinearLayoutManager manager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(manager);
        DividerItemDecoration decoration = new DividerItemDecoration(this, manager.getOrientation());
        recyclerView.addItemDecoration(decoration);

        idClient = (String) getIntent().getSerializableExtra("idClient");
        name_Client = (String) getIntent().getSerializableExtra("name");

        // A client in the intent replaces the saved one. Without it, the last saved client is
        // restored, which needs one to have been saved on an earlier visit.
        if ((GpClient) getIntent().getSerializableExtra("client") != null) {
            client = (GpClient) getIntent().getSerializableExtra("client");
            name.setText(client.getName());
            // Locale.US forces a dot as the decimal separator, so Double.parseDouble can read the
            // text back later.
            credit.setText(String.format(Locale.US,"%.2f", client.getCredit()));

            SharedPreferenceUtils.getInstance(this).setValue(CLIENT, new Gson().toJson(client));
        } else {
            client = new Gson().fromJson(SharedPreferenceUtils.getInstance(this)
                    .getStringValue(CLIENT, null), GpClient.class);

            name.setText(client.getName());
            credit.setText(String.format(Locale.US,"%.2f", client.getCredit()));
        }

        // Restore the products stored in the preferences, if any
        if (new Gson().fromJson(SharedPreferenceUtils.getInstance(this).getStringValue("arrProducts", null), ARRAY_PRODUCT_TYPE) != null) {
            arrProducts = new Gson().fromJson(SharedPreferenceUtils.getInstance(this).getStringValue("arrProducts", null), ARRAY_PRODUCT_TYPE);
        }

        // Each arrival with isAdd true appends one product and saves the whole list, so products
        // accumulate across visits.
        if (getIntent().getBooleanExtra("isAdd", false)) {

            GpProduct product = (GpProduct) getIntent().getSerializableExtra("product");
            arrProducts.add(product);

            SharedPreferenceUtils.getInstance(this).setValue("arrProducts", new Gson().toJson(arrProducts));
        }

        if (arrProducts != null) {
            double sum = 0.00;
            for (int i = 0; i < arrProducts.size(); i++) {

                sum += (arrProducts.get(i).getPrice() * arrProducts.get(i).getQty());
                // Amount is set inside the loop, so with no products this code leaves it
                // unwritten.
                amount.setText(String.format(Locale.US, "%.2f", sum));
            }

            // Example: credit 100.00 and products 2 × 30.00 and 1 × 50.00 give a sum of 110.00.
            // Credit then shows -10.00 and the no-credit alert appears, but the order can still be
            // placed.
            credit.setText(String.format(Locale.US, "%.2f", (client.getCredit()) - sum));
            if (Double.parseDouble(credit.getText().toString()) < 0) {

                Utils.showAlert(this, getString(R.string.no_credit));
            }

            // Removing a line gives its price × qty back. With credit -10.00 and amount 110.00,
            // removing the 50.00 line shows 40.00 and 60.00. The list is saved again before the
            // adapter is told the row is gone.
            adapter = new GpOrderProductAdapter(arrProducts, (item, position) -> {

                double sum1 = item.getPrice() * item.getQty();
                credit.setText(String.format(Locale.US,"%.2f", Double.parseDouble(credit.getText().toString()) + sum1));
                amount.setText(String.format(Locale.US,"%.2f", Double.parseDouble(amount.getText().toString()) - sum1));

                arrProducts.remove(item);
                SharedPreferenceUtils.getInstance(this).setValue("arrProducts", new Gson().toJson(arrProducts));
                adapter.notifyItemRemoved(position);

            },false);

            recyclerView.setAdapter(adapter);
        } else {
            recyclerView.setAdapter(null);
        }

        Button order = findViewById(R.id.order);
        order.setOnClickListener(view -> {

            // An empty list only shows an alert; no order is built.
            if (arrProducts.size() > 0) {
                String imei = SharedPreferenceUtils.getInstance(OrderActivity.this).getStringValue(Constants.DEVICE_ID, null);

                GpOrder order1 = new GpOrder();
                order1.setStatus(1);
                // Creation time is stored in seconds, matching the seconds that
                // OrderDetailActivity multiplies by 1000.
                order1.setCreatedTs(System.currentTimeMillis() / 1000);
                order1.setClientId(client.getId());
                order1.setClientName(client.getName());
                // The price is the amount shown on screen, already rounded to two decimals.
                order1.setPrice(Double.parseDouble(amount.getText().toString()));
                // The device id saved in preferences becomes the commercial id.
                order1.setCommercialId(imei);
                order1.setProducts(arrProducts);

                Intent i = new Intent(getApplicationContext(), ProcessOrderActivity.class);
                i.putExtra("order", order1);
                startActivity(i);
            } else {
                Utils.showAlert(OrderActivity.this, getString(R.string.no_products));
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_add, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_add:
                startActivity(new Intent(OrderActivity.this, ProductActivity.class));
                return true;
            case android.R.id.home:

                if (arrProducts.size() > 0) {
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(OrderActivity.this);
                    alertDialogBuilder.setPositiveButton(R.string.ok,
                            (arg0, arg1) -> {
                                // Gson writes null as the text "null". onCreate later reads that
                                // back as null, so the next order starts with no products.
                                SharedPreferenceUtils.getInstance(OrderActivity.this)
                                        .setValue("arrProducts", new Gson().toJson(null));
                                NavUtils.navigateUpFromSameTask(OrderActivity.this);
                            });
                    alertDialogBuilder.setNegativeButton(R.string.cancel,
                            (dialog, id) -> {});
                    alertDialogBuilder.setMessage(getString(R.string.exit_without_saving));
                    alertDialogBuilder.create().show();
                } else {
                    NavUtils.navigateUpFromSameTask(OrderActivity.this);
                }

                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Back behaves like the up button: with products it asks before discarding them, otherwise
        // it uses the default back handling.
        if (arrProducts.size() > 0) {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(OrderActivity.this);
            alertDialogBuilder.setPositiveButton(R.string.ok,
                    (arg0, arg1) -> {
                        SharedPreferenceUtils.getInstance(OrderActivity.this).setValue("arrProducts",
                                new Gson().toJson(null));
                        NavUtils.navigateUpFromSameTask(OrderActivity.this);
                    });
            alertDialogBuilder.setNegativeButton(R.string.cancel,
                    (dialog, id) -> {
                    });
            alertDialogBuilder.setMessage(getString(R.string.exit_without_saving));
            alertDialogBuilder.create().show();
        } else {
            super.onBackPressed();
        }
    }
}
