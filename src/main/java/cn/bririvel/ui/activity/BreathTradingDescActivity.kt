/*
 * Shows an Activity with a title bar, a row of tabs and a horizontally swiped pager, with one page
 * per group of breathing-exercise descriptions. beforeViewAttach fills descList with five
 * BreathTradingDescB groups built from localized strings. Layout then reads that same list twice:
 * once for the tab titles and once for the page count, so tabs and pages share one order. One
 * pagerState object is handed to both TabLayout and HorizontalPager. Each page, drawn by
 * PagerContent, lists sections whose body is either a paragraph of text or a row of captioned
 * icons loaded from image addresses.
 */
package cn.bririvel.ui.activity

import android.os.Bundle
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.LocalOverscrollConfiguration
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import cn.bririvel.bean.BreathTradingDescB
import cn.bririvel.theme.TextBlack
import cn.bririvel.theme.TextGray
import cn.bririvel.ui.weight.TabLayout
import cn.bririvel.ui.weight.TitleBar
import coil.compose.AsyncImage
import com.google.accompanist.pager.HorizontalPager
import com.google.accompanist.pager.PagerState
import com.google.accompanist.systemuicontroller.rememberSystemUiController
import com.jh352160.basic.base.BaseActivity
import com.jh352160.basic.ktx.getLocalStr

class BreathTradingDescActivity : BaseActivity() {

    /**
     * Holds the groups in tab order. It is a plain ArrayList rather than Compose state, so entries
     * added after the first composition do not trigger recomposition by themselves. The tab titles
     * and pager count reflect whatever the list holds when Layout runs.
     */
    private val descList = ArrayList<BreathTradingDescB>()
    /**
     * Created once per Activity instance as a field rather than through remember. The tab row and
     * the pager both receive this one object, so they read and change the same current page index.
     */
    private val pagerState = PagerState()

