/*
 * Turns scroll offset into title bar alpha: 0 at the top, 40 gives 0.4, and anything above 100
 * gives 1.
 */
package cn.bririvel.ui.activity

import androidx.compose.foundation.ScrollState

internal class TitleBarAlpha(
    private val scrollState: ScrollState
) : () -> Float {
    override fun invoke(): Float = if (scrollState.value > 100) 1f else scrollState.value.toFloat() / 100
}
