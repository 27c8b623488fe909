/*
 * Activity extension that hides or shows both the status bar and the navigation bar together
 * through the view's WindowInsetsController, and does nothing when no controller is available for
 * that view.
 */
package com.bririvel.videoplayer_module.util

import android.app.Activity
import android.view.View
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat

internal fun Activity.statusBarIsHide(view: View, enable: Boolean) {
    if (enable) {
        ViewCompat.getWindowInsetsController(view)?.apply {
            hide(WindowInsetsCompat.Type.statusBars())//隐藏状态栏
            hide(WindowInsetsCompat.Type.navigationBars())//隐藏导航栏
            // While the bars are hidden, an edge swipe shows them only briefly, and they hide
            // again on their own.
            systemBarsBehavior = WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
        }
    } else {
        ViewCompat.getWindowInsetsController(view)?.apply {
            show(WindowInsetsCompat.Type.statusBars())//显示状态栏
            show(WindowInsetsCompat.Type.navigationBars())//显示导航栏
        }
    }
}
