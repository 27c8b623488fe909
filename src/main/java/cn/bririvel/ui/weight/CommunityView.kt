/*
 * Compose building blocks for a community feed: topic tags, post rows, topic rows, a floating
 * publish button and a tab header with a message bell. PostListItem assembles PostHeader,
 * PostContent and TopicTag into one row, and TopTab lays out TabItem entries. The caller owns the
 * shared state and passes it in: the selected tab key and the new-notice flag as MutableState, and
 * the thumb-up flag on each post item. Taps either call caller callbacks or open other screens
 * through UIHelper.
 */
package cn.bririvel.ui.weight

import androidx.compose.animation.core.animateDpAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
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
import cn.bririvel.R
import cn.bririvel.bean.PostListB
import cn.bririvel.bean.TimeB
import cn.bririvel.bean.TopicDetailB
import cn.bririvel.bean.TopicItemB
import cn.bririvel.theme.ColorPrimary
import cn.bririvel.theme.TextBlack
import cn.bririvel.theme.TextGray
import cn.bririvel.theme.TextLightGray
import cn.bririvel.util.MiscHelper
import cn.bririvel.util.SpHelper
import cn.bririvel.util.UIHelper
import coil.compose.AsyncImage
import com.jh352160.basic.ktx.getLocalStr
import com.jh352160.basic.ktx.setClick
import com.jh352160.basic.ktx.setDebouncedClick
import com.jh352160.basic.util.decimal1Places
import com.jh352160.basic.view.BasicImage

/**
 * Draws a pill-shaped tag with an icon and the topic title. Because the caller's modifier comes
 * first, its size and placement sit outside the tinted pill.
 */
