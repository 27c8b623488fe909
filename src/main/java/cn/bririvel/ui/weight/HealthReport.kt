/*
 * Compose building blocks for a health report screen: two chart composables that host chart views
 * through AndroidView, a root layout with a gradient backdrop and a scroll-aware title bar, a
 * white card container, and a list of recommended activity cards. The charts create their view
 * once in `factory` and rebuild its data in `update`, reading values from a list of label/value
 * pairs whose index becomes each point's x position. ReportRootLayout creates one LazyListState
 * and passes it to both the title bar and the list, so scrolling the list changes the title bar's
 * look. Tapping a recommendation card opens the health plan screen with that card's activity id.
 */
package cn.bririvel.ui.weight

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.view.ViewGroup
import android.view.WindowManager
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.LocalOverscrollConfiguration
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import cn.bririvel.bean.HealthEvaluationRecommendB
import cn.bririvel.theme.TextBlack
import cn.bririvel.theme.TextLightGray
import cn.bririvel.util.UIHelper
import coil.compose.AsyncImage
import com.github.mikephil.charting.charts.LineChart
import com.github.mikephil.charting.charts.RadarChart
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.data.LineData
import com.github.mikephil.charting.data.LineDataSet
import com.github.mikephil.charting.data.RadarData
import com.github.mikephil.charting.data.RadarDataSet
import com.github.mikephil.charting.data.RadarEntry
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.formatter.IFillFormatter
import com.github.mikephil.charting.formatter.ValueFormatter
import com.google.accompanist.systemuicontroller.rememberSystemUiController
import com.jh352160.basic.base.BaseActivity
import com.jh352160.basic.ktx.getLocalStr
import com.jh352160.basic.ktx.setClick

/**
 * 折线图
 */
@Composable
fun LineChartView(
    context: Context,
    datas: MutableState<ArrayList<Pair<String, Float?>>>,
    modifier: Modifier = Modifier
) {
    // The view is built once in `factory`, so the label count and horizontal zoom there use the
    // list size at creation time. `update` reads `datas.value`, so changing the state reruns it
    // and replaces the chart data. An empty list returns before the chart is touched. Null values
    // are dropped but keep their index, so [("Mon",60),("Tue",null),("Wed",62)] gives entries at
    // x=0 and x=2, keeping points aligned with their labels.
    AndroidView(
        factory = {
            LineChart(context).apply {
                layoutParams = ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
                )
                // 交互设置
                setTouchEnabled(true)
                // Dragging and X scaling stay on while Y scaling is off, so the user can only pan
                // and zoom horizontally.
                isDragEnabled = true
                setScaleEnabled(true)
                isScaleYEnabled = false
                isDoubleTapToZoomEnabled = false
                setDrawBorders(false)
                description.isEnabled = false
                legend.isEnabled = false
                // 右侧轴
                axisRight.isEnabled = false
                // X轴设置
                xAxis.apply {
                    position = XAxis.XAxisPosition.BOTTOM
                    setDrawGridLines(false)
                    setDrawAxisLine(false)
                    textColor = 0xff666666.toInt()
                    textSize = 12f
                    mDecimals = 0
                    labelCount = datas.value.size
                    setAvoidFirstLastClipping(true)
                    valueFormatter = object : ValueFormatter() {
                        override fun getFormattedValue(value: Float): String {
                            // X values are list indices, so the formatter maps them back to
                            // labels: 2.0 gives the third pair's label. An index outside the list
                            // gives null from getOrNull, so the label is empty.
                            return datas.value.getOrNull(value.toInt())?.first ?: ""
                        }
                    }
                }
                // Y轴设置
                axisLeft.apply {
                    setDrawAxisLine(false)
                    setDrawGridLines(false)
                    setDrawLabels(false)
                }
                // 超过5个数据时横向放大
                if (datas.value.size <= 5)
                    // A 1×1 scale changes nothing, so five or fewer points all fit the width.
                    // Otherwise the X scale is size/5, so about five points fit on screen. For
                    // example, 10 points zoom to 2×, and the user drags to see the rest.
                    viewPortHandler.matrixTouch.postScale(1f, 1f)
                else
                    viewPortHandler.matrixTouch.postScale(datas.value.size / 5f, 1f)
            }
        },
        modifier = modifier
            .fillMaxWidth()
            .height(200.dp),
        update = { chart->
            if (datas.value.isEmpty()) return@AndroidView
            val entries = datas.value.mapIndexedNotNull { index, pair -> pair.second?.let { Entry(index.toFloat(), it) } }
            val dataSet = LineDataSet(entries, "Test Label").apply {
                // Horizontal bezier mode smooths the curve between points while keeping each point
                // at its own value.
                mode = LineDataSet.Mode.HORIZONTAL_BEZIER
                // 设置数据点颜色
                setDrawCircles(true)
                // A 5-radius white circle with a 3-radius colored hole draws each point as a
                // colored dot with a 2-wide white ring.
                setDrawCircleHole(true)
                setCircleColor(0xffffffff.toInt())
                setCircleHoleColor(0xffff5733.toInt())
                circleRadius = 5f
                circleHoleRadius = 3f
                // 设置值点
                setDrawValues(true)
                valueTextSize = 12f
                valueTextColor = 0xffff5733.toInt()
                valueFormatter = object : ValueFormatter() {
                    override fun getFormattedValue(value: Float): String {
                        // Point labels are truncated toward zero, so 62.8 shows as "62".
                        return value.toInt().toString()
                    }
                }
                // 设置线条
                lineWidth = 0f
                color = 0xffffb9ac.toInt()
                // 设置面积
                setDrawFilled(true)
                // The fill fades from the line color at the top to a fully transparent color (0)
                // at the bottom.
                fillDrawable = GradientDrawable(
                    GradientDrawable.Orientation.TOP_BOTTOM,
                    intArrayOf(0xffffb9ac.toInt(), 0)
                )
                // The fill reaches down to the left axis minimum, so the shaded area always spans
                // to the bottom of the plotted range.
                fillFormatter = IFillFormatter { _, _ -> chart.axisLeft.axisMinimum }
            }
            chart.data = LineData(dataSet)
            chart.animateY(0)
        }
    )
}

