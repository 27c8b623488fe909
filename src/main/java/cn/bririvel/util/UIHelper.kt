/*
 * Builds explicit intents for the app's screens and starts them, so callers never write extra keys
 * by hand. Each method binds an Intent to one target activity class, copies its arguments into
 * extras under fixed string keys, and hands the intent to the given context. The receiving screens
 * read those same keys back, so a key renamed here has to be renamed on the receiving side too.
 * Most methods fire and forget. Three take a BaseActivity and a callback: they register a one-off
 * result launcher on its registry, launch the screen, and forward only an OK result.
 */
package cn.bririvel.util

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import cn.bririvel.bean.AudioPlayerB
import cn.bririvel.bean.DailyMeditationB
import cn.bririvel.bean.HealthEvaluationQuestionB
import cn.bririvel.bean.HomeBannerB
import cn.bririvel.bean.MoodB
import cn.bririvel.bean.ThankCardListB
import cn.bririvel.bean.WhiteNoiseB
import cn.bririvel.ui.activity.AboutUsActivity
import cn.bririvel.ui.activity.AudioPlayerActivity
import cn.bririvel.ui.activity.BannerDetailActivity
import cn.bririvel.ui.activity.BreathTradingActivity
import cn.bririvel.ui.activity.BreathTradingDescActivity
import cn.bririvel.ui.activity.ChallengeAddActivity
import cn.bririvel.ui.activity.ChallengeAddRewardActivity
import cn.bririvel.ui.activity.ChallengeDetailActivity
import cn.bririvel.ui.activity.ChallengeDetailDescActivity
import cn.bririvel.ui.activity.ChallengeDetailRewardActivity
import cn.bririvel.ui.activity.ChallengeExtraTaskActivity
import cn.bririvel.ui.activity.ChallengeGroupDetailActivity
import cn.bririvel.ui.activity.ChallengeListActivity
import cn.bririvel.ui.activity.ChallengePunchInActivity
import cn.bririvel.ui.activity.ChallengeRankActivity
import cn.bririvel.ui.activity.ChallengeRankGroupActivity
import cn.bririvel.ui.activity.ChallengeSignInGroupActivity
import cn.bririvel.ui.activity.ChallengeSignInPersonalActivity
import cn.bririvel.ui.activity.ChallengeTaskMediaActivity
import cn.bririvel.ui.activity.ChallengeTaskMoreActivity
import cn.bririvel.ui.activity.CheckInTaskRuleActivity
import cn.bririvel.ui.activity.CloudWalkDetailActivity
import cn.bririvel.ui.activity.CloudWalkGroupActivity
import cn.bririvel.ui.activity.CloudWalkListActivity
import cn.bririvel.ui.activity.CloudWalkMapActivity
import cn.bririvel.ui.activity.CloudWalkRankActivity
import cn.bririvel.ui.activity.CloudWalkSiteActivity
import cn.bririvel.ui.activity.CreateGroupActivity
import cn.bririvel.ui.activity.DailyMeditationActivity
import cn.bririvel.ui.activity.DiseaseBookActivity
import cn.bririvel.ui.activity.FeedBackActivity
import cn.bririvel.ui.activity.HealthColumnContentActivity
import cn.bririvel.ui.activity.HealthColumnDetailActivity
import cn.bririvel.ui.activity.HealthColumnListActivity
import cn.bririvel.ui.activity.HealthConsultationActivity
import cn.bririvel.ui.activity.HealthConsultationDescActivity
import cn.bririvel.ui.activity.HealthConsultationPhoneActivity
import cn.bririvel.ui.activity.HealthEvaluationActivity
import cn.bririvel.ui.activity.HealthEvaluationAnswerActivity
import cn.bririvel.ui.activity.HealthEvaluationCiReportActivity
import cn.bririvel.ui.activity.HealthEvaluationReportActivity
import cn.bririvel.ui.activity.HealthPlanDescActivity
import cn.bririvel.ui.activity.ImagePreviewActivity
import cn.bririvel.ui.activity.InitPasswordActivity
import cn.bririvel.ui.activity.LanguageChangeActivity
import cn.bririvel.ui.activity.LoginActivity
import cn.bririvel.ui.activity.MainActivity
import cn.bririvel.ui.activity.MessageActivity
import cn.bririvel.ui.activity.MessageNoticeActivity
import cn.bririvel.ui.activity.MoodDiaryActivity
import cn.bririvel.ui.activity.MoodDiaryRecordActivity
import cn.bririvel.ui.activity.MoodDiaryWriteActivity
import cn.bririvel.ui.activity.NoticeDetailActivity
import cn.bririvel.ui.activity.OfflineActivityCreateActivity
import cn.bririvel.ui.activity.OfflineActivityCreateDescActivity
import cn.bririvel.ui.activity.OfflineActivityDetailActivity
import cn.bririvel.ui.activity.OfflineActivityListActivity
import cn.bririvel.ui.activity.PersonalInfoEditActivity
import cn.bririvel.ui.activity.PostDetailActivity
import cn.bririvel.ui.activity.PublishPostActivity
import cn.bririvel.ui.activity.RankListActivity
import cn.bririvel.ui.activity.ScoreRecordActivity
import cn.bririvel.ui.activity.ThankCardActivity
import cn.bririvel.ui.activity.ThankCardImageActivity
import cn.bririvel.ui.activity.ThankCardRecordActivity
import cn.bririvel.ui.activity.ThankCardWriteActivity
import cn.bririvel.ui.activity.ToolDescActivity
import cn.bririvel.ui.activity.WebViewActivity
import cn.bririvel.ui.activity.WhiteNoiseListActivity
import cn.bririvel.ui.healthplan.HealthPlanActivity
import cn.bririvel.ui.topic.TopicDetailActivity
import cn.bririvel.ui.topic.TopicListActivity
import com.bririvel.videoplayer_module.ExoplayerActivity
import com.jh352160.basic.base.BaseActivity
import java.io.Serializable
import java.util.UUID

