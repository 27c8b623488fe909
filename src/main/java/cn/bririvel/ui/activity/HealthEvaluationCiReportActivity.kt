/*
 * Loads one health evaluation report and a recommendation list, then draws them as a Compose
 * screen. The evaluation and report ids are read from the intent in beforeViewAttach, before
 * afterViewAttach starts the two requests that use them. Both results go into Compose state,
 * reportDetail and recommendList, so Layout recomposes when each one arrives. selectHistoryIndex
 * is shared state: the date tabs under the radar chart write it, and both the radar chart and the
 * per-dimension report rows in Layout read it. pagerState links the chart tab strip to the
 * two-page chart pager.
 */
package cn.bririvel.ui.activity

import android.os.Bundle
import androidx.compose.animation.animateContentSize
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import cn.bririvel.R
import cn.bririvel.bean.HealthEvaluationRecommendB
import cn.bririvel.bean.HealthEvaluationReportB
import cn.bririvel.network.ApiService
import cn.bririvel.theme.ColorPrimary
import cn.bririvel.theme.TextBlack
import cn.bririvel.theme.TextGray
import cn.bririvel.theme.TextLightGray
import cn.bririvel.ui.weight.LineChartView
import cn.bririvel.ui.weight.RadarChartView
import cn.bririvel.ui.weight.RecommendSection
import cn.bririvel.ui.weight.RemoteMediaDisplayView
import cn.bririvel.ui.weight.ReportRootLayout
import cn.bririvel.ui.weight.TabLayout
import cn.bririvel.util.UIHelper
import com.google.accompanist.pager.HorizontalPager
import com.google.accompanist.pager.PagerState
import com.jh352160.basic.base.BaseActivity
import com.jh352160.basic.ktx.getLocalStr
import com.jh352160.basic.ktx.setClick
import com.jh352160.basic.network.RetrofitHelper
import com.jh352160.basic.view.BasicImage
import kotlinx.coroutines.launch

/**
 * Activity whose screen content comes from the Layout override and whose data loading is driven by
 * the two lifecycle hooks of BaseActivity.
 */
class HealthEvaluationCiReportActivity : BaseActivity() {

    /**
     * Filled from the intent in beforeViewAttach, so these must be set before getReportData sends
     * them to getHealthEvaluationReport.
     */
    private var evaluationId = ""
    private var reportId = ""
    /**
     * One pager state is passed to both TabLayout and HorizontalPager, which keeps the selected
     * tab and the visible chart page in step.
     */
    private val pagerState = PagerState()

    /**
     * Stays null until the report request returns a result, and Layout draws nothing inside the
     * report root while it is null.
     */
    var reportDetail = mutableStateOf<HealthEvaluationReportB?>(null)
    /**
     * Index into historyReports that picks which past report feeds the radar chart and the report
     * rows; it starts at 0, the first entry.
     */
    private val selectHistoryIndex = mutableStateOf(0)

    override fun beforeViewAttach(savedInstanceState: Bundle?) {
        // A missing extra becomes an empty string rather than null, and that value is still sent
        // with the request.
        evaluationId = intent.getStringExtra("evaluationId") ?: ""
        reportId = intent.getStringExtra("reportId") ?: ""
    }

    /**
     * Snapshot list, so appending to it recomposes Layout and makes the recommendation section
     * appear.
     */
    val recommendList = mutableStateListOf<HealthEvaluationRecommendB>()

    override fun afterViewAttach(savedInstanceState: Bundle?) {
        // Runs the two network calls off the lifecycle callback inside mainScope.
        mainScope.launch {
            getReportData()
        }
    }

    /**
     * The two requests run one after the other: the recommendations are fetched only after the
     * report call's await returns. If an awaited result is null, its state is left as it was.
     */
    private suspend fun getReportData() {
        RetrofitHelper.requestAsync({
            it.create(ApiService::class.java)
                .getHealthEvaluationReport(evaluationId, reportId)
        }, activity = this).await()?.let {
            reportDetail.value = it.data
        }
        RetrofitHelper.requestAsync({
            it.fetchRecommendList(this@HealthEvaluationCiReportActivity)
        }, activity = this).await()
            ?.let {
                // Appends rather than replaces, and a null data list adds nothing.
                recommendList.addAll(it.data ?: ArrayList())
            }
    }

    @Composable
    override fun Layout() {
        // The screen title is the evaluation title, or an empty string when it is missing,
        // followed by a localized suffix.
        ReportRootLayout(
            this,
            "${reportDetail.value?.evaluation?.title ?: ""}${getLocalStr("health_evaluation_report_title_1")}"
        ) {
            // The lazy items are only added once the report has loaded.
            reportDetail.value?.let {
                item { HeaderItem(this@HealthEvaluationCiReportActivity) }
                item { ChartItem(this@HealthEvaluationCiReportActivity) }
                // getOrNull keeps an out-of-range index or null history from failing; in that case
                // no report rows are emitted.
                val reports = it.historyReports?.getOrNull(selectHistoryIndex.value)?.reports ?: ArrayList()
                items(reports.size) { index -> ReportItem(reports, this@HealthEvaluationCiReportActivity, index) }
                // The recommendation item is added only after the second request has put entries
                // into the list.
                if (recommendList.isNotEmpty()) {
                    item { RecommendSection(recommendList) }
                }
            }
        }
    }

