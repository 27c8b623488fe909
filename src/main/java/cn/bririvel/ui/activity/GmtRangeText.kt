/*
 * Shows the detail's start and end times as one "start - end" line in light grey.
 */
package cn.bririvel.ui.activity

import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import cn.bririvel.bean.CloudWalkDetailB
import cn.bririvel.theme.TextLightGray

@Composable
internal fun GmtRangeText(detail: CloudWalkDetailB?) {
    // Each timestamp keeps its first 16 characters and has every hyphen turned into a slash;
    // substring needs at least 16 characters. A null side shows as empty, but the " - " separator
    // always appears.
    Text(
        text = "${detail?.gmtStart?.substring(0, 16)?.replace("-", "/") ?: ""} - ${
            detail?.gmtEnd?.substring(
                0, 16
            )?.replace("-", "/") ?: ""
        }",
        modifier = Modifier.padding(start = 6.dp),
        color = TextLightGray,
        fontSize = 12.sp,
    )
}
