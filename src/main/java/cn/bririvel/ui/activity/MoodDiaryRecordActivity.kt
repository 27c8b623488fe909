/*
 * Shows the user's mood diary entries as a paged, pull-to-refresh list, with a button at the
 * bottom that opens the diary-writing screen. The activity owns one snapshot-state list and one
 * content-state value, and both are given to a paging helper. The helper fills them from the mood
 * diary record API call, and the Compose layout reads them to decide what to draw. Loading starts
 * once the view is attached. Each row works out its date header by comparing its entry with the
 * entry before it, so rows depend on the list order.
 */
package cn.bririvel.ui.activity

import android.os.Bundle
import androidx.compose.foundation.LocalOverscrollConfiguration
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import com.google.accompanist.systemuicontroller.rememberSystemUiController
import com.jh352160.basic.base.BaseActivity
import com.jh352160.basic.ktx.getLocalStr
import com.jh352160.basic.util.PageListHelper
import com.jh352160.basic.view.ContentState
import com.jh352160.basic.view.ContentStateLayout
import com.jh352160.basic.view.refreshlayout.CustomSwipeRefresh
import cn.bririvel.bean.MoodDiaryRecordB
import cn.bririvel.network.ApiService
import cn.bririvel.theme.TextBlack
import cn.bririvel.theme.TextGray
import cn.bririvel.ui.weight.PrimaryBtn
import cn.bririvel.ui.weight.TitleBar
import cn.bririvel.util.Constant
import cn.bririvel.util.UIHelper
import kotlinx.coroutines.launch

class MoodDiaryRecordActivity : BaseActivity() {

    /**
     * Each entry is a tag key, its localized label and an icon URL. Only the first two parts are
     * read in this code: the row's tag text looks up the key and shows the label.
     */
    private val doList = arrayListOf(
        Triple("alone", getLocalStr("mood_diary_record_activity_alone"), "https://cdn.moodapp.example/sys/alone1.png"),
        Triple("earlyBed", getLocalStr("mood_diary_record_activity_early_bad"), "https://cdn.moodapp.example/sys/earlyBed2.png"),
        Triple("clean", getLocalStr("mood_diary_record_activity_clean"), "https://cdn.moodapp.example/sys/clean3.png"),
        Triple("learning", getLocalStr("mood_diary_record_activity_learning"), "https://cdn.moodapp.example/sys/learning4.png"),
        Triple("social", getLocalStr("mood_diary_record_activity_social"), "https://cdn.moodapp.example/sys/social5.png"),
        Triple("workaholic", getLocalStr("mood_diary_record_activity_work"), "https://cdn.moodapp.example/sys/workaholic6.png"),
        Triple("entertainment", getLocalStr("mood_diary_record_activity_entertainment"), "https://cdn.moodapp.example/sys/entertainmen7.png"),
        Triple("weather", getLocalStr("mood_diary_record_activity_weather"), "https://cdn.moodapp.example/sys/weather8.png"),
        Triple("movement", getLocalStr("mood_diary_record_activity_sport"), "https://cdn.moodapp.example/sys/movement9.png"),
        Triple("health", getLocalStr("mood_diary_record_activity_health"), "https://cdn.moodapp.example/sys/health10.png"),
    )

    /**
     * Shared with the paging helper and the content layout, so the helper's updates switch between
     * the loading and content views. It starts as LOADING, so that view shows before the first
     * request returns.
     */
    private val contentState = mutableStateOf(ContentState.LOADING)
    /**
     * A snapshot-state list, so writes by the paging helper recompose both the list and the bottom
     * button's text.
     */
    private val dataList = mutableStateListOf<MoodDiaryRecordB>()
    /**
     * The call lambda gets a Retrofit client, a page number and a page size, and calls the paged
     * mood diary record endpoint. The helper stores the results in the shared list.
     */
    private val pageListHelper = PageListHelper(
        dataList = dataList,
        call = { retrofitClient, page, pageSize ->
            retrofitClient.create(ApiService::class.java)
                .getMoodDiaryRecordList(page, pageSize)
        },
        contentState = contentState
    )

    override fun afterViewAttach(savedInstanceState: Bundle?) {
        // Runs on the activity's main scope, with true as the helper's request flag, to load the
        // first page.
        mainScope.launch {
            pageListHelper.request(true)
        }
    }

