/*
 * Lets an activity take a photo and uploads picked or captured files to a storage endpoint
 * described by a server-issued signature. Photo capture registers two one-shot launchers at call
 * time: a permission request whose callback creates a FileProvider Uri and starts the camera, and
 * the camera launcher whose callback hands that Uri back. Each launcher unregisters itself once
 * used. An upload batch fetches one signature, then sends each Uri as a multipart form under a
 * generated key, with content and file Uris taking separate branches. The batch returns the list
 * of keys, or null as soon as the signature or any single file fails.
 */
package cn.bririvel.util

import android.Manifest
import android.content.ContentResolver
import android.database.Cursor
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.OpenableColumns
import android.util.Log
import android.webkit.MimeTypeMap
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.FileProvider
import cn.bririvel.bean.UploadOssSignB
import cn.bririvel.network.ApiService
import cn.bririvel.ui.dialog.PermissionTipsDialog
import com.jh352160.basic.base.BaseActivity
import com.jh352160.basic.ktx.getLocalStr
import com.jh352160.basic.ktx.toast
import com.jh352160.basic.network.RetrofitHelper
import com.jh352160.basic.util.MiscUtil
import java.io.EOFException
import java.io.File
import java.util.Calendar
import java.util.Date
import java.util.UUID
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody

object UploadHelper {

