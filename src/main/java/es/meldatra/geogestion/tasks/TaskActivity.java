/*
 * Shows one field task, lets the technician move it through its states, and records photos or
 * videos for it. onCreate takes the task either from a serialized "task" extra or, given a
 * "taskId" extra, from a getJobs request that refills the shared task and reopens the screen with
 * it. The Accept, Refuse, Begin and End buttons pass through permission, reporting-time and
 * distance checks before manageJob posts the new status; a success redraws the buttons through
 * printState. Reaching state 2 registers a geofence around the task, and states 4 and 5 remove it
 * and close the screen. Camera captures are written to files whose names start with the task id,
 * and extra fields are listed through ExtraDataAdapter.
 */
package es.meldatra.geogestion.tasks;

import android.Manifest;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.format.DateUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.FragmentManager;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingClient;
import com.google.android.gms.location.GeofencingRequest;
import com.google.android.gms.location.LocationServices;
import com.google.gson.Gson;
import com.hypertrack.hyperlog.HyperLog;
import com.leinardi.android.speeddial.SpeedDialActionItem;
import com.leinardi.android.speeddial.SpeedDialView;

import es.talbetro.mycompany.R;
import es.meldatra.geogestion.entity.ExtraField;
import es.meldatra.geogestion.entity.TechTask;
import es.meldatra.geogestion.forms.ListFormsActivity;
import es.meldatra.geogestion.forms.WebViewFormActivity;
import es.meldatra.geogestion.location.LocationProvider;
import es.meldatra.geogestion.receiver.TaskGeofenceBroadcastReceiver;
import es.meldatra.geogestion.utils.Constants;
import es.meldatra.geogestion.utils.TypefaceSpan;
import es.meldatra.geogestion.utils.Utils;
import es.meldatra.geogestion.ws.MySingleton;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Future;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The activity is also the callback for LocationProvider and for both closing dialogs. The dialogs
 * answer through sendReason and sendComment, and each of those ends in manageJob with status 5.
 * Location fixes arrive in handleNewLocation, and permission prompts come back through showAlert.
 */
public class TaskActivity extends AppCompatActivity implements LocationProvider.Callback, ListReasonsNotSatisFragment.ListReasonsListener, CommentCloseTaskFragment.CommentCloseTaskListener {

    private final static String TAG = "TaskActivity";
    private static final int PROGRESS_BAR_MAX = 1000;

    TextView state, reference, desc, priority, date, date_range, estimated_time, fileName;
    Button btnBegin, btnAccept, btnRefuse, btnEndForToday, btnEndDef, btnDownload;
    LinearLayout layoutDownload,layoutExtra;
    ListView listExtra;
    /**
     * task is static, so every instance of this activity shares one TechTask, and getTaskById
     * fills that same object in place. Fields the server leaves out keep whatever an earlier task
     * set, except the form, the extra data and the file, which are cleared first.
     */
    private static TechTask task = new TechTask();
    private Future<Void> mFuture;
    private LocationProvider mLocationProvider;
    /**
     * Starts as an empty Location whose latitude is 0. The distance checks on Begin and End treat
     * a latitude of 0 as having no position yet, so they refuse to go on until handleNewLocation
     * has stored a real fix.
     */
    Location currentLocation = new Location("current");
    /**
     * Holds the index picked in the photo/video dialog, where 0 is photo and 1 is video.
     * onRequestPermissionsResult reads it after a camera grant so it can resume the capture the
     * user chose.
     */
    int typeSelected = 0;
    /**
     * Set by sendReason and sendComment just before manageJob(5). manageJob adds them to the
     * request when they are not empty. After a successful state 4 or 5 only reasonNotSatis is
     * cleared.
     */
    private String reasonNotSatis = "", commentClose = "";

    /**
     * Read once in onCreate from the startInPoi and endInPoi preferences. A true value makes Begin
     * or End require a position near the task, unless the task's own isNotRequestBeInPoiToStart or
     * isNotRequestBeInPoiToFinish flag waives it.
     */
    private boolean isStartInLocation, isFinishInLocation;
    private GeofencingClient mGeofencingClient;
    /**
     * Built once by getTaskGeofencePendingIntent and then reused. addGeoFence and removeGeoFence
     * therefore use the same PendingIntent, which lets the removal find the geofences that were
     * added.
     */
    private PendingIntent mGeofencePendingIntent;
    /**
     * These request codes pair each capture with its outcome in onActivityResult. Permission
     * prompts use the separate codes 15 for location and 8 for camera.
     */
    private final int VIDEO_REQUEST_CODE = 100,IMAGE_REQUEST_CODE = 101;

