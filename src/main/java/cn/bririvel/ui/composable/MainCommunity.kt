/*
 * Builds the community tab, where MainCommunity gets the MainCommunityViewModel, starts its side
 * effects through Effect, and shows the refreshable post list and publish button inside a
 * ContentStateLayout that switches on the model's contentState. Effect ties loading to
 * composition: it does a full first load, reloads the list when postListType changes, keeps a
 * global post-refresh listener only while the screen is composed, refreshes on each ON_RESUME and
 * fetches hot topics once. HotTopic lays the model's hotTopicList out in a two-column grid of
 * HotTopicItem cards that open topic screens. ListItem passes delete and like taps from
 * PostListItem to suspend helpers run in a coroutine scope owned by the item.
 */
package cn.bririvel.ui.composable

import android.content.Context
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.LocalOverscrollConfiguration
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import cn.bririvel.R
import cn.bririvel.bean.PostListB
import cn.bririvel.bean.TopicItemB
import cn.bririvel.theme.TextBlack
import cn.bririvel.theme.TextGray
import cn.bririvel.ui.dialog.ConfirmDialog
import cn.bririvel.ui.viewmodel.MainCommunityViewModel
import cn.bririvel.ui.weight.PostListItem
import cn.bririvel.ui.weight.PublishBtn
import cn.bririvel.util.GlobalEventHelper
import cn.bririvel.util.UIHelper
import com.jh352160.basic.base.BaseActivity
import com.jh352160.basic.ktx.getLocalStr
import com.jh352160.basic.ktx.setClick
import com.jh352160.basic.view.BasicImage
import com.jh352160.basic.view.ContentStateLayout
import com.jh352160.basic.view.OnLifecycleEvent
import com.jh352160.basic.view.VerticalGridView
import kotlinx.coroutines.launch

@OptIn(ExperimentalFoundationApi::class)
@Composable
fun MainCommunity() {
    // viewModel returns the same instance across recompositions in this owner, so list type, init
    // flag and lists persist between frames.
    val model = viewModel<MainCommunityViewModel>()
    // The list state is created here so MainCommunityRefreshContent and PublishBtn both read the
    // same scroll position.
    val listState = rememberLazyListState()
    val coroutineScope = rememberCoroutineScope()
    Effect(model = model)
    ContentStateLayout(
        modifier = Modifier
            .fillMaxSize()
            .statusBarsPadding(), state = model.contentState, content = {
            CompositionLocalProvider(
                LocalOverscrollConfiguration provides null
            ) {
                // Providing null for LocalOverscrollConfiguration turns off the overscroll effect
                // only inside this block; PublishBtn sits outside it and is unaffected.
                MainCommunityRefreshContent(model, listState, coroutineScope)
            }
            PublishBtn(listState)
        }, loading = `ComposableSingletons$MainCommunityKt`.lambda_2)
}

@Composable
private fun Effect(model: MainCommunityViewModel) {
    // Keyed on the current postListType value, so the block restarts each time the type changes,
    // and a running block is cancelled if the type changes again first.
    LaunchedEffect(key1 = model.postListType.value) {
        // The first run loads everything through getFullData; later runs reload only when the type
        // truly differs from the last loaded one, e.g. switching A to B reloads and sets
        // prePostListType to B, after which another restart with B does nothing.
        if (!model.isInit) {
            model.getFullData()
        } else if (model.prePostListType != model.postListType.value) {
            // 刷新列表
            model.pageListHelper.request(true, true)
            // Set only after the request call returns, so the next comparison is made against the
            // type that was just requested.
            model.prePostListType = model.postListType.value
        }
    }

    // Monitor the post publication results
    DisposableEffect(key1 = true, effect = {
        val refreshListener: suspend () -> Unit = { onPostPublishSuccess(model) }
        GlobalEventHelper.refreshPostListEvent.add(refreshListener)
        onDispose {
            // The exact lambda instance added above is removed, so the global event list stops
            // calling into this screen once it leaves composition.
            GlobalEventHelper.refreshPostListEvent.remove(refreshListener)
        }
    })

    // This scope is cancelled when Effect leaves composition, which also cancels any resume
    // refresh still running.
    val coroutineScope = rememberCoroutineScope()
    OnLifecycleEvent { event: Lifecycle.Event ->
        if (event == Lifecycle.Event.ON_RESUME) {
            coroutineScope.launch {
                refreshMainCommunity(model)
            }
        }
    }

    // passively refresh "Popular topics" every time you enter the interface
    LaunchedEffect(key1 = true, block = {
        model.getHotTopicList()
    })
}

