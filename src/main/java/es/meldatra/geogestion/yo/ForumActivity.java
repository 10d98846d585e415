/*
 * Shows the device's forums as a list fetched from the web service. The activity styles the action
 * bar title, puts a ListForumsFragment in as the whole content, and stores the application context
 * and default preferences in Constants. Once created, the fragment checks connectivity. It then
 * posts a getForums request with the license and device id held in those preferences and turns the
 * JSON reply into Forum objects for ForumsAdpater. Tapping a row opens DetailForumActivity with
 * that forum's id, title and text.
 */
package es.meldatra.geogestion.yo;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.ListFragment;

import com.android.volley.Request.Method;
import com.android.volley.toolbox.JsonObjectRequest;
import com.hypertrack.hyperlog.HyperLog;

import es.talbetro.mycompany.R;
import es.meldatra.geogestion.entity.Forum;
import es.meldatra.geogestion.utils.Constants;
import es.meldatra.geogestion.utils.TypefaceSpan;
import es.meldatra.geogestion.utils.Utils;
import es.meldatra.geogestion.ws.MySingleton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ForumActivity extends AppCompatActivity {

	// TAG
	//----------------------------------------------------------------------------------------------------------------------
	protected static final String TAG = "NotificationActivity";
	ListForumsFragment fragment;

	// onCreate
	//----------------------------------------------------------------------------------------------------------------------
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		SpannableString s = new SpannableString(getString(R.string.noticias));
        // The custom typeface covers the whole title, from index 0 to its length.
        s.setSpan(new TypefaceSpan(this, "Telefonica-Regular.otf"), 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // A transparent drawable takes the icon's place, so the action bar shows only the styled
        // title.
        getSupportActionBar().setIcon(new ColorDrawable(getResources().getColor(android.R.color.transparent)));
        getSupportActionBar().setTitle(s);
        // Kept in a field so the activity still holds the fragment it placed into
        // android.R.id.content.
        fragment = new ListForumsFragment();
        // Display the fragment as the main content.
        getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commit();
        // commit() only schedules the transaction, so the fragment's onActivityCreated runs after
        // these assignments and can read Constants.sp.
        Constants.appContext = getApplicationContext();
        Constants.sp = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        Constants.appContext = getApplicationContext();

	}
	
	// Fragment ListForumsFragment
	//----------------------------------------------------------------------------------------------------------------------
	  public static class ListForumsFragment extends ListFragment { 

		  
		  @Override 
		  public void onCreate(Bundle savedInstanceState){
			  	super.onCreate(savedInstanceState); } 

			  @Override 	
			  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
				  View view = inflater.inflate(R.layout.activity_list_forums, container, false);
				  return view;
			  } 
			    
			  @Override 
			  public void onActivityCreated(Bundle savedInstanceState) { 
				  super.onActivityCreated(savedInstanceState); 
				  // With no network no request is sent. The user gets an alert whose OK button
				  // only closes it, and the list stays without an adapter.
				  if (Utils.isNetworkAvailable(getActivity())){
					  Utils.checkGooglePlayServices(getActivity());
					  getForums(Constants.sp.getString("license", null), Constants.sp.getString(Constants.DEVICE_ID, null));
				  } else {
					  AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
						
					  builder.setPositiveButton(R.string.ok, (dialog, id) -> {
					   });
					  builder.setMessage(getString(R.string.no_internet));
					  AlertDialog dialog = builder.create();
						dialog.show();
						
				  }
				
			  }
			    /**
			     * Posts op=getForums with the given serial and imei to the URL_WS preference, or
			     * to the built-in default address when that preference is absent. A blocking
			     * progress dialog stays up until one of the two callbacks hides it. On code "0"
			     * the list gets a new adapter, even when the forums array is empty. On any other
			     * code, a parse failure or a network error, the adapter is cleared and an alert is
			     * shown.
			     */
			    public void getForums (String serial, String imei) {
					  Map<String, String> parameters = new HashMap<String, String>();
					  // Filled only inside the success callback. It is never shared between calls,
					  // because each call makes its own list.
					  ArrayList<Forum> arrForums = new ArrayList<Forum>();
					  parameters.put("op", "getForums");
					  parameters.put("serial", serial);
					  parameters.put("imei", imei);
					  HyperLog.i(TAG, "parametros:" + parameters);
					  final ProgressDialog dialog = new ProgressDialog(getActivity());
					  dialog.setMessage(getString(R.string.wait));
					  dialog.show();
					// Request a JSON response from the web service.
						JsonObjectRequest geogestionServiceRequest = new JsonObjectRequest
							 (	
									 Method.POST,
									 Utils.getStringPrefs("URL_WS", "https://ws.example:8007") + "/mobileController.m2m",
									 new JSONObject(parameters),
									 (JSONObject response) -> {
											dialog.hide();
											 try{
												HyperLog.i(TAG, "response:" + response);
												// The reply's code is compared as a string; only "0"
												// counts as success.
												if (response.getString("code").equals("0")){
													JSONArray arrJSON = (JSONArray) response.get("forums");
													if (arrJSON != null) {
														if (arrJSON.length() > 0){
															for (int i=0; i < arrJSON.length(); i++){
																JSONObject jsonObject = (JSONObject) arrJSON.get(i);
																Forum forum = new Forum();
																// A missing id, createdBy or timestamp leaves that
																// Forum field unset. A missing title or text becomes
																// "" and a missing numMsgs becomes 0, so the row
																// views always get non-null title and text.
																if (!jsonObject.isNull("id"))
																	forum.setIdForum(jsonObject.get("id").toString());
																
																if (!jsonObject.isNull("title"))
																	forum.setTitle(jsonObject.get("title").toString());
																else forum.setTitle("");
																
																if (!jsonObject.isNull("text"))
																	forum.setText(jsonObject.get("text").toString());
																else forum.setText("");
																
																if (!jsonObject.isNull("createdBy"))
																	forum.setCreatedBy(jsonObject.get("createdBy").toString());
																
																if (!jsonObject.isNull("creationTs"))
																	forum.setCreationTime(jsonObject.getLong("creationTs"));
																
																if (!jsonObject.isNull("updateTs"))
																	forum.setUpdateTime(jsonObject.getLong("updateTs"));
																
																if (!jsonObject.isNull("numMsgs"))
																	forum.setNumMsgs(jsonObject.getInt("numMsgs"));
																else forum.setNumMsgs(0);
																
																arrForums.add(forum);
															}
															
														}
														ForumsAdpater forumsAdapter = new ForumsAdpater(getActivity(), arrForums);
														setListAdapter(forumsAdapter);
													}
												}
												else {
													setListAdapter(null);
													// The reply's "text" field is looked up as a string
													// resource name, and that localized string is shown.
													Utils.showAlert(getActivity(), getString(Utils.getStringIdentifier(getActivity().getApplicationContext(), response.getString("text"))));
												}
												
												
											}catch(Exception e){
												setListAdapter(null);
												// When the fragment is detached or its activity is
												// closing, no alert is shown, because there is no
												// window for it.
												if ((getActivity() == null) || (getActivity().isFinishing()))  return;
												HyperLog.e(TAG, "Exception:" + e.getMessage());
												Utils.showAlert(getActivity(), getString(Utils.getStringIdentifier(getActivity().getApplicationContext(), "WS_Service_Error")));
											}

								        },
								    error -> {
											dialog.hide();
											setListAdapter(null);
											if ((getActivity() == null) || (getActivity().isFinishing()))  return;
											HyperLog.e(TAG, "VolleyError:getForums:" + error.getMessage());
											Utils.showAlert(getActivity(), getString(Utils.getStringIdentifier(getActivity().getApplicationContext(),"Volley_Error")));
								    }
							);
							    // Add the request to the RequestQueue.
							    MySingleton.getInstance(getActivity().getApplicationContext()).addToRequestQueue(geogestionServiceRequest);
									    
				  }
			  
			  @Override 
			  public void onListItemClick(ListView l, View v, int position, long id) { 
				  
				  // The row is resolved by its position in the adapter, not by the id argument.
				  Forum forum = (Forum)(getListAdapter().getItem(position));
				  Intent intent = new Intent(getActivity(), DetailForumActivity.class);
				  intent.putExtra("idForum", forum.getIdForum());
				  intent.putExtra("nameForum", forum.getTitle());
				  intent.putExtra("textForum", forum.getText());
				  startActivity(intent);
				  
			  
			  }

			  
	/**
	 * Wraps the parsed list without copying it. Each row is inflated anew on every call, because
	 * convertView is not reused.
	 */
	private static class ForumsAdpater extends BaseAdapter{
				
		private final Context context;
		private final ArrayList<Forum> arrForums;

		private ForumsAdpater(Context context, final ArrayList<Forum> values) {

		    this.context = context;
		    this.arrForums = values;
		  
		  }
		  
		@Override
	    public int getCount() {

	        return arrForums.size();
	    }

	    @Override
	    public Forum getItem(int i)
	    {
	        return arrForums.get(i);
	    }

	    @Override
	    public long getItemId(int i)
	    {
	        // Every row reports id 0, so callers must identify rows by position.
	        return 0;
	    }
	    
	    @Override
		  public View getView(int position, View convertView, ViewGroup parent) {
		    LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		    View rowView = inflater.inflate(R.layout.item_forum, parent, false);
		    
		    TextView titleView = (TextView) rowView.findViewById(androidx.media.R.id.title);
		    titleView.setText(arrForums.get(position).getTitle());
		    
		    TextView textView = (TextView) rowView.findViewById(androidx.media.R.id.text);
		    textView.setText(arrForums.get(position).getText());
		    
		    // The stored time is taken as seconds and scaled to milliseconds for DateUtils, e.g.
		    // 1700000000 becomes 1700000000000.
		    long updateTime = (1000 * (arrForums.get(position).getUpdateTime()));
		    TextView dateLastMsgView = (TextView) rowView.findViewById(R.id.update_time);
		    // Shows date, year and time with abbreviated month and weekday names.
		    dateLastMsgView.setText(String.valueOf(DateUtils.formatDateTime(context, updateTime, 
					      	DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_SHOW_DATE
					      	| DateUtils.FORMAT_ABBREV_ALL)));
		    
		    TextView createdView = (TextView) rowView.findViewById(R.id.created_by);
		    createdView.setText(arrForums.get(position).getCreatedBy());
		    
		    // Same seconds-to-milliseconds scaling as the update time above.
		    long createdTime = (1000 * (arrForums.get(position).getCreationTime()));
		    TextView createdTimeView = (TextView) rowView.findViewById(R.id.created_time);
		    createdTimeView.setText(String.valueOf(DateUtils.formatDateTime(context, createdTime, 
					      	DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_SHOW_DATE
					      	| DateUtils.FORMAT_ABBREV_ALL)));
		    
		    return rowView;
		    
		  
		  }
	}

	  }

	
	
}
