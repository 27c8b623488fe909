/*
 * Runs a Compose form that creates a health challenge of one of three kinds, or edits an existing
 * one, and then posts it to the server. beforeViewAttach reads the intent extras, fills the option
 * lists and sets the defaults. When an id was passed, afterViewAttach loads the stored challenge
 * and overwrites the same state fields. The cards in Layout read and write those mutableStateOf
 * fields, and submit turns the shown strings back into request values. Each state holds the
 * display label, never the request key, so every load or submit converts through the pair lists.
 */
package cn.bririvel.ui.activity

import android.os.Bundle
import androidx.compose.foundation.LocalOverscrollConfiguration
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import cn.bririvel.R
import cn.bririvel.network.ApiService
import cn.bririvel.theme.ColorPrimary
import cn.bririvel.theme.TextBlack
import cn.bririvel.theme.TextLightGray
import cn.bririvel.ui.dialog.ConfirmDialog
import cn.bririvel.ui.dialog.WheelSelectDialog
import cn.bririvel.ui.dialog.WheelTimeDialog
import cn.bririvel.ui.weight.DivideLine
import cn.bririvel.ui.weight.PrimaryBtn
import cn.bririvel.ui.weight.TitleBar
import cn.bririvel.util.UIHelper
import coil.compose.AsyncImage
import com.google.accompanist.systemuicontroller.rememberSystemUiController
import com.jh352160.basic.base.BaseActivity
import com.jh352160.basic.ktx.getLocalStr
import com.jh352160.basic.ktx.setClick
import com.jh352160.basic.ktx.toRequestBody
import com.jh352160.basic.ktx.toast
import com.jh352160.basic.network.RetrofitHelper
import com.jh352160.basic.view.BasicImage
import com.jh352160.basic.view.BasicInput
import java.text.SimpleDateFormat
import java.util.Calendar
import kotlinx.coroutines.launch

/**
 * Only the data-loading hooks and Layout are overridden here. The form state lives in fields so
 * that the hooks, the composables and submit all share it.
 */
class ChallengeAddActivity: BaseActivity() {

    /**
     * The type sets the title, the header image, the default target, which picker the daily task
     * uses and the taskType string sent on submit. It arrives as a Serializable intent extra.
     */
    enum class ChallengeType {
        DRINK,
        WALK,
        SLEEP
    }

    private lateinit var challengeType: ChallengeType
    /**
     * Holds pairs of (request value, display label). challengeGroupType stores the label, and
     * submit finds the request value again by matching that label.
     */
    private val challengeGroupTypeList = ArrayList<Pair<String, String>>()
    /**
     * The keys "7", "14", "21" and "28" are sent as "days". The labels add the localized day
     * suffix, and afterViewAttach rebuilds the same label from the loaded duration.
     */
    private val challengeTimeList = ArrayList<Pair<String, String>>()
    /**
     * Null means a new challenge. A non-null id makes afterViewAttach load its details, changes
     * the button text, locks the radio and wheel choices and adds "activityId" to the submit body.
     */
    internal var activityId: String? = null
    /**
     * Set after the reward confirm dialog is accepted. From then on the reward switch toggles
     * directly, without asking again.
     */
    internal var isShowedRewardConfirmDialog = false
    private val titleInput = mutableStateOf("")
    private val challengeGroupType = mutableStateOf("")
    private val challengeTime = mutableStateOf("")
    /**
     * Holds a "yyyy-MM-dd" string. submit appends " 00:00:00" to it to build gmtStart.
     */
    private val challengeStartTime = mutableStateOf("")
    /**
     * Holds the target with its display suffix, for example "2000ml", "7000" plus the step label,
     * or "21:00". submit strips the suffix before sending.
     */
    private val challengeTaskSelect = mutableStateOf("")
    internal val isChallengeRewardOpen = mutableStateOf(false)
    /**
     * Holds (rank, desc) pairs. Because it is a snapshot state list, adding, replacing or removing
     * an item recomposes RewardContentCard.
     */
    internal val challengeRewardList = mutableStateListOf<Pair<String, String>>()

