/*
 * Builds Compose pieces for a challenge detail screen: a top bar that fades in with scrolling, one
 * extra-task reward row, a horizontally scrolling row of recommendation cards, and a pair of
 * floating edit and share buttons that slide in and out. The pieces share no state with each
 * other. Each reads the ChallengeDetailB it is given, while the caller owns the LazyListState, the
 * MutableState that shows the buttons and the reward callback. All visible strings come from
 * getLocalStr keys, and several pieces read LocalContext for navigation or closing the screen.
 */
package cn.bririvel.ui.weight

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import cn.bririvel.R
import cn.bririvel.bean.ChallengeDetailB

import com.jh352160.basic.base.BaseActivity
import com.jh352160.basic.ktx.setClick
import com.jh352160.basic.view.BasicImage
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import cn.bririvel.theme.ColorPrimary
import com.jh352160.basic.ktx.getLocalStr
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.rememberScrollState
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import cn.bririvel.util.UIHelper
import coil.compose.AsyncImage
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.runtime.MutableState

// Top section of the challenge detail screen: a white back button, and a
// title bar whose opacity follows the scroll position of the list.
@Composable
fun ChallengeDetailTopContent(
    lazyState: LazyListState,
    detail: ChallengeDetailB?,
) {
    // Casts the composition's context, so this must be hosted in a BaseActivity or the cast throws
    // ClassCastException; both back icons use it to call finish.
    val activity = LocalContext.current as BaseActivity
    // Fades in over the first 100px of scrolling, fully opaque once the first item is scrolled past
    val alpha = remember { derivedStateOf { (if (lazyState.firstVisibleItemIndex == 0) lazyState.firstVisibleItemScrollOffset / 100f else 1f) } }

    // The Box draws its children in order, so the bar lies on top of the white icon. As alpha
    // rises from 0 to 1, the dark icon in the bar covers the white one. For example, with the
    // first item visible and an offset of 50px, alpha is 0.5.
    Box(modifier = Modifier.fillMaxWidth()) {
        // It carries its own statusBarsPadding so it stays clear of the status bar while the bar
        // above it is still transparent.
        BasicImage(
            modifier = Modifier
                .align(Alignment.CenterStart)
                .statusBarsPadding()
                .padding(start = 10.dp)
                .size(24.dp)
                .setClick { activity.finish() },
            painter = painterResource(id = R.drawable.ic_back_white),
        )
        // Background comes before statusBarsPadding, so the white fill reaches behind the status
        // bar and the 44dp height applies only below it. Alpha changes only drawing, so even at 0
        // this bar's back icon still takes taps. Both icons call finish, so a tap closes the
        // activity either way.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .alpha(alpha.value)
                .background(Color.White)
                .statusBarsPadding()
                .height(44.dp)
        ) {
            BasicImage(
                modifier = Modifier
                    .align(Alignment.CenterStart)
                    .padding(start = 10.dp)
                    .size(24.dp)
                    .setClick { activity.finish() },
                painter = painterResource(id = R.drawable.ic_back),
            )
            // The 40dp side padding keeps the centred title clear of the 24dp icon at 10dp start.
            // A null detail or title shows empty text.
            Text(
                modifier = Modifier
                    .align(Alignment.Center)
                    .padding(horizontal = 40.dp),
                text = detail?.title ?: "",
                color = Color.Black,
                fontSize = 17.sp,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1
            )
        }
    }
}

/**
 * Part of the ChallengeDetailView top-level functions: draws a single extra task row,
 * with its reward caption, description, energy value and the status button.
 */
