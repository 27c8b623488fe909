/*
 * Callback pair, each given the ExoPlayer Player, for switching into full screen and back out of
 * it.
 */
package com.bririvel.videoplayer_module.util

import com.google.android.exoplayer2.Player

interface ExoEventListener {
    /**
     * 切换屏幕模式,主要是用来隐藏或显示状态栏、导航栏
     */
    fun changeFullScreen(player: Player)

    /**
     * 切换到非全屏操作.
     */
    fun backExitScreen(player: Player)
}
