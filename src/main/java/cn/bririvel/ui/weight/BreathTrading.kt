package cn.bririvel.ui.weight

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.drawscope.rotate
import androidx.compose.ui.unit.IntSize
import cn.bririvel.bean.BreathTradingB

@Composable
fun ProgressView(containerSize: MutableState<IntSize>, progress: MutableState<Float>, item: BreathTradingB) {
    // Layout is designed against a 750-unit-wide reference
    val unit = containerSize.value.width / 750F
    // Both radii are truncated to whole pixels. For example, a 1500-wide container gives unit 2,
    // so the big radius is 1250 px.
    val bigRadius = (625 * unit).toInt()
        .toFloat()
    val smallRadius = (6 * unit).toInt().toFloat()
    Canvas(modifier = Modifier.fillMaxSize()) {
        // The centre sits bigRadius + smallRadius down, so the big circle's top edge lies at y =
        // smallRadius, where the dot is drawn.
        drawCircle(
            color = item.subColor,
            radius = bigRadius,
            center = Offset(
                x = this.size.width / 2, y = bigRadius + smallRadius
            )
        )
        // Swing the indicator dot around the big circle's centre, from -12.5 to +12.5 degrees
        rotate(progress.value * 25F - 12.5F, Offset(this.size.width / 2, bigRadius+smallRadius)) {
            drawCircle(
                color = item.primaryColor, radius = smallRadius,
                center = Offset(
                    x = this.size.width / 2,
                    y = smallRadius
                )
            )

        }
        // 257° is 13° left of straight up, measured clockwise from 3 o'clock. Progress 1 sweeps to
        // 283°, tracing the dot's path along the circle's top edge.
        drawArc(
            color = item.primaryColor,
            startAngle = 257F,
            sweepAngle = 26F * progress.value,
            useCenter = false,
            topLeft = Offset(containerSize.value.width / 2 - bigRadius, smallRadius),
            size = Size(bigRadius * 2, bigRadius * 2),
            style = Stroke(8f)
        )
    }
}
