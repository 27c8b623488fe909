/*
 * Builds the daily check-in call: the signin's energy and task id go into a map, which becomes the
 * request body for ApiService.dailyCheckIn.
 */
package cn.bririvel.ui.dialog

import cn.bririvel.bean.CheckInTaskInfo
import cn.bririvel.network.ApiService
import com.jh352160.basic.bean.BaseResult
import com.jh352160.basic.ktx.toRequestBody
import retrofit2.Retrofit

internal class CheckInTaskCheckInRequest(
    private val todayB: CheckInTaskInfo.Signin
) {
    /**
     * Creates a new ApiService from the given Retrofit on each call.
     */
    suspend operator fun invoke(retrofit: Retrofit): BaseResult<String> {
        return retrofit.create(ApiService::class.java).dailyCheckIn(
            mutableMapOf<String, Any?>("energy" to (todayB.energy), "taskId" to (todayB.taskId)).toRequestBody()
        )
    }
}
