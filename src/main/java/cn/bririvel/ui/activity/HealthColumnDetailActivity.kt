/*
 * Shows the details of one health column. The column and course ids come from the launching
 * intent. After the view is attached, a coroutine fetches the detail through the Retrofit API and
 * stores it in a Compose state that DetailContent reads, so the screen stays empty until the
 * result arrives and then recomposes. Tapping a course row goes through toCourseDetailPage, which
 * picks the target screen from the detail's courseLevel and the item's contentType.
 */
package cn.bririvel.ui.activity

import android.os.Bundle
import android.view.WindowManager
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import cn.bririvel.R
import cn.bririvel.bean.HealthColumnDetailB
import cn.bririvel.network.ApiService
import cn.bririvel.theme.ColorPrimary
import cn.bririvel.theme.TextBlack
import cn.bririvel.theme.TextGray
import cn.bririvel.theme.TextLightGray
import cn.bririvel.ui.weight.AvatarView
import cn.bririvel.ui.weight.DivideLine
import cn.bririvel.util.UIHelper
import coil.compose.AsyncImage
import com.google.accompanist.systemuicontroller.rememberSystemUiController
import com.jh352160.basic.base.BaseActivity
import com.jh352160.basic.ktx.getLocalStr
import com.jh352160.basic.ktx.setClick
import com.jh352160.basic.network.RetrofitHelper
import com.jh352160.basic.view.BasicImage
import kotlinx.coroutines.launch

class HealthColumnDetailActivity : BaseActivity() {

    /**
     * Both ids default to an empty string, so a missing intent extra reaches the API request and
     * gotoHealthColumnContentActivity as "" rather than null.
     */
    private var categoryId = ""
    private var courseId = ""

    /**
     * A null value means nothing has loaded yet or the response had no data; DetailContent draws
     * nothing in that case.
     */
    private val detailData: MutableState<HealthColumnDetailB?> = mutableStateOf(null)

    /**
     * Copies the two ids out of the intent, because getDetailData and toCourseDetailPage read
     * these fields rather than the intent.
     */
    override fun beforeViewAttach(savedInstanceState: Bundle?) {
        intent.getStringExtra("categoryId").let {
            categoryId = it ?: ""
        }
        intent.getStringExtra("courseId").let {
            courseId = it ?: ""
        }
    }

    override fun afterViewAttach(savedInstanceState: Bundle?) {
        // The fetch suspends on await, so it runs in a coroutine instead of blocking the
        // activity's setup.
        mainScope.launch {
            getDetailData()
        }
    }

    /**
     * Assigning detailData is what triggers recomposition. A null result or a null data field
     * leaves the detail unset, and the screen stays blank.
     */
    private suspend fun getDetailData() {
        val result = RetrofitHelper.requestAsync({
            create(ApiService::class.java).getHealthColumnDetail(categoryId, courseId)
        }).await()
        detailData.value = result?.data
    }

    /**
     * The rows come from subCourses when courseLevel is "1" and from courseDetails when it is "2",
     * but both are passed here. For example, courseLevel "2" with contentType "2" opens the
     * full-screen video with wordVideoUrl. Any contentType other than "1" or "2" does nothing.
     */
    private fun toCourseDetailPage(item: HealthColumnDetailB.CourseDetailsB) {
        // Level "1" courses open the column content page; others open by content type
        val isDoctorDisCourse = detailData.value?.courseLevel == "1"
        if (isDoctorDisCourse) {
            UIHelper.gotoHealthColumnContentActivity(this, categoryId, courseId, item.id ?: "")
        } else {
            if (item.contentType == "1") {
                UIHelper.gotoWebViewActivity(this, item.url ?: "", "")
            } else if (item.contentType == "2") {
                UIHelper.gotoVideoFullScreenActivity(this, item.wordVideoUrl ?: "")
            }
        }
    }