    /**
     * Builds the whole screen from task in a single pass. The order is: resolve the task, create
     * the location and geofencing clients, bind the views, wire the speed dial and buttons, then
     * fill the fields. Views are filled once from task as it stands at that moment; a later change
     * to the task reaches the screen only by reopening it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_task);
        SpannableString s = new SpannableString(getString(R.string.task_detail));
        s.setSpan(new TypefaceSpan(this, "Telefonica-Regular.otf"), 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        getSupportActionBar().setIcon(new ColorDrawable(getResources().getColor(android.R.color.transparent)));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(s);
        // These statics are shared with the rest of the app. They are set here before any of the
        // reads of Constants.sp further down in this method and in the click handlers.
        Constants.appContext = getApplicationContext();
        Constants.sp = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        final ListReasonsNotSatisFragment dialogListReasons = new ListReasonsNotSatisFragment();
        final CommentCloseTaskFragment dialogCommentClose = new CommentCloseTaskFragment();
        final FragmentManager fm = getSupportFragmentManager();

        // A "taskId" extra means the task must be fetched, and anything else means a serialized
        // task was passed in. The refreshed screen that getTaskById starts also arrives through
        // the else branch, because it carries the fetched task under "task".
        if (getIntent().hasExtra("taskId")) {
            if (Utils.isNetworkAvailable(this)) {
                // getTaskById is asynchronous. The views filled further down in onCreate read task
                // as it stands now, not the server's answer. Once the response updates task, the
                // screen is reopened with the fetched task so the views show it.
                getTaskById(Constants.sp.getString("license", null), Constants.sp.getString(Constants.DEVICE_ID, null), getIntent().getStringExtra("taskId"));
            } else {
                // With no network the fetch is skipped and this alert is the only result. The
                // views below still render whatever the shared task already holds.
                AlertDialog.Builder alert = new AlertDialog.Builder(this);
                alert.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                alert.setMessage(getString(R.string.no_internet));
                alert.create().show();
            }
        } else {
            task = (TechTask) getIntent().getSerializableExtra("task");
        }

        // The activity is passed both as context and as callback. The provider is started in
        // onStart and after a location grant, and it is stopped by handleNewLocation after each
        // fix.
        mLocationProvider = new LocationProvider(this, this);
        mGeofencingClient = LocationServices.getGeofencingClient(this);
        // Evaluated once per onCreate and kept in a static. Begin, End for today and both End
        // choices check it, and they refuse with the time_to_report alert while it is false.
        Utils.isTimeToReport = Utils.evaluateCalendar();

        isStartInLocation = Utils.getBooleanPrefs("startInPoi", false);
        isFinishInLocation = Utils.getBooleanPrefs("endInPoi", false);


        //Asociamos los controles a las variables
        state = (TextView) findViewById(R.id.state);
        reference = (TextView) findViewById(R.id.reference);
        desc = (TextView) findViewById(R.id.desc);
        date = (TextView) findViewById(R.id.date);
        priority = (TextView) findViewById(R.id.priority);
        date_range = (TextView) findViewById(R.id.data_range);
        estimated_time = (TextView) findViewById(R.id.estimated_time);
        btnBegin = (Button) findViewById(R.id.btnBegin);
        btnAccept = (Button) findViewById(R.id.btnAccept);
        btnRefuse = (Button) findViewById(R.id.btnRefuse);
        btnEndForToday = (Button) findViewById(R.id.btnEnd);
        btnEndDef = (Button) findViewById(R.id.btnEndDef);
        layoutDownload = (LinearLayout) findViewById(R.id.layout_download);
        layoutExtra = (LinearLayout) findViewById(R.id.layout_extra);

        btnDownload = (Button) findViewById(R.id.btnDownload);
        fileName = (TextView) findViewById(R.id.file_name);

        // Adds the four speed-dial actions: forms, info, chat and camera. The ids given here are
        // the ones the switch in the listener below matches on.
        SpeedDialView speedDialView = (SpeedDialView) findViewById(R.id.speedDial_task);
        speedDialView.addActionItem(new SpeedDialActionItem.Builder(R.id.forms, R.drawable.ic_client_forms)
                .setLabel(R.string.forms)
                .setLabelColor(ResourcesCompat.getColor(getResources(), R.color.task, getTheme()))
                .setLabelBackgroundColor(ResourcesCompat.getColor(getResources(), android.R.color.transparent, getTheme()))
                .create());
        speedDialView.addActionItem(new SpeedDialActionItem.Builder(androidx.media.R.id.info, R.drawable.ic_info)
                .setLabel(R.string.info)
                .setLabelColor(ResourcesCompat.getColor(getResources(), R.color.task, getTheme()))
                .setLabelBackgroundColor(ResourcesCompat.getColor(getResources(), android.R.color.transparent, getTheme()))
                .create());
        speedDialView.addActionItem(new SpeedDialActionItem.Builder(R.id.chat, R.drawable.ic_client_comments)
                .setLabel(R.string.chat)
                .setLabelColor(ResourcesCompat.getColor(getResources(), R.color.task, getTheme()))
                .setLabelBackgroundColor(ResourcesCompat.getColor(getResources(), android.R.color.transparent, getTheme()))
                .create());
        speedDialView.addActionItem(new SpeedDialActionItem.Builder(R.id.video, R.drawable.ic_video)
                .setLabel(R.string.camera)
                .setLabelColor(ResourcesCompat.getColor(getResources(), R.color.task, getTheme()))
                .setLabelBackgroundColor(ResourcesCompat.getColor(getResources(), android.R.color.transparent, getTheme()))
                .create());


        speedDialView.setOnActionSelectedListener(actionItem -> {
            Intent i;
            switch (actionItem.getId()) {
                case R.id.forms:
                    // A task with a fixed form opens that form directly, together with the job,
                    // client, survey and photo flags and the last position. Without one, the list
                    // of forms is opened with this screen named as its parent.
                    if (task.getFormId() != null) {
                        i = new Intent(TaskActivity.this, WebViewFormActivity.class);
                        i.putExtra("formId", task.getFormId());
                        i.putExtra("jobId", task.getId());
                        // Before any fix arrives, currentLocation is the empty initial Location,
                        // so the form receives a latitude and longitude of 0.
                        if (currentLocation != null) {
                            i.putExtra("lat", currentLocation.getLatitude());
                            i.putExtra("lon", currentLocation.getLongitude());
                        }
                        if (task.getIdClient() != null) {
                            i.putExtra("clientId", task.getIdClient());
                        }
                        if (task.getFormIsSurvey() != null && task.getFormIsSurvey()) {
                            i.putExtra("isSurvey", task.getFormIsSurvey());
                        }
                        if (task.getDenyFormPhoto() != null && task.getDenyFormPhoto()) {
                            i.putExtra("denyFormPhoto", task.getDenyFormPhoto());
                        }
                        startActivity(i);
                    } else {
                        i = new Intent(TaskActivity.this, ListFormsActivity.class);
                        i.putExtra("ParentClassName", "tasks.TaskActivity");
                        i.putExtra("jobId", task.getId());
                        if (task.getIdClient() != null) {
                            i.putExtra("idClient", task.getIdClient());
                        }
                        startActivity(i);
                    }
                    break;
                case R.id.chat:
                    Intent intent = new Intent(TaskActivity.this, TaskDetailsChatActivity.class);
                    intent.putExtra("taskId", task.getId());
                    intent.putExtra("taskDesc", task.getDesc());
                    startActivity(intent);
                    break;
                case androidx.media.R.id.info:
                    Intent i_info = new Intent(TaskActivity.this, TaskInfoActivity.class);
                    i_info.putExtra("desc", task.getDesc());
                    i_info.putExtra("address", task.getAddress());
                    i_info.putExtra("contact", task.getContact());
                    i_info.putExtra("contactPhone", task.getContactPhone());
                    i_info.putExtra("contactEmail", task.getContactEmail());
                    startActivity(i_info);
                    break;
                case R.id.video:
                    AlertDialog.Builder alert = new AlertDialog.Builder(TaskActivity.this);
                    String[] opciones = {getString(R.string.photo), getString(R.string.video)};
                    // Reset so the stored choice matches the pre-checked item 0. Without the
                    // reset, a video choice from an earlier dialog would stay in effect when the
                    // user just presses OK.
                    typeSelected = 0;
                    alert.setSingleChoiceItems(opciones, 0, (dialogInterface, i1) -> typeSelected = i1);
                    alert.setNegativeButton(R.string.cancel, (dialog, which) -> {

                    });
                    alert.setPositiveButton(R.string.ok, (dialogInterface, i12) -> {
                        if (typeSelected == 0) {
                            dispatchTakePhotoIntent();
                        } else {
                            // A video is allowed only when the server reports no videos for the
                            // task and no local file name in the tasks folder contains both the
                            // task id and ".mp4". For example, a file "abc_1500.mp4" blocks a
                            // second video for task "abc". Either failure shows the only_one_video
                            // toast.
                            if (task.getNumVideos() == 0) {
                                File filepath;
                                boolean find = false;

                                // This folder must match the one getFilepath writes to, or the
                                // scan for an existing video would miss the files already saved.
                                if (android.os.Build.VERSION.SDK_INT >= 19) {
                                    filepath = new File(getApplicationContext().getExternalFilesDir(Environment.DIRECTORY_PICTURES) + "/tasks");
                                } else {
                                    filepath = new File(android.os.Environment.getExternalStorageDirectory() + "/Pictures/tasks");
                                }
                                String[] f = filepath.list();
                                if (filepath.exists()) {
                                    for (int i1 = 0; i1 < f.length; i1++) {
                                        if (f[i1].contains(task.getId()) && f[i1].contains(".mp4")) {
                                            find = true;
                                            break;
                                        }
                                    }
                                }

                                if (!find) {
                                    dispatchTakeVideoIntent();
                                } else {
                                    Toast.makeText(TaskActivity.this, getString(R.string.only_one_video), Toast.LENGTH_LONG).show();
                                }
                            } else {
                                Toast.makeText(TaskActivity.this, getString(R.string.only_one_video), Toast.LENGTH_LONG).show();
                            }
                        }
                    });
                    alert.create().show();
                    break;
            }
            return false;
        });


        // date range

        String initTs = "";
        String finalTs = "";
        // A value of 0 means the term is not set, and that side of the range stays empty. The
        // stored values are in seconds, so they are multiplied by 1000 for DateUtils; a value of
        // 60 becomes 60000 ms. With neither term set the field reads " / ".
        if (task.getInitTs() != 0) {
            initTs = String.valueOf(DateUtils.formatDateTime(this, task.getInitTs() * 1000, DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL));
        }
        if (task.getCloseTs() != 0) {
            finalTs = String.valueOf(DateUtils.formatDateTime(this, task.getCloseTs() * 1000, DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL));
        }
        date_range.setText(initTs + " / " + finalTs);

        reference.setText(task.getReference());

        desc.setText(task.getDesc());

        // A value of -1 leaves the date field at its layout default. Any other value is treated as
        // seconds and formatted the same way as the range.
        if (task.getTs() != -1) {
            date.setText(DateUtils.formatDateTime(this, task.getTs() * 1000, DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL));
        }

        // This value is already in milliseconds, because getTaskById multiplies the server's
        // seconds by 1000. A server value of 90 is stored as 90000 and passed to
        // milliSecondsToTimer. A value of 0 leaves the field blank.
        if (task.getEstimatedTime() != 0) {
            estimated_time.setText(Utils.milliSecondsToTimer(task.getEstimatedTime()));
        }

        // Priorities 0 to 4 select the planned, low, medium, high and urgent texts. Any other
        // value leaves the priority field unchanged.
        if (task.getPriority() == 0) {
            priority.setText(R.string.task_priority_planned);
        }
        if (task.getPriority() == 1) {
            priority.setText(R.string.task_priority_low);
        }

        if (task.getPriority() == 2) {
            priority.setText(R.string.task_priority_medium);
        }

        if (task.getPriority() == 3) {
            priority.setText(R.string.task_priority_high);
        }

        if (task.getPriority() == 4) {
            priority.setText(R.string.task_priority_urgent);
        }

        // All five action buttons start hidden, and printState then shows only the ones the
        // current state allows.
        btnAccept.setVisibility(View.GONE);
        btnRefuse.setVisibility(View.GONE);
        btnBegin.setVisibility(View.GONE);
        btnEndDef.setVisibility(View.GONE);
        btnEndForToday.setVisibility(View.GONE);
        printState(task.getState());

        // The checks run in this order: no other task already initiated (the IS_INITIATED_TASK
        // preference), reporting time allowed, and, when required, location permission and a
        // position close enough to the task. Status 2 is sent only when every check passes; each
        // failure shows its own alert instead.
        btnBegin.setOnClickListener((View v) -> {
            HyperLog.i(TAG, "IS INITIATED BOOLEAN: " + Constants.sp.getBoolean("IS_INITIATED_TASK", false));
            if (!Constants.sp.getBoolean("IS_INITIATED_TASK", false)) {
                if (Utils.isTimeToReport) {
                    if (isStartInLocation && !task.isNotRequestBeInPoiToStart()) {
                        // Without fine location permission the user is either sent to settings or
                        // asked with code 15. A grant only starts the location provider, so the
                        // user has to tap Begin again. Below M this branch does nothing.
                        if (ContextCompat.checkSelfPermission(Constants.appContext,Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                if (shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION)) {
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                                        Utils.showSettingsAlert(TaskActivity.this, getString(R.string.no_location_task_inlocation_fine));
                                    }else{
                                        Utils.showSettingsAlert(TaskActivity.this, getString(R.string.no_location_task_inlocation));
                                    }
                                } else {
                                    //Solicitamos la posición
                                    requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 15);
                                }
                            }
                        } else {
                            // The distance below reads currentLocation, which only
                            // handleNewLocation assigns in this class. A latitude of 0 counts as
                            // no fix and shows the not_valid_position alert.
                            Utils.setLocation(TaskActivity.this);
                            if (currentLocation != null && currentLocation.getLatitude() != 0) {
                                float d = Utils.distance(currentLocation.getLatitude(), currentLocation.getLongitude(), task.getLatitude(), task.getLongitude());
                                // A result from Utils.distance above 250 rejects the start as
                                // being away from the task location. Anything up to and including
                                // 250 lets status 2 be sent.
                                if (d > 250) {
                                    Utils.showAlert(TaskActivity.this, getString(R.string.is_not_task_location));
                                } else {
                                    manageJob(Constants.sp.getString("license", null), Constants.sp.getString(Constants.DEVICE_ID, null), 2, task.getId(), task, false);
                                }
                            } else {
                                Utils.showAlert(TaskActivity.this, getString(R.string.not_valid_position));
                            }
                        }
                    } else {
                        manageJob(Constants.sp.getString("license", null), Constants.sp.getString(Constants.DEVICE_ID, null), 2, task.getId(), task, false);
                    }
                } else {
                    Utils.showAlert(TaskActivity.this, getString(R.string.time_to_report));
                }
            } else {
                Utils.showAlert(TaskActivity.this, getString(R.string.startedTask));
            }


        });


        // Accepting needs no confirmation or location check, and it sends status 1 straight away.
        btnAccept.setOnClickListener((View v) -> manageJob(Constants.sp.getString("license", null), Constants.sp.getString(Constants.DEVICE_ID, null), 1, task.getId(), task, false));

        btnRefuse.setOnClickListener((View v) -> {
            //Alert para confirmar el cambio de estado
            AlertDialog.Builder alert = new AlertDialog.Builder(TaskActivity.this);
            alert.setNegativeButton(R.string.cancel, (dialog, which) -> {
            });

            // Refusing sends status 6, but only after the confirmation dialog's OK.
            alert.setPositiveButton(R.string.ok, (dialog, which) -> manageJob(Constants.sp.getString("license", null), Constants.sp.getString(Constants.DEVICE_ID, null), 6, task.getId(), task, false));
            alert.setMessage(getString(R.string.task_refuse_text));
            alert.create().show();
        });


        btnEndForToday.setOnClickListener((View v) -> {
            //Alert para confirmar el cambio de estado
            AlertDialog.Builder alert = new AlertDialog.Builder(TaskActivity.this);
            alert.setNegativeButton(R.string.cancel, (dialog, which) -> {
            });

            alert.setPositiveButton(R.string.ok, (dialog, which) -> {
                if (Utils.isTimeToReport) {
                    // Ending for today sends status 4, which on success removes the geofence and
                    // closes the screen. Like Begin, it is blocked outside reporting time.
                    manageJob(Constants.sp.getString("license", null), Constants.sp.getString(Constants.DEVICE_ID, null), 4, task.getId(), task, false);
                } else {
                    Utils.showAlert(TaskActivity.this, getString(R.string.time_to_report));
                }
            });

            alert.setMessage(getString(R.string.task_end_partial_text));
            alert.create().show();
        });


        btnEndDef.setOnClickListener((View v) -> {
            //Alert para confirmar el cambio de estado
            AlertDialog.Builder alert = new AlertDialog.Builder(TaskActivity.this);
            alert.setNegativeButton(R.string.cancel, (dialog, which) -> {
            });

            // The satisfied close follows the same location rules as Begin, using the finish
            // preference and the finish waiver. It ends in the comment dialog with satisfied=true,
            // and that dialog calls sendComment, which sends status 5.
            alert.setPositiveButton(R.string.task_end_satisfied, (dialog, which) -> {
                if (Utils.isTimeToReport) {
                    if (isFinishInLocation && !task.isNotRequestBeInPoiToFinish()) {
                        if (ContextCompat.checkSelfPermission(Constants.appContext,Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                if (shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION)) {
                                    Utils.showSettingsAlert(TaskActivity.this, getString(R.string.no_location_task_inlocation_finish));
                                } else {
                                    //Solicitamos la posición
                                    requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 15);
                                }
                            }
                        } else {
                            Utils.setLocation(TaskActivity.this);
                            if (currentLocation != null && currentLocation.getLatitude() != 0) {
                                float d = Utils.distance(currentLocation.getLatitude(), currentLocation.getLongitude(), task.getLatitude(), task.getLongitude());
                                if (d > 250) {
                                    Utils.showAlert(TaskActivity.this, getString(R.string.is_not_task_location_finish));
                                } else {
                                    Bundle b = new Bundle();
                                    b.putBoolean("satisfied", true);
                                    dialogCommentClose.setArguments(b);
                                    dialogCommentClose.show(fm, "CommentCloseTaskFragment");
                                }
                            } else {
                                Utils.showAlert(TaskActivity.this, getString(R.string.not_valid_position));
                            }
                        }
                    } else {
                        Bundle b = new Bundle();
                        b.putBoolean("satisfied", true);
                        dialogCommentClose.setArguments(b);
                        dialogCommentClose.show(fm, "CommentCloseTaskFragment");
                    }
                } else {
                    Utils.showAlert(TaskActivity.this, getString(R.string.time_to_report));
                }
            });

            // The not-satisfied close passes the same checks as the satisfied one. After that, a
            // non-empty arrReasonsNotSatis preference opens the reasons list, which calls
            // sendReason. Otherwise the comment dialog opens with satisfied=false.
            alert.setNeutralButton(R.string.task_end_not_satisfied, (dialog, which) -> {
                if (Utils.isTimeToReport) {
                    if (isFinishInLocation && !task.isNotRequestBeInPoiToFinish()) {
                        if (ContextCompat.checkSelfPermission(Constants.appContext,Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                if (shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION)) {
                                    Utils.showSettingsAlert(TaskActivity.this, getString(R.string.no_location_task_inlocation_finish));
                                } else {
                                    //Solicitamos la posición
                                    requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 15);
                                }
                            }
                        } else {
                            Utils.setLocation(TaskActivity.this);
                            if (currentLocation != null && currentLocation.getLatitude() != 0) {
                                float d = Utils.distance(currentLocation.getLatitude(), currentLocation.getLongitude(), task.getLatitude(), task.getLongitude());
                                if (d > 250) {
                                    Utils.showAlert(TaskActivity.this, getString(R.string.is_not_task_location_finish));
                                } else {
                                    if (!Utils.getStringPrefs("arrReasonsNotSatis", "").isEmpty()) {
                                        dialogListReasons.show(fm, "ListReasonsNotSatisFragment");
                                    } else {
                                        Bundle b = new Bundle();
                                        b.putBoolean("satisfied", false);
                                        dialogCommentClose.setArguments(b);
                                        dialogCommentClose.show(fm, "CommentCloseTaskFragment");
                                    }
                                }
                            } else {
                                Utils.showAlert(TaskActivity.this, getString(R.string.not_valid_position));
                            }
                        }
                    } else {
                        if (!Utils.getStringPrefs("arrReasonsNotSatis", "").isEmpty()) {
                            dialogListReasons.show(fm, "ListReasonsNotSatisFragment");
                        } else {
                            Bundle b = new Bundle();
                            b.putBoolean("satisfied", false);
                            dialogCommentClose.setArguments(b);
                            dialogCommentClose.show(fm, "CommentCloseTaskFragment");
                        }
                    }
                } else {
                    Utils.showAlert(TaskActivity.this, getString(R.string.time_to_report));
                }
            });

            alert.setMessage(getString(R.string.task_end_text));
            alert.create().show();
        });

        // The file id is written to the fileServerId preference right before Utils.downloadFile is
        // called. The extra-field rows in ExtraDataAdapter follow the same pattern. A task with no
        // file id hides the whole download row.
        if (task.getFileId() != null) {
            if (task.getFileName() != null)
                fileName.setText(task.getFileName());

            layoutDownload.setOnClickListener(v -> {
                Utils.setStringPrefs("fileServerId", task.getFileId());
                Utils.downloadFile(TaskActivity.this);
            });
        } else {
            layoutDownload.setVisibility(View.GONE);
        }


        // The extra-fields list appears only when the task has at least one entry. Utils sets the
        // list's height from its rows, and with a null or empty list the whole section is hidden.
        if (task.getArrExtraData() != null && task.getArrExtraData().size() > 0) {
            listExtra = (ListView) findViewById(R.id.list);
            ExtraDataAdapter adapter = new ExtraDataAdapter(TaskActivity.this, task.getArrExtraData());
            adapter.notifyDataSetChanged();
            listExtra.setAdapter(adapter);
            Utils.setListViewHeightBasedOnChildren(listExtra);
        } else {
            layoutExtra.setVisibility(View.GONE);
        }


    }

    /**
     * Starts the camera app to record a video into a file named by getFilepath. Nothing happens
     * when no app can handle the capture intent. Without camera permission it asks with code 8,
     * and onRequestPermissionsResult then calls this method again because typeSelected is 1.
     */
    private void dispatchTakeVideoIntent() {
        if (ContextCompat.checkSelfPermission(this,
                android.Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            Intent takeVideoIntent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
            if (takeVideoIntent.resolveActivity(getPackageManager()) != null) {
                File filepath = getFilepath(1);
                if (filepath != null) {
                    // Continue only if the File was successfully created
                    Uri attachmentUri = FileProvider.getUriForFile(this,
                            "es.talbetro.geogestion.fileprovider",
                            filepath);
                    // The camera app writes to this content URI from FileProvider. Quality 1 asks
                    // for high quality, the duration limit is 15 seconds, and the size limit is
                    // given in bytes.
                    takeVideoIntent.putExtra(MediaStore.EXTRA_OUTPUT, attachmentUri);
                    takeVideoIntent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
                    takeVideoIntent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, 15);
                    takeVideoIntent.putExtra(MediaStore.EXTRA_SIZE_LIMIT, 54915200L);

                    // The camera app must be allowed to write to the URI. From Lollipop the
                    // framework copies EXTRA_OUTPUT of a capture intent into ClipData, so the
                    // flags alone reach it. On 16 to 20 the ClipData is set here by hand. Below 16
                    // each matching app is granted access one by one.
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                        takeVideoIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    } else if (Build.VERSION.SDK_INT >= 16) {
                        ClipData clip = ClipData.newUri(getContentResolver(), "A video", attachmentUri);
                        takeVideoIntent.setClipData(clip);
                        takeVideoIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    } else {
                        List<ResolveInfo> resInfoList =
                                getPackageManager().queryIntentActivities(takeVideoIntent, PackageManager.MATCH_DEFAULT_ONLY);

                        for (ResolveInfo resolveInfo : resInfoList) {
                            String packageName = resolveInfo.activityInfo.packageName;
                            grantUriPermission(packageName, attachmentUri,
                                    Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        }
                    }
                    startActivityForResult(takeVideoIntent, VIDEO_REQUEST_CODE);
                }
            }
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.CAMERA)) {
                    Utils.showSettingsAlert(this, getString(R.string.no_camera));
                } else {
                    //Solicitamos los permisos
                    this.requestPermissions(new String[]{android.Manifest.permission.CAMERA}, 8);
                }
            }
        }
    }

    /**
     * Works like dispatchTakeVideoIntent but for a single photo with no limits. It uses a ".jpg"
     * path and IMAGE_REQUEST_CODE, and after a camera grant it is called again because
     * typeSelected is 0.
     */
    private void dispatchTakePhotoIntent() {
        if (ContextCompat.checkSelfPermission(this,
                android.Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
                File filepath = getFilepath(0);
                if (filepath != null) {
                    // Continue only if the File was successfully created
                    Uri attachmentUri = FileProvider.getUriForFile(this,
                            "es.talbetro.geogestion.fileprovider",
                            filepath);
                    takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, attachmentUri);

                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                        takePictureIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    } else if (Build.VERSION.SDK_INT >= 16) {
                        ClipData clip = ClipData.newUri(getContentResolver(), "A photo", attachmentUri);
                        takePictureIntent.setClipData(clip);
                        takePictureIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    } else {
                        List<ResolveInfo> resInfoList =
                                getPackageManager().queryIntentActivities(takePictureIntent, PackageManager.MATCH_DEFAULT_ONLY);

                        for (ResolveInfo resolveInfo : resInfoList) {
                            String packageName = resolveInfo.activityInfo.packageName;
                            grantUriPermission(packageName, attachmentUri,
                                    Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        }
                    }
                    startActivityForResult(takePictureIntent, IMAGE_REQUEST_CODE);
                }
            }
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.CAMERA)) {
                    Utils.showSettingsAlert(this, getString(R.string.no_camera));
                } else {
                    //Solicitamos los permisos
                    this.requestPermissions(new String[]{android.Manifest.permission.CAMERA}, 8);
                }
            }
        }
    }

    /**
     * Returns a new file path in the tasks folder: under the app's external pictures directory
     * from API 19, and under public storage before that. mkdir creates only the last folder. A
     * filetype of 0 gives ".jpg" and any other value gives ".mp4". For task "abc" at 1500 ms the
     * name is abc_1500.jpg. The video check in onCreate relies on this naming.
     */
    public File getFilepath(int filetype) {
        File filepath;
        if (android.os.Build.VERSION.SDK_INT >= 19) {
            filepath = new File(getApplicationContext().getExternalFilesDir(Environment.DIRECTORY_PICTURES) + "/tasks");
        } else {
            filepath = new File(android.os.Environment.getExternalStorageDirectory() + "/Pictures/tasks");
        }
        if (!filepath.exists()) {
            filepath.mkdir();
        }
        String file_name;
        if (filetype == 0) {
            file_name = task.getId() + "_" + System.currentTimeMillis() + ".jpg";
        } else {
            file_name = task.getId() + "_" + System.currentTimeMillis() + ".mp4";
        }
        HyperLog.i(TAG, "file_name:" + file_name);
        filepath = new File(filepath, file_name);
        return filepath;
    }

    /**
     * The camera app has already written the file to the EXTRA_OUTPUT path, so this method only
     * reports the outcome with a toast. Any other request code goes to the superclass.
     */
    @Override
    protected void onActivityResult(final int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case VIDEO_REQUEST_CODE:
                if (resultCode == RESULT_OK) {
                    Toast.makeText(this, getString(R.string.videoSuccess), Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(this, getString(R.string.videoFail), Toast.LENGTH_LONG).show();
                }
                break;
            case IMAGE_REQUEST_CODE:
                if (resultCode == RESULT_OK) {
                    Toast.makeText(this, getString(R.string.photoSuccess), Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(this, getString(R.string.photoFail), Toast.LENGTH_LONG).show();
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_detail_task, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The map screen gets the task's description and coordinates as a single red mark. Home
        // goes back and consumes the event. Every other item, and the map item as well, falls
        // through to the superclass.
        if (id == R.id.action_poi_map) {
            Intent i = new Intent(TaskActivity.this, TaskMapActivity.class);
            i.putExtra("mark_name", task.getDesc());
            i.putExtra("mark_color", "red");
            i.putExtra("mark_lat", task.getLatitude());
            i.putExtra("mark_lon", task.getLongitude());
            startActivity(i);
        } else {
            if (id == android.R.id.home) {
                onBackPressed();
                return true;
            }

        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Code 15 is location: a grant starts the provider so the next Begin or End has a fix. Code 8
     * is camera: a grant resumes the capture picked in the dialog through typeSelected. A denial
     * or an empty result does nothing.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 15) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                mLocationProvider.start();
            }
        } else if (requestCode == 8) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (typeSelected == 0) {
                    dispatchTakePhotoIntent();
                } else {
                    dispatchTakeVideoIntent();
                }
            }
        }

    }

    /**
     * LocationProvider calls this when it needs location permission. The system prompt with code
     * 15 appears only when no rationale should be shown, and otherwise nothing happens.
     */
    @Override
    public void showAlert() {
        if (!shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION)) {
            //Solicitamos la posición
            requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 15);
        }
    }

    /**
     * Keeps the fix and stops the provider at once, so each start yields one position. onStart, a
     * location grant and the OK button in handleError start it again.
     */
    @Override
    public void handleNewLocation(Location location) {
        HyperLog.i(TAG, "TaskActivity:handleNewLocation: " + location.toString());
        currentLocation = location;
        mLocationProvider.stop();
    }

    /**
     * The provider restarts every time the screen becomes visible, which refreshes currentLocation
     * before the user acts.
     */
    @Override
    public void onStart() {
        super.onStart();
        mLocationProvider.start();
    }

    //Pinta el estado por pantalla
    private void printState(int state_) {
        btnAccept.setVisibility(View.GONE);
        btnRefuse.setVisibility(View.GONE);
        btnBegin.setVisibility(View.GONE);
        btnEndDef.setVisibility(View.GONE);
        btnEndForToday.setVisibility(View.GONE);

        if (state_ == 0) {
            btnAccept.setVisibility(View.VISIBLE);
            if (!Utils.getBooleanPrefs("denyDeclineTask", false)) {
                btnRefuse.setVisibility(View.VISIBLE);
            }
            state.setText(getString(R.string.assigned));
            state.setTextColor(getResources().getColor(R.color.erigeo_blue_actionbar));
            reference.setTextColor(getResources().getColor(R.color.erigeo_blue_actionbar));
        }
        if (state_ == 1) {
            btnBegin.setVisibility(View.VISIBLE);
            state.setText(getString(R.string.acceptted));
            state.setTextColor(getResources().getColor(R.color.green_privacity));
            reference.setTextColor(getResources().getColor(R.color.green_privacity));
        }
        if (state_ == 2) {
            btnEndDef.setVisibility(View.VISIBLE);
            btnEndForToday.setVisibility(View.VISIBLE);
            state.setText(getString(R.string.initiated));
            state.setTextColor(getResources().getColor(R.color.mdtp_light_gray));
            reference.setTextColor(getResources().getColor(R.color.mdtp_light_gray));
        }
        if (state_ == 3) {
            btnEndDef.setVisibility(View.VISIBLE);
            btnEndForToday.setVisibility(View.VISIBLE);
            state.setText(getString(R.string.intheplace));
            state.setTextColor(getResources().getColor(R.color.mdtp_light_gray));
            reference.setTextColor(getResources().getColor(R.color.mdtp_light_gray));
        }
        if (state_ == 4) {
            btnEndDef.setVisibility(View.VISIBLE);
            btnBegin.setVisibility(View.VISIBLE);
            state.setText(getString(R.string.partial_closed));
            state.setTextColor(getResources().getColor(R.color.mdtp_light_gray));
            reference.setTextColor(getResources().getColor(R.color.mdtp_light_gray));
        }
        if (state_ == 5) {
            state.setText(getString(R.string.closed));
            state.setTextColor(getResources().getColor(R.color.mdtp_light_gray));
            reference.setTextColor(getResources().getColor(R.color.mdtp_light_gray));
        }
        if (state_ == 6) {
            state.setText(getString(R.string.refused));
            state.setTextColor(getResources().getColor(R.color.red));
            reference.setTextColor(getResources().getColor(R.color.red));

        }
    }

    /**
     * Posts op getJobs for one job id and copies every returned job into the shared task, so with
     * several jobs the last one wins. A code of "0" with jobs reopens this screen carrying the
     * filled task and finishes this one. Any other code shows the string resource named by "text".
     * Parsing errors show WS_Service_Error, and network errors show Volley_Error.
     */
    public void getTaskById(String license, String imei, String jobId) {
        // POST parametros

        Map<String, Object> params = new HashMap();
        params.put("op", "getJobs");
        params.put("serial", license);
        params.put("imei", imei);
        params.put("jobId", jobId);
        HyperLog.i(TAG, "parametros:" + params);
        JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.POST, Utils.getStringPrefs("URL_WS", "https://server.example:8007") + "/mobileController.m2m", new JSONObject(params), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    HyperLog.i(TAG, "response:" + response);
                    if (response.getString("code").equals("0")) {
                        JSONArray jobs = (JSONArray) response.get("jobs");
                        // An empty jobs array with code "0" changes nothing, shows no alert and
                        // does not reopen the screen.
                        if (jobs.length() > 0) {
                            for (int i = 0; i < jobs.length(); i++) {
                                JSONObject item = (JSONObject) jobs.get(i);
                                if (item.has("description")) {
                                    task.setDesc(item.getString("description"));
                                }
                                if (item.has("location")) {
                                    task.setLongitude(item.getJSONObject("location").getJSONObject("coordinates").getDouble("lon"));
                                    task.setLatitude(item.getJSONObject("location").getJSONObject("coordinates").getDouble("lat"));
                                    if (item.getJSONObject("location").has("address")) {
                                        task.setAddress(item.getJSONObject("location").getString("address"));
                                    }
                                }

                                if (item.has("initialTerm")) {
                                    task.setInitTs(item.getLong("initialTerm"));
                                }
                                if (item.has("finalTerm")) {
                                    task.setCloseTs(item.getLong("finalTerm"));
                                }
                                if (item.has("contact")) {
                                    task.setContact(item.getJSONObject("contact").getString("name"));
                                    task.setContactPhone(item.getJSONObject("contact").getString("phone"));
                                }
                                if (item.has("priority")) {
                                    task.setPriority(item.getInt("priority"));
                                }
                                if (item.has("status")) {
                                    task.setState(item.getInt("status"));
                                }
                                if (item.has("_id")) {
                                    task.setId(item.getString("_id"));
                                }

                                if (item.has("ref")) {
                                    task.setReference(item.getString("ref"));
                                }

                                if (item.has("estimatedTime")) {
                                    // The server sends seconds and task stores milliseconds, so 90
                                    // becomes 90000. A missing value sets 0, which onCreate leaves
                                    // blank.
                                    task.setEstimatedTime(item.getInt("estimatedTime") * 1000);
                                } else {
                                    task.setEstimatedTime(0);
                                }

                                if (item.has("ts")) {
                                    task.setTs(item.getLong("ts"));
                                } else {
                                    task.setTs(0);
                                }

                                if (item.has("jobNoTime")) {
                                    task.setNoTime(item.getBoolean("jobNoTime"));
                                } else {
                                    // When jobNoTime is missing, the task is treated as having no
                                    // time.
                                    task.setNoTime(true);
                                }

                                task.setFormId(null);
                                if (item.has("formId")) {
                                    task.setFormId(item.getString("formId"));
                                }

                                task.setArrExtraData(null);
                                if (item.has("extraFields")) {
                                    final JSONArray listExtra = (JSONArray) item.get("extraFields");
                                    if (listExtra != null) {
                                        ArrayList<ExtraField> arrExtraField = new ArrayList<>();
                                        // An empty extraFields array leaves task with no extra
                                        // data.
                                        if (listExtra.length() > 0) {
                                            for (int j = 0; j < listExtra.length(); j++) {
                                                JSONObject itemExtra = (JSONObject) listExtra.get(j);
                                                ExtraField extraField = new ExtraField(itemExtra);
                                                arrExtraField.add(extraField);
                                            }
                                            task.setArrExtraData(arrExtraField);
                                        }
                                    }
                                }

                                task.setFileId(null);
                                task.setFileName(null);
                                // Only the first id in files_id is used. Its display name is
                                // looked up in fileNames under that id. A fileNames object without
                                // that key throws, which the catch turns into the WS_Service_Error
                                // alert.
                                if (item.has("files_id") && item.getJSONArray("files_id").length() > 0) {
                                    String idFile = (String)item.getJSONArray("files_id").get(0);
                                    task.setFileId(idFile);

                                    if(item.has("fileNames")){
                                        JSONObject fileNames = item.getJSONObject("fileNames");
                                        task.setFileName(fileNames.getString(idFile));
                                    }
                                }

                                if (item.has("videos")) {
                                    task.setNumVideos(item.getInt("videos"));
                                }
                            }
                            // The screen is not reopened if this one is already closing, which
                            // avoids starting a new screen from a closing one.
                            if (!isFinishing()) {
                                Intent refreshed = new Intent(TaskActivity.this, TaskActivity.class);
                                refreshed.putExtra("task", task);
                                startActivity(refreshed);
                                finish();
                            }
                        }
                    } else {
                        Utils.showAlert(TaskActivity.this, getString(Utils.getStringIdentifier(getApplicationContext(), response.getString("text"))));
                    }
                } catch (Exception e) {
                    HyperLog.i(TAG, "Exception:getTaskById:" + e.getMessage());
                    Utils.showAlert(TaskActivity.this, getString(Utils.getStringIdentifier(getApplicationContext(), "WS_Service_Error")));
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                HyperLog.i(TAG, "VolleyError:getTaskById:" + volleyError.getMessage());
                Utils.showAlert(TaskActivity.this, getString(Utils.getStringIdentifier(getApplicationContext(), "Volley_Error")));

            }
        });
        MySingleton.getInstance(getApplicationContext()).addToRequestQueue(jsObjRequest);
    }

    /**
     * Posts op manageJob with the new status. For status 5 it adds finishType, plus the cause when
     * the close is not satisfied and a reason exists, plus the comment when one exists. A progress
     * dialog stays up until a response or error arrives. The task parameter shadows the static
     * field in this method.
     */
    public void manageJob(String license, String imei, final int state_, final String id_job, final TechTask task, boolean isSatis) {
        // POST parametros

        Map<String, Object> params = new HashMap();
        params.put("op", "manageJob");
        params.put("serial", license);
        params.put("imei", imei);
        params.put("status", state_);
        params.put("jobId", id_job);
        if (state_ == 5) {
            // Enviar estado de satisfacción y motivo si existe
            params.put("finishType", isSatis);
            if (!isSatis && !reasonNotSatis.isEmpty()) {
                params.put("cause", reasonNotSatis);
            }

            if (!commentClose.isEmpty()) {
                params.put("comment", commentClose);
            }
        }
        params.put("jobId", id_job);
        // The server gets seconds, so 1234567 ms is sent as 1234.
        params.put("ts", System.currentTimeMillis() / 1000);
        // Today's local date formatted as yyyyMMdd and parsed into an eight-digit int.
        params.put("day", Integer.parseInt(new SimpleDateFormat("yyyyMMdd").format(new Date())));
        params.put("distance", Utils.getIntegerCfg("Gpskm"));
        HyperLog.i(TAG, "parametros:" + params);
        final ProgressDialog pDialog = new ProgressDialog(TaskActivity.this);
        pDialog.setMessage(getString(R.string.wait));
        pDialog.show();
        JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.POST, Utils.getStringPrefs("URL_WS", "https://server.example:8007") + "/mobileController.m2m", new JSONObject(params), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                pDialog.hide();
                try {
                    HyperLog.i(TAG, "response:" + response);
                    // On success the network is checked again. A non-empty formId in the response
                    // opens that form and skips the screen update entirely, so printState and the
                    // geofence steps do not run in that case.
                    if (response.getString("code").equals("0")) {
                        if (Utils.isNetworkAvailable(getApplicationContext())) {
                            if (response.has("formId") && !response.getString("formId").isEmpty()) {
                                Intent i = new Intent(TaskActivity.this, WebViewFormActivity.class);
                                i.putExtra("formId", response.getString("formId"));
                                if(task.getIdClient() != null){
                                    i.putExtra("clientId", task.getIdClient());
                                }
                                if (!task.getId().equals("")) {
                                    i.putExtra("jobId", task.getId());
                                }
                                if (response.has("formIsSurvey")) {
                                    i.putExtra("isSurvey", response.getBoolean("formIsSurvey"));
                                }
                                if (response.has("denyFormPhoto")) {
                                    i.putExtra("denyFormPhoto", response.getBoolean("denyFormPhoto"));
                                }
                                startActivity(i);
                            } else {
                                printState(state_);
                                // Status 2 means the task has started, so a geofence is registered
                                // around it.
                                if (state_ == 2) {
                                    // State Initiated --> Setear GeoValla
                                    addGeoFence(task);
                                }
                                // Ending for today or finally closes the task: the reason is
                                // cleared, the geofence is removed and the screen closes.
                                if (state_ == 5 || state_ == 4) {
                                    reasonNotSatis = "";
                                    removeGeoFence();
                                    finish();
                                }
                            }
                        } else {
                            Context ctx = TaskActivity.this;
                            AlertDialog.Builder alert = new AlertDialog.Builder(ctx);
                            alert.setPositiveButton(R.string.ok, (dialog, which) -> {
                            });
                            alert.setMessage(getString(R.string.no_internet));
                            alert.create().show();
                        }
                    } else {
                        // The server's "text" is used as the name of a string resource to show.
                        Utils.showAlert(TaskActivity.this, getString(Utils.getStringIdentifier(getApplicationContext(), response.getString("text"))));
                    }
                } catch (Exception e) {
                    HyperLog.i(TAG, "Exception:" + e.getMessage());
                    Utils.showAlert(TaskActivity.this, getString(Utils.getStringIdentifier(getApplicationContext(), "WS_Service_Error")));
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                pDialog.hide();
                HyperLog.i(TAG, "VolleyError:getTasks:" + volleyError.getMessage());
                Utils.showAlert(TaskActivity.this, getString(Utils.getStringIdentifier(getApplicationContext(), "Volley_Error")));

            }
        });
        MySingleton.getInstance(getApplicationContext()).addToRequestQueue(jsObjRequest);
    }

    @Override
    public void sendReason(String reason) {
        HyperLog.i(TAG, "sendReason: " + reason);
        reasonNotSatis = reason;
        manageJob(Constants.sp.getString("license", null), Constants.sp.getString(Constants.DEVICE_ID, null), 5, task.getId(), task, false);
    }

    @Override
    public void sendComment(String comment, boolean sat) {
        HyperLog.i(TAG, "sendComment: " + comment);
        commentClose = comment;
        manageJob(Constants.sp.getString("license", null), Constants.sp.getString(Constants.DEVICE_ID, null), 5, task.getId(), task, sat);

    }


    //PendingIntent lanzado al añadir el geocerco
    private PendingIntent getTaskGeofencePendingIntent() {
        // The first call creates a broadcast to TaskGeofenceBroadcastReceiver with request code 0,
        // and later calls return that same object. FLAG_UPDATE_CURRENT makes an existing matching
        // PendingIntent take this intent's extras instead of a second one being created.
        if (mGeofencePendingIntent != null) {
            return mGeofencePendingIntent;
        }
        Intent intent = new Intent(this, TaskGeofenceBroadcastReceiver.class);
        int flag;
        // FLAG_MUTABLE is set from S, where it exists. Android 12 and later require a mutability
        // flag on every PendingIntent, and geofence events must be able to fill in extras.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S) {
            flag = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE;
        } else {
            flag = PendingIntent.FLAG_UPDATE_CURRENT;
        }
        return mGeofencePendingIntent = PendingIntent.getBroadcast(this, 0, intent, flag);
    }

    //Devuelve la peticion para añadir el geocerco
    private GeofencingRequest getGeofencingRequest(TechTask task) {
        GeofencingRequest.Builder builder = new GeofencingRequest.Builder();
        // The INITIAL_TRIGGER_ENTER flag indicates that geofencing service should trigger a
        // GEOFENCE_TRANSITION_ENTER notification when the geofence is added and if the device
        // is already inside that geofence.
        builder.setInitialTrigger(GeofencingRequest.INITIAL_TRIGGER_ENTER);

        // A single circular geofence, identified by the task id and centred on the task's
        // coordinates. It expires after 86400000 ms, which is 24 hours. It reports enter, exit and
        // dwell, with up to 30 s notification latency and dwell reported after 30 s inside.
        builder.addGeofence(new Geofence.Builder().setRequestId(task.getId()).setCircularRegion(task.getLatitude(), task.getLongitude(), Constants.TASK_GEOFENCE_RADIUS_IN_METERS).setExpirationDuration(86400000L).setTransitionTypes(Geofence.GEOFENCE_TRANSITION_ENTER | Geofence.GEOFENCE_TRANSITION_EXIT | Geofence.GEOFENCE_TRANSITION_DWELL).setNotificationResponsiveness(30000).setLoiteringDelay(30000)

                .build());
        return builder.build();
    }

    private void addGeoFence(final TechTask task) {
        HyperLog.i(TAG, "addGeoFence");
        // Without fine location permission no geofence is added and nothing is reported to the
        // caller.
        if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        if (mGeofencingClient != null) {
            mGeofencingClient = LocationServices.getGeofencingClient(this);
        }

        mGeofencingClient.addGeofences(getGeofencingRequest(task), getTaskGeofencePendingIntent()).addOnSuccessListener(v -> {
            HyperLog.i(TAG, "addGeofences:success");

            Location geofenceLocation = new Location("");
            geofenceLocation.setLatitude(task.getLatitude());
            geofenceLocation.setLongitude(task.getLongitude());
            String json = new Gson().toJson(task);

            // The geofenced task is stored as Gson JSON under TASK_GEOFENCE, where the location
            // services read it back as a TechTask. commit writes it
            // synchronously.
            Constants.sp.edit().putString("TASK_GEOFENCE", json).commit();

        }).addOnFailureListener(e -> HyperLog.i(TAG, "addGeofences:failed Exception:" + e.getMessage()));
    }

    /**
     * Removes every geofence registered with the shared PendingIntent, so it does not depend on
     * the task id. The stored TASK_GEOFENCE entry is cleared only when the removal succeeds.
     */
    private void removeGeoFence() {
        if (mGeofencingClient != null) {
            mGeofencingClient = LocationServices.getGeofencingClient(this);
        }

        mGeofencingClient.removeGeofences(getTaskGeofencePendingIntent()).addOnSuccessListener(v -> {
            HyperLog.i(TAG, "removeGeofences:success");
            Constants.sp.edit().remove("TASK_GEOFENCE").commit();

        }).addOnFailureListener(e -> HyperLog.e(TAG, "removeGeofences:failed Exception:" + e.getMessage()));
    }

    /**
     * Shows a Google Play services error. OK starts the location provider again, and Cancel leaves
     * it stopped.
     */
    public void handleError(String error) {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setPositiveButton(R.string.ok, (dialog, which) -> mLocationProvider.start());
        alert.setNegativeButton(R.string.cancel, (dialog, which) -> {
        });
        alert.setMessage("Error Google Play services:" + error);
        alert.create().show();
    }

    /**
     * Gives the extra-fields list one row per ExtraField in the list it is given. A new row is
     * inflated on every getView call, and convertView is not reused.
     */
    public class ExtraDataAdapter extends BaseAdapter {

        private final Context context;
        private final ArrayList<ExtraField> arrExtra;

        private ExtraDataAdapter(Context context, ArrayList<ExtraField> values) {
            this.context = context;
            this.arrExtra = values;
        }

        @Override
        public int getCount() {
            return arrExtra.size();
        }

        @Override
        public ExtraField getItem(int position) {
            return arrExtra.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final ExtraField item = arrExtra.get(position);

            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View rowView = inflater.inflate(R.layout.item_extra_data, parent, false);

            TextView extraFieldName = (TextView) rowView.findViewById(R.id.extraFieldName);
            TextView extraFieldValue = (TextView) rowView.findViewById(R.id.extraFieldValue);
            Button extraBtnDownload = (Button) rowView.findViewById(R.id.extraBtnDownload);

            extraFieldName.setText(arrExtra.get(position).getName());

            // A row with a non-empty file id shows its value cut to 35 characters and a download
            // button. A 40-character value shows its first 35 characters plus "...", and a value
            // of exactly 35 stays whole.
            if(arrExtra.get(position).getFileId()!= null && !"".equals(arrExtra.get(position).getFileId())){
                String s = arrExtra.get(position).getValue();
                if(35 < arrExtra.get(position).getValue().length()){
                    s = arrExtra.get(position).getValue().substring(0,35) + "...";
                }

                extraFieldValue.setText(s);

                extraBtnDownload.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Utils.setStringPrefs("fileServerId", arrExtra.get(position).getFileId());
                        Utils.downloadFile(TaskActivity.this);
                    }
                });
            }else{
                extraBtnDownload.setVisibility(View.GONE);

                // A field of type "url" has its value wrapped in an anchor and rendered as a
                // clickable blue link; FROM_HTML_MODE_COMPACT is used from API 24, where it
                // exists. Any other type shows the plain value.
                if("url".equals(item.getType())){
                    extraFieldValue.setClickable(true);
                    extraFieldValue.setMovementMethod(LinkMovementMethod.getInstance());
                    String url = "<a href='" + item.getValue() + "'>" + item.getValue() + "</a>";
                    if(24 <= Build.VERSION.SDK_INT){
                        extraFieldValue.setText(Html.fromHtml(url, Html.FROM_HTML_MODE_COMPACT));
                    }else{
                        extraFieldValue.setText(Html.fromHtml(url));
                    }

                    extraFieldValue.setLinksClickable(true);
                    extraFieldValue.setTextColor(Color.BLUE);
                    extraFieldValue.setLinkTextColor(Color.BLUE);
                }else{
                    extraFieldValue.setText(item.getValue());
                }
            }
            return rowView;
        }
    }

}
