/*
 * Draws the trailing part of an input row, made of the field's current text, right-aligned on one
 * line, followed by a right-arrow icon. The text is read from the shared MutableState, so the row
 * recomposes whenever that value changes. Tapping the text calls onClick only while canEdit is
 * true.
 */
package cn.bririvel.ui.activity

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import cn.bririvel.R
import cn.bririvel.theme.TextBlack
import com.jh352160.basic.ktx.setClick
import com.jh352160.basic.view.BasicImage

@Composable
fun RowScope.InputItemTrailing(mutableState: MutableState<String>, canEdit: Boolean, onClick: () -> Unit) {
    // weight(1f) gives the text all row width left after the fixed-width arrow, and
    // wrapContentWidth(End) pushes the text to the right edge.
    Text(
        text = mutableState.value,
        modifier = Modifier
            .weight(1f)
            .padding(start = 4.dp)
            .wrapContentWidth(
                Alignment.End
            )
            .setClick(remember(canEdit, onClick) {
                {
                    // The lambda is remembered with canEdit and onClick as keys, so a new one is
                    // built only when either changes. Taps while editing is disabled are dropped.
                    if(canEdit){
                        onClick()
                    }
                }
            }),
        color = TextBlack,
        fontSize = 14.sp,
        maxLines = 1
    )
    // The arrow is drawn whether or not the field can be edited.
    BasicImage(
        painter = painterResource(id = R.drawable.ic_right_arrow),
        contentDescription = null,
        modifier = Modifier
            .padding(start = 4.dp)
            .width(14.dp)
            .height(20.dp)
    )
}
