/*
 * Draws a row of text tabs tied to a PagerState, with a small animated bar under the selected tab.
 * Each tab writes its laid-out bounds into a shared snapshot list. The indicator reads the current
 * page's bounds from that list to place itself, and the outer composable reads the same list to
 * scroll the row when the page changes. Clicking a tab animates the pager, which changes
 * currentPage and so moves both the scroll position and the indicator.
 */
package cn.bririvel.ui.weight

import androidx.compose.animation.core.animateDpAsState
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.layout.boundsInParent
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import cn.bririvel.theme.ColorPrimary
import cn.bririvel.theme.TextBlack
import com.google.accompanist.pager.PagerState
import com.jh352160.basic.ktx.setClick
import kotlinx.coroutines.launch

@Composable
fun TabLayout(
    titleList: List<String>,
    pagerState: PagerState,
    isFill: Boolean = false,
    modifier: Modifier = Modifier.fillMaxWidth()
) {
    // Holds one slot per title, null until that tab has been laid out; it is remembered with no
    // key, so its size is fixed at the title count of the first composition.
    val tabPosition = remember {
        mutableStateListOf<Rect?>().apply {
            titleList.forEach { _ -> add(null) }
        }
    }
    val scrollState = rememberScrollState()
    val coroutineScope = rememberCoroutineScope()
    // Converts the screen width to pixels so it shares units with the stored Rects.
    val screenWidth = with(LocalDensity.current) {
        LocalConfiguration.current.screenWidthDp.dp.toPx()
    }
    // Runs again each time the selected page changes. For example, a tab whose left edge is at
    // 900px on a 1080px screen gives a scroll target of 900 - 540 = 360. A tab not yet measured
    // counts as 0.
    LaunchedEffect(key1 = pagerState.currentPage) {
        coroutineScope.launch {
            // Scroll so the selected tab's left edge ends up half a screen width from the start
            scrollState.animateScrollTo(
                ((tabPosition[pagerState.currentPage]?.left ?: 0f) - screenWidth / 2).toInt()
            )
        }
    }
    // In fill mode no horizontal scroll is attached, so the effect above moves nothing and the
    // tabs share the width by weight.
    Box(
        modifier = modifier
            .then(if (isFill) Modifier else Modifier.horizontalScroll(scrollState))
    ) {
        Row(modifier = Modifier.fillMaxWidth().background(color = Color.White)) {
            titleList.forEachIndexed { index, title ->
                this@Row.TabItem(title, index, pagerState, tabPosition, isFill)
            }
        }
        // Placed after the Row so it draws over the tabs in the same Box; the Row starts at the
        // Box's origin, so the stored Rects serve as Box coordinates.
        this@Box.TabIndicator(pagerState, tabPosition)
    }
}

@Composable
private fun RowScope.TabItem(
    str: String,
    index: Int,
    pagerState: PagerState,
    tabPosition: SnapshotStateList<Rect?>,
    isFill: Boolean,
) {
    val coroutineScope = rememberCoroutineScope()
    val isSelected = pagerState.currentPage == index
    val fontSize = if (isSelected) 14.sp else 13.sp
    val textColor = if (isSelected) ColorPrimary else TextBlack
    val textAlign = TextAlign.Center
    val modifier = (if (isFill) Modifier.weight(1f) else Modifier)
        .padding(horizontal = 12.dp, vertical = 10.dp)
    // Keyed on the list and index so the same callback instance is reused across recompositions.
    val onGloballyPositioned = remember(tabPosition, index) {
        { coordinates: LayoutCoordinates ->
            tabPosition[index] = coordinates.boundsInParent()
        }
    }
    Text(text = str,
        modifier = modifier
            .onGloballyPositioned(onGloballyPositioned)
            .setClick {
                // Launched in a coroutine because the page animation suspends; the resulting page
                // change drives the scroll effect and the indicator.
                coroutineScope.launch {
                    pagerState.animateScrollToPage(index)
                }
            },
        color = textColor,
        fontSize = fontSize,
        textAlign = textAlign
    )
}

@Composable
private fun BoxScope.TabIndicator(
    pagerState: PagerState,
    tabPosition: SnapshotStateList<Rect?>
) {
    val density = LocalDensity.current
    // Stays null until this tab has reported its bounds.
    val currentRect = tabPosition[pagerState.currentPage]
    val offsetX = if (currentRect != null) {
        // Centres the 18dp bar under the tab by taking the left edge plus half the width, minus
        // 9dp. For example, a tab from 100dp to 160dp gives 100 + 30 - 9 = 121dp.
        with(density) { (currentRect.left.toDp() + (currentRect.right - currentRect.left).toDp() / 2 - 9.dp) }
    } else {
        0.dp
    }
    // Skips drawing before the animation state exists, so the first shown frame starts at the
    // target instead of sliding in from zero.
    if (offsetX == 0.dp) return
    val indicatorOffset = animateDpAsState(
        targetValue = offsetX,
        animationSpec = tween(200, easing = LinearEasing)
    )
    // Aligned to the Box's bottom start and raised 5dp, so the x offset is measured from the Box's
    // left edge.
    Spacer(
        modifier = Modifier
            .align(Alignment.BottomStart)
            .offset(indicatorOffset.value, y = -5.dp)
            .size(width = 18.dp, height = 3.dp)
            .background(color = ColorPrimary, RoundedCornerShape(50))
    )

}
