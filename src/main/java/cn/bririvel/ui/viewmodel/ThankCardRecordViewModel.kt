/*
 * Holds the paged thank card records for one screen. PageListHelper fills the private list page by
 * page and updates contentState. The fetch lambda picks the endpoint from isReceive.
 */
package cn.bririvel.ui.viewmodel

import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.ViewModel
import cn.bririvel.bean.ThankCardRecordB
import cn.bririvel.network.ApiService
import com.jh352160.basic.util.PageListHelper
import com.jh352160.basic.view.ContentState

class ThankCardRecordViewModel : ViewModel() {

    var isInit = false
    var isReceive = false

    val contentState = mutableStateOf(ContentState.LOADING)
    private val list = mutableStateListOf<ThankCardRecordB>()
    val dataList = mutableStateListOf<Pair<String, ArrayList<ThankCardRecordB>>>()
    val pageListHelper = PageListHelper(
        list,
        { retrofit, page, pageSize ->
            if (isReceive) {
                retrofit.create(ApiService::class.java).getThankCardReceiveList(page, pageSize)
            } else {
                retrofit.create(ApiService::class.java).getThankCardRecordList(page, pageSize)
            }
        },
        100,
        contentState
    )
}
