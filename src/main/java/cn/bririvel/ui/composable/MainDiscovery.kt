/*
 * Builds the discovery screen: a pull-to-refresh container loads discovery entries and health
 * plans through MainDiscoveryViewModel, and the section composables decide what to draw from that
 * model's state. TopSearch, HealthService and ToolList each scan model.modelList and emit nothing
 * when their matching entries are absent, so the server's entry list controls which sections
 * appear. Data loads once when the screen enters composition and again on every pull-to-refresh,
 * always with the discovery model fetched before the health plans. Clicks route through UIHelper
 * to other activities or to a web view.
 */
package cn.bririvel.ui.composable

import android.net.Uri
import androidx.annotation.DrawableRes
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.LocalOverscrollConfiguration
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel

import cn.bririvel.R
import cn.bririvel.bean.DiscoveryModelB
import cn.bririvel.bean.HealthPlanListB
import cn.bririvel.theme.ColorPrimary
import cn.bririvel.theme.TextBlack
import cn.bririvel.theme.TextGray
import cn.bririvel.theme.TextLightGray
import cn.bririvel.ui.viewmodel.MainDiscoveryViewModel
import cn.bririvel.ui.weight.DivideLine
import cn.bririvel.util.UIHelper

import coil.compose.AsyncImage

import com.jh352160.basic.ktx.getLocalStr
import com.jh352160.basic.ktx.setClick
import com.jh352160.basic.view.BasicImage
import com.jh352160.basic.view.BasicInput
import com.jh352160.basic.view.refreshlayout.CustomSwipeRefresh

import kotlinx.coroutines.launch

@Composable
@OptIn(ExperimentalFoundationApi::class)
fun MainDiscovery() {
    // The view model is scoped to the current ViewModelStoreOwner, so the initial load and the
    // refresh below act on the same instance whose state the sections read.
    val model = viewModel<MainDiscoveryViewModel>()
    Effect(model)
    val scope = rememberCoroutineScope()
    // Providing null for the overscroll configuration turns off the platform overscroll effect for
    // everything inside, leaving the swipe-refresh as the only pull feedback; this API needs the
    // ExperimentalFoundationApi opt-in above.
    CompositionLocalProvider(LocalOverscrollConfiguration provides null) {
        // statusBarsPadding keeps the refresh container below the status bar.
        CustomSwipeRefresh(
            modifier = Modifier
                .fillMaxWidth()
                .statusBarsPadding(),
            onRefresh = {
                scope.launch {
                    // Both loads run in one coroutine in this order, so the health plan request is
                    // not started until getMainDiscoveryModel returns.
                    model.getMainDiscoveryModel()
                    model.getHealthPlanList()
                }
            },
            content = remember(model) { MainDiscoveryListContent(model) },
        )
    }
}

/**
 * Performs the initial load; it is split out so the load runs once per entry into composition
 * rather than on every recomposition.
 */
@Composable
private fun Effect(model: MainDiscoveryViewModel) {
    // A constant key means the effect is not restarted by recomposition, only when MainDiscovery
    // leaves and re-enters composition.
    LaunchedEffect(key1 = true) {
        model.getMainDiscoveryModel()
        model.getHealthPlanList()
    }
}

/**
 * Draws a rounded, outlined search field; nothing is emitted unless some entry in modelList has
 * serviceId "13".
 */
