/*
 * Returns a StyledPlayerView setup block that turns a String or Uri into a media item and starts
 * it on the view's player.
 */
package cn.bririvel.ui.activity

import android.net.Uri
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.ui.StyledPlayerView

/// url : uri or url
fun videoPlayerSetup(url : Any?): StyledPlayerView.() -> Unit = {

    // 准备媒体项
    val mediaItem = when(url) {
        is String -> MediaItem.fromUri(url)
        else -> MediaItem.fromUri(url as Uri)
    }

    player?.let {
        // Skipped entirely when the view has no player; prepare runs before play so the media
        // begins loading.
        it.setMediaItem(mediaItem)
        it.prepare()
        it.play()
    }


}
