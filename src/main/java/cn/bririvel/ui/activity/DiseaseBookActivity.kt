/*
 * Shows a disease encyclopedia screen with a search box, a category header that cycles through
 * categories, and a list of diseases whose rows open a web page. Screen state is kept in Compose
 * state fields, and Layout reads them, so any change to the query, the current category or either
 * list redraws the screen. beforeViewAttach adds a local "common" category as the current one
 * before anything loads. afterViewAttach then fetches the server categories and the first list.
 * getDiseaseList loads into diseaseList or searchList depending on whether the query is empty.
 */
package cn.bririvel.ui.activity

import android.os.Bundle
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.background
import androidx.compose.foundation.LocalOverscrollConfiguration
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import cn.bririvel.R
import cn.bririvel.bean.DiseaseBookCategoryB
import cn.bririvel.bean.DiseaseItemB
import cn.bririvel.network.ApiService
import cn.bririvel.theme.TextBlack
import cn.bririvel.theme.TextLightGray
import cn.bririvel.ui.weight.DivideLine
import cn.bririvel.ui.weight.TitleBar
import cn.bririvel.util.UIHelper
import coil.compose.AsyncImage
import com.google.accompanist.systemuicontroller.rememberSystemUiController
import com.jh352160.basic.base.BaseActivity
import com.jh352160.basic.ktx.getLocalStr
import com.jh352160.basic.ktx.setClick
import com.jh352160.basic.network.RetrofitHelper
import com.jh352160.basic.view.BasicImage
import com.jh352160.basic.view.BasicInput
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

//疾病百科
class DiseaseBookActivity : BaseActivity() {
    /**
     * Holds the search text and also decides which list is shown: an empty string means browsing
     * by category.
     */
    val searchInput = mutableStateOf("")
    /**
     * Results for currentCategory; getDiseaseList clears and refills it only while the query is
     * empty.
     */
    val diseaseList = mutableStateListOf<DiseaseItemB>()
    /**
     * Results for the current query; getDiseaseList clears and refills it only while the query is
     * non-empty.
     */
    val searchList = mutableStateListOf<DiseaseItemB>()
    /**
     * Index 0 is always the local "common" entry; server categories are appended after it, so the
     * list is never empty.
     */
    private val categoryList = mutableStateListOf<DiseaseBookCategoryB>()
    private val currentCategory = mutableStateOf<DiseaseBookCategoryB?>(null)
    /**
     * Shared with BasicInput and read here to move the search icon and show the cancel text.
     */
    val isSearchFocus = mutableStateOf(false)
    /**
     * The latest category switch, cancelled before a new one starts so rapid taps do not leave
     * older switches running.
     */
    private var switchJob: Job? = null

    override fun beforeViewAttach(savedInstanceState: Bundle?) {
        //添加默认分类
        val defaultItem = DiseaseBookCategoryB().apply {
            // The "common" id is checked in getDiseaseList to choose the general list request
            // instead of the by-type request.
            diseaseTypeId = "common"
            diseaseTypeName = getLocalStr("disease_book_activity_category_common")
        }
        categoryList.add(defaultItem)//默认列表添加为第一个
        // Set before the view attaches so the first list load always has a category to use.
        currentCategory.value = categoryList[0]
    }

    override fun afterViewAttach(savedInstanceState: Bundle?) {
        // Both requests run in order in one coroutine. The list is fetched for the "common" entry,
        // since no switch can have happened yet.
        mainScope.launch {
            getCategoryList()
            getDiseaseList()
        }
    }

    @OptIn(ExperimentalFoundationApi::class)
    @Composable
    override fun Layout() {
        rememberSystemUiController().setSystemBarsColor(Color.White, true)
        // Keyed on the query, so it runs on first composition and again on every text change,
        // restarting if the text changes mid-request. At startup the list is therefore requested
        // here as well as in afterViewAttach.
        LaunchedEffect(searchInput.value) {
            getDiseaseList()
        }
        Column(Modifier.fillMaxSize().background(Color.White), Arrangement.Top, Alignment.Start) {
            TitleBar(getLocalStr("disease_book_activity_title"))
            // Providing null turns off the overscroll effect for the list below.
            CompositionLocalProvider(LocalOverscrollConfiguration provides null) {
                LazyColumn(Modifier.fillMaxSize()) {
                    item { SearchLayout() }
                    // With an empty query the category header and diseaseList are shown; otherwise
                    // only searchList appears, with no header.
                    if (searchInput.value.isEmpty()) {
                        item { CategoryLayout() }
                        items(diseaseList) { DiseaseItemB(it) }
                    } else {
                        items(searchList) { DiseaseItemB(it) }
                    }
                }
            }
        }
    }

