/*
 * Shows a vertically scrolling list of health-column categories, each with a horizontally
 * scrolling row of course cards that open a detail screen when tapped. afterViewAttach starts a
 * coroutine that fetches the list once, appends it to a snapshot state list and switches the
 * content state from loading to content. Layout reads those two state holders, so it recomposes
 * when they change. ColumnItem draws one category: a bold header, then one card per course with a
 * cover image, an optional type badge and a two-line title.
 */
package cn.bririvel.ui.activity

import android.os.Bundle
import androidx.compose.foundation.background
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import cn.bririvel.R
import cn.bririvel.bean.HealthColumnListB
import cn.bririvel.network.ApiService
import cn.bririvel.theme.TextBlack
import cn.bririvel.ui.weight.TitleBar
import cn.bririvel.util.UIHelper
import coil.compose.AsyncImage
import com.google.accompanist.systemuicontroller.rememberSystemUiController
import com.jh352160.basic.base.BaseActivity
import com.jh352160.basic.ktx.getLocalStr
import com.jh352160.basic.ktx.setClick
import com.jh352160.basic.network.RetrofitHelper
import com.jh352160.basic.view.BasicImage
import com.jh352160.basic.view.ContentState
import com.jh352160.basic.view.ContentStateLayout
import kotlinx.coroutines.launch

class HealthColumnListActivity : BaseActivity() {
    
    /**
     * Snapshot list read during composition, so addAll triggers recomposition; the shown code only
     * ever appends to it.
     */
    private val dataList = mutableStateListOf<HealthColumnListB>()

    /**
     * Starts as LOADING and is set only to CONTENT here; no error or empty state is ever assigned,
     * even when the request returns nothing.
     */
    private val contentState: MutableState<ContentState> = androidx.compose.runtime.mutableStateOf(ContentState.LOADING)
    
    override fun afterViewAttach(savedInstanceState: Bundle?) {
        mainScope.launch {
            getDataList()
        }
    }
    
    private suspend fun getDataList() {
        // Calls getHealthColumnList with an empty string and suspends on the deferred; a null
        // result falls through to the empty-list default below.
        val result = RetrofitHelper.requestAsync({ create(ApiService::class.java).getHealthColumnList("") }).await()
        // If the result or its data is null, an empty list is used, so the screen still leaves
        // LOADING and just shows no categories.
        val _dataList = result?.data ?: arrayListOf()
        // Items are added before the state flips, so the first content frame is already populated.
        dataList.addAll(_dataList)
        contentState.value = ContentState.CONTENT
    }

    @Composable
    override fun Layout() {
        // Runs on every recomposition of Layout, reapplying white system bars with dark icons.
        val systemUiController = rememberSystemUiController()
        systemUiController.setSystemBarsColor(
            color = Color.White,
            darkIcons = true
        )

        Column(
            modifier = Modifier
                .fillMaxSize()
                .background(Color.White)
        ) {
            TitleBar(title = getLocalStr("health_column_list_activity_title"))
            // Receives the MutableState itself rather than its value, plus two lambdas, the second
            // of them empty.
            ContentStateLayout(
                modifier = Modifier.fillMaxSize(),
                state = contentState,
                {
                    // 移除overscroll效果
                    CompositionLocalProvider(
                        androidx.compose.foundation.LocalOverscrollConfiguration provides null
                    ) {
                        // A plain scrolling Column rather than a lazy list, so every category and
                        // every card is composed at once.
                        Column(
                            modifier = Modifier
                                .fillMaxSize()
                                .verticalScroll(rememberScrollState())
                        ) {
                            // Iterates the snapshot list in composition order; duplicates in the
                            // response would be drawn twice.
                            dataList.forEach { ColumnItem(it) }
                        }
                    }
                },
                {}
            )
        }
    }
    
    @Composable
    fun ColumnItem(data: HealthColumnListB) {
        // A missing category gives an empty header that still takes its padding.
        val courseTypeName = data.courseCategory?.courseCategoryName ?: ""
        Column(modifier = Modifier.padding(vertical = 16.dp)) {
            Text(
                text = courseTypeName,
                modifier = Modifier.padding(start = 16.dp),
                color = TextBlack,
                fontSize = 18.sp,
                fontWeight = FontWeight.Bold
            )
            
            // The horizontal padding comes after horizontalScroll, so it sits inside the scrolled
            // content: the first and last cards get 16dp insets that scroll away with them instead
            // of fixed clipped margins.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = 12.dp)
                    .horizontalScroll(rememberScrollState())
                    .padding(horizontal = 16.dp),
                horizontalArrangement = Arrangement.spacedBy(12.dp),
                verticalAlignment = Alignment.Top
            ) {
                // Null courses leave the row empty while the header still shows. Each cover
                // background drops its first character and prefixes 0xFF, so "#1A2B3C" becomes
                // 0xFF1A2B3C, a fully opaque color; a null value gives a transparent background.
                data.courses?.forEach { item ->
                    Column(
                        modifier = Modifier
                            .width(120.dp)
                            .setClick {
                                // Passes the category code and course id, each replaced by an
                                // empty string when null.
                                UIHelper.gotoHealthColumnDetailActivity(
                                    this@HealthColumnListActivity,
                                    data.courseCategory?.courseCategory ?: "",
                                    item.id ?: ""
                                )
                            }
                    ) {
                        // 封面容器：包含图片和标识
                        Box(
                            modifier = Modifier.size(120.dp, 148.dp)
                        ) {
                            // 封面图片
                            AsyncImage(
                                model = item.coverImage,
                                contentDescription = null,
                                modifier = Modifier
                                    .fillMaxSize()
                                    .clip(RoundedCornerShape(12.dp))
                                    .background(
                                        color = item.coverBackground?.let { Color(java.lang.Long.decode("0xFF${it.substring(1)}")) } ?: Color.Transparent
                                    ),
                                contentScale = androidx.compose.ui.layout.ContentScale.FillWidth
                            )
                            
                            // 标识：覆盖在图片左上角
                            val iconResId = when (item.contentType) {
                                "1" -> R.drawable.ic_health_column_text
                                "2" -> R.drawable.ic_health_column_video
                                "4" -> R.drawable.ic_health_column_image
                                else -> 0
                            }
                            // Only content types "1", "2" and "4" map to a badge; any other value,
                            // including null, yields 0 and no badge is drawn.
                            if (iconResId != 0) {
                                // Declared after AsyncImage inside the Box, so it draws on top of
                                // the cover, inset 8dp from its top-left corner.
                                BasicImage(
                                    painter = painterResource(iconResId),
                                    modifier = Modifier
                                        .padding(start = 8.dp, top = 8.dp)
                                        .size(24.dp)
                                )
                            }
                        }
                        
                        // 标题：在封面容器外部的底部
                        Text(
                            text = item.title ?: "",
                            modifier = Modifier.padding(top = 8.dp),
                            color = TextBlack,
                            fontSize = 12.sp,
                            fontWeight = FontWeight.Bold,
                            overflow = androidx.compose.ui.text.style.TextOverflow.Ellipsis,
                            maxLines = 2
                        )
                    }
                }
            }
        }
    }

}
