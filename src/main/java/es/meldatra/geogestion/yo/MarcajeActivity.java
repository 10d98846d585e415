/*
 * Runs the workday clock-in screen, where play starts a day, pause either pauses or resumes it,
 * and stop ends it. Each button passes the same series of gates before it posts a JSON operation
 * to the web service: location permission, GPS provider on, network, and a usable fix in
 * currentLocation. When voiceSign is set, a voice check is also required. Location callbacks from
 * LocationProvider fill currentLocation and usePosition, which the button handlers read. On a
 * success code "0", most calls rewrite preference flags such as play_running, pause, reportInicio,
 * pause_time and paused_time_sum. Buttons and chronometer are then redrawn from those flags
 * through setChrono, enableManual or disableManual. Sub-screens are launched for result, and
 * onActivityResult routes their answers back into the server calls.
 */
package es.meldatra.geogestion.yo;

import android.Manifest;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.app.NavUtils;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonObject;
import com.hypertrack.hyperlog.HyperLog;

import es.talbetro.mycompany.R;
import es.meldatra.geogestion.calendar.CalendarAdapter;
import es.meldatra.geogestion.location.HomeFragment;
import es.meldatra.geogestion.location.LocationJobIntentService;
import es.meldatra.geogestion.location.LocationProvider;
import es.meldatra.geogestion.receiver.TimerExpiredReceiver;
import es.meldatra.geogestion.utils.Constants;
import es.meldatra.geogestion.utils.TypefaceSpan;
import es.meldatra.geogestion.utils.Utils;
import es.meldatra.geogestion.utils.audio.AudioFactory;
import es.meldatra.geogestion.utils.audio.CheckVoxClient;
import es.meldatra.geogestion.ws.MySingleton;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * Implements LocationProvider.Callback, so the provider delivers fixes to handleNewLocation and
 * permission prompts to showAlert.
 */
public class MarcajeActivity extends AppCompatActivity implements LocationProvider.Callback {

	/**
	 * Request codes for startActivityForResult. selectActivity uses WD_ACTIVITY_REQUEST to change
	 * activity during a running day. selectOption uses WD_OPTION_REQUEST to choose how to start
	 * the day. pauseWD uses PAUSE_REQUEST for the pause picker. onActivityResult branches on these
	 * three values.
	 */
	public static final int WD_ACTIVITY_REQUEST = 8;
	public static final int WD_OPTION_REQUEST 	= 9;
	public static final int PAUSE_REQUEST 		= 10;
	/**
	 * Last fix accepted by handleNewLocation. onResume replaces it with an empty Location whose
	 * latitude is 0, and every sender treats latitude 0 as "no position yet".
	 */
	static Location currentLocation;
	/**
	 * Static views shared by setChrono and displayCalendar, assigned again on every onCreate.
	 */
	private static Chronometer chrono;
	private static TextView currentAct;
	final static String TAG = "MarcajeActivity";
	private ImageView play, pause, stop;
	private TextView codeTxt, recordingCountTxt;
	private View waitingSpinnerView;
	private LinearLayout calendarLayout;
	private LocationProvider mLocationProvider;
	private LocationManager locManager;
	private SharedPreferences sp;
	/**
	 * File paths returned by audio.stopRecording, in recording order; training and verification
	 * upload only the last entry. Only showRecordDialog clears the list.
	 */
	private List<String> tempAudioFilenames;
	private AudioFactory.Audio audio;
	/**
	 * Target workday length in milliseconds, recomputed on each chronometer tick from the
	 * workday_duration preference.
	 */
	private long duration = 0;
	/**
	 * Counts play and resume presses since the last reset. Once it exceeds 4, handleNewLocation
	 * accepts the next fix whatever its age or accuracy. It is reset in onCreate, onResume, playWD
	 * and on an accepted resume.
	 */
	private int numIntent = 0;
	/**
	 * Becomes true once a fix passes the freshness and accuracy test. Until then, play and resume
	 * show bad_accuracy instead of sending. onResume clears it.
	 */
	private boolean usePosition = false;

	/**
	 * Location updates are tied to the visible lifetime: started here, stopped in onStop.
	 */
	@Override
	public void onStart(){
		super.onStart();
		mLocationProvider.start();
	}

	@Override
	public void onStop(){
		super.onStop();
		mLocationProvider.stop();
	}

