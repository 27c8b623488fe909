/*
 * Builds the profile ("mine") screen in Jetpack Compose. MainMine hosts a swipe-to-refresh
 * container whose body comes from MineListContent. The internal composables supply the page's
 * pieces: a user header with avatar, name, today's mood and score; a step card with target,
 * progress bar and monthly statistics; and the settings cards. Every piece reads its data from a
 * single MainMineViewModel through the `.value` of myInfo, todayMoodInfo, todayStepInfo,
 * stepStatisticsInfo and datePair. The target and month dialogs write back only through
 * StepTargetLauncher and DatePairUpdater, each given the caller's coroutine scope and the model.
 */
package cn.bririvel.ui.composable

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.LocalOverscrollConfiguration
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import cn.bririvel.R
import cn.bririvel.bean.UserInfoB
import cn.bririvel.theme.ColorPrimary
import cn.bririvel.theme.TextBlack
import cn.bririvel.theme.TextGray
import cn.bririvel.theme.TextLine
import cn.bririvel.ui.dialog.StepTargetSelectDialog
import cn.bririvel.ui.dialog.WheelSelectDialog
import cn.bririvel.ui.viewmodel.MainMineViewModel
import cn.bririvel.ui.weight.AvatarView
import cn.bririvel.util.Constant
import cn.bririvel.util.PunchInHelper
import cn.bririvel.util.UIHelper
import coil.compose.AsyncImage
import com.jh352160.basic.base.BaseActivity
import com.jh352160.basic.ktx.getLocalStr
import com.jh352160.basic.ktx.setClick
import com.jh352160.basic.ktx.setDebouncedClick
import com.jh352160.basic.view.BasicImage
import com.jh352160.basic.view.OnLifecycleEvent
import com.jh352160.basic.view.refreshlayout.CustomSwipeRefresh
import java.util.Calendar
import kotlinx.coroutines.launch

/**
 * Screen root. A page load and the punch-in clear run on each resume, and a pull-to-refresh uses
 * the same view model and the same coroutine scope.
 */
@Composable
fun MainMine() {
    val context = LocalContext.current
    // viewModel() returns the instance held by the nearest ViewModelStoreOwner, so recomposition
    // does not create a new model. The child composables see this same instance only because it is
    // passed to them.
    val mMainMineViewModel = viewModel<MainMineViewModel>()
    val coroutineScope = rememberCoroutineScope()
    // Only ON_RESUME does anything, and every other event falls into the empty branch. Because
    // resume also fires when returning from screens opened here, such as profile edit, the mood
    // diary or the score record, the page reloads after each of them.
    OnLifecycleEvent {
        when (it) {
            Lifecycle.Event.ON_RESUME -> {
                coroutineScope.launch {
                    // The loader receives the launched coroutine's own scope (`this`). Its work
                    // therefore belongs to the rememberCoroutineScope scope and is cancelled when
                    // MainMine leaves composition.
                    MinePageLoader(mMainMineViewModel)(this)
                }
                // launch returns at once, so this clear runs right after the load starts, not
                // after it finishes.
                PunchInHelper.clearPunchIn()
            }
            else -> {
            }
        }
    }
    // Providing null disables the default overscroll effect for everything inside, so pulling past
    // the top is left to the swipe-refresh.
    CompositionLocalProvider(LocalOverscrollConfiguration provides null) {
        CustomSwipeRefresh(onRefresh = RefreshMinePageCallback(coroutineScope, mMainMineViewModel)) {
            MineListContent(mMainMineViewModel, context)(this)
        }
    }
}

