/*
 * Shows a reward dialog for a walking task over a fixed 295 by 317 dp background image, with the
 * task's score and step values and a confirm button. The dialog holds no state of its own beyond
 * the task passed in, and its only action is the confirm button calling dismiss().
 */
package cn.bririvel.ui.dialog

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import cn.bririvel.R
import cn.bririvel.bean.CloudWalkTaskListB
import cn.bririvel.theme.ColorPrimary
import cn.bririvel.ui.weight.PrimaryBtn

import com.jh352160.basic.ktx.getLocalStr
import com.jh352160.basic.view.BaseComposeDialog
import com.jh352160.basic.view.BasicImage

/**
 * The task is read only inside Layout, so the shown values come from the taskScore and taskStep on
 * the object given at construction.
 */
class WalkTaskReceiveDialog(val task: CloudWalkTaskListB.CloudWalkTaskB) : BaseComposeDialog() {
    @Composable
    override fun Layout() {
        // Intrinsic minimum width and height let the Box take its size from the fixed-size
        // background image, so the Column below fills that same area rather than the whole window.
        Box(modifier = Modifier.width(IntrinsicSize.Min).height(IntrinsicSize.Min), contentAlignment = Alignment.TopStart) {
            // Drawn first, so the Column that follows is painted on top of this image.
            BasicImage(painterResource(R.drawable.ic_task_receiver_dialog_bg), modifier = Modifier.size(295.dp, 317.dp))
            // The 80 dp top padding starts the title below the top of the background image.
            Column (
                modifier = Modifier.fillMaxWidth().padding(top = 80.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                Text(
                    text = getLocalStr("task_receive_dialog_title"),
                    color = Color.White,
                    fontSize = 19.sp,
                    fontWeight = FontWeight.Bold
                )
                // Both amount texts take weight 1f, so they split the height left after the title
                // and button equally, and wrapContentSize centres each in its share.
                Text(
                    buildAnnotatedString {
                        // The number is drawn at 40 sp and the label at 20 sp; for a taskScore of
                        // 50 the text reads "+50" followed by two spaces and the localized energy
                        // label.
                        append("+" + task.taskScore)
                        withStyle(SpanStyle(fontSize = 20.sp)) {
                            append("  " + getLocalStr("task_receive_dialog_energy"))
                        }
                    },
                    modifier = Modifier.weight(1f).wrapContentSize(Alignment.Center),
                    color = ColorPrimary,
                    fontSize = 40.sp,
                    fontWeight = FontWeight.Bold,
                )
                Text(
                    buildAnnotatedString {
                        append("+" + task.taskStep)
                        withStyle(SpanStyle(fontSize = 20.sp)) {
                            append("  " + getLocalStr("task_receive_dialog_step"))
                        }
                    },
                    modifier = Modifier.weight(1f).wrapContentSize(Alignment.Center),
                    color = ColorPrimary,
                    fontSize = 40.sp,
                    fontWeight = FontWeight.Bold,
                )
                // The same 20 dp is used for the left, right and bottom insets, keeping the button
                // evenly spaced from the image edges.
                val margin = 20
                PrimaryBtn(
                    modifier = Modifier.padding(
                        start = margin.dp,
                        end = margin.dp,
                        bottom = margin.dp
                    ).fillMaxWidth(),
                    text = getLocalStr("task_receive_dialog_confirm"),
                    fontSize = 14.sp,
                    onClick = {
                    dismiss()
                })
            }
        }

    }
}
