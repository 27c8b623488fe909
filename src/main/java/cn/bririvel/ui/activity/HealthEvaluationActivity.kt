/*
 * Shows health evaluation categories as tabs over a horizontal pager, one page per category, and
 * lets the user read a category's statistics and summary, then start or retake it. After the view
 * attaches, the activity loads the category list into a snapshot list that drives both the tabs
 * and the pager. If the launching intent carries an evaluationId extra, it then scrolls to the
 * matching page. Each page gets its own EvaluationViewModel, keyed by page index, which loads that
 * category's detail into observable state; the page stays blank until that state is non-null. The
 * bottom button asks the view model to fetch the questions, resolve file URLs for question
 * materials and open the answer screen, with a progress dialog shown in the meantime.
 */
package cn.bririvel.ui.activity

import android.os.Bundle
import android.view.WindowManager
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.LocalOverscrollConfiguration
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewmodel.compose.viewModel
import cn.bririvel.R
import cn.bririvel.bean.HealthEvaluationCategoryB
import cn.bririvel.bean.HealthEvaluationDetailB
import cn.bririvel.bean.HealthEvaluationQuestionB
import cn.bririvel.theme.ColorPrimary
import cn.bririvel.ui.weight.PrimaryBtn
import cn.bririvel.ui.weight.TabLayout
import cn.bririvel.ui.weight.ToolCommonHeader
import cn.bririvel.ui.weight.WebView
import cn.bririvel.util.UIHelper
import coil.compose.AsyncImage
import com.google.accompanist.pager.ExperimentalPagerApi
import com.google.accompanist.pager.HorizontalPager
import com.google.accompanist.pager.PagerState
import com.google.accompanist.systemuicontroller.SystemUiController
import com.google.accompanist.systemuicontroller.rememberSystemUiController
import com.jh352160.basic.base.BaseActivity
import com.jh352160.basic.ktx.getLocalStr
import com.jh352160.basic.ktx.setClick
import com.jh352160.basic.network.RetrofitHelper
import com.jh352160.basic.view.BasicImage
import kotlinx.coroutines.launch

class HealthEvaluationActivity : BaseActivity() {

    /**
     * Pairs of localized title and content strings, resolved once when the activity instance is
     * built and handed unchanged to the tool description screen from the header action.
     */
    private val descList = arrayListOf(
        getLocalStr("health_evaluation_activity_desc_title_1") to getLocalStr("health_evaluation_activity_desc_content_1"),
        getLocalStr("health_evaluation_activity_desc_title_2") to getLocalStr("health_evaluation_activity_desc_content_2"),
        getLocalStr("health_evaluation_activity_desc_title_3") to getLocalStr("health_evaluation_activity_desc_content_3")
    )

    /** 翻页Tab的页码控制 */
    @OptIn(ExperimentalPagerApi::class)
    private val pagerState = PagerState()

    /**
     * Snapshot state list, so Layout recomposes when getData appends categories; its order fixes
     * the tab order and the pager page indices that PagerContent uses to index into it.
     */
    private val dataList = mutableStateListOf<HealthEvaluationCategoryB>()

    @OptIn(ExperimentalPagerApi::class)
    override fun afterViewAttach(savedInstanceState: Bundle?) {
        // The category load runs once per activity instance, after the view is attached.
        mainScope.launch {
            getData()
        }
    }

    @OptIn(ExperimentalPagerApi::class)
    private suspend fun getData() {
        // A null awaited result returns early and leaves dataList empty, so Layout shows only the
        // header.
        val result = RetrofitHelper.requestAsync(
            { fetchCategories() }, activity = this
        ).await() ?: return
        // Null data adds nothing, which gives the same header-only screen as a failed request.
        dataList.addAll(result.data ?: arrayListOf())
        if (intent.getStringExtra("evaluationId") != null) {
            // Finds the first category whose evaluationId equals the extra; if the third category
            // matches, index is 2 and the pager scrolls to page 2.
            val index = dataList.indexOfFirst {
                it.evaluationId == intent.getStringExtra("evaluationId")
            }
            // When no category matches, indexOfFirst gives -1 and the pager stays on its current
            // page.
            if (index >= 0) {
                pagerState.scrollToPage(index)
            }
        }
    }

