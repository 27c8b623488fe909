/*
 * Loads the data for a "mine" page from the API and holds each result in Compose state that the UI
 * can observe. getMinePageData runs four suspending requests one after another: user info (also
 * saved through UserHelper), today's step record, step statistics for the month in datePair, and
 * today's first mood record. A state value changes only when its request returns a non-null
 * result, so a failed call leaves the previous value in place. updateStepTarget either creates or
 * updates the step aim, then reloads the whole page.
 */
package cn.bririvel.ui.viewmodel

import android.content.Context
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.ViewModel
import cn.bririvel.bean.DailyStepInfoB
import cn.bririvel.bean.MoodDiaryRecordB
import cn.bririvel.bean.StepStatisticsB
import cn.bririvel.bean.UserInfoB
import cn.bririvel.network.ApiService
import cn.bririvel.util.UserHelper
import com.jh352160.basic.base.BaseActivity
import com.jh352160.basic.ktx.toRequestBody
import com.jh352160.basic.network.RetrofitHelper
import java.text.SimpleDateFormat
import java.util.Calendar

class MainMineViewModel : ViewModel() {
    val myInfo: MutableState<UserInfoB?> = mutableStateOf(null)

    val todayStepInfo: MutableState<DailyStepInfoB?> = mutableStateOf(null)

    val stepStatisticsInfo: MutableState<StepStatisticsB?> = mutableStateOf(null)

    val todayMoodInfo: MutableState<MoodDiaryRecordB?> = mutableStateOf(null)

    /**
     * Holds the year and a 1-based month, since Calendar.MONTH counts from 0;
     * getStepStatisticsInfo reads it when it builds a request, so setting it first chooses the
     * month to fetch.
     */
    val datePair: MutableState<Pair<Int, Int>> = mutableStateOf(
        Calendar.getInstance().get(Calendar.YEAR) to (Calendar.getInstance().get(Calendar.MONTH) + 1)
    )

    suspend fun getMinePageData() {
        getUserInfo()
        getStepInfo()
        getStepStatisticsInfo()
        getTodayMood()
    }

    suspend fun getUserInfo() {
        RetrofitHelper.requestAsync {
            it.create(ApiService::class.java)
                .getMyUserInfo()
        }.await()?.also { res ->
            UserHelper.saveUserInfo(res.data)
            myInfo.value = res.data
        }
    }

    suspend fun getStepInfo() {
        RetrofitHelper.requestAsync {
            SimpleDateFormat("yyyyMMdd").run {
                it.create(ApiService::class.java).getDailyStepInfo(format(System.currentTimeMillis()))
            }
        }.await()?.also { res ->
            res.data?.run {
                // An empty list leaves todayStepInfo unchanged, and only the first record is used.
                if (isNotEmpty()) {
                    this[0].apply {
                        // Fall back to 6000 steps when no aim has been set
                        finalAimStepCnt = if (aimStepCnt == 0) 6000 else aimStepCnt
                        todayStepInfo.value = this
                    }
                }
            }
        }
    }

    suspend fun getStepStatisticsInfo() {
        RetrofitHelper.requestAsync {
            val startTime: String
            val endTime: String
            val (year, month) = datePair.value
            val today = Calendar.getInstance()
            // Day 1 keeps the date valid for any chosen month, so getActualMaximum gives that
            // month's length, e.g. a leap-year February gives 29.
            val thisMonthCalendar = Calendar.getInstance().apply {
                set(Calendar.DAY_OF_MONTH, 1)
                set(Calendar.YEAR, year)
                set(Calendar.MONTH, month - 1)
            }
            // twoDigits pads the month, so month 3 yields the year followed by "0301".
            startTime = year.toString() + month.twoDigits() + "01"
            // Both the month and the year must match, otherwise the same month of another year
            // would stop at today's day.
            val isThisMonth = today.get(Calendar.MONTH) + 1 == month
            val isThisYear = today.get(Calendar.YEAR) == year
            // The current month ends at today, any other month at its last day
            endTime = year.toString() + month.twoDigits() +
                    if (isThisMonth && isThisYear) {
                        today.get(Calendar.DAY_OF_MONTH).twoDigits()
                    } else {
                        thisMonthCalendar.getActualMaximum(Calendar.DAY_OF_MONTH).twoDigits()
                    }
            it.create(ApiService::class.java)
                .getStepStatisticsInfo(startTime, endTime, "month")
        }.await()?.also { res ->
            stepStatisticsInfo.value = res.data
        }
    }

    suspend fun getTodayMood() {
        RetrofitHelper.requestAsync {
            it.create(ApiService::class.java)
                .getMoodDiaryRecordList(0, 10, isToday = true)
        }.await()?.also { res ->
            res.data?.run {
                if (isNotEmpty()) {
                    // Takes the first of at most 10 records requested for today.
                    todayMoodInfo.value = this[0]
                }
            }
        }
    }

    suspend fun updateStepTarget(target: String, context: Context) {
        RetrofitHelper.requestAsync({
            val postValue = mutableMapOf(
                "quotaType" to "steps",
                "quotaValue" to target
            ).toRequestBody()
            val service = it.create(ApiService::class.java)
            // A missing step record or an aim of 0 means no aim exists yet, so it is created;
            // otherwise the existing aim is updated with the same body.
            if ((todayStepInfo.value?.aimStepCnt ?: 0) == 0) {
                service.createStepAim(postValue)
            } else {
                service.updateStepAim(postValue)
            }
        }, activity = context as BaseActivity).await()
            ?.also {
                // Reloads all four requests so todayStepInfo picks up the new aim.
                getMinePageData()
            }
    }

    /**
     * Pads 0 to 9 with a leading zero, giving the two-digit month and day parts of the yyyyMMdd
     * strings.
     */
    private fun Int.twoDigits(): String {
        return if (this < 10) {
            "0$this"
        } else {
            toString()
        }
    }
}
