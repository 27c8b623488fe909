/*
 * Function object that uploads a single Uri by wrapping it in a one-element list.
 */
package cn.bririvel.ui.activity

import android.net.Uri

class UploadUriAction(private val activity: PersonalInfoEditActivity) : (Uri) -> Unit {
    override fun invoke(it: Uri) {
        activity.uploadFiles(arrayListOf(it))
    }
}
