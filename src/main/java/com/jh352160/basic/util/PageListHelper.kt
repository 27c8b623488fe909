/*
 * Loads a paged list into a Compose state list. request starts a coroutine on the main dispatcher
 * that runs the supplied call through RetrofitHelper with a page index and limit. It then writes
 * the results into dataList and updates isRefreshing, loadMoreState and the optional contentState.
 * A refresh asks for page 0 and clears the list on success, while a load-more asks for the stored
 * page plus one. The stored page and requestJob are shared between calls, and the page advances
 * only after a result arrives.
 */
package com.jh352160.basic.util

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.snapshots.SnapshotStateList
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
 * 分页请求帮助
 */
class PageListHelper<T>(
    private val dataList: SnapshotStateList<T>,
    val call: suspend (retrofit: Retrofit, page: Int, limit: Int) -> BaseResult<ArrayList<T>>,
    private val limit: Int = 10,
    private val contentState: MutableState<ContentState>? = null
) {
    private var requestJob: Job? = null
    /**
     * Zero-based, and it stays at the last page that returned a result.
     */
    private var page = 0 // 当前页数

    val isRefreshing = mutableStateOf(false)
    val loadMoreState = mutableStateOf(LoadMoreState.HIDE)

    suspend fun request(isRefresh: Boolean, isPullRefresh: Boolean = false, onResult: (ArrayList<T>?) -> Unit = {}) {
        // A load-more while a request still runs is dropped: cancelling the first page's refresh
        // (the list's end shows before that page arrives) left only the next page. A refresh
        // cancels one still running, so only the latest result writes to the list and page.
        if (!isRefresh && requestJob?.isActive == true) return
        requestJob?.let {
            if (it.isActive) {
                it.cancel()
            }
        }
        requestJob = CoroutineScope(Dispatchers.Main).launch {
            // 页数只在请求成功后才写回
            val page = if(isRefresh) {
                0
            }else {
                // For example, after pages 0 and 1 have loaded, this asks for page 2.
                this@PageListHelper.page + 1
            }
            if(isRefresh && !isPullRefresh) {
                contentState?.value = ContentState.LOADING
            }
            if(isRefresh) isRefreshing.value = true
            else loadMoreState.value = LoadMoreState.LOADING

            // When there is an error, loadMoreState goes to IDLE and contentState goes to ERROR.
            RetrofitHelper.requestAsync({
                call(it, page, limit)
            }, onError = { _, _ ->
                loadMoreState.value = LoadMoreState.IDLE
                contentState?.value = ContentState.ERROR
                false
            }).await()?.also {
                this@PageListHelper.page = page
                if(isRefresh) {
                    dataList.clear()
                }
                // An empty page hides the load-more footer. A short page, such as 7 items with a
                // limit of 10, marks the end with NO_MORE.
                if(it.data?.size ?: 0 == 0) {
                    loadMoreState.value = LoadMoreState.HIDE
                } else {
                    if(it.data!!.size < limit) loadMoreState.value = LoadMoreState.NO_MORE
                    else loadMoreState.value = LoadMoreState.IDLE
                    if(isRefresh && !isPullRefresh) {
                        // A refresh that is not a pull refresh waits 500 ms before adding items,
                        // and contentState still shows LOADING during that time.
                        delay(500)
                    }
                    dataList.addAll(it.data!!)
                }

                onResult(it.data)
            } ?: run {
                // On a null result only isRefreshing and requestJob are reset, and the
                // empty/content check below is skipped.
                isRefreshing.value = false
                requestJob = null
                return@launch
            }

            if (dataList.isEmpty()) {
                contentState?.value = ContentState.EMPTY
            } else {
                contentState?.value = ContentState.CONTENT
            }
            isRefreshing.value = false
            requestJob = null
        }
    }
}
