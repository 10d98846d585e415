/*
 * Shows the orders screen from the activity_list_order layout, with a custom-font title and an up
 * arrow in the action bar. Its options menu has a checkable item that saves whether delivered
 * orders are shown. The saved "show_delivered" flag defaults to true. ListOrderFragment reads the
 * same preference when it filters a freshly fetched order list.
 */
package es.meldatra.geogestion.process;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;

import com.hypertrack.hyperlog.HyperLog;

import es.talbetro.mycompany.R;
import es.meldatra.geogestion.utils.Constants;
import es.meldatra.geogestion.utils.TypefaceSpan;
import es.meldatra.geogestion.utils.Utils;

public class ListOrder extends AppCompatActivity {

    static final String TAG = "ListOrderFragment";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_order);

        SpannableString s = new SpannableString(getString(R.string.orders));
        // The span runs from 0 to the title's length, so every character uses the custom font
        // asset.
        s.setSpan(new TypefaceSpan(this, "Telefonica-Regular.otf"), 0, s.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        getSupportActionBar().setIcon(new ColorDrawable(getResources().getColor(android.R.color.transparent)));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(s);
        // Stores the application context in shared static state for other code to read.
        Constants.appContext = getApplicationContext();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_list_order, menu);

        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem menuItem = menu.findItem(R.id.show_delivered);

        // Only ever turns the check on. When the saved flag is false, the item keeps whatever
        // checked state the menu resource gives it.
        if (Utils.getBooleanPrefs("show_delivered",true)) {
            menuItem.setChecked(true);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.show_delivered:
                // Flips both the item and the saved flag to the opposite of the item's current
                // state. The log reads the flag back to record the value just written.
                if (item.isChecked()) {
                    item.setChecked(false);
                    Utils.setBooleanPrefs("show_delivered", false);
                    HyperLog.v(TAG, String.valueOf(Utils.getBooleanPrefs("show_delivered",true)));
                } else {
                    item.setChecked(true);
                    Utils.setBooleanPrefs("show_delivered", true);
                    HyperLog.v(TAG, String.valueOf(Utils.getBooleanPrefs("show_delivered",true)));
                }
                return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
