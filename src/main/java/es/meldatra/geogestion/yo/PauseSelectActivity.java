/*
 * Lets the user choose a pause type and the time the pause ends, and returns both to the calling
 * activity. Checking a radio button sets the pause code and shows the free-text field only for
 * "other". The apply menu item sets a one-shot alarm to TimerExpiredReceiver at the chosen end
 * time, or cancels that alarm when the time has already passed today. It then finishes with the
 * pause code and the free text.
 */
package es.meldatra.geogestion.yo;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TimePicker;

import androidx.appcompat.app.AppCompatActivity;

import com.hypertrack.hyperlog.HyperLog;

import es.talbetro.mycompany.R;
import es.meldatra.geogestion.receiver.TimerExpiredReceiver;
import es.meldatra.geogestion.utils.Constants;
import es.meldatra.geogestion.utils.TypefaceSpan;
import es.meldatra.geogestion.utils.Utils;

import java.util.Calendar;

public class PauseSelectActivity extends AppCompatActivity {

	// TAG
	//----------------------------------------------------------------------------------------------------------------------
	private RadioGroup groupPausas;
	
	private static final String TAG = "PauseSelectActivity";
	private TimePicker pickerPause;
	private EditText other;
	/**
	 * Stays 0 until a radio button is checked; apply treats 0 as no pause selected.
	 */
	private int pause = 0;

	// onCreate
	//----------------------------------------------------------------------------------------------------------------------
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
	    setContentView(R.layout.activity_pause_reason);
	    
        SpannableString s = new SpannableString(getString(R.string.working_day));
        s.setSpan(new TypefaceSpan(this, "Telefonica-Regular.otf"), 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        getSupportActionBar().setIcon(new ColorDrawable(getResources().getColor(android.R.color.transparent)));
        getSupportActionBar().setTitle(s);
        other = (EditText) findViewById(R.id.other_pause);
        groupPausas = (RadioGroup)findViewById(R.id.pausas);
        groupPausas.setOnCheckedChangeListener((group, checkedId) -> {
        		// The text field is hidden on every change, and only the "other" branch shows it
        		// again.
        		other.setVisibility(View.GONE);
        	
		    	if (checkedId == R.id.coffee) {
		    		
		    		pause = Constants.COFFEE;
		    		
		    		
		    	} else if (checkedId == R.id.lunch) {
		    		
		    		pause = Constants.LUNCH;
		    	
		    	} else if (checkedId == R.id.doctor) {
		    		
		    		pause = Constants.DOCTOR;
		    		
		    	} else if (checkedId == R.id.other) {
		    		pause = Constants.OTHER;
		    		other.setVisibility(View.VISIBLE);
		    	}
		
    	});
        
        
        pickerPause = (TimePicker)findViewById(R.id.pickerPause);
        // Blocks focus on the picker's child fields, so its value is changed by the spinners
        // rather than typed.
        pickerPause.setDescendantFocusability(TimePicker.FOCUS_BLOCK_DESCENDANTS);
		pickerPause.setIs24HourView(true);
        
		Calendar calNow = Calendar.getInstance();
        	    
	    int hour = calNow.get(Calendar.HOUR_OF_DAY);
	    int minutes = calNow.get(Calendar.MINUTE);
	    // setHour and setMinute exist from API 23; older devices use the deprecated setCurrentHour
	    // and setCurrentMinute.
	    if (Build.VERSION.SDK_INT >= 23 ) {
		    pickerPause.setHour(hour);
		    pickerPause.setMinute(minutes);
	    }
	    else {
	    	pickerPause.setCurrentHour(hour);
	    	pickerPause.setCurrentMinute(minutes);
	    }
        
    }
    
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.apply_request, menu);
		return true;
	}
 
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	 
		
		if (item.getItemId() == R.id.apply_request) {
			if (pause != 0) {
			   
			    AlarmManager alarmMgr = (AlarmManager) getSystemService(ALARM_SERVICE);
			    int endHour = 0;
			    int endMinute = 0;
				pickerPause.clearFocus();
			    if (Build.VERSION.SDK_INT >= 23 ) {
				    endHour = pickerPause.getHour();
					endMinute = pickerPause.getMinute();
				}
				else {
					endHour = pickerPause.getCurrentHour();
					endMinute =  pickerPause.getCurrentMinute();
				}
			    // The alarm is today's date with the chosen hour and minute. Seconds and
			    // milliseconds are kept from the current time, and no day is added.
			    Calendar calAlarm = Calendar.getInstance();
			    calAlarm.set(Calendar.HOUR_OF_DAY, endHour );
			    calAlarm.set(Calendar.MINUTE, endMinute);
			    
			    // Schedule the end-of-pause reminder if the time is still ahead, otherwise cancel it
			    boolean check = calAlarm.getTime().after(Calendar.getInstance().getTime());
			    // For example, at 13:00 a picked 13:30 schedules a reminder at 13:30 today. At
			    // 13:45 the same pick is already past, so the reminder is cancelled instead.
			    if (check) {
				    long pauseAlarm = calAlarm.getTimeInMillis();
				    HyperLog.i(TAG,"pauseAlarm:" + (pauseAlarm / 1000));
				    Intent intentTimer = new Intent(this, TimerExpiredReceiver.class);
				    intentTimer.putExtra("type_alarm", "pause_notification");
					intentTimer.putExtra("pause_notification", getString(R.string.pause_text));
				    PendingIntent alarmIntent;
				    // Request code 101 with FLAG_CANCEL_CURRENT replaces any pending reminder
				    // created with the same receiver and code. FLAG_IMMUTABLE is applied only from
				    // API 23 on.
				    if (Build.VERSION.SDK_INT >= 23 )          
				        alarmIntent = PendingIntent.getBroadcast(this, 101, intentTimer, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
				    else        
				    	alarmIntent = PendingIntent.getBroadcast(this, 101, intentTimer, PendingIntent.FLAG_CANCEL_CURRENT );
				    // The one-shot RTC_WAKEUP alarm wakes the device to deliver the broadcast at
				    // the wall-clock time.
				    alarmMgr.set(AlarmManager.RTC_WAKEUP, pauseAlarm, alarmIntent);
			    }
			    else  {

			    	HyperLog.i(TAG,"pauseAlarm: quitar y si no hay???");
			        // This uses the same receiver and request code 101 as the scheduling branch,
			        // but without extras.
			        Intent intentTimer = new Intent(this, TimerExpiredReceiver.class);
				    PendingIntent alarmIntent;
				    if (Build.VERSION.SDK_INT >= 23 )          
				        alarmIntent = PendingIntent.getBroadcast(this, 101, intentTimer, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
				    else        
				    	alarmIntent = PendingIntent.getBroadcast(this, 101, intentTimer, PendingIntent.FLAG_CANCEL_CURRENT );
				    alarmMgr.cancel(alarmIntent);
				    alarmIntent.cancel();
			    	
			    }
			    
			    Intent data = new Intent();
		    	data.putExtra("pause_selected", pause);
		    	// The free text is returned even when the chosen pause is not "other" and the
		    	// field is hidden.
		    	data.putExtra("pause_text", other.getText().toString());
		    	setResult(RESULT_OK, data);
		    	finish();
			    
			}
			 
			else Utils.showAlert(this, getString(R.string.select_pause));
		}
	 
		return super.onOptionsItemSelected(item);
	}

}
