/*
 * Shows a bottom sheet that lists topics under a centred title. Picking one passes its id and
 * title to onSelect and then closes the dialog. The list is capped at 480dp tall and scrolls
 * beyond that, and TopicListItem is told which row is last.
 */
package cn.bririvel.ui.dialog

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import cn.bririvel.bean.TopicItemB
import cn.bririvel.theme.TextBlack
import cn.bririvel.ui.weight.TopicListItem
import com.jh352160.basic.ktx.getLocalStr
import com.jh352160.basic.view.BottomUpComposeDialog

/**
 * 话题选择弹窗
 *
 * @param topicList 可选的话题
 * @param onSelect  选中话题的 (topicId, title)
 */
class TopicSelectDialog(
    val topicList: ArrayList<TopicItemB>,
    val onSelect: (Pair<String, String>) -> Unit
) : BottomUpComposeDialog() {

    @Composable
    override fun Layout() {
        // Only the top corners are rounded, matching a sheet that rises from the bottom edge.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .background(Color.White, RoundedCornerShape(topStart = 10.dp, topEnd = 10.dp)),
        ) {
            Text(
                text = getLocalStr("topic_select_dialog_title"),
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(vertical = 18.dp),
                color = TextBlack,
                fontSize = 16.sp,
                fontWeight = FontWeight.Bold,
                textAlign = TextAlign.Center,
            )
            // heightIn caps the list at 480dp, while a shorter list takes only its own height.
            LazyColumn(modifier = Modifier.heightIn(max = 480.dp)) {
                // The last-row flag compares index with size - 1. For three topics, only index 2
                // gets true, and an empty list draws no rows.
                itemsIndexed(topicList) { index, item ->
                    TopicListItem(index == topicList.size - 1, item) {
                        // A null id or title is passed on as an empty string.
                        onSelect(Pair(it.topicId ?: "", it.title ?: ""))
                        // onSelect runs before dismiss, so the caller gets the choice while the
                        // dialog is still shown.
                        dismiss()
                    }
                }
            }
        }
    }
}
