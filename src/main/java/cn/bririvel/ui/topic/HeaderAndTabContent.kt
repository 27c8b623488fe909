/*
 * Adds two fixed rows to a lazy list: first the topic header, drawn with the activity as receiver,
 * then a tab bar bound to postListType and inset 16dp from the start.
 */
package cn.bririvel.ui.topic

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import cn.bririvel.ui.weight.TopTab

internal class HeaderAndTabContent(private val activity: TopicDetailActivity) :
  (LazyListScope) -> Unit {
  override fun invoke(listScope: LazyListScope) {
    listScope.item {
      with(activity) { TopicDetailHeader() }
    }
    listScope.item {
      TopTab(
        state = activity.postListType,
        modifier = Modifier.padding(
          start = 16.dp
        )
      )
    }
  }
}
