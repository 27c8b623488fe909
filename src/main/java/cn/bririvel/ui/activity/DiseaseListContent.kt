/*
 * Fills a lazy column for the disease screen: the search bar always comes first, then either the
 * categories and all diseases or the search results.
 */
package cn.bririvel.ui.activity

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items

class DiseaseListContent(private val activity: DiseaseBookActivity) : (LazyListScope) -> Unit {
    override fun invoke(lazyColumn: LazyListScope) = with(activity) {
        lazyColumn.item {
            activity.SearchLayout()
        }
        // Focus alone switches to search results, so a focused but empty field shows searchList
        // instead of the categories.
        if (!isSearchFocus.value && searchInput.value.isEmpty()) {
            lazyColumn.item {
                activity.CategoryLayout()
            }
            lazyColumn.items(diseaseList) { item ->
                activity.DiseaseItemB(item)
            }
        } else {
            lazyColumn.items(searchList) { item ->
                activity.DiseaseItemB(item)
            }
        }
    }

}
