/*
 * Shows one post with its paged comments and lets the user delete the post or their comments, like
 * the post, and comment or reply from a bottom input bar. The post id comes from the intent in
 * beforeViewAttach. afterViewAttach then loads the post detail and the first comment page. The
 * suspend actions run on mainScope from click and keyboard handlers. They write results into the
 * mutableState fields, and Layout, PostDetail, ListItem and BottomBar read those fields to redraw.
 * Comment pages go through pageListHelper, which fills dataList and also updates contentState.
 */
package cn.bririvel.ui.activity

import android.os.Bundle

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import cn.bririvel.R
import cn.bririvel.bean.PostCommentB
import cn.bririvel.bean.PostDetailB
import cn.bririvel.network.ApiService
import cn.bririvel.theme.ColorPrimary
import cn.bririvel.theme.TextLightGray
import cn.bririvel.ui.dialog.ConfirmDialog
import cn.bririvel.ui.weight.PostContent
import cn.bririvel.ui.weight.PostHeader
import cn.bririvel.ui.weight.TitleBar
import cn.bririvel.ui.weight.TopicTag
import cn.bririvel.util.GlobalEventHelper

import com.google.accompanist.systemuicontroller.rememberSystemUiController
import com.jh352160.basic.base.BaseActivity
import com.jh352160.basic.ktx.getLocalStr
import com.jh352160.basic.ktx.setClick
import com.jh352160.basic.ktx.toast
import com.jh352160.basic.network.RetrofitHelper
import com.jh352160.basic.util.PageListHelper
import com.jh352160.basic.view.BasicImage
import com.jh352160.basic.view.BasicInput
import com.jh352160.basic.view.ContentState
import com.jh352160.basic.view.ContentStateLayout
import com.jh352160.basic.view.refreshlayout.CustomSwipeRefresh

import kotlinx.coroutines.launch

class PostDetailActivity : BaseActivity() {

    /**
     * This runs before afterViewAttach and before any page request, so postId is set in time for
     * the page lambda, which reads it only when a page is fetched. A missing extra leaves postId
     * as the empty string, and that value is then sent in every request.
     */
    override fun beforeViewAttach(savedInstanceState: Bundle?) {
        postId = intent.getStringExtra("postId") ?: ""
    }

    /**
     * The detail and the first comment page load in turn. contentState is then set to CONTENT even
     * if the detail request returned null. In that case the list shows only comments, because the
     * post item is added only when postDetail is non-null.
     */
    override fun afterViewAttach(savedInstanceState: Bundle?) {
        mainScope.launch {
            val result = RetrofitHelper.requestAsync(
                { it.create(ApiService::class.java).getPostDetail(postId) },
                activity = this@PostDetailActivity
            ).await()
            if (result != null) {
                postDetail.value = result.data
            }
            pageListHelper.request(isRefresh = true)
            contentState.value = ContentState.CONTENT
        }
    }

    /**
     * Read lazily by the pageListHelper lambda, so its value at request time is what gets sent.
     */
    internal var postId = ""

    //焦点
    private val commentFocusRequester = FocusRequester()

    //帖子详情
    val postDetail = mutableStateOf<PostDetailB?>(null)

    //评论内容
    val commentInput = mutableStateOf("")

    //是否点赞
    private val isLike = mutableStateOf(false)

    //回复的用户信息，accountId，nick_name
    val replayInfo = mutableStateOf<Pair<String, String>?>(null)

    /**
     * Starts as LOADING so that ContentStateLayout shows its second slot until afterViewAttach
     * sets CONTENT.
     */
    private val contentState = mutableStateOf(ContentState.LOADING)
    val dataList = mutableStateListOf<PostCommentB>()
    /**
     * Comment pages are written straight into dataList, and the helper also drives contentState.
     * Sort key "time", isPage and isCount are fixed for every page, including refreshes.
     */
    private val pageListHelper = PageListHelper(
        dataList,
        { retrofit, page, size ->
            retrofit.create(ApiService::class.java).getCommentList(
                postId,
                "time",
                page,
                size,
                isPage = true,
                isCount = true
            )
        },
        contentState = contentState
    )


    /**
     * 删除帖子
     */
    internal suspend fun deletePost(postId: String) {
        // A null result from requestAsync ends the method early. No toast is shown, no listener is
        // notified and the screen stays open.
        val result = RetrofitHelper.requestAsync(
            { it.create(ApiService::class.java).deletePost(postId) },
            activity = this
        ).await() ?: return
        toast(getLocalStr("post_detail_activity_delete_success"))
        //通知刷新帖子列表
        GlobalEventHelper.refreshPostListEvent.forEach {
            it?.invoke()
        }
        // Listeners are notified before finish, so list screens can start refreshing while this
        // screen closes.
        finish()
    }

