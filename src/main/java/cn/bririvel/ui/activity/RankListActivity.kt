/*
 * Shows a two-tab leaderboard, daily steps or monthly score, and lets the current user switch
 * their own anonymity. The tab comes from the launching intent, and the first load is started once
 * the view is attached. Each load fills shared Compose state: the first three entries go to the
 * podium, the rest to the scrolling list, and the user's own entry and anonymity flag go to the
 * pinned bottom bar. Clicking a tab writes rankType and reloads. Toggling anonymity posts the new
 * setting for the current tab and then reloads, so the bar always shows what the server returned.
 */
package cn.bririvel.ui.activity

import android.os.Bundle
import android.view.WindowManager
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.LocalOverscrollConfiguration
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.*
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.runtime.*
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import cn.bririvel.R
import cn.bririvel.bean.RankListB
import cn.bririvel.bean.ScoreRankListItemB
import cn.bririvel.bean.StepRankListItemB
import cn.bririvel.network.ApiService
import cn.bririvel.theme.ColorPrimary
import cn.bririvel.theme.TextBlack
import cn.bririvel.theme.TextGray
import cn.bririvel.theme.TextLightGray
import cn.bririvel.util.stepPermissionRequest
import coil.compose.AsyncImage
import com.google.accompanist.systemuicontroller.rememberSystemUiController
import com.jh352160.basic.base.BaseActivity
import com.jh352160.basic.ktx.getLocalStr
import com.jh352160.basic.ktx.setClick
import com.jh352160.basic.ktx.toRequestBody
import com.jh352160.basic.network.RetrofitHelper
import com.jh352160.basic.util.formatNumStr
import com.jh352160.basic.view.BasicImage
import com.jh352160.basic.view.ContentState
import com.jh352160.basic.view.ContentStateLayout
import kotlinx.coroutines.launch

class RankListActivity : BaseActivity() {

    /**
     * Selected tab, written only by beforeViewAttach and TabItem. getRankListInfo reads it to
     * choose the request, changeSelfAnonymous reads it to choose the model, and TopRank reads it
     * to choose the unit label.
     */
    private val rankType = mutableStateOf(RankType.DAY)
    /**
     * Stays null until a load returns a current entry, and becomes null again when a response has
     * none; SelfRankInfo then shows "-" and empty text.
     */
    private val selfRankInfo = mutableStateOf<RankListB?>(null)

    /**
     * Every entry from the fourth on, in server order, rendered as ListItem rows.
     */
    internal val finalList = mutableStateListOf<RankListB>()

    // the first three entries, shown on the podium
    private val topRanks = mutableStateListOf<RankListB>()
    /**
     * Null means the load gave no setting id, so changeSelfAnonymous creates the setting;
     * otherwise it changes the setting with this id. It is overwritten on every applied load and
     * is left untouched when the response is null.
     */
    private var anonymousSettingId: String? = null
    /**
     * True only when switchStatus is exactly "on"; a missing block or any other value gives false.
     */
    internal val isSelfAnonymous = mutableStateOf(false)
    /**
     * Set to LOADING at the start of each load and to CONTENT at its end, and passed to
     * ContentStateLayout.
     */
    internal val contentState = mutableStateOf(ContentState.LOADING)
    /**
     * Screen width in dp divided by 375, used to scale podium paddings; on a 414dp-wide screen it
     * is 1.104, so the 12dp side padding becomes about 13.2dp. It is a plain var, not state, reset
     * at the top of every Layout composition before TopRank reads it.
     */
    private var dimensionRatio = 0F

    override fun beforeViewAttach(savedInstanceState: Bundle?) {
        // Precondition: the caller must put a RankType under "type"; the non-null cast throws if
        // the extra is absent or of another type.
        rankType.value = intent.getSerializableExtra("type") as RankType
        stepPermissionRequest()
    }

