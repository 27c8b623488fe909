/*
 * Shows a localized default string as one line of faint grey, 14sp text, aligned to the end of a
 * row that it spans completely.
 */
package cn.bririvel.ui.activity

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.sp
import com.jh352160.basic.ktx.getLocalStr

@Composable
fun RowScope.OfflineActivityCreateStartDefaultText() {
    Text(
        getLocalStr("offline_activity_create_activity_start_default"),
        modifier = Modifier.fillMaxWidth(),
        color = Color.Black.copy(alpha = 0.2f),
        fontSize = 14.sp,
        textAlign = TextAlign.End
    )
}
