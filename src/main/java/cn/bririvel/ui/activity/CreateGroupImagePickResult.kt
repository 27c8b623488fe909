/*
 * Handles the image picker's result. An OK result that carries a Uri is uploaded as a single-item
 * list, and any other result is ignored.
 */
package cn.bririvel.ui.activity

import android.app.Activity
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback

internal class CreateGroupImagePickResult(private val activity: CreateGroupActivity) : ActivityResultCallback<ActivityResult> {
    override fun onActivityResult(result: ActivityResult) {
        // 如果选取的图片不为空，上传该图片
        if (result.resultCode == Activity.RESULT_OK) {
            result.data?.data?.let {
                activity.uploadFiles(arrayListOf(it))
            }
        }
    }
}