@Composable
fun ExtraTaskListItem(item: ChallengeDetailB.SignRewards, onReceiveReward: (reward: ChallengeDetailB.SignRewards) -> Unit) = Row(
    modifier = Modifier
        .fillMaxWidth()
        .padding(top = 16.dp)
        .background(
            brush = Brush.horizontalGradient(listOf(Color(0xFFFFD6CE), Color(0xFFFFF8F7))),
            shape = RoundedCornerShape(10.dp)
        )
        .padding(12.dp),
    horizontalArrangement = Arrangement.Start,
    verticalAlignment = Alignment.CenterVertically
) {
    // weight(1f) gives this column all the width left after the fixed 62dp status button, which
    // pushes the button to the row's end.
    Column(
        modifier = Modifier.weight(1f),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // Only a signMode of exactly "continuous" selects the _1 template; any other value selects
        // _2. The target is inserted into the template as a string argument.
        Text(
            text = if (item.signMode == "continuous") {
                getLocalStr("challenge_detail_view_days_reward_1", item.target.toString())
            } else {
                getLocalStr("challenge_detail_view_days_reward_2", item.target.toString())
            },
            color = ColorPrimary,
            fontSize = 14.sp,
            fontWeight = FontWeight.Bold
        )
        // Uses the same signMode switch as the caption above to pick the slogan.
        Text(
            text = if (item.signMode == "continuous") {
                getLocalStr("challenge_detail_view_slogan_1")
            } else {
                getLocalStr("challenge_detail_view_slogan_2")
            },
            fontSize = 12.sp,
            modifier = Modifier.padding(top = 4.dp),
            color = ColorPrimary,
        )
        // The outer top padding sits outside the tinted pill and the inner 4dp sits inside it.
        // RoundedCornerShape(50) is a percentage, giving fully rounded ends.
        Row(
            modifier = Modifier
                .padding(top = 4.dp)
                .background(color = ColorPrimary.copy(alpha = 0.1f), shape = RoundedCornerShape(50))
                .padding(4.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            BasicImage(
                painter = painterResource(R.drawable.ic_challenge_detail_task_score),
                contentDescription = null,
                modifier = Modifier.size(12.dp)
            )
            // Prefixes the energy with a plus sign, so an energy of 20 reads "+20".
            Text(
                text = "+${item.energy}",
                fontSize = 12.sp,
                color = ColorPrimary,
                fontWeight = FontWeight.Bold,
                modifier = Modifier.padding(start = 4.dp),
            )
        }
    }
    // There are three states: not complete, complete but not yet claimed, and claimed. Only the
    // middle state reacts to taps.
    if (item.isComplete) {
        if (item.isGet) {
            // The claimed state is outlined instead of filled and has no click handler.
            Text(
                text = getLocalStr("challenge_detail_view_task_is_get"),
                fontSize = 14.sp,
                color = Color.Red,
                textAlign = TextAlign.Center,
                modifier = Modifier
                    .width(62.dp)
                    .border(width = 1.dp, color = ColorPrimary, RoundedCornerShape(50))
                    .padding(vertical = 5.dp)
            )
        } else {
            // setClick sits before the vertical padding, so the padded area is part of the tap
            // target. The row hands the same item to onReceiveReward and keeps showing this button
            // until it recomposes with an item whose isGet is true.
            Text(
                text = getLocalStr("challenge_detail_view_get"),
                fontSize = 14.sp,
                color = Color.White,
                textAlign = TextAlign.Center,
                modifier = Modifier
                    .width(62.dp)
                    .background(color = ColorPrimary, shape = RoundedCornerShape(50))
                    .setClick { onReceiveReward(item) }
                    .padding(vertical = 5.dp)
            )
        }
    } else {
        // This has the same filled look as the claim button but no click handler, so an unfinished
        // task cannot be claimed from here.
        Text(
            text = getLocalStr("challenge_detail_view_unfinish"),
            fontSize = 14.sp,
            color = Color.White,
            textAlign = TextAlign.Center,
            modifier = Modifier
                .width(62.dp)
                .background(color = ColorPrimary, shape = RoundedCornerShape(50))
                .padding(vertical = 5.dp)
        )
    }
}

// Recommendation section of the challenge detail screen: a title and a horizontally
// scrolling row of cards, each with a banner image and a caption.
@Composable
fun ChallengeDetailRecommend(detail: ChallengeDetailB?) {
    // Captured here for use by the card click lambdas, which run outside composition.
    val mContext = LocalContext.current
    // Padding is 16dp on the sides, 28dp on top and 0dp on the bottom.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(16.dp, 28.dp, 16.dp, 0.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        ContentTitle(getLocalStr("challenge_detail_view_recommend"))
        // The remembered scroll state keeps the scroll position across recompositions. This Row
        // lays out every card at once, spaced 12dp apart.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = 16.dp)
                .horizontalScroll(rememberScrollState()),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.Top
        ) {
            // A null detail or null recommend list leaves only the title. Inside the lambda,
            // detail is smart-cast to non-null.
            detail?.recommend?.forEach {
                // Declared var so the type-based fallback below can replace a missing or empty
                // banner URL.
                var imgURL = it.bannerJson?.data ?: ""
                // No banner: fall back to a default image for the challenge type
                if (imgURL.isEmpty()) {
                    // The fallback URL depends on the screen's own challengeType, not on the
                    // recommended item. Any other type leaves the URL empty, so the card has no
                    // banner to load and shows only its scrim and title.
                    imgURL = when (detail.challengeType) {
                        "drinkingWater" -> "https://cdn.example/challenge/%E5%81%A5%E5%BA%B7%E6%8C%91%E6%88%98-%E8%AF%A6%E6%83%85-%E5%96%9D%E6%B0%B4%E5%A4%B4%E5%9B%BE%E9%BB%98%E8%AE%A4.png"
                        "walk" -> "https://cdn.example/challenge/%E5%81%A5%E5%BA%B7%E6%8C%91%E6%88%98-%E8%AF%A6%E6%83%85-%E6%AD%A5%E8%A1%8C%E5%A4%B4%E5%9B%BE%E9%BB%98%E8%AE%A4%403x.png"
                        "sleep" -> "https://cdn.example/challenge/%E5%81%A5%E5%BA%B7%E6%8C%91%E6%88%98-%E8%AF%A6%E6%83%85-%E7%9D%A1%E7%9C%A0%E5%A4%B4%E5%9B%BE%E9%BB%98%E8%AE%A4%403x.png"
                        else -> ""
                    }
                }
                // Clipping comes before setClick, so both the drawing and the ripple area follow
                // the 12dp rounded 140×80dp card.
                Box(
                    modifier = Modifier
                        .size(140.dp, 80.dp)
                        .clip(RoundedCornerShape(12.dp))
                        .setClick {
                            // A null activityId is passed as an empty string.
                            UIHelper.gotoChallengeDetailActivity(
                                mContext,
                                it.activityId ?: ""
                            )
                        },
                    contentAlignment = Alignment.TopStart
                ) {
                    // Crop fills the whole 140×80dp box while keeping the image's aspect ratio,
                    // trimming whatever overflows.
                    AsyncImage(
                        model = imgURL,
                        contentDescription = null,
                        modifier = Modifier.fillMaxSize(),
                        contentScale = ContentScale.Crop
                    )
                    // Drawn after the image, this 50% black scrim darkens the banner so the white
                    // title on top stays readable.
                    Spacer(
                        modifier = Modifier
                            .fillMaxSize()
                            .background(Color.Black.copy(alpha = 0.5f))
                    )
                    // The title is limited to two lines and ends with an ellipsis when longer.
                    Text(
                        text = it.title ?: "",
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(8.dp),
                        fontSize = 12.sp,
                        color = Color.White,
                        fontWeight = FontWeight.Bold,
                        maxLines = 2,
                        overflow = TextOverflow.Ellipsis
                    )
                }
            }
        }
    }
}