    @Composable
    fun ColumnScope.ReportHeader() {
        Box(modifier = Modifier.fillMaxWidth()) {
            Text(
                text = getLocalStr("health_evaluation_ci_report_activity_result"),
                color = TextBlack,
                fontSize = 16.sp,
                fontWeight = FontWeight.Bold
            )
            // Anchored to the end of the Box so the retest action sits on the right of the title;
            // tapping it opens the health evaluation activity.
            Row(
                modifier = Modifier
                    .align(Alignment.CenterEnd)
                    .setClick { UIHelper.gotoHealthEvaluationActivity(this@HealthEvaluationCiReportActivity) },
                verticalAlignment = Alignment.CenterVertically
            ) {
                BasicImage(
                    painter = painterResource(id = R.drawable.ic_health_evaluation_retest),
                    modifier = Modifier.size(12.dp)
                )
                Text(
                    text = getLocalStr("health_evaluation_ci_report_activity_retest"),
                    modifier = Modifier.padding(start = 4.dp),
                    color = ColorPrimary,
                    fontSize = 12.sp
                )
            }
        }
        // A date such as yyyy-MM-dd is shown as yyyy/MM/dd. A null date shows an empty line.
        Text(
            text = (reportDetail.value?.reportDate ?: "").replace("-", "/"),
            color = TextLightGray, fontSize = 12.sp
        )
        // A null score becomes an empty string before it is formatted into the localized score
        // text.
        Text(
            text = getLocalStr(
                "health_evaluation_ci_report_activity_score",
                (reportDetail.value?.score?.score ?: "").toString()
            ),
            modifier = Modifier
                .align(Alignment.CenterHorizontally)
                .padding(top = 22.dp),
            color = ColorPrimary,
            fontSize = 20.sp,
            fontWeight = FontWeight.Bold
        )
        Text(
            text = getLocalStr("health_evaluation_ci_report_activity_hint"),
            modifier = Modifier.padding(top = 32.dp),
            color = TextGray,
            fontSize = 10.sp
        )
    }

