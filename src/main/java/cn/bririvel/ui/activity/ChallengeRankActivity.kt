/*
 * Displays a challenge's rankings in tabbed pages. The activity id comes from the intent, and one
 * coroutine then fetches the challenge detail followed by the rank list. Both results go into
 * Compose state fields that Layout and the page composables read. Layout builds the tab titles
 * from the challenge's joinMode and joined flag and passes them to layoutTabPager, which maps page
 * 0, 1 and 2 to EnergyRank, CompleteRank and MyData. Each page draws nothing until getRankList
 * marks the content loaded. In team mode the pages read team lists and treat items as Team;
 * otherwise they read person lists and treat items as PersonB.
 */
package cn.bririvel.ui.activity

import android.os.Bundle
import android.view.WindowManager
import androidx.compose.foundation.LocalOverscrollConfiguration
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import cn.bririvel.bean.ChallengeDetailB
import cn.bririvel.bean.ChallengeRankListB
import cn.bririvel.network.ApiService
import cn.bririvel.theme.ColorPrimary
import cn.bririvel.theme.TextBlack
import cn.bririvel.ui.dialog.ChallengeScoreDialog
import cn.bririvel.ui.weight.ActivityRankTopContent
import cn.bririvel.ui.weight.ChallengeRankListItem
import cn.bririvel.ui.weight.DivideLine
import cn.bririvel.ui.weight.TabLayout
import cn.bririvel.util.UIHelper
import com.google.accompanist.pager.rememberPagerState
import com.google.accompanist.systemuicontroller.rememberSystemUiController
import com.jh352160.basic.base.BaseActivity
import com.jh352160.basic.ktx.getLocalStr
import com.jh352160.basic.network.RetrofitHelper
import com.jh352160.basic.view.ContentState
import kotlinx.coroutines.launch
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.ui.draw.clip
import cn.bririvel.R
import cn.bririvel.ui.weight.AvatarView
import cn.bririvel.ui.weight.DefaultEmptyLayout
import cn.bririvel.ui.weight.RecentlyUpdateTime
import cn.bririvel.util.UserHelper
import com.google.accompanist.pager.HorizontalPager
import com.google.accompanist.pager.PagerState

/**
 * Screen state is kept in MutableState fields, so writes made by the network coroutine recompose
 * Layout and whichever page is showing.
 */
class ChallengeRankActivity : BaseActivity() {

    /**
     * Set from the "activityId" intent extra, or "" when the extra is absent; that value is still
     * sent to both requests and to every navigation call.
     */
    internal var activityId: String = ""
    /**
     * Starts as LOADING and only getRankList changes it to CONTENT. If that request's await yields
     * null, it stays LOADING and every page returns without drawing.
     */
    private val contentState: MutableState<ContentState> = mutableStateOf(value = ContentState.LOADING)

    /**
     * Null until the detail request returns. While it is null, the header gets empty strings and
     * no tabs or pager are composed. The top-level item builders read joinMode from it, so it is
     * not private.
     */
    val challengeDetail: MutableState<ChallengeDetailB?> = mutableStateOf(null)

    /**
     * Holds the team and person lists for both rankings, plus the current user's own entries; each
     * page picks its fields by joinMode.
     */
    private val rankDetail: MutableState<ChallengeRankListB?> = mutableStateOf(null)

    override fun beforeViewAttach(savedInstanceState: Bundle?) {
        // Read once, before any request is made.
        activityId = intent.getStringExtra("activityId") ?: ""
    }

    override fun afterViewAttach(savedInstanceState: Bundle?) {
        // The calls run one after the other in one coroutine, so the rank list is requested only
        // after the detail await finishes. This normally means joinMode is known before
        // contentState becomes CONTENT, and the pages pick their lists and casts by that joinMode.
        mainScope.launch {
            getChallengeDetail()
            getRankList()
        }
    }

