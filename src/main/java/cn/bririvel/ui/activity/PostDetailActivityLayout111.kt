/*
 * Fills a lazy list with the post detail as the first item, followed by one row per dataList
 * entry.
 */
package cn.bririvel.ui.activity

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.itemsIndexed

private class PostDetailActivityLayout111(private val activity: PostDetailActivity) : (LazyListScope) -> Unit {
    override fun invoke(scope: LazyListScope) {
        scope.item { with(activity) { PostDetail() } }
        val items = activity.dataList
        // Indexes count from zero within dataList, so the header item is not counted.
        scope.itemsIndexed(items) { index, item -> activity.run { ListItem(item, index) } }
    }
}
