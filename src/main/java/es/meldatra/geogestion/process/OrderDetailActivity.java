/*
 * Shows one order read from the "order" intent extra: client, dates, reference, state, contact,
 * observations, amount, and its products with a per-line total. The accept button, the up button
 * and back all start ListOrder instead of finishing this screen.
 */
package es.meldatra.geogestion.process;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.MenuItem;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import es.talbetro.mycompany.R;
import es.meldatra.geogestion.entity.GpOrder;
import es.meldatra.geogestion.entity.GpOrderProductAdapter;
import es.meldatra.geogestion.entity.GpProduct;
import es.meldatra.geogestion.utils.TypefaceSpan;
import es.meldatra.geogestion.utils.Utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class OrderDetailActivity extends AppCompatActivity {

    GpOrder order = new GpOrder();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_detail);

        SpannableString s = new SpannableString(getString(R.string.order_detail));
        s.setSpan(new TypefaceSpan(this, "Telefonica-Regular.otf"), 0, s.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        getSupportActionBar().setIcon(new ColorDrawable(getResources().getColor(android.R.color.transparent)));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(s);

        // Dates appear as day/month/year in the device's default time zone.
        SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy");
        ArrayList<GpProduct> arrayList = new ArrayList<>();

        TextView name = findViewById(R.id.client);
        TextView date = findViewById(R.id.date);
        TextView ref = findViewById(R.id.ref);
        TextView state = findViewById(R.id.state);
        TextView delivery_date = findViewById(R.id.deliver_date);
        TextView amount = findViewById(R.id.amount);
        TextView contact = findViewById(R.id.contact);
        TextView observations = findViewById(R.id.observations);

        RecyclerView recyclerView = findViewById(R.id.list);
        LinearLayoutManager manager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(manager);
        DividerItemDecoration decoration = new DividerItemDecoration(this, manager.getOrientation());
        recyclerView.addItemDecoration(decoration);

        Button accept = findViewById(R.id.accept);

        // Without an "order" extra, the fields and the list stay empty.
        if ((GpOrder) getIntent().getSerializableExtra("order") != null) {

            order = (GpOrder) getIntent().getSerializableExtra("order");

            name.setText(order.getClientName());
            // Timestamps are in seconds. Multiplying by 1000L makes the product a long, so
            // 1,700,000,000 s becomes 1,700,000,000,000 ms without int overflow.
            date.setText(formatter.format(new Date(order.getCreatedTs() * 1000L)));
            ref.setText(order.getRef());
            // Utils.getState maps the numeric status to a string resource id.
            state.setText(getString(Utils.getState(order.getStatus())));
            delivery_date.setText(formatter.format(new Date(order.getDeliveryTs() * 1000L)));
            contact.setText(order.getContact());
            observations.setText(order.getObservations());
            amount.setText(String.format(Locale.US, "%.2f", order.getPrice()));

            arrayList = order.getProducts();

            for (int i = 0; i < arrayList.size(); i++) {

                // Each product's total is computed here as qty × price before the adapter shows
                // it; for example, 3 × 2.50 gives 7.50.
                arrayList.get(i).setTotal(arrayList.get(i).getQty() * arrayList.get(i).getPrice());
            }

            // The click callback does nothing, and the final flag is true where OrderActivity
            // passes false.
            GpOrderProductAdapter adapter = new GpOrderProductAdapter(arrayList, (item, position) -> {
            }, true);

            recyclerView.setAdapter(adapter);
        }

        accept.setOnClickListener(
                view -> startActivity(new Intent(getApplication(), ListOrder.class)));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Does not call super, so this screen stays on the back stack under the new ListOrder.
        startActivity(new Intent(getApplication(), ListOrder.class));
    }
}
