/*
 * Shows offline activities on a screen with a tab bar, a two-page horizontal pager and a city
 * picker overlay drawn above the pager. Page 0 is filtered by city and page 1 is loaded by the
 * mine-list loader. Each page gets its own view model keyed by its page index. Page 0's loading
 * effect is keyed on selectCity, so picking a city in the overlay restarts that load. Tapping the
 * first tab while it is already selected toggles the overlay and refetches the city list into
 * cityList. Each tab records its window bounds into a shared list, and the sliding indicator reads
 * that list to place itself.
 */
package cn.bririvel.ui.activity

import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.animateDpAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.lifecycle.compose.ExperimentalLifecycleComposeApi
import androidx.compose.foundation.Image
import androidx.compose.foundation.LocalOverscrollConfiguration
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
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import cn.bririvel.R
import cn.bririvel.bean.OfflineActivityListItemB
import cn.bririvel.theme.ColorPrimary
import cn.bririvel.theme.TextBlack
import cn.bririvel.theme.TextGray
import cn.bririvel.theme.TextLightGray
import cn.bririvel.ui.viewmodel.OfflineActivityListViewModel
import cn.bririvel.ui.weight.AvatarView
import cn.bririvel.ui.weight.TitleBar
import cn.bririvel.util.UIHelper
import coil.compose.AsyncImage
import com.google.accompanist.pager.ExperimentalPagerApi
import com.google.accompanist.pager.HorizontalPager
import com.google.accompanist.pager.PagerState
import com.google.accompanist.pager.rememberPagerState
import com.google.accompanist.systemuicontroller.rememberSystemUiController
import com.jh352160.basic.base.BaseActivity
import com.jh352160.basic.ktx.getLocalStr
import com.jh352160.basic.ktx.setClick
import com.jh352160.basic.network.RetrofitHelper
import com.jh352160.basic.view.BasicImage
import com.jh352160.basic.view.ContentStateLayout
import com.jh352160.basic.view.VerticalGridView
import java.text.SimpleDateFormat
import kotlinx.coroutines.launch

@OptIn(ExperimentalPagerApi::class, ExperimentalFoundationApi::class)
class OfflineActivityListActivity: BaseActivity() {
    /**
     * Whether the city overlay is drawn. The first tab's repeat click flips it, and the overlay
     * sets it back to false when the scrim is tapped or a city is picked.
     */
    val showCitySelector = mutableStateOf(false)

    /**
     * Index 0 is always the "all" entry, and its null id means no city filter when it reaches
     * getCityListData.
     */
    private val cityList = mutableStateOf(arrayListOf<Pair<String?, String>>(
        Pair(null, getLocalStr("offline_activity_list_activity_all"))
    ))
    /**
     * Starts as the "all" entry. Because the overlay compares entries by id, this selection still
     * shows as highlighted after getCityList swaps in a new list whose first entry has the same
     * null id.
     */
    val selectCity = mutableStateOf(cityList.value[0])

    /**
     * Fetches cities and rebuilds cityList with the "all" entry kept in front. If the response is
     * null, the old list stays as it is.
     */
    suspend fun getCityList() {
        val res = RetrofitHelper.requestAsync({ CityListRequest()(it) }, activity = this).await()
        // If the response has no data, the new list holds only the "all" entry.
        res?.let {
            val tempList = arrayListOf<Pair<String?, String>>(
                Pair(null, getLocalStr("offline_activity_list_activity_all"))
            )
            val list = it.data
            tempList.addAll(list?.map {
                // A city with no name gets an empty label, but it keeps its id so it can still be
                // selected and matched.
                Pair(it.locId, it.city ?: "")
            } ?: ArrayList())
            // The whole list is replaced rather than changed in place, so the overlay redraws from
            // the new value.
            cityList.value = tempList
        }
    }

