/*
 * Renders one pager page by delegating to the activity's PagerContent for that index.
 */
package cn.bririvel.ui.activity

import androidx.compose.runtime.Composable
import com.google.accompanist.pager.PagerScope

@Composable
fun PagerScope.HorizontalPagerItem(activity: HealthEvaluationActivity, index: Int) {
    activity.PagerContent(index)
}