@Composable
internal fun HotTopic(model: MainCommunityViewModel) {
    val context = LocalContext.current
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(bottom = 10.dp)
    ) {
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = 16.dp)
        ) {
            Text(
                text = getLocalStr("main_community_hot_topic"),
                color = TextBlack,
                fontSize = 18.sp,
                fontWeight = FontWeight.Bold
            )

            Row(
                modifier = Modifier
                    .align(Alignment.CenterEnd)
                    .setClick { UIHelper.gotoTopicListActivity(context) },
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text(
                    text = getLocalStr("main_community_more"), color = TextGray, fontSize = 12.sp
                )

                BasicImage(
                    painter = painterResource(id = R.drawable.ic_right_arrow),
                    modifier = Modifier.size(16.dp)
                )
            }
        }

        // Reading hotTopicList.value here subscribes HotTopic to it, so a new list recomposes the
        // header and grid.
        val list = model.hotTopicList.value

        // totalIndex comes from list.size, so an empty list draws no cells and only the header
        // remains.
        VerticalGridView(
            columnCount = 2,
            totalIndex = list.size,
            horizontalSpace = 12.dp,
            verticalSpace = 16.dp,
            modifier = Modifier.padding(top = 16.dp)
        ) {
            // Indices 0 to 3 each get their own decoration drawable; any later index passes 0 to
            // HotTopicItem.
            val image = when (it) {
                0 -> R.drawable.ic_main_community_hot_topic_1
                1 -> R.drawable.ic_main_community_hot_topic_2
                2 -> R.drawable.ic_main_community_hot_topic_3
                3 -> R.drawable.ic_main_community_hot_topic_4
                else -> 0

            }
            HotTopicItem(image, list[it])
        }
    }
}

@Composable
private fun RowScope.HotTopicItem(image: Int, b: TopicItemB) {
    val context = LocalContext.current
    Box(
        modifier = Modifier
            .weight(1F)
            .background(color = Color(0xFFFFF6F5), shape = RoundedCornerShape(12.dp))
            .setClick {
                // A null topicId is passed on as an empty string rather than skipping the
                // navigation.
                UIHelper.gotoTopicDetailActivity(context, b.topicId ?: "")
            }
    ) {
        BasicImage(
            painter = painterResource(id = image),
            modifier = Modifier
                .align(Alignment.BottomEnd)
                .padding(top = 10.dp, end = 4.dp)
                .size(40.dp)
        )

        Row(
            modifier = Modifier
                .align(Alignment.CenterStart)
                .padding(start = 8.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            BasicImage(
                painter = painterResource(id = R.drawable.ic_community_topic_tag),
                modifier = Modifier.size(24.dp)
            )

            // The title is limited to one line with an ellipsis, so a long title does not make its
            // card taller than its neighbour.
            Text(
                text = b.title ?: "",
                modifier = Modifier.padding(start = 10.dp, end = 10.dp),
                color = TextBlack,
                fontSize = 14.sp,
                fontWeight = FontWeight.Bold,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis
            )
        }
    }
}

/**
 * content list's item
 */
@Composable
internal fun ListItem(b: PostListB, model: MainCommunityViewModel) {
    // Coroutines from this scope belong to this item's composition and are cancelled when the item
    // leaves it.
    val coroutineScope = rememberCoroutineScope()
    val context = LocalContext.current
    PostListItem(item = b, onDeleteClick = {
        ConfirmDialog(
            getLocalStr("main_community_hint"),
            getLocalStr("main_community_hint_content")
        ) {
            // delete post
            coroutineScope.launch {
                // Runs only from the dialog's confirm callback, so dismissing the dialog leaves
                // the post untouched.
                deletePostFromItem(model, context, b)
            }
        }.show(context as BaseActivity)
    }, onLikeClick = {
        if (!b.hasThumbUpState.value) {
            // A like is sent only while hasThumbUpState is false, so tapping an already liked post
            // does nothing; there is no unlike path here.
            coroutineScope.launch {
                likePostFromItem(model, context, b)
            }
        }
    })
}