@Composable
fun TopicTag(topicTitle: String, onClick: (() -> Unit)? = null, modifier: Modifier = Modifier) {
    var modifiers = modifier
        .background(Color(0xFFFFF6F5), RoundedCornerShape(50))
    // With a null onClick no click modifier is added. The handler is attached before the padding,
    // so the whole pill, padding included, is the tap area.
    if (onClick != null) {
        modifiers = modifiers.setDebouncedClick(1000L) { onClick() }
    }
    Row(
        modifiers.padding(horizontal = 8.dp, vertical = 4.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        BasicImage(
            painterResource(R.drawable.ic_community_topic_tag),
            modifier = Modifier.size(16.dp),
            contentDescription = null
        )
        Text(
            topicTitle,
            modifier = Modifier.padding(start = 4.dp),
            color = ColorPrimary,
            fontSize = 10.sp,
            fontWeight = FontWeight.Bold
        )
    }
}

/**
 * Renders one feed post. A tap anywhere in the column opens the post detail, and the like and
 * delete taps go to the optional callbacks. The divider Spacer is emitted after the Column, into
 * the caller's layout scope, not inside the clickable area.
 */
@Composable
fun PostListItem(
    item: PostListB,
    onDeleteClick: (() -> Unit)?,
    onLikeClick: (() -> Unit)?,
    modifier: Modifier = Modifier
) {
    val context = LocalContext.current
    // The language is read from SpHelper on every composition, so a language change affects the
    // counters the next time the item recomposes.
    val appLanguage = SpHelper.getAppLanguage()
    val likeCnt = item.stat?.thumbUpCnt ?: 0
    // Counts of 1000 and up are abbreviated. If the app language, lowercased, is empty or "cn",
    // the "w" suffix is used with 10000.0, otherwise "k" with 1000.0. So in Chinese a count from
    // 1000 to 9999 is still shown in full. A missing stat counts as 0.
    val likeText =
        if (likeCnt < 1000) likeCnt.toString()
        else if (appLanguage.lowercase() == "" || appLanguage.lowercase() == "cn") (if (likeCnt < 10000) likeCnt.toString() else likeCnt.decimal1Places(10000.0) + "w")
        else likeCnt.decimal1Places(1000.0) + "k"
    // Comments use the same thresholds as likes. For example, 999 shows as "999", and 12345 takes
    // the 10000.0 "w" branch in Chinese or the 1000.0 "k" branch otherwise.
    val commentCnt = item.stat?.commentCnt ?: 0
    val comText =
        if (commentCnt < 1000) commentCnt.toString()
        else if (appLanguage.lowercase() == "" || appLanguage.lowercase() == "cn") (if (commentCnt < 10000) commentCnt.toString() else commentCnt.decimal1Places(10000.0) + "w")
        else commentCnt.decimal1Places(1000.0) + "k"
    // setClick comes before the vertical padding, so the 20 dp bands above and below the content
    // can be tapped too.
    Column(modifier = modifier
        .fillMaxWidth()
        .setClick {
            // 跳转到帖子详情
            UIHelper.gotoPostDetailActivity(context, item.postId ?: "")
        }
        .padding(vertical = 20.dp)
    ) {
        // The nickname and avatar come from item.account, and both are null when account is null.
        // The delete icon's visibility follows item.isSelf.
        PostHeader(
            item.account?.avatar,
            item.account?.nickName,
            item.time,
            item.gmtCreate,
            item.isSelf,
            onDeleteClick
        )
        PostContent(
            item.content,
            item.mediaContent,
            item.mediaType
        )
        // The Box overlays the topic tag at the start and the counters at the end. A long topic
        // title can therefore run under the counters.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = 12.dp)
        ) {
            // 帖子话题
            TopicTag(item.topicTitle ?: "", modifier = Modifier.align(Alignment.CenterStart))
            Row(
                modifier = Modifier.align(Alignment.CenterEnd),
                verticalAlignment = Alignment.Top
            ) {
                // With a null onLikeClick the like row still takes taps but does nothing.
                Row(
                    modifier = Modifier.setClick { onLikeClick?.invoke() },
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // Both the icon and the colour of the count depend on hasThumbUpState.value.
                    // The number itself comes from item.stat, so toggling the flag alone does not
                    // change the count shown.
                    BasicImage(painterResource(if (item.hasThumbUpState.value) R.drawable.ic_community_post_like_select else R.drawable.ic_community_post_like), modifier = Modifier.size(20.dp),  contentDescription = null)
                    Text(likeText, modifier = Modifier.padding(start = 4.dp), color = if (item.hasThumbUpState.value) ColorPrimary else TextLightGray, fontSize = 14.sp)
                }
                Row(modifier = Modifier.padding(start = 20.dp), verticalAlignment = Alignment.CenterVertically) {
                    BasicImage(painterResource(R.drawable.ic_community_post_comment), modifier = Modifier.size(20.dp), contentDescription = null)
                    Text(comText, modifier = Modifier.padding(start = 4.dp), color = TextLightGray, fontSize = 14.sp)
                }
            }
        }
    }
    // 分割线
    Spacer(modifier = Modifier
        .fillMaxWidth()
        .height(1.dp)
        .background(Color(0xFFF7F7F7)))
}

/**
 * Shows the avatar, the nickname and a time string. MiscHelper.getCommunityTimeStr builds that
 * string from both the TimeB and the raw create time.
 */
@Composable
fun PostHeader(
    avatar: String?,
    nickname: String?,
    time: TimeB?,
    createTime: String?,
    isSelf: Boolean,
    onDeleteClick: (() -> Unit)?
) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        verticalAlignment = Alignment.CenterVertically
    ) {
        AvatarView(avatar)
        Column(modifier = Modifier.padding(start = 8.dp)) {
            Text(
                nickname ?: "",
                color = TextBlack,
                fontSize = 14.sp,
                fontWeight = FontWeight.Bold
            )
            Text(MiscHelper.getCommunityTimeStr(time, createTime), modifier = Modifier.padding(top = 4.dp), color = TextLightGray, fontSize = 12.sp)
        }
        // The weighted Spacer takes up the remaining width and pushes the delete icon to the right
        // edge.
        Spacer(modifier = Modifier.weight(1f))
        // The delete icon appears only for the user's own posts and is aligned to the top of the
        // row, not centred.
        if (isSelf) {
            BasicImage(painterResource(R.drawable.ic_community_post_delete), modifier = Modifier
                .align(Alignment.Top)
                .size(16.dp)
                .setClick { onDeleteClick?.invoke() }, contentDescription = null)
        }
    }
}

