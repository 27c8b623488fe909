/*
 * Shows a two-page screen of thank-card records, one page for sent cards and one for received
 * cards, switched by tabs or by swiping. The tab bar and the pager share one pager state, so each
 * follows the other. Each page gets its own view model, loads its first batch of records once, and
 * groups them by year and month of creation. The list then shows one header per group above a
 * horizontal strip of card images with their day labels.
 */
package cn.bririvel.ui.activity

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.LocalOverscrollConfiguration
import androidx.compose.foundation.background
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import coil.compose.AsyncImage
import cn.bririvel.bean.ThankCardRecordB
import cn.bririvel.theme.TextBlack
import cn.bririvel.theme.TextGray
import cn.bririvel.ui.viewmodel.ThankCardRecordViewModel
import cn.bririvel.ui.weight.TabLayout
import cn.bririvel.ui.weight.TitleBar
import cn.bririvel.util.UIHelper
import com.google.accompanist.pager.ExperimentalPagerApi
import com.google.accompanist.pager.HorizontalPager
import com.google.accompanist.pager.rememberPagerState
import com.google.accompanist.systemuicontroller.rememberSystemUiController
import com.jh352160.basic.base.BaseActivity
import com.jh352160.basic.ktx.getLocalStr
import com.jh352160.basic.ktx.setClick
import com.jh352160.basic.view.ContentStateLayout
import com.jh352160.basic.view.refreshlayout.CustomSwipeRefresh

class ThankCardRecordActivity : BaseActivity() {

    /**
     * The tab titles are read once when the activity is built. Index 0 is the send tab and index 1
     * is the receive tab, which is the order `PagerContent` relies on.
     */
    private val tabList = arrayListOf(getLocalStr("thank_card_record_activity_send"), getLocalStr("thank_card_record_activity_recive"))

    @Composable
    @OptIn(ExperimentalFoundationApi::class, ExperimentalPagerApi::class)
    override fun Layout() {
        // This runs on every recomposition of the layout and keeps the bars white with dark icons.
        rememberSystemUiController().setSystemBarsColor(color = Color.White, darkIcons = true)
        val pagerState = rememberPagerState()
        Column(
            modifier = Modifier
                .fillMaxSize()
                .background(Color(0xFFF7F7F7)),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            TitleBar(title = getLocalStr("thank_card_record_activity_title"))
            Box(
                Modifier.fillMaxWidth().background(Color.White),
                contentAlignment = Alignment.TopStart
            ) {
                TabLayout(
                    tabList, pagerState,
                    modifier = Modifier.align(Alignment.Center),
                )
            }
            // Supplying null turns off the overscroll effect for the pager's pages.
            CompositionLocalProvider(LocalOverscrollConfiguration provides null) {
                HorizontalPager(count = tabList.size, state = pagerState) { index ->
                    PagerContent(index)
                }
            }
        }
    }

    @Composable
    private fun PagerContent(index: Int) {
        // The key is the page index, so pages "0" and "1" each get a separate view model that
        // keeps its list while its page is off screen.
        with(viewModel<ThankCardRecordViewModel>(key = "$index")) {
            // This is set before the first request runs, so page 1 asks for received records and
            // page 0 asks for sent ones.
            isReceive = index == 1
            LaunchedEffect(true) {
                // `LaunchedEffect` runs again whenever the page comes back into composition, and
                // `isInit` stops a second first-page load.
                if (!isInit) {
                    pageListHelper.request(true) {
                        isInit = true
                        // Group the records by year/month of their creation date
                        val array = arrayListOf<Pair<String, ArrayList<ThankCardRecordB>>>()
                        it?.forEach { bean ->
                            val temp = bean.gmtCreate?.split(" ")?.get(0)?.split("-")?.run {
                                "${get(0)}/${get(1).toInt()}"
                            } ?: ""
                            // The search is linear, so groups keep the order in which their first
                            // record appears, and records keep their order within each group.
                            val it = array.firstOrNull { it.first == temp }
                            if (it != null) it.second.add(bean) else {
                                array.add(temp!! to arrayListOf(bean))
                            }
                        }
                        dataList.addAll(array)
                    }
                }
            }
            ContentStateLayout(Modifier.fillMaxSize(), contentState, {
                CustomSwipeRefresh(pageListHelper, modifier = Modifier.fillMaxSize()){
                    item{}
                    // Each list entry is one month group, drawn by `ListItem`.
                    items(dataList.size) {
                        ListItem(dataList[it],it)
                    }
                }
            })
        }
    }

    @Composable
    private fun ListItem(pair: Pair<String, ArrayList<ThankCardRecordB>>,index:Int) {
        Text(text = pair.first, modifier = Modifier.padding(start = 16.dp, top = 18.dp), color = TextBlack, fontSize = 16.sp)
        // Every group scrolls on its own, because each row remembers its own scroll state.
        Row(
            Modifier.fillMaxWidth().horizontalScroll(rememberScrollState()).padding(start = 16.dp, top = 16.dp, end = 16.dp, bottom = 24.dp),
            horizontalArrangement = Arrangement.spacedBy(16.dp), verticalAlignment = Alignment.Top
        ) {
            pair.second.forEach {
                Column(modifier = Modifier, verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.CenterHorizontally) {
                    AsyncImage(
                        model = it.material,
                        modifier = Modifier.size(110.dp, 180.dp).clip(RoundedCornerShape(6.dp)).setClick {
                            // Tapping a card opens the preview with only that card's image, or
                            // with the empty string if it has no image.
                            UIHelper.gotoImagePreviewActivity(this@ThankCardRecordActivity, arrayListOf(it.material ?: ""))
                        },
                        contentDescription = null,
                        contentScale = ContentScale.FillBounds
                    )
                    // The label is the month and day without leading zeros, so "05" and "08" give
                    // 5月8日. A missing `gmtCreate` gives an empty label.
                    Text(text = it.gmtCreate?.split(" ")?.get(0)?.split("-")?.run {
                        "${get(1).toInt()}月${get(2).toInt()}日"
                    } ?: "", modifier = Modifier.padding(top = 8.dp), color = TextGray, fontSize = 12.sp)
                }
            }
        }
    }

}
