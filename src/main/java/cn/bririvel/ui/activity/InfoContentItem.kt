/*
 * Draws the value side of a profile field row, right-aligned in a full-width box. When editing is
 * allowed it shows a single-line input bound to shared state. Otherwise it shows the same state as
 * one line of read-only text.
 */
package cn.bririvel.ui.activity

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.sp
import cn.bririvel.theme.TextBlack
import cn.bririvel.theme.TextLightGray
import com.jh352160.basic.view.BasicInput

/**
 * contentInput is written by the input and read by the text. content goes to BasicInput as its
 * second argument alongside the light gray color, and read-only mode never shows it.
 */
class InfoContentItem(
  private val canEdit: Boolean,
  private val contentInput: MutableState<String>,
  private val content: String,
) : @Composable (RowScope) -> Unit {

  @Composable
  override fun invoke(rowScope: RowScope) {
    Box(
      modifier = Modifier.fillMaxWidth(), contentAlignment = Alignment.TopStart
    ) {
      if (canEdit) {
        // The filter is remembered per canEdit, so a new one is built only when that flag changes.
        // It always returns true here, because this branch runs only when canEdit is true.
        BasicInput(contentInput,
          content,
          TextLightGray,
          textStyle = TextStyle(color = TextBlack, 14.sp, textAlign = TextAlign.End),
          singleLine = true,
          checkInput = remember(canEdit) { InfoContentFilter(canEdit) },
          modifier = Modifier.fillMaxWidth()
        )
      } else {
        Text(contentInput.value,
          modifier = Modifier.fillMaxWidth(),
          color = TextBlack,
          fontSize = 14.sp,
          textAlign = TextAlign.End,
          maxLines = 1
        )
      }
    }
  }
}