/**
 * Holds no fields, so no method depends on another having run first. No method adds
 * FLAG_ACTIVITY_NEW_TASK, so the context passed in is expected to be an Activity; Android rejects
 * such starts from a non-Activity context on most versions.
 */
object UIHelper {

    /**
     * A plain start with default flags: the caller's activity stays beneath the new screen on the
     * back stack unless the caller finishes itself.
     */
    fun gotoLoginActivity(context: Context) {
        context.startActivity(Intent(context, LoginActivity::class.java))
    }

    fun gotoInitPasswordActivity(context: Context) {
        context.startActivity(Intent(context, InitPasswordActivity::class.java))
    }

    /**
     * No flags are set, so an existing MainActivity lower in the stack is not brought forward; a
     * new instance is pushed on top unless its declared launch mode says otherwise.
     */
    fun gotoMainActivity(context: Context) {
        context.startActivity(Intent(context, MainActivity::class.java))
    }

    /**
     * type defaults to null, and putExtra with a null String still records the key, so
     * getStringExtra("type") returns null whether the argument was omitted or passed as null.
     */
    fun gotoBreathTradingActivity(context: Context, type: String? = null) {
        context.startActivity(Intent(context, BreathTradingActivity::class.java).apply {
            putExtra("type", type)
        })
    }

    fun gotoMessageActivity(context: Context) {
        context.startActivity(Intent(context, MessageActivity::class.java))
    }

    /**
     * All four extras are written even when null, so the receiver cannot tell an omitted argument
     * from an explicit null; e.g. calling with only topicId = "7" leaves postId, imageKey and
     * topicTitle present under their keys but null.
     */
    fun gotoPublishPostActivity(
        context: Context,
        postId: String? = null,
        imageKey: String? = null,
        topicId: String? = null,
        topicTitle: String? = null
    ) {
        context.startActivity(Intent(context, PublishPostActivity::class.java).apply {
            putExtra("postId", postId)
            putExtra("imageKey", imageKey)
            putExtra("topicId", topicId)
            putExtra("topicTitle", topicTitle)
        })
    }