    @Composable
    fun ColumnScope.ReportChart() {
        Text(
            text = getLocalStr("health_evaluation_ci_report_activity_history"),
            color = TextBlack,
            fontSize = 16.sp,
            fontWeight = FontWeight.Bold
        )
        Text(
            text = getLocalStr("health_evaluation_ci_report_activity_tender"),
            color = TextLightGray,
            fontSize = 12.sp
        )
        // Two labels for the two pager pages; their order must match the 0 and 1 branches below.
        TabLayout(
            arrayListOf(
                getLocalStr("health_evaluation_ci_report_activity_radar_chart"),
                getLocalStr("health_evaluation_ci_report_activity_line_chart")
            ),
            pagerState,
            true,
        )
        // count is fixed at 2 to match the two tab labels. Page 0 is the radar chart and page 1 is
        // the line chart.
        HorizontalPager(
            count = 2,
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = 16.dp),
            state = pagerState
        ) {
            when (it) {
                0 -> {
                    RadarChartLayout()
                }
                1 -> {
                    LineChartLayout()
                }
            }
        }
    }

    @Composable
    fun LineChartLayout() {
        // Built once when this composable first enters composition and kept across recompositions.
        // Each history report becomes a (month/day label, score) pair, and a report with no score
        // gets a null value.
        val datas = remember {
            mutableStateOf(reportDetail.value?.historyReports?.map {
                Pair(
                    // Keeps only month/day of the report date
                    it.reportDate?.split(" ")?.get(0)?.split("-")?.let {
                        "${it[1]}/${it[2]}"
                    } ?: "",
                    it.score?.score?.toFloat()
                )
            }?.let { ArrayList<Pair<String, Float?>>(it) } ?: ArrayList())
        }
        LineChartView(this, datas = datas)
    }

    @Composable
    private fun RadarChartLayout() {
        // Read on every recomposition, so picking a date tab swaps the chart data and the centered
        // score.
        val currentHistoryReport =
            reportDetail.value?.historyReports?.getOrNull(selectHistoryIndex.value)
        Column(modifier = Modifier.fillMaxWidth()) {
            // One point per dimension of the selected report, labelled with the dimension title,
            // which falls back to an empty string.
            val datas = currentHistoryReport?.reports?.map { it ->
                Pair(it.dimension?.title ?: "", it.score?.score?.toFloat())
            }?.let { ArrayList<Pair<String, Float?>>(it) }
            Box(modifier = Modifier.fillMaxWidth()) {
                RadarChartView(
                    this@HealthEvaluationCiReportActivity,
                    datas = datas ?: ArrayList()
                )
                // Drawn over the radar chart in the same Box and centered on it.
                Text(
                    text = buildAnnotatedString {
                        withStyle(
                            style = SpanStyle(
                                fontSize = 24.sp,
                                fontWeight = FontWeight.Bold
                            )
                        ) {
                            // Only the number gets the large bold span; the localized suffix after
                            // it uses the Text's 12sp size.
                            append((currentHistoryReport?.score?.score ?: "").toString())
                        }
                        append(getLocalStr("health_evaluation_ci_report_activity_score_1"))
                    },
                    modifier = Modifier.align(Alignment.Center),
                    color = ColorPrimary,
                    fontSize = 12.sp
                )
            }
            // Scrolls sideways because there is one tab for every history report, so the row can
            // be wider than the screen.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = 10.dp)
                    .horizontalScroll(rememberScrollState()),
                horizontalArrangement = Arrangement.spacedBy(13.dp),
                verticalAlignment = Alignment.Top
            ) {
                // The tab index is the position in historyReports, the same list that
                // selectHistoryIndex indexes into in Layout and RadarChartLayout.
                this@HealthEvaluationCiReportActivity.reportDetail.value?.historyReports?.forEachIndexed { index, item ->
                    val date = item.reportDate?.split(" ")?.get(0)?.split("-")?.let {
                        "${it[1]}/${it[2]}"
                    } ?: ""
                    // All tabs share one MutableState, so selecting a tab deselects the one picked
                    // before it.
                    RadarChartLayoutTab(date, index, selectHistoryIndex)
                }
            }
        }
    }

    @Composable
    private fun RadarChartLayoutTab(s: String, index: Int, state: MutableState<Int>) {
        // A tab is highlighted only when the shared index equals its own position.
        val isSelect = state.value == index
        val textColor = if (isSelect) ColorPrimary else TextGray
        val backgroundColor =
            if (isSelect) Color(0xFFFF8A70).copy(alpha = 0.1f) else Color.White
        val edgeColor = if (isSelect) ColorPrimary else Color(0xFFE5E5E5)
        Text(
            text = s,
            modifier = Modifier
                .background(backgroundColor, shape = RoundedCornerShape(4.dp))
                .border(
                    width = 1.dp,
                    color = edgeColor,
                    shape = RoundedCornerShape(4.dp)
                )
                .setClick { state.value = index }
                .padding(horizontal = 10.dp, vertical = 6.dp),
            color = textColor,
            fontSize = 12.sp
        )
    }

    @Composable
    fun CiStatisticsItem(title: String, score: Int, mediaId: String, mediaType: String) {
        // The expanded flag is kept per item by remember, so opening one item does not affect the
        // others.
        val openState = remember {
            mutableStateOf(false)
        }
        // animateContentSize animates the height change when the divider and media below the row
        // are added or removed.
        Column(modifier = Modifier
            .fillMaxWidth()
            .animateContentSize()) {
            // The whole header row toggles the expanded state.
            Row(modifier = Modifier
                .fillMaxWidth()
                .setClick { openState.value = !openState.value },
                verticalAlignment = Alignment.CenterVertically) {
                Text(
                    text = title,
                    modifier = Modifier.weight(1f),
                    color = TextBlack,
                    fontSize = 16.sp,
                    fontWeight = FontWeight.Bold,
                )
                Text(
                    text = "$score%",
                    modifier = Modifier.padding(start = 40.dp),
                    color = TextBlack,
                    fontSize = 16.sp,
                    fontWeight = FontWeight.Bold,
                )
                // Fixed 130dp track; the colored fill inside it is sized as a fraction of this
                // width.
                Box(
                    modifier = Modifier
                        .padding(start = 8.dp)
                        .size(130.dp, 10.dp)
                        .background(Color(0xFFF7F7F7), shape = RoundedCornerShape(50))
                ) {
                    // Three bands: below 33, from 33 to 65, and 66 or more. For example, a score
                    // of 50 fails the first test, passes score < 66, and gets the second color.
                    val color = when {
                        score < 33 -> {
                            Color(0xFFFF6969)
                        }
                        score < 66 -> {
                            Color(0xFFFFB555)
                        }
                        else -> {
                            Color(0xFF51C4B7)
                        }
                    }
                    // fillMaxWidth(score / 100f) makes the fill proportional to the score, so 50
                    // fills 65dp of the 130dp track.
                    Spacer(
                        modifier = Modifier
                            .fillMaxWidth(score / 100f)
                            .height(10.dp)
                            .background(color, shape = RoundedCornerShape(50))
                    )
                }
                // The icon follows openState and shows which of the two states the item is in.
                BasicImage(
                    painter = painterResource(
                        id = if (openState.value) {
                            R.drawable.ic_health_evaluation_item_close
                        } else {
                            R.drawable.ic_health_evaluation_item_open
                        }
                    ),
                    modifier = Modifier
                        .padding(start = 16.dp)
                        .size(16.dp)
                )
            }
            // The divider and remote media are composed only while the item is open.
            if (openState.value) {
                Spacer(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(vertical = 16.dp)
                        .height(1.dp)
                        .background(Color(0xFFE5E5E5))
                )
                RemoteMediaDisplayView(mediaId = mediaId, mediaType = mediaType, modifier = Modifier.fillMaxWidth())
            }
        }
    }
}
