/*
 * Shows a breathing-exercise screen with four modes, one page each in a swipeable pager under a
 * tab row. beforeViewAttach fills the mode list. afterViewAttach scrolls the pager to the mode
 * named by the "type" intent extra. Layout then draws the header, the tabs and the pager, reading
 * that same list and pager state. Each page has its own view model, keyed by page index, which
 * holds the chosen duration and the centre animation. Tapping the circle starts training, and
 * picking a duration or changing page resets the animation.
 */
package cn.bririvel.ui.activity

import android.os.Bundle
import android.view.WindowManager
import androidx.compose.foundation.LocalOverscrollConfiguration
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.SliderDefaults
import androidx.compose.material.Slider
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInteropFilter
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.res.painterResource
import androidx.compose.runtime.CompositionLocalProvider
import androidx.lifecycle.viewmodel.compose.viewModel
import cn.bririvel.R
import cn.bririvel.bean.BreathTradingB
import cn.bririvel.ui.viewmodel.BreathTradingPageViewModel
import cn.bririvel.ui.weight.CenterAnim
import cn.bririvel.ui.weight.CenterAnim.AnimState
import cn.bririvel.ui.weight.TabLayout
import cn.bririvel.ui.weight.ToolCommonHeader
import cn.bririvel.util.UIHelper
import com.google.accompanist.pager.HorizontalPager
import com.google.accompanist.pager.PagerState
import com.google.accompanist.systemuicontroller.rememberSystemUiController
import com.jh352160.basic.base.BaseActivity
import com.jh352160.basic.ktx.getLocalStr
import com.jh352160.basic.ktx.setClick
import com.jh352160.basic.view.BasicImage
import kotlinx.coroutines.launch

/**
 * Holds one list of modes and one pager state, shared by the setup callbacks and every composable
 * below.
 */
class BreathTradingActivity : BaseActivity() {

    /**
     * Created with the activity, not inside composition, so the scroll in afterViewAttach and the
     * tab row and pager all drive the same state object.
     */
    private val pagerState = PagerState()

    /**
     * List position is the page index and the view-model key, so the order here fixes the tab
     * order.
     */
    private val breathTradingList = ArrayList<BreathTradingB>()

    override fun beforeViewAttach(savedInstanceState: Bundle?) {
        // Each entry gives a type key (matched against the intent extra), a localised title, three
        // colours, selectable durations in milliseconds, an audio asset name and the breath steps
        // with their lengths in ms. For example, the power cycle is 4 × 4000 = 16000 ms, so 80000,
        // 192000 and 304000 ms hold 5, 12 and 19 cycles.
        breathTradingList.addAll(
            arrayListOf(
                BreathTradingB(
                    "peace",
                    getLocalStr("breath_trading_activity_peace_breath"),
                    backgroundColor = Color(0xFF69BEFF),
                    primaryColor = Color(0xFF79CCFE),
                    subColor = Color(0xFF69BEFF),
                    timeList = arrayListOf(
                        1 * 60 * 1000L,
                        3 * 60 * 1000L,
                        6 * 60 * 1000L
                    ),
                    audioAssets = "breath_peaces.mp3",
                    stepList = arrayListOf(
                        CenterAnim.BreathState.INHALE to 4000L,
                        CenterAnim.BreathState.EXHALE to 6000L,
                    )
                ),
                BreathTradingB(
                    "awake",
                    getLocalStr("breath_trading_activity_awake_breath"),
                    backgroundColor = Color(0xFF53D676),
                    primaryColor = Color(0xFF7EFF85),
                    subColor = Color(0xFF5EDC80),
                    timeList = arrayListOf(
                        40 * 1000L,
                        80 * 1000L,
                        120 * 1000L
                    ),
                    audioAssets = "breath_awake.mp3",
                    stepList = arrayListOf(
                        CenterAnim.BreathState.INHALE to 6000L,
                        CenterAnim.BreathState.EXHALE to 2000L,
                    )
                ),
                BreathTradingB(
                    "power",
                    getLocalStr("breath_trading_activity_power_breath"),
                    backgroundColor = Color(0xFFFF8383),
                    primaryColor = Color(0xFFFF8E8E),
                    subColor = Color(0xFFFF8383),
                    timeList = arrayListOf(
                        80 * 1000L,
                        192 * 1000L,
                        304 * 1000L
                    ),
                    audioAssets = "breath_power.mp3",
                    stepList = arrayListOf(
                        CenterAnim.BreathState.INHALE to 4000L,
                        CenterAnim.BreathState.HOLD to 4000L,
                        CenterAnim.BreathState.EXHALE to 4000L,
                        CenterAnim.BreathState.HOLD to 4000L,
                    )
                ),
                BreathTradingB(
                    "sleep",
                    getLocalStr("breath_trading_activity_sleep_breath"),
                    backgroundColor = Color(0xFF927EFF),
                    primaryColor = Color(0xFF927EFF),
                    subColor = Color(0xFF927EFF),
                    timeList = arrayListOf(
                        150 * 1000L,
                        300 * 1000L,
                        480 * 1000L
                    ),
                    audioAssets = "breath_sleep.mp3",
                    stepList = arrayListOf(
                        CenterAnim.BreathState.INHALE to 4000L,
                        CenterAnim.BreathState.HOLD to 7000L,
                        CenterAnim.BreathState.EXHALE to 8000L,
                    )
                ),
            )

        )
    }