    @Composable
    override fun Layout() {
        val systemUiController = rememberSystemUiController()
        val systemBarColor = Color.White
        // Paints the system bars white with dark icons to match the white background below.
        systemUiController.setSystemBarsColor(systemBarColor, darkIcons = true)
        val state = rememberPagerState()
        Column(Modifier
            .fillMaxSize()
            .background(Color.White),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            TitleBar(getLocalStr("offline_activity_list_activity_title"))
            TabLayout(state)
            // The overlay is declared after the pager in this Box, so it is drawn on top of the
            // pages.
            Box(Modifier.fillMaxSize(),
                contentAlignment = Alignment.TopStart
            ) {
                CompositionLocalProvider(LocalOverscrollConfiguration provides null) { //过度滚动
                    // With swiping disabled, the page changes only through animateScrollToPage in
                    // TabItem.
                    HorizontalPager(
                        count = 2,
                        modifier = Modifier.fillMaxSize(),
                        userScrollEnabled = false,
                        state = state,
                        verticalAlignment = Alignment.Top
                    ) { page ->
                        PagerContent(page)
                    }
                }
                CitySelector()
            }
        }
    }

    @OptIn(ExperimentalComposeUiApi::class, ExperimentalMaterialApi::class, ExperimentalLifecycleComposeApi::class)
    @Composable
    fun PagerContent(index: Int) {
        // The key keeps page 0 and page 1 on separate view models. Without it, both pages would
        // share one model and one content state.
        val model: OfflineActivityListViewModel = viewModel(key = index.toString())
        // The page listens for the global refresh event while it is composed, and stops listening
        // when it leaves composition.
        DisposableEffect(true) { PagerContentDisposableEffect(index, model, this@OfflineActivityListActivity)(this) }

        if (index == 0) {
            // Keyed on the selected city, so this loader is cancelled and restarted each time a
            // different city is picked.
            LaunchedEffect(selectCity.value, block = PagerContentCityListLoader(model, this))
        } else {
            // The constant key runs this loader once while the page stays composed.
            LaunchedEffect(true, block = PagerContentMineListLoader(model))
        }

        // Shows the loading, empty or list content depending on the model's contentState.
        ContentStateLayout(
            Modifier.fillMaxSize(),
            state = model.contentState,
            content = {
                PagerContentBoxContent(model, this@OfflineActivityListActivity)
            },
            loading = { OfflineActivityListLoadingContent() },
            empty = { OfflineActivityListEmptyContent() }
        )
    }

