/*
 * Issues the same getMyUserInfo call as getMyUserInfoRequest.
 */
package cn.bririvel.ui.activity

import cn.bririvel.network.ApiService
import retrofit2.Retrofit

internal suspend fun Retrofit.getMyUserInfoForCommentRequest() =
    this.create(ApiService::class.java).getMyUserInfo()
