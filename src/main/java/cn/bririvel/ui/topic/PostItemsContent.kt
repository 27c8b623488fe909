/*
 * Adds one ListItem row per post in the activity's dataList, drawn with the activity as receiver,
 * then one spacer row.
 */
package cn.bririvel.ui.topic

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items

import cn.bririvel.bean.PostListB

internal class PostItemsContent(private val activity: TopicDetailActivity) :
  (LazyListScope) -> Unit {
  override fun invoke(listScope: LazyListScope) {
    // The list is read once on each call.
    val dataList = activity.dataList
    listScope.items(
      items = dataList
    ) { it ->
      with(activity) { ListItem(item = it) }
    }
    // Trailing gap, added even when the list is empty.
    listScope.item { TopicDetailSpacer() }
  }
}
