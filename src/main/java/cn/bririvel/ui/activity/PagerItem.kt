/*
 * Renders one pager page by passing its index to PagerContent.
 */
package cn.bririvel.ui.activity

import androidx.compose.runtime.Composable
import com.google.accompanist.pager.PagerScope

@Composable
fun ChallengeListActivity.PagerItem(scope: PagerScope, page: Int) {
    PagerContent(page)
}
