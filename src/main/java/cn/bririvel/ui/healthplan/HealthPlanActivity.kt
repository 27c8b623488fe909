/*
 * Shows one health plan. It reads an activity id from the launching intent and loads the plan
 * detail. When the plan has tags, it also loads up to three other recommended plans, and it
 * renders everything with Compose. getDetailData fills two Compose state holders, planDetail and
 * recommendList, and Layout draws nothing until planDetail is set, so the network result drives
 * the whole screen. The list's LazyListState and the selected tab, tabIndex, are shared between
 * the header, the two-tab row and helper classes built with this activity. Joining runs joinPlan,
 * which reloads the detail so the join button and the unjoined badges go away once the server
 * reports the plan as joined.
 */
package cn.bririvel.ui.healthplan

import android.os.Bundle
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.mutableStateListOf
import cn.bririvel.bean.HealthPlanDetailB
import cn.bririvel.bean.HealthPlanRecommendB
import cn.bririvel.network.ApiService
import com.jh352160.basic.base.BaseActivity
import com.jh352160.basic.ktx.getLocalStr
import com.jh352160.basic.ktx.toast
import com.jh352160.basic.network.RetrofitHelper
import kotlinx.coroutines.launch
import android.view.WindowManager
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import cn.bririvel.ui.weight.PrimaryBtn
import com.google.accompanist.systemuicontroller.rememberSystemUiController
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.Text
import androidx.compose.ui.Alignment
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import cn.bririvel.theme.TextBlack
import cn.bririvel.theme.TextGray
import cn.bririvel.theme.TextLightGray
import cn.bririvel.ui.weight.AvatarView
import coil.compose.AsyncImage
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.text.style.TextAlign
import cn.bririvel.theme.ColorPrimary
import com.jh352160.basic.ktx.setClick
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.animateDpAsState
import androidx.compose.animation.core.tween
import androidx.compose.animation.core.LinearEasing
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.painterResource
import cn.bririvel.R
import cn.bririvel.ui.weight.WebView
import com.jh352160.basic.view.BasicImage
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.text.withStyle
import cn.bririvel.util.UIHelper
import android.content.Context
import cn.bririvel.bean.ChallengeDetailB
import cn.bririvel.util.Constant

class HealthPlanActivity : BaseActivity(){

    /**
     * 服务活动Id
     */
    private var activityId = ""
    /**
     * tab列表
     */
    private val tabList = arrayListOf<String>()

    /**
     * Scroll state of the plan list, created once with the activity. TopContent reads it to tell
     * whether the list sits at the very top, and TabLayout watches its first visible item index.
     * It is internal, so other classes in the module can use it.
     */
    internal val lazyState = LazyListState()
    /**
     * 详情数据
     *
     * Held in Compose state so that setting it recomposes the header. It stays null until a detail
     * is assigned, and the header then shows empty text.
     */
    private val planDetail = mutableStateOf<HealthPlanDetailB?>(null)
    /**
     * 推荐列表
     *
     * A snapshot-state list, so adding or removing items recomposes HealthPlanRecommend without
     * any other trigger.
     */
    private val recommendList = mutableStateListOf<HealthPlanRecommendB>()

    /**
     * Index into tabList of the selected tab. TabItem colours the matching label and TabIndicator
     * slides under it, and TabIndicator uses it to index the Rect list, so it must stay below the
     * number of tabs.
     */
    internal val tabIndex = mutableStateOf(0)

    override fun beforeViewAttach(savedInstanceState: Bundle?) {
        // A missing extra becomes an empty id, which is still sent to the detail and join requests
        // and used to filter the recommendations.
        activityId = intent.getStringExtra("activityId") ?: ""
        // This must run before the first composition, because TabLayout sizes its remembered Rect
        // list from tabList only once; two titles give two slots.
        tabList.addAll(
            arrayListOf(
                getLocalStr("health_plan_activity_tab_1"),
                getLocalStr("health_plan_activity_tab_2"),
            )
        )
    }

