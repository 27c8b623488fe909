/*
 * Builds the Compose sections of a challenge detail screen from one nullable ChallengeDetailB: a
 * cover header, statistic tiles, an intro banner, a day calendar with its task list, rewards,
 * extra tasks, a top-three ranking and a bottom action bar. The sections accept a null detail and
 * fall back to empty strings, zero counts or default images. Navigation goes through UIHelper,
 * using the context from LocalContext and the activityId, or an empty id when it is missing. The
 * selected day, the calendar scroll position, the more-menu flag and the rank list are owned by
 * the caller and passed in, so these composables only read that state or write it back on clicks.
 * ContentTitle gives most sections the same bold title row with an optional "more" link.
 */
package cn.bririvel.ui.weight

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import com.jh352160.basic.ktx.getLocalStr
import cn.bririvel.bean.ChallengeDetailB
import cn.bririvel.theme.TextGray
import androidx.compose.foundation.layout.RowScope
import cn.bririvel.theme.TextBlack
import androidx.compose.ui.platform.LocalContext
import cn.bririvel.util.UIHelper
import com.jh352160.basic.ktx.setClick
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.ScrollState
import androidx.compose.runtime.MutableState
import cn.bririvel.theme.ColorPrimary
import androidx.compose.ui.res.painterResource
import cn.bririvel.R
import cn.bririvel.theme.TextLightGray
import com.jh352160.basic.view.BasicImage
import com.jh352160.basic.view.OnLifecycleEvent
import java.text.SimpleDateFormat
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.rememberCoroutineScope
import kotlinx.coroutines.launch
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.foundation.layout.offset
import androidx.compose.ui.unit.Dp
import cn.bririvel.bean.ChallengeRankListB