    /**
     * 删除评论
     */
    internal suspend fun deleteComment(postItem: PostCommentB) {
        val result =
            RetrofitHelper.requestAsync(
                { it.deleteCommentRequest(postItem) },
                activity = this
            ).await() ?: return
        toast(getLocalStr("post_detail_activity_delete_success"))
        // The comment is removed only from the local list, with no refetch. The list recomposes
        // without it, and the paging state is left as it was.
        dataList.remove(postItem)
    }

    /**
     * 点赞
     */
    internal suspend fun likePost() {
        // The progress dialog is hidden on both exits: in the run block when the user-info request
        // gives no data, and at the end after the like request.
        showProgressDialog()
        val myInfo = RetrofitHelper.requestAsync(
            { it.getMyUserInfoRequest() }
        ).await()?.data ?: run {
            hideProgressDialog()
            return
        }
        val result = RetrofitHelper.requestAsync(
            { it.likePostRequest(myInfo, this@PostDetailActivity) }
        ).await()
        if (result != null) {
            // The count is kept as a string. For example, "12" becomes 12, then 13, then "13". A
            // null count counts as 0, so the result is "1". If stat itself is null, the safe-call
            // assignment writes nothing.
            postDetail.value?.stat?.thumbUpCnt =
                ((postDetail.value?.stat?.thumbUpCnt?.toInt() ?: 0) + 1).toString()
            // Setting isLike both switches the icon and colour and stops further taps from
            // starting likePost, because the click handler checks it first.
            isLike.value = true
        }
        hideProgressDialog()
    }

    /**
     * 评论
     */
    internal suspend fun submitComment() {
        // isBlank also rejects input that is only whitespace. A hint is shown and no request or
        // progress dialog starts.
        if (commentInput.value.isBlank()) {
            toast(getLocalStr("post_detail_activity_comment_hint"))
            return
        }
        showProgressDialog()
        val myInfo = RetrofitHelper.requestAsync(
            { it.getMyUserInfoForCommentRequest() }
        ).await()?.data ?: run {
            hideProgressDialog()
            return
        }
        val result = RetrofitHelper.requestAsync(
            {
                it.submitCommentRequest(myInfo, this@PostDetailActivity)
            }
        ).await()
        if (result != null) {
            // The reply target and the text are cleared only on success, so a failed send keeps
            // the typed text for a retry. The first page is then reloaded as a pull refresh so the
            // new comment shows at the top.
            replayInfo.value = null
            commentInput.value = ""
            pageListHelper.request(isRefresh = true, isPullRefresh = true)
        }
        hideProgressDialog()
    }

    @Composable
    override fun Layout() {
        val systemUiController = rememberSystemUiController()
        // The system bar colour and icon style are set again each time Layout recomposes, to white
        // bars with dark icons.
        systemUiController.setSystemBarsColor(
            color = Color.White,
            darkIcons = true
        )
        Column(
            modifier = Modifier
                .fillMaxSize()
                .background(Color.White),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            TitleBar(title = getLocalStr("post_detail_activity_title"))
            // The first lambda holds the refreshable list shown in the CONTENT state, and the
            // second is passed as the loading content.
            ContentStateLayout(
                modifier = Modifier
                    .fillMaxWidth()
                    .weight(1f),
                state = contentState,
                {
                    CustomSwipeRefresh(
                        pageListHelper = pageListHelper,
                        modifier = Modifier.fillMaxSize()
                    ) {
                        // The post body is a single leading lazy item that appears only after the
                        // detail has loaded. The comments follow it, so the indexes that
                        // itemsIndexed gives count from the first comment.
                        if (postDetail.value != null) {
                            item { PostDetail() }
                        }
                        itemsIndexed(dataList) { index, item ->
                            ListItem(item, index)
                        }
                    }
                },
                { PostDetailLoadingContent() }
            )
            BottomBar()
        }
    }

    //帖子详情
    @Composable
    fun PostDetail() {
        // The non-null assertion depends on the caller, which adds this item only when
        // postDetail.value is non-null.
        val postDetail = postDetail.value!!
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(16.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            PostHeader(
                avatar = postDetail.account?.avatar,
                nickname = postDetail.account?.nickName,
                time = postDetail.time,
                createTime = postDetail.gmtCreate,
                isSelf = postDetail.isSelf
            ) {
                // The header's trailing callback opens a confirm dialog. Confirming launches
                // deletePost with the post's own id, or the empty string when it is null.
                ConfirmDialog(
                    title = getLocalStr("post_detail_activity_hint"),
                    content = getLocalStr("post_detail_activity_hint_content"),
                    onConfirm = {
                        mainScope.launch {
                            deletePost(postDetail.postId ?: "")
                        }
                    }
                ).show(this@PostDetailActivity)
            }
            PostContent(
                content = postDetail.content,
                mediaContent = postDetail.mediaContent,
                mediaType = postDetail.mediaType,
                isDetail = true
            )
            //话题
            TopicTag(
                topicTitle = postDetail.topicTitle ?: "",
                modifier = Modifier.padding(top = 16.dp)
            )
        }

        //分割线
        Spacer(
            modifier = Modifier
                .fillMaxWidth()
                .padding(start = 16.dp, end = 16.dp, bottom = 24.dp)
                .height(1.dp)
                .background(Color(0xFFF7F7F7))
        )
    }

