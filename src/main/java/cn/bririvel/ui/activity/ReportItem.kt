/*
 * Renders the report at the given index as one lazy-list item, placing its statistics section
 * inside a ReportBlock.
 */
package cn.bririvel.ui.activity

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

import cn.bririvel.bean.HealthEvaluationReportB
import cn.bririvel.ui.weight.ReportBlock

@Composable
fun LazyItemScope.ReportItem(
    items: List<HealthEvaluationReportB.Reports>,
    activity: HealthEvaluationCiReportActivity,
    index: Int
) {
    // index must lie within items, or this lookup throws before anything is drawn.
    val report = items[index]

    ReportBlock {
        StatisticsSection(activity, report)
    }
}
