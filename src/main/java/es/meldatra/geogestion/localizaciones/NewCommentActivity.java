/*
 * Lets the user write a comment on a point of interest, optionally attach a camera photo, and post
 * both to a web service. onCreate reads the license from default preferences and the POI id and
 * coordinates from the launching intent. The photo action checks camera permission, asking with
 * request code 8 when needed, then launches the camera writing into a file through a FileProvider
 * URI. onActivityResult shrinks, orients, previews and Base64-encodes that photo into stringImage.
 * The create action sends the comment and image through setPoiComment, and a successful reply
 * leads to the comment list for the same POI.
 */
package es.meldatra.geogestion.localizaciones;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.text.Spannable;
import android.text.SpannableString;
import android.util.Base64;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;
import com.hypertrack.hyperlog.HyperLog;

import es.talbetro.mycompany.R;
import es.meldatra.geogestion.entity.MessagePoi;
import es.meldatra.geogestion.utils.Constants;
import es.meldatra.geogestion.utils.TypefaceSpan;
import es.meldatra.geogestion.utils.Utils;
import es.meldatra.geogestion.ws.MySingleton;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class NewCommentActivity extends AppCompatActivity{

    /**
     * Sent as "serial" with each post. It is read in onCreate and is null when no "license"
     * preference exists.
     */
    private String license="";
    /**
     * The POI id and coordinates come from the launching intent. The coordinates are only passed
     * on to ListCommentsActivity after a successful post.
     */
    private String idPoi="";
    private Double lat=0.0,lon=0.0;
    /**
     * Base64 JPEG of the last captured photo, or empty when no photo was taken. It is sent as the
     * "img" parameter.
     */
    private String stringImage="";
    private EditText commentPoi;
    private ImageView imageComment;

    /**
     * Ties startActivityForResult for the camera to the check in onActivityResult.
     */
    static final int REQUEST_IMAGE_CAPTURE = 1;
    /**
     * Set just before the camera is launched. The camera writes the full-size image to this file
     * and onActivityResult decodes it from there. It stays empty until a file has been created.
     */
    private String mCurrentPhotoPath="";//foto salida y/o retorno

    protected static final String TAG = "NewCommentActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_comment);

        SpannableString s = new SpannableString(getString( R.string.create_comment));
        s.setSpan(new TypefaceSpan(this, "Telefonica-Regular.otf"), 0, s.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        getSupportActionBar().setIcon(new ColorDrawable(getResources().getColor(android.R.color.transparent)));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(s);
        Constants.appContext=getApplicationContext();
        Constants.sp = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        license = Constants.sp.getString("license", null);
        idPoi=getIntent().getStringExtra("idPoi");
        lat=getIntent().getDoubleExtra("lat", 0.0);
        lon=getIntent().getDoubleExtra("lon",0.0);
        commentPoi= (EditText) findViewById(R.id.comment_poi);
        imageComment= (ImageView) findViewById(R.id.image_comment);
    }


    /**
     * Sends the comment as a JSON body to mobileController.m2m and reports the outcome in dialogs.
     * Each params key (op, serial, imei, poi, comment, img) becomes one JSON field. comment and
     * image are final because the success lambda uses them.
     */
    public void setPoiComment(String license, String imei, String poi, final String comment,final String image) {
        //comentarios
        String op = "setPoiComment";
        Map<String, String> params = new HashMap<String, String>();
        params.put("op",op);
        params.put("serial", license);
        params.put("imei", imei);
        params.put("poi", poi);
        params.put("comment", comment);
        params.put("img",image);
        HyperLog.i(TAG, "parametros:" + params);
        // The progress dialog stays up until either Volley callback runs.
        final ProgressDialog dialog=new ProgressDialog(this);
        dialog.setMessage(getString(R.string.wait));
        dialog.show();
        // The default base URL ends with one of two values, chosen by the "newGeo" preference. A
        // stored "URL_WS" preference replaces the whole base, and the path is appended in either
        // case.
        String dominio = "8007";
        if (Utils.getBooleanPrefs("newGeo", false)) {
            dominio = "9009";
        }
        JsonObjectRequest jsObjRequest = new JsonObjectRequest
                (Request.Method.POST, Utils.getStringPrefs("URL_WS","https://api.geoservice.example:"+dominio) +"/mobileController.m2m", new JSONObject(params), response -> {
                    dialog.hide();
                    try {
                        HyperLog.i(TAG, "response:" + response);
                        // A "code" of "0" means success. Any other code is handled as an error
                        // whose "text" names a string resource. A reply with no "code" throws a
                        // JSONException, which the catch below handles.
                        if (response.getString("code").equals("0")) {
                            // Showing a dialog needs a live window, so it is skipped once the
                            // activity is finishing.
                            if (!this.isFinishing()) {
                                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
                                // Only pressing OK opens the comment list, and this activity stays
                                // on the back stack beneath it.
                                alertDialogBuilder.setPositiveButton(R.string.ok, (dialogInterface, which) -> {
                                    Intent intent = new Intent(NewCommentActivity.this, ListCommentsActivity.class);
                                    intent.putExtra("idPoi", idPoi);
                                    intent.putExtra("lat", lat);
                                    intent.putExtra("lon", lon);
                                    startActivity(intent);
                                });
                                alertDialogBuilder.setMessage(getString(R.string.create_comment_ok));
                                alertDialogBuilder.create().show();
                            }
                            MessagePoi mp=new MessagePoi();
                            mp.setText(comment);
                            mp.setImage(image);
                            // The photo is already Base64-encoded inside the request, so the
                            // temporary file is not needed after a successful post.
                            if (!mCurrentPhotoPath.equals("")) {
                                File file = new File(mCurrentPhotoPath);
                                file.delete();
                            }
                        } else {
                            String error = response.getString("text");
                            // Any exception thrown while turning the error text into a message is
                            // caught below and reported as the generic service error.
                            int idError = Utils.getStringIdentifier(getApplicationContext(), error);
                            Utils.showAlert(this, getString(idError));
                        }
                    } catch (Exception ex) {
                        if (!this.isFinishing()) {
                            HyperLog.e(TAG, "Exception:" + ex.getMessage());
                            String error2 = "WS_Service_Error";
                            int idError2 = Utils.getStringIdentifier(getApplicationContext(), error2);
                            Utils.showAlert(this, getString(idError2));
                        }
                    }
                }, error -> {
                    // Network, timeout and HTTP errors end up here. error.getMessage() may be
                    // null, in which case the log shows "null".
                    dialog.hide();
                    if (!this.isFinishing()) {
                        HyperLog.e(TAG, "VolleyError:setPoiComment:" + error.getMessage());
                        String error2 = "Volley_Error";
                        int idError2 = Utils.getStringIdentifier(getApplicationContext(), error2);
                        Utils.showAlert(this, getString(idError2));
                    }
                });
        // The request runs on the shared queue from MySingleton. It is built with the application
        // context.
        MySingleton.getInstance(getApplicationContext()).addToRequestQueue(jsObjRequest);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Other request codes and a cancelled capture are ignored, which leaves any earlier
        // stringImage in place.
        if (requestCode == REQUEST_IMAGE_CAPTURE && resultCode == RESULT_OK) {
            Bitmap bitmap = null;
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = false;
            // BitmapFactory rounds inSampleSize down to a power of two, so 7 acts as 4. For
            // example, a 4000x3000 photo decodes as 1000x750, which keeps memory use and the
            // upload small. inPurgeable is ignored on newer Android versions.
            options.inSampleSize = 7;
            options.inPurgeable = true;
            bitmap = BitmapFactory.decodeFile(mCurrentPhotoPath, options);
            // decodeFile returns null when the file is missing or cannot be decoded, and then no
            // preview or image is set.
            if (bitmap != null) {
                // The bitmap goes through Utils.setOrientation with the file path before the
                // preview and the encoding, so both use the same result.
                bitmap=Utils.setOrientation(bitmap,mCurrentPhotoPath);
                imageComment.setImageBitmap(bitmap);
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                // JPEG quality 50 trades detail for size. Base64.DEFAULT inserts a line break
                // every 76 characters, and those breaks stay in the string that is sent.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 50, bytes);
                byte[] imageBytes = bytes.toByteArray();
                stringImage = Base64.encodeToString(imageBytes, Base64.DEFAULT);
            }
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_new_comment, menu);
        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_create) {
            // Without a network, only a notice is shown and nothing is sent.
            if (Utils.isNetworkAvailable(this)) {
                String comment = commentPoi.getText().toString();
                // Read from preferences under Constants.DEVICE_ID; it is null if it was never
                // stored.
                String imei = Constants.sp.getString(Constants.DEVICE_ID, null);
                setPoiComment(license, imei, idPoi, comment,stringImage);
            } else {
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
                alertDialogBuilder.setPositiveButton(R.string.ok,
                        (dialog, which) -> {
                        });
                alertDialogBuilder.setMessage(getString(R.string.no_internet));
                alertDialogBuilder.create().show();
            }
            return true;
        }else if (id == R.id.action_photo) {
            // Without camera permission, if a rationale should be shown (the user denied it
            // before), a settings alert appears instead of the request. Otherwise permission is
            // requested with code 8, and onRequestPermissionsResult continues the capture.
            if (ContextCompat.checkSelfPermission(this,android.Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                HyperLog.i(TAG, "CAMERA:PackageManager.CAMERA");
                if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                        Manifest.permission.CAMERA)) {
                    Utils.showSettingsAlert(this, getString(R.string.no_camera));
                } else {
                    HyperLog.i(TAG, "CAMERA: REQUEST PERMISION");
                    ActivityCompat.requestPermissions(this,
                            new String[]{android.Manifest.permission.CAMERA},
                            8);
                }
            } else {
                Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // resolveActivity returns null when no app handles image capture, and then nothing
                // happens.
                if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
                    File photoFile = null;
                    try {
                        // On an IOException an alert is shown and photoFile stays null, so the
                        // camera is not launched.
                        photoFile = Utils.createImageFile(getApplicationContext());
                        mCurrentPhotoPath = photoFile.getAbsolutePath();
                    } catch (IOException ex) {
                        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
                        alertDialogBuilder.setPositiveButton(R.string.ok,
                                (dialog, which) -> {
                                });
                        alertDialogBuilder.setMessage(getString(R.string.error_save_photo));
                        alertDialogBuilder.create().show();
                    }
                    if (photoFile != null) {
                        // The authority must match the FileProvider declared in the manifest, or
                        // getUriForFile throws IllegalArgumentException.
                        Uri photoURI = FileProvider.getUriForFile(this,
                                "es.talbetro.geogestion.fileprovider",
                                photoFile);
                        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                        // From Lollipop on, the grant flags on the intent also cover the
                        // EXTRA_OUTPUT URI. On Jelly Bean and KitKat the URI must also be placed
                        // in ClipData for the flags to apply to it. On older versions, each app
                        // that can handle the intent gets an explicit grant.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            takePictureIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION |
                                    Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            takePictureIntent.setClipData(ClipData.newUri(
                                    getContentResolver(),"A photo",photoURI)
                            );
                            takePictureIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION
                                    | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                        } else {
                            List<ResolveInfo> resInfoList = getPackageManager().queryIntentActivities(takePictureIntent, PackageManager.MATCH_DEFAULT_ONLY);
                            for (ResolveInfo resolveInfo : resInfoList) {
                                String packageName = resolveInfo.activityInfo.packageName;
                                grantUriPermission(packageName, photoURI, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            }
                        }
                        startActivityForResult(takePictureIntent, REQUEST_IMAGE_CAPTURE);
                    }
                }
            }
        } else if (id == android.R.id.home) {
            // Up is routed through onBackPressed so that the photo cleanup there also runs.
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }



    @Override
    public void onBackPressed() {
        // The temporary photo is deleted after the activity starts finishing. A non-empty path
        // means a file was created for a capture, whether or not it was posted.
        super.onBackPressed();
        if (!mCurrentPhotoPath.equals("")) {
            File file = new File(mCurrentPhotoPath);
            file.delete();
        }
    }



    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // 8 matches the request code passed to requestPermissions in onOptionsItemSelected.
        if(requestCode == 8) {
            // If request is cancelled, the result arrays are empty.
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Repeats the capture steps of the photo action now that the permission has been
                // granted, including the FileProvider URI and the grants for each SDK level.
                Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
                    File photoFile = null;
                    try {
                        photoFile = Utils.createImageFile(getApplicationContext());
                        mCurrentPhotoPath = photoFile.getAbsolutePath();
                    } catch (IOException ex) {
                        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
                        alertDialogBuilder.setPositiveButton(R.string.ok,
                                (dialog, which) -> {
                                });
                        alertDialogBuilder.setMessage(getString(R.string.error_save_photo));
                        alertDialogBuilder.create().show();
                    }
                    if (photoFile != null) {
                        Uri photoURI = FileProvider.getUriForFile(this,
                                "es.talbetro.geogestion.fileprovider",
                                photoFile);
                        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            takePictureIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION |
                                    Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            takePictureIntent.setClipData(ClipData.newUri(
                                    getContentResolver(), "A photo", photoURI)
                            );
                            takePictureIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION
                                    | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                        } else {
                            List<ResolveInfo> resInfoList =
                                    getPackageManager().queryIntentActivities(takePictureIntent, PackageManager.MATCH_DEFAULT_ONLY);
                            for (ResolveInfo resolveInfo : resInfoList) {
                                String packageName = resolveInfo.activityInfo.packageName;
                                grantUriPermission(packageName, photoURI, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            }
                        }
                        startActivityForResult(takePictureIntent, REQUEST_IMAGE_CAPTURE);
                    }
                    HyperLog.i(TAG, "PERMISSION_GRANTED");
                }
            } else {
                // A denial or a cancelled request shows the settings alert with the no-camera
                // message.
                Utils.showSettingsAlert(this, getString(R.string.no_camera));
            }
        }
    }
}
