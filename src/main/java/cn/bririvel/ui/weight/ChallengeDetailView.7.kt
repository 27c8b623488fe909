package cn.bririvel.ui.weight

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import cn.bririvel.R
import cn.bririvel.bean.ChallengeDetailB
import cn.bririvel.theme.TextBlack
import cn.bririvel.theme.TextGray
import cn.bririvel.util.UIHelper
import com.jh352160.basic.ktx.getLocalStr
import com.jh352160.basic.ktx.setClick
import com.jh352160.basic.view.BasicImage

/**
 * 内容标题
 *
 */
@Composable
private fun ContentTitle(title: String, moreClick: (() -> Unit)? = null) {
    // Box lets the title sit at the start and the link at the end of the same line.
    Box(modifier = Modifier.fillMaxWidth()) {
        Text(
            modifier = Modifier.align(Alignment.CenterStart),
            text = title,
            color = TextBlack,
            fontSize = 18.sp,
            fontWeight = FontWeight.Bold,
        )
        // The "more" label and arrow appear only when a click handler is given; by default the
        // title stands alone.
        if (moreClick != null) {
            Row(
                modifier = Modifier
                    .align(Alignment.CenterEnd)
                    .setClick { moreClick.invoke() },
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.Start
            ) {
                Text(
                    modifier = Modifier,
                    text = getLocalStr("challenge_detail_view_more"),
                    color = TextGray,
                    fontSize = 14.sp,
                )
                BasicImage(
                    modifier = Modifier.size(16.dp),
                    painter = painterResource(R.drawable.ic_right_arrow),
                )
            }
        }
    }
}


/**
 * 其他任务
 *
 */
@Composable
fun ChallengeDetailExtraTask(
    b: ChallengeDetailB?,
    onReceiveReward: (item: ChallengeDetailB.SignRewards) -> Unit
) {
    // LocalContext can only be read during composition, so it is captured here for the click
    // lambda, which runs later outside composition.
    val context = LocalContext.current
    val list = b?.signRewards
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(start = 16.dp, top = 28.dp, end = 16.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // The link still shows when b is null; the activity id then falls back through orEmpty()
        // rather than passing null.
        ContentTitle(
            title = getLocalStr("challenge_detail_view_score_task"),
            moreClick = {
                UIHelper.gotoChallengeExtraTaskActivity(context, b?.activityId.orEmpty())
            }
        )
        // A null b or null signRewards draws no rows, leaving only the title and its link.
        list?.forEach { item ->
            ExtraTaskListItem(item, onReceiveReward)
        }
    }
}