    override fun afterViewAttach(savedInstanceState: Bundle?) {
        // scrollToPage is a suspend function, so it runs inside a coroutine on mainScope.
        mainScope.launch {
            // With no extra, nothing scrolls and the pager stays on page 0; an unknown type also
            // matches nothing.
            val type = intent.getStringExtra("type") ?: return@launch
            // The loop does not stop at a match, so if types repeated, the last matching index
            // would be where the pager ends up.
            breathTradingList.forEachIndexed { index, breathTradingB ->
                if (breathTradingB.type == type) {
                    pagerState.scrollToPage(index)
                }
            }
        }
    }

    @Composable
    override fun Layout() {
        // 设置状态栏字体的颜色
        val systemUiController = rememberSystemUiController()
        // Runs again every time Layout recomposes, not only once.
        systemUiController.setSystemBarsColor(Color.Transparent, true);

        //设置沉浸式 状态栏
        window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        Column(
            modifier = Modifier.fillMaxSize(),
        ) {
            // The trailing lambda passed to the header opens the description screen for this
            // activity.
            ToolCommonHeader(
                bgImageUrl = "https://media.example/%E5%8F%91%E7%8E%B0%E9%A1%B5%E5%81%A5%E5%BA%B7%E5%B7%A5%E5%85%B7/%E6%AD%A3%E5%BF%B5%E5%91%BC%E5%90%B8%E8%83%8C%E6%99%AF%E5%9B%BE.png",
                title = getLocalStr("breath_trading_activity_title"),
                subTitle = getLocalStr("breath_trading_activity_subtitle",),
            ) {
                UIHelper.gotoBreathTradingDescActivity(this@BreathTradingActivity)
            }
            // Titles are mapped in list order, so tab i lines up with page i.
            TabLayout(breathTradingList.map { it.title }, pagerState = pagerState)
            // Providing null here turns off the overscroll effect for the pager inside this block.
            CompositionLocalProvider(LocalOverscrollConfiguration provides null) {
                // The page count is the literal 4, not the list size; a count larger than the list
                // would make breathTradingList[index] throw in PagerContent.
                HorizontalPager(count = 4, state = pagerState) { pager ->
                    PagerContent(pager)
                }
            }
        }
    }


