/*
 * Lets a form field attach a document, a camera photo or a gallery image, and deletes replaced
 * copies in an app picture folder. launchDialogAttach records the field and shows a choice dialog,
 * and the chosen action starts a system intent. The host activity must forward its activity
 * results and permission results to onActivityResult and requestPermissionResult. Those handlers
 * check the size, copy or locate the file, update the per-field map currentFieldInfo under the
 * keys cntFileName, prevFileName and filePath, then report through FeedbackFilesAttached. fieldId,
 * fieldIndex, prevPicName and currentPicNameTaken carry state from launching an intent to handling
 * its result, so a result applies to whichever field was launched last.
 */
package es.meldatra.geogestion.helpers

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.ClipData
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import android.provider.OpenableColumns
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider

import com.hypertrack.hyperlog.HyperLog

import es.talbetro.mycompany.R
import es.meldatra.geogestion.utils.Constants
import es.meldatra.geogestion.utils.ImageUtils
import es.meldatra.geogestion.utils.Utils

import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream

/**
 * Built with the host activity, which must implement FeedbackFilesAttached or the cast in init
 * throws ClassCastException. fieldId selects the starting entry in currentFieldInfo. maxFileSize
 * is in bytes, and a null, zero or negative value falls back to Constants.DEFAULT_MAX_FILESIZE.
 */
