/*
 * Shows a screen that loads a list of thank-you cards from the server and pages through them, with
 * one tab per card and a gallery of card images on each page. afterViewAttach starts getData in
 * mainScope, which fills the observable dataList. Layout recomposes when that list changes and
 * shows the tabs and the outer pager only once it has items. The outer pagerState is shared by
 * TabLayout and the outer pager, and getData may scroll it to a card id passed in the launching
 * intent. Each page keeps its own image pager and dot indicator, and its button passes the card
 * and the chosen image index to the write screen.
 */
package cn.bririvel.ui.activity

import android.os.Bundle
import android.view.WindowManager
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.LocalOverscrollConfiguration
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import cn.bririvel.bean.ThankCardListB
import cn.bririvel.network.ApiService
import cn.bririvel.theme.ColorPrimary
import cn.bririvel.ui.weight.PrimaryBtn
import cn.bririvel.ui.weight.TabLayout
import cn.bririvel.ui.weight.ToolCommonHeader
import cn.bririvel.util.UIHelper
import coil.compose.AsyncImage
import com.google.accompanist.pager.ExperimentalPagerApi
import com.google.accompanist.pager.PagerState
import com.google.accompanist.pager.rememberPagerState
import com.google.accompanist.systemuicontroller.rememberSystemUiController
import com.jh352160.basic.base.BaseActivity
import com.jh352160.basic.ktx.getLocalStr
import com.jh352160.basic.ktx.setClick
import com.jh352160.basic.network.RetrofitHelper
import kotlinx.coroutines.launch

class ThankCardActivity : BaseActivity() {

    /**
     * Pairs of title and description strings, resolved when the activity instance is constructed
     * and handed whole to the description screen.
     */
    private val descList = arrayListOf(
        getLocalStr("thank_card_activity_title_1") to getLocalStr("thank_card_activity_desc_1"),
        getLocalStr("thank_card_activity_title_2") to getLocalStr("thank_card_activity_desc_2"),
        getLocalStr("thank_card_activity_title_3") to getLocalStr("thank_card_activity_desc_3"),
    )

    /**
     * A snapshot-state list, so appending to it recomposes Layout; only getData writes to it, and
     * only by appending.
     */
    private val dataList = mutableStateListOf<ThankCardListB>()

    override fun afterViewAttach(savedInstanceState: Bundle?) {
        // The fetch runs in a coroutine, so the first composition sees an empty list and shows
        // only the header.
        mainScope.launch {
            getData()
        }
    }

    @OptIn(ExperimentalPagerApi::class)
    private suspend fun getData() {
        // Waits for the async request; a null result adds nothing, and the screen keeps only its
        // header.
        val result = RetrofitHelper.requestAsync(
            { retrofit -> retrofit.create(ApiService::class.java).getThankCardList() },
            activity = this
        ).await()
        if (result != null) {
            // Null data counts as an empty list. Because addAll appends, a second call would
            // duplicate every card.
            dataList.addAll(result.data ?: arrayListOf())
            // 设置默认卡片
            val cardId = intent.getStringExtra("thankCardId")
            // The optional "thankCardId" extra picks the starting card; a null or empty value
            // keeps page 0.
            if (!cardId.isNullOrEmpty()) {
                // Takes the first card whose id matches; with ids A, B, C and the extra B, the
                // index is 1 and the pager moves to page 1. A missing id gives -1 and nothing
                // scrolls.
                val selectedIndex = dataList.indexOfFirst { it.thankCardId == cardId }
                if (selectedIndex != -1) {
                    // The scroll runs in its own coroutine, so getData returns without waiting for
                    // it.
                    mainScope.launch {
                        pagerState.scrollToPage(selectedIndex)
                    }
                }
            }
        }
    }

