/*
 * Keeps the state for a Compose list of offline activities, with a scroll position, a
 * loading/content flag and the loaded items. Either loader suspends on a RetrofitHelper request
 * and, when the awaited result is non-null, replaces every item in dataList and switches
 * contentState to CONTENT. When the result is null, the list and flag stay as they were, so a
 * first failed load leaves the screen in LOADING.
 */
package cn.bririvel.ui.viewmodel

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.ViewModel
import cn.bririvel.bean.OfflineActivityListItemB
import cn.bririvel.network.ApiService
import com.jh352160.basic.network.RetrofitHelper
import com.jh352160.basic.view.ContentState
import java.text.SimpleDateFormat

class OfflineActivityListViewModel : ViewModel() {

    val lazyListState: LazyListState = LazyListState()

    val contentState = mutableStateOf(ContentState.LOADING)
    val dataList = mutableStateListOf<OfflineActivityListItemB>()

    suspend fun getCityListData(venue: String?) {
        RetrofitHelper.requestAsync {
            // The current time is formatted in the device's default time zone at the moment of
            // each request, so every call sends a fresh timestamp with the venue, which may be
            // null.
            val timeStr: String = SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(System.currentTimeMillis())
            it.create(ApiService::class.java).getOfflineActivityList(venue, timeStr)
        }.await()?.let { baseResult ->
            dataList.clear()
            // A null data field clears the list and still shows CONTENT, with an empty list.
            dataList.addAll(baseResult.data ?: ArrayList())
            contentState.value = ContentState.CONTENT
        }
    }

    suspend fun getMineListData() {
        RetrofitHelper.requestAsync {
            it.create(ApiService::class.java).getOfflineActivityMineList()
        }.await()?.let { baseResult ->
            dataList.clear()
            dataList.addAll(baseResult.data ?: ArrayList())
            contentState.value = ContentState.CONTENT
        }
    }
}
