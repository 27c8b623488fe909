/*
 * Composable that shows the detail's dateStatus as a small bold tag whose text and outline use the
 * same color. The color and the label are picked by two separate matches on the same status
 * strings, so adding a status means adding a branch to both.
 */
package cn.bririvel.ui.activity

import androidx.compose.foundation.border
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import cn.bririvel.bean.OfflineActivityDetailB
import com.jh352160.basic.ktx.getLocalStr

class OfflineActivityDetailActivityDetailContentStatus(private val detail: OfflineActivityDetailB?) {
    @Composable
    operator fun invoke() {
        // Long ARGB values passed to Color(). Any unknown or null status gets the grey fallback.
        val color = when (detail?.dateStatus) {
            "end" -> {
                0xFF5C6381
            }
            "ongoing" -> {
                0xFFFFBB00
            }
            "nobegin" -> {
                0xFF2BDCAA
            }
            "signup" -> {
                0xFFFF7977
            }
            else -> 0xFFE6E6E6
        }
        // Labels are looked up by key through getLocalStr. An unknown status gives an empty label,
        // so only the colored outline shows.
        val txt = when (detail?.dateStatus) {
            "end" -> {
                getLocalStr("cloud_walk_detail_activity_end")
            }
            "ongoing" -> {
                getLocalStr("cloud_walk_detail_activity_ongoing")
            }
            "nobegin" -> {
                getLocalStr("cloud_walk_detail_activity_nobegin")
            }
            "signup" -> {
                getLocalStr("cloud_walk_detail_activity_signup")
            }
            else -> ""
        }
        // The border is applied before the padding, so the outline wraps the padded text rather
        // than sitting tight against it.
        Text(
            txt,
            modifier = androidx.compose.ui.Modifier
                .border(1.dp, Color(color), RoundedCornerShape(4.dp))
                .padding(horizontal = 6.dp, vertical = 2.dp),
            color = Color(color),
            fontSize = 12.sp,
            fontWeight = FontWeight.Bold,
        )
    }
}