    fun gotoPostDetailActivity(context: Context, postId: String) {
        context.startActivity(Intent(context, PostDetailActivity::class.java).apply {
            putExtra("postId", postId)
        })
    }

    /**
     * Both parameters are non-null, so the web view screen always finds a url and a title.
     */
    fun gotoWebViewActivity(context: Context, url: String, title: String) {
        context.startActivity(Intent(context, WebViewActivity::class.java).apply {
            putExtra("url", url)
            putExtra("title", title)
        })
    }

    /**
     * ArrayList<String> has no dedicated putExtra overload and resolves to the Serializable one.
     * index is the position in images to open first and defaults to 0, the first image.
     */
    fun gotoImagePreviewActivity(
        context: Context,
        images: ArrayList<String>,
        index: Int = 0
    ) {
        context.startActivity(Intent(context, ImagePreviewActivity::class.java).apply {
            putExtra("images", images)
            putExtra("index", index)
        })
    }

    /**
     * videoUrl is typed Any? so one parameter can carry either a text URL or a Uri; the when below
     * routes it by runtime type.
     */
    fun gotoVideoFullScreenActivity(
        context: Context,
        videoUrl: Any? = null,
        videoKey: String? = null,
        mediaId: Boolean = false
    ) {
        context.startActivity(Intent(context, ExoplayerActivity::class.java).apply {
            // A String lands under "videoUrl" and a Uri, which is Parcelable, under "videoUri".
            // Any other type, or null, adds neither key, so the player then gets only videoKey and
            // mediaId.
            when (videoUrl) {
                is String -> {
                    putExtra("videoUrl", videoUrl)
                }

                is Uri -> {
                    putExtra("videoUri", videoUrl)
                }
            }
            // These two are written on every call; mediaId is a primitive boolean that defaults to
            // false.
            putExtra("videoKey", videoKey)
            putExtra("mediaId", mediaId)
        })
    }

    fun gotoTopicListActivity(context: Context) {
        context.startActivity(Intent(context, TopicListActivity::class.java))
    }

    fun gotoTopicDetailActivity(context: Context, topicId: String) {
        context.startActivity(Intent(context, TopicDetailActivity::class.java).apply {
            putExtra("topicId", topicId)
        })
    }

    /**
     * RankType is an enum, and enums are Serializable, so it takes the Serializable overload and
     * has to be read back with getSerializableExtra and a cast. Omitting it sends DAY.
     */
    fun gotoRankListActivity(context: Context, type: RankListActivity.RankType = RankListActivity.RankType.DAY) {
        context.startActivity(Intent(context, RankListActivity::class.java).apply {
            putExtra("type", type)
        })
    }

    fun gotoBreathTradingDescActivity(context: Context) {
        context.startActivity(Intent(context, BreathTradingDescActivity::class.java))
    }

    fun gotoDailyMeditationActivity(context: Context) {
        context.startActivity(Intent(context, DailyMeditationActivity::class.java))
    }

    /**
     * Converts meditation beans into the player's AudioPlayerB shape, so one player screen can
     * take lists from either source; the audioType extra tells it which source this list came
     * from.
     */
    fun gotoAudioPlayerActivityByDailyMeditation(
        context: Context,
        audioList: ArrayList<DailyMeditationB>,
        index: Int
    ) {
        context.startActivity(Intent(context, AudioPlayerActivity::class.java).apply {
            // map returns a List, which the compiler does not treat as Serializable, so the cast
            // is needed to pick the Serializable overload. It succeeds at runtime because map
            // builds an ArrayList, and the AudioPlayerB elements are written out along with the
            // list.
            putExtra("audioList", audioList.map {
                // The bean's listCoverUrl is the field chosen as the player's cover; title,
                // audioUrl and audioId are copied across without defaults.
                AudioPlayerB(
                    title = it.title,
                    coverUrl = it.listCoverUrl,
                    audioUrl = it.audioUrl,
                    audioId = it.audioId
                )
            } as Serializable)
            putExtra("audioType", AudioPlayerActivity.AudioType.DAILY_MEDITATION)
            // index is the starting position within the converted list; e.g. 2 with five entries
            // starts on the third, since map keeps the original order.
            putExtra("index", index)
        })
    }