    /**
     * Created once per activity instance and shared by TabLayout, the outer pager and getData, so
     * tabs, swipes and the preselected card stay in step.
     */
    @OptIn(ExperimentalPagerApi::class, ExperimentalFoundationApi::class)
    val pagerState = PagerState()
    @OptIn(ExperimentalPagerApi::class, ExperimentalFoundationApi::class)
    @Composable
    override fun Layout() {
        val systemUiController = rememberSystemUiController()
        // Transparent bars with dark icons; this call and the window flag below run again on every
        // recomposition of Layout.
        systemUiController.setSystemBarsColor(
            color = Color.Transparent,
            darkIcons = true // 状态栏图标和文字为暗色
        )
        // 透明状态栏
        window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        Column(
            modifier = Modifier
                .fillMaxSize()
                .background(Color.White)
            ,
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // The subtitle click opens the description screen with descList.
            ToolCommonHeader(
                bgImageUrl = "https://assets.example/%E6%84%9F%E6%81%A9%E5%8D%A1.png",
                title = getLocalStr("thank_card_activity_title") ,
                subTitle =  getLocalStr("thank_card_activity_subtitle") ,
                onSubTitleClick = {
                    UIHelper.gotoToolDescActivity(this@ThankCardActivity, descList)
                }
            )

            // tab栏
            if (dataList.isNotEmpty()) {
                // Null titles become empty strings, so the tab count always equals dataList.size,
                // the outer pager's count.
                val titleList = dataList.map { it.title ?: "" }
                TabLayout(titleList = titleList, pagerState = pagerState)
                // 左右滑动
                CompositionLocalProvider(LocalOverscrollConfiguration provides null) {
                    // The null overscroll configuration provided around it turns off the edge
                    // overscroll effect for this pager.
                    com.google.accompanist.pager.HorizontalPager(
                        count = dataList.size,
                        state = pagerState
                    ) { page ->
                        PagerContent(page)
                    }
                }
            }
        }
    }

    /**
     * Builds one outer page; each page remembers its own image pager state, so every card keeps
     * its own selected image.
     */
    @Composable
    @OptIn(ExperimentalPagerApi::class, ExperimentalFoundationApi::class)
    fun PagerContent(index:Int) {
        // 图片列表的 Pager 状态
        val imgPagerState = rememberPagerState()
        // The index comes from the outer pager, whose count is dataList.size, so it stays in
        // range.
        val card = dataList[index]
        Column(
            modifier = Modifier
                .fillMaxSize(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // 灰色分隔线
            Spacer(modifier = Modifier
                .fillMaxWidth()
                .height(1.dp)
                .background(Color(0xFFF7F7F7)) // 灰色
            )
            // Modifier order matters: the first padding is an outer margin, while the rounded
            // background and click area also cover the inner padding that follows.
            Text(
                text = getLocalStr("thank_card_activity_record") ,
                modifier = Modifier
                    .align(Alignment.End)
                    .padding(top = 16.dp, end = 16.dp) // 设置右上角边距
                    .background(color = Color.Black.copy(alpha = 0.5f), shape = RoundedCornerShape(50)) // 黑色半透明背景
                    .setClick {
                        UIHelper.gotoThankCardRecordActivity(this@ThankCardActivity)
                    }
                    .padding(horizontal = 16.dp, vertical = 9.dp),
                color = Color.White,
                fontSize = 14.sp
            )
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .weight(1f),
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                // One page per entry in material; a null material gives zero pages and, in turn,
                // zero indicator dots.
                com.google.accompanist.pager.HorizontalPager(
                    count = card.material?.size ?: 0,
                    state = imgPagerState,
                    modifier = Modifier.fillMaxWidth(),
                    contentPadding = PaddingValues(horizontal = 65.dp)
                ) {
                    // Entries are looked up by the page index turned into a string, so page 0
                    // reads key "0".
                    val url = card.material?.get(it.toString())
                    // The height follows the width through the aspect ratio; a 230dp wide image is
                    // about 326dp tall.
                    AsyncImage(
                        model = url,
                        contentDescription = null,
                        modifier = Modifier
                            .fillMaxWidth() // ✅ 条幅宽度填充
                            .padding(horizontal = 10.dp) // 两侧留边
                            .aspectRatio(0.7057143f) // ✅ 控制宽高比
                            .clip(RoundedCornerShape(12.dp)),
                        contentScale = ContentScale.Crop
                    )
                }
                // Reads the same imgPagerState, so the dots follow the image the user has swiped
                // to.
                PagerIndicator(pagerState = imgPagerState)
            }
            // Sends the current card and the index of the image shown at the moment of the click.
            PrimaryBtn(
                modifier = Modifier.padding(16.dp).fillMaxWidth(),
                text = getLocalStr("thank_card_activity_next") ,
                fontSize = 14.sp,
                onClick = {
                    UIHelper.gotoThankCardWriteActivity(
                        this@ThankCardActivity,
                        card,
                        imgPagerState.currentPage
                    )
                }
            )
        }
    }

    @OptIn(ExperimentalPagerApi::class)
    @Composable
    fun ColumnScope.PagerIndicator(pagerState: PagerState) {
        Row(
            modifier = Modifier
                .padding(top = 16.dp),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.Top
        ) {
            val totalSize = pagerState.pageCount
            // 每页一个圆点，当前页高亮
            repeat(totalSize){
                val isCurrent = it == pagerState.currentPage
                Spacer(
                    modifier = Modifier
                        .size(8.dp)
                        .background(
                            color = if (isCurrent) ColorPrimary else Color(0xFFE5E5E5),
                            shape = CircleShape
                        )
                )
            }
        }
    }
}