    /**
     * Does nothing when await returns null. Otherwise it stores the detail, including a null data,
     * and may open the score dialog.
     */
    private suspend fun getChallengeDetail() {
        RetrofitHelper.requestAsync {
            create(ApiService::class.java).getChallengeDetail(activityId)
        }.await()?.let {
            challengeDetail.value = it.data
            it.data?.let {
                // All three conditions must hold. For example, joined=true, dateStatus="end" and
                // isScoring=false opens the dialog, while dateStatus other than "end" or
                // isScoring=true does not. The check runs each time this method runs.
                if (it.joined && it.dateStatus == "end" && !it.isScoring) {
                    ChallengeScoreDialog(activityId).show(this@ChallengeRankActivity)
                }
            }
        }
    }

    private suspend fun getRankList() {
        RetrofitHelper.requestAsync {
            // The fixed arguments "0" and "500" are sent as they are, and the list is fetched only
            // once; no later requests are made here.
            create(ApiService::class.java).getChallengeRankList(activityId, "0", "500")
        }.await()?.let {
            rankDetail.value = it.data
            // Set after the data is stored. If it.data is null the pages still render and each
            // list falls back to the empty layout.
            contentState.value = ContentState.CONTENT
        }
    }

    @Composable
    override fun Layout() {

        // These system bar and window calls run again on every recomposition of Layout.
        val systemUiController = rememberSystemUiController()
        systemUiController.setSystemBarsColor(
            color = Color.Transparent,
            darkIcons = true
        )
        // addFlags ORs the bit into the window flags, so adding it again on recomposition changes
        // nothing further.
        window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)

