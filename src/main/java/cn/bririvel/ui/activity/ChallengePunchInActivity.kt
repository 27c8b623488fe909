/*
 * Shows a punch-in page for one challenge task, laid out as a sleep, walk or water-drinking screen
 * depending on the "taskType" extra. Launch extras are copied into fields in beforeViewAttach;
 * afterViewAttach then loads the task's saved progress and, for walking, today's step count into
 * Compose state. Layout reads that state, so each load or tap recomposes the page. A tap on the
 * bottom button either punches in locally through PunchInHelper or, for water, posts the new total
 * to the server, and then marks the task complete. Every page variant is drawn by the shared
 * PageContent composable.
 */
package cn.bririvel.ui.activity

import android.os.Bundle
import android.view.WindowManager
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import cn.bririvel.R
import cn.bririvel.theme.TextBlack
import cn.bririvel.theme.TextLightGray
import cn.bririvel.ui.dialog.TaskPunchInDialog
import cn.bririvel.util.PunchInHelper
import coil.compose.AsyncImage
import com.google.accompanist.systemuicontroller.rememberSystemUiController
import com.jh352160.basic.base.BaseActivity
import com.jh352160.basic.ktx.getLocalStr
import com.jh352160.basic.ktx.setClick
import com.jh352160.basic.ktx.toast
import com.jh352160.basic.network.RetrofitHelper
import com.jh352160.basic.util.ToastUtil
import com.jh352160.basic.view.BasicImage
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Holds the launch extras as plain fields and the values the UI shows as mutableStateOf holders,
 * so only changes to the latter trigger recomposition.
 */
class ChallengePunchInActivity : BaseActivity() {

    /**
     * Read lazily from the intent on first use, which is the first tap on the bottom button; when
     * false, every page variant only shows the not-signed-up toast.
     */
    private val joined by lazy { intent.getBooleanExtra("joined", false) }

    /**
     * Gates only the sleep variant: an unfinished sleep task can be punched in only when this
     * extra was true.
     */
    private var isPunchIn: Boolean = false

    /**
     * Chooses both the page variant in Layout and whether afterViewAttach also fetches the step
     * count; a value matching none of the three branches leaves the page empty.
     */
    private var taskType: String = ""

    /**
     * Shown verbatim as the big number, and parsed with toInt for the walk and water comparisons
     * and the water target cup, so it must hold a plain decimal integer there.
     */
    internal var target: String = ""

    internal var activityId: String = ""

    internal var activityGroupId: String = ""

    internal var taskId: String = ""


    /**
     * Kept as text and appended straight to the step unit label; it stays empty until the step
     * request returns.
     */
    private val todayStep = mutableStateOf("")
    /**
     * Water drunk so far in millilitres, seeded from the task's finishStatus and raised in 500 ml
     * steps by the drink button.
     */
    private val drinkWater = mutableStateOf(0)
    /**
     * Nothing shown here changes this value, so the sleep panel always displays it as set here.
     */
    private val sleepTime = mutableStateOf("22:00")

    /**
     * Seeded from the "isComplete" extra and set to true after a punch-in; it switches the button
     * label, the status pill and the button text colour.
     */
    private val isComplete = mutableStateOf(false)


    /**
     * Runs before the view is attached, so every field Layout reads already holds its extra; a
     * missing string extra becomes an empty string.
     */
    override fun beforeViewAttach(savedInstanceState: Bundle?) {
        taskType = intent.getStringExtra("taskType") ?: ""
        target = intent.getStringExtra("target") ?: ""
        activityId = intent.getStringExtra("activityId") ?: ""
        activityGroupId = intent.getStringExtra("activityGroupId") ?: ""
        taskId = intent.getStringExtra("taskId") ?: ""
        isComplete.value = intent.getBooleanExtra("isComplete", false)
        isPunchIn = intent.getBooleanExtra("isPunchIn", false)
    }

