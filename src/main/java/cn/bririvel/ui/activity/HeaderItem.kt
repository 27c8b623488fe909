/*
 * Renders the report header as one lazy-list item, wrapping the activity's header section in a
 * ReportBlock.
 */
package cn.bririvel.ui.activity

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

import cn.bririvel.ui.weight.ReportBlock

@Composable
fun LazyItemScope.HeaderItem(activity: HealthEvaluationCiReportActivity) {
    ReportBlock {
        ReportHeaderSection(activity)
    }
}
