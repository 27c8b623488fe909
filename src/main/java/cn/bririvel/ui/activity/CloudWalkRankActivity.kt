/*
 * Shows the ranking screen for one cloud-walk activity. The activity id from the launching intent
 * is used to fetch the activity detail, which is held in Compose state so the layout recomposes
 * when it arrives. The header is drawn on every composition, but the tab row and pager appear only
 * once the detail exists: five tabs in team join mode and four otherwise. Each tab pairs a
 * localized label with a ranking type key. Each pager page owns a view model keyed by its index
 * and requests its data the first time it becomes the current page.
 */
package cn.bririvel.ui.activity

import android.os.Bundle
import android.view.WindowManager
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.LocalOverscrollConfiguration
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import cn.bririvel.bean.CloudWalkDetailB
import cn.bririvel.network.ApiService
import cn.bririvel.theme.ColorPrimary
import cn.bririvel.ui.viewmodel.CloudWalkRankViewModel
import cn.bririvel.ui.weight.ActivityRankTopContent
import cn.bririvel.ui.weight.ChallengeRankListItem
import cn.bririvel.ui.weight.TabLayout
import cn.bririvel.ui.weight.DefaultEmptyLayout
import cn.bririvel.util.UIHelper
import com.google.accompanist.pager.ExperimentalPagerApi
import com.google.accompanist.pager.HorizontalPager
import com.google.accompanist.pager.PagerState
import com.google.accompanist.systemuicontroller.rememberSystemUiController
import com.jh352160.basic.base.BaseActivity
import com.jh352160.basic.ktx.getLocalStr
import com.jh352160.basic.network.RetrofitHelper
import com.jh352160.basic.util.formatNumStr
import com.jh352160.basic.view.ContentState
import kotlinx.coroutines.launch

/**
 * 云游走排行榜Activity
 */
@OptIn(ExperimentalFoundationApi::class, ExperimentalPagerApi::class)
class CloudWalkRankActivity : BaseActivity() {

    /**
     * Filled from the "activityId" intent extra, or empty when the extra is absent. The same id is
     * used for the detail request and for the header's navigation click.
     */
    var activityId = ""
    /**
     * Stays null until the detail request returns data. Layout reads .value, so setting it
     * triggers recomposition and reveals the tabs.
     */
    private val activityDetail = mutableStateOf<CloudWalkDetailB?>(null)

    /**
     * One pager state shared by TabLayout, HorizontalPager and every PagerContent. PagerContent
     * compares its current page against each page index to decide when to load.
     */
    @OptIn(ExperimentalPagerApi::class)
    val pagerState = PagerState()


    override fun beforeViewAttach(savedInstanceState: Bundle?) {
        // This runs in beforeViewAttach, so activityId is set before afterViewAttach sends its
        // request and before Layout uses the id.
        activityId = intent.getStringExtra("activityId") ?: ""
    }

    override fun afterViewAttach(savedInstanceState: Bundle?) {
        // The request runs in mainScope and is awaited there. If the response is null,
        // activityDetail stays null and the screen shows only the header, with an empty date
        // status and title.
        mainScope.launch {
            val x =
                RetrofitHelper.requestAsync { create(ApiService::class.java).getCloudWalkDetail(activityId) }
                    .await()
            if (x != null) {
                // x.data itself may be null, which leaves the screen in the same header-only
                // state.
                activityDetail.value = x.data
            }
        }
    }

    @Composable
    override fun Layout() {
        // The status and navigation bars become transparent with dark icons, and the
        // translucent-status flag lets content draw beneath the status bar. These calls sit in the
        // composition, so they run again on each recomposition of Layout.
        val systemUiController = rememberSystemUiController()
        systemUiController.setSystemBarsColor(
            Color.Transparent,
            darkIcons = true
        )
        window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        Column(
            modifier = Modifier
                .fillMaxSize()
                .background(Color.White),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // Until the detail loads, the header receives empty strings. A click opens the detail
            // screen for the same activityId.
            ActivityRankTopContent(
                activityDetail.value?.dateStatus ?: "",
                activityDetail.value?.title ?: ""
            ) {
                //点击跳转活动详情
                UIHelper.gotoCloudWalkDetailActivity(this@CloudWalkRankActivity, activityId)
            }
            // The tab set depends on joinMode, so nothing below the header is built until the
            // detail exists.
            if (activityDetail.value != null) {
                //分组模式
                val pagerList =
                    if (activityDetail.value!!.joinMode == "team") {
                        // Team mode uses group-worded labels and adds a fifth "personalAcc" tab.
                        // The second element of each pair is the type key passed to
                        // getRankPagerInfo.
                        arrayListOf(
                            getLocalStr("cloud_walk_rank_activity_tab_total_group") to "accumulative",
                            getLocalStr("cloud_walk_rank_activity_tab_today_group") to "today",
                            getLocalStr("cloud_walk_rank_activity_tab_unlock_group") to "unlock",
                            getLocalStr("cloud_walk_rank_activity_tab_score_group") to "vitality",
                            getLocalStr("cloud_walk_rank_activity_tab_mine") to "personalAcc",
                        )
                    } else {
                        arrayListOf(
                            getLocalStr("cloud_walk_rank_activity_tab_total") to "accumulative",
                            getLocalStr("cloud_walk_rank_activity_tab_today") to "today",
                            getLocalStr("cloud_walk_rank_activity_tab_unlock") to "unlock",
                            getLocalStr("cloud_walk_rank_activity_tab_score") to "vitality",
                        )
                    }
                // Only the labels are passed here. TabLayout receives the same pagerState as the
                // pager below it.
                TabLayout(
                    pagerList.map { it.first },
                    pagerState
                )
                // Providing null for the overscroll configuration removes the overscroll effect
                // inside the pager.
                CompositionLocalProvider(LocalOverscrollConfiguration provides null) {
                    // The page count equals the number of tabs, so page index i always maps to
                    // pagerList[i].
                    HorizontalPager(
                        pagerList.size,
                        state = pagerState
                    ) { index ->
                        PagerContent(index, pagerList[index])
                    }
                }
            }
        }
    }