/**
 * Shows the post text and then the media grid. A null or empty content or mediaContent skips its
 * part.
 */
@Composable
fun PostContent(content: String?, mediaContent: LinkedHashMap<String, String>?, mediaType: String?, isDetail: Boolean = false) {
    if (!content.isNullOrEmpty()) {
        // 帖子内容
        var showContent = content
        // Outside detail mode, text longer than 100 chars is cut. For example, 150 chars show as
        // the first 100 plus "...", while exactly 100 chars show in full with no "全部" label.
        if (!isDetail && content.length > 100) {
            showContent = content.substring(0, 100) + "..."
        }
        Text(showContent, modifier = Modifier
            .fillMaxWidth()
            .padding(top = 12.dp), color = TextBlack, fontSize = 14.sp)
        // 全部
        if (!isDetail && content.length > 100) {
            // The label has no click handler of its own, so a tap on it reaches whatever handler
            // the surrounding layout has.
            Text("全部", modifier = Modifier.padding(top = 4.dp), color = ColorPrimary, fontSize = 14.sp)
        }
    }
    if (!mediaContent.isNullOrEmpty()) {
        // 帖子图片
        val imgUrls = mediaContent.map { it.value } as ArrayList<String>
        // Only the map's values are used, in the LinkedHashMap's insertion order. Any mediaType
        // other than "video" is passed on as false.
        GridImageView(imgUrls, mediaType == "video", modifier = Modifier
            .fillMaxWidth()
            .padding(top = 12.dp))
    }
}

/**
 * Renders one topic row: a cropped 64 dp icon with rounded corners, a one-line title, a one-line
 * subtitle and the reference count. A tap passes the item back through onItemClick.
 */
@Composable
fun TopicListItem(isLast: Boolean, item: TopicItemB, onItemClick: (item: TopicItemB) -> Unit) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(16.dp)
            .setClick { onItemClick(item) },
        verticalAlignment = Alignment.CenterVertically
    ) {
        // A null icon falls back to an empty model string.
        AsyncImage(
            model = item.decoration?.icon ?: "",
            contentDescription = null,
            modifier = Modifier
                .size(64.dp)
                .clip(RoundedCornerShape(8.dp)),
            contentScale = ContentScale.Crop
        )
        Column(modifier = Modifier.padding(start = 12.dp)) {
            Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                BasicImage(painterResource(R.drawable.ic_community_topic_tag), modifier = Modifier.size(16.dp), contentDescription = "")
                Text(item.title ?: "", modifier = Modifier.padding(start = 4.dp), color = TextBlack, fontSize = 14.sp, fontWeight = FontWeight.Bold, overflow = TextOverflow.Ellipsis, softWrap = false, maxLines = 1)
            }
            Text(item.subTitle ?: "", modifier = Modifier.padding(top = 4.dp), color = TextGray, fontSize = 12.sp, overflow = TextOverflow.Ellipsis, softWrap = false, maxLines = 1)
            // A missing stat shows as "0条动态".
            Text("${item.stat?.refCnt ?: 0}条动态", modifier = Modifier.padding(top = 4.dp), color = TextLightGray, fontSize = 12.sp)
        }
    }
    // The divider is drawn only between rows. Its horizontal padding comes before height and
    // background, so the line is inset 16 dp on each side.
    if (!isLast) {
        // 间隔线
        Spacer(modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp)
            .height(1.dp)
            .background(Color(0xFFF7F7F7)))
    }
}

/**
 * As a BoxScope extension it has to be called inside a Box, where it pins itself to the bottom
 * centre. A tap opens the publish screen with the topic's id and title, or nulls when topicDetailB
 * is null.
 */
