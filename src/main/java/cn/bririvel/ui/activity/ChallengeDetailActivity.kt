/*
 * Drives a challenge detail screen: the launching intent supplies the activity id, Retrofit loads
 * the detail and rank data, and the results are kept in Compose state that Layout and
 * ChallengeDetailContent read. Each onResume reloads the detail first and then, only when the
 * detail says "ongoing" or "end", the rank list. The reward and remind actions post a body keyed
 * by the activity id and refetch the detail when the result is not null. Only the first successful
 * detail load chooses the selected day and scrolls the calendar to it.
 */
package cn.bririvel.ui.activity

import android.os.Bundle
import android.view.WindowManager
import androidx.compose.foundation.LocalOverscrollConfiguration
import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import cn.bririvel.bean.ChallengeDetailB
import cn.bririvel.network.ApiService
import cn.bririvel.util.PunchInHelper
import com.google.accompanist.systemuicontroller.rememberSystemUiController
import com.jh352160.basic.base.BaseActivity
import com.jh352160.basic.ktx.dip2px
import com.jh352160.basic.ktx.toRequestBody
import com.jh352160.basic.network.RetrofitHelper
import com.jh352160.basic.view.ContentState
import com.jh352160.basic.view.ContentStateLayout
import java.text.SimpleDateFormat
import kotlinx.coroutines.launch

class ChallengeDetailActivity : BaseActivity(){
    /**
     * Empty when the intent has no "activityId" extra; every request sends this value.
     */
    private var activityId = ""
    /**
     * Starts at LOADING and becomes CONTENT only after a detail response; a null result leaves it
     * unchanged.
     */
    private val contentState = mutableStateOf(ContentState.LOADING)
    private val challengeDetail = mutableStateOf<ChallengeDetailB?>(null)
    /**
     * Typed Any because it holds team entries or person entries, depending on the join mode.
     */
    val rankList = mutableStateListOf<Any>()


    val selectTaskIndex = mutableStateOf(0)
    /**
     * Scroll offset is in pixels and is set from the selected day index.
     */
    val calendarScrollState = ScrollState(0)
    /**
     * Keeps the day selection and calendar scroll to one pass, so later refreshes don't move the
     * user's choice.
     */
    private var isInit = false

    override fun beforeViewAttach(savedInstanceState: Bundle?) {
        activityId = intent.getStringExtra("activityId")?: ""
    }
    //领取额外奖励
    suspend fun receiveExtraReward(signRewards: ChallengeDetailB.SignRewards) {
        // When await yields null, the block is skipped and no refresh follows.
        RetrofitHelper.requestAsync({
            val body = mutableMapOf("activityId" to activityId,"signMode" to signRewards.signMode,"target" to signRewards.target,"energy" to signRewards.energy).toRequestBody()
            it.create(ApiService::class.java).receiveChallengeExtraReward(body)
        }, activity = this).await()?.run {
            getChallengeDetail()
        }
    }

    override fun onResume() {
        super.onResume()
        PunchInHelper.clearPunchIn()
        mainScope.launch {
            getChallengeDetail()
            // Reads the detail that the line above just stored, so the two calls must stay in this
            // order.
            if(challengeDetail.value?.dateStatus == "ongoing" || challengeDetail.value?.dateStatus == "end") {
                getChallengeRankList()
            }
        }
    }

    private suspend fun getChallengeDetail() {
        RetrofitHelper.requestAsync({
            it.create(ApiService::class.java).getChallengeDetail(activityId)
        }).await()?.run {
            if(!isInit){
                // The time is formatted and then parsed again with the same date-only pattern, so
                // both values fall on midnight and the difference is a whole number of days.
                val simpleDateFormat =  SimpleDateFormat("yyyy-MM-dd")
                // Keeps only the part of gmtStart before the first space, which is the date.
                val startDate = data?.gmtStart?.split(" ")?.get(0)
                val startTime =  simpleDateFormat.parse(startDate!!).time
                val now = simpleDateFormat.format(System.currentTimeMillis())
                val nowTime = simpleDateFormat.parse(now).time
                // Divides by the milliseconds in a day; a gap of 172800000 ms gives 2.
                val diffDays = ((nowTime - startTime) / 86400000).toInt()
                // Before the start (negative) or past the duration, the first day is selected. A
                // value equal to duration is already past the last day.
                val index = if(diffDays >= 0 && diffDays < (data?.duration?:0)) diffDays else 0
                selectTaskIndex.value = index
                val itemWidth = dip2px(64F)
                // With index 3, the offset is 3 * dip2px(64F), one 64dp item per day.
                calendarScrollState.scrollTo(selectTaskIndex.value * itemWidth)
            }
            // Set after any successful response, including one where the block above ran.
            isInit = true
            challengeDetail.value = data
            contentState.value = ContentState.CONTENT
        }
    }

    private suspend fun getChallengeRankList() {
        RetrofitHelper.requestAsync({
            it.create(ApiService::class.java).getChallengeRankList(activityId,"0","10")
        }).await()?.run {
            // Cleared first so that each reload replaces the list instead of adding to it.
            rankList.clear()
            // A null list from the response leaves rankList empty.
            if(challengeDetail.value?.joinMode == "team") {
                rankList.addAll(data?.teamsFinishRank?: emptyList())
            } else {
                rankList.addAll(data?.personsRank?: emptyList())
            }
        }
    }

    //领取任务奖励
    suspend fun receiveTaskReward(task: ChallengeDetailB.Task) {
        RetrofitHelper.requestAsync({
            val body = mutableMapOf("activityId" to activityId,"activityGroupId" to task.activityGroupId,"taskId" to task.taskId,"energy" to task.energy).toRequestBody()
            it.create(ApiService::class.java).receiveChallengeTaskReward(body)
        }, activity = this).await()?.run {
            getChallengeDetail()
        }
    }

    //提醒我
    suspend fun remindMe() {
        RetrofitHelper.requestAsync({
            val body = mutableMapOf("subsCategory" to "challegng","subsContent" to activityId).toRequestBody()
            it.create(ApiService::class.java).remindMessage(body)
        }, activity = this).await()?.run {
            getChallengeDetail()
        }
    }

    @Composable
    override fun Layout() {
        val systemUiController = rememberSystemUiController()
        systemUiController.setSystemBarsColor(
            color = Color.Transparent,
            darkIcons = true
        )
        // The translucent status flag lets content draw behind the status bar, which is shown with
        // a transparent color and dark icons.
        window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)

        val state = rememberLazyListState()
        Box(Modifier.fillMaxSize()) {
            ContentStateLayout(
                Modifier
                    .fillMaxSize()
                    .background(Color.White),
                contentState,
                {
                    val detail = challengeDetail.value
                    // Remembered inside the content lambda and passed down, so the content owns
                    // this loading flag.
                    val loading = remember { mutableStateOf(false)}

                    // Overscroll glow is disabled for the whole content
                    CompositionLocalProvider(LocalOverscrollConfiguration provides null) {
                        // The activity is passed so the content can reach its public state and
                        // suspend actions.
                        ChallengeDetailContent(
                            state, detail, loading,this@ChallengeDetailActivity
                        )
                    }
                },
                ComposableSingletonsChallengeDetailActivity.`lambda-2`
            )
        }
    }
}