    @OptIn(ExperimentalPagerApi::class, ExperimentalFoundationApi::class)
    @Composable
    override fun Layout() {
        // Makes the system bars transparent with dark icons and sets the translucent status flag,
        // so the white column can draw under the status bar.
        val systemUiController: SystemUiController = rememberSystemUiController()
        systemUiController.setSystemBarsColor(
            color = Color.Transparent,
            darkIcons = true
        )
        window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        Column(
            modifier = Modifier
                .fillMaxSize()
                .background(Color.White),
        ) {
            // The trailing lambda runs on the header's action and opens the description screen
            // with descList.
            ToolCommonHeader(
                "https://assets.example/%E5%81%A5%E5%BA%B7%E6%B5%8B%E8%AF%84.png",
                getLocalStr("health_evaluation_activity_title"),
                getLocalStr("health_evaluation_activity_subtitle")
            ) {
                UIHelper.gotoToolDescActivity(this@HealthEvaluationActivity, descList)
            }
            // Until categories arrive, only the header is composed; returning from the Column
            // lambda skips the tabs and the pager.
            if (dataList.isEmpty()) return@Column
            // Null titles become empty strings so the tab count always equals dataList.size;
            // sharing pagerState keeps the selected tab and the swiped page in step.
            TabLayout(dataList.map { it.title ?: "" }, pagerState)

            @Suppress("DEPRECATION")
            CompositionLocalProvider(LocalOverscrollConfiguration provides null) {
                HorizontalPager(
                    count = dataList.size,
                    state = pagerState
                ) { index ->
                    PagerContent(index)
                }
            }
        }
    }

    @OptIn(ExperimentalFoundationApi::class)
    @Composable
    fun PagerContent(index: Int) {
        // The key gives each page its own view model in the activity's store, so page 0 uses key
        // "0"; coming back to a page reuses that instance and any detail it already loaded.
        val viewModel: EvaluationViewModel = viewModel(
            modelClass = EvaluationViewModel::class.java,
            key = index.toString()
        )
        val bean = dataList[index]
        // With a constant key, the detail request starts each time this page enters composition; a
        // null evaluationId is sent as an empty string.
        LaunchedEffect(key1 = true) {
            viewModel.getEvaluationDetail(bean.evaluationId ?: "")
        }
        // A submitted evaluation reloads this page's detail.
        DisposableEffect(key1 = true, effect = HealthEvaluationPagerEffect(bean, viewModel))
        DisposableEffect(key1 = true) {
            onDispose {
                // A page reset here returns early at the null check below when it is composed
                // again, and stays blank until the reload started by LaunchedEffect sets the
                // detail.
                if (bean.evaluationRecordKey.isNullOrEmpty() && viewModel.evaluationDetail.value?.summary?.type == null) {
                    // 如果未开始测试，且离开时，评测类型还未刷新，直接reset一下
                    viewModel.evaluationDetail.value = null
                }
            }
        }
        // The page draws nothing until a detail has been stored for this category.
        if (viewModel.evaluationDetail.value == null) return

        @Suppress("DEPRECATION")
        CompositionLocalProvider(LocalOverscrollConfiguration provides null) {
            // The MutableState itself is passed so that click handlers read the value current at
            // click time, not the value from this composition.
            PagerViewContent(viewModel.evaluationDetail, viewModel)
        }
    }

