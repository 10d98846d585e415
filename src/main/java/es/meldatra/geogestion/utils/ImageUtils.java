/*
 * Lets an activity or fragment get a photo from the camera or the gallery, or clear it, and hands
 * the result to an ImageAttachmentListener. The picker dialog and the launch methods go through
 * runtime permission checks on API 23 and above. They then start the camera or gallery activity
 * with the stored request codes. The host must forward its onRequestPermissionsResult and
 * onActivityResult calls to request_permission_result and onActivityResult. Those calls either
 * restart the launch after a grant or deliver the bitmap, and compressImage downscales and rotates
 * gallery images first. Static helpers encode bitmaps to Base64 and compute decode sample sizes.
 */
package es.meldatra.geogestion.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Build;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.Log;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.exifinterface.media.ExifInterface;
import androidx.fragment.app.Fragment;

import com.hypertrack.hyperlog.HyperLog;

import es.talbetro.mycompany.R;

import java.io.ByteArrayOutputStream;
import java.io.FileDescriptor;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ImageUtils {

    Context context;
    private ImageAttachmentListener imageAttachment_callBack;
    private  String TAG = "ImageUtils";
    private Fragment current_fragment;
    private Activity current_activity;
    /**
     * When true, intents are started from current_fragment so that results reach the fragment;
     * only the fragment constructor with a true flag sets it.
     */
    private boolean isFragment = false;
    private int from = 0;
    //    Permission codes checked in request_permission_result
    public static final int REQUEST_ID_MULTIPLE_PERMISSIONS = 1;
    public static final int REQUEST_ID_WRITE_EXTERNAL = 2;
    /**
     * Request codes for the camera and gallery intents; the defaults 0 and 1 are the values
     * onActivityResult switches on, and the third constructor replaces them.
     */
    private Integer CAMERA_POS_REQUEST = 0;
    private Integer GALLERY_POS_REQUEST = 1;

    /**
     * Receives the chosen bitmap, or null when the user picks the remove option.
     */
    public interface ImageAttachmentListener {
        public void image_attachment(Bitmap bitmap);
    }

    /**
     * The activity must implement ImageAttachmentListener, or the cast throws ClassCastException.
     */
    public ImageUtils(Activity act){
        context=act;
        current_activity = act;
        imageAttachment_callBack=(ImageAttachmentListener)act;
    }

    /**
     * The fragment must implement ImageAttachmentListener. With bool false, current_fragment stays
     * null and intents are started from the activity, while the result still goes to the
     * fragment's callback.
     */
    public ImageUtils(Activity act, Fragment f, boolean bool){
        context = act;
        current_activity = act;
        imageAttachment_callBack=(ImageAttachmentListener)f;
        if(bool==true){isFragment = true;
            current_fragment = f;}


    }
    public ImageUtils(Activity act,Integer Camera_req, Integer Gallery_req){
        context=act;
        current_activity = act;
        CAMERA_POS_REQUEST = Camera_req;
        GALLERY_POS_REQUEST = Gallery_req;
        imageAttachment_callBack=(ImageAttachmentListener)act;
    }

    /**
     * Compresses to JPEG at quality 75 and returns Base64 text; Base64.DEFAULT inserts line breaks
     * into the output. A null bitmap gives null.
     */
    public String BitMapToString(Bitmap bitmap){
        if(bitmap == null){
            return null;
        }else {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 75, baos);
            byte[] b = baos.toByteArray();
            return Base64.encodeToString(b, Base64.DEFAULT);
        }
    }

    public boolean isDeviceSupportCamera() {
        return context.getPackageManager().hasSystemFeature(
                PackageManager.FEATURE_CAMERA);
    }

    /**
     * Decodes the image at imageUri so that it fits within maxWidth by maxHeight with its aspect
     * ratio kept, then applies EXIF rotation; returns null when the Uri cannot be opened or read.
     */
    public static Bitmap compressImage(Context context, Uri imageUri, float maxHeight, float maxWidth) {
        Bitmap scaledBitmap = null;
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();

            ParcelFileDescriptor parcelFileDescriptor = context.getContentResolver().openFileDescriptor(imageUri, "r");
            FileDescriptor fileDescriptor = parcelFileDescriptor.getFileDescriptor();
//      first decode fills in the original dimensions of the image
            Bitmap bmp = BitmapFactory.decodeFileDescriptor(fileDescriptor, null, options);
            options.inJustDecodeBounds = true;

            float imgRatio;
            float maxRatio ;
            int actualHeight = options.outHeight;
            int actualWidth = options.outWidth;
            imgRatio = (float) actualWidth / actualHeight;
            maxRatio = maxWidth / maxHeight;

//      width and height values are set maintaining the aspect ratio of the image
            if (actualHeight > maxHeight || actualWidth > maxWidth) {
                if (imgRatio < maxRatio) {
                    actualWidth = (int) ((maxHeight / actualHeight) * actualWidth);
                    actualHeight = (int) maxHeight;
                } else if (imgRatio > maxRatio) {
                    actualHeight = (int) ((maxWidth / actualWidth) * actualHeight);
                    actualWidth = (int) maxWidth;
                } else {
                    actualWidth = (int) maxWidth;
                    actualHeight = (int) maxHeight;

                }
            }

//      setting inSampleSize value allows to load a scaled down version of the original image
            options.inSampleSize = calculateInSampleSize(options, actualWidth, actualHeight);

//      inJustDecodeBounds set to false to load the actual bitmap
            options.inJustDecodeBounds = false;

//      this options allow android to claim the bitmap memory if it runs low on memory
            options.inPurgeable = true;
            options.inInputShareable = true;
            options.inTempStorage = new byte[16 * 1024];


//      load the bitmap from its descriptor
            bmp = BitmapFactory.decodeFileDescriptor(fileDescriptor, null, options);
            // The descriptor is closed after both decodes; the EXIF read below opens its own
            // stream.
            parcelFileDescriptor.close();

            try {
                scaledBitmap = Bitmap.createBitmap(actualWidth, actualHeight, Bitmap.Config.ARGB_8888);
            } catch (OutOfMemoryError exception){
                exception.printStackTrace();
            }


            // After the sampled decode, outWidth and outHeight describe the smaller bitmap, so
            // these ratios stretch it onto the exact target size.
            float ratioX = actualWidth / (float) options.outWidth;
            float ratioY = actualHeight / (float) options.outHeight;
            float middleX = actualWidth / 2.0f;
            float middleY = actualHeight / 2.0f;

            Matrix scaleMatrix = new Matrix();
            // Scaling about the target's centre and drawing the bitmap centred on that same point
            // makes the decoded image cover the whole canvas.
            scaleMatrix.setScale(ratioX, ratioY, middleX, middleY);

            Canvas canvas = new Canvas(scaledBitmap);
            canvas.setMatrix(scaleMatrix);
            canvas.drawBitmap(bmp, middleX - bmp.getWidth() / 2, middleY - bmp.getHeight() / 2, new Paint(Paint.FILTER_BITMAP_FLAG));

//      check the rotation of the image and display it properly
            ExifInterface exif;
            Matrix matrix = new Matrix();

            InputStream exifInputStream = context.getContentResolver().openInputStream(imageUri);
            // Orientation is read only on API 24 (N) and above; on older versions matrix stays
            // identity and the image comes back unrotated. EXIF values 6, 3 and 8 are the standard
            // 90, 180 and 270 degree rotations, and any other value, including the default 1,
            // leaves it as is.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
                exif = new ExifInterface(exifInputStream);
                int exifOrientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 1);
                Log.d("EXIF", "Exif: " + exifOrientation);
                if (exifOrientation == 6) {
                    matrix.postRotate(90);
                    Log.d("EXIF", "Exif: " + exifOrientation);
                } else if (exifOrientation == 3) {
                    matrix.postRotate(180);
                    Log.d("EXIF", "Exif: " + exifOrientation);
                } else if (exifOrientation == 8) {
                    matrix.postRotate(270);
                    Log.d("EXIF", "Exif: " + exifOrientation);
                }
            }


            // Applies the rotation with filtering; for 90 or 270 degrees width and height swap, so
            // 612 by 459 becomes 459 by 612.
            return Bitmap.createBitmap(scaledBitmap, 0, 0, scaledBitmap.getWidth(), scaledBitmap.getHeight(), matrix, true);
        } catch (FileNotFoundException e) {
            HyperLog.i("UTILS","FileNotFoundException:compressImage: " + e.getMessage());
        } catch (IOException e) {
            HyperLog.i("UTILS", "IOException:compressImage: " + e.getMessage());
        }

        return null;
    }

    /**
     * Starts from the smaller of the rounded height and width ratios, then adds one until the
     * sampled pixel count is no more than twice the requested count. Example: 4000 by 3000 down to
     * 612 by 459 gives round(6.54) = 7 for both; 12,000,000 / 49 is about 244,900, below the cap
     * of 561,816, so 7 is returned. An image no larger than the request gives 1.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int inSampleSize = 1;
        final int height = options.outHeight;
        final int width = options.outWidth;

        if (height > reqHeight || width > reqWidth) {
            final int halfHeight = Math.round((float) height / (float) reqHeight);
            final int halfWidth = Math.round((float) width / (float) reqWidth);

            inSampleSize = halfHeight < halfWidth ? halfHeight : halfWidth;
        }

        final float totalPixels = width * height;

        final float totalReqPixelsCap = reqWidth * reqHeight * 2;

        while (totalPixels / (inSampleSize * inSampleSize) > totalReqPixelsCap) {
            inSampleSize++;
        }

        return inSampleSize;
    }

    /**
     * Stores pos, then on API 23 and above goes through the code 1 permission path, which opens
     * the camera at once or after the grant. Below 23, permissions are granted at install, so the
     * camera opens directly.
     */
    public void launchCamera(int pos){
        from = pos;

        if(Build.VERSION.SDK_INT>=23){
            if(isFragment){
                permission_check_fragment(REQUEST_ID_MULTIPLE_PERMISSIONS);
            }else{
                permission_check(REQUEST_ID_MULTIPLE_PERMISSIONS);
            }
        }else{
            camera_call();
        }
    }

    /**
     * Works like launchCamera for the gallery with code 2; the code 2 branches of both permission
     * methods open the gallery straight away.
     */
    public void launchGallery(int pos){
        from = pos;
        if(Build.VERSION.SDK_INT>=23){
            if(isFragment){
                permission_check_fragment(REQUEST_ID_WRITE_EXTERNAL);
            }else{
                permission_check(REQUEST_ID_WRITE_EXTERNAL);
            }
        }
        else{
            galley_call();
        }
    }

    public void launchRemove(){
        remove_photo();
    }

    /**
     * Shows a list dialog of the given labels and leaves out the camera entry when the device has
     * no camera. The tapped entry is matched back by its text, so the labels must differ: if two
     * were equal, the earlier branch (camera, then gallery, then remove) would always win.
     */
    public void imagepicker(final int pos,final String camera, final String gallery,final String remove,String title){
        from = pos;
        final boolean hasCamera = isDeviceSupportCamera();
        final CharSequence[] items = new CharSequence[hasCamera ? 3 : 2];

        if(hasCamera) {
            items[0]=camera;
            items[1]=gallery;
            items[2]=remove;
        }else {
            items[0]=gallery;
            items[1]=remove;
        }

        AlertDialog.Builder builder=new AlertDialog.Builder(current_activity);
        builder.setTitle(title);
        builder.setItems(items,(dialogInterface, i) -> {
            if(items[i].equals(camera))
            {

                launchCamera(pos);
            }
            else if(items[i].equals(gallery))
            {
                launchGallery(pos);
            }
            else if(items[i].equals(remove))
            {
                launchRemove();
            }
        });

        builder.show();
    }

    /**
     * For code 1 the camera opens here only if CAMERA is already granted; otherwise a request is
     * made, and request_permission_result opens the camera once it is granted.
     */
    public  void permission_check(final int code) {
        if (code == 1) {

            String[] PERMISSIONS = {android.Manifest.permission.CAMERA};
            if (checkAndRequestPermissions(current_activity, PERMISSIONS, code)) {
                camera_call();
            }
        } else if (code == 2) {
            galley_call();
        }
    }

    /**
     * In fragment mode, code 1 opens the camera and code 2 the gallery without consulting
     * permissions.
     */
    public  void permission_check_fragment(final int code) {

        if (code == 1) {
            camera_call();

        } else if (code == 2) {

            galley_call();

        }
    }

    private void showMessageOKCancel(String message, DialogInterface.OnClickListener okListener) {

        new androidx.appcompat.app.AlertDialog.Builder(current_activity).setMessage(message)
                .setPositiveButton("OK", okListener)
                .setNegativeButton("Cancel", null)
                .create()
                .show();
    }
    /**
     * No output Uri is attached, so the camera app returns only a small bitmap in the result's
     * "data" extra, which onActivityResult reads.
     */
    public void camera_call(){
        Intent cameraIntent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
        if (isFragment) {
            current_fragment.startActivityForResult(cameraIntent, CAMERA_POS_REQUEST);
        }else {
            current_activity.startActivityForResult(cameraIntent, CAMERA_POS_REQUEST);
        }
    }

    public void galley_call(){
        // The picked image comes back as a content Uri, which onActivityResult reads from
        // data.getData().
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        if (isFragment) {
            current_fragment.startActivityForResult(intent, GALLERY_POS_REQUEST);
        }else {
            current_activity.startActivityForResult(intent, GALLERY_POS_REQUEST);
        }
    }

    /**
     * A null bitmap tells the listener that the photo was removed.
     */
    public void remove_photo(){
        imageAttachment_callBack.image_attachment(null);
    }

    /**
     * Returns true only when every listed permission is already granted, and an empty array also
     * gives true. Otherwise, on API 23 and above, it shows the settings alert when the system says
     * a CAMERA rationale should be shown, or else requests the missing permissions with code. In
     * both cases it returns false, and the answer to a request arrives later in the activity's
     * onRequestPermissionsResult.
     */
    public static boolean checkAndRequestPermissions(final Activity context, String[] perimissions, int code) {
        List<String> listPermissionsNeeded = new ArrayList<>();
        for (int i = 0; i < perimissions.length; i++){
            if (ContextCompat.checkSelfPermission
                    (context, perimissions[i]) != PackageManager.PERMISSION_GRANTED){
                listPermissionsNeeded.add(perimissions[i]);
            }
        }
        if (!listPermissionsNeeded.isEmpty()) {
            if (Build.VERSION.SDK_INT >= 23) {
                if (ActivityCompat.shouldShowRequestPermissionRationale(context, android.Manifest.permission.CAMERA)) {
                    Utils.showSettingsAlert(context, context.getString(R.string.no_camera));
                } else {
                    context.requestPermissions(
                            listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]),
                            code);
                }
            }
            return false;
        }
        return true;
    }

    /**
     * Must be called from the host's onRequestPermissionsResult. For code 1 the camera opens only
     * if every result is granted; an empty result array, as when the request is interrupted, shows
     * the settings alert. For code 2 only the first result is checked.
     */
    public void request_permission_result(int requestCode, String permissions[], int[] grantResults){
        switch (requestCode) {
            case REQUEST_ID_MULTIPLE_PERMISSIONS: {
                Map<String, Integer> perms = new HashMap<String, Integer>();
                if (grantResults.length > 0) {
                    for (int i = 0; i < grantResults.length; i++)
                        perms.put(permissions[i], grantResults[i]);
                    boolean central = false;
                    for (int i = 0; i < grantResults.length; i++){
                        if (grantResults[i] != PackageManager.PERMISSION_GRANTED){
                            central = true;
                            break;
                        }
                    }
                    if (!central){
                        camera_call();
                    }
                }else{
                    Utils.showSettingsAlert(current_activity, current_activity.getString(R.string.no_camera));
                }
            }
            break;

            case REQUEST_ID_WRITE_EXTERNAL:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    galley_call();
                } else {
                    Toast.makeText(current_activity, "Permission denied", Toast.LENGTH_LONG).show();
                }
                break;

            default: {
                break;
            }
        }
    }

    /**
     * Must be called from the host's onActivityResult. Cases 0 and 1 are the default camera and
     * gallery request codes, and results other than RESULT_OK deliver nothing.
     */
    public void onActivityResult(Context context, int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 0:
                if (resultCode == Activity.RESULT_OK) {
                    Log.i("Camera Selected", "Photo");
                    Bitmap selectedImage = (Bitmap) data.getExtras().get("data");
                    try {
                        imageAttachment_callBack.image_attachment(selectedImage);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            case 1:
                if (resultCode == Activity.RESULT_OK) {
                    Log.i("Gallery", "Photo");
                    Uri selectedImageUri = data.getData();
                    try {

                        // Gallery images are fitted within 612 wide by 816 high; a null from
                        // compressImage reaches the listener as null.
                        Bitmap selectedImage = compressImage(context, selectedImageUri, 816.0f, 612.0f);
                        imageAttachment_callBack.image_attachment(selectedImage);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
        }
    }
}
