/*
 * A lifecycle event handler that clears the punch-in state through PunchInHelper each time the
 * owner resumes and ignores every other event.
 */
package cn.bririvel.ui.weight

import androidx.lifecycle.Lifecycle

import cn.bririvel.util.PunchInHelper

object ChallengeDetailTaskListResumeObserver : (Lifecycle.Event) -> Unit {
    override fun invoke(event: Lifecycle.Event) {
        if (event == Lifecycle.Event.ON_RESUME) {
            PunchInHelper.clearPunchIn()
        }
    }

}
