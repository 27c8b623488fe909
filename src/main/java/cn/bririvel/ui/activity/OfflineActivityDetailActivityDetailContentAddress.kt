/*
 * Composable that shows the detail's address as 14sp black text indented 6dp. A null detail or a
 * null address shows an empty string, so the row still renders.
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

class OfflineActivityDetailActivityDetailContentAddress(private val detail: OfflineActivityDetailB?) {
    @Composable
    operator fun invoke() {
        Text(
            detail?.address ?: "",
            modifier = Modifier.padding(start = 6.dp),
            color = TextBlack,
            fontSize = 14.sp,
        )
    }
}
