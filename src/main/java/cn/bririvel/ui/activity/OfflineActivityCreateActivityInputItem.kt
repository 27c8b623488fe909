/*
 * Draws a single-line editable cell inside a caller's row, using BasicInput bound directly to the
 * given string state, with a hint and a maximum length.
 */
package cn.bririvel.ui.activity

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import cn.bririvel.theme.TextBlack
import com.jh352160.basic.view.BasicInput

internal class OfflineActivityCreateActivityInputItem(
    private val input: MutableState<String>,
    private val hint: String,
    private val maxLength: Int
) {
    @Composable
    operator fun invoke(scope: RowScope) {
        BasicInput(
            str = input,
            hint = hint,
            modifier = with(scope) {
                Modifier
                    .weight(1f)
                    .padding(start = 16.dp)
            },
            singleLine = true,
            textStyle = TextStyle(color = TextBlack, fontSize = 14.sp, textAlign = TextAlign.End),
            maxLength = maxLength
        )
    }
}
