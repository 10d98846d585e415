/*
 * Hosts ListOrderFragment as the whole content of the screen, with a custom-font orders title and
 * an up arrow in the action bar. There is no layout of its own: the fragment replaces
 * android.R.id.content. It also stores the application context in Constants for shared use.
 */
package es.meldatra.geogestion.process;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;

import androidx.appcompat.app.AppCompatActivity;

import es.talbetro.mycompany.R;
import es.meldatra.geogestion.utils.Constants;
import es.meldatra.geogestion.utils.TypefaceSpan;

/**
 * Activity to show the list of orders
 */
public class OrdersActivity extends AppCompatActivity {

	private static final String TAG = "ListOrderActivity";

	ListOrderFragment fragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		SpannableString s = new SpannableString(getString(R.string.orders));
		s.setSpan(new TypefaceSpan(this, "Telefonica-Regular.otf"), 0, s.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        getSupportActionBar().setIcon(new ColorDrawable(getResources().getColor(android.R.color.transparent)));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(s);
		Constants.appContext = getApplicationContext();

		// A new fragment is created and committed on every onCreate, including after the activity
		// is recreated.
		fragment = new ListOrderFragment();

		getSupportFragmentManager().beginTransaction()
				.replace(android.R.id.content, fragment).commit();
	}
}
