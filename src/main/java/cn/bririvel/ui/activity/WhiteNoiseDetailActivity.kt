/*
 * Shows one white-noise item as a full-screen, looping, muted video, while the shared global audio
 * player supplies the sound. The item list and start index come from the intent. After the view
 * attaches, the activity either adopts the track the global player already has or loads the whole
 * list into it and starts the chosen item. From then on, audio callbacks drive the local
 * ExoPlayer: it plays and pauses with the audio, switches item on track changes and closes the
 * screen on cancel. The ExoPlayer's own isPlaying changes feed playerState, which picks the
 * play/pause icon. The listener added after attach is removed, and the player released, in
 * onDestroy.
 */
package cn.bririvel.ui.activity

import android.net.Uri
import android.os.Bundle
import android.view.ViewGroup
import android.view.WindowManager
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import cn.bririvel.R
import cn.bririvel.bean.AudioPlayerB
import cn.bririvel.bean.WhiteNoiseB
import cn.bririvel.service.AudioPlayerService
import cn.bririvel.util.GlobalAudioPlayer
import com.google.accompanist.systemuicontroller.rememberSystemUiController
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.ui.StyledPlayerView
import com.jh352160.basic.BaseApp
import com.jh352160.basic.base.BaseActivity
import com.jh352160.basic.ktx.setClick
import com.jh352160.basic.view.BasicImage

/**
 * Screen that pairs a muted, looping video with the sound of the global audio player.
 */
class WhiteNoiseDetailActivity : BaseActivity() {
    private val videoList: ArrayList<WhiteNoiseB> = ArrayList()
    private val currentAudio: MutableState<WhiteNoiseB?> = mutableStateOf(null)

    override fun beforeViewAttach(savedInstanceState: Bundle?) {
        audioPlayer = GlobalAudioPlayer.mInstance
        // The intent must carry "videoList" as an ArrayList of WhiteNoiseB, because the cast is
        // unchecked. The list must also hold the "index" position, which defaults to 0, or the
        // lookup on the next line throws.
        videoList.addAll(intent.getSerializableExtra("videoList") as ArrayList<WhiteNoiseB>)
        currentAudio.value = videoList[intent.getIntExtra("index", 0)]
    }

    /**
     * Built lazily on the application context. The first use comes from the lifecycle callbacks or
     * from the composable factory, whichever runs first.
     */
    private val player: ExoPlayer by lazy { ExoPlayer.Builder(BaseApp.context).build() }
    val playerState = mutableStateOf(PlayerState.STOP)

    override fun afterViewAttach(savedInstanceState: Bundle?) {
        audioPlayer.addAudioStateListener(audioStateListener)
        // If the global player is already on this item, its playback is kept as it is and only
        // mirrored into playerState, so reopening the screen does not restart the sound.
        if (audioPlayer.getAudioId() == currentAudio.value?.id) {
            currentAudio.value = audioPlayer.getAudioId()?.let { id -> videoList.find { it.id == id } }
            playerState.value = if (audioPlayer.isPlaying()) PlayerState.PLAY else PlayerState.PAUSE
        } else {
            // Otherwise the global queue is replaced by the whole list, so its previous and next
            // controls step through these items.
            audioPlayer.setAudioList(videoList.map { convertAudioPlayerB(it) })
            // Arguments go in the order name, audio URL, cover, id. This differs from the
            // AudioPlayerB constructor used below.
            audioPlayer.setAudioDataAndPlay(
                currentAudio.value?.name ?: "",
                currentAudio.value?.audioUrl ?: "",
                currentAudio.value?.videoUrl + "?x-oss-process=video/snapshot,t_0",
                currentAudio.value?.id ?: ""
            )
        }
    }

    /**
     * Maps a WhiteNoiseB to a queue entry in the order name, cover, audio URL, id. A missing name,
     * audio URL or id becomes an empty string.
     */
    private fun convertAudioPlayerB(item: WhiteNoiseB): AudioPlayerB {
        // The cover image is the first frame of the video, taken by the OSS snapshot process
        return AudioPlayerB(
            item.name ?: "",
            item.videoUrl + "?x-oss-process=video/snapshot,t_0",
            item.audioUrl ?: "",
            item.id ?: ""
        )
    }

    /**
     * The video pauses when the screen is hidden, while the global audio is left running.
     */
    override fun onStop() {
        super.onStop()
        player.pause()
    }

    /**
     * On return, the video resumes only if the sound kept playing, so picture and audio stay in
     * step.
     */
    override fun onRestart() {
        super.onRestart()
        if (audioPlayer.isPlaying()) player.play()
    }

    override fun onDestroy() {
        super.onDestroy()
        player.release()
        audioPlayer.removeAudioStateListener(audioStateListener)
    }

