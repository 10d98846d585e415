/*
 * Lets the user pick a kind of workday location or absence and returns that choice to the calling
 * activity. The result carries workday_option and workday_option_text, with text used only for
 * absences. An incoming workday_location extra supplies the coordinates that the office and
 * home-office choices save into the default preferences. An incoming office extra swaps the
 * workday panel for an office confirmation panel.
 */
package es.meldatra.geogestion.yo;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import es.talbetro.mycompany.R;
import es.meldatra.geogestion.utils.Constants;
import es.meldatra.geogestion.utils.TypefaceSpan;
import es.meldatra.geogestion.utils.Utils;

public class OptionsLocationActivity extends AppCompatActivity {

	// TAG
	//----------------------------------------------------------------------------------------------------------------------
	static final String TAG = "OptionsLocationActivity";
			
	/**
	 * Stays null unless the starting intent carried a workday_location extra. The office and
	 * home-office handlers read it.
	 */
	Location workdayLocation = null;
	
	// onCreate
	//----------------------------------------------------------------------------------------------------------------------
	 @Override
	 protected void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        setContentView(R.layout.activity_options_location);
	        
	        SpannableString s = new SpannableString(getString(R.string.working_day));
	        s.setSpan(new TypefaceSpan(this, "Telefonica-Regular.otf"), 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
	        getSupportActionBar().setIcon(new ColorDrawable(getResources().getColor(android.R.color.transparent)));
	        getSupportActionBar().setTitle(s);
	        
	        final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
	        Constants.appContext = getApplicationContext();
	        final LinearLayout workdayOptions = (LinearLayout)findViewById(R.id.workday_options);
	        final LinearLayout officeOptions  = (LinearLayout)findViewById(R.id.office_options);
	        if (getIntent().hasExtra("workday_location"))
	        	workdayLocation = (Location)getIntent().getExtras().get("workday_location");
	        
	        // Only the presence of the office extra matters, not its value. Its confirm button
	        // returns "office" without saving any coordinates.
	        if (getIntent().hasExtra("office")){
	        	workdayOptions.setVisibility(View.GONE);
	        	officeOptions.setVisibility(View.VISIBLE);
	        	Button bConfOffice = (Button) findViewById(R.id.office_confirm);
				bConfOffice.setOnClickListener(v -> {
					selectedOption("office", "");
				});
	        }
	        ImageView office  = (ImageView)findViewById(R.id.office);
	        office.setOnClickListener(v -> {
				// The coordinates are narrowed to float and saved as the office position before
				// the result is returned.
				sp.edit().putFloat("office_lat", (float)workdayLocation.getLatitude()).commit();
				sp.edit().putFloat("office_long", (float)workdayLocation.getLongitude()).commit();
				selectedOption("office", "");
				
			});
	        
	        ImageView customer = (ImageView)findViewById(R.id.customer);
	        customer.setOnClickListener((v) -> {
	        	selectedOption("customer", "");
			});         
	        
	        ImageView trip = (ImageView)findViewById(R.id.trip);
	        trip.setOnClickListener((v) -> {
	        	selectedOption("trip", "");
			});         

	        ImageView homeoffice = (ImageView)findViewById(R.id.homeoffice);
	        homeoffice.setOnClickListener((v) -> {
	        	// The home-office tap saves the position under separate keys and resets duckOut to
	        	// false.
	        	sp.edit().putFloat("homeoffice_lat", (float)workdayLocation.getLatitude()).commit();
				sp.edit().putFloat("homeoffice_long", (float)workdayLocation.getLongitude()).commit();
				sp.edit().putBoolean("duckOut", false).commit();
				selectedOption("homeoffice", "");
			});
	        
	        ImageView absent_illness = (ImageView)findViewById(R.id.absent_illness);
	        absent_illness.setOnClickListener((v) -> {
	        	// When the absentPermission preference is true, an alert is shown and no result is
	        	// returned. Otherwise a fixed reason text is returned with "absent".
	        	if (Utils.getBooleanPrefs("absentPermission", false))
	        		Utils.showAlert(this, getString(R.string.absent_no_permission));
	        	else
	        		selectedOption("absent", "Enfermedad");
	        });         
	        
	        ImageView absent_personal = (ImageView)findViewById(R.id.absent_personal);
	        absent_personal.setOnClickListener((v) -> {
	        	if (Utils.getBooleanPrefs("absentPermission", false))
	        		Utils.showAlert(this, getString(R.string.absent_no_permission));
	        	else
	        		selectedOption("absent", "Problema familiar");
	        	
			});  
	        
	        ImageView absent_other = (ImageView)findViewById(R.id.absent_other);
	        absent_other.setOnClickListener((v) -> {
	        	// Under the same permission check, "other absence" asks for a free-text reason
	        	// instead of a fixed one.
	        	if (Utils.getBooleanPrefs("absentPermission", false))
	        		Utils.showAlert(this, getString(R.string.absent_no_permission));
	        	else
	        		showOptionDialog();
			});         


	        
	 }

	 // Returns the chosen option to the caller and closes the screen
	 //----------------------------------------------------------------------------------------------------------------------
	 private void selectedOption(String selected, String text){
		// finish() right after setResult ends the screen, so each tap yields at most one result.
		Intent intent = new Intent();
		intent.putExtra("workday_option", selected);
    	intent.putExtra("workday_option_text", text);
    	setResult(RESULT_OK, intent);
    	finish();
		
	 }
	 
	 
	 /**
	  * The text typed on OK becomes the absence reason and is returned as it is, even when empty.
	  * Cancel only closes the dialog.
	  */
	 private void showOptionDialog(){

			AlertDialog.Builder builder = new AlertDialog.Builder(this);
		    // Get the layout inflater
		    LayoutInflater inflater = getLayoutInflater();
		    final View dialogLayout = inflater.inflate(R.layout.dialog_pause, null);
		    builder.setView(dialogLayout);
		    final EditText other = (EditText) dialogLayout.findViewById(R.id.other_pause);
		        // Add action buttons
	        builder.setPositiveButton(getString(R.string.ok), (dialog, id) -> {
	        	selectedOption("absent", other.getText().toString());
	        	
	        });
		    
		    builder.setNegativeButton(getString(R.string.cancel), (dialog, id) -> {
		    	
		    });

		builder.create().show();	
		}

}
