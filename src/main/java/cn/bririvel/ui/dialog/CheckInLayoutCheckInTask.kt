/*
 * Checks in through the dialog, using the signin that the shared reference holds at call time.
 */
package cn.bririvel.ui.dialog

import cn.bririvel.bean.CheckInTaskInfo
import kotlin.jvm.internal.Ref

internal class CheckInLayoutCheckInTask(
    private val dialog: CheckInTaskDialog,
    private val todayB: Ref.ObjectRef<CheckInTaskInfo.Signin>
) {
    suspend operator fun invoke() {
        // Throws NullPointerException if the reference still holds null.
        dialog.checkIn(todayB.element!!)
    }
}