    /**
     * Set in beforeViewAttach, so it must not be touched before that callback runs.
     */
    private lateinit var audioPlayer: GlobalAudioPlayer
    /**
     * Callbacks from the global audio player. In each of them the video follows the audio and
     * never the other way round.
     */
    private var audioStateListener: AudioPlayerService.AudioStateListener = object : AudioPlayerService.AudioStateListener() {
        override fun onAudioPlay() {
            player.play()
        }

        override fun onAudioPause() {
            player.pause()
        }

        // Matches by title, not id. With duplicate names the first match wins, and a title not in
        // the list sets null, which makes Layout draw nothing.
        override fun onPlayChange(title: String, voicePic: String) {
            currentAudio.value = videoList.find { it.name == title }
        }

        override fun onCancel() {
            finish()
        }
    }

    /**
     * Only the global player is told to move. The shown video changes later, when onPlayChange
     * updates currentAudio.
     */
    private fun toPreVideo() {
        audioPlayer.playPreAudio()
    }

    private fun toNextVideo() {
        audioPlayer.playNextAudio()
    }

    @Composable
    override fun Layout() {
        val systemUiController = rememberSystemUiController()
        // Transparent bars with dark icons, plus a translucent status bar, let the video run under
        // the status bar. The top bar below uses statusBarsPadding to stay clear of it.
        systemUiController.setSystemBarsColor(Color.Transparent, true)
        window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        // Nothing is drawn while no item is current.
        currentAudio.value?.let { item ->
            Box(
                Modifier
                    .fillMaxSize()
                    .background(Color.Black)
            ) {
                VideoPlayerView(item.videoUrl ?: "")

                Box(
                    Modifier
                        .fillMaxWidth()
                        .statusBarsPadding()
                        .height(44.dp)
                ) {
                    BasicImage(
                        painterResource(R.drawable.ic_back_white),
                        modifier = Modifier
                            .align(Alignment.CenterStart)
                            .padding(start = 10.dp)
                            .size(24.dp)
                            .setClick {
                                finish()
                            }
                    )
                    Text(
                        text = item.name ?: "",
                        modifier = Modifier
                            .align(Alignment.Center),
                        color = Color.White,
                        fontSize = 17.sp
                    )
                }

                BottomController()
            }
        }
    }

    @Composable
    private fun BoxScope.BottomController() {
        Row(
            Modifier
                .align(Alignment.BottomCenter)
                .padding(bottom = 40.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            BasicImage(
                painterResource(R.drawable.ic_white_noise_pre),
                modifier = Modifier
                    .size(28.dp)
                    .setClick {
                        toPreVideo()
                    }
            )

            BasicImage(
                painterResource(if (playerState.value == PlayerState.PLAY) R.drawable.ic_white_noise_pause else R.drawable.ic_white_noise_play),
                modifier = Modifier
                    .padding(horizontal = 40.dp)
                    .size(42.dp)
                    .setClick {
                        // The toggle checks the video's state and then moves both players
                        // together. The icon updates through the ExoPlayer listener rather than
                        // here.
                        if (player.isPlaying) {
                            player.pause()
                            audioPlayer.pause()
                        } else {
                            player.play()
                            audioPlayer.play()
                        }
                    }
            )

            BasicImage(
                painterResource(R.drawable.ic_white_noise_next),
                modifier = Modifier
                    .size(28.dp)
                    .setClick {
                        toNextVideo()
                    })
        }
    }

    @Composable
    fun VideoPlayerView(url: Any) {
        // The factory runs once per view. It attaches the shared ExoPlayer, sets volume to zero,
        // loops the single item and reports isPlaying into playerState.
        AndroidView(factory = { context ->
            StyledPlayerView(context).apply {
                layoutParams = ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
                )
                useController = false
                player = this@WhiteNoiseDetailActivity.player
                // The video is muted; its sound comes from the global audio player
                this.player!!.volume = 0f
                this@WhiteNoiseDetailActivity.player.addListener(object : Player.Listener {
                    override fun onIsPlayingChanged(isPlaying: Boolean) {
                        playerState.value = if (isPlaying) PlayerState.PLAY else PlayerState.PAUSE
                    }
                })
                this@WhiteNoiseDetailActivity.player.repeatMode = Player.REPEAT_MODE_ONE
            }
        }) { playerView ->
            val mediaItem = if (url is String) {
                MediaItem.fromUri(url)
            } else {
                MediaItem.fromUri(url as Uri)
            }
            // The update block runs after creation and again on later recompositions. A new url
            // after a track change therefore replaces and prepares the media item.
            playerView.player?.apply {
                setMediaItem(mediaItem)
                prepare()
                // Starts the video only if the audio is playing, so a paused track shows a still
                // frame.
                if (audioPlayer.isPlaying()) play()
            }
        }

    }

    /**
     * STOP is only the starting value, because every later assignment picks PLAY or PAUSE.
     */
    enum class PlayerState {
        PLAY, PAUSE, STOP
    }
}