class FileHelper (currentActivity: Activity,
                  private var fieldId: String? = null,
                  maxFileSize: Int? = null):
    ImageUtils.ImageAttachmentListener{
    /**
     * onActivityResult and requestPermissionResult route on these request codes, so they must stay
     * distinct from each other and from codes the host activity uses elsewhere.
     * GALLERY_REQUEST_CODE is handed to ImageUtils, which starts the gallery intent with it.
     */
    val ATTACH_FILE_REQUEST_CODE = 4
    val CAMERA_REQUEST_CODE = 5
    val GALLERY_REQUEST_CODE = 6
    var context: Context? = null
    /**
     * Position of the field in the form. It is passed back unchanged in every listener callback so
     * the activity can update the right row.
     */
    var fieldIndex: Int = 0
    /**
     * Name of a photo taken by this helper that the field showed before a new capture.
     * restartArrFieldInfo puts it back when that capture is cancelled, and an empty value means
     * there is nothing to restore.
     */
    private var prevPicName = ""
    /**
     * Name generated by getPictureName for the latest capture. It is reported to the listener on
     * success and cleared by removeCurrentFile.
     */
    private var currentPicNameTaken = ""
    private var currentActivity: Activity? = null
    /**
     * Keyed by field id. cntFileName is the file the field now holds, prevFileName is the one it
     * held before a capture, and filePath is the folder of cntFileName.
     */
    private var currentFieldInfo = HashMap<String,HashMap<String,String>>()
    private var imageUtils: ImageUtils? = null
    private var listener: FeedbackFilesAttached? = null
    /**
     * Limit in bytes, compared with the provider's SIZE column. A file of exactly this size is
     * accepted.
     */
    private var DEFAULT_MAXFILESIZE: Int


    /**
     * Callbacks to the host activity. feedbackFileAttached gets the document's display name and
     * its original Uri. feedbackImageAttached gets a null bitmap and a null Uri for camera and
     * gallery picks, and the name removeMe when the user removes the attachment.
     */
    interface FeedbackFilesAttached{
        fun feedbackFileAttached(index: Int, filename: String, uri: Uri)
        fun feedbackImageAttached(index: Int, filename: String, file: Bitmap?, uri: Uri?)
    }

    override fun image_attachment(bitmap: Bitmap) {

    }

    /**
     * Exposes the attach-file request code to callers.
     */
    val reqPosition: Int
        get() = ATTACH_FILE_REQUEST_CODE

    /**
     * currentActivity must be set before getDefaultPath runs, because that method reads it to
     * locate the folder.
     */
    init {
        this.context = currentActivity
        this.currentActivity = currentActivity
        imageUtils = ImageUtils(currentActivity, CAMERA_REQUEST_CODE, GALLERY_REQUEST_CODE)
        this.listener = this.context as FeedbackFilesAttached
        if (fieldId != null) this.restartArrFieldInfo()

        // Example: 0 or -1 use the constant, while 2097152 keeps a 2 MB limit.
        DEFAULT_MAXFILESIZE = if (maxFileSize != null && maxFileSize > 0) maxFileSize else Constants.DEFAULT_MAX_FILESIZE

        val defaultFolder = File(getDefaultPath(this))
        if (!defaultFolder.exists()) defaultFolder.mkdir()
        HyperLog.i("FileHelper", "FileHelper init: $currentFieldInfo fieldId: $fieldId")
    }

    /**
     * Resets or restores the current field's entry after a cancelled, oversized or failed pick. In
     * the first branch, a photo remembered in prevPicName becomes current again with the default
     * folder as filePath, and prevPicName is consumed. In the second branch, when no newVal is
     * given, an earlier prevFileName is copied back into cntFileName. Otherwise the entry is
     * replaced by a fresh one whose cntFileName is newVal.
     */
    private fun restartArrFieldInfo(newVal: String=""){
        val strId = fieldId.toString()
        if ("" != prevPicName) { //if current picture exists
            currentPicNameTaken = prevPicName
            currentFieldInfo[strId]?.put("cntFileName", prevPicName)
            currentFieldInfo[strId]?.put("filePath", getDefaultPath(this) + "/" + prevPicName)
            prevPicName = ""
        } else if (currentFieldInfo[strId]?.get("prevFileName") != "" && newVal == "") //if prev pic exists, reuse it
            currentFieldInfo[strId]?.put("cntFileName", currentFieldInfo[strId]?.get("prevFileName").toString())
        else
            currentFieldInfo[strId] = hashMapOf("cntFileName" to newVal, "prevFileName" to "", "filePath" to "")
    }

    // @prevFile: the field id value of the input controller
    // @isSaved: if any, then it further will be filled when selecting something in filedialog
    fun setFieldSavedVal(id: String?, prevFile: String="", isSaved: String=""){
        // A fresh entry is written when the id is new or differs from the helper's fieldId, so an
        // existing entry for another id is overwritten. fieldId itself is not changed. Example:
        // with fieldId 'a', calling with id 'b' and prevFile 'x.pdf' stores b -> cntFileName '',
        // prevFileName 'x.pdf', filePath ''.
        if (this.fieldId != id || !currentFieldInfo.containsKey(id.toString())){
            currentFieldInfo[id.toString()] = hashMapOf("cntFileName" to isSaved, "prevFileName" to prevFile, "filePath" to "" )
        }
    }

    /**
     * method to call from activity to see if its request call was granted
     * @param requestCode:int, current request code require
     * @param permissions:Strings, current request permission to see what type was
     * @param grantResults: IntArray with the results of the permissions required
     */
    fun requestPermissionResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        // Must be called from the activity's onRequestPermissionsResult. For the attach code only
        // the first result is checked.
        if (requestCode == ATTACH_FILE_REQUEST_CODE) {
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) { // granted -> go ahead and launch intent
                launchAttachFileIntent()
            } else
                Toast.makeText(currentActivity, currentActivity!!.getString(R.string.permission_storage), Toast.LENGTH_SHORT).show()
        } else if (requestCode == CAMERA_REQUEST_CODE) {
            // The photo intent starts only when every requested permission is granted, and the
            // loop stops at the first refusal. An empty result array, which Android delivers when
            // the request is interrupted, shows the same toast.
            if (grantResults.isNotEmpty()) {
                val perms = HashMap<String, Int>()
                // Map of each requested permission to its result
                var bCaughtError = false
                if (grantResults.isNotEmpty()) {
                    for ((index, perm) in grantResults.withIndex()){ // Fill with actual results from user
                        perms[permissions[index]] = perm
                        if (perm != PackageManager.PERMISSION_GRANTED){
                            bCaughtError = true
                            break
                        }
                    }
                    if (!bCaughtError)
                        launchTakePhotoIntent()
                    else
                        Toast.makeText(currentActivity, currentActivity!!.getString(R.string.multiple_permissions_is_not_enabled), Toast.LENGTH_SHORT)
                            .show()
                }
            } else
                Toast.makeText(currentActivity, currentActivity!!.getString(R.string.multiple_permissions_is_not_enabled), Toast.LENGTH_SHORT).show()
        }
    }

    /** high needed method for each fileHelper
     *
     * @param index: int, which position in the upload fields in tablayout
     * @param files: string, files text
     * @param camera: string, camera text
     * @param gallery: string, gallery text
     * @param remove: string, remove text
     * @param title: string, title
     * @param prevFile: string, file name (if any) already saved in the uploadfield
     * @param isSaved: string, the SERVER value set for this field. For instance, prevfile: 'original_name_file.jpg'
     *                  and isSaved: (image20201231Imn.jpg). Being the first needed on the input field showed in the frm
     *                  and the second one if any wanted for the server
     */
    fun launchDialogAttach(index: Int?, files: String, camera: String, gallery: String, remove: String, title: String?, id: String?, prevFile: String="", isSaved: String = ""){
        // This runs before fieldId is updated below, because it compares id with the previous
        // field.
        if (this.fieldId != id || !currentFieldInfo.containsKey(id.toString())){
            currentFieldInfo[id.toString()] = hashMapOf("cntFileName" to isSaved, "prevFileName" to prevFile, "filePath" to "" )
        }
        // A null id or index keeps the previous value, so the chosen action works on the last
        // field set.
        id?.let { this.fieldId = id }
        index?.let { this.fieldIndex = index }
        // The camera entry is offered only when ImageUtils reports a camera.
        val items = if (imageUtils!!.isDeviceSupportCamera())
            arrayOf<CharSequence>(files, camera, gallery, remove)
        else
            arrayOf<CharSequence>(files, gallery, remove)
        val builder = AlertDialog.Builder(currentActivity)
        builder.setTitle(title)
        // item is a position in items. Matching on the label text rather than the position keeps
        // each action right whether or not the camera entry is present.
        builder.setItems(items) { dialog, item ->
            if (items[item] == files) //call attach intent
                launchAttachFile()
            else if (items[item] == camera) //call camera intent
                launchTakePhoto()
            else if (items[item] == gallery)
                imageUtils!!.launchGallery(fieldIndex)
            else if (items[item] == remove) //remove attached file
                removeFileAttached()
        }
        builder.show()
    }

    /**
     * Only code 0 requests the camera permission. Any other code, including the default 1, does
     * nothing and never runs the callback. The callback runs at once only when the permission is
     * already held; otherwise the system asks the user and requestPermissionResult launches the
     * camera later.
     */
    private fun permissionCheck(requestRstCode: Int, code: Int = 1, lambdaCallback: ()->Unit) {
        if (code == 0) {
            val permissions = arrayOf(Manifest.permission.CAMERA)
            if (currentActivity?.let { checkAndRequestPermissions(it, permissions, requestRstCode) }!!) {
                lambdaCallback()
            }
        }
    }

    private fun launchAttachFile() {
        launchAttachFileIntent()
    }

    private fun launchAttachFileIntent() {
        HyperLog.i("FileHelper", "Start to launch Attach file intent")
        val intent = Intent(Intent.ACTION_GET_CONTENT)
        // A single type is set here. From API 19, EXTRA_MIME_TYPES widens it to text, PDF, CSV,
        // Excel and zip documents.
        intent.setTypeAndNormalize("application/pdf")
        intent.addCategory(Intent.CATEGORY_OPENABLE)
        // Asks the picker for files already on the device.
        intent.putExtra(Intent.EXTRA_LOCAL_ONLY, true)
        if (19 <= Build.VERSION.SDK_INT) {
            val mimeTypes = arrayOf(
                "text/plain",
                "application/pdf", //text
                "text/csv",
                "application/vnd.ms-excel",
                "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet", //spreadsheets
                "application/zip" ) //others
            intent.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes)
        }
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
        // The picked file comes back in onActivityResult under ATTACH_FILE_REQUEST_CODE.
        currentActivity!!.startActivityForResult(Intent.createChooser(intent, "attach file"), ATTACH_FILE_REQUEST_CODE)
    }

    private fun launchTakePhoto() {
        // From API 23 the camera permission is checked at run time, while older versions grant it
        // at install.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            permissionCheck(CAMERA_REQUEST_CODE, 0) { launchTakePhotoIntent()}
        else launchTakePhotoIntent()
    }

    private fun launchTakePhotoIntent() {
        // prevPicName keeps the field's current photo only when it is the one this helper took
        // last, so a cancelled capture can restore it. A document or gallery name is not kept
        // here.
        prevPicName = if (currentFieldInfo[fieldId.toString()]?.get("cntFileName") == currentPicNameTaken) currentPicNameTaken else ""
        val takePictureIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)

        if (takePictureIntent.resolveActivity(currentActivity!!.packageManager) != null) { // Một số dòng code cuối cùng sẽ quyết định xem ảnh có save trong thư mục của riêng máy
            // getFileToSavePic also moves cntFileName into prevFileName and stores the new name,
            // so the entry already points at the photo before the camera returns.
            val photoFile = getFileToSavePic()
            photoFile?.let { // Continue only if the File was successfully created
                // The authority must match a FileProvider declared for the app, and the folder
                // must lie under its configured paths, or getUriForFile throws
                // IllegalArgumentException.
                val photoURI = currentActivity?.let { it1 -> FileProvider.getUriForFile(it1, "es.talbetro.geogestion.fileprovider", it) }
                // With EXTRA_OUTPUT the camera writes the image to that file, so onActivityResult
                // takes the name from currentPicNameTaken and not from the returned data.
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI)//save the photo in above path
                takePictureIntent.putExtra(MediaStore.EXTRA_SIZE_LIMIT, DEFAULT_MAXFILESIZE)
                // The camera app needs write access to the Uri. From Lollipop the intent flags are
                // enough. On Jelly Bean the Uri also goes into clipData so the flags apply to it.
                // Earlier, each matching camera package is granted access one by one.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    takePictureIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    takePictureIntent.clipData = ClipData.newUri(currentActivity!!.contentResolver, "A photo", photoURI)
                    takePictureIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
                } else {
                    val resInfoList = currentActivity!!.packageManager.queryIntentActivities(takePictureIntent, PackageManager.MATCH_DEFAULT_ONLY)
                    for (resolveInfo in resInfoList) {
                        val packageName = resolveInfo.activityInfo.packageName
                        currentActivity!!.grantUriPermission(packageName, photoURI, Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
                    }
                }
                currentActivity!!.startActivityForResult(takePictureIntent, CAMERA_REQUEST_CODE)
            }
        }
    }



    /**
     * Must be called from the host activity's onActivityResult. A cancelled document or gallery
     * pick leaves the entry untouched, while a cancelled capture is undone.
     */
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == ATTACH_FILE_REQUEST_CODE) {
            if (resultCode == AppCompatActivity.RESULT_OK && data != null) { //File attached
                val fileSelected = data.data
                // Hold the URI to the selected file
                if (fileSelected != null) {
                    try {
                        if (!isFileSizeWrong(fileSelected)) {
                            // Only the last segment of the display name is kept, so a name
                            // containing slashes keeps just what follows the last one.
                            val fileName = File(getFileInfo(fileSelected, NAME).toString()).name
                            fileName.let { name ->
                                val fileNew = context?.let { elcontext -> saveFileTemporally(elcontext, fileSelected, name) }
                                HyperLog.i("FileHelper", "File selectedfileName:$name incoming: ${fileSelected.path} filePath:$fileNew infoFilePath:${getFileInfo(fileSelected, PATH)}")
                                if ( fileNew != null && "" != fileNew ) {
                                    // Order matters: the old previous file goes first, and the
                                    // current file is deleted only when its name differs from the
                                    // new one. A copy with the same name is the file just written
                                    // by saveFileTemporally, which replaces an existing file.
                                    removePreviousFile()
                                    if (name != currentFieldInfo[fieldId.toString()]?.get("cntFileName"))
                                        removeCurrentFile()
                                    // Folder of the copy: '/x/extrafields/a.pdf' gives
                                    // '/x/extrafields'.
                                    val path = fileNew.substring(0, fileNew.lastIndexOf("/"))
                                    currentFieldInfo[fieldId.toString()]?.put("filePath", path)
                                    currentFieldInfo[fieldId.toString()]?.put("cntFileName", name)
                                    HyperLog.i("FileHelper", "Selected file path: $path")
                                    listener!!.feedbackFileAttached(fieldIndex, name, fileSelected )
                                } else {
                                    removeCurrentFile()
                                    Utils.showAlert(currentActivity, currentActivity?.getString(R.string.internal_error_attaching))
                                }
                            }
                        } else {
                            // The limit is shown in whole megabytes by integer division: 5242880
                            // gives 5MB, and 1500000 gives 1MB.
                            val alertMsg = currentActivity?.getString(R.string.bad_filesize)?.replace("_SIZE_", "${DEFAULT_MAXFILESIZE/1024/1024}MB")
                            Utils.showAlert(currentActivity, alertMsg)
                            HyperLog.w("FileHelper", "Selected file exceeds the max size:${DEFAULT_MAXFILESIZE}")
                            this.restartArrFieldInfo()
                        }

                    } catch (e: Exception) {
                        // Any exception, including a ClassCastException from isFileSizeWrong,
                        // shows the generic error. The entry is not reset on this path.
                        Utils.showAlert(currentActivity, currentActivity?.getString(R.string.internal_error_attaching))
                        HyperLog.e("FileHelper", "attaching file error: ${e.message}")
                    }
                } else {
                    HyperLog.w("FileHelper", "Attached file:fileSelected:null")
                    Utils.showAlert(currentActivity, currentActivity?.getString(R.string.internal_error_attaching))
                }
            }
        } else if (requestCode == CAMERA_REQUEST_CODE) {
            if (resultCode == AppCompatActivity.RESULT_OK ) {
                // prevFileName holds what the field showed before the capture, as set by
                // getPictureName. Now that the new photo is kept, that file is deleted from the
                // default folder and the name cleared.
                removePreviousFile()
                prevPicName = ""
                HyperLog.i("FileHelper", "Photo taken and saved")
                currentFieldInfo[fieldId.toString()]?.put("prevFileName", "")
                // cntFileName already holds currentPicNameTaken from getPictureName, so only the
                // folder is set here.
                currentFieldInfo[fieldId.toString()]?.put("filePath", getDefaultPath(this))
                listener!!.feedbackImageAttached(fieldIndex, currentPicNameTaken, null, null)
            } else {
                // The reserved file is deleted first, then restartArrFieldInfo restores the
                // earlier name. Reversing the two would delete the restored file, because
                // removeCurrentFile deletes whatever cntFileName holds.
                removeCurrentFile()
                this.restartArrFieldInfo()
            }
        } else if (requestCode == GALLERY_REQUEST_CODE) {
            if (resultCode == AppCompatActivity.RESULT_OK && data != null) { //Image from gallery
                val selectedImage = data.data
                if (selectedImage != null) {
                    try {
                        if (!isFileSizeWrong(selectedImage)) {
                            // A gallery image is not copied: only its own folder and name are
                            // recorded. The delete calls below act on names inside the default
                            // folder.
                            val selectedImagePath = getFileInfo(selectedImage, PATH).toString()
                            // Example: '/storage/DCIM/a.jpg' gives strPic 'a.jpg' and strPath
                            // '/storage/DCIM'. A null DATA value turns into the text 'null', which
                            // has no slash, so substring(0, -1) throws and the catch below shows
                            // the error.
                            val strPic = selectedImagePath.substring(selectedImagePath.lastIndexOf("/")+1)
                            val strPath = selectedImagePath.substring(0, selectedImagePath.lastIndexOf("/"))
                            removePreviousFile()
                            removeCurrentFile()
                            currentFieldInfo[fieldId.toString()]?.put("filePath", strPath)
                            currentFieldInfo[fieldId.toString()]?.put("cntFileName", strPic)
                            HyperLog.i("FileHelper", "Attached picture by gallery:currentFieldInfo: ${currentFieldInfo[fieldId.toString()].toString()}")
                            listener!!.feedbackImageAttached(fieldIndex, strPic, null, null)
                        } else {
                            val alertMsg = currentActivity?.getString(R.string.bad_filesize)?.replace("_SIZE_", "${DEFAULT_MAXFILESIZE/1024/1024}MB")
                            Utils.showAlert(currentActivity, alertMsg)
                            HyperLog.w("FileHelper", "file selected exceeds default max file size:${DEFAULT_MAXFILESIZE}")
                            this.restartArrFieldInfo()
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                        HyperLog.e("FileHelper", "Attached picture by gallery error:${e.message}")
                        Utils.showAlert(currentActivity, currentActivity?.getString(R.string.internal_error_attaching))
                        this.restartArrFieldInfo()
                    }
                } else {
                    HyperLog.w("FileHelper", "Attached picture by gallery:selectedImage:null")
                    Utils.showAlert(currentActivity, currentActivity?.getString(R.string.internal_error_attaching))
                }
            }
        }
    }

    /**
     * Returns true only when the size exceeds the limit. Without a cursor, getFileInfo yields the
     * Uri path as a String, the cast to Long throws, and both callers catch that exception.
     */
    private fun isFileSizeWrong(fileSelected: Uri): Boolean {
        val fileSize = getFileInfo(fileSelected, SIZE) as Long
        HyperLog.i("FileHelper", "File selected size: $fileSize")
        return if (DEFAULT_MAXFILESIZE < fileSize)
            true
        else
            false
    }

    /**
     * The file is always inside the default folder. Calling this changes the field entry through
     * getPictureName.
     */
    private fun getFileToSavePic(): File {
        val storageDir = getDefaultPath(this)
        return File(storageDir, getPictureName())
    }

    private fun getPictureName():String{
        // The outgoing name becomes prevFileName, so it can be deleted when the new photo is kept
        // or restored when it is not.
        currentFieldInfo[fieldId.toString()]?.put("prevFileName", currentFieldInfo[fieldId.toString()]?.get("cntFileName").orEmpty())
        // The name is the last seven characters of the field id (all of it when shorter), an
        // underscore and the current time in milliseconds. Example: id 'ab' at 123456 gives
        // 'ab_123456.jpg'.
        currentPicNameTaken = fieldId.toString().takeLast(7)+"_"+System.currentTimeMillis()+".jpg"
        currentFieldInfo[fieldId.toString()]?.put("cntFileName", currentPicNameTaken)
        return currentPicNameTaken
    }

    /**
     * Reads one column from the provider's first row: SIZE as a Long, PATH from the DATA column as
     * a String, NAME as a String, and '' for any other key. Without a cursor, the Uri's own path
     * is returned whatever was asked.
     */
    fun getFileInfo(elUri: Uri, need: String): Any?{
        HyperLog.i("FileHelper", "getFileInfo: ${Build.VERSION.SDK_INT}")
        val cursor = context?.contentResolver?.query(elUri, arrayOf(MediaStore.Files.FileColumns.DATA, OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE), null, null, null)
        cursor?.let {
            val pathIndex = cursor.getColumnIndex(MediaStore.Files.FileColumns.DATA)
            val nameIndex = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME)
            val sizeIndex = cursor.getColumnIndex(OpenableColumns.SIZE)
            // The result of moveToFirst is not checked. On an empty cursor the getter throws, and
            // the callers catch that.
            cursor.moveToFirst()
            return when (need) {
                SIZE -> cursor.getLong(sizeIndex)
                PATH -> cursor.getString(pathIndex)
                NAME -> cursor.getString(nameIndex)
                else -> ""
            }
        }
        return elUri.path
    }
    /**
     * Copies the content behind uri into the default folder under fileName, or under the last
     * segment of the Uri path when fileName is null. It returns the new absolute path, or null
     * when the copy fails.
     */
    @Throws(FileNotFoundException::class)
    private fun saveFileTemporally(context: Context, uri: Uri, fileName: String?): String? {
        val fileTemp: String = fileName ?: uri.path.toString().substring(uri.path.toString().lastIndexOf("/")+1)
        HyperLog.i("FileHelper", "fileTemp:UriLastPathSeg: ${uri.path} fileName:$fileName")
        val `is`: InputStream? = context.contentResolver?.openInputStream(uri)
        val dirPath = getDefaultPath(this)
        val file =  File("$dirPath/$fileTemp")
        // A name that resolves outside the folder is refused: '../a.pdf' or 'sub/a.pdf' has a
        // different canonical parent, so the stream is closed and null is returned.
        if (file.canonicalFile.parentFile != File(dirPath).canonicalFile) {
            HyperLog.w("FileHelper", "fileTemp is not inside the default folder: $fileTemp")
            `is`?.close()
            return null
        }
        // A file of the same name already in the folder is replaced by a fresh copy.
        if (file.exists()) file.delete()
        // If the delete above failed, the old file stays and its path is returned without copying.
        if (!file.exists()) {
            var os: OutputStream? = null
            try {
                os = FileOutputStream(file)
                val buffer = ByteArray(1024)
                // A null stream leaves an empty file, and its path is still returned.
                `is`?.let{
                    var read = 0
                    // Each chunk is at most 1024 bytes. read returns -1 at the end of the stream,
                    // which ends the loop.
                    while (`is`.read(buffer).also { read = it } > 0) {
                        os.write(buffer, 0, read)
                    }
                }
            } catch (e: Exception) {
                HyperLog.e("FileHelper", "try to save file temporally: ${e.message}")
                file.delete()
                return null
            } finally {
                try {
                    os?.close()
                    `is`?.close()
                } catch (e: IOException) {
                    // Returning from finally makes a failed close yield null, even though the copy
                    // had finished.
                    return null
                }
            }
        }
        return file.absolutePath
    }

    fun getFieldInfo(id:String, property: String): String{
        // Returns '' when the id or the property is unknown, so callers never get null.
        return currentFieldInfo[id]?.get(property) ?: ""
    }

    /**
     * The file named by prevFileName is looked up only in the default folder, and the entry itself
     * is left unchanged.
     */
    private fun removePreviousFile() { //only if previous files exists
        HyperLog.i("FileHelper", "fieldId:$fieldId :fieldId exists: ${currentFieldInfo.containsKey(fieldId.toString())}:previous File exists: ${"" != currentFieldInfo[fieldId.toString()]?.get("prevFileName")}")
        if (currentFieldInfo.containsKey(fieldId.toString()) && "" != currentFieldInfo[fieldId.toString()]?.get("prevFileName")){
                val f = File(getDefaultPath(this), currentFieldInfo[fieldId.toString()]!!["prevFileName"].toString())
                if(f.exists()) {
                    f.delete()
                    HyperLog.i("FileHelper", "Deleted Previous file taken")
                }
            }
    }

    private fun removeCurrentFile(){
        // currentPicNameTaken is cleared even when the field has no entry. The file named by
        // cntFileName is then deleted from the default folder.
        currentPicNameTaken = ""
        if (currentFieldInfo.containsKey(fieldId.toString()) && "" != currentFieldInfo[fieldId.toString()]?.get("cntFileName")){
            val f = File(getDefaultPath(this), currentFieldInfo[fieldId.toString()]!!["cntFileName"].toString())
            if(f.exists()) {
                f.delete()
                HyperLog.i("FileHelper", "Current attached file was deleted")
            }
        }
    }

    /**
     * Clearing prevPicName first stops restartArrFieldInfo from restoring an earlier photo. It
     * then writes a fresh entry whose cntFileName is the marker removeMe, the same value sent to
     * the listener.
     */
    private fun removeFileAttached() {
        prevPicName = ""
        this.removePreviousFile()
        this.removeCurrentFile()
        this.restartArrFieldInfo("removeMe")
        listener!!.feedbackImageAttached(fieldIndex, "removeMe", null, null)
    }

    /**
     * Deletes every entry in the default folder, whichever field it belongs to. File.delete leaves
     * any non-empty subfolder in place.
     */
    fun deleteTempFiles(){
        val myDir = File(getDefaultPath(this))
        if (myDir.isDirectory) {
            val children = myDir.list()
            for (i in children.indices) {
                File(myDir, children[i]).delete()
            }
        }
    }

    /**
     * SIZE, PATH and NAME are the keys accepted by the need parameter of getFileInfo.
     */
    companion object{
        //constants files
        private const val SIZE: String = "size" //current size
        private const val PATH: String = "path" //current path
        private const val NAME: String = "name" //current name

        /**
         * static method to set the default path storage
         * @return string, default path to be used during the app
         */
        @JvmStatic
        fun getDefaultPath(fileHelper: FileHelper): String{
            // From API 19 the folder is the app's own external Pictures directory plus
            // extrafields. Earlier versions use the shared Pictures folder on external storage.
            // mkdir creates only the last level, so the parent must already exist.
            val myDefaultPath = if (19 <= Build.VERSION.SDK_INT) {
                val innerDir = fileHelper.currentActivity?.applicationContext?.getExternalFilesDir(Environment.DIRECTORY_PICTURES)
                "$innerDir/extrafields"
            } else {
                Environment.getExternalStorageDirectory().toString() + "/Pictures/extrafields"
            }
            val folder = File(myDefaultPath)
            if (!folder.exists()) folder.mkdir()
            return myDefaultPath
        }

        /**
         * Returns true only when every permission is already granted. Otherwise it requests just
         * the missing ones and returns false, and the answer arrives in the activity's
         * onRequestPermissionsResult under requestCode. Below API 23, manifest permissions are
         * granted at install, so the list stays empty.
         */
        @JvmStatic
        fun checkAndRequestPermissions(activity: Activity, permissions: Array<String>, requestCode: Int): Boolean {
            val listPermissionsNeeded: MutableList<String> = ArrayList()
            for (perm in permissions){ // Create a list of permissions to request
                val permissionState = ContextCompat.checkSelfPermission(activity, perm)
                if (permissionState != PackageManager.PERMISSION_GRANTED) {
                    listPermissionsNeeded.add(perm)
                }
            }

            if (listPermissionsNeeded.isNotEmpty()) { // Request the permissions
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) activity.requestPermissions(listPermissionsNeeded.toTypedArray(), requestCode)
                return false
            }
            return true
        }
    }
}
