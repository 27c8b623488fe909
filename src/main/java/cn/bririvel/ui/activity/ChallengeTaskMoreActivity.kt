/*
 * Shows one challenge's tasks grouped by day and lets the user claim task rewards. The challenge
 * id comes from the launching intent in beforeViewAttach, and afterViewAttach starts the first
 * detail fetch. A successful fetch fills challengeDetail and switches contentState to CONTENT, and
 * Compose redraws the day list from those two states. Tapping a task in any day shows a dialog,
 * posts a reward claim, and after a non-null response fetches the detail again so the list shows
 * the new state.
 */
package cn.bririvel.ui.activity

import android.os.Bundle
import androidx.compose.foundation.LocalOverscrollConfiguration
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import cn.bririvel.bean.ChallengeDetailB
import cn.bririvel.network.ApiService
import cn.bririvel.theme.TextBlack
import cn.bririvel.ui.dialog.TaskReceiveDialog
import cn.bririvel.ui.weight.ChallengeDetailTaskList
import cn.bririvel.ui.weight.TitleBar

import com.google.accompanist.systemuicontroller.rememberSystemUiController
import com.jh352160.basic.base.BaseActivity
import com.jh352160.basic.ktx.getLocalStr
import com.jh352160.basic.ktx.toRequestBody
import com.jh352160.basic.network.RetrofitHelper
import com.jh352160.basic.view.ContentState
import com.jh352160.basic.view.ContentStateLayout

import kotlinx.coroutines.launch

import retrofit2.create

/**
 * @description 挑战任务
 */
class ChallengeTaskMoreActivity : BaseActivity() {
    private var activityId = "" //当前挑战赛的id
    /**
     * Stays LOADING until a detail fetch yields a non-null result; a null result leaves it
     * unchanged.
     */
    private val contentState = mutableStateOf(ContentState.LOADING)

    /**
     * Observable state read by Layout and DayTaskItem, so setting it triggers recomposition; null
     * until the first successful fetch.
     */
    val challengeDetail = mutableStateOf<ChallengeDetailB?>(null)

    override fun beforeViewAttach(savedInstanceState: Bundle?) {
        activityId = intent.getStringExtra("activityId") ?: ""
    }

    override fun afterViewAttach(savedInstanceState: Bundle?) {
        // The fetch is a suspend call, so it runs in the activity's mainScope rather than blocking
        // view setup.
        mainScope.launch {
            getChallengeDetail()
        }
    }

    private suspend fun getChallengeDetail() {
        // it.data is stored as is and may itself be null; the content state still switches to
        // CONTENT in that case.
        RetrofitHelper.requestAsync({ create<ApiService>().getChallengeDetail(activityId) }).await()
            ?.let {
                challengeDetail.value = it.data
                contentState.value = ContentState.CONTENT
            }
    }

    /**
     * The request body carries the current activityId plus the task's group id, task id and energy
     * value.
     */
    suspend fun receiveTaskReward(task: ChallengeDetailB.Task) {
        RetrofitHelper.requestAsync({
            val params = mutableMapOf(
                "activityId" to activityId,
                "activityGroupId" to task.activityGroupId,
                "taskId" to task.taskId,
                "energy" to task.energy
            ).toRequestBody()
            create<ApiService>().receiveChallengeTaskReward(params)
        }, activity = this).await()?.let {
            // Refetch only after a non-null claim response, so the day lists reflect the claimed
            // task.
            getChallengeDetail()
        }
    }

    @Composable
    override fun Layout() {

        val systemUiController = rememberSystemUiController()
        // Runs on every recomposition of Layout, keeping the bars transparent with dark icons.
        systemUiController.setSystemBarsColor(Color.Transparent, darkIcons = true)

        Column(
            modifier = Modifier
                .fillMaxSize()
                .background(Color.White),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            //标题
            TitleBar(title = getLocalStr("challenge_task_more_activity_title"))

            ContentStateLayout(modifier = Modifier.fillMaxSize(), state = contentState, {
                // Providing null turns off the overscroll effect for the list inside.
                CompositionLocalProvider(LocalOverscrollConfiguration provides null) {

                    // One row per day including day zero: duration 6 gives 7 rows, indexes 0 to 6,
                    // and a missing detail still yields one row.
                    val totalDays = (challengeDetail.value?.duration ?: 0) + 1
                    val detail = challengeDetail.value
                    LazyColumn(
                        modifier = Modifier
                            .fillMaxSize()
                            .padding(horizontal = 16.dp)
                    ) {
                        items(totalDays) {
                            DayTaskItem(detail, it)
                        }
                    }
                }
            }, {})
        }
    }

    // 按天展示任务
    @Composable
    fun DayTaskItem(detail: ChallengeDetailB?, day: Int) {

        //第几天任务
        val dayStr = getLocalStr("challenge_task_more_activity_days", (day + 1).toString())
        // day is zero-based, so index 0 is labelled as day 1.
        Text(
            text = dayStr,
            modifier = Modifier.padding(top = 16.dp),
            color = TextBlack,
            fontSize = 16.sp
        )

        ChallengeDetailTaskList(
            detail = detail,
            index = day,
            {
                // The dialog is shown before the claim request starts; both run in mainScope
                // because receiveTaskReward suspends.
                mainScope.launch {
                    TaskReceiveDialog(it)
                        .show(this@ChallengeTaskMoreActivity)
                    //请求接口
                    receiveTaskReward(it)
                }
            },
            modifier = Modifier.padding(top = 16.dp)
        )
    }
}
