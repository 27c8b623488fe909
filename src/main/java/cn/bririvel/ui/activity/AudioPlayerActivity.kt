/*
 * Plays audio from a list passed in the launching intent through the shared GlobalAudioPlayer
 * instance, and shows its state on a Compose screen. beforeViewAttach sets looping from the audio
 * type. afterViewAttach registers a listener, then either adopts the track that is already playing
 * or hands over the list and starts the chosen item. The listener's callbacks write Compose state
 * fields that Layout reads, so playback ticks redraw the cover, ring, slider and times. The slider
 * and buttons call back into the player, and onDestroy unregisters the listener.
 */
package cn.bririvel.ui.activity

import android.os.Bundle
import android.util.Log
import android.view.WindowManager
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.Image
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
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.Slider
import androidx.compose.material.SliderDefaults
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import cn.bririvel.R
import cn.bririvel.bean.AudioPlayerB
import cn.bririvel.service.AudioPlayerService
import cn.bririvel.util.GlobalAudioPlayer
import coil.compose.AsyncImage
import com.google.accompanist.systemuicontroller.rememberSystemUiController
import com.jh352160.basic.base.BaseActivity
import com.jh352160.basic.ktx.setClick
import com.jh352160.basic.view.BasicImage

/**
 * 音频播放器
 */
class AudioPlayerActivity : BaseActivity() {

    /**
     * Copy of the intent's list, searched by audioId in afterViewAttach and playBtnClick and by
     * title in onPlayChange.
     */
    private val audioList = ArrayList<AudioPlayerB>()

    private lateinit var audioPlayer: GlobalAudioPlayer

    /**
     * Stays null until afterViewAttach runs, and becomes null again if onPlayChange finds no
     * matching title; the screen then shows an empty title.
     */
    private val currentAudio = mutableStateOf<AudioPlayerB?>(null)

    /**
     * Cover angle in degrees, 0 up to 360, derived in updateAudioProgress from the position within
     * the current minute.
     */
    private val coverRotate = mutableStateOf(0f)

    /**
     * -1 is a sentinel meaning no slider value yet, so the Slider falls back to progress; the
     * first progress update replaces it.
     */
    private val dragProgress = mutableStateOf(-1f)

    /**
     * Plain field, not Compose state, because only the callbacks read it and no redraw depends on
     * it.
     */
    private var isDragging = false

    /**
     * Played fraction of the track, read by both the Slider and the CircleProgress arc.
     */
    private val progress = mutableStateOf(0f)

    private val timePair = mutableStateOf(Pair("00:00", "00:00"))

    /**
     * Only PLAY shows the pause icon; STOP is the initial state and the state after an error.
     */
    private val audioState = mutableStateOf(AudioPlayerState.STOP)

    private lateinit var audioType: AudioType

    /**
     * The intent must carry an "audioType" extra; casting a missing extra to AudioType throws.
     * Daily meditation plays once, white noise loops.
     */
    override fun beforeViewAttach(savedInstanceState: Bundle?) {
        audioPlayer = GlobalAudioPlayer.mInstance
        audioType = intent.getSerializableExtra("audioType") as AudioType
        when(audioType) {
            AudioType.DAILY_MEDITATION -> audioPlayer.setLoop(false)
            AudioType.WHITE_NOISE -> audioPlayer.setLoop(true)
        }
    }

    /**
     * The listener is registered before any playback is started here, so the first state callbacks
     * reach this screen.
     */
    override fun afterViewAttach(savedInstanceState: Bundle?) {
        audioPlayer.addAudioStateListener(audioStateListener)
        val list = intent.getSerializableExtra("audioList") as ArrayList<AudioPlayerB>
        // The intent must supply a valid position in "audioList"; the default of -1 would make
        // list[index] throw.
        val index = intent.getIntExtra("index", -1)
        val audioId = list[index].audioId
        audioList.addAll(list)
        // If the player already holds the selected audioId, the current playback is kept without
        // restarting, and the icon state is read from isPlaying. Otherwise the whole list is
        // handed over and the chosen item starts; a null field is passed as an empty string.
        if (audioPlayer.getAudioId() == audioId) {
            currentAudio.value = audioPlayer.getAudioId()?.let { audioId ->
                audioList.firstOrNull { it.audioId == audioId }
            }
            audioState.value = if (audioPlayer.isPlaying()) AudioPlayerState.PLAY else AudioPlayerState.PAUSE
        } else {
            audioPlayer.setAudioList(audioList)
            currentAudio.value = audioList[index]
            audioPlayer.setAudioDataAndPlay(currentAudio.value?.title ?: "", currentAudio.value?.audioUrl ?: "", currentAudio.value?.coverUrl ?: "", currentAudio.value?.audioId ?: "")
        }
    }