// Header of the challenge detail view: the cover image, the title and dates,
// the join mode tags and the participant avatars.
@Composable
fun ChallengeDetailHeader(b: ChallengeDetailB?) {
    // Cover falls back to the banner, then to a default image per challenge type
    val coverUrl = when {
        // The branches are tried in order, so infoCover wins over the banner, and the banner wins
        // over the type default. For example, a "walk" challenge with neither infoCover nor banner
        // data gets the walk default, and an unknown type with neither gets an empty model.
        !b?.extend?.infoCover.isNullOrEmpty() -> b?.extend?.infoCover
        !b?.bannerJson?.data.isNullOrEmpty() -> b?.bannerJson?.data
        b?.challengeType == "drinkingWater" -> "https://cdn.example/challenge/%E5%81%A5%E5%BA%B7%E6%8C%91%E6%88%98-%E8%AF%A6%E6%83%85-%E5%96%9D%E6%B0%B4%E5%A4%B4%E5%9B%BE%E9%BB%98%E8%AE%A4.png"
        b?.challengeType == "walk" -> "https://cdn.example/challenge/%E5%81%A5%E5%BA%B7%E6%8C%91%E6%88%98-%E8%AF%A6%E6%83%85-%E6%AD%A5%E8%A1%8C%E5%A4%B4%E5%9B%BE%E9%BB%98%E8%AE%A4%403x.png"
        b?.challengeType == "sleep" -> "https://cdn.example/challenge/%E5%81%A5%E5%BA%B7%E6%8C%91%E6%88%98-%E8%AF%A6%E6%83%85-%E7%9D%A1%E7%9C%A0%E5%A4%B4%E5%9B%BE%E9%BB%98%E8%AE%A4%403x.png"
        else -> ""
    }
    // Height is width × 284 / 375, so a 375dp wide screen gives a 284dp tall header, and the
    // image, the dark overlay and the bottom card all share that box.
    Box(Modifier.fillMaxWidth().aspectRatio(375f / 284f)) {
        AsyncImage(
            model = coverUrl,
            contentDescription = null,
            modifier = Modifier.fillMaxWidth(),
            contentScale = ContentScale.Crop
        )
        // 灰色蒙层
        Spacer(Modifier.fillMaxSize().background(Color.Black.copy(alpha = 0.3f)))
        // statusBarsPadding is applied before the 44dp top padding, so the text starts below the
        // system status bar on any device.
        Row(
            Modifier.fillMaxWidth().statusBarsPadding().padding(start = 16.dp, top = 44.dp, end = 16.dp),
            verticalAlignment = Alignment.Top
        ) {
            // weight(1f) gives the title column all the width left after the initiator area, which
            // is capped at 100dp.
            Column(Modifier.weight(1f)) {
                // The day count is duration + 1, so a duration of 6 shows 7 followed by the day
                // suffix, and a missing duration shows 1.
                Text("${(b?.duration ?: 0) + 1}天", color = Color.White, fontSize = 24.sp, fontWeight = FontWeight.Bold)
                Text(
                    b?.title ?: "", color = Color.White, fontSize = 18.sp, fontWeight = FontWeight.Bold,
                    modifier = Modifier.fillMaxWidth().padding(top = 4.dp)
                )
                // Keeps only the part before the first space and turns "-" into "/", so a value
                // shaped like "yyyy-MM-dd HH:mm:ss" is shown as "yyyy/MM/dd".
                val date = b?.gmtSignUp?.split(" ")?.get(0)?.replace("-", "/")
                Text(getLocalStr("challenge_detail_view_start_sign_in") + "  " + date, color = Color.White, fontSize = 12.sp, modifier = Modifier.padding(top = 8.dp))
                // Same date trimming as above, applied to the start time.
                val date1 = b?.gmtStart?.split(" ")?.get(0)?.replace("-", "/")
                Text(getLocalStr("challenge_detail_view_start_challenge") + "  " + date1, color = Color.White, fontSize = 12.sp)
                // Tags sit 4dp apart: the join mode tag is always drawn, and the reward tag
                // follows it only when isRAR is true.
                Row(Modifier.padding(top = 12.dp), horizontalArrangement = Arrangement.spacedBy(4.dp), verticalAlignment = Alignment.Top) {
                    // Any joinMode other than the three known values gives an empty title, which
                    // still draws the bordered tag, just with no text.
                    val modeTitle = when (b?.joinMode) {
                        "person" -> getLocalStr("challenge_detail_view_personal")
                        "privacy" -> getLocalStr("challenge_detail_view_privacy")
                        "team" -> getLocalStr("challenge_detail_view_group")
                        else -> ""
                    }
                    // The border is drawn before the padding, so the white outline wraps the text
                    // plus 4dp horizontal and 2dp vertical space.
                    Text(modeTitle, color = Color.White, fontSize = 12.sp, modifier = Modifier.border(1.dp, Color.White, RoundedCornerShape(4.dp)).padding(horizontal = 4.dp, vertical = 2.dp))
                    // A null detail or a null isRAR counts as false, so the reward tag is hidden.
                    if (b?.isRAR == true) {
                        Text(getLocalStr("challenge_detail_view_reward"), color = Color.White, fontSize = 12.sp, modifier = Modifier.border(1.dp, Color.White, RoundedCornerShape(4.dp)).padding(horizontal = 4.dp, vertical = 2.dp))
                    }
                }
            }
            // The 40dp top padding pushes the initiator block down beside the date lines, and
            // widthIn keeps a long nickname from taking space away from the title column.
            Row(
                Modifier.padding(top = 40.dp).widthIn(max = 100.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Horizontal padding comes before size, so this draws a 1×24dp white divider with
                // 12dp of space on each side.
                Spacer(Modifier.padding(horizontal = 12.dp).size(1.dp, 24.dp).background(Color.White))
                // Official challenges show a fixed label. Any other createMode, including null,
                // shows the initiator's avatar and name.
                if (b?.createMode == "official") {
                    // 官方挑战
                    Text(getLocalStr("challenge_detail_view_offcial"), color = Color.White, fontSize = 10.sp)
                } else {
                    // The border is applied before the clip, and both use CircleShape, so the
                    // avatar shows as a white-ringed circle.
                    AvatarView(
                        b?.initiator?.avatar,
                        Modifier.size(20.dp).border(1.dp, Color.White, CircleShape).clip(CircleShape)
                    )
                    // The name falls back from nickName to userName to an empty string, and it is
                    // cut to one line with an ellipsis within the 100dp cap.
                    Text(
                        b?.initiator?.nickName ?: b?.initiator?.userName ?: "",
                        color = Color.White, fontSize = 10.sp,
                        maxLines = 1, overflow = TextOverflow.Ellipsis,
                        modifier = Modifier.padding(start = 4.dp)
                    )
                }
            }
        }
        // 底部参与头像卡片
        Box(
            Modifier.align(Alignment.BottomStart).fillMaxWidth()
                .background(Brush.verticalGradient(listOf(Color.Transparent, Color.White)))
                .padding(horizontal = 16.dp)
                .background(Color(0xFFF7F7F7), RoundedCornerShape(8.dp))
                .padding(horizontal = 12.dp, vertical = 8.dp)
        ) {
            // The avatar stack is pinned to the start of the card and the count text to the end,
            // so the two share one line without a Row.
            Box(Modifier.align(Alignment.CenterStart)) {
                // When the list is null or empty, a single avatar with an empty URL is shown as a
                // placeholder.
                if (b?.participants.isNullOrEmpty()) {
                    AvatarView(
                        "",
                        Modifier.size(20.dp).border(1.dp, Color.White, CircleShape).clip(CircleShape)
                    )
                } else {
                    // Drawn last to first so earlier avatars overlap later ones
                    for (idx in b!!.participants!!.size downTo 1) {
                        // Each avatar is shifted by (idx - 1) × 11dp, so with three participants
                        // the avatars sit at 22dp, 11dp and 0dp. Because each one is 20dp wide,
                        // each overlaps the next by 9dp.
                        AvatarView(
                            b.participants?.get(idx - 1)?.avatar,
                            Modifier.padding(start = ((idx - 1) * 11).dp)
                                .size(20.dp)
                                .border(1.dp, Color.White, CircleShape)
                                .clip(CircleShape)
                        )
                    }
                }
            }
            // A count of 0, or a missing count, uses the empty label. Any other value is prefixed to the
            // member-count label, so 12 reads "12" plus that label.
            Text(
                if ((b?.participantsNum ?: 0) == 0) getLocalStr("challenge_detail_view_empty")
                else "${b?.participantsNum}" + getLocalStr("challenge_detail_view_member_cnt"),
                color = TextGray, fontSize = 12.sp,
                modifier = Modifier.align(Alignment.CenterEnd)
            )
        }
    }
}

// Row of three statistic tiles: days, daily tasks and score of the challenge.
@Composable
fun ChallengeDetailStatisticsCard(detail: ChallengeDetailB?) {
    // Three equal-width tiles with 12dp gaps, all filled from the same nullable detail.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(start = 16.dp, top = 12.dp, end = 16.dp),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.Top,
    ) {
        // Uses the same duration + 1 day count as the header, so both places always agree.
        StatisticsCardContentItem(
            title = getLocalStr("challenge_detail_view_days"),
            content = ((detail?.duration ?: 0) + 1).toString(),
        )
        // A missing avgTaskNum or totalEnergy is shown as "0", not left blank.
        StatisticsCardContentItem(
            title = getLocalStr("challenge_detail_view_daily_task"),
            content = (detail?.avgTaskNum ?: 0).toString(),
        )
        StatisticsCardContentItem(
            title = getLocalStr("challenge_detail_view_score"),
            content = (detail?.totalEnergy ?: 0).toString(),
        )
    }
}

