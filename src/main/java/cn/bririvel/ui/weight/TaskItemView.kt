/*
 * Renders the task rows of four lists (challenge detail, cloud walk, check-in and health plan) as
 * an icon, a title and subtitle column with reward badges, and a 62dp status button, and sends
 * taps to the screen that completes each task. For each list, a row composable lays out the
 * content, a button composable turns the task's joined, complete and claimed state into a label,
 * colors and a click action, and a dispatch function picks the target screen from the task type
 * string. When a jump counts as a punch-in, the activity, group and task ids are stored through
 * PunchInHelper.savePunchInData before PunchInHelper.punchIn is called. Claiming a reward goes
 * only through the onReceiveReward callback that the caller supplies.
 */
package cn.bririvel.ui.weight

import android.content.Context
import android.util.Log
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import cn.bririvel.R
import cn.bririvel.bean.ChallengeDetailB
import cn.bririvel.bean.CheckInTaskInfo
import cn.bririvel.bean.CloudWalkTaskListB
import cn.bririvel.bean.HealthPlanTaskB
import cn.bririvel.theme.ColorPrimary
import cn.bririvel.theme.TextBlack
import cn.bririvel.theme.TextLightGray
import cn.bririvel.ui.dialog.AddChallengeTypeDialog
import cn.bririvel.util.Constant
import cn.bririvel.util.GlobalEventHelper
import cn.bririvel.util.PunchInHelper
import cn.bririvel.util.UIHelper
import coil.compose.AsyncImage
import com.jh352160.basic.base.BaseActivity
import com.jh352160.basic.ktx.getLocalStr
import com.jh352160.basic.ktx.setClick
import com.jh352160.basic.ktx.toast
import com.jh352160.basic.view.BasicImage

/*
------------------ Start ChallengeDetailTaskItemView ----------------------
*/

/**
 * 挑战任务点击跳转
 * @param isPunch 是否需要签到
 */
