/*
 * Screen that hosts NotificationTeamFragment. It sets an action bar with a styled title, a
 * transparent icon and an up arrow.
 */
package es.meldatra.geogestion.team;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;

import androidx.appcompat.app.AppCompatActivity;

import es.talbetro.mycompany.R;
import es.meldatra.geogestion.utils.TypefaceSpan;

public class NotificationTeamActivity extends AppCompatActivity {
    static final String TAG = "NotificationTeamActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SpannableString teamTitle = new SpannableString(getString(R.string.notifications));
        // The span covers the whole title, from 0 to its length, and applies a custom typeface
        // loaded from a font asset.
        teamTitle.setSpan(new TypefaceSpan(this, "Telefonica-Regular.otf"), 0, teamTitle.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        getSupportActionBar().setIcon(new ColorDrawable(getResources().getColor(android.R.color.transparent)));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(teamTitle);

        // After a recreation, the fragment manager restores the fragment by itself. Adding it only
        // on the first creation keeps a second copy from stacking on top.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, new NotificationTeamFragment())
                    .commit();
        }
    }

}
