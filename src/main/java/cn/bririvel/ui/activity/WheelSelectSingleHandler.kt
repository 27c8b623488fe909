package cn.bririvel.ui.activity

import androidx.compose.runtime.MutableState

/**
 * Stores only the first wheel selection in the state and ignores the second value.
 */
class WheelSelectSingleHandler(
    private val state: MutableState<String>,
) : Function2<String, String?, Unit> {
    override fun invoke(p1: String, p2: String?) {
        state.value = p1.toString()
    }
}
