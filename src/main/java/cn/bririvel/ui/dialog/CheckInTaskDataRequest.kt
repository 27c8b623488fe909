/*
 * Fetches the check-in task info by creating an ApiService from the passed Retrofit and returning
 * getCheckInTaskInfo's BaseResult unchanged.
 */
package cn.bririvel.ui.dialog

import cn.bririvel.bean.CheckInTaskInfo
import cn.bririvel.network.ApiService
import com.jh352160.basic.bean.BaseResult
import retrofit2.Retrofit

internal class CheckInTaskDataRequest {
    suspend operator fun invoke(retrofit: Retrofit): BaseResult<CheckInTaskInfo> {
        return retrofit.create(ApiService::class.java).getCheckInTaskInfo()
    }
}
