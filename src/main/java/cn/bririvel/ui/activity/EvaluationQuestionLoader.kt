/*
 * Hands question loading to the view model, passing the activity along.
 */
package cn.bririvel.ui.activity

suspend fun loadEvaluationQuestions(
    model: HealthEvaluationActivity.EvaluationViewModel,
    activity: HealthEvaluationActivity,
) {
    model.getEvaluationQuestion(activity)
}
