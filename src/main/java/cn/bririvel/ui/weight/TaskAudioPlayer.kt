/*
 * Wraps an AudioPlayer for one audio URL and draws a full-screen Compose player screen for it. The
 * player's callbacks write into Compose state (progress, time labels, play state), and the UI
 * reads that state to draw the slider, the circular arc, the time texts and the play/pause icon.
 * initAudio must run before any click, pause or seek handler fires, because audioPlayer is
 * lateinit and those handlers call it. The slider keeps its own drag value until the drag is
 * released, then seeks the player.
 */
package cn.bririvel.ui.weight

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.Image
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
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import cn.bririvel.R
import cn.bririvel.util.AudioPlayer
import com.jh352160.basic.base.BaseActivity
import com.jh352160.basic.ktx.setClick
import com.jh352160.basic.view.BasicImage

class TaskAudioPlayer(val context: Context, val audioUrl: String) {

    /**
     * Assigned only at the end of initAudio; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var audioPlayer: AudioPlayer
    /**
     * Stays 0 until the prepared callback fills it in, and it is the denominator for each progress
     * update.
     */
    private var totalTime = 0

    /**
     * All listeners are registered before setVoicePath and prepareAsync, so they are in place when
     * asynchronous preparation finishes.
     */
    fun initAudio() {
        val player = AudioPlayer()
        // Playback starts on its own once prepared, and PLAY switches the button to the pause
        // icon.
        player.addOnPreparedListener {
            totalTime = player.getTotalTime()
            player.play()
            audioState.value = AudioPlayerState.PLAY
        }
        // Completion sets PAUSE, not STOP, so the play icon shows again and a tap can restart
        // through playBtnClick.
        player.setOnCompletionListener {
            player.pause()
            audioState.value = AudioPlayerState.PAUSE
        }
        // The position is treated as milliseconds, matching formatTime. For example, 30000 with
        // totalTime 120000 gives progress 0.25 and labels "00:30" and "02:00".
        player.setOnProgressUpdate {
            progress.value = it.toFloat() / totalTime
            timePair.value = formatTime(it.toLong()) to formatTime(totalTime.toLong())
        }
        player.setVoicePath(audioUrl, 1.0f)
        player.prepareAsync()
        audioPlayer = player
    }

    /**
     * Splits milliseconds into zero-padded minutes and seconds. For example, 125000 gives 125 s, 2
     * min and 5 s, so "02:05". Minutes never roll into hours, so 3725000 gives "62:05".
     */
    private fun formatTime (currentTime:Long) :String{
        val second = currentTime/1000
        val minutes = second/60
        val seconds = second%60
        return if(minutes<10) {
            if(seconds<10) "0$minutes:0$seconds" else "0$minutes:$seconds"
        } else {
            if(seconds<10) "$minutes:0$seconds" else "$minutes:$seconds"
        }
    }


    // -1 means the slider is not being dragged
    private val dragProgress = mutableStateOf(-1f)
    /**
     * Fraction from 0 to 1, shared by the slider and CircleProgress.
     */
    private val progress = mutableStateOf(0f)
    /**
     * Current and total time labels, shown before any progress update arrives.
     */
    private val timePair = mutableStateOf("00:00" to "00:00")
    private val audioState = mutableStateOf(AudioPlayerState.STOP)

    /**
     * If the player is neither playing nor prepared, a tap does nothing, so taps made before
     * preparation finishes are ignored.
     */
    private fun playBtnClick() {
        if (audioPlayer.isPlaying) {
            audioPlayer.pause()
            audioState.value = AudioPlayerState.PAUSE
        } else if(audioPlayer.isPrepare) {
            audioPlayer.play()
            audioState.value = AudioPlayerState.PLAY
        }
    }

    /**
     * Pauses with no check on the current state and always shows the play icon afterwards.
     */
    fun pause() {
        audioPlayer.pause()
        audioState.value = AudioPlayerState.PAUSE
    }


