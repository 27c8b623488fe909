/*
 * Two display modes a player view can be in: half or full screen.
 */
package com.bririvel.videoplayer_module

enum class PlayViewMode {
    HALF_SCREEN,
    FULL_SCREEN,
}