/**
 * 雷达图
 */
@Composable
fun RadarChartView(
    context: Context,
    datas: ArrayList<Pair<String, Float?>>,
    modifier: Modifier = Modifier
) {
    // The axis label formatter set in `factory` keeps the `datas` list passed on the first
    // composition.
    AndroidView(
        factory = {
            RadarChart(context).apply {
                layoutParams = ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
                )
                // 禁用交互
                setTouchEnabled(false)
                // 设置外圈网格
                webColor = 0xfffff1ed.toInt()
                webLineWidth = 2f
                // 隐藏图例
                legend.isEnabled = false
                description.isEnabled = false
                // 显示内圈网格
                webLineWidthInner = 2f
                webColorInner = 0xfffff1ed.toInt()

                setDrawMarkers(false)

                xAxis.apply {
                    textColor = 0xff333333.toInt()
                    textSize = 10f
                    setDrawGridLines(true)
                    setDrawAxisLine(true)
                    valueFormatter = object : ValueFormatter() {
                        override fun getFormattedValue(value: Float): String {
                            // Each radar spoke's index is its position in `datas`, so a spoke's
                            // label comes from the pair at that index, or is empty when no pair
                            // exists.
                            return datas.getOrNull(value.toInt())?.first ?: ""
                        }
                    }
                }

                yAxis.apply {
                    // The scale is fixed at 0 to 80 rather than fitted to the data, so a value of
                    // 40 reaches halfway out. With 5 forced labels, the web rings sit at 0, 20,
                    // 40, 60 and 80.
                    axisMinimum = 0f
                    axisMaximum = 80f
                    setLabelCount(5, true)  // 设置5个标签
                    setDrawLabels(false)    // 不显示Y轴标签
                }
            }
        },
        modifier = modifier
            .fillMaxWidth()
            .height(200.dp),
        update = { chart->
            val entries = datas.map { pair -> RadarEntry(pair.second ?: 0f) }
            val dataSet = RadarDataSet(entries, "").apply {
                // Entries are built from `datas` with null values mapped to 0 rather than dropped,
                // so each spoke keeps its place and a missing value sits at the center.
                setDrawValues(false)
                lineWidth = 2f
                color = 0xffff9d89.toInt()
                setDrawFilled(true)
                // This ARGB Int has alpha 0x10 (16/255, about 6%), so the filled area is only a
                // faint tint.
                fillColor = 0x10ffe5e5
            }
            val radarData = RadarData(dataSet)
            chart.data = radarData

            chart.animateY(500)
        }
    )
}

/**
 * The list and title bar share `state`. Providing null for LocalOverscrollConfiguration, an
 * experimental API and the reason for the opt-in, turns off the overscroll effect for the list.
 */
