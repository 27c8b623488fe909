/*
 * Handles the result of image selection: on success, the returned URI goes to the edit activity's
 * uploadFiles as a one-element list.
 */
package cn.bririvel.ui.activity

import android.app.Activity
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback

class ImageSelectResultCallback(private val activity: PersonalInfoEditActivity) : ActivityResultCallback<ActivityResult> {
    override fun onActivityResult(result: ActivityResult) {
        // Cancelled or failed results are ignored, so no upload starts.
        if (result.resultCode == Activity.RESULT_OK) {
            val data = result.data
            // A result without a data URI also does nothing.
            if (data?.data != null) {
                val uri = data.data
                uri?.let {
                    activity.uploadFiles(arrayListOf(it))
                }
            }
        }
    }
}
