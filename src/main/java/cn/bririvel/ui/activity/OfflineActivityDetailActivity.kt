/*
 * Shows the detail page of one offline activity, picked by the "activityId" intent extra, and lets
 * the user join, exit or delete it. beforeViewAttach reads the id, and afterViewAttach launches
 * getDetail, which writes the response into the detailData and contentState Compose states. Layout
 * observes those states, so the screen moves from the loading placeholder to the content once a
 * non-null response arrives. After a non-null response, the join, exit and delete calls run every
 * registered list-refresh action and then reload the detail or close the screen. Layout stacks a
 * scrolling detail column, a title bar that fades in with scrolling, a sliding "more" panel and a
 * bottom bar whose buttons follow dateStatus, creator and joined.
 */
package cn.bririvel.ui.activity

import android.os.Bundle
import android.view.WindowManager
import androidx.compose.animation.AnimatedVisibility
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
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import cn.bririvel.R
import cn.bririvel.bean.OfflineActivityDetailB
import cn.bririvel.network.ApiService
import cn.bririvel.theme.ColorPrimary
import cn.bririvel.theme.TextBlack
import cn.bririvel.theme.TextLightGray
import cn.bririvel.ui.dialog.ConfirmDialog
import cn.bririvel.ui.weight.DefaultEmptyLayout
import cn.bririvel.ui.weight.DivideLine
import cn.bririvel.util.GlobalEventHelper
import coil.compose.AsyncImage
import com.google.accompanist.systemuicontroller.rememberSystemUiController
import com.jh352160.basic.base.BaseActivity
import com.jh352160.basic.ktx.getLocalStr
import com.jh352160.basic.ktx.setClick
import com.jh352160.basic.network.RetrofitHelper
import com.jh352160.basic.view.BasicImage
import com.jh352160.basic.view.ContentState
import com.jh352160.basic.view.ContentStateLayout
import com.jh352160.basic.view.VerticalGridView
import kotlinx.coroutines.launch

/**
 * The screen's state lives in three mutable Compose states: contentState, detailData and
 * showMoreBtn. The composables below read them, and the suspend network methods, launched on
 * mainScope, write them.
 */
class OfflineActivityDetailActivity : BaseActivity() {

    override fun beforeViewAttach(savedInstanceState: Bundle?) {
        // A missing extra becomes an empty id, and that id is still sent with every request. The
        // id has to be set here before afterViewAttach starts the first fetch, because every
        // request reads it.
        activityId = intent.getStringExtra("activityId") ?: ""
    }

    override fun afterViewAttach(savedInstanceState: Bundle?) {
        // The first fetch runs as a coroutine, so attaching the view does not wait for it. Until
        // the fetch completes, Layout shows the loading content because contentState starts in
        // LOADING.
        mainScope.launch {
            getDetail()
        }
    }

    /**
     * The empty default keeps the property non-null before beforeViewAttach assigns the real id.
     */
    private var activityId = ""

    /**
     * Awaits the detail request. On a non-null response it stores data.data, which may itself be
     * null, and switches to CONTENT. A null response leaves both states as they were: on the first
     * load the screen stays in LOADING, and on a reload the previous detail stays on screen.
     * exitActivity and joinActivity call this again, so BottomBar redraws from the server's new
     * joined flag.
     */
    private suspend fun getDetail() {
        val data = RetrofitHelper.requestAsync({
            create(ApiService::class.java).getOfflineActivityDetail(activityId)
        }).await()
        // Only this branch ever moves contentState away from LOADING.
        if (data != null) {
            detailData.value = data.data
            contentState.value = ContentState.CONTENT
        }
    }

    /**
     * The detail request passes no activity, but these three requests all pass activity = this to
     * requestAsync.
     */
    internal suspend fun deleteActivity() {
        val data = RetrofitHelper.requestAsync({ create(ApiService::class.java).deleteOfflineActivity(activityId) }, activity = this).await()
        if (data != null) {
            // Each non-null action in the shared refresh collection is invoked in order, and null
            // entries are skipped.
            GlobalEventHelper.refreshOfflineActivityListEvent.forEach { action -> action?.invoke() }
            // After a deletion the screen closes, where exit and join reload the detail instead.
            finish()
        }
    }

