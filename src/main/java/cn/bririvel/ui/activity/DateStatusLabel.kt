/*
 * Draws a small bold status tag for the detail's date status. One lookup picks a colour and
 * another picks a localized string, both keyed on the same four values. The chosen colour is used
 * for both the text and its rounded border.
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
import cn.bririvel.bean.CloudWalkDetailB
import com.jh352160.basic.ktx.getLocalStr

@Composable
internal fun DateStatusLabel(detail: CloudWalkDetailB?) {
    // Any status outside the four known values, or a null detail, gets the neutral fallback
    // colour.
    val color = when (detail?.dateStatus) {
        "ongoing" -> Color(0xffffbb00)
        "signup" -> Color(0xffff7977)
        "end" -> Color(0xff5c6381)
        "nobegin" -> Color(0xff2bdcaa)
        else -> Color(0xFFE6E6E6)
    }
    // The keys match the colour table; an unknown status or a null detail yields an empty string,
    // which still renders as an empty bordered box.
    val text = when (detail?.dateStatus) {
        "ongoing" -> getLocalStr("cloud_walk_detail_activity_ongoing")
        "signup" -> getLocalStr("cloud_walk_detail_activity_signup")
        "end" -> getLocalStr("cloud_walk_detail_activity_end")
        "nobegin" -> getLocalStr("cloud_walk_detail_activity_nobegin")
        else -> ""
    }

    // Reusing one colour for the 1dp rounded border and the text keeps the outline matching the
    // status.
    Text(
        text = text,
        modifier = Modifier
            .border(1.dp, color, RoundedCornerShape(4.dp))
            .padding(horizontal = 6.dp, vertical = 2.dp),
        color = color,
        fontSize = 12.sp,
        fontWeight = FontWeight.Bold
    )
}