        Column(
            modifier = Modifier
                .fillMaxSize()
                .background(color = Color.White),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // Receives empty strings for dateStatus and title until the detail arrives.
            ActivityRankTopContent(
                this@ChallengeRankActivity.challengeDetail.value?.dateStatus ?: "",
                this@ChallengeRankActivity.challengeDetail.value?.title ?: "",
                onDetailClick = {
                    UIHelper.gotoChallengeDetailActivity(this@ChallengeRankActivity, this@ChallengeRankActivity.activityId)
                }
            )
            // Remembered outside the detail check, so the selected page survives recompositions
            // and exists before the tabs appear.
            val pagerState = rememberPagerState()
            this@ChallengeRankActivity.challengeDetail.value?.let { rankDetailVal ->
                val tables = if (rankDetailVal.joinMode == "team") {
                    if (rankDetailVal.joined) arrayListOf(
                        getLocalStr("challenge_rank_activity_score_rank"),
                        getLocalStr("challenge_rank_activity_complete_rank"),
                        getLocalStr("challenge_rank_activity_mine_rank")
                    )
                    else arrayListOf(
                        getLocalStr("challenge_rank_activity_score_rank"),
                        getLocalStr("challenge_rank_activity_complete_rank")
                    )
                } else {
                    arrayListOf(
                        getLocalStr("challenge_rank_activity_score_rank"),
                        getLocalStr("challenge_rank_activity_complete_rank")
                    )
                }
                // TabLayout and the pager below get the same pagerState, which links the selected
                // tab to the visible page.
                TabLayout(titleList = tables, pagerState = pagerState, isFill = false, modifier = Modifier.fillMaxWidth())
                DivideLine(Color(0xFFF7F7F7))
                // Providing null for LocalOverscrollConfiguration turns off the overscroll effect
                // for the pager and the lists inside it.
                CompositionLocalProvider(LocalOverscrollConfiguration provides null) {
                    pagerState.layoutTabPager(tables, this@ChallengeRankActivity)
                }

            }


        }
    }

    @Composable
    fun EnergyRank() {
        // Nothing is drawn until the rank list has loaded.
        if (contentState.value == ContentState.LOADING) {
            return
        }
        Column(
            modifier = Modifier.fillMaxSize(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // weight(1f) gives the list all height left in the column, which keeps the user's own
            // card below it on screen.
            LazyColumn(
                modifier = Modifier
                    .fillMaxWidth()
                    .weight(1f)
                    .padding(horizontal = 16.dp, vertical = 0.dp)
            ) {
                // Always the first row, so an empty ranking shows this row followed by the empty
                // layout.
                item {
                    RecentlyUpdateTime()
                }
                // The joinMode test here must match the one in energyRankItem, because that
                // builder casts each element to Team or PersonB by the same test.
                val list = if (challengeDetail.value?.joinMode == "team") {
                    this@ChallengeRankActivity.rankDetail.value?.teamsRank
                } else {
                    this@ChallengeRankActivity.rankDetail.value?.integrateRank
                }
                // Both a null list and an empty list show the empty placeholder.
                if (list.isNullOrEmpty()) {
                    item {
                        DefaultEmptyLayout(R.drawable.ic_rank_list_empty, getLocalStr("challenge_rank_activity_empty"))
                    }
                } else {
                    // key is null, so rows are identified by position. Inside the with blocks,
                    // this is the chosen list; it is used both for the row builder and for the
                    // content-type lookup.
                    items(count = list.size, key = null, itemContent = with(receiver = list) {
                        energyRankItem(this, this@ChallengeRankActivity)
                    }, contentType = with(receiver = list) {
                        EnergyRankItemsContentType(this)::invoke
                    })
                }
            }
            // The current user's or team's own entry. When it is null, no bottom card is drawn.
            val bottomView = if (challengeDetail.value?.joinMode == "team") {
                this@ChallengeRankActivity.rankDetail.value?.currentTeamRank
            } else {
                this@ChallengeRankActivity.rankDetail.value?.currentIntegrateRank
            }
            bottomView?.let { item ->
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .background(
                            color = ColorPrimary,
                            shape = RoundedCornerShape(
                                topStart = 12.dp,
                                topEnd = 12.dp,
                                bottomEnd = 0.dp,
                                bottomStart = 0.dp
                            )
                        )
                        .padding(horizontal = 16.dp, vertical = 0.dp),
                    contentAlignment = Alignment.TopStart,
                ) {
                    // Team entries are clickable and open the team's group ranking for the energy
                    // type. Every other value is cast to PersonB.
                    when (item) {
                        is ChallengeRankListB.Team -> {
                            val rank = item.rank
                            // Each missing field becomes "" so the row always receives strings.
                            val avatar = item.team?.decoration?.icon ?: ""
                            val name = item.team?.name ?: ""
                            val department = item.team?.slogan ?: ""
                            val score = item.teamScore ?: ""
                            // The teamId falls back to "" when the team is missing, and that empty
                            // id is still passed on.
                            ChallengeRankListItem(rank, avatar, name, department, score, true, onClick = {
                                UIHelper.gotoChallengeRankGroupActivity(
                                    this@ChallengeRankActivity,
                                    this@ChallengeRankActivity.activityId,
                                    item.team?.teamId ?: "",
                                    ChallengeRankGroupActivity.Type.ENERGY
                                )
                            })
                        }

                        else -> {
                            // The cast relies on non-team entries being PersonB; the smart cast
                            // then lets the fields below be read.
                            item as ChallengeRankListB.PersonB
                            val rank = item.rank
                            val avatar = item.account?.avatar ?: ""
                            val name = item.account?.nickName ?: ""
                            val department = item.tenantBook?.department ?: ""
                            val score = item.integrate ?: ""
                            ChallengeRankListItem(rank, avatar, name, department, score, true)
                        }

                    }
                }
            }
        }
    }

    /**
     * Same layout as EnergyRank, but it reads the finish-rate lists and shows each value as a
     * percentage.
     */
    @Composable
    fun CompleteRank() {
        if (contentState.value == ContentState.LOADING) {
            return
        }
        Column(
            modifier = Modifier.fillMaxSize(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            LazyColumn(
                modifier = Modifier
                    .fillMaxWidth()
                    .weight(1f)
                    .padding(horizontal = 16.dp, vertical = 0.dp)
            ) {
                item {
                    RecentlyUpdateTime()
                }
                // The list choice must match the joinMode test in completeRankItem for its casts
                // to hold.
                val list = if (challengeDetail.value?.joinMode == "team") {
                    this@ChallengeRankActivity.rankDetail.value?.teamsFinishRank
                } else {
                    this@ChallengeRankActivity.rankDetail.value?.personsRank
                }
                if (list.isNullOrEmpty()) {
                    item {
                        DefaultEmptyLayout(R.drawable.ic_rank_list_empty, getLocalStr("challenge_rank_activity_empty"))
                    }
                } else {
                    // Rows come from completeRankItem, with content types built from the same
                    // list.
                    items(count = list.size, key = null, itemContent = with(receiver = list) {
                        completeRankItem(this, this@ChallengeRankActivity)
                    }, contentType = with(receiver = list) {
                        CompleteRankItemsContentType(this)::invoke
                    })
                }
            }
            // The user's own completion entry, pinned below the list when present.
            val bottomView = if (challengeDetail.value?.joinMode == "team") {
                this@ChallengeRankActivity.rankDetail.value?.currentTeamFinishRank
            } else {
                this@ChallengeRankActivity.rankDetail.value?.currentPersonsRank
            }
            bottomView?.let { item ->
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .background(
                            color = ColorPrimary,
                            shape = RoundedCornerShape(
                                topStart = 12.dp,
                                topEnd = 12.dp,
                                bottomEnd = 0.dp,
                                bottomStart = 0.dp
                            )
                        )
                        .padding(horizontal = 16.dp, vertical = 0.dp),
                    contentAlignment = Alignment.TopStart,
                ) {
                    when (item) {
                        is ChallengeRankListB.Team -> {
                            val rank = item.rank
                            val avatar = item.team?.decoration?.icon ?: ""
                            val name = item.team?.name ?: ""
                            val department = item.team?.slogan ?: ""
                            // The rate is put into a string template, so for example a rate of 85
                            // is shown as "85%".
                            val score = "${item.teamFinishRate}%"
                            ChallengeRankListItem(rank, avatar, name, department, score, true, onClick = {
                                UIHelper.gotoChallengeRankGroupActivity(
                                    this@ChallengeRankActivity,
                                    this@ChallengeRankActivity.activityId,
                                    item.team?.teamId ?: "",
                                    ChallengeRankGroupActivity.Type.COMPLETE
                                )
                            })
                        }

                        else -> {
                            item as ChallengeRankListB.PersonB
                            val rank = item.rank
                            val avatar = item.account?.avatar ?: ""
                            val name = item.account?.nickName ?: ""
                            val department = item.tenantBook?.department ?: ""
                            // For example, a finishRate of 60 shows as "60%".
                            val score = "${item.finishRate}%"
                            ChallengeRankListItem(rank, avatar, name, department, score, true)
                        }

                    }
                }
            }
        }
    }

    /**
     * Reached only through the third tab, which exists only for a joined team-mode challenge.
     */
    @Composable
    fun MyData() {
        if (contentState.value == ContentState.LOADING) {
            return
        }
        // May be null; it is passed as it is to the content builder.
        val data = this@ChallengeRankActivity.rankDetail.value?.cwcRankingVO
        Column(
            modifier = Modifier.fillMaxSize(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            LazyColumn(
                modifier = Modifier
                    .fillMaxWidth()
                    .weight(1f)
                    .padding(horizontal = 16.dp, vertical = 0.dp)
            ) {
                // MyDataLazyColumnContent returns a builder that is called at once on this
                // LazyColumn's scope, so all of its rows become the list's items.
                MyDataLazyColumnContent(data, this@ChallengeRankActivity)(this)
            }
        }
    }

    /**
     * Declared on RowScope so that weight(1f) can split the row's width equally among the cards in
     * one Row.
     */
    @Composable
    fun RowScope.MyDataTopCard(title: String, value: String) {
        Column(
            modifier = Modifier
                .weight(1f)
                .background(
                    color = Color(0xFFF7F7F7),
                    shape = RoundedCornerShape(size = 12.dp)
                )
                .padding(horizontal = 0.dp, vertical = 6.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Text(
                text = title,
                color = TextBlack,
                fontSize = 14.sp
            )
            Text(
                text = value,
                modifier = Modifier.padding(top = 4.dp),
                color = TextBlack,
                fontSize = 20.sp,
                fontWeight = FontWeight.Bold
            )
        }
    }

    companion object {
        /**
         * 我的数据页顶部的当前用户信息：头像与昵称
         */
        @Composable
        fun UserInfoCard() {
            // Read on each composition. A missing user gives a null avatar and an empty nickname.
            val userInfo = UserHelper.getUserInfo()
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(vertical = 16.dp),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // The avatar is clipped to a 44dp circle.
                AvatarView(
                    userInfo?.account?.avatar,
                    modifier = Modifier
                        .size(44.dp)
                        .clip(CircleShape)
                )
                Text(
                    text = userInfo?.account?.nickName ?: "",
                    modifier = Modifier.padding(start = 12.dp),
                    color = TextBlack,
                    fontSize = 16.sp,
                    fontWeight = FontWeight.Bold
                )
            }
        }
    }
}

