/*
 * Maps one report onto the activity's CiStatisticsItem, pulling the dimension title, score and
 * conclusion media.
 */
package cn.bririvel.ui.activity

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable

import cn.bririvel.bean.HealthEvaluationReportB

@Composable
fun ColumnScope.StatisticsSection(activity: HealthEvaluationCiReportActivity, reports: HealthEvaluationReportB.Reports) {
    // Null fields fall back to an empty title, a score of 0, and an empty media id and type.
    activity.CiStatisticsItem(
        reports.dimension?.title ?: "",
        reports.score?.score ?: 0,
        reports.conclusion?.material?.mediaId ?: "",
        reports.conclusion?.material?.type ?: ""
    )
}
