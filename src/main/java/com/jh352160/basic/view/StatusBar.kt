/*
 * Sets the color and icon tint of the status and navigation bars through the accompanist system UI
 * controller on every composition. When dark icons are requested from an Activity, it also changes
 * that Activity's window flags.
 */
package com.jh352160.basic.view

import android.app.Activity
import android.view.View
import android.view.WindowManager
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import com.google.accompanist.systemuicontroller.rememberSystemUiController

@Composable
fun StatusBar(color: Color, darkIcon: Boolean) {
    val systemUiController = rememberSystemUiController()
    val context = LocalContext.current

    systemUiController.setSystemBarsColor(
        color = color,
        darkIcons = darkIcon,
    )

    if (darkIcon && context is Activity) {
        val window = context.window
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        // Plain assignment, so the light-status-bar flag becomes the only system UI visibility
        // flag set on the decor view.
        window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
    }
}