    /**
     * Same conversion and extras as the meditation launcher, except for the field mapping and an
     * audioType of WHITE_NOISE.
     */
    fun gotoAudioPlayerByWhiteNoiseActivity(
        context: Context,
        audioList: ArrayList<WhiteNoiseB>,
        index: Int
    ) {
        context.startActivity(Intent(context, AudioPlayerActivity::class.java).apply {
            putExtra("audioList", audioList.map {
                // The nullable name, audioUrl and id fall back to empty strings, so AudioPlayerB
                // always gets non-null text; e.g. a bean whose id is null yields audioId "". No
                // cover field is read: the cover URL is built from videoUrl with a fixed snapshot
                // query string appended.
                AudioPlayerB(
                    title = it.name ?: "",
                    coverUrl = "${it.videoUrl}?x-oss-process=video/snapshot,t_0",
                    audioUrl = it.audioUrl ?: "",
                    audioId = it.id ?: ""
                )
            } as Serializable)
            putExtra("audioType", AudioPlayerActivity.AudioType.WHITE_NOISE)
            putExtra("index", index)
        })
    }

    /**
     * Kotlin's Pair is Serializable, so the whole ArrayList of pairs passes through the
     * Serializable overload, and each pair's first and second values arrive in their original
     * order.
     */
    fun gotoToolDescActivity(context: Context, descList: ArrayList<Pair<String, String>>) {
        context.startActivity(Intent(context, ToolDescActivity::class.java).apply {
            putExtra("descList", descList)
        })
    }

    fun gotoWhiteNoiseListActivity(context: Context) {
        context.startActivity(Intent(context, WhiteNoiseListActivity::class.java))
    }

    /**
     * evaluationId is optional and is stored as null when absent.
     */
    fun gotoHealthEvaluationActivity(context: Context, evaluationId: String? = null) {
        context.startActivity(Intent(context, HealthEvaluationActivity::class.java).apply {
            putExtra("evaluationId", evaluationId)
        })
    }

    /**
     * All three arguments are non-null. The question list travels as one Serializable ArrayList,
     * so it arrives as a deserialized copy rather than the caller's instance.
     */
    fun gotoHealthEvaluationAnswerActivity(
        context: Context,
        questionList: ArrayList<HealthEvaluationQuestionB.Question>,
        title: String,
        evaluationId: String
    ) {
        context.startActivity(Intent(context, HealthEvaluationAnswerActivity::class.java).apply {
            putExtra("questionList", questionList)
            putExtra("title", title)
            putExtra("evaluationId", evaluationId)
        })
    }

    /**
     * Chooses the target screen by an exact string comparison with one fixed evaluation id. A
     * match opens HealthEvaluationCiReportActivity; every other value, including an empty string,
     * opens HealthEvaluationReportActivity.
     */
    fun gotoHealthEvaluationReportActivity(
        context: Context,
        evaluationId: String,
        reportId: String
    ) {
        context.startActivity(
            if (evaluationId == "372894110599359") {
                Intent(context, HealthEvaluationCiReportActivity::class.java)
            } else {
                Intent(context, HealthEvaluationReportActivity::class.java)
            }.apply {
                putExtra("evaluationId", evaluationId)
                putExtra("reportId", reportId)
            }
        )
    }

    fun gotoMoodDiaryActivity(context: Context) {
        context.startActivity(Intent(context, MoodDiaryActivity::class.java))
    }

    /**
     * The whole MoodB bean is handed over under the key "moodPair", not separate fields.
     */
    fun gotoMoodDiaryWriteActivity(context: Context, moodPair: MoodB) {
        context.startActivity(Intent(context, MoodDiaryWriteActivity::class.java).apply {
            putExtra("moodPair", moodPair)
        })
    }

    fun gotoMoodDiaryRecordActivity(context: Context) {
        context.startActivity(Intent(context, MoodDiaryRecordActivity::class.java))
    }