@Composable
internal fun UserInfoContent(model: MainMineViewModel) {
    val context = LocalContext.current
    // This is null until the model has data, which is why each field below is read with safe
    // calls.
    val userInfo = model.myInfo.value
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .wrapContentHeight()
            .padding(start = 16.dp, top = 64.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The click modifier sits on the Box, so tapping either the avatar or the edit badge opens
        // profile editing. The name text below leads to the same screen.
        Box(
            modifier = Modifier.setClick {
                UIHelper.gotoPersonalInfoEditActivity(context)
            }
        ) {
            // An 80dp avatar with a 1.6dp white ring, clipped to the same CircleShape.
            AvatarView(
                avatarUrl = userInfo?.account?.avatar,
                modifier = Modifier
                    .size(80.dp)
                    .border(BorderStroke(1.6.dp, Color.White), CircleShape)
            )
            // Aligned BottomEnd inside the Box, with a 4dp inset, so the 20dp badge overlaps the
            // lower-right of the avatar circle.
            BasicImage(
                painter = painterResource(id = R.drawable.ic_mine_edit),
                null,
                modifier = Modifier
                    .padding(end = 4.dp, bottom = 4.dp)
                    .size(20.dp)
                    .align(Alignment.BottomEnd)
            )
        }
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .wrapContentHeight()
                .padding(horizontal = 12.dp)
        ) {
            // The bold name shown here comes from account.nickName. The grey line below uses the
            // tenant's fields instead.
            RecordMoodContent(model)
            // Fallback order is tenant.nickName, then tenant.username, then an empty string. For
            // example, a null nickName with username "abc" shows "abc".
            Text(
                text = if (userInfo?.tenant?.nickName != null) {
                    userInfo.tenant?.nickName!!
                } else if (userInfo?.tenant?.username != null) {
                    userInfo.tenant?.username!!
                } else {
                    ""
                },
                modifier = Modifier
                    .padding(top = 4.dp, bottom = 11.dp)
                    .setClick {
                        UIHelper.gotoPersonalInfoEditActivity(context)
                    },
                color = TextGray,
                fontSize = 12.sp,
            )
            // Passed the nullable userInfo; the score pill shows 0 when it is null.
            VitalityValueContent(userInfo)
        }
    }
}

@Composable
private fun RecordMoodContent(model: MainMineViewModel) {
    val context = LocalContext.current
    val userInfo = model.myInfo.value
    val todayMoodInfo = model.todayMoodInfo.value
    Row(verticalAlignment = Alignment.CenterVertically) {
        // weight(1f, false) lets a long name shrink and ellipsize on one line, so the mood icon or
        // button after it keeps its space. The name is not forced to fill the row when it is
        // short.
        Text(
            text = userInfo?.account?.nickName ?: "",
            modifier = Modifier
                .weight(1f, false)
                .padding(end = 8.dp),
            color = TextBlack,
            fontSize = 18.sp,
            fontWeight = FontWeight.Bold,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1
        )
        // A recorded emoji shows its mood image. Otherwise an outlined button invites the user to
        // record a mood.
        if (todayMoodInfo?.emoji != null) {
            // Looks the mood up by level. An emoji value matching no level falls back to the first
            // entry, so MOOD_LIST must hold at least one entry or `[0]` throws.
            val moodInfoB =
                Constant.MOOD_LIST.find { it.level == todayMoodInfo?.emoji }
                    ?: Constant.MOOD_LIST[0]
            // Tapping the recorded mood opens the record screen, while the button in the else
            // branch opens the diary screen instead.
            AsyncImage(
                model = moodInfoB.imageUrl,
                contentDescription = null,
                modifier = Modifier
                    .size(24.dp)
                    .setClick { UIHelper.gotoMoodDiaryRecordActivity(context) }
            )
        } else {
            // A fixed 60x18dp pill; RoundedCornerShape(50) means a 50 percent radius, so the ends
            // are fully round. The localized label and arrow must fit this width.
            Row(
                modifier = Modifier
                    .width(60.dp)
                    .height(18.dp)
                    .border(BorderStroke(0.8.dp, TextBlack), RoundedCornerShape(50))
                    .setClick {
                        UIHelper.gotoMoodDiaryActivity(context)
                    },
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text(
                    text = getLocalStr("main_mine_mood"),
                    modifier = Modifier.padding(start = 6.dp),
                    color = TextGray,
                    fontSize = 10.sp,
                    fontWeight = FontWeight.Bold,
                )
                BasicImage(
                    painter = painterResource(id = R.drawable.ic_right_arrow),
                    null,
                    modifier = Modifier.size(12.dp)
                )
            }
        }
    }
}