/**
 * Must be called inside a RowScope so that weight(1f) can split the row evenly among the tiles.
 */
@Composable
private fun RowScope.StatisticsCardContentItem(title: String, content: String) {
    // Background comes before padding, so the grey rounded tile includes the 6dp vertical inset
    // around the title and value.
    Column(
        modifier = Modifier
            .weight(1f)
            .background(Color(0xFFF7F7F7), RoundedCornerShape(12.dp))
            .padding(horizontal = 0.dp, vertical = 6.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Text(
            text = title,
            color = TextBlack,
            fontSize = 14.sp,
        )
        Text(
            text = content,
            color = TextGray,
            fontSize = 20.sp,
            fontWeight = FontWeight.Bold,
            modifier = Modifier.padding(top = 3.dp)
        )
    }
}

// Shows the intro text of a challenge and its banner image; clicking the image opens the description page.

@Composable
fun ChallengeDetailDesc(b: ChallengeDetailB?) {
    // The context is read once here, during composition, and captured by the click handler below,
    // which cannot read composition locals itself.
    val context = LocalContext.current
    Column(
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
        modifier = Modifier.fillMaxWidth().padding(start = 16.dp, end = 16.dp, top = 28.dp)
    ) {
        // Calls the extension form of getLocalStr on the key string, which resolves the same way
        // as the function form used elsewhere.
        val introStr = "challenge_detail_view_intro".getLocalStr()
        Text(
            text = introStr,
            color = TextBlack,
            fontSize = 18.sp,
            fontWeight = FontWeight.Bold
        )

        // Banner from the challenge if present, otherwise a default image per challenge type
        val imgUrl: String? =
            if (!b?.bannerJson?.data.isNullOrEmpty()) b?.bannerJson?.data
            else when (b?.challengeType) {
                "sleep" -> "https://assets.example/%E5%81%A5%E5%BA%B7%E6%8C%91%E6%88%98%E9%BB%98%E8%AE%A4%E7%AE%80%E4%BB%8B%E5%9B%BE/%E6%97%A9%E7%9D%A1%E4%B8%AD%E6%96%87.png"
                "walk" -> "https://assets.example/%E5%81%A5%E5%BA%B7%E6%8C%91%E6%88%98%E9%BB%98%E8%AE%A4%E7%AE%80%E4%BB%8B%E5%9B%BE/%E6%AD%A5%E8%A1%8C%E4%B8%AD%E6%96%87.png"
                "drinkingWater" -> "https://assets.example/%E5%81%A5%E5%BA%B7%E6%8C%91%E6%88%98%E9%BB%98%E8%AE%A4%E7%AE%80%E4%BB%8B%E5%9B%BE/%E5%96%9D%E6%B0%B4%E4%B8%AD%E6%96%87.png"
                else -> ""
            }


        // The shown image and the image opened on click come from different fields: the banner
        // data or type default here, and fileKey or a separate type default in the click handler.
        AsyncImage(
            model = imgUrl,
            contentDescription = null,
            contentScale = ContentScale.Crop,

            modifier = Modifier
                .fillMaxWidth()
                .padding(top = 16.dp)
                .aspectRatio(2.6384616f)      //显示时候需要控制为横屏
                .clip(RoundedCornerShape(12.dp))

                .setClick {   //点击查看详情大图

                    // The image to open is chosen at click time from the current detail, not from
                    // imgUrl.
                    var picUrl: String = ""
                    // For official challenges only fileKey is used, so an official challenge
                    // without a fileKey opens the page with an empty URL.
                    if (b?.createMode == "official") {
                        picUrl = b?.fileKey ?: ""            //官方默认
                    } else      //自定义默认
                    {
                        // A non-official challenge of any other type matches no branch, so picUrl
                        // stays empty.
                        when (b?.challengeType) {
                            "sleep" -> picUrl =
                                "https://assets.example/%E5%81%A5%E5%BA%B7%E6%8C%91%E6%88%98%E9%BB%98%E8%AE%A4%E7%AE%80%E4%BB%8B%E5%9B%BE/%E6%97%A9%E7%9D%A1%E7%AE%80%E4%BB%8Bzh.png"

                            "walk" -> picUrl =
                                "https://assets.example/%E5%81%A5%E5%BA%B7%E6%8C%91%E6%88%98%E9%BB%98%E8%AE%A4%E7%AE%80%E4%BB%8B%E5%9B%BE/%E6%AD%A5%E8%A1%8C%E7%AE%80%E4%BB%8Bzh.png"

                            "drinkingWater" -> picUrl =
                                "https://assets.example/%E5%81%A5%E5%BA%B7%E6%8C%91%E6%88%98%E9%BB%98%E8%AE%A4%E7%AE%80%E4%BB%8B%E5%9B%BE/%E5%96%9D%E6%B0%B4%E7%AE%80%E4%BB%8Bzh.png"
                        }
                    }
                    // The description page is opened even when picUrl is empty.
                    UIHelper.gotoChallengeDetailDescActivity(context, picUrl)


                })
    }
}

// Draws the calendar of challenge task days: a title, a horizontally scrolling row of day cells, and the task list.
@Composable
fun ChallengeDetailTaskCalendar(b: ChallengeDetailB?, selectTaskIndex: MutableState<Int>, scrollState: ScrollState, onReceiveReward: (ChallengeDetailB.Task) -> Unit) {
    // The selected day comes from the caller's MutableState, so a click on a cell recomposes this
    // calendar and its task list with the new index.
    val context = LocalContext.current
    val selectedIndex = selectTaskIndex.value
    // One cell per day, so a duration of 6 gives cells 0 to 6, and a missing duration gives a
    // single cell.
    val taskCount = (b?.duration ?: 0) + 1
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(start = 16.dp, top = 28.dp, end = 16.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp),
        horizontalAlignment = Alignment.Start
    ) {
        // The title is the day count followed by the task label, and "more" opens the full task
        // page for this activityId.
        ContentTitle("$taskCount${getLocalStr("challenge_detail_view_task")}") {
            UIHelper.gotoChallengeTaskMoreActivity(context, b?.activityId ?: "")
        }
        // The scroll state is passed in by the caller, so the scroll position is kept across
        // recompositions and can be set from outside.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .horizontalScroll(scrollState),
            horizontalArrangement = Arrangement.spacedBy(16.dp),
            verticalAlignment = Alignment.Top
        ) {
            // Cells are 48dp wide with 16dp gaps, so anything past about six cells on a narrow
            // screen is reached by scrolling.
            for (index in 0 until taskCount) {
                val isSelected = index == selectedIndex
                // The selected cell is filled with ColorPrimary and shows white text, and the
                // others use a pale fill and grey text.
                Box(
                    modifier = Modifier
                        .size(48.dp)
                        .background(
                            color = if (isSelected) ColorPrimary else Color(0xFFFFF5F5),
                            shape = RoundedCornerShape(16.dp)
                        )
                        .setClick { selectTaskIndex.value = index },
                    contentAlignment = Alignment.TopStart
                ) {
                    // tasks is a map keyed by the day index as a string. A day with no key shows
                    // the rest label, and any other day shows index + 1, so day 0 reads "1".
                    Text(
                        text = if (b?.tasks?.get(index.toString()) == null) getLocalStr("challenge_detail_view_rest") else (index + 1).toString(),
                        modifier = Modifier.align(Alignment.Center),
                        color = if (isSelected) Color.White else TextGray,
                        fontSize = 14.sp
                    )
                }
            }
        }
        // Shows the tasks of the selected day right under the cells.
        ChallengeDetailTaskList(b, selectedIndex, onReceiveReward)
    }
}

