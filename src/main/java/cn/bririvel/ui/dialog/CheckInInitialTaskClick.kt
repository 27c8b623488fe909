/*
 * Turns a click on an initial task into a coroutine, launched in the supplied scope, that has the
 * dialog claim that task's reward.
 */
package cn.bririvel.ui.dialog

import cn.bririvel.bean.CheckInTaskInfo
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class CheckInInitialTaskClick(
    private val scope: CoroutineScope,
    private val dialog: CheckInTaskDialog
) : Function1<CheckInTaskInfo.Initial, Unit> {
    override fun invoke(task: CheckInTaskInfo.Initial) {
        scope.launch {
            CheckInInitialTaskReward(dialog, task).invoke()
        }
    }
}
