/*
 * Builds the home tab in Compose. MainHome gets a MainHomeViewModel, starts the first load, and
 * wraps a pull-to-refresh container whose content is built from that view model. Each section
 * composable reads its values from the same view model, and each hides itself or shows an empty
 * layout when its data is missing. HomeRank keeps the selected tab in the view model and reloads
 * the matching rank whenever the tab changes. HomeActivityItem draws one activity card, plus a
 * category header for the first item of a category, and routes clicks by the item's category
 * string.
 */
package cn.bririvel.ui.composable

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.LocalOverscrollConfiguration
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import kotlinx.coroutines.launch
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel

import cn.bririvel.R
import cn.bririvel.bean.HomeActivityListB
import cn.bririvel.bean.RankListB
import cn.bririvel.theme.ColorPrimary
import cn.bririvel.theme.TextBlack
import cn.bririvel.theme.TextGray
import cn.bririvel.theme.TextLightGray
import cn.bririvel.ui.activity.RankListActivity
import cn.bririvel.ui.dialog.CheckInTaskDialog
import cn.bririvel.ui.viewmodel.MainHomeViewModel
import cn.bririvel.ui.weight.AvatarView
import cn.bririvel.ui.weight.DefaultEmptyLayout
import cn.bririvel.util.UIHelper

import coil.compose.AsyncImage

import com.jh352160.basic.base.BaseActivity
import com.jh352160.basic.ktx.getLocalStr
import com.jh352160.basic.ktx.setClick
import com.jh352160.basic.view.BasicImage
import com.jh352160.basic.view.refreshlayout.CustomSwipeRefresh
import kotlinx.coroutines.launch

/**
 * 首页：文化墙、公告、轮播、排行榜，然后是已参加的活动列表。
 */
@Composable
@OptIn(ExperimentalFoundationApi::class)
fun MainHome() {
    // viewModel() scopes the instance to the current ViewModelStoreOwner, so every section given
    // this object shares the same state.
    val viewModel = viewModel<MainHomeViewModel>()
    // Passed to the refresh callback. Coroutines started in this scope are cancelled when MainHome
    // leaves composition.
    val scope = rememberCoroutineScope()
    // A constant key runs the first load once each time the tab enters composition.
    LaunchedEffect(key1 = true) {
        loadHomeEffect(viewModel)
    }
    // Providing null turns off the overscroll effect for everything inside, which is why the
    // function opts into ExperimentalFoundationApi.
    CompositionLocalProvider(LocalOverscrollConfiguration provides null) {
        // The refresh callback is built again on each recomposition, while the content is
        // remembered per viewModel, so the list content is recreated only when the view model
        // instance changes.
        CustomSwipeRefresh(
            modifier = Modifier
                .fillMaxWidth()
                .statusBarsPadding(),
            state = viewModel.lazyState,
            onRefresh = mainHomeRefresh(scope, viewModel),
            content = remember(viewModel) { MainHomeActivityListContent(viewModel) },
        )
    }
}

/** 企业文化墙 */
@Composable
fun CultureWall(viewModel: MainHomeViewModel) {
    // The background image and both texts are stacked in one 120dp box, with the wall text at the
    // start and vertically centred.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .height(120.dp)
    ) {
        BasicImage(
            painter = painterResource(R.drawable.ic_main_home_bg),
            contentDescription = null,
            modifier = Modifier.fillMaxWidth().height(120.dp),
            contentScale = ContentScale.Crop,
        )
        // A null wall text shows as an empty string rather than hiding the text.
        Text(
            text = viewModel.cultureWall.value ?: "",
            modifier = Modifier
                .align(Alignment.CenterStart)
                .padding(horizontal = 20.dp),
            color = Color.White,
            fontSize = 20.sp,
            fontWeight = FontWeight.Bold,
        )
        // The daily check-in task dialog opens from here once its data has loaded.
        val context = LocalContext.current
        // show is called in a coroutine launched from this scope, so that coroutine is cancelled
        // if this box leaves composition.
        val scope = rememberCoroutineScope()
        // Requires this composable to be hosted in a BaseActivity, because the click casts the
        // context to that type.
        Text(
            text = getLocalStr("main_home_check_in"),
            modifier = Modifier
                .align(Alignment.TopEnd)
                .padding(top = 12.dp, end = 16.dp)
                .setClick { scope.launch { CheckInTaskDialog.show(context as BaseActivity) } },
            color = Color.White,
            fontSize = 14.sp,
        )
    }
}

