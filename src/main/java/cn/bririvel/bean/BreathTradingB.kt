/*
 * Configures one breathing exercise: its colours, time options, audio asset, and ordered breath
 * states paired with Long values.
 */
package cn.bririvel.bean

import androidx.compose.ui.graphics.Color
import cn.bririvel.ui.weight.CenterAnim

class BreathTradingB(
    val type: String,
    val title: String,

    val backgroundColor: Color,
    val primaryColor: Color,
    val subColor: Color,

    val timeList: List<Long>,

    val audioAssets: String,

    val stepList: ArrayList<Pair<CenterAnim.BreathState, Long>>
)
