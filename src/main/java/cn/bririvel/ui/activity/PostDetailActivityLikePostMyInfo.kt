/*
 * Fetches the current user's info through ApiService on the given Retrofit.
 */
package cn.bririvel.ui.activity

import cn.bririvel.network.ApiService
import retrofit2.Retrofit

internal suspend fun Retrofit.getMyUserInfoRequest() = this.create(ApiService::class.java).getMyUserInfo()
