/*
 * Composable that shows the detail's activity description as 14sp black text indented 6dp; a null
 * detail or description still renders a Text, just empty.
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

class DetailDescriptionContent (
    private val detail: OfflineActivityDetailB?
) : @Composable () -> Unit {

    @Composable
    override fun invoke() {
        Text(
            text = detail?.activityDescription ?: "",
            modifier = Modifier.padding(start = 6.dp),
            color = TextBlack,
            fontSize = 14.sp
        )
    }

}
