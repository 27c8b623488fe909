/*
 * Clears PunchInHelper's punch-in state on each ON_RESUME event and ignores every other lifecycle
 * event.
 */
package cn.bririvel.ui.dialog

import androidx.lifecycle.Lifecycle
import cn.bririvel.util.PunchInHelper

internal object CheckInTaskResumeHandler : Function1<Lifecycle.Event, Unit> {
    override fun invoke(event: Lifecycle.Event) {
        if (event == Lifecycle.Event.ON_RESUME) PunchInHelper.clearPunchIn()
    }
}
