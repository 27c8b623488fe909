/*
 * Lets the user tag a mood diary entry with activities and a short note, then submits it.
 * beforeViewAttach reads the chosen MoodB from the intent into selectMood, and it must run before
 * Layout composes, because Content and submit read that lateinit field. Layout shows a title bar,
 * Content and a submit button. Content draws the mood, a grid of toggleable activity items backed
 * by doSelectList, and a remark input held in remarkInput. On success, submit posts these three
 * pieces, records a punch-in, closes the mood diary screens and opens the record screen.
 */
package cn.bririvel.ui.activity

import android.os.Bundle
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.LocalOverscrollConfiguration
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import cn.bririvel.bean.MoodB
import cn.bririvel.bean.SubmitMoodDiaryRequestB
import cn.bririvel.network.ApiService
import cn.bririvel.theme.ColorPrimary
import cn.bririvel.theme.TextBlack
import cn.bririvel.theme.TextLightGray
import cn.bririvel.ui.weight.PrimaryBtn
import cn.bririvel.ui.weight.TitleBar
import cn.bririvel.util.PunchInHelper
import cn.bririvel.util.UIHelper
import cn.bririvel.util.UserHelper
import coil.compose.AsyncImage
import com.google.accompanist.systemuicontroller.rememberSystemUiController
import com.jh352160.basic.BaseApp
import com.jh352160.basic.base.BaseActivity
import com.jh352160.basic.ktx.getLocalStr
import com.jh352160.basic.ktx.setClick
import com.jh352160.basic.ktx.toRequestBody
import com.jh352160.basic.ktx.toast
import com.jh352160.basic.network.RetrofitHelper
import com.jh352160.basic.view.BasicImage
import com.jh352160.basic.view.BasicInput
import com.jh352160.basic.view.VerticalGridView
import kotlinx.coroutines.launch

class MoodDiaryWriteActivity :BaseActivity(){
    /**
     * Reading this before beforeViewAttach has run throws UninitializedPropertyAccessException.
     */
    private lateinit var selectMood:MoodB

    /**
     * Each Triple is (tag value sent to the server, localized label, icon URL). The labels are
     * resolved while the activity object is constructed. The list order matters, because submit
     * turns each entry's index here into its tag key.
     */
    private val doList = arrayListOf(
        Triple("alone",getLocalStr("mood_diary_record_activity_alone"),"https://cdn.example/sys/alone1.png"),
        Triple("earlyBed",getLocalStr("mood_diary_record_activity_early_bad"),"https://cdn.example/sys/earlyBed2.png"),
        Triple("clean",getLocalStr("mood_diary_record_activity_clean"),"https://cdn.example/sys/clean3.png"),
        Triple("learning",getLocalStr("mood_diary_record_activity_learning"),"https://cdn.example/sys/learning4.png"),
        Triple("social",getLocalStr("mood_diary_record_activity_social"),"https://cdn.example/sys/social5.png"),
        Triple("workaholic",getLocalStr("mood_diary_record_activity_work"),"https://cdn.example/sys/workaholic6.png"),
        Triple("entertainment",getLocalStr("mood_diary_record_activity_entertainment"),"https://cdn.example/sys/entertainmen7.png"),
        Triple("weather",getLocalStr("mood_diary_record_activity_weather"),"https://cdn.example/sys/weather8.png"),
        Triple("movement",getLocalStr("mood_diary_record_activity_sport"),"https://cdn.example/sys/movement9.png"),
        Triple("health",getLocalStr("mood_diary_record_activity_health"),"https://cdn.example/sys/health10.png"),
    )

    /**
     * Being a snapshot state list, every add or remove triggers recomposition of the items that
     * read it. It holds the same Triple objects as doList, and contains() compares them by value.
     */
    val doSelectList = mutableStateListOf<Triple<String,String,String>>()

    private val remarkInput = mutableStateOf("")
    override fun beforeViewAttach(savedInstanceState: Bundle?) {
        // With a missing extra, casting null to the non-null MoodB throws, so the screen needs the
        // "moodPair" extra.
        selectMood= intent.getSerializableExtra("moodPair") as MoodB

    }


    @OptIn(ExperimentalFoundationApi::class)
    @Composable
    override fun Layout() {
        val systemUiController = rememberSystemUiController()
        val useDarkIcons = true
        // Runs on every composition, keeping white bars with dark icons.
        systemUiController.setSystemBarsColor(Color.White, useDarkIcons)
        Column(modifier = Modifier
            .fillMaxSize()
            .background(Color.White)) {
            TitleBar(getLocalStr("mood_diary_write_activity_title"))
            // Providing null turns off the overscroll effect for everything inside Content.
            CompositionLocalProvider(LocalOverscrollConfiguration provides null) {
                Content()
            }
            PrimaryBtn(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(16.dp),
                getLocalStr("mood_diary_write_activity_submit"),fontSize = 14.sp,
                onClick = {
                mainScope.launch {
                    submit()
                }
            })
        }
    }

