package cn.bririvel.ui.weight

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import cn.bririvel.R
import cn.bririvel.bean.ChallengeDetailB
import cn.bririvel.theme.ColorPrimary
import com.jh352160.basic.ktx.getLocalStr
import com.jh352160.basic.ktx.setClick
import com.jh352160.basic.view.BasicImage
import androidx.compose.ui.res.painterResource

/**
 * Part of the ChallengeDetailView top-level functions: draws a single extra task row,
 * with its reward caption, description, energy value and the status button.
 */
@Composable
fun ExtraTaskListItem(item: ChallengeDetailB.SignRewards, onReceiveReward: (reward: ChallengeDetailB.SignRewards) -> Unit) = Row(
    modifier = Modifier
        .fillMaxWidth()
        .padding(top = 16.dp)
        .background(
            brush = Brush.horizontalGradient(listOf(Color(0xFFFFD6CE), Color(0xFFFFF8F7))),
            shape = RoundedCornerShape(10.dp)
        )
        .padding(12.dp),
    horizontalArrangement = Arrangement.Start,
    verticalAlignment = Alignment.CenterVertically
) {
    // weight(1f) takes the width left over, so the 62dp status label stays at the end of the row.
    Column(
        modifier = Modifier.weight(1f),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // Any signMode other than "continuous" uses the second string; target is passed as the
        // format argument.
        Text(
            text = if (item.signMode == "continuous") {
                getLocalStr("challenge_detail_view_days_reward_1", item.target.toString())
            } else {
                getLocalStr("challenge_detail_view_days_reward_2", item.target.toString())
            },
            color = ColorPrimary,
            fontSize = 14.sp,
            fontWeight = FontWeight.Bold
        )
        // Same signMode split as the caption above.
        Text(
            text = if (item.signMode == "continuous") {
                getLocalStr("challenge_detail_view_slogan_1")
            } else {
                getLocalStr("challenge_detail_view_slogan_2")
            },
            fontSize = 12.sp,
            modifier = Modifier.padding(top = 4.dp),
            color = ColorPrimary,
        )
        Row(
            modifier = Modifier
                .padding(top = 4.dp)
                .background(color = ColorPrimary.copy(alpha = 0.1f), shape = RoundedCornerShape(50))
                .padding(4.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            BasicImage(
                picture = painterResource(R.drawable.ic_challenge_detail_task_score),
                contentDescription = null,
                modifier = Modifier.size(12.dp)
            )
            // Prefixed with "+", so an energy of 5 reads "+5".
            Text(
                text = "+${item.energy}",
                fontSize = 12.sp,
                color = ColorPrimary,
                fontWeight = FontWeight.Bold,
                modifier = Modifier.padding(start = 4.dp),
            )
        }
    }
    // Three states: not complete shows the unfinished label, complete and taken shows an outlined
    // label, complete and not taken shows the claim button. isGet is read only when isComplete is
    // true.
    if (item.isComplete) {
        if (item.isGet) {
            // Outlined rather than filled, and not clickable.
            Text(
                text = getLocalStr("challenge_detail_view_task_is_get"),
                fontSize = 14.sp,
                color = Color.Red,
                textAlign = TextAlign.Center,
                modifier = Modifier
                    .width(62.dp)
                    .border(width = 1.dp, color = ColorPrimary, RoundedCornerShape(50))
                    .padding(vertical = 5.dp)
            )
        } else {
            // The only path that calls onReceiveReward, reached only when the task is complete and
            // its reward not yet taken. setClick sits before the vertical padding, so the padded
            // pill is the tap area.
            Text(
                text = getLocalStr("challenge_detail_view_get"),
                fontSize = 14.sp,
                color = Color.White,
                textAlign = TextAlign.Center,
                modifier = Modifier
                    .width(62.dp)
                    .background(color = ColorPrimary, shape = RoundedCornerShape(50))
                    .setClick { onReceiveReward(item) }
                    .padding(vertical = 5.dp)
            )
        }
    } else {
        // Looks like the claim button but has no click handler.
        Text(
            text = getLocalStr("challenge_detail_view_unfinish"),
            fontSize = 14.sp,
            color = Color.White,
            textAlign = TextAlign.Center,
            modifier = Modifier
                .width(62.dp)
                .background(color = ColorPrimary, shape = RoundedCornerShape(50))
                .padding(vertical = 5.dp)
        )
    }
}
