/*
 * Requests the step ranking for today. The current date is formatted as yyyyMMdd and sent to
 * getStepRankList together with 0 and 100.
 */
package cn.bririvel.ui.activity

import cn.bririvel.bean.StepRankListB
import cn.bririvel.network.ApiService
import com.jh352160.basic.bean.BaseResult
import java.text.SimpleDateFormat
import retrofit2.Retrofit

class RankListStepRequest(private val retrofit: Retrofit) {
    suspend operator fun invoke(): BaseResult<StepRankListB> {
        // SimpleDateFormat uses the device's default time zone, so the date is the local day.
        val sdf = SimpleDateFormat("yyyyMMdd")
        val date = sdf.format(System.currentTimeMillis())
        val apiService = retrofit.create(ApiService::class.java)
        return apiService.getStepRankList(date, 0, 100)
    }
}
