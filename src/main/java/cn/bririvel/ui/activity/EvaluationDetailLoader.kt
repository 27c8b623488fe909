/*
 * Loads the item's evaluation detail only while the view model holds none.
 */
package cn.bririvel.ui.activity

import cn.bririvel.bean.HealthEvaluationCategoryB

suspend fun loadEvaluationDetail(
    viewModel: HealthEvaluationActivity.EvaluationViewModel,
    item: HealthEvaluationCategoryB,
) {
    if (viewModel.evaluationDetail.value == null) {
        // A null evaluation id is passed as an empty string.
        viewModel.getEvaluationDetail(item.evaluationId ?: "")
    }
}