/**
 * 更多按钮
 */
@Composable
fun BoxScope.ChallengeDetailMoreBtn(b: ChallengeDetailB?, showMoreBtn: MutableState<Boolean>) {
    // Passed into the edit button's click action.
    val context = LocalContext.current
    // The BoxScope receiver is what allows align(BottomStart) inside the caller's Box. Visibility
    // follows the caller's state. For a 100px-tall column, it enters from 50px below its resting
    // place and exits by moving 100px down.
    AnimatedVisibility(
        visible = showMoreBtn.value,
        modifier = Modifier.align(Alignment.BottomStart),
        enter = slideInVertically(initialOffsetY = { if (it > 0) it / 2 else it }),
        exit = slideOutVertically(targetOffsetY = { if (it > 0) it else it / 2 })
    ) {
        // The two pill buttons are stacked with 12dp between them, inset 16dp from the start and
        // 12dp from the bottom.
        Column(
            verticalArrangement = Arrangement.spacedBy(12.dp),
            horizontalAlignment = Alignment.Start,
            modifier = Modifier.padding(start = 16.dp, bottom = 12.dp)
        ) {
            // A new ChallengeTypeClickAction is built from the detail and context on each
            // recomposition and handed to setClick.
            Row(
                modifier = Modifier
                    .size(width = 82.dp, height = 34.dp)
                    .background(color = ColorPrimary, shape = RoundedCornerShape(50))
                    .setClick(ChallengeTypeClickAction(b, context)),
                horizontalArrangement = Arrangement.Center,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // The icon is 16dp plus 2dp, so it is drawn at 18dp.
                BasicImage(
                    painterResource(R.drawable.ic_challenge_detail_more_edit),
                    modifier = Modifier.size(16.dp + 2.dp)
                )
                Text(
                    modifier = Modifier.padding(start = 8.dp),
                    text = getLocalStr("challenge_detail_view_edit"),
                    fontSize = 14.sp,
                    color = Color.White
                )
            }
            // It uses the same 82×34dp ColorPrimary pill as the edit button, with the share icon
            // and label.
            Row(
                modifier = Modifier
                    .size(width = 82.dp, height = 34.dp)
                    .background(color = ColorPrimary, shape = RoundedCornerShape(50)),
                horizontalArrangement = Arrangement.Center,
                verticalAlignment = Alignment.CenterVertically
            ) {
                BasicImage(
                    painterResource(R.drawable.ic_challenge_detail_more_share),
                    modifier = Modifier.size(16.dp + 2.dp)
                )
                Text(
                    modifier = Modifier.padding(start = 8.dp),
                    text = getLocalStr("challenge_detail_view_share"),
                    fontSize = 14.sp,
                    color = Color.White
                )
            }
        }
    }
}
