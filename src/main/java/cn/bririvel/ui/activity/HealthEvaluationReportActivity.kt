package cn.bririvel.ui.activity

import androidx.compose.foundation.lazy.LazyListScope
import cn.bririvel.bean.HealthEvaluationRecommendB
import cn.bririvel.bean.HealthEvaluationReportB
import cn.bririvel.network.ApiService
import cn.bririvel.ui.weight.ReportBlock
import cn.bririvel.ui.weight.ReportRecommend
import com.jh352160.basic.bean.BaseResult
import retrofit2.Retrofit

class HealthEvaluationReportActivity {

    /**
     * Adds nothing while detail is null; otherwise the header and chart always come first.
     */
    fun ReportRootLayout(detail: HealthEvaluationReportB?, activity: HealthEvaluationReportActivity): (LazyListScope) -> Unit = { scope ->
        if (detail != null) {
            scope.item {
                ReportBlock {
                    with(activity) { ReportHeader() }
                }
            }
            scope.item { ReportBlock {
                with(activity) { ReportChart() }
            } }
            val expertList = detail.dimensionReports
            val materialEndpoint = detail.evaluationConclusion?.material?.endpoint
            // The analysis block is shown when there are dimension reports or a conclusion material
            if (!expertList.isNullOrEmpty() || materialEndpoint != null) {
                scope.item { ReportBlock {
                    activity.ReportAnalysis()
                } }
            }
            // recommendList is read when the items are built, so an empty list adds no
            // recommendation item.
            if (activity.recommendList.isNotEmpty()) {
                scope.item { ReportRecommend(activity.recommendList) }
            }
        }
    }

    /**
     * The activity id is read from reportDetail each time the returned lambda runs, not when
     * RecommendRequest is called, so it follows the latest loaded detail.
     */
    fun RecommendRequest(activity: HealthEvaluationReportActivity):
        suspend (Retrofit) -> BaseResult<ArrayList<HealthEvaluationRecommendB>> = {
            it.create(ApiService::class.java).getHealthEvaluationRecommend(
                activity.reportDetail.value?.evaluationConclusion?.material?.activityId ?: ""
            )
        }
}