    @Composable
    override fun Layout() {
        // Makes the system bars transparent with dark icons and sets the translucent status flag,
        // so the pink gradient shows through behind the status bar; this runs on every
        // recomposition of Layout.
        val systemUiController = rememberSystemUiController()
        systemUiController.setSystemBarsColor(
            color = Color.Transparent,
            darkIcons = true
        )
        window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        // Box children stack in order: the gradient first, then the scrolling content, then the
        // title bar on top, so the back arrow gets its taps.
        Box(modifier = Modifier
            .fillMaxSize()
            .background(Color(0xFFF7F7F7)), contentAlignment = Alignment.TopStart) {
            // A 400dp band that fades from pink to transparent and sits behind the top of the
            // scrolling content.
            Spacer(modifier = Modifier
                .fillMaxWidth()
                .height(400.dp)
                .background(
                    brush = Brush.verticalGradient(
                        colors = listOf(
                            Color(0xFFFFD6CE), Color.Transparent
                        )
                    )
                ))
            // The scroll modifier comes before the paddings, so the insets scroll along with the
            // content. Content starts below the status-bar inset plus 50dp, which clears the 44dp
            // title bar with a 6dp gap.
            Column(modifier = Modifier
                .fillMaxSize()
                .verticalScroll(rememberScrollState())
                .statusBarsPadding()
                .padding(start = 16.dp, top = 50.dp, end = 16.dp, bottom = 16.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start) {
                DetailContent()
            }
            TitleBar()
        }
    }

    @Composable
    private fun TitleBar() {
        // The bar sits below the status-bar inset at a fixed 44dp height; its only child is the
        // back arrow, which closes the activity.
        Box(modifier = Modifier
            .fillMaxWidth()
            .statusBarsPadding()
            .height(44.dp)) {
            BasicImage(
                painter = painterResource(id = R.drawable.ic_back),
                modifier = Modifier
                    .align(Alignment.CenterStart)
                    .padding(start = 10.dp)
                    .size(24.dp)
                    .setClick { finish() }
            )
        }
    }

    @Composable
    private fun DetailContent() {
        // Returns before emitting anything until the fetch has stored a detail.
        val detail = detailData.value ?: return
        // The title takes the width left over after the fixed 110dp cover image, with 25dp kept
        // clear before the image.
        Row(modifier = Modifier
            .fillMaxWidth()
            .padding(end = 6.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically) {
            Text(text = detail.title ?: "",
                modifier = Modifier
                    .weight(1f)
                    .padding(end = 25.dp),
                fontSize = 16.sp, fontWeight = FontWeight.Bold)
            AsyncImage(model = detail.coverImage,
                modifier = Modifier.size(110.dp),
                contentDescription = null)
        }
        Column(modifier = Modifier
            .fillMaxWidth()
            .padding(top = 10.dp)
            .background(Color.White, RoundedCornerShape(12.dp))
            .padding(horizontal = 12.dp, vertical = 16.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start) {
            // Section headings are localized strings looked up by key.
            Text(text = getLocalStr("health_column_detail_activity_desc"),
                color = TextBlack, fontSize = 14.sp, fontWeight = FontWeight.Bold)
            // The whole author row is tappable and opens doctorUrl in the web view, passing ""
            // when it is null.
            Row(modifier = Modifier
                .fillMaxWidth()
                .padding(top = 10.dp)
                .setClick { UIHelper.gotoWebViewActivity(this@HealthColumnDetailActivity, detail.doctorUrl ?: "", "") },
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically) {
                Box(modifier = Modifier.size(48.dp)) {
                    // Doctor fields take priority and author fields are the fallback: with
                    // doctorImage null and authorImage set, the author's image is shown. The name
                    // and description texts below follow the same order.
                    AvatarView(avatarUrl = detail.doctorImage ?: detail.authorImage, modifier = Modifier
                        .size(48.dp)
                        .border(1.5.dp, ColorPrimary, CircleShape)
                        .padding(4.dp))
                    // The creator tag is drawn after the avatar in the same 48dp box, so it
                    // overlaps the avatar's bottom-end corner.
                    BasicImage(
                        painter = painterResource(id = R.drawable.ic_health_column_creator_tag),
                        modifier = Modifier
                            .align(Alignment.BottomEnd)
                            .padding(end = 2.dp, bottom = 2.dp)
                            .size(12.dp)
                    )
                }
                Column(modifier = Modifier
                    .weight(1f)
                    .padding(start = 8.dp),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start) {
                    Text(text = detail.doctorName ?: detail.authorName ?: "",
                        color = TextBlack, fontSize = 14.sp, fontWeight = FontWeight.Bold,
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 1)
                    Text(text = detail.doctorDescription ?: detail.authorDescription ?: "",
                        modifier = Modifier.padding(top = 4.dp),
                        color = TextGray,
                        fontSize = 14.sp,
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 1)
                }
                BasicImage(
                    painter = painterResource(id = R.drawable.ic_right_arrow),
                    modifier = Modifier
                        .padding(start = 6.dp)
                        .size(16.dp)
                )
            }
            DivideLine(
                color = Color(0xFFE5E5E5), modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = 14.dp)
            )
            Text(text = getLocalStr("health_column_detail_activity_desc_2"),
                modifier = Modifier.padding(top = 16.dp),
                color = TextBlack, fontSize = 14.sp, fontWeight = FontWeight.Bold)
            Text(text = detail.introduction ?: "",
                modifier = Modifier.padding(top = 12.dp),
                color = TextLightGray, fontSize = 14.sp)
        }
        // Picks which list becomes rows: subCourses for level "1", courseDetails for level "2".
        // Any other level, or a null list, shows no rows.
        when (detail.courseLevel) {
            "1" -> detail.subCourses
            "2" -> detail.courseDetails
            else -> null
        }?.forEachIndexed { index, b ->
            Row(modifier = Modifier
                .fillMaxWidth()
                .padding(top = 16.dp)
                .background(Color.White, RoundedCornerShape(12.dp))
                .setClick { toCourseDetailPage(b) }
                .padding(horizontal = 12.dp, vertical = 16.dp),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically) {
                // Rows are numbered from one, so index 0 shows "1". wrapContentSize centres the
                // number inside its fixed 20dp bordered square.
                Text(text = (index + 1).toString(), modifier = Modifier
                    .size(20.dp)
                    .border(1.dp, ColorPrimary, RoundedCornerShape(3.dp))
                    .wrapContentSize(Alignment.Center),
                    color = ColorPrimary, fontSize = 11.sp, fontWeight = FontWeight.Bold)
                // A null title shows as an empty string, but the row and its number are still
                // drawn and can still be tapped.
                Text(text = b.title ?: "",
                    modifier = Modifier.padding(start = 12.dp),
                    color = TextBlack, fontSize = 14.sp, fontWeight = FontWeight.Bold)
            }
        }
    }
}