@Composable
fun TopSearch(viewModel: MainDiscoveryViewModel) {
    // The scan runs again on every recomposition that reads modelList, so the bar appears as soon
    // as the loaded list contains that entry.
    if (!viewModel.modelList.any { it.serviceId == "13" }) {
        return
    }
    val context = LocalContext.current
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(start = 16.dp, top = 12.dp, end = 16.dp)
            .border(width = 1.dp, Color(0xFF333333), RoundedCornerShape(50))
            .padding(horizontal = 12.dp, vertical = 13.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        BasicImage(
            painter = painterResource(id = R.drawable.ic_main_discover_search),
            modifier = Modifier.size(16.dp),
        )
        // The field edits viewModel.searchInput directly, and the search IME action reads its
        // current value, percent-encodes it with Uri.encode so spaces or ampersands cannot break
        // the query string, and opens it in a web view; an empty input still navigates with an
        // empty query.
        BasicInput(
            hint = getLocalStr("main_discovery_search_hint"),
            str = viewModel.searchInput,
            hintColor = TextLightGray,
            textStyle = TextStyle(
                fontSize = 14.sp,
                fontWeight = FontWeight.Bold,
            ),
            keyboardOptions = KeyboardOptions(
                imeAction = ImeAction.Search
            ),
            singleLine = true,
            modifier = Modifier
                .padding(start = 4.dp)
                .fillMaxWidth(),
            keyboardActions = KeyboardActions(onSearch = {
                UIHelper.gotoWebViewActivity(
                    context,
                    "https://portal.example/search?q=${Uri.encode(viewModel.searchInput.value)}",
                    getLocalStr("main_discovery_search_web_title")
                )
            }),
        )
    }
}

/**
 * Shows up to two service tiles driven by entries with serviceId "15" and "16"; with neither
 * present nothing is drawn.
 */
@Composable
internal fun HealthService(model: MainDiscoveryViewModel) {
    val hasHealthConsultation = model.modelList.any { it.serviceId == "15" }
    val hasHealthColumn = model.modelList.any { it.serviceId == "16" }
    // Only this early return covers the case where both flags are false, so the final else branch
    // below can only be reached when only the consultation entry exists.
    if (!hasHealthConsultation && !hasHealthColumn) {
        return
    }
    val context = LocalContext.current
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(start = 16.dp, top = 16.dp, end = 16.dp),
        horizontalArrangement = Arrangement.spacedBy(11.dp),
        verticalAlignment = Alignment.Top
    ) {
        // With both entries, each tile takes half the row through weight(1f) and uses the narrower
        // ratio; for example a 160dp wide tile at 1.7849462 is about 89.6dp tall.
        if (hasHealthColumn && hasHealthConsultation) {
            HealthServiceItem(
                R.drawable.ic_discover_health_consultation_2,
                getLocalStr("main_discovery_health_consultation"),
                getLocalStr("main_discovery_health_consultation_desc"),
                1.7849462f,
            ) {
                UIHelper.gotoHealthConsultationActivity(context)
            }
            HealthServiceItem(
                R.drawable.ic_discover_health_column_2,
                getLocalStr("main_discovery_health_column"),
                getLocalStr("main_discovery_health_column_desc"),
                1.7849462f,
            ) {
                UIHelper.gotoHealthColumnListActivity(context)
            }
        } else if (hasHealthColumn) {
            // A single tile fills the whole row, so it gets a wider ratio and its own artwork; a
            // 343dp wide tile at 3.0625 is 112dp tall.
            HealthServiceItem(
                R.drawable.ic_discover_health_column_1,
                getLocalStr("main_discovery_health_column"),
                getLocalStr("main_discovery_health_column_desc"),
                3.0625f,
            ) {
                UIHelper.gotoHealthColumnListActivity(context)
            }
        } else {
            HealthServiceItem(
                R.drawable.ic_discover_health_consultation_1,
                getLocalStr("main_discovery_health_consultation"),
                getLocalStr("main_discovery_health_consultation_desc"),
                3.0625f,
            ) {
                UIHelper.gotoHealthConsultationActivity(context)
            }
        }
    }
}

/**
 * Declared on RowScope so it can call weight(1f) and share the row width equally with a sibling
 * tile.
 */
@Composable
private fun RowScope.HealthServiceItem(
    @DrawableRes img: Int,
    title: String,
    desc: String,
    aspectRatio: Float,
    onClick: () -> Unit,
) {
    // The border is drawn before clip, and the clip then applies to the click target and the
    // children, so the image and press feedback stay inside the 12dp rounded corners.
    Box(
        modifier = Modifier
            .weight(1f)
            .aspectRatio(aspectRatio)
            .border(width = 1.dp, Color(0xFFF3F3F3), RoundedCornerShape(12.dp))
            .clip(RoundedCornerShape(12.dp))
            .setClick { onClick() }
    ) {
        // The image is the first Box child, so the text column added after it is drawn on top of
        // it as an overlay.
        BasicImage(
            painter = painterResource(id = img),
            modifier = Modifier.fillMaxSize(),
        )
        Column(modifier = Modifier
            .fillMaxSize()
            .padding(12.dp)
        ) {
            Text(
                text = title,
                color = TextBlack,
                fontSize = 14.sp,
                fontWeight = FontWeight.Bold,
            )
            Text(
                modifier = Modifier.padding(top = 4.dp),
                text = desc,
                color = TextBlack,
                fontSize = 12.sp,
            )
        }
    }
}