    /**
     * Runs before Layout, so every state field already has a value on first composition.
     */
    override fun beforeViewAttach(savedInstanceState: Bundle?) {
        // The caller must pass a ChallengeType under "challengeType". Otherwise the cast throws
        // and the screen cannot open.
        challengeType = intent.getSerializableExtra("challengeType") as ChallengeType
        activityId = intent.getStringExtra("activityId")
        challengeGroupTypeList.addAll(arrayListOf("person" to getLocalStr("challenge_add_activity_person"), "privacy" to getLocalStr("challenge_add_activity_privacy")))
        challengeTimeList.addAll(arrayListOf("7" to "7" + getLocalStr("challenge_add_activity_day"), "14" to "14" + getLocalStr("challenge_add_activity_day"),
            "21" to "21" + getLocalStr("challenge_add_activity_day"), "28" to "28" + getLocalStr("challenge_add_activity_day")))
        // The defaults are the first entries: the "person" label and the 7-day label.
        challengeGroupType.value = challengeGroupTypeList[0].second
        challengeTime.value = challengeTimeList[0].second
        // The start date defaults to tomorrow. Calendar.add rolls over month and year ends, so the
        // last day of a month yields the first of the next.
        val date = Calendar.getInstance()
        date.add(Calendar.DATE, 1)
        challengeStartTime.value = SimpleDateFormat("yyyy-MM-dd").format(date.time)
        // Each default is an entry in its picker list. For example, 2000 falls in 1500..4000 step
        // 500, and 7000 falls in 4000..20000 step 1000.
        challengeTaskSelect.value = when (challengeType) {
            ChallengeType.DRINK -> "2000ml"
            ChallengeType.WALK -> "7000" + getLocalStr("challenge_add_activity_step")
            ChallengeType.SLEEP -> "21:00"
        }
    }

    /**
     * Only editing loads remote data. A new challenge keeps the defaults from beforeViewAttach.
     */
    override fun afterViewAttach(savedInstanceState: Bundle?) {
        if (activityId == null) {
            return
        }
        mainScope.launch {
            // Runs in mainScope and suspends on await. A null response leaves every field
            // unchanged.
            val response = RetrofitHelper.requestAsync({ it.create(ApiService::class.java).getChallengeDetail(activityId!!) }).await()
            response?.let {
                val d =  response.data
                // Reads the limit of the first task under key "0". Any missing link in that chain
                // gives null.
                val taskDetail = d?.tasks?.get("0")?.get(0)?.taskDetail?.taskLimit
                titleInput.value = d?.title ?: ""
                // Maps the server joinMode back to its label. An unknown mode yields "", which
                // keeps the submit button disabled until another label is chosen.
                challengeGroupType.value = challengeGroupTypeList.firstOrNull { it.first == d?.joinMode }?.second ?: ""
                // Adds one to the duration before appending the day suffix. For example, a
                // duration of 6 gives "7" plus the day label, which matches the 7-day entry, so
                // the radio shows it as selected and submit finds "7" again.
                challengeTime.value = ((d?.duration ?: 0) + 1).toString() + getLocalStr("challenge_add_activity_day")
                // Keeps the first ten characters, the "yyyy-MM-dd" part of the timestamp, so the
                // value matches what the date picker and submit expect.
                challengeStartTime.value = d?.gmtStart?.substring(0, 10) ?: ""
                challengeTaskSelect.value = when (challengeType) {
                    ChallengeType.DRINK -> "${taskDetail?.drinkWater}ml"
                    ChallengeType.WALK -> "${taskDetail?.targetStep}" + getLocalStr("challenge_add_activity_step")
                    ChallengeType.SLEEP -> taskDetail?.bedTime.toString()
                }
                // Rewards switch the section on only when there is at least one. The pairs are
                // appended to challengeRewardList in server order.
                if (!d?.rewards.isNullOrEmpty()) {
                    isChallengeRewardOpen.value = true
                    challengeRewardList.addAll(d?.rewards?.map { (it.rank ?: "") to (it.desc ?: "") } ?: listOf())
                }
            }
        }
    }

