/*
 * Requests the caller's own user info through an API service created from this Retrofit.
 */
package cn.bririvel.ui.topic

import cn.bririvel.bean.UserInfoB
import cn.bririvel.network.ApiService
import com.jh352160.basic.bean.BaseResult
import retrofit2.Retrofit

suspend fun Retrofit.fetchMyUserInfo():BaseResult<UserInfoB>{
    return create(ApiService::class.java).getMyUserInfo()
}