    override fun afterViewAttach(savedInstanceState: Bundle?) {
        // Both requests run one after the other in the same coroutine, so the step count is
        // fetched only after the task detail has been awaited.
        mainScope.launch {
            RetrofitHelper.requestAsync {
                fetchChallengeTaskDetail(this@ChallengePunchInActivity)
            }.await()?.apply {
                // A null response, null data or null finishStatus all leave the water total at 0.
                drinkWater.value = data?.finishStatus?.toInt() ?: 0
                data?.finishStatus
            }

            // Only the walk variant needs live data beyond the task detail.
            when (taskType) {
                "walk" -> {
                    RetrofitHelper.requestAsync {
                        fetchTodayStep()
                    }.await()?.apply {
                        // A null step count stores an empty string, which the walk button later
                        // treats as 0 steps.
                        todayStep.value = data?.stepCnt ?: ""
                    }
                }
            }
        }
    }

    /**
     * Marks the task complete before the dialog opens, so the page behind it already shows the
     * finished state.
     */
    private fun punchIn() {
        PunchInHelper.punchIn()
        isComplete.value = true
        TaskPunchInDialog().show(this)
    }

    /**
     * Sends the request on the IO dispatcher; the UI changes are posted back to the main thread
     * inside punchInTaskWater.
     */
    private fun punchInWater(finishedStatue: Int) {
        CoroutineScope(Dispatchers.IO).launch {
            punchInTaskWater(
                activityId,
                activityGroupId,
                taskId,
                finishedStatue
            )
        }
    }

