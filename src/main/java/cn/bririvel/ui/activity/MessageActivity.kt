/*
 * Shows the user's notices (post review results, likes and comments) as a paged, pull-to-refresh
 * list and opens the matching screen when one is tapped. PageListHelper loads pages from
 * ApiService.getMessageList into dataList and reports progress through contentState. Layout hands
 * both to ContentStateLayout and CustomSwipeRefresh, which draw one ListItem per entry.
 * afterViewAttach starts the status update and then the first list load. A tap goes to
 * dispatchJump, which either opens the publish screen directly or first fetches the post to check
 * whether it was deleted.
 */
package cn.bririvel.ui.activity

import android.os.Bundle
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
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
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import cn.bririvel.R
import cn.bririvel.bean.PostNoticeB
import cn.bririvel.network.ApiService
import cn.bririvel.theme.TextBlack
import cn.bririvel.theme.TextGray
import cn.bririvel.theme.TextLightGray
import cn.bririvel.ui.weight.AvatarView
import cn.bririvel.ui.weight.TitleBar
import cn.bririvel.util.MiscHelper
import cn.bririvel.util.UIHelper
import coil.compose.AsyncImage
import coil.request.ImageRequest
import coil.request.videoFrameMillis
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

class MessageActivity : BaseActivity() {

    /**
     * Starts as LOADING so the loading view shows until the first page arrives; the same state
     * object goes to the paging helper and to ContentStateLayout, which is what keeps the two in
     * step.
     */
    private val contentState = mutableStateOf(ContentState.LOADING)
    /**
     * A snapshot state list, so entries the paging helper adds or clears recompose the lazy list
     * in Layout without further wiring.
     */
    val dataList = mutableStateListOf<PostNoticeB>()

    /**
     * The loader lambda gets the client, page and size from the helper and asks for notices
     * ordered by "gmt_create desc", which puts the newest first.
     */
    private val pageListHelper = PageListHelper(
        dataList,
        { it, page, size ->
            it.create(ApiService::class.java)
                .getMessageList("gmt_create desc", page, size, true, true)
        },
        contentState = contentState
    )

    /**
     * The review status picks the target: "refused" opens the publish screen at once, and every
     * other value, including null when sysMsg or content is missing, goes through a post-detail
     * request first.
     */
    private fun dispatchJump(item: PostNoticeB) {
        // 拒绝则进入 发布帖子页
        // 不通过、通过都只进入 帖子详情页
        val status = item.sysMsg?.content?.reviewStatus
        when (status) {
            "refused" -> { //拒绝
                // A missing post id becomes an empty string rather than stopping the navigation.
                val currPostId = item.sysMsg?.content?.postId ?: ""
                UIHelper.gotoPublishPostActivity(this, currPostId)
            }
            else -> { //不通过、通过
                // The detail request runs in a coroutine and is awaited, so navigation happens
                // only after the response; a null result skips both the toast and the navigation.
                mainScope.launch {
                    val result = RetrofitHelper.requestAsync(
                        {
                            val currPostId = item.sysMsg?.content?.postId ?: ""
                            it.create(ApiService::class.java).getPostDetail(currPostId)
                        },
                        activity = this@MessageActivity
                    ).await()
                    result?.run {
                        // Only an explicit true counts as deleted; null data or a null flag falls
                        // through to opening the detail screen.
                        if (data?.isDeleted == true) {
                            toast(getLocalStr("message_activity_post_delete"))
                        } else {
                            val currPostId = item.sysMsg?.content?.postId ?: ""
                            UIHelper.gotoPostDetailActivity(this@MessageActivity, currPostId)
                        }
                    }
                }
            }
        }
    }

    override fun afterViewAttach(savedInstanceState: Bundle?) {
        mainScope.launch {
            // This call is not awaited, so the list request below starts without waiting for the
            // status update to finish.
            RetrofitHelper.requestAsync(
                {
                    it.create(ApiService::class.java).updateMessageStatus()
                }
            )
            // Loads the notice list through the paging helper, which fills dataList and updates
            // contentState.
            pageListHelper.request(true)
        }
    }

    @Composable
    override fun Layout() {
        // Passing true asks for dark status and navigation bar icons on the white bars; this runs
        // again on every recomposition of Layout.
        val systemUiController = rememberSystemUiController()
        systemUiController.setSystemBarsColor(Color.White, true)

        Column(
            modifier = Modifier
                .fillMaxSize()
                .background(Color.White)
        ) {
            TitleBar(getLocalStr("message_actiity_title"))
            ContentStateLayout(
                modifier = Modifier.fillMaxSize(),
                state = contentState,
                content = {
                    CustomSwipeRefresh(
                        pageListHelper = pageListHelper,
                        modifier = Modifier.padding(horizontal = 20.dp)
                    ) {
                        // Iterates the state list directly, so the rows track whatever the paging
                        // helper currently holds.
                        itemsIndexed(dataList) { index, item ->
                            ListItem(item, index)
                        }
                    }
                }
            )
        }
    }

