package cn.bririvel.ui.weight

import androidx.compose.foundation.background
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import cn.bririvel.bean.ChallengeDetailB
import cn.bririvel.theme.ColorPrimary
import cn.bririvel.theme.TextGray
import cn.bririvel.util.UIHelper
import com.jh352160.basic.ktx.getLocalStr
import com.jh352160.basic.ktx.setClick

// Draws the calendar of challenge task days: a title, a horizontally scrolling row of day cells, and the task list.
@Composable
fun ChallengeDetailTaskCalendar(b: ChallengeDetailB?, selectTaskIndex: MutableState<Int>, scrollState: ScrollState, onReceiveReward: (ChallengeDetailB.Task) -> Unit) {
    val context = LocalContext.current
    // Read once so every cell and the task list below compare against the same selection in this
    // composition.
    val selectedIndex = selectTaskIndex.value
    // Cell count is duration + 1, so a duration of 6 gives 7 cells (indices 0..6); a null b still
    // draws a single cell.
    val taskCount = (b?.duration ?: 0) + 1
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(start = 16.dp, top = 28.dp, end = 16.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp),
        horizontalAlignment = Alignment.Start
    ) {
        ContentTitle("$taskCount${getLocalStr("challenge_detail_view_task")}") {
            // A null b passes an empty activityId.
            UIHelper.gotoChallengeTaskMoreActivity(context, b?.activityId ?: "")
        }
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .horizontalScroll(scrollState),
            horizontalArrangement = Arrangement.spacedBy(16.dp),
            verticalAlignment = Alignment.Top
        ) {
            for (index in 0 until taskCount) {
                val isSelected = index == selectedIndex
                // Clicking writes the cell index into the shared state, which recomposes this
                // calendar with the new selection.
                Box(
                    modifier = Modifier
                        .size(48.dp)
                        .background(
                            color = if (isSelected) ColorPrimary else Color(0xFFFFF5F5),
                            shape = RoundedCornerShape(16.dp)
                        )
                        .setClick { selectTaskIndex.value = index },
                    contentAlignment = Alignment.TopStart
                ) {
                    // Tasks are keyed by the cell index as a string; a missing key shows the rest
                    // label, otherwise the 1-based day number, so index 0 shows "1".
                    Text(
                        text = if (b?.tasks?.get(index.toString()) == null) getLocalStr("challenge_detail_view_rest") else (index + 1).toString(),
                        modifier = Modifier.align(Alignment.Center),
                        color = if (isSelected) Color.White else TextGray,
                        fontSize = 14.sp
                    )
                }
            }
        }
        ChallengeDetailTaskList(b, selectedIndex, onReceiveReward)
    }
}