    /**
     * Undoes the registration from afterViewAttach; the shared player instance itself is not
     * stopped here.
     */
    override fun onDestroy() {
        super.onDestroy()
        audioPlayer.removeAudioStateListener(audioStateListener)
    }

    private fun updateAudioProgress(currentTime: Long, totalTime: Long) {
        // Gives one full turn per minute of playback, e.g. 75000 ms gives 75000 % 60000 = 15000,
        // then 15000 / 60000 * 360 = 90 degrees.
        coverRotate.value = (currentTime % 60000).toFloat() / 60000 * 360
        Log.d("updateAudioProgress", "${coverRotate.value}")
        // Example: 30000 ms of a 120000 ms track gives 0.25.
        progress.value = currentTime.toFloat() / totalTime
        // Copying progress into dragProgress keeps the slider thumb following playback except
        // while the user drags it.
        if (!isDragging) dragProgress.value = progress.value
        timePair.value = Pair(formatTime(currentTime), formatTime(totalTime))
    }

    /**
     * Turns milliseconds into "mm:ss", dropping the leftover milliseconds, e.g. 65432 gives 65 s,
     * which shows as "01:05". Minutes are not capped, so 6000000 ms shows as "100:00".
     */
    private fun formatTime(currentTime: Long): String {
        val time = currentTime / 1000
        val minute = time / 60
        val second = time % 60
        return "${if (minute < 10) "0" else ""}$minute${if (second < 10) ":0" else ":"}$second"
    }

