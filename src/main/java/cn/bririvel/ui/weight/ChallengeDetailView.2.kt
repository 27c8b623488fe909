package cn.bririvel.ui.weight

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import cn.bririvel.bean.ChallengeDetailB
import cn.bririvel.theme.TextBlack
import cn.bririvel.theme.TextGray
import com.jh352160.basic.ktx.getLocalStr

// Row of three statistic tiles: days, daily tasks and score of the challenge.
@Composable
fun ChallengeDetailStatisticsCard(detail: ChallengeDetailB?) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(start = 16.dp, top = 12.dp, end = 16.dp),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.Top,
    ) {
        // The days tile shows duration plus one, so a duration of 6 reads "7". With a null detail
        // this tile reads "1" while the other two read "0".
        StatisticsCardContentItem(
            title = getLocalStr("challenge_detail_view_days"),
            content = ((detail?.duration ?: 0) + 1).toString(),
        )
        // A missing avgTaskNum or totalEnergy shows as "0".
        StatisticsCardContentItem(
            title = getLocalStr("challenge_detail_view_daily_task"),
            content = (detail?.avgTaskNum ?: 0).toString(),
        )
        StatisticsCardContentItem(
            title = getLocalStr("challenge_detail_view_score"),
            content = (detail?.totalEnergy ?: 0).toString(),
        )
    }
}

/**
 * RowScope is the receiver because weight is only available inside a Row.
 */
@Composable
private fun RowScope.StatisticsCardContentItem(title: String, content: String) {
    // weight(1f) on every tile splits the row width left after the two 12dp gaps into three equal
    // widths, whatever the text length.
    Column(
        modifier = Modifier
            .weight(1f)
            .background(Color(0xFFF7F7F7), RoundedCornerShape(12.dp))
            .padding(horizontal = 0.dp, vertical = 6.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Text(
            text = title,
            color = TextBlack,
            fontSize = 14.sp,
        )
        Text(
            text = content,
            color = TextGray,
            fontSize = 20.sp,
            fontWeight = FontWeight.Bold,
            modifier = Modifier.padding(top = 3.dp)
        )
    }
}