    /**
     * Paints the system bars white with dark icons. The Box stacks the scrolling cards under
     * SubmitBtn, and the 100dp bottom padding lets the last card scroll clear of the button pinned
     * at the bottom.
     */
    @Composable
    override fun Layout() {
        val systemUiController = rememberSystemUiController()
        systemUiController.setSystemBarsColor(color = Color.White, darkIcons = true)
        Column(modifier = Modifier
            .fillMaxSize()
            .background(color = Color(0xfff7f7f7)),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start) {
            TitleBar(title = when (challengeType) {
                ChallengeType.DRINK -> getLocalStr("challenge_add_activity_drink")
                ChallengeType.WALK -> getLocalStr("challenge_add_activity_walk")
                ChallengeType.SLEEP -> getLocalStr("challenge_add_activity_sleep")
            }, haveLine = false)
            Box(modifier = Modifier
                .fillMaxSize()
                .padding(horizontal = 16.dp)) {
                // Providing null turns off the overscroll effect for the scrolling column inside.
                CompositionLocalProvider(value = LocalOverscrollConfiguration provides null) {
                    Column(modifier = Modifier
                        .fillMaxSize()
                        .verticalScroll(state = rememberScrollState())
                        .padding(bottom = 100.dp),
                        verticalArrangement = Arrangement.spacedBy(16.dp),
                        horizontalAlignment = Alignment.Start) {
                        TopImageCard()
                        BasicInfoCard()
                        DailyTaskCard()
                        RewardContentCard()
                    }
                }
                SubmitBtn()
            }
        }
    }

    /**
     * The button is enabled only when all five form strings are non-blank. remember is keyed on
     * those values, and derivedStateOf recomputes the flag from them. The reward list is not part
     * of the check.
     */
    @Composable
    private fun BoxScope.SubmitBtn() {
        val isBtnEnable = remember(titleInput.value, challengeGroupType.value, challengeTime.value, challengeStartTime.value,
            challengeTaskSelect.value) { derivedStateOf {
            !titleInput.value.isNullOrBlank() && !challengeGroupType.value.isNullOrBlank() &&
                    !challengeTime.value.isNullOrBlank() && !challengeStartTime.value.isNullOrBlank() &&
                    !challengeTaskSelect.value.isNullOrBlank()
        } }
        // The text shows the confirm label when creating and the edit label when an id exists. A
        // click launches submit in mainScope.
        PrimaryBtn(modifier = Modifier
            .align(alignment = Alignment.BottomCenter)
            .fillMaxWidth()
            .padding(start = 16.dp, end = 16.dp, bottom = 32.dp),
            text = if (activityId == null) getLocalStr("challenge_add_activity_confirm") else getLocalStr("challenge_add_activity_edit"),
            isEnable = isBtnEnable,
            onClick = { mainScope.launch { submit() } })
    }

    /**
     * Chooses a fixed header image for the challenge type.
     */
    @Composable
    private fun TopImageCard() {
        val url = when (challengeType) {
            ChallengeType.DRINK -> "https://static-assets.example/%E5%81%A5%E5%BA%B7%E6%8C%91%E6%88%98%E9%BB%98%E8%AE%A4%E7%AE%80%E4%BB%8B%E5%9B%BE/%E5%96%9D%E6%B0%B4%E5%88%9B%E5%BB%BA%E4%B8%AD%E6%96%87.png"
            ChallengeType.WALK -> "https://static-assets.example/%E5%81%A5%E5%BA%B7%E6%8C%91%E6%88%98%E9%BB%98%E8%AE%A4%E7%AE%80%E4%BB%8B%E5%9B%BE/%E6%AD%A5%E8%A1%8C%E5%88%9B%E5%BB%BA%E4%B8%AD%E6%96%87.png"
            ChallengeType.SLEEP -> "https://static-assets.example/%E5%81%A5%E5%BA%B7%E6%8C%91%E6%88%98%E9%BB%98%E8%AE%A4%E7%AE%80%E4%BB%8B%E5%9B%BE/%E6%97%A9%E7%9D%A1%E5%88%9B%E5%BB%BA%E4%B8%AD%E6%96%87.png"
        }
        // The aspect ratio fixes height as width divided by 2.6384616. For example, a width of
        // 343dp gives a height of about 130dp.
        AsyncImage(model = url, contentDescription = null,
            modifier = Modifier
                .padding(top = 16.dp)
                .fillMaxWidth()
                .aspectRatio(ratio = 2.6384616f))
    }

