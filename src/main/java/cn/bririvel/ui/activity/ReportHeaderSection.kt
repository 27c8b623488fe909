/*
 * Runs the activity's ReportHeader in the caller's column, with the activity as receiver.
 */
package cn.bririvel.ui.activity

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable

@Composable
fun ColumnScope.ReportHeaderSection(activity: HealthEvaluationCiReportActivity) = with(activity) { ReportHeader() }
