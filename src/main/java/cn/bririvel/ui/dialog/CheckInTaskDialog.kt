/*
 * A bottom sheet dialog that shows a strip of daily check-in cells with a check-in button,
 * followed by a paged list of tasks whose rewards can be claimed. The static show loads data into
 * a new instance's state before anything is displayed. infoState and initialTaskList hold that
 * data as Compose snapshot state, so the composables that read them redraw whenever
 * getCheckInTaskData refills them. That refill runs again after a successful check-in or reward
 * claim. Layout stacks the check-in section above the task section, and the task section pages
 * through the filtered list three at a time, driven by switchTimes.
 */
package cn.bririvel.ui.dialog

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import cn.bririvel.R
import cn.bririvel.bean.CheckInTaskInfo
import cn.bririvel.theme.ColorPrimary
import cn.bririvel.theme.TextBlack
import cn.bririvel.theme.TextLightGray
import cn.bririvel.ui.weight.CheckInTaskItem
import cn.bririvel.ui.weight.DivideLine
import cn.bririvel.util.UIHelper

import com.jh352160.basic.base.BaseActivity
import com.jh352160.basic.ktx.getLocalStr
import com.jh352160.basic.ktx.setClick
import com.jh352160.basic.network.RetrofitHelper
import com.jh352160.basic.view.BasicImage
import com.jh352160.basic.view.BottomUpComposeDialog
import com.jh352160.basic.view.OnLifecycleEvent

import kotlinx.coroutines.launch

import java.text.SimpleDateFormat

/**
 * All three state fields below are read during composition. A write from the companion loader or
 * from a click handler therefore redraws each section that reads it.
 */
class CheckInTaskDialog : BottomUpComposeDialog() {

    companion object {
        /**
         * The request finishes before the dialog exists on screen. If the result is null or
         * carries null data, infoState stays null and the dialog is never shown.
         */
        suspend fun show(context: BaseActivity) {
            val dialog = CheckInTaskDialog()
            getCheckInTaskData(dialog.infoState, dialog.initialTaskList, context)
            if (dialog.infoState.value != null) {
                dialog.show(context)
            }
        }

        /**
         * Both state holders are replaced only when a non-null result arrives; otherwise the
         * previous contents stay as they were. The instance methods call this without a context,
         * so no activity is passed to the request in that case.
         */
        private suspend fun getCheckInTaskData(
            infoState: MutableState<CheckInTaskInfo?>,
            initialTaskList: SnapshotStateList<CheckInTaskInfo.Initial>,
            context: Context? = null,
        ) {
            val baseResult =
                RetrofitHelper.requestAsync({ CheckInTaskDataRequest()(it) }, activity = context as? BaseActivity).await()
            if (baseResult != null) {
                val data = baseResult.data
                infoState.value = data
                initialTaskList.clear()
                // The list is cleared and refilled in one pass, so the task paging sees the new
                // size on its next composition. Null data yields an empty list.
                initialTaskList.addAll(
                    data?.initial?.filter {
                        // This keeps tasks whose reward is not yet taken and drops completed tasks
                        // whose energy is the string "0". For example, a completed task with
                        // energy "5" and isGet false stays so it can be claimed, while any task
                        // with isGet true is removed.
                        !(it.isComplete && it.energy == "0") && !it.isGet
                    } ?: emptyList()
                )
            }
        }
    }

    private val infoState = mutableStateOf<CheckInTaskInfo?>(null)
    private val initialTaskList = mutableStateListOf<CheckInTaskInfo.Initial>()
    /**
     * This counts presses of the switch control and is never reset here. The modulo in
     * InitialTaskLayout keeps the page start inside the list.
     */
    private val switchTimes = mutableStateOf(0)

