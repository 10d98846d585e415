/*
 * Shows the list of forms a user can fill in, with a search box, an online/offline switch and
 * links to history and uploads. The activity hosts ListFormsFragment and forwards each search
 * query to the fragment's adapter filter. The fragment loads forms either from a web service POST,
 * whose successful response is cached in shared preferences under "forms_json", or from that cache
 * when offline. Each form becomes a String[5] row of id, title, survey flag, denyFormPhoto flag
 * and version. Tapping a row starts WebViewFormActivity with the form, the client, job and
 * itinerary extras and, when location permission is granted, a position.
 */
package es.meldatra.geogestion.forms;

import android.Manifest;
import android.app.ProgressDialog;
import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.SpannableString;
import android.text.Spanned;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.core.content.ContextCompat;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.ListFragment;

import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.hypertrack.hyperlog.HyperLog;

import es.talbetro.mycompany.R;
import es.meldatra.geogestion.location.NavigationActivity;
import es.meldatra.geogestion.utils.Constants;
import es.meldatra.geogestion.utils.LocManager;
import es.meldatra.geogestion.utils.TypefaceSpan;
import es.meldatra.geogestion.utils.Utils;
import es.meldatra.geogestion.ws.MySingleton;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Hosts the form list fragment and is the query listener for the toolbar SearchView, so text typed
 * there reaches the fragment's filter.
 */