/** 排行榜横向分页容器，页数与标签数一致：第 0 页能量榜，第 1 页完成榜，第 2 页我的数据 */
@Composable
internal fun PagerState.layoutTabPager(tabList: ArrayList<String>, activity: ChallengeRankActivity) {
    // The page count follows the tab list. With 2 titles, page 2 is never created, and any index
    // above 2 would draw nothing.
    HorizontalPager(
        count = tabList.size,
        state = this
    ) { page ->
        when (page) {
            0 -> activity.EnergyRank()
            1 -> activity.CompleteRank()
            2 -> activity.MyData()
        }
    }
}

/** 能量榜列表项：团队模式显示团队行（可进入团队排行），其他模式显示个人行 */
internal fun energyRankItem(items: List<Any>, activity: ChallengeRankActivity): @Composable LazyItemScope.(Int) -> Unit = { index ->
    val item: Any = items[index]
    if (activity.challengeDetail.value?.joinMode == "team") {
        // The Team cast holds only while this joinMode test agrees with the one used to pick the
        // list. Team rows get their click handler from EnergyRankItemClick. Unlike the pinned
        // card, list rows pass no extra true argument.
        ChallengeRankListItem(
            rank = (item as ChallengeRankListB.Team).rank,
            avatar = item.team?.decoration?.icon ?: "",
            name = item.team?.name ?: "",
            desc = item.team?.slogan ?: "",
            value = item.teamScore ?: "",
            onClick = EnergyRankItemClick(activity, item)
        )
    } else {
        // Person rows pass no onClick. The score comes from integrate, or "" when it is missing.
        ChallengeRankListItem(
            rank = (item as ChallengeRankListB.PersonB).rank,
            avatar = item.account?.avatar ?: "",
            name = item.account?.nickName ?: "",
            desc = item.tenantBook?.department ?: "",
            value = item.integrate ?: ""
        )
    }
}

/** 完成榜列表项：完成率带百分号显示 */
internal fun completeRankItem(items: List<Any>, activity: ChallengeRankActivity): @Composable LazyItemScope.(Int) -> Unit = { index ->
    val item: Any = items[index]
    if (activity.challengeDetail.value?.joinMode == "team") {
        // A team rate of 85 is shown as "85%", and the click handler comes from
        // CompleteRankItemClick.
        ChallengeRankListItem(
            rank = (item as ChallengeRankListB.Team).rank,
            avatar = item.team?.decoration?.icon ?: "",
            name = item.team?.name ?: "",
            desc = item.team?.slogan ?: "",
            value = "${item.teamFinishRate}%",
            onClick = CompleteRankItemClick(activity, item)
        )
    } else {
        // A person's finishRate of 60 is shown as "60%", and no onClick is passed.
        ChallengeRankListItem(
            rank = (item as ChallengeRankListB.PersonB).rank,
            avatar = item.account?.avatar ?: "",
            name = item.account?.nickName ?: "",
            desc = item.tenantBook?.department ?: "",
            value = "${item.finishRate}%"
        )
    }
}