/**
 * Lays out every "tool" entry in one horizontally scrolling row and adds a small scroll indicator
 * only when the row is wider than the screen.
 */
@Composable
internal fun ToolList(model: MainDiscoveryViewModel) {
    val list = model.modelList.filter { it.type == "tool" }
    if (list.isEmpty()) {
        return
    }
    val scrollState = rememberScrollState()
    // Filled by the first onGloballyPositioned, which sits before horizontalScroll and so reports
    // the visible width; the second one, after horizontalScroll, reports the full content width,
    // and their difference is the scroll range.
    var screenWidth = 0
    // Width of the row content beyond the visible area
    val scrollTotalWidth = remember { mutableStateOf(1) }
    // Padding comes after horizontalScroll, so the 16dp side insets scroll with the content and
    // are counted in the measured content width.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(top = 24.dp)
            .onGloballyPositioned { screenWidth = it.size.width }
            .horizontalScroll(scrollState)
            .onGloballyPositioned { scrollTotalWidth.value = it.size.width - screenWidth }
            .padding(horizontal = 16.dp),
        horizontalArrangement = Arrangement.spacedBy(26.dp),
        verticalAlignment = Alignment.Top
    ) {
        list.forEach {
            ToolItem(it)
        }
    }
    // The state starts at 1 so the indicator is composed before the first layout; once measured,
    // content that fits gives zero or less and the indicator is removed.
    if (scrollTotalWidth.value > 0) {
        ToolScrollIndicator(scrollState, scrollTotalWidth)
    }
}

/**
 * Draws a 32dp track with a 16dp thumb whose offset follows the row's scroll position.
 */
@Composable
private fun ToolScrollIndicator(scrollState: ScrollState, scrollTotalWidth: MutableState<Int>) {
    // Maps the scroll position onto the 16.dp of free track in the 32.dp indicator
    val offset = remember {
        // derivedStateOf reads both scroll value and range, so only the offset recomputes as they
        // change; with a range of 400px and 200px scrolled the thumb sits at 200 / 400 * 16 = 8dp,
        // and at the end it reaches 16dp, filling the track's right half.
        derivedStateOf {
            (scrollState.value.toFloat() / scrollTotalWidth.value * 16).dp
        }
    }
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .padding(top = 20.dp)
    ) {
        Box(
            modifier = Modifier
                .align(Alignment.Center)
                .size(width = 32.dp, height = 4.dp)
                .background(Color(0xFFF7F7F7), RoundedCornerShape(50))
        ) {
            // Offsetting the Spacer moves only its drawing position inside the fixed track without
            // changing the track's size.
            Spacer(
                modifier = Modifier
                    .offset(offset.value, 0.dp)
                    .size(width = 16.dp, height = 4.dp)
                    .background(ColorPrimary, RoundedCornerShape(50))
            )
        }
    }
}

/**
 * One tool icon with its label; a click opens the screen matching its serviceId.
 */
