/*
 * Asks the API to join a privacy challenge, sending the result's data, or an empty string when it
 * is null.
 */
package cn.bririvel.ui.activity

import cn.bririvel.network.ApiService
import com.jh352160.basic.bean.BaseResult
import retrofit2.Retrofit

internal suspend fun joinPrivacyFor(retrofit: Retrofit, result: BaseResult<String>) =
    retrofit.create(ApiService::class.java).joinPrivacyChallenge(result.data ?: "")
