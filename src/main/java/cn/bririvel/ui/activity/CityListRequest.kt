/*
 * Suspend function object that builds an ApiService from the supplied Retrofit instance and
 * returns that service's city-selector result as-is, with no error handling or caching of its own.
 */
package cn.bririvel.ui.activity

import cn.bririvel.bean.OfflineActivityCitySelectorB
import cn.bririvel.network.ApiService

import com.jh352160.basic.bean.BaseResult

import retrofit2.Retrofit

internal class CityListRequest: suspend (Retrofit) -> BaseResult<ArrayList<OfflineActivityCitySelectorB>> {
    override suspend fun invoke(retrofit: Retrofit): BaseResult<ArrayList<OfflineActivityCitySelectorB>> {
        val mApiService = retrofit.create(ApiService::class.java)
        return mApiService.getOfflineActivityCitySelector()
    }
}