    /**
     * Called only from the confirm dialog behind the exit button. On success it notifies the
     * refresh listeners first and then awaits a fresh detail load within the same coroutine.
     */
    internal suspend fun exitActivity() {
        val data = RetrofitHelper.requestAsync({ create(ApiService::class.java).exitActivity(activityId) }, activity = this).await()
        if (data != null) {
            GlobalEventHelper.refreshOfflineActivityListEvent.forEach { action -> action?.invoke() }
            getDetail()
        }
    }

    /**
     * Bound to the sign-in button that a non-joined user sees while dateStatus is "signup". The
     * follow-up reload lets the bar switch to the joined layout.
     */
    internal suspend fun joinActivity() {
        val data = RetrofitHelper.requestAsync({ create(ApiService::class.java).joinActivity(activityId) }, activity = this).await()
        if (data != null) {
            GlobalEventHelper.refreshOfflineActivityListEvent.forEach { action -> action?.invoke() }
            getDetail()
        }
    }

    /**
     * Starts in LOADING, so ContentStateLayout shows OfflineActivityDetailLoadingContent until
     * getDetail succeeds. getDetail is the only writer.
     */
    private val contentState = mutableStateOf(ContentState.LOADING)
    /**
     * Stays null until the first successful fetch. It can also stay null after CONTENT if the
     * response's data field is null, which is why every read below is null-safe and BottomBar is
     * only added for a non-null detail.
     */
    private val detailData = mutableStateOf<OfflineActivityDetailB?>(null)

    /**
     * The opt-in covers LocalOverscrollConfiguration, which is used to turn off the overscroll
     * effect.
     */
    @OptIn(ExperimentalFoundationApi::class)
    @Composable
    override fun Layout() {
        // A transparent bar colour with dark icons, plus the translucent status flag, lets the
        // header image draw under the status bar. TopContent's statusBarsPadding then pushes its
        // bars below the system bar.
        rememberSystemUiController().setSystemBarsColor(Color.Transparent, true)
        window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        // One scroll state is shared by the scrolling column and TopContent, so the title bar's
        // alpha tracks the same position the user scrolls.
        val scrollState = rememberScrollState()
        Box(modifier = Modifier.fillMaxSize()) {
            // contentState is passed as the state object, not its value. The first lambda is the
            // loaded content and the second is the loading content.
            ContentStateLayout(
                Modifier
                    .fillMaxSize()
                    .background(Color.White),
                contentState,
                {
                    val detail = detailData.value
                    // Providing null here removes the overscroll effect for the scrolling column
                    // inside this provider.
                    CompositionLocalProvider(LocalOverscrollConfiguration provides null) {
                        Column(modifier = Modifier.fillMaxSize()) {
                            // weight(1f) gives this Box all the height left over after BottomBar,
                            // so the bar stays pinned below the scroll area. Inside the Box, later
                            // children draw on top: TopContent over the detail, and MoreBtn over
                            // both.
                            Box(modifier = Modifier.weight(1f)) {
                                Column(
                                    modifier = Modifier
                                        .fillMaxSize()
                                        .verticalScroll(scrollState)
                                ) {
                                    DetailContent(detail)
                                }

                                // 顶部标题，跟随滚动 透明度变化
                                TopContent(scrollState, detail)

                                MoreBtn()
                            }
                            // BottomBar needs a non-null detail, so no bar is added while
                            // detailData is null.
                            if (detail != null) {
                                BottomBar(detail)
                            }
                        }
                    }
                },
                { OfflineActivityDetailLoadingContent() }
            )
        }
    }