    /**
     * thankCardId is optional; when it is omitted, the key is still written with a null value.
     */
    fun gotoThankCardActivity(context: Context, thankCardId: String? = null) {
        context.startActivity(Intent(context, ThankCardActivity::class.java).apply {
            putExtra("thankCardId", thankCardId)
        })
    }

    /**
     * The write screen takes the full card bean plus the background index chosen by the caller.
     */
    fun gotoThankCardWriteActivity(context: Context, cardInfo: ThankCardListB, bgIndex: Int) {
        context.startActivity(Intent(context, ThankCardWriteActivity::class.java).apply {
            putExtra("cardInfo", cardInfo)
            putExtra("bgIndex", bgIndex)
        })
    }

    /**
     * Carries everything the image screen needs in one intent: the card bean, the background index
     * and four strings, all non-null, so the receiver finds all six keys on every call.
     */
    fun gotoThankCardImageActivity(
        context: Context,
        cardInfo: ThankCardListB,
        bgIndex: Int,
        tagStr: String,
        imageUrl: String,
        name: String,
        remark: String
    ) {
        context.startActivity(Intent(context, ThankCardImageActivity::class.java).apply {
            putExtra("cardInfo", cardInfo)
            putExtra("bgIndex", bgIndex)
            putExtra("tagStr", tagStr)
            putExtra("imageUrl", imageUrl)
            putExtra("name", name)
            putExtra("remark", remark)
        })
    }

    fun gotoChallengeListActivity(context: Context) {
        context.startActivity(Intent(context, ChallengeListActivity::class.java))
    }

    fun gotoThankCardRecordActivity(context: Context) {
        context.startActivity(Intent(context, ThankCardRecordActivity::class.java))
    }

    /**
     * challengeType is an enum and goes through the Serializable overload. activityId is optional
     * and is written as null when omitted.
     */
    fun gotoChallengeAddActivity(
        context: Context,
        challengeType: ChallengeAddActivity.ChallengeType,
        activityId: String? = null,
    ) {
        context.startActivity(Intent(context, ChallengeAddActivity::class.java).apply {
            putExtra("challengeType", challengeType)
            putExtra("activityId", activityId)
        })
    }

    /**
     * Takes a BaseActivity rather than any Context because the result comes back through that
     * activity's activityResultRegistry. Registering on the registry directly, rather than through
     * registerForActivityResult, can be done after the activity has started, but nothing
     * unregisters the entry automatically, hence the explicit unregister in the callback.
     */
    fun gotoChallengeAddRewardActivity(
        context: BaseActivity,
        originReward: Pair<String, String>?,
        onResult: (result: ActivityResult) -> Unit,
    ) {
        // Each call registers under a fresh random key, so two launches in a row never collide in
        // the registry. The key is not kept anywhere; the entry is unregistered through its
        // launcher once the result arrives.
        val key = UUID.randomUUID().toString()
        // lateinit lets the callback refer to the launcher it belongs to, even though register
        // returns that launcher only after the callback has been built.
        lateinit var launcher: ActivityResultLauncher<Intent>
        launcher = context.activityResultRegistry.register(
            key,
            ActivityResultContracts.StartActivityForResult()
        ) { result ->
            launcher.unregister()
            // Unregister runs first on every result, so a cancelled screen also frees the entry.
            // The caller's onResult sees only RESULT_OK, never RESULT_CANCELED.
            if (result.resultCode == Activity.RESULT_OK) {
                onResult(result)
            }
        }
        // originReward may be null and is then stored as null; a non-null Pair takes the
        // Serializable overload.
        launcher.launch(
            Intent(context, ChallengeAddRewardActivity::class.java).apply {
                putExtra("originReward", originReward)
            }
        )
    }

    /**
     * From here on, challenge, cloud-walk, offline and health-plan screens all receive their id
     * under the same key, "activityId".
     */
    fun gotoChallengeDetailActivity(context: Context, activityId: String) {
        context.startActivity(Intent(context, ChallengeDetailActivity::class.java).apply {
            putExtra("activityId", activityId)
        })
    }

