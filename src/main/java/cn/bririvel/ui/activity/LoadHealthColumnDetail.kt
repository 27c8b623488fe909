/*
 * Fetches one column detail for the activity's categoryId and courseId, creating the ApiService
 * from this Retrofit instance on each call.
 */
package cn.bririvel.ui.activity

import cn.bririvel.bean.HealthColumnDetailB
import cn.bririvel.network.ApiService
import com.jh352160.basic.bean.BaseResult
import retrofit2.Retrofit

suspend fun Retrofit.loadHealthColumnDetail(activity: HealthColumnContentActivity): BaseResult<HealthColumnDetailB> {
    val service = create(ApiService::class.java)
    return service.getHealthColumnDetail(activity.categoryId, activity.courseId)
}
