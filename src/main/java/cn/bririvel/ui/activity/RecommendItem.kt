/*
 * Renders the activity's recommendation list as one lazy-list item, passed straight to
 * ReportRecommend with no ReportBlock wrapper.
 */
package cn.bririvel.ui.activity

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

import cn.bririvel.ui.weight.ReportRecommend

@Composable
fun LazyItemScope.RecommendItem(activity: HealthEvaluationCiReportActivity) {
    ReportRecommend(activity.recommendList)
}