    override fun afterViewAttach(savedInstanceState: Bundle?) {
        // Started after the view is attached, so the first load runs while the loading state is
        // already on screen.
        mainScope.launch {
            // 获取榜单信息
            getRankListInfo()
        }
    }

    /**
     * Sets LOADING, remembers the tab, awaits that tab's request, then maps the ranks to RankListB
     * and splits them. With 10 ranks, topRanks gets 3 and finalList 7; with 2 ranks, topRanks gets
     * 2, finalList is empty and the third podium slot becomes a spacer.
     */
    internal suspend fun getRankListInfo() {
        contentState.value = ContentState.LOADING
        // Captured before the await so the tab can be compared once the response arrives.
        val requestedType = rankType.value
        // DAY uses the step request and step beans; any other type uses the score request and
        // score beans.
        if (rankType.value == RankType.DAY) {
            // A null result from await skips the let block, so the previous lists, self entry and
            // anonymity values stay as they were, while contentState still becomes CONTENT.
            val infoList = RetrofitHelper.requestAsync({
                RankListStepRequest(it)()
            }, activity = this@RankListActivity).await()
            // A tab switched while this request ran leaves the screen to that tab's own load.
            if (rankType.value != requestedType) return
            infoList?.let {
                // When data or ranks is missing, ranks is null, and both the podium and the list
                // are cleared to empty.
                val ranks = it.data?.ranks?.map { it.convertStepBeanToListBean() }
                selfRankInfo.value = it.data?.current?.convertStepBeanToListBean()
                // Clearing and refilling the snapshot lists in place updates every composable that
                // reads them without replacing the list objects.
                topRanks.clear()
                topRanks.addAll(ranks?.take(3) ?: emptyList())
                finalList.clear()
                finalList.addAll(ranks?.drop(3) ?: emptyList())
                // Both anonymity values are taken from the same response, so the toggle image and
                // the create-or-change choice stay in step.
                isSelfAnonymous.value = it.data?.applicationManagement?.switchStatus == "on"
                anonymousSettingId = it.data?.applicationManagement?.settingId
            }
        } else {
            val infoList = RetrofitHelper.requestAsync({
                RankListScoreRequest(it)()
            }, activity = this@RankListActivity).await()
            // Same stale-tab guard as the step branch: a response for a tab no longer selected is
            // dropped.
            if (rankType.value != requestedType) return
            infoList?.let {
                val ranks = it.data?.ranks?.map { it.convertScoreBeanToListBean() }
                selfRankInfo.value = it.data?.current?.convertScoreBeanToListBean()
                topRanks.clear()
                topRanks.addAll(ranks?.take(3) ?: emptyList())
                finalList.clear()
                finalList.addAll(ranks?.drop(3) ?: emptyList())
                isSelfAnonymous.value = it.data?.applicationManagement?.switchStatus == "on"
                anonymousSettingId = it.data?.applicationManagement?.settingId
            }
        }
        // Reached only when the tab did not change during the request.
        contentState.value = ContentState.CONTENT
    }

    /**
     * Every missing field becomes "", so the composables test for emptiness rather than null. The
     * step count is used as the score.
     */
    private fun StepRankListItemB.convertStepBeanToListBean() = RankListB(
        rank = this.rank ?: "",
        avatar = this.account?.avatar ?: "",
        nickname = this.account?.nickName ?: "",
        department = this.tenantBook?.department ?: "",
        score = this.healthStep?.stepCnt ?: ""
    )

    /**
     * The score list carries its position in rowNo, which becomes the rank.
     */
    private fun ScoreRankListItemB.convertScoreBeanToListBean() = RankListB(
        rank = this.rowNo ?: "",
        avatar = this.avatar ?: "",
        nickname = this.nickName ?: "",
        department = this.department ?: "",
        score = this.score ?: ""
    )

