/*
 * Loads a paged ranking list into a Compose snapshot list and drives the refresh flag, load-more
 * footer and optional content state from a single request method. Each call cancels any earlier
 * job that is still active and launches a new one on the main dispatcher. That job fetches page 0
 * on refresh or the next page otherwise, and stores the page number only after a non-null result.
 * A refresh clears the list before appending, and the size of the returned ranks compared with
 * limit decides whether more pages are offered.
 */
package cn.bririvel.util

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.snapshots.SnapshotStateList
import cn.bririvel.bean.StepRankListB
import cn.bririvel.bean.StepRankListItemB
import com.jh352160.basic.bean.BaseResult
import com.jh352160.basic.network.RetrofitHelper
import com.jh352160.basic.view.ContentState
import com.jh352160.basic.view.refreshlayout.LoadMoreState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import retrofit2.Retrofit

/**
 * 排名列表数据请求帮助类型
 */
class RankPageListHelper(
    private val dataList: SnapshotStateList<StepRankListItemB>, // 数据列表
    val call: suspend (retrofit: Retrofit, page: Int, pageSize: Int) -> BaseResult<StepRankListB>,
    private val limit: Int = 10, // 每页条数
    private val contentState: MutableState<ContentState>? = null, // 内容状态
) {
    val isRefreshing = mutableStateOf(false) // 是否刷新中
    val loadMoreState = mutableStateOf(LoadMoreState.HIDE) // 加载更多状态

    /**
     * Last page loaded successfully; a load-more asks for this value plus one.
     */
    private var page = 0 // 当前页数
    private var requestJob: Job? = null // 正在请求的Job

    suspend fun request(
        isRefresh: Boolean, // 是否刷新
        isPullRefresh: Boolean = false, // 是否手动下拉刷新
        onResult: (data: StepRankListB?) -> Unit = {}, // 回调
    ) {
        // Only one request runs at a time, so a stale page cannot be appended after a newer one.
        requestJob?.let {
            if (it.isActive) {
                requestJob?.cancel()
            }
        }
        requestJob = CoroutineScope(context = Dispatchers.Main).launch {
            // 页数只在请求成功后更新
            val targetPage = if (isRefresh) {
                0
            } else {
                page + 1
            }

            // A pull-to-refresh keeps the current content visible; only a programmatic refresh
            // switches to the loading view.
            if (isRefresh && !isPullRefresh) {
                contentState?.run { this.value = ContentState.LOADING }
            }
            if (isRefresh) {
                isRefreshing.value = true
            } else {
                loadMoreState.value = LoadMoreState.LOADING
            }
            val data = RetrofitHelper.requestAsync({
                this@RankPageListHelper.call(it, targetPage, limit)
            }, { _, _ ->
                loadMoreState.value = LoadMoreState.IDLE
                // The error view replaces content only when nothing is shown yet or on a
                // programmatic refresh; a failed pull refresh or load-more keeps the list.
                if (dataList.isEmpty() || (isRefresh && !isPullRefresh)) {
                    contentState?.value = ContentState.ERROR
                }
                false
            }).await()

            // On failure page stays unchanged, so the next load-more retries the same target page.
            if (data == null) {
                isRefreshing.value = false
                requestJob = null
                return@launch
            }
            page = targetPage
            if (isRefresh) {
                dataList.clear()
            }

            val ranks = data.data?.ranks

            // 判断是否还有更多数据
            if ((ranks?.size ?: 0) == 0) {
                loadMoreState.value = LoadMoreState.HIDE
            } else {
                // With limit 10: 10 items keeps IDLE so another page may follow, 7 items gives
                // NO_MORE, and 0 items hides the footer.
                if (ranks!!.size < limit) {
                    loadMoreState.value = LoadMoreState.NO_MORE
                } else {
                    loadMoreState.value = LoadMoreState.IDLE
                }
                // 刷新时延迟500ms再添加数据
                if (isRefresh) {
                    delay(500L)
                }
                dataList.addAll(ranks)
            }
            onResult(data.data)
            // Checked after appending, so a refresh that returns no ranks shows the empty view.
            if (dataList.isEmpty()) {
                contentState?.run { this.value = ContentState.EMPTY }
            } else {
                contentState?.run { this.value = ContentState.CONTENT }
            }

            isRefreshing.value = false
            requestJob = null
        }
    }
}
