/*
 * Counts pending form folders in the app's Documents directory and, once the user confirms and a
 * network check passes (WiFi only if the uploadOfflineFormsByWifi preference is set), uploads
 * saved forms and their photos to a form server. checkAndSendForms walks the form folders, prunes
 * old files, moves one form's files into Documents/sending/<timestamp> and calls sendFiles, which
 * sends photos one at a time through PostPhoto before posting the form JSON through PostForm.
 * Shared preferences coordinate the chain: isSendingPhoto with blockedTime locks photo uploads,
 * and isSendingForm_<id> blocks duplicate form posts. Each successful response triggers the next
 * step. The static methods depend on Constants.appContext and the static views, so onCreate must
 * run before any of them.
 */
package es.meldatra.geogestion.forms;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.SpannableString;
import android.text.Spanned;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.hypertrack.hyperlog.HyperLog;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.builder.Builders;

import es.talbetro.mycompany.R;
import es.meldatra.geogestion.utils.Constants;
import es.meldatra.geogestion.utils.TypefaceSpan;
import es.meldatra.geogestion.utils.Utils;
import es.meldatra.geogestion.ws.MySingleton;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONObject;

public class FormsUploadActivity extends AppCompatActivity  {

    private static final String TAG = "FormsUploadActivity";
    /**
     * File names consumed head-first by autoUpload. Each successful upload removes index 0, so the
     * list works as a queue drained one request at a time.
     */
    final ArrayList<String> arrFiles = new ArrayList<>();
    /**
     * Entry names from the Documents directory, appended in onCreate and again in
     * readingDocuments. Only index 0 is ever uploaded, by readingDocuments.
     */
    final ArrayList<String> arrDirectories = new ArrayList<>();
    /**
     * Base directory that autoUpload joins with the current entry of arrFiles.
     */
    private File path;
    /**
     * File currently sent by autoUpload. The upload callback reads it again to delete the file and
     * to show its name in the status view.
     */
    private File file;
    private File folder;
    private TextView status;
    /**
     * Static so the static helpers (updateVideoList, PostForm, PostPhoto) can update the counter
     * and progress bar. They always point at the views of the most recently created instance.
     */
    private static TextView num_files;
    private static ProgressBar progressBar;
    /**
     * Documents root chosen in onCreate. readingDocuments lists it again.
     */
    private  File documentsPath;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forms_upload);

        SpannableString s = new SpannableString(getString(R.string.task_multimedia));
        s.setSpan(new TypefaceSpan(this, "Telefonica-Regular.otf"), 0, s.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        getSupportActionBar().setIcon(new ColorDrawable(getResources().getColor(android.R.color.transparent)));
        getSupportActionBar().setDisplayHomeAsUpEnabled( true );
        getSupportActionBar().setTitle(s);
        // Must be set before updateVideoList and the static send methods run, because they build
        // every storage path from Constants.appContext.
        Constants.appContext=getApplicationContext();
        num_files = findViewById(R.id.txt_contador_archivos);
        status = findViewById(R.id.status);
        progressBar = findViewById(R.id.progressBar);
        Button btnUpload = findViewById(R.id.upload);
        // From KitKat on, the app-specific external Documents directory is used; older versions
        // use a shared Documents folder on external storage. updateVideoList, checkAndSendForms
        // and sendFiles repeat the same choice, so all four must stay aligned or they would look
        // in different places.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Concatenating with "" turns the returned File into its path string, which is then
            // wrapped in a new File.
            documentsPath = new File(getApplicationContext().getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS)+"");
        } else {
            documentsPath = new File(Environment.getExternalStorageDirectory() + "/Documents/");
        }
        String[] directories = documentsPath.list();

        if(documentsPath.exists()){
            arrDirectories.addAll(Arrays.asList(directories));
        }
        Ion.getDefault(this).configure().setLogging("ion-sample", Log.DEBUG);

        // Shows the number of pending folders before any upload starts.
        updateVideoList();

        // The button only asks for confirmation. Uploading starts from the dialog's positive
        // button through validateWifiSetting.
        btnUpload.setOnClickListener(view -> {

            AlertDialog.Builder alertDialog=new AlertDialog.Builder(FormsUploadActivity.this);
            // Cancel only dismisses the dialog; nothing is queued.
            alertDialog.setNegativeButton(R.string.cancel, (dialog, which) -> {

            });

            alertDialog.setPositiveButton(R.string.ok, (dialogInterface, i) -> validateWifiSetting());
            alertDialog.setMessage(getString(R.string.uploadFile_desc2));
            alertDialog.create().show();


        });

    }

    /**
     * Chooses whether to start checkAndSendForms. With no network it shows the no-internet toast.
     * If the uploadOfflineFormsByWifi preference is false or absent, any network is enough. If it
     * is true, a WiFi connection is required, and otherwise the WiFi warning toast is shown.
     */
    private void validateWifiSetting(){

        if (Utils.isNetworkAvailable(FormsUploadActivity.this)){

            if(Utils.getBooleanPrefs("uploadOfflineFormsByWifi",false)){
                ConnectivityManager connManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                boolean hasWifi = false;

                // From Android Q the capabilities of the active network are checked. Older
                // versions fall back to scanning every network's NetworkInfo.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    ConnectivityManager cm = getSystemService(ConnectivityManager.class);
                    Network nw = cm.getActiveNetwork();
                    NetworkCapabilities actNw = cm.getNetworkCapabilities(nw);
                    // Only a validated WiFi connection with internet access allows the upload
                    if (actNw.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) && actNw.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED) && actNw.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)) {
                        checkAndSendForms();
                        // The "sending" toast appears only on this Q-and-later path. The pre-Q
                        // WiFi path sends without it.
                        Toast.makeText(FormsUploadActivity.this, R.string.send_files, Toast.LENGTH_LONG).show();
                    } else {
                        showWarningWifi();
                    }


                } else {
                    // Before Q, any connected WiFi network among all networks enables the upload,
                    // even if it is not the active one. The |= keeps hasWifi true once one network
                    // has matched.
                    Network[] networks = connManager.getAllNetworks();
                    boolean hasMobile = false;
                    for (Network network : networks) {
                        NetworkInfo networkInfo = connManager.getNetworkInfo(network);
                        if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                            hasWifi |= networkInfo.isConnected();
                        }
                        if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                            hasMobile |= networkInfo.isConnected();
                        }

                    }

                    if(!hasWifi){
                        showWarningWifi();
                    }else{
                        checkAndSendForms();
                    }
                }

            }else{
                checkAndSendForms();
            }

        }else{
            showWarningInternet();
        }



    }

    /**
     * Counts every entry (file or folder) in the Documents directory except the "sending" folder
     * and writes the total to the counter. For example, entries a, b and sending give "2"; a
     * missing directory gives "0".
     */
    private static void updateVideoList() {
        File documentsPath;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            documentsPath = new File(Constants.appContext.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS)+"");
        } else {
            documentsPath = new File(Environment.getExternalStorageDirectory() + "/Documents/");
        }

        if (documentsPath.exists()) {
            // listFiles is read only after the exists check, so a missing Documents directory
            // takes the else branch and shows "0".
            File[] folders = documentsPath.listFiles();
            HyperLog.e(TAG,"folders --> "+folders);
            int numFiles=0;
            for (File folder : folders) {
                    if(!folder.getName().equals("sending")){
                        numFiles=numFiles+1;
                    }
                    HyperLog.e(TAG,"folder-> "+folder);
            }
            num_files.setText(numFiles+"");
        } else {
            num_files.setText("0");
        }
        // Resets the bar after each refresh, so the 50 or 80 set by PostPhoto or PostForm drops
        // back to 0 when a send finishes and this method is called.
        progressBar.setProgress(0);
    }

    /**
     * Appends the current Documents listing to arrDirectories and uploads only the first entry as
     * a multipart file through proccesFolder. An empty list does nothing.
     */
    public void readingDocuments(){
        String[] directories = documentsPath.list();
        if(documentsPath.exists()){
            arrDirectories.addAll(Arrays.asList(directories));
        }
        if(!arrDirectories.isEmpty()){
            folder=new File(documentsPath, arrDirectories.get(0));
            HyperLog.v(TAG,"autoUpload: "+" directory->"+folder);

            proccesFolder(folder);
        }
    }
    /**
     * Sends dirName as a multipart "file" part to URL_FORMS + "/form/file", using the
     * forms.example default when the preference is unset. Upload progress drives the shared
     * progress bar. A response code of "0" is only logged; nothing is deleted or moved here.
     */
    public void proccesFolder(File dirName){

        HyperLog.e(TAG,"dirProccess-> "+dirName);

            Builders.Any.M uploadBuilder = Ion.with(this)
                    .load("POST", Utils.getStringPrefs("URL_FORMS", "https://forms.example") + "/form/file")
                    .setLogging("autoUpload", Log.DEBUG)
                    .uploadProgressBar(progressBar)
                    .setMultipartFile("file", dirName);
            uploadBuilder.asJsonObject()
                    .setCallback(new FutureCallback<JsonObject>() {

                        @SuppressLint("DefaultLocale")
                        @Override
                        public void onCompleted(Exception e, JsonObject result) {
                                if (e == null) {
                                    HyperLog.i(TAG, "autoUpload:  success->" + result.toString());
                                    // A response with no "code" field is ignored: no alert and no
                                    // log beyond the success line.
                                    if (result.has("code")) {
                                        try {
                                            JsonObject jso = new Gson().fromJson(result, JsonObject.class);
                                            String respuesta = jso.get("code").getAsString();
                                            if(respuesta.equals("0")){
                                                HyperLog.i(TAG, "respuesta ok");
                                            }else{
                                                // A code other than "0" shows an alert. Its text
                                                // comes from a string resource looked up by name
                                                // through Utils.getStringIdentifier.
                                                Utils.showAlert(FormsUploadActivity.this,getString(Utils.getStringIdentifier(getApplicationContext(), "POST_Error_Write_File")));
                                            }
                                        } catch (Exception f) {
                                            HyperLog.e(TAG, "Exception:" + f.getMessage());
                                            // A parse failure clears the status text before
                                            // alerting, so no stale "sent" message stays on
                                            // screen.
                                            status.setText("");
                                            Utils.showAlert(FormsUploadActivity.this,getString(R.string.errorUpload));

                                            return;
                                        }
                                    }
                                } else {
                                    // Transport errors (e non-null) only log and show a toast;
                                    // nothing is retried.
                                    HyperLog.e(TAG, "autoUpload:  exception->" + e.getMessage());
                                    Toast.makeText(FormsUploadActivity.this, getString(R.string.errorUpload), Toast.LENGTH_LONG).show();
                                }
                        }
                    });
        }



    /**
     * Uploads the head of arrFiles from path to URL_UPLOAD + "/uploadJobFile". On code "0" the
     * callback deletes the local file, removes it from the list, refreshes the counter and calls
     * autoUpload again, so files go out strictly one after another. The first failure stops the
     * chain and leaves the rest of the list in place. An empty list only shows a toast.
     */
    public void autoUpload() {

        if(!arrFiles.isEmpty()){
            file = new File(path, arrFiles.get(0));
            HyperLog.v(TAG,"autoUpload: "+" file->"+file);

            Builders.Any.M uploadBuilder = Ion.with(this)
                    .load("POST", Utils.getStringPrefs("URL_UPLOAD", "https://uploads.example:8117") + "/uploadJobFile")
                    .setLogging("autoUpload", Log.DEBUG)
                    .uploadProgressBar(progressBar)
                    .setMultipartFile("file", file);
            uploadBuilder.asJsonObject()
                    .setCallback(new FutureCallback<JsonObject>() {

                        @SuppressLint("DefaultLocale")
                        @Override
                        public void onCompleted(Exception e, JsonObject result) {
                            if (e == null) {
                                HyperLog.i(TAG,"autoUpload:  success->"+result.toString());
                                if(result.has("code")) {
                                    try {
                                        JsonObject jso = new Gson().fromJson(result, JsonObject.class);
                                        String respuesta = jso.get("code").getAsString();
                                        if(respuesta.equals("0")){
                                            // The delete and remove(0) happen before the recursive
                                            // call, so the next call reads the new head. Without
                                            // them the same file would be sent again and again.
                                            file.delete();
                                            arrFiles.remove(0);
                                            // getName still works after delete because a File only
                                            // holds the path.
                                            status.setText("Envío terminado\n" + file.getName());
                                            updateVideoList();
                                            autoUpload();
                                        }else{
                                            // A non-zero code stops the chain. The file stays both
                                            // on disk and at index 0, so a later call would retry
                                            // it first.
                                            Utils.showAlert(FormsUploadActivity.this,getString(Utils.getStringIdentifier(getApplicationContext(), "POST_Error_Write_File")));
                                        }
                                    } catch(Exception f) {
                                        HyperLog.e(TAG,"Exception:"+f.getMessage());
                                        status.setText("");
                                        Utils.showAlert(FormsUploadActivity.this,getString(R.string.errorUpload));

                                        return;
                                    }
                                }
                            } else {
                                HyperLog.e(TAG,"autoUpload:  exception->"+e.getMessage());
                                Toast.makeText(FormsUploadActivity.this, getString(R.string.errorUpload), Toast.LENGTH_LONG).show();
                            }
                        }

                    });
        }else{
            Toast.makeText(FormsUploadActivity.this, getString(R.string.no_files_upload), Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Static entry point for one send pass. For each form folder except "sending", it first lets
     * sendFiles drain that folder's pending sending directory. Only when that call deleted no
     * orphan photos (return 0) does it prune the folder and start at most one new form. The
     * "sending" folder's subfolders are each passed to sendFiles as well. All pictures are then
     * deleted.
     */
    public static void checkAndSendForms() {
        HyperLog.i(TAG,"checkAndSendForms");

        File miniDir;
        File sendingFormDir;
        File storagePhotoDir;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            miniDir = Constants.appContext.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS);
            sendingFormDir = Constants.appContext.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS+"/sending");
            storagePhotoDir=Constants.appContext.getExternalFilesDir(Environment.DIRECTORY_PICTURES);

        } else {
            miniDir = new File(Environment.getExternalStorageDirectory() + "/Documents");
            sendingFormDir = new File(Environment.getExternalStorageDirectory()  + "/Documents/sending");
            storagePhotoDir = new File(Environment.getExternalStorageDirectory()  + "/Pictures");
        }

        String formId = "";
        String formSendingIdentifier = "";
        if (miniDir != null) {

            File[] filesStorageDir = miniDir.listFiles();

            if (filesStorageDir != null) {

                // Declared outside the folder loop, so a single call moves and starts only the
                // first "form" file found across all folders. Later forms wait for the next pass,
                // which PostForm triggers on success.
                boolean isSending = false;

                for (File formfileName : filesStorageDir) {

                    if (!formfileName.getName().equals("sending")) {
                        formId = formfileName.getName();
                        formSendingIdentifier = formId;
                        HyperLog.i("[FORM]:checkAndSendForms:id:", formId);
                        File[] filesForm = formfileName.listFiles();
                        // A non-zero result means sendFiles just deleted orphan photos from this
                        // form's sending directory, so the folder is left untouched until a later
                        // pass.
                        if(sendFiles(formSendingIdentifier) == 0){
                            if (filesForm != null && filesForm.length > 0) {
                                for (File inFile : filesForm) {
                                    if(inFile.isFile()){
                                        // 432000000 ms is 5 days. The check is true when
                                        // lastModified is earlier than now minus 5 days. The loop
                                        // goes on with the deleted entry, so a stale "form" file
                                        // can still start a send below.
                                        if (inFile.lastModified() - (System.currentTimeMillis() - 432000000L) < 0) { //si ya se creo hace mas de 5 dias, se borra
                                            HyperLog.i("FORM:checkAndSendForms", "Deleted storage file - more than 5 days: " + inFile.getName());
                                            inFile.delete();
                                        }

                                        if (inFile.getName().startsWith("form") && !isSending) {
                                            HyperLog.i("FORMS:checkAndSendForms", "form: " + inFile.getName());
                                            // Takes the text between "form" plus one separator and
                                            // the four-character extension. For "form_12345.txt",
                                            // indexOf gives 0, start is 5 and end is 14 - 4 = 10,
                                            // so timeForm is "12345".
                                            String timeForm = inFile.getName().substring(inFile.getName().indexOf("form") + 5, inFile.getName().length() - 4);
                                            // Collects every file in the folder whose lower-cased
                                            // name contains timeForm, so the form and the photos
                                            // sharing its timestamp move together.
                                            File[] filesIn = formfileName.listFiles(new FilenameFilter() {
                                                @Override
                                                public boolean accept(File dir, String name) {
                                                    return name.toLowerCase().contains(timeForm);
                                                }
                                            });
                                            if (filesIn != null) {
                                                // The target becomes Documents/sending/<timeForm>,
                                                // which is the directory sendFiles(timeForm) reads
                                                // below.
                                                sendingFormDir = new File(sendingFormDir.toString() +  "/" + timeForm);
                                                if (!sendingFormDir.exists()) {
                                                    sendingFormDir.mkdir();
                                                }

                                                for (File fil : filesIn) {
                                                    if (fil.isFile()) {
                                                        // Files are moved, not copied, so they leave the
                                                        // storage folder. Subdirectories matching the filter
                                                        // are skipped.
                                                        fil.renameTo(new File(sendingFormDir, fil.getName()));
                                                        HyperLog.i("FORMS:checkAndSendForms", "sending directory file: " +fil.getName());
                                                    }
                                                }
                                            }

                                            sendFiles(timeForm);
                                            isSending = true;
                                        }

                                    }
                                }
                            } else {
                                // Reached when the folder is empty or unreadable. It is removed
                                // only if sendFiles again deleted no orphan photos.
                                if(sendFiles(formSendingIdentifier) == 0){
                                    HyperLog.i("FORMS:checkAndSendForms", "Delete storage directory because there is not any files :  " + sendingFormDir.getName());
                                    formfileName.delete();
                                }

                            }
                        }
                    } else{
                        // Entries under "sending" are per-form directories. Each name is passed to
                        // sendFiles as a form id.
                        File[] filesSending = formfileName.listFiles();
                        if (filesSending != null) {
                            for(File inFile : filesSending){
                                if(sendFiles(inFile.getName()) == 0){
                                    HyperLog.i(TAG + "FORMS:checkAndSendForms:formSendingIdentifier", "Delete storage directory because there is not any files :  " + sendingFormDir.getName());
                                    // This targets the "sending" directory itself. File.delete
                                    // removes a directory only when it is empty, so the call has
                                    // no effect while any form is still pending.
                                    formfileName.delete();
                                }
                            }

                        }
                    }
                }
            }


            // Every entry in the Pictures directory is deleted on each pass. At this point the
            // uploads above have only been queued, not completed.
            if (storagePhotoDir != null) {
                File[] filesPictures = storagePhotoDir.listFiles();
                if (filesPictures != null) {
                    HyperLog.i(TAG, "FORMS:checkAndSendForms:filesPictures: " + filesPictures.length);
                    if (filesPictures.length > 0) {
                        HyperLog.i(TAG, "FORMS:checkAndSendForms:Pictures delete NOW");
                        for (File inFile : filesPictures) {
                            HyperLog.i(TAG+"FORMS:checkAndSendForms:", "Delete picture:  " + inFile.getName());

                            inFile.delete();
                        }
                    } else {
                        HyperLog.i(TAG, "FORMS:checkAndSendForms:Not Pictures to delete");

                    }
                }
            }
        }
    }

    /**
     * Advances the send of one form, whose files sit in Documents/sending/<formId>. At most one
     * request is queued per call: the first photo whose matching form file exists, or else the
     * form itself once it is the only file left. Returns the number of orphan photos deleted,
     * which callers treat as "not ready". An empty or missing directory is deleted and 0 is
     * returned.
     */
    public static int sendFiles(String formId) {
        HyperLog.i(TAG , "sendFiles: formIdentifier:" + formId);

        File storageDir;
        File sendingFormDir;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            storageDir = Constants.appContext.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS + "/" + formId);
            sendingFormDir = Constants.appContext.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS + "/sending/" + formId);

        } else {
            storageDir = new File(Environment.getExternalStorageDirectory() + "/Documents/" + formId);
            sendingFormDir = new File(Environment.getExternalStorageDirectory() + "/Documents/sending/" + formId);

        }

        if (!sendingFormDir.exists()) {
            sendingFormDir.mkdir();
        }

        int count = 0;


        File[] files = sendingFormDir.listFiles();
        if (files != null && files.length > 0) {
            HyperLog.i("FORMS:sendFiles", "length:" + files.length);
            HyperLog.i("FORMS:sendFiles", "isSendingPhoto: " + Utils.getBooleanPrefs("isSendingPhoto", false));
            for (File infile : files) {
                HyperLog.i("FORMS:sendFiles", "name:" + infile.getName());
                if(infile.isFile()){
                    HyperLog.i("FORMS:sendFiles", "infile.lastModified():" + infile.lastModified());
                    // 86400000 ms is 24 hours. Files last modified more than a day ago are
                    // deleted, but the same entry is still examined below.
                    if (infile.lastModified() - (System.currentTimeMillis() - 86400000L) < 0) { //si ya se creo hace mas de 24 horas, se borra
                        HyperLog.i("FORMS:sendFiles:", "Deleted sending file - more than 24 hours:" + infile.getName());
                        infile.delete();
                    }
                }


                // While a photo request is pending (isSendingPhoto true), no new photo or form is
                // sent. The lock is only checked for expiry.
                if (!Utils.getBooleanPrefs("isSendingPhoto", false)) {

                    // Stores the time of this attempt under a preference key equal to the form id.
                    Utils.setLongPrefs(formId,System.currentTimeMillis());


                    if (infile.isFile() && infile.getName().startsWith("img")) {

                        // the photo name carries the timestamp of the form it belongs to
                        String[] nameParts = infile.getName().split("_");
                        String infileForm = "form_" + nameParts[1] + "_" + nameParts[2] + ".txt";
                        File forEx = new File(sendingFormDir, infileForm);
                        if (forEx.exists()) {

                            PostPhoto(sendingFormDir, infile.getName(), forEx.getName(), formId);
                            // Only one photo request per call. PostPhoto calls sendFiles again on
                            // success to pick up the next one.
                            break;
                        } else {

                            // A photo with no matching form in the directory is deleted and
                            // counted, which makes checkAndSendForms skip this folder on this
                            // pass.
                            infile.delete();
                            HyperLog.i("FORMS:sendFiles", "photo delete because there is not form: " + infile.getName());
                            count++;
                            HyperLog.i("FORMS:sendFiles", "count: " + count);

                        }

                    }

                    if (count == 0) {
                        if(files.length>0){
                            HyperLog.i("FORMS:sendFiles", "sendFiles.name: " + files[0].getName());

                        }
                        // The form is posted only when it is the sole remaining file, which means
                        // all its photos have already been sent or deleted. The isSendingForm_
                        // flag keeps a second pass from posting it twice while the first request
                        // is still pending.
                        if (files.length == 1 && files[0].getName().startsWith("form_")
                                && !Utils.getBooleanPrefs("isSendingForm_" + formId, false)) {
                            HyperLog.i("FORMS:sendFiles", "only one form ");

                            PostForm(storageDir, sendingFormDir, files[0].getName(), formId);
                            break;
                        } else {
                            HyperLog.i("FORMS:sendFiles", "caso raro");

                        }
                    }


                } else {

                    HyperLog.i("FORMS:sendFiles", "(getLongPrefs(blockedTime, 0): " + Utils.getLongPrefs("blockedTime", 0));
                    // 3600000 ms is one hour. If the photo lock was taken more than an hour ago,
                    // it is cleared so a later call can send photos again. The current call sends
                    // nothing.
                    if (Utils.getLongPrefs("blockedTime", 0) - (System.currentTimeMillis() - 3600000L) < 0) { //si ya se creo hace mas de 60 min, se desbloquea y se permite el envio el envio de fotos
                        Utils.setBooleanPrefs("isSendingPhoto",false);
                        Utils.setLongPrefs("blockedTime", 0);
                        HyperLog.i("FORMS:sendFiles:", "Unblocked - more than one hour:");

                    }

                }

            }
        } else {
            HyperLog.i("FORMS:sendFiles", "Delete sending directory because there is not any files :  " + sendingFormDir.getName());

            // Empty or missing sending directory: deleting it lets the callers treat the form as
            // finished.
            sendingFormDir.delete();
        }

        // Counts only orphan photos deleted in this call. Sent, queued and expired files do not
        // add to it.
        return count;
    }

    /**
     * Reads the form file from infDirR as JSON and posts it to URL_FORMS + "/form_renderer/save"
     * through the shared Volley queue. If reading or parsing fails, object stays null, nothing is
     * sent, and the isSendingForm_ flag is never set. On success the form file and both
     * directories are removed and a new pass starts.
     */
    public static void PostForm(final File infDir, final File infDirR, final String filename, final String timestamp) {

        String result_json = "";
        File forEx = new File(infDirR, filename);
        StringBuilder text = new StringBuilder();
        BufferedReader br = null;
        JSONObject object = null;
        try {
            br = new BufferedReader(new FileReader(forEx));
            String line;
            while ((line = br.readLine()) != null) {
                text.append(line);
                text.append('\n');
            }

            result_json = text.toString();
            object = new JSONObject(result_json);
            HyperLog.i("FORMS:PostForm", "jsonStr: " + result_json);
            // Set only after parsing succeeds. Both response paths remove the flag, so it marks
            // exactly one request in flight.
            Utils.setBooleanPrefs("isSendingForm_"+timestamp, true);

        } catch (Exception e) {
            e.printStackTrace();
            HyperLog.i("FORMS:PostForm:exception:fileReader", e.getMessage());
        } finally {
            try {
                // br is null when the FileReader constructor threw. The empty catch absorbs the
                // resulting exception together with any close failure.
                br.close();
            } catch (Exception e) {
            }
        }

        if (object != null) {
            progressBar.setProgress(80);
            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, Utils.getStringPrefs("URL_FORMS", "https://forms.example") + "/form_renderer/save", object,
                    response -> {

                        try {
                            // The flag is cleared first so the checkAndSendForms pass below may
                            // send other forms.
                            Utils.removeKey("isSendingForm_"+timestamp);

                            HyperLog.i(TAG+"FORMS:PostForm", "Form Sent: " + filename);
                            HyperLog.i(TAG+"FORMS:PostForm", "borro form " + forEx.getName());
                            HyperLog.i(TAG+"FORMS:PostForm", "borro dir sending " + infDirR.getName());
                            HyperLog.i(TAG+"FORMS:PostForm", "borro dir storage" + infDir.getName());
                            forEx.delete();
                            infDirR.delete();
                            // infDirR and infDir are removed only if already empty, since
                            // File.delete does not remove non-empty directories.
                            infDir.delete();

                            // Chains to the next form; checkAndSendForms then starts at most one
                            // new form again.
                            checkAndSendForms();
                            updateVideoList();

                        } catch(Exception e) {
                            HyperLog.e(TAG+"Exception:FORMS:PostForm", "delete dirs: " + e.getMessage());
                        }


                    }, error -> {

                        // On error only the flag is cleared. The form file stays in the sending
                        // directory, so a later pass posts it again.
                        Utils.removeKey("isSendingForm_"+timestamp);

                        if (error.networkResponse != null) {
                            HyperLog.e(TAG+"Exception:FORMS:PostForm:FileName:", filename + " VolleyError: " + error.networkResponse.statusCode);
                        } else {
                            HyperLog.e(TAG+"Excepction:FORMS:PostForm:FileName:", filename + " VolleyError: " + error.getMessage());
                        }

                    }) {

                @Override
                public String getBodyContentType() {
                    return "application/json";
                }

            };

            MySingleton.getInstance(Constants.appContext).addToRequestQueue(jsonObjectRequest);

        }
    }

    /**
     * Posts one photo payload to URL_FORMS + "/form/file". Despite the "img" prefix the photo file
     * is read as JSON text. If its form already has a server histFormId, that id is copied into
     * the payload. The photo lock is taken before queuing. On success the returned id is saved
     * into the form file, the photo is deleted, and sendFiles continues with the same form.
     */
    public static void PostPhoto(final File infDirR, final String filename, final String filenameForm, final String formSendingIdentifier) {

        File infPhoto = new File(infDirR, filename);
        File infForm = new File(infDirR, filenameForm);
        String result_json = "";
        String strForm = "";
        StringBuilder text = new StringBuilder();
        BufferedReader br = null;
        BufferedReader brForm = null;
        JSONObject object = null;


        try {
            br = new BufferedReader(new FileReader(infPhoto));
            String line;
            while ((line = br.readLine()) != null) {
                text.append(line);
                text.append('\n');
            }
            result_json = text.toString();

            //Form
            text.delete(0, text.length());
            brForm = new BufferedReader(new FileReader(infForm));
            while ((line = brForm.readLine()) != null) {
                text.append(line);
                text.append('\n');
            }
            strForm = text.toString();

        } catch (Exception e) {
            e.printStackTrace();
            HyperLog.e("FORMS:PostPhoto:exception:fileReader", e.getMessage());
        } finally {
            try {
                br.close();
                brForm.close();
            } catch (Exception e) {
            }
        }
        try {
            object = new JSONObject(result_json);
            JSONObject objForm = new JSONObject(strForm);
            HyperLog.i("FORMS:PostPhoto:strForm", strForm);

            String histFormId = objForm.getString("histFormId");
            // The string "false" in the form marks a form with no server record yet. In that case
            // the photo goes without histFormId, and the response supplies one.
            if(!histFormId.equals("false")) {
                object.remove("histFormId");
                object.put("histFormId", objForm.getString("histFormId"));
                HyperLog.e("FORMS:PostPhoto:", "envio de foto:" + System.currentTimeMillis() + " histFormId: " + histFormId);
            }else{
                HyperLog.e("FORMS:PostPhoto:", "primer envio de foto:" + System.currentTimeMillis());
            }
        } catch (Exception e) {
            HyperLog.e("FORMS:PostPhoto:exception", e.getMessage());
        }

        // The lock and its timestamp are set before the request is queued. sendFiles then skips
        // all photos until a response clears the lock or one hour passes.
        Utils.setBooleanPrefs("isSendingPhoto", true);
        Utils.setLongPrefs("blockedTime",System.currentTimeMillis());
        HyperLog.i("FORMS:PostPhoto", "isSendingPhoto: TRUE");


        progressBar.setProgress(50);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, Utils.getStringPrefs("URL_FORMS", "https://forms.example") + "/form/file", object,
                response -> {

                    // Both success and error release the lock, so the next sendFiles call can
                    // proceed.
                    Utils.setBooleanPrefs("isSendingPhoto",false);
                    Utils.setLongPrefs("blockedTime",0);

                    HyperLog.i(TAG+"FORMS:PostPhoto", "isSendingPhoto: FALSE");
                    try {

                        HyperLog.i(TAG + "FORMS:PostPhoto", "Photo Sent: " + filename);
                        HyperLog.i(TAG+"FORMS:PostPhoto", "Photo: " + response.toString());

                        // Only a response carrying histFormId advances the chain. Without it the
                        // photo stays on disk and nothing more happens until the next pass.
                        if(response.has("histFormId")) {
                            // Written before the next sendFiles call, so the following photo of
                            // the same form picks up this id from the form file.
                            SetHistFormId(infDirR, filenameForm, response.getString("histFormId"));
                            HyperLog.i(TAG+"FORMS:PostPhoto", "delete: " + infPhoto.getName());

                            infPhoto.delete();

                            // Re-enters sendFiles for the same form to send the next photo or,
                            // once none remain, the form itself.
                            sendFiles(formSendingIdentifier);
                        }


                    } catch (Exception e) {
                        HyperLog.e(TAG+"Excepction:FORMS:PostPhoto:FileName", filename + "response: " + e.getMessage());
                    }

                }, error -> {


                    Utils.setBooleanPrefs("isSendingPhoto",false);
                    Utils.setLongPrefs("blockedTime",0);

                    HyperLog.i(TAG+"FORMS:PostPhoto", "isSendingPhoto: FALSE");

                    // networkResponse is null when no HTTP response arrived, so only the error
                    // message is logged. The photo is kept for a retry.
                    if(error.networkResponse!=null) {

                        HyperLog.e(TAG+"Exception:FORMS:PostPhoto:FileName:", filename + " VolleyError: " + error.networkResponse.statusCode);
                    } else {

                        HyperLog.e(TAG+"Excepction:FORMS:PostPhoto:FileName:", filename + " VolleyError: " + error.getMessage());
                    }

                }) {

            @Override
            public String getBodyContentType() {
                return "application/json";
            }

        };

        MySingleton.getInstance(Constants.appContext).addToRequestQueue(jsonObjectRequest);


    }


    /**
     * Rewrites the form JSON file in place with histFormId set to histId. The whole file is read
     * and closed before the FileWriter opens, because opening it with append false truncates the
     * file.
     */
    public static void SetHistFormId(File infDirR, String filename,String histId) {

        File infForm = new File(infDirR, filename);
        File infFormW = new File(infDirR, filename);
        String strForm = "";
        StringBuilder text = new StringBuilder();
        BufferedReader brForm = null;
        JSONObject obj = null;

        try {

            //forms
            brForm = new BufferedReader(new FileReader(infForm));
            String line;
            while ((line = brForm.readLine()) != null) {
                text.append(line);
                text.append('\n');
            }
            strForm = text.toString();

        } catch (Exception e) {
            e.printStackTrace();
            HyperLog.e("Exception:FORMS:SetHistFormId", " FileReader: " + e.getMessage());
        } finally {
            try {
                brForm.close();
            } catch (Exception e) {
            }
        }
        try {
            obj = new JSONObject(strForm);
            // Removing the key before put means there is exactly one histFormId, whatever value it
            // held before.
            if(obj.has("histFormId")){
                obj.remove("histFormId");
            }
            obj.put("histFormId",histId);


        } catch (Exception e) {
            HyperLog.e("Exception:FORMS:SetHistFormId", " put HistId: " + e.getMessage());
        }

        try {
            // The file is overwritten with the compact JSON string, so any original line breaks
            // are not kept.
            BufferedWriter out = new BufferedWriter(new FileWriter(infFormW, false));
            out.write(obj.toString());
            out.close();
        } catch (Exception e) {
            HyperLog.e("Exception:FORMS:SetHistFormId", "on SetHistId: " + e.getMessage());

        }
    }
    /**
     * Shows the custom WiFi-required layout as a long toast centred vertically.
     */
    private void showWarningWifi(){
        View view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.toast_wifi_layout, null);
        Toast toast = new Toast(getApplicationContext());
        toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setView(view);
        toast.show();
    }


    /**
     * Shows the custom no-internet layout as a long toast centred vertically, matching the WiFi
     * warning.
     */
    private void showWarningInternet(){
        View view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.toast_no_internet_layout, null);
        Toast toast = new Toast(getApplicationContext());
        toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setView(view);
        toast.show();
    }


}
