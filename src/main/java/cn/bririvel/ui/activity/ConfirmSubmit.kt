/*
 * Suspending extension on the edit activity that simply delegates to its confirm().
 */
package cn.bririvel.ui.activity

/**
 * 确认提交
 */
suspend fun PersonalInfoEditActivity.confirmSubmit() {
    confirm()
}
