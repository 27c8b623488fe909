/*
 * Handles a check-in click by launching a coroutine in the supplied scope; that coroutine checks
 * in with the signin the shared reference holds when it runs.
 */
package cn.bririvel.ui.dialog

import cn.bririvel.bean.CheckInTaskInfo
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class CheckInLayoutCheckInLaunch(
    private val scope: CoroutineScope,
    private val dialog: CheckInTaskDialog,
    private val todayB: Ref.ObjectRef<CheckInTaskInfo.Signin>
) : Function0<Unit> {
    override fun invoke() {
        scope.launch {
            CheckInLayoutCheckInTask(dialog, todayB).invoke()
        }
    }
}
