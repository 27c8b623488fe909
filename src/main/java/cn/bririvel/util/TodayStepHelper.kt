/*
 * Turns a sensor's running step total into a per-day count that is saved locally and posted to the
 * server. onStepChanged only records the latest total. syncStepInfo compares that total with the
 * one stored through SpHelper, adds the difference to today's stored count, saves the new record
 * and then posts the count in the background.
 */
package cn.bririvel.util

import cn.bririvel.bean.LocalStepB
import cn.bririvel.network.ApiService
import com.jh352160.basic.ktx.toRequestBody
import com.jh352160.basic.network.RetrofitHelper
import java.util.Calendar
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

object TodayStepHelper {

    /**
     * 上次sensor返回的总步数
     */
    var lastTotalStep: Int = 0
    /**
     * 上次更新步数时间
     */
    var lastUpdateTime = 0L

    /**
     * 每当sensor返回步数时，调用此方法
     */
    fun onStepChanged(step: Int) {
        lastUpdateTime = System.currentTimeMillis()
        lastTotalStep = step
    }

    fun syncStepInfo() {
        val stepInfo = SpHelper.getStepInfo()
        // 今天日期
        val todayDate = Calendar.getInstance()
        val currentTimeDate = todayDate.timeInMillis
        val todayDateDayOfYear = todayDate.get(Calendar.DAY_OF_YEAR)
        // 上次日期
        todayDate.timeInMillis = stepInfo?.timestamp ?: 0
        val lastStepTimeDayOfYear = todayDate.get(Calendar.DAY_OF_YEAR)
        // 计算增量步数
        val addStep = if (stepInfo == null) {
            0
        } else {
            // A total below the stored one is taken whole as the increment, so stored 5000 and now
            // 300 adds 300; stored 5000 and now 5200 adds 200.
            if (lastTotalStep < stepInfo.totalStep) {
                lastTotalStep
            } else {
                lastTotalStep - stepInfo.totalStep
            }
        }
        // The stored today count is carried forward only when the record has the same day of the
        // year; otherwise the count restarts from the increment.
        val currentTodayStep = (if (todayDateDayOfYear == lastStepTimeDayOfYear && stepInfo != null) {
            stepInfo.todayStep
        } else {
            0
        } + addStep)
        SpHelper.setStepInfo(
            LocalStepB(
                lastTotalStep,
                currentTodayStep,
                currentTimeDate,
            ))
        CoroutineScope(Dispatchers.Default).launch {
            RetrofitHelper.requestAsync {
                toRequestBody(
                    mutableMapOf(
                        "timestamp" to currentTimeDate.toString(),
                        "step" to currentTodayStep
                    )
                ).let { httpBody ->
                    it.create(ApiService::class.java).syncTodayStep(httpBody)
                }
            }
        }
    }
}