    /**
     * Shows the progress dialog, sends the new switch value, then reloads the list and hides the
     * dialog only once the reload returns. isSelfAnonymous is never set here directly; the toggle
     * changes only through the reloaded response, and the request's outcome is not checked before
     * reloading.
     */
    internal suspend fun changeSelfAnonymous(isAnonymous: Boolean) {
        showProgressDialog()
        RetrofitHelper.requestAsync({
            // The model is "stepRank" for DAY and "vitalityRank" otherwise, so each tab has its
            // own setting. switchStatus uses the same "on"/"off" values that getRankListInfo
            // parses.
            val params = mutableMapOf(
                "application" to "anonymous",
                "applicationDesc" to "匿名功能",
                "model" to if (rankType.value == RankType.DAY) "stepRank" else "vitalityRank",
                "modelDesc" to if (rankType.value == RankType.DAY) "步数榜单" else "活力值榜单",
                "switchStatus" to if (isAnonymous) "on" else "off"
            ).toRequestBody()
            // No id from the last load means no setting exists yet, so one is created; otherwise
            // the known setting is changed.
            if (anonymousSettingId == null) {
                it.create(ApiService::class.java).createRankAnonymous(params)
            } else {
                // Uses the id stored by the most recent applied load.
                it.create(ApiService::class.java).changeRankAnonymous(anonymousSettingId!!, params)
            }
        }).await()
        // The reload reads back the server's switch state and setting id, so a setting created
        // here is changed, not created again, on the next toggle.
        getRankListInfo()
        hideProgressDialog()
    }