    /**
     * Builds the five groups in the order their tabs appear. Each group's contentList holds
     * (section title, body) pairs, where the body is either a String or an ArrayList of (caption,
     * image address) pairs. In the first group all three bodies are text. In the other four groups
     * the fourth section is a list of four icons and the rest are text.
     */
    override fun beforeViewAttach(savedInstanceState: Bundle?) {
        // addAll appends rather than replaces. Running this method a second time on the same
        // instance would leave ten entries, with every tab title and page repeated.
        descList.addAll(
            arrayListOf(
                BreathTradingDescB(
                    getLocalStr("breath_trading_desc_breath_title"), arrayListOf(
                        getLocalStr("breath_trading_desc_breath_title_1") to getLocalStr("breath_trading_desc_breath_desc_1"),
                        getLocalStr("breath_trading_desc_breath_title_2") to getLocalStr("breath_trading_desc_breath_desc_2"),
                        getLocalStr("breath_trading_desc_breath_title_3") to getLocalStr("breath_trading_desc_breath_desc_3"),
                    )
                ),
                BreathTradingDescB(
                    getLocalStr("breath_trading_desc_peace_breath_title"), arrayListOf(
                        getLocalStr("breath_trading_desc_peace_breath_title_1") to getLocalStr("breath_trading_desc_peace_breath_desc_1"),
                        getLocalStr("breath_trading_desc_peace_breath_title_2") to getLocalStr("breath_trading_desc_peace_breath_desc_2"),
                        getLocalStr("breath_trading_desc_peace_breath_title_3") to getLocalStr("breath_trading_desc_peace_breath_desc_3"),
                        getLocalStr("breath_trading_desc_peace_breath_title_4") to arrayListOf(
                            getLocalStr("breath_trading_desc_peace_breath_title_4_1") to "https://assets.example/%E5%8F%91%E7%8E%B0%E9%A1%B5%E5%81%A5%E5%BA%B7%E5%B7%A5%E5%85%B7/%E6%AD%A3%E5%BF%B5%E5%91%BC%E5%90%B8%E5%9B%BE%E6%A0%879.png",
                            getLocalStr("breath_trading_desc_peace_breath_title_4_2") to "https://assets.example/%E5%8F%91%E7%8E%B0%E9%A1%B5%E5%81%A5%E5%BA%B7%E5%B7%A5%E5%85%B7/%E6%AD%A3%E5%BF%B5%E5%91%BC%E5%90%B8%E5%9B%BE%E6%A0%874.png",
                            getLocalStr("breath_trading_desc_peace_breath_title_4_3") to "https://assets.example/%E5%8F%91%E7%8E%B0%E9%A1%B5%E5%81%A5%E5%BA%B7%E5%B7%A5%E5%85%B7/%E6%AD%A3%E5%BF%B5%E5%91%BC%E5%90%B8%E5%9B%BE%E6%A0%872.png",
                            getLocalStr("breath_trading_desc_peace_breath_title_4_4") to "https://assets.example/%E5%8F%91%E7%8E%B0%E9%A1%B5%E5%81%A5%E5%BA%B7%E5%B7%A5%E5%85%B7/%E6%AD%A3%E5%BF%B5%E5%91%BC%E5%90%B8%E5%9B%BE%E6%A0%8710.png",
                        ),
                        getLocalStr("breath_trading_desc_peace_breath_title_5") to getLocalStr("breath_trading_desc_peace_breath_desc_5"),
                    )
                ),
                BreathTradingDescB(
                    getLocalStr("breath_trading_desc_power_breath_title"), arrayListOf(
                        getLocalStr("breath_trading_desc_power_breath_title_1") to getLocalStr("breath_trading_desc_power_breath_desc_1"),
                        getLocalStr("breath_trading_desc_power_breath_title_2") to getLocalStr("breath_trading_desc_power_breath_desc_2"),
                        getLocalStr("breath_trading_desc_power_breath_title_3") to getLocalStr("breath_trading_desc_power_breath_desc_3"),
                        getLocalStr("breath_trading_desc_power_breath_title_4") to arrayListOf(
                            getLocalStr("breath_trading_desc_power_breath_title_4_1") to "https://assets.example/%E5%8F%91%E7%8E%B0%E9%A1%B5%E5%81%A5%E5%BA%B7%E5%B7%A5%E5%85%B7/%E6%AD%A3%E5%BF%B5%E5%91%BC%E5%90%B8%E5%9B%BE%E6%A0%878.png",
                            getLocalStr("breath_trading_desc_power_breath_title_4_2") to "https://assets.example/%E5%8F%91%E7%8E%B0%E9%A1%B5%E5%81%A5%E5%BA%B7%E5%B7%A5%E5%85%B7/%E6%AD%A3%E5%BF%B5%E5%91%BC%E5%90%B8%E5%9B%BE%E6%A0%8714.png",
                            getLocalStr("breath_trading_desc_power_breath_title_4_3") to "https://assets.example/%E5%8F%91%E7%8E%B0%E9%A1%B5%E5%81%A5%E5%BA%B7%E5%B7%A5%E5%85%B7/%E6%AD%A3%E5%BF%B5%E5%91%BC%E5%90%B8%E5%9B%BE%E6%A0%877.png",
                            getLocalStr("breath_trading_desc_power_breath_title_4_4") to "https://assets.example/%E5%8F%91%E7%8E%B0%E9%A1%B5%E5%81%A5%E5%BA%B7%E5%B7%A5%E5%85%B7/%E6%AD%A3%E5%BF%B5%E5%91%BC%E5%90%B8%E5%9B%BE%E6%A0%8711.png",
                        ),
                        getLocalStr("breath_trading_desc_power_breath_title_5") to getLocalStr("breath_trading_desc_power_breath_desc_5"),
                    )
                ),
                BreathTradingDescB(
                    getLocalStr("breath_trading_desc_awake_breath_title"), arrayListOf(
                        getLocalStr("breath_trading_desc_awake_breath_title_1") to getLocalStr("breath_trading_desc_awake_breath_desc_1"),
                        getLocalStr("breath_trading_desc_awake_breath_title_2") to getLocalStr("breath_trading_desc_awake_breath_desc_2"),
                        getLocalStr("breath_trading_desc_awake_breath_title_3") to getLocalStr("breath_trading_desc_awake_breath_desc_3"),
                        getLocalStr("breath_trading_desc_awake_breath_title_4") to arrayListOf(
                            getLocalStr("breath_trading_desc_awake_breath_title_4_1") to "https://assets.example/%E5%8F%91%E7%8E%B0%E9%A1%B5%E5%81%A5%E5%BA%B7%E5%B7%A5%E5%85%B7/%E6%AD%A3%E5%BF%B5%E5%91%BC%E5%90%B8%E5%9B%BE%E6%A0%8712.png",
                            getLocalStr("breath_trading_desc_awake_breath_title_4_2") to "https://assets.example/%E5%8F%91%E7%8E%B0%E9%A1%B5%E5%81%A5%E5%BA%B7%E5%B7%A5%E5%85%B7/%E6%AD%A3%E5%BF%B5%E5%91%BC%E5%90%B8%E5%9B%BE%E6%A0%872.png",
                            getLocalStr("breath_trading_desc_awake_breath_title_4_3") to "https://assets.example/%E5%8F%91%E7%8E%B0%E9%A1%B5%E5%81%A5%E5%BA%B7%E5%B7%A5%E5%85%B7/%E6%AD%A3%E5%BF%B5%E5%91%BC%E5%90%B8%E5%9B%BE%E6%A0%871.png",
                            getLocalStr("breath_trading_desc_awake_breath_title_4_4") to "https://assets.example/%E5%8F%91%E7%8E%B0%E9%A1%B5%E5%81%A5%E5%BA%B7%E5%B7%A5%E5%85%B7/%E6%AD%A3%E5%BF%B5%E5%91%BC%E5%90%B8%E5%9B%BE%E6%A0%877.png",
                        ),
                        getLocalStr("breath_trading_desc_awake_breath_title_5") to getLocalStr("breath_trading_desc_awake_breath_desc_5"),
                    )
                ),
                BreathTradingDescB(
                    getLocalStr("breath_trading_desc_sleep_breath_title"), arrayListOf(
                        getLocalStr("breath_trading_desc_sleep_breath_title_1") to getLocalStr("breath_trading_desc_sleep_breath_desc_1"),
                        getLocalStr("breath_trading_desc_sleep_breath_title_2") to getLocalStr("breath_trading_desc_sleep_breath_desc_2"),
                        getLocalStr("breath_trading_desc_sleep_breath_title_3") to getLocalStr("breath_trading_desc_sleep_breath_desc_3"),
                        getLocalStr("breath_trading_desc_sleep_breath_title_4") to arrayListOf(
                            getLocalStr("breath_trading_desc_sleep_breath_title_4_1") to "https://assets.example/%E5%8F%91%E7%8E%B0%E9%A1%B5%E5%81%A5%E5%BA%B7%E5%B7%A5%E5%85%B7/%E6%AD%A3%E5%BF%B5%E5%91%BC%E5%90%B8%E5%9B%BE%E6%A0%875.png",
                            getLocalStr("breath_trading_desc_sleep_breath_title_4_2") to "https://assets.example/%E5%8F%91%E7%8E%B0%E9%A1%B5%E5%81%A5%E5%BA%B7%E5%B7%A5%E5%85%B7/%E6%AD%A3%E5%BF%B5%E5%91%BC%E5%90%B8%E5%9B%BE%E6%A0%873.png",
                            getLocalStr("breath_trading_desc_sleep_breath_title_4_3") to "https://assets.example/%E5%8F%91%E7%8E%B0%E9%A1%B5%E5%81%A5%E5%BA%B7%E5%B7%A5%E5%85%B7/%E6%AD%A3%E5%BF%B5%E5%91%BC%E5%90%B8%E5%9B%BE%E6%A0%876.png",
                            getLocalStr("breath_trading_desc_sleep_breath_title_4_4") to "https://assets.example/%E5%8F%91%E7%8E%B0%E9%A1%B5%E5%81%A5%E5%BA%B7%E5%B7%A5%E5%85%B7/%E6%AD%A3%E5%BF%B5%E5%91%BC%E5%90%B8%E5%9B%BE%E6%A0%8713.png",
                        ),
                        getLocalStr("breath_trading_desc_sleep_breath_title_5") to getLocalStr("breath_trading_desc_sleep_breath_desc_5"),
                    )
                ),
            )
        )
    }