    fun gotoChallengeDetailDescActivity(context: Context, descUrl: String) {
        context.startActivity(Intent(context, ChallengeDetailDescActivity::class.java).apply {
            putExtra("descUrl", descUrl)
        })
    }

    fun gotoChallengeTaskMoreActivity(context: Context, activityId: String) {
        context.startActivity(Intent(context, ChallengeTaskMoreActivity::class.java).apply {
            putExtra("activityId", activityId)
        })
    }

    fun gotoChallengeExtraTaskActivity(context: Context, activityId: String) {
        context.startActivity(Intent(context, ChallengeExtraTaskActivity::class.java).apply {
            putExtra("activityId", activityId)
        })
    }

    fun gotoChallengeDetailRewardActivity(context: Context, activityId: String) {
        context.startActivity(Intent(context, ChallengeDetailRewardActivity::class.java).apply {
            putExtra("activityId", activityId)
        })
    }

    /**
     * Every extra is written, including defaults: keyType "fileKey", isComplete and joined false,
     * and from "". The receiver therefore always finds all six keys.
     */
    fun gotoChallengeTaskMediaActivity(
        context: Context,
        mediaKey: String,
        mediaType: String,
        keyType: String = "fileKey",
        isComplete: Boolean = false,
        joined: Boolean = false,
        from: String = "",
    ) {
        context.startActivity(Intent(context, ChallengeTaskMediaActivity::class.java).apply {
            putExtra("mediaKey", mediaKey)
            putExtra("mediaType", mediaType)
            putExtra("keyType", keyType)
            putExtra("isComplete", isComplete)
            putExtra("joined", joined)
            putExtra("from", from)
        })
    }

    /**
     * isComplete is Boolean?, so it goes through the Serializable overload as a boxed value or
     * null. isPunchIn and joined use the primitive boolean overload.
     */
    fun gotoChallengePunchInActivity(
        context: Context,
        taskType: String,
        target: String,
        activityId: String,
        activityGroupId: String,
        taskId: String,
        isComplete: Boolean?,
        isPunchIn: Boolean,
        joined: Boolean = false,
    ) {
        context.startActivity(Intent(context, ChallengePunchInActivity::class.java).apply {
            putExtra("taskType", taskType)
            putExtra("target", target)
            putExtra("activityId", activityId)
            putExtra("activityGroupId", activityGroupId)
            putExtra("taskId", taskId)
            putExtra("isComplete", isComplete)
            putExtra("isPunchIn", isPunchIn)
            putExtra("joined", joined)
        })
    }

    fun gotoChallengeSignInPersonalActivity(context: Context, activityId: String) {
        context.startActivity(Intent(context, ChallengeSignInPersonalActivity::class.java).apply {
            putExtra("activityId", activityId)
        })
    }

    fun gotoChallengeSignInGroupActivity(context: Context, activityId: String) {
        context.startActivity(Intent(context, ChallengeSignInGroupActivity::class.java).apply {
            putExtra("activityId", activityId)
        })
    }

    fun gotoChallengeRankActivity(context: Context, activityId: String) {
        context.startActivity(Intent(context, ChallengeRankActivity::class.java).apply {
            putExtra("activityId", activityId)
        })
    }

    /**
     * Both ids are required here, unlike in gotoCreateGroupActivity, where teamId may be null.
     */
    fun gotoChallengeGroupDetailActivity(context: Context, activityId: String, teamId: String) {
        context.startActivity(Intent(context, ChallengeGroupDetailActivity::class.java).apply {
            putExtra("activityId", activityId)
            putExtra("teamId", teamId)
        })
    }

    /**
     * teamId defaults to null and is still written, so the receiver reads null when no team was
     * given.
     */
    fun gotoCreateGroupActivity(context: Context, activityId: String, teamId: String? = null) {
        context.startActivity(Intent(context, CreateGroupActivity::class.java).apply {
            putExtra("activityId", activityId)
            putExtra("teamId", teamId)
        })
    }

