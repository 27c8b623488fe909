/*
 * Builds the ApiService from this Retrofit instance and asks whether a challenge may be created.
 */
package cn.bririvel.ui.activity

import cn.bririvel.network.ApiService
import com.jh352160.basic.bean.BaseResult
import retrofit2.Retrofit

suspend fun Retrofit.requestCanAddChallenge(): BaseResult<Boolean> {
    return create(ApiService::class.java).getCanCreateChallenge()
}