    @Composable
    private fun PagerViewContent(
        evaluationDetail: MutableState<HealthEvaluationDetailB?>,
        viewModel: EvaluationViewModel
    ) {
        val detailBean = evaluationDetail.value
        // True only for a non-empty record key; it controls both the latest-result banner and the
        // button label.
        val isEvaluated = detailBean?.evaluationRecordKey.isNullOrEmpty().not()
        Column(
            modifier = Modifier.fillMaxSize()
        ) {
            // weight(1f) gives the scrolling area all height left over after the button, which
            // keeps the button at the bottom.
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .weight(1f)
            ) {
                // 如果已测过 ，显示最新评测结果
                if (isEvaluated) {
                    Box(
                        modifier = Modifier
                            .fillMaxWidth()
                            .background(Color(0xffff8063).copy(alpha = 0.2f))
                            .setClick {
                                // The report screen receives the evaluation id and record key read
                                // when clicked, with empty strings for null values.
                                UIHelper.gotoHealthEvaluationReportActivity(
                                    this@HealthEvaluationActivity,
                                    evaluationDetail.value?.evaluationId ?: "",
                                    evaluationDetail.value?.evaluationRecordKey ?: ""
                                )
                            }
                            .padding(horizontal = 16.dp, vertical = 10.dp),
                        contentAlignment = Alignment.TopStart
                    ) {
                        Text(
                            text = getLocalStr("health_evaluation_activity_have_new"),
                            color = ColorPrimary,
                            fontSize = 14.sp
                        )
                        Row(
                            modifier = Modifier.align(Alignment.CenterEnd),
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            Text(
                                text = getLocalStr("health_evaluation_activity_to_detail"),
                                color = ColorPrimary,
                                fontSize = 14.sp
                            )
                            BasicImage(
                                painter = painterResource(id = R.drawable.ic_right_arrow_primary),
                                modifier = Modifier
                                    .padding(start = 4.dp)
                                    .size(16.dp)
                            )
                        }
                    }
                }
                // The bottom padding sits inside the scroll, so it adds 100dp of empty space after
                // the summary.
                Column(
                    modifier = Modifier
                        .fillMaxSize()
                        .verticalScroll(rememberScrollState())
                        .padding(16.dp)
                        .padding(bottom = 100.dp)
                ) {
                    // 统计数据展示
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .background(Color(0xfff7f7f7), RoundedCornerShape(12.dp))
                            .padding(horizontal = 16.dp, vertical = 12.dp),
                        verticalAlignment = Alignment.Top
                    ) {
                        // Each statistics item takes weight 1f, so the three items split the row
                        // width evenly.
                        DetailStatisticsItem(
                            R.drawable.ic_health_evaluation_member,
                            getLocalStr(
                                "health_evaluation_activity_member_cnt",
                                detailBean?.completedEvaluationTimes.toString()
                            )
                        )
                        DetailStatisticsItem(
                            R.drawable.ic_health_evaluation_time,
                            getLocalStr(
                                "health_evaluation_activity_need_time",
                                detailBean?.summary?.estimatedTime.toString()
                            )
                        )
                        DetailStatisticsItem(
                            R.drawable.ic_health_evaluation_count,
                            getLocalStr(
                                "health_evaluation_activity_question_cnt",
                                detailBean?.questionNumber.toString()
                            )
                        )
                    }
                    val modifier = Modifier
                        .fillMaxWidth()
                        .padding(top = 16.dp)
                        .background(Color(0xfff7f7f7), RoundedCornerShape(12.dp))
                        .padding(16.dp)
                    // The summary type chooses the rendering: "image" loads the endpoint scaled to
                    // full width, "html" loads the url in a WebView with null treated as empty,
                    // and any other type, null included, shows nothing below the statistics.
                    when (detailBean?.summary?.type) {
                        "image" -> {
                            AsyncImage(
                                model = detailBean?.summary?.endpoint,
                                contentDescription = null,
                                modifier = modifier,
                                contentScale = ContentScale.FillWidth
                            )
                        }
                        "html" -> {
                            WebView(
                                url = detailBean?.summary?.url.orEmpty(),
                                modifier = modifier
                            )
                        }
                    }
                }
            }
            // An existing record key switches the label to retest; otherwise the start label is
            // shown.
            val s = if (isEvaluated) {
                getLocalStr("health_evaluation_activity_retest")
            } else {
                getLocalStr("health_evaluation_activity_test")
            }
            PrimaryBtn(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(16.dp),
                text = s,
                onClick = {
                    mainScope.launch {
                        // The question flow is launched in the activity's mainScope and is given
                        // the activity for the progress dialog and navigation.
                        viewModel.getEvaluationQuestion(this@HealthEvaluationActivity)
                    }
                }
            )
        }
    }

    @Composable
    private fun RowScope.DetailStatisticsItem(
        resId: Int,
        text: String
    ) {
        Row(
            modifier = Modifier.weight(1f),
            verticalAlignment = Alignment.CenterVertically
        ) {
            BasicImage(
                painter = painterResource(id = resId),
                modifier = Modifier.size(14.dp)
            )
            Text(
                text = text,
                modifier = Modifier.padding(start = 4.dp),
                color = Color(0xff333333),
                fontSize = 12.sp
            )
        }
    }

    /**
     * Holds one category's detail as Compose state; PagerContent creates one instance per page key
     * and reads and resets evaluationDetail directly.
     */
    class EvaluationViewModel : ViewModel() {
        val evaluationDetail = mutableStateOf<HealthEvaluationDetailB?>(null)

        suspend fun getEvaluationDetail(id: String) {
            // A null result leaves the previous detail untouched, while a result with null data
            // sets the detail to null.
            val result = RetrofitHelper.requestAsync(
                { fetchEvaluationDetail(id) }
            ).await()
            if (result != null) {
                evaluationDetail.value = result.data
            }
        }

        /**
         * Steps run in order: show the dialog, fetch question groups, flatten them, resolve
         * material URLs if needed, navigate, hide the dialog; each early return hides the dialog
         * itself.
         */
        suspend fun getEvaluationQuestion(context: BaseActivity) {
            context.showProgressDialog()
            // The detail is captured once, so the request and the title and id passed to the
            // answer screen all come from this snapshot.
            val detail = evaluationDetail.value
            val result = RetrofitHelper.requestAsync(
                { fetchQuestions(detail) }
            ).await()
            // A failed request or null data hides the dialog and returns without navigating.
            val questionList = result?.data ?: run {
                context.hideProgressDialog()
                return
            }
            // Groups are flattened in order, so groups of 3 and 2 questions give a list of 5.
            val questions = arrayListOf<HealthEvaluationQuestionB.Question>()
            questionList.forEach {
                questions.addAll(it.questions)
            }
            // Only materials whose endpoint is non-null and not the literal "string" are
            // requested; repeated endpoints are not removed before the request.
            val needRequestQuestions = questions.filter {
                it.material?.endpoint != null && it.material?.endpoint != "string"
            }
            val endpoints = needRequestQuestions.map {
                it.material?.endpoint
            }
            if (endpoints.isNotEmpty()) {
                // 如果存在题目有文件需求，请求文件
                val fileUrlResult = RetrofitHelper.requestAsync(
                    { fetchFileUrlMap(endpoints) }
                ).await()
                // If the URL lookup fails, the loaded questions are dropped and no navigation
                // happens.
                val fileUrlMap = fileUrlResult?.data ?: run {
                    context.hideProgressDialog()
                    return
                }
                // Every question with a matching endpoint gets the URL.
                fileUrlMap.forEach { (endpoint, url) ->
                    questions.filter { question ->
                        question.material?.endpoint == endpoint
                    }.mapNotNull { it.material }.forEach {
                        // The material objects are changed in place, and they are the same objects
                        // held in questions, so the list passed on carries the URLs; endpoints
                        // missing from the map keep their url unchanged.
                        it.url = url
                    }
                }
            }
            // Navigation is started before the dialog is hidden, using empty strings when the
            // captured detail has no title or id.
            UIHelper.gotoHealthEvaluationAnswerActivity(
                context,
                questions,
                detail?.title ?: "",
                detail?.evaluationId ?: ""
            )
            context.hideProgressDialog()
        }
    }
}