    /**
     * type is an enum passed as Serializable. teamId sits before it with a default, so callers
     * that skip teamId must name type.
     */
    fun gotoChallengeRankGroupActivity(
        context: Context,
        activityId: String,
        teamId: String? = null,
        type: ChallengeRankGroupActivity.Type,
    ) {
        context.startActivity(Intent(context, ChallengeRankGroupActivity::class.java).apply {
            putExtra("activityId", activityId)
            putExtra("teamId", teamId)
            putExtra("type", type)
        })
    }

    fun gotoCloudWalkListActivity(context: Context) {
        context.startActivity(Intent(context, CloudWalkListActivity::class.java))
    }

    fun gotoCloudWalkDetailActivity(context: Context, activityId: String) {
        context.startActivity(Intent(context, CloudWalkDetailActivity::class.java).apply {
            putExtra("activityId", activityId)
        })
    }

    fun gotoCloudWalkMapActivity(context: Context, activityId: String) {
        context.startActivity(Intent(context, CloudWalkMapActivity::class.java).apply {
            putExtra("activityId", activityId)
        })
    }

    fun gotoCloudWalkSiteActivity(context: Context, activityId: String) {
        context.startActivity(Intent(context, CloudWalkSiteActivity::class.java).apply {
            putExtra("activityId", activityId)
        })
    }

    /**
     * Here type is a plain String, not an enum, and all three ids are required.
     */
    fun gotoCloudWalkGroupActivity(context: Context, activityId: String, teamId: String, type: String) {
        context.startActivity(Intent(context, CloudWalkGroupActivity::class.java).apply {
            putExtra("activityId", activityId)
            putExtra("teamId", teamId)
            putExtra("type", type)
        })
    }

    fun gotoCloudWalkRankActivity(context: Context, activityId: String) {
        context.startActivity(Intent(context, CloudWalkRankActivity::class.java).apply {
            putExtra("activityId", activityId)
        })
    }

    fun gotoOfflineActivityListActivity(context: Context) {
        context.startActivity(Intent(context, OfflineActivityListActivity::class.java))
    }

    fun gotoOfflineActivityCreateActivity(context: Context) {
        context.startActivity(Intent(context, OfflineActivityCreateActivity::class.java))
    }

    /**
     * Uses the same one-off registry pattern as gotoChallengeAddRewardActivity: a fresh random
     * key, a callback that unregisters itself, and onResult only on RESULT_OK.
     */
    fun gotoOfflineActivityCreateDescActivity(
        context: BaseActivity,
        desc: String,
        onResult: (result: ActivityResult) -> Unit,
    ) {
        val key = UUID.randomUUID().toString()
        lateinit var launcher: ActivityResultLauncher<Intent>
        launcher = context.activityResultRegistry.register(
            key,
            ActivityResultContracts.StartActivityForResult()
        ) { result ->
            launcher.unregister()
            if (result.resultCode == Activity.RESULT_OK) {
                onResult(result)
            }
        }
        launcher.launch(
            Intent(context, OfflineActivityCreateDescActivity::class.java).apply {
                // desc is sent exactly as given; an empty string arrives as an empty string rather
                // than being left out.
                putExtra("desc", desc)
            }
        )
    }

    fun gotoOfflineActivityDetailActivity(context: Context, activityId: String) {
        context.startActivity(Intent(context, OfflineActivityDetailActivity::class.java).apply {
            putExtra("activityId", activityId)
        })
    }

    fun gotoHealthColumnListActivity(context: Context) {
        context.startActivity(Intent(context, HealthColumnListActivity::class.java))
    }

    /**
     * Both ids are non-null and are written under their own names.
     */
    fun gotoHealthColumnDetailActivity(
        context: Context,
        categoryId: String,
        courseId: String
    ) {
        context.startActivity(Intent(context, HealthColumnDetailActivity::class.java).apply {
            putExtra("categoryId", categoryId)
            putExtra("courseId", courseId)
        })
    }

    /**
     * Takes the same two ids as the detail launcher plus taskId, all non-null.
     */
    fun gotoHealthColumnContentActivity(
        context: Context,
        categoryId: String,
        courseId: String,
        taskId: String,
    ) {
        context.startActivity(Intent(context, HealthColumnContentActivity::class.java).apply {
            putExtra("categoryId", categoryId)
            putExtra("courseId", courseId)
            putExtra("taskId", taskId)
        })
    }

