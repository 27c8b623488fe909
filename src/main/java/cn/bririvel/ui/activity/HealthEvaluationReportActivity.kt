/*
 * Shows a health evaluation report screen. The ids from the launching intent drive a report
 * request. When the report's conclusion names an activity, a second request fetches
 * recommendations. Results land in Compose state (reportDetail and recommendList), so Layout
 * recomposes as they arrive, and the lazy content adds no items until the report is present. The
 * report is laid out as stacked blocks: a header with a score marker on a gradient scale, a
 * history line chart, an analysis section chosen by whether the conclusion carries an image
 * endpoint, and a recommendation list when any were returned.
 */
package cn.bririvel.ui.activity

import android.os.Bundle
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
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
import cn.bririvel.ui.weight.RemoteMediaDisplayView
import cn.bririvel.ui.weight.ReportBlock
import cn.bririvel.ui.weight.ReportRecommend
import cn.bririvel.ui.weight.ReportRootLayout
import cn.bririvel.util.UIHelper
import coil.compose.AsyncImage
import com.jh352160.basic.base.BaseActivity
import com.jh352160.basic.bean.BaseResult
import com.jh352160.basic.ktx.getLocalStr
import com.jh352160.basic.ktx.setClick
import com.jh352160.basic.network.RetrofitHelper
import com.jh352160.basic.view.BasicImage
import kotlinx.coroutines.launch
import retrofit2.Retrofit

class HealthEvaluationReportActivity : BaseActivity() {

    /**
     * Both ids are read from the intent extras before the view is attached, and an absent extra
     * becomes an empty string. Besides feeding the report request, evaluationId also selects the
     * reversed scale in ReportHeader.
     */
    private var evaluationId = ""
    private var reportId = ""
    /**
     * Compose state holding the fetched report, null until getReportData assigns it. ReportHeader
     * and ReportAnalysis force-unwrap it and are reached only through ReportRootLayout's non-null
     * branch.
     */
    var reportDetail= mutableStateOf<HealthEvaluationReportB?>(null)

    override fun beforeViewAttach(savedInstanceState: Bundle?) {
        evaluationId = intent.getStringExtra("evaluationId") ?: ""
        reportId = intent.getStringExtra("reportId") ?: ""
    }

    override fun afterViewAttach(savedInstanceState: Bundle?) {
        // The load runs in the activity's mainScope, so the screen first composes with no report
        // and fills in when the requests finish.
        mainScope.launch {
            getReportData()
        }
    }

    /**
     * Snapshot list of recommendations. It is filled after the report loads, and ReportRootLayout
     * reads it to decide whether to add the recommendation item.
     */
    val recommendList = mutableStateListOf<HealthEvaluationRecommendB>()
    /**
     * Loads the report first and the recommendations second, in that order because the
     * recommendation request reads activityId from reportDetail. When await returns null, the let
     * block is skipped and reportDetail keeps its value. A result whose data is null still sets
     * the state to null.
     */
    private suspend fun getReportData() {
        RetrofitHelper.requestAsync({
            create(ApiService::class.java).getHealthEvaluationReport(
                evaluationId,
                reportId
            )
        }, activity = this).await()?.let {
            reportDetail.value = it.data
        }
        // Recommendations are only loaded when the conclusion is linked to an activity
        if(reportDetail.value?.evaluationConclusion?.material?.activityId.isNullOrEmpty()) {
        }else {
            // The request block is built by RecommendRequest and given the Retrofit instance the
            // helper passes in. A null result or null data adds nothing to recommendList.
            val list= RetrofitHelper.requestAsync({
                RecommendRequest(this@HealthEvaluationReportActivity)(it)
            }, activity = this).await()?.data
            recommendList.addAll(list?: arrayListOf())
        }
    }

    @Composable
    override fun Layout() {
        // Reading reportDetail here ties Layout to that state, so the title and the content lambda
        // are rebuilt once the report arrives.
        val detail=reportDetail.value
        // The three-argument ReportRootLayout takes the activity, the title and the LazyListScope
        // builder returned by the two-argument member below.
        ReportRootLayout (this,"${detail?.evaluation?.title}${getLocalStr("health_evaluation_report_title_1")}", ReportRootLayout(detail, this))
    }

