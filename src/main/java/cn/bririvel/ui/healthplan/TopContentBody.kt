/*
 * Draws a white top bar beneath the status bar, with a back icon at the left and the plan's
 * activity title centred. Tapping the icon finishes the activity directly. The title comes from
 * the detail given at construction, so a changed detail needs a new instance.
 */
package cn.bririvel.ui.healthplan

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import cn.bririvel.R
import cn.bririvel.bean.HealthPlanDetailB

import com.jh352160.basic.ktx.setClick
import com.jh352160.basic.view.BasicImage

class TopContentBody(
    private val detail: HealthPlanDetailB?,
    private val activity: HealthPlanActivity
) {
    @Composable
    operator fun invoke(visibilityScope: AnimatedVisibilityScope) {
        // statusBarsPadding comes before height, so the 44 dp is the content area below the status
        // bar inset, and the full bar is the inset plus 44 dp.
        Box(
            Modifier
                .fillMaxWidth()
                .background(Color.White)
                .statusBarsPadding()
                .height(44.dp), contentAlignment = Alignment.TopStart) {
            BasicImage(painterResource(id = R.drawable.ic_back), null,
                Modifier
                    .align(Alignment.CenterStart)
                    .padding(start = 10.dp)
                    .size(24.dp)
                    .setClick { activity.finish() })
            // The title falls back to an empty string when detail or any nested field is null. The
            // 40 dp side padding keeps the centred text clear of the icon, whose right edge is at
            // 10 + 24 = 34 dp.
            Text(
                text = detail?.planIntroduce?.activity?.title ?: "",
                color = Color.Black,
                fontSize = 17.sp,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
                modifier = Modifier
                    .align(Alignment.Center)
                    .padding(horizontal = 40.dp)
            )
        }
    }
}