/** 滚动通知：没有通知时不显示。 */
@Composable
fun HomeNotice(viewModel: MainHomeViewModel) {
    // The elvis return exits before anything is emitted, so a null homeNotice leaves no row and no
    // spacing.
    val notice = viewModel.homeNotice.value ?: return
    val context = LocalContext.current
    // Modifier order matters here: outer padding, then clip and white background, then the click,
    // then inner padding. The click area therefore covers the whole rounded card, including its
    // inner padding.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(start = 16.dp, top = 12.dp, end = 16.dp)
            .clip(RoundedCornerShape(8.dp))
            .background(Color.White)
            .setClick {
                // A null endpoint or subTitle is passed on as an empty string.
                UIHelper.gotoNoticeDetailActivity(context, notice.endpoint ?: "", notice.subTitle ?: "")
            }
            .padding(horizontal = 12.dp, vertical = 10.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        BasicImage(
            painter = painterResource(R.drawable.ic_home_notice),
            contentDescription = null,
            modifier = Modifier.size(16.dp),
        )
        // Long titles are cut to one line with an ellipsis.
        Text(
            text = notice.title ?: "",
            modifier = Modifier.padding(start = 8.dp),
            color = TextBlack,
            fontSize = 14.sp,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
        )
    }
}

/** 首页轮播图：没有轮播图时不显示。 */
@Composable
fun HomeBanner(viewModel: MainHomeViewModel) {
    val bannerList = viewModel.bannerList.value
    // isNullOrEmpty covers both a null list and an empty one, and the early return emits nothing.
    if (bannerList.isNullOrEmpty()) {
        return
    }
    val context = LocalContext.current
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(start = 16.dp, top = 12.dp, end = 16.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        // Banners split the row equally through weight(1f), and each is 2.5 times as wide as it is
        // tall. With two banners, each takes half the width minus 4dp, its share of the 8dp gap.
        bannerList.forEach { item ->
            AsyncImage(
                model = item.decoration?.cover ?: "",
                contentDescription = item.title,
                modifier = Modifier
                    .weight(1f)
                    .aspectRatio(2.5f)
                    .clip(RoundedCornerShape(8.dp))
                    .setClick(homeBannerClick(viewModel, context, item)),
                contentScale = ContentScale.Crop,
            )
        }
    }
}