    @Composable
    fun PagerContent(index: Int) {
        val breathTradingB = breathTradingList[index]
        // The factory runs only when no view model exists yet for this key, so selectTime starts
        // at the first duration once and then keeps the user's choice across recompositions.
        val viewModel = viewModel<BreathTradingPageViewModel>(key = index.toString()) {
            BreathTradingPageViewModel(this@BreathTradingActivity, breathTradingB).apply {
                selectTime.value = breathTradingB.timeList[0]
            }
        }

        // Restarts whenever the current page changes. Every page the pager has composed runs it,
        // so swiping resets the animation on those pages too.
        LaunchedEffect(pagerState.currentPage) {
            viewModel.centerAnim.resetAnim()
        }

        Column(
            modifier = Modifier
                .fillMaxSize()
                .background(
                    Brush.verticalGradient(
                        colors = listOf(
                            Color.White.copy(alpha = 0.3f),
                            breathTradingB.backgroundColor.copy(alpha = 0.3f),
                        )
                    )
                )
                .verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.Center
        ) {
            // Tapping anywhere on the animation area starts training with this page's own
            // animation object.
            Box(modifier = Modifier
                .align(Alignment.CenterHorizontally).setClick {
                    viewModel.startBreathTraining(viewModel.centerAnim)
                }) {
                viewModel.centerAnim.CenterAnimView(item = breathTradingB)

                // The solid disc covers the animation while it is not playing. STOP shows the
                // start icon and PAUSE the pause icon; any other non-PLAY state shows the disc
                // with no icon.
                if (viewModel.centerAnim.animState.value != AnimState.PLAY) {
                    Box(
                        modifier = Modifier
                            .size(90.dp)
                            .background(breathTradingB.primaryColor, CircleShape)
                            .align(Alignment.Center)
                    ) {
                        if (viewModel.centerAnim.animState.value == AnimState.STOP) {
                            BasicImage(
                                painter = painterResource(id = R.drawable.ic_breath_trading_start),
                                modifier = Modifier
                                    .align(Alignment.Center)
                                    .size(32.dp)
                            )
                        } else if (viewModel.centerAnim.animState.value == AnimState.PAUSE) {
                            BasicImage(
                                painter = painterResource(id = R.drawable.ic_breath_trading_pause),
                                modifier = Modifier
                                    .align(Alignment.Center)
                                    .size(32.dp)
                            )


                        }
                    }
                }
            }


            // A white pill holding the duration choices, inset 50 dp on each side.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(start = 50.dp, top = 40.dp, end = 50.dp, bottom = 0.dp)
                    .background(Color.White, RoundedCornerShape(50))
            ) {
                // TimeItem uses weight(1f), so the durations share the row width equally.
                breathTradingB.timeList.forEach { time ->
                    this.TimeItem(time, viewModel, breathTradingB)
                }
            }

            // Read-only progress bar for this page's animation.
            ProgressBar(viewModel = viewModel)
        }
    }

    @Composable
    private fun ProgressBar(viewModel: BreathTradingPageViewModel) {
        // progress is converted to Float and drawn against a 0..1 range, so values outside it sit
        // at the ends.
        Slider(
            value = viewModel.centerAnim.progress.value.toFloat(),
            modifier = Modifier
                .fillMaxWidth()
                .padding(start = 20.dp, top = 16.dp, end = 20.dp, bottom = 0.dp)
                .pointerInteropFilter {
                    // Returning true consumes every touch event, and onValueChange is empty, so
                    // the user cannot drag the thumb.
                    true
                },
            colors = SliderDefaults.colors(
                thumbColor = Color.White,
                activeTrackColor = Color.White,
                inactiveTrackColor = Color.White.copy(alpha = 0.5f),
            ),
            onValueChange = {},
            valueRange = 0F..1F,
        )
    }

    /**
     * Draws one selectable duration cell inside the row, highlighted with the mode's primary
     * colour when it equals the view model's selectTime.
     */
    @Composable
    fun RowScope.TimeItem(
        time: Long,
        viewModel: BreathTradingPageViewModel,
        item: BreathTradingB,
    ) {
        // Converts ms to whole seconds and splits them; for example, 192000 ms gives t1 = 192,
        // second = 12 and min = 3, shown as "03:12".
        val t1 = time / 1000
        val second = t1 % 60
        val min = t1 / 60

        // Only values below 10 get a leading zero, so 600000 ms shows "10:00" and 40000 ms shows
        // "00:40".
        val timeText = "${if (min < 10) ("0$min") else min}:${if (second < 10) ("0$second") else second}"

        Box(
            modifier = Modifier
                .weight(1f)
                .height(44.dp)
                .background(
                    if (time == viewModel.selectTime.value) item.primaryColor else Color.White,
                    RoundedCornerShape(50)
                ).setClick {
                    // The animation is reset first and the new duration stored after; the
                    // highlight follows because the background and text colour compare against
                    // selectTime.
                    viewModel.centerAnim.resetAnim()
                    viewModel.selectTime.value = time
                }
        ) {
            Text(
                text = timeText,
                modifier = Modifier.align(Alignment.Center),
                color = if (time == viewModel.selectTime.value) Color.White else Color.Black,
                fontSize = 16.sp
            )
        }
    }
}