    /**
     * 活动详情主体：配图、标题、各信息项、联系人及参与人列表
     */
    @Composable
    private fun DetailContent(detail: OfflineActivityDetailB?) {
        // The header height is fixed, so the space is reserved even while the picture loads or
        // when picture is null.
        val imageHeight = 250.dp
        AsyncImage(
            model = detail?.picture,
            contentDescription = null,
            contentScale = ContentScale.Crop,
            modifier = Modifier
                .fillMaxWidth()
                .height(imageHeight)
        )
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(16.dp)
        ) {
            // 活动标题
            Text(
                text = detail?.title ?: "",
                color = TextBlack,
                fontSize = 14.sp, fontWeight = FontWeight.Bold,
                modifier = Modifier.fillMaxWidth()
            )
            // Only the exact string "yes" counts as needing sign-in. Any other value, including a
            // null detail or null needSign, shows the "no" icon and text.
            DetailItem (
                R.drawable.ic_walk_detail_state,
                getLocalStr("offline_activity_detail_activity_state"),
                modifier = Modifier.padding(top = 20.dp),
                content = {
                    Row() {
                        BasicImage(
                            painter = painterResource(
                                if (detail?.needSign == "yes") R.drawable.ic_oflines_actives_active_status_yes
                                else R.drawable.ic_oflines_actives_active_status_no
                            ), contentDescription = null,
                            modifier = Modifier.size(14.dp)
                        )
                        Text(text =
                            if (detail?.needSign == "yes") getLocalStr("offline_activity_detail_activity_state_yes")
                            else getLocalStr("offline_activity_detail_activity_state_no"),
                            color = TextLightGray,
                            fontSize = 14.sp,
                            modifier = Modifier.padding(start = 4.dp)
                        )
                    }
                }
            )
            // If either bound is null the text is empty. Otherwise both are joined with " - ", so
            // signStart "09:00" and signEnd "10:00" show "09:00 - 10:00".
            DetailItem (
                R.drawable.ic_walk_detail_sign_time,
                getLocalStr("offline_activity_detail_activity_sign_in_time"),
                modifier = Modifier.padding(top = 20.dp),
                content = {
                    Text(
                        text = if (detail?.signStart == null || detail?.signEnd == null) "" else
                            String.format(
                                "%s - %s",
                                detail?.signStart,
                                detail?.signEnd
                            ),
                        color = Color.Black,
                        fontSize = 14.sp
                    )
                }
            )
            // beginTime is shown through toString, whatever its type is. A null detail or null
            // beginTime gives empty text.
            DetailItem (
                R.drawable.ic_walk_detail_start_time,
                getLocalStr("offline_activity_detail_activity_start_time"),
                modifier = Modifier.padding(top = 20.dp),
                content = {
                    Text(
                        text = detail?.beginTime?.toString() ?: "",
                        color = Color.Black,
                        fontSize = 14.sp
                    )
                }
            )
            // The string template turns a null location or a null city into the text "null". It does
            // not produce an empty string.
            DetailItem (
                R.drawable.ic_offline_activity_detail_location,
                getLocalStr("offline_activity_detail_activity_city"),
                modifier = Modifier.padding(top = 20.dp),
                content = {
                    Text(
                        text =
                        "${detail?.location?.city}",
                        color = Color.Black,
                        fontSize = 14.sp
                    )
                }
            )
            // Only region has an empty fallback, and the spaces around it stay in the template.
            // With city "A", region null and address "B", the text is "A  B" with two spaces.
            DetailItem (
                R.drawable.ic_offline_activity_detail_location,
                getLocalStr("offline_activity_detail_activity_address"),
                modifier = Modifier.padding(top = 20.dp),
                content = {
                    Text(
                        text =
                        "${detail?.location?.city} ${detail?.region ?: ""} ${detail?.address}",
                        color = Color.Black,
                        fontSize = 14.sp
                    )
                }
            )
            // Top alignment keeps the label level with the first line of a description that wraps.
            DetailItem (
                R.drawable.ic_offline_activity_detail_location,
                getLocalStr("offline_activity_detail_activity_desc"),
                align = Alignment.Top,
                modifier = Modifier.padding(top = 20.dp),
                content = {
                    Text(
                        text = detail?.activityDescription ?: "",
                        color = Color.Black,
                        fontSize = 14.sp
                    )
                }
            )
            // 横线
            DivideLine(Color(0xFFF7F7F7), Modifier
                .fillMaxWidth()
                .padding(top = 20.dp))

            // 联系人（取第一个）
            if ((detail?.contact?.contactDetails?.size ?: 0) > 0) {
                // The !! assertions hold because the check above only passes when contact and
                // contactDetails are non-null and hold at least one entry. Only index 0 is read
                // from here on.
                val d = detail!!.contact!!.contactDetails!![0]
                DetailItem (
                    R.drawable.ic_walk_detail_member,
                    getLocalStr("offline_activity_detail_activity_leader"),
                    modifier = Modifier.padding(top = 20.dp),
                    content = {
                        Row {
                            if (detail?.contact?.contactDetails?.size ?: 0 > 1) AsyncImage(
                                model = detail?.contact?.contactDetails?.get(0)?.avatar,
                                contentDescription = null,
                                modifier = Modifier.aspectRatio(1f).clip(CircleShape)
                            )
                            Text(
                                d.nickname ?: "",
                                color = Color.Black,
                                fontSize = 14.sp,
                                modifier = Modifier.padding(start = 4.dp)
                            )
                        }
                        Spacer(modifier = Modifier
                            .height(6.dp)
                        )
                        Text(
                            text = d.address ?: "",
                            color = TextLightGray,
                            fontSize = 14.sp,
                        )
                    }
                )
                // The sponsor with the button that copies the contact.
                DetailContactContent(detail, d, this@OfflineActivityDetailActivity)()
            }

        }
        // 分隔条
        Spacer(modifier = Modifier
            .fillMaxWidth()
            .height(8.dp)
            .background(Color(0xFFF7F7F7))
        )
        // MemberContent is placed outside the padded column, so its parts set their own 16dp start
        // padding.
        MemberContent(detail)
    }

    /**
     * Draws the member heading and then either an empty placeholder or a grid of member avatars
     * with names. It reads only members and memberCnt from the detail.
     */
    @Composable
    fun MemberContent(detail: OfflineActivityDetailB?) {
        // The heading text is the localized label plus a space, followed by a lighter,
        // medium-weight count in full-width parentheses.
        val titleAnnotatedString = buildAnnotatedString {
            append(getLocalStr("offline_activity_detail_activity_sign_in_cnt") + " ")
            withStyle(style = SpanStyle(
                fontWeight = FontWeight.Medium,
                color = TextLightGray
            )) {
                // Without memberCnt only the current size is shown. With it the text reads
                // size/limit, so 3 members and memberCnt 10 give "（3/10）".
                if (detail?.memberCnt == null) {
                    append("（${detail?.members?.size}）")
                } else {
                    append("（${detail?.members?.size}/${detail?.memberCnt}）")
                }
            }
        }
        Text(
            text = titleAnnotatedString, color = TextBlack, fontSize = 16.sp,
            modifier = Modifier
                .padding(top = 20.dp, start = 16.dp),
            fontWeight = FontWeight.Bold
        )

        // A null list and an empty list both count as zero here, and both show the placeholder in
        // a fixed 250dp box.
        if ((detail?.members?.size ?: 0) == 0) {
            // 暂无参与人
            Box(modifier = Modifier
                .fillMaxWidth()
                .height(250.dp)
            ) {
                DefaultEmptyLayout(R.drawable.ic_offline_activity_member_empty, getLocalStr("offline_activity_detail_activity_empty"))
            }
        } else {
            // The grid gets the member count and an index-based item lambda. Each index reads the
            // member at that position from the same list used for the count.
            VerticalGridView(
                5,
                detail?.members?.size ?: 0,
                20.dp,
                10.dp,
                Modifier.padding(start = 16.dp, top = 12.dp, end = 16.dp)
            ) { index ->
                val d = detail?.members?.get(index)
                // Each cell shows a full-width square avatar clipped to a circle, with the
                // member's nickName centered below it.
                Column(horizontalAlignment = Alignment.CenterHorizontally) {
                    AsyncImage(
                        model = d?.avatar,
                        contentDescription = null,
                        modifier = Modifier
                            .fillMaxWidth()
                            .aspectRatio(1f)
                            .clip(CircleShape)
                    )
                    Text(text = d?.nickName ?: "")
                }
            }
        }
    }

    @Composable
    private fun TopContent(
        scrollState: ScrollState,
        detail: OfflineActivityDetailB?,
    ) {
        // The `as` cast throws if this composable is ever hosted outside a BaseActivity context.
        // The activity is only used for the back button.
        val activity = LocalContext.current as BaseActivity
        // 标题栏透明度随滚动进度变化
        val titleBarAlpha = remember {
            // Maps scroll progress to alpha, from 0 at the top to 1 at the end; a position of 300
            // with maxValue 1200 gives 0.25. When the content fits and maxValue is 0, the first
            // branch returns 0 and avoids a division by zero. derivedStateOf keeps recomposition
            // limited to real alpha changes.
            derivedStateOf {
                if (scrollState.maxValue == 0) 0f
                else scrollState.value.toFloat() / scrollState.maxValue
            }
        }
        // 顶部状态栏图片
        Box(modifier = Modifier.fillMaxWidth()) {
            // The white-icon bar is always drawn and comes first, so the fading white bar drawn
            // after it covers it more as the alpha rises.
            Box(modifier = Modifier
                .fillMaxWidth()
                .statusBarsPadding()
                .height(44.dp)
            ) {
                BasicImage(
                    painter = painterResource(R.drawable.ic_back_white), contentDescription = null,
                    modifier = Modifier
                        .align(alignment = Alignment.CenterStart)
                        .statusBarsPadding()
                        .padding(start = 10.dp)
                        .size(24.dp)
                )
                BasicImage(
                    painter = painterResource(R.drawable.ic_cloud_walk_share_white), contentDescription = null,
                    modifier = Modifier
                        .align(alignment = Alignment.CenterEnd)
                        .padding(end = 12.dp)
                        .size(22.dp)
                )
            }

            // 顶部状态栏标题（随着滑动进行变化）
            val alpha = titleBarAlpha.value
            // alpha is applied before background, so the white fill, the dark back icon and the
            // title all fade together.
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .alpha(alpha)
                    .background(Color.White)
                    .statusBarsPadding()
                    .height(44.dp)
            ) {
                // The dark back icon in the fading bar is the one wired to finish the activity.
                BasicImage(
                    painter = painterResource(R.drawable.ic_back), contentDescription = null,
                    modifier = Modifier
                        .align(alignment = Alignment.CenterStart)
                        .padding(start = 10.dp)
                        .size(24.dp)
                        .setClick { activity.finish() }
                )
                // The 40dp side padding keeps the centered title clear of the back icon. A long
                // title is cut to one line with an ellipsis.
                Text(
                    text = detail?.title ?: "",
                    modifier = Modifier
                        .align(alignment = Alignment.Center)
                        .padding(horizontal = 40.dp),
                    color = Color.Black,
                    fontSize = 17.sp,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis
                )
            }
        }
    }



    /**
     * Draws a fixed label, a 14dp icon and a light-gray title, followed by the caller's content in
     * one row. align sets how the label and the content line up vertically and defaults to
     * centered.
     */
    @Composable
    private fun DetailItem(
        icon: Int,
        title: String,
        align: Alignment.Vertical = Alignment.CenterVertically,
        modifier: Modifier,
        content: @Composable () -> Unit
    ) {
        Row(
            verticalAlignment = align,
            modifier = modifier
                .fillMaxWidth()
        ) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                BasicImage(painter = painterResource(icon), contentDescription = null,
                    modifier = Modifier.size(14.dp))
                Text(
                    text = title, color = TextLightGray,
                    fontSize = 14.sp,
                    modifier = Modifier.padding(horizontal = 4.dp)
                )
            }
            // Whatever content emits becomes more children of the outer Row and is laid out
            // horizontally after the label.
            content()
        }
    }

    /**
     * BottomBar's More button toggles this and MoreBtn reads it. Being internal, it can also be
     * changed from elsewhere in the module.
     */
    internal val showMoreBtn = mutableStateOf(false)

    /**
     * The BoxScope receiver lets the panel align to the bottom start of the Box that holds the
     * scroll area. It slides in from one panel height below and leaves the same way.
     */
    @Composable
    private fun BoxScope.MoreBtn() {
        // The current detail is read while composing and passed on as is, so MoreBtnContent may
        // receive null.
        val data = detailData.value
        AnimatedVisibility(
            visible = showMoreBtn.value,
            modifier = Modifier.align(Alignment.BottomStart),
            enter = slideInVertically(initialOffsetY = { it }),
            exit = slideOutVertically(targetOffsetY = { it })
        ) {
            MoreBtnContent(data, this@OfflineActivityDetailActivity)
        }
    }

    /**
     * Chooses buttons from dateStatus and, for some states, from creator and joined. A dateStatus
     * that matches none of the four branches adds no buttons and leaves only the padded white
     * strip.
     */
    @Composable
    private fun BottomBar(detail: OfflineActivityDetailB) {
        Row(
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            modifier = Modifier
                .fillMaxWidth()
                .background(Color.White)
                .padding(horizontal = 16.dp, vertical = 12.dp)
        ) {
            // "ongoing" and "end" build the same single full-width share button.
            when (detail.dateStatus) {
                "ongoing" -> {   // 进行中
                    // 分享 进行中
                    BaseBtn(
                        text = getLocalStr("offline_activity_detail_activity_share"),
                        textColor = Color.White,
                        modifier = Modifier
                            .weight(1f)
                            .background(
                                color = ColorPrimary,
                                shape = RoundedCornerShape(50)
                            ),
                        onClick = {
                            share()
                        }
                    )
                }
                "end" -> { // 已结束
                    // 分享 已结束
                    BaseBtn(
                        text = getLocalStr("offline_activity_detail_activity_share"),
                        textColor = Color.White,
                        modifier = Modifier
                            .weight(1f)
                            .background(
                                color = ColorPrimary,
                                shape = RoundedCornerShape(50)
                            ),
                        onClick = {
                            share()
                        }
                    )
                }
                "signup" -> { // 报名中
                    // In "signup" the narrow outlined button depends on the role. The creator gets
                    // More, which toggles the sliding panel. Others get exit if joined and share
                    // if not.
                    if (detail.creator) {
                        // 更多
                        BaseBtn(
                            text = getLocalStr("offline_activity_detail_activity_more"),
                            iconRes = R.drawable.ic_group_detail_more,
                            textColor = ColorPrimary,
                            modifier = Modifier
                                .width(90.dp)
                                .border(width = 1.dp, color = ColorPrimary, shape = RoundedCornerShape(50)),
                            onClick = {
                                // 更多
                                showMoreBtn.value = !showMoreBtn.value
                            }
                        )
                    } else {
                        // For example, a non-creator who has not joined sees an outlined share
                        // button next to a filled sign-in button.
                        if (detail.joined) {
                            //  退出
                            BaseBtn(
                                text = getLocalStr("offline_activity_detail_activity_exit_1"),
                                iconRes = R.drawable.ic_group_detail_exit,
                                textColor = ColorPrimary,
                                modifier = Modifier
                                    .width(90.dp)
                                    .border(
                                        width = 1.dp,
                                        color = ColorPrimary,
                                        shape = RoundedCornerShape(50)
                                    ),
                                onClick = {
                                    ConfirmDialog(
                                        getLocalStr("offline_activity_detail_activity_hint_1"),
                                        getLocalStr("offline_activity_detail_activity_hint_content_1")
                                    ) {
                                        // The exit request runs only from the dialog's confirm
                                        // action. It is launched on mainScope because that
                                        // callback is not a coroutine.
                                        mainScope.launch { exitActivity() }
                                    }.show(this@OfflineActivityDetailActivity)
                                }
                            )
                        } else {
                            //  分享
                            BaseBtn(
                                text = getLocalStr("offline_activity_detail_activity_share"),
                                iconRes = R.drawable.ic_group_detail_share,
                                textColor = ColorPrimary,
                                modifier = Modifier
                                    .width(90.dp)
                                    .border(
                                        width = 1.dp,
                                        color = ColorPrimary,
                                        shape = RoundedCornerShape(50)
                                    ),
                                onClick = {
                                    share()
                                }
                            )
                        }
                    }

                    // This wide button depends only on joined, for creators as well: joined shows
                    // share, and otherwise it shows sign-in, which calls joinActivity.
                    if (detail.joined) {
                        // 分享 进行中
                        BaseBtn(
                            text = getLocalStr("offline_activity_detail_activity_share"),
                            textColor = Color.White,
                            modifier = Modifier
                                .weight(1f)
                                .background(
                                    color = ColorPrimary,
                                    shape = RoundedCornerShape(50)
                                ),
                            onClick = {
                                share()
                            }
                        )
                    } else {
                        // 签到
                        BaseBtn(
                            text = getLocalStr("offline_activity_detail_activity_sign_in"),
                            textColor = Color.White,
                            modifier = Modifier
                                .weight(1f)
                                .background(
                                    color = ColorPrimary,
                                    shape = RoundedCornerShape(50)
                                ),
                            onClick = {
                                mainScope.launch { joinActivity() }
                            }
                        )
                    }
                }
                "nobegin" -> { // 未开始
                    // 取消 未开始
                    if (detail.creator)
                        // Without braces the if covers only this cancel button, so the share
                        // button below appears for everyone. Cancel calls deleteActivity directly,
                        // which closes the screen on success.
                        BaseBtn(
                            text = getLocalStr("offline_activity_detail_activity_cancel"),
                            textColor = ColorPrimary,
                            modifier = Modifier
                                .width(90.dp)
                                .border(
                                    width = 1.dp,
                                    color = ColorPrimary,
                                    shape = RoundedCornerShape(50)
                                ),
                            onClick = {
                                mainScope.launch { deleteActivity() }
                            }
                        )
                    // 分享 未开始
                    BaseBtn(
                        text = getLocalStr("offline_activity_detail_activity_share"),
                        textColor = Color.White,
                        modifier = Modifier
                            .weight(1f)
                            .background(
                                color = ColorPrimary,
                                shape = RoundedCornerShape(50)
                            ),
                        onClick = {
                            share()
                        }
                    )
                }
            }
        }
    }

    /**
     * Builds a fixed-height button, 48dp by default, with an optional icon before the text, both
     * centered. The caller's modifier supplies the width or weight and the background or border
     * shape. height and the click come after it in the chain.
     */
    @Composable
    internal fun BaseBtn(
        text: String,
        iconRes: Int? = null,
        textColor: Color,
        height: Dp = 48.dp,
        modifier: Modifier,
        onClick: (() -> Unit)? = null
    ) {
        // 点击回调按 onClick 记忆，重组时不重复创建
        val clickAction: () -> Unit = remember(onClick) { { onClick?.invoke() } }
        Row(
            horizontalArrangement = Arrangement.Center,
            verticalAlignment = Alignment.CenterVertically,
            modifier = modifier
                .height(height)
                .setClick(clickAction)
        ) {
            // Only the outlined buttons pass an icon; the wide filled buttons show text alone.
            if (iconRes != null) {
                BasicImage(
                    painter = painterResource(iconRes), contentDescription = null,
                    modifier = Modifier
                        .padding(end = 7.dp)
                        .size(16.dp)
                )
            }
            // textColor is white on the filled primary buttons and the primary colour on the
            // outlined ones.
            Text(text = text, color = textColor, fontSize = 14.sp)
        }
    }

    internal fun share() {}

}