// Task list for one day of the challenge, or a rest-day item when that day has no tasks.
@Composable
fun ChallengeDetailTaskList(
    detail: ChallengeDetailB?,
    index: Int,
    onReceiveReward: (ChallengeDetailB.Task) -> Unit,
    modifier: Modifier = Modifier
) {
    // Registers ChallengeDetailTaskListResumeObserver with the lifecycle of the hosting screen
    // every time this list is composed.
    OnLifecycleEvent(ChallengeDetailTaskListResumeObserver)
    // The pattern has no time part, and parsing uses the default locale and time zone, so each
    // parsed value is the start of that calendar day.
    val formats = SimpleDateFormat("yyyy-MM-dd")
    // Only the text before the first space of gmtStart is parsed, so any time part is ignored.
    // A missing start counts as today.
    val startInterval = formats.parse(detail?.gmtStart?.split(" ")?.get(0) ?: formats.format(System.currentTimeMillis())).time
    // Formatting now and parsing it back drops the time of day, so this is today's midnight,
    // matching how startInterval is computed.
    val todayInterval = formats.parse(formats.format(System.currentTimeMillis())).time
    // Day index minus the whole days elapsed since the challenge start
    val todayIndex = index - ((todayInterval - startInterval) / 24 / 3600 / 1000).toInt()
    // A missing day or a null task map both give an empty list, which is shown as a rest day.
    val list = detail?.tasks?.get(index.toString()) ?: arrayListOf()
    if (list.isEmpty()) {
        // The caller's modifier goes to the rest item, the same as to each task item, so placement
        // works the same in both cases.
        RestDayItem(modifier)
    } else {
        list.forEach {
            // Each task gets the same todayIndex and the full detail, plus the reward callback
            // passed through from the calendar.
            ChallengeDetailTaskItem(it, todayIndex, detail, onReceiveReward, modifier)
        }
    }
}

