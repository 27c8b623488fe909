/*
 * Shows a paged list of topics on a white Compose screen, ordered by gmt_create descending. A
 * PageListHelper fills the observable dataList and updates contentState. afterViewAttach starts
 * the first request, and Layout draws from that same state. It shows a loading placeholder, or a
 * swipe-refresh list whose rows open a topic detail screen.
 */
package cn.bririvel.ui.topic

import android.os.Bundle
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import cn.bririvel.bean.TopicItemB
import cn.bririvel.network.ApiService
import cn.bririvel.ui.weight.TitleBar
import cn.bririvel.ui.weight.TopicListItem
import cn.bririvel.util.UIHelper
import com.google.accompanist.systemuicontroller.rememberSystemUiController
import com.jh352160.basic.base.BaseActivity
import com.jh352160.basic.ktx.getLocalStr
import com.jh352160.basic.util.PageListHelper
import com.jh352160.basic.view.ContentState
import com.jh352160.basic.view.ContentStateLayout
import com.jh352160.basic.view.refreshlayout.CustomSwipeRefresh
import kotlinx.coroutines.launch

class TopicListActivity : BaseActivity() {

    /**
     * Starts as LOADING so the placeholder shows until the helper changes it; both pageListHelper
     * and ContentStateLayout read this one state.
     */
    private val contentState = mutableStateOf(ContentState.LOADING)

    val dataList = mutableStateListOf<TopicItemB>()
    /**
     * The lambda builds each page request from the page index and size the helper supplies, and
     * results land in dataList.
     */
    private val pageListHelper = PageListHelper(dataList, { retrofit, page, size ->
        retrofit.create(ApiService::class.java)
            .getAllTopicList(orderBy = "gmt_create desc", pageIndex = page, pageSize = size)
    }, contentState = contentState)

    override fun afterViewAttach(savedInstanceState: Bundle?) {
        mainScope.launch {
            // launch returns at once, so the first page loads in mainScope without holding up view
            // attachment.
            pageListHelper.request(true)
        }
    }

    @Composable
    override fun Layout() {
        val systemUiController = rememberSystemUiController()
        systemUiController.setSystemBarsColor(Color.White, darkIcons = true)

        Column(modifier = Modifier
            .fillMaxSize()
            .background(Color.White)) {
            TitleBar(title = getLocalStr("topic_list_activity_title"))

            ContentStateLayout(
                Modifier.fillMaxSize(),
                contentState,
                {
                    CustomSwipeRefresh(pageListHelper = pageListHelper) {
                        itemsIndexed(dataList) { index, item ->
                            TopicListItem(index == dataList.size - 1, item) {
                                // A null topicId is passed on as an empty string.
                                UIHelper.gotoTopicDetailActivity(this@TopicListActivity, item.topicId ?: "")
                            }
                        }
                    }
                },
                { TopicListLoading() }
            )
        }
    }
}