    override fun afterViewAttach(savedInstanceState: Bundle?) {
        // The detail load runs in mainScope, and the screen stays blank until it assigns
        // planDetail.
        mainScope.launch {
            getDetailData()
        }
    }
    /**
     * 请求详情和推荐
     */
    private suspend fun getDetailData() {
        // Awaiting the deferred suspends here. A null result leaves detail null, so the image
        // branch is skipped, the tag check below publishes null and the screen stays empty.
        val result = RetrofitHelper.requestAsync(
            call = {
                it.create(ApiService::class.java).getHealthPlanDetail(activityId = activityId)
            }
        ).await()
        val detail = result?.data
        val summary = detail?.planIntroduce?.activitySummary
        // An image summary only carries a file key, so a second request resolves it to a URL. This
        // happens before planDetail is assigned, so the first composition already sees the
        // rewritten summary.
        if (detail?.planIntroduce?.activitySummary?.type == "image") {
            // 图片类型查询图片
            val fileKey = summary?.fileKey ?: ""
            // fetchMediaUrl gets the key, and the response data is read as a map from file key to
            // URL.
            val img = RetrofitHelper.requestAsync(
                call = {
                    fetchMediaUrl(it, fileKey)
                }
            ).await()
            // 显示地址
            summary?.type = "link"
            // If the response maps the key "k1" to a URL, that URL becomes fileKey. If the key is
            // absent or the request yields null, fileKey becomes an empty string while type is
            // still set to link.
            summary?.fileKey = img?.data?.get(fileKey) ?: ""
        }
        // Without tags no recommendation request is made, recommendList keeps whatever it held
        // before, and the detail is published at once.
        if (detail?.planIntroduce?.tagIds.isNullOrEmpty()){
            // 获取不到推荐
            planDetail.value = result?.data
            return
        }
        // fetchHealthPlanRecommend receives the whole detail, whose tags were checked above.
        val recommend = RetrofitHelper.requestAsync(
            call = {
                fetchHealthPlanRecommend(it, detail)
            }
        ).await()
        // Clearing first keeps a reload after joining from appending a second copy of the
        // recommendations.
        recommendList.clear()
        recommendList.addAll(
            recommend?.data?.filter {
                // The current plan is dropped before taking three, so a response of [this, A, B,
                // C, D] gives [A, B, C]. A null response leaves the list empty.
                it.activity?.activityId != activityId
            }?.take(3) ?: arrayListOf()
        )
        // Published last, after recommendList is filled, so the screen appears with its
        // recommendations already in place.
        planDetail.value = result?.data
    }
    /**
     * 报名
     */
    internal suspend fun joinPlan() {
        // Passing activity = this hands the screen to requestAsync along with the join call.
        val result =
            RetrofitHelper.requestAsync(call = {
                it.create(ApiService::class.java).joinActivity(activityId)
            }, activity = this).await()
        // Only a non-null result counts as success. A null result shows no toast and skips the
        // reload.
        if (result != null) {

            toast(getLocalStr("health_plan_activity_success"))
            // 报名后再次请求详情
            getDetailData()
        }

    }