/**
 * The caller's modifier is applied before fillMaxWidth and the grey background, so outer padding
 * given by the caller sits outside the card.
 */
@Composable
fun RestDayItem(modifier: Modifier = Modifier) {
    Column(
        modifier = modifier.fillMaxWidth().background(Color(0xFFF7F7F7), RoundedCornerShape(12.dp)).padding(vertical = 12.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // The picture is fixed at 154×90dp, whatever the width of the card.
        BasicImage(painterResource(R.drawable.ic_challenge_detail_task_rest),
            modifier = Modifier.size(154.dp, 90.dp)
        )
        Text(getLocalStr("challenge_detail_view_rest_day"), Modifier.padding(top = 12.dp), color = TextLightGray, fontSize = 14.sp)
    }
}

/**
 * Shows a reward title that opens the full reward page, a hint bar, and a horizontally scrolling
 * card for each reward.
 */
@Composable
fun ChallengeDetailReward(detail: ChallengeDetailB?) {

    // Captured for the "more" click, which opens the reward page with the activityId or an empty
    // id.
    val context = LocalContext.current

    // The bottom padding is zero, so the next section controls the gap below the reward cards.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(start = 16.dp, top = 28.dp, end = 16.dp, bottom = 0.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {

        /** 挑战奖励 */
        ContentTitle(getLocalStr("challenge_detail_view_challenge_reward")){
            // Reached only through the "more" link that ContentTitle draws, because a click
            // handler is passed in.
            UIHelper.gotoChallengeDetailRewardActivity(context, detail?.activityId ?: "")
        }

        // The padding is split around the background: the outer 8dp top sits outside the pink bar,
        // and the inner 16/10dp sits inside it around the icon and text.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = 8.dp)
                .background(Color(0xFFFFEEEA), RoundedCornerShape(8.dp))
                .padding(horizontal = 16.dp, vertical = 10.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {

            /** 奖励提示图标 */
            BasicImage(
                painter = painterResource(id = R.drawable.ic_challenge_detail_hint),
                contentDescription = null,
                modifier = Modifier.size(16.dp)
            )

            /** 奖励提示文字 */
            Text(
                text = getLocalStr("challenge_detail_view_hint"),
                modifier = Modifier.padding(start = 4.dp),
                fontSize = 14.sp,
                color = ColorPrimary
            )
        }

        /** 奖励列表 */
        Row(
            modifier = Modifier
                .padding(top = 16.dp)
                .horizontalScroll(rememberScrollState()),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.Top,
        ) {

            // A null or empty rewards list draws no cards, leaving only the title and the hint
            // bar.
            detail?.rewards?.forEach { reward ->

                Box(
                    modifier = Modifier
                        .size(width = 140.dp, height = 100.dp)
                        .background(Color(0xFFF7F7F7), RoundedCornerShape(12.dp))
                        .clip(RoundedCornerShape(12.dp)),
                    contentAlignment = Alignment.TopStart
                ) {

                    /** 奖品图标 */
                    BasicImage(
                        painter = painterResource(id = R.drawable.ic_challenge_detail_reward),
                        contentDescription = null,
                        modifier = Modifier
                            .align(Alignment.BottomEnd)
                            .size(width = 59.dp, height = 80.dp)
                    )

                    // Drawn after the prize picture, so the rank and description text sit on top
                    // of it where they overlap.
                    Column(
                        modifier = Modifier
                            .fillMaxSize()
                            .padding(start = 12.dp, top = 16.dp, end = 12.dp),
                        verticalArrangement = Arrangement.Top,
                        horizontalAlignment = Alignment.Start
                    ) {

                        /** 名次 */
                        Text(
                            text = reward.rank ?: "",
                            fontSize = 16.sp,
                            fontWeight = FontWeight.Bold,
                            color = TextBlack,
                            maxLines = 1,
                            overflow = TextOverflow.Ellipsis
                        )

                        /** 奖品名称 */
                        Text(
                            text = reward.desc ?: "",
                            modifier = Modifier.padding(top = 10.dp),
                            fontSize = 12.sp,
                            color = TextBlack,
                            maxLines = 2,
                            overflow = TextOverflow.Ellipsis
                        )
                    }
                }
            }
        }
    }
}

/**
 * 内容标题
 *
 */
@Composable
internal fun ContentTitle(title: String, moreClick: (() -> Unit)? = null) {
    // The title and the optional link are aligned inside one Box, so a long title can run under
    // the link, since nothing reserves space between them.
    Box(modifier = Modifier.fillMaxWidth()) {
        Text(
            modifier = Modifier.align(Alignment.CenterStart),
            text = title,
            color = TextBlack,
            fontSize = 18.sp,
            fontWeight = FontWeight.Bold,
        )
        // The "more" link and arrow are drawn only when a click handler is given. Every caller in
        // this file passes one.
        if (moreClick != null) {
            // The whole Row is the click target, so a tap on the text or on the arrow runs
            // moreClick.
            Row(
                modifier = Modifier
                    .align(Alignment.CenterEnd)
                    .setClick { moreClick.invoke() },
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.Start
            ) {
                // The link text is always the localized "more" label, whatever the section.
                Text(
                    modifier = Modifier,
                    text = getLocalStr("challenge_detail_view_more"),
                    color = TextGray,
                    fontSize = 14.sp,
                )
                // A 16dp arrow placed right after the link text.
                BasicImage(
                    modifier = Modifier.size(16.dp),
                    painter = painterResource(R.drawable.ic_right_arrow),
                )
            }
        }
    }
}


/**
 * 其他任务
 *
 */
@Composable
fun ChallengeDetailExtraTask(
    b: ChallengeDetailB?,
    onReceiveReward: (item: ChallengeDetailB.SignRewards) -> Unit
) {
    // Captured for the "more" link, which opens the extra task page with the activityId or an
    // empty string.
    val context = LocalContext.current
    val list = b?.signRewards
    // A null signRewards list shows only the title, since the forEach is skipped.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(start = 16.dp, top = 28.dp, end = 16.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // Uses named arguments, but the result is the same as the trailing-lambda form used by the
        // other sections.
        ContentTitle(
            title = getLocalStr("challenge_detail_view_score_task"),
            moreClick = {
                UIHelper.gotoChallengeExtraTaskActivity(context, b?.activityId.orEmpty())
            }
        )
        // Each sign reward becomes one list item, and the same receive callback is passed on
        // unchanged.
        list?.forEach { item ->
            ExtraTaskListItem(item, onReceiveReward)
        }
    }
}

