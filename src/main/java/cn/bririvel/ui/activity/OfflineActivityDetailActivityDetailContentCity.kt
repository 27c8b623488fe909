/*
 * Composable that shows the city from the detail's location as 14sp black text indented 6dp. A
 * null detail, location or city falls back to an empty string, so the row still renders.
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

class OfflineActivityDetailActivityDetailContentCity(private val detail: OfflineActivityDetailB?) {
    @Composable
    operator fun invoke() {
        val city = detail?.location?.city ?: ""
        Text(
            city,
            modifier = Modifier.padding(start = 6.dp),
            color = TextBlack,
            fontSize = 14.sp,
        )
    }
}
