/*
 * Shows how many task media files wait in the pictures folder and uploads them as a chain after a
 * confirm dialog and a network check. uploadNext always takes the first file of a fresh listing.
 * Only an answer with code "0" deletes that file, refreshes the count and calls uploadNext again.
 * The chain ends on an empty listing, a transport error or any other answer, so the files left in
 * the folder are exactly those the server has not accepted.
 */
package es.meldatra.geogestion.tasks;

import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.hypertrack.hyperlog.HyperLog;
import com.koushikdutta.ion.Ion;

import es.meldatra.geogestion.utils.Constants;
import es.meldatra.geogestion.utils.TypefaceSpan;
import es.meldatra.geogestion.utils.Utils;
import es.talbetro.mycompany.R;
import es.talbetro.mycompany.databinding.ActivityFormsUploadBinding;

import java.io.File;

/**
 * Pending task media: the photos and videos that TaskActivity saves in the "tasks" pictures folder
 * as "<taskId>_<millis>.jpg|.mp4". After confirmation they are uploaded one by one to
 * /uploadJobFile on the URL_UPLOAD server; each file is deleted once the server answers code "0", and the chain stops
 * at the first failure with that file still pending.
 */
public class TaskUploadActivity extends AppCompatActivity {

    private static final String TAG = "TaskUploadActivity";
    private ActivityFormsUploadBinding binding;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivityFormsUploadBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        SpannableString s = new SpannableString(getString(R.string.task_multimedia));
        s.setSpan(new TypefaceSpan(this, "Telefonica-Regular.otf"), 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        getSupportActionBar().setIcon(new ColorDrawable(getResources().getColor(android.R.color.transparent)));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(s);
        // Must be set before the Utils preference reads below, which open the preferences from
        // this context when nothing has opened them yet.
        Constants.appContext = getApplicationContext();

        updateCount();
        binding.upload.setOnClickListener(v -> new AlertDialog.Builder(this)
                .setNegativeButton(R.string.cancel, (dialog, which) -> {
                })
                .setPositiveButton(R.string.ok, (dialog, which) -> {
                    // The network is checked only once the user confirms, so the dialog still
                    // opens while offline.
                    if (Utils.isNetworkAvailable(this))
                        uploadNext();
                    else
                        Utils.showAlert(this, getString(R.string.no_internet));
                })
                .setMessage(getString(R.string.uploadFile_desc2))
                .create().show());
    }

    /**
     * Same folder as TaskActivity.getFilepath.
     */
    private File[] pendingFiles() {
        // From API level 19 the app-specific external pictures folder is used; on earlier levels
        // it is the shared Pictures folder on external storage.
        File dir = Build.VERSION.SDK_INT >= 19
                ? new File(getApplicationContext().getExternalFilesDir(Environment.DIRECTORY_PICTURES) + "/tasks")
                : new File(Environment.getExternalStorageDirectory() + "/Pictures/tasks");
        // Only plain files count and subfolders are skipped. listFiles gives null for a folder
        // that is missing or unreadable; that becomes an empty array, so callers never check for
        // null.
        File[] files = dir.listFiles(File::isFile);
        return files != null ? files : new File[0];
    }

    private void updateCount() {
        binding.txtContadorArchivos.setText(String.valueOf(pendingFiles().length));
        // Reset with every count refresh, so the next file's progress starts from zero.
        binding.progressBar.setProgress(0);
    }

    private void uploadNext() {
        File[] files = pendingFiles();
        if (files.length == 0) {
            Toast.makeText(this, getString(R.string.no_files_upload), Toast.LENGTH_SHORT).show();
            return;
        }
        // Taking files[0] of a new listing each time means a deleted file is never picked twice.
        // listFiles returns no defined order, so the upload order is not defined either.
        final File file = files[0];
        HyperLog.i(TAG, "upload:" + file.getName());
        binding.status.setText(file.getName());
        // The file goes as the multipart part named "file", and the progress bar follows the bytes
        // sent.
        Ion.with(this)
                .load("POST", Utils.getStringPrefs("URL_UPLOAD", "https://server.example:8117") + "/uploadJobFile")
                .uploadProgressBar(binding.progressBar)
                .setMultipartFile("file", file)
                .asJsonObject()
                .setCallback((e, result) -> {
                    // An answer without a code is a failure too, so an unexpected body never
                    // deletes a file.
                    if (e != null || result == null || !result.has("code")) {
                        HyperLog.e(TAG, "upload:exception:" + (e != null ? e.getMessage() : result));
                        binding.status.setText("");
                        Utils.showAlert(this, getString(R.string.errorUpload));
                    } else if (result.get("code").getAsString().equals("0")) {
                        // Deleting the file is what marks it done; the next uploadNext then lists
                        // one file fewer.
                        file.delete();
                        updateCount();
                        uploadNext();
                    } else {
                        // Any other code stops the chain and keeps the file. The message is the
                        // string resource named POST_Error_Write_File, or the generic service
                        // error when that resource is absent.
                        Utils.showAlert(this, getString(Utils.getStringIdentifier(getApplicationContext(), "POST_Error_Write_File")));
                    }
                });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