// Bottom action bar of the challenge detail screen: an optional "more" button for
// the initiator and a main button for reminding or signing in, chosen by the date status.
@Composable
fun ChallengeDetailBottomBar(b: ChallengeDetailB?, showMoreBtn: MutableState<Boolean>,onRemindMe:suspend () -> Unit) {
    //未开始或报名中时才显示底部操作栏
    if (b?.dateStatus == "nobegin"||b?.dateStatus =="signup") {
        // Read only on the statuses that show the bar, because composition locals must be read
        // during composition, not inside the click handlers.
        val context = LocalContext.current
        // This scope is tied to the bar's place in the composition, so a remind call still running
        // is cancelled when the bar leaves the composition.
        val coroutineScope = rememberCoroutineScope()
        Row (
            modifier = Modifier
                .fillMaxWidth()
                .background(Color.White)
                .padding(horizontal = 16.dp, vertical = 8.dp),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.Top
        ) {
            //===================================start more button=========================
            if (b?.isInitiator == true) {
                // Only the initiator sees this 82×48dp pill-shaped button. Its absence lets the
                // main button take the whole width.
                Row(
                    modifier = Modifier
                        .size(width = 82.dp, height = 48.dp)
                        .border(
                            width = 1.dp,
                            color = ColorPrimary,
                            shape = RoundedCornerShape(50)
                        )
                        .setClick {
                            // Flips a flag owned by the caller, so the caller decides what showing
                            // "more" means.
                            showMoreBtn.value = !showMoreBtn.value
                        },
                    horizontalArrangement = Arrangement.Center,
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    BasicImage(
                        painter = painterResource(id = R.drawable.ic_challenge_detail_more),
                        contentDescription = null,
                        modifier = Modifier.size(14.dp, 10.dp),
                    )
                    Text(
                        text = getLocalStr("challenge_detail_view_more_1"),
                        fontSize = 14.sp,
                        color = ColorPrimary,
                        modifier = Modifier.padding(start = 8.dp)
                    )
                }
            }
            //===================================end more button=========================
            //===================================start reserve button=========================
            var btnContent: String = ""
            // Starts as a no-op, so any status that sets no handler leaves the main button inert.
            var onBtnClick: () -> Unit = {}
            // Before the start, the button either shows that a reminder is already set, doing
            // nothing on click, or offers a reminder.
            if (b?.dateStatus == "nobegin") {
                // A null subscribe counts as not subscribed, so the remind action is offered.
                if (b?.subscribe == true) {
                    btnContent = getLocalStr("challenge_detail_view_is_remind")
                    onBtnClick = {}
                } else {
                    // onRemindMe is a suspend function, so the click starts it in the composition
                    // scope instead of calling it directly.
                    btnContent = getLocalStr("challenge_detail_view_remind")
                    onBtnClick = {
                        coroutineScope.launch {
                            onRemindMe.invoke()
                        }
                    }
                }
            } else if (b?.dateStatus == "signup") {
                // b is known to be non-null here because its dateStatus matched, so joined can be
                // read without a safe call.
                if (b.joined) {
                    btnContent = getLocalStr("challenge_detail_view_watch_sign_in")

                } else {
                    // Only the label differs on joined: both cases use the same click handler
                    // below.
                    btnContent = getLocalStr("challenge_detail_view_sign_in")
                }
                // Personal mode opens the personal sign-in page. Every other joinMode, including
                // "privacy", "team" and null, opens the group sign-in page.
                onBtnClick = {
                    if (b?.joinMode == "person") {
                        UIHelper.gotoChallengeSignInPersonalActivity(context, b.activityId ?: "")
                    } else {
                        UIHelper.gotoChallengeSignInGroupActivity(context, b.activityId ?: "")
                    }
                }
            }
            // weight(1f) fills whatever width the optional "more" button leaves, and the 50%
            // corner radius makes a pill.
            Box(
                modifier = Modifier
                    .weight(1f)
                    .height(48.dp)
                    .background(ColorPrimary, RoundedCornerShape(50))
                    .setClick {
                        // Calls whichever handler was chosen during this composition, so a state
                        // change takes effect only after recomposition.
                        onBtnClick()
                    },
                contentAlignment = Alignment.TopStart
            ) {
                // The label is centered in the 48dp pill. It can be empty only if no branch set
                // it, which cannot happen while the bar is shown.
                Text(
                    text = btnContent,
                    color = Color.White,
                    fontSize = 14.sp,
                    modifier = Modifier.align(Alignment.Center)
                )
            }
            //===================================end reserve button=========================
        }
    }
}

