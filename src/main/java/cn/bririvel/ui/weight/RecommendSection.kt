package cn.bririvel.ui.weight

import androidx.compose.runtime.Composable
import cn.bririvel.bean.HealthEvaluationRecommendB

/**
 * The recommendation item of a report list: the recommended plans, with no ReportBlock around
 * them.
 */
@Composable
fun RecommendSection(recommendList: List<HealthEvaluationRecommendB>) {
    ReportRecommend(recommendList)
}