public class ListFormsActivity extends AppCompatActivity implements SearchView.OnQueryTextListener{
	private static final String TAG = "ListFormsActivity";
	/**
	 * Kept so onQueryTextChange can reach the fragment's adapter; it is set in onCreate before any
	 * menu exists.
	 */
	ListFormsFragment fragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);


		 SpannableString s = new SpannableString(getString(R.string.list_forms));
		 // The span covers the whole title, from 0 to its length, so the full action bar title
		 // uses the bundled font asset.
		 s.setSpan(new TypefaceSpan(this, "Telefonica-Regular.otf"), 0, s.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);


		this.getSupportActionBar().setIcon(new ColorDrawable(getResources().getColor(android.R.color.transparent)));
		this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		this.getSupportActionBar().setTitle(s);

		// Shared static context; the fragment's onResume uses it to build the fused location
		// client.
		Constants.appContext = getApplicationContext();
		fragment = new ListFormsFragment();
		// The fragment replaces the whole content area, so the activity has no layout of its own.
		getSupportFragmentManager().beginTransaction()
				.replace(android.R.id.content, fragment).commit();

	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

			getMenuInflater().inflate(R.menu.menu_forms, menu);


		MenuItem searchItem = menu.findItem(R.id.search);
		SearchView searchView = (SearchView) searchItem.getActionView();
		//el método getSystemService(Context.SEARCH_SERVICE) nos devuelve el
		//SearchManager
		SearchManager searchManager = (SearchManager)
				getSystemService(Context.SEARCH_SERVICE);

		// obtenemos el SearchableInfo de esta actividad
		// mediante el nombre del componente
		SearchableInfo searchableInfo =
				searchManager.getSearchableInfo(getComponentName());
		searchView.setSearchableInfo(searchableInfo);

		// agregamos el listener para cuando el texto cambia
		searchView.setOnQueryTextListener(this);


		// While the search view is expanded, every other menu item is hidden; collapsing shows
		// them again.
		MenuItemCompat.setOnActionExpandListener(searchItem, new MenuItemCompat.OnActionExpandListener() {
			@Override
			public boolean onMenuItemActionCollapse(MenuItem item) {
				setItemsVisibility(menu, searchItem, true);
				return true; // Return true to collapse action view
			}

			@Override
			public boolean onMenuItemActionExpand(MenuItem item) {
				setItemsVisibility(menu, searchItem, false);
				return true; // Return true to expand action view
			}
		});
		return super.onCreateOptionsMenu(menu);
	}
	/**
	 * Changes the visibility of every menu item except the given one, which is compared by
	 * reference.
	 */
	private void setItemsVisibility(Menu menu, MenuItem exception, boolean visible) {
		for (int i=0; i<menu.size(); ++i) {
			MenuItem item = menu.getItem(i);
			if (item != exception) item.setVisible(visible);
		}
	}
	@Override
	public boolean onQueryTextChange(String newText) {
		// The adapter is null until forms have loaded, or stays null when there is no cache
		// offline or the cached JSON fails to parse, so typing then filters nothing.
		if (fragment.formAdapter != null){

			// Filtering runs asynchronously and always starts from the adapter's full list,
			// because this adapter's source list never changes.
			fragment.formAdapter.getFilter().filter(newText);
		}

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		int i = item.getItemId();
		if (i == R.id.hist_forms) {
			startActivity(new Intent(ListFormsActivity.this, HistFormsActivity.class));
			return true;

		}
		if (i == android.R.id.home) {
			onBackPressed();
			return true;
		}
		if (i == R.id.uploads) {
			startActivity(new Intent(ListFormsActivity.this, FormsUploadActivity.class));
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
	@Override
	public void onBackPressed() {
		// A "generic" client opened without a jobId goes to NavigationActivity instead of the
		// normal back behaviour; any other client, or a generic one with a jobId, just goes back.
		if (this.getIntent().getStringExtra("idClient") != null && this.getIntent().getStringExtra("idClient").equalsIgnoreCase("generic")) {

			if (this.getIntent().getStringExtra("jobId") == null) {
				startActivity(new Intent(ListFormsActivity.this, NavigationActivity.class));
			} else {
				super.onBackPressed();
			}
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public boolean onQueryTextSubmit(String query) {
		// Returning false leaves submit handling to the SearchView's default action; live
		// filtering is done in onQueryTextChange.
		return false;
	}

	/**
	 * Loads and displays the forms, tracks the last known location and launches the chosen form.
	 */
	public static class ListFormsFragment extends ListFragment {
		private FormAdapter formAdapter;
		private SharedPreferences sp;
		/**
		 * Empty string means "not given"; onListItemClick only adds the matching extra when the
		 * value is non-empty.
		 */
		private String idClient = "";
		/**
		 * Raw client data taken from the intent's "client" extra and passed on unchanged to the
		 * form screen.
		 */
		private String clientEl = "";
		private String idItinerary = "";
		private String jobId = "";
		/**
		 * Starts with latitude 0, which onListItemClick reads as "no fix received yet".
		 */
		private Location currentLocation = new Location("current");
		private LocManager mLocationManager;
		private FusedLocationProviderClient fusedLocationClient;


		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			Constants.appContext = getActivity().getApplicationContext();
			sp = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());

			// Unlike the other fields this may become null when the intent has no "idClient"
			// extra; it is then forwarded as a null extra.
			idClient = this.getActivity().getIntent().getStringExtra("idClient");
			if (this.getActivity().getIntent().hasExtra("idItinerary")){
				idItinerary = this.getActivity().getIntent().getStringExtra("idItinerary");
			}
			if (this.getActivity().getIntent().hasExtra("jobId")){
				jobId = this.getActivity().getIntent().getStringExtra("jobId");
			}

			// The online path needs a network and the "offlineOn" preference to be off; otherwise
			// the cached list is used.
			if (Utils.isNetworkAvailable(getActivity()) && !Utils.getBooleanPrefs("offlineOn", false)) {
				// When online, the client extra is only kept if "autoLoadFromCache" is enabled;
				// offline it is always kept.
				if (Utils.getBooleanPrefs("autoLoadFromCache", false)){
					if (this.getActivity().getIntent().hasExtra("client")) {
						clientEl = this.getActivity().getIntent().getStringExtra("client");
					}
				}
				// Uses the stored license as serial and the stored device id as imei; either may
				// be null if never saved.
				getForms(sp.getString("license", null), sp.getString(Constants.DEVICE_ID, null));
			} else {
				HyperLog.i(TAG, "clientId:" + idClient + ":isClient:" + (this.getActivity().getIntent().hasExtra("client")?"si":"no"));
				if (this.getActivity().getIntent().hasExtra("client")) {
					clientEl = this.getActivity().getIntent().getStringExtra("client");

				}

				// Offline: build the list from the last cached forms response
				if (sp.getString("forms_json", null) != null) {
					JSONObject resultado = null;

					JSONArray jsonArray;
					ArrayList<String[]> arForms = new ArrayList<>();
					String jsonString = sp.getString("forms_json", null);

					// Malformed cached JSON ends onCreate here, so no adapter is set and the list
					// stays empty.
					try {
						resultado = new JSONObject(jsonString);
					}catch (Throwable e) {
						HyperLog.e(TAG,"Could not parse malformed JSON");
						return;
					}


					try {
						jsonArray = (JSONArray)resultado.get("forms");

						if (jsonArray.length() > 0) {
							for (int i = 0; i < jsonArray.length(); i++) {
								JSONObject jsonObject = (JSONObject) jsonArray.get(i);
								// Builds the same five-field row as the online path; a missing
								// denyFormPhoto becomes "false" and a missing version becomes "0".
								arForms.add(new String[]{(String) jsonObject.get("id"), (String) jsonObject.get("title"), jsonObject.get("survey").toString(), jsonObject.has("denyFormPhoto") ? jsonObject.get("denyFormPhoto").toString() : "false", jsonObject.has("version") ? jsonObject.get("version").toString() : "0"});
							}
						}

						formAdapter = new FormAdapter(getActivity(), arForms);
						setListAdapter(formAdapter);

					} catch (JSONException ignored) {
						ignored.printStackTrace();
					}
				} else {

					// Offline with nothing cached, the user only sees a no-internet message and an
					// empty list.
					AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
					dialog.setPositiveButton(R.string.ok, (dialog12, id1) -> {
                    });
					dialog.setMessage(getString(R.string.no_internet));
					AlertDialog alert = dialog.create();
					alert.show();
				}
			}
		}

		@Override
		public void onResume() {
			super.onResume();
			// A new LocManager and client are built on every resume, so the location is refreshed
			// each time the fragment returns to the foreground.
			mLocationManager = new LocManager();
			fusedLocationClient = LocationServices.getFusedLocationProviderClient(Constants.appContext);
			if (mLocationManager.isGPSEnabled() || mLocationManager.isNetWorkEnabled()) {
				try {

					// Asynchronous; the listener is tied to the activity lifecycle and only
					// overwrites the stored location when a non-null fix arrives.
					fusedLocationClient.getLastLocation()
							.addOnSuccessListener(this.getActivity(), currentLocation -> {
								// Got last known location. In some rare situations this can be null.
								if (currentLocation != null) {
									// Logic to handle location object
									HyperLog.i(TAG, "getLastLocation");
									// The lambda parameter shadows the field, hence the explicit
									// this.
									this.currentLocation = currentLocation;
								} else {
									HyperLog.i(TAG, "getLastLocation == null");

								}
							});
				}catch(SecurityException se){
					// Thrown when location permission is missing; the old location stays in place.
					HyperLog.e(TAG,"getLastLocation:Lost location permission." + se);
				}
			}else{
				HyperLog.i(TAG, "getLastLocation: no tiene GPS ni RED");

			}
		}


		@Override
		public View onCreateView(  LayoutInflater inflater,  ViewGroup container, Bundle savedInstanceState) {
			View v = inflater.inflate(R.layout.activity_list_forms, container, false);

			Switch switchOnlineOffline = (Switch) v.findViewById(R.id.switch_online_offline);
			// The switch shows the stored preference; toggling it only rewrites "offlineOn", which
			// takes effect the next time the fragment is created.
			if (Utils.getBooleanPrefs("offlineOn", false)){
				switchOnlineOffline.setChecked(true);
			}else{
				switchOnlineOffline.setChecked(false);
			}
			switchOnlineOffline.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					if (isChecked) {
						Utils.setBooleanPrefs("offlineOn", true);
						HyperLog.i(TAG," offline - activated");
					} else {
						Utils.setBooleanPrefs("offlineOn", false);
						HyperLog.i(TAG," online - activated");

					}
				}
			});
			return v;
		}

		/**
		 * Posts {"op":"getForms","serial","imei"} as JSON to the "URL_WS" preference plus
		 * "/mobileController.m2m" through the shared Volley queue, showing a wait dialog until a
		 * response or error arrives.
		 */
		public void getForms(String serial, String imei) {
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("op", "getForms");
			map.put("serial", serial);
			map.put("imei", imei);

			HyperLog.i(TAG, "parametros:"+map);
			final ProgressDialog progressDialog = new ProgressDialog(getActivity());
			progressDialog.setMessage(getString(R.string.wait));
			progressDialog.show();
			JsonObjectRequest customRequest = new JsonObjectRequest(Request.Method.POST,
					Utils.getStringPrefs("URL_WS", "https://geo-ws.example:8007") + "/mobileController.m2m", new JSONObject(map),
					response -> {
                        progressDialog.hide();
                        try {
                            HyperLog.i(TAG, "response:"+response);
                            // Code "0" means success; any other code shows the string resource
                            // whose name is in the response's "text" field.
                            if (response.getString("code").equals("0")) {

                                // Cached before parsing, so the offline path in onCreate can
                                // rebuild this same list later.
                                sp.edit().putString("forms_json", response.toString()).apply();

                                JSONArray jsonArray;
                                ArrayList<String[]> arForms = new ArrayList<>();
                                try {
                                    jsonArray = (JSONArray) response.get("forms");

                                    if (jsonArray.length() > 0) {
                                        for (int i = 0; i < jsonArray.length(); i++) {
                                            JSONObject jsonObject = (JSONObject) jsonArray.get(i);
                                            // Row layout: [0] id, [1] title shown and filtered on,
                                            // [2] survey flag, [3] denyFormPhoto flag, [4]
                                            // version.
                                            arForms.add(new String[]{(String) jsonObject.get("id"), (String) jsonObject.get("title"), jsonObject.get("survey").toString(), jsonObject.has("denyFormPhoto") ? jsonObject.get("denyFormPhoto").toString(): "false" ,jsonObject.has("version") ? jsonObject.get("version").toString(): "0" }  );

                                        }
                                    }

                                    formAdapter = new FormAdapter(getActivity(), arForms);
                                    setListAdapter(formAdapter);

                                } catch (JSONException ignored) {
                                    ignored.printStackTrace();
                                }
                            } else {
                                Utils.showAlert(getActivity(), getString(Utils.getStringIdentifier(getActivity().getApplicationContext(), response.getString("text"))));
                            }
                        } catch (Exception ex) {
                            // Will catch any exception
                            if (getActivity() != null && !getActivity().isFinishing()) {
                                HyperLog.e(TAG, "Exception:" + ex.getMessage());
                                Utils.showAlert(getActivity(), getString(Utils.getStringIdentifier(getActivity().getApplicationContext(), "WS_Service_Error")));
                            }
                        }
                    }
					, error -> {
                        progressDialog.hide();
                        if (getActivity() != null && !getActivity().isFinishing()) {
                            HyperLog.e(TAG, "VolleyError:getForms:" + error.getMessage());
                            Utils.showAlert(getActivity(), getString(Utils.getStringIdentifier(getActivity().getApplicationContext(), "Volley_Error")));
                        }
                    });
			MySingleton.getInstance(getActivity().getApplicationContext()).addToRequestQueue(customRequest);
		}

		@Override
		public void onListItemClick(ListView l, View v, int position, long id) {
			try {
				// getListAdapter still returns the original adapter, whose filteredList is updated
				// by publishResults, so the position matches the filtered rows on screen.
				String[] listItem = (String[])getListAdapter().getItem(position);
				HyperLog.e(TAG, "onListItemClick: formId: "+listItem[0]);
				HyperLog.e(TAG, "onListItemClick: version: "+listItem[4]);



				Intent intencion = new Intent(getActivity(),WebViewFormActivity.class);
				intencion.putExtra("formId", listItem[0]);
				intencion.putExtra("version", listItem[4]);
				intencion.putExtra("clientId", idClient);
				// Optional extras are only added when non-empty, so the receiving screen can tell
				// them apart with hasExtra.
				if (!clientEl.equals("")) {
					intencion.putExtra("client", clientEl);
				}
				HyperLog.e(TAG, "onListItemClick: idClient: "+idClient + " clientEl: "+clientEl);

				if (!jobId.equals("")) {
					intencion.putExtra("jobId", jobId);
					HyperLog.e(TAG, "onListItemClick: jobId: "+jobId);

				}

				// Flags are compared as strings: "true" enables the extra, any other value such as
				// "false" leaves it out.
				if (3 <= listItem.length && listItem[2].equals("true")) {
					intencion.putExtra("isSurvey", true);
				}
				if (4 <= listItem.length && listItem[3].equals("true")) {
					intencion.putExtra("denyFormPhoto", true);
				}
				if (!idItinerary.equals("")) {
					intencion.putExtra("idItinerary", idItinerary);
					HyperLog.e(TAG, "onListItemClick: idItinerary: "+idItinerary);

				}
				// The form is only opened when fine location is granted; on API below 23 without
				// the grant nothing happens.
				int fine = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION);
				if (fine == PackageManager.PERMISSION_GRANTED) {
					// Latitude 0 means onResume never delivered a fix, so the last position shown
					// elsewhere in the app is used instead; with neither, the form opens without
					// lat and lon.
					if (currentLocation.getLatitude() != 0) {
						intencion.putExtra("lat", currentLocation.getLatitude());
						intencion.putExtra("lon", currentLocation.getLongitude());
						HyperLog.e(TAG, "onListItemClick: lat: " + currentLocation.getLatitude());
					}else{
						Location lastValid = Utils.getLastShownPosition();
						if (lastValid != null) {
							intencion.putExtra("lat", lastValid.getLatitude());
							intencion.putExtra("lon", lastValid.getLongitude());
							HyperLog.e(TAG, "onListItemClick: lastValid: " + lastValid.getLatitude());
						}else{
							HyperLog.e(TAG, "onListItemClick: lastValid: NULL");
						}
					}
					startActivity(intencion);

				} else if (Build.VERSION.SDK_INT >= 23) {
					HyperLog.e(TAG, "onListItemClick: No tiene permisos localizacion");
					// If no rationale is due for either permission, the permissions are requested
					// (request code 15); otherwise the user is sent to settings with a message
					// chosen by API level.
					if (!shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION)
							&& !shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_BACKGROUND_LOCATION)){
						requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, 15);
					} else {

						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
							Utils.showSettingsAlert(getActivity(), getString(R.string.no_location_form_fine));
						}else{
							Utils.showSettingsAlert(getActivity(), getString(R.string.no_location_form));
						}

					}
				}
			}catch(Exception e){
				HyperLog.e(TAG, "Exception: e: "+e.getMessage());
			}
		}

		/**
		 * Keeps the full list in arrForms and the visible subset in filteredList; count, items and
		 * views all read filteredList.
		 */
		private class FormAdapter extends ArrayAdapter implements Filterable {
			private final Context context;
			int layoutResourceId;
			private final ArrayList<String[]> arrForms;
			private ArrayList<String[]> filteredList;
			private FormFilter formFilter;

			public FormAdapter(Context context, ArrayList<String[]> values) {
				super(context, android.R.layout.simple_spinner_item, values);
				this.context = context;
				this.layoutResourceId = layoutResourceId;
				this.arrForms = values;
				// Both fields point at the same list at first, so the unfiltered adapter shows
				// every form.
				this.filteredList = values;


			}

			@Override
			public int getCount() {
				return filteredList.size();
			}

			@Override
			public String[] getItem(int position) {
				return filteredList.get(position);
			}

			@Override
			public long getItemId(int position) {
				// Every row reports id 0, so click handling relies on the position only.
				return 0;
			}


			@Override
			public View getDropDownView(int position, View convertView,
										ViewGroup parent) {

				LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				if (convertView == null)
					convertView = inflater.inflate(R.layout.item_form, null);


				TextView label = (TextView) convertView
						.findViewById(R.id.form_name);

				label.setText(filteredList.get(position)[1]);


				return convertView;
			}

			@Override
			public View getView(int position, View convertView,
								ViewGroup parent) {

				LayoutInflater vi = (LayoutInflater) context.getSystemService(
						Context.LAYOUT_INFLATER_SERVICE);
				// A new row view is inflated on each call; only the title, index 1, is shown.
				View vista = vi.inflate(R.layout.item_form, parent, false);

				TextView label = (TextView) vista
						.findViewById(R.id.form_name);

				label.setText(filteredList.get(position)[1]);

				return vista;
			}

			/**
			 * Returns a filter that can be used to constrain data with a filtering
			 * pattern.
			 *
			 * @return a filter used to constrain data
			 */
			@Override
			public Filter getFilter() {
				// Created lazily and then reused, so repeated queries share one filter.
				if( formFilter == null )
					formFilter = new FormFilter();
				return formFilter;
			}

			private class FormFilter extends Filter {

				@Override
				protected FilterResults performFiltering(CharSequence constraint) {
					Log.d("constraint", constraint.toString());
					FilterResults results = new FilterResults();
					// Case-insensitive substring match on the title: a query "visit" keeps "Site
					// Visit" and drops "Audit". An empty query returns the whole source list.
					if (constraint != null && constraint.length() > 0) {
						// set the Filtered result to return
						ArrayList<String[]> filterList = new ArrayList<String[]>();
						// Always scans arrForms, never the previous result, so deleting characters
						// brings rows back.
						for (String[] item : arrForms) {

							if (item[1].toLowerCase().contains(constraint.toString().toLowerCase())) {
								filterList.add(item);
							}
						}
						results.count = filterList.size();
						results.values = filterList;
					} else {
						results.count = arrForms.size();
						results.values = arrForms;
					}

					return results;
				}

				/**
				 * <p>Invoked in the UI thread to publish the filtering results in the
				 * user interface.</p>
				 *
				 * @param constraint the sequence of characters used to filter the data
				 * @param results    the results of the filtering operation
				 */
				@Override
				protected void publishResults(CharSequence constraint, FilterResults results) {
					// Updates this adapter's visible list, which onListItemClick reads, then shows
					// the result through a fresh adapter over the same list.
					filteredList = (ArrayList<String[]>) results.values;
					FormAdapter adapter = new FormAdapter(context, filteredList);
					getListView().setAdapter(adapter);
					adapter.notifyDataSetChanged();
				}
			}
		}
	}
}
