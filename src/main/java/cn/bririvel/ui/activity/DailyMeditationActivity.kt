/*
 * Shows meditation tracks grouped by tab: each tab is a page in a horizontal pager, and each page
 * holds a two-column grid of cards filtered to the current language. beforeViewAttach builds the
 * localized description and tab lists that Layout reads, and it also fetches the shared
 * GlobalAudioPlayer. afterViewAttach then registers a listener on that player. The listener turns
 * player events into a DailyMeditationB, matched by title, and stores it in currentAudio. Every
 * card reads currentAudio to choose a play or pause icon. Tapping the icon pauses the player or
 * starts that track; tapping elsewhere on the card opens the player screen.
 */
package cn.bririvel.ui.activity

import android.os.Bundle
import android.view.WindowManager
import androidx.compose.foundation.LocalOverscrollConfiguration
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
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
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import cn.bririvel.R
import cn.bririvel.bean.AudioPlayerB
import cn.bririvel.bean.DailyMeditationB
import cn.bririvel.service.AudioPlayerService
import cn.bririvel.ui.weight.TabLayout
import cn.bririvel.ui.weight.ToolCommonHeader
import cn.bririvel.util.Constant
import cn.bririvel.util.GlobalAudioPlayer
import cn.bririvel.util.UIHelper
import coil.compose.AsyncImage
import com.google.accompanist.pager.HorizontalPager
import com.google.accompanist.pager.PagerState
import com.google.accompanist.systemuicontroller.rememberSystemUiController
import com.jh352160.basic.base.BaseActivity
import com.jh352160.basic.ktx.getLocalStr
import com.jh352160.basic.ktx.setClick
import com.jh352160.basic.util.LanguageConfig
import com.jh352160.basic.view.BasicImage
import com.jh352160.basic.view.VerticalGridView

class DailyMeditationActivity : BaseActivity() {

    /**
     * 工具说明数据
     */
    private val descList = arrayListOf<Pair<String, String>>()

    /**
     * Its size sets the pager's page count, and PagerContent uses each page index to read
     * Constant.DAILY_MEDITATION_LIST, so the tabs here must line up with that list's entries.
     */
    private val tabList = arrayListOf<String>()

    /**
     * TabLayout and HorizontalPager share this one state so the selected tab and the visible page
     * stay in step; it starts on page 0.
     */
    private val pagerState = PagerState(0)

    /**
     * Each entry's second holds one tab's tracks; the listener flattens all tabs so it can match a
     * track from any of them.
     */
    private val audioList = Constant.DAILY_MEDITATION_LIST

    /**
     * Null means no track is shown as playing; it is Compose state, so writing it recomposes the
     * cards that read it.
     */
    val currentAudio = mutableStateOf<DailyMeditationB?>(null)

    private val audioStateListener = object : AudioPlayerService.AudioStateListener() {
        override fun onAudioPlay() {
            // Looks up the player's current title across every tab; if no track matches, find
            // returns null and every card shows the play icon.
            currentAudio.value =
                audioList.flatMap { it.second }.find { it.title == audioPlayer.getTitle() }
        }

        override fun onAudioPause() {
            currentAudio.value = null

        }

        // Matches on the title carried by the event rather than asking the player for it.
        override fun onPlayChange(title: String, voicePic: String) {
            currentAudio.value = audioList.flatMap { it.second }.find { it.title == title }
        }

        override fun onCancel() {
            currentAudio.value = null
        }
    }

    /**
     * Assigned in beforeViewAttach; any earlier access would throw because it is lateinit.
     */
    lateinit var audioPlayer: GlobalAudioPlayer

    override fun beforeViewAttach(savedInstanceState: Bundle?) {
        descList.addAll(
            arrayListOf(
                getLocalStr("daily_meditation_activity_desc_title_1") to getLocalStr("daily_meditation_activity_desc_content_1"),
                getLocalStr("daily_meditation_activity_desc_title_2") to getLocalStr("daily_meditation_activity_desc_content_2"),
                getLocalStr("daily_meditation_activity_desc_title_3") to getLocalStr("daily_meditation_activity_desc_content_3")
            )
        )
        tabList.addAll(
            arrayListOf(
                getLocalStr("daily_meditation_activity_tab_1"),
                getLocalStr("daily_meditation_activity_tab_2"),
                getLocalStr("daily_meditation_activity_tab_3")
            )
        )
        audioPlayer = GlobalAudioPlayer.mInstance
    }

    override fun afterViewAttach(savedInstanceState: Bundle?) {
        // Paired with the removal in onDestroy so the shared player no longer holds this
        // activity's listener after destruction.
        audioPlayer.addAudioStateListener(audioStateListener)
    }

    override fun onDestroy() {
        super.onDestroy()
        audioPlayer.removeAudioStateListener(audioStateListener)
    }