    @Composable
    override fun Layout() {
        // Sets white system bars with dark icons so they stay readable on a white background.
        val systemUiController = rememberSystemUiController()
        systemUiController.setSystemBarsColor(Color.White, darkIcons = true)
        Column(
            modifier = Modifier
                .fillMaxSize()
                .background(Color(0xFFF7F7F7)),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            TitleBar(title = getLocalStr("mood_diary_record_activity_title"))
            // Sets the overscroll configuration to null, which turns off the overscroll effect for
            // the list inside.
            CompositionLocalProvider(
                LocalOverscrollConfiguration provides null
            ) {
                // The weight of 1 lets the list take all height left after the title bar and the
                // bottom button.
                ContentStateLayout(
                    modifier = Modifier
                        .fillMaxWidth()
                        .weight(1f),
                    state = contentState,
                    {
                        // Gets the same paging helper that the activity uses, so refreshing and
                        // loading more work on the shared list.
                        CustomSwipeRefresh(
                            pageListHelper = pageListHelper,
                            modifier = Modifier.padding(horizontal = 20.dp)
                        ) {
                            // The index is passed on so each row can read the entry before it to
                            // decide on a date header.
                            items(dataList.size) { ListItem(dataList[it], it) }
                        }
                    }
                )
            }
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .background(Color.White),
                contentAlignment = Alignment.TopStart
            ) {
                // The label switches between the add text and the continue text depending on
                // whether any records are loaded. It updates by itself as the list changes.
                PrimaryBtn(
                    modifier = Modifier
                        .padding(16.dp)
                        .fillMaxWidth(),
                    text = if (dataList.isEmpty()) getLocalStr("mood_diary_record_activity_add") else getLocalStr("mood_diary_record_activity_add_continune"),
                    fontSize = 14.sp,
                    onClick = {
                        UIHelper.gotoMoodDiaryActivity(this@MoodDiaryRecordActivity)
                    }
                )
            }
        }
    }

    /**
     * gmtCreate must be non-null and hold a date and a time split by a space, with the date in
     * year-month-day form separated by hyphens. For example, month 05 and day 07 show as 5月7日,
     * because toInt drops the leading zeros. The header shows only when this date differs from the
     * previous entry's date. For index 0, getOrNull(-1) returns null, so the first row always gets
     * a header. Equal dates are grouped only when they sit next to each other.
     */
    @Composable
    fun ListItem(bean: MoodDiaryRecordB, index: Int) {
        val lastDate = dataList.getOrNull(index - 1)?.gmtCreate?.split(" ")?.get(0)
        val parentArr = bean.gmtCreate!!.split(" ")
        if (lastDate != parentArr[0]) {
            val nowDateList = parentArr[0].split("-")
            Text(
                text = "${nowDateList[1].toInt()}月${nowDateList[2].toInt()}日",
                modifier = Modifier.padding(top = 16.dp),
                color = TextBlack
            )
        }
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = 16.dp)
                .background(Color.White, RoundedCornerShape(16.dp))
                .padding(horizontal = 12.dp, vertical = 16.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top
        ) {
            // Picks the mood whose level matches the record's emoji, or uses the first mood when
            // none matches.
            val item = Constant.MOOD_LIST.firstOrNull { it.level == bean.emoji } ?: Constant.MOOD_LIST[0]
            AsyncImage(
                model = item.imageUrl,
                contentDescription = null,
                modifier = Modifier.size(67.dp)
            )
            Column(
                modifier = Modifier
                    .padding(start = 6.dp)
                    .fillMaxWidth(),
                verticalArrangement = Arrangement.spacedBy(8.dp),
                horizontalAlignment = Alignment.Start
            ) {
                Row(
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Text(text = item.str, color = Color(0xFFFF5445), fontSize = 14.sp)
                    // The part after the space, which is the time of day.
                    Text(
                        text = parentArr[1],
                        modifier = Modifier.padding(start = 8.dp),
                        color = TextGray,
                        fontSize = 12.sp
                    )
                }
                // Tag values are matched against the doList keys to get their labels
                Text(
                    text = bean.tag?.filter { it.key != "empty" }?.toList()
                        ?.map { s -> doList.firstOrNull { s.second == it.first }?.second }
                        ?.joinToString(" ") ?: "",
                    color = TextBlack,
                    fontSize = 10.sp,
                    fontWeight = FontWeight.Bold
                )
                // A missing journal shows as empty text.
                Text(text = bean.journal ?: "", color = TextBlack, fontSize = 12.sp)
            }
        }
    }
}
