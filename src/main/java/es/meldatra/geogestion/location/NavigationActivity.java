/*
 * Main screen after login. onCreate first checks for a stored licence and otherwise hands over to
 * the login screen. It then builds the drawer, shows HomeFragment in content_frame and starts
 * location reporting. Both drawer menus route to onDrawerItem, which swaps the fragment or opens a
 * screen, and the drawer toggle links the action bar home button to the drawer.
 */
package es.meldatra.geogestion.location;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.GravityCompat;
import androidx.fragment.app.Fragment;

import com.hypertrack.hyperlog.HyperLog;

import es.meldatra.geogestion.comunications.ComunicationsFragment;
import es.meldatra.geogestion.localizaciones.ListMarksActivity;
import es.meldatra.geogestion.login.APLLoginActivity;
import es.meldatra.geogestion.more.AppInfoActivity;
import es.meldatra.geogestion.more.SettingsActivity;
import es.meldatra.geogestion.oportunidades.HistOportunitiesActivity;
import es.meldatra.geogestion.process.OrdersActivity;
import es.meldatra.geogestion.routes.RoutesActivity;
import es.meldatra.geogestion.statistics.StatisticsActivity;
import es.meldatra.geogestion.utils.APLDatabase;
import es.meldatra.geogestion.utils.Constants;
import es.meldatra.geogestion.utils.TypefaceSpan;
import es.meldatra.geogestion.utils.Utils;
import es.meldatra.geogestion.yo.CompanyActivity;
import es.meldatra.geogestion.yo.PerfilActivity;
import es.talbetro.mycompany.R;
import es.talbetro.mycompany.databinding.ActivityNavigationBinding;

/**
 * Main screen. content_frame shows HomeFragment, whose modules open the client, visit, form, task,
 * order and team screens. The drawer (nv, with navigation_bottom at its foot) switches the frame
 * between HomeFragment and ComunicationsFragment and opens the screens that belong to no other
 * screen.
 */
public class NavigationActivity extends AppCompatActivity {

    private static final String TAG = "NavigationActivity";
    private ActivityNavigationBinding binding;
    private ActionBarDrawerToggle toggle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The shared statics are filled before anything reads Constants.sp, because this screen
        // can be the first one created in the process.
        Constants.appContext = getApplicationContext();
        if (Constants.sp == null)
            Constants.sp = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // Notifications and other screens start this one directly, so the licence is checked here
        // too: without one the login screen opens instead.
        if (Constants.sp.getString("license", null) == null) {
            startActivity(new Intent(this, APLLoginActivity.class));
            finish();
            // finish() plus return skips all the setup below, including the location work, and
            // leaves binding and toggle null.
            return;
        }
        binding = ActivityNavigationBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        // A transparent icon keeps any icon from showing beside the title.
        getSupportActionBar().setIcon(new ColorDrawable(getResources().getColor(android.R.color.transparent)));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The toggle draws the drawer indicator and opens or closes the drawer from the home
        // button, which setDisplayHomeAsUpEnabled makes visible.
        toggle = new ActionBarDrawerToggle(this, binding.drawerLayout, R.string.app_name, R.string.app_name);
        binding.drawerLayout.addDrawerListener(toggle);
        binding.nv.inflateMenu(R.menu.menu_drawer);
        binding.navigationBottom.inflateMenu(R.menu.menu_drawer_bottom);
        binding.nv.setNavigationItemSelectedListener(this::onDrawerItem);
        binding.navigationBottom.setNavigationItemSelectedListener(this::onDrawerItem);

        // After recreation the fragment manager restores the shown fragment itself, so only the
        // title is set again. The title resets to the app name even if ComunicationsFragment was
        // showing.
        if (savedInstanceState == null)
            showFragment(new HomeFragment(), R.string.app_name);
        else
            showTitle(getString(R.string.app_name));

        startLocationWork();
    }

    /**
     * Starts the location reporting the same way the boot and restart receivers do, so it runs
     * from the first login on and not only after a reboot.
     */
    private void startLocationWork() {
        // Reporting starts only while the 'url_i' preference is empty; any value skips it.
        if (!Utils.getStringPrefs("url_i", "").isEmpty())
            return;
        HyperLog.i(TAG, "startLocationWork");
        // API 26 and later enqueue the GPSWATCHDOG job, while older versions start
        // FusedLocationService directly as a plain service.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            LocationJobIntentService.enqueueWork(this, new Intent(LocationJobIntentService.GPSWATCHDOG));
        } else {
            startService(new Intent(this, FusedLocationService.class));
        }
    }

    private void showTitle(String title) {
        SpannableString s = new SpannableString(title);
        // The span covers the whole title, so all of it uses the font that TypefaceSpan loads.
        s.setSpan(new TypefaceSpan(this, "Telefonica-Regular.otf"), 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        getSupportActionBar().setTitle(s);
    }

    private void showFragment(Fragment fragment, int title) {
        // replace removes whatever fragment content_frame held, so the frame always shows exactly
        // one fragment.
        getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).commit();
        showTitle(getString(title));
    }

    private boolean onDrawerItem(@NonNull MenuItem item) {
        // The drawer closes on every selection, including ids that are not handled.
        binding.drawerLayout.closeDrawers();
        int id = item.getItemId();
        if (id == R.id.nav_home) {
            showFragment(new HomeFragment(), R.string.app_name);
        } else if (id == R.id.nav_comunications) {
            showFragment(new ComunicationsFragment(), R.string.comunications);
        } else if (id == R.id.nav_app_info) {
            // AppInfoActivity shows the reports still waiting to be sent from this extra.
            if (Constants.mAPLDatabase == null)
                Constants.mAPLDatabase = new APLDatabase(getApplicationContext());
            startActivity(new Intent(this, AppInfoActivity.class)
                    .putExtra("pendingSendingsNum", Constants.mAPLDatabase.getNofReports()));
        } else {
            Class<?> screen = id == R.id.nav_profile ? PerfilActivity.class
                    : id == R.id.nav_company ? CompanyActivity.class
                    : id == R.id.nav_statistics ? StatisticsActivity.class
                    : id == R.id.nav_routes ? RoutesActivity.class
                    : id == R.id.nav_marks ? ListMarksActivity.class
                    : id == R.id.nav_opportunities ? HistOportunitiesActivity.class
                    : id == R.id.nav_orders ? OrdersActivity.class
                    : id == R.id.nav_settings ? SettingsActivity.class : null;
            // Unknown ids return false so the navigation view does not mark them as selected.
            if (screen == null)
                return false;
            startActivity(new Intent(this, screen));
        }
        return true;
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // toggle stays null when onCreate returned early for the login screen.
        if (toggle != null)
            toggle.syncState();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toggle consumes the home button press; other items fall through to the default
        // handling.
        return toggle.onOptionsItemSelected(item) || super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Back closes an open drawer first and leaves the screen only when the drawer is already
        // closed.
        if (binding.drawerLayout.isDrawerOpen(GravityCompat.START))
            binding.drawerLayout.closeDrawer(GravityCompat.START);
        else
            super.onBackPressed();
    }
}
