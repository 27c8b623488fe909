package cn.bririvel.ui.weight

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import cn.bririvel.R
import cn.bririvel.bean.ChallengeDetailB
import cn.bririvel.theme.TextLightGray
import com.jh352160.basic.ktx.getLocalStr
import com.jh352160.basic.view.BasicImage
import com.jh352160.basic.view.OnLifecycleEvent
import java.text.SimpleDateFormat

// Task list for one day of the challenge, or a rest-day item when that day has no tasks.
@Composable
fun ChallengeDetailTaskList(
    detail: ChallengeDetailB?,
    index: Int,
    onReceiveReward: (ChallengeDetailB.Task) -> Unit,
    modifier: Modifier = Modifier
) {
    OnLifecycleEvent { owner, event ->
    }
    val formats = SimpleDateFormat("yyyy-MM-dd")
    // Only the text before the first space of gmtStart is parsed, so any time part is ignored.
    val startInterval = formats.parse(detail?.gmtStart?.split(" ")?.get(0)).time
    // Formatting and re-parsing today drops the time of day, so the difference from the start is a
    // whole number of days. For example, index 5 with three days elapsed gives todayIndex 2.
    val todayInterval = formats.parse(formats.format(System.currentTimeMillis())).time
    // Day index minus the whole days elapsed since the challenge start
    val todayIndex = index - ((todayInterval - startInterval) / 24 / 3600 / 1000).toInt()
    // Tasks are keyed by the day index as a string. A null detail or a missing key gives an empty
    // list, which shows the rest-day item.
    val list = detail?.tasks?.get(index.toString()) ?: arrayListOf()
    if (list.isEmpty()) {
        RestDayItem(modifier)
    } else {
        list.forEach {
            ChallengeDetailTaskItem(it, todayIndex, detail, onReceiveReward, modifier)
        }
    }
}

@Composable
fun RestDayItem(modifier: Modifier = Modifier) {
    Column(
        modifier = modifier.fillMaxWidth().background(Color(0xFFF7F7F7), RoundedCornerShape(12.dp)).padding(vertical = 12.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        BasicImage(painterResource(R.drawable.ic_challenge_detail_task_rest),
            modifier = Modifier.size(154.dp, 90.dp)
        )
        Text(getLocalStr("challenge_detail_view_rest_day"), Modifier.padding(top = 12.dp), color = TextLightGray, fontSize = 14.sp)
    }
}
