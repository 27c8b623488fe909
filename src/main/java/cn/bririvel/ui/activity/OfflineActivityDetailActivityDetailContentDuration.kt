/*
 * Composable that shows the start and end times joined by " - " as one 14sp black line. Each time
 * is trimmed and reformatted on its own before the two are joined.
 */
package cn.bririvel.ui.activity

import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import cn.bririvel.bean.OfflineActivityDetailB
import cn.bririvel.theme.TextBlack

class OfflineActivityDetailActivityDetailContentDuration(private val detail: OfflineActivityDetailB?) {
    @Composable
    operator fun invoke() {

        // Keeps the first 16 characters and turns every hyphen into a slash. A null value gives an
        // empty string, so a missing end time shows as "start - ".
        var start = detail?.gmtStart?.substring(0, 16) ?: ""
        start = start.replace("-", "/")
        var end = detail?.gmtEnd?.substring(0, 16) ?: ""
        end = end.replace("-", "/")
        val time = "$start - $end"
        Text(
            time,
            modifier = Modifier.padding(start = 6.dp),
            color = TextBlack,
            fontSize = 14.sp,
        )
    }
}
