/*
 * Shows a screen of challenges with two tabs, all and mine, under a title bar, and the user swipes
 * between them with a horizontal pager. Each page gets its own ChallengeListViewModel, keyed by
 * page index. A page loads when it enters composition, resets its paging fields when it leaves,
 * and renders its content state through ContentStateLayout into PagerContentBody. ListItem builds
 * each card: a banner with a dark scrim and four corner overlays, then an info strip. AddBtn
 * slides away while a list scrolls, and a tap asks the server through checkCanAddChallenge whether
 * the user may create another challenge.
 */
package cn.bririvel.ui.activity

import android.content.Intent
import android.os.Bundle
import androidx.compose.animation.core.animateDpAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.LocalOverscrollConfiguration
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
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import cn.bririvel.R
import cn.bririvel.bean.ChallengeListB
import cn.bririvel.theme.ColorPrimary
import cn.bririvel.theme.TextBlack
import cn.bririvel.ui.dialog.AddChallengeTypeDialog
import cn.bririvel.ui.viewmodel.ChallengeListViewModel
import cn.bririvel.ui.weight.AvatarView
import cn.bririvel.ui.weight.TabLayout
import cn.bririvel.ui.weight.TitleBar
import cn.bririvel.util.Constant
import coil.compose.AsyncImage
import com.google.accompanist.pager.ExperimentalPagerApi
import com.google.accompanist.pager.HorizontalPager
import com.google.accompanist.pager.rememberPagerState
import com.google.accompanist.systemuicontroller.rememberSystemUiController
import com.jh352160.basic.base.BaseActivity
import com.jh352160.basic.ktx.getLocalStr
import com.jh352160.basic.ktx.setClick
import com.jh352160.basic.ktx.toast
import com.jh352160.basic.network.RetrofitHelper
import com.jh352160.basic.view.BasicImage
import com.jh352160.basic.view.ContentStateLayout
import kotlinx.coroutines.launch

//挑战列表
class ChallengeListActivity : BaseActivity() {

    /**
     * The tab titles; its size sets the pager's page count, so an empty list would give a pager
     * with no pages, and its order decides which page is treated as mine.
     */
    private val tabList: ArrayList<String> = arrayListOf()

    override fun beforeViewAttach(savedInstanceState: Bundle?) {
        // The order matters: index 0 is the all tab and index 1 is the mine tab, which matches the
        // isMine check in PagerContent. Each call appends two more entries.
        tabList.addAll(
            arrayListOf(
                getLocalStr("challenge_list_activity_all"),//全部
                getLocalStr("challenge_list_activity_mine")//我的
            )
        )
    }

    @OptIn(ExperimentalFoundationApi::class, ExperimentalPagerApi::class)
    @Composable
    override fun Layout() {
        // Runs on every recomposition of Layout and sets white system bars with dark icons so the
        // icons stay readable on the white title area.
        val systemUiController = rememberSystemUiController()
        systemUiController.setSystemBarsColor(
            color = Color.White,
            darkIcons = true
        )
        // The same state object goes to TabLayout and HorizontalPager, so both read and change one
        // current page.
        val pagerState = rememberPagerState()
        Column(
            modifier = Modifier
                .fillMaxSize()
                .background(Color(0xFFF7F7F7)),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            //头部
            TitleBar(title = getLocalStr("challenge_list_activity_title"))
            TabLayout(
                titleList = tabList,
                pagerState = pagerState,
                isFill = false,
                modifier = Modifier.fillMaxWidth()
            )
            // Setting the overscroll configuration to null turns off the overscroll effect for the
            // pager and everything composed inside it, including the lists on each page.
            CompositionLocalProvider(LocalOverscrollConfiguration provides null) {
                HorizontalPager(
                    count = tabList.size,
                    state = pagerState
                ) { page ->
                    PagerContent(index = page)
                }
            }
        }
    }

    @Composable
    fun PagerContent(index: Int) {
        // The key gives page 0 and page 1 separate instances in the activity's ViewModel store,
        // under the keys "0" and "1". Without it, both pages would share one instance and isMine
        // would flip between them.
        val viewModel: ChallengeListViewModel =
            viewModel(key = index.toString())
        // Set on every recomposition and before the load below, so a page's request always carries
        // the right mine or all mode; only page 1 gets true.
        viewModel.isMine = index == 1
        // The constant key makes this run once each time the page enters composition, so a page
        // that the pager disposes and later composes again calls getChallengeList(true) again.
        LaunchedEffect(true) {
            viewModel.getChallengeList(true)
        }
        // The ViewModel outlives the page because it is scoped to the activity, so on dispose its
        // paging fields go back to page 1 with page size 6 and hasNextPage true. The next load
        // then starts from the first page instead of continuing where it stopped.
        DisposableEffect(true) {
            onDispose {
                viewModel.apply {
                    pageSize = 6
                    pageNum = 1
                    hasNextPage = true
                }
            }
        }
        // The content state decides which slot ContentStateLayout shows; the empty and error slots
        // here draw nothing.
        val contentState = viewModel.contentState
        ContentStateLayout(
            modifier = Modifier.fillMaxSize(),
            state = contentState,
            content = {
                PagerContentBody(this@ChallengeListActivity, viewModel)
            },
            empty = {},
            error = {}
        )
    }

