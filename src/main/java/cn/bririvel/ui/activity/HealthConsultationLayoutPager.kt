/*
 * Shows one horizontal pager page per consultation category, using the activity's pager state and
 * the activity's page content.
 */
package cn.bririvel.ui.activity

import androidx.compose.runtime.Composable
import com.google.accompanist.pager.ExperimentalPagerApi
import com.google.accompanist.pager.HorizontalPager

import cn.bririvel.bean.HealthConsultationCategoryB

import java.util.ArrayList

class HealthConsultationLayoutPager(
    private val activity: HealthConsultationActivity,
    private val categorys: ArrayList<HealthConsultationCategoryB>
) {
    @ExperimentalPagerApi
    @Composable
    fun Content() {
        // The page count equals the list size, so categorys[index] stays in range.
        HorizontalPager(count = categorys.size, state = activity.pagerState) { index ->
            activity.PagerContent(index, categorys[index])
        }
    }
}
