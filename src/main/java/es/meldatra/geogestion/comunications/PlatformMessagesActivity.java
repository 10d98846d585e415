/*
 * Shows a chat thread with the platform: an activity hosts a list fragment that loads messages
 * from a web service, sends typed text and recorded voice clips, plays clips back and zooms
 * photos. Every server call is a Volley POST of a JSON object with an "op" field plus the stored
 * license and device id. The success and error handlers update the shared message list or its
 * adapter, or show an alert. Recording runs from the microphone button through startRecording,
 * stopRecording and encodeAudio to sendPlatformAudio. Playback runs from a list tap through
 * getAudio and decodeAudio to startPlayback, and the activity reloads the thread when a
 * notification event arrives.
 */
package es.meldatra.geogestion.comunications;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.format.DateUtils;
import android.text.method.LinkMovementMethod;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Chronometer;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.ListFragment;

import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;
import com.hypertrack.hyperlog.HyperLog;

import de.greenrobot.event.EventBus;

import es.talbetro.mycompany.R;
import es.meldatra.geogestion.entity.Message;
import es.meldatra.geogestion.entity.NotificationEvent;
import es.meldatra.geogestion.location.NavigationActivity;
import es.meldatra.geogestion.utils.Constants;
import es.meldatra.geogestion.utils.TypefaceSpan;
import es.meldatra.geogestion.utils.Utils;
import es.meldatra.geogestion.ws.MySingleton;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Thin host: onCreate puts the list fragment into the content area and keeps a reference to it, so
 * the back key and notification events can reach the fragment's expanded image view and its
 * message loader.
 */
public class PlatformMessagesActivity extends AppCompatActivity {
    /**
     * Holds all chat state for the screen: the message list and its adapter, the recorder and
     * player, and the views found in onCreateView. Views are bound in onCreateView, then
     * onActivityCreated sets the context and preferences that every later call reads, so no server
     * call or click handler may run before it.
     */
    public static class ListMessagesFragment extends ListFragment {
        /**
         * Request code passed to requestPermissions and matched in onRequestPermissionsResult;
         * results with any other code are ignored there.
         */
        public static final int REQUEST_ID_MULTIPLE_PERMISSIONS = 15;
        /**
         * Used both as the recorder's sampling rate in hertz and as its encoding bit rate in bits
         * per second, so clips are AAC at 44100 bits/s.
         */
        private final int SAMPLE_RATE = 44100;
        /**
         * Suffix for clips recorded here and clips written by decodeAudio, so a clip's file name
         * is its millisecond timestamp or its server audio id plus this extension.
         */
        private final static String FILE_EXT = ".mp4";
        /**
         * True between a successful startRecording and the next stopRecording or onStop; the
         * microphone button reads it to choose between starting and stopping.
         */
        private boolean recording = false;
        private EditText editMessage;
        private ActionBar actionBar;
        private ImageView sendMessage;
        private MediaRecorder mRecorder;
        private MediaPlayer mPlayer;
        private ImageView microphone;
        /**
         * Path of the clip currently or last recorded; stopRecording either encodes and sends the
         * file at this path or deletes it.
         */
        private String audio_path = "";
        private RelativeLayout chatList;
        private Chronometer chrono;
        private View frameLayout;
        /**
         * Full-size image view that zoomImageFromThumb animates; the activity's back key handling
         * reads its visibility directly.
         */
        private ImageView expandedImageView;
        /**
         * One updater shared by all rows; getView points it at the seek bar and duration text of
         * whichever row is playing.
         */
        private PlaybackUpdater mProgressUpdater = new PlaybackUpdater();
        /**
         * List position of the clip being played, or NOT_PLAYING; getView compares each row's
         * position with it to decide which seek bar the updater drives.
         */
        private int mPlayingPosition = NOT_PLAYING;
        private static final int NOT_PLAYING = -1;
        /**
         * Folder for clips inside the app's external music folder; set in onActivityCreated,
         * rebuilt after a permission grant or when found null, and created on demand before a file
         * is written.
         */
        private File RECORDINGS_DIR;
        /**
         * Built when the fragment is constructed on the main thread, so the progress updater it
         * posts runs on the main thread and may touch views.
         */
        private Handler mHandler = new Handler();
        private Context context;
        private MessageAdpater adapter;
        /**
         * Backing list for the adapter; getPlatformMsgs swaps in a new list on each load, while
         * successful sends append to whichever list is current.
         */
        private ArrayList<Message> arrMessage;
        private SharedPreferences sp;

        public ListMessagesFragment() {
        }
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
        }

