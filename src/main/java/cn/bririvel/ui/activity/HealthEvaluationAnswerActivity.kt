/*
 * Runs a health evaluation questionnaire one question at a time and submits the chosen answers.
 * The question list arrives through the intent, and answerList holds one answer id slot per
 * question, aligned by index with questionList. currentQuestionIndex is Compose state, so changing
 * it redraws the page for the new question. Each question is drawn either as a text page or as a
 * full-screen image or video with a tap-to-open answer overlay, and choosing an answer records it
 * and, after a short pause, moves forward. On the answered last question a submit button posts
 * every pair, then opens the report screen, notifies listeners and closes; one shared ExoPlayer
 * follows the activity lifecycle.
 */
package cn.bririvel.ui.activity

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.ViewGroup
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import cn.bririvel.R
import cn.bririvel.bean.HealthEvaluationQuestionB
import cn.bririvel.network.ApiService
import cn.bririvel.theme.ColorPrimary
import cn.bririvel.theme.TextBlack
import cn.bririvel.ui.weight.TitleBar
import cn.bririvel.util.GlobalEventHelper
import cn.bririvel.util.PunchInHelper
import cn.bririvel.util.UIHelper
import coil.compose.AsyncImage
import com.google.accompanist.systemuicontroller.rememberSystemUiController
import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout
import com.google.android.exoplayer2.ui.StyledPlayerView
import com.jh352160.basic.base.BaseActivity
import com.jh352160.basic.ktx.getLocalStr
import com.jh352160.basic.ktx.setClick
import com.jh352160.basic.ktx.toRequestBody
import com.jh352160.basic.network.RetrofitHelper
import com.jh352160.basic.view.BasicImage
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class HealthEvaluationAnswerActivity : BaseActivity() {

    /**
     * Holds the coroutine started by the last accepted selectAnswer call; while it is still
     * active, further selections are ignored.
     */
    private var selectAnswerJob: Job? = null

    /**
     * Taken from the intent and empty when the extra is missing; it is sent with the submission
     * and passed to the report screen and to the event listeners.
     */
    private var evaluationId = ""
    private var title = ""
    /**
     * Filled once in beforeViewAttach and not changed afterwards, so its indices stay aligned with
     * answerList and currentQuestionIndex.
     */
    private val questionList = ArrayList<HealthEvaluationQuestionB.Question>()

    /**
     * Zero-based index of the question on screen; the composables below read it, so writing it
     * recomposes the page. It stays between 0 and questionList.size - 1.
     */
    private val currentQuestionIndex = mutableStateOf(0)

    /**
     * Each slot holds the chosen answerId for that question, or null while unanswered; as a
     * snapshot state list, setting a slot redraws the highlighted choice.
     */
    private val answerList = mutableStateListOf<String?>() // 答案列表

    override fun beforeViewAttach(savedInstanceState: Bundle?) {
        evaluationId = intent.getStringExtra("evaluationId") ?: ""
        title = intent.getStringExtra("title") ?: ""
        // The intent must carry questionList as a serializable list of questions, or the non-null
        // assertion throws. The list also needs at least one entry, because Layout reads the
        // question at the current index right away.
        questionList.addAll(intent.getSerializableExtra("questionList")!! as ArrayList<HealthEvaluationQuestionB.Question>)

        // One null per question gives answerList the same size as questionList before any index is
        // read.
        questionList.forEach { _ ->
            answerList.add(null)
        }
    }

    @Composable
    override fun Layout() {
        val systemUiController = rememberSystemUiController()
        // This runs on every recomposition of Layout, not only once.
        systemUiController.setSystemBarsColor(Color.White, darkIcons = true)

        Column(
            modifier = Modifier
                .fillMaxSize()
                .background(Color.White)
        ) {
            TitleBar(title = title)

            Box(modifier = Modifier.fillMaxSize()) {
                // The page is chosen per question: an endpoint equal to "string" is checked first
                // and forces the text page, then the material type picks image or video. A null
                // material or any other type falls back to the text page; endpoint "string" with
                // type "video" still shows text.
                val question = questionList[currentQuestionIndex.value]
                if (question.material?.endpoint == "string") {
                    TextQuestionContent()
                } else if (question.material?.type == "image") {
                    MediaQuestionContent(false)
                } else if (question.material?.type == "video") {
                    MediaQuestionContent(true)
                } else {
                    TextQuestionContent()
                }
            }
        }
    }

    @Composable
    private fun TextQuestionContent() {
        // The weighted inner column scrolls the question and answers, while the bottom column with
        // the previous link and submit button stays fixed below it.
        Column(modifier = Modifier.fillMaxSize().padding(16.dp)) {
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .weight(1f)
                    .verticalScroll(
                        rememberScrollState()
                    )
            ) {
                QuestionContent()

                Spacer(modifier = Modifier.height(40.dp))

                val answers = questionList[currentQuestionIndex.value].answers

                answers.forEach { answer ->
                    TextAnswerItem(answer)
                }
            }

            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = 20.dp)
            ) {
                // The previous link is hidden on the first question, so this page never asks to go
                // below index zero.
                if (currentQuestionIndex.value != 0) {
                    Text(
                        text = getLocalStr("health_evaluation_answer_activity_pre"),
                        modifier = Modifier
                            .align(Alignment.CenterHorizontally)
                            .padding(bottom = 20.dp)
                            .setClick {
                                switchToPreQuestion()
                            },
                        color = ColorPrimary,
                        fontSize = 12.sp
                    )
                }
                // Submit appears only on the last question and only once it is answered. Questions
                // are left forward only through selectAnswer, so every earlier slot is filled by
                // then.
                if (currentQuestionIndex.value == questionList.size - 1) {
                    if (answerList[currentQuestionIndex.value] != null) {
                        SubmitBtn()
                    }
                }
            }
        }
    }

    @Composable
    fun TextAnswerItem(answer: HealthEvaluationQuestionB.Question.Answer) {
        // A choice is highlighted when the stored answer id for the current question equals this
        // answer's id.
        val isSelected = answerList[currentQuestionIndex.value] == answer.answerId
        Box(modifier = Modifier
            .fillMaxWidth()
            .padding(top = 20.dp)
            .background(
                if (isSelected) {
                    ColorPrimary.copy(alpha = 0.1f)
                } else {
                    Color(0xFFF7F7F7)
                }, shape = RoundedCornerShape(50)
            )
            .border(
                1.dp, if (isSelected) {
                    ColorPrimary
                } else {
                    Color.Transparent
                }, RoundedCornerShape(50)
            )
            .setClick {
                // selectAnswer is a suspend function, so it is launched in mainScope; it returns
                // at once after starting its own job.
                mainScope.launch {
                    selectAnswer(answer)
                }
            }
            .padding(horizontal = 16.dp, vertical = 12.dp)
        ) {

            Text(
                text = answer.title ?: "",
                modifier = Modifier.align(Alignment.Center),
                color = if (isSelected) {
                    ColorPrimary
                } else {
                    TextBlack
                }, fontSize = 14.sp, textAlign = TextAlign.Center
            )
        }
    }

    @Composable
    private fun BoxScope.MediaQuestionContent(isVideo: Boolean) {
        // remember has no key, so showQuestion survives question changes while this layout stays
        // composed; switchToPreQuestion and switchToNextQuestion reset it to false when given it.
        val showQuestion = remember {
            mutableStateOf(false)
        }

        val question = questionList[currentQuestionIndex.value]

        // A tap anywhere on the media toggles the answer overlay, pausing the player when it opens
        // and playing it when it closes. This happens for image questions too, and the first read
        // of player creates it.
        Box(modifier = Modifier
            .fillMaxSize()
            .setClick {
                showQuestion.value = !showQuestion.value
                if (showQuestion.value) {
                    player.pause()
                } else {
                    player.play()
                }
            }
        ) {
            if (isVideo) {
                // Video questions play material.url, while image questions load material.endpoint;
                // a missing value becomes an empty string.
                VideoPlayerView(question.material?.url ?: "", showQuestion)
            } else {
                AsyncImage(
                    question.material?.endpoint ?: "",
                    contentDescription = null,
                    modifier = Modifier.fillMaxSize(),
                    contentScale = ContentScale.Crop
                )
            }
        }

        // Drawn after the media box in the same BoxScope, so the overlay sits on top and takes the
        // taps while shown.
        MediaAnswerLayout(showQuestion)

    }

    @Composable
    private fun MediaAnswerLayout(showQuestion: MutableState<Boolean>) {
        // Nothing is drawn while the overlay is closed, leaving the media fully visible and
        // tappable.
        if (showQuestion.value) {
            val index = currentQuestionIndex.value
            val question = questionList[index]
            Box(modifier = Modifier
                .fillMaxSize()
                .background(Color.Black.copy(0.4f))
                .padding(start = 16.dp, end = 16.dp, bottom = 16.dp), contentAlignment = Alignment.BottomCenter) {

                // The 64 dp bottom padding leaves room under the question card for the 48 dp
                // submit button, which is aligned to the bottom of the same box.
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(bottom = 64.dp)
                ) {
                    BasicImage(
                        painterResource(R.drawable.ic_community_video_tag), modifier = Modifier
                            .align(Alignment.CenterHorizontally)
                            .padding(bottom = 24.dp)
                            .size(44.dp)
                            .setClick {
                                // The icon closes the overlay and resumes playback only if the
                                // player is not already playing.
                                showQuestion.value = false
                                if (!player.isPlaying) {
                                    player.play()
                                }
                            }
                    )

                    Column(
                        modifier = Modifier
                            .fillMaxWidth()
                            .background(Color.Black.copy(0.5f), RoundedCornerShape(16.dp))
                            .padding(horizontal = 24.dp, vertical = 16.dp)
                    ) {
                        QuestionContent(true)

                        Spacer(modifier = Modifier.height(10.dp))

                        question.answers.forEach { answer ->
                            MediaAnswerItem(answer, showQuestion)
                        }

                        if (index != 0) {
                            Text(
                                text = getLocalStr("health_evaluation_answer_activity_pre"),
                                modifier = Modifier
                                    .align(Alignment.CenterHorizontally)
                                    .padding(top = 16.dp)
                                    .setClick {
                                        // Passing showQuestion makes the previous question open
                                        // with its overlay closed.
                                        switchToPreQuestion(showQuestion)
                                    },
                                color = ColorPrimary,
                                fontSize = 12.sp
                            )
                        }
                    }
                }

                // Same rule as the text page: submit shows only on the answered last question.
                if (index == questionList.size - 1) {
                    if (answerList[index] != null) {
                        SubmitBtn()
                    }
                }
            }
        }
    }

    @SuppressLint("UnstableApi")
    @Composable
    fun VideoPlayerView(url: Any, showQuestion: MutableState<Boolean>) {
        // remember keeps one listener object for the life of this composable, so the instance
        // added to the player is the same one removed on dispose.
        val listener = remember {
            object : Player.Listener {
                override fun onPlaybackStateChanged(playbackState: Int) {
                    when (playbackState) {
                        // When a video finishes, playback is stopped and the answer overlay opens
                        // without a tap.
                        Player.STATE_ENDED -> {
                            player.stop()
                            showQuestion.value = true
                        }
                    }
                }
            }
        }
        // The Unit key sets the effect up once; onDispose detaches the listener when the video
        // view leaves the composition, for example when the next question is an image or text
        // question.
        DisposableEffect(Unit) {
            onDispose { player.removeListener(listener) }
        }
        // The factory runs once per AndroidView, so the listener is attached once and removed
        // when the view leaves the composition. The update block sets the media item, prepares
        // and plays each time it runs.
        AndroidView(
            factory = { context ->
                val playerView = StyledPlayerView(context)
                playerView.layoutParams = ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT
                )
                playerView.useController = false
                playerView.player = player
                player.videoScalingMode = C.VIDEO_SCALING_MODE_SCALE_TO_FIT_WITH_CROPPING // 完全填充

                playerView.resizeMode = AspectRatioFrameLayout.RESIZE_MODE_ZOOM
                player.addListener(listener)

                playerView
            },
            update = { playerView ->
                val mediaItem = MediaItem.fromUri(
                    url.toString()
                )
                playerView.player?.setMediaItem(mediaItem)
                playerView.player?.prepare()
                playerView.player?.play()
            }
        )
    }

    @Composable
    fun MediaAnswerItem(
        answer: HealthEvaluationQuestionB.Question.Answer,
        showQuestion: MutableState<Boolean>
    ) {
        // Same selection rule as TextAnswerItem, with colors inverted for the dark overlay: a
        // selected choice gets a white fill and black text.
        val isSelected = answerList[currentQuestionIndex.value] == answer.answerId
        Box(modifier = Modifier
            .fillMaxWidth()
            .padding(start = 16.dp, top = 20.dp, end = 16.dp)
            .background(
                if (isSelected) {
                    Color.White
                } else {
                    Color.Transparent
                }, shape = RoundedCornerShape(50)
            )
            .border(
                1.dp, Color.White, RoundedCornerShape(50)
            )
            .setClick {
                mainScope.launch {
                    // Passing showQuestion lets switchToNextQuestion close the overlay when the
                    // next question appears.
                    selectAnswer(answer, showQuestion)
                }
            }
            .padding(horizontal = 16.dp, vertical = 12.dp)) {

            Text(
                text = answer.title ?: "",
                modifier = Modifier.align(Alignment.Center),
                color = if (isSelected) {
                    TextBlack
                } else {
                    Color.White
                }, fontSize = 14.sp, textAlign = TextAlign.Center
            )
        }
    }

    @Composable
    private fun QuestionContent(whiteMode: Boolean = false) {
        // The shown number is one-based and padded to two digits below ten: index 0 gives "01",
        // while index 11 gives 12, left as an Int.
        val index = currentQuestionIndex.value + 1
        val indexStr = if (index < 10) {
            "0$index"
        } else {
            index
        }
        val question = questionList[currentQuestionIndex.value]
        ProgressText(indexStr, whiteMode)
        // ProgressBar gets the one-based number, so the bar is full on the last question; question
        // 3 of 12 fills 3 / 12, a quarter of the width.
        ProgressBar(
            Modifier
                .fillMaxWidth()
                .padding(top = 4.dp), questionList.size, index
        )

        Text(
            text = "$indexStr. ${question.title}",
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = 24.dp),
            color = if (whiteMode) {
                Color.White
            } else {
                TextBlack
            }, fontSize = 16.sp
        )
    }

    @Composable
    fun ProgressText(indexStr: Any, whiteMode: Boolean) {
        // The total is padded the same way: on the third of 8 questions the text reads the
        // localized prefix, then "03" in the primary color, then "/08".
        val totalCount = if (questionList.size < 10) {
            "0${questionList.size}"
        } else {
            questionList.size
        }
        Text(
            buildAnnotatedString {
                append(getLocalStr("health_evaluation_answer_activity_pre_question") + " ")
                withStyle(SpanStyle(color = ColorPrimary)) {
                    append(indexStr.toString())
                }
                append("/$totalCount")
            }, color = if (whiteMode) {
                Color.White
            } else {
                TextBlack
            }, fontSize = 16.sp
        )
    }

    @Composable
    private fun ProgressBar(modifier: Modifier, total: Int, value: Int) {
        Box(
            modifier = modifier
                .height(10.dp)
                .background(
                    Color(0xFFF7F7F7), shape = RoundedCornerShape(50)
                )
        ) {
            // The fill width is value / total of the track; value 5 with total 10 gives 0.5. total
            // is questionList.size, which is at least one here.
            Spacer(
                modifier = Modifier
                    .height(10.dp)
                    .fillMaxWidth(value.toFloat() / total)
                    .background(
                        ColorPrimary, shape = RoundedCornerShape(50)
                    )
            )
        }
    }

    @Composable
    private fun SubmitBtn() {
        Box(modifier = Modifier
            .fillMaxWidth()
            .height(48.dp)
            .background(ColorPrimary, RoundedCornerShape(50))
            .setClick {
                // Each tap launches a new submit coroutine in mainScope.
                mainScope.launch {
                    submit()
                }
            }) {

            Text(
                text = getLocalStr("health_evaluation_answer_activity_result"),
                modifier = Modifier.align(Alignment.Center),
                color = Color.White,
                fontSize = 14.sp
            )
        }
    }

    internal suspend fun selectAnswer(answer: HealthEvaluationQuestionB.Question.Answer, showQuestion: MutableState<Boolean>? = null) {
        // While the previous selection is still waiting to advance, taps are ignored, so a second
        // tap during the 500 ms pause neither changes the answer nor skips a question. On the last
        // question the job ends right after storing the answer, so the choice can still be
        // changed.
        if (selectAnswerJob?.isActive == true) return
        selectAnswerJob = mainScope.launch {
            // The index is read before the delay, so the answer is stored for the question that
            // was on screen when tapped.
            val index = currentQuestionIndex.value //题目索引
            answerList[index] = answer.answerId // 更新答案列表
            if (index < questionList.size - 1) {
                // The pause keeps the highlighted choice visible before the next question replaces
                // it; the last question is never advanced, so its submit button can appear.
                delay(500)
                switchToNextQuestion(showQuestion)
            }
        }
    }

    /**
     * Created through createExoPlayer on first read only. onPause, onResume and onDestroy all read
     * it, so it exists once the activity has paused, even if no video was shown.
     */
    internal val player: ExoPlayer by lazy {
        createExoPlayer()
    }

    /**
     * Set only when onPause stopped a playing player, so onResume restarts playback the activity
     * paused itself and leaves a video the user paused alone.
     */
    var isAutoPause = false

    override fun onPause() {
        super.onPause()
        if (player.isPlaying) {
            isAutoPause = true
            player.pause()
        }
    }

    override fun onResume() {
        super.onResume()
        if (isAutoPause) {
            isAutoPause = false
            player.play()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // The shared player is released here; lazy has already initialized it, so it is not
        // created again.
        player.release()
    }

    private fun switchToPreQuestion(showQuestion: MutableState<Boolean>? = null) {
        // Closes the media overlay first so the previous question opens with its media showing;
        // stored answers are kept, so the earlier choice stays highlighted.
        showQuestion?.value = false
        val index = currentQuestionIndex.value
        if (index > 0) {
            currentQuestionIndex.value = index - 1
        }
    }

    private fun switchToNextQuestion(showQuestion: MutableState<Boolean>? = null) {
        showQuestion?.value = false
        val index = currentQuestionIndex.value
        // Bounded at the last index, so a call on the final question changes nothing.
        if (index < questionList.size - 1) {
            currentQuestionIndex.value = index + 1
        }
    }

    suspend fun submit() {
        val result = RetrofitHelper.requestAsync({
            // Builds one map per question in questionList order, pairing its questionId with the
            // stored answer id; a null on either side is sent as an empty string.
            val answers = arrayListOf<Map<String, String>>()
            questionList.forEachIndexed { index, question ->
                answers.add(
                    mapOf(
                        "questionId" to (question.questionId ?: ""), //问题id
                        "answerId" to (answerList[index] ?: ""), //答案id
                    )
                )
            }

            val requestBody = answers.toRequestBody()

            it.create(ApiService::class.java).submitHealthEvaluation(
                evaluationId, requestBody
            )
        }, activity = this@HealthEvaluationAnswerActivity).await()

        // When the awaited request yields null, submit stops here: no punch-in, no navigation, and
        // the screen stays open.
        result ?: return

        // After a non-null result the steps run in order: punch-in, the report screen with
        // evaluationId and the returned data (or an empty string), listener notification, then
        // finish.
        PunchInHelper.punchIn()

        UIHelper.gotoHealthEvaluationReportActivity(
            this@HealthEvaluationAnswerActivity,
            evaluationId, result.data ?: ""
        )

        // Every registered listener is told which evaluation was submitted, so other screens can
        // refresh. A listener suspends while its page reloads, and pages add or remove listeners
        // meanwhile, so the loop walks a copy of the list.
        GlobalEventHelper.refreshHealthEvaluationEvent.toList().forEach {
            // Null entries in the listener list are skipped by the safe call.
            it?.invoke(evaluationId)
        }

        finish()
    }

}