    @Composable
    fun ColumnScope.ReportHeader(){
        // The non-null assertion relies on this being reached only through ReportRootLayout's
        // detail != null branch.
        val detail=reportDetail.value!!
        Box(
            Modifier.fillMaxWidth(),
            contentAlignment = Alignment.TopStart
        ){
            Text(text = getLocalStr("health_evaluation_report_activity_result"), color = TextBlack, fontSize =16.sp,fontWeight=FontWeight.Bold)
            // The retest link is aligned to the right end of the same Box as the section title.
            // Tapping it opens the health evaluation screen.
            Row(
                Modifier
                    .align(Alignment.CenterEnd)
                    .setClick {
                        UIHelper.gotoHealthEvaluationActivity(this@HealthEvaluationReportActivity)
                    },
                verticalAlignment=Alignment.CenterVertically,
                horizontalArrangement=Arrangement.Start){
                BasicImage(
                    painter = painterResource(id = R.drawable.ic_health_evaluation_retest),
                    modifier = Modifier.size(12.dp)
                )
                Text(text = getLocalStr("health_evaluation_report_activity_retest"), modifier=Modifier.padding(start=4.dp), color = ColorPrimary, fontSize =12.sp)
            }

        }
        // A missing date shows as empty. Dashes become slashes, so yyyy-MM-dd displays as
        // yyyy/MM/dd.
        Text(text =(detail.reportDate?:"").replace("-","/"), color = TextLightGray, fontSize =12.sp)
        Text(text =detail.evaluationConclusion?.title?:"", modifier = Modifier
            .align(Alignment.CenterHorizontally).padding(top = 12.dp), color = ColorPrimary, fontSize =20.sp,fontWeight=FontWeight.Bold)
        Text(text =buildAnnotatedString {
            append(getLocalStr("health_evaluation_report_activity_score_1"))
            withStyle(style = SpanStyle(color = TextBlack)) {
                // Only the score value and its suffix take the TextBlack span; the leading label
                // keeps TextLightGray.
                append("${detail.score?.score}${getLocalStr("health_evaluation_report_activity_score_2")}")
            }
        }, modifier = Modifier
            .align(Alignment.CenterHorizontally).padding(top = 4.dp), color = TextLightGray, fontSize = 12.sp, fontWeight = FontWeight.Bold)
        Row(Modifier
            .fillMaxWidth()
            .padding(top = 8.dp),
            verticalAlignment=Alignment.Top,
            horizontalArrangement=Arrangement.Start){
            // Position of the marker along the scale, in percent
            val weight=if(evaluationId=="372894102210730"){
                // For the evaluation matching this id the scale runs the other way. A target of 15
                // out of a total of 60 gives 100 - 25 = 75.
                100 - detail.targetScore/detail.totalScore*100
            }else{
                // A full 100 is pulled back to 94, which keeps the trailing spacer at weight 6.
                // Any other value is used as is, so 45 of 60 gives 75.
                if(detail.targetScore/detail.totalScore*100==100f){
                    detail.targetScore/detail.totalScore*100-6
                }else{
                    detail.targetScore/detail.totalScore*100
                }
            }
            // Modifier.weight accepts only values above zero, so a spacer whose weight would be 0
            // is left out. At weight 0 the marker sits at the left edge.
            if(weight!=0f){
                Spacer(modifier = Modifier.weight(weight))
            }
            BasicImage(
                painter = painterResource(R.drawable.ic_health_evaluation_report_point),
                modifier = Modifier.size(17.dp,23.dp)
            )
            // The two spacers' weights sum to 100, so the marker's offset is weight percent of the
            // free width. At weight 100 the trailing spacer is dropped and the marker sits at the
            // right edge.
            if(weight!=100f){
                Spacer(modifier = Modifier.weight(100-weight))
            }
        }
        // The gradient bar sits under the marker. It runs from the light tint on the left to
        // ColorPrimary on the right, matching the normal and hard labels below it.
        Spacer(modifier = Modifier
            .fillMaxWidth()
            .padding(top = 6.dp)
            .height(12.dp)
            .background(Brush.horizontalGradient(listOf(Color(0xFFFFE0DB), ColorPrimary)), RoundedCornerShape(50))
        )

        // The normal label is at the start and the hard label at the end, lining up with the two
        // ends of the bar.
        Box(Modifier
            .fillMaxWidth()
            .padding(top = 8.dp),
            contentAlignment = Alignment.TopStart
        ){
            Text(text = getLocalStr("health_evaluation_report_activity_normal"), color = TextBlack, fontSize =12.sp)
            Text(text = getLocalStr("health_evaluation_report_activity_hard"),
                modifier=Modifier.align(Alignment.CenterEnd), color = TextBlack, fontSize =12.sp)
        }

        Text(text = getLocalStr("health_evaluation_report_activity_hint"),
            modifier=Modifier.padding(top=16.dp), color = TextGray, fontSize =10.sp)


    }

     @Composable
     fun ColumnScope.ReportChart(){
        // Only the heading, subheading and history chart; the data comes from LineChartLayout.
        Text(text =getLocalStr("health_evaluation_report_activity_history"), color = TextBlack, fontSize =16.sp,fontWeight=FontWeight.Bold)
        Text(text =getLocalStr("health_evaluation_report_activity_tender"), color = TextLightGray, fontSize =12.sp)
        LineChartLayout()
    }

