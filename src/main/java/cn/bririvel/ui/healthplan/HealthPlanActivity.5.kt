package cn.bririvel.ui.healthplan

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.animateDpAsState
import androidx.compose.animation.core.tween
import androidx.compose.animation.core.LinearEasing
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import cn.bririvel.R
import cn.bririvel.bean.HealthPlanDetailB
import cn.bririvel.theme.ColorPrimary
import cn.bririvel.ui.weight.WebView
import coil.compose.AsyncImage
import com.jh352160.basic.ktx.setClick
import com.jh352160.basic.view.BasicImage
import com.jh352160.basic.base.BaseActivity

class HealthPlanActivity : BaseActivity() {
    private val planDetail = mutableStateOf<HealthPlanDetailB?>(null)

    /**
     * Because it is held as a field, the scroll position outlives recomposition.
     */
    private val lazyState = LazyListState()
    private val tabIndex = mutableStateOf(0)

    @Composable
    private fun HealthPlanDesc() {
        val detailB = planDetail.value
        val plan = detailB?.planIntroduce
        val activitySummary = plan?.activitySummary

        Spacer(modifier = Modifier.height(1.dp))
        // A null summary or any other type shows only the 1dp spacer.
        if (activitySummary?.type == "link") {
            AsyncImage(
                model = activitySummary.fileKey,
                contentDescription = null,
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 16.dp),

                // 内容缩放方式（自适应屏幕宽度）
                contentScale = ContentScale.FillWidth,
            )
        } else if (activitySummary?.type == "html") {
            // A null fileKey is passed as an empty string.
            WebView(activitySummary.fileKey ?: "", modifier = Modifier.fillMaxWidth())
        }
    }

    @Composable
    private fun TabIndicator(scope: BoxScope, tabPositions: SnapshotStateList<Rect?>) {
        val indicatorWidth = 18.dp

        val density = LocalDensity.current
        val index = tabIndex.value
        // tabPositions must already hold an entry for the current tabIndex, or this lookup throws.
        val tabWidth = tabPositions[index]
        // Centres the bar under the tab: left 100px, right 200px at density 2 gives 50dp + 25dp -
        // 9dp = 66dp.
        val indicatorOffset = if (tabWidth != null) {
            //tab的左边 + (tab的宽度 -  指示器的宽度) / 2
            (density.run { tabWidth.left.toDp() })
                .plus(density.run { (tabWidth.right - tabWidth.left).toDp() / 2 }) -
                indicatorWidth / 2
        } else {
            //tab没有获到时就不展示
            0.dp
        }
        // Skipping the call below drops the remembered animation whenever the offset is exactly
        // 0dp, so the next offset jumps in place instead of sliding. A tab whose centre sits at
        // 9dp also hides the bar.
        if (indicatorOffset == 0.dp) return
        val offsetX =
            animateDpAsState(indicatorOffset, animationSpec = tween(200, easing = LinearEasing))
        Spacer(
            modifier = scope
                .align(Alignment.BottomStart)
                .offset(x = offsetX.value, y = -5.dp)
                .size(width = indicatorWidth, height = 3.dp)
                .background(ColorPrimary, RoundedCornerShape(50))
        )
    }

    @Composable
    private fun ColumnScope.TopContent(b: HealthPlanDetailB) {
        //是否滑到顶部
        val isScrollTop by remember {
            // derivedStateOf recomposes only when this boolean flips, not on every scrolled pixel.
            derivedStateOf {
                lazyState.firstVisibleItemIndex == 0 && lazyState.firstVisibleItemScrollOffset == 0
            }
        }

        AnimatedVisibility(isScrollTop) {
            ListTopLayout()
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .statusBarsPadding()
                    .height(44.dp)
            ) {
                BasicImage(
                    painter = painterResource(id = R.drawable.ic_back_white),
                    modifier = Modifier
                        .align(Alignment.CenterStart)
                        .statusBarsPadding()
                        .padding(start = 10.dp)
                        .size(24.dp)
                        .setClick { finish() },
                )
            }
        }
        // This is the exact opposite of the block above, so one of them is always targeted. Both
        // can be on screen while the enter and exit animations overlap.
        AnimatedVisibility(!isScrollTop) {
            topContentBody(b)
        }
    }

}