    /**
     * Groups the title input, the join-mode radios, the duration radios and the start-date picker
     * in one white rounded card.
     */
    @Composable
    private fun BasicInfoCard() {
        Column(modifier = Modifier
            .fillMaxWidth()
            .background(color = Color.White, shape = RoundedCornerShape(12.dp))
            .padding(top = 16.dp, bottom = 16.dp, start = 12.dp, end = 12.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start) {
            Text(text = getLocalStr("challenge_add_activity_basic"),
                color = TextBlack,
                fontWeight = FontWeight.Bold,
                fontSize = 16.sp)
            Row(modifier = Modifier
                .fillMaxWidth()
                .padding(top = 20.dp),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top) {
                RequireItemTitle(title = getLocalStr("challenge_add_activity_title_input"))
                // BasicInput writes straight into titleInput. It caps the title at 26 characters
                // on a single line, and that value feeds the enabled check in SubmitBtn.
                BasicInput(str =  titleInput,
                    hint =  getLocalStr("challenge_add_activity_title_hint"),
                    hintColor =  TextLightGray,
                    textStyle = TextStyle(fontSize = 14.sp, textAlign = TextAlign.End),
                    maxLength = 26,
                    singleLine = true,
                    modifier = Modifier.weight(1f))
            }
            DivideLine(modifier = Modifier.padding(vertical = 20.dp))
            RadioContent(title = getLocalStr("challenge_add_activity_type"), datas =  challengeGroupTypeList, state = challengeGroupType)
            DivideLine(modifier = Modifier.padding(vertical = 20.dp))
            RadioContent(title = getLocalStr("challenge_add_activity_days"), datas = challengeTimeList, state =  challengeTime)
            DivideLine(modifier = Modifier.padding(vertical = 20.dp))
            // isDate sends a click to the date dialog, which rejects today and earlier days.
            WheelSelectContent(title = getLocalStr("challenge_add_activity_start"), state =  challengeStartTime,
                hint =  getLocalStr("challenge_add_activity_start_hint"), isDate = true)
        }
    }

    /**
     * Marks a field as required by prefixing the title with "* " in ColorPrimary. The rest of the
     * title keeps the bold black style.
     */
    @Composable
    fun RequireItemTitle(title: String, modifier: Modifier = Modifier) {
        val annotatedString = buildAnnotatedString {
            withStyle(style = SpanStyle(color = ColorPrimary, fontWeight = FontWeight.Medium, fontSize = 14.sp)) {
                append("* ")
            }
            append(title)
        }
        Text(text = annotatedString,
            color =  TextBlack,
            fontWeight = FontWeight.Bold,
            fontSize = 14.sp)
    }

    /**
     * Draws one RadioItem for each pair, passing only its label. Selection is therefore stored and
     * compared by label.
     */
    @Composable
    private fun RadioContent(title: String, datas: ArrayList<Pair<String, String>>, state: MutableState<String>) {
        RequireItemTitle(title = title)
        Row(modifier = Modifier
            .fillMaxWidth()
            .padding(top = 12.dp),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.Top) {
            datas.forEach { RadioItem(title = it.second, state =  state) }
        }
    }

    /**
     * An item counts as selected when its label equals state.value. weight(1f) splits the row
     * evenly among all items.
     */
    @Composable
    private fun RowScope.RadioItem(title: String, state: MutableState<String>) {
        val isSelect = title == state.value
        Text(text = title,
            color = if (isSelect) Color.White else TextLightGray,
            fontSize = 14.sp,
            textAlign = TextAlign.Center,
            modifier = Modifier
                .weight(1f)
                .background(color = if (isSelect) ColorPrimary else Color.White, shape = RoundedCornerShape(8.dp))
                .border(width = 1.dp,
                    color = if (isSelect) ColorPrimary else Color(0xffe5e5e5),
                    shape = RoundedCornerShape(8.dp))
                .setClick {
                    // A choice changes only while creating. When editing, a click shows a toast
                    // and leaves the state unchanged.
                    if (activityId == null) state.value = title else
                        toast(getLocalStr("challenge_add_activity_cant_edit"))
                }
                .padding(horizontal = 0.dp, vertical = 7.dp))
    }

    /**
     * Builds the daily-task picker for the current type. Drink and walk use a single wheel of
     * preset values, and sleep uses an hour-and-minute wheel.
     */
    @Composable
    private fun DailyTaskCard() {
        Column(modifier = Modifier
            .fillMaxWidth()
            .background(color = Color.White, shape = RoundedCornerShape(12.dp))
            .padding(top = 16.dp, bottom = 16.dp, start = 12.dp, end = 12.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start) {
            Text(text = getLocalStr("challenge_add_activity_daily_task"),
                modifier = Modifier.padding(bottom = 20.dp),
                color = TextBlack,
                fontWeight = FontWeight.Bold,
                fontSize = 16.sp)
            when (challengeType) {
                ChallengeType.DRINK -> {
                    val datas = ArrayList<String>()
                    // Yields six values, from 1500ml to 4000ml.
                    for (i in 1500..4000 step 500) {
                        datas.add(i.toString() + "ml")
                    }
                    WheelSelectContent(title = getLocalStr("challenge_add_activity_drink_task"),
                        state =  challengeTaskSelect,
                        hint = getLocalStr("challenge_add_activity_drink_task_hint"), datas =  datas)
                }
                ChallengeType.WALK -> {
                    val datas = ArrayList<String>()
                    // Yields seventeen values, from 4000 to 20000 steps. Each value carries the
                    // same step label that submit later strips.
                    for (i in 4000..20000 step 1000) {
                        datas.add(i.toString() + getLocalStr("challenge_add_activity_step"))
                    }
                    WheelSelectContent(title = getLocalStr("challenge_add_activity_walk_task"),
                        state =  challengeTaskSelect,
                        hint = getLocalStr("challenge_add_activity_walk_task_hinr"), datas =  datas)
                }
                ChallengeType.SLEEP -> {
                    WheelSelectContent(title = getLocalStr("challenge_add_activity_sleep_task"),
                        state =  challengeTaskSelect,
                        hint = getLocalStr("challenge_add_activity_sleep_task_hint"), isTime = true)
                }
            }
        }
    }

    /**
     * The row opens its dialog only while creating. An empty state shows the hint in light gray,
     * and any other value is shown in black.
     */
    @Composable
    private fun WheelSelectContent(title: String, state: MutableState<String>, hint: String, datas: ArrayList<String>? = null, isDate: Boolean = false, isTime: Boolean = false) {
        Row(modifier = Modifier
            .fillMaxWidth()
            .setClick { if (activityId == null) showWheelSelectDialog(state = state, datas = datas, isDate = isDate, isTime = isTime) },
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically) {
            RequireItemTitle(title = title)
            Text(text = if (state.value.isEmpty()) hint else state.value,
                modifier = Modifier.weight(1f),
                color = if (state.value.isEmpty()) TextLightGray else TextBlack,
                fontSize = 14.sp,
                textAlign = TextAlign.End)
            BasicImage(painterResource(R.drawable.ic_right_arrow),
                modifier = Modifier
                    .padding(start = 6.dp)
                    .size(16.dp))
        }
    }

    /**
     * Shows the reward switch and, while it is on, the reward rows and an add row. Turning it off
     * only hides the list and leaves challengeRewardList unchanged.
     */
    @Composable
    private fun RewardContentCard() {
        Column(modifier = Modifier
            .fillMaxWidth()
            .background(color = Color.White, shape = RoundedCornerShape(12.dp))
            .padding(top = 16.dp, bottom = 16.dp, start = 12.dp, end = 12.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start) {
            Box(modifier = Modifier.fillMaxWidth(), contentAlignment = Alignment.TopStart) {
                Text(text = getLocalStr("challenge_add_activity_reward"),
                    modifier = Modifier.align(Alignment.CenterStart),
                    color = TextBlack,
                    fontWeight = FontWeight.Bold,
                    fontSize = 16.sp)
                BasicImage(
                    painterResource(if (isChallengeRewardOpen.value) R.drawable.ic_challenge_add_reward_on else R.drawable.ic_challenge_add_reward_off),
                    modifier = Modifier
                        .align(Alignment.CenterEnd)
                        .setClick {
                            // The first attempt opens a confirm dialog. Only onConfirm sets the
                            // flag and turns the switch on, so cancelling leaves it off and the
                            // next click asks again.
                            if (isShowedRewardConfirmDialog) isChallengeRewardOpen.value = !isChallengeRewardOpen.value else {
                                ConfirmDialog(title = getLocalStr("challenge_add_activity_reward_hint"),
                                    content =  getLocalStr("challenge_add_activity_reward_hint_desc"),
                                    onConfirm = { isShowedRewardConfirmDialog = true; isChallengeRewardOpen.value = true })
                                    .show(this@ChallengeAddActivity)
                            }
                        }
                        .size(width = 52.dp, height = 28.dp))
            }
            if (isChallengeRewardOpen.value) {
                // Each row shows the rank as a bold line with its description below. A click opens
                // the reward editor with that reward and its index.
                challengeRewardList.forEachIndexed { index, reward ->
                    DivideLine(modifier = Modifier.padding(vertical = 16.dp))
                    Column(modifier = Modifier
                        .fillMaxWidth()
                        .setClick {
                            // The returned reward replaces the one at its index; a delete result removes it.
                            UIHelper.gotoChallengeAddRewardActivity(this@ChallengeAddActivity, reward, RewardResultHandler(this@ChallengeAddActivity, reward, index))
                        }, verticalArrangement = Arrangement.Top,
                        horizontalAlignment = Alignment.Start ) {
                        Text(text = reward.first,
                            modifier = Modifier.fillMaxWidth(),
                            color = TextBlack,
                            fontWeight = FontWeight.Bold,
                            fontSize = 14.sp)
                        Text(text = reward.second,
                            modifier = Modifier
                                .fillMaxWidth()
                                .padding(top = 4.dp),
                            color = TextBlack,
                            fontSize = 14.sp)
                    }
                }
                DivideLine(modifier = Modifier.padding(vertical = 16.dp))
                Row(modifier = Modifier
                    .fillMaxWidth()
                    .setClick {
                        // Opens the reward editor with a null reward and a handler bound to this
                        // activity.
                        UIHelper.gotoChallengeAddRewardActivity(this@ChallengeAddActivity, null, AddRewardResultHandler(this@ChallengeAddActivity))
                    }, horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.CenterVertically) {
                    BasicImage(painterResource(R.drawable.ic_challenge_add_reward_add), modifier = Modifier.size(12.dp))
                    Text(text = getLocalStr("challenge_add_activity_reward_add"),
                        modifier = Modifier.padding(start = 4.dp),
                        color = ColorPrimary,
                        fontSize = 14.sp)
                }
            }
        }
    }

    /**
     * Opens one of three dialogs. isDate takes priority over isTime, and with neither set the
     * given list is used.
     */
    private fun showWheelSelectDialog(state: MutableState<String>, datas: ArrayList<String>?, isDate: Boolean, isTime: Boolean) {
        if (isDate) {
            WheelTimeDialog(initValue = state.value) {
                // Only dates after the current moment are accepted
                val current = Calendar.getInstance().timeInMillis
                // Parses the picked value as local midnight of that day. Because current is "now",
                // today's midnight is already past, so tomorrow is the earliest accepted day.
                val mis = SimpleDateFormat("yyyy-MM-dd").parse(it).time
                if (current >= mis) {
                    toast(getLocalStr("challenge_add_activity_hint"))
                } else {
                    val temp = it.split("-")
                    // Zero-pads month and day, so month 3 and day 5 become "-03-05". Values that
                    // are already two digits pass through unchanged.
                    state.value = temp[0] + "-" + (if (temp[1].trim().toInt() < 10) "0" + temp[1] else temp[1]) + "-" + (if (temp[2].trim().toInt() < 10) "0" + temp[2] else temp[2])
                }
            }.show(this)
        } else if (isTime) {
            // Builds hour labels "00" to "23" and minute labels "00" to "59". The values are
            // padded to match the "HH:mm" format of the default "21:00".
            val hours = ArrayList<String>()
            for (i in 0 until 24) {
                hours.add(if (i < 10) "0$i" else "$i")
            }
            val minutes = ArrayList<String>()
            for (i in 0 until 60) {
                minutes.add(if (i < 10) "0$i" else "$i")
            }
            // Splits the current "HH:mm" value to preselect both wheels. A value without a colon
            // leaves the minute wheel with no initial value.
            val temp = state.value.split(":")
            WheelSelectDialog(datas = hours, initValue = temp[0], datas2 = minutes,
                initValue2 = if (temp.size < 2) null else temp[1]) { left, right -> state.value = "$left:$right" }.show(this)
        } else {
            // Uses only the first wheel's value. A null list gives the dialog an empty list.
            WheelSelectDialog(datas = datas ?: arrayListOf(), initValue = state.value) { left, _ -> state.value = left }.show(this)
        }
    }

    /**
     * Builds the request body inside the requestAsync lambda and awaits the create or update call.
     * For a new private challenge it then makes a second request, and finally it opens the detail
     * screen.
     */
    internal suspend fun submit() {
        val submitResponse = RetrofitHelper.requestAsync({
            val taskType = when (challengeType) {
                ChallengeType.DRINK -> "drinkingWater"
                ChallengeType.WALK -> "walk"
                ChallengeType.SLEEP -> "sleep"
            }
            // Converts the labels back to request keys by exact label match. A label with no match
            // sends "".
            val joinMode = challengeGroupTypeList.firstOrNull { it.second == challengeGroupType.value }?.first ?: ""
            val days = challengeTimeList.firstOrNull { it.second == challengeTime.value }?.first ?: ""
            // Sends every reward as a map with "rank" and "desc" keys, in list order.
            val rewards = challengeRewardList.map { mutableMapOf("rank" to it.first, "desc" to it.second) }
            val map: MutableMap<String, Any> = mutableMapOf(
                "createMode" to "individual",
                "status" to "init",
                "title" to titleInput.value,
                "challengeType" to taskType,
                "taskType" to taskType,
                "joinMode" to joinMode,
                "days" to days,
                "gmtStart" to "${challengeStartTime.value} 00:00:00",
                "rewards" to rewards
            )
            if (activityId != null) map["activityId"] = activityId!!
            when (challengeType) {
                // Drops the last two characters, the "ml" suffix, so "2000ml" becomes "2000".
                ChallengeType.DRINK -> map["drinkWater"] = challengeTaskSelect.value.substring(0, challengeTaskSelect.value.length - 2)
                // Drops only the final character. This equals the step suffix only when that
                // localized label is one character long.
                ChallengeType.WALK -> map["targetStep"] = challengeTaskSelect.value.substring(0, challengeTaskSelect.value.length - 1)
                // Sends the time string as chosen, for example "21:00".
                ChallengeType.SLEEP -> map["bedTime"] = challengeTaskSelect.value
            }
            val apiService = it.create(ApiService::class.java)
            apiService.createChallenge(map.toRequestBody())
        }, activity = this).await() ?: return
        // Recomputes joinMode outside the request lambda, because the earlier value was local to
        // it.
        val joinMode = challengeGroupTypeList.firstOrNull { it.second == challengeGroupType.value }?.first ?: ""
        // The follow-up call runs only for newly created challenges in privacy mode. It receives
        // the create response.
        if (activityId == null && joinMode == "privacy") {
            RetrofitHelper.requestAsync({
                joinPrivacyFor(it, submitResponse)
            }, activity = this).await()
        }
        // Opens the detail screen with the response data, or "" when that is null. finish then
        // removes this form from the back stack.
        UIHelper.gotoChallengeDetailActivity(this, submitResponse.data ?: "")
        finish()
    }
}
