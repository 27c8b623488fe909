/*
 * Draws a 42dp-high, full-width title bar whose children are stacked in one Box: a back icon at
 * the start that closes the hosting Activity, a centered title, optional caller content at the
 * end, and an optional bottom divider. whiteMode changes only the title color, not the icon.
 */
package cn.bririvel.ui.weight

import android.app.Activity
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import cn.bririvel.R
import com.jh352160.basic.ktx.setClick

@Composable
fun TitleBar(
    title: String,
    backgroundColor: Color = Color.White,
    whiteMode: Boolean = false, // 白色文字
    haveLine: Boolean = true,
    modifier: Modifier = Modifier,
    rightContent: (@Composable () -> Unit)? = null
) {
    // Read during composition; the click handler later casts it to Activity, so the bar expects
    // LocalContext to be an Activity.
    val context = LocalContext.current
    Box(
        modifier
            .fillMaxWidth()
            .height(42.dp)
            .background(backgroundColor)
    ) {
        // Padding comes before size, so the icon takes 34dp by 24dp of layout and draws its image
        // in the inner 24dp square.
        Image(
            painter = painterResource(id = R.drawable.ic_back),
            contentDescription = "",
            modifier = Modifier
                .align(Alignment.CenterStart)
                .setClick {
                    (context as Activity).finish()
                }
                .padding(start = 10.dp)
                .size(24.dp)
        )
        // Centered across the whole bar, independent of the icon and the right content.
        Text(
            text = title,
            Modifier.align(Alignment.Center),
            color = if (whiteMode) Color.White else Color.Black,
            fontSize = 17.sp
        )
        // The wrapper Box pins the caller's content to the end edge with a 12dp inset.
        if (rightContent != null) {
            Box (
                modifier = Modifier
                    .align(Alignment.CenterEnd)
                    .padding(end = 12.dp)
            ) {
                rightContent()
            }
        }
        // Declared last, so it is drawn above the other children along the bottom edge, as a 0.5dp
        // black line at 10% alpha.
        if (haveLine) {
            Spacer(
                modifier = Modifier
                    .align(Alignment.BottomCenter)
                    .fillMaxWidth()
                    .height(0.5.dp)
                    .background(Color.Black.copy(alpha = 0.1f))
            )
        }
    }
}
