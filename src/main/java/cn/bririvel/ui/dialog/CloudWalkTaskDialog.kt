/*
 * A bottom sheet that loads an activity's cloud-walk task list and lets the user claim each task's
 * reward. contentState starts at LOADING, and getTaskList moves it to EMPTY or CONTENT. The list
 * is loaded when Layout first composes and again on every onResume. A claim goes through
 * receiveTaskReward, which reloads the list, calls onReceiveReward and then opens
 * WalkTaskReceiveDialog.
 */
package cn.bririvel.ui.dialog

import androidx.appcompat.app.AppCompatActivity
import androidx.compose.foundation.LocalOverscrollConfiguration
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp

import androidx.lifecycle.Lifecycle

import cn.bririvel.R
import cn.bririvel.bean.CloudWalkTaskListB
import cn.bririvel.network.ApiService
import cn.bririvel.ui.weight.DivideLine
import cn.bririvel.ui.weight.CloudWalkTaskItem
import cn.bririvel.util.PunchInHelper

import com.jh352160.basic.base.BaseActivity
import com.jh352160.basic.ktx.toRequestBody
import com.jh352160.basic.network.RetrofitHelper
import com.jh352160.basic.view.BasicImage
import com.jh352160.basic.view.BottomUpComposeDialog
import com.jh352160.basic.view.ContentState
import com.jh352160.basic.view.ContentStateLayout
import com.jh352160.basic.view.OnLifecycleEvent

import kotlin.collections.mutableMapOf

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class CloudWalkTaskDialog(
    val activityId: String,
    val onReceiveReward: () -> Unit
) : BottomUpComposeDialog() {
    /**
     * Drives ContentStateLayout. It is written only by getTaskList, so a null response leaves it
     * at its current value, which may still be LOADING.
     */
    private val contentState: MutableState<ContentState> = mutableStateOf(ContentState.LOADING)
    /**
     * Holds only the first group returned by the server. Its activityGroupId is sent with every
     * claim.
     */
    private val dataList: MutableState<CloudWalkTaskListB?> = mutableStateOf(null)

    /**
     * Only index 0 of the response data is read. For example, data of [a group with 0 tasks, a
     * group with 3 tasks] shows EMPTY. Data that is null or empty also shows EMPTY without
     * touching dataList.
     */
    private suspend fun getTaskList() {
        RetrofitHelper.requestAsync({ retrofit ->
            retrofit.create(ApiService::class.java).getCloudWalkTaskList(activityId)
        }).await()?.let {
            if (it.data.isNullOrEmpty()) {
                contentState.value = ContentState.EMPTY
            } else {
                dataList.value = it.data?.get(0)
                if ((dataList.value?.tasks ?: arrayListOf()).isEmpty()) {
                    contentState.value = ContentState.EMPTY
                } else {
                    contentState.value = ContentState.CONTENT
                }
            }
        }
    }

    /**
     * The request body takes the group id from dataList as it stands at call time, plus the task's
     * taskScore as "energy" and taskStep as "step". Nothing runs after the request unless the
     * awaited result is non-null.
     */
    private suspend fun receiveTaskReward(task: CloudWalkTaskListB.CloudWalkTaskB) {
        // Taken before the request, as the dialog may be closed, and detached, by the time it ends.
        val host = activity as AppCompatActivity
        RetrofitHelper.requestAsync({ retrofit ->
            retrofit.create(ApiService::class.java).receiveChallengeTaskReward(
                mutableMapOf(
                    "activityId" to activityId,
                    "activityGroupId" to dataList.value?.activityGroupId,
                    "taskId" to task.taskId,
                    "energy" to task.taskScore,
                    "step" to task.taskStep
                ).toRequestBody()
            )
        }, activity = context as BaseActivity).await()?.let {
            // Reloads the list first so the claimed task's row shows its new server state. Only
            // then are the caller and the reward dialog notified.
            getTaskList()
            onReceiveReward()
            WalkTaskReceiveDialog(task).show(host)
        }
    }

    @Composable
    override fun Layout() {
        // The key is constant, so this loads once each time Layout enters composition, not on
        // recomposition.
        LaunchedEffect(true) { getTaskList() }
        // PunchInHelper.clearPunchIn is called on every ON_RESUME event, not only the first.
        OnLifecycleEvent { event ->
            if (event == Lifecycle.Event.ON_RESUME) {
                PunchInHelper.clearPunchIn()
            }
        }

        // The sheet has a fixed height of 500dp, and only its top corners are rounded.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .height(500.dp)
                .background(Color.White, RoundedCornerShape(topStart = 20.dp, topEnd = 20.dp)),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            BasicImage(
                painterResource(R.drawable.ic_cloud_walk_task_top),
                modifier = Modifier.align(Alignment.CenterHorizontally)
                    .size(174.dp, 42.dp)
            )
            // The task list is composed only while contentState is CONTENT. The loading and empty
            // slots cover the other states.
            ContentStateLayout(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(top = 10.dp),
                state = contentState,
                content = {
                    CompositionLocalProvider(
                        LocalOverscrollConfiguration provides null,
                    ) {
                        // Overscroll effects are turned off for this list by the provider around
                        // it.
                        LazyColumn(
                            modifier = Modifier
                                .fillMaxSize()
                                .padding(top = 10.dp)
                                .padding(horizontal = 16.dp),
                        ) {
                            // A group whose tasks is null shows no rows.
                            itemsIndexed(dataList.value?.tasks ?: listOf()) { index, item ->
                                ListItem(index, item)
                            }
                        }
                    }
                },
                loading = ComposableSingletonsCloudWalkTaskDialog.`lambda-1`,
                empty = ComposableSingletonsCloudWalkTaskDialog.`lambda-2`
            )
        }
    }

    @Composable
    private fun ListItem(index: Int, item: CloudWalkTaskListB.CloudWalkTaskB) {
        // A divider goes before every row except the first, so n tasks get n - 1 dividers.
        if (index != 0)
            DivideLine(Color(0xFFF7F7F7))
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(vertical = 12.dp),
            horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically
        ) {
            // The group id falls back to an empty string when dataList is null.
            CloudWalkTaskItem(item, activityId, dataList.value?.activityGroupId ?: "", {
                // Each click starts a new coroutine on the main dispatcher. That coroutine is not
                // cancelled when the dialog closes.
                CoroutineScope(Dispatchers.Main).launch {
                    receiveTaskReward(it)
                }
            })
        }
    }

    override fun onResume() {
        super.onResume()
        // This reload runs on every resume, in addition to the one-time load started from Layout.
        CoroutineScope(Dispatchers.Main).launch { getTaskList() }
    }
}
