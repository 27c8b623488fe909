/*
 * Shows a video from a String or Uri in a StyledPlayerView backed by ExoPlayer, with the player
 * controller on. The factory builds the view and its player once and keeps the view in remembered
 * state. The lifecycle callback uses that state to pause on ON_PAUSE, and the dispose effect uses
 * it to release the player. The update block then sets the media item, prepares it and starts
 * playback.
 */
package cn.bririvel.ui.weight

import android.graphics.Color
import android.net.Uri
import android.view.ViewGroup
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.viewinterop.AndroidView
import androidx.lifecycle.Lifecycle
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.ui.StyledPlayerView
import com.jh352160.basic.view.OnLifecycleEvent

@Composable
fun VideoPlayerView(
    url: Any
) {
    val context = LocalContext.current
    // Lets callbacks outside AndroidView reach the player; it is null until factory runs, so the
    // safe calls in those callbacks do nothing before then.
    val playerView = remember {  mutableStateOf<StyledPlayerView?>(null) }

    OnLifecycleEvent { event ->
        if (event ==  Lifecycle.Event.ON_PAUSE) {
            // Only pauses; nothing here resumes on ON_RESUME, so playback stays paused until the
            // user presses play on the controller.
            playerView.value?.player?.pause()
        }
    }
    // The player is built in factory and owned here, so it is released when the view leaves the
    // composition, which the activity's destroy also brings, to free its decoder and resources.
    DisposableEffect(Unit) {
        onDispose {
            playerView.value?.player?.release()
        }
    }
    AndroidView(
        factory = {
            StyledPlayerView(it).apply {
                layoutParams = ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
                )
                useController = true
                controllerAutoShow = true

                // One player is built per view instance, and update reuses it rather than building
                // another.
                player = ExoPlayer.Builder(it).build()
                this.setBackgroundColor(Color.BLACK)
                setShowPreviousButton(false)
                setShowNextButton(false)
                setBackgroundColor(Color.BLACK)
                playerView.value = this
            }
        },
        update = {
            val mediaItem = if (url is String) {
                MediaItem.fromUri(url)
            } else (MediaItem.fromUri(url as Uri))
            it.player?.apply {
                // setMediaItem replaces any current item and resets its position, so each update
                // run plays the item again from the start.
                setMediaItem(mediaItem)
                prepare()
                play()
            }
        },
    )
}
