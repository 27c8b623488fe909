/*
 * Keeps a paged challenge list for a Compose screen. PageListHelper fills dataList and
 * contentState, and picks the "mine" or full endpoint from isMine on each request.
 * getChallengeList then updates the page counters in its callback.
 */
package cn.bririvel.ui.viewmodel

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.ViewModel
import cn.bririvel.bean.ChallengeListB
import cn.bririvel.network.ApiService
import com.jh352160.basic.util.PageListHelper
import com.jh352160.basic.view.ContentState
import retrofit2.Retrofit

class ChallengeListViewModel : ViewModel() {
    //是否是“我的”挑战列表
    var isMine = false

    //LazyColumn的scroll状态
    val lazyListState = LazyListState()

    //页面状态
    val contentState = mutableStateOf(ContentState.LOADING)

    //挑战列表
    val dataList = mutableStateListOf<ChallengeListB>()

    //分页参数，离开页面时重置
    var pageSize = 6
    var pageNum = 1
    var hasNextPage = true

    /**
     * 分页帮助类，帮助我们维护列表及页面的状态
     */
    val pageListHelper =
        PageListHelper(dataList, { retrofit: Retrofit, page: Int, pageSize: Int ->
            if (isMine) {
                // isMine is read when each request runs, so it must be set before loading.
                retrofit.create(ApiService::class.java).getMyChallengeList(page, pageSize)
            } else {
                retrofit.create(ApiService::class.java).getChallengeList(page, pageSize)
            }
        }, limit = pageSize, contentState = contentState)

    /**
     * 加载挑战列表，isRefresh为true时从第一页开始
     */
    suspend fun getChallengeList(isRefresh: Boolean) {
        pageListHelper.request(isRefresh) {
            // A refresh goes back to page 1, and any other load moves forward one page.
            pageNum = if (isRefresh) 1 else pageNum + 1
            // A short page means there are no more pages. With pageSize 6, a page of 4 items sets
            // this to false. A null result counts as 0.
            hasNextPage = (it?.size ?: 0) >= pageSize
        }
    }
}