// Rank block of the challenge detail screen: a title that opens the full ranking,
// followed by the top three users (second, first, third from left to right).
@Composable
fun ChallengeDetailRank(b: ChallengeDetailB?, rankList: SnapshotStateList<Any>) {
    // Captured for the title link, which opens the full ranking for this activityId.
    val context = LocalContext.current
    Column(Modifier.padding(top = 28.dp, start = 16.dp, end = 16.dp)) {
        ContentTitle(getLocalStr("challenge_detail_view_rank")) {
            UIHelper.gotoChallengeRankActivity(context, b?.activityId ?: "")
        }
        // Bottom alignment lines up the bottoms of the three columns, so the larger first-place
        // avatar rises above the other two.
        Row(
            Modifier
                .fillMaxWidth()
                .padding(top = 16.dp)
                .background(
                    Color(0xFFF7F7F7),
                    shape = RoundedCornerShape(12.dp)
                )
                .padding(vertical = 16.dp, horizontal = 12.dp), verticalAlignment = Alignment.Bottom
        ) {
            // getOrNull turns a missing entry into null, so a list with fewer than three items
            // still draws all three places with empty names.
            ChallengeTopRankUser(2, 48.dp, rankList.getOrNull(1))
            // The first entry is placed in the middle with a 62dp avatar, between second and third
            // at 48dp.
            ChallengeTopRankUser(1, 62.dp, rankList.getOrNull(0))
            ChallengeTopRankUser(3, 48.dp, rankList.getOrNull(2))
        }
    }
}