    fun gotoHealthConsultationActivity(context: Context) {
        context.startActivity(Intent(context, HealthConsultationActivity::class.java))
    }

    fun gotoHealthConsultationDescActivity(context: Context) {
        context.startActivity(Intent(context, HealthConsultationDescActivity::class.java))
    }

    /**
     * Same registry pattern as the other result launchers; only an OK result reaches onResult, and
     * the entry is unregistered either way.
     */
    fun gotoHealthConsultationPhoneActivity(
        context: BaseActivity,
        phone: String,
        onResult: (result: ActivityResult) -> Unit,
    ) {
        val key = UUID.randomUUID().toString()
        lateinit var launcher: ActivityResultLauncher<Intent>
        launcher = context.activityResultRegistry.register(
            key,
            ActivityResultContracts.StartActivityForResult()
        ) { result ->
            launcher.unregister()
            if (result.resultCode == Activity.RESULT_OK) {
                onResult(result)
            }
        }
        launcher.launch(
            Intent(context, HealthConsultationPhoneActivity::class.java).apply {
                // phone is passed as given under the key "phone".
                putExtra("phone", phone)
            }
        )
    }

    fun gotoHealthPlanActivity(context: Context, activityId: String) {
        context.startActivity(Intent(context, HealthPlanActivity::class.java).apply {
            putExtra("activityId", activityId)
        })
    }

    /**
     * Both strings are required; type is free text here, not an enum.
     */
    fun gotoHealthPlanDescActivity(context: Context, fileKey: String, type: String) {
        context.startActivity(Intent(context, HealthPlanDescActivity::class.java).apply {
            putExtra("fileKey", fileKey)
            putExtra("type", type)
        })
    }

    fun gotoMessageNoticeActivity(context: Context) {
        context.startActivity(Intent(context, MessageNoticeActivity::class.java))
    }

    fun gotoFeedBackActivity(context: Context) {
        context.startActivity(Intent(context, FeedBackActivity::class.java))
    }

    fun gotoAboutUsActivity(context: Context) {
        context.startActivity(Intent(context, AboutUsActivity::class.java))
    }

    fun gotoPersonalInfoEditActivity(context: Context) {
        context.startActivity(Intent(context, PersonalInfoEditActivity::class.java))
    }

    fun gotoLanguageChangeActivity(context: Context) {
        context.startActivity(Intent(context, LanguageChangeActivity::class.java))
    }

    /**
     * The single string goes under the key "str".
     */
    fun gotoCheckInTaskRuleActivity(context: Context, str: String) {
        context.startActivity(Intent(context, CheckInTaskRuleActivity::class.java).apply {
            putExtra("str", str)
        })
    }

    fun gotoDiseaseBookActivity(context: Context) {
        context.startActivity(Intent(context, DiseaseBookActivity::class.java))
    }

    /**
     * mediaId here is a String, whereas gotoVideoFullScreenActivity writes a boolean under the
     * same key name, so each screen has to read it with the type its own launcher wrote.
     */
    fun gotoNoticeDetailActivity(
        context: Context,
        mediaId: String,
        mediaType: String
    ) {
        context.startActivity(Intent(context, NoticeDetailActivity::class.java).apply {
            putExtra("mediaId", mediaId)
            putExtra("mediaType", mediaType)
        })

    }

    /**
     * The whole HomeBannerB bean is passed under "bannerB" rather than separate fields.
     */
    fun gotoBannerDetailActivity(
        context: Context,
        bannerB: HomeBannerB
    ) {
        context.startActivity(Intent(context, BannerDetailActivity::class.java).apply {
            putExtra("bannerB", bannerB)
        })

    }

    /**
     * No extras are written.
     */
    fun gotoScoreRecordActivity(
        context: Context,
    ) {
        context.startActivity(Intent(context, ScoreRecordActivity::class.java))
    }
}
