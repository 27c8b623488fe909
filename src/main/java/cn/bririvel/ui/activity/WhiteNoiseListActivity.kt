/*
 * Shows the white-noise entries from Constant.WHITE_NOISE_LIST in a two-column grid under a
 * header, and lets each tile play or pause that entry through the shared GlobalAudioPlayer. The
 * player instance is taken before the view attaches, a state listener is registered after it, and
 * the listener is removed in onDestroy. The listener writes the matching entry into currentAudio,
 * a Compose state that each tile reads to choose its play or pause icon. Tapping a tile's body
 * opens a separate player screen with the full list and the tapped index, while tapping its centre
 * icon plays or pauses in place.
 */
package cn.bririvel.ui.activity

import android.os.Bundle
import android.view.WindowManager
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.LocalOverscrollConfiguration
import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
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
import cn.bririvel.bean.WhiteNoiseB
import cn.bririvel.service.AudioPlayerService
import cn.bririvel.ui.weight.ToolCommonHeader
import cn.bririvel.util.Constant
import cn.bririvel.util.GlobalAudioPlayer
import cn.bririvel.util.UIHelper
import coil.compose.AsyncImage
import coil.request.ImageRequest
import com.google.accompanist.systemuicontroller.rememberSystemUiController
import com.jh352160.basic.base.BaseActivity
import com.jh352160.basic.ktx.getLocalStr
import com.jh352160.basic.ktx.setClick
import com.jh352160.basic.view.BasicImage
import com.jh352160.basic.view.VerticalGridView

class WhiteNoiseListActivity : BaseActivity() {

    /**
     * Title and description pairs, built once when the activity object is constructed, handed to
     * the description screen from the header.
     */
    private val descList = arrayListOf(
        getLocalStr("white_noise_list_activity_title_1") to getLocalStr("white_noise_list_activity_desc_1"),
        getLocalStr("white_noise_list_activity_title_2") to getLocalStr("white_noise_list_activity_desc_2"),
        getLocalStr("white_noise_list_activity_title_3") to getLocalStr("white_noise_list_activity_desc_3"),
    )

    /**
     * Kept on the activity rather than remembered in composition, so the grid's scroll offset is
     * the same object across recompositions.
     */
    private val scrollState: ScrollState = ScrollState(0)

    // 播放器相关
    lateinit var audioPlayer: GlobalAudioPlayer
    /**
     * The same list that PageContent renders, so listener lookups by name match the tiles shown.
     */
    val audioList = Constant.WHITE_NOISE_LIST

    override fun beforeViewAttach(savedInstanceState: Bundle?) {
        // audioPlayer is lateinit, so this assignment has to happen before afterViewAttach
        // registers the listener or any tile click touches the player.
        audioPlayer = GlobalAudioPlayer.mInstance
    }

    override fun afterViewAttach(savedInstanceState: Bundle?) {
        // 添加音频状态监听器
        audioPlayer.addAudioStateListener(audioStateListener)
    }

