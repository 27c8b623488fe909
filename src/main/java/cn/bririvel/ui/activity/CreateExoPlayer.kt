/*
 * Builds a new ExoPlayer using the application-wide context held by BaseApp.
 */
package cn.bririvel.ui.activity

import com.google.android.exoplayer2.ExoPlayer
import com.jh352160.basic.BaseApp

fun createExoPlayer(): ExoPlayer {
    return ExoPlayer.Builder(BaseApp.context).build()
}
