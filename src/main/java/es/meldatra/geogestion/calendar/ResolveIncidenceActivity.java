/*
 * Lets the user resolve an incidence for a day by adjusting the worked time and adding a comment,
 * then sends both to the web service. onCreate reads the worked time and selected date from the
 * launching intent, titles the action bar with that date, and pre-fills the hours label. The apply
 * menu action turns the label back into seconds, checks it is non-zero and that the network is up,
 * then calls resolveIncidence. On a success code, the activity returns the original date to its
 * caller with RESULT_OK and finishes.
 */
package es.meldatra.geogestion.calendar;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.format.DateUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;

import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;
import com.hypertrack.hyperlog.HyperLog;
import com.prolificinteractive.materialcalendarview.CalendarDay;

import es.talbetro.mycompany.R;
import es.meldatra.geogestion.utils.Constants;
import es.meldatra.geogestion.utils.TypefaceSpan;
import es.meldatra.geogestion.utils.Utils;
import es.meldatra.geogestion.ws.MySingleton;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/** Activity que se usa para resolver una incidencia.
 * Permite ajustar el tiempo trabajado e introducir unos comentarios.
 *
 */
public class ResolveIncidenceActivity extends AppCompatActivity {

	protected static final String TAG = "ResolveIncidenceActivity";
	private LinearLayout timeAdjusted;
	private TextView hoursAdjusted;
	private EditText textComments;
	private String idInciden;
	private SharedPreferences spref;
    private int tWorked = 0;
    private CalendarDay selectDate;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_resolve_incidence);

        // A missing extra gives 0, which leaves the hours label as the layout defines it.
        tWorked = getIntent().getIntExtra("tWorked",0);
        // Required: a null date would fail when the title is built just below.
        selectDate = getIntent().getParcelableExtra("selectDate");

        String title = DateUtils.formatDateTime(this, selectDate.getDate().getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_ABBREV_ALL);
        SpannableString s = new SpannableString(title);
        s.setSpan(new TypefaceSpan(this, "Telefonica-Regular.otf"), 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        getSupportActionBar().setIcon(new ColorDrawable(getResources().getColor(android.R.color.transparent)));
        getSupportActionBar().setTitle(s);

        // Stored in a static field before preferences and utilities are used.
        Constants.appContext = getApplicationContext();
		spref = PreferenceManager.getDefaultSharedPreferences(this);
	
		idInciden = getIntent().getStringExtra("idIncidence");
		
		timeAdjusted= (LinearLayout) findViewById(R.id.time_adjusted);
		// Opens the time picker; the chosen value is expected to reach hoursAdjusted, which the
		// apply action reads.
		timeAdjusted.setOnClickListener(v -> {
		    DialogFragment fragment = new TimePickerFragment();
		    Bundle args = new Bundle();
		    args.putInt("range", 3);
		    fragment.setArguments(args);
			fragment.show(getSupportFragmentManager(), "TimePicker");
		});

		hoursAdjusted= (TextView) findViewById(R.id.hoursAdjusted);
		if (tWorked != 0) {
			// Both parts are zero-padded, so hour 7 and minute 5 show as "07:05".
			hoursAdjusted.setText(String.format("%02d",Utils.getHour(tWorked))+":"+String.format("%02d",Utils.getMinute(tWorked)));
			HyperLog.i(TAG, "Horas ajustadas:"+String.format("%02d",Utils.getHour(tWorked))+":"+String.format("%02d",Utils.getMinute(tWorked)));
		}
		textComments = (EditText) findViewById(R.id.text_comments);
	}



	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.apply_request, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {  
	    if (item.getItemId() == R.id.apply_request) {
	    	int adjustedTime;
			// The label is the only source of the time sent, so it must read hours and minutes
			// separated by a colon.
			String text = hoursAdjusted.getText().toString();
			String[] split = text.split(":");
			// Converts to seconds, e.g. "02:30" gives 2*3600 + 30*60 = 9000.
			adjustedTime = Integer.parseInt(split[0])*3600+(Integer.parseInt(split[1])*60);
			if (adjustedTime != 0) {
				if (Utils.isNetworkAvailable(this)) {
					String txtC = textComments.getText().toString();
					// The license preference goes as the serial and the device id as the imei;
					// either is null if the preference was never stored.
					resolveIncidence(spref.getString("license", null),spref.getString(Constants.DEVICE_ID, null),idInciden,txtC,adjustedTime);
				} else {
					AlertDialog.Builder builder = new AlertDialog.Builder(this);
					builder.setPositiveButton(R.string.ok, (dialog, which) -> {});
					builder.setMessage(getString(R.string.no_internet));
					builder.create().show();
				}			
			} else {
				// A time of zero is rejected locally and never reaches the service.
				Utils.showAlert(this,getString(R.string.adjusted_time_more_than_0));
			}
              
	    }
	    // Runs after the apply handling too, so the superclass result is what is returned.
	    return super.onOptionsItemSelected(item);
	}

	/** Este método sirve para resolver una solicitud webservice. Los atributos serial y imei del dispositivo se pasan por parámetro.
	 * params serial: El serial del dispositivo.
	 * params imei: El imei del dispositivo.
	 * params idIncend: La incidencia a resolver.
	 * params description: El comentario.
	 * params time: El tiempo de ajuste.
	 * */
	public void resolveIncidence(String serial, String imei, String idIncend, String description, final int time) {
		Map<String, Object> map = new HashMap<>();
		map.put("op", "updateRequest");
		map.put("serial", serial);
		map.put("imei", imei);
		map.put("req", idIncend);
		map.put("description", description);
		// -1 leaves adjustedTime out of the request; the apply action passes only non-zero times,
		// so it always includes the field.
		if (time != -1) {
			map.put("adjustedTime", time);
		}
		HyperLog.i(TAG, "parametros:"+map);
		// Shown before the request is queued and hidden in both the success and error callbacks.
		final ProgressDialog dialog = new ProgressDialog(this);
		dialog.setMessage(getString(R.string.wait));
		dialog.show();
		// Posts the parameter map as a JSON body to the configured base URL, or the default when
		// no URL preference is set.
		JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST,
				Utils.getStringPrefs("URL_WS", "https://ws.example:8007")+"/mobileController.m2m",
				new JSONObject(map),
				successListener -> {
						dialog.hide();
						HyperLog.i(TAG, "response:"+successListener);
						JSONObject jsonResponseObject;
						String code;
						try {
							jsonResponseObject = successListener;
							code = jsonResponseObject.getString("code");
							// "0" is the only success code; any other code shows the message whose
							// resource name is in the response's text field.
							if (code.equals("0")) {
								Intent returnIntent = new Intent();
                                // Hands back the CalendarDay received in onCreate as the result.
                                returnIntent.putExtra("result", selectDate);
								setResult(RESULT_OK,returnIntent);
								finish();
							} else {
								Utils.showAlert(this, getString(Utils.getStringIdentifier(this, jsonResponseObject.getString("text"))));
							}
						} catch (Exception e) {
							// Skips the alert when the activity is already closing.
							if (!isFinishing()) {
								HyperLog.i(TAG, "Exception:"+e.getMessage());
								Utils.showAlert(this, getString(Utils.getStringIdentifier(this, "WS_Service_Error")));
							}
						}
				},
				error-> {
					dialog.hide();
					if (!isFinishing()) {
						HyperLog.i(TAG, "VolleyError:resolveIncidence:"+error.getMessage());
						Utils.showAlert(this, getString(Utils.getStringIdentifier(this, "Volley_Error")));
					}
				}
		);

		// The shared queue runs the request asynchronously, so the method returns before either
		// callback fires.
		MySingleton.getInstance(this).addToRequestQueue(request);
	}


}
