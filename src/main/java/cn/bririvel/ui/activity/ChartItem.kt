/*
 * Renders the report chart as one lazy-list item, wrapping the activity's chart section in a
 * ReportBlock.
 */
package cn.bririvel.ui.activity

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

import cn.bririvel.ui.weight.ReportBlock

@Composable
fun LazyItemScope.ChartItem(activity: HealthEvaluationCiReportActivity) {
    ReportBlock {
        ReportChartSection(activity)
    }
}
