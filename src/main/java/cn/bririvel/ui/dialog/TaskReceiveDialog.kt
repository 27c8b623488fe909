/*
 * Shows a reward notice for a received task as a dialog: a fixed-size background image with a
 * title, the task's energy amount and a confirm button stacked over it. The content is built in
 * the Layout override of BaseComposeDialog, and the button's only action is to call dismiss().
 */
package cn.bririvel.ui.dialog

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
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import cn.bririvel.R
import cn.bririvel.bean.ChallengeDetailB
import cn.bririvel.theme.ColorPrimary
import cn.bririvel.ui.weight.PrimaryBtn

import com.jh352160.basic.ktx.getLocalStr
import com.jh352160.basic.view.BaseComposeDialog
import com.jh352160.basic.view.BasicImage

/**
 * Only the energy of the passed task is read, to build the amount line.
 */
class TaskReceiveDialog(val task: ChallengeDetailB.Task) : BaseComposeDialog() {

    @Composable
    override fun Layout() {
        // Intrinsic min width and height let the Box take its size from the 295×317 dp image, so
        // the overlaid Column's fillMaxWidth and weight resolve against the image bounds.
        Box(
            modifier = Modifier
                .width(IntrinsicSize.Min)
                .height(IntrinsicSize.Min)
        ) {
            BasicImage(
                painterResource(R.drawable.ic_task_receiver_dialog_bg),
                modifier = Modifier.size(295.dp, 317.dp)
            )
            // The 80 dp top padding starts the text 80 dp below the image's top edge.
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = 80.dp),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                Text(
                    text = getLocalStr("task_receive_dialog_title"),
                    color = Color.White,
                    fontSize = 19.sp,
                    fontWeight = FontWeight.Bold
                )
                // Energy amount in large type, followed by a smaller label
                Text(
                    text = buildAnnotatedString {
                        // The Text's 40 sp size applies here, so an energy of 10 shows as a large
                        // "+10".
                        append("+" + task.energy)
                        // This span overrides the size to 20 sp for the label only, after two
                        // spaces.
                        withStyle(SpanStyle(fontSize = 20.sp)) {
                            append("  " + getLocalStr("task_receive_dialog_energy"))
                        }
                    },
                    modifier = Modifier
                        .weight(1f)
                        .wrapContentSize(Alignment.Center),
                    color = ColorPrimary,
                    fontSize = 40.sp,
                    fontWeight = FontWeight.Bold
                )
                // The weighted amount text above takes the leftover height, which pushes this
                // button to the bottom of the image, 20 dp from its edge.
                PrimaryBtn(
                    Modifier
                        .padding(start = 20.dp, end = 20.dp, bottom = 20.dp)
                        .fillMaxWidth(),
                    getLocalStr("task_receive_dialog_confirm"),
                    14.sp,
                    onClick = { dismiss() }
                )
            }
        }
    }
}