@OptIn(ExperimentalFoundationApi::class)
@Composable
fun ReportRootLayout(
    context: BaseActivity,
    title: String,
    content: LazyListScope.() -> Unit
) {
    // These calls run as part of composition, so they are reapplied whenever this function
    // recomposes. The translucent status bar lets the gradient show behind it, and ReportTitleBar
    // pads itself with statusBarsPadding to stay below it.
    val systemUiController = rememberSystemUiController()
    systemUiController.setSystemBarsColor(color = Color.Transparent, darkIcons = true)
    context.window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
    val state = rememberLazyListState()
    Box(modifier = Modifier
        .fillMaxSize()
        .background(Color(0xfff7f7f7))) {
        // 背景
        Spacer(modifier = Modifier
            .fillMaxWidth()
            .height(400.dp)
            .background(
                Brush.verticalGradient(
                    listOf(
                        Color(0xffffd6ce),
                        Color.Transparent
                    )
                )
            ))
        // 内容
        Column(modifier = Modifier
            .fillMaxSize(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // 标题栏
            ReportTitleBar(state, title)
            CompositionLocalProvider(LocalOverscrollConfiguration provides null) {
                // Items are spaced 16dp apart, and the caller's `content` is passed through
                // ReportRootLazyContent before reaching the list.
                LazyColumn(modifier = Modifier
                    .fillMaxSize(),
                    state = state,
                    verticalArrangement = Arrangement.spacedBy(16.dp),
                    content = ReportRootLazyContent(content)
                )
            }
        }
    }
}

@Composable
private fun ReportTitleBar(lazyState: LazyListState, title: String) {
    // 列表离开顶部后标题栏切换为白色背景
    val isTitleWhiteMode by remember {
        // derivedStateOf makes readers recompose only when this boolean flips, not on every scroll
        // pixel. It turns true once the first item moves even 1px or a later item is first.
        derivedStateOf { lazyState.firstVisibleItemIndex != 0 || lazyState.firstVisibleItemScrollOffset != 0 }
    }
    // At the top of the list, the background is transparent and `whiteMode` is true. After
    // scrolling, the background turns white and `whiteMode` is false.
    TitleBar(
        title = title,
        backgroundColor = Color.Transparent,
        whiteMode = !isTitleWhiteMode,
        modifier = Modifier
            .background(if (isTitleWhiteMode) Color.White else Color.Transparent)
            .statusBarsPadding()
            .fillMaxWidth()
    )
}

@Composable
fun ReportBlock(
    content: @Composable ColumnScope.() -> Unit
) {
    // The horizontal padding comes before the background, so the card is inset 16dp from the
    // screen edges. The second padding then insets the content 16dp inside the rounded white card.
    Column(modifier = Modifier
        .fillMaxWidth()
        .padding(horizontal = 16.dp)
        .background(Color.White, RoundedCornerShape(12.dp))
        .padding(16.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        content()
    }
}

@Composable
fun ReportRecommend(
    recommendList: List<HealthEvaluationRecommendB>
) {
    // The context is captured here for the navigation call made when a card is tapped.
    val context = LocalContext.current
    Column(modifier = Modifier
        .fillMaxWidth()
        .background(Color.White)
        .padding(16.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Text(text = getLocalStr("health_report_view_recommend"),
            color = TextBlack,
            fontSize = 16.sp,
            fontWeight = FontWeight.Bold
        )
        Text(text = getLocalStr("health_report_view_hint"),
            color = TextLightGray,
            fontSize = 12.sp
        )
        // The activity id is passed as a string. A card without an activity sends id 0, which
        // becomes "0".
        recommendList.forEach { item ->
            ReportRecommendItem(item) { activityId ->
                UIHelper.gotoHealthPlanActivity(context, activityId.toString())
            }
        }
    }
}

@Composable
private fun ReportRecommendItem(item: HealthEvaluationRecommendB, click: (activityId: Long)->Unit) {
    // The box is 120dp tall. The 12dp top padding sits inside that height before clipping, so the
    // visible rounded card is 108dp tall with a gap above it.
    Box(modifier = Modifier
        .fillMaxWidth()
        .height(120.dp) // 保持预期的整体高度
        .height(IntrinsicSize.Min) // 设置为最小内容高度
        .padding(top = 12.dp)
        .clip(RoundedCornerShape(16.dp))
        .setClick { click(item.activity?.activityId ?: 0) },
        contentAlignment = Alignment.TopStart
    ) {
        // A missing banner gives an empty model. Crop scaling fills the whole card whatever the
        // image's aspect ratio.
        AsyncImage(model = item.activity?.bannerJson?.data ?: "",
            contentDescription = null,
            modifier = Modifier.fillMaxSize(),
            contentScale = ContentScale.Crop
        )
        // A 30% black overlay sits on top of the image so the white text stays readable.
        Column(modifier = Modifier
            .fillMaxSize()
            .background(Color.Black.copy(alpha = 0.3f))
            .padding(12.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Text(text = item.activity?.title ?: "",
                color = Color.White,
                fontWeight = FontWeight.Bold,
                fontSize = 16.sp
            )
            Text(text = item.activity?.subTitle ?: "",
                color = Color.White,
                fontWeight = FontWeight.Bold,
                fontSize = 14.sp,
                modifier = Modifier.padding(top = 4.dp)
            )
            // The weighted spacer takes the leftover height, pushing the avatar row to the bottom
            // of the card.
            Spacer(modifier = Modifier.weight(1f))
            Row(verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.Start
            ) {
                Box(contentAlignment = Alignment.TopStart) {
                    // Each avatar starts 12dp after the previous one but is 20dp wide, so
                    // neighbors overlap by 8dp. The third avatar starts at 24dp. The white border
                    // separates them, and null `accounts` shows no avatars.
                    item.accounts?.forEachIndexed { index, account ->
                        AvatarView(
                            account.avatar,
                            modifier = Modifier
                                .padding(start = (12*index).dp)
                                .size(20.dp)
                                .clip(CircleShape)
                                .border(1.dp, Color.White, CircleShape))
                    }
                }
                // The join count is placed directly before the localized suffix text, with nothing
                // in between.
                Text(text = "${item.cnt}" + getLocalStr("health_report_view_join_cnt"),
                    color = Color.White,
                    fontSize = 10.sp,
                    modifier = Modifier.padding(start = 8.dp)
                )
            }
        }
    }
}
