/*
 * Plays one video inside a frame, taking its source from the launching intent: a direct URL
 * string, a content Uri, or a key that is resolved into a URL over the network. onCreate builds
 * the player and its view, attaches them, then either calls play directly or hands off to request.
 * request fetches the URL on the IO dispatcher and switches back to the main thread to call play.
 * Full-screen state lives in playerViewMode and is changed by the fullscreen button, the back
 * handlers and orientation changes. Lifecycle callbacks pause, stop, re-prepare and finally
 * release the single player instance.
 */
package com.bririvel.videoplayer_module

import android.content.Context
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.net.Uri
import android.os.Bundle
import android.os.Parcelable
import android.util.Log
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import cn.bririvel.videoplayer_module.R
import com.bririvel.videoplayer_module.util.statusBarIsHide
import com.google.android.exoplayer2.DefaultLoadControl
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout
import com.google.android.exoplayer2.ui.PlayerView
import com.jh352160.basic.bean.BaseResult
import com.jh352160.basic.network.RetrofitHelper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class ExoplayerActivity : AppCompatActivity() {
    /**
     * player and playerView are assigned in onCreate before anything else touches them, and every
     * later method assumes onCreate has run.
     */
    private lateinit var player: ExoPlayer
    private lateinit var playerView: PlayerView
    private val frame: FrameLayout by lazy {
        findViewById(R.id.frame_layout)
    }
    /**
     * Empty when the intent has no "videoKey" extra; a non-empty value makes onCreate fetch the
     * URL instead of reading videoUrl or videoUri.
     */
    internal val videoKey: String by lazy {
        intent.getStringExtra("videoKey") ?: ""
    }
    /**
     * Chooses which lookup request uses: false calls getFileUrl, true calls getMediaUrl.
     */
    private val mediaId: Boolean by lazy {
        intent.getBooleanExtra("mediaId", false)
    }
    private var videoUrl = ""
    private val videoUri: Uri? by lazy {
        intent.getParcelableExtra<Parcelable>("videoUri") as? Uri
    }

    /**
     * Starts as HALF_SCREEN; isFullScreen reads only this field, not the actual screen
     * orientation.
     */
    private var playerViewMode = PlayViewMode.HALF_SCREEN

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_exoplayer)
        playerView = createPlayerView(this)
        player = createExoPlayer(this)
        frame.addView(playerView)
        videoUrl = intent.getStringExtra("videoUrl") ?: ""
        // Binding the player to the view before play is called lets the view show buffering and
        // controls as soon as loading starts.
        playerView.player = player
        // Priority order: a key wins over everything; without a key, a non-empty videoUrl wins
        // over videoUri; with none of the three, nothing is played.
        if (videoKey.isEmpty()) {
            if (videoUrl.isNotEmpty()) {
                Log.e("wuuuuu", "videoUrl = $videoUrl")
                play(videoUrl)
            } else if (videoUri != null) {
                Log.e("wuuuuu", "videoUri = $videoUri")
                play(videoUri!!)
            }
        } else {
            lifecycleScope.launch(Dispatchers.Main) {
                Log.e("wuuuu", "videoKey == $videoKey")
                request()
            }
        }

    }

    /**
     * The HTTP call runs on the IO dispatcher, and play is called through withContext on the main
     * thread because it drives the player. If await yields null, the let block is skipped and
     * nothing plays. The response data is a map keyed by the same videoKey that was requested.
     */
    fun request() {
        lifecycleScope.launch(Dispatchers.IO) {
            if (!mediaId) {
                RetrofitHelper.requestAsyncSimple<BaseResult<Map<String, String>>>(call = {
                    it.create(ApiService::class.java).getFileUrl(videoKey)
                }).await()?.let {
                    // A missing map or missing entry gives an empty string, which is still passed
                    // to play.
                    val url = it.data?.get(videoKey) ?: ""
                    // For a URL containing one of these patterns, everything from the first "?" is
                    // dropped, e.g. "a.mp4?token=x" becomes "a.mp4"; other URLs pass through
                    // unchanged.
                    val url1 = if (url.contains(".MP4?") || url.contains(".mp4?") || url.contains(".MOV?") || url.contains("mov?")) {
                        url.substringBefore("?")
                    } else {
                        url
                    }
                    Log.e("wuuuuu", "url == $url1")
                    withContext(Dispatchers.Main) {
                        play(url1)
                    }
                }
            } else {
                RetrofitHelper.requestAsyncSimple<BaseResult<Map<String, String>>>(call = {
                    it.create(ApiService::class.java).getMediaUrl(videoKey)
                }).await()?.let {
                    // This branch passes the URL on without removing any query string.
                    val url = it.data?.get(videoKey) ?: ""
                    Log.e("wuuuuuu", "url is $url")
                    withContext(Dispatchers.Main) {
                        play(url)
                    }
                }
            }

        }
    }

    /**
     * Accepts either a String or a Uri; any other type fails the cast to Uri with an exception.
     * Setting a media item replaces the previous one, then prepare and play start loading and
     * playback.
     */
    fun play(url: Any) {
        if (url is String) {
            player.setMediaItem(MediaItem.fromUri(url))
        } else {
            player.setMediaItem(MediaItem.fromUri(url as Uri))
        }
        player.prepare()
        player.play()
    }

    private fun createExoPlayer(context: Context = this): SimpleExoPlayer {
        // The arguments are minimum buffer, maximum buffer, buffer needed to start playback, and
        // buffer needed to resume after a rebuffer, all in milliseconds. With minimum equal to
        // maximum, the player aims to keep 50 seconds buffered, starts after 250 ms and resumes
        // after 500 ms.
        val loadControl =
            DefaultLoadControl.Builder()
                .setBufferDurationsMs(
                    50000,
                    50000,
                    250,
                    500
                )
                .build()
        return SimpleExoPlayer.Builder(context)
            .setLoadControl(loadControl)
            .build()
            .apply {
                // The video plays once.
                repeatMode = Player.REPEAT_MODE_OFF
            }
    }

    /**
     * Landscape enters full screen and portrait exits it; undefined and square orientations are
     * only logged and leave playerViewMode as it is.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        when (newConfig.orientation) {
            Configuration.ORIENTATION_UNDEFINED -> {
                Log.e("wuuuuuu", "onConfigurationChanged UNDEFINED from Configuration")
            }
            Configuration.ORIENTATION_LANDSCAPE -> {
                enterFullScreen()
            }
            Configuration.ORIENTATION_PORTRAIT -> {
                exitFullScreen()
            }
            Configuration.ORIENTATION_SQUARE -> {
                Log.e("wuuuuuuu", "onConfigurationChanged SQUARE from Configuration")
            }
        }
    }

    /**
     * Passes the content root to statusBarIsHide with true and marks full screen; unlike
     * switchPlayerViewMode it changes neither requestedOrientation nor resizeMode.
     */
    private fun enterFullScreen() {
        val swipeCover = findViewById<ViewGroup>(android.R.id.content)
        statusBarIsHide(swipeCover, true)
        playerViewMode = PlayViewMode.FULL_SCREEN
    }

    /**
     * Returns true when it left full screen and false when already in half screen, so a second
     * call does nothing.
     */
    private fun exitFullScreen(): Boolean {
        if (isFullScreen()) {
            val swipeCover = findViewById<ViewGroup>(android.R.id.content)
            statusBarIsHide(swipeCover, false)
            // Toggles requestedOrientation back only when it was locked to landscape, then forces
            // HALF_SCREEN.
            if (requestedOrientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                switchPlayerViewMode()
            }
            // Set here as well because switchPlayerViewMode is skipped when the orientation was
            // not locked to landscape, for example when full screen came from rotating the device.
            playerViewMode = PlayViewMode.HALF_SCREEN
            return true
        }
        return false
    }

    /**
     * Inflated with a null parent so the view can be added to frame in onCreate. The fullscreen
     * button toggles orientation, and the back button follows the same path as the system back
     * key.
     */
    private fun createPlayerView(context: Context): PlayerView {
        return (LayoutInflater.from(context)
            .inflate(
                R.layout.exoplayer_texture_view,
                null, false
            ) as PlayerView).apply {
            setShowMultiWindowTimeBar(true)
            setShowBuffering(PlayerView.SHOW_BUFFERING_ALWAYS)
            setControllerAutoShow(true)
            // 全屏按钮点击回调
            val fullScreen = findViewById<ImageView>(R.id.exo_fullscreen)
            fullScreen.setOnClickListener {
                Log.e("wuuu", "click full screen")
                switchPlayerViewMode()
            }
            val exit = findViewById<ImageView>(R.id.back_play)
            exit.setOnClickListener {
                backExitScreen()
            }
        }
    }

    /**
     * Flips between a landscape lock with RESIZE_MODE_FIXED_HEIGHT and a portrait lock with
     * RESIZE_MODE_FIXED_WIDTH, setting playerViewMode to match. Any requested orientation other
     * than landscape, including the unspecified default, counts as not landscape, so the first
     * click locks to landscape.
     */
    private fun switchPlayerViewMode() {
        if (requestedOrientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            // 如果当前方向是横屏,切换成自然方向
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            playerView.resizeMode = AspectRatioFrameLayout.RESIZE_MODE_FIXED_WIDTH
            playerViewMode = PlayViewMode.HALF_SCREEN
        } else {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
            playerView.resizeMode = AspectRatioFrameLayout.RESIZE_MODE_FIXED_HEIGHT
            playerViewMode = PlayViewMode.FULL_SCREEN
        }
    }

    /**
     * In full screen the first back press only leaves full screen; a second press, now in half
     * screen, finishes the activity.
     */
    private fun backExitScreen() {
        if (isFullScreen()) {
            exitFullScreen()
        } else {
            finish()
        }
    }

    /**
     * Does not call super, so leaving the activity by back happens only through finish in
     * backExitScreen.
     */
    override fun onBackPressed() {
        backExitScreen()
    }

    private fun isFullScreen() = playerViewMode == PlayViewMode.FULL_SCREEN

    override fun onPause() {
        super.onPause()
        player.pause()
    }

    override fun onStop() {
        super.onStop()
        // After stop the player needs prepare again; onRestart re-prepares it.
        player.stop()
    }

    override fun onRestart() {
        super.onRestart()
        // prepare reloads the media item still set on the player after stop; since onPause paused
        // it, playback does not restart by itself.
        player.prepare()
    }

    override fun onDestroy() {
        super.onDestroy()
        // After release the player must not be used again, so this runs only at the end of the
        // activity's life.
        player.release()
    }


}
