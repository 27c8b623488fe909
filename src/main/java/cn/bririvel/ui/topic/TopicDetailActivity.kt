/*
 * Shows one topic's detail screen: a cover header with title, post count and a collapsible intro,
 * then a paged, sortable list of that topic's posts. The topic id from the launching intent drives
 * both the detail request in afterViewAttach and every page request made through pageListHelper,
 * whose sort follows postListType. Layout stacks the refreshable list with an overlay title bar
 * that turns solid once the header scrolls under it, using heights that the header and bar record
 * as they are measured. Delete and like helpers update the shared dataList or the item's own state
 * only after the server call returns a non-null result.
 */
package cn.bririvel.ui.topic

import android.os.Bundle
import android.view.WindowManager
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import cn.bririvel.R
import cn.bririvel.bean.PostListB
import cn.bririvel.bean.TopicDetailB
import cn.bririvel.network.ApiService
import cn.bririvel.theme.TextGray
import cn.bririvel.ui.weight.PostListItem
import cn.bririvel.ui.weight.PublishBtn
import cn.bririvel.ui.weight.TopTab
import cn.bririvel.util.GlobalEventHelper

import coil.compose.AsyncImage

import com.google.accompanist.systemuicontroller.rememberSystemUiController
import com.jh352160.basic.base.BaseActivity
import com.jh352160.basic.ktx.getLocalStr
import com.jh352160.basic.ktx.setClick
import com.jh352160.basic.ktx.toast
import com.jh352160.basic.network.RetrofitHelper
import com.jh352160.basic.util.PageListHelper
import com.jh352160.basic.view.BasicImage
import com.jh352160.basic.view.ContentState
import com.jh352160.basic.view.ContentStateLayout
import com.jh352160.basic.view.refreshlayout.CustomSwipeRefresh

import kotlinx.coroutines.launch

class TopicDetailActivity : BaseActivity() {

    /**
     * Read from the intent in beforeViewAttach, so it is set before the detail request and the
     * first page request use it.
     */
    internal var topicId = ""

    private val topicDetail = mutableStateOf<TopicDetailB?>(null)

    /**
     * Holds the selected tab; the page lambda reads it on every request, so changing it and
     * reloading fetches with the new sort.
     */
    val postListType = mutableStateOf("new")

    private val openIntro = mutableStateOf(false)

    private val contentState = mutableStateOf(ContentState.LOADING)

    /**
     * Plain pixel heights, not snapshot state, written from onSizeChanged and read by the fold
     * check in TopContent, so a new value takes effect at the next scroll change.
     */
    internal var listHeaderHeight = 0

    internal var titleBarHeight = 0

    val dataList = mutableStateListOf<PostListB>()

    /**
     * Maps the tab to the API sort key: "hot" passes through and any other value, including the
     * initial "new", becomes "time".
     */
    val pageListHelper = PageListHelper(dataList, { retrofit, page, pageSize ->
        val sort = if (postListType.value == "hot") "hot" else "time"
        retrofit.create(ApiService::class.java).getPostList(
            "y",
            sort,
            page,
            pageSize,
            true,
            true,
            topicId
        )
    }, contentState = contentState)

    override fun beforeViewAttach(savedInstanceState: Bundle?) {
        topicId = intent.getStringExtra("topicId") ?: ""
    }

    override fun afterViewAttach(savedInstanceState: Bundle?) {
        // The result is null when the request gives nothing, leaving topicDetail null, so the
        // header shows an empty title, a count of 0 and no cover.
        mainScope.launch {
            topicDetail.value =
                RetrofitHelper.requestAsync({ retrofit ->
                    retrofit.create(ApiService::class.java).getTopicDetail(topicId)
                }).await()?.data
        }
    }

    /**
     * Removes the item from dataList only when the request result is non-null, so a failed delete
     * leaves the list unchanged.
     */
    internal suspend fun deletePost(activity: BaseActivity, postItem: PostListB) {
        RetrofitHelper.requestAsync({ retrofit ->
            retrofit.deletePost(postItem)
        }, activity = activity).await()
            ?.let {
                dataList.remove(postItem)
                activity.toast(getLocalStr("topic_detail_activity_delete_success"))
            }
    }

    /**
     * Fetches the current user's info first because the like call needs it, and if that fails
     * returns early after closing the progress dialog.
     */
    internal suspend fun likePost(context: BaseActivity, postItem: PostListB) {
        context.showProgressDialog()
        val myInfo = RetrofitHelper.requestAsync({ retrofit ->
            retrofit.fetchMyUserInfo()
        }).await()?.data
        if (myInfo == null) {
            context.hideProgressDialog()
            return
        }
        RetrofitHelper.requestAsync({ retrofit ->
            retrofit.likePost(myInfo, postItem)
        }).await()
            ?.let {
                postItem.hasThumbUpState.value = true
                postItem.stat?.apply {
                    thumbUpCnt = (thumbUpCnt ?: 0) + 1
                }
            }
        // Reached whether or not the like succeeded, so the dialog opened above is closed on every
        // path past the user-info check.
        context.hideProgressDialog()
    }

    /***************************************************************────  UI  ────******************************************************************/
    @Composable
    override fun Layout() {
        val systemUiController = rememberSystemUiController()
        systemUiController.setSystemBarsColor(Color.Transparent, darkIcons = true)
        // Lets content draw under the status bar, which is why both title bar variants add
        // statusBarsPadding.
        window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)

        // Keyed on a constant, so the listener is added once per composition and removed on
        // dispose; the lambda is kept in a val so the same reference is removed.
        DisposableEffect(true) {
            val onPostPublishSuccess: suspend () -> Unit = {
                pageListHelper.request(true, true)
            }
            GlobalEventHelper.refreshPostListEvent.add(onPostPublishSuccess)
            onDispose {
                //移除全局事件
                GlobalEventHelper.refreshPostListEvent.remove(onPostPublishSuccess)
            }
        }

