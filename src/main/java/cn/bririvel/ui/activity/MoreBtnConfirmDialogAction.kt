/*
 * Shows a ConfirmDialog whose text comes from two localized string keys, and hides the more-button
 * menu. The dialog's trailing callback launches groupAction(false) on mainScope, so the group
 * action is tied to that callback and does not run when the dialog is first shown.
 */
package cn.bririvel.ui.activity

import cn.bririvel.ui.dialog.ConfirmDialog
import com.jh352160.basic.ktx.getLocalStr
import kotlinx.coroutines.launch

class MoreBtnConfirmDialogAction(private val activity: ChallengeGroupDetailActivity) : () -> Unit {
    override fun invoke() {
        with(activity) {
            ConfirmDialog(
                getLocalStr("challenge_sign_in_group_activty_hint"),
                getLocalStr("challenge_sign_in_group_activty_hint_title")
            ) {
                mainScope.launch {
                    groupAction(false)
                }
            }.show(this)
            // The menu is hidden right after the dialog is shown, not after the user answers it.
            showMoreBtn.value = false
        }
    }
}