/** 排行榜：团队步走（有时）、每日步数、每月积分。 */
@Composable
fun HomeRank(viewModel: MainHomeViewModel) {
    val context = LocalContext.current
    // Tab indexes are 0 for group walk, 1 for daily step and 2 for monthly score. Any other value
    // loads nothing, and a click on the list then opens the daily list.
    val selectTab = viewModel.selectRankTab.value
    // Loads the selected tab; the group loader moves to the next tab when there is no group rank.
    LaunchedEffect(selectTab) {
        // Because the effect is keyed on selectTab, a tab change cancels the running load and
        // starts a new one; the effect also runs once on first composition.
        when (selectTab) {
            0 -> viewModel.getGroupWalkRank()
            1 -> viewModel.getDailyStepRank()
            2 -> viewModel.getMonthlyScoreRank()
        }
    }
    // One shared rankInfo serves all three tabs, so the list below shows whatever was last stored
    // there.
    val rankInfo = viewModel.rankInfo.value
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(start = 16.dp, top = 12.dp, end = 16.dp)
            .clip(RoundedCornerShape(8.dp))
            .background(Color.White)
            .padding(12.dp)
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // The group tab is drawn only when haveGroupRank is true; when it is false, the row
            // starts with the daily step tab.
            if (viewModel.haveGroupRank.value) {
                // Tapping a tab only writes selectRankTab; the LaunchedEffect above then does the
                // load.
                HomeRankTab(getLocalStr("main_home_rank_group"), selectTab == 0) {
                    viewModel.selectRankTab.value = 0
                }
            }
            HomeRankTab(getLocalStr("main_home_rank_daily_step"), selectTab == 1) {
                viewModel.selectRankTab.value = 1
            }
            HomeRankTab(getLocalStr("main_home_rank_month_score"), selectTab == 2) {
                viewModel.selectRankTab.value = 2
            }
        }
        val ranks = rankInfo?.ranks
        // A null rankInfo, null ranks or an empty list all lead to the empty layout.
        if (ranks.isNullOrEmpty()) {
            DefaultEmptyLayout(R.drawable.ic_rank_list_empty, getLocalStr("main_home_rank_empty"))
        } else {
            // The whole list is one click target, and its destination depends on the tab. Tab 0
            // opens the challenge rank page with the activity id (empty when null), tab 2 opens
            // the monthly list, and any other value opens the daily list.
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .setClick {
                        when (selectTab) {
                            0 -> UIHelper.gotoChallengeRankActivity(context, rankInfo.activityId ?: "")
                            2 -> UIHelper.gotoRankListActivity(context, RankListActivity.RankType.MONTH)
                            else -> UIHelper.gotoRankListActivity(context, RankListActivity.RankType.DAY)
                        }
                    }
            ) {
                // The activity name line appears only on the group tab, and only when the name is
                // non-empty.
                if (selectTab == 0 && !rankInfo.activityName.isNullOrEmpty()) {
                    Text(
                        text = rankInfo.activityName ?: "",
                        modifier = Modifier.padding(top = 8.dp),
                        color = TextGray,
                        fontSize = 12.sp,
                    )
                }
                // take(3) keeps at most the first three entries, so a list of two shows two rows.
                ranks.take(3).forEach { HomeRankRow(it) }
                // self is drawn after the top rows whenever it is present, even if it is one of
                // those rows already.
                rankInfo.self?.let { HomeRankRow(it) }
            }
        }
    }
}

/**
 * Tab label whose colour, size and weight switch between selected (bold, 16sp, black) and
 * unselected (normal, 14sp, light gray), with 16dp of space after each tab.
 */
@Composable
private fun HomeRankTab(text: String, selected: Boolean, onClick: () -> Unit) {
    Text(
        text = text,
        modifier = Modifier
            .padding(end = 16.dp)
            .setClick(onClick),
        color = if (selected) TextBlack else TextLightGray,
        fontSize = if (selected) 16.sp else 14.sp,
        fontWeight = if (selected) FontWeight.Bold else FontWeight.Normal,
    )
}

/**
 * One rank row: a 28dp rank column, a 32dp avatar, a weighted name and department column that
 * ellipsizes, and the score at the end.
 */
@Composable
private fun HomeRankRow(item: RankListB) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(top = 12.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // rank, nickname, department and score go straight to Text, so RankListB must supply them
        // as String values.
        Text(
            text = item.rank,
            modifier = Modifier.width(28.dp),
            color = TextBlack,
            fontSize = 14.sp,
            fontWeight = FontWeight.Bold,
        )
        AvatarView(item.avatar, Modifier.size(32.dp))
        // weight(1f) gives this column all the width left after the rank, avatar and score, so a
        // long name ellipsizes instead of pushing the score out.
        Column(
            modifier = Modifier
                .weight(1f)
                .padding(start = 8.dp)
        ) {
            Text(text = item.nickname, color = TextBlack, fontSize = 14.sp, maxLines = 1, overflow = TextOverflow.Ellipsis)
            Text(text = item.department, color = TextLightGray, fontSize = 12.sp, maxLines = 1, overflow = TextOverflow.Ellipsis)
        }
        Text(text = item.score, color = ColorPrimary, fontSize = 14.sp, fontWeight = FontWeight.Bold)
    }
}

/** 没有参加任何活动 */
@Composable
fun EmptyActivityLayout() {
    DefaultEmptyLayout(R.drawable.ic_challenge_list_empty, getLocalStr("main_home_activity_empty"))
}

