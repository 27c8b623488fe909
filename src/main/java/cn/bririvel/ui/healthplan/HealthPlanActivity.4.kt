package cn.bririvel.ui.healthplan

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import cn.bririvel.theme.ColorPrimary
import cn.bririvel.theme.TextBlack
import com.jh352160.basic.base.BaseActivity
import com.jh352160.basic.ktx.setClick

class HealthPlanActivity : BaseActivity() {
    private val tabList = arrayListOf<String>()
    internal val lazyState = LazyListState()
    internal val tabIndex = mutableStateOf(0)

    @Composable
    private fun TabLayout() {
        // One slot per tab, filled in once each tab has been laid out
        val list = remember {
            // Sized from tabList only on first composition, because remember has no key, so
            // tabList must be filled before this first runs.
            mutableStateListOf<Rect?>().apply {
                tabList.forEach { _ -> add(null) }
            }
        }
        // derivedStateOf changes only when the first visible index changes, not on every scroll
        // pixel, so the effect below is not re-run while scrolling within one item.
        val lazyCIndex by remember {
            derivedStateOf { lazyState.firstVisibleItemIndex }
        }
        // A new index cancels the running effect and starts another with that index.
        LaunchedEffect(key1 = lazyCIndex) {
            lazyState.tabLayoutEffect(this@HealthPlanActivity, lazyCIndex)
        }
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .background(Color.White)
        ) {
            Box(modifier = Modifier.align(Alignment.Center)) {
                //tab items
                Row(
                    modifier = Modifier
                        .align(Alignment.TopCenter)
                        .background(Color.White),
                    verticalAlignment = Alignment.Top,
                    horizontalArrangement = Arrangement.spacedBy(39.dp)
                ) {
                    tabList.forEachIndexed { index, s ->
                        TabItem(
                            s = s,
                            i = index,
                            list = list
                        )
                    }
                }
                //indicator
                TabIndicator(scope = this, list = list)
            }
        }
    }

    @Composable
    private fun TabItem(
        s: String,
        i: Int,
        list: SnapshotStateList<Rect?>,
    ) {
        // Tied to this composition, so work launched from a click is cancelled when the item
        // leaves it.
        val scope = rememberCoroutineScope()
        // Recomposes when tabIndex changes, since its value is read here.
        Text(
            text = s, modifier = Modifier
                .padding(horizontal = 12.dp, vertical = 10.dp)
                .onGloballyPositioned(
                    remember(list, i) {
                        // Remembered per list and index so the same callback instance is reused
                        // across recompositions.
                        tabItemPosition(list, i)
                    }
                )
                .setClick(tabItemClick(scope, this, i)),
            color = if (tabIndex.value == i) ColorPrimary else TextBlack,
            fontSize = 14.sp,
            textAlign = TextAlign.Center
        )
    }

}
