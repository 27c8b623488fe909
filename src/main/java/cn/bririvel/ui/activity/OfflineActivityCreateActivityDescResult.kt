/*
 * Copies the "desc" extra from a returned activity result into descInput; missing data or a
 * missing extra sets it to "".
 */
package cn.bririvel.ui.activity

import androidx.activity.result.ActivityResult

internal class OfflineActivityCreateActivityDescResult(
    private val activity: OfflineActivityCreateActivity
) : (ActivityResult) -> Unit {
    override fun invoke(result: ActivityResult) {
        activity.descInput.value = result.data?.getStringExtra("desc") ?: ""
    }
}
