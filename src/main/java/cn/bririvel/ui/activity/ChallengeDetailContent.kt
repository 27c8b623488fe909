/*
 * Builds the challenge detail screen as a full-height column: a list of sections that fills the
 * space left by the bottom bar, with the more button layered over it, and the bottom bar beneath.
 * The list, the more button, the bottom bar and the top content all receive the same possibly null
 * detail, so each of them must handle detail being absent. The more button and the bottom bar
 * share the showMoreBtn state. The top content gets the same list state that drives the list.
 */
package cn.bririvel.ui.activity

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import cn.bririvel.bean.ChallengeDetailB
import cn.bririvel.ui.weight.ChallengeDetailBottomBar
import cn.bririvel.ui.weight.ChallengeDetailMoreBtn
import cn.bririvel.ui.weight.ChallengeDetailTopContent

@Composable
fun ChallengeDetailContent(lazyState: LazyListState, detail: ChallengeDetailB?, showMoreBtn: MutableState<Boolean>, activity: ChallengeDetailActivity) {
    Column(
        modifier = Modifier.fillMaxSize(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // weight(1f) gives this box all the height the bottom bar leaves over, which keeps the bar
        // below the list.
        Box(modifier = Modifier
            .weight(1f)
            .fillMaxWidth(), Alignment.TopStart) {
            LazyColumn(modifier = Modifier.fillMaxSize(),state = lazyState) {
                item { ChallengeDetailHeaderItem(detail) }
                item {
                    ChallengeDetailStatisticsCardItem(detail)
                }
                // The rank section shows only for dateStatus "ongoing" or "end". A null detail or
                // any other status leaves it out.
                if (detail?.dateStatus == "ongoing" || detail?.dateStatus == "end") {
                    item { ChallengeDetailRankItem(detail,activity) }
                }
                item { ChallengeDetailDescItem(detail) }
                item { ChallengeDetailTaskCalendarItem(detail,activity) }
                // Comparing with true makes a null detail or a null list count as empty, so the
                // item is skipped.
                if (detail?.rewards?.isNotEmpty() == true) {
                    item { ChallengeDetailRewardItem(detail) }
                }
                if (detail?.signRewards?.isNotEmpty() == true) {
                    item { ChallengeDetailExtraTaskItem(detail, activity) }
                }

                item {
                    ChallengeDetailRecommendItem(detail)
                }
                item{
                    Spacer(modifier = Modifier.height(60.dp))
                }

            }
            // It is declared after the LazyColumn in the same Box, so it is drawn on top of the
            // list.
            ChallengeDetailMoreBtn(detail, showMoreBtn)
        }
        ChallengeDetailBottomBar(detail, showMoreBtn, onRemindMe = { activity.remindMe() })
    }
    // It is emitted outside the Column and uses the list's lazyState.
    ChallengeDetailTopContent(lazyState, detail)
}
