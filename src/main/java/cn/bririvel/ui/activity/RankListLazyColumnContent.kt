/*
 * Renders a full-size scrolling list of the activity's entries. The first row is the activity's
 * top-rank header, and one row follows for each entry of finalList.
 */
package cn.bririvel.ui.activity

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

class RankListLazyColumnContent(private val activity: RankListActivity) {
    @Composable
    operator fun invoke() {
        LazyColumn(
            modifier = Modifier.fillMaxSize(),
        ) {
            item {
                activity.TopRank()
            }
            // Because the header takes the first slot, each list entry sits one position after its
            // index in finalList.
            items(activity.finalList) {
                activity.ListItem(it)
            }
        }
    }
}