    //评论
    @Composable
    fun ListItem(item: PostCommentB, index: Int) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(start = 16.dp, end = 16.dp, bottom = 24.dp)
                .setClick {
                    // Tapping anywhere on a comment sets it as the reply target, as accountId and
                    // nickname with "" for nulls. The input field then takes focus, and BottomBar
                    // changes its hint to the reply form using the second element of the pair.
                    replayInfo.value = Pair(
                        item.accountId ?: "",
                        item.account?.nickName ?: ""
                    )
                    commentFocusRequester.requestFocus()
                },
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            PostHeader(
                avatar = item.account?.avatar,
                nickname = item.account?.nickName,
                time = item.time,
                createTime = item.gmtCreate,
                isSelf = item.isSelf
            ) {
                // Same confirm flow as for the post, but deleteComment removes this item from
                // dataList on success.
                ConfirmDialog(
                    title = getLocalStr("post_detail_activity_hint_1"),
                    content = getLocalStr("post_detail_activity_hint_content_1"),
                    onConfirm = {
                        mainScope.launch {
                            deleteComment(item)
                        }
                    }
                ).show(this@PostDetailActivity)
            }
            // A reply is drawn as the localized reply word, a space, then the target nickname and
            // ": " in light gray, then the content. For example, to.nickName "Ann" and content
            // "hi" give the reply word, " Ann: hi", with "Ann: " in gray. Without a target, only
            // the content is shown.
            val str = buildAnnotatedString {
                if (item.to != null) {
                    append(getLocalStr("post_detail_activity_reply") + " ")
                    withStyle(SpanStyle(color = TextLightGray)) {
                        append(item.to?.nickName ?: "")
                        append(": ")
                    }
                }
                append(item.content ?: "")
            }
            Text(
                text = str,
                modifier = Modifier.padding(start = 48.dp, top = 8.dp)
            )
        }
    }

    @Composable
    private fun BottomBar() {
        Spacer(
            modifier = Modifier
                .fillMaxWidth()
                .height(1.dp)
                .background(Color(0xFFF7F7F7))
        )
        // BasicInput updates this flag, and it lives only as long as this composition. While the
        // input has focus the like button is hidden, so the field can take the whole row width.
        val isInputFocus = remember { mutableStateOf(false) }
        val focusManager = LocalFocusManager.current
        // The hint reads the current replayInfo. It shows the normal prompt when replayInfo is
        // null, and the reply word, a full-width colon and the target nickname when it is set.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 16.dp, vertical = 8.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top
        ) {
            //输入框
            BasicInput(
                str = commentInput,
                hint =
                if (replayInfo.value == null)
                    getLocalStr("post_detail_activity_input_hint")
                else "${getLocalStr("post_detail_activity_reply")}：${replayInfo.value?.second}",
                textStyle = TextStyle(
                    fontSize = 14.sp
                ),
                hintColor = TextLightGray,
                keyboardOptions = KeyboardOptions(imeAction = ImeAction.Send),
                keyboardActions = KeyboardActions(
                    onSend = {
                        mainScope.launch {
                            // Focus is cleared before the suspend submit starts, so the keyboard
                            // closes and the like button can show again while the request runs.
                            focusManager.clearFocus()
                            submitComment()
                        }
                    }
                ),
                inputModifier = Modifier
                    .focusRequester(commentFocusRequester),
                modifier = Modifier
                    .weight(1f)
                    .background(Color(0xFFF7F7F7), RoundedCornerShape(12.dp))
                    .padding(horizontal = 12.dp, vertical = 10.dp)
                    .heightIn(max = 100.dp),
                isFocus = isInputFocus,
                checkInput = {
                    if (it.length > 140) {
                        toast(getLocalStr("publish_post_activity_hint_6"))
                        false
                    } else {
                        true
                    }
                }
            )
            if (!isInputFocus.value) {
                //点赞
                Row(
                    modifier = Modifier.align(Alignment.CenterVertically).padding(start = 16.dp)
                        .setClick {
                            // There is no unlike path. Once isLike is true, taps do nothing.
                            if (isLike.value.not()) {
                                mainScope.launch {
                                    likePost()
                                }
                            }
                        },
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    BasicImage(
                        painter = painterResource(
                            if (isLike.value) R.drawable.ic_community_post_like_select
                            else R.drawable.ic_community_post_like
                        ),
                        modifier = Modifier.size(20.dp)
                    )
                    // The count comes from the post detail's stat and shows as an empty string
                    // until the detail and its stat are present.
                    Text(
                        text = postDetail.value?.stat?.thumbUpCnt ?: "",
                        modifier = Modifier.padding(start = 4.dp),
                        color = if (isLike.value) ColorPrimary else Color.Gray,
                        fontSize = 14.sp
                    )
                }
            }
        }
    }
}