        // Reload the list whenever the sort tab changes
        LaunchedEffect(postListType.value) { pageListHelper.request(true, true) }

        val lazyState = rememberLazyListState()
        ContentStateLayout(
            modifier = Modifier
                .fillMaxSize()
                .background(Color.White), state = contentState,
            {
                CustomSwipeRefresh(
                    pageListHelper = pageListHelper,
                    state = lazyState,
                    header = HeaderAndTabContent(this@TopicDetailActivity),
                    content = PostItemsContent(this@TopicDetailActivity)
                )

                TopContent(lazyState)

                PublishBtn(lazyState, topicDetail.value)
            },
            { TopicDetailLoading() }
        )
    }

    @Composable
    private fun TopContent(lazyState: LazyListState) {
        // Switch to the solid title bar once the header has scrolled under it
        val foldTitleBar = remember {
            // Example: header 600px and title bar 140px fold the bar once the first item is
            // scrolled more than 460px, or as soon as any later item is first visible.
            derivedStateOf {
                lazyState.firstVisibleItemIndex > 0 ||
                        lazyState.firstVisibleItemScrollOffset > listHeaderHeight - titleBarHeight
            }
        }

        if (foldTitleBar.value) {
            // Solid variant: white bar with dark back icon and title, plus the sort tabs so the
            // sort can still be switched while the header is off screen.
            Column(modifier = Modifier.fillMaxWidth()) {
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .background(Color.White)
                        .statusBarsPadding()
                        .height(44.dp)
                ) {
                    BasicImage(
                        painter = painterResource(R.drawable.ic_back),
                        modifier = Modifier
                            .align(Alignment.CenterStart)
                            .padding(start = 10.dp)
                            .size(24.dp)
                            .setClick {
                                finish()
                            })
                    // The 40dp side padding keeps the centred title clear of the back icon, which
                    // ends 34dp in (10dp padding plus 24dp size).
                    Text(
                        text = topicDetail.value?.title ?: "", modifier = Modifier
                            .align(Alignment.Center)
                            .padding(horizontal = 40.dp), color = Color.Black, fontSize = 17.sp,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis
                    )
                }
                TopTab(postListType, modifier = Modifier.padding(start = 16.dp))
            }
        } else {
            // Transparent variant drawn over the cover with a white back icon; only this variant
            // records titleBarHeight, so the value stays at its last unfolded size while folded.
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .onSizeChanged {
                        titleBarHeight = it.height
                    }
                    .statusBarsPadding()
                    .height(44.dp)
            ) {
                BasicImage(
                    painter = painterResource(R.drawable.ic_back_white),
                    modifier = Modifier
                        .align(Alignment.CenterStart)
                        .padding(start = 10.dp)
                        .size(24.dp)
                        .setClick {
                            finish()
                        })
            }
        }
    }

    @Composable
    fun TopicDetailHeader() {
        // The measured height covers the cover block and the intro, so expanding the intro raises
        // listHeaderHeight and moves the fold point further down.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .onSizeChanged {
                    listHeaderHeight = it.height
                },
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // Min intrinsic height sizes the box to the text column, so the cover image fills
            // exactly that area and is cropped to it.
            Box(modifier = Modifier
                .fillMaxWidth()
                .height(IntrinsicSize.Min)) {
                AsyncImage(
                    model = topicDetail.value?.decoration?.cover.orEmpty(),
                    contentDescription = null,
                    modifier = Modifier.fillMaxSize(),
                    contentScale = ContentScale.Crop
                )

                // The half-transparent black layer darkens the cover so the white text stays
                // readable; the 110dp top padding sets most of the cover's height.
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .background(Color.Black.copy(alpha = .5f))
                        .padding(start = 16.dp, end = 16.dp, top = 110.dp, bottom = 12.dp),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {
                    Text(
                        text = "# " + topicDetail.value?.title.orEmpty(),
                        modifier = Modifier.fillMaxWidth(),
                        color = Color.White,
                        fontSize = 16.sp,
                        fontWeight = FontWeight.Bold
                    )

                    // Falls back to 0 when the detail or its stat is missing, so the label reads
                    // "0" followed by the localized suffix.
                    Text(
                        text = (topicDetail.value?.stat?.refCnt ?: 0).toString() + getLocalStr("topic_detail_activity_post_cnt"),
                        modifier = Modifier.padding(top = 12.dp),
                        color = Color.White,
                        fontSize = 12.sp
                    )
                }
            }

            // Tapping the intro toggles between three lines and the full text
            Text(
                text = topicDetail.value?.subTitle.orEmpty(),
                modifier = Modifier
                    .padding(horizontal = 16.dp, vertical = 12.dp)
                    .setClick {
                        // Switching maxLines between 3 and unlimited changes the header height,
                        // which onSizeChanged then reports.
                        openIntro.value = !openIntro.value
                    },
                color = TextGray,
                fontSize = 12.sp,
                maxLines = if (openIntro.value) Int.MAX_VALUE else 3,
                overflow = TextOverflow.Ellipsis
            )
        }
    }

    @Composable
    fun ListItem(item: PostListB) {
        // The scope is tied to this item's composition, so work launched by the delete and like
        // actions is cancelled if the item leaves the composition.
        val coroutineScope = rememberCoroutineScope()
        val context = LocalContext.current
        PostListItem(
            item,
            DeleteConfirmAction(context, coroutineScope, this, item),
            LikePostAction(item, coroutineScope, this, context),
            modifier = Modifier.padding(horizontal = 16.dp)
        )
    }
}