    /**
     * Lays out the plan header, tabs, the scrolling plan list and, while the
     * plan is not joined yet, the join button.
     */
    @Composable
    override fun Layout() {
        // These three steps run on every recomposition of Layout. The translucent status flag lets
        // the header draw under the status bar, which is why the back button row uses
        // statusBarsPadding.
        val systemUiController = rememberSystemUiController()
        systemUiController.setSystemBarsColor(Color.Transparent, darkIcons = true)
        window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        // Nothing is drawn while planDetail is null, both while waiting for the first response and
        // after a failed request.
        planDetail.value?.apply {
            Column(Modifier.fillMaxSize()) {
                TopContent(this@apply)
                TabLayout()
                // weight(1f) gives the list all the height left after the header, the tabs and the
                // optional button. When the header changes size on scroll, the list shrinks or
                // grows instead of pushing the button away.
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .weight(1f)
                ) {
                    LazyColumn(
                        state = lazyState,
                        modifier = Modifier
                            .fillMaxSize()
                            .background(Color(0XFFF7F7F7))
                    ) {

                        // Each item helper is built with this activity and then invoked with the
                        // LazyItemScope. Their order (0, 1, 2) is what
                        // lazyState.firstVisibleItemIndex reports to the tab sync.
                        item {
                            //顶部
                            LayoutItemDesc(this@HealthPlanActivity)(this)
                        }
                        item {
                            LayoutItemTaskList(this@HealthPlanActivity)(this)
                        }

                        item {
                            LayoutItemRecommend(this@HealthPlanActivity)(this)
                        }

                    }
                }
                // The button needs a non-null planIntroduce and joined set to false.
                planIntroduce?.apply {
                    if (!joined) {
                        Box(
                            modifier = Modifier
                                .fillMaxWidth()
                                .padding(horizontal = 16.dp, vertical = 12.dp)
                        ) {
                            PrimaryBtn(
                                Modifier.fillMaxWidth(),
                                getLocalStr("health_plan_activity_btn"),
                                onClick = {
                                mainScope.launch {
                                    // joinPlan suspends, so each tap starts its own launch in
                                    // mainScope.
                                    joinPlan()
                                }
                            })
                        }
                    }
                }
            }
        }
    }

    /**
     * Banner, title, subtitle and participant row shown while the list rests at its top. Every
     * field falls back to empty text or a null image model.
     */
    @Composable
    private fun ListTopLayout() {
        val item = planDetail.value

        Column(
            modifier = Modifier
                .fillMaxWidth()
                .background(color = Color.White),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // The banner height is the width divided by 1.476378, for example about 254 dp on a
            // 375 dp wide screen, and FillBounds stretches the image to that box.
            AsyncImage(
                model = item?.planIntroduce?.activity?.bannerJson?.data,
                contentDescription = null,
                modifier = Modifier
                    .fillMaxWidth()
                    .aspectRatio(1.476378f),
                alignment = Alignment.Center,
                contentScale = ContentScale.FillBounds,
            )
            Text(
                text = item?.planIntroduce?.activity?.title ?: "",
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(start = 16.dp, top = 20.dp, end = 16.dp),
                color = TextBlack,
                fontSize = 20.sp,
                fontWeight = FontWeight.Bold,
            )
            Text(
                text = item?.planIntroduce?.activity?.subTitle ?: "",
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(start = 16.dp, top = 8.dp, end = 16.dp),
                color = TextGray,
                fontSize = 14.sp,
            )
            Row(
                modifier = Modifier.padding(start = 16.dp, top = 12.dp, end = 16.dp, bottom = 20.dp),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // A Box starts every avatar at the same point, so the growing start padding fans
                // them out. Avatar 2 starts at 24 dp, and with a 22 dp size each avatar covers 10
                // dp of the one before it.
                Box(contentAlignment = Alignment.TopStart) {
                    // Overlapping avatars, each shifted 12dp further than the previous one
                    item?.planIntroduce?.accounts?.forEachIndexed { index, account ->
                        AvatarView(
                            account.avatar,
                            Modifier
                                .padding(start = (index * 12).dp)
                                .size(22.dp)
                                .clip(CircleShape)
                                .border(1.dp, Color.White, CircleShape)
                        )
                    }
                }
                // The count is placed directly in front of the localized suffix.
                Text(
                    text = "${item?.planIntroduce?.cnt}${getLocalStr("health_plan_activity_join_cnt")}",
                    modifier = Modifier
                        .padding(start = 4.dp),
                    color = TextLightGray,
                    fontSize = 12.sp,
                )
            }
        }
    }

    /**
     * Tab row plus a sliding indicator. It is kept in step with the list scroll through a
     * LaunchedEffect.
     */
    @Composable
    private fun TabLayout() {
        // One slot per tab, filled in once each tab has been laid out
        val list = remember {
            // The size is fixed when the list is first remembered. Later changes to tabList do not
            // add slots.
            mutableStateListOf<Rect?>().apply {
                tabList.forEach { _ -> add(null) }
            }
        }
        // derivedStateOf turns continuous scrolling into a change only when the first visible item
        // index changes. The effect below therefore restarts per item, not per scrolled pixel.
        val lazyCIndexState = remember {
            derivedStateOf { lazyState.firstVisibleItemIndex }
        }
        val lazyCIndex by lazyCIndexState
        LaunchedEffect(key1 = lazyCIndex) {
            // The sync helper receives the derived state itself, not the current value. A new
            // index cancels the running effect and starts a new one.
            TabLayoutIndexSync(lazyCIndexState, this@HealthPlanActivity)()
        }
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .background(Color.White)
        ) {
            // The indicator is a sibling of the tab Row inside this centred Box, so its
            // BottomStart offset starts from the same left edge as the Row.
            Box(modifier = Modifier.align(Alignment.Center)) {
                //tab items
                Row(
                    modifier = Modifier
                        .align(Alignment.TopCenter)
                        .background(Color.White),
                    verticalAlignment = Alignment.Top,
                    horizontalArrangement = Arrangement.spacedBy(39.dp)
                ) {
                    // Each TabItem writes its own bounds into slot i of the shared list.
                    tabList.forEachIndexed { index, s ->
                        TabItem(
                            s = s,
                            i = index,
                            list = list
                        )
                    }
                }
                //indicator
                TabIndicator(scope = this, tabPositions = list)
            }
        }
    }

    /**
     * One tab label. It records its layout bounds for the indicator and hands clicks to
     * TabItemClick along with a composition-bound scope and this activity.
     */
    @Composable
    private fun TabItem(
        s: String,
        i: Int,
        list: SnapshotStateList<Rect?>,
    ) {
        // Coroutines launched in this scope are cancelled when the tab leaves composition.
        val scope = rememberCoroutineScope()
        Text(
            text = s, modifier = Modifier
                .padding(horizontal = 12.dp, vertical = 10.dp)
                .onGloballyPositioned(
                    remember(list, i) {
                        // remember keyed on list and i keeps one callback instance per slot across
                        // recompositions, instead of a new lambda each time.
                        TabItemPositionCallback(list, i)::invoke
                    }
                )
                .setClick(TabItemClick(scope, this, i)::invoke),
            color = if (tabIndex.value == i) ColorPrimary else TextBlack,
            fontSize = 14.sp,
            textAlign = TextAlign.Center
        )
    }

    /**
     * Draws the plan summary. Only link and html types produce content, and an image summary has
     * already been rewritten to link by getDetailData. Any other type leaves just the 1 dp spacer.
     */
    @Composable
    internal fun HealthPlanDesc() {
        val detailB = planDetail.value
        val plan = detailB?.planIntroduce
        val activitySummary = plan?.activitySummary

        Spacer(modifier = Modifier.height(1.dp))
        if (activitySummary?.type == "link") {
            AsyncImage(
                model = activitySummary.fileKey,
                contentDescription = null,
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 16.dp),

                // 内容缩放方式（自适应屏幕宽度）
                contentScale = ContentScale.FillWidth,
            )
        } else if (activitySummary?.type == "html") {
            // For html the fileKey string itself is handed to WebView, and null becomes an empty
            // string.
            WebView(activitySummary.fileKey ?: "", modifier = Modifier.fillMaxWidth())
        }
    }

    /**
     * Underline under the selected tab, positioned from the Rect that TabItem stored for that tab.
     */
    @Composable
    private fun TabIndicator(scope: BoxScope, tabPositions: SnapshotStateList<Rect?>) {
        val indicatorWidth = 18.dp

        val density = LocalDensity.current
        val index = tabIndex.value
        // The list holds each tab's whole Rect, so tabWidth is the selected tab's bounds. It stays
        // null until that tab has been laid out.
        val tabWidth = tabPositions[index]
        // The indicator is centred on the tab. With density 2 and a Rect from 100 px to 180 px,
        // the offset is 50 dp + 40 dp / 2 - 9 dp = 61 dp.
        val indicatorOffset = if (tabWidth != null) {
            //tab的左边 + (tab的宽度 -  指示器的宽度) / 2
            (density.run { tabWidth.left.toDp() })
                .plus(density.run { (tabWidth.right - tabWidth.left).toDp() / 2 }) -
                indicatorWidth / 2
        } else {
            //tab没有获到时就不展示
            0.dp
        }
        // Returning before animateDpAsState means the animation is first created with a real
        // offset, so the indicator appears in place instead of sliding in from 0 dp. A tab whose
        // centre lies exactly at 9 dp also hides it.
        if (indicatorOffset == 0.dp) return
        // A new tabIndex or a new Rect retargets the animation, which moves linearly over 200 ms.
        val offsetX =
            animateDpAsState(indicatorOffset, animationSpec = tween(200, easing = LinearEasing))
        // align is only available in BoxScope, hence with(scope). The y offset of -5 dp lifts the
        // 3 dp bar 5 dp above the Box bottom.
        Spacer(
            modifier = with(scope) { Modifier.align(Alignment.BottomStart) }
                .offset(x = offsetX.value, y = -5.dp)
                .size(width = indicatorWidth, height = 3.dp)
                .background(ColorPrimary, RoundedCornerShape(50))
        )
    }

    /**
     * Chooses between the two header forms based on whether the list is fully scrolled to its top.
     */
    @Composable
    private fun ColumnScope.TopContent(b: HealthPlanDetailB) {
        //是否滑到顶部
        val isScrollTop by remember {
            derivedStateOf {
                // True only when item 0 is first and not scrolled by even one pixel.
                // derivedStateOf limits recomposition to flips of this boolean.
                lazyState.firstVisibleItemIndex == 0 && lazyState.firstVisibleItemScrollOffset == 0
            }
        }

        // The two AnimatedVisibility blocks use opposite conditions, so exactly one is visible.
        // Because both sit in the Column above the list, swapping them changes the list's height.
        AnimatedVisibility(isScrollTop) {
            ListTopLayout()
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .statusBarsPadding()
                    .height(44.dp)
            ) {
                // The back icon simply calls finish().
                BasicImage(
                    painter = painterResource(id = R.drawable.ic_back_white),
                    modifier = Modifier
                        .align(Alignment.CenterStart)
                        .statusBarsPadding()
                        .padding(start = 10.dp)
                        .size(24.dp)
                        .setClick { finish() },
                )
            }
        }
        AnimatedVisibility(!isScrollTop) {
            // TopContentBody is built with the detail and this activity and invoked with the
            // AnimatedVisibilityScope.
            TopContentBody(b, this@HealthPlanActivity)(this)
        }
    }

    /**
     * 健康计划的任务列表
     */
    @Composable
    fun HealthPlanTaskList() {
        val value = planDetail.value
        // Nothing is drawn when planTasks is null or empty.
        val taskList = value?.planTasks ?: return
        if (taskList.isEmpty()) {
            return
        }

        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(16.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Text(
                text = getLocalStr("health_plan_activity_list"),
                color = TextBlack,
                fontSize = 18.sp,
                fontWeight = FontWeight.Bold
            )

            //计划介绍
           val planDesc =  value.planIntroduce?.planDesc
            // The hint appears only when the description has a file key. Tapping it passes that
            // key and its type to the description screen, with a null type sent as an empty
            // string.
            if (planDesc?.fileKey != null) {
                val annotatedString = buildAnnotatedString {
                    append(getLocalStr("health_plan_activity_hint_1"))
                    withStyle(style = SpanStyle(color = ColorPrimary)) {
                        append(getLocalStr("health_plan_activity_hint_2"))
                    }
                }
                Text(
                    text = annotatedString,
                    modifier = Modifier.setClick {
                        UIHelper.gotoHealthPlanDescActivity(this@HealthPlanActivity,planDesc.fileKey ?: "",planDesc.type?:"")
                    },
                    color = TextLightGray,
                    fontSize = 12.sp
                )
            }

            // One block per day: a title, then one card per step.
            taskList.forEach { day ->
                //标题
                Text(
                    text = day.theDay?.title ?: "",
                    modifier = Modifier.padding(
                        start = 0.dp,
                        top = 20.dp
                    ),
                    color = TextBlack,
                    fontSize = 16.sp,
                    fontWeight = FontWeight.Bold
                )

                // Modifier order matters here. The first 12 dp of top padding stays outside the
                // white card and its click area, and the last 12 dp of padding lies inside the
                // card. Tapping a step only shows the unsupported toast.
                day.steps?.forEach { step ->
                    // 步骤项布局
                    Row(
                        modifier = Modifier
                            .padding(
                                start = 0.dp,
                                top = 12.dp
                            )
                            .fillMaxWidth()
                            .background(Color.White, RoundedCornerShape(12.dp))
                            .setClick {
                                toast(getLocalStr("health_plan_activity_unsupport"))
                            }
                            .padding(12.dp),
                        verticalAlignment = Alignment.Top
                    ) {
                        // 步骤图标
                        BasicImage(
                            painter = painterResource(R.drawable.ic_task_default_icon),
                            modifier = Modifier.size(40.dp)
                        )

                        // 步骤内容
                        Column(
                            modifier = Modifier
                                .weight(1f)
                                .padding(
                                    start = 12.dp,
                                    end = 12.dp
                                )
                        ) {
                            Text(
                                text = step.title ?: "",
                                color = TextBlack,
                                fontSize = 14.sp,
                                fontWeight = FontWeight.Bold,
                                overflow = TextOverflow.Ellipsis,
                                maxLines = 1
                            )

                            Text(
                                text = step.subTitle ?: "",
                                modifier = Modifier.padding(4.dp),
                                color = TextLightGray,
                                fontSize = 12.sp,
                                overflow = TextOverflow.Ellipsis,
                                maxLines = 1
                            )
                        }

                        //未参加计划，显示未加入标识
                        if (value.planIntroduce?.joined == false) {
                            // The badge needs planIntroduce present with joined false, so it goes
                            // away after a successful join and reload.
                            Text(
                                text = getLocalStr("health_plan_activity_unjoin"),
                                modifier = Modifier
                                    .align(Alignment.CenterVertically)
                                    .size(62.dp, 28.dp)
                                    .background(Color(0xFFD5D5D5), RoundedCornerShape(50))
                                    .wrapContentSize(Alignment.Center),
                                color = Color.White,
                                fontSize = 14.sp,
                                textAlign = TextAlign.Center
                            )
                        }
                    }
                }
            }
        }
    }

    /**
     * The list of recommended health plans. It draws nothing when the list is empty.
     */
    @Composable
    fun HealthPlanRecommend() {
        if (recommendList.isEmpty()) return
        Column(modifier = Modifier
            .fillMaxWidth()
            .background(Color.White)
            .padding(16.dp)) {
            Text(text = getLocalStr("health_plan_activity_recommend"), modifier = Modifier.padding(bottom = 4.dp), color = TextBlack, fontSize = 18.sp, fontWeight = FontWeight.Bold)
            // recommendList holds at most three entries, none of them the plan shown here.
            recommendList.forEach { b ->
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(top = 12.dp)
                        .setClick {
                            // Opens the same kind of screen for the recommended plan. A missing id
                            // is sent as an empty string.
                            UIHelper.gotoHealthPlanActivity(this@HealthPlanActivity, b.activity?.activityId ?: "")
                        }, verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.Start) {
                    // Each banner is cropped to fill a fixed 145 by 84 dp box with rounded
                    // corners.
                    AsyncImage(model = b.activity?.bannerJson?.data, contentDescription = null, modifier = Modifier
                        .size(145.dp, 84.dp)
                        .clip(RoundedCornerShape(12.dp)), contentScale = ContentScale.Crop)
                    Column(modifier = Modifier
                        .weight(1f)
                        .padding(start = 12.dp)) {
                        Text(text = b.activity?.title ?: "", color = TextBlack, fontSize = 16.sp, fontWeight = FontWeight.Bold, overflow = TextOverflow.Ellipsis, maxLines = 1)
                        Text(text = b.activity?.subTitle ?: "", modifier = Modifier.padding(top = 4.dp), color = TextLightGray, fontSize = 12.sp, overflow = TextOverflow.Ellipsis, maxLines = 1)
                        Row(modifier = Modifier.padding(top = 4.dp), verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.Start) {
                            // Avatars overlap, each shifted 12dp further to the right
                            Box() {
                                // Same overlap as the header: each 22 dp avatar starts 12 dp after
                                // the previous one.
                                b.accounts?.forEachIndexed { index, account ->
                                    AvatarView(
                                        avatarUrl = account.avatar,
                                        modifier = Modifier
                                            .padding(start = (index * 12).dp)
                                            .size(22.dp)
                                            .clip(CircleShape)
                                            .border(1.dp, Color.White, CircleShape),
                                    )
                                }
                            }
                            Text(text = "${b.cnt}${getLocalStr("health_plan_activity_join_cnt_2")}", modifier = Modifier.padding(start = 4.dp), color = TextLightGray, fontSize = 12.sp)
                        }
                    }
                }
            }
        }
    }

    /**
     * Maps a challenge task's taskType to a screen through UIHelper. Null or unlisted types do
     * nothing, and so do investigation, common and exam. Most missing fields are sent as empty
     * strings. evaluationId and the extend value for minBreathing are passed through as they are.
     */
    private fun dispatchChallengeTaskJump(
        context: Context,
        task: ChallengeDetailB.Task,
        detail: ChallengeDetailB,
        shouldAutoShowPunch: Boolean,
    ) {
        when (task.taskType) {
            "thankcard" -> {
                UIHelper.gotoThankCardActivity(context, task.taskDetail?.extend ?: "")
            }
            "investigation", "common", "exam" -> {
                // These task types have no screen to jump to
            }
            "html", "video", "audio", "image" -> {
                // The four media types share one screen, which receives the media endpoint, the
                // task type and whether the challenge is joined.
                UIHelper.gotoChallengeTaskMediaActivity(
                    context,
                    task.taskDetail?.media?.endpoint ?: "",
                    task.taskType ?: "",
                    joined = detail.joined
                )
            }
            "evaluation" -> {
                UIHelper.gotoHealthEvaluationActivity(context, task.taskDetail?.taskLimit?.evaluationId)
            }
            "dailyMed" -> {
                val dailyMeditationList = Constant.DAILY_MEDITATION_LIST
                // Each group's second element is a list of meditations. Every entry whose audioId
                // equals the task's extend opens the player with that group's list and the entry's
                // position; no match opens nothing.
                dailyMeditationList.forEachIndexed { overIndex, over ->
                    over.second.forEachIndexed { innerIndex, dailyMeditationB ->
                        if (dailyMeditationB.audioId == task.taskDetail?.extend) {
                            UIHelper.gotoAudioPlayerActivityByDailyMeditation(
                                context,
                                dailyMeditationList[overIndex].second,
                                innerIndex
                            )
                        }
                    }
                }
            }
            "journalemotion" -> {
                UIHelper.gotoMoodDiaryActivity(context)
            }
            "whitenoise" -> {
                val videoUrl = task.taskDetail?.taskLimit?.wnVideoUrl ?: ""
                // currentIndex stays -1 when no white-noise entry has the task's video URL, and
                // that -1 is passed on unchanged. The break keeps the first match if URLs repeat.
                var currentIndex = -1
                for (i in Constant.WHITE_NOISE_LIST.indices) {
                    if (Constant.WHITE_NOISE_LIST[i].videoUrl == videoUrl) {
                        currentIndex = i
                        break
                    }
                }
                UIHelper.gotoAudioPlayerByWhiteNoiseActivity(context, Constant.WHITE_NOISE_LIST, currentIndex)
            }
            "minBreathing" -> {
                UIHelper.gotoBreathTradingActivity(context, task.taskDetail?.extend)
            }
            "walk" -> {
                // walk, drinkingWater and sleep open the same punch-in screen. They differ only in
                // the type string and in which taskLimit field is the target: targetStep,
                // drinkWater or bedTime.
                UIHelper.gotoChallengePunchInActivity(
                    context,
                    "walk",
                    task.taskDetail?.taskLimit?.targetStep ?: "",
                    detail.activityId ?: "",
                    task.activityGroupId ?: "",
                    task.taskId ?: "",
                    task.isComplete,
                    shouldAutoShowPunch,
                    detail.joined
                )
            }
            "drinkingWater" -> {
                UIHelper.gotoChallengePunchInActivity(
                    context,
                    "drinkingWater",
                    task.taskDetail?.taskLimit?.drinkWater ?: "",
                    detail.activityId ?: "",
                    task.activityGroupId ?: "",
                    task.taskId ?: "",
                    task.isComplete,
                    shouldAutoShowPunch,
                    detail.joined
                )
            }
            "sleep" -> {
                UIHelper.gotoChallengePunchInActivity(
                    context,
                    "sleep",
                    task.taskDetail?.taskLimit?.bedTime ?: "",
                    detail.activityId ?: "",
                    task.activityGroupId ?: "",
                    task.taskId ?: "",
                    task.isComplete,
                    shouldAutoShowPunch,
                    detail.joined
                )
            }
            "snstopic" -> {
                // The topic id and title come from taskLimit, and each defaults to an empty
                // string.
                UIHelper.gotoPublishPostActivity(
                    context,
                    topicId = task.taskDetail?.taskLimit?.topicId ?: "",
                    topicTitle = task.taskDetail?.taskLimit?.title ?: ""
                )
            }
        }
    }
}
