/*
 * Shows a paged list of score records under a header that displays the total score.
 * afterViewAttach starts the first requestNextPage, and the swipe-refresh load-more callback calls
 * the same method again. requestNextPage writes to Compose state (contentState, loadMoreState,
 * totalScore and recordList), which Layout and its child composables read, so each response
 * recomposes the screen. RecordItem groups rows by month by comparing each record's date prefix
 * with that of the record before it in recordList.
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
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import cn.bririvel.bean.ScoreRecordB
import cn.bririvel.network.ApiService
import cn.bririvel.theme.ColorPrimary
import cn.bririvel.theme.TextBlack
import cn.bririvel.theme.TextGray
import cn.bririvel.ui.weight.DivideLine
import cn.bririvel.ui.weight.TitleBar
import com.google.accompanist.systemuicontroller.rememberSystemUiController
import com.jh352160.basic.base.BaseActivity
import com.jh352160.basic.network.RetrofitHelper
import com.jh352160.basic.view.ContentState
import com.jh352160.basic.view.ContentStateLayout
import com.jh352160.basic.view.refreshlayout.CustomSwipeRefresh
import com.jh352160.basic.view.refreshlayout.LoadMoreState
import kotlinx.coroutines.launch

class ScoreRecordActivity : BaseActivity(){

    /**
     * Zero-based page index sent to the API. It only advances after a non-null response, so a
     * failed request asks for the same page next time.
     */
    private var page = 0
    /**
     * Starts at LOADING so ContentStateLayout shows ScoreRecordLoadingContent until the first
     * response arrives. requestNextPage is the only writer and only ever sets CONTENT.
     */
    private val contentState = mutableStateOf(ContentState.LOADING)
    val loadMoreState = mutableStateOf(LoadMoreState.HIDE)
    /**
     * Stays empty until the first non-null response, and every later response overwrites it, with
     * "" when data or score is null.
     */
    private val totalScore = mutableStateOf("")
    /**
     * Each page is appended here and the list is never cleared. RecordItem reads the previous
     * index to decide whether a month heading is needed.
     */
    val recordList = mutableStateListOf<ScoreRecordB.VitalityDetailsBean>()

    override fun afterViewAttach(savedInstanceState: Bundle?) {
        mainScope.launch {
            requestNextPage()
        }
    }

    /**
     * Shared by the first load and by load-more. When the request returns null, loadMoreState goes
     * back to IDLE so it can be tried again, and contentState shows the content.
     */
    suspend fun requestNextPage(){
        // Set before the request so the load-more footer shows progress while waiting. Both
        // branches below then replace it.
        loadMoreState.value = LoadMoreState.LOADING
        val result = RetrofitHelper.requestAsync {
            // Sends the current page as a string, a fixed page size of "20" and the flag true.
            create(ApiService::class.java).getScoreRecordList(page.toString(), "20", true)
        }.await()
        result?.let {
            // Incremented before the data is checked, so a response whose data is null still moves
            // on to the next page.
            page++
            totalScore.value = it.data?.score ?: ""
            // a page shorter than 20 entries means there is nothing more to load
            if ((it.data?.vitalityDetails ?: ArrayList()).size < 20) {
                loadMoreState.value = LoadMoreState.NO_MORE
            } else {
                loadMoreState.value = LoadMoreState.IDLE
            }
            recordList.addAll(it.data?.vitalityDetails ?: ArrayList())
            contentState.value = ContentState.CONTENT
        } ?: run {
            loadMoreState.value = LoadMoreState.IDLE
            contentState.value = ContentState.CONTENT
        }
    }

    @Composable
    override fun Layout() {
        val systemUiController = rememberSystemUiController()
        // Passing true as the second argument asks for dark status and navigation icons over the
        // transparent bars. This call and addFlags run again on every recomposition of Layout.
        systemUiController.setSystemBarsColor(Color.Transparent, true)
        window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        Box(Modifier.fillMaxSize().background(Color.White)) {
            // Drawn first inside the Box so the Column below lies on top of the 300dp gradient.
            Spacer(Modifier.fillMaxWidth().height(300.dp)
                .background(Brush.verticalGradient(
                    arrayListOf(Color(0xFFFFD6CE), Color.White))))
            Column(Modifier.fillMaxSize().statusBarsPadding()) {
                TitleBar(title = "我的活力值",
                    backgroundColor = Color.Transparent,
                    whiteMode = false)
                // Providing null turns off the overscroll effect for the list inside.
                CompositionLocalProvider(LocalOverscrollConfiguration provides null) {
                    ContentStateLayout(
                        state = contentState,
                        content = {
                            CustomSwipeRefresh(
                                modifier = Modifier.fillMaxSize(),
                                loadMoreState = loadMoreState.value,
                                onLoadMore = {
                                    mainScope.launch {
                                        requestNextPage()
                                    }
                                }
                            ) {
                                // The header is the first lazy item, so it scrolls away together
                                // with the records.
                                item{
                                    ScoreHeader()
                                }
                                // The index passed here points into recordList, and RecordItem
                                // uses it to look up the previous record.
                                itemsIndexed(recordList) { index, item ->
                                    RecordItem(index, item)
                                }
                            }
                        },
                        loading = { ScoreRecordLoadingContent() },
                        empty = {}
                    )
                }
            }
        }
    }

    @Composable
    fun ScoreHeader(){
        Column(
            Modifier.fillMaxWidth().height(160.dp),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Text(text = totalScore.value,
                color = ColorPrimary,
                fontSize = 36.sp,
                fontWeight = FontWeight.Bold)
            Text(
                modifier = Modifier.padding(top = 8.dp),
                text = "当前活力值",
                color = TextGray,
                fontSize = 14.sp)
        }
        Spacer(modifier = Modifier.fillMaxWidth().height(8.dp).background(Color(0xFFF7F7F7)))
    }

    @Composable
    fun RecordItem(position: Int, bean: ScoreRecordB.VitalityDetailsBean){
        // At position 0 this is null, so the first record always gets a heading unless its own
        // date is null. Example: records dated "a/b/1" then "a/b/9" both give "a/b", so only the
        // first one shows a heading. A following "a/c/2" gives "a/c", which differs, so it starts
        // a new heading.
        val lastMonthTime = if(position == 0) null else getMonthStr(recordList[position - 1].obtainingDate)
        val currentMonth = getMonthStr(bean.obtainingDate)
        // If two neighbouring records both have a null date, both months are null and no heading
        // is drawn.
        if (lastMonthTime != currentMonth){
            Text(
                modifier = Modifier.padding(start = 16.dp, top = 20.dp),
                text = currentMonth ?: "",
                fontSize = 20.sp,
                color = TextBlack,
                fontWeight = FontWeight.Bold
            )
        }
        Row(
            Modifier.fillMaxWidth().height(60.dp).padding(horizontal = 16.dp, vertical = 12.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Column(Modifier.weight(1f)) {
                Text(
                    text = bean.obtainingMethod ?: "",
                    color = TextBlack,
                    fontSize = 14.sp,
                    fontWeight = FontWeight.Bold,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1
                )
                Text(
                    modifier = Modifier.padding(top = 4.dp),
                    text = bean.obtainingDate ?: "",
                    color = TextGray,
                    fontSize = 12.sp
                )
            }
            // A "+" is always put in front, so the score is shown as a gain whatever its value.
            Text(
                modifier = Modifier.padding(start = 25.dp),
                text = "+${bean.score}",
                color = ColorPrimary,
                fontSize = 16.sp,
                fontWeight = FontWeight.Bold
            )
        }
        DivideLine(color = Color(0xFFF7F7F7), modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp))
    }

    /**
     * Returns the first two slash-separated fields joined by "/", for example "a/b/c" becomes
     * "a/b". A non-null input must contain at least one "/", because list[1] is read.
     */
    private fun getMonthStr(originDate: String?): String?{
        originDate?.let {
            val list = it.split("/")
            return "${list[0]}/${list[1]}"
        }
        return null
    }
}
