/*
 * Shows a confirmation dialog whose body is drawn with Compose inside a BaseComposeDialog
 * subclass. The caller supplies a title, a message and an onConfirm callback. Layout stacks the
 * centred title, the message and a centred row of pill-shaped buttons. Confirm runs onConfirm and
 * then dismisses the dialog, while the optional cancel button only dismisses it, so no callback
 * reports a cancel.
 */
package cn.bririvel.ui.dialog

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import cn.bririvel.theme.ColorPrimary
import cn.bririvel.theme.TextBlack
import cn.bririvel.theme.TextLightGray
import com.jh352160.basic.ktx.getLocalStr
import com.jh352160.basic.ktx.setClick
import com.jh352160.basic.view.BaseComposeDialog

/**
 * showCancelBtn defaults to true, so a caller who wants only a confirm button must pass false.
 */
class ConfirmDialog(
    val title: String,
    val content: String,
    val showCancelBtn: Boolean = true,
    val onConfirm: () -> Unit,
) : BaseComposeDialog() {

    @Composable
    override fun Layout() {
        // The white card has 12dp rounded corners, with 24dp vertical and 20dp horizontal padding
        // around all of its children.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .background(Color.White, RoundedCornerShape(12.dp))
                .padding(
                    vertical = 24.dp,
                    horizontal = 20.dp,
                ),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // Both texts fill the card width so that TextAlign.Center centres them, and the
            // message below gets 16dp top padding to set it apart from the title.
            Text(
                text = title,
                modifier = Modifier.fillMaxWidth(),
                color = TextBlack,
                fontSize = 18.sp,
                fontWeight = FontWeight.Bold,
                textAlign = TextAlign.Center,
            )

            Text(
                text = content,
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = 16.dp),
                color = TextBlack,
                fontSize = 16.sp,
                textAlign = TextAlign.Center,
            )

            // The column aligns children to Start, so this row overrides that with
            // CenterHorizontally. With two 120dp buttons and 16dp spacing it is 256dp wide, or
            // 120dp with confirm alone.
            Row(
                modifier = Modifier
                    .align(Alignment.CenterHorizontally)
                    .padding(
                        top = 24.dp,
                    ),
                horizontalArrangement = Arrangement.spacedBy(16.dp),
                verticalAlignment = Alignment.Top,

                ) {
                if (showCancelBtn) {
                    // RoundedCornerShape(50) takes a percentage, which gives a pill outline.
                    // setClick comes before padding, so the 13dp vertical padding lies inside the
                    // clickable area.
                    Text(
                        text = getLocalStr("confirm_dialog_cancel"),
                        modifier = Modifier
                            .width(120.dp)
                            .border(
                                width = 1.dp,
                                color = Color(0xffe5e5e5),
                                shape = RoundedCornerShape(50),
                            )
                            .setClick {
                                // Cancel only closes the dialog and never invokes onConfirm.
                                dismiss()
                            }
                            .padding(
                                vertical = 13.dp,
                            ),
                        color = TextLightGray,
                        fontSize = 14.sp,
                        textAlign = TextAlign.Center,
                    )
                }

                Text(
                    text = getLocalStr("confirm_dialog_confirm"),
                    modifier = Modifier
                        .width(120.dp)
                        .background(ColorPrimary, RoundedCornerShape(50))
                        .setClick {
                            // onConfirm runs before dismiss, while the dialog is still showing. If
                            // it throws, dismiss is not reached and the dialog stays open.
                            onConfirm()
                            dismiss()
                        }
                        .padding(
                            vertical = 13.dp,
                        ),
                    color = Color.White,
                    fontSize = 14.sp,
                    textAlign = TextAlign.Center,
                )
            }
        }
    }
}
