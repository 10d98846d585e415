/*
 * A static help screen that inflates its layout and styles the action bar title; no data is loaded
 * or returned.
 */
package es.meldatra.geogestion.localizaciones;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;

import es.meldatra.geogestion.utils.TypefaceSpan;
import es.talbetro.mycompany.R;
import es.talbetro.mycompany.databinding.ActivityPositionHelpBinding;

/**
 * Help page of the position map screens; Up returns to the map that opened it.
 */
public class PositionHelpActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ActivityPositionHelpBinding.inflate(getLayoutInflater()).getRoot());
        SpannableString s = new SpannableString(getString(R.string.lbl_help));
        s.setSpan(new TypefaceSpan(this, "Telefonica-Regular.otf"), 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // A transparent drawable leaves the action bar's icon slot blank beside the title.
        getSupportActionBar().setIcon(new ColorDrawable(getResources().getColor(android.R.color.transparent)));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(s);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // finish() closes this screen instead of navigating to a declared parent, so the back
            // stack below it stays as it was.
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