    @Composable
    fun ReportAnalysis(){
        // This assertion rests on the same non-null branch as in ReportHeader.
        val detail=reportDetail.value!!
        Text(text =getLocalStr("health_evaluation_report_activity_analyze"), color = TextBlack, fontSize =16.sp,fontWeight=FontWeight.Bold)
        Text(text =getLocalStr("health_evaluation_report_activity_analyze_hint"), color = TextLightGray, fontSize =12.sp)
        // Without a conclusion image endpoint, each dimension report is listed with a title bar
        // and its remote media. With one, that single image replaces the whole list.
        if(detail.evaluationConclusion?.material?.endpoint.isNullOrEmpty()){
            detail.dimensionReports?.forEach {
                // IntrinsicSize.Min gives the Row the title's height, so the fillMaxHeight bar
                // matches the text.
                Row(Modifier
                    .padding(top = 16.dp)
                    .height(IntrinsicSize.Min),
                    verticalAlignment=Alignment.Top,
                    horizontalArrangement=Arrangement.Start){
                    Spacer(modifier = Modifier
                        .fillMaxHeight()
                        .width(4.dp)
                        .background(TextBlack, RoundedCornerShape(50)))
                    Text(text =it.dimension?.title?:"", modifier=Modifier.padding(start=4.dp), color = TextBlack, fontSize =16.sp,fontWeight=FontWeight.Bold)
                }
                // A missing media id or type is passed as an empty string.
                RemoteMediaDisplayView(
                    it.dimension?.material?.mediaId?:"",
                    it.dimension?.material?.type?:"",
                    Modifier
                        .fillMaxWidth()
                        .padding(top = 8.dp)
                )
            }
        }else{
            // FillWidth scales the image to the full width and keeps its aspect ratio for the
            // height.
            AsyncImage(
                model = detail.evaluationConclusion?.material?.endpoint,
                contentDescription = null,
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = 16.dp),
                contentScale = ContentScale.FillWidth
            )
        }

    }

    @Composable
    fun LineChartLayout(){
        // remember computes the points once, from whatever reportDetail holds at first
        // composition; later changes to the report do not rebuild them. Each history date keeps
        // the month and day of its date part, so yyyy-MM-dd HH:mm becomes MM/dd, and each score
        // becomes a Float or null. A null history list, or a result that is not an ArrayList,
        // yields an empty list.
        val list= remember {
            val detail=reportDetail.value
            mutableStateOf((detail?.historyReports?.map {
                val list= it.reportDate?.split(" ")?.get(0)?.split("-")
                val showtext=list?.let { parts -> "${parts[1]}/${parts[2]}" } ?: ""
                return@map Pair(showtext,it.score?.score?.toFloat())
            } as? ArrayList<Pair<String, Float?>>)?: arrayListOf())
        }
        LineChartView(this,list)
    }


    /**
     * Returns the lazy content builder. While detail is null it adds nothing. Otherwise it always
     * adds the header and chart blocks, adds the analysis block under the condition below, and
     * adds a recommendation item when recommendList has entries. with(activity) supplies the
     * activity as receiver for ReportHeader and ReportChart, which are member extensions on
     * ColumnScope.
     */
    fun ReportRootLayout(detail: HealthEvaluationReportB?, activity: HealthEvaluationReportActivity): (LazyListScope) -> Unit = { scope ->
        if (detail != null) {
            scope.item {
                ReportBlock {
                    with(activity) { ReportHeader() }
                }
            }
            scope.item { ReportBlock {
                with(activity) { ReportChart() }
            } }
            val expertList = detail.dimensionReports
            val materialEndpoint = detail.evaluationConclusion?.material?.endpoint
            // The analysis block is shown when there are dimension reports or a conclusion material
            if (!expertList.isNullOrEmpty() || materialEndpoint != null) {
                // An endpoint that is an empty string still passes the check above, and
                // ReportAnalysis then takes its dimension-list branch.
                scope.item { ReportBlock {
                    activity.ReportAnalysis()
                } }
            }
            // recommendList is read when the builder runs, so its emptiness at that moment decides
            // whether the item is added.
            if (activity.recommendList.isNotEmpty()) {
                scope.item { ReportRecommend(activity.recommendList) }
            }
        }
    }

    /**
     * Returns a request block instead of running it, so the activity id is read only when the
     * block is invoked, falling back to an empty string when the conclusion has none.
     * getReportData invokes it only after finding that id non-empty.
     */
    fun RecommendRequest(activity: HealthEvaluationReportActivity):
        suspend (Retrofit) -> BaseResult<ArrayList<HealthEvaluationRecommendB>> = {
            it.create(ApiService::class.java).getHealthEvaluationRecommend(
                activity.reportDetail.value?.evaluationConclusion?.material?.activityId ?: ""
            )
        }
}
