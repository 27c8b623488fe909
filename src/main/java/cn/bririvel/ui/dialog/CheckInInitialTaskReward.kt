/*
 * Wraps one suspend step that claims the given initial task's reward through the dialog.
 */
package cn.bririvel.ui.dialog

import cn.bririvel.bean.CheckInTaskInfo

internal class CheckInInitialTaskReward(
    private val dialog: CheckInTaskDialog,
    private val task: CheckInTaskInfo.Initial
) {
    suspend operator fun invoke() {
        dialog.receiveTaskReward(task)
    }
}
