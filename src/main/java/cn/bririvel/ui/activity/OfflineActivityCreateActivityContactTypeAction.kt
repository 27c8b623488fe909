/*
 * Click action that sets a shared integer state to the fixed target value it was built with.
 */
package cn.bririvel.ui.activity

import androidx.compose.runtime.MutableState

internal class OfflineActivityCreateActivityContactTypeAction(
    private val state: MutableState<Int>,
    private val target: Int
) : () -> Unit {
    override fun invoke() {
        state.value = target
    }
}