    /**
     * The opt-in is required because LocalOverscrollConfiguration belongs to Compose's
     * experimental foundation API. The system bar call below sits directly in the composable, so
     * it is issued again on every recomposition of Layout, not only once.
     */
    @OptIn(ExperimentalFoundationApi::class)
    @Composable
    override fun Layout() {

        // 系统栏颜色
        rememberSystemUiController().setSystemBarsColor(
            color = Color.White, // 系统栏背景色为白色
            darkIcons = true, // true表示系统栏图标颜色深色，false为浅色
        )

        // Fills the screen with a white background and stacks the title bar, the tabs and the
        // pager from top to bottom.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .background(Color.White)
        ) {
            TitleBar(
                title = getLocalStr("breath_trading_desc_title"),
                haveLine = false,
            )
            // Tab labels are the group titles mapped in list order. Tab position i therefore names
            // descList[i], the same item the pager shows at page i.
            TabLayout(
                descList.map { it.title },
                pagerState,
            )
            // Providing null for LocalOverscrollConfiguration removes the overscroll effect for
            // everything inside this block. Swiping past the first or last page shows no stretch
            // or glow.
            CompositionLocalProvider(LocalOverscrollConfiguration provides null) {
                // count equals descList.size, which is five here. Page therefore runs from 0 to 4
                // and is always a valid index for PagerContent.
                HorizontalPager(count = descList.size, state = pagerState) { page ->
                    PagerContent(page)
                }
            }
        }
    }

    /**
     * Draws one page for descList[index]. The index must lie within the list, which holds when it
     * comes from the pager in Layout.
     */
    @Composable
    fun PagerContent(index: Int) {
        val obj = descList[index]
        // The scroll modifier comes before padding, so the 16dp padding lies inside the scrolling
        // content and moves with it. rememberScrollState keeps a separate scroll position for each
        // page while that page stays composed.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .verticalScroll(rememberScrollState())
                .padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(24.dp)
        ) {
            // Draws one block per section in contentList order, with 24dp between blocks. Inside a
            // block, the title and its body are 12dp apart.
            obj.contentList.forEach {
                Column(
                    modifier = Modifier.fillMaxWidth(),
                    verticalArrangement = Arrangement.spacedBy(12.dp)
                ) {
                    Text(
                        text = it.first,
                        fontSize = 16.sp,
                        color = TextBlack,
                        fontWeight = FontWeight.Bold,
                    )

                    // 内容为文字说明，或为（名称, 图标地址）列表
                    if (it.second is String) {
                        // A String body is shown as one paragraph, the same size and colour as the
                        // title but not bold. A body that is neither a String nor an ArrayList
                        // leaves the section with its title only.
                        Text(
                            text = it.second as String,
                            fontSize = 16.sp,
                            color = TextBlack,
                        )
                    }
                    else if (it.second is ArrayList<*>) {
                        // The is-check can only confirm that the body is an ArrayList, because
                        // element types are erased at runtime. The cast below relies on the list
                        // holding (caption, image address) pairs, as built in beforeViewAttach.
                        Row(
                            modifier = Modifier.fillMaxWidth()
                        ) {
                            (it.second as ArrayList<Pair<String, String>>).forEach {
                                // Inside this forEach, it is the icon pair, which shadows the
                                // section pair of the outer loop. weight(1f) on every cell splits
                                // the row width equally: with four icons, each cell gets a quarter
                                // of the row. The icon and caption are centred within each cell.
                                Column(
                                    modifier = Modifier.weight(1f),
                                    horizontalAlignment = Alignment.CenterHorizontally,
                                ) {
                                    // it.second, the image address, is the model Coil loads. The
                                    // image is drawn in a fixed 40dp square, and no content
                                    // description is given.
                                    AsyncImage(
                                        model = it.second,
                                        contentDescription = null,
                                        modifier = Modifier.size(40.dp)
                                    )

                                    // The caption sits 8dp below its icon, in smaller 14sp gray
                                    // text than the section text.
                                    Text(
                                        text = it.first,
                                        modifier = Modifier.padding(top = 8.dp),
                                        fontSize = 14.sp,
                                        color = TextGray,
                                    )
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}