private fun dispatchChallengeTaskJump(
    context: Context,
    task: ChallengeDetailB.Task,
    detail: ChallengeDetailB,
    isPunch: Boolean,
) {
    // Local helper so that only tasks finished by visiting a screen record a punch-in, and only
    // when isPunch is true and the challenge is joined.
    fun punchIn() {
        if (isPunch && detail.joined) PunchInHelper.punchIn()
    }

    if (isPunch)
        // When isPunch is true, the ids are saved before any navigation and for every task type,
        // null ids becoming empty strings. Types such as walk, sleep and drinkingWater do not call
        // punchIn here; they pass isPunchIn on to the punch-in screen.
        PunchInHelper.savePunchInData(detail.activityId ?: "", task.activityGroupId ?: "", task.taskId ?: "")

    // Dispatch is keyed on the raw type string. A null or unknown type, and the common, exam and
    // investigation types, match no action, so a tap only stores the punch-in data when isPunch is
    // true.
    when (task.taskType) {
        "walk" -> {
            // Walk, sleep and drinkingWater share one punch-in screen and differ only in the type
            // name and the single limit value passed, here the step goal. A missing limit is sent
            // as an empty string.
            val goalSteps = task.taskDetail?.taskLimit?.targetStep ?: ""
            UIHelper.gotoChallengePunchInActivity(
                context,
                "walk",
                goalSteps,
                detail.activityId ?: "",
                task.activityGroupId ?: "",
                task.taskId ?: "",
                task.isComplete,
                isPunchIn = isPunch,
                joined = detail.joined
            )
        }
        "sleep" -> {
            val bedTime = task.taskDetail?.taskLimit?.bedTime ?: ""
            UIHelper.gotoChallengePunchInActivity(
                context,
                "sleep",
                bedTime,
                detail.activityId ?: "",
                task.activityGroupId ?: "",
                task.taskId ?: "",
                task.isComplete,
                isPunchIn = isPunch,
                joined = detail.joined
            )
        }
        "snstopic" -> {
            // A topic task opens the post composer preset to the topic id and title. No punch-in
            // is recorded here, even when isPunch is true.
            val topicId = task.taskDetail?.taskLimit?.topicId ?: ""
            val title = task.taskDetail?.taskLimit?.title ?: ""
            UIHelper.gotoPublishPostActivity(context, topicId = topicId, topicTitle = title)
        }
        "drinkingWater" -> {
            val drinkWater = task.taskDetail?.taskLimit?.drinkWater ?: ""
            UIHelper.gotoChallengePunchInActivity(
                context,
                "drinkingWater",
                drinkWater,
                detail.activityId ?: "",
                task.activityGroupId ?: "",
                task.taskId ?: "",
                task.isComplete,
                isPunchIn = isPunch,
                joined = detail.joined
            )
        }
        "whitenoise" -> {
            val noiseUrl = task.taskDetail?.taskLimit?.wnVideoUrl ?: ""
            // The start index is the first white noise entry whose videoUrl equals the task's URL.
            // If no entry matches, indexOfFirst returns -1 and that value is passed as the index.
            UIHelper.gotoAudioPlayerByWhiteNoiseActivity(
                context,
                Constant.WHITE_NOISE_LIST,
                Constant.WHITE_NOISE_LIST.indexOfFirst { it.videoUrl == noiseUrl }
            )
            punchIn()
        }
        "dailyMed" -> {
            // Every group and every item is scanned, and the player opens on the matching item's
            // own group list at its index within that group. For example, a match at groupIndex 1,
            // index 2 opens group 1's list at item 2.
            var opened = false
            Constant.DAILY_MEDITATION_LIST.forEachIndexed { groupIndex, group ->
                group.second.forEachIndexed { index, meditation ->
                    if (meditation.audioId == task.taskDetail?.extend) {
                        UIHelper.gotoAudioPlayerActivityByDailyMeditation(
                            context,
                            Constant.DAILY_MEDITATION_LIST[groupIndex].second,
                            index
                        )
                        opened = true
                    }
                }
            }
            // The punch-in is recorded only when a player was opened.
            if (opened) punchIn()
        }
        "common" -> {}
        "exam" -> {}
        "investigation" -> {}
        "video" -> {
            // Video, audio, image and html tasks all open the same media screen with the media
            // endpoint as the id. These branches differ only in the type string that is forwarded.
            val mediaId = task.taskDetail?.media?.endpoint ?: ""
            UIHelper.gotoChallengeTaskMediaActivity(
                context,
                mediaId,
                task.taskType ?: "",
                joined = detail.joined
            )
        }
        "audio" -> {
            val mediaId = task.taskDetail?.media?.endpoint ?: ""
            UIHelper.gotoChallengeTaskMediaActivity(
                context,
                mediaId,
                task.taskType ?: "",
                joined = detail.joined
            )
        }
        "image" -> {
            val mediaId = task.taskDetail?.media?.endpoint ?: ""
            UIHelper.gotoChallengeTaskMediaActivity(
                context,
                mediaId,
                task.taskType ?: "",
                joined = detail.joined
            )
        }
        "html" -> {
            val mediaId = task.taskDetail?.media?.endpoint ?: ""
            UIHelper.gotoChallengeTaskMediaActivity(
                context,
                mediaId,
                task.taskType ?: "",
                joined = detail.joined
            )
        }
        "thankcard" -> {
            // The extend value is forwarded to the thank card screen, and punchIn runs right after
            // the screen is opened, subject to isPunch and joined.
            val extend = task.taskDetail?.extend ?: ""
            UIHelper.gotoThankCardActivity(
                context,
                extend
            )
            punchIn()
        }
        "evaluation" -> {
            // The evaluation id comes from the task limit and may be null when the task has no
            // limit.
            UIHelper.gotoHealthEvaluationActivity(context, task.taskDetail?.taskLimit?.evaluationId)
        }
        "minBreathing" -> {
            UIHelper.gotoBreathTradingActivity(context, task.taskDetail?.extend)
        }
        "journalemotion" -> {
            UIHelper.gotoMoodDiaryActivity(context)
            punchIn()
        }
    }

}

/**
 * 挑战详情任务项
 * @param task 任务
 * @param compareCurrent 与当天的对比：小于0为已过去，0为当天，大于0为未解锁
 * @param detail 挑战详情
 */
