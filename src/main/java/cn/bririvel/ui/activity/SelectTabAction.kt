/*
 * A click callback that selects a fixed tab by writing its index into the shared state.
 */
package cn.bririvel.ui.activity

import androidx.compose.runtime.MutableState

class SelectTabAction(private val state: MutableState<Int>, private val index: Int) : () -> Unit {
    override fun invoke() = select()

    fun select() {
        state.value = index
    }
}