    @Composable
    internal fun SearchLayout() {
        val focusManager = LocalFocusManager.current
        Row(Modifier.fillMaxWidth().padding(16.dp), Arrangement.Start, Alignment.CenterVertically) {
            //输入框
            Row(Modifier.weight(1f).background(Color(0xFFF7F7F7), RoundedCornerShape(50)).padding(16.dp), Arrangement.Start, Alignment.CenterVertically) {
                //图标
                if (!isSearchFocus.value) {
                    // While unfocused the icon sits before the input; while focused the copy at
                    // the end of the row is shown instead.
                    BasicImage(painterResource(R.drawable.ic_disease_book_search), null, Modifier.size(16.dp).padding(end = 4.dp))
                }
                //输入框
                BasicInput(searchInput, getLocalStr("disease_book_activity_search_hint"), TextLightGray, textStyle = TextStyle(fontSize = 14.sp, fontWeight = FontWeight.Bold), isFocus = isSearchFocus, singleLine = true, modifier = Modifier.weight(1f))
                if (isSearchFocus.value) {
                    BasicImage(painterResource(R.drawable.ic_disease_book_search), null, Modifier.size(16.dp).padding(start = 4.dp))
                }
            }
            //是否获取焦点
            if (isSearchFocus.value) {
                // Clearing the text restarts the LaunchedEffect in Layout, which reloads the
                // category list and switches the view back to it.
                Text(getLocalStr("disease_book_activity_cancel"), modifier = Modifier.padding(start = 12.dp).setClick {
                    //清空
                    searchInput.value = ""
                    //清除焦点
                    focusManager.clearFocus()
                }, color = TextBlack, fontSize = 14.sp, fontWeight = FontWeight.Bold)
            }
        }
    }

    @Composable
    internal fun CategoryLayout() {
        Box(Modifier.fillMaxWidth().padding(start = 16.dp, end = 16.dp, bottom = 8.dp)) {
            // Shows an empty title if there is no current category.
            Text(currentCategory.value?.diseaseTypeName ?: "", color = TextBlack, fontSize = 18.sp, fontWeight = FontWeight.Bold)
            Row(Modifier.align(Alignment.CenterEnd).setClick {
                // Tapping again cancels the previous switch coroutine, so only the newest switch
                // finishes.
                switchJob?.cancel()
                switchJob = mainScope.launch { switchCategory() }
            }, Arrangement.Start, Alignment.Top) {
                Text(getLocalStr("disease_book_activity_switch"), color = TextLightGray, fontSize = 12.sp)
                BasicImage(painterResource(R.drawable.ic_check_in_task_refresh), null, Modifier.size(14.dp).padding(start = 4.dp))
            }
        }
    }

    /**
     * Inside this class, a one-argument call DiseaseItemB(it) resolves to this composable, which
     * draws one row plus a divider. A tap opens jumpPath in the web view, or an empty path if
     * jumpPath is null.
     */
    @Composable
    fun DiseaseItemB(item: DiseaseItemB) {
        //加载网页
        Row(Modifier.fillMaxWidth().setClick { UIHelper.gotoWebViewActivity(this, item.jumpPath ?: "", getLocalStr("disease_book_activity_web_title")) }.padding(horizontal = 16.dp, vertical = 12.dp), Arrangement.Start, Alignment.CenterVertically) {
            //icon
            AsyncImage(item.icon, null, Modifier.size(40.dp).background(Color(0xFFF7F7F7), RoundedCornerShape(12.dp)).padding(8.dp))
            //title
            Text(item.illness ?: "", modifier = Modifier.padding(start = 12.dp).weight(1f), color = TextBlack, fontSize = 16.sp, fontWeight = FontWeight.Bold)
            //toDetail
            BasicImage(painterResource(R.drawable.ic_right_arrow), null, Modifier.padding(start = 6.dp).size(16.dp))
        }
        //divide line
        DivideLine(Color(0xFFF7F7F7), Modifier.padding(horizontal = 16.dp))
    }

    /**
     * Appends the server categories after "common". A null response or null data adds nothing, so
     * the screen keeps working with only "common".
     */
    private suspend fun getCategoryList() {
        val request = RetrofitHelper.requestAsync({
            val apiService = it.create(ApiService::class.java)
            apiService.getDiseaseBookCategory()
        }).await()
        request?.let { categoryList.addAll(it.data ?: arrayListOf()) }
    }

    /**
     * Each request is awaited before its list is cleared, so the old rows stay visible until new
     * data arrives. A null response leaves the list empty.
     */
    private suspend fun getDiseaseList() {
        if (searchInput.value.isEmpty()) {
            // "common" uses the general request with "true" and no keyword; any other category is
            // fetched by its diseaseTypeId.
            val request = if (currentCategory.value?.diseaseTypeId == "common") {
                RetrofitHelper.requestAsync({
                    val apiService = it.create(ApiService::class.java)
                    apiService.getDiseaseList("true", "")
                }).await()
            } else {
                RetrofitHelper.requestAsync({
                    val apiService = it.create(ApiService::class.java)
                    apiService.getDiseaseListByType(currentCategory.value?.diseaseTypeId ?: "")
                }).await()
            }
            diseaseList.clear()
            diseaseList.addAll(request?.data ?: arrayListOf())
        } else {
            // A search uses the general request with "false" and the current text as the keyword.
            val request = RetrofitHelper.requestAsync({
                val apiService = it.create(ApiService::class.java)
                apiService.getDiseaseList("false", searchInput.value)
            }).await()
            searchList.clear()
            searchList.addAll(request?.data ?: arrayListOf())
        }
    }

    /**
     * Moves to the next category and wraps around. With [common, A, B], B at index 2 equals size-1
     * and goes to index 0 (common), while common goes to index 1 (A). If the current category is
     * not found, indexOf gives -1, which steps to 0.
     */
    internal suspend fun switchCategory() {
        //当前分类序号
        var index = categoryList.indexOf(currentCategory.value)
        //判断是否为最后一个
        if (index == categoryList.size - 1) {
            index = 0
        } else {
            index++
        }
        //设置循环
        currentCategory.value = categoryList[index]
        //刷新列表
        getDiseaseList()
    }
}