    @Composable
    override fun Layout() {
        val systemUiController = rememberSystemUiController()
        systemUiController.setSystemBarsColor(
            color = Color.Transparent,
            darkIcons = true, // 设置系统状态栏图标为黑色
        )
        // Works with the transparent system bars so the header can draw under the status bar.
        window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        Column(
            modifier = Modifier.fillMaxSize(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {

            //工具标题
            ToolCommonHeader(
                "https://media.example/%E6%AF%8F%E6%97%A5%E5%86%A5%E6%83%B3%E8%83%8C%E6%99%AF%E5%9B%BE.png",
                getLocalStr("daily_meditation_activity_title"),
                getLocalStr("daily_meditation_activity_subtitle")
            ) {
                // Header click callback: opens the tool description screen with the three
                // title/content pairs.
                UIHelper.gotoToolDescActivity(this@DailyMeditationActivity, descList)
            }

            //tab
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .background(Color.White),
                contentAlignment = Alignment.TopStart
            ) {
                TabLayout(tabList, pagerState)
            }

            // Providing null here turns off the overscroll effect inside the pager.
            CompositionLocalProvider(LocalOverscrollConfiguration provides null) {
                HorizontalPager(
                    count = tabList.size,
                    state = pagerState
                ) { page ->
                    PagerContent(index = page)
                }
            }
        }
    }

    @JvmName("convertAudioPlayerB")
    fun convertAudioPlayerB(data: DailyMeditationB): AudioPlayerB {
        // Uses listCoverUrl as the player's cover, the same image the grid card shows.
        return AudioPlayerB(
            title = data.title,
            coverUrl = data.listCoverUrl,
            audioUrl = data.audioUrl,
            audioId = data.audioId
        )
    }

    @Composable
    fun PagerContent(index: Int) {
        // Shadows the class-level audioList and keeps only tracks in LanguageConfig.language, so
        // grid positions index this filtered list; for example, a tab with 4 tracks where 2 match
        // the language shows 2 cells, at indices 0 and 1.
        val audioList = Constant.DAILY_MEDITATION_LIST[index].second.filter {
            it.lang == LanguageConfig.language
        }
        // Two columns with one cell per filtered track, 16.dp spacings, and vertical scrolling
        // inside each page.
        VerticalGridView(
            2,
            audioList.size,
            16.dp,
            16.dp,
            Modifier
                .fillMaxSize()
                .verticalScroll(rememberScrollState())
                .padding(horizontal = 16.dp, vertical = 20.dp)
        ) {
            val item = audioList[it]
            // Compares titles only, so two cards with the same title would both show the pause
            // icon.
            val isPlaying = currentAudio.value?.title == item.title
            Box(
                modifier = Modifier
                    .weight(1f)
                    .aspectRatio(1f)
                    .clip(RoundedCornerShape(12.dp))
                    .setClick { UIHelper.gotoAudioPlayerActivityByDailyMeditation(this@DailyMeditationActivity, audioList as ArrayList<DailyMeditationB>, it) },
                contentAlignment = Alignment.TopStart
            ) {

                AsyncImage(
                    model = item.listCoverUrl,
                    contentDescription = null,
                    modifier = Modifier.fillMaxSize(),
                    contentScale = ContentScale.Crop
                )
                // A 30% black layer over the cover keeps the white icon and title readable.
                Spacer(modifier = Modifier
                    .fillMaxSize()
                    .background(Color.Black.copy(alpha = 0.3f)))
                BasicImage(
                    painter =
                    if (isPlaying) painterResource(id = R.drawable.ic_audio_player_list_pause) else painterResource(id = R.drawable.ic_audio_player_list_play),
                    modifier = Modifier
                        .align(Alignment.Center)
                        .size(32.dp)
                        .setClick {
                            // isPlaying is captured when the card is composed; a change to
                            // currentAudio recomposes the card and refreshes it.
                            if (isPlaying) {
                                audioPlayer.pause()
                            } else {
                                // Replaces the player's list with this whole filtered tab,
                                // converted to AudioPlayerB, before starting the tapped track.
                                audioPlayer.setAudioList(audioList.map { convertAudioPlayerB(it) })
                                audioPlayer.setAudioDataAndPlay(item.title, item.audioUrl,
                                    item.listCoverUrl,item.audioId)
                            }
                        }
                )
                Column(
                    modifier = Modifier
                        .align(Alignment.BottomStart)
                        .padding(16.dp),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {
                    // The title is drawn at the bottom-left corner over the darkened cover.
                    Text(
                        text = item.title,
                        color = Color.White,
                        fontSize = 18.sp,
                        fontWeight = FontWeight.Bold,
                    )
                }
            }

        }


    }


}