    @Composable
    fun PagerContent(index: Int, tabPair: Pair<String, String>) {
        // Using the page index as the key gives each page its own view model instance. A page's
        // loaded data therefore remains when the user swipes to another page and back.
        val viewModel =
            viewModel<CloudWalkRankViewModel>(key = "$index")
        // The effect restarts on every page change, but only the page whose index matches the
        // current page acts. LOADING serves as the "not requested yet" marker. Example: swiping to
        // page 2 makes page 2's effect see currentPage == 2 while its state is LOADING, so it
        // requests data. Returning later to page 0 does not refetch once page 0's state has left
        // LOADING.
        LaunchedEffect(pagerState.currentPage) {
            if (pagerState.currentPage == index) {
                if (viewModel.contentState.value == ContentState.LOADING) {
                    //当前是第一次显示 请求接口
                    viewModel.getRankPagerInfo(this@CloudWalkRankActivity, tabPair, activityDetail.value)
                }
            }
        }
        // While loading, the composable returns early and draws nothing for this page.
        if (viewModel.contentState.value == ContentState.LOADING) {
            return
        } else {
            Column(
                modifier = Modifier.fillMaxSize(),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                //显示总数 + 排行榜列表
                LazyColumn(modifier = Modifier
                    .fillMaxWidth()
                    .weight(1f)
                    .padding(horizontal = 16f.dp)) {
                    item {
                        Spacer(modifier = Modifier.height(8f.dp))
                    }
                    // Both totals are read as strings from extraData. totalStep wins when both are
                    // present, and no total card is shown when neither is.
                    val totalStep = viewModel.rankData.value?.extraData?.get("totalStep")
                    val totalScore = viewModel.rankData.value?.extraData?.get("totalScore")
                    //活动总数
                    if (totalStep != null) {
                        item {
                            TotalLayout(
                                title = getLocalStr("cloud_walk_rank_activity_total"),
                                cnt = totalStep
                            )
                        }
                    } else if (totalScore != null) {
                        item {
                            TotalLayout(
                                title = getLocalStr("cloud_walk_rank_activity_total_score"),
                                cnt = totalScore
                            )
                        }
                    }
                    //列表
                    val rankList = viewModel.rankData.value?.list
                    // A null or empty list renders a single empty-state item instead of rows.
                    if (!rankList.isNullOrEmpty()) {
                        // The row index is ignored, and each row's rank comes from d.rank.
                        itemsIndexed(rankList) { _, d ->
                            ChallengeRankListItem(
                                d.rank,
                                d.avatar,
                                d.name,
                                d.desc,
                                d.value,
                                onClick = d.onClick
                            )
                        }
                    } else {
                        //空页面
                        item {
                            DefaultEmptyLayout()
                        }
                    }
                }
                //是否显示个人排名
                val myRank = viewModel.rankData.value?.myRank
                // The personal-rank bar sits outside the LazyColumn, below it. The list's
                // weight(1f) fills the remaining height, so the bar stays fixed while the list
                // scrolls.
                if (myRank != null) {
                    Box(
                        modifier = Modifier
                            .fillMaxWidth()
                            .background(
                                color = ColorPrimary, shape = RoundedCornerShape(
                                    topStart = 12f.dp,
                                    topEnd = 12f.dp
                                )
                            )
                            .padding(horizontal = 16f.dp),
                        contentAlignment = Alignment.TopStart
                    ) {
                        // The row is drawn in white mode on the primary-colored bar, with no click
                        // handler.
                        ChallengeRankListItem(
                            myRank.rank,
                            myRank.avatar,
                            myRank.name,
                            myRank.desc,
                            myRank.value,
                            isWhiteMode = true,
                            onClick = null,
                            false
                        )
                    }
                }
            }
        }
    }

    @Composable
    fun TotalLayout(title: String, cnt: String) {
        // The outer 8dp vertical padding is applied before height and background, so a 44dp-tall
        // gradient card sits inside that spacing. The 12dp horizontal padding comes after the
        // background and only insets the text.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .padding(vertical = 8f.dp)
                .height(44f.dp)
                .background(
                    brush = Brush.horizontalGradient(listOf(Color(0xFFFFD6CE), Color(0xFFFFF8F7))),
                    shape = RoundedCornerShape(10f.dp)
                )
                .padding(horizontal = 12f.dp),
            contentAlignment = Alignment.TopStart
        ) {
            Text(
                text = title,
                modifier = Modifier.align(Alignment.CenterStart),
                color = ColorPrimary,
                fontSize = 14.sp,
                fontWeight = FontWeight.Bold
            )
            // The raw count string is formatted for display, and the result is shown right-aligned
            // in larger text than the title.
            val fS = cnt.formatNumStr()
            Text(
                text = fS,
                modifier = Modifier.align(Alignment.CenterEnd),
                color = ColorPrimary,
                fontSize = 20.sp,
                fontWeight = FontWeight.Bold
            )
        }
    }

}
