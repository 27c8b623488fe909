/*
 * Suspending Retrofit extension that creates an ApiService proxy and requests the personal tenant
 * info.
 */
package cn.bririvel.ui.activity

import cn.bririvel.bean.PersonalTenantInfoB
import cn.bririvel.network.ApiService
import com.jh352160.basic.bean.BaseResult
import retrofit2.Retrofit

suspend fun Retrofit.fetchPersonalTenantInfo(): BaseResult<PersonalTenantInfoB> {
    return create(ApiService::class.java).getPersonalTenantInfo()
}