    @Composable
    fun ListItem(item: OfflineActivityListItemB, index: Int) {
        Row(Modifier
            .fillMaxWidth()
            .setClick {
                // A missing id is passed as an empty string instead of skipping the navigation.
                UIHelper.gotoOfflineActivityDetailActivity(this, item.activityId ?: "")
            }
            .background(Color.White, RoundedCornerShape(12.dp))
            .padding(12.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top
        ) {
            Box(Modifier
                .size(87.dp, 116.dp)
                .clip(RoundedCornerShape(4.dp))) {
                AsyncImage(item.bannerJson?.data, null, Modifier.fillMaxSize(), contentScale = ContentScale.Crop)
                //状态标签
                Box(Modifier
                    .height(20.dp)
                    .width(IntrinsicSize.Min)) {
                    // Any dateStatus other than the three known values, null included, falls back
                    // to the ended tag.
                    var (res, txt) = when(item.dateStatus) {
                        "nobegin" -> Pair(R.drawable.ic_offline_activity_tag_nobegin, getLocalStr("offline_activity_list_activity_nobegin"))
                        "signup" -> Pair(R.drawable.ic_offline_activity_tag_signup, getLocalStr("offline_activity_list_activity_signup"))
                        "ongoing" -> Pair(R.drawable.ic_offline_activity_tag_ongoing, getLocalStr("offline_activity_list_activity_ongoing"))
                        else -> Pair(R.drawable.ic_offline_activity_tag_end, getLocalStr("offline_activity_list_activity_end"))
                    }
                    BasicImage(painterResource(res), modifier = Modifier
                        .height(20.dp)
                        .fillMaxWidth())
                    Text(txt,
                        Modifier
                            .align(Alignment.CenterStart)
                            .padding(horizontal = 4.dp), color = Color.White, fontSize = 12.sp)
                }
            }
            Column(Modifier
                .fillMaxWidth()
                .padding(start = 12.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                Text(item.title ?: "", color = TextBlack, fontSize = 16.sp, fontWeight = FontWeight.Bold, overflow = TextOverflow.Ellipsis, maxLines = 1)
                Text(item.activityDescription ?: "", Modifier.padding(top = 4.dp), color = TextGray, fontSize = 12.sp, overflow = TextOverflow.Ellipsis, maxLines = 1)
                Row(Modifier.padding(top = 4.dp),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    BasicImage(painterResource(R.drawable.ic_offline_activity_list_time), modifier = Modifier.size(12.dp))
                    // Times are parsed from the "yyyy-MM-dd HH:mm:ss" form and shown as month/day
                    // with hour and minute, so a time of 14:05:00 shows as "14:05" after the date.
                    val parseFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
                    val showFormat = SimpleDateFormat("MM/dd HH:mm")
                    // Each side is wrapped in runCatching, so a null or malformed time becomes an
                    // empty string. The separator still shows, which gives "MM/dd HH:mm - " when
                    // only the end time fails.
                    Text("${runCatching { showFormat.format(parseFormat.parse(item.gmtStart)) }.getOrDefault("")} - ${runCatching { showFormat.format(parseFormat.parse(item.gmtEnd)) }.getOrDefault("")}",
                        Modifier.padding(start = 4.dp), color = TextLightGray, fontSize = 12.sp)
                }
                Row(Modifier.padding(top = 4.dp),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    BasicImage(painterResource(R.drawable.ic_offline_activity_list_location), modifier = Modifier.size(12.dp))
                    Text(item.location?.city ?: "", Modifier.padding(start = 4.dp), color = TextLightGray, fontSize = 12.sp)
                }
                Box(Modifier
                    .fillMaxWidth()
                    .padding(top = 10.dp)) {
                    // The avatar row and the count are shown only when at least one person has
                    // joined.
                    if (item.joinedCnt > 0) {
                        Row(Modifier.align(Alignment.CenterStart),
                            horizontalArrangement = Arrangement.Start,
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            Box(Modifier,) {
                                // Each avatar is shifted right by 12dp per index but is 22dp wide,
                                // so neighbours overlap by 10dp. For example, the third avatar
                                // starts at 24dp. The white border keeps the overlapping circles
                                // apart.
                                item.members?.forEachIndexed { i, member ->
                                    AvatarView(member.avatar, Modifier
                                        .padding(start = (i * 12).dp)
                                        .size(22.dp)
                                        .clip(CircleShape)
                                        .border(1.dp, Color.White, CircleShape))
                                }
                            }
                            // The joined count is followed directly by a localized suffix, with no
                            // space added.
                            Text("${item.joinedCnt}${getLocalStr("offline_activity_list_activity_sign_in_cnt")}",
                                Modifier.padding(start = 4.dp), color = TextLightGray, fontSize = 12.sp)
                        }
                    }
                    // The sign-up badge is shown only while sign-up is open.
                    if (item.dateStatus == "signup") {
                        Text(
                            if (item.joined) { //	是否参加活动：true-是， false-否
                                getLocalStr("offline_activity_list_activity_is_sign_in")
                            } else {
                                getLocalStr("offline_activity_list_activity_to_sign_in") //未参与报名
                            },
                            Modifier
                                .align(Alignment.CenterEnd)
                                .size(56.dp, 28.dp)
                                .background(if (item.joined) Color.White else ColorPrimary, RoundedCornerShape(50))
                                .border(1.dp, if (item.joined) ColorPrimary else Color.Transparent, RoundedCornerShape(50))
                                .wrapContentHeight(Alignment.CenterVertically),
                            color = if (item.joined) { ColorPrimary } else {
                                Color.White
                            },
                            fontSize = 12.sp,
                            textAlign = TextAlign.Center
                        )
                    }
                }
            }
        }
    }

    @Composable
    private fun CitySelector() {
        if (showCitySelector.value) {
            // The dimmed full-screen scrim closes the overlay when it is tapped outside the panel.
            Box(Modifier
                .fillMaxSize()
                .background(Color.Black.copy(.5f))
                .setClick { showCitySelector.value = false },
                contentAlignment = Alignment.TopStart
            ) {
                Column(Modifier
                    .fillMaxWidth()
                    .background(Color.White)
                    .setClick { }
                    .padding(16.dp),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {
                    Text(getLocalStr("offline_activity_list_activity_choose_city"),
                        color = TextBlack,
                        fontSize = 14.sp,
                        fontWeight = FontWeight.Bold
                    )
                    val list = cityList.value
                    // Lays out the cities in four columns with 8dp gaps, using the list read once
                    // above, so the count and the indexes come from the same list.
                    VerticalGridView(4, list.size, 8.dp, 8.dp, Modifier.padding(top = 16.dp)) { i ->
                        val city = list[i]
                        // Entries are matched by id alone, so the "all" entry with its null id is
                        // highlighted while no city filter is set.
                        val isSelected = selectCity.value.first == city.first
                        Text(city.second,
                            Modifier
                                .weight(1f) // each city takes its share of the grid row
                                .border(1.dp, if (isSelected) ColorPrimary else TextLightGray, RoundedCornerShape(50))
                                .setClick {
                                    // Changing selectCity restarts page 0's loader through its
                                    // LaunchedEffect key and renames the first tab.
                                    selectCity.value = city
                                    showCitySelector.value = false
                                }
                                .padding(vertical = 6.dp),
                            color = if (isSelected) ColorPrimary else TextBlack,
                            fontSize = 12.sp,
                            textAlign = TextAlign.Center,
                            maxLines = 1
                        )
                    }
                }
            }
        }
    }

    @Composable
    fun BoxScope.AddBtn(lazyState: LazyListState) {
        // While the list scrolls, the button slides 70dp down with no delay. The 70dp is more than
        // its 42dp height plus the 20dp bottom padding. When scrolling stops, it waits 500ms and
        // then returns over 500ms.
        val offsetY by animateDpAsState(if (lazyState.isScrollInProgress) {
            70.dp
        } else {
            0.dp
        }, tween(500, if (lazyState.isScrollInProgress) { 0 } else { 500 })
        )
        Row(Modifier
            .align(Alignment.BottomCenter)
            .padding(bottom = 20.dp)
            .offset(0.dp, offsetY)
            .height(42.dp)
            .background(ColorPrimary, RoundedCornerShape(50))
            .setClick {
                // Opens the create screen and uses the activity as the context.
                UIHelper.gotoOfflineActivityCreateActivity(this@OfflineActivityListActivity)
            }
            .padding(horizontal = 16.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            BasicImage(painterResource(R.drawable.ic_challenge_add), modifier = Modifier.size(12.dp))
            Text(getLocalStr("offline_activity_list_activity_create"), Modifier.padding(start = 12.dp), color = Color.White, fontSize = 14.sp)
        }
    }

    @Composable
    private fun TabLayout(pagerState: PagerState) {
        // Holds one window-space bounds entry per tab, filled after layout by TabItem and read by
        // TabIndicator. Each entry starts as null, so the indicator has a fallback before the
        // first layout.
        val tabPosition = remember { mutableStateListOf<Rect?>(null, null) }
        Box(Modifier.fillMaxWidth(),
            contentAlignment = Alignment.TopStart
        ) {
            Row(Modifier
                .fillMaxWidth()
                .background(Color.White),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top
            ) {
                // The first tab shows the selected city's name. Each repeat click toggles the
                // overlay and fetches the city list again, on opening and on closing alike.
                TabItem(selectCity.value.second, 0, pagerState, tabPosition) {
                    showCitySelector.value = !showCitySelector.value
                    mainScope.launch {
                        getCityList()
                    }
                }
                TabItem(getLocalStr("offline_activity_list_activity_mine"), 1, pagerState, tabPosition)
            }
            TabIndicator(pagerState, tabPosition)
        }
    }

    @Composable
    private fun RowScope.TabItem(str: String, index: Int, pagerState: PagerState, tabPosition: SnapshotStateList<Rect?>, onRepeatClick: (() -> Unit)? = null) {
        val coroutineScope = rememberCoroutineScope()
        val isCurrIndex = pagerState.currentPage == index
        Row(
            Modifier
                .weight(1f)
                .padding(horizontal = 12.dp, vertical = 10.dp)
                .onGloballyPositioned {
                    // Grows the list when it is shorter than needed. With size 0 and index 1, the
                    // loop adds two nulls for i = 0 and 1, and slot 1 is then overwritten.
                    tabPosition.size.takeIf { it <= index }?.let {
                        for (i in it..index) tabPosition.add(null) //填补数据
                    }
                    // Bounds are stored in window coordinates, built from the tab's top-left
                    // corner and its pixel size.
                    tabPosition[index] = Rect(offset = it.localToWindow(Offset.Zero), size = Size(it.size.width.toFloat(), it.size.height.toFloat()))
                }
                .setClick {
                    // Tapping the selected tab runs its repeat action. Tapping another tab
                    // animates the pager to that page.
                    if (isCurrIndex) {
                        onRepeatClick?.invoke()
                    } else {
                        coroutineScope.launch {
                            pagerState.animateScrollToPage(index)
                        }
                    }
                },
            horizontalArrangement = Arrangement.Center,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text(str,
                color = if (isCurrIndex) {
                    ColorPrimary
                } else {
                    TextBlack
                },
                fontSize = 14.sp,
                textAlign = TextAlign.Center,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1
            )
            if (onRepeatClick != null) {
                Image(painterResource(if (isCurrIndex) {
                        R.drawable.ic_offline_activity_list_arrow_select
                    } else {
                        R.drawable.ic_offline_activity_list_arrow
                    }),
                    null,
                    Modifier
                        .padding(start = 4.dp)
                        .size(10.dp, 6.dp)
                )
            }
        }
    }

    @Composable
    private fun BoxScope.TabIndicator(pagerState: PagerState, tabPosition: SnapshotStateList<Rect?>) {
        val density = LocalDensity.current
        // This reads the entry for the current page, so after a page change the indicator moves to
        // that tab's stored bounds.
        val rect = tabPosition[pagerState.currentPage]
        // The tab's center minus half of the 18dp bar width centres the bar. For example, a tab
        // from 0px to 200px at density 2 gives 0dp + 100dp/2 - 9dp = 41dp. The x offset inside
        // this Box comes from window coordinates, so the two match only while the Box's left edge
        // is at the window's left edge.
        val offsetX = rect?.let {
            with(density) {
                (rect.left.toDp() + (rect.right - rect.left).toDp() / 2) - 9.dp //当前的x轴+视图的中点x轴位置
            }
        } ?: 0.dp //默认0
        // Moves the bar over 200ms at constant speed when the page or the tab bounds change.
        val animateOffsetX by animateDpAsState(offsetX, tween(200, easing = LinearEasing))
        // The -5dp offset raises the 3dp bar slightly above the bottom of the tab row.
        Spacer(
            Modifier
                .align(Alignment.BottomStart)
                .offset(x = animateOffsetX, y = (-5).dp)
                .size(18.dp, 3.dp)
                .background(ColorPrimary, RoundedCornerShape(50))
        )
    }
}
