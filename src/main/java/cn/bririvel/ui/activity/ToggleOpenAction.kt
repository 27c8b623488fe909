/*
 * A click callback that flips the shared open flag, so each call undoes the previous one.
 */
package cn.bririvel.ui.activity

import androidx.compose.runtime.MutableState

class ToggleOpenAction(private val isOpen: MutableState<Boolean>) : () -> Unit {
    override fun invoke() = toggle()

    fun toggle() {
        isOpen.value = !isOpen.value
    }
}
