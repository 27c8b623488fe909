package cn.bririvel.ui.weight

import androidx.compose.foundation.background
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import cn.bririvel.R
import cn.bririvel.bean.ChallengeDetailB
import cn.bririvel.theme.ColorPrimary
import cn.bririvel.theme.TextBlack
import cn.bririvel.util.UIHelper
import com.jh352160.basic.ktx.getLocalStr
import com.jh352160.basic.view.BasicImage

/**
 * Accepts a null detail. The title and hint still render, but no reward cards do.
 */
@Composable
fun ChallengeDetailReward(detail: ChallengeDetailB?) {

    // Read here during composition because composition locals can't be read inside the click
    // lambda.
    val context = LocalContext.current

    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(start = 16.dp, top = 28.dp, end = 16.dp, bottom = 0.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {

        /** 挑战奖励 */
        ContentTitle(getLocalStr("challenge_detail_view_challenge_reward")){
            // When detail is null, the click still opens the reward page, with an empty activity
            // id.
            UIHelper.gotoChallengeDetailRewardActivity(context, detail?.activityId ?: "")
        }

        // The background sits between two paddings. The top 8dp stays outside the tinted box, and
        // the 16/10dp padding falls inside it.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = 8.dp)
                .background(Color(0xFFFFEEEA), RoundedCornerShape(8.dp))
                .padding(horizontal = 16.dp, vertical = 10.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {

            /** 奖励提示图标 */
            BasicImage(
                painter = painterResource(id = R.drawable.ic_challenge_detail_hint),
                contentDescription = null,
                modifier = Modifier.size(16.dp)
            )

            /** 奖励提示文字 */
            Text(
                text = getLocalStr("challenge_detail_view_hint"),
                modifier = Modifier.padding(start = 4.dp),
                fontSize = 14.sp,
                color = ColorPrimary
            )
        }

        /** 奖励列表 */
        Row(
            modifier = Modifier
                .padding(top = 16.dp)
                .horizontalScroll(rememberScrollState()),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.Top,
        ) {

            // A null detail or null rewards list leaves this row empty, with no placeholder. Each
            // card has a fixed 140x100dp size, so the rank is cut to one line and the description
            // to two. The row scrolls sideways, so any number of rewards fits. The clip on the
            // card rounds the corner of the prize image at the bottom end.
            detail?.rewards?.forEach { reward ->

                Box(
                    modifier = Modifier
                        .size(width = 140.dp, height = 100.dp)
                        .background(Color(0xFFF7F7F7), RoundedCornerShape(12.dp))
                        .clip(RoundedCornerShape(12.dp)),
                    contentAlignment = Alignment.TopStart
                ) {

                    /** 奖品图标 */
                    BasicImage(
                        painter = painterResource(id = R.drawable.ic_challenge_detail_reward),
                        contentDescription = null,
                        modifier = Modifier
                            .align(Alignment.BottomEnd)
                            .size(width = 59.dp, height = 80.dp)
                    )

                    // Declared after the prize image so the text draws on top of it. The 12dp end
                    // padding does not make room for the 59dp image, so long text can overlap it.
                    Column(
                        modifier = Modifier
                            .fillMaxSize()
                            .padding(start = 12.dp, top = 16.dp, end = 12.dp),
                        verticalArrangement = Arrangement.Top,
                        horizontalAlignment = Alignment.Start
                    ) {

                        /** 名次 */
                        Text(
                            text = reward.rank ?: "",
                            fontSize = 16.sp,
                            fontWeight = FontWeight.Bold,
                            color = TextBlack,
                            maxLines = 1,
                            overflow = TextOverflow.Ellipsis
                        )

                        /** 奖品名称 */
                        Text(
                            text = reward.desc ?: "",
                            modifier = Modifier.padding(top = 10.dp),
                            fontSize = 12.sp,
                            color = TextBlack,
                            maxLines = 2,
                            overflow = TextOverflow.Ellipsis
                        )
                    }
                }
            }
        }
    }
}