@Composable
fun BoxScope.PublishBtn(lazyState: LazyListState, topicDetailB: TopicDetailB? = null) {
    // The animated value is applied as a vertical offset. When scrolling starts it moves to 70 dp
    // at once over 300 ms. When scrolling stops it waits 300 ms and then returns to 0 over 300 ms,
    // so the button reappears 600 ms after the scroll ends.
    val context = LocalContext.current
    // slides the button down out of view while the list is scrolling
    val xOffsetDp by animateDpAsState(
        targetValue = if (lazyState.isScrollInProgress) 70.dp else 0.dp,
        animationSpec = tween(durationMillis = 300, delayMillis = if (lazyState.isScrollInProgress) 0 else 300))
    Row(
        modifier = Modifier
            .align(Alignment.BottomCenter)
            .padding(bottom = 20.dp)
            .offset(x = 0.dp, y = xOffsetDp)
            .height(42.dp)
            .background(ColorPrimary, RoundedCornerShape(50))
            .setClick {
                //发布动态
                UIHelper.gotoPublishPostActivity(context, topicId = topicDetailB?.topicId, topicTitle = topicDetailB?.title)
            }
            .padding(horizontal = 16.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        BasicImage(painterResource(R.drawable.ic_community_publish), modifier = Modifier.size(12.dp), contentDescription = null)
        Text(getLocalStr("community_publish_btn"), modifier = Modifier.padding(start = 12.dp), color = Color.White, fontSize = 14.sp)
    }
}

/**
 * The "new" and "hot" keys are written into state by the tabs. Callers compare against these same
 * strings.
 */
@Composable
fun TopTab(state: MutableState<String>, haveNewNoticeState: MutableState<Boolean>? = null, modifier: Modifier = Modifier) {
    val context = LocalContext.current
    Row(
        modifier
            .fillMaxWidth()
            .background(Color.White)
            .padding(top = 16.dp, bottom = 5.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        TabItem(getLocalStr("community_newest"), state, "new")
        TabItem(getLocalStr("community_hotest"), state, "hot", modifier = Modifier.padding(start = 24.dp))
        // Passing null for haveNewNoticeState leaves out the bell and its spacer entirely.
        if (haveNewNoticeState != null) {
            Spacer(modifier = Modifier.weight(1f))
            // 消息按钮
            Box(modifier = Modifier
                .size(20.dp)
                .setClick {
                    // 跳转消息界面
                    UIHelper.gotoMessageActivity(context)
                    // The flag is cleared in the same click as the navigation, so the red dot is
                    // gone on the next recomposition.
                    haveNewNoticeState.value = false
                }) {
                BasicImage(painterResource(R.drawable.ic_main_community_notice), modifier = Modifier.size(20.dp), contentDescription = null)
                // The 8 dp red dot is drawn in the top-end corner of the bell while the flag is
                // true.
                if (haveNewNoticeState.value) {
                    Spacer(modifier = Modifier
                        .size(8.dp)
                        .clip(CircleShape)
                        .background(Color.Red)
                        .align(Alignment.TopEnd))
                }
            }
        }
    }
}

/**
 * Marks a tab as selected when state.value equals its value. Tapping writes the value even when it
 * is already selected.
 */
@Composable
private fun <T> TabItem(title: String, state: MutableState<T>, value: T, modifier: Modifier = Modifier) {
    val isSelect = state.value == value
    Box(
        modifier = modifier
            .setClick {
                state.value = value
            }
    ) {
        Text(title, modifier = Modifier.padding(bottom = 5.dp), color = if (isSelect) ColorPrimary else TextLightGray, fontSize = 16.sp, fontWeight = FontWeight.Bold)
        // The indicator bar sits at the bottom centre of the Box, in the 5 dp band left by the
        // text's bottom padding.
        if (isSelect) {
            Spacer(modifier = Modifier
                .size(width = 20.dp, height = 3.dp)
                .background(ColorPrimary, RoundedCornerShape(50))
                .align(Alignment.BottomCenter))
        }
    }
}
