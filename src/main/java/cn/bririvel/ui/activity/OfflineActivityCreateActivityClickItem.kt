/*
 * Draws a clickable form cell showing a string state's value, or a hint while it is empty,
 * followed by a right-arrow icon. The caller passes its RowScope so the cell can claim row width
 * through weight, and passes the click action. The cell never writes the state itself, so the text
 * only changes when something else updates it.
 */
package cn.bririvel.ui.activity

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import cn.bririvel.R
import cn.bririvel.theme.TextBlack
import com.jh352160.basic.ktx.setClick
import com.jh352160.basic.view.BasicImage

internal class OfflineActivityCreateActivityClickItem(
    private val onClick: () -> Unit,
    private val input: MutableState<String>,
    private val hint: String
) {
    /**
     * Reading input.value here makes the cell recompose whenever the state changes.
     */
    @Composable
    operator fun invoke(scope: RowScope) {
        Row(
            with(scope) {
                Modifier
                    .fillMaxWidth()
                    .weight(1f)
            }
                .padding(start = 16.dp)
                .setClick(onClick),
            Arrangement.Start,
            Alignment.CenterVertically
        ) {
            // An empty value shows the hint in black at 25% alpha, and any other value shows in
            // TextBlack. The text sits on one right-aligned line and ends in an ellipsis when too
            // long.
            Text(
                text = input.value.ifEmpty { hint },
                Modifier.weight(1f),
                color = if (input.value.isEmpty()) {
                    Color.Black.copy(alpha = 0.25f)
                } else {
                    TextBlack
                },
                fontSize = 14.sp,
                textAlign = TextAlign.End,
                overflow = TextOverflow.Ellipsis,
                softWrap = false,
                maxLines = 1
            )
            // A decorative 16dp arrow with no content description; the text's weight keeps it
            // visible next to long values.
            BasicImage(
                painterResource(R.drawable.ic_right_arrow),
                null,
                Modifier
                    .padding(start = 6.dp)
                    .size(16.dp)
            )
        }
    }
}
