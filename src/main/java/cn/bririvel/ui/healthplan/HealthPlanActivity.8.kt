package cn.bririvel.ui.healthplan

import android.content.Context
import cn.bririvel.bean.ChallengeDetailB
import cn.bririvel.util.Constant
import cn.bririvel.util.UIHelper
import com.jh352160.basic.base.BaseActivity

class HealthPlanActivity : BaseActivity() {
    private var activityId: String? = ""

    /**
     * Opens the screen for one challenge task, chosen by taskType. A null or unlisted taskType
     * does nothing. Missing strings are sent as "" rather than null.
     */
    private fun dispatchChallengeTaskJump(
        context: Context,
        task: ChallengeDetailB.Task,
        detail: ChallengeDetailB,
        shouldAutoShowPunch: Boolean,
    ) {
        when (task.taskType) {
            "thankcard" -> {
                UIHelper.gotoThankCardActivity(context, task.taskDetail?.extend ?: "")
            }
            "investigation", "common", "exam" -> {
                // These task types have no screen to jump to
            }
            "html", "video", "audio", "image" -> {
                // The taskType passed here is always one of html, video, audio or image, because
                // of this branch's labels.
                UIHelper.gotoChallengeTaskMediaActivity(
                    context,
                    task.taskDetail?.media?.endpoint ?: "",
                    task.taskType ?: "",
                    joined = detail.joined
                )
            }
            "evaluation" -> {
                UIHelper.gotoHealthEvaluationActivity(context, task.taskDetail?.taskLimit?.evaluationId)
            }
            "dailyMed" -> {
                val dailyMeditationList = Constant.DAILY_MEDITATION_LIST
                // There is no break after a match: every entry whose audioId equals extend opens
                // the player once, and if none matches, nothing opens.
                dailyMeditationList.forEachIndexed { overIndex, over ->
                    over.second.forEachIndexed { innerIndex, dailyMeditationB ->
                        if (dailyMeditationB.audioId == task.taskDetail?.extend) {
                            UIHelper.gotoAudioPlayerActivityByDailyMeditation(
                                context,
                                dailyMeditationList[overIndex].second,
                                innerIndex
                            )
                        }
                    }
                }
            }
            "journalemotion" -> {
                UIHelper.gotoMoodDiaryActivity(context)
            }
            "whitenoise" -> {
                val videoUrl = task.taskDetail?.taskLimit?.wnVideoUrl ?: ""
                // Stays -1 when no white-noise entry has this video URL, and -1 is passed on as
                // is; the loop stops at the first match, so with duplicate URLs the lowest index
                // wins.
                var currentIndex = -1
                for (i in Constant.WHITE_NOISE_LIST.indices) {
                    if (Constant.WHITE_NOISE_LIST[i].videoUrl == videoUrl) {
                        currentIndex = i
                        break
                    }
                }
                UIHelper.gotoAudioPlayerByWhiteNoiseActivity(context, Constant.WHITE_NOISE_LIST, currentIndex)
            }
            "minBreathing" -> {
                UIHelper.gotoBreathTradingActivity(context, task.taskDetail?.extend)
            }
            "walk" -> {
                // The walk, drinkingWater and sleep tasks share one punch-in screen. Only the type
                // string and the third argument differ: targetStep, drinkWater or bedTime, each ""
                // when absent.
                UIHelper.gotoChallengePunchInActivity(
                    context,
                    "walk",
                    task.taskDetail?.taskLimit?.targetStep ?: "",
                    detail.activityId ?: "",
                    task.activityGroupId ?: "",
                    task.taskId ?: "",
                    task.isComplete,
                    shouldAutoShowPunch,
                    detail.joined
                )
            }
            "drinkingWater" -> {
                UIHelper.gotoChallengePunchInActivity(
                    context,
                    "drinkingWater",
                    task.taskDetail?.taskLimit?.drinkWater ?: "",
                    detail.activityId ?: "",
                    task.activityGroupId ?: "",
                    task.taskId ?: "",
                    task.isComplete,
                    shouldAutoShowPunch,
                    detail.joined
                )
            }
            "sleep" -> {
                UIHelper.gotoChallengePunchInActivity(
                    context,
                    "sleep",
                    task.taskDetail?.taskLimit?.bedTime ?: "",
                    detail.activityId ?: "",
                    task.activityGroupId ?: "",
                    task.taskId ?: "",
                    task.isComplete,
                    shouldAutoShowPunch,
                    detail.joined
                )
            }
            "snstopic" -> {
                UIHelper.gotoPublishPostActivity(
                    context,
                    topicId = task.taskDetail?.taskLimit?.topicId ?: "",
                    topicTitle = task.taskDetail?.taskLimit?.title ?: ""
                )
            }
        }
    }
}
