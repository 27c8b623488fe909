/*
 * Writes a picked date into the target state, adding the time after one space when a time is
 * given.
 */
package cn.bririvel.ui.activity

import androidx.compose.runtime.MutableState

internal class OfflineActivityCreateActivityDatePicked(
    private val target: MutableState<String>
) : (String, String?) -> Unit {
    override fun invoke(date: String, time: String?) {
        target.value = if (time == null) date else "$date $time"
    }
}
