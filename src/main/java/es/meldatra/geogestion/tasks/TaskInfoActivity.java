/*
 * Read-only details screen. onCreate sets a title in a custom font with an Up arrow, then fills
 * five text views from string extras; Up just finishes back to the opener.
 */
package es.meldatra.geogestion.tasks;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import es.meldatra.geogestion.utils.TypefaceSpan;
import es.talbetro.mycompany.R;

/**
 * Shows the description, address and contact data that TaskActivity passes as the "desc",
 * "address", "contact", "contactPhone" and "contactEmail" extras.
 */
public class TaskInfoActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_task_info);
        SpannableString s = new SpannableString(getString(R.string.info));
        // The span covers the whole title, so the font from the app's assets applies to every
        // character.
        s.setSpan(new TypefaceSpan(this, "Telefonica-Regular.otf"), 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // A transparent icon keeps the action bar's icon slot empty.
        getSupportActionBar().setIcon(new ColorDrawable(getResources().getColor(android.R.color.transparent)));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(s);

        setField(R.id.desc, "desc");
        setField(R.id.address, "address");
        setField(R.id.contact, "contact");
        setField(R.id.contact_phone, "contactPhone");
        setField(R.id.contact_email, "contactEmail");
    }

    /**
     * A missing or empty extra shows the "data not available" text.
     */
    private void setField(int viewId, String extra) {
        String value = getIntent().getStringExtra(extra);
        ((TextView) findViewById(viewId)).setText(value == null || value.isEmpty() ? getString(R.string.data_not_avalaible) : value);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // android.R.id.home is the Up arrow enabled in onCreate. Finishing returns to whatever
        // screen opened this one instead of going to a declared parent.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
