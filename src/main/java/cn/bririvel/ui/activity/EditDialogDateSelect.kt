/*
 * Suspending block that opens the activity's date picker in edit mode; the passed scope is unused.
 */
package cn.bririvel.ui.activity

import kotlinx.coroutines.CoroutineScope

/**
 * 编辑对话框日期选择
 */
internal class EditDialogDateSelect(
    private val activity: HealthConsultationActivity
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(p1: CoroutineScope) {
        activity.showDateSelectDialog(isEdit = true)
    }
}
