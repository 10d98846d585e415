/*
 * Loads the jobs the server holds for one client and shows them in a list that can be searched and
 * sorted. onStart checks the network and calls getTasks. getTasks sends a Volley POST with the
 * license, device id and client id, parses the "jobs" array into TechTask objects in arrTasks, and
 * attaches a new TaskAdapter. Text typed in the search view goes to the adapter's filter, which
 * narrows the shown rows by reference and leaves arrTasks unchanged. The sort option reorders
 * arrTasks in place and rebuilds the adapter. onCreate sets Constants.appContext and Constants.sp,
 * which onStart later reads preferences from.
 */
package es.meldatra.geogestion.tasks;

import android.app.ProgressDialog;
import android.app.SearchManager;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;
import com.hypertrack.hyperlog.HyperLog;

import es.talbetro.mycompany.R;
import es.meldatra.geogestion.entity.ExtraField;
import es.meldatra.geogestion.entity.TechTask;
import es.meldatra.geogestion.utils.Constants;
import es.meldatra.geogestion.utils.TypefaceSpan;
import es.meldatra.geogestion.utils.Utils;
import es.meldatra.geogestion.ws.MySingleton;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ListCompletedTasksActivity  extends AppCompatActivity implements SearchView.OnQueryTextListener {
    private static final String TAG = "ListCompletedTasksActivity";
    /**
     * Replaced by a new list on each successful response. Sorting works on whichever list is
     * current, and the adapter holds a reference to that same list.
     */
    private ArrayList<TechTask> arrTasks=new ArrayList<>();
    /**
     * Null until the first successful response, so onQueryTextChange checks it before filtering.
     */
    private TaskAdapter taskAdapter;
    private RecyclerView recyclerView;
    private RecyclerView.LayoutManager mLayoutManager;
    /**
     * Taken from the "idClient" intent extra in onCreate and sent unchanged with every request.
     */
    private String idClient="";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_completed_tasks);
        SpannableString s = new SpannableString(getString (R.string.completed_task));
        // The span runs from 0 to the full length, so the whole action-bar title uses the typeface
        // from the bundled font file.
        s.setSpan(new TypefaceSpan(this, "Telefonica-Regular.otf"), 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        getSupportActionBar().setIcon(new ColorDrawable(getResources().getColor(android.R.color.transparent)));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(s);
        // Both statics must be set here, because onStart reads license and device id through
        // Constants.sp and onStart runs after onCreate.
        Constants.appContext=getApplicationContext();
        Constants.sp= PreferenceManager.getDefaultSharedPreferences(this);

        recyclerView = findViewById(R.id.listTasks);
        mLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(mLayoutManager);
        // If the intent has no "idClient" extra, this is null and null is put into the request
        // parameters.
        idClient=getIntent().getStringExtra("idClient");
    }

    @Override
    public void onStart() {
        HyperLog.i(TAG, "ListTaskActivity:" + "onStart");
        super.onStart();
        // Runs on every start, so coming back to this screen reloads the list. With no network
        // only an alert is shown, and the current list stays as it was.
        if (Utils.isNetworkAvailable(this)) {
            String license = Constants.sp.getString("license", null);
            String imei = Constants.sp.getString(Constants.DEVICE_ID, null);
            getTasks(license, imei,idClient);
        } else {
            AlertDialog.Builder builder= new AlertDialog.Builder(this);
            // The OK button only closes the dialog.
            builder.setPositiveButton(R.string.ok, (dialog1, which) -> {

            });
            builder.setMessage(getString(R.string.no_internet));
            AlertDialog dialog= builder.create();
            dialog.show();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        getMenuInflater().inflate(R.menu.menu_completed_tasks, menu);
        final MenuItem menuItem = menu.findItem(R.id.search);

        SearchView searchView = (SearchView) menuItem.getActionView();
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        // Links the view to this activity's searchable configuration, while typed text reaches the
        // list through onQueryTextChange.
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        searchView.setOnQueryTextListener(this);

        // Hide the other menu items while the search view is expanded
        MenuItemCompat.setOnActionExpandListener(menuItem, new MenuItemCompat.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                setItemsVisibility(menu, menuItem, true);
                return true;  // Return true to collapse action view
            }

            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                setItemsVisibility(menu, menuItem, false);
                return true;  // Return true to expand action view
            }
        });
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Compares by reference identity, so only the exact item passed as exception keeps its
     * visibility.
     */
    private void setItemsVisibility(Menu menu, MenuItem exception, boolean visible) {
        for (int i=0; i<menu.size(); ++i) {
            MenuItem item = menu.getItem(i);
            if (item != exception) {
                item.setVisible(visible);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Only the sort-by-reference item and the up arrow are handled here; other items go to the
        // superclass.
        if (id == R.id.sort_by_ref) {
            sortByRef();
            return true;
        } else if (id == android.R.id.home) {
            onBackPressed();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Sorts by reference in ascending order, ignoring case: "b2", "a3", "A1" become "A1", "a3",
     * "b2". A new adapter is set, so any active search filter is dropped and the full sorted list
     * is shown.
     */
    public void sortByRef() {
        Collections.sort(arrTasks, (f1, f2) -> f1.getReference().compareToIgnoreCase(f2.getReference()));
        taskAdapter= new TaskAdapter(ListCompletedTasksActivity.this, arrTasks);
        recyclerView.setAdapter(taskAdapter);
    }

    /**
     * Puts the highest priority first: priorities 1, 4, 2 come out as 4, 2, 1. Tasks with equal
     * priority keep their relative order, because Collections.sort is stable.
     */
    public void sortByPriority() {
        Collections.sort(arrTasks, (f1, f2) -> {
            if (f1.getPriority() > f2.getPriority()) {
                return -1;
            } else if (f1.getPriority() < f2.getPriority()) {
                return 1;
            } else {
                return 0;
            }
        });
        taskAdapter= new TaskAdapter(ListCompletedTasksActivity.this, arrTasks);
        recyclerView.setAdapter(taskAdapter);
    }


    /**
     * arrayTasks is the full list and filteredList holds the rows currently shown. Both start as
     * the same list. The filter later replaces filteredList with a new list, or sets it back to
     * arrayTasks when the query is empty.
     */
    private class TaskAdapter extends RecyclerView.Adapter<TaskAdapter.TaskViewHolder> implements Filterable {
        private final Context context;
        private final ArrayList<TechTask> arrayTasks;
        private ArrayList<TechTask> filteredList;
        private TaskFilter taskFilter;

        private TaskAdapter(Context context, ArrayList<TechTask> values) {
            this.context = context;
            this.arrayTasks = values;
            this.filteredList = values;
        }

        @Override
        public TaskViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // create a new view
            LinearLayout itemView = (LinearLayout) LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_completed_task, parent, false);
            return new TaskViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(TaskViewHolder holder, final int position) {
            holder.descTask.setText(filteredList.get(position).getDesc());

            // ts is in seconds and is multiplied by 1000 to get the milliseconds DateUtils
            // expects: a ts of 90 becomes 90000. When ts is 0, neither the date nor the hour view
            // is touched.
            if(filteredList.get(position).getTs()!=0){
                holder.date.setText(String.valueOf(DateUtils.formatDateTime(context, filteredList.get(position).getTs()*1000, DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_NUMERIC_DATE)));
                // The hour is shown only for tasks that have a time. INVISIBLE keeps the view's
                // space, so the row layout does not shift.
                if(!filteredList.get(position).isNoTime()){
                    holder.hour.setVisibility(View.VISIBLE);
                    holder.hour.setText(Utils.getTimeFromTimestamp(filteredList.get(position).getTs() * 1000));
                }else {
                    holder.hour.setVisibility(View.INVISIBLE);
                }
            }

            // Start and close times are also stored in seconds. A value of 0 shows "--" instead of
            // a date.
            if(filteredList.get(position).getInitTs()!=0){
                holder.dStart.setText(String.valueOf(DateUtils.formatDateTime(context, filteredList.get(position).getInitTs()*1000, DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_ABBREV_ALL)));
            }else{
                holder.dStart.setText("--");
            }
            if(filteredList.get(position).getCloseTs()!=0){
                holder.dEnd.setText(String.valueOf(DateUtils.formatDateTime(context, filteredList.get(position).getCloseTs()*1000, DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_ABBREV_ALL)));
            }else{
                holder.dEnd.setText("--");
            }

            // Priorities 0 to 4 map to planned, low, medium, high and urgent. Any other value
            // leaves the priority text unchanged.
            if(filteredList.get(position).getPriority()==0)
                holder.priority.setText(R.string.task_priority_planned);
            if(filteredList.get(position).getPriority()==1)
                holder.priority.setText(R.string.task_priority_low);
            if(filteredList.get(position).getPriority()==2)
                holder.priority.setText(R.string.task_priority_medium);
            if(filteredList.get(position).getPriority()==3)
                holder.priority.setText(R.string.task_priority_high);
            if(filteredList.get(position).getPriority()==4)
                holder.priority.setText(R.string.task_priority_urgent);

            holder.reference.setText(filteredList.get(position).getReference());

            // Each known state sets both the label and its colour. A state that matches none of
            // these leaves the status view as it was.
            if(filteredList.get(position).getState()==Constants.ASSIGNED_TASK){
                holder.status.setText(getResources().getString(R.string.assigned));
                holder.status.setTextColor(getResources().getColor(R.color.erigeo_blue_actionbar));
            }
            if(filteredList.get(position).getState()==Constants.ACCEPTED_TASK) {
                holder.status.setText(getResources().getString(R.string.acceptted));
                holder.status.setTextColor(getResources().getColor(R.color.green_privacity));
            }
            if(filteredList.get(position).getState()==Constants.INITIATED_TASK) {
                holder.status.setText(getResources().getString(R.string.initiated));
                holder.status.setTextColor(getResources().getColor(R.color.mdtp_light_gray));
            }

            if(filteredList.get(position).getState()==Constants.INTHEPLACE_TASK) {
                holder.status.setText(getResources().getString(R.string.intheplace));
                holder.status.setTextColor(getResources().getColor(R.color.mdtp_light_gray));
            }
            // Binding an initiated or on-site task stores IS_INITIATED_TASK=true synchronously
            // with commit. Nothing in this class sets it back to false.
            if(filteredList.get(position).getState()==Constants.INITIATED_TASK ||filteredList.get(position).getState()==Constants.INTHEPLACE_TASK)
                Constants.sp.edit().putBoolean("IS_INITIATED_TASK",true).commit();
            if(filteredList.get(position).getState()==Constants.FINISHED_FOT_TODAY_TASK) {
                holder.status.setText(getResources().getString(R.string.partial_closed));
                holder.status.setTextColor(getResources().getColor(R.color.mdtp_light_gray));
            }
            if(filteredList.get(position).getState()==Constants.FINISHED_DEFINITIVE_TASK) {
                holder.status.setText(getResources().getString(R.string.closed));
                holder.status.setTextColor(getResources().getColor(R.color.mdtp_light_gray));
            }
            if(filteredList.get(position).getState()==Constants.REFUSED_TASK) {
                holder.status.setText(getResources().getString(R.string.refused));
                holder.status.setTextColor(getResources().getColor(R.color.red));
            }
        }

        @Override
        public int getItemCount() {
            return filteredList.size();
        }

        /**
         * Created on first use and then reused, so every query goes through the same filter.
         */
        @Override
        public Filter getFilter() {
            if(taskFilter == null)
            {
                taskFilter = new ListCompletedTasksActivity.TaskAdapter.TaskFilter();
            }
            return taskFilter;
        }

        /**
         * Looks up the row's views once per inflated row, so binding does not repeat findViewById.
         */
        public class TaskViewHolder extends RecyclerView.ViewHolder
        {
            public TextView descTask;
            public TextView dStart;
            public TextView dEnd;
            public TextView date;
            public TextView hour;
            public TextView reference;
            public TextView priority;
            public TextView status;

            public TaskViewHolder(View itemView) {
                super(itemView);
                descTask=itemView.findViewById(R.id.desc);
                dStart=itemView.findViewById(R.id.d_start);
                dEnd=itemView.findViewById(R.id.d_end);
                date=itemView.findViewById(R.id.date);
                hour=itemView.findViewById(R.id.hour);
                reference=itemView.findViewById(R.id.reference);
                priority=itemView.findViewById(R.id.priority);
                status=itemView.findViewById(R.id.status);
            }
        }

        private class TaskFilter extends Filter
        {
            @Override
            protected FilterResults performFiltering(CharSequence constraint)
            {
                Log.d("constraint",constraint.toString()) ;
                FilterResults filterResults = new FilterResults();
                // Runs on a Filter worker thread. It keeps the tasks whose reference contains the
                // query, ignoring case: "ab" matches "XAB-1" but not "A-B". An empty query returns
                // the full arrayTasks.
                if(constraint != null && constraint.length() > 0)
                {

                    ArrayList<TechTask> tempList=new ArrayList<>();
                    // keep the tasks whose reference contains the query
                    for(TechTask task : arrayTasks)
                    {
                        if(task.getReference().toLowerCase().contains(constraint.toString().toLowerCase()))
                        {
                            tempList.add(task);
                        }
                    }

                    filterResults.count = tempList.size();
                    filterResults.values = tempList;
                }
                else
                {
                    filterResults.count = arrayTasks.size();
                    filterResults.values = arrayTasks;
                }
                return filterResults;
            }


            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Runs on the UI thread. It swaps the shown list and redraws every row.
                filteredList = (ArrayList<TechTask>) results.values;
                notifyDataSetChanged();
            }
        }
    }


    @Override
    public boolean onQueryTextSubmit(String s) {
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Before the first load there is no adapter, so typed text is ignored.
        if (taskAdapter!= null) {
            taskAdapter.getFilter().filter(newText);
        }

        return true;
    }

    /**
     * Sends one POST and shows a progress dialog until the response or error callback hides it.
     */
    public  void getTasks(String serial, String imei,String idClient){
        Map<String,String> params=new HashMap<>();
        params.put("op","getJobsByClient");
        params.put("serial",serial);
        params.put("imei",imei);
        params.put("idClient",idClient);
        HyperLog.i(TAG,"parametros:"+params);
        final ProgressDialog progressDialog=new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.wait));
        progressDialog.show();

        // The endpoint is the base URL stored in the URL_WS preference, or a built-in default,
        // followed by the controller path. The body is the params map turned into a JSON object.
        JsonObjectRequest jsonObjectRequest=new JsonObjectRequest(Request.Method.POST, Utils.getStringPrefs("URL_WS","https://ws.example:8007")+"/mobileController.m2m", new JSONObject(params), response -> {
            progressDialog.hide();
            try{
                HyperLog.i(TAG,"response:"+response);
                // A "code" of "0" means success. Any other code clears the list and shows the
                // server's "text" value, resolved as the name of a string resource.
                if(response.getString("code").equals("0")){
                    // A new list is used so earlier results are not merged with this response.
                    arrTasks=new ArrayList<>();
                    JSONArray jsonArrayTasks= (JSONArray) response.get("jobs");
                    if(jsonArrayTasks!=null){
                        if(jsonArrayTasks.length()>0){
                            for(int i=0;i<jsonArrayTasks.length();i++){
                                JSONObject job= (JSONObject) jsonArrayTasks.get(i);
                                TechTask task=new TechTask();
                                if(job.has("description"))
                                    task.setDesc(job.getString("description"));
                                // location must contain coordinates with both lat and lon. If
                                // either is missing, a JSONException stops the whole parse and the
                                // catch below clears the list.
                                if(job.has("location")){
                                    task.setLongitude(job.getJSONObject("location").getJSONObject("coordinates").getDouble("lon"));
                                    task.setLatitude(job.getJSONObject("location").getJSONObject("coordinates").getDouble("lat"));
                                    if(job.getJSONObject("location").has("address"))
                                        task.setAddress(job.getJSONObject("location").getString("address"));
                                }
                                if(job.has("initialTerm"))
                                    task.setInitTs(job.getLong("initialTerm"));
                                if(job.has("finalTerm"))
                                    task.setCloseTs(job.getLong("finalTerm"));
                                // A contact must have a name and a phone. The client id falls back
                                // to "generic" when the contact has no client.
                                if(job.has("contact")){
                                    task.setContact(job.getJSONObject("contact").getString("name"));
                                    task.setContactPhone(job.getJSONObject("contact").getString("phone"));
                                    if(job.getJSONObject("contact").has("client")){
                                        task.setIdClient(job.getJSONObject("contact").getString("client"));
                                    }else
                                        task.setIdClient("generic");
                                }


                                if(job.has("priority"))
                                    task.setPriority(job.getInt("priority"));
                                if(job.has("status"))
                                    task.setState(job.getInt("status"));
                                if(job.has("_id"))
                                    task.setId(job.getString("_id"));
                                if(job.has("ref"))
                                    task.setReference(job.getString("ref"));
                                // estimatedTime is multiplied by 1000: 30 becomes 30000. A missing
                                // value gives 0.
                                if(job.has("estimatedTime"))
                                    task.setEstimatedTime(job.getInt("estimatedTime")*1000);
                                else
                                    task.setEstimatedTime(0);
                                if(job.has("ts"))
                                    task.setTs(job.getLong("ts"));
                                else
                                    task.setTs(0L);
                                // A task without jobNoTime counts as having no time, so its row
                                // hides the hour.
                                if(job.has("jobNoTime"))
                                    task.setNoTime(job.getBoolean("jobNoTime"));
                                else
                                    task.setNoTime(true);
                                if(job.has("formId"))
                                    task.setFormId(job.getString("formId"));
                                if(job.has("extraFields")){
                                    JSONArray jsonArrayExtraFields = (JSONArray) job.get("extraFields");
                                    if(jsonArrayExtraFields!=null){
                                        ArrayList<ExtraField> arrExtraFields=new ArrayList<>();
                                        // An empty extraFields array leaves the task's extra data
                                        // unset instead of setting an empty list.
                                        if (jsonArrayExtraFields.length() > 0) {
                                            for (int j = 0; j < jsonArrayExtraFields.length(); j++) {
                                                JSONObject extra = (JSONObject) jsonArrayExtraFields.get(j);
                                                ExtraField field = new ExtraField(extra);
                                                arrExtraFields.add(field);
                                            }
                                            task.setArrExtraData(arrExtraFields);
                                        }
                                    }
                                }
                                if(job.has("files_id") && job.getJSONArray("files_id").length()>0){
                                    // Only the first file id is kept. An empty files_id array
                                    // is skipped.
                                    String fileId = (String) job.getJSONArray("files_id").get(0);
                                    task.setFileId(fileId);
                                    if(job.has("fileNames")){
                                        // fileNames is keyed by file id. Only the name for the
                                        // first id is read, and getString fails the parse if that
                                        // key is absent.
                                        task.setFileName(job.getJSONObject("fileNames").getString(fileId));
                                    }
                                }
                                if(job.has("videos"))
                                    task.setNumVideos(job.getInt("videos"));

                                arrTasks.add(task);
                            }
                        }
                    }
                    // The adapter is attached even when "jobs" is empty, which shows an empty
                    // list.
                    taskAdapter= new TaskAdapter(ListCompletedTasksActivity.this, arrTasks);
                    recyclerView.setAdapter(taskAdapter);
                }else{
                    recyclerView.setAdapter(null);
                    Utils.showAlert(ListCompletedTasksActivity.this,getString(Utils.getStringIdentifier(getApplicationContext(),response.getString("text"))));
                }
            }catch (Exception e){
                // Any parse or cast failure drops the whole list. The alert is shown only while
                // the activity is not finishing, so no dialog opens on a closing window.
                recyclerView.setAdapter(null);
                if(!isFinishing()){
                    HyperLog.i(TAG,"Exception:"+e.getMessage());
                    Utils.showAlert(ListCompletedTasksActivity.this,getString(Utils.getStringIdentifier(getApplicationContext(),"WS_Service_Error")));
                }
            }

        }, error -> {
            progressDialog.hide();
            // A Volley error, such as a timeout or an HTTP failure, clears the list the same way.
            // The alert again depends on isFinishing.
            recyclerView.setAdapter(null);
            if(!isFinishing()){
                HyperLog.i(TAG,"VolleyError:getTasks:"+error.getMessage());
                Utils.showAlert(ListCompletedTasksActivity.this,getString(Utils.getStringIdentifier(getApplicationContext(),"Volley_Error")));
            }
        });

        // Volley delivers both callbacks on the main thread, so they can update views directly.
        MySingleton.getInstance(getApplicationContext()).addToRequestQueue(jsonObjectRequest);
    }

}
