/*
 * Menu action that opens a confirmation dialog for leaving the activity, and then hides the
 * more-actions menu.
 */
package cn.bririvel.ui.activity

import cn.bririvel.ui.dialog.ConfirmDialog

import com.jh352160.basic.ktx.getLocalStr

import kotlinx.coroutines.launch

class OfflineActivityDetailActivityMoreBtn311(val activity: OfflineActivityDetailActivity) : () -> Unit{

    override operator fun invoke() {
        ConfirmDialog(
            getLocalStr("offline_activity_detail_activity_hint"),
            getLocalStr("offline_activity_detail_activity_hint_content"),
            onConfirm = {
                activity.mainScope.launch {
                    // exitActivity runs in a coroutine on the activity's mainScope, and only from
                    // onConfirm.
                    activity.exitActivity()
                }
            }
        ).show(activity)
        // Runs right after show() without waiting for the dialog, so the menu closes whether or
        // not the user confirms.
        activity.showMoreBtn.value =false

    }
}
