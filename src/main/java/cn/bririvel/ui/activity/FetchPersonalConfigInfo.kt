/*
 * Suspending Retrofit extension that creates an ApiService proxy and requests the personal config
 * info.
 */
package cn.bririvel.ui.activity

import cn.bririvel.bean.PersonalConfigInfoB
import cn.bririvel.network.ApiService
import com.jh352160.basic.bean.BaseResult
import retrofit2.Retrofit

suspend fun Retrofit.fetchPersonalConfigInfo(): BaseResult<PersonalConfigInfoB> {
    return create(ApiService::class.java).getPersonalConfigInfo()
}