    /**
     * Registering on activityResultRegistry with a random key, rather than through
     * registerForActivityResult, works after the activity has started, but every launcher must
     * then be unregistered by hand, which both callbacks do.
     */
    fun startTakePhoto(context: BaseActivity, callBack: (uri: Uri) -> Unit) {
        var imgUri: Uri? = null
        // Declared lateinit before assignment so the callback can refer to its own launcher and
        // unregister it.
        lateinit var launcher: ActivityResultLauncher<Uri>
        launcher =
            context.activityResultRegistry.register(UUID.randomUUID().toString(), ActivityResultContracts.TakePicture()) {
                launcher.unregister()
                if (it) {
                    // imgUri is assigned just before the camera is launched, so it is set when the
                    // camera reports success; a cancelled capture calls nothing.
                    callBack(imgUri!!)
                }
            }
        val show = ActivityCompat.shouldShowRequestPermissionRationale(
            context as AppCompatActivity,
            Manifest.permission.CAMERA
        )
        val dialog = PermissionTipsDialog(
            getLocalStr("permission_camera_tips_title"),
            getLocalStr("permission_camera_tips_content")
        )
        Log.e("wuuuuuu", "value of show is: $show")
        // The tips dialog appears whenever no rationale is due, which includes the first request;
        // the permission callback dismisses it in every outcome.
        if (!show) {
            dialog.show(context)
        }
        lateinit var permissionLauncher: ActivityResultLauncher<Array<String>>
        permissionLauncher = context.activityResultRegistry
            .register(UUID.randomUUID().toString(), ActivityResultContracts.RequestMultiplePermissions()) {
                // Any single permission mapped to false counts as a denial, which cancels the
                // capture and unregisters the unused camera launcher as well.
                val denied = it.filter { !it.value }
                if (denied.isEmpty()) {
                    imgUri = createPhotoFile(context)
                    launcher.launch(imgUri)
                } else {
                    launcher.unregister()
                    toast(context, getLocalStr("upload_need_permisson"))
                }
                dialog.dismiss()
                permissionLauncher.unregister()
            }
        // From Android 10 the photo file in the app's own folder needs no legacy storage
        // permission (and from Android 13 it is never granted), so only the camera is asked for.
        permissionLauncher.launch(
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) arrayOf(Manifest.permission.CAMERA)
            else arrayOf(
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA
            )
        )
    }

    /**
     *
     * 在外部图片目录中创建临时照片文件并返回其Uri
     */
    private fun createPhotoFile(context: BaseActivity): Uri {
        // getExternalFilesDir returns null when shared storage is unavailable, and the !! then
        // throws.
        val storageDir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES)!!
        // createTempFile adds random digits after the prefix, so repeated captures in the same
        // millisecond still get separate files.
        val photoFile = File.createTempFile(
            "JPEG_${Date().time}",
            ".jpg",
            storageDir
        )
        // The authority string has to match the FileProvider declared in the manifest, or
        // getUriForFile throws.
        return FileProvider.getUriForFile(
            context,
            "cn.bririvel.fileprovider",
            photoFile
        )
    }

    suspend fun uploadFiles(
        context: BaseActivity,
        images: ArrayList<Uri>,
        isVideo: Boolean = false
    ): ArrayList<Pair<String, String>>? {//第一个是文件key，第二个为空字符串
        // A null response or null data ends the whole batch with null before any file is sent.
        val sign = RetrofitHelper.requestAsync({
            val api = it.create(ApiService::class.java)
            api.getOssSign(if (isVideo) "video" else "image")
        }).await()?.data ?: return null
        //返回的列表中为逐个文件key，任一文件失败则返回null
        val resultList = ArrayList<String>()
        for (uri in images) {
            Log.d("UploadHelper", "uploadFiles: $uri")
            // Files upload one after another; the first null discards the keys gathered so far.
            resultList.add(uploadFile(context, sign, uri) ?: return null) //上传这个文件
        }

        return resultList.map { it to "" } as ArrayList<Pair<String, String>>
    }

    private suspend fun uploadFile(context: BaseActivity, sign: UploadOssSignB, item: Uri): String? {
        // The suffix is computed once and reused in both the form file name and the storage key.
        val uriSuffix = getUriSuffix(context, item)

        var isUploadSuccess = false
        // Every scheme other than file, content included, is read through the content resolver.
        if (!item.toString().startsWith("file:")) {//如果item本体不是File
            //获取文件流
            val inputStream = context.contentResolver.openInputStream(item)!!
            // The form file name is the current time in milliseconds plus the suffix, e.g.
            // <millis>.jpg.
            val uriName = Calendar.getInstance().time.time.toString() + '.' + uriSuffix

            // The key combines the display name with a random UUID, so files that share a name, or
            // whose name query returns nothing, still get distinct keys.
            val key = "${sign.fileDir}/${MiscUtil.calMd5(getUriFileName(context, item) + UUID.randomUUID())}.$uriSuffix"//通过文件名和随机UUID的md5生成key

            // The whole file is read into memory, and use closes the stream afterwards; an unknown
            // MIME type leaves the body's media type null.
            val requestFile =
                inputStream.use { it.readBytes() }.toRequestBody(context.contentResolver.getType(item)?.toMediaTypeOrNull())
            val body = MultipartBody.Part.createFormData("file", uriName, requestFile)//文件名由时间戳和后缀组成

            //提交结果的流在这里
            val result = RetrofitHelper.requestAsync({
                val api = it.create(ApiService::class.java)
                api.uploadImage(
                    "https://${sign.endpoint}", key.toTextRequestBody(),
                    (sign.sts?.policy ?: "").toTextRequestBody(),
                    (sign.sts?.accessKeyId ?: "").toTextRequestBody(), "200".toTextRequestBody(),
                    (sign.sts?.signature ?: "").toTextRequestBody(), body
                )
            }, { exception, response ->
                //服务器不返回内容，EOFException 视为上传成功
                if (exception is EOFException) {
                    isUploadSuccess = true
                    true
                } else {
                    false
                }
            }).await()
            // The upload counts as failed only when there is no result and no EOFException was
            // seen.
            if (result == null && !isUploadSuccess) return null
            Log.e("wuuuuuuu", "upload success:${!isUploadSuccess} ")
            Log.e("wuuuuuuu", "key is $key")
            return key
        } else {//如果是file:开头的文件Uri
            val file = File(item.path)
            val requestFile = RequestBody.create("image/*".toMediaTypeOrNull(), file)
            val body = MultipartBody.Part.createFormData(
                "file",
                "${Calendar.getInstance().time.time}.${uriSuffix}",
                requestFile
            )
            val key = "${sign.fileDir}/${MiscUtil.calMd5(file.name + UUID.randomUUID())}.${uriSuffix}"
            //提交结果的流在这里
            val result = RetrofitHelper.requestAsync({
                val api = it.create(ApiService::class.java)
                api.uploadImage(
                    "https://${sign.endpoint}", key.toTextRequestBody(),
                    (sign.sts?.policy ?: "").toTextRequestBody(),
                    (sign.sts?.accessKeyId ?: "").toTextRequestBody(), "200".toTextRequestBody(),
                    (sign.sts?.signature ?: "").toTextRequestBody(), body
                )
            }, { exception, response ->  //服务器不返回内容，EOFException 视为上传成功
                if (exception is EOFException) {
                    isUploadSuccess = true
                    true
                } else {
                    false
                }
            }).await()
            if (result == null && !isUploadSuccess) return null
            Log.e("wuuuuuuu", "upload success:${!isUploadSuccess} ")
            Log.e("wuuuuuuu", "key is $key")
            return key
        }
    }

    private fun getUriSuffix(context: BaseActivity, uri: Uri): String {
        // Only content Uris use the resolver's MIME type; file and any other scheme fall through
        // to the path-based guess.
        return if (uri.scheme.equals(ContentResolver.SCHEME_CONTENT)) {//content类型的Uri通过MimeType获取后缀
            // An unknown MIME type yields an empty suffix, so the key then ends in a bare dot.
            MimeTypeMap.getSingleton().getExtensionFromMimeType(context.contentResolver.getType(uri)) ?: ""
        } else {
            // The guess uses the text after the last dot: photo.jpg gives jpg, and a name without
            // a dot gives an empty string.
            MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(File(uri.path)).toString()) // 先将Uri转File，通过文件名的后缀来推测，可能会不正确。
        }
    }

    private fun getUriFileName(context: BaseActivity, uri: Uri): String {
        // Only the content branch of uploadFile calls this, so the query always runs on a resolver
        // Uri.
        val cursor: Cursor? = context.contentResolver.query(uri, null, null, null, null)
        cursor?.moveToFirst()
        // A null cursor leaves name null, so the caller gets an empty string and the key rests on
        // the UUID alone.
        val index = cursor?.getColumnIndex(OpenableColumns.DISPLAY_NAME) ?: 0
        val name = cursor?.getString(index)
        cursor?.close()
        return name ?: ""
    }


    /**
     * Wraps signature fields and the key as text/plain parts of the multipart form.
     */
    private fun String.toTextRequestBody(): RequestBody {
        return toRequestBody("text/plain".toMediaTypeOrNull())
    }

}