    @Composable
    override fun Layout() {
        OnLifecycleEvent(CheckInTaskResumeHandler)
        val screenHeight = LocalConfiguration.current.screenHeightDp
        // The height cap is applied before verticalScroll, so longer content scrolls inside the
        // bound. For example, an 800dp-tall screen caps the sheet at 640dp.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .heightIn(max = (screenHeight * 0.8).dp)
                .background(Color.White, RoundedCornerShape(topStart = 20.dp, topEnd = 20.dp))
                .padding(horizontal = 16.dp)
                .verticalScroll(rememberScrollState())
        ) {
            CheckInLayout()
            InitialTaskLayout()
        }
    }

    @Composable
    private fun CheckInLayout() {
        val list = infoState.value?.signin
        // With no sign-in entries, the whole check-in section is omitted, including the button.
        if (list.isNullOrEmpty()) return
        val coroutineScope = rememberCoroutineScope()
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = 18.dp, bottom = 6.dp)
        ) {
            Box(
                modifier = Modifier.fillMaxWidth(),
                contentAlignment = Alignment.TopStart
            ) {
                Text(
                    text = buildAnnotatedString {
                        append(getLocalStr("check_in_task_dialog_days_1") + " ")
                        withStyle(SpanStyle(color = ColorPrimary, fontSize = 20.sp)) {
                            // continuousNum is inserted as given and is enlarged in the primary
                            // color; it falls back to an empty string when absent.
                            append(infoState.value?.continuousNum ?: "")
                        }
                        append(" " + getLocalStr("check_in_task_dialog_days_2"))
                    }, color = TextBlack, fontSize = 16.sp, fontWeight = FontWeight.Bold
                )
                Text(
                    modifier = Modifier
                        .align(Alignment.CenterEnd)
                        .setClick {
                            UIHelper.gotoCheckInTaskRuleActivity(
                                requireContext(), infoState.value?.signInRule ?: ""
                            )
                        },
                    text = getLocalStr("check_in_task_dialog_rule") + " >",
                    color = TextLightGray,
                    fontSize = 14.sp
                )
            }

            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = 12.dp),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.Top,
            ) {
                list?.forEach {
                    CheckInItem(it)
                }
            }
            // Today's key is built from the device clock in yyyyMMdd form so it can be compared
            // directly with each entry's datKey.
            val today = SimpleDateFormat("yyyyMMdd").format(System.currentTimeMillis())
            // If several entries match, findLast takes the last one. If none matches today, the
            // section ends after the strip and no check-in button is drawn.
            val todayB = list?.findLast { it.datKey == today } ?: return
            // A completed day shows a grey label with no click handler; otherwise a
            // primary-colored button starts the check-in.
            if (todayB.isComplete) {
                Text(
                    text = getLocalStr("check_in_task_dialog_is_check_in"),
                    modifier = Modifier
                        .padding(top = 12.dp)
                        .fillMaxWidth()
                        .height(48.dp)
                        .background(Color(0xFFD5D5D5), RoundedCornerShape(50))
                        .wrapContentSize(Alignment.Center),
                    color = Color.White,
                    fontSize = 14.sp,
                )
            } else {
                Text(
                    text = getLocalStr("check_in_task_dialog_check_in"),
                    modifier = Modifier
                        .padding(top = 12.dp)
                        .fillMaxWidth()
                        .height(48.dp)
                        .background(ColorPrimary, RoundedCornerShape(50))
                        .setClick {
                            // The launch uses the composition's scope, so a pending check-in is
                            // cancelled if this section leaves composition.
                            coroutineScope.launch {
                                checkIn(todayB)
                            }
                        }
                        .wrapContentSize(Alignment.Center),
                    color = Color.White,
                    fontSize = 14.sp,
                )
            }
        }
    }

    @Composable
    private fun RowScope.CheckInItem(signin: CheckInTaskInfo.Signin) {
        val isComplete = signin.isComplete
        val now = System.currentTimeMillis()
        // Both keys are compared as yyyyMMdd integers. The difference is not a day count across
        // month boundaries, but its sign and zero still order days correctly, and only those are
        // used below. A null datKey becomes 0, which makes the cell count as a past day.
        val today = SimpleDateFormat("yyyyMMdd").format(now).toInt()
        val dayDiff = (signin.datKey?.toInt() ?: 0) - today
        val isToday = if (dayDiff == 0) true else false
        Column(modifier = Modifier.weight(1f)) {
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(56.dp)
                    .clip(RoundedCornerShape(4.dp))
                    .background(Color(if (isComplete) 0xFFFFE6DD else 0xFFF7F7F7))
            ) {
                Column(
                    modifier = Modifier.fillMaxSize(),
                    verticalArrangement = Arrangement.Center,
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    BasicImage(
                        painterResource(R.drawable.ic_check_in_task_score),
                        null,
                        Modifier.size(20.dp),
                    )
                    // Today when done shows the signed tag, and a past day not done shows the
                    // missed tag. Every other case shows "+energy", including future days and
                    // completed past days.
                    Text(
                        text = when {
                            dayDiff == 0 && signin.isComplete -> getLocalStr("check_in_task_dialog_tag_is_sign")
                            dayDiff < 0 && !signin.isComplete -> getLocalStr("check_in_task_dialog_tag_not_sign")
                            else -> "+" + signin.energy
                        },
                        modifier = Modifier.padding(top = 4.dp),
                        color = if (isComplete) Color(0xFF99321C) else TextLightGray,
                        fontSize = 10.sp,
                        fontWeight = FontWeight.Bold
                    )
                }

                // Completed cells get a small tick badge in their bottom-end corner.
                if (isComplete) {
                    Box(
                        modifier = Modifier
                            .align(Alignment.BottomEnd)
                            .size(12.dp, 10.dp)
                            .background(
                                ColorPrimary, RoundedCornerShape(topStart = 4.dp, bottomEnd = 4.dp)
                            )
                    ) {
                        BasicImage(
                            painterResource(R.drawable.ic_check_in_task_complete),
                            null,
                            Modifier
                                .align(Alignment.Center)
                                .size(6.dp, 4.7.dp),
                        )
                    }
                }
            }
            // For a day other than today, the label is the characters after index 6 of the key,
            // parsed to drop a leading zero. For example, a key ending in "07" shows "7".
            Text(
                text = if (isToday) getLocalStr("check_in_task_dialog_today") else signin.datKey?.substring(
                    6
                )?.toInt()?.toString() ?: "",
                modifier = Modifier
                    .padding(top = 4.dp)
                    .align(Alignment.CenterHorizontally),
                color = if (isComplete) {
                    ColorPrimary
                } else TextLightGray,
                fontSize = 12.sp,
                fontWeight = if (isToday) FontWeight.Bold else FontWeight.Normal
            )
        }
    }

    @Composable
    private fun InitialTaskLayout() {
        // Returning on an empty list also keeps the modulo below from dividing by zero.
        if (initialTaskList.isEmpty()) return
        val coroutineScope = rememberCoroutineScope()
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(vertical = 18.dp)
        ) {
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(bottom = 8.dp),
                contentAlignment = Alignment.TopStart
            ) {
                Text(
                    text = getLocalStr("check_in_task_dialog_task"),
                    color = TextBlack,
                    fontSize = 16.sp,
                    fontWeight = FontWeight.Bold
                )
                Row(
                    modifier = Modifier
                        .align(Alignment.CenterEnd)
                        .setClick {
                            switchTimes.value++
                        },
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Text(
                        text = getLocalStr("check_in_task_dialog_switch"),
                        color = TextLightGray,
                        fontSize = 14.sp
                    )
                    BasicImage(
                        painterResource(R.drawable.ic_check_in_task_refresh),
                        null,
                        Modifier.size(14.dp),
                    )
                }
            }
            // Pages start at switchTimes*3 wrapped by the list size. With 7 tasks, presses 0, 1
            // and 2 show [0,3), [3,6) and [6,7). Press 3 starts at 9%7=2 and shows [2,5), so after
            // wrapping, pages no longer line up on multiples of three.
            val fullSize = initialTaskList.size
            val start = (switchTimes.value * 3) % fullSize
            val end = start + 3
            val showTaskList = initialTaskList.subList(start, if (end > fullSize) fullSize else end)
            showTaskList.forEachIndexed { index, initial ->
                if (index != 0) DivideLine(Color(0xFFF7F7F7))
                // Claiming a reward runs the request in this scope, while a jump from the item
                // closes this dialog.
                CheckInTaskItem(
                    task = initial,
                    onReceiveReward = { task ->
                        coroutineScope.launch {
                            receiveTaskReward(task)
                        }
                    },
                    onDispatchJump = {
                        dismiss()
                    }
                )
            }
        }
    }

    /**
     * On a non-null result, both state holders are reloaded before the success dialog opens. That
     * dialog receives the day entry and the result's data string, or an empty string when the data
     * is null.
     */
    internal suspend fun checkIn(todayB: CheckInTaskInfo.Signin) {
        val baseResult =
            RetrofitHelper.requestAsync({ CheckInTaskCheckInRequest(todayB)(it) }, activity = requireContext() as BaseActivity)
                .await()
        if (baseResult != null) {
            getCheckInTaskData(infoState, initialTaskList)
            val data = baseResult.data ?: ""
            CheckInSuccessDialog(todayB, data).show(requireContext() as BaseActivity)
        }
    }

    /**
     * A non-null result triggers a reload. If the reloaded task is reported as got, the filter
     * removes it, and the tasks after it shift into the current page window.
     */
    internal suspend fun receiveTaskReward(task: CheckInTaskInfo.Initial) {
        val baseResult =
            RetrofitHelper.requestAsync(
                { CheckInTaskRewardRequest(task)(it) }, activity = requireContext() as BaseActivity
            ).await()
        if (baseResult != null) {
            getCheckInTaskData(infoState, initialTaskList)
        }
    }
}
