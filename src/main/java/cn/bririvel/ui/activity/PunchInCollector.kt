/*
 * Collects a Boolean flow, logging each value and writing it into the activity's canPunchIn state.
 */
package cn.bririvel.ui.activity

import android.util.Log

import kotlinx.coroutines.flow.FlowCollector

class PunchInCollector(private val activity: ChallengeTaskMediaActivity) :
    FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) {
        Log.e("aaaaaaaaaa", "punchIn value : $value")
        activity.canPunchIn.value = value
    }
}
