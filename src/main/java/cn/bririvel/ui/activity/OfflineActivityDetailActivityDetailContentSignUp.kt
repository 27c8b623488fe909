/*
 * Composable that shows the first 16 characters of the detail's sign-up time as 14sp black text.
 * Unlike the duration row, it keeps the hyphens, and a null value shows nothing.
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

class OfflineActivityDetailActivityDetailContentSignUp(private val detail: OfflineActivityDetailB?) {
    @Composable
    operator fun invoke() {
        val signEnd = detail?.gmtSignUp?.substring(0, 16) ?: ""
        Text(
            signEnd,
            modifier = Modifier.padding(start = 6.dp),
            color = TextBlack,
            fontSize = 14.sp,
        )
    }
}
