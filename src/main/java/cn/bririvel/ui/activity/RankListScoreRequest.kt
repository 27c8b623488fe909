/*
 * Fetches the score ranking from the start of the current month up to now. The current local time
 * is formatted, and the month start is built from its year-month prefix.
 */
package cn.bririvel.ui.activity

import cn.bririvel.bean.ScoreRankListB
import cn.bririvel.network.ApiService
import com.jh352160.basic.bean.BaseResult
import java.text.SimpleDateFormat
import retrofit2.Retrofit

class RankListScoreRequest(private val retrofit: Retrofit) {
    suspend operator fun invoke(): BaseResult<ScoreRankListB> {
        val endTime = SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(System.currentTimeMillis())
        // Start of the current month
        val beginTime = endTime.substring(0, 7) + "-01 00:00:00"
        val apiService = retrofit.create(ApiService::class.java)
        // The values 0 and 100 are passed after the two time bounds.
        return apiService.getScoreRankList(beginTime, endTime, 0, 100)
    }
}