    @OptIn(ExperimentalFoundationApi::class)
    @Composable
    override fun Layout() {
        // Recomputed on each composition, so a configuration change in width rescales the podium.
        dimensionRatio = LocalConfiguration.current.screenWidthDp / 375f
        // Transparent bars with dark icons plus the translucent status flag let the gradient run
        // under the status bar, which is why TitleBar pads itself with statusBarsPadding.
        rememberSystemUiController().setSystemBarsColor(
            Color.Transparent,
            darkIcons = true
        )
        window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        // 整体背景
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(Color.White)
        ) {
            // A 400dp gradient band drawn first in the Box, so the Column that follows sits on top
            // of it.
            Spacer(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(400.dp)
                    .background(
                        Brush.verticalGradient(
                            listOf(
                                Color(0xFFFFD6CE),
                                Color.White
                            )
                        )
                    )
            )
            Column(
                modifier = Modifier
                    .fillMaxSize(),
            ) {
                // titleBar
                TitleBar()
                TabLayout()
                // middle
                ContentStateLayout(
                    modifier = Modifier
                        .fillMaxWidth()
                        .weight(1F)
                        .padding(top = 16.dp),
                    state = contentState,
                    {
                        // Providing null turns off the overscroll effect for the list inside.
                        CompositionLocalProvider(
                            LocalOverscrollConfiguration provides null
                        ) {
                            // The podium is the first item, so it scrolls away with the list
                            // instead of staying fixed.
                            LazyColumn(
                                modifier = Modifier
                                    .fillMaxSize(),
                                horizontalAlignment = Alignment.CenterHorizontally
                            ) {
                                item {
                                    TopRank()
                                }
                                // finalList is snapshot state, so clearing and refilling it in a
                                // load recomposes these rows.
                                items(finalList) {
                                    ListItem(it)
                                }
                                // A trailing spacer with navigation bar padding keeps the last row
                                // clear of the navigation bar.
                                item {
                                    Spacer(modifier = Modifier.navigationBarsPadding())
                                }
                            }
                        }
                    },
                    { RankListLoadingContent() }
                )
                // Placed outside ContentStateLayout, the user's own bar stays pinned below the
                // list whatever contentState is.
                SelfRankInfo()
            }
        }
    }

    @Composable
    private fun TitleBar() {
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .statusBarsPadding()
                .height(44.dp)
        ) {
            // The back icon closes the activity.
            BasicImage(
                painter = painterResource(id = R.drawable.ic_back),
                modifier = Modifier
                    .align(Alignment.CenterStart)
                    .padding(start = 10.dp)
                    .size(24.dp)
                    .setClick {
                        finish()
                    }
            )
            // The 40dp side padding keeps a long centered title, ellipsized to one line, from
            // running under the back icon.
            Text(
                text = getLocalStr("rank_list_activity_title"),
                modifier = Modifier
                    .align(Alignment.Center)
                    .padding(horizontal = 40.dp),
                color = Color.Black,
                fontSize = 17.sp,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1
            )
        }
    }

    @Composable
    private fun ColumnScope.TabLayout() {
        Row(
            modifier = Modifier
                .padding(top = 12.dp)
                .align(Alignment.CenterHorizontally)
                .background(
                    color = Color.White,
                    shape = RoundedCornerShape(50)
                ),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top
        ) {
            // Both tabs share rankType; the one whose type matches it draws as selected.
            TabItem(getLocalStr("rank_list_activity_daily_step"), rankType, RankType.DAY)
            TabItem(getLocalStr("rank_list_activity_month_score"), rankType, RankType.MONTH)
        }
    }

    /**
     * Selected when state equals type. A click writes the type and then launches a reload, even
     * when the tab is already selected. Rapid clicks start several loads, and the stale-tab check
     * in getRankListInfo drops every response except the one for the current tab.
     */
    @Composable
    private fun TabItem(title: String, state: MutableState<RankType>, type: RankType) {
        val selected = state.value == type
        val textColor = if (selected) Color.White else TextLightGray
        Text(
            text = title,
            modifier = Modifier
                .width(130.dp)
                .background(
                    color = if (selected) ColorPrimary else Color.Transparent,
                    shape = RoundedCornerShape(50)
                )
                .setClick {
                    state.value = type
                    mainScope.launch {
                        getRankListInfo()
                    }
                }
                .padding(vertical = 11.dp),
            color = textColor,
            fontSize = 14.sp,
            textAlign = TextAlign.Center
        )
    }

    @Composable
    fun TopRank() {
        Column(
            modifier = Modifier
                .fillMaxWidth()
        ) {
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 12.dp * dimensionRatio)
            ) {
                BasicImage(
                    painter = painterResource(id = R.drawable.ic_rank_list_bg),
                    modifier = Modifier
                        .align(Alignment.BottomCenter)
                        .fillMaxWidth(),
                    contentScale = ContentScale.FillWidth
                )
                // Slots are laid out as ranks 2, 1, 3 from left to right, each weighted 1 for
                // equal thirds. The bottom paddings of 76, 112 and 52dp, times dimensionRatio, set
                // each user's height above the podium image, so first place stands highest.
                Row(
                    modifier = Modifier
                        .align(Alignment.BottomCenter)
                        .fillMaxWidth(),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.Bottom
                ) {
                    TopRankUser(
                        rank = 2,
                        size = 48.dp,
                        modifier = Modifier.padding(bottom = 76.dp * dimensionRatio)
                    )
                    TopRankUser(
                        rank = 1,
                        size = 62.dp,
                        modifier = Modifier.padding(bottom = 112.dp * dimensionRatio)
                    )
                    TopRankUser(
                        rank = 3,
                        size = 48.dp,
                        modifier = Modifier.padding(bottom = 52.dp * dimensionRatio)
                    )
                }
                // The unit label follows the selected tab: steps for DAY, score otherwise.
                Text(
                    text = if (rankType.value == RankType.DAY) getLocalStr("rank_list_activity_unit_step")
                    else getLocalStr("rank_list_activity_unit_score"),
                    modifier = Modifier
                        .align(Alignment.TopEnd)
                        .padding(top = 4.dp, end = 16.dp),
                    color = TextGray,
                    fontSize = 12.sp
                )
            }
            Text(
                text = getLocalStr("rank_list_activity_rule"),
                modifier = Modifier
                    .align(Alignment.CenterHorizontally)
                    .padding(top = 4.dp, bottom = 8.dp),
                color = TextLightGray,
                fontSize = 10.sp
            )
        }
    }

    /**
     * When topRanks has fewer than rank entries, a weighted spacer takes the slot so the other
     * podium places keep their positions. For example, with 2 entries, rank 3 becomes a spacer.
     */
    @Composable
    private fun RowScope.TopRankUser(rank: Int, size: Dp, modifier: Modifier) {
        if (topRanks.size < rank) {
            Spacer(modifier = Modifier.weight(1F))
            return
        }
        // Ranks are 1-based and the list is 0-based.
        val rankInfo = topRanks[rank - 1]
        // Border and badge color per place; callers here pass only 1, 2 or 3.
        val color = when (rank) {
            1 -> ColorPrimary
            2 -> Color(0xFFC5C5C5)
            3 -> Color(0xFFB2790E)
            else -> Color.Transparent
        }
        Column(
            modifier = modifier
                .weight(1F)
                .padding(top = 18.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Box(
                modifier = Modifier.size(size)
            ) {
                AsyncImage(
                    model = rankInfo.avatar,
                    contentDescription = null,
                    modifier = Modifier
                        .fillMaxSize()
                        .clip(CircleShape)
                        .background(Color.LightGray)
                        .border(2.dp, color, CircleShape),
                    contentScale = ContentScale.Crop
                )
                // An 18dp numbered badge shifted 8dp down so it overlaps the avatar's bottom edge.
                Box(
                    modifier = Modifier
                        .align(Alignment.BottomCenter)
                        .offset(y = 8.dp)
                        .size(18.dp)
                        .clip(CircleShape)
                        .background(color)
                ) {
                    Text(
                        text = rank.toString(),
                        modifier = Modifier.align(Alignment.Center),
                        color = Color.White,
                        fontSize = 14.sp,
                    )
                }
                // Rank 3, and any other value, uses the third tag image; first place gets a larger
                // tag, offset further up.
                BasicImage(
                    painter = painterResource(
                        id = when (rank) {
                            1 -> R.drawable.ic_top_rank_tag_1
                            2 -> R.drawable.ic_top_rank_tag_2
                            else -> R.drawable.ic_top_rank_tag_3
                        }
                    ),
                    modifier = Modifier
                        .align(Alignment.TopEnd)
                        .offset(
                            x = if (rank == 1) 10.dp else 9.dp,
                            y = if (rank == 1) (-18).dp else (-16).dp
                        )
                        .size(if (rank == 1) 28.dp else 24.dp)
                )
            }
            Text(
                text = rankInfo.nickname,
                modifier = Modifier.padding(top = 12.dp),
                color = TextBlack,
                fontSize = 14.sp,
                fontWeight = FontWeight.Bold,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1
            )
            // The department line is omitted when empty, which is how a missing field arrives from
            // the converters.
            if (rankInfo.department.isNotEmpty()) {
                Text(
                    text = rankInfo.department,
                    color = TextLightGray,
                    fontSize = 12.sp,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1
                )
            }
            // An empty score or "0" shows "--"; any other value goes through formatNumStr.
            Text(
                text = if (rankInfo.score.isNotEmpty() && rankInfo.score != "0") rankInfo.score.formatNumStr() else "--",
                color = ColorPrimary,
                fontSize = 20.sp,
                fontWeight = FontWeight.Bold,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1
            )
        }
    }

    @Composable
    fun ListItem(item: RankListB) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 26.dp, vertical = 12.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // An empty rank shows "-". The fixed 30dp width keeps avatars aligned across rows.
            Text(
                text = if (item.rank.isEmpty()) "-" else item.rank,
                modifier = Modifier.width(30.dp),
                color = TextGray,
                fontSize = 16.sp,
                fontWeight = FontWeight.Bold,
                textAlign = TextAlign.Center
            )
            AsyncImage(
                model = item.avatar,
                contentDescription = null,
                modifier = Modifier
                    .padding(start = 10.dp)
                    .size(40.dp)
                    .clip(CircleShape)
                    .background(Color.LightGray),
                contentScale = ContentScale.Crop
            )
            // Weight 1 makes the name column take the free space and pushes the score to the right
            // edge.
            Column(
                modifier = Modifier
                    .weight(1F)
                    .padding(start = 12.dp),
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.Start
            ) {
                Text(
                    text = item.nickname,
                    color = TextBlack,
                    fontSize = 14.sp,
                    fontWeight = FontWeight.Bold
                )
                if (item.department.isNotEmpty()) {
                    Text(
                        text = item.department,
                        modifier = Modifier.padding(top = 4.dp),
                        color = TextLightGray,
                        fontSize = 12.sp
                    )
                }
            }
            // Same "--" rule as the podium for an empty or "0" score.
            Text(
                text = if (item.score.isNotEmpty() && item.score != "0") item.score.formatNumStr() else "--",
                color = TextBlack,
                fontSize = 18.sp,
                fontWeight = FontWeight.Bold
            )
        }
    }

    @Composable
    private fun SelfRankInfo() {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .background(
                    color = ColorPrimary,
                    shape = RoundedCornerShape(topStart = 12.dp, topEnd = 12.dp)
                )
                .padding(horizontal = 20.dp, vertical = 12.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The !! is reached only after the check found a non-null, non-empty rank.
            Text(
                text = if (selfRankInfo.value?.rank.isNullOrEmpty()) "-" else selfRankInfo.value!!.rank,
                color = Color.White,
                fontSize = 16.sp
            )
            AsyncImage(
                model = selfRankInfo.value?.avatar,
                contentDescription = null,
                modifier = Modifier
                    .padding(start = 16.dp)
                    .size(40.dp)
                    .clip(CircleShape)
                    .background(Color.LightGray),
                contentScale = ContentScale.Crop
            )
            Column(
                modifier = Modifier
                    .weight(1F)
                    .padding(start = 12.dp),
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.Start
            ) {
                Text(
                    text = selfRankInfo.value?.nickname ?: "",
                    color = Color.White,
                    fontSize = 14.sp,
                    fontWeight = FontWeight.Bold
                )
                // The !! is reached only when selfRankInfo and its department are non-null and the
                // department is non-empty.
                if (!selfRankInfo.value?.department.isNullOrEmpty()) {
                    Text(
                        text = selfRankInfo.value!!.department,
                        modifier = Modifier.padding(top = 4.dp),
                        color = Color.White,
                        fontSize = 12.sp
                    )
                }
            }
            // Unlike the podium and list, no "--" substitution is made here; an empty or missing
            // score is passed to formatNumStr as "".
            Text(
                text = (selfRankInfo.value?.score ?: "").formatNumStr(),
                color = Color.White,
                fontSize = 20.sp,
                fontWeight = FontWeight.Bold
            )
            Column(
                modifier = Modifier.padding(start = 26.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // The image reflects the last loaded switch state. A click requests the opposite
                // state, and the image changes only after changeSelfAnonymous reloads.
                BasicImage(
                    painter = painterResource(
                        id = if (isSelfAnonymous.value) R.drawable.ic_rank_list_anonymous_on
                        else R.drawable.ic_rank_list_anonymous_off
                    ),
                    modifier = Modifier.setClick {
                        mainScope.launch {
                            changeSelfAnonymous(!isSelfAnonymous.value)
                        }
                    }
                )
                Text(
                    text = getLocalStr("rank_list_activity_anonymous"),
                    modifier = Modifier.padding(top = 2.dp),
                    color = Color.White,
                    fontSize = 12.sp
                )
            }
        }
    }

    // 计步榜单，月积分榜单
    enum class RankType {
        /**
         * DAY selects the daily step tab and MONTH the monthly score tab. The value travels in the
         * intent as a Serializable extra.
         */
        DAY, MONTH
    }

}
