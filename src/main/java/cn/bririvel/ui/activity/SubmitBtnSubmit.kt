/*
 * Runs the activity's suspending submit, so callers need a coroutine.
 */
package cn.bririvel.ui.activity

suspend fun submitBtnSubmit(activity: HealthEvaluationAnswerActivity) = activity.submit()