    // 音频状态监听器
    val currentAudio = mutableStateOf<WhiteNoiseB?>(null)
    /**
     * Play and track-change events look up the player's current title by name in audioList, and
     * pause and cancel clear it. A title that matches no entry gives null, so no tile shows the
     * pause icon. If two entries share a name, find returns the first, and both tiles show pause
     * because isPlaying compares names.
     */
    private val audioStateListener = object : AudioPlayerService.AudioStateListener() {
        override fun onAudioPlay() {
            // 音频开始播放
            currentAudio.value = audioList.find { it.name == audioPlayer.getTitle() }
        }

        override fun onAudioPause() {
            // 音频暂停
            currentAudio.value = null
        }

        // The title argument is not used; the title is read back from the player instead.
        override fun onPlayChange(title: String, voicePic: String) {
            // 音频切换
            currentAudio.value = audioList.find { it.name == audioPlayer.getTitle() }
        }

        override fun onCancel() {
            // 音频取消
            currentAudio.value = null
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // 移除监听器
        audioPlayer.removeAudioStateListener(audioStateListener)
    }

    @OptIn(ExperimentalFoundationApi::class)
    @Composable
    override fun Layout() {
        val systemUiController = rememberSystemUiController()
        // Runs on every recomposition of Layout, reapplying transparent bars with dark icons.
        systemUiController.setSystemBarsColor(
            color = Color.Transparent,
            darkIcons = true
        )

        // Also repeated on each recomposition; adding a flag that is already set leaves the window
        // flags unchanged.
        window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)

        Column(
            modifier = Modifier
                .fillMaxSize(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {

            TopContent()

            // Providing null turns off the overscroll effect for the scrolling grid inside.
            CompositionLocalProvider(LocalOverscrollConfiguration provides null) {
                PageContent()
            }
        }
    }

    // 将 WhiteNoiseB 转换为 AudioPlayerB
    fun WhiteNoiseB.convertAudioPlayerB(): AudioPlayerB {
        // Fields in constructor order: name, snapshot image URL, audio URL, id, with null name,
        // audio URL or id becoming "". The suffix asks the image host for a still frame of the
        // video.
        return AudioPlayerB(
            this.name ?: "",
            this.videoUrl + "?x-oss-process=video/snapshot,t_0",
            this.audioUrl ?: "",
            this.id ?: ""
        )
    }


    @Composable
    private fun TopContent() {
        // Background image URL, title and subtitle; the trailing lambda opens the description
        // screen with descList.
        ToolCommonHeader(
            "https://static.example/%E7%99%BD%E5%99%AA%E9%9F%B3%E8%83%8C%E6%99%AF.png",
            getLocalStr("white_noise_list_activity_title"),
            getLocalStr("white_noise_list_activity_subtitle")
        ) {
            UIHelper.gotoToolDescActivity(this, descList)
        }
    }

    @Composable
    private fun PageContent() {
        val listData = Constant.WHITE_NOISE_LIST
        val listCount = listData.size

        VerticalGridView(
            columnCount = 2,
            totalIndex = listCount,
            verticalSpace = 16.dp,
            horizontalSpace = 16.dp,
            modifier = Modifier
                .fillMaxSize()
                .verticalScroll(scrollState)
                .padding(horizontal = 16.dp, vertical = 20.dp)
        ) { index ->
            val item = listData[index]
            // Reading currentAudio.value here subscribes the tile, so listener updates recompose
            // it with the new icon.
            val isPlaying = currentAudio.value?.name == item.name

            Box(
                modifier = Modifier
                    .weight(1f)
                    .aspectRatio(1f)
                    .clip(RoundedCornerShape(12.dp))
                    .setClick {
                        // Passes the whole list plus the tapped index, so the player screen can
                        // move between entries.
                        UIHelper.gotoAudioPlayerByWhiteNoiseActivity(this@WhiteNoiseListActivity, listData, index)
                    }
            ) {
                AsyncImage(
                    model = ImageRequest.Builder(this@WhiteNoiseListActivity)
                        .data(item.videoUrl + "?x-oss-process=video/snapshot,t_0")
                        .build(),
                    contentDescription = null,
                    modifier = Modifier.fillMaxSize(),
                    contentScale = ContentScale.Crop
                )

                // A 30% black layer over the image keeps the white icon and name readable.
                Spacer(
                    modifier = Modifier
                        .fillMaxSize()
                        .background(
                            color = Color.Black.copy(alpha = 0.3f)
                        )
                )

                BasicImage(
                    painter = painterResource(id = if (isPlaying) R.drawable.ic_audio_player_list_pause else R.drawable.ic_audio_player_list_play),
                    modifier = Modifier
                        .align(Alignment.Center)
                        .size(32.dp)
                        .setClick {
                            // isPlaying is the value captured at the last composition, which the
                            // state subscription keeps current.
                            if (isPlaying) {
                                audioPlayer.pause()
                            } else {
                                // Replaces the player's list with every entry converted, not just
                                // this tile, before starting playback.
                                audioPlayer.setAudioList(audioList.map { it.convertAudioPlayerB() })
                                // The argument order here is name, audio URL, snapshot URL, id,
                                // which differs from the AudioPlayerB constructor order above.
                                audioPlayer.setAudioDataAndPlay(
                                    item.name?:"",item.audioUrl?:"",item.videoUrl + "?x-oss-process=video/snapshot,t_0",item.id?:""
                                )
                            }
                        }
                )

                Column(
                    modifier = Modifier
                        .align(Alignment.BottomStart)
                        .padding(16.dp)
                ) {
                    // The name sits at the bottom-left, and a null name shows as empty text.
                    Text(
                        text = item.name ?: "",
                        color = Color.White,
                        fontSize = 18.sp,
                        fontWeight = FontWeight.Bold
                    )
                }
            }
        }
    }

}
