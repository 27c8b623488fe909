/*
 * Fetches the content detail list for the activity's taskId through an ApiService built from this
 * Retrofit instance, returning the wrapped result unchanged.
 */
package cn.bririvel.ui.activity

import cn.bririvel.bean.HealthColumnContentDetailB
import cn.bririvel.network.ApiService
import com.jh352160.basic.bean.BaseResult
import java.util.ArrayList
import retrofit2.Retrofit

suspend fun Retrofit.loadHealthColumnContentDetail(
    activity: HealthColumnContentActivity,
): BaseResult<ArrayList<HealthColumnContentDetailB>> {
    val service = create(ApiService::class.java)
    return service.getHealthColumnContentDetail(activity.taskId)
}
