/*
 * Shows a fixed-size punch-in card: a background image with a column laid over it from 80dp down,
 * holding a white title, a large centered message and a button that dismisses the dialog.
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
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import cn.bririvel.R
import cn.bririvel.theme.ColorPrimary
import cn.bririvel.ui.weight.PrimaryBtn

import com.jh352160.basic.ktx.getLocalStr
import com.jh352160.basic.view.BaseComposeDialog
import com.jh352160.basic.view.BasicImage

class TaskPunchInDialog: BaseComposeDialog() {
    @Composable
    override fun Layout() {
        // Intrinsic minimum sizing lets the box wrap its children, the 295 by 317 dp image among
        // them, instead of stretching to the dialog window, so the overlaid column is measured
        // against the card.
        Box(
            modifier = Modifier.width(IntrinsicSize.Min).height(IntrinsicSize.Min),
            contentAlignment = Alignment.TopStart
        ) {
            BasicImage(
                painterResource(R.drawable.ic_task_receiver_dialog_bg),
                modifier = Modifier.size(295.dp, 317.dp)
            )
            // Because one child has a weight, the column takes the full height the box allows,
            // which keeps the button at the card's bottom edge.
            Column(
                modifier = Modifier.fillMaxWidth().padding(top = 80.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                Text(text = stringResource(R.string.task_punch_in_title), color = Color.White, fontSize = 19.sp, fontWeight = FontWeight.Bold)
                // weight(1F) gives this text all the height left between title and button, and
                // wrapContentSize(Center) then centers it in that space.
                Text(text = stringResource(R.string.task_punch_in_dialog_content), modifier = Modifier.weight(1F).wrapContentSize(Alignment.Center), color = ColorPrimary, fontSize = 25.sp, fontWeight = FontWeight.Bold)
                // The label is looked up by a string key through getLocalStr rather than a
                // resource id, and clicking simply calls dismiss().
                PrimaryBtn(Modifier.padding(start = 20.dp, end = 20.dp, bottom = 20.dp).fillMaxWidth(), getLocalStr("task_receive_dialog_confirm"), 14.sp, onClick = {dismiss()})
            }
        }
    }
}