@Composable
private fun VitalityValueContent(userInfo: UserInfoB?) {
    val context = LocalContext.current
    val coroutineScope = rememberCoroutineScope()
    Box(
        modifier = Modifier
            .height(26.dp)
            .background(ColorPrimary, RoundedCornerShape(1242.dp))
    ) {
        // Because the click modifier comes after padding, only the area inside the 8dp side insets
        // opens the score record.
        Row(
            modifier = Modifier
                .align(Alignment.CenterStart)
                .padding(start = 8.dp, end = 8.dp)
                .setClick { UIHelper.gotoScoreRecordActivity(context) },
            verticalAlignment = Alignment.CenterVertically
        ) {
            BasicImage(
                painter = painterResource(id = R.drawable.ic_mine_vitality_value),
                null,
                Modifier.size(12.dp)
            )
            // Renders the localized label, the score (or "0" when missing) and a trailing " >".
            // For example, score 35 reads "<label> 35 >".
            Text(
                text = "${getLocalStr("main_mine_score")} ${
                    userInfo?.score ?: "0"
                } >",
                modifier = Modifier.padding(start = 4.dp),
                color = Color.White,
                fontSize = 12.sp,
                fontWeight = FontWeight.Bold,
            )
        }
    }
}

@Composable
internal fun TodayRunContent(model: MainMineViewModel) {
    val context = LocalContext.current
    val coroutineScope = rememberCoroutineScope()
    val todayStepInfo = model.todayStepInfo.value
    val stepStatisticsInfo = model.stepStatisticsInfo.value
    // Progress is the ratio of steps to target, with the target falling back to 6000. For example,
    // 4500 steps against 6000 gives 0.75.
    val stepCountProgress = (todayStepInfo?.stepCnt ?: 0)
        .div((todayStepInfo?.finalAimStepCnt ?: 6000).toFloat())
    // Uses the same 6000 fallback as the progress. Reaching the target exactly counts as complete
    // and turns the bar ColorPrimary instead of black.
    val completeStepTarget =
        (todayStepInfo?.stepCnt ?: 0) >= (todayStepInfo?.finalAimStepCnt ?: 6000)
    // The card is translucent white (alpha 0x80) with a solid 1dp white outline. Both use the same
    // 8dp corners.
    Column(
        modifier = Modifier
            .padding(start = 16.dp, top = 20.dp, end = 16.dp, bottom = 8.dp)
            .fillMaxWidth()
            .background(Color(0x80FFFFFF), RoundedCornerShape(8.dp))
            .border(BorderStroke(1.dp, Color.White), RoundedCornerShape(8.dp))
    ) {
        Box(
            modifier = Modifier
                .padding(start = 12.dp, top = 12.dp, end = 12.dp)
                .fillMaxWidth()
        ) {
            Text(
                text = getLocalStr("main_mine_today_step"),
                modifier = Modifier.align(Alignment.CenterStart),
                color = TextBlack,
                fontSize = 14.sp,
                fontWeight = FontWeight.Bold
            )
            // The dialog opens preset with the current target as text, or "6000" when there is
            // none. The chosen value goes to StepTargetLauncher together with this composable's
            // scope, the model and the context.
            Row(
                modifier = Modifier
                    .align(Alignment.CenterEnd)
                    .setClick {
                        StepTargetSelectDialog(
                            (todayStepInfo?.finalAimStepCnt
                                ?: 6000).toString()
                        ) {
                            StepTargetLauncher(coroutineScope, model, context)(it)
                        }
                            .show(context as BaseActivity)
                    },
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text(
                    text = getLocalStr("main_mine_change_target"),
                    color = Color(0xFF999999),
                    fontSize = 10.sp,
                    fontWeight = FontWeight.Bold
                )
                BasicImage(
                    painter = painterResource(id = R.drawable.ic_right_arrow),
                    null,
                    modifier = Modifier.size(12.dp)
                )
            }
        }
        Box(
            modifier = Modifier
                .padding(start = 12.dp, top = 8.dp, end = 12.dp)
                .fillMaxWidth()
        ) {
            // The track is a fixed 195dp, and the Spacer inside fills stepCountProgress of it. At
            // 0.75 that is about 146dp, coloured black until the target is reached.
            Box(
                modifier = Modifier
                    .width(195.dp)
                    .height(8.dp)
                    .background(Color.White, RoundedCornerShape(4.dp))
                    .align(Alignment.CenterStart)
            ) {
                Spacer(
                    modifier = Modifier
                        .align(Alignment.CenterStart)
                        .height(8.dp)
                        .fillMaxWidth(stepCountProgress)
                        .background(
                            if (completeStepTarget) ColorPrimary else Color.Black,
                            RoundedCornerShape(4.dp)
                        )
                )
            }
            // With 4500 steps and no target set, this reads "4500/" in the Text's black followed
            // by "6000" in grey.
            val annotatedString = buildAnnotatedString {
                // The step count shows "0" when there is no data. The target after the slash is
                // drawn in TextGray.
                append("${todayStepInfo?.stepCnt ?: "0"}/")
                withStyle(style = SpanStyle(color = TextGray)) {
                    append(
                        (todayStepInfo?.finalAimStepCnt
                            ?: 6000).toString()
                    )
                }
            }
            Text(
                text = annotatedString,
                modifier = Modifier.align(Alignment.CenterEnd),
                color = TextBlack,
                fontSize = 14.sp,
                fontWeight = FontWeight.Bold
            )
        }
        Box(
            modifier = Modifier
                .padding(start = 12.dp, top = 21.dp, end = 12.dp, bottom = 12.dp)
                .fillMaxWidth()
        ) {
            Row(
                modifier = Modifier
                    .align(Alignment.CenterStart)
                    .setClick {
                        // Years run from 1980 through the current calendar year inclusive. The
                        // list is rebuilt on every tap, so it follows the device clock.
                        val yearList = ArrayList<String>().also { list ->
                            val currentYear = Calendar.getInstance()[Calendar.YEAR]
                            for (i in 1980..currentYear) {
                                list.add(i.toString())
                            }
                        }
                        // Months are unpadded strings, "1" to "12", which is the same form
                        // select.second.toString() yields for the preselected value.
                        val monthList = ArrayList<String>().also { list ->
                            for (i in 1..12) {
                                list.add(i.toString())
                            }
                        }
                        // datePair is read at tap time to preselect the wheels, first as the year
                        // and second as the month.
                        val select = model.datePair.value
                        WheelSelectDialog(
                            yearList,
                            monthList,
                            select.first.toString(),
                            select.second.toString()
                        ) { year, month ->
                            DatePairUpdater(model, coroutineScope)(year, month)
                        }.show(context as BaseActivity)
                    },
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Read again during composition for the label, formatted as year, a slash, the
                // month and the 月 suffix.
                val select = model.datePair.value
                Text(
                    text = "${select.first}/${select.second}月",
                    color = TextBlack,
                    fontSize = 12.sp
                )
                BasicImage(
                    painter = painterResource(id = R.drawable.ic_offline_activity_list_arrow),
                    null,
                    modifier = Modifier.size(12.dp)
                )
            }
            Row(
                modifier = Modifier.align(Alignment.CenterEnd),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Shows the count of days meeting the target in larger ColorPrimary text between
                // two localized labels. It is empty when the statistics have not loaded.
                val annotatedString = buildAnnotatedString {
                    append("${getLocalStr("main_mine_step_day_1")} ")
                    withStyle(style = SpanStyle(color = ColorPrimary, fontSize = 16.sp)) {
                        append(stepStatisticsInfo?.standardDays ?: "")
                    }
                    append(" ${getLocalStr("main_mine_step_day_2")}")
                }
                Text(
                    text = annotatedString,
                    color = TextBlack,
                    fontSize = 12.sp,
                    fontWeight = FontWeight.Bold
                )
                // Shows the daily average step count, styled the same way and spaced 16dp after
                // the first group.
                val annotatedString2 = buildAnnotatedString {
                    append("${getLocalStr("main_mine_step_day_3")} ")
                    withStyle(style = SpanStyle(color = ColorPrimary, fontSize = 16.sp)) {
                        append(stepStatisticsInfo?.dayAverageStep ?: "")
                    }
                    append(" ${getLocalStr("main_mine_step_day_4")}")
                }
                Text(
                    text = annotatedString2,
                    modifier = Modifier.padding(start = 16.dp),
                    color = TextBlack,
                    fontSize = 12.sp,
                    fontWeight = FontWeight.Bold
                )
            }
        }
    }
}