@Composable
private fun ToolItem(item: DiscoveryModelB.OpenServiceListB) {
    val context = LocalContext.current
    Column(
        modifier = Modifier.setClick {
            // Known ids map to native activities, "18" opens a fixed web page titled with the
            // service name, and any other id falls back to the entry's own endpoint.
            when (item.serviceId) {
                "6" -> UIHelper.gotoBreathTradingActivity(context)
                "7" -> UIHelper.gotoWhiteNoiseListActivity(context)
                "8" -> UIHelper.gotoDailyMeditationActivity(context)
                "9" -> UIHelper.gotoDiseaseBookActivity(context)
                "10" -> UIHelper.gotoHealthEvaluationActivity(context)
                "18" -> UIHelper.gotoWebViewActivity(context, "https://portal.example/morning-post", item.serviceName ?: "")
                else -> {
                    // A null endpoint or name is passed on as an empty string rather than skipped.
                    UIHelper.gotoWebViewActivity(context, item.endpoint ?: "", item.serviceName ?: "")
                }
            }
        },
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        AsyncImage(
            modifier = Modifier
                .size(28.dp),
            model = item.icon,
            contentDescription = null
        )
        Text(
            text = item.serviceName ?: "",
            modifier = Modifier
                .padding(top = 8.dp),
            color = TextBlack,
            fontSize = 12.sp,
            fontWeight = FontWeight.Bold,
        )
    }
}

/**
 * Emits a title, a scrolling row of plan cards and a divider as sibling nodes with no wrapping
 * layout, so the caller decides how they stack.
 */
@Composable
internal fun HealthPlanItem(item: HealthPlanListB) {
    val context = LocalContext.current
    // A null tagName shows an empty title, but the row and divider are still drawn.
    Text(
        modifier = Modifier.padding(start = 16.dp, top = 20.dp),
        text = item.tagName ?: "",
        color = TextBlack,
        fontSize = 18.sp,
        fontWeight = FontWeight.Bold,
    )
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(top = 14.dp)
            .horizontalScroll(rememberScrollState())
            .padding(horizontal = 16.dp),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.Top
    ) {
        // If plans is null the row stays empty; each card is 162dp wide and its click opens the
        // plan by activityId, or by an empty id when it is null.
        item.plans?.forEach {
            Column(
                modifier = Modifier
                    .width(162.dp)
                    .setClick {
                        UIHelper.gotoHealthPlanActivity(context, it.activityId ?: "")
                    },
                horizontalAlignment = Alignment.Start,
            ) {
                Box(
                    modifier = Modifier
                        .size(width = 162.dp, height = 100.dp)
                        .clip(RoundedCornerShape(12.dp))
                ) {
                    // Crop with CenterStart fills the 162 by 100dp frame and keeps the left edge
                    // of wider images visible.
                    AsyncImage(
                        modifier = Modifier.fillMaxSize(),
                        model = it.bannerJson?.data ?: "",
                        contentDescription = null,
                        contentScale = ContentScale.Crop,
                        alignment = Alignment.CenterStart
                    )
                    // The gradient badge appears only when dateStatus is exactly "ongoing"; the
                    // topEnd corner rounding matches its place at the bottom-left of the banner.
                    if (it.dateStatus == "ongoing") {
                        Text(
                            modifier = Modifier
                                .align(Alignment.BottomStart)
                                .background(
                                    brush = Brush.horizontalGradient(
                                        arrayListOf(
                                            Color(0xFFFFBB00),
                                            Color(0xFFFFD667)
                                        )
                                    ),
                                    shape = RoundedCornerShape(topEnd = 12.dp)
                                )
                                .padding(horizontal = 5.dp, vertical = 4.dp),
                            text = "进行中",
                            color = Color.White,
                            fontSize = 12.sp,
                        )
                    }
                }
                Text(
                    modifier = Modifier.padding(top = 8.dp),
                    text = it.title ?: "",
                    color = TextBlack,
                    fontSize = 14.sp,
                    fontWeight = FontWeight.Bold,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1
                )
                Text(
                    modifier = Modifier.padding(top = 4.dp),
                    text = it.subTitle ?: "",
                    color = TextGray,
                    fontSize = 12.sp,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1
                )
                // The count is placed before the localized label with a single space between them.
                Text(
                    modifier = Modifier.padding(top = 8.dp),
                    text = "${it.cnt} ${getLocalStr("main_discovery_sign_in_cnt")}",
                    color = TextLightGray,
                    fontSize = 10.sp,
                )
            }
        }
    }
    // Closes each plan group with a light divider placed 20dp below its cards.
    DivideLine(
        color = Color(0xFFF7F7F7),
        modifier = Modifier.padding(top = 20.dp)
    )
}