    @Composable
    fun ListItem(item: ChallengeListB, index: Int) {
        // Modifier order matters here: the outer padding comes before the clip and the click, so
        // the 16dp margins are neither rounded nor clickable. The clip also rounds the corners of
        // the info strip at the bottom of the card.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(start = 16.dp, end = 16.dp, bottom = 16.dp)
                .clip(RoundedCornerShape(12.dp))
                .setClick { onListItemClick(item) },
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // The float conversion keeps the division from being done on integers (343 / 131 would
            // give 2). The ratio is about 2.618, so a 343dp-wide card gets a 131dp-tall banner.
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .aspectRatio(343.toFloat() / 131),
                contentAlignment = Alignment.TopStart
            ) {
                AsyncImage(
                    model = when {
                        // A non-empty banner from the server wins. Otherwise sleep, walk and
                        // drinkingWater each get a fixed default image, and any other type passes
                        // an empty string as the model.
                        !item.bannerJson?.data.isNullOrEmpty() -> item.bannerJson?.data
                        else -> when (item.challengeType) {
                            "sleep" -> "https://cdn-pub.example/challenge/%E5%81%A5%E5%BA%B7%E6%8C%91%E6%88%98-%E8%AF%A6%E6%83%85-%E7%9D%A1%E7%9C%A0%E5%A4%B4%E5%9B%BE%E9%BB%98%E8%AE%A4%403x.png"
                            "walk" -> "https://cdn-pub.example/challenge/%E5%81%A5%E5%BA%B7%E6%8C%91%E6%88%98-%E8%AF%A6%E6%83%85-%E6%AD%A5%E8%A1%8C%E5%A4%B4%E5%9B%BE%E9%BB%98%E8%AE%A4%403x.png"
                            "drinkingWater" -> "https://cdn-pub.example/challenge/%E5%81%A5%E5%BA%B7%E6%8C%91%E6%88%98-%E8%AF%A6%E6%83%85-%E5%96%9D%E6%B0%B4%E5%A4%B4%E5%9B%BE%E9%BB%98%E8%AE%A4.png"
                            else -> ""
                        }
                    },
                    contentDescription = null,
                    modifier = Modifier.fillMaxSize(),
                    contentScale = ContentScale.Crop,
                )
                // Box draws its children in order, so this 30 percent black layer sits over the
                // image and under the overlays, which keeps the white text readable.
                Spacer(modifier = Modifier
                    .fillMaxSize()
                    .background(Color.Black.copy(0.3f)))
                ImageTopStartContent(item)
                ImageTopEndContent(item)
                ImageBottomStartContent(item)
                ImageBottomEndContent(item)
            }
            ListItemCardBottom(item)
        }

    }

    @Composable
    private fun BoxScope.ImageTopStartContent(item: ChallengeListB) {
        // dateStatus picks both the label and its gradient. An unknown status gets empty text with
        // the same grey gradient as end, and the 8dp padding still draws a small pill. Only the
        // end corners are rounded at 50 percent, so the pill sits flush against the left edge.
        Text(
            text = when (item.dateStatus) {
                "ongoing" -> getLocalStr("challenge_list_activity_ongoing")//进行中
                "signup" -> getLocalStr("challenge_list_activity_signup")//报名中
                "end" -> getLocalStr("challenge_list_activity_end")//已结束
                "nobegin" -> getLocalStr("challenge_list_activity_nobegin")//未开始
                else -> ""
            },
            modifier = Modifier
                .padding(top = 12.dp)
                .background(
                    Brush.horizontalGradient(
                        when (item.dateStatus) {
                            "ongoing" -> listOf(Color(0xFFFFD667), Color(0xFFFFBB00))
                            "signup" -> listOf(Color(0xFFFFA3A1), Color(0xFFFF6866))
                            "end" -> listOf(Color(0xFF7C83A1), Color(0xFF5C6381))
                            "nobegin" -> listOf(Color(0xFF2BF0B8), Color(0xFF2BC096))
                            else -> listOf(Color(0xFF7C83A1), Color(0xFF5C6381))
                        }
                    ), RoundedCornerShape(topEndPercent = 50, bottomEndPercent = 50)
                )
                .padding(8.dp),
            color = Color.White,
            fontSize = 12.sp
        )
    }

    @Composable
    private fun BoxScope.ImageTopEndContent(item: ChallengeListB) {
        // The clip rounds the whole row, so the coloured label and the white score look like one
        // joined badge.
        Row(
            modifier = Modifier
                .align(Alignment.TopEnd)
                .padding(top = 12.dp, end = 12.dp)
                .clip(RoundedCornerShape(8.dp)),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top
        ) {
            val isOfficial = item.createMode == "official"
            // One colour serves two roles: the background of the creator label and the text colour
            // of the score, orange-red for official and blue for anything else.
            val mainColor = Color(if (isOfficial) 0xFFFF5733 else 0xFF369CFC)
            // Joins the official or personal word with the created word, with no separator between
            // them.
            Text(
                text = (if (isOfficial) getLocalStr("challenge_list_activity_offcial") else getLocalStr(
                    "challenge_list_activity_person"
                )) + getLocalStr(
                    "challenge_list_activity_create"
                ),//官方/个人创建
                modifier = Modifier
                    .background(mainColor)
                    .padding(4.dp),
                color = Color.White,
                fontSize = 14.sp
            )
            // A null score gives empty text, but the white segment with 12dp horizontal padding is
            // still drawn.
            Text(
                text = item.scoring ?: "",
                modifier = Modifier
                    .background(Color.White)
                    .padding(12.dp, 4.dp),
                color = mainColor,
                fontSize = 14.sp
            )
        }
    }

    @Composable
    private fun BoxScope.ImageBottomStartContent(item: ChallengeListB) {
        Row(
            modifier = Modifier
                .align(Alignment.BottomStart)
                .padding(start = 8.dp, bottom = 8.dp),
            horizontalArrangement = Arrangement.spacedBy(4.dp),
            verticalAlignment = Alignment.Top
        ) {
            // One number serves as both the corner radius and the horizontal padding of the two
            // tags.
            val paddingH = 4
            // isRAR is a nullable Boolean, so a null value counts as false and the tag is hidden.
            if (item.isRAR == true) {
                Text(
                    text = getLocalStr("challenge_list_activity_reward"),//奖励
                    modifier = Modifier
                        .border(1.dp, Color.White, RoundedCornerShape(paddingH.dp))
                        .padding(paddingH.dp, 2.dp),
                    color = Color.White,
                    fontSize = 12.sp
                )
            }
            // An unknown or null joinMode still draws an empty bordered tag.
            Text(
                text = when (item.joinMode) {
                    "person" -> getLocalStr("challenge_list_activity_person_game")//人人都可参加
                    "privacy" -> getLocalStr("challenge_list_activity_privacy_game")//私密
                    "team" -> getLocalStr("challenge_list_activity_group_game")//组队参加
                    else -> ""
                },
                modifier = Modifier
                    .border(1.dp, Color.White, RoundedCornerShape(paddingH.dp))
                    .padding(paddingH.dp, 2.dp),
                color = Color.White,
                fontSize = 12.sp
            )
        }
    }

    @Composable
    private fun BoxScope.ImageBottomEndContent(item: ChallengeListB) {
        Row(
            modifier = Modifier
                .align(Alignment.BottomEnd)
                .padding(end = 12.dp, bottom = 10.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Box(modifier = Modifier) {
                item.participants?.let {
                    // Avatars stack in a Box, and each one is shifted by 12 times its index. Being
                    // 22dp wide, each overlaps the one before it by 10dp. Only indexes 0 to 4 are
                    // drawn, at 0, 12, 24, 36 and 48dp, so the stack spans 70dp, but the loop
                    // still walks the whole list.
                    it.forEachIndexed { index, participants ->
                        if (index < 5) {
                            AvatarView(
                                avatarUrl = participants.avatar,
                                modifier = Modifier
                                    .padding(start = (12 * index).dp)
                                    .size(22.dp)
                                    .border(1.dp, Color.White, CircleShape)
                                    .clip(CircleShape)
                            )
                        }
                    }
                }
            }
            // participantsNum is a string, so the count text is hidden when it is null, empty or
            // exactly "0".
            if (!item.participantsNum.isNullOrEmpty() && item.participantsNum != "0") {
                Text(
                    text = "${item.participantsNum} ${getLocalStr("challenge_list_activity_join_cnt")}",//人参与
                    modifier = Modifier.padding(start = 4.dp),
                    color = Color.White,
                    fontSize = 12.sp
                )
            }
        }
    }

    @Composable
    private fun ListItemCardBottom(item: ChallengeListB) {
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .background(Color.White)
                .padding(12.dp),
            contentAlignment = Alignment.TopStart
        ) {
            Column(
                Modifier.align(Alignment.CenterStart),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                Row(
                    modifier = Modifier,
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // A null challengeType falls back to the "custom" key when looking up the
                    // icon.
                    AsyncImage(
                        model = Constant.TASKS_ICONS[item.challengeType ?: "custom"],
                        contentDescription = null,
                        modifier = Modifier.size(16.dp)
                    )
                    // The title is capped at 200dp on one line with an ellipsis, which leaves room
                    // for the join button at the end.
                    Text(
                        text = item.title ?: "",
                        modifier = Modifier
                            .padding(start = 4.dp)
                            .widthIn(max = 200.dp),
                        color = TextBlack,
                        fontSize = 14.sp,
                        fontWeight = FontWeight.Bold,
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 1
                    )
                }
                //起止时间
                val startTime = item.gmtStart?.replace("-", "/")?.split(" ")?.get(0)
                // Same steps as the start time: dashes become slashes and everything after the
                // first space is dropped, so YYYY-MM-DD hh:mm:ss becomes YYYY/MM/DD.
                val endTime = item.gmtEnd?.replace("-", "/")?.split(" ")?.get(0)
                // The template prints a null start or end time as the text null.
                Text(
                    text = "$startTime - $endTime",
                    modifier = Modifier.padding(top = 4.dp),
                    color = Color(0xFF999999),
                    fontSize = 12.sp
                )
            }
            // The join button shows only while sign-up is open and joined is not true; a null
            // joined counts as not joined.
            if (item.dateStatus == "signup" && item.joined != true) {
                Text(
                    text = getLocalStr("challenge_list_activity_to_join"),//去参加
                    modifier = Modifier
                        .align(Alignment.CenterEnd)
                        .width(104.dp)
                        .background(ColorPrimary, RoundedCornerShape(50))
                        .padding(vertical = 8.dp),
                    color = Color.White,
                    fontSize = 14.sp,
                    textAlign = TextAlign.Center
                )
            }
        }
    }

    /**
     * A floating create button that hides while the given list scrolls. The offset animates to
     * 70dp in 500ms, and 20dp of bottom padding plus a 42dp height is 62dp, so 70dp pushes it past
     * the bottom edge. The delay is read at each recomposition: 0 when a scroll starts, so it
     * hides at once, and 500ms when the scroll stops, so it comes back only after a half-second
     * pause.
     */
    @Composable
    fun BoxScope.AddBtn(lazyState: LazyListState) {
        //动画参数
        val offset by animateDpAsState(
            targetValue = if (lazyState.isScrollInProgress) 70.dp else 0.dp,//滚动时向下偏移70dp
            tween(
                durationMillis = 500,
                delayMillis = if (lazyState.isScrollInProgress) 0 else 500
            )
        )
        // The offset comes before the click modifier, so the click area moves with the button. The
        // click also comes before the inner horizontal padding, so the whole pill is tappable.
        // Each tap launches a new server check in mainScope.
        Row(
            modifier = Modifier
                .align(Alignment.BottomCenter)
                .padding(bottom = 20.dp)
                .offset(y = offset)
                .height(42.dp)
                .background(ColorPrimary, RoundedCornerShape(50))
                .setClick { mainScope.launch { checkCanAddChallenge() } }
                .padding(horizontal = 16.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            BasicImage(
                painter = painterResource(R.drawable.ic_challenge_add),
                modifier = Modifier.size(12.dp)
            )
            Text(
                text = getLocalStr("challenge_list_activity_create_challenge"),//创建挑战
                modifier = Modifier.padding(start = 12.dp),
                color = Color.White,
                fontSize = 14.sp
            )
        }
    }

    //判断是否可以创建挑战
    suspend fun checkCanAddChallenge() {
        // requestAsync returns a deferred result that await suspends on. A null result skips both
        // the dialog and the toast.
        val util = (RetrofitHelper.requestAsync {
            requestCanAddChallenge()
        }.await())
        util?.let {
            // data is compared with true, so false and null both lead to the limit toast.
            if (it.data == true) {
                // Opens the challenge type dialog on this activity only when the server allows a
                // new challenge.
                AddChallengeTypeDialog().show(this@ChallengeListActivity)
            } else {
                toast(getLocalStr("challenge_list_activity_max_hint"))
            }
        }
    }
}
