/*
 * Holds the discovery page's state: opened services, health plans, search text and scroll
 * position. Each suspend loader awaits one request through RetrofitHelper. On a non-null response
 * it replaces the whole content of its list.
 */
package cn.bririvel.ui.viewmodel

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.ViewModel
import cn.bririvel.bean.DiscoveryModelB
import cn.bririvel.bean.HealthPlanListB
import cn.bririvel.network.ApiService
import com.jh352160.basic.network.RetrofitHelper

/**
 * The two loaders write to separate lists and share no state, so they can run in either order.
 */
class MainDiscoveryViewModel : ViewModel() {
    //开通的服务list
    val modelList = mutableStateListOf<DiscoveryModelB.OpenServiceListB>()

    //健康方案list
    val healthPlanList = mutableStateListOf<HealthPlanListB>()

    //搜索框内容
    val searchInput = mutableStateOf("")

    //滚动状态
    val lazyState = LazyListState()

    /**
     * 获取开通的服务list
     */
    suspend fun getMainDiscoveryModel() {
        val res =
            RetrofitHelper.requestAsync { retrofit ->
                retrofit.create(ApiService::class.java)
                    .getDiscoveryModel()
            }.await()

        // A null response leaves the old list as it is. Null data or a null service list empties
        // the list.
        res?.let {
            modelList.clear()
            modelList.addAll(it.data?.openServiceList ?: mutableListOf())
        }
    }

    /**
     * 获取健康方案list
     */
    suspend fun getHealthPlanList() {
        val res = RetrofitHelper.requestAsync { retrofit ->
            retrofit.create(ApiService::class.java).getHealthPlanList()
        }.await()
        // Null data here also leaves the health plan list empty.
        res?.let {
            healthPlanList.clear()
            healthPlanList.addAll(it.data ?: arrayListOf())
        }

    }
}