    /**
     * Reads the state fields above, so each listener update recomposes the parts that use them.
     * The bar colour and translucent-status flag are applied on every composition.
     */
    @Composable
    override fun Layout() {
        rememberSystemUiController().setSystemBarsColor(color = Color.Transparent, darkIcons = true)
        window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        Column(modifier = Modifier
            .fillMaxSize()
            .background(brush = Brush.linearGradient(
                listOf(
                    Color(0xff949494),
                    Color(0xff3c4c5e)
                )
            ))
            .statusBarsPadding(),
            horizontalAlignment = Alignment.CenterHorizontally,) {
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(42.dp),
                contentAlignment = Alignment.TopStart) {
                Image(
                    painter = painterResource(id = R.drawable.ic_back_white),
                    contentDescription = "",
                    modifier = Modifier
                        .align(Alignment.CenterStart)
                        .setClick { finish() }
                        .padding(start = 10.dp)
                        .size(24.dp))
                Text(
                    text = currentAudio.value?.title ?: "",
                    modifier = Modifier.align(Alignment.Center),
                    color = Color.White,
                    fontSize = 17.sp)
            }
            Box(
                modifier = Modifier
                    .padding(top = 40.dp)
                    .size(250.dp),
                contentAlignment = Alignment.TopStart) {
                // Drawn first and behind the cover; the cover's 16 dp padding leaves the progress
                // ring visible around it.
                CircleProgress(modifier = Modifier.fillMaxSize())
                AsyncImage(
                    model = currentAudio.value?.coverUrl,
                    contentDescription = null,
                    modifier = Modifier
                        .fillMaxSize()
                        .padding(16.dp)
                        .clip(CircleShape)
                        .rotate(coverRotate.value),
                    contentScale = ContentScale.Crop)
            }
            Text(
                text = currentAudio.value?.title ?: "",
                modifier = Modifier.padding(top = 24.dp),
                color = Color.White,
                fontSize = 18.sp,
                fontWeight = FontWeight.Bold)
            Text(
                text = currentAudio.value?.title ?: "",
                modifier = Modifier.padding(top = 16.dp),
                color = Color.White,
                fontSize = 14.sp)
            Spacer(modifier = Modifier.weight(1f))
            // While dragging, onValueChange moves both progress and dragProgress, so the ring
            // follows the thumb. On release, the player seeks to totalTime times the fraction,
            // capped at totalTime, e.g. 200000 ms at 0.5 gives 100000 ms. Nothing happens if the
            // player reports no total time.
            Slider(
                value = if (dragProgress.value == -1f) progress.value else dragProgress.value,
                onValueChange = {
                    isDragging = true
                    progress.value = it
                    dragProgress.value = it
                },
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 20.dp),
                onValueChangeFinished = {
                    isDragging = false
                    val totalTime = audioPlayer.getTotalTime() ?: return@Slider
                    val seekTime = (totalTime * dragProgress.value).toLong()
                    audioPlayer.seekTo(if (seekTime > totalTime) totalTime else seekTime)
                },
                colors = SliderDefaults.colors(
                    activeTrackColor = Color.White,
                    inactiveTrackColor = Color.White.copy(alpha = 0.5f),
                    thumbColor = Color.White))
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(start = 20.dp, end = 20.dp),
                contentAlignment = Alignment.TopStart) {
                Text(
                    text = timePair.value.first,
                    modifier = Modifier.align(Alignment.CenterStart),
                    color = Color.White,
                    fontSize = 12.sp)
                Text(
                    text = timePair.value.second,
                    modifier = Modifier.align(Alignment.CenterEnd),
                    color = Color.White,
                    fontSize = 12.sp)
            }
            Row(
                modifier = Modifier.padding(top = 30.dp, bottom = 50.dp),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically) {
                // Previous and next go to the same instance as audioPlayer; the new track shows up
                // here only through onPlayChange.
                BasicImage(painter = painterResource(id = R.drawable.ic_audio_player_pre),
                    modifier = Modifier
                        .size(28.dp)
                        .setClick { GlobalAudioPlayer.mInstance.playPreAudio() })
                // The icon follows audioState, which only the listener and afterViewAttach change,
                // not this click.
                BasicImage(painter = painterResource(
                        id = if (audioState.value == AudioPlayerState.PLAY) R.drawable.ic_audio_player_pause
                        else R.drawable.ic_audio_player_play),
                    modifier = Modifier
                        .padding(horizontal = 40.dp)
                        .size(42.dp)
                        .setClick { playBtnClick() })
                BasicImage(painter = painterResource(id = R.drawable.ic_audio_player_next),
                    modifier = Modifier
                        .size(28.dp)
                        .setClick { GlobalAudioPlayer.mInstance.playNextAudio() })
            }
        }
    }

    /**
     * Pauses if playing, resumes if prepared, and otherwise reloads and starts the track whose
     * audioId the player holds. If that id is not in audioList, the fields are all passed as empty
     * strings.
     */
    private fun playBtnClick() {
        when {
            audioPlayer.isPlaying() -> {
                audioPlayer.pause()
            }
            audioPlayer.isPrepare() -> {
                audioPlayer.play()
            }
            else -> {
                val audio = audioList.firstOrNull { audioPlayer.getAudioId() == it.audioId }
                audioPlayer.setAudioDataAndPlay(audio?.title ?: "", audio?.audioUrl ?: "", audio?.coverUrl ?: "", audio?.audioId ?: "")
            }
        }
    }

    /**
     * Draws a faint full ring and a white arc starting at the top (-90 degrees) and sweeping
     * clockwise by 360 times progress, e.g. 0.25 gives a quarter arc from top to right.
     */
    @Composable
    private fun CircleProgress(modifier: Modifier) {
        Canvas(modifier = modifier, onDraw = {
            drawCircle(color = Color(0x80ffffff), radius = size.width / 2, style = Stroke(width = 1.dp.toPx()))
            drawArc(color = Color.White, startAngle = -90f, sweepAngle = 360 * progress.value, useCenter = false, style = Stroke(width = 1.dp.toPx()))
        })
    }

    /**
     * Created during construction, so it already exists when afterViewAttach registers it and
     * onDestroy removes it.
     */
    private val audioStateListener = object : AudioPlayerService.AudioStateListener() {
        override fun updateProgress(currentTime: Long, totalTime: Long) {
            updateAudioProgress(currentTime, totalTime)
        }

        override fun onAudioPlay() {
            audioState.value = AudioPlayerState.PLAY
        }

        override fun onAudioPause() {
            audioState.value = AudioPlayerState.PAUSE
        }

        // The buffering dialog stays up until onBufferComplete or onError hides it.
        override fun onStartBuffer() {
            showProgressDialog()
        }

        override fun onBufferComplete() {
            hideProgressDialog()
        }

        // Matches by title, so the first of several items with equal titles wins; voicePic is not
        // used.
        override fun onPlayChange(title: String, voicePic: String) {
            currentAudio.value = audioList.firstOrNull { it.title == title }
        }

        // A cancel from the player closes this screen.
        override fun onCancel() {
            finish()
        }

        // After an error the play icon shows again, and the next press goes through the fallback
        // branch of playBtnClick unless the player reports itself prepared.
        override fun onError(code: Int) {
            hideProgressDialog()
            audioState.value = AudioPlayerState.STOP
        }
    }

    /**
     * Sent through the intent as a Serializable extra, which Kotlin enums support.
     */
    enum class AudioType {
        DAILY_MEDITATION,
        WHITE_NOISE
    }

    /**
     * Screen-only state that drives the play/pause icon, separate from the player's own state.
     */
    private enum class AudioPlayerState {
        PLAY,
        PAUSE,
        STOP
    }
}