/**
 * Three two-row cards: language and notifications, the user agreement and privacy pages, and
 * feedback and about. The two legal rows open a web view titled with the same localized string as
 * the row.
 */
@Composable
internal fun FeatureAllContent() {
    val context = LocalContext.current
    Column(modifier = Modifier.fillMaxWidth()) {
        FeatureListContent(
            title1 = getLocalStr("main_mine_language_change"),
            title2 = getLocalStr("main_mine_notification"),
            onClick1 = {
                UIHelper.gotoLanguageChangeActivity(context)
            },
            onClick2 = {
                UIHelper.gotoMessageNoticeActivity(context)
            })

        FeatureListContent(
            title1 = getLocalStr("main_mine_user_agreement"),
            title2 = getLocalStr("main_mine_privacy"),
            onClick1 = {
                UIHelper.gotoWebViewActivity(
                    context,
                    "https://app-home.example/user/",
                    getLocalStr("main_mine_user_agreement"),
                )
            },
            onClick2 = {
                UIHelper.gotoWebViewActivity(
                    context,
                    "https://app-home.example/privacy/",
                    getLocalStr("main_mine_privacy"),
                )
            }
        )

        // Only the about row passes a right-side text, a fixed version label. Every other row
        // keeps the empty default.
        FeatureListContent(
            title1 = getLocalStr("main_mine_feedback"),
            title2 = getLocalStr("main_mine_about_us"),
            content2 = "V1.0.0",
            onClick1 = {
                UIHelper.gotoFeedBackActivity(context)
            },
            onClick2 = {
                UIHelper.gotoAboutUsActivity(context)
            }
        )
    }
}