    @Composable
    fun AudioPlayerContent() {
        Column(
            modifier = Modifier
                .fillMaxSize()
                .background(
                    brush = Brush.linearGradient(
                        listOf(
                            Color(0XFF949494),
                            Color(0XFF3C4C5E)
                        )
                    )
                )
                .statusBarsPadding(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Box(modifier = Modifier
                .fillMaxWidth()
                .height(42.dp), contentAlignment = Alignment.TopStart
            ) {

                // The back arrow casts context to BaseActivity to finish it, so the context passed
                // in must be a BaseActivity or the tap throws ClassCastException.
                Image(
                    painter = painterResource(id = R.drawable.ic_back_white), contentDescription = "", modifier = Modifier
                        .align(Alignment.CenterStart)
                        .setClick { (context as BaseActivity).finish() }
                        .padding(start = 10.dp)
                        .size(24.dp))
            }

            Box(
                modifier = Modifier
                    .padding(top = 40.dp)
                    .size(250.dp),
                contentAlignment = Alignment.TopStart
            ) {
                // The ring fills the 250dp box, and the artwork is inset 16dp and clipped to a
                // circle so the ring stays visible around it.
                CircleProgress(
                    modifier = Modifier.fillMaxSize()
                )
                BasicImage(
                    painterResource(id = R.drawable.ic_challenge_task_audio_bg),
                    modifier = Modifier
                        .fillMaxSize()
                        .padding(16.dp)
                        .clip(CircleShape),
                    contentDescription = null
                )
            }
            // The weighted spacer pushes the slider, time labels and button to the bottom of the
            // column.
            Spacer(modifier = Modifier.weight(1f))
            // While dragging, the thumb follows dragProgress, so progress updates don't pull it
            // back. On release the fraction is turned into a position and sought. For example, a
            // total of 120000 and a drag of 0.5 seeks 60000, and the clamp keeps the target at or
            // below the total. Resetting to -1 makes the slider follow progress again.
            Slider(
                value = if (dragProgress.value == -1f) progress.value else dragProgress.value,
                onValueChange = {
                    dragProgress.value = it
                },
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 20.dp),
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
                    activeTrackColor = Color.White,
                    inactiveTrackColor = Color.White.copy(alpha = 0.5f),
                )
            )
            // Elapsed time sits on the left and total time on the right, both read from timePair.
            Box(modifier = Modifier
                .fillMaxWidth()
                .padding(start = 20.dp, end = 20.dp),
                contentAlignment = Alignment.TopStart
            ) {
                Text(
                    text = timePair.value.first,
                    modifier = Modifier.align(Alignment.CenterStart),
                    color = Color.White,
                    fontSize = 12.sp
                )
                Text(
                    text = timePair.value.second,
                    modifier = Modifier.align(Alignment.CenterEnd),
                    color = Color.White,
                    fontSize = 12.sp
                )
            }

            Row(
                modifier = Modifier.padding(top = 30.dp, bottom = 50.dp),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // The pause icon shows only in PLAY. PAUSE and the initial STOP both show the play
                // icon.
                BasicImage(
                    modifier = Modifier
                        .padding(horizontal = 40.dp)
                        .size(42.dp)
                        .setClick {
                            playBtnClick()
                        },
                    painter = painterResource(id = if (audioState.value == AudioPlayerState.PLAY) R.drawable.ic_audio_player_pause else R.drawable.ic_audio_player_play),
                    contentDescription = null
                )
            }

        }
    }


    /**
     * STOP is only the initial value; no code here sets it again.
     */
    private enum class AudioPlayerState {
        PLAY, PAUSE, STOP
    }

    /**
     * Draws a faint full ring with a radius of half the width, then a white arc that starts at -90
     * degrees (top) and sweeps progress × 360. For example, progress 0.25 gives a 90-degree
     * quarter arc.
     */
    @Composable
    private fun CircleProgress(modifier: Modifier) {
        Canvas(modifier = modifier, onDraw = {
            val strokeWidth = 1.dp.toPx()
            drawCircle(
                color = Color(0x80FFFFFF),
                radius = size.width / 2f,
                style = Stroke(width = strokeWidth)
            )
            drawArc(
                color = Color.White,
                startAngle = -90f,
                sweepAngle = progress.value * 360,
                useCenter = false,
                style = Stroke(width = strokeWidth)
            )
        })
    }

}
