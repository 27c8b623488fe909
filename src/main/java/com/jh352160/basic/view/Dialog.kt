/*
 * Shows a modal confirm dialog whose visibility is driven entirely by the caller's showDialog
 * state: the caller sets it to true to open the dialog, and every way of closing it sets it back
 * to false. The layout is a fixed-width white rounded card with a title, a smaller grey message, a
 * divider line and a row of one or two buttons. Each button hides the dialog first and then runs
 * its callback.
 */
package com.jh352160.basic.view

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import com.jh352160.basic.ktx.setClick

/**
 *  弹出确认框
 */
@Composable
fun ConfirmDialog(
    title: String,
    content: String,
    showDialog: MutableState<Boolean>,
    showCancelBtn: Boolean = true,
    onCancel: () -> Unit = {
        showDialog.value = false
    },
    onConfirm: () -> Unit
) {
    // Nothing is composed while the flag is false, so setting showDialog.value to false from any
    // path removes the dialog on the next recomposition.
    if (showDialog.value) {
        rememberCoroutineScope()
        // Only a back press reaches onDismissRequest, because tapping outside is disabled below.
        // That path hides the dialog without calling onCancel or onConfirm.
        Dialog(
            onDismissRequest = {
                showDialog.value = false
            },
            properties = DialogProperties(
                dismissOnClickOutside = false
            )
        ) {
            // The width is fixed at 250dp whatever the text length. Long content wraps inside it.
            Column(
                modifier = Modifier
                    .width(250.dp)
                    .background(
                        Color.White, shape = RoundedCornerShape(
                            size = 10.dp
                        )
                    ),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                Text(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(start = 20.dp, top = 20.dp, end = 20.dp),
                    text = title,
                    color = Color(0xFF000000),
                    fontSize = 16.sp,
                    fontWeight = FontWeight.Bold,
                    textAlign = TextAlign.Center
                )
                Text(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(start = 20.dp, top = 5.dp, end = 20.dp),
                    text = content,
                    color = Color(0xFF737373),
                    fontSize = 10.sp,
                    textAlign = TextAlign.Center
                )

                // Padding comes before height and background, so this takes 25dp in total: a 24dp
                // transparent gap, then a 1dp grey line across the card.
                Spacer(
                    modifier = Modifier
                        .padding(top = 24.dp)
                        .fillMaxWidth()
                        .height(1.dp)
                        .background(Color(0XFFE8E8E8))
                )

                // Intrinsic min height lets the vertical divider's fillMaxHeight resolve to the
                // button height, which is the text height plus 24dp of padding. Without it, the
                // divider would have no bounded height to fill.
                Row(
                    modifier = Modifier
                        .fillMaxWidth()        // 获取到最大宽度（父容器宽度）
                        .height(IntrinsicSize.Min),           // 获取到内部Spacer组件最大高度
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.Top
                ) {
                    // With the cancel button, both buttons have weight 1, so each gets (250 - 1) /
                    // 2 = 124.5dp beside the 1dp divider. Without it, the confirm button spans the
                    // full 250dp.
                    if (showCancelBtn) {
                        Text(
                            modifier = Modifier
                                .weight(1f)
                                .setClick {
                                    // The dialog is hidden before onCancel runs. The default
                                    // onCancel sets the same flag to false again, which has no
                                    // further effect.
                                    showDialog.value = false
                                    onCancel()
                                }
                                .padding(vertical = 12.dp),
                            text = "取消",
                            color = Color(0xFF1E65E6),
                            fontSize = 16.sp,
                            textAlign = TextAlign.Center
                        )
                        // This divider appears only together with the cancel button, so a
                        // confirm-only row has no stray line.
                        Spacer(
                            modifier = Modifier
                                .fillMaxHeight()
                                .width(1.dp)
                                .background(Color(0XFFE8E8E8))
                        )
                    }

                    Text(
                        modifier = Modifier
                            .weight(1f)
                            .setClick {
                                // setClick is applied before padding, so the area it wraps
                                // includes the 12dp vertical padding and not just the text.
                                showDialog.value = false
                                // The dialog is already hidden when onConfirm runs, so onConfirm
                                // can set showDialog.value to true again to reopen it.
                                onConfirm()
                            }
                            .padding(vertical = 12.dp),
                        text = "好的",
                        color = Color(0XFFDA2903),
                        fontSize = 16.sp,
                        textAlign = TextAlign.Center
                    )
                }
            }
        }
    }
}