/** 排行榜前三名中的一项（个人或团队）：头像、名次、名称与部门/口号 */
@Composable
private fun RowScope.ChallengeTopRankUser(rank: Int, size: Dp, obj: Any?) {

    // Each place gets its own ring and badge color. The transparent branch is never reached, since
    // the only calls pass 1, 2 or 3.
    val rankColor = when (rank) {
        1 -> ColorPrimary
        2 -> Color(0xFFC5C5C5)
        3 -> Color(0xFFB2790E)
        else -> Color.Transparent
    }

    var avatar = ""
    var name = ""
    var department = ""
    // A person supplies avatar, nickname and department, and a team supplies icon, name and
    // slogan. Any other type or null leaves all three empty.
    when (obj) {
        is ChallengeRankListB.PersonB -> {
            avatar = obj.account?.avatar ?: ""
            name = obj.account?.nickName ?: ""
            obj.tenantBook?.department?.let {
                department = it
            }
        }
        is ChallengeRankListB.Team -> {
            avatar = obj.team?.decoration?.icon ?: ""
            name = obj.team?.name ?: ""
            obj.team?.slogan?.let {
                department = it
            }
        }
        else -> {}
    }

    // weight(1F) splits the row into equal thirds, and the 18dp top padding leaves room for the
    // tag, which is pushed up by up to 18dp.
    Column(
        horizontalAlignment = Alignment.CenterHorizontally,
        modifier = Modifier
            .weight(1F)
            .padding(top = 18.dp)
    ) {
        // All three layers share one Box sized to the avatar, so the badge and the tag are
        // positioned relative to the avatar's edges.
        Box(modifier = Modifier.size(size), Alignment.TopStart) {
            // The clip comes before the background and border, so the grey fill and the colored
            // ring both follow the circle.
            AvatarView(
                avatarUrl = avatar,
                modifier = Modifier
                    .fillMaxSize()
                    .clip(CircleShape)
                    .background(Color.LightGray)
                    .border(
                        width = 2.dp,
                        color = rankColor,
                        shape = CircleShape
                    )
            )
            // The 8dp downward offset makes the 18dp number badge hang over the bottom edge of the
            // avatar.
            Box(
                modifier = Modifier
                    .align(Alignment.BottomCenter)
                    .offset(0.dp, 8.dp)
                    .size(18.dp)
                    .clip(CircleShape)
                    .background(rankColor)
            ) {
                Text(
                    text = "$rank",
                    modifier = Modifier.align(Alignment.Center),
                    color = Color.White,
                    fontSize = 14.sp
                )
            }
            // Rank 1 and 2 get their own tag drawables, and any other rank uses the third one.
            BasicImage(
                painterResource(
                    when (rank) {
                        1 -> R.drawable.ic_top_rank_tag_1
                        2 -> R.drawable.ic_top_rank_tag_2
                        else -> R.drawable.ic_top_rank_tag_3
                    }
                ), modifier = Modifier
                    .align(Alignment.TopEnd)
                    .offset((if (rank == 1) 10 else 9).dp, (if (rank == 1) -18 else -16).dp)
                    .size(if (rank == 1) 28.dp else 24.dp)
            )
        }
        // An empty name, whether from a missing entry or a null field, shows the localized
        // empty-rank label.
        Text(
            text = if(name.isEmpty()) getLocalStr("challenge_detail_view_rank_empty") else name,
            color = TextBlack,
            fontSize = 14.sp,
            fontWeight = FontWeight.Bold,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1,
            modifier = Modifier.padding(top = 12.dp)
        )
        // The department or slogan line is always laid out, even when empty, so the three columns
        // keep the same structure.
        Text(
            text = department,
            color = TextLightGray,
            fontSize = 12.sp,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1
        )
    }
}
