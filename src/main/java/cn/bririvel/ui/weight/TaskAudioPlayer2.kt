/*
 * Plays one audio track from a URL and draws a Compose control bar with a play/pause button, a
 * seek slider and elapsed/total time labels. initAudio has to run first: it creates the lateinit
 * player and prepares it asynchronously, and the player's listeners start playback and write
 * playback time into Compose state fields. The composable only reads those fields and sends clicks
 * and seeks back to the player, so the UI recomposes whenever a player callback or a drag writes
 * them. While the slider is dragged, dragProgress overrides the player-driven progress until
 * release issues a seek.
 */
package cn.bririvel.ui.weight

import android.content.Context
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.material.Slider
import androidx.compose.material.SliderDefaults
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import cn.bririvel.R
import cn.bririvel.util.AudioPlayer
import com.jh352160.basic.ktx.setClick
import com.jh352160.basic.view.BasicImage

class TaskAudioPlayer2(val context: Context, val audioUrl: String) {

    /**
     * Assigned only in initAudio; reading it earlier, for example through pause or a click, throws
     * UninitializedPropertyAccessException.
     */
    lateinit var audioPlayer: AudioPlayer
    /**
     * Track length in milliseconds, copied from the player once preparation finishes; it stays 0
     * before that.
     */
    private var totalTime: Int = 0
    // -1 means the slider is not being dragged
    private val dragProgress = mutableStateOf(-1f)
    /**
     * Played fraction in 0..1, written by the progress listener and by slider drags, and read by
     * both the slider and the CircleProgress arc.
     */
    private val progress = mutableStateOf(0f)
    /**
     * Elapsed and total time as "mm:ss" strings from formatTime, shown under the slider.
     */
    private val timePair = mutableStateOf("00:00" to "00:00")

    private enum class AudioPlayerState {
        PLAY, PAUSE, STOP
    }

    /**
     * Drives the button icon: PLAY shows the pause drawable and any other state shows the play
     * drawable; STOP is never assigned after this initial value.
     */
    private val audioState = mutableStateOf(AudioPlayerState.STOP)

    fun initAudio() {
        audioPlayer = AudioPlayer().apply {
            // The length is stored before playback starts, so progress updates divide by the real
            // total.
            addOnPreparedListener {
                this@TaskAudioPlayer2.totalTime = getTotalTime()
                play()
                audioState.value = AudioPlayerState.PLAY
            }
            // At the end of the track the state becomes PAUSE, so the button shows the play icon
            // again.
            setOnCompletionListener {
                pause()
                audioState.value = AudioPlayerState.PAUSE
            }
            setOnProgressUpdate { time ->
                val total = this@TaskAudioPlayer2.totalTime
                // Fraction of the track played, for example 30000 ms of 120000 ms gives 0.25.
                // While the slider is being dragged, progress keeps the dragged value.
                if (dragProgress.value == -1f) progress.value = time.toFloat() / total
                val current = formatTime(time.toLong())
                timePair.value = current to formatTime(total.toLong())
            }
            // The source is set before prepareAsync, and playback begins only from the prepared
            // listener above.
            setVoicePath(audioUrl, 1f)
            prepareAsync()
        }
    }


    /**
     * Converts milliseconds to zero-padded minutes and seconds, for example 125000 ms gives 125 s,
     * m = 2, s = 5, "02:05"; minutes are not folded into hours, so 3600000 ms gives "60:00".
     */
    private fun formatTime(currentTime: Long): String {
        val second = currentTime / 1000
        val m = second / 60
        val s = second % 60
        return if (m < 10) {
            if (s < 10) "0$m:0$s" else "0$m:$s"
        } else {
            if (s < 10) "$m:0$s" else "$m:$s"
        }
    }

    /**
     * Toggles playback; when the player is neither playing nor prepared, the click does nothing.
     */
    private fun playBtnClick() {
        if (audioPlayer.isPlaying == true) {
            audioPlayer.pause()
            audioState.value = AudioPlayerState.PAUSE
        } else if (audioPlayer.isPrepare == true) {
            audioPlayer.play()
            audioState.value = AudioPlayerState.PLAY
        }
    }

    fun pause() {
        audioPlayer.pause()
        audioState.value = AudioPlayerState.PAUSE
    }

    @Composable
    fun AudioPlayer2Content() {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .height(100.dp)
                .background(Color.White).shadow(2.dp)
                .statusBarsPadding(),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The icon follows audioState rather than the player itself, so it changes only when a
            // method here sets the state.
            BasicImage(
                painterResource(id =if (audioState.value == AudioPlayerState.PLAY) R.drawable.ic_audio_pause else R.drawable.ic_audio_play),
                null,
                modifier =
                Modifier
                        .padding(horizontal = 16.dp)
                        .size(42.dp)
                        .setClick(
                    onClick = {
                       playBtnClick()
                    }
                ))
            Column(horizontalAlignment = Alignment.CenterHorizontally) {
                // While dragging, the shown value is the drag position, so progress callbacks
                // cannot pull the thumb back; on release the fraction becomes a seek, for example
                // 0.5 of a 120000 ms track seeks to 60000 ms, capped at the total, and
                // dragProgress returns to -1 so callbacks take over again.
                Slider(
                    value = if (dragProgress.value == -1f) progress.value else dragProgress.value,
                    onValueChange = {
                        dragProgress.value = it
                        progress.value = it
                    },
                    modifier = Modifier.fillMaxWidth().padding(horizontal = 20.dp),
                    valueRange = 0f..1f,
                    steps = 0,
                    onValueChangeFinished = {
                        val totalTime = audioPlayer.getTotalTime()
                        val currentTime = (totalTime * dragProgress.value).toLong()
                        audioPlayer.seekTo(if (currentTime > totalTime) totalTime.toLong() else currentTime)
                        dragProgress.value = -1f
                    },
                    colors = SliderDefaults.colors(
                        thumbColor = Color.White,
                        activeTrackColor = Color.Gray,
                        inactiveTrackColor = Color.Gray.copy(alpha = 0.5f)
                    )
                )
                // Elapsed time sits at the left edge and total time at the right, inside the same
                // 20 dp inset as the slider track.
                Box(modifier = Modifier.fillMaxWidth().padding(start = 20.dp, end = 20.dp), contentAlignment = Alignment.TopStart) {
                    Text(text = timePair.value.first, modifier = Modifier.align(Alignment.CenterStart),color = Color.Gray,fontSize = 12.sp)
                    Text(text = timePair.value.second, modifier = Modifier.align(Alignment.CenterEnd),color = Color.Gray,fontSize = 12.sp)
                }

            }
        }
    }

    /**
     * Draws a faint full ring and a white arc that starts at the top (-90°) and sweeps 360 ×
     * progress degrees, so progress 0.25 gives a 90° arc; the radius is half the canvas width.
     */
    @Composable
    private fun CircleProgress(modifier: Modifier) {
        Canvas(modifier = modifier) {
            val proportionalWidth = this.size.width / 2
            drawCircle(
                color = Color(0x80FFFFFF),
                radius = proportionalWidth,
                style = Stroke(width = 1.dp.toPx())
            )
            drawArc(
                color = Color.White,
                startAngle = -90f,
                sweepAngle = (360 * progress.value),
                false,
                style = Stroke(width = 1.dp.toPx())
            )
        }
    }
}
