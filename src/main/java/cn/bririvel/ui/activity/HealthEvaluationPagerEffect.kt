/*
 * Keeps one pager page subscribed to the global health evaluation refresh event while its
 * disposable effect is active. Invoking it adds a callback that reloads the view model's detail
 * when the event's id matches the page's evaluation, and the returned dispose handler removes that
 * callback.
 */
package cn.bririvel.ui.activity

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import cn.bririvel.bean.HealthEvaluationCategoryB
import cn.bririvel.util.GlobalEventHelper

class HealthEvaluationPagerEffect(
    private val item: HealthEvaluationCategoryB,
    private val viewModel: HealthEvaluationActivity.EvaluationViewModel,
) :
    (DisposableEffectScope) -> DisposableEffectResult {
    override fun invoke(scope: DisposableEffectScope): DisposableEffectResult {
        // Reload the detail only when the refresh event targets this page's evaluation
        val callback: suspend (String) -> Unit = { evaluationId ->
            if (evaluationId == item.evaluationId) {
                viewModel.getEvaluationDetail(evaluationId)
            }
        }
        GlobalEventHelper.refreshHealthEvaluationEvent.add(callback)
        return scope.onDispose {
            // Removal works only because the same lambda instance that was added is passed here.
            GlobalEventHelper.refreshHealthEvaluationEvent.remove(callback)
        }
    }
}
