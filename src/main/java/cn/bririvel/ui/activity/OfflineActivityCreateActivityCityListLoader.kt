/*
 * Fetches the offline-activity city list through the API service that it builds from the given
 * Retrofit instance.
 */
package cn.bririvel.ui.activity

import cn.bririvel.bean.OfflineActivityCityItemB
import cn.bririvel.network.ApiService
import com.jh352160.basic.bean.BaseResult
import java.util.ArrayList
import retrofit2.Retrofit

internal class OfflineActivityCreateActivityCityListLoader {
    suspend fun load(retrofit: Retrofit): BaseResult<ArrayList<OfflineActivityCityItemB>> {
        // Each call creates a new service proxy and returns the BaseResult as it is, without
        // checking it.
        return retrofit.create(ApiService::class.java).getOfflineActivityCityList()
    }
}
