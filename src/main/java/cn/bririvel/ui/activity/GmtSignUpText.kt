/*
 * Shows the detail's sign-up time, shortened and reformatted, as light grey text.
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
internal fun GmtSignUpText(detail: CloudWalkDetailB?) {
    // Keeps the first 16 characters (the string must be at least that long) and swaps hyphens for
    // slashes; a null detail or time gives empty text.
    Text(
        text = detail?.gmtSignUp?.substring(0, 16)?.replace("-", "/") ?: "",
        modifier = Modifier.padding(start = 6.dp),
        color = TextLightGray,
        fontSize = 12.sp,
    )
}