/**
 * Draws one white card with two rows and a 1dp TextLine divider between them. A content value left
 * at its default gives an empty label before the arrow.
 */
@Composable
private fun FeatureListContent(
    title1: String,
    content1: String = "",
    title2: String,
    content2: String = "",
    onClick1: (() -> Unit)? = null,
    onClick2: (() -> Unit)? = null,
) {
    Column(
        modifier = Modifier
            .padding(start = 16.dp, top = 16.dp, end = 16.dp)
            .fillMaxWidth()
            .background(Color.White, RoundedCornerShape(12.dp))
    ) {
        FeatureContent(title1, content1, onClick1)
        Spacer(
            modifier = Modifier
                .padding(horizontal = 12.dp)
                .fillMaxWidth()
                .height(1.dp)
                .background(TextLine)
        )
        FeatureContent(title2, content2, onClick2)
    }
}

@Composable
private fun FeatureContent(
    title: String,
    content: String = "",
    onClick: (() -> Unit)? = null
) {
    // Rows use the debounced click variant, unlike the header's setClick. With a null onClick, a
    // tap is handled but does nothing. Because the click modifier follows the horizontal padding,
    // taps in the 12dp side insets are not covered.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .height(50.dp)
            .padding(horizontal = 12.dp)
            .setDebouncedClick { onClick?.invoke() }
    ) {
        Text(
            text = title,
            modifier = Modifier.align(Alignment.CenterStart),
            color = TextBlack,
            fontSize = 14.sp,
            fontWeight = FontWeight.Bold
        )
        Row(
            modifier = Modifier.align(Alignment.CenterEnd),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text(
                text = content,
                color = TextBlack,
                fontSize = 14.sp,
            )
            // The arrow always shows, 12dp after the content text, even when that text is empty.
            BasicImage(
                painter = painterResource(id = R.drawable.ic_right_arrow),
                null,
                modifier = Modifier
                    .padding(start = 12.dp)
                    .size(12.dp)
            )
        }
    }
}