/**
 * 活动列表中的一项；分类下的第一项前面画出分类标题。
 */
@Composable
fun HomeActivityItem(
    category: HomeActivityListB,
    categoryIndex: Int,
    item: HomeActivityListB.ActivityListItemB,
    index: Int,
    viewModel: MainHomeViewModel,
) {
    // Used only to launch the health plan task from a card click.
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp)
    ) {
        // index is the item's position inside its category, so only the first item draws a header.
        // The first category's header gets 16dp of top padding, and later ones get 24dp to
        // separate the groups.
        if (index == 0) {
            // The header opens its category's list; plans have none.
            Row(
                modifier = Modifier.padding(top = if (categoryIndex == 0) 16.dp else 24.dp)
                    .setClick {
                        // Routing uses the item's category string, not the category object. Any
                        // string other than walking, offline or plan, including null, opens the
                        // challenge list.
                        when (item.category) {
                            "walking" -> UIHelper.gotoCloudWalkListActivity(context)
                            "offline" -> UIHelper.gotoOfflineActivityListActivity(context)
                            "plan" -> {}
                            else -> UIHelper.gotoChallengeListActivity(context)
                        }
                    },
                verticalAlignment = Alignment.CenterVertically
            ) {
                // The icon and type text come from the category object, while the click above
                // routes by the item's own category field.
                AsyncImage(model = category.icon ?: "", contentDescription = null, modifier = Modifier.size(20.dp))
                Text(
                    text = category.type ?: "",
                    modifier = Modifier.padding(start = 6.dp),
                    color = TextBlack,
                    fontSize = 16.sp,
                    fontWeight = FontWeight.Bold,
                )
            }
        }
        // The card routes the same way as the header, except that plan opens the health plan task
        // in a coroutine; an unknown or null category goes to the challenge detail.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = 12.dp)
                .clip(RoundedCornerShape(8.dp))
                .background(Color.White)
                .setClick {
                    // A null activity id is sent as an empty string.
                    val activityId = item.activityId ?: ""
                    when (item.category) {
                        "walking" -> UIHelper.gotoCloudWalkDetailActivity(context, activityId)
                        "offline" -> UIHelper.gotoOfflineActivityDetailActivity(context, activityId)
                        "plan" -> scope.launch { showHealthPlanTask(context, item) }
                        else -> UIHelper.gotoChallengeDetailActivity(context, activityId)
                    }
                }
        ) {
            // bannerJson.data is used as the image model directly; the banner type is not checked
            // here.
            AsyncImage(
                model = item.bannerJson?.data ?: "",
                contentDescription = null,
                modifier = Modifier
                    .fillMaxWidth()
                    .aspectRatio(2.5f),
                contentScale = ContentScale.Crop,
            )
            Text(
                text = item.title ?: "",
                modifier = Modifier.padding(start = 12.dp, top = 8.dp, end = 12.dp),
                color = TextBlack,
                fontSize = 15.sp,
                fontWeight = FontWeight.Bold,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
            Row(
                modifier = Modifier.padding(12.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Known dateStatus values map to localized labels; any other value, including
                // null, shows an empty label.
                Text(
                    text = when (item.dateStatus) {
                        "ongoing" -> getLocalStr("main_home_status_ongoing")
                        "signup" -> getLocalStr("main_home_status_signup")
                        "end" -> getLocalStr("main_home_status_end")
                        "nobegin" -> getLocalStr("main_home_status_nobegin")
                        else -> ""
                    },
                    color = ColorPrimary,
                    fontSize = 12.sp,
                )
                BasicImage(
                    painter = painterResource(R.drawable.ic_home_activity_member),
                    contentDescription = null,
                    modifier = Modifier
                        .padding(start = 12.dp)
                        .size(14.dp),
                )
                // joinCnt is shown as given, or as an empty string when it is null.
                Text(
                    text = item.joinCnt ?: "",
                    modifier = Modifier.padding(start = 4.dp),
                    color = TextGray,
                    fontSize = 12.sp,
                )
            }
        }
    }
}