	/**
	 * Called by the provider when permission is lacking. It requests fine location with code 15
	 * only when the system would not show a rationale; otherwise it does nothing. The answer
	 * arrives in onRequestPermissionsResult.
	 */
	@Override
	public void showAlert() {
		HyperLog.i(TAG, "showAlert");
		if (!shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION))
			requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 15);
	}

	/**
	 * Code 15 is used by every location request in this screen, and a grant restarts the provider
	 * so fixes begin to arrive. The audio request code 5 only reaches the superclass.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);

		if (requestCode == 15 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			mLocationProvider.start();
		}
	}

	/**
	 * While no workday is running, a fix is kept only if it is fresh and accurate, or if the user
	 * has already pressed play or resume more than four times. While running, every fix overwrites
	 * currentLocation without the test, and usePosition is left as it is.
	 */
	@Override
	public void handleNewLocation(Location location) {
		HyperLog.e(TAG, "handleNewLocation:location:" + location.getLatitude());
		if (!Utils.getBooleanPrefs("play_running", false)) {
			HyperLog.i(TAG, "handleNewLocation:latitude: " + location.getLatitude() + " longitude: " + location.getLongitude() + " time:" + location.getTime() + " diff time:" + (System.currentTimeMillis() - location.getTime()));
			// The age is in milliseconds, divided by 1000 to give seconds. For example, a fix 400
			// s old with accuracy 10 and numIntent 2 is rejected and usePosition stays false. The
			// same fix after the fifth press (numIntent 5) is accepted.
			if (((System.currentTimeMillis() - location.getTime()) / 1000 < 300 && location.getAccuracy() < Utils.getIntegerCfg("loc_accuracy")) || numIntent > 4) {
				usePosition = true;
				currentLocation = location;
				HyperLog.e(TAG, "handleNewLocation:currentLocation: " + currentLocation);
			} else {
				HyperLog.e(TAG, "handleNewLocation:numIntent:" + numIntent);
			}
		}
		else {
			currentLocation = location;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		HyperLog.v(TAG, "onDestroy");
		if (mLocationProvider != null)
			mLocationProvider.stop();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_marcaje);

		// Applies the custom typeface span to the whole title string, from index 0 to its length.
		SpannableString s = new SpannableString(getString(R.string.working_day));
		s.setSpan(new TypefaceSpan(this, "Telefonica-Regular.otf"), 0, s.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

		getSupportActionBar().setTitle(s);
		getSupportActionBar().setIcon(new ColorDrawable(getResources().getColor(android.R.color.transparent)));
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setElevation(0);

		// Stores the application context globally; the click handlers pass it to the permission
		// checks.
		Constants.appContext = getApplicationContext();
		sp = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		mLocationProvider 	= new LocationProvider(this,this, true);
		locManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

		tempAudioFilenames = new ArrayList<>();
		// A single WAV recorder serves both the training and the verification dialogs.
		audio = AudioFactory.create(getApplicationContext(), AudioFactory.EAudioFormat.AUDIO_WAV);
		waitingSpinnerView = findViewById(R.id.waitingSpinner);

		// With voiceSign on, the training button is shown. Training must succeed, which sets the
		// training preference, before play or stop may use voice verification.
		if (Utils.getBooleanPrefs("voiceSign", false)) {
			findViewById(R.id.btnTraining).setVisibility(View.VISIBLE);
			findViewById(R.id.btnTraining).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					btn_training();
				}
			});
		} else {
			findViewById(R.id.btnTraining).setVisibility(View.GONE);
		}

		chrono = (Chronometer) findViewById(R.id.chrono);
		play   = (ImageView) findViewById(R.id.play);
		pause  = (ImageView) findViewById(R.id.pause);
		stop   = (ImageView) findViewById(R.id.stop);
		calendarLayout = (LinearLayout)findViewById(R.id.calendar);
		currentAct = (TextView) findViewById(R.id.activity);
		// Fresh counters on creation, so an earlier screen's press count cannot waive the accuracy
		// test.
		numIntent = 0;
		usePosition = false;

		// Utils.setLocation is the fallback used throughout whenever GPS is off or no usable
		// position is held.
		Utils.setLocation(this);
		
		// Play gates run in this order: permission, GPS, 15 minutes since stopTime, begin hour
		// under strictSign, network, accepted fix, then either a confirm dialog or a voice check.
		// For example, a stop 10 minutes ago gives dateDiff 600000, which is not above 900000, so
		// minimum_time is shown. A stopTime of 0 passes at once.
		play.setOnClickListener( v -> {
			HyperLog.i(TAG, "PLAY");

			long dateDiff = System.currentTimeMillis() - Utils.getLongPrefs("stopTime", 0);

			if (ContextCompat.checkSelfPermission(Constants.appContext, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
				if (locManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
					if (dateDiff > 15 * 60 * 1000) {
						// This reduces to: strictSign off, or the configured begin hour already
						// reached. A false result shows no_begin_hour with the stored hour.
						if (!Utils.getBooleanPrefs("strictSign", false) || (Utils.getBooleanPrefs("strictSign", false) && checkWorkingBegintHour())) {
							if (Utils.isNetworkAvailable(this)) {
								// The press is counted before usePosition is tested. Repeated
								// presses with poor fixes therefore eventually let
								// handleNewLocation accept any fix.
								numIntent++;
								HyperLog.i(TAG, "PLAY: numIntent:" + numIntent);
								if (usePosition) {
									if (!Utils.getBooleanPrefs("voiceSign", false)) {
										// Latitude 0 means the empty Location seeded by onResume
										// is still in place, so a new position is requested
										// instead of starting.
										if (currentLocation != null && currentLocation.getLatitude() != 0) {
											AlertDialog.Builder alert = new AlertDialog.Builder(this);
											alert.setPositiveButton(R.string.ok, (dialog, which) -> {
												playWD();
											});
											alert.setNegativeButton(R.string.cancel, (dialog, which) -> {
											});
											alert.setMessage(getString(R.string.working_day_start));
											alert.create().show();
										} else {
											Utils.setLocation(this);
										}
									} else {
										if (currentLocation != null && currentLocation.getLatitude() != 0) {
											// On the voice path, a successful verification later
											// calls playWD from VerificationTask.onPostExecute.
											if (Utils.getBooleanPrefs("training", false)) {
												btn_verification("play");
											} else {
												Utils.showAlert(this, getString(R.string.training_required));
											}
										} else {
											Utils.setLocation(this);
										}
									}
								} else {
									HyperLog.i(TAG, "PLAY: Mala precisión");
									Utils.showAlert(this, getString(R.string.bad_accuracy));
								}
							} else {
								AlertDialog.Builder alert = new AlertDialog.Builder(this);
								alert.setPositiveButton(R.string.ok, (dialog, which) -> {
								});
								alert.setMessage(getString(R.string.no_internet));
								alert.create().show();
							}
						} else {
							Utils.showAlert(this, getString(R.string.no_begin_hour) + " " + Utils.getStringPrefs("workingBeginHour", null));
						}
					} else {
						Utils.showAlert(this, getString(R.string.minimum_time));
					}
				} else {
					HyperLog.i(TAG, "PLAY: NO localizacion");
					Utils.setLocation(this);
				}
			} else {
				if (Build.VERSION.SDK_INT >= 23) {
					// If the user already refused once, a settings alert explains the need;
					// otherwise fine and coarse location are requested with code 15. API 31 and up
					// get a separate message string.
					if (shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION)) {
						if (Build.VERSION.SDK_INT >= 31)
							Utils.showSettingsAlert(this,getString(R.string.no_location_play_fine));
						else
							Utils.showSettingsAlert(this, getString(R.string.no_location_play));
					}
					else {
						requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, 15);
					}
				}
			}
		});

		pause.setOnClickListener( v -> pauseWD());

		stop.setOnClickListener( v -> stopWD());

		// Seeds the pause flag on the first run when the default preferences lack the key.
		if(!sp.contains("pause")) {
			Utils.setBooleanPrefs("pause", false);
		}

		//Display the current state of the chronometer and disable/enable buttons accordingly

		displayCalendar(Utils.getBooleanPrefs("absent", false));

		// When the StopAutomatic flag is set, resetFichaje redraws the idle state and clears the
		// flag, so this happens once per setting.
		if (Utils.getBooleanPrefs("StopAutomatic", false))
			resetFichaje();

		//Set calendar
		if (Utils.getBooleanPrefs("calendar", false)) {
			// The calendar preference reveals a week/month/year pager.
			calendarLayout.setVisibility(View.VISIBLE);

			TabLayout tabLayout = (TabLayout)findViewById(R.id.tab_layout);
			tabLayout.addTab(tabLayout.newTab().setText(getString(R.string.week)));
			tabLayout.addTab(tabLayout.newTab().setText(getString(R.string.month)));
			tabLayout.addTab(tabLayout.newTab().setText(getString(R.string.year)));
			tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);

			final ViewPager viewPager = (ViewPager)findViewById(R.id.pager);
			// The adapter is given the tab count (3). A page change moves the tab through the
			// page-change listener, and a tab selection moves the pager, so the two stay in step.
			final CalendarAdapter adapter = new CalendarAdapter(getSupportFragmentManager(), tabLayout.getTabCount());
			viewPager.setAdapter(adapter);
			viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
			tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {

				@Override
				public void onTabSelected(TabLayout.Tab tab) {
					viewPager.setCurrentItem(tab.getPosition());
				}

				@Override
				public void onTabUnselected(TabLayout.Tab tab) {
				}

				@Override
				public void onTabReselected(TabLayout.Tab tab) {
				}

			});
		}
	}
	
	/**
	 * The operative profile starts at once with the current fix and an empty option and text.
	 * Other profiles first choose an option in OptionsLocationActivity, and the start is sent from
	 * onActivityResult. The press counter is cleared either way.
	 */
	private void playWD() {
		HyperLog.e(TAG, "playWD:currentLocation: " + currentLocation);
		if (Utils.getStringPrefs("appProfile", "").equals("operative"))
			workdayStart(sp.getString("license", null), sp.getString(Constants.DEVICE_ID, null), currentLocation, "", "");
		else
			selectOption(currentLocation);

		numIntent = 0;
	}

	/**
	 * Reached only after a successful voice verification for any action other than play. It sends
	 * the stop with no confirmation dialog and no absence text.
	 */
	private void stopWDD() {
		HyperLog.e(TAG, "stopWDD");
		workdayStop(sp.getString("license", null), sp.getString(Constants.DEVICE_ID, null), currentLocation, "");
	}

	/**
	 * One button both pauses and resumes, chosen by play_running. Running opens the pause picker,
	 * provided a fix is held. Not running means paused, because enableManual enables this button
	 * otherwise only while running, so the day is resumed.
	 */
	private void pauseWD() {
		HyperLog.i(TAG, "PAUSE_CLICK");

		if (ContextCompat.checkSelfPermission(Constants.appContext, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
			if (locManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
				HyperLog.i(TAG, "PAUSE: localización Activada");
				if (sp.getBoolean("play_running", false)) {
					HyperLog.i(TAG, "PAUSE");

					if (currentLocation != null && currentLocation.getLatitude() != 0) {
						Intent pause = new Intent(MarcajeActivity.this, PauseSelectActivity.class);
						startActivityForResult(pause, PAUSE_REQUEST);
					} else {
						HyperLog.i(TAG, "PAUSE: No tiene posición");
						Utils.showAlert(this, getString(R.string.no_position));
					}
				} else {
					HyperLog.i(TAG, "RESUME");

					if (Utils.isNetworkAvailable(this)) {
						if (currentLocation != null && currentLocation.getLatitude() != 0) {
							// Resume uses the same counter and usePosition test as play, but
							// clears the counter only when the resume is actually sent.
							numIntent++;
							HyperLog.i(TAG, "RESUME: numIntent:" + numIntent);
							if (usePosition) {
								numIntent = 0;
								workdayResume(sp.getString("license", null), sp.getString(Constants.DEVICE_ID, null), currentLocation);
							} else {
								HyperLog.i(TAG, "RESUME: Mala precisión");
								Utils.showAlert(this, getString(R.string.bad_accuracy));
							}
						} else {
							HyperLog.i(TAG, "RESUME: No tiene posición");
							Utils.showAlert(this, getString(R.string.no_position));
						}
					} else {
						AlertDialog.Builder alert = new AlertDialog.Builder(this);
						alert.setPositiveButton(R.string.ok, (dialog, which) -> {
						});
						alert.setMessage(getString(R.string.no_internet));
						alert.create().show();
					}
				}
			} else {
				HyperLog.i(TAG, "PAUSE_CLICK: NO localización");
				Utils.setLocation(this);
			}
		} else {
			if (Build.VERSION.SDK_INT >= 23) {
				if (shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION)) {
					if (sp.getBoolean("play_running", false)) {
						if (Build.VERSION.SDK_INT >= 31)
							Utils.showSettingsAlert(this, getString(R.string.no_location_pause_fine));
						else
							Utils.showSettingsAlert(this, getString(R.string.no_location_pause));
					} else {
						if (Build.VERSION.SDK_INT >= 31)
							Utils.showSettingsAlert(this, getString(R.string.no_location_resume_fine));
						else
							Utils.showSettingsAlert(this, getString(R.string.no_location_resume));
					}
				} else {
					requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, 15);
				}
			}
		}
	}

	/**
	 * Without voice sign, the position is checked when the user confirms, not before the dialog. A
	 * fix that arrives while the dialog is open is therefore still used.
	 */
	private void stopWD() {
		if (ContextCompat.checkSelfPermission(Constants.appContext, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
			if (locManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
				if (Utils.isNetworkAvailable(this)) {
					if (!Utils.getBooleanPrefs("voiceSign", false)) {
						AlertDialog.Builder alert = new AlertDialog.Builder(this);
						alert.setPositiveButton(R.string.ok, (dialog, which) -> {
							if (currentLocation != null && currentLocation.getLatitude() != 0)
								workdayStop(sp.getString("license", null), sp.getString(Constants.DEVICE_ID, null), currentLocation, "");
							else
								Utils.showAlert(this, getString(R.string.no_position));
						});
						alert.setNegativeButton(R.string.cancel, (dialog, which) -> {
						});
						alert.setMessage(getString(R.string.working_day_stop));
						alert.create().show();
					} else {
						// On the voice path, training must have succeeded. verification("stop")
						// then leads to stopWDD.
						if(currentLocation != null && currentLocation.getLatitude() != 0) {
							if(Utils.getBooleanPrefs("training", false))
								btn_verification("stop");
							else
								Utils.showAlert(this, getString(R.string.training_required));
						} else {
							Utils.setLocation(this);
						}
					}
				} else {
					AlertDialog.Builder alert = new AlertDialog.Builder(this);
					alert.setPositiveButton(R.string.ok, (dialog, which) -> {
					});
					alert.setMessage(getString(R.string.no_internet));
					alert.create().show();
				}
			} else {
				Utils.setLocation(this);
			}
		} else {
			if (Build.VERSION.SDK_INT >= 23) { 
				if (shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION)) {
					if (Build.VERSION.SDK_INT >= 31)
						Utils.showSettingsAlert(this, getString(R.string.no_location_stop_fine));
					else
						Utils.showSettingsAlert(this, getString(R.string.no_location_stop));
				} else {
					requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, 15);
				}
			}
		}
	}
	
	/**
	 * Every return to the foreground drops the previous fix and its approval. Play and resume then
	 * need a fresh fix through handleNewLocation, and latitude 0 marks the gap.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		HyperLog.i(TAG, "onResume");

		numIntent = 0;
		usePosition = false;
		currentLocation = new Location("current");
		Utils.setLocation(this);
	}

	/**
	 * Derives the buttons from the flags. Running means play off, pause and stop on. Paused means
	 * play off, pause showing the pause-on icon, stop on. Idle means only play on, with the
	 * activity label cleared. The chronometer is always redrawn afterwards.
	 */
	private void enableManual() {
		if (sp.getBoolean("play_running", false)) {
			//esta desactivado el play
			play.setBackgroundResource(R.drawable.play_disabled);
			play.setEnabled(false);
			//se activa el pause
			pause.setBackgroundResource(R.drawable.pause_selector);
			pause.setEnabled(true);
			//se activa el stop
			stop.setBackgroundResource(R.drawable.stop_selector);
			stop.setEnabled(true);
		}
		else {
			//se activa el play
			play.setBackgroundResource(R.drawable.play_selector);
			play.setEnabled(true);
			//se desactiva el pause
			pause.setBackgroundResource(R.drawable.pause_disabled);
			pause.setEnabled(false);
			//se desactiva el stop
			stop.setBackgroundResource(R.drawable.stop_disabled);
			stop.setEnabled(false);
			
			//Jornada en pausa
			if (sp.getBoolean("pause", false)) {
				HyperLog.i(TAG, "KEY_PAUSE:TRUE");
				//se desactiva el play
				play.setBackgroundResource(R.drawable.play_disabled);
				play.setEnabled(false);
				//se activa el pause con el icono de pausa
				pause.setBackgroundResource(R.drawable.icon_pause_on);
				pause.setEnabled(true);
				//se activa el stop
				stop.setBackgroundResource(R.drawable.stop_selector);
				stop.setEnabled(true);
			}
			else {
				currentAct.setText("");
			}
		}
		setChrono();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_marcaje, menu);
		return true;
	}

	/**
	 * The menu entry has three states. Idle and not paused: either offer to clear an absence, or
	 * explain why nothing can be changed (absence stamped today → workday_tomorrow, otherwise
	 * start the day first). Running: open selectActivity. Paused: refuse with not_change_activity.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {
			case R.id.select_activity:
				if (!(sp.getBoolean("play_running", false)) && !sp.getBoolean("pause", false)) {
					//Es ausente
					if (Utils.getBooleanPrefs("absent", false)) {
						AlertDialog.Builder alert = new AlertDialog.Builder(this);
						alert.setPositiveButton(R.string.ok, (dialog, which) -> {
							if (Utils.isNetworkAvailable(this))
								setAbsent(sp.getString("license", null), sp.getString(Constants.DEVICE_ID, null), false, "");
							else
								Utils.showAlert(this, getString(R.string.no_internet));
						});
						alert.setNegativeButton(R.string.cancel, (dialog, which) -> {
						});
						alert.setMessage(getString(R.string.absent_alert));
						alert.create().show();
					}
					else {
						if (sp.getLong("absent_ts", 0) != 0 && !HomeFragment.isDifferentDay(sp.getLong("absent_ts", 0)))
							Utils.showAlert(this, getString(R.string.workday_tomorrow));
						else
							Utils.showAlert(this, getString(R.string.working_day_start_alert));
					}
				} else if (!sp.getBoolean("pause", false))
					selectActivity(currentLocation);
				else
					Utils.showAlert(this, getString(R.string.not_change_activity));
				break;
			// Up navigation is consumed here; the activity item breaks out and also reaches the
			// superclass.
			case android.R.id.home:
				NavUtils.navigateUpFromSameTask(this);
				return true;
			default:
				break;
		}
		return super.onOptionsItemSelected(item);
	}
	
	/**
	 * Compares only time of day, both sides built as hour:minute strings through Utils.parseDate.
	 * When parseDate maps both to the same day, a begin hour of 08:30 gives false at 8:29 and true
	 * at 8:30, through the equals branch. A missing begin hour gives false.
	 */
	private boolean checkWorkingBegintHour() {
		Date workingTime = Utils.parseDate(Utils.getStringPrefs("workingBeginHour", null));
		Calendar cal = Calendar.getInstance();
		Date currentTime = Utils.parseDate(cal.get(Calendar.HOUR_OF_DAY) + ":" + cal.get(Calendar.MINUTE));
		if (workingTime != null && (workingTime.before(currentTime) || workingTime.equals(currentTime)))
			return true;
		else
			return false;
	}
	
	/**
	 * No stored office (office_lat 0) sends the fix to the options screen. Otherwise the distance
	 * from the office decides. Above 250, the fix is passed as workday_location. Within 250, only
	 * an office flag is passed. For example, a distance of 300 passes the fix and 100 passes
	 * office=true.
	 */
	private void selectOption(Location cl) {
		if (cl != null && cl.getLatitude() != 0) {
			if(sp.getFloat("office_lat", 0) != 0) {
				float distance = Utils.distance(cl.getLatitude(), cl.getLongitude(), sp.getFloat("office_lat", 0), sp.getFloat("office_long", 0));
				if(distance > 250) {
					Intent intent = new Intent(MarcajeActivity.this, OptionsLocationActivity.class);
					Bundle b = new Bundle();
					b.putParcelable("workday_location", cl);
					intent.putExtras(b);
					startActivityForResult(intent, WD_OPTION_REQUEST);
				}
				else {
					Intent intent = new Intent(MarcajeActivity.this, OptionsLocationActivity.class);
					Bundle b = new Bundle();
					b.putBoolean("office", true);
					intent.putExtras(b);
					startActivityForResult(intent, WD_OPTION_REQUEST);
				}
			}
			else {
				Intent intent = new Intent(MarcajeActivity.this, OptionsLocationActivity.class);
				Bundle b = new Bundle();
				b.putParcelable("workday_location", cl);
				intent.putExtras(b);
				startActivityForResult(intent, WD_OPTION_REQUEST);
			}
		}
		else {
			Utils.setLocation(this);
		}
	}

	/**
	 * This mirrors selectOption but returns WD_ACTIVITY_REQUEST. It first handles absence: an
	 * active absence offers to clear it, and an absence stamped today blocks with
	 * workday_tomorrow. An older absence stamp is zeroed before continuing.
	 */
	private void selectActivity(Location cl) {
		//Es ausente
		if (Utils.getBooleanPrefs("absent", false)) {
			AlertDialog.Builder alert = new AlertDialog.Builder(this);
			alert.setPositiveButton(R.string.ok, (dialog, which) -> {
				if (Utils.isNetworkAvailable(this))
					setAbsent(sp.getString("license", null), sp.getString(Constants.DEVICE_ID, null), false, "");
				else
					Utils.showAlert(this, getString(R.string.no_internet));
			});
			alert.setNegativeButton(R.string.cancel, (dialog, which) -> {
			});
			alert.setMessage(getString(R.string.absent_alert));
			alert.create().show();
		}
		else {
			if (sp.getLong("absent_ts", 0) != 0 && !HomeFragment.isDifferentDay(Utils.getLongPrefs("absent_ts", 0)))
				Utils.showAlert(this, getString(R.string.workday_tomorrow));
			else {
				Utils.setLongPrefs("absent_ts",0);
				Utils.setLocation(this);
				if (ContextCompat.checkSelfPermission(Constants.appContext, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
					if (locManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
						if (cl != null && cl.getLatitude() != 0) {
							if (sp.getFloat("office_lat", 0) != 0) {
								float distance = Utils.distance(cl.getLatitude(), cl.getLongitude(), sp.getFloat("office_lat", 0), sp.getFloat("office_long", 0));
								if (distance > 250) {
									Intent intent = new Intent(MarcajeActivity.this, OptionsLocationActivity.class);
									Bundle b = new Bundle();
									b.putParcelable("workday_location", cl);
									intent.putExtras(b);
									startActivityForResult(intent, WD_ACTIVITY_REQUEST);
								} else {
									Intent intent = new Intent(MarcajeActivity.this, OptionsLocationActivity.class);
									Bundle b = new Bundle();
									b.putBoolean("office", true);
									intent.putExtras(b);
									startActivityForResult(intent, WD_ACTIVITY_REQUEST);
								}
							} else {
								Intent intent = new Intent(MarcajeActivity.this, OptionsLocationActivity.class);
								Bundle b = new Bundle();
								b.putParcelable("workday_location", cl);
								intent.putExtras(b);
								startActivityForResult(intent, WD_ACTIVITY_REQUEST);
							}
						} else {
							Utils.setLocation(this);
						}
					}
				}
				else {
					if (Build.VERSION.SDK_INT >= 23) {
						if (shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION))
							Utils.showSettingsAlert(this, getString(R.string.no_location_activity));
						else
							requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 15);
					}
				}
			}
		}
	}
	/************************************************************************************
     *  PAUSE/RESUME WORKDAY
     ************************************************************************************/
	public void workdayPause(final String serial, final String imei, final Location location, final int option, final String text) {
		// Sends the pause with the picker's option as reason, and text only when it is non-empty.
		// All six server calls share one pattern. Each shows a progress dialog and posts JSON to
		// the URL_WS preference (with a built-in default) through the shared queue. Code "0" means
		// success; any other code's text field is a string resource name, which is looked up and
		// shown.
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("op", "workdayPause");
		params.put("serial", serial);
		params.put("imei", imei);

		params.put("latitude", location.getLatitude());
		params.put("longitude", location.getLongitude());
		params.put("reason", option);
		if(!text.equalsIgnoreCase(""))
			params.put("text", text);
		params.put("km", Utils.getIntegerCfg("Gpskm"));

		HyperLog.i(TAG, "parametros:" + params);

		final ProgressDialog pDialog = new ProgressDialog(MarcajeActivity.this);
		pDialog.setMessage(getString(R.string.wait));
		pDialog.show();

		JsonObjectRequest req = new JsonObjectRequest(Request.Method.POST, Utils.getStringPrefs("URL_WS", "https://mobile.example:8007") + "/mobileController.m2m", new JSONObject(params),
		new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				pDialog.hide();
				String code = null;
				String msg = null;

				try {
					HyperLog.i(TAG, "response:" + response);

					code = response.getString("code");

					if(code.equals("0")) {
						HyperLog.i("WD", "PAUSE");
						if (location != null) {
							Utils.managePosition(MarcajeActivity.this, location);
						}
						Utils.checkSettings(MarcajeActivity.this);

						// The flags must be written before setChrono, because setChrono reads
						// them. With pause true and play_running false, the chronometer is frozen
						// at the pause moment. pause_time_text keeps the formatted time for later
						// display.
						Utils.setBooleanPrefs("pause", true);
						Utils.setBooleanPrefs("report", false);
						Utils.setLongPrefs("pause_time", new Date().getTime());
						Utils.setBooleanPrefs("play_running", false);

						sp.edit().putString("pause_time_text", DateUtils.formatDateTime(MarcajeActivity.this, new Date().getTime(), DateUtils.FORMAT_SHOW_TIME)).apply();
						setChrono();
						pause.setBackgroundResource(R.drawable.icon_pause_on);

						// From API 26, activity detection is unregistered and geofence removal is
						// queued at once when a stop fence key exists. Earlier versions only
						// record a removeGeofence flag.
						if (Build.VERSION.SDK_INT >= 26) {
							HyperLog.i(TAG, "workdayPause:unregisterDetectedActivityFence + removeGeoFence");
							Utils.unregisterDetectedActivityFence(getApplicationContext());
							if (Utils.getStringPrefs("stop_fence_key", null) != null) {
								Intent intent = new Intent();
								intent.setAction("removeGeofence");
								LocationJobIntentService.enqueueWork(getApplicationContext(), intent);
							}
						}
						else {
							if (Utils.getStringPrefs("stop_fence_key", null) != null)
								Utils.setBooleanPrefs("removeGeofence", true);
						}

						// With crm on, statistics are refreshed for the licence and device;
						// otherwise the cached arrStats string is emptied.
						if (Utils.getBooleanPrefs("crm", false))
							Utils.getStats(sp.getString("license", null), sp.getString(Constants.DEVICE_ID, null));
						else
							Utils.setStringPrefs("arrStats", "");
					}
					else {
						msg = getString(Utils.getStringIdentifier(getApplicationContext(), response.getString("text")));
						Utils.showAlert(MarcajeActivity.this, msg);
					}
				} catch (Exception e) {
					// Parsing failures show the generic service error unless the screen is already
					// closing, so no dialog is attached to a finishing activity.
					if(!isFinishing()) {
						HyperLog.e(TAG, "Exception:workdayPause:" + e.getMessage());
						msg = getString(Utils.getStringIdentifier(getApplicationContext(), "WS_Service_Error"));
						Utils.showAlert(MarcajeActivity.this, msg);
					}
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				pDialog.hide();
				String msg = null;
				if(!isFinishing()) {
					HyperLog.e(TAG, "VolleyError:workdayPause" + error.getMessage());
					msg = getString(Utils.getStringIdentifier(getApplicationContext(), "Volley_Error"));
					Utils.showAlert(MarcajeActivity.this, msg);
				}
			}
		});
		MySingleton.getInstance(getApplicationContext()).addToRequestQueue(req);
	}

	/**
	 * Sends the resume with the current fix. On success it adds the paused span to paused_time_sum
	 * and clears pause_time, so setChrono excludes the pause from the worked time.
	 */
	public void workdayResume(final String serial, final String imei, final Location location) {

		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("op", "workdayResume");
		params.put("serial", serial);
		params.put("imei", imei);
		params.put("latitude", location.getLatitude());
		params.put("longitude", location.getLongitude());
		params.put("km", Utils.getIntegerCfg("Gpskm"));

		HyperLog.i(TAG, "parametros:" + params);

		final ProgressDialog pDialog = new ProgressDialog(MarcajeActivity.this);
		pDialog.setMessage(getString(R.string.wait));
		pDialog.show();
		JsonObjectRequest req = new JsonObjectRequest(Request.Method.POST, Utils.getStringPrefs("URL_WS", "https://mobile.example:8007") + "/mobileController.m2m", new JSONObject(params),
		new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				pDialog.hide();

				String code = null;
				String msg = null;
				try {
					// Read inside the response callback, so current_time is the moment the reply
					// arrives and network delay counts as paused time.
					long paused_time_sum = Utils.getLongPrefs("paused_time_sum", 0);
					long pause_time = Utils.getLongPrefs("pause_time", 0);
					long workday_start_time = Utils.getLongPrefs("reportInicio", 0);
					long current_time = new Date().getTime();

					code = response.getString("code");

					HyperLog.i(TAG, "response:" + response);

					if(code.equals("0")) {
						HyperLog.i("WD", "RESUME");

						sp.edit().remove("latitude").commit();

						if (location != null)
							Utils.managePosition(MarcajeActivity.this, location);

						// For example, paused at 10:00 and resumed at 10:20 with 15 minutes
						// already summed: 900000 + 1200000 gives 2100000 ms, which is 35 minutes.
						paused_time_sum += (current_time - pause_time);

						Utils.setLongPrefs("paused_time_sum", paused_time_sum);
						Utils.setLongPrefs("pause_time", 0);
						Utils.setBooleanPrefs("pause", false);
						Utils.setBooleanPrefs("report", true);
						Utils.setBooleanPrefs("play_running", true);

						setChrono();
						pause.setBackgroundResource(R.drawable.icon_pause_off);

						if (Build.VERSION.SDK_INT >= 26) {
							HyperLog.i(TAG, "workdayResume:registerDetectedActivityFence");
							Utils.registerDetectedActivityFence(MarcajeActivity.this);
						}

						// FLAG_NO_CREATE returns null when no matching PendingIntent exists. A
						// match needs the same request code 101 and an equivalent
						// TimerExpiredReceiver intent. FLAG_IMMUTABLE is added from API 23.
						boolean alarmUp = (PendingIntent.getBroadcast(MarcajeActivity.this, 101, new Intent(MarcajeActivity.this, TimerExpiredReceiver.class), Build.VERSION.SDK_INT >= 23 ? PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_NO_CREATE : PendingIntent.FLAG_NO_CREATE) != null);
						HyperLog.v(TAG, "workdayResume: alarm is "+(alarmUp?"":"not")+" working...");

						if (alarmUp) {
							AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
							// Cancelling both the AlarmManager entry and the PendingIntent itself
							// means the next FLAG_NO_CREATE lookup finds nothing.
							PendingIntent alarmIntent = PendingIntent.getBroadcast(MarcajeActivity.this, 101, new Intent(MarcajeActivity.this, TimerExpiredReceiver.class), Build.VERSION.SDK_INT >= 23 ? PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE : PendingIntent.FLAG_CANCEL_CURRENT);
							alarmManager.cancel(alarmIntent);
							alarmIntent.cancel();
						}
					}
					else {
						msg = getString(Utils.getStringIdentifier(MarcajeActivity.this, response.getString("text")));
						Utils.showAlert(MarcajeActivity.this, msg);
					}
				} catch (Exception e) {
					if(!isFinishing()) {
						HyperLog.e(TAG, "Exception:workdayResume:" + e.getMessage());
						msg = getString(Utils.getStringIdentifier(MarcajeActivity.this.getApplicationContext(), "WS_Service_Error"));
						Utils.showAlert(MarcajeActivity.this, msg);
					}
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				pDialog.hide();
				String msg = null;

				if(!isFinishing()) {
					HyperLog.e(TAG, "VolleyError:workdayResume" + error.getMessage());
					msg = getString(Utils.getStringIdentifier(getApplicationContext(), "Volley_Error"));
					Utils.showAlert(MarcajeActivity.this, msg);
				}
			}
		});
		MySingleton.getInstance(getApplicationContext()).addToRequestQueue(req);
	}

	/************************************************************************************
	 *  START/STOP WORKDAY
	 ************************************************************************************/
	public void workdayStart(final String serial, final String imei, final Location location, final String option, final String text) {

		// wdp carries the chosen option as id, plus text only for trip with non-empty text. If
		// building it throws, the error is logged and the request goes out without wdp.
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("op", "workdayStart");
		params.put("serial", serial);
		params.put("imei", imei);
		params.put("latitude", location.getLatitude());
		params.put("longitude", location.getLongitude());
		params.put("km", Utils.getIntegerCfg("Gpskm"));

		try {
			JSONObject wk_option = new JSONObject();
			wk_option.put("id", option);
			if (option.equals("trip") && !text.equals(""))
				wk_option.put("text", text);
			params.put("wdp", wk_option);
		}
		catch (Exception e) {
			HyperLog.e(TAG, "workdayStart:wk_option:" + e.getMessage());
		}

		HyperLog.i(TAG, "parametros:" + params);

		final ProgressDialog pDialog = new ProgressDialog(MarcajeActivity.this);
		pDialog.setMessage(getString(R.string.wait));
		pDialog.show();
		JsonObjectRequest req = new JsonObjectRequest(Request.Method.POST, Utils.getStringPrefs("URL_WS", "https://mobile.example:8007") + "/mobileController.m2m", new JSONObject(params),
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						pDialog.hide();
						String code = null;
						String msg = null;

						try {
							HyperLog.i(TAG, "response:" + response);
							code = response.getString("code");

							// Success restarts the day's clock. reportInicio becomes now;
							// pause_time, paused_time_sum, reportFin and stopTime become 0; and a
							// zero stopTime keeps the 15-minute gate open for later. absent_ts is
							// also zeroed, so displayCalendar no longer blocks the buttons.
							if(code != null && code.equals("0")) {
								sp.edit().remove("latitude").commit();

								if (location != null)
									Utils.managePosition(MarcajeActivity.this, location);

								Utils.checkSettings(MarcajeActivity.this);

								Utils.setBooleanPrefs("report", true);
								Utils.setLongPrefs("reportInicio", new Date().getTime());
								Utils.setBooleanPrefs("play_running", true);
								Utils.setLongPrefs("pause_time", 0);
								Utils.setLongPrefs("paused_time_sum", 0);
								Utils.setLongPrefs("reportFin", 0);
								Utils.setLongPrefs("stopTime", 0);
								Utils.setLongPrefs("absent_ts",0);

								setChrono();
								Utils.setStringPrefs("current_activity", option);

								play.setBackgroundResource(R.drawable.play_disabled);
								play.setEnabled(false);
								pause.setBackgroundResource(R.drawable.pause_selector);
								pause.setEnabled(true);
								stop.setBackgroundResource(R.drawable.stop_selector);
								stop.setEnabled(true);

								// From API 26, activity detection is registered for the running
								// day. Pause, resetManual and disableManual unregister it again.
								if (Build.VERSION.SDK_INT >= 26) {
									HyperLog.i(TAG, "workdayStart:registerDetectedActivityFence");
									Utils.registerDetectedActivityFence(getApplicationContext());
								}

								if (Utils.getBooleanPrefs("crm", false))
									Utils.getStats(sp.getString("license", null), sp.getString(Constants.DEVICE_ID, null));
								else
									Utils.setStringPrefs("arrStats", "");
							}
							else {
								msg = getString(Utils.getStringIdentifier(getApplicationContext(), response.getString("text")));
								Utils.showAlert(MarcajeActivity.this, msg);
							}

						} catch (Exception e) {
							if(!isFinishing()) {
								HyperLog.e(TAG, "Exception:workdayStart:" + e.getMessage());
								msg = getString(Utils.getStringIdentifier(MarcajeActivity.this.getApplicationContext(), "WS_Service_Error"));
								Utils.showAlert(MarcajeActivity.this, msg);
							}
						}
					}
				}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				pDialog.hide();
				String msg = null;
				if(!isFinishing()) {
					HyperLog.e(TAG, "VolleyError:workdayStart:" + error.getMessage());
					msg = getString(Utils.getStringIdentifier(getApplicationContext(), "Volley_Error"));
					Utils.showAlert(MarcajeActivity.this, msg);
				}
			}
		});
		MySingleton.getInstance(getApplicationContext()).addToRequestQueue(req);
	}

	/**
	 * Sends the stop with the given fix. A non-empty textAbsence chains a setAbsent(true) after
	 * success, which is how the absent choice during a running day ends it.
	 */
	public void workdayStop(final String serial, final String imei, final Location location, final String textAbsence) {

		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("op", "workdayStop");
		params.put("imei", imei);
		params.put("serial", serial);
		params.put("latitude", location.getLatitude());
		params.put("longitude", location.getLongitude());
		params.put("km", Utils.getIntegerCfg("Gpskm"));

		HyperLog.i(TAG, "parametros:" + params);
		
		final ProgressDialog pDialog = new ProgressDialog(MarcajeActivity.this);
		pDialog.setMessage(getString(R.string.wait));
		pDialog.show();
		JsonObjectRequest req = new JsonObjectRequest(Request.Method.POST, Utils.getStringPrefs("URL_WS", "https://mobile.example:8007") + "/mobileController.m2m", new JSONObject(params),
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						pDialog.hide();

				        String code = null;
				        String msg = null;

				        try {
				        	HyperLog.i(TAG, "response:" + response);
					        code = response.getString("code");

					        if(code != null && code.equals("0")) {
					        	HyperLog.i("WD", "STOP");

								if (location != null)
									Utils.managePosition(MarcajeActivity.this, location);

								// Local state is closed only for flexible workdays. Otherwise only
								// positions, stats and the chained absence follow the reply.
								if (Utils.getBooleanPrefs("flexible", false)) {

									// stopTime starts the 15-minute lockout checked by the play
									// handler. reportFin ends the day at the pause moment when
									// stopped while paused, else now. For example, paused at 17:00
									// and stopped at 17:40 gives reportFin 17:00.
									Utils.setLongPrefs("stopTime", System.currentTimeMillis());
									Utils.setBooleanPrefs("report", false);

									//Actualiza la hora de fin si le había dado al pause y sale directamente
									if (Utils.getBooleanPrefs("pause", false))
										Utils.setLongPrefs("reportFin", Utils.getLongPrefs("pause_time", 0));
									else
										Utils.setLongPrefs("reportFin", new Date().getTime());

									Utils.setBooleanPrefs("play_running", false);
									Utils.setBooleanPrefs("pause", false);
									Utils.setBooleanPrefs("stop", true);

									// Order matters. resetFichaje draws the final duration through
									// setChrono while reportFin is still set, and only then does
									// resetManual zero reportFin and the pause sums. The frozen
									// chronometer keeps the last value shown.
									resetFichaje();

									resetManual(MarcajeActivity.this);

									boolean alarmUp = (PendingIntent.getBroadcast(MarcajeActivity.this, 101, new Intent(MarcajeActivity.this, TimerExpiredReceiver.class), Build.VERSION.SDK_INT >= 23 ? PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_NO_CREATE : PendingIntent.FLAG_NO_CREATE) != null);
									HyperLog.v(TAG, "workdayStop:alarm is " + (alarmUp ? "" : "not") + " working...");

									if (alarmUp) {
										AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
										PendingIntent alarmIntent = PendingIntent.getBroadcast(MarcajeActivity.this, 101, new Intent(MarcajeActivity.this, TimerExpiredReceiver.class), Build.VERSION.SDK_INT >= 23 ? PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE : PendingIntent.FLAG_CANCEL_CURRENT);
										alarmManager.cancel(alarmIntent);
										alarmIntent.cancel();
									}
								}

								if (!textAbsence.equalsIgnoreCase(""))
									setAbsent(Utils.getStringPrefs("license", null), Utils.getStringPrefs(Constants.DEVICE_ID, null), true, textAbsence);

								if (Utils.getBooleanPrefs("crm", false))
									Utils.getStats(sp.getString("license", null), sp.getString(Constants.DEVICE_ID, null));
								else
									Utils.setStringPrefs("arrStats", "");
					        }
					        else {
					        	msg = getString(Utils.getStringIdentifier(getApplicationContext(), response.getString("text")));
					        	Utils.showAlert(MarcajeActivity.this, msg);
					        }
				        }
				        catch (Exception e) {
							if(!isFinishing()) {
								HyperLog.e(TAG, "Exception:workdayStop:" + e.getMessage());
								msg = getString(Utils.getStringIdentifier(getApplicationContext(), "WS_Service_Error"));
								Utils.showAlert(MarcajeActivity.this, msg);
							}
				        }
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						pDialog.hide();

				        String msg = null;
						if(!isFinishing()) {
							HyperLog.e(TAG, "VolleyError:workdayStop:" + error.getMessage());
							msg = getString(Utils.getStringIdentifier(MarcajeActivity.this, "Volley_Error"));
							Utils.showAlert(MarcajeActivity.this, msg);
						}
				    }
				});
		MySingleton.getInstance(this).addToRequestQueue(req);
	}

	/************************************************************************************
	 *  ABSENT
	 ************************************************************************************/
	public void setAbsent(final String serial, final String imei, final boolean value, final String reason) {

		// value true marks the day absent, with an optional reason; false clears the mark. The
		// device position is sent only when a fix with a non-zero longitude is held.
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("op", "setAbsent");
		params.put("serial", serial);
		params.put("imei", imei);
		params.put("value", value);
		if (!reason.isEmpty())
			params.put("reason" , reason);
		params.put("km", Utils.getIntegerCfg("Gpskm"));

        HyperLog.i(TAG, "parametros:" + params);

        final ProgressDialog pDialog = new ProgressDialog(MarcajeActivity.this);
        pDialog.setMessage(getString(R.string.wait));
        pDialog.show();
        JsonObjectRequest req = new JsonObjectRequest(Request.Method.POST, Utils.getStringPrefs("URL_WS", "https://mobile.example:8007") + "/mobileController.m2m", new JSONObject(params), new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                pDialog.hide();

                String code = null;
                String msg = null;

                try {
                	HyperLog.i(TAG, "response:" + response);
					code = response.getString("code");
                    if(code != null && code.equals("0")) {
                    	HyperLog.i("WD", "ABSENT: " + value);

						if (currentLocation != null && currentLocation.getLongitude() != 0)
							Utils.managePosition(MarcajeActivity.this, currentLocation);

                        // On success, play_running is forced false and reportFin zeroed whichever
                        // way the mark goes.
                        Utils.setBooleanPrefs("absent", value);
						Utils.setLongPrefs("reportFin", 0);
						Utils.setBooleanPrefs("play_running", false);
                        if (value) {
							Utils.setStringPrefs("current_activity", "absent");
							// absent_ts stays set when the mark is cleared. displayCalendar
							// therefore keeps buttons disabled for the rest of that day, and
							// selectActivity shows workday_tomorrow.
							sp.edit().putLong("absent_ts", System.currentTimeMillis()).commit();
							Utils.setStringPrefs("absent_reason", reason);

                        	displayCalendar(value);
                        }
                        else {
							Utils.setStringPrefs("current_activity", "");

                            displayCalendar(value);
                        }
                    }
                    else {
                		msg = getString(Utils.getStringIdentifier(getApplicationContext(), response.getString("text")));
						Utils.showAlert(MarcajeActivity.this, msg);
                    }
				}
				catch (Exception e) {
					if(!isFinishing()) {
						HyperLog.e(TAG, "Exception:setAbsent:" + e.getMessage());
						msg = getString(Utils.getStringIdentifier(getApplicationContext(), "WS_Service_Error"));
						Utils.showAlert(MarcajeActivity.this, msg);
					}
				}
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                pDialog.hide();

                String msg = null;
				if(!isFinishing()) {
					HyperLog.e(TAG, "VolleyError:setAbsent:" + error.getMessage());
					msg = getString(Utils.getStringIdentifier(getApplicationContext(), "Volley_Error"));
					Utils.showAlert(MarcajeActivity.this, msg);
				}
            }
        });
        MySingleton.getInstance(getApplicationContext()).addToRequestQueue(req);
	}

	/************************************************************************************
	 *  WORKDAY ACTIVITY
	 ************************************************************************************/
	public void what_activity(final String serial, final String imei, final String option, final String text, final Location location) {

		// Changes the current activity during a running day, using the same wdp structure as
		// workdayStart. On success, only current_activity and the label are updated.
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("op", "whatActivity");
		params.put("serial", serial);
		params.put("imei", imei);
		params.put("latitude", location.getLatitude());
		params.put("longitude", location.getLongitude());
		params.put("km", Utils.getIntegerCfg("Gpskm"));

		try {
			JSONObject wk_option = new JSONObject();
			wk_option.put("id", option);
			if (option.equals("trip") && !text.equals(""))
				wk_option.put("text", text);

			params.put("wdp", wk_option);
		}
		catch (Exception e) {
			HyperLog.e(TAG, "what_activity:wk_option:" + e.getMessage());
		}

		HyperLog.i(TAG, "parametros:" + params);

		final ProgressDialog pDialog = new ProgressDialog(MarcajeActivity.this);
		pDialog.setMessage(getString(R.string.wait));
		pDialog.show();
		JsonObjectRequest req = new JsonObjectRequest(Request.Method.POST, Utils.getStringPrefs("URL_WS", "https://mobile.example:8007") + "/mobileController.m2m", new JSONObject(params), new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				pDialog.hide();

				String code = null;
				String msg = null;

				try {
					HyperLog.i(TAG, "response:" + response);
					code = response.getString("code");

					if(code != null && code.equals("0")) {
						if (location != null)
							Utils.managePosition(MarcajeActivity.this, location);

						Utils.setStringPrefs("current_activity", option);
						displayCalendar(Utils.getBooleanPrefs("absent", false));
					}
					else {
						msg = getString(Utils.getStringIdentifier(getApplicationContext(), response.getString("text")));
						Utils.showAlert(MarcajeActivity.this, msg);
					}
				} catch (Exception e) {
					if(!isFinishing()) {
						HyperLog.e(TAG, "Exception:what_activity:" + e.getMessage());
						msg = getString(Utils.getStringIdentifier(MarcajeActivity.this, "WS_Service_Error"));
						Utils.showAlert(MarcajeActivity.this, msg);
					}
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				pDialog.hide();

				String msg = null;
				if(!isFinishing()) {
					HyperLog.e(TAG, "VolleyError:what_activity:" + error.getMessage());
					msg = getString(Utils.getStringIdentifier(MarcajeActivity.this.getApplicationContext(), "Volley_Error"));
					Utils.showAlert(MarcajeActivity.this, msg);
				}
			}
		});
		MySingleton.getInstance(getApplicationContext()).addToRequestQueue(req);
	}

	/**
	 * Shows the localized description of current_activity. An active absence, or one stamped on
	 * the same day per HomeFragment.isDifferentDay, disables all buttons; otherwise enableManual
	 * derives them from the flags.
	 */
	private void displayCalendar(boolean absent) {
		String description = Utils.getActivity(MarcajeActivity.this, Utils.getStringPrefs("current_activity", ""));
		currentAct.setText(description);

		if (absent) {

			if (!Utils.getStringPrefs("absent_reason", "").equals("")) {
				String reason = "";
				if (Utils.getStringPrefs("absent_reason", "").equals("Enfermedad"))
					reason = getString(R.string.absent_illness);
				else if (Utils.getStringPrefs("absent_reason", "").equals("Problema familiar"))
					reason = getString(R.string.absent_personal);
				else
					reason = Utils.getStringPrefs("absent_reason", "");
			}
			disableManual();
		}
		else {
			HyperLog.i(TAG, "KEY_ABSENT_TS: " + sp.getLong("absent_ts", 0));
			if (sp.getLong("absent_ts", 0) != 0 && !HomeFragment.isDifferentDay(sp.getLong("absent_ts", 0)))
				disableManual();
			else {
				enableManual();
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		HyperLog.i(TAG, "REQUEST CODE: " + requestCode);

		// The picker returns an int pause_selected (0 if absent) and a text. The choice is stored,
		// then sent with workdayPause if network and a fix are available.
		if (requestCode == PAUSE_REQUEST) {
			if (resultCode == RESULT_OK) {
				int selected = data.getIntExtra("pause_selected", 0);
				Utils.setIntegerPrefs("pause_selected", selected);
				String text = data.getStringExtra("pause_text");
				HyperLog.i(TAG, "pause:" + selected);

				if (Utils.isNetworkAvailable(this)) {
					if (currentLocation != null && currentLocation.getLatitude() != 0)
						workdayPause(sp.getString("license", null), sp.getString(Constants.DEVICE_ID, null), currentLocation, selected, text);
					else {
						Utils.setLocation(this);
					}
				}
				else {
					AlertDialog.Builder alert = new AlertDialog.Builder(this);
					alert.setPositiveButton(R.string.ok, (dialog, which) -> {});
					alert.setMessage(getString(R.string.no_internet));
					alert.create().show();
				}
			}
		}

		else if (requestCode == WD_OPTION_REQUEST) {
			// Starting the day. absent only marks absence, without any start. office and
			// homeoffice start with the stored coordinates instead of the device fix. Any other
			// option starts at the current fix.
			if (resultCode == RESULT_OK) {
				String option = data.getStringExtra("workday_option");
				String text = "";
				if (data.getStringExtra("workday_option_text") != null)
					text = data.getStringExtra("workday_option_text");

				if (option.equals("absent")) {
					if (Utils.isNetworkAvailable(this))
						setAbsent(sp.getString("license", null), sp.getString(Constants.DEVICE_ID, null), true, text);
					else {
						AlertDialog.Builder alert = new AlertDialog.Builder(this);
						alert.setPositiveButton(R.string.ok, (dialog, which) -> {});
						alert.setMessage(getString(R.string.no_internet));
						alert.create().show();
					}
				} else {
					if (Utils.isNetworkAvailable(this)) {
						if (option.equals("office")) {
							Location cl = new Location("office");
							cl.setLatitude(sp.getFloat("office_lat", 0));
							cl.setLongitude(sp.getFloat("office_long", 0));
							workdayStart(sp.getString("license", null), sp.getString(Constants.DEVICE_ID, null), cl, option, text);
						}
						else if (option.equals("homeoffice")) {
							Location cl = new Location("homeoffice");
							cl.setLatitude(sp.getFloat("homeoffice_lat", 0));
							cl.setLongitude(sp.getFloat("homeoffice_long", 0));
							workdayStart(sp.getString("license", null), sp.getString(Constants.DEVICE_ID, null), cl, option, text);
						}
						else {
							if (currentLocation != null && currentLocation.getLatitude() != 0)
								workdayStart(sp.getString("license", null), sp.getString(Constants.DEVICE_ID, null), currentLocation, option, text);
							else
								Utils.setLocation(this);
						}
					} else {
						AlertDialog.Builder alert = new AlertDialog.Builder(this);
						alert.setPositiveButton(R.string.ok, (dialog, which) -> {});
						alert.setMessage(getString(R.string.no_internet));
						alert.create().show();
					}
				}
			}
		}
		else if (requestCode == WD_ACTIVITY_REQUEST) {
			// During a running day, absent ends the day with the absence text through workdayStop
			// when Utils.evaluateCalendar() is true or the day is paused; otherwise it marks
			// absence directly. Other options go to what_activity.
			if (resultCode == RESULT_OK) {
				String option = data.getStringExtra("workday_option");
				String text = "";
				if (data.getStringExtra("workday_option_text") != null)
					text = data.getStringExtra("workday_option_text");
				if (option.equals("absent")) {
					if (Utils.isNetworkAvailable(this)) {
						if (Utils.evaluateCalendar() || sp.getBoolean("pause", false)) {
							if (currentLocation != null && currentLocation.getLatitude() != 0)
								workdayStop(sp.getString("license", null), sp.getString(Constants.DEVICE_ID, null), currentLocation, text);
							else
								Utils.setLocation(this);
						}
						else
							setAbsent(sp.getString("license", null), sp.getString(Constants.DEVICE_ID, null), true, text);
					}
					else {
						AlertDialog.Builder alert = new AlertDialog.Builder(this);
						alert.setPositiveButton(R.string.ok, (dialog, which) -> {});
						alert.setMessage(getString(R.string.no_internet));
						alert.create().show();
					}
				}
				else {
					if (Utils.isNetworkAvailable(this)) {
						if (currentLocation != null && currentLocation.getLatitude() != 0)
							what_activity(sp.getString("license", null), sp.getString(Constants.DEVICE_ID, null), option, text, currentLocation);
						else
							Utils.setLocation(this);
					}
					else {
						AlertDialog.Builder alert = new AlertDialog.Builder(this);
						alert.setPositiveButton(R.string.ok, (dialog, which) -> {});
						alert.setMessage(getString(R.string.no_internet));
						alert.create().show();
					}
				}
			}
		}
	}

	/**
	 * A Chronometer displays elapsedRealtime minus base, so each base below encodes a wall-clock
	 * span. Paused shows pause_time − start − paused_sum, frozen. Running shows now − start −
	 * paused_sum, ticking. Stopped shows end − start − paused_sum, or zero without an end. For
	 * example, a start at 09:00 with 30 minutes paused shows 3:30:00 at 13:00.
	 */
	private void setChrono() {
		long workday_start_time = Utils.getLongPrefs("reportInicio", 0);
		long current_time = new Date().getTime();
		long paused_time_sum = Utils.getLongPrefs("paused_time_sum", 0);
		long pause_time = Utils.getLongPrefs("pause_time", 0);
		long workday_end_time = Utils.getLongPrefs("reportFin", 0);
		String text = "";

		if (Utils.getBooleanPrefs("pause", false)) {
			HyperLog.i(TAG, "setChrono: PAUSE");
			long differ = workday_start_time - pause_time;
			chrono.setBase(SystemClock.elapsedRealtime() + differ + paused_time_sum);
			chrono.stop();
			text = Utils.getStringPrefs("pause_time_text", null);
		}

		else if (Utils.getBooleanPrefs("play_running", false)) {
			HyperLog.i(TAG, "setChrono: PLAY - RESUME");
			long differ_start = workday_start_time - current_time;
			chrono.setBase(SystemClock.elapsedRealtime() + differ_start + paused_time_sum);
			chrono.start();
		}

		else {
			HyperLog.i(TAG, "setChrono: STOP");
			chrono.stop();
			if (workday_end_time > 0) {
				long differ = workday_start_time - workday_end_time;
				chrono.setBase(SystemClock.elapsedRealtime() + differ + paused_time_sum);
			}
			else {
				chrono.setBase(SystemClock.elapsedRealtime());
			}
		}

		//Alert once the configured workday duration is reached
		chrono.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener() {
			@Override
			public void onChronometerTick(Chronometer chrono) {
				long elapsedMills = SystemClock.elapsedRealtime() - chrono.getBase();
				if (!sp.getString("workday_duration", "").equals("")) {
					if (sp.getBoolean("play_running", false)) {
						duration = (long) (3600 * 1000 * (Float.parseFloat(sp.getString("workday_duration", ""))));
						if (duration < elapsedMills) {
							if (!sp.getBoolean("isFinished", false)) {
								sp.edit().putBoolean("isFinished", true).commit();
								HyperLog.i(TAG, "Jornada duración completada");
								Utils.showAlert(MarcajeActivity.this, sp.getString("workday_text", ""));
							}
						}
					}
				}
			}
		});
	}

	/**
	 * Sets the idle buttons, after which displayCalendar may re-derive them from the flags or
	 * disable them for an absence. Clearing StopAutomatic keeps onCreate from repeating this.
	 */
	private void resetFichaje() {

		play.setBackgroundResource(R.drawable.play_selector);
		play.setEnabled(true);
		pause.setBackgroundResource(R.drawable.pause_disabled);
		pause.setEnabled(false);
		stop.setBackgroundResource(R.drawable.stop_disabled);
		stop.setEnabled(false);

		setChrono();
		displayCalendar(Utils.getBooleanPrefs("absent", false));
		Utils.setBooleanPrefs("StopAutomatic", false);
	}

	/**
	 * Clears every per-day flag and sum so the next derivation is idle. It is static and takes a
	 * Context, so it can run without this screen. Homeoffice coordinates and duckOut are cleared
	 * only when both coordinates are set.
	 */
	public static void resetManual(Context context) {

		HyperLog.i(TAG, "resetManual");

		Utils.setStringPrefs("current_activity", "");
		Utils.setBooleanPrefs("report", false);
		Utils.setLongPrefs("reportFin", 0);
		Utils.setBooleanPrefs("play_running", false);
		Utils.setBooleanPrefs("pause", false);
		Utils.setBooleanPrefs("stop", false);
		Utils.setLongPrefs("pause_time", 0);
		Utils.setLongPrefs("paused_time_sum", 0);

		if (Build.VERSION.SDK_INT >= 26) {
			HyperLog.i(TAG, "resetManual:unregisterDetectedActivityFence");
			Utils.unregisterDetectedActivityFence(context);
		}

		Utils.setLongPrefs("absent_ts", 0);

		if (Utils.getFloatPrefs("homeoffice_lat", 0) != 0 && Utils.getFloatPrefs("homeoffice_long", 0) != 0) {
			Utils.setFloatPrefs("homeoffice_lat", 0);
			Utils.setFloatPrefs("homeoffice_long", 0);
			Utils.setBooleanPrefs("duckOut", false);
		}

		Utils.setBooleanPrefs("isFinished", false);

		// Geofence removals are queued through LocationJobIntentService from API 26; earlier
		// versions only set the corresponding flags.
		if (Utils.getStringPrefs("stop_geofence", null) != null) {
			HyperLog.i(TAG, "resetManual stopGeoFence");
			if (Build.VERSION.SDK_INT >= 26) {
				Intent intent = new Intent();
				intent.setAction("removeGeofence");
				LocationJobIntentService.enqueueWork(context, intent);
			}
			else
				Utils.setBooleanPrefs("removeGeofence", true);
		}
		if (Utils.getStringPrefs("TASK_GEOFENCE", null) != null) {
			HyperLog.i(TAG, "Reset taskGeoFence");
			if (Build.VERSION.SDK_INT >= 26) {
				Intent intent = new Intent();
				intent.setAction("removeTaskGeofence");
				LocationJobIntentService.enqueueWork(context, intent);
			}
			else
				Utils.setBooleanPrefs("removeTaskGeofence", true);
		}
	}

	/**
	 * Disables all three buttons for absence days, redraws the chronometer, and drops activity
	 * detection from API 26.
	 */
	public void disableManual() {
		Log.v(TAG, "disableManual");
		
		play.setBackgroundResource(R.drawable.play_disabled);
		play.setEnabled(false);
		pause.setBackgroundResource(R.drawable.pause_disabled);
		pause.setEnabled(false);
		stop.setBackgroundResource(R.drawable.stop_disabled);
		stop.setEnabled(false);

		setChrono();

		if (Build.VERSION.SDK_INT >= 26) {
			HyperLog.i(TAG, "resetCalendar:unregisterDetectedActivityFence");
			Utils.unregisterDetectedActivityFence(MarcajeActivity.this);
		}
	}
	/*******************************************************************************************
	 * TRAINING/VERIFICATION AUDIO STUFF
	 *******************************************************************************************/

	public void btn_training() { showRecordDialog(); }

	/**
	 * fichaje is "play" or "stop". It travels through the verify dialog into VerificationTask,
	 * whose result selects playWD or stopWDD.
	 */
	public void btn_verification(String fichaje) { showVerifyDialog(fichaje); }

	/**
	 * The training dialog: the user types a code, then holds the record button. Press starts and
	 * release stops, and each release adds a file. Finalize calls btn_train. The list is cleared
	 * each time the dialog opens.
	 */
	public void showRecordDialog() {
		View dialogView = getLayoutInflater().inflate(R.layout.dialog_record_voice, null);
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
		alertDialogBuilder.setView(dialogView);
		alertDialogBuilder.setCancelable(false);

		codeTxt = (TextView) dialogView.findViewById(R.id.code);
		recordingCountTxt = (TextView) dialogView.findViewById(R.id.txtCounter);

		tempAudioFilenames.clear();

		dialogView.findViewById(R.id.btnRecording).setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// The permission check runs on every touch; without it, the touch only triggers a
				// request or settings alert. Returning false leaves the button's own touch
				// handling in place.
				if (askForAudioPermission()) {
					if (event.getAction() == MotionEvent.ACTION_DOWN)
						btn_recording_down();
					else if (event.getAction() == MotionEvent.ACTION_UP)
						btn_recording_up();
				}
				return false;
			}
		});

		alertDialogBuilder.setNegativeButton(getString(R.string.cancelar), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				btn_cancel();
			}
		});

		alertDialogBuilder.setPositiveButton(getString(R.string.finalize), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				btn_train();
			}
		});

		alertDialogBuilder.create().show();
	}
	
	/**
	 * matches() needs the whole input to fit, so exactly eight digits pass. "12345678" is valid,
	 * while "1234567", "123456789" and "1234567a" are not.
	 */
	public static boolean isValidCode(String code) {
		Pattern pattern = Pattern.compile("[0-9]{8}$");
		Matcher matcher = pattern.matcher(code);
		if (matcher.matches())
			return true;
		else
			return false;
	}

	/**
	 * Recording starts only for a valid code, and btn_recording_up applies the same test before
	 * stopping.
	 */
	public void btn_recording_down() {
		if (!codeTxt.getText().toString().isEmpty()) {
			if (isValidCode(codeTxt.getText().toString()))
				audio.startRecording();
			else
				Toast.makeText(getBaseContext(), getString(R.string.code_format), Toast.LENGTH_LONG).show();
		} else {
			Toast.makeText(getBaseContext(), getString(R.string.code_required), Toast.LENGTH_LONG).show();
		}
	}

	public void btn_recording_up() {
		if (!codeTxt.getText().toString().isEmpty() && isValidCode(codeTxt.getText().toString())) {
			String filename = audio.stopRecording();
			tempAudioFilenames.add(filename);
			// The counter shows how many takes exist, since btn_train needs at least three.
			recordingCountTxt.setText(getString(R.string.recordings) + " " + tempAudioFilenames.size());
		}
	}

	public void btn_cancel() { }

	/**
	 * Requires at least three takes (nFiles > 2) but uploads only the last one, with the typed
	 * code. The array order matches the indices 0–5 read in TrainingTask.
	 */
	public void btn_train() {
		int nFiles = tempAudioFilenames.size();
		HyperLog.i(TAG, "nFiles:" + nFiles);
		
		if (nFiles > 2) {
			new TrainingTask().execute(new String[]{"CHECKVOX_USER", "CHECKVOX_PASSWORD", "CHECKVOX_ENTITY", Utils.getStringPrefs(Constants.DEVICE_ID, null), codeTxt.getText().toString(), tempAudioFilenames.get(nFiles - 1)});
			showWaitingSpinner();
		} else {
			Toast.makeText(getBaseContext(), getString(R.string.nfiles_required), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * The verification dialog has no code field; the code saved by a successful training is used
	 * instead. The list is not cleared here, so earlier takes count towards btn_verify's non-empty
	 * check.
	 */
	public void showVerifyDialog(String fichaje) {

		View dialogView = getLayoutInflater().inflate(R.layout.dialog_verify_voice, null);
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
		alertDialogBuilder.setView(dialogView);
		alertDialogBuilder.setCancelable(false);

		dialogView.findViewById(R.id.btnRecording).setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (askForAudioPermission()) {
					if (event.getAction() == MotionEvent.ACTION_DOWN)
						btn_verify_down();
					else if (event.getAction() == MotionEvent.ACTION_UP)
						btn_verify_up();
				}
				return false;
			}
		});

		alertDialogBuilder.setNegativeButton(getString(R.string.cancelar), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				btn_cancel();
			}
		});

		alertDialogBuilder.setPositiveButton(getString(R.string.finalize), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				btn_verify(fichaje);
			}
		});

		alertDialogBuilder.create().show();
	}

	public void btn_verify_down() { audio.startRecording(); }

	public void btn_verify_up() {
		String filename = audio.stopRecording();
		tempAudioFilenames.add(filename);
	}

	/**
	 * Element 6 carries fichaje, so VerificationTask can hand it back with the result.
	 */
	public void btn_verify(String fichaje) {
		int nFiles = tempAudioFilenames.size();
		if (nFiles == 0) {
			Toast.makeText(getBaseContext(), getString(R.string.nfiles_required), Toast.LENGTH_LONG).show();
			return;
		}
		new VerificationTask().execute(new String[]{"CHECKVOX_USER", "CHECKVOX_PASSWORD", "CHECKVOX_ENTITY", Utils.getStringPrefs(Constants.DEVICE_ID, null), Utils.getStringPrefs("code", ""), tempAudioFilenames.get(nFiles - 1), fichaje});
		showWaitingSpinner();
	}

	/******************
	 * Voice AsyncTasks
	 ********************/
	private class TrainingTask extends AsyncTask<String, Void, String> {

		/**
		 * Runs the upload on a background thread with a blocking call. Only result "ok" saves the
		 * code and sets training true. A non-ok result with a reason gives recordings_error, an
		 * HTTP failure gives training_nok, and an exception gives training_exception.
		 */
		@Override
		protected String doInBackground(String... strings) {
			HyperLog.i(TAG, "TrainingTask");

			CheckVoxClient checkVoxClient = new CheckVoxClient(Utils.getStringPrefs("URL_CHECKVOX", "https://checkvox.example:8443/CheckVoxWebService/"));
			String message = getString(R.string.training_nok);

			try {
				retrofit2.Response<JsonObject> response = checkVoxClient.train(strings[0], strings[1], strings[2], strings[3], strings[4], new File(strings[5])).execute();
				if (response.isSuccessful()) {
					JsonObject json = response.body();
					HyperLog.i(TAG, "TrainingTask:json: " + json);
					if (json.has("result")) {
						if (json.getAsJsonPrimitive("result").getAsString().equals("ok")) {
							message = getString(R.string.training_ok);
							Utils.setStringPrefs("code", strings[4]);
							Utils.setBooleanPrefs("training", true);
							HyperLog.e(TAG, "Training OK");
						} else {
							if (json.has("reason")) {
								message = getString(R.string.recordings_error);
								HyperLog.i(TAG, "TrainingTask: reason: Training failed. Reason: " + json.getAsJsonPrimitive("reason").getAsString());
							}
						}
					}
				} else {
					message = getString(R.string.training_nok);
					HyperLog.e(TAG, "TrainingTask: error: An error has occurred. Details: " + response.errorBody().string());
				}
			} catch (Exception e) {
				message = getString(R.string.training_exception);
				HyperLog.e(TAG, "TrainingTask:Exception: " + e.getMessage());
			}
			return message;
		}

		@Override
		protected void onPostExecute(String message) {
			hideWaitingSpinner();
			Toast.makeText(getBaseContext(), message, Toast.LENGTH_LONG).show();
		}
	}

	private class VerificationTask extends AsyncTask<String, Void, String[]> {

		/**
		 * Returns a pair: the message, and the fichaje from element 6. Only result "accept" sets
		 * verifying_ok; every other outcome keeps a failure message.
		 */
		@Override
		protected String[] doInBackground(String... strings) {
			HyperLog.i(TAG, "VerificationTask");

			CheckVoxClient checkVoxClient = new CheckVoxClient(Utils.getStringPrefs("URL_CHECKVOX", "https://checkvox.example:8443/CheckVoxWebService/"));
			String message[] = {getString(R.string.verifying_nok), strings[6]};

			try {
				retrofit2.Response<JsonObject> response = checkVoxClient.verify(strings[0], strings[1], strings[2], strings[3], strings[4], new File(strings[5])).execute();
				HyperLog.e(TAG, "VerificationTask: response: " + response.body());
				if (response.isSuccessful()) {
					JsonObject json = response.body();
					if (json.has("result")) {
						if (json.getAsJsonPrimitive("result").getAsString().equals("accept")) {
							message[0] = getString(R.string.verifying_ok);
							HyperLog.e(TAG, "VerificationTask: Authentication OK");
						} else {
							if (json.has("reason")) {
								message[0] = getString(R.string.verifying_nok);
								HyperLog.e(TAG, "VerificationTask: Authentication failed. Reason: " + json.getAsJsonPrimitive("reason").getAsString());
							}
						}
					}
				} else {
					message[0] = getString(R.string.verifying_nok);
					HyperLog.e(TAG, "VerificationTask:An error has occurred. Details: " + response.errorBody().string());
				}
			} catch (Exception e) {
				HyperLog.e(TAG, "VerificationTask: exception: " + e.getMessage());
				message[0] = getString(R.string.verifying_exception);
			}
			HyperLog.e(TAG, "VerificationTask: message: " + message);
			return message;
		}

		@Override
		protected void onPostExecute(String[] message) {
			hideWaitingSpinner();
			Toast.makeText(getBaseContext(), message[0], Toast.LENGTH_LONG).show();
			// Success is detected by comparing against the verifying_ok string. The action then
			// runs: playWD for play, stopWDD for anything else.
			if (message[0].equals(getString(R.string.verifying_ok))) {
				if (message[1].equals("play"))
					playWD();
				else
					stopWDD();
			}
		}
	}

	private void hideWaitingSpinner() {
		waitingSpinnerView.setVisibility(View.GONE);
	}

	/**
	 * Posted to the UI thread so it is also correct when called off the main thread.
	 */
	private void showWaitingSpinner() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				waitingSpinnerView.setVisibility(View.VISIBLE);
				waitingSpinnerView.animate();
			}
		});
	}

	/**
	 * Returns true only when recording is already granted. Otherwise it shows a settings alert or
	 * requests code 5, and returns false, so the current press is ignored and must be repeated
	 * after granting.
	 */
	private boolean askForAudioPermission() {
		HyperLog.i(TAG, "askForAudioPermission: " + ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO));
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
			if (Build.VERSION.SDK_INT >= 23) {
				if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.RECORD_AUDIO))
					Utils.showSettingsAlert(this, getString(R.string.no_audio));
				else
					requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO}, 5);
			}
			return false;
		}
		else
			return true;
	}
}
