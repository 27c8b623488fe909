/*
 * Renders an activity's walking map screen. It loads detail, map and top-rank data from the API,
 * then draws a scrollable map image with zigzagging site pills, a header with a rotating top-three
 * ranking, and a bottom bar with task, go and more buttons. All screen data lives in Compose
 * mutable states on the activity: getCloudWalkMap fills them and switches contentState to CONTENT,
 * which is when ContentStateLayout draws Content. The go button calls onGoClick, which either
 * shows a status hint or unlocks the next site and reloads through getCloudWalkMap; the task
 * dialog callback reloads the same way.
 */
package cn.bririvel.ui.activity

import android.os.Bundle
import android.util.Log
import android.view.WindowManager
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.animation.EnterTransition
import androidx.compose.animation.ExitTransition
import androidx.compose.animation.ExperimentalAnimationApi
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.LocalOverscrollConfiguration
import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.draw.scale
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import cn.bririvel.R
import cn.bririvel.bean.CloudWalkDetailB
import cn.bririvel.bean.CloudWalkMapB
import cn.bririvel.bean.CloudWalkTopRankB
import cn.bririvel.network.ApiService
import cn.bririvel.theme.ColorPrimary
import cn.bririvel.theme.TextBlack
import cn.bririvel.theme.TextLightGray
import cn.bririvel.ui.dialog.CloudWalkSiteDialog
import cn.bririvel.ui.dialog.CloudWalkTaskDialog
import cn.bririvel.ui.weight.AvatarView
import cn.bririvel.util.UIHelper
import coil.compose.AsyncImage
import com.google.accompanist.systemuicontroller.rememberSystemUiController
import com.google.gson.JsonParser
import com.jh352160.basic.base.BaseActivity
import com.jh352160.basic.ktx.getLocalStr
import com.jh352160.basic.ktx.setClick
import com.jh352160.basic.ktx.toRequestBody
import com.jh352160.basic.ktx.toast
import com.jh352160.basic.network.RetrofitHelper
import com.jh352160.basic.util.formatNumStr
import com.jh352160.basic.view.BasicImage
import com.jh352160.basic.view.ContentState
import com.jh352160.basic.view.ContentStateLayout
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class CloudWalkMapActivity : BaseActivity() {
    /**
     * Taken from the "activityId" intent extra in beforeViewAttach, or empty when the extra is
     * absent, and passed to every request and navigation call.
     */
    var activityId = ""
    /**
     * Screen width in dp divided by 375, so 1.0 on a 375dp-wide screen and 1.152 on a 432dp one;
     * most sizes multiply by it. It is a plain var, not state, so it is written in Layout and
     * children see a new value only when they recompose.
     */
    private var ratio = 0f

    @JvmField
    val showMoreBtn = mutableStateOf(false)
    /**
     * Null until the first load finishes; getCloudWalkMap has a local with the same name, which is
     * why it writes this one through this@CloudWalkMapActivity.
     */
    private val mapData = mutableStateOf<CloudWalkMapB?>(null)
    private val cloudWalkDetail = mutableStateOf<CloudWalkDetailB?>(null)
    private val rankData = mutableStateOf<CloudWalkTopRankB?>(null)
    /**
     * Starts at LOADING so ContentStateLayout withholds Content until getCloudWalkMap switches it
     * to CONTENT.
     */
    private val contentState = mutableStateOf(ContentState.LOADING)
    /**
     * Index of the ranking entry currently shown in TopRank, kept on the activity so it survives
     * recomposition and effect restarts.
     */
    private val currentRankIndex = mutableStateOf(0)
    /**
     * Number of positions with unLock set, recomputed on each load; Content keys its ScrollState
     * on it.
     */
    private val unlockSize = mutableStateOf(0)

    /**
     * Runs before afterViewAttach, so activityId is set before the first request reads it.
     */
    override fun beforeViewAttach(savedInstanceState: Bundle?) {
        activityId = intent.getStringExtra("activityId") ?: ""
    }

    override fun afterViewAttach(savedInstanceState: Bundle?) {
        mainScope.launch {
            getCloudWalkMap()
        }
    }

    /**
     * Starts the detail and map requests together and awaits both, then starts the rank request,
     * which must wait because its endpoint depends on detail's joinMode. Results can be null, and
     * all states are written only after the three awaits, so the screen updates in one step.
     * contentState becomes CONTENT even when every result is null, showing the screen with empty
     * data. The same method reloads after an unlock and from the task dialog.
     */
    suspend fun getCloudWalkMap() {
        val detail = RetrofitHelper.requestAsync {
            create(ApiService::class.java).getCloudWalkDetail(activityId)
        }
        val mapData = RetrofitHelper.requestAsync {
            create(ApiService::class.java).getCloudWalkMapData(activityId)
        }

        val detailData = detail.await()
        val mapInfo = mapData.await()

        // joinMode "team" selects the group ranking; any other value, including a null detail,
        // selects the personal ranking.
        val rankRequest = if (detailData?.data?.joinMode == "team") {
            RetrofitHelper.requestAsync {
                create(ApiService::class.java).getCloudWalkGroupTopRank(activityId)
            }
        } else {
            RetrofitHelper.requestAsync {
                create(ApiService::class.java).getCloudWalkPersonTopRank(activityId)
            }
        }
        val rankInfo = rankRequest.await()

        cloudWalkDetail.value = detailData?.data
        this@CloudWalkMapActivity.mapData.value = mapInfo?.data
        rankData.value = rankInfo?.data

        // Example: five positions whose unLock flags are true, true, false, false, false give 2;
        // null map data or null positions give 0.
        unlockSize.value = this@CloudWalkMapActivity.mapData.value?.positions?.count { it.unLock } ?: 0
        contentState.value = ContentState.CONTENT
    }

    /**
     * btnEnable is computed in BottomContent from the next site's step condition. The method
     * returns silently until both detail and map are loaded. When disabled it only shows a hint
     * chosen by dateStatus; a status outside the four listed shows nothing. When enabled it
     * unlocks the next site in list order.
     */
    suspend fun onGoClick(btnEnable: Boolean) {
        val detail = cloudWalkDetail.value ?: return
        val map = mapData.value ?: return

        if (!btnEnable) {
            when (detail.dateStatus) {
                "signup" -> {
                    // During signup a joined user is told the activity has not started, while a
                    // user who has not joined is told to join.
                    if (detail.joined) {
                        toast(getLocalStr("cloud_walk_map_activity_hint_no_start"))
                    } else {
                        toast(getLocalStr("cloud_walk_map_activity_hint_no_join"))
                    }
                }
                "end" -> {
                    toast(getLocalStr("cloud_walk_map_activity_hint_is_end"))
                }
                "ongoing" -> {
                    // A joined user who has every site unlocked, for example eight positions with
                    // unLockCnt 8, gets the all-unlocked hint; the return keeps the generic
                    // cannot-unlock hint below from showing as well.
                    if (detail.joined && (map.positions?.size ?: 0) == map.unLockCnt) {
                        toast(getLocalStr("cloud_walk_map_activity_hint_unlock_all"))
                        return
                    }
                    if (detail.joined) {
                        toast(getLocalStr("cloud_walk_map_activity_hint_cant_unlock"))
                    } else {
                        toast(getLocalStr("cloud_walk_map_activity_hint_no_join"))
                    }
                }
                "nobegin" -> {
                    toast(getLocalStr("cloud_walk_map_activity_hint_no_start"))
                }
            }
        } else {
            // The next site's index is unLockCnt, so stop once it is past the last site; with
            // eight positions and unLockCnt 8 nothing is sent, and with unLockCnt 3 the fourth
            // site is unlocked.
            if (map.unLockCnt >= (map.positions?.size ?: 0)) return

            val siteData = map.positions?.get(map.unLockCnt)

            // Posts the activity id with the site's group and task ids. A null result from await
            // skips the rest. On success it shows the site dialog for just this site, with index 0
            // and the true flag, then reloads all data so unLockCnt, the pills and the scroll
            // position update.
            RetrofitHelper.requestAsync {
                val params = mutableMapOf(
                    "activityId" to activityId,
                    "activityGroupId" to siteData?.activityGroupId,
                    "taskId" to siteData?.taskId
                ).toRequestBody()
                create(ApiService::class.java).unlockCloudWalkSite(params)
            }.await()?.let {
                val list = arrayListOf(siteData!!)
                CloudWalkSiteDialog(list, 0, true).show(this@CloudWalkMapActivity)
                getCloudWalkMap()
            }
        }
    }

    /**
     * Sets transparent system bars with dark icons and the translucent status flag, computes
     * ratio, then hands contentState to ContentStateLayout. These calls run again on every
     * recomposition of Layout. The content lambda provides null for LocalOverscrollConfiguration,
     * which turns off the overscroll effect inside Content; the last lambda is passed empty.
     */
    @OptIn(ExperimentalFoundationApi::class)
    @Composable
    override fun Layout() {
        val systemUiController = rememberSystemUiController()
        systemUiController.setSystemBarsColor(
            color = Color.Transparent,
            darkIcons = true
        )
        window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)

        // Computed here, before Content is composed, because every child reads ratio for its
        // sizes.
        ratio = LocalConfiguration.current.screenWidthDp / 375f

        ContentStateLayout(
            Modifier.fillMaxSize(),
            contentState,
            {
                CompositionLocalProvider(LocalOverscrollConfiguration provides null) {
                    Content()
                }
            },
            {}
        )
    }

    /**
     * The map image and the site column scroll together in the inner Box. TopContent and
     * BottomContent are drawn after it in the outer Box, so they stay fixed over the scrolling
     * map.
     */
    @Composable
    fun Content() {
        val mapDataValue = mapData.value
        val density = LocalDensity.current
        Log.e("******", "unlockSize = ${unlockSize.value}")
        // 初始滚动位置随已解锁站点数下移
        val scrollState = remember(unlockSize.value) {
            ScrollState(
                with(density) {
                    (unlockSize.value * 146).dp.toPx()
                }.toInt()
            )
        }

        Box(modifier = Modifier.fillMaxSize()) {
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .verticalScroll(scrollState)
            ) {
                // FillWidth makes the image as wide as the screen with its height set by its
                // aspect ratio; the site column is laid over it from the same top edge.
                AsyncImage(
                    model = mapDataValue?.virtualMap,
                    contentDescription = null,
                    modifier = Modifier.fillMaxWidth(),
                    contentScale = ContentScale.FillWidth
                )

                SiteContent(mapDataValue)
            }

            TopContent()

            BottomContent()
        }
    }

    /**
     * Draws one pill per position. Even indexes align to the start and odd ones to the end, so the
     * pills zigzag down the map. The first pill is pushed down 350dp * ratio, and every pill is
     * 52dp * ratio tall with a 120dp * ratio gap below. At ratio 1, pill n starts at 350 + n * 172
     * dp. Tapping a pill opens CloudWalkSiteDialog on the full list at that index with the false
     * flag.
     */
    @Composable
    fun SiteContent(mapDataValue: CloudWalkMapB?) {
        Column(
            modifier = Modifier.fillMaxWidth(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            mapDataValue?.positions?.forEachIndexed { index, site ->
                Row(
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.Start,
                    modifier = Modifier
                        .align(if (index % 2 == 1) Alignment.End else Alignment.Start)
                        .padding(
                            start = 16.dp,
                            top = if (index == 0) 350.dp * ratio else 0.dp,
                            end = 16.dp,
                            bottom = (120.dp * ratio)
                        )
                        .size(width = 200.dp * ratio, height = 52.dp * ratio)
                        .background(ColorPrimary, RoundedCornerShape(50.dp))
                        .border(1.dp, Color.White, RoundedCornerShape(50))
                        .setClick {
                            // mapDataValue is non-null here because the loop only runs through its
                            // safe call; the empty-list fallback covers positions becoming null.
                            CloudWalkSiteDialog(mapDataValue.positions ?: arrayListOf(), index, false)
                                .show(this@CloudWalkMapActivity)
                        }
                        .padding(horizontal = 8.dp)
                ) {
                    // A null or empty cover falls back to the fixed placeholder image.
                    AsyncImage(
                        model = site.decoration?.cover?.takeIf { it.isNotEmpty() }
                            ?: "https://static.example/%E6%8E%92%E8%A1%8C%E6%A6%9C%E7%9B%B8%E5%85%B3/%E7%AB%99%E7%82%B9%E5%88%97%E8%A1%A8%E7%A9%BA%E8%83%8C%E6%99%AF%E5%9B%BE.png",
                        contentDescription = null,
                        modifier = Modifier
                            .size(36.dp * ratio)
                            .clip(CircleShape)
                            .border(1.dp, Color.White, CircleShape),
                        contentScale = ContentScale.Crop,
                    )
                    Text(
                        text = site.title ?: "",
                        modifier = Modifier
                            .weight(1f)
                            .padding(horizontal = 10.dp),
                        color = Color.White,
                        fontWeight = FontWeight.Bold,
                        fontSize = 14.sp,
                        textAlign = TextAlign.Center
                    )
                    // A locked site shows the locked image. Among unlocked sites, only index
                    // unLockCnt - 1, the latest one, shows the account avatar; the rest show the
                    // unlocked image. With unLockCnt 3, index 2 shows the avatar and indexes 0 and
                    // 1 show the unlocked image.
                    AvatarView(
                        if (site.unLock) {
                            if (mapDataValue.unLockCnt - 1 == index) {
                                mapDataValue.account?.avatar ?: ""
                            } else {
                                "https://static.example/%E6%8E%92%E8%A1%8C%E6%A6%9C%E7%9B%B8%E5%85%B3/%E5%B7%B2%E8%A7%A3%E9%94%81.png"
                            }
                        } else {
                            "https://static.example/%E6%8E%92%E8%A1%8C%E6%A6%9C%E7%9B%B8%E5%85%B3/%E6%9C%AA%E8%A7%A3%E9%94%81.png"
                        },
                        modifier = Modifier
                            .size(28.dp * ratio)
                            .border(1.dp, Color.White, CircleShape)
                    )
                }
            }
        }
    }

    /**
     * IntrinsicSize.Min makes the Box as tall as its Column, so the Spacer's fillMaxSize gradient
     * covers exactly the back-button row plus the ranking strip and fades from white to
     * transparent over the map.
     */
    @Composable
    private fun TopContent() {
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(IntrinsicSize.Min)
        ) {
            Spacer(
                modifier = Modifier
                    .fillMaxSize()
                    .background(
                        Brush.verticalGradient(
                            listOf(
                                Color.White,
                                Color.Transparent
                            )
                        )
                    )
            )
            Column(modifier = Modifier.fillMaxWidth()) {
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .statusBarsPadding()
                        .height(44.dp)
                ) {
                    // The back icon sits in a 44dp row below the status bar inset and finishes the
                    // activity.
                    BasicImage(
                        painter = painterResource(R.drawable.ic_back),
                        contentDescription = null,
                        modifier = Modifier
                            .align(Alignment.CenterStart)
                            .padding(start = 10.dp)
                            .size(24.dp)
                            .setClick { finish() })
                }

                TopRank()
            }
        }
    }

    /**
     * The BoxScope receiver lets this bar align to the bottom of Content's outer Box. Inside, the
     * background image holds the task button at the start, the go button in the centre and the
     * more button at the end, with the step badge and the stacked more icons drawn on top.
     */
    @Composable
    private fun BoxScope.BottomContent() {
        val mapDataValue = mapData.value
        Box(
            modifier = Modifier
                .align(Alignment.BottomCenter)
                .fillMaxWidth()
        ) {
            // The scale draws the background slightly larger than its layout bounds, and the
            // offset moves it 10dp * ratio down, without changing the size the bar takes up.
            AsyncImage(
                model = "https://static.example/%E6%8E%92%E8%A1%8C%E6%A6%9C%E7%9B%B8%E5%85%B3/%E5%81%A5%E6%AD%A5%E8%B5%B0%E6%8C%89%E9%92%AE%E8%83%8C%E6%99%AF.png",
                contentDescription = null,
                modifier = Modifier
                    .fillMaxWidth()
                    .height(127.dp * ratio)
                    .scale(1.08f, 1.06f)
                    .offset(0.dp, 10.dp * ratio),
                contentScale = ContentScale.FillBounds
            )

            // Opens the task dialog through showTaskDialog, which checks status and join state
            // first.
            BasicImage(
                painter = painterResource(R.drawable.ic_clou_walk_map_task),
                contentDescription = null,
                modifier = Modifier
                    .align(Alignment.CenterStart)
                    .padding(start = 20.dp * ratio, top = 30.dp * ratio)
                    .size(72.dp, 78.dp)
                    .setClick { showTaskDialog() }
            )

            val positions = mapDataValue?.positions ?: arrayListOf()
            // The next site is at unLockCnt; once every site is unlocked the index is out of
            // range, position is null and the button stays disabled.
            val position = (mapDataValue?.unLockCnt ?: 0).takeIf {
                it < positions.size
            }
            // Enabled only when the next site's step condition is strictly below availableStep.
            // Example: condition 5000 with 6000 steps gives true, but with exactly 5000 steps it
            // gives false. A missing condition counts as 0, so any positive step count enables it.
            val btnEnable = position?.let {
                (positions[it].taskDetail?.taskLimit?.conditions ?: 0) <
                        (mapDataValue?.availableStep ?: 0)
            } ?: false


            AsyncImage(
                model = if (btnEnable)
                    "https://static.example/%E6%8E%92%E8%A1%8C%E6%A6%9C%E7%9B%B8%E5%85%B3/" +
                            "go%E6%8C%89%E9%92%AE%E5%8F%AF%E4%BB%A5%E8%A7%A3%E9%94%81.png"
                else
                    "https://static.example/%E6%8E%92%E8%A1%8C%E6%A6%9C%E7%9B%B8%E5%85%B3/" +
                            "go%E6%8C%89%E9%92%AE%E6%9C%AA%E8%A7%A3%E9%94%81.png",
                contentDescription = null,
                modifier = Modifier
                    .align(Alignment.Center)
                    .padding(top = 30.dp * ratio)
                    .size(140.dp * ratio, 56.dp * ratio)
                    .setClick {
                        // onGoClick suspends on the unlock request, so the click starts a
                        // coroutine; btnEnable is the value captured in this composition.
                        mainScope.launch {
                            onGoClick(btnEnable)
                        }
                    }
            )

            BasicImage(
                painter = painterResource(R.drawable.ic_clou_walk_map_more),
                contentDescription = null,
                modifier = Modifier
                    .align(Alignment.CenterEnd)
                    .padding(top = 30.dp * ratio, end = 20.dp * ratio)
                    .size(72.dp, 75.dp)
                    .setClick { showMoreBtn.value = !showMoreBtn.value }
            )

            // The badge appears only when detail is loaded, the user has joined and availableStep
            // is positive; the -20dp offset lifts it above the bar's top edge.
            cloudWalkDetail.value?.let { detailValue ->
                if (detailValue.joined &&
                    (mapDataValue?.availableStep ?: 0) > 0
                ) {
                    Box(
                        modifier = Modifier
                            .align(Alignment.TopCenter)
                            .size(128.dp, 36.dp)
                            .offset(0.dp, (-20).dp)
                    ) {
                        BasicImage(
                            painter = painterResource(R.drawable.ic_cloud_walk_map_current_step),
                            contentDescription = null,
                            modifier = Modifier.fillMaxSize()
                        )
                        Text(
                            text = getLocalStr(
                                "cloud_walk_map_activity_current_step",
                                mapDataValue?.availableStep?.toString() ?: "0"
                            ),
                            color = TextBlack,
                            fontSize = 12.sp,
                            fontWeight = FontWeight.Bold,
                            modifier = Modifier
                                .padding(bottom = 9.dp)
                                .align(Alignment.Center)
                        )
                    }
                }
            }

            // Drawn last in the Box so the stacked icons sit above the other bottom controls.
            if (showMoreBtn.value) {
                MoreBtns()
            }
        }
    }

    /**
     * Checks run in order: a not-started or ended status shows its hint and returns; any other
     * status, including ongoing, moves on to the join check. When detail is null the status check
     * is skipped, and joined != true then shows the no-join hint.
     */
    private fun showTaskDialog() {
        cloudWalkDetail.value?.let {
            when (it.dateStatus) {
                "signup", "nobegin" -> {
                    toast(getLocalStr("cloud_walk_map_activity_hint_no_start"))
                    return
                }
                "end" -> {
                    toast(getLocalStr("cloud_walk_map_activity_hint_is_end"))
                    return
                }
                else -> Unit
            }
        }

        if (cloudWalkDetail.value?.joined != true) {
            toast(getLocalStr("cloud_walk_map_activity_hint_no_join"))
            return
        }

        // The callback passed to the dialog reloads the map data; when it runs is up to the
        // dialog.
        val dialog = CloudWalkTaskDialog(activityId) {
            mainScope.launch {
                getCloudWalkMap()
            }
        }
        dialog.show(this)
    }

    /**
     * Builds the icon and action pairs shown when the more button is open. The group entry is
     * added only for team mode, a joined user and an ongoing status, so there are three or four
     * icons. Each icon takes the more button's position and size and is then shifted up by (index
     * + 1) * 75dp, matching the 75dp height, so index 0 sits directly above the button and index 3
     * sits 300dp up. A click closes the menu before running the action.
     */
    @Composable
    private fun BoxScope.MoreBtns() {
        val detail = cloudWalkDetail.value

        val iconClick = mutableListOf<Pair<Int, () -> Unit>>().apply {
            // 排行
            add(R.drawable.ic_cloud_walk_map_rank to {
                UIHelper.gotoCloudWalkRankActivity(this@CloudWalkMapActivity, activityId)
            })
            // 站点
            add(R.drawable.ic_cloud_walk_map_site to {
                UIHelper.gotoCloudWalkSiteActivity(this@CloudWalkMapActivity, activityId)
            })
            // 团队
            if (detail?.joinMode == "team" &&
                detail.joined &&
                detail.dateStatus == "ongoing"
            ) {
                add(R.drawable.ic_cloud_walk_map_group to {
                    UIHelper.gotoCloudWalkGroupActivity(
                        this@CloudWalkMapActivity,
                        activityId,
                        mapData.value?.teamId ?: "",
                        "map"
                    )
                })
            }
            // 活动详情
            add(R.drawable.ic_cloud_walk_map_detail to {
                UIHelper.gotoCloudWalkDetailActivity(this@CloudWalkMapActivity, activityId)
            })

        }

        iconClick.forEachIndexed { index, pair ->
            BasicImage(
                painter = painterResource(pair.first),
                contentDescription = null,
                modifier = Modifier
                    .align(Alignment.CenterEnd)
                    .padding(top = 30.dp * ratio, end = 20.dp * ratio)
                    .size(72.dp, 75.dp)
                    .offset(0.dp, (-(index + 1) * 75).dp)
                    .setClick {
                        showMoreBtn.value = false
                        pair.second()
                    }
            )
        }
    }

    /**
     * With no ranks, a Spacer of the same height keeps the header size stable and no rotation
     * effect starts. Otherwise it shows at most the first three entries, each in its own
     * AnimatedVisibility, with only the entry at currentRankIndex visible.
     */
    @Composable
    private fun TopRank() {
        val modifier = Modifier
            .fillMaxWidth()
            .height(60.dp * ratio)
        val rankDataValue = rankData.value
        if (rankDataValue?.ranks.isNullOrEmpty()) {
            Spacer(modifier)
            return
        }

        val displayList = run {
            val list = rankDataValue?.ranks ?: arrayListOf()
            if (list.size <= 3) list else list.subList(0, 3)
        }

        // Keyed on the list size, this restarts whenever the size changes and advances every 5
        // seconds, wrapping to 0. For example, three entries go 0, 1, 2, 0. A single entry stays
        // at 0.
        LaunchedEffect(displayList.size) {
            // The stored index can point past a list that got shorter, for example index 2 when
            // two entries remain; resetting it to 0 keeps one entry visible.
            if (currentRankIndex.value >= displayList.size) {
                currentRankIndex.value = 0
            }
            delay(5000L)
            while (true) {
                currentRankIndex.value = if (currentRankIndex.value >= displayList.size - 1) {
                    0
                } else {
                    currentRankIndex.value + 1
                }
                delay(5000L)
            }
        }

        Box(modifier) {
            AsyncImage(
                model = "https://static.example/%E6%8E%92%E8%A1%8C%E6%A6%9C%E7%9B%B8%E5%85%B3/%E5%81%A5%E6%AD%A5%E8%B5%B0%E6%8E%92%E8%A1%8C%E6%A6%9C%E8%83%8C%E6%99%AF.png",
                contentDescription = null,
                modifier = Modifier.fillMaxSize(),
                contentScale = ContentScale.FillWidth
            )

            // AnimatedVisibility itself has no transition; TopRankItem's animateEnterExit does the
            // sliding, so the next entry slides up from below while the current one slides out at
            // the top.
            displayList.forEachIndexed { index, item ->
                AnimatedVisibility(
                    visible = index == currentRankIndex.value,
                    enter = EnterTransition.None,
                    exit = ExitTransition.None
                ) {
                    Box(
                        modifier = Modifier
                            .fillMaxSize()
                            .padding(horizontal = 26.dp * ratio, vertical = 10.dp * ratio)
                            .offset(0.dp, (-4).dp)
                            .clipToBounds()
                    ) {
                        TopRankItem(index,item)
                    }
                }
            }
        }
    }

    /**
     * In team mode the avatar comes from the "icon" string inside the JSON held in decoration,
     * with name and slogan as the two text lines. Otherwise it uses avatar, nickName and
     * department. Gson throws if decoration is not a JSON object or its "icon" is missing. The row
     * shows a medal, the avatar, the two text lines taking the remaining width, and the formatted
     * count.
     */
    @OptIn(ExperimentalAnimationApi::class)
    @Composable
    fun AnimatedVisibilityScope.TopRankItem(index: Int, item: CloudWalkTopRankB.Ranks) {
        val isTeam = cloudWalkDetail.value?.joinMode == "team"
        val (avatar, name, dept) = if (isTeam) {
            val icon = JsonParser().parse(item.decoration)
                .asJsonObject["icon"].asString
            Triple(icon, item.name ?: "", item.slogan ?: "")
        } else {
            Triple(item.avatar ?: "", item.nickName ?: "", item.department ?: "")
        }

        Row(
            modifier = Modifier
                .fillMaxSize()
                .animateEnterExit(
                    enter = slideInVertically(initialOffsetY = { it }),
                    exit = slideOutVertically(targetOffsetY = { -it })
                ),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start
        ) {
            BasicImage(
                painter = painterResource(
                    when (item.rank) {
                        1 -> R.drawable.ic_challenge_rank_1
                        2 -> R.drawable.ic_challenge_rank_2
                        else -> R.drawable.ic_challenge_rank_3
                    }
                ),
                contentDescription = null,
                modifier = Modifier
                    .padding(start = 8.dp, end = 12.dp)
                    .size(20.dp, 31.dp)
            )
            TopRankAvatar(item.rank, avatar, Modifier.padding(start = 12.dp))

            Column(
                modifier = Modifier
                    .weight(1f)
                    .padding(start = 8.dp, end = 16.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                Text(
                    text = name,
                    color = TextBlack,
                    fontWeight = FontWeight.Bold,
                    fontSize = 14.sp,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1
                )
                Text(
                    text = dept,
                    color = TextLightGray,
                    fontWeight = FontWeight.Bold,
                    fontSize = 14.sp,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                    modifier = Modifier.padding(top = 2.dp)
                )
            }

            // A null count is formatted as an empty string.
            Text(
                text = (item.cnt ?: "").formatNumStr(),
                color = TextBlack,
                fontWeight = FontWeight.Bold,
                fontSize = 20.sp
            )
        }
    }

    /**
     * Ranks 1 to 3 each get their own border colour, and any other rank a transparent one; the tag
     * image falls back to the third tag for any rank other than 1 or 2. The tag is drawn first and
     * offset up and outward, so the avatar drawn after it covers the overlap and only the corner
     * of the tag shows.
     */
    @Composable
    private fun RowScope.TopRankAvatar(
        rank: Int,
        avatar: String,
        modifier: Modifier
    ) {
        val connerColors = when (rank) {
            1 -> Color(0xFFEFB905)
            2 -> Color(0xFFBFBFBF)
            3 -> Color(0xFFE59549)
            else -> Color.Transparent
        }
        Box(
            Modifier.size(36.dp * ratio)
        ) {
            BasicImage(
                painterResource(
                    when (rank) {
                        1 -> R.drawable.ic_walk_top_rank_tag_1
                        2 -> R.drawable.ic_walk_top_rank_tag_2
                        else -> R.drawable.ic_walk_top_rank_tag_3
                    }
                ),
                null,
                Modifier
                    .align(Alignment.TopEnd)
                    .size(18.dp * ratio)
                    .offset(6.dp * ratio, (-4).dp * ratio)
            )
            AsyncImage(
                model = avatar,
                contentDescription = null,
                modifier = Modifier
                    .fillMaxSize()
                    .clip(CircleShape)
                    .background(Color.LightGray)
                    .border(1.5.dp, connerColors, CircleShape),
                contentScale = ContentScale.Crop,
            )
        }
    }
}