    @Composable
    fun ListItem(item: PostNoticeB, index: Int) {
        // scene drives every part of the row: avatar, title, summary and the right-hand thumbnail.
        // For example, "thumbup" gives the sender avatar, the sender name, the like text and a
        // media box.
        val scene = item.sysMsg?.scene
        val status = item.sysMsg?.content?.reviewStatus
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(vertical = 16.dp)
                .setClick {
                    dispatchJump(item)
                },
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Only comment and like notices show a real sender; "post" and any other scene fall
            // back to the 44 dp round system avatar.
            if (scene == "comment" || scene == "thumbup") {
                AvatarView(item.sender?.avatar)
            } else {
                BasicImage(
                    painterResource(R.drawable.ic_community_notice_sys_avatar),
                    modifier = Modifier
                        .size(44.dp)
                        .clip(CircleShape)
                )
            }
            Column(
                modifier = Modifier
                    .weight(1f)
                    .padding(start = 8.dp)
            ) {
                // For "post" the title is the admin label. Otherwise it is the nickname, or, when
                // the nickname is null or empty, "Bririvel" plus the first six characters of
                // accountId, so an id "a1b2c3d4" gives "Bririvela1b2c3". The trailing ?: "" only
                // satisfies the nullable type of the when.
                Text(
                    text = when (scene) {
                        "post" -> {
                            getLocalStr("message_activity_admin")
                        }
                        else -> {
                            if (item.sender?.nickName.isNullOrEmpty()) {
                                "Bririvel${item.sysMsg?.accountId?.substring(0, 6) ?: ""}"
                            } else {
                                item.sender?.nickName
                            }
                        }
                    } ?: "",
                    color = TextBlack,
                    fontSize = 14.sp,
                    fontWeight = FontWeight.Bold
                )
                // Review wording applies only to the "post" scene, and unknown statuses show
                // nothing. A comment notice quotes the comment text after its label. The red
                // colour is chosen from status alone, whatever the scene.
                Text(
                    text = when (scene) {
                        "post" -> {
                            when (status) {
                                "refused" -> getLocalStr("message_activity_refuse") //拒绝
                                "passed" -> getLocalStr("message_activity_pass") //通过
                                "prepared" -> getLocalStr("message_activity_prepared")
                                else -> ""
                            }
                        }
                        "thumbup" -> {
                            getLocalStr("message_activity_good")
                        }
                        "comment" -> {
                            "${getLocalStr("message_activity_comment")} \"${item.sysMsg?.content?.comment}\""
                        }
                        else -> ""
                    },
                    modifier = Modifier
                        .padding(top = 2.dp)
                        .fillMaxWidth(),
                    color = if (status == "refused") Color(0xFFFF3644) else TextGray,
                    fontSize = 12.sp,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis
                )
                // Both the item time and the message creation time are passed, and MiscHelper
                // chooses how to format them.
                Text(
                    text = MiscHelper.getCommunityTimeStr(item.time, item.sysMsg?.gmtCreate),
                    modifier = Modifier.padding(top = 2.dp),
                    color = TextGray,
                    fontSize = 12.sp,
                )
            }
            // Post review notices have no thumbnail column; every other scene reserves a fixed 54
            // dp square on the right.
            if (scene != "post") {
                Box(
                    modifier = Modifier.size(54.dp)
                ) {
                    // Video and image endpoints are both cropped to fill the square; the image
                    // branch builds an explicit ImageRequest tied to this activity instead of
                    // passing the bare URL.
                    when (item.sysMsg?.content?.mediaType) {
                        "video" -> {
                            AsyncImage(
                                model = item.sysMsg?.content?.endpoint,
                                contentDescription = null,
                                modifier = Modifier.fillMaxSize(),
                                contentScale = ContentScale.Crop
                            )
                        }
                        "image" -> {
                            AsyncImage(
                                model = ImageRequest.Builder(this@MessageActivity)
                                    .data(item.sysMsg?.content?.endpoint)
                                    .apply {
                                        videoFrameMillis(1000L)
                                    }
                                    .build(),
                                contentDescription = null,
                                modifier = Modifier.fillMaxSize(),
                                contentScale = ContentScale.Crop
                            )
                        }
                        else -> {
                            // Without media the target text fills the square instead: at most
                            // three lines, with the height capped at the box size so it never
                            // grows the row.
                            Text(
                                text = item.sysMsg?.content?.target ?: "",
                                modifier = Modifier
                                    .align(Alignment.CenterStart)
                                    .heightIn(max = 54.dp),
                                color = TextLightGray,
                                fontSize = 12.sp,
                                maxLines = 3,
                                overflow = TextOverflow.Ellipsis
                            )
                        }
                    }
                }
            }
        }
        // padding comes before background in the chain, so the grey 1 dp divider is drawn inset by
        // 16 dp on each side rather than across the full width.
        Spacer(
            modifier = Modifier
                .height(1.dp)
                .fillMaxWidth()
                .padding(horizontal = 16.dp)
                .background(Color(0xFFF7F7F7))
        )
    }
}