@Composable
fun ChallengeDetailTaskItem(
    task: ChallengeDetailB.Task,
    compareCurrent: Int,
    detail: ChallengeDetailB?,
    onReceiveReward: (ChallengeDetailB.Task) -> Unit,
    modifier: Modifier = Modifier
) {

    // The context is read during composition because the click lambda runs later, outside
    // composition, where LocalContext cannot be read.
    val context = LocalContext.current
    Row(
        modifier = modifier
            .fillMaxWidth()
            .background(Color(0xFFF7F7F7), RoundedCornerShape(12.dp))
            .padding(12.dp)
            .setClick {
                // A punch-in is requested only for today's unfinished tasks. With compareCurrent 0
                // and isComplete false the result is true, while isComplete null gives false,
                // because null == false is false.
                val isPunch = compareCurrent == 0 && task.isComplete == false
                Log.e("wuuuuu","when item clicked isPunch value = $isPunch")
                dispatchChallengeTaskJump(context, task, detail!!, isPunch)
            },
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        //Icon
        AsyncImage(
            model = Constant.CLOUD_WALK_TASKS_ICONS[task.taskType ?: "custom"],
            contentDescription = null,
            modifier = Modifier
                .size(40.dp)
        )

        //标题和描述
        Column(
            modifier = Modifier
                .weight(1f)
                .padding(start = 12.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // Title and subtitle are each cut to one ellipsized line, so long text never changes
            // the row height.
            Text(
                text = task.title ?: "",
                color = TextBlack,
                fontSize = 14.sp,
                fontWeight = FontWeight.Bold,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1
            )
            Text(
                text = task.subTitle ?: "",
                color = TextLightGray,
                fontSize = 12.sp,
                overflow = TextOverflow.Ellipsis,
                modifier = Modifier.padding(top = 4.dp, bottom = 4.dp),
                maxLines = 1
            )

            // The energy badge is hidden for null, empty or "0" energy. An energy of "5" renders
            // as "+5".
            if (!task.energy.isNullOrEmpty() && (task.energy != "0")) {
                Row(
                    modifier = Modifier
                        .background(ColorPrimary.copy(0.1f), RoundedCornerShape(50))
                        .padding(4.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    BasicImage(
                        painterResource(R.drawable.ic_challenge_detail_task_score),
                        null,
                        modifier = Modifier
                            .size(12.dp)
                    )
                    Text(
                        text = "+${task.energy}",
                        color = ColorPrimary,
                        fontSize = 12.sp,
                        fontWeight = FontWeight.Bold,
                        modifier = Modifier
                            .padding(start = 4.dp)
                    )
                }
            }
        }

        // The button is given the same task, day offset and detail as the row and decides its
        // label and action on its own.
        ChallengeTaskDetailTaskBtn(task, compareCurrent, detail, onReceiveReward)
    }
}


/**
 * Picks the button state from a decision tree: not joined (or detail null), then by day (past,
 * today, future), then by completion, reward energy and claimed flag. Only today's unfinished task
 * jumps, only today's unclaimed reward calls onReceiveReward, and the gray states either show a
 * toast or do nothing.
 */
@Composable
fun ChallengeTaskDetailTaskBtn(
    task: ChallengeDetailB.Task,
    compareCurrent: Int,
    detail: ChallengeDetailB?,
    onReceiveReward: (ChallengeDetailB.Task) -> Unit
) {
    val context = LocalContext.current
    // The text is assigned exactly once on every branch below. The colors start transparent, so
    // each state sets either a fill or a stroke.
    val text: String
    var txtColor: Color
    var btnColor: Color = Color.Transparent
    var btnStroke: Color = Color.Transparent
    // A null onClick means no click modifier is added to the button at all.
    var onClick: (() -> Unit)? = null

    //确定文字样式
    if (detail?.joined == true) {
        // A negative compareCurrent is a past day. Finished past tasks show a status without any
        // action, and unfinished ones show a gray label with a toast hint.
        if (compareCurrent < 0) {
            if (task.isComplete == true) {
                when {
                    // On a past day null, empty or "0" energy counts as no reward, as on today.
                    task.energy.isNullOrEmpty() || task.energy == "0" -> {
                        text = getLocalStr("task_item_view_is_complete")
                        txtColor = ColorPrimary
                        btnStroke = ColorPrimary
                    }
                    task.isGet == true -> {
                        text = getLocalStr("task_item_view_is_get")
                        txtColor = ColorPrimary
                        btnStroke = ColorPrimary
                    }
                    else -> {
                        // An unclaimed reward on a past day is drawn gray with no onClick, so it
                        // cannot be claimed from this button.
                        text = getLocalStr("task_item_view_unget")
                        txtColor = Color.White
                        btnColor = Color(0xFFD5D5D5)
                    }
                }
            } else {
                text = getLocalStr("task_item_view_uncomplete")
                txtColor = Color.White
                btnColor = Color(0xFFD5D5D5)
                onClick = {
                    context.toast(getLocalStr("task_item_view_challenge_task_btn_hint_3"))
                }
            }
        } else if (compareCurrent == 0) {
            // Today: a finished task shows done, claimed or a claim button depending on energy and
            // isGet; an unfinished one jumps to the task.
            if (task.isComplete == true) {
                if (task.energy.isNullOrEmpty() || task.energy == "0") {
                    text = getLocalStr("task_item_view_is_complete")
                    txtColor = ColorPrimary
                    btnStroke = ColorPrimary
                } else {
                    if (task.isGet == true) {
                        text = getLocalStr("task_item_view_is_get")
                        txtColor = ColorPrimary
                        btnStroke = ColorPrimary
                    } else {
                        text = getLocalStr("task_item_view_get")
                        txtColor = ColorPrimary
                        btnColor = ColorPrimary.copy(0.1f)
                        btnStroke = ColorPrimary
                        // Claiming is delegated to the caller through onReceiveReward with this
                        // task; nothing here changes isGet.
                        onClick = { onReceiveReward(task) }
                    }
                }
            } else {
                text = getLocalStr("task_item_view_to_complete")
                txtColor = Color.White
                btnColor = ColorPrimary
                // This branch also covers isComplete null, so the button forces isPunch true,
                // while a row tap on the same task passes false.
                onClick = {
                    dispatchChallengeTaskJump(context, task, detail, true)
                }
            }
        } else {
            // A positive compareCurrent is a day that is not yet unlocked, so the button only
            // explains this through a toast.
            text = getLocalStr("task_item_view_wait_unlock")
            txtColor = Color.White
            btnColor = Color(0xFFD5D5D5)
            onClick = {
                context.toast(getLocalStr("task_item_view_challenge_task_btn_hint_2"))
            }
        }
    } else {
        // Reached when detail is null or not joined. Every day and state then shows the same gray
        // label and toast.
        text = getLocalStr("task_item_view_not_sign_in")
        txtColor = Color.White
        btnColor = Color(0xFFD5D5D5)
        onClick = {
            context.toast(getLocalStr("task_item_view_challenge_task_btn_hint"))
        }
    }

    // The pill is a fixed-width Text. Background and border always draw, using transparent where
    // unset. The click is attached before the padding, so the padded area is also tappable.
    Text(
        text = text,
        color = txtColor,
        fontSize = 14.sp,
        textAlign = TextAlign.Center,
        modifier = Modifier
            .width(62.dp)
            .background(btnColor, RoundedCornerShape(50))
            .border(1.dp, btnStroke, RoundedCornerShape(50))
            .run { if (onClick != null) this.setClick(onClick) else this }
            .padding(vertical = 5.dp),
    )
}

/*
------------------ End ChallengeDetailTaskItemView ----------------------
*/

/*
------------------ Start CloudWalkTaskItemView ----------------------
*/

/**
 * 云走路任务点击跳转
 * @param isPunch 是否需要签到
 */
private fun dispatchCloudWalkTaskJump(
    context: Context,
    task: CloudWalkTaskListB.CloudWalkTaskB,
    activityId: String,
    activityGroupId: String,
    isPunch: Boolean,
) {
    // Unlike the challenge dispatcher, the punch-in here depends only on isPunch, with no joined
    // check.
    fun punchIn() {
        if (isPunch) PunchInHelper.punchIn()
    }

    if (isPunch)
        // Ids are stored before navigation whenever isPunch is true, using the caller's activity
        // and group ids rather than fields of the task.
        PunchInHelper.savePunchInData(activityId, activityGroupId, task.taskId ?: "")

    when (task.taskType) {
        "walk" -> {
            val goalSteps = task.taskDetail?.taskLimit?.targetStep ?: ""
            // Unlike the challenge version, no joined value is passed to the punch-in screen.
            UIHelper.gotoChallengePunchInActivity(
                context,
                "walk",
                goalSteps,
                activityId,
                activityGroupId,
                task.taskId ?: "",
                task.isComplete,
                isPunchIn = isPunch
            )
        }
        "sleep" -> {
            val bedTime = task.taskDetail?.taskLimit?.bedTime ?: ""
            UIHelper.gotoChallengePunchInActivity(
                context,
                "sleep",
                bedTime,
                activityId,
                activityGroupId,
                task.taskId ?: "",
                task.isComplete,
                isPunchIn = isPunch
            )
        }
        "snstopic" -> {
            val topicId = task.taskDetail?.taskLimit?.topicId ?: ""
            val title = task.taskDetail?.taskLimit?.title ?: ""
            UIHelper.gotoPublishPostActivity(context, topicId = topicId, topicTitle = title)
        }
        "drinkingWater" -> {
            val drinkWater = task.taskDetail?.taskLimit?.drinkWater ?: ""
            UIHelper.gotoChallengePunchInActivity(
                context,
                "drinkingWater",
                drinkWater,
                activityId,
                activityGroupId,
                task.taskId ?: "",
                task.isComplete,
                isPunchIn = isPunch
            )
        }
        "whitenoise" -> {
            val noiseUrl = task.taskDetail?.taskLimit?.wnVideoUrl ?: ""
            UIHelper.gotoAudioPlayerByWhiteNoiseActivity(
                context,
                Constant.WHITE_NOISE_LIST,
                Constant.WHITE_NOISE_LIST.indexOfFirst { it.videoUrl == noiseUrl }
            )
            punchIn()
        }
        "dailyMed" -> {
            // Matching works as in the challenge dispatcher, but punchIn below runs whether or not
            // any audio matched.
            Constant.DAILY_MEDITATION_LIST.forEachIndexed { groupIndex, group ->
                group.second.forEachIndexed { index, meditation ->
                    if (meditation.audioId == task.taskDetail?.extend) {
                        UIHelper.gotoAudioPlayerActivityByDailyMeditation(
                            context,
                            Constant.DAILY_MEDITATION_LIST[groupIndex].second,
                            index
                        )
                    }
                }
            }
            punchIn()
        }
        "common" -> {}
        "exam" -> {}
        "investigation" -> {}
        "video" -> {
            // Media tasks here read taskLimit.mediaId instead of the media endpoint, tag it with
            // keyType "mediaId" and pass joined as a fixed true.
            val mediaId = task.taskDetail?.taskLimit?.mediaId ?: ""
            UIHelper.gotoChallengeTaskMediaActivity(
                context,
                mediaId,
                task.taskType ?: "",
                keyType = "mediaId",
                joined = true
            )
        }
        "audio" -> {
            val mediaId = task.taskDetail?.taskLimit?.mediaId ?: ""
            UIHelper.gotoChallengeTaskMediaActivity(
                context,
                mediaId,
                task.taskType ?: "",
                keyType = "mediaId",
                joined = true
            )
        }
        "image" -> {
            val mediaId = task.taskDetail?.taskLimit?.mediaId ?: ""
            UIHelper.gotoChallengeTaskMediaActivity(
                context,
                mediaId,
                task.taskType ?: "",
                keyType = "mediaId",
                joined = true
            )
        }
        "html" -> {
            val mediaId = task.taskDetail?.taskLimit?.mediaId ?: ""
            UIHelper.gotoChallengeTaskMediaActivity(
                context,
                mediaId,
                task.taskType ?: "",
                keyType = "mediaId",
                joined = true
            )
        }
        "thankcard" -> {
            val extend = task.taskDetail?.extend ?: ""
            UIHelper.gotoThankCardActivity(
                context,
                extend
            )
            punchIn()
        }
        "evaluation" -> {
            UIHelper.gotoHealthEvaluationActivity(context, task.taskDetail?.taskLimit?.evaluationId)
        }
        "minBreathing" -> {
            UIHelper.gotoBreathTradingActivity(context, task.taskDetail?.extend)
            // Breathing tasks record a punch-in in this dispatcher, whereas the challenge
            // dispatcher does not.
            punchIn()
        }
        "journalemotion" -> {
            UIHelper.gotoMoodDiaryActivity(context)
            punchIn()
        }
    }

}


@Composable
fun CloudWalkTaskItem(
    task: CloudWalkTaskListB.CloudWalkTaskB,
    activityId: String,
    activityGroupId: String,
    onReceiveReward: (CloudWalkTaskListB.CloudWalkTaskB) -> Unit,
    modifier: Modifier = Modifier
) {

    val context = LocalContext.current
    Row(
        modifier = modifier
            .fillMaxWidth()
            .background(Color(0xFFF7F7F7), RoundedCornerShape(12.dp))
            .padding(12.dp)
            .setClick {
                // isComplete is non-null here, so every unfinished task requests a punch-in. A
                // finished task still navigates but saves nothing.
                dispatchCloudWalkTaskJump(context, task, activityId, activityGroupId, !task.isComplete)
            },
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        //Icon
        AsyncImage(
            model = Constant.CLOUD_WALK_TASKS_ICONS[task.taskType ?: "custom"],
            contentDescription = null,
            modifier = Modifier
                .size(40.dp)
        )

        //标题和描述
        Column(
            modifier = Modifier
                .weight(1f)
                .padding(start = 12.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Text(
                text = task.title ?: "",
                color = TextBlack,
                fontSize = 14.sp,
                fontWeight = FontWeight.Bold,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1
            )
            Text(
                text = task.subTitle ?: "",
                color = TextLightGray,
                fontSize = 12.sp,
                overflow = TextOverflow.Ellipsis,
                modifier = Modifier.padding(4.dp),
                maxLines = 1
            )

            Row(
                verticalAlignment = Alignment.Top,
                horizontalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                // The elvis falls back to taskScore only when score is null. An empty score is
                // kept and hides the badge. Example: score null and taskScore "10" show "+10".
                val score = (task.score ?: task.taskScore)
                if (!score.isNullOrEmpty() && score != "0") {
                    Row(
                        modifier = Modifier
                            .background(ColorPrimary.copy(0.1f), RoundedCornerShape(50))
                            .padding(4.dp),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        BasicImage(
                            painterResource(R.drawable.ic_challenge_detail_task_score),
                            null,
                            modifier = Modifier
                                .size(12.dp)
                        )
                        Text(
                            text = "+${score}",
                            color = ColorPrimary,
                            fontSize = 12.sp,
                            fontWeight = FontWeight.Bold,
                            modifier = Modifier
                                .padding(start = 4.dp)
                        )
                    }
                }
                // The step badge checks only for a non-empty value, with no "0" test like the
                // score badge. Both badges can show side by side, 8dp apart.
                if (!task.taskStep.isNullOrEmpty()) {
                    Row(
                        modifier = Modifier
                            .background(ColorPrimary.copy(0.1f), RoundedCornerShape(50))
                            .padding(4.dp),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        BasicImage(
                            painterResource(R.drawable.ic_challenge_detail_task_step),
                            null,
                            modifier = Modifier
                                .size(12.dp)
                        )
                        Text(
                            text = "+${task.taskStep}",
                            color = ColorPrimary,
                            fontSize = 12.sp,
                            fontWeight = FontWeight.Bold,
                            modifier = Modifier
                                .padding(start = 4.dp)
                        )
                    }
                }
            }
        }

        // The button receives the caller's ids along with the task and the claim callback.
        CloudWalkTaskBtn(task, activityId, activityGroupId, onReceiveReward)
    }
}


/**
 * Branch order matters: an unfinished, unclaimed task shows "to complete" with no action of its
 * own. Then any unclaimed task with a nonzero taskStep or taskScore shows a claim button that
 * calls onReceiveReward. Then finished but unclaimed shows "complete". Everything else shows
 * "claimed". For example, isComplete true, isGet false, taskStep "0" and taskScore "20" give the
 * claim button.
 */
@Composable
private fun CloudWalkTaskBtn(
    task: CloudWalkTaskListB.CloudWalkTaskB,
    activityId: String,
    activityGroupId: String,
    onReceiveReward: (CloudWalkTaskListB.CloudWalkTaskB) -> Unit
) {
    val text: String
    var txtColor: Color
    var btnColor: Color = Color.Transparent
    var btnStroke: Color = Color.Transparent
    var onClick: (() -> Unit)? = null

    //确定文字样式
    if (!task.isGet && !task.isComplete) {
        text = stringResource(R.string.task_item_view_to_complete)
        txtColor = Color.White
        btnColor = ColorPrimary
    } else if ((!task.isGet && !task.taskStep.isNullOrEmpty() && task.taskStep != "0")
        || (!task.isGet && !task.taskScore.isNullOrEmpty() && task.taskScore != "0")) {
        text = stringResource(R.string.task_item_view_get)
        txtColor = ColorPrimary
        btnColor = ColorPrimary.copy(0.1f)
        onClick = { onReceiveReward(task) }
    } else if (task.isComplete && !task.isGet) {
        text = stringResource(R.string.task_item_view_is_complete)
        txtColor = ColorPrimary
        btnStroke = ColorPrimary
    } else {
        text = stringResource(R.string.task_item_view_is_get)
        txtColor = ColorPrimary
        btnStroke = ColorPrimary
    }

    Text(
        text = text,
        color = txtColor,
        fontSize = 14.sp,
        textAlign = TextAlign.Center,
        modifier = Modifier
            .width(62.dp)
            .background(btnColor, RoundedCornerShape(50))
            .border(1.dp, btnStroke, RoundedCornerShape(50))
            .run { if (onClick != null) this.setClick(onClick) else this }
            .padding(vertical = 5.dp),
    )
}

/*
------------------ End CloudWalkTaskItemView ----------------------
*/

/*
------------------ Start CheckInTaskItemView ----------------------
*/

@Composable
fun CheckInTaskItem(
    task: CheckInTaskInfo.Initial,
    onReceiveReward: (CheckInTaskInfo.Initial) -> Unit,
    onDispatchJump: () -> Unit,
    modifier: Modifier = Modifier
) {
    // The row itself is not clickable; check-in tasks act only through the button.
    Row(
        modifier = modifier
            .fillMaxWidth()
            .padding(vertical = 12.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        //Icon
        AsyncImage(
            model = Constant.CHECK_IN_TASKS_ICONS[task.taskType],
            contentDescription = null,
            modifier = Modifier
                .size(40.dp)
        )

        //标题和描述
        Column(
            modifier = Modifier
                .weight(1f)
                .padding(start = 12.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Text(
                text = task.title ?: "",
                color = TextBlack,
                fontSize = 14.sp,
                fontWeight = FontWeight.Bold,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1
            )
            Text(
                text = task.subTitle ?: "",
                color = TextLightGray,
                fontSize = 12.sp,
                overflow = TextOverflow.Ellipsis,
                modifier = Modifier.padding(4.dp),
                maxLines = 1
            )

            // The badge shows for any non-empty energy, while the button below treats "0" as no
            // reward.
            if (!task.energy.isNullOrEmpty()) {
                Row(
                    modifier = Modifier
                        .background(ColorPrimary.copy(0.1f), RoundedCornerShape(50))
                        .padding(4.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    BasicImage(
                        painterResource(R.drawable.ic_challenge_detail_task_score),
                        null,
                        modifier = Modifier
                            .size(12.dp)
                    )
                    Text(
                        text = "+${task.energy}",
                        color = ColorPrimary,
                        fontSize = 12.sp,
                        fontWeight = FontWeight.Bold,
                        modifier = Modifier
                            .padding(start = 4.dp)
                    )
                }
            }
        }

        // Null activity and group ids are passed to the button as empty strings.
        CheckInTaskBtn(task, task.activityId ?: "", task.activityGroupId ?: "", onReceiveReward, onDispatchJump)
    }
}


/**
 * Three states: unfinished jumps to the task, finished with unclaimed nonzero energy claims, and
 * anything else shows "complete".
 */
@Composable
private fun CheckInTaskBtn(
    task: CheckInTaskInfo.Initial,
    activityId: String,
    activityGroupId: String,
    onReceiveReward: (CheckInTaskInfo.Initial) -> Unit,
    onDispatchJump: () -> Unit
) {
    val context = LocalContext.current
    val text: String
    var txtColor: Color
    var btnColor: Color = Color.Transparent
    var btnStroke: Color = Color.Transparent
    // onClick defaults to an empty lambda, so setClick is always attached and a finished row's
    // button simply does nothing.
    var onClick: () -> Unit = {}

    //确定文字样式
    if (!task.isComplete) {
        text = getLocalStr("task_item_view_to_complete")
        txtColor = Color.White
        btnColor = ColorPrimary
        // The jump runs dispatchCheckInTaskJump, which also records the punch-in and then invokes
        // onDispatchJump.
        onClick = { dispatchCheckInTaskJump(context, task, activityId, activityGroupId, onDispatchJump) }
    } else if (!task.isGet && !task.energy.isNullOrEmpty() && task.energy != "0") {
        text = getLocalStr("task_item_view_get")
        txtColor = ColorPrimary
        btnColor = ColorPrimary.copy(0.1f)
        onClick = { onReceiveReward(task) }
    } else {
        text = getLocalStr("task_item_view_is_complete")
        txtColor = ColorPrimary
        btnStroke = ColorPrimary
    }

    Text(
        text = text,
        color = txtColor,
        fontSize = 14.sp,
        textAlign = TextAlign.Center,
        modifier = Modifier
            .width(62.dp)
            .background(btnColor, RoundedCornerShape(50))
            .border(1.dp, btnStroke, RoundedCornerShape(50))
            .setClick(onClick)
            .padding(vertical = 5.dp),
    )
}

private fun dispatchCheckInTaskJump(context: Context, task: CheckInTaskInfo.Initial, activityId: String, activityGroupId: String, onDispatchJump: () -> Unit) {
    // Most types switch the main screen tab by invoking every registered listener with a tab index
    // (1, 2 or 3). Null listeners are skipped by the safe call. Other types open a screen or a
    // dialog.
    when (task.taskType) {
        "firstCommentPost" -> GlobalEventHelper.changeMainActivityTabEvent.forEach { it?.invoke(2) }
        "firstJoinPlan" -> GlobalEventHelper.changeMainActivityTabEvent.forEach { it?.invoke(1) }
        "firstPublishPost" -> UIHelper.gotoPublishPostActivity(context)
        "firstUsehealthTools" -> GlobalEventHelper.changeMainActivityTabEvent.forEach { it?.invoke(1) }
        "firstJoinChallenge" -> UIHelper.gotoChallengeListActivity(context)
        "firstCreateChallenge" -> {
            val dialog = AddChallengeTypeDialog()
            // This cast requires the composable to be hosted in a BaseActivity; any other context
            // type throws ClassCastException here.
            dialog.show(context as BaseActivity)
        }
        "firstaimStep" -> GlobalEventHelper.changeMainActivityTabEvent.forEach { it?.invoke(3) }
        "firstCiEvaluation" -> {
            UIHelper.gotoHealthEvaluationActivity(context, task.taskDetail?.taskLimit?.evaluationId)
        }
        "improveImformation" -> UIHelper.gotoPersonalInfoEditActivity(context)
    }

    // Unlike the other dispatchers, the ids are saved and the punch-in is made after navigation,
    // with no isPunch guard, and for every type including unmatched ones.
    PunchInHelper.savePunchInData(activityId, activityGroupId, task.taskId ?: "")
    PunchInHelper.punchIn()
    // The callback runs last, after the punch-in call, so the caller can react to the jump.
    onDispatchJump()
}

/*
------------------ End CheckInTaskItemView ----------------------
*/

/*
------------------ Start HealthPlanTaskItem ----------------------
*/

@Composable
fun HealthPlanTaskItem(
    item: HealthPlanTaskB.TasksB,
    onDispatchJump: () -> Unit
) {
    // A row tap requests a punch-in only when the plan task has not been punched yet. A punched
    // task still navigates.
    val context = LocalContext.current
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 12.dp)
            .setClick { dispatchHealthPlanTaskJump(context, item, onDispatchJump, !item.punch) },
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        //Icon
        BasicImage(
            painterResource(R.drawable.ic_task_default_icon),
            null,
            modifier = Modifier
                .size(40.dp)
        )

        //标题和描述
        Column(
            modifier = Modifier
                .weight(1f)
                .padding(start = 12.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // The title and subtitle come from the nested task and fall back to empty strings when
            // it is null.
            Text(
                text = item.task?.title ?: "",
                color = TextBlack,
                fontSize = 14.sp,
                fontWeight = FontWeight.Bold,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1
            )
            Text(
                text = item.task?.subTitle ?: "",
                color = TextLightGray,
                fontSize = 12.sp,
                overflow = TextOverflow.Ellipsis,
                modifier = Modifier.padding(4.dp),
                maxLines = 1
            )
        }

        // The button receives the same item and callback as the row.
        HealthPlanTaskBtn(item, onDispatchJump)
    }
}

/**
 * Two states only: an unpunched task jumps with isPunch true, matching a row tap, and a punched
 * one shows "complete" with a no-op click.
 */
@Composable
private fun HealthPlanTaskBtn(
    task: HealthPlanTaskB.TasksB,
    onDispatchJump: () -> Unit
) {
    val context = LocalContext.current
    val text: String
    var txtColor: Color
    var btnColor: Color = Color.Transparent
    var btnStroke: Color = Color.Transparent
    var onClick: () -> Unit = {}

    //确定文字样式
    if (!task.punch) {
        text = getLocalStr("task_item_view_to_complete")
        txtColor = Color.White
        btnColor = ColorPrimary
        // For an unpunched task this is the same call the row makes, since !task.punch is true.
        onClick = { dispatchHealthPlanTaskJump(context, task, onDispatchJump, true) }
    } else {
        text = getLocalStr("task_item_view_is_complete")
        txtColor = ColorPrimary
        btnStroke = ColorPrimary
    }

    Text(
        text = text,
        color = txtColor,
        fontSize = 14.sp,
        textAlign = TextAlign.Center,
        modifier = Modifier
            .width(62.dp)
            .background(btnColor, RoundedCornerShape(50))
            .border(1.dp, btnStroke, RoundedCornerShape(50))
            .setClick(onClick)
            .padding(vertical = 5.dp),
    )
}

/**
 * 健康计划任务点击跳转
 * @param isPunch 是否需要签到
 */
private fun dispatchHealthPlanTaskJump(
    context: Context,
    task: HealthPlanTaskB.TasksB,
    onDispatchJump: () -> Unit,
    isPunch: Boolean
) {
    // The punch-in is gated only by isPunch; joined and day checks do not apply to plan tasks.
    fun punchIn() {
        if (isPunch) PunchInHelper.punchIn()
    }

    if (isPunch)
        // The activity and group ids come from the plan item itself, while the task id comes from
        // its nested task.
        PunchInHelper.savePunchInData(task.activityId ?: "", task.activityGroupId ?: "", task.task?.taskId ?: "")

    // A null nested task makes the subject null, so no branch matches, yet onDispatchJump below
    // still runs.
    when (task.task?.taskType) {
        "video" -> {
            val  mediaId = task.task?.taskDetail?.media?.endpoint ?: ""
            val  taskType = task.task?.taskType ?: ""
            // After keyType, the media screen receives the item's current punch flag and a fixed
            // true, the same in all four media branches.
            UIHelper.gotoChallengeTaskMediaActivity(
                context,
                mediaId,
                taskType ,
                keyType = "mediaId",
                task.punch,
                true
            )
        }
        "audio" -> {
            val  mediaId = task.task?.taskDetail?.media?.endpoint ?: ""
            val  taskType = task.task?.taskType ?: ""
            UIHelper.gotoChallengeTaskMediaActivity(
                context,
                mediaId,
                taskType ,
                keyType = "mediaId",
                task.punch,
                true
            )        }
        "image" -> {
            val  mediaId = task.task?.taskDetail?.media?.endpoint ?: ""
            val  taskType = task.task?.taskType ?: ""
            UIHelper.gotoChallengeTaskMediaActivity(
                context,
                mediaId,
                taskType ,
                keyType = "mediaId",
                task.punch,
                true
            )
        }
        "html" -> {
            val  mediaId = task.task?.taskDetail?.media?.endpoint ?: ""
            val  taskType = task.task?.taskType ?: ""
            UIHelper.gotoChallengeTaskMediaActivity(
                context,
                mediaId,
                taskType ,
                keyType = "mediaId",
                task.punch,
                true
            )        }
        "evaluation" -> {
            // Plan evaluations open the evaluation screen without an evaluation id.
            UIHelper.gotoHealthEvaluationActivity(context)
        }
        "minBreathing" -> {
            UIHelper.gotoBreathTradingActivity(context, task.task?.taskDetail?.extend)
            punchIn()
        }
        "dailyMed" -> {
            // The nested task's extend value is compared with each audioId, and punchIn runs
            // afterwards whether or not a match opened a player.
            Constant.DAILY_MEDITATION_LIST.forEachIndexed { groupIndex, group ->
                group.second.forEachIndexed { index, meditation ->
                    if (meditation.audioId == task.task?.taskDetail?.extend) {
                        UIHelper.gotoAudioPlayerActivityByDailyMeditation(
                            context,
                            Constant.DAILY_MEDITATION_LIST[groupIndex].second,
                            index
                        )
                    }
                }
            }
            punchIn()
        }
        "thankcard" -> {
            // The thank card screen opens without the extend value that the challenge dispatcher
            // passes.
            UIHelper.gotoThankCardActivity(context)
            punchIn()
        }
        "journalemotion" -> {
            UIHelper.gotoMoodDiaryActivity(context)
            punchIn()
        }
    }

    // onDispatchJump runs after every dispatch, including unmatched or null task types.
    onDispatchJump()
}

/*
------------------ End HealthPlanTaskItem ----------------------
*/