    @Composable
    fun ColumnScope.Content(){
        AsyncImage(model = selectMood.imageUrl, contentDescription = null,modifier=Modifier
            .align(Alignment.CenterHorizontally)
            .size(158.dp))
        Text(selectMood.str,modifier=Modifier.align(Alignment.CenterHorizontally), color = TextBlack, fontSize = 20.sp, fontWeight = FontWeight.Bold)
        Text(text = getLocalStr("mood_diary_write_activity_hint_1"), modifier=Modifier.padding(top=24.dp), color = TextBlack, fontSize = 16.sp, fontWeight = FontWeight.Bold)
        // The item lambda gets an index into doList; with 10 entries and 5 per row this gives 2
        // rows.
        VerticalGridView(5,doList.size,18.dp,16.dp, modifier = Modifier.padding(top=24.dp)) {
            DoSomethingItem(doList[it])
        }

        // The hint is the mood's own default hint followed by a localized suffix; the same default
        // hint also stands in for a blank remark in submit.
        BasicInput(remarkInput, selectMood.defaultHint+ getLocalStr("mood_diary_write_activity_hint_4"), TextLightGray,textStyle=TextStyle(
            fontSize = 14.sp),
            modifier = Modifier
                .padding(top=30.dp)
                .fillMaxWidth()
                .height(120.dp)
                .background(color = Color(0xFFf7f7f7),shape = RoundedCornerShape(12.dp))
                .padding(16.dp), checkInput = { s ->
            if (s.length > 50) {
                toast(getLocalStr("publish_post_activity_hint_6"))
                return@BasicInput false
            }
            true
        })
    }

    @Composable
    fun RowScope.DoSomethingItem(item: Triple<String,String,String>){
        // isSelect is read at composition time and captured by the click lambda. For example,
        // clicking an unselected item adds it, the list change recomposes this item, and isSelect
        // becomes true, turning the border ColorPrimary and showing the check badge.
        val isSelect=doSelectList.contains(item)
        Column(modifier = Modifier.weight(1f),
        horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Box(modifier=Modifier
                .size(54.dp)
                .setClick {
                    if (isSelect) {
                        doSelectList.remove(item)
                    }else{
                        doSelectList.add(item)
                    }
                }) {
                // Unselected items still get a 1.dp border, transparent, so selecting one only
                // changes the border colour.
                AsyncImage(model = item.third, contentDescription = null,modifier= Modifier
                    .fillMaxSize()
                    .clip(CircleShape)
                    .border(
                        1.dp,
                        if (isSelect) ColorPrimary else Color.Transparent,
                        CircleShape
                    ))
                // The bottom-end badge is the check icon when selected and a plain grey circle
                // otherwise.
                if (isSelect){
                    BasicImage(
                        painterResource(cn.bririvel.R.drawable.ic_mood_diary_select),modifier=Modifier
                            .align(Alignment.BottomEnd)
                            .size(16.dp),
                    )
                }else{
                    Spacer(modifier = Modifier
                        .align(Alignment.BottomEnd)
                        .size(16.dp)
                        .background(Color(0xFFe5e5e5),CircleShape))
                }
            }

            Text(item.second,modifier=Modifier.padding(top=8.dp), color = TextBlack, fontSize = 14.sp)
        }
    }


    private suspend fun submit(){

        RetrofitHelper.requestAsync({
            // The "empty" entry is always present, even when nothing is selected. Because the map
            // is linked, keys follow selection order, not doList order.
            val tagMap = linkedMapOf("empty" to "true")
            // each selected item is keyed by its position in doList
            doSelectList.forEach {
                // Selecting "clean" and then "alone" gives {empty=true, prop2=clean, prop0=alone}.
                tagMap["prop${doList.indexOf(it)}"]=it.first
            }
            val b=SubmitMoodDiaryRequestB().apply {
                // With no stored user or account, accountId is sent as an empty string.
                accountId=UserHelper.getUserInfo()?.account?.accountId?:""
                emoji=selectMood.level
                // A remark of only spaces is replaced by the mood's default hint.
                journal=remarkInput.value.ifBlank { selectMood.defaultHint }
                index=selectMood.index
                tag=tagMap
            }
            it.create(ApiService::class.java).submitMoodDiary(b.toRequestBody())
        },activity=this).await()?.let{
            PunchInHelper.punchIn()
            // The filter matches this activity too, so the current screen closes together with the
            // other mood diary screens.
            BaseApp.activityList.filter {a->a is MoodDiaryActivity||a is MoodDiaryRecordActivity||a is MoodDiaryWriteActivity
                    }.forEach {
                a->a.finish()
            }
            // Opens the record screen, using this activity as the starting context.
            UIHelper.gotoMoodDiaryRecordActivity(this)
        }

    }
}