        /**
         * Returns true only when RECORD_AUDIO is already granted; otherwise it returns false at
         * once. On Android 6 and later it shows the settings alert when the system says a
         * rationale is due and requests the permission when not; below Android 6 it requests
         * nothing. The caller never records on a false result, so after a grant the user has to
         * tap the microphone again.
         */
        private boolean checkAndRequestPermissions() {
            int recordPermission = ContextCompat.checkSelfPermission(getActivity(),
                    Manifest.permission.RECORD_AUDIO);

            List<String> listPermissionsNeeded = new ArrayList<>();
            if (recordPermission != PackageManager.PERMISSION_GRANTED) {
                listPermissionsNeeded.add(Manifest.permission.RECORD_AUDIO);
            }
            if (!listPermissionsNeeded.isEmpty()) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(),
                            Manifest.permission.RECORD_AUDIO)) {
                        Utils.showSettingsAlert(getActivity(), getString(R.string.no_audio));
                    }
                    else
                    {
                        requestPermissions(listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]), REQUEST_ID_MULTIPLE_PERMISSIONS);
                    }
                }
                return false;
            }
            return true;
        }
        /**
         * Seeds the map with RECORD_AUDIO as granted and then overwrites it with the real results,
         * so only an explicit denial reaches the settings alert. An empty result array, as when
         * the request is cancelled, changes nothing. On a grant it rebuilds the recordings folder
         * and loads the thread if the list is still empty; it does not start a recording.
         */
        @Override
        public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
                if (requestCode == REQUEST_ID_MULTIPLE_PERMISSIONS) {
                    Map<String, Integer> perms = new HashMap<>();
                    perms.put(Manifest.permission.RECORD_AUDIO, PackageManager.PERMISSION_GRANTED);

                    if (grantResults.length > 0) {
                        for (int i = 0; i < permissions.length; i++)
                            perms.put(permissions[i], grantResults[i]);
                        if (perms.get(Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED) {
                            Log.d(TAG, "storage & audio services permission granted");
                            File externalFilesDir = context.getExternalFilesDir(Environment.DIRECTORY_MUSIC);
                            RECORDINGS_DIR = new File(externalFilesDir, getString(R.string.recordings_dir_name));
                            // Only an existing but empty list triggers a load, so a thread already
                            // on screen is not fetched again.
                            if(arrMessage != null &&arrMessage.size() == 0){
                                if (Utils.isNetworkAvailable(context)) {
                                    getPlatformMsgs(sp.getString("license", null), sp.getString(Constants.DEVICE_ID, null));
                                } else {
                                    AlertDialog.Builder dialogo1 = new AlertDialog.Builder(context);
                                    dialogo1.setPositiveButton(R.string.ok, (dialog, id) -> {
                                    });
                                    dialogo1.setMessage(getString(R.string.no_internet));
                                    dialogo1.create().show();
                                }

                            }

                        } else {
                            Utils.showSettingsAlert(getActivity(), getString(R.string.no_audio));
                        }
                    }
                }

        }

        /**
         * Both buttons share one listener, which tells them apart by the button constant it
         * receives.
         */
        private void showDialogOK(String message, DialogInterface.OnClickListener okListener) {
            new AlertDialog.Builder(context)
                    .setMessage(message)
                    .setPositiveButton("OK", okListener)
                    .setNegativeButton("Cancel", okListener)
                    .create()
                    .show();
        }

        @Override
        public void onStart() {
            super.onStart();
        }

        /**
         * Releases the recorder without calling stop(), so a clip in progress is neither finished
         * nor uploaded, and restores the text input row. The player is released as well; the
         * progress updater then finds mPlayer null and stops posting itself.
         */
        @Override
        public void onStop() {
            Log.e(TAG, "onStop");
            super.onStop();

            if (mRecorder != null) {
                mRecorder.release();
                mRecorder = null;
                recording = false;
                chrono.stop();
                // Clearing the tick listener keeps the thirty-second check from calling
                // stopRecording on a recorder that is already gone.
                chrono.setOnChronometerTickListener(null);
                chrono.setVisibility(View.INVISIBLE);
                microphone.setBackgroundResource(R.drawable.ic_voice_black);
                editMessage.setVisibility(View.VISIBLE);
                sendMessage.setVisibility(View.VISIBLE);
            }

            if (mPlayer != null) {
                mPlayer.release();
                mPlayer = null;
            }
        }

        /**
         * Only looks up views and the host's action bar; listeners are attached later in
         * onActivityCreated, once context and preferences exist. The forum header of the shared
         * chat layout is hidden on this screen.
         */
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
            View v = inflater.inflate(R.layout.activity_chat, container, false);
            TextView text_forum = (TextView) v.findViewById(R.id.text_forum);
            text_forum.setVisibility(View.GONE);
            sendMessage = (ImageView) v.findViewById(R.id.send);
            editMessage = (EditText) v.findViewById(R.id.message);
            expandedImageView = (ImageView) v.findViewById(R.id.expanded_image);
            frameLayout = v.findViewById(R.id.container);
            chatList = (RelativeLayout) v.findViewById(R.id.list_chat);
            microphone = (ImageView) v.findViewById(R.id.audio);
            chrono = (Chronometer) v.findViewById(R.id.chrono);
            return v;
        }

        /**
         * Names the file after the current time in milliseconds, so a reading of 123456 gives
         * 123456.mp4. The recorder is configured source first, output format before encoder, and
         * prepared before start. If any step in the try throws, stopRecording runs; its stop()
         * call then fails on the unstarted recorder, so the partial file is deleted rather than
         * sent.
         */
        private void startRecording() {
            Calendar ct = GregorianCalendar.getInstance();
            String audioFileName = String.valueOf(ct.getTimeInMillis());
            // mkdir creates only the last level, which is enough because getExternalFilesDir
            // creates the parent folder it returns.
            if (!RECORDINGS_DIR.exists()) {
                RECORDINGS_DIR.mkdir();
            }
            mRecorder = new MediaRecorder();
            mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mRecorder.setAudioSamplingRate(SAMPLE_RATE);
            mRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            mRecorder.setAudioEncodingBitRate(SAMPLE_RATE);
            audio_path = new File(RECORDINGS_DIR, audioFileName + FILE_EXT).getAbsolutePath();
            mRecorder.setOutputFile(audio_path);
            try {
                microphone.setBackgroundResource(R.drawable.record_animation);
                ((AnimationDrawable) microphone.getBackground()).start();
                mRecorder.prepare();
                mRecorder.start();
                editMessage.setVisibility(View.INVISIBLE);
                sendMessage.setVisibility(View.INVISIBLE);
                // Setting the base to now makes the chronometer count from 00:00 for this clip.
                chrono.setBase(SystemClock.elapsedRealtime());
                chrono.setVisibility(View.VISIBLE);
                chrono.start();
                // Caps a clip at thirty seconds: each tick's text is parsed as minutes and seconds
                // and formatted back, and when it reads 00:30 the recording is stopped, which also
                // sends it.
                chrono.setOnChronometerTickListener(chronometer -> {
                    Date mInputDate = null;
                    try {
                        mInputDate = new SimpleDateFormat("mm:ss").parse(chronometer.getText().toString());
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    SimpleDateFormat mOutputFormat = new SimpleDateFormat("mm:ss");
                    String mFinalDate = mOutputFormat.format(mInputDate);
                    if (mFinalDate.equals("00:30")) {
                        stopRecording();
                    }

                });
                // Set only after everything in the try succeeded, so a failure leaves recording
                // false and the next tap starts afresh.
                recording = true;
            } catch (Exception e) {
                stopRecording();
                Log.e("Ex:startRecording:", e.toString());

            }
        }

        /**
         * The input row is restored before the recorder is released. Every stop that completes,
         * manual or at the cap, then hands the file to encodeAudio, which uploads it straight away.
         */
        private void stopRecording() {
            Log.e(TAG, "stopRecording");
            microphone.setBackgroundResource(R.drawable.ic_voice_black);
            editMessage.setVisibility(View.VISIBLE);
            sendMessage.setVisibility(View.VISIBLE);
            chrono.setVisibility(View.INVISIBLE);
            chrono.stop();
            chrono.setOnChronometerTickListener(null);
            // MediaRecorder.stop() throws when no valid audio was captured, for example on a tap
            // straight after start; the flag then sends the file to deletion instead of upload.
            boolean stopped = true;
            try {
                mRecorder.stop();
            } catch (RuntimeException e) {
                stopped = false;
                Log.e(TAG, "stopRecording:" + e.toString());
            }
            // Released on both paths so the next startRecording always builds a fresh recorder.
            mRecorder.release();
            mRecorder = null;
            recording = false;
            if (stopped) {
                encodeAudio(audio_path);
            } else {
                new File(audio_path).delete();
            }
        }

        /**
         * Sets context and preferences first, because every server call, dialog and listener below
         * reads them. The message list starts empty and a load is requested at once when the
         * network is up; offline, only an alert is shown and nothing retries later.
         */
        @Override
        public void onActivityCreated(@Nullable Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
            context = getActivity();
            sp = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());
            arrMessage =  new ArrayList<Message>();

            Log.d("Home", "Already granted access");
            // A one-element array lets the microphone lambda replace the folder, which a captured
            // local variable could not.
            File[] externalFilesDirs = {context.getExternalFilesDir(Environment.DIRECTORY_MUSIC)};
            RECORDINGS_DIR = new File(externalFilesDirs[0], getString(R.string.recordings_dir_name));
            if (Utils.isNetworkAvailable(context)) {
                getPlatformMsgs(sp.getString("license", null), sp.getString(Constants.DEVICE_ID, null));
            } else {
                AlertDialog.Builder dialogo1 = new AlertDialog.Builder(context);
                dialogo1.setPositiveButton(R.string.ok, (dialog, id) -> {
                });
                dialogo1.setMessage(getString(R.string.no_internet));
                dialogo1.create().show();
            }

            // Blank text is ignored. The field is cleared only in sendPlatformMsg after the server
            // accepts the message, so a failed send keeps the text for another try.
            sendMessage.setOnClickListener(view1 -> {
                editMessage.getText().toString();
                if (!editMessage.getText().toString().equals("")) {
                    if (Utils.isNetworkAvailable(context)) {
                        sendPlatformMsg(sp.getString("license", null), sp.getString(Constants.DEVICE_ID, null), editMessage.getText().toString());
                    } else {
                        AlertDialog.Builder dialogo1 = new AlertDialog.Builder(context);
                        dialogo1.setPositiveButton(R.string.ok, (dialog, id) -> {
                        });
                        dialogo1.setMessage(getString(R.string.no_internet));
                        dialogo1.create().show();
                    }
                }
            });
            // One button toggles recording: with permission granted, one tap starts and the next
            // tap stops and sends.
            microphone.setOnClickListener(view1 -> {
                if (checkAndRequestPermissions()) {
                    if(RECORDINGS_DIR == null){
                        externalFilesDirs[0] = context.getExternalFilesDir(Environment.DIRECTORY_MUSIC);
                        RECORDINGS_DIR = new File(externalFilesDirs[0], getString(R.string.recordings_dir_name));
                    }
                    if (!recording) {
                        startRecording();
                    } else {
                        stopRecording();
                    }
                }
            });
        }

        /**
         * Reads the whole clip into memory in 1024-byte chunks and wraps it as an audio data URI;
         * three bytes "abc" would encode to YWJj after the prefix. Flag 0 is Base64.DEFAULT, which
         * breaks long output into lines. An empty path does nothing, and any read error is only
         * logged, so nothing is sent.
         */
        private void encodeAudio(String audio_path) {
            try {
                if (!audio_path.equalsIgnoreCase("")) {
                    File f1 = new File(audio_path);
                    long filesize = f1.length();
                    ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
                    FileInputStream fis = new FileInputStream(f1);

                    byte[] buf = new byte[1024];

                    int n;
                    while (-1 != (n = fis.read(buf)))
                        outputStream.write(buf, 0, n);
                    String audio_data = "data:audio/mp4;base64," + Base64.encodeToString(outputStream.toByteArray(), 0);

                    if (Utils.isNetworkAvailable(context)) {
                        sendPlatformAudio(sp.getString("license", null), sp.getString(Constants.DEVICE_ID, null), audio_data, audio_path);
                    } else {
                        AlertDialog.Builder dialogo1 = new AlertDialog.Builder(context);
                        dialogo1.setPositiveButton(R.string.ok, (dialog, id) -> {
                        });
                        dialogo1.setMessage(getString(R.string.no_internet));
                        dialogo1.create().show();
                    }

                }
            } catch (Exception e) {
                HyperLog.e(TAG, "encoded_audio:" + e.getMessage());
            }
        }

        /**
         * Writes a downloaded clip into RECORDINGS_DIR as the audio id plus the extension and
         * returns its path. On any failure it returns an empty string, which startPlayback treats
         * as nothing to play. The folder is rebuilt when null and created when missing.
         */
        private String decodeAudio(String audioData, String audioId) {
            try {
                if (RECORDINGS_DIR == null) {
                    File[] externalFilesDirs = {context.getExternalFilesDir(Environment.DIRECTORY_MUSIC)};
                    RECORDINGS_DIR = new File(externalFilesDirs[0], getString(R.string.recordings_dir_name));
                }
                if (!RECORDINGS_DIR.exists()) {
                    RECORDINGS_DIR.mkdir();
                }
                byte[] byteArray = audioData.getBytes();
                byte[] decode = Base64.decode(byteArray, 0);

                // The canonical path must stay inside the recordings folder: an id such as ../x
                // resolves to the parent folder, fails the prefix test and is rejected with an
                // IOException. The separator added to the prefix also keeps a sibling folder whose
                // name merely starts the same way from passing.
                File file = new File(RECORDINGS_DIR + "/" + audioId + FILE_EXT);
                String recordingsPath = RECORDINGS_DIR.getCanonicalPath() + File.separator;
                if (!file.getCanonicalPath().startsWith(recordingsPath)) {
                    throw new IOException("Invalid audio id: " + audioId);
                }
                HyperLog.i(TAG, "decodeAudio:file.getPath():" + file.getPath());
                FileOutputStream os = new FileOutputStream(file);
                os.write(decode);
                os.close();
                return file.getPath();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return "";
        }

        /**
         * Uploads the data URI built by encodeAudio. On code 0 it appends an audio message with
         * this device as sender, the server's audioId and the current time, then deletes the local
         * file, so playing that clip later goes through getAudio. A non-zero code or an unreadable
         * response detaches the list and shows an alert; a network error only shows an alert.
         */
        public void sendPlatformAudio(final String serial, final String imei, final String audio, final String audioPath) {
            Map<String, String> params = new HashMap<>();
            params.put("op", "sendPlatformAudio");
            params.put("serial", serial);
            params.put("imei", imei);
            params.put("audio", audio);
            final ProgressDialog progress;
            progress = new ProgressDialog(context);
            progress.setMessage(getString(R.string.wait));
            progress.show();
            // The base address comes from the URL_WS preference with a built-in fallback; all the
            // calls here post to the same controller path and the op field selects the operation.
            JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.POST, Utils.getStringPrefs("URL_WS", "https://ws.example:8007") + "/mobileController.m2m", new JSONObject(params),
                    response -> {
                        progress.hide();
                        try {
                            // Code "0" means success; otherwise the response's text is looked up
                            // through Utils.getStringIdentifier and that string is shown.
                            if (response.getString("code").equals("0")) {
                                Message msg = new Message();
                                msg.setFromId(imei);
                                msg.setFrom(sp.getString("worker_name", ""));
                                // Stored in seconds to match the ts values from getPlatformMsgs,
                                // since getView multiplies by 1000: 1,500,000 ms now becomes 1500.
                                msg.setTime(new Date().getTime() / 1000);
                                msg.setType("3");
                                msg.setIdAudio(response.getString("audioId"));
                                arrMessage.add(msg);
                                // A new adapter over arrMessage is built when none is attached,
                                // for example after an error detached the list or when the thread
                                // loaded empty; otherwise only a refresh is requested.
                                if (adapter == null || getListAdapter() == null) {
                                    adapter = new MessageAdpater(context, arrMessage);
                                    setListAdapter(adapter);
                                }
                                adapter.notifyDataSetChanged();
                                if (!audioPath.equals("")) {
                                    File fdelete = new File(audioPath);
                                    fdelete.delete();
                                }
                            } else {
                                setListAdapter(null);
                                Utils.showAlert((Activity) context, getString(Utils.getStringIdentifier(context, response.getString("text"))));
                            }
                        } catch (Exception e) {
                            setListAdapter(null);
                            // The alert is skipped while the host activity is finishing, so no
                            // dialog is opened on a screen that is going away.
                            if (context != null && !((Activity) context).isFinishing()) {
                                HyperLog.e(TAG, "Exception:" + e.getMessage());
                                Utils.showAlert((Activity) context, getString(Utils.getStringIdentifier(context, "WS_Service_Error")));
                            }
                        }
                    }, error -> {
                progress.hide();
                if (context != null && !((Activity) context).isFinishing()) {
                    HyperLog.e(TAG, "VolleyError:sendPlatformAudio:" + error.getMessage());
                    Utils.showAlert((Activity) context, getString(Utils.getStringIdentifier(context, "Volley_Error")));
                }
            });
            // Queued on the shared request queue; Volley delivers responses and errors on the main
            // thread, which is why the handlers touch views directly.
            MySingleton.getInstance(context).addToRequestQueue(jsonRequest);
        }

        /**
         * Downloads a clip and plays it, passing type on as the playing list position. A missing
         * or empty content on code 0 does nothing, and the progress dialog is hidden before any
         * outcome is handled.
         */
        public void getAudio(final String serial, final String imei, final String audioId, final int type) {
            Map<String, String> params = new HashMap<>();
            params.put("op", "getAudio");
            params.put("serial", serial);
            params.put("imei", imei);
            params.put("audioId", audioId);
            HyperLog.i(TAG, "parametros:op=" + params.get("op") + ", audioId=" + audioId);
            final ProgressDialog progress;
            progress = new ProgressDialog(context);
            progress.setMessage(getString(R.string.wait));
            progress.show();
            JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.POST, Utils.getStringPrefs("URL_WS", "https://ws.example:8007") + "/mobileController.m2m", new JSONObject(params),
                    response -> {
                        progress.hide();
                        try {
                            if (response.getString("code").equals("0")) {

                                if (response.has("content") && !response.get("content").toString().equals("")) {
                                    String audioContent = response.getString("content");
                                    // The content is a data URI split at commas:
                                    // "data:audio/mp4;base64,AAAA" yields first
                                    // "data:audio/mp4;base64" and second "AAAA", and only the
                                    // second is decoded. Content without a comma makes the second
                                    // nextToken throw, which ends in the generic service-error
                                    // alert.
                                    StringTokenizer st = new StringTokenizer(audioContent, ",");
                                    String first = st.nextToken();
                                    HyperLog.i(TAG, "first:" + first);
                                    String second = st.nextToken();
                                    HyperLog.i(TAG, "second:" + second);
                                    String path = decodeAudio(second, audioId);
                                    startPlayback(path, type);
                                }
                            } else {
                                Utils.showAlert((Activity) context, getString(Utils.getStringIdentifier(context, response.getString("text"))));
                            }
                        } catch (Exception e) {
                            if (context != null && !((Activity) context).isFinishing()) {
                                HyperLog.e(TAG, "Exception:" + e.getMessage());
                                Utils.showAlert((Activity) context, getString(Utils.getStringIdentifier(context, "WS_Service_Error")));
                            }
                        }
                    }, error -> {
                progress.hide();
                if (context != null && !((Activity) context).isFinishing()) {
                    HyperLog.e(TAG, "VolleyError:getAudio:" + error.getMessage());
                    Utils.showAlert((Activity) context, getString(Utils.getStringIdentifier(context, "Volley_Error")));
                }
            });
            MySingleton.getInstance(context).addToRequestQueue(jsonRequest);
        }

        /**
         * On code 0 the message is added locally as type 0 with this device as sender instead of
         * reloading the thread; then the input is cleared and the soft keyboard is hidden from
         * whichever view has focus.
         */
        public void sendPlatformMsg(final String serial, final String imei, final String pText) {

            Map<String, String> params = new HashMap<>();
            params.put("op", "sendPlatformMsg");
            params.put("serial", serial);
            params.put("imei", imei);
            params.put("text", pText);
            HyperLog.i(TAG, "parametros:op=" + params.get("op"));
            final ProgressDialog progress;
            progress = new ProgressDialog(context);
            progress.setMessage(getString(R.string.wait));
            progress.show();
            JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.POST, Utils.getStringPrefs("URL_WS", "https://ws.example:8007") + "/mobileController.m2m", new JSONObject(params),
                    response -> {
                        progress.hide();
                        try {
                            HyperLog.i(TAG, "response:" + response);
                            if (response.getString("code").equals("0")) {
                                Message msg = new Message();
                                msg.setText(pText);
                                msg.setFromId(imei);
                                msg.setFrom(sp.getString("worker_name", ""));
                                msg.setTime(new Date().getTime() / 1000);
                                msg.setType("0");
                                arrMessage.add(msg);
                                if (adapter == null || getListAdapter() == null) {
                                    adapter = new MessageAdpater(context, arrMessage);
                                    setListAdapter(adapter);
                                }
                                adapter.notifyDataSetChanged();
                                editMessage.setText("");
                                //Hide keyboard after send message
                                View view = ((Activity) context).getCurrentFocus();
                                if (view != null) {
                                    InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                                }
                            } else {
                                setListAdapter(null);
                                Utils.showAlert((Activity) context, getString(Utils.getStringIdentifier(context, response.getString("text"))));
                            }
                        } catch (Exception e) {
                            setListAdapter(null);
                            if (context != null && !((Activity) context).isFinishing()) {
                                HyperLog.e(TAG, "Exception:" + e.getMessage());
                                Utils.showAlert((Activity) context, getString(Utils.getStringIdentifier(context, "WS_Service_Error")));
                            }
                        }
                    }, error -> {
                progress.hide();
                if (context != null && !((Activity) context).isFinishing()) {
                    HyperLog.e(TAG, "VolleyError:sendPlatformMsg:" + error.getMessage());
                    Utils.showAlert((Activity) context, getString(Utils.getStringIdentifier(context, "Volley_Error")));
                }
            });
            MySingleton.getInstance(context).addToRequestQueue(jsonRequest);
        }

        /**
         * Fills a fresh list from the response's msgs array and binds a new adapter to it, but
         * only when the array has at least one entry; a missing or empty array leaves the list
         * view as it was. Each server type is mapped to the code the adapter tests: location 1,
         * image 2, audio 3, photo 4, and anything else, including a missing type, 0.
         */
        public void getPlatformMsgs(String serial, String imei) {
            Map<String, String> params = new HashMap<>();
            // Swapped in before the request is sent, so until the response arrives arrMessage and
            // the list held by the current adapter are different objects.
            arrMessage =  new ArrayList<Message>();
            params.put("op", "getPlatformMessages");
            params.put("serial", serial);
            params.put("imei", imei);
            HyperLog.i(TAG, "parametros:op=" + params.get("op"));
            final ProgressDialog progress;

                progress = new ProgressDialog(context);

            progress.setMessage(getString(R.string.wait));
            progress.show();
            JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.POST, Utils.getStringPrefs("URL_WS", "https://ws.example:8007") + "/mobileController.m2m", new JSONObject(params),
                    response -> {
                        progress.hide();
                        try {
                            HyperLog.i(TAG, "response:" + response);
                            if (response.getString("code").equals("0")) {

                                if (response.has("msgs")) {
                                    JSONArray msgs;
                                    msgs = (JSONArray) response.get("msgs");
                                    if (msgs != null && msgs.length() > 0) {
                                        for (int i = 0; i < msgs.length(); i++) {
                                            JSONObject objMsg = (JSONObject) msgs.get(i);
                                            Message msg = new Message();
                                            // org.json's getString returns the word "null" for a
                                            // JSON null, so a null text is stored as an empty
                                            // string instead.
                                            if (!objMsg.isNull("text")) {
                                                msg.setText(objMsg.getString("text"));
                                            } else {
                                                msg.setText("");
                                            }
                                            msg.setFromId(objMsg.getString("fromId"));
                                            msg.setFrom(objMsg.getString("from"));

                                            // ts is in seconds; getView scales it to milliseconds
                                            // for display.
                                            msg.setTime(objMsg.getLong("ts"));
                                            // Any non-null read value, whatever it holds, marks
                                            // the message as read.
                                            if (objMsg.has("read") && !objMsg.isNull("read")) {
                                                msg.setReadCheck(true);
                                            } else {
                                                msg.setReadCheck(false);
                                            }

                                            if (objMsg.has("type") && objMsg.getString("type").equals("location")) {
                                                msg.setType("1");
                                            } else if (objMsg.has("type") && objMsg.getString("type").equals("image")) {
                                                msg.setType("2");
                                                msg.setIdImage(objMsg.getString("imageId"));
                                            } else if (objMsg.has("type") && objMsg.getString("type").equals("audio")) {
                                                msg.setType("3");
                                                msg.setIdAudio(objMsg.getString("audioId"));
                                            } else if (objMsg.has("type") && objMsg.getString("type").equals("photo")) {
                                                msg.setType("4");
                                                msg.setIdPhoto(objMsg.getString("photoId"));
                                                msg.setThumbnail(objMsg.getString("thumbnail"));
                                            } else {
                                                msg.setType("0");
                                            }
                                            arrMessage.add(msg);
                                        }
                                        // A new adapter is built on each load because the old one
                                        // keeps a reference to the list it was created with.
                                        adapter = new MessageAdpater(context, arrMessage);
                                        setListAdapter(adapter);

                                    }
                                }

                            } else {
                                setListAdapter(null);
                                Utils.showAlert((Activity) context, context.getString(Utils.getStringIdentifier(context, response.getString("text"))));
                            }
                        } catch (Exception e) {
                            setListAdapter(null);
                            if (context != null && !((Activity) context).isFinishing()) {
                                HyperLog.e(TAG, "Exception:" + e.getMessage());
                                Utils.showAlert((Activity) context, context.getString(Utils.getStringIdentifier(context, "WS_Service_Error")));
                            }
                        }
                    }, error -> {
                progress.hide();

                // A network error detaches the list adapter, so no rows stay on screen after a
                // failed load.
                setListAdapter(null);
                if (context != null && !((Activity) context).isFinishing()) {
                    HyperLog.e(TAG, "VolleyError:getPlatformMsgs:" + error.getMessage());
                    Utils.showAlert((Activity) context, context.getString(Utils.getStringIdentifier(context, "Volley_Error")));
                }
            });
            MySingleton.getInstance(context).addToRequestQueue(jsonRequest);
        }

        /**
         * Expects mPlayer to be non-null. Clearing the position and the updater's bar first means
         * a pending updater run finds NOT_PLAYING and does nothing.
         */
        private void stopPlayback() {
            mPlayingPosition = NOT_PLAYING;

            mProgressUpdater.mBarToUpdate = null;
            mPlayer.stop();
            mPlayer.release();
            mPlayer = null;
        }

        /**
         * Any clip already playing is stopped first, so at most one plays at a time.
         * notifyDataSetChanged rebuilds the rows so getView hands the playing row's seek bar and
         * duration text to the updater, whose first run is delayed 500 ms. An empty path, as
         * returned by a failed decodeAudio, does nothing, and any setup error stops and releases
         * the new player.
         */
        private void startPlayback(String path, int type) {
            try {
                HyperLog.i(TAG, "play:pathAudio:" + path);
                if (!path.equalsIgnoreCase("")) {
                    if (mPlayer != null) {
                        stopPlayback();
                    }
                    mHandler.removeCallbacks(mProgressUpdater);
                    mPlayer = new MediaPlayer();
                    mPlayer.reset();
                    mPlayer.setDataSource(path);
                    mPlayer.prepare();
                    mPlayer.start();
                    // Stores the list position passed in as type.
                    mPlayingPosition = type;
                    mHandler.postDelayed(mProgressUpdater, 500);
                    adapter.notifyDataSetChanged();
                }
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
                stopPlayback();
            } catch (IllegalStateException e) {
                e.printStackTrace();
                stopPlayback();
            } catch (IOException e) {
                e.printStackTrace();
                stopPlayback();
            }
        }

        /**
         * Reposts itself every 500 ms only while a clip plays and both bar and text are set; once
         * any of these fails it stops posting, and only a new startPlayback restarts it. Each run
         * writes the total duration into the text and sets the bar from the current position and
         * duration.
         */
        private class PlaybackUpdater implements Runnable {
            public SeekBar mBarToUpdate = null;
            public TextView mTextToUpdate = null;

            @Override
            public void run() {
                if (mPlayingPosition != NOT_PLAYING && mPlayer != null) {
                    if (mPlayer.isPlaying() && mBarToUpdate != null) {
                        if (mTextToUpdate != null) {
                            mTextToUpdate.setText(Utils.milliSecondsToTimer(mPlayer.getDuration()));
                            mBarToUpdate.setProgress(Utils.getProgressPercentage(mPlayer.getCurrentPosition(), mPlayer.getDuration()));
                            mHandler.postDelayed(this, 500);
                        }
                    }
                }
            }
        }

        /**
         * Acts only on audio rows. A clip not yet stored locally is downloaded through getAudio;
         * one already stored is played from its file. Both branches sit inside the network check,
         * so while offline even a stored clip shows the no-internet alert. The row position is
         * passed on so getView can find that row's seek bar.
         */
        @Override
        public void onListItemClick(ListView l, View v, int position, long id) {
            super.onListItemClick(l, v, position, id);
            Message data = (Message) this.getListAdapter().getItem(position);
            if (data.getType().equals("3")) {
                //Play audio
                String idAudio = data.getIdAudio();
                if (Utils.isNetworkAvailable(context)) {
                    if (!Utils.existAudio(context, idAudio)) {
                        getAudio(sp.getString("license", null), sp.getString(Constants.DEVICE_ID, null), idAudio, position);
                    } else {
                        String pathAudio = Utils.getAudio(context, idAudio).getPath();
                        startPlayback(pathAudio, position);
                    }
                } else {
                    AlertDialog.Builder dialogo1 = new AlertDialog.Builder(context);
                    dialogo1.setPositiveButton(R.string.ok, (dialog, id1) -> {
                    });
                    dialogo1.setMessage(getString(R.string.no_internet));
                    dialogo1.create().show();
                }
            }
        }

        /**
         * Inflates a new row on every getView call without reusing convertView. The view fields
         * text, play, seekbar and the rest are overwritten on each call, so between calls they
         * hold the views of the row built last. The adapter also runs the photo download and the
         * zoom animation on the fragment's expanded image view.
         */
        private class MessageAdpater extends BaseAdapter {
            private final ArrayList<Message> arrData;
            private final Context context;
            private TextView text;
            private TextView audio_total_duration;
            private ImageView read_check;
            private ImageView play;
            private SeekBar seekbar;
            private Animator mCurrentAnimator;
            private int mShortAnimationDuration;
            /**
             * Used by Html.fromHtml for image messages: the source is read as a data URI,
             * everything after the first comma is Base64-decoded into a bitmap, and the drawable
             * is drawn at six times its intrinsic size, so 20 by 15 shows as 120 by 90. Without a
             * comma, indexOf gives -1 and the whole source is decoded.
             */
            Html.ImageGetter imageGetter = source -> {
                String imageString = source.substring(source.indexOf(",") + 1);
                byte[] decodedString = Base64.decode(imageString, 0);
                Bitmap decodedByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
                Drawable d = new BitmapDrawable(getResources(), decodedByte);
                d.setBounds(0, 0, d.getIntrinsicWidth() * 6, d.getIntrinsicHeight() * 6);
                return d;
            };

            private MessageAdpater(Context context, ArrayList<Message> values) {
                this.context = context;
                this.arrData = values;
            }

            @Override
            public int getCount() {
                return this.arrData.size();
            }

            @Override
            public Message getItem(int i) {
                return this.arrData.get(i);
            }

            /**
             * Every row reports id 0; onListItemClick works from the position instead.
             */
            @Override
            public long getItemId(int position) {
                return 0;
            }

            @Override
            public View getView(final int position, View convertView, ViewGroup parent) {
                LayoutInflater inflater = (LayoutInflater) context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View rowView = inflater.inflate(R.layout.item_chat, parent, false);
                LinearLayout layout_chat = (LinearLayout) rowView.findViewById(R.id.layout_chat);
                LinearLayout chat = (LinearLayout) rowView.findViewById(R.id.chat);
                LinearLayout layout_audio = (LinearLayout) rowView.findViewById(R.id.layout_audio);
                seekbar = (SeekBar) rowView.findViewById(R.id.seekBar);
                seekbar.setClickable(false);
                play = (ImageView) rowView.findViewById(R.id.play);
                audio_total_duration = (TextView) rowView.findViewById(R.id.audio_total_duration);
                text = (TextView) rowView.findViewById(R.id.text);
                layout_audio.setVisibility(View.INVISIBLE);
                text.setVisibility(View.VISIBLE);
                read_check = (ImageView) rowView.findViewById(R.id.read_check);
                // Rows whose fromId differs from this device's stored id are drawn as incoming
                // bubbles on the left; this device's rows go on the right and are the only ones
                // that show the read tick.
                if (!arrData.get(position).getFromId().equals(sp.getString(Constants.DEVICE_ID, null))) {
                    chat.setBackgroundResource(R.drawable.chat_bubble_other);
                    layout_chat.setGravity(Gravity.LEFT);
                } else {
                    chat.setBackgroundResource(R.drawable.chat_bubble_me);
                    layout_chat.setGravity(Gravity.RIGHT);
                    if (arrData.get(position).isReadCheck()) {
                        read_check.setVisibility(View.VISIBLE);
                    } else {
                        read_check.setVisibility(View.GONE);
                    }
                }
                // Branches are tested in order: type 1 needs non-empty text and is rendered as
                // HTML with tappable links, type 2 needs an image id, type 3 an audio id and type
                // 4 a photo id; a row failing its condition falls through to plain text.
                if (arrData.get(position).getText() != null && !arrData.get(position).getText().equalsIgnoreCase("") && arrData.get(position).getType().equals("1")) {

                    text.setText(Html.fromHtml(arrData.get(position).getText()));
                    text.setMovementMethod(LinkMovementMethod.getInstance());
                } else if (arrData.get(position).getIdImage() != null && arrData.get(position).getType().equals("2")) {
                    final String idImage = arrData.get(position).getIdImage();
                    Spanned image = Html.fromHtml(arrData.get(position).getText(), imageGetter, null);
                    text.setText(image);
                    // Tapping an image row opens the full image, from the stored file when it
                    // exists, otherwise through getPhoto, which zooms once the download arrives.
                    text.setOnClickListener(view -> {
                        if (Utils.isNetworkAvailable(context)) {
                            if (!Utils.existFile(context, idImage)) {
                                getPhoto(sp.getString("license", null), sp.getString(Constants.DEVICE_ID, null), idImage);
                            } else {
                                Drawable img = Drawable.createFromPath(Utils.getFile(context, idImage).getPath());
                                zoomImageFromThumb(text, img);
                                mShortAnimationDuration = getResources().getInteger(android.R.integer.config_shortAnimTime);
                            }
                        } else {
                            AlertDialog.Builder dialogo1 = new AlertDialog.Builder(context);
                            dialogo1.setPositiveButton(R.string.ok, (dialog, id1) -> {
                            });
                            dialogo1.setMessage(getString(R.string.no_internet));
                            dialogo1.create().show();

                        }
                    });
                } else if (arrData.get(position).getIdAudio() != null && arrData.get(position).getType().equals("3")) {

                    HyperLog.i(TAG, "idAudio:" + arrData.get(position).getIdAudio());
                    layout_audio.setVisibility(View.VISIBLE);
                    text.setVisibility(View.INVISIBLE);
                    seekbar.setClickable(false);
                    // Only the row at mPlayingPosition is handed to the updater; every other audio
                    // row shows an empty bar.
                    if (position == mPlayingPosition) {
                        mProgressUpdater.mBarToUpdate = seekbar;
                        mProgressUpdater.mTextToUpdate = audio_total_duration;
                    } else {
                        seekbar.setProgress(0);
                        if (mProgressUpdater.mBarToUpdate == seekbar) {
                            mProgressUpdater.mBarToUpdate = null;
                        }
                    }

                } else if (arrData.get(position).getIdPhoto() != null && arrData.get(position).getType().equals("4")) {
                    final String idPhoto = arrData.get(position).getIdPhoto();
                    HyperLog.i(TAG, "idPhoto:" + idPhoto);
                    final String thumbnail = arrData.get(position).getThumbnail();
                    // The whole thumbnail string is Base64-decoded, with no prefix stripped as
                    // imageGetter does, and drawn at five times its intrinsic size to the left of
                    // the text.
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inPurgeable = true;
                    byte[] decodedString = Base64.decode(thumbnail, 0);
                    Bitmap decodedByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length, options);
                    Drawable d = new BitmapDrawable(getResources(), decodedByte);
                    d.setBounds(0, 0, d.getIntrinsicWidth() * 5, d.getIntrinsicHeight() * 5);
                    text.setCompoundDrawables(d, null, null, null);
                    text.setOnClickListener(view -> {
                            if (Utils.isNetworkAvailable(context)) {
                                if (!Utils.existFile(context, idPhoto)) {
                                    getPhoto(sp.getString("license", null), sp.getString(Constants.DEVICE_ID, null), idPhoto);
                                } else {
                                    Drawable img = Drawable.createFromPath(Utils.getFile(context, idPhoto).getPath());
                                    zoomImageFromThumb(text, img);
                                    mShortAnimationDuration = getResources().getInteger(android.R.integer.config_shortAnimTime);
                                }
                            } else {
                                AlertDialog.Builder dialogo1 = new AlertDialog.Builder(context);
                                dialogo1.setPositiveButton(R.string.ok, (dialog, id1) -> {
                                });
                                dialogo1.setMessage(getString(R.string.no_internet));
                                dialogo1.create().show();
                            }
                    });

                } else {
                    text.setText(arrData.get(position).getText());
                }
                TextView from = (TextView) rowView.findViewById(R.id.from);
                from.setText(arrData.get(position).getFrom());
                TextView time = (TextView) rowView.findViewById(R.id.time);
                // ts is in seconds, so 1500 becomes 1,500,000 ms before it is formatted as
                // abbreviated date and time.
                long date = arrData.get(position).getTime() * 1000;
                time.setText(String.valueOf(DateUtils.formatDateTime(context, date, DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_ABBREV_ALL)));
                return rowView;
            }
            /**
             * Fetches a full photo or image by id, saves it as a PNG in the file
             * Utils.createImageFileById gives for that id, and zooms it from the row's text view.
             * A failed save is only logged and the image is still shown; the quality value of 100
             * has no effect on lossless PNG.
             */
            public void getPhoto(String serial, String imei, final String photoId) {
                Map<String, String> params = new HashMap<>();
                params.put("op", "getPhoto");
                params.put("serial", serial);
                params.put("imei", imei);
                params.put("photoID", photoId);

                HyperLog.i(TAG, "parametros:op=" + params.get("op") + ", photoID=" + photoId);
                final ProgressDialog progress;
                progress = new ProgressDialog(context);
                progress.setMessage(getString(R.string.wait));
                progress.show();
                JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.POST, Utils.getStringPrefs("URL_WS", "https://ws.example:8007") + "/mobileController.m2m", new JSONObject(params),
                        response -> {
                            progress.hide();
                            try {
                                if (response.getString("code").equals("0")) {
                                    if (response.has("content") && !response.get("content").toString().equals("")) {
                                        BitmapFactory.Options options = new BitmapFactory.Options();
                                        options.inPurgeable = true;
                                        byte[] decodedString = Base64.decode(response.get("content").toString(), 0);

                                        Bitmap decodedByte = BitmapFactory.decodeByteArray(
                                                decodedString, 0, decodedString.length, options);
                                        FileOutputStream out = null;
                                        try {
                                            out = new FileOutputStream(Utils.createImageFileById(context, photoId));
                                            decodedByte.compress(Bitmap.CompressFormat.PNG, 100, out);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        } finally {
                                            try {
                                                if (out != null) {
                                                    out.close();
                                                }
                                            } catch (IOException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                        Drawable image = new BitmapDrawable(getResources(), decodedByte);
                                        zoomImageFromThumb(text, image);
                                        mShortAnimationDuration = getResources().getInteger(android.R.integer.config_shortAnimTime);
                                    }
                                } else {
                                    Utils.showAlert((Activity) context, getString(Utils.getStringIdentifier(context, response.getString("text"))));
                                }
                            } catch (Exception e) {
                                if (context != null && !((Activity) context).isFinishing()) {
                                    HyperLog.e(TAG, "Exception:" + e.getMessage());
                                    Utils.showAlert((Activity) context, getString(Utils.getStringIdentifier(context, "WS_Service_Error")));
                                }
                            }
                        }, error -> {
                    progress.hide();
                    if (context != null && !((Activity) context).isFinishing()) {
                        HyperLog.e(TAG, "VolleyError:getPhoto:" + error.getMessage());
                        Utils.showAlert((Activity) context, getString(Utils.getStringIdentifier(context, "Volley_Error")));
                    }
                });
                MySingleton.getInstance(context).addToRequestQueue(jsonRequest);
            }

            /**
             * Animates the expanded image from the thumbnail's on-screen rectangle to fill the
             * container. Both rectangles are made relative to the container, then the start
             * rectangle is widened or heightened to the container's aspect ratio so one scale fits
             * both axes. Example: a 100 by 100 thumbnail and a 1000 by 2000 container take the
             * else branch, giving startScale 0.1, a start height of 200 and 50 added above and
             * below.
             */
            protected void zoomImageFromThumb(final View thumbView, Drawable imageResId) {
                // A running zoom is cancelled first so two animators never move the view at once.
                if (mCurrentAnimator != null) {
                    mCurrentAnimator.cancel();
                }

                expandedImageView.setImageDrawable(imageResId);

                final Rect startBounds = new Rect();
                final Rect finalBounds = new Rect();
                final Point globalOffset = new Point();

                thumbView.getGlobalVisibleRect(startBounds);
                frameLayout.getGlobalVisibleRect(finalBounds, globalOffset);
                startBounds.offset(-globalOffset.x, -globalOffset.y);
                finalBounds.offset(-globalOffset.x, -globalOffset.y);
                float startScale;
                if ((float) finalBounds.width() / finalBounds.height()
                        > (float) startBounds.width() / startBounds.height()) {
                    startScale = (float) startBounds.height() / finalBounds.height();
                    float startWidth = startScale * finalBounds.width();
                    float deltaWidth = (startWidth - startBounds.width()) / 2;
                    startBounds.left -= deltaWidth;
                    startBounds.right += deltaWidth;
                } else {
                    startScale = (float) startBounds.width() / finalBounds.width();
                    float startHeight = startScale * finalBounds.height();
                    float deltaHeight = (startHeight - startBounds.height()) / 2;
                    startBounds.top -= deltaHeight;
                    startBounds.bottom += deltaHeight;
                }
                // The up button is turned off and the list made invisible while the image is
                // expanded; the end of the collapse animation restores both.
                actionBar.setDisplayHomeAsUpEnabled(false);
                chatList.setAlpha(0f);
                expandedImageView.setVisibility(View.VISIBLE);
                // Pivot at the top-left corner so scaling grows from the same point the X and Y
                // animations move.
                expandedImageView.setPivotX(0f);
                expandedImageView.setPivotY(0f);
                AnimatorSet set = new AnimatorSet();
                set.play(ObjectAnimator.ofFloat(expandedImageView, View.X,
                        startBounds.left, finalBounds.left))
                        .with(ObjectAnimator.ofFloat(expandedImageView, View.Y,
                                startBounds.top, finalBounds.top))
                        .with(ObjectAnimator.ofFloat(expandedImageView, View.SCALE_X,
                                startScale, 1f))
                        .with(ObjectAnimator.ofFloat(expandedImageView,
                                View.SCALE_Y, startScale, 1f));
                set.setDuration(mShortAnimationDuration);
                set.setInterpolator(new DecelerateInterpolator());
                set.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        mCurrentAnimator = null;
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                        mCurrentAnimator = null;
                    }
                });
                set.start();
                mCurrentAnimator = set;
                // Tapping the expanded image, or the back key through performClick, runs the
                // reverse animation back to the start rectangle and scale computed above.
                expandedImageView.setOnClickListener(view -> {
                    if (mCurrentAnimator != null) {
                        mCurrentAnimator.cancel();
                    }
                    AnimatorSet set1 = new AnimatorSet();
                    set1.play(ObjectAnimator.ofFloat(expandedImageView, View.X, startBounds.left))
                            .with(ObjectAnimator.ofFloat(expandedImageView,
                                    View.Y, startBounds.top))
                            .with(ObjectAnimator.ofFloat(expandedImageView,
                                    View.SCALE_X, startScale))
                            .with(ObjectAnimator.ofFloat(expandedImageView,
                                    View.SCALE_Y, startScale));
                    set1.setDuration(mShortAnimationDuration);
                    set1.setInterpolator(new DecelerateInterpolator());
                    set1.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            actionBar.setDisplayHomeAsUpEnabled(true);
                            chatList.setAlpha(1f);
                            expandedImageView.setVisibility(View.GONE);
                            mCurrentAnimator = null;
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {
                            chatList.setAlpha(1f);
                            expandedImageView.setVisibility(View.GONE);
                            mCurrentAnimator = null;
                        }
                    });
                    set1.start();
                    mCurrentAnimator = set1;
                });
            }
        }
    }

    /**
     * The title is drawn with a typeface span over its whole length and the icon made transparent.
     * The fragment is committed here and reads its own preferences later in onActivityCreated,
     * while the activity keeps a separate reference for notification reloads.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SpannableString title = new SpannableString(getString(R.string.comunications));
        title.setSpan(new TypefaceSpan(this, "Telefonica-Regular.otf"), 0, title.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        this.getSupportActionBar().setIcon(new ColorDrawable(getResources().getColor(android.R.color.transparent)));
        this.getSupportActionBar().setTitle(title);
        Constants.appContext = getApplicationContext();
        fragment = new ListMessagesFragment();
        getSupportFragmentManager().beginTransaction()
                .replace(android.R.id.content, fragment).commit();
        sp = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        Constants.appContext = getApplicationContext();

    }
    /**
     * For the up button: normally acts like back; when isNotification is set it opens
     * NavigationActivity and then also lets the default handling run.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            //From notification show navigation screen
            if (!isNotification) {
                onBackPressed();
                return true;
            } else {
                startActivity(new Intent(this, NavigationActivity.class));
            }
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Registering here and unregistering in onPause limits event delivery to the time the screen
     * is in the foreground; the calls must stay paired, since EventBus rejects registering the
     * same subscriber twice.
     */
    @Override
    public void onResume() {
        super.onResume();
        EventBus.getDefault().register(this);
    }

    @Override
    public void onPause() {
        EventBus.getDefault().unregister(this);
        super.onPause();
    }
    /**
     * Back first collapses an expanded image by simulating a tap on it, which runs the zoom-out
     * animation, and consumes the key; only otherwise does back leave the screen.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            //Collapse the expanded image
            if (fragment.expandedImageView.getVisibility() == View.VISIBLE) {
                fragment.expandedImageView.performClick();
                return true;
            } else {
                return super.onKeyDown(keyCode, event);
            }
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Also used by the nested fragment for its log lines.
     */
    protected static final String TAG = "PlatformMsgsActivity";
    private SharedPreferences sp;
    ListMessagesFragment fragment;

    /**
     * Chooses where the up button goes; it starts false and onEventMainThread sets it to false
     * again.
     */
    protected boolean isNotification = false;
    //Reloads the messages when a notification event arrives
    public void onEventMainThread(NotificationEvent noti) {
            // EventBus calls methods named onEventMainThread on the main thread, so the fragment's
            // list and dialogs can be touched directly. The reload goes through getPlatformMsgs,
            // which swaps in a whole new list.
            isNotification = false;
            String licence = sp.getString("license", null);
            if (Utils.isNetworkAvailable(this)) {
                fragment.getPlatformMsgs(licence, sp.getString(Constants.DEVICE_ID, null));

            }else {
                HyperLog.i(TAG, "onEventMainThread");
                AlertDialog.Builder dialogo1 = new AlertDialog.Builder(this);
                dialogo1.setPositiveButton(R.string.ok, (dialog, id) -> {
                });
                dialogo1.setMessage(getString(R.string.no_internet));
                dialogo1.create().show();
            }

    }

}
