/*
 * Draws the group member list in a white panel with rounded top corners that fills the rest of the
 * enclosing column. When the current user is in the group, a highlighted row for that user follows
 * the list. The list rows and the self row are all drawn by the activity's ListItem. They read
 * memberList, selfData, mimeInGroup and type from the activity.
 */
package cn.bririvel.ui.activity

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import cn.bririvel.theme.ColorPrimary

internal class CloudWalkGroupLayoutColumn(private val scope: ColumnScope, private val activity: CloudWalkGroupActivity) {
    @Composable
    operator fun invoke() {
        // weight is only available inside ColumnScope, hence with(scope); giving the list the
        // leftover height keeps the self row below it on screen.
        LazyColumn(modifier = with(scope) {
            Modifier.fillMaxWidth().weight(1f)
        }.padding(start = 12.dp, top = 16.dp, end = 12.dp).background(
                color = Color.White,
                shape = RoundedCornerShape(topStart = 12.dp, topEnd = 12.dp)
        ).padding(horizontal = 16.dp)) {
            activity.memberList.value.let {
                // A null member list shows as empty. A row is flagged as leader when item.leader
                // equals its accountId, and the last argument is true only when type is "map".
                itemsIndexed(it ?: arrayListOf()) { _, item ->
                    activity.ListItem(item.rank, item.avatar ?: "", item.nickName ?: "", item.department ?: "",
                        item.cnt ?: "--", item.leader == item.accountId, false, activity.type == "map")
                }
            }
        }
        // 我在群组中，用户信息
        if (activity.mimeInGroup.value) {
            Box(
                    modifier = Modifier.fillMaxWidth()
                            .background(
                                    color = ColorPrimary,
                                    shape = RoundedCornerShape(topStart = 12.dp, topEnd = 12.dp)
                            )
                            .padding(horizontal = 16.dp),
                    contentAlignment = Alignment.TopStart) {
                // selfData may still be null here, in which case the row shows empty strings, "--"
                // for cnt and no leader flag.
                val curData = activity.selfData.value
                // The seventh argument is true here, where the list rows pass false.
                activity.ListItem(
                    curData?.rank,
                    curData?.avatar ?: "",
                    curData?.nickName ?: "",
                    curData?.department ?: "",
                    curData?.cnt ?: "--",
                    curData?.isLeader() ?: false,
                    true,
                    activity.type == "map")
            }
        }
    }
}
