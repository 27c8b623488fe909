package cn.bririvel.ui.activity

import androidx.compose.runtime.MutableState

/**
 * Stores both wheel selections as one string, so "08" and "30" become "08:30", and a null second
 * value becomes "null".
 */
class WheelSelectJoinedHandler(
    private val state: MutableState<String>,
) : Function2<String, String?, Unit> {
    override fun invoke(p1: String, p2: String?) {
        state.value = "$p1:$p2"
    }
}
