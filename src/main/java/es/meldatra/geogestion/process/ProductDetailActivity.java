/*
 * Shows one product passed in the intent under "product" and asks for a quantity. Accepting with a
 * quantity stores it and the line total on the product, then opens OrderActivity with "isAdd" set.
 * When the quantity exceeds the available units, a confirmation dialog appears first, and only its
 * continue button opens the order screen.
 */
package es.meldatra.geogestion.process;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.MenuItem;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import es.talbetro.mycompany.R;
import es.meldatra.geogestion.entity.GpProduct;
import es.meldatra.geogestion.utils.TypefaceSpan;
import es.meldatra.geogestion.utils.Utils;

import java.util.Locale;

/**
 * Actividad que muestra el detalle de un producto
 */
public class ProductDetailActivity extends AppCompatActivity {
    private TextView name,ref,pvp;
    private TextView units;
    private EditText qty;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_detail);
        SpannableString s = new SpannableString(getString(R.string.product));
        s.setSpan(new TypefaceSpan(this, "Telefonica-Regular.otf"), 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        getSupportActionBar().setIcon(new ColorDrawable(getResources().getColor(android.R.color.transparent)));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(s);

        name = (TextView)findViewById(R.id.name);
        ref = (TextView)findViewById(R.id.ref);
        units = (TextView)findViewById(R.id.units);
        pvp = (TextView)findViewById(R.id.pvp);
        qty = (EditText)findViewById(R.id.qty);

        // The product must be in the intent, because its fields fill the text views straight away.
        final GpProduct product = (GpProduct)getIntent().getSerializableExtra("product");


        name.setText(product.getName());
        ref.setText(product.getRef());
        units.setText(String.valueOf(product.getUnits()));
        // Locale.US keeps a dot as the decimal separator, so 3.5 shows as "3.50".
        pvp.setText(String.format(Locale.US,"%.2f",product.getPrice()));

        Button button = (Button) findViewById(R.id.accept);
        button.setOnClickListener(view -> {
            // An empty field shows qty_enter and leaves the product unchanged.
            if (!qty.getText().toString().equals("")) {
                product.setQty(Integer.parseInt(qty.getText().toString()));
                // The total is quantity times unit price; for example, 3 at 2.50 gives 7.5.
                product.setTotal(Integer.parseInt(qty.getText().toString())*product.getPrice());
                // Stock check: with 2 units and quantity 3, 2 - 3 = -1 triggers the no_units
                // warning. A quantity equal to the units gives 0 and goes straight on.
                if (product.getUnits() - product.getQty() < 0) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    // Continue still adds the product despite the low stock; cancel only closes
                    // the dialog.
                    builder.setPositiveButton(R.string.continua, (dialogInterface, i) -> {
                        Intent intent = new Intent(getApplication(), OrderActivity.class);
                        intent.putExtra("isAdd",true);
                        intent.putExtra("product", product);
                        startActivity(intent);
                    });
                    builder.setNegativeButton(R.string.cancel, (dialogInterface, i) -> {

                    });

                    builder.setMessage(getString(R.string.no_units));
                    AlertDialog alertDialog = builder.create();
                    alertDialog.show();
                } else {

                    // Both branches pass the same extras to OrderActivity.
                    Intent intent = new Intent(getApplication(), OrderActivity.class);
                    intent.putExtra("isAdd",true);
                    intent.putExtra("product", product);
                    startActivity(intent);
                }
            } else {
                Utils.showAlert(this,getString(R.string.qty_enter));
            }
        });


    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if(id ==android.R.id.home){
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
