@file:JvmName("ChallengeDetailViewKt")

package cn.bririvel.ui.weight

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import cn.bririvel.R
import cn.bririvel.bean.ChallengeDetailB
import cn.bririvel.theme.ColorPrimary
import com.jh352160.basic.ktx.getLocalStr
import com.jh352160.basic.ktx.setClick
import com.jh352160.basic.view.BasicImage

/**
 * 更多按钮
 */
@Composable
fun BoxScope.ChallengeDetailMoreBtn(b: ChallengeDetailB?, showMoreBtn: MutableState<Boolean>) {
    val context = LocalContext.current
    // Shown only while the caller's showMoreBtn is true. The BoxScope receiver lets align pin it
    // bottom-left. On enter it slides up from half its measured height below, so an 80px-tall
    // column starts 40px down. On exit it slides its full height down. A non-positive height is
    // used unchanged.
    AnimatedVisibility(
        visible = showMoreBtn.value,
        modifier = Modifier.align(Alignment.BottomStart),
        enter = slideInVertically(initialOffsetY = { if (it > 0) it / 2 else it }),
        exit = slideOutVertically(targetOffsetY = { if (it > 0) it else it / 2 })
    ) {
        // Two 34dp buttons with a 12dp gap stack to 80dp, plus 12dp of bottom padding.
        Column(
            verticalArrangement = Arrangement.spacedBy(12.dp),
            horizontalAlignment = Alignment.Start,
            modifier = Modifier.padding(start = 16.dp, bottom = 12.dp)
        ) {
            // RoundedCornerShape(50) means 50 percent, so this 34dp-tall row gets 17dp corners and
            // a pill shape.
            Row(
                modifier = Modifier
                    .size(width = 82.dp, height = 34.dp)
                    .background(color = ColorPrimary, shape = RoundedCornerShape(50))
                    .setClick { },
                horizontalArrangement = Arrangement.Center,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // The icon is 18dp, with 8dp of padding before the label.
                BasicImage(
                    painterResource(R.drawable.ic_challenge_detail_more_edit),
                    modifier = Modifier.size(16.dp + 2.dp)
                )
                Text(
                    modifier = Modifier.padding(start = 8.dp),
                    text = getLocalStr("challenge_detail_view_edit"),
                    fontSize = 14.sp,
                    color = Color.White
                )
            }
            // This row uses the same size and shape as the edit row, so the two buttons line up.
            Row(
                modifier = Modifier
                    .size(width = 82.dp, height = 34.dp)
                    .background(color = ColorPrimary, shape = RoundedCornerShape(50)),
                horizontalArrangement = Arrangement.Center,
                verticalAlignment = Alignment.CenterVertically
            ) {
                BasicImage(
                    painterResource(R.drawable.ic_challenge_detail_more_share),
                    modifier = Modifier.size(16.dp + 2.dp)
                )
                Text(
                    modifier = Modifier.padding(start = 8.dp),
                    text = getLocalStr("challenge_detail_view_share"),
                    fontSize = 14.sp,
                    color = Color.White
                )
            }
        }
    }
}
