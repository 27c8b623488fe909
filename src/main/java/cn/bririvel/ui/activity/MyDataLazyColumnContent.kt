/*
 * Builds the rows of a lazy list from one nullable ranking record and is invoked as a function on
 * a LazyListScope, so an instance can be passed wherever list content is expected. It adds two
 * fixed items, then one item per completed-task entry. Text comes from the record's fields, and
 * the summary cards are composed through the given activity. When the record is null, every value
 * falls back to an empty string and no task rows appear.
 */
package cn.bririvel.ui.activity

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import cn.bririvel.R
import cn.bririvel.bean.ChallengeRankListB
import cn.bririvel.theme.TextBlack
import cn.bririvel.ui.weight.AvatarView
import cn.bririvel.ui.weight.DivideLine
import cn.bririvel.util.UserHelper
import com.jh352160.basic.ktx.getLocalStr
import com.jh352160.basic.view.BasicImage

// LazyColumn content of the "my data" page: header, summary cards, then one row per task day.
internal class MyDataLazyColumnContent(
    private val myData: ChallengeRankListB.CwcRankingVO?,
    private val activity: ChallengeRankActivity
) : (LazyListScope) -> Unit {
    /**
     * Items are added in call order, so the user card always comes before the summary row.
     */
    override fun invoke(lazyListScope: LazyListScope) {
        lazyListScope.item {
            ChallengeRankActivity.UserInfoCard()
        }
        lazyListScope.item {
            Row(
                Modifier
                    .fillMaxWidth()
                    .padding(top = 4.dp),
                Arrangement.spacedBy(12.dp),
                Alignment.Top
            ) {
                // MyDataTopCard is resolved on the activity instance, which is why the three calls
                // sit inside this block.
                with(activity) {
                    MyDataTopCard(getLocalStr("challenge_rank_activity_still_days"), myData?.duration ?: "")
                    MyDataTopCard(getLocalStr("challenge_rank_activity_check_in_days"), myData?.completeNum ?: "")
                    // A null rate still gets the suffix, so the card reads only "%"; a rate of 80
                    // shows "80%".
                    MyDataTopCard(getLocalStr("challenge_rank_activity_complete_rate"), "${myData?.finishRate ?: ""}%")
                }
            }
        }

        // A null record or a null list both give an empty list, so items(0) adds no task rows.
        val taskList = myData?.taskGroupComplete ?: arrayListOf()
        lazyListScope.items(taskList.size) { index ->
            val task = taskList[index]
            Box(
                Modifier.fillMaxWidth().padding(vertical = 16.dp),
                Alignment.TopStart
            ) {
                Text(
                    task.dayKey ?: "",
                    Modifier.align(Alignment.CenterStart),
                    TextBlack, 16.sp, fontWeight = FontWeight.Bold
                )
                // completeStatus picks the finished or unfinished icon, which is pinned to the
                // right edge at 16dp.
                BasicImage(
                    painterResource(
                        if (task.completeStatus) R.drawable.ic_challenge_rank_my_task_finish
                        else R.drawable.ic_challenge_rank_my_task_unfinish
                    ),
                    modifier = Modifier.align(Alignment.CenterEnd).size(16.dp)
                )
            }
            // The divider is emitted inside each task item, so it follows every row, including the
            // last.
            DivideLine(Color(0xFFF7F7F7));
        }

    }

}
