/*
 * Shows a TaskPunchInDialog only when the given finish status equals the activity's target
 * converted to Int.
 */
package cn.bririvel.ui.activity

import cn.bririvel.ui.dialog.TaskPunchInDialog

internal fun ChallengePunchInActivity.showPunchInDialogForTarget(finishedStatue: Int) {
    if (finishedStatue == target.toInt()) {
        TaskPunchInDialog().show(this)
    }
}