    /**
     * Awaits the water punch-in request and then sets the displayed total to the amount that was
     * sent, whether or not a response came back.
     */
    private suspend fun punchInTaskWater(
        activityId: String,
        activityGroupId: String,
        taskId: String,
        finishedStatue: Int
    ) {
        RetrofitHelper.requestAsync {
            it.punchInTaskWater(activityId, activityGroupId, taskId, finishedStatue)
        }.await().apply {
            try {
                mainScope.launch(Dispatchers.Main) {
                    drinkWater.value = finishedStatue
                    // The success dialog only for a punch-in the server took.
                    if (this@apply != null) {
                        isComplete.value = true
                        showPunchInDialogForTarget(finishedStatue)
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Makes the system bars transparent with dark icons and draws under a translucent status bar,
     * which is why PageContent adds statusBarsPadding to its header row.
     */
    @Composable
    override fun Layout() {
        val systemUiController = rememberSystemUiController()
        systemUiController.setSystemBarsColor(
            color = Color.Transparent,
            darkIcons = true
        )
        window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        when (taskType) {
            "sleep" -> {
                // The localized text may hold a literal backslash-n pair; it is turned into a real
                // line break so the description wraps where intended.
                val desc = getLocalStr("challenge_punch_in_sleep_desc").let {
                    if (it.contains("\\n")) it.replace("\\n", "\n") else it
                }
                PageContent(
                    bgUrl = "https://static-assets.example/challenge/%E6%97%A9%E7%9D%A1%E6%89%93%E5%8D%A1.png",
                    descBgUrl = "https://static-assets.example/challenge/%E6%97%A9%E7%9D%A1%E6%8C%82%E6%9D%BF.png",
                    descTitle = getLocalStr("challenge_punch_in_sleep_title"),
                    descContent = desc,
                    textColor = Color.White,
                    targetTitle = getLocalStr("challenge_punch_in_sleep_target"),
                    targetColor = Color.White,
                    bottomBtnText = if (isComplete.value)
                        getLocalStr("challenge_punch_in_is_check")
                    else
                        getLocalStr("challenge_punch_in_check_in_commit"),
                    onBottomBtnClick = {
                        if (joined) {
                            // A completed sleep task cannot be submitted again; the toast explains
                            // this.
                            if (isComplete.value) {
                                ToastUtil.showShortCenter(getLocalStr("challenge_punch_in_sleep_can_not_recommit"))
                            } else {
                                if (isPunchIn) {
                                    punchIn()
                                } else {
                                    ToastUtil.showShortCenter(getLocalStr("challenge_punch_in_activity_hint"))
                                }
                            }
                        } else {
                            ToastUtil.showShortCenter(getLocalStr("check_in_unsign_tips"))
                        }
                    },
                    bottomContent = {
                        Text(
                            text = getLocalStr("challenge_punch_in_sleep_time"),
                            modifier = Modifier.align(Alignment.CenterStart),
                            color = Color.White,
                            fontSize = 16.sp
                        )
                        Text(
                            text = sleepTime.value,
                            modifier = Modifier.align(Alignment.CenterEnd),
                            color = Color.White,
                            fontSize = 16.sp
                        )
                    }
                )
            }
            "walk" -> {
                // Same backslash-n conversion as the sleep description.
                val desc = getLocalStr("challenge_punch_in_walk_desc").let {
                    if (it.contains("\\n")) it.replace("\\n", "\n") else it
                }
                PageContent(
                    bgUrl = "https://static-assets.example/challenge/%E6%AD%A5%E8%A1%8C%E6%89%93%E5%8D%A1.png",
                    descBgUrl = "https://static-assets.example/challenge/%E6%AD%A5%E6%95%B0%E6%8C%82%E6%9D%BF.png",
                    descTitle = getLocalStr("challenge_punch_in_walk_title"),
                    descContent = desc,
                    textColor = TextBlack,
                    targetUnit = getLocalStr("challenge_punch_in_walk_step"),
                    targetTitle = getLocalStr("challenge_punch_in_walk_target"),
                    bottomBtnText = if (isComplete.value)
                        getLocalStr("challenge_punch_in_is_check_update")
                    else
                        getLocalStr("challenge_punch_in_check_in_commit"),
                    onBottomBtnClick = {
                        if (joined) {
                            // the step count stays empty until it has been loaded
                            if ((todayStep.value.toIntOrNull() ?: 0) >= target.toInt()) {
                                // For example, todayStep "8000" and target "6000" give 8000 >=
                                // 6000, so the punch-in runs; with the steps not yet loaded the
                                // count reads as 0 and the hint toast is shown.
                                punchIn()
                            } else {
                                toast(getLocalStr("challenge_punch_in_activity_hint_1")
                                )
                            }
                        } else {
                            ToastUtil.showShortCenter(getLocalStr("check_in_unsign_tips"))
                        }
                    },
                    bottomContent = {
                        Text(
                            text = getLocalStr("challenge_punch_in_walk_bottom"),
                            modifier = Modifier.align(Alignment.CenterStart),
                            color = Color.White,
                            fontSize = 16.sp
                        )
                        Text(
                            text = todayStep.value + getLocalStr("challenge_punch_in_walk_step"),
                            modifier = Modifier.align(Alignment.CenterEnd),
                            color = Color.White,
                            fontSize = 16.sp
                        )
                    }
                )
            }
            "drinkingWater" -> {
                // Same backslash-n conversion as the sleep description.
                val desc = getLocalStr("challenge_punch_in_drink_desc").let {
                    if (it.contains("\\n")) it.replace("\\n", "\n") else it
                }
                PageContent(
                    bgUrl = "https://static-assets.example/challenge/%E5%96%9D%E6%B0%B4%E6%89%93%E5%8D%A1.png",
                    descBgUrl = "https://static-assets.example/challenge/%E5%96%9D%E6%B0%B4%E6%8C%82%E6%9D%BF.png",
                    descTitle = getLocalStr("challenge_punch_in_drink_title"),
                    descContent = desc,
                    textColor = TextBlack,
                    targetUnit = "ML",
                    targetTitle = getLocalStr("challenge_punch_in_drink_target"),
                    bottomBtnText = if (isComplete.value)
                        getLocalStr("challenge_punch_in_is_check_update")
                    else
                        getLocalStr("challenge_punch_in_check_in_commit"),
                    onBottomBtnClick = {
                        if (joined) {
                            // Each tap adds one 500 ml cup in local state first; while the total
                            // stays below the target nothing is sent, and the cup row just fills
                            // one more cup.
                            drinkWater.value += 500
                            // For example, with target 2000 and 1500 already drunk, a tap gives
                            // 2000 >= 2000 and 2000 <= 4500, so 2000 is posted; with 4500 drunk, a
                            // tap gives 5000, which is clamped back to 4500 with a toast and not
                            // posted.
                            if (drinkWater.value >= target.toInt()) {
                                if (drinkWater.value > DRINK_WATER_MAX) {
                                    drinkWater.value = DRINK_WATER_MAX
                                    ToastUtil.showShortCenter(getLocalStr("punch_in_water_to_max_info"))
                                } else {
                                    punchInWater(drinkWater.value)
                                }
                            }
                        } else {
                            ToastUtil.showShortCenter(getLocalStr("check_in_unsign_tips"))
                        }
                    },
                    bottomContent = {
                        Row(
                            Modifier
                                .fillMaxWidth()
                                .align(Alignment.Center),
                            horizontalArrangement = Arrangement.SpaceBetween,
                            verticalAlignment = Alignment.Top
                        ) {
                            // Nine cups of 500 ml cover 500 to 4500, matching DRINK_WATER_MAX, so
                            // the row is full exactly at the cap.
                            for (i in 1..9) {
                                val currAmount = i * 500
                                // Cup i is drawn full once the total reaches i * 500; with 1200
                                // ml, cups 1 and 2 are full and cup 3 is empty.
                                val res =
                                    if (drinkWater.value >= currAmount) "https://static-assets.example/challenge/%E6%B0%B4%E6%9D%AF.png" else "https://static-assets.example/challenge/%E7%A9%BA%E6%B0%B4%E6%9D%AF.png"
                                Box(Modifier.size(24.dp, 34.dp)) {
                                    AsyncImage(
                                        model = res,
                                        contentDescription = "null",
                                        modifier = Modifier.size(24.dp, 34.dp)
                                    )
                                    if (target.toInt() / 500 == i) {//目标处于第几杯
                                        // Integer division means a target of 1800 marks cup 3; the
                                        // marker appears only after that cup is full, so a target
                                        // below 500 or above 4500 gets no marker.
                                        if (drinkWater.value >= currAmount) {
                                            BasicImage(
                                                painterResource(R.drawable.ic_challenge_detail_water_target),
                                                modifier = Modifier
                                                    .align(Alignment.BottomEnd)
                                                    .size(10.dp)
                                            )
                                        }
                                    }
                                }
                            }
                        }
                    }
                )
            }
        }
    }

    /**
     * Draws the shared page frame: a full-screen background, a header with a back arrow, a
     * description board, the target value with its unit, a status pill, an optional dark panel and
     * the bottom button; all variant-specific parts arrive as parameters.
     */
    @Composable
    private fun PageContent(
        bgUrl: String, descBgUrl: String, descTitle: String, descContent: String, textColor: Color,
        targetUnit: String = "", targetTitle: String = getLocalStr("challenge_punch_in_check_in"),
        targetColor: Color = TextBlack,
        bottomBtnText: String, onBottomBtnClick: () -> Unit = {},
        bottomContent: (@Composable BoxScope.() -> Unit)? = null
    ) {
        // Drawn before the Column inside the activity's root, so the column content stacks on top
        // of this cropped background.
        AsyncImage(
            model = bgUrl,
            contentDescription = null,
            modifier = Modifier.fillMaxSize(),
            contentScale = ContentScale.Crop,
        )
        Column(
            Modifier
                .fillMaxSize()
                .padding(bottom = 16.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Box(
                Modifier
                    .fillMaxWidth()
                    .statusBarsPadding()
                    .height(44.dp)
            ) {
                // The back arrow closes the activity.
                BasicImage(
                    painterResource(R.drawable.ic_back),
                    modifier = Modifier
                        .align(Alignment.CenterStart)
                        .padding(start = 10.dp)
                        .size(24.dp)
                        .setClick {
                            finish()
                        }
                )
            }
            // The board image and its text share one fixed 291 by 225 dp box; the 100 dp top
            // padding below keeps the title and text off the upper part of the image.
            Box(Modifier.size(291.dp, 225.dp)) {
                AsyncImage(model = descBgUrl, contentDescription = null, modifier = Modifier.size(291.dp, 225.dp))
                Column(
                    Modifier
                        .fillMaxSize()
                        .padding(start = 20.dp, top = 100.dp, end = 20.dp),
                    verticalArrangement = Arrangement.Center,
                    horizontalAlignment = Alignment.Start
                ) {
                    Text(
                        text = descTitle,
                        color = textColor,
                        fontSize = 18.sp,
                        fontWeight = FontWeight.Bold,
                        modifier = Modifier.align(Alignment.CenterHorizontally)
                    )
                    Text(text = descContent, color = textColor, fontSize = 14.sp, modifier = Modifier.padding(top = 12.dp))
                }
            }

            Row(
                modifier = Modifier.padding(top = 24.dp),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top
            ) {
                // The value and its unit are aligned by baseline, so the 14 sp unit sits on the
                // same line as the 40 sp number.
                Text(
                    text = target,
                    color = textColor,
                    fontSize = 40.sp,
                    fontWeight = FontWeight.Bold,
                    modifier = Modifier.alignByBaseline()
                )
                Text(
                    text = targetUnit,
                    color = textColor,
                    fontSize = 14.sp,
                    fontWeight = FontWeight.Bold,
                    modifier = Modifier
                        .alignByBaseline()
                        .padding(start = 4.dp)
                )
            }
            Text(text = targetTitle, color = targetColor, fontSize = 14.sp, modifier = Modifier.padding(top = 12.dp))
            // The pill is orange with the finished label when complete, and light grey with the
            // unfinished label otherwise.
            val statebg = if (isComplete.value) {
                Color(0xFFFF5733)
            } else {
                Color(0xFFD8D8D8)
            }
            val statetxt = if (isComplete.value) {
                getLocalStr("challenge_punch_in_activity_finish")
            } else {
                getLocalStr("challenge_punch_in_activity_unfinish")
            }
            Text(
                text = statetxt,
                color = Color.White,
                fontSize = 12.sp,
                modifier = Modifier
                    .padding(top = 8.dp)
                    .background(statebg, RoundedCornerShape(50))
                    .padding(horizontal = 12.dp, vertical = 3.dp)
            )
            // Takes all remaining height, pushing the optional panel and the button to the bottom
            // of the screen.
            Spacer(modifier = Modifier.weight(1F))

            // The semi-transparent panel is drawn only when a variant passes bottomContent; the
            // lambda becomes the panel's BoxScope content, which is why it can use align.
            bottomContent?.run {
                Box(
                    Modifier
                        .fillMaxWidth()
                        .height(58.dp)
                        .padding(horizontal = 16.dp)
                        .background(Color.Black.copy(alpha = 0.5f), RoundedCornerShape(12.dp))
                        .padding(horizontal = 20.dp),
                    content = this
                )
            }
            // The whole rounded white bar is clickable, not just its label.
            Box(
                Modifier
                    .fillMaxWidth()
                    .padding(start = 16.dp, top = 40.dp, end = 16.dp)
                    .height(48.dp)
                    .background(Color.White, RoundedCornerShape(50))
                    .setClick { onBottomBtnClick() }
            ) {
                // The label turns light grey once the task is complete; the bar still responds to
                // taps.
                Text(
                    text = bottomBtnText,
                    color = if (isComplete.value) TextLightGray else TextBlack,
                    fontSize = 14.sp,
                    modifier = Modifier.align(Alignment.Center)
                )
            }
        }
    }

    /**
     * Caps the water total at nine 500 ml cups; the drink button clamps to it and shows a toast
     * instead of posting a larger amount.
     */
    companion object {
        const val DRINK_WATER_MAX = 4500
    }
}
