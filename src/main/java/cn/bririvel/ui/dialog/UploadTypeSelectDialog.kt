/*
 * Shows a bottom-rising dialog with three stacked, equally styled text rows: image, video and
 * cancel. Tapping the image or video row calls the matching callback passed in by the caller and
 * then closes the dialog. Tapping cancel only closes it. The dialog keeps no state of its own; the
 * two lambdas are its only link to the caller.
 */
package cn.bririvel.ui.dialog

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.jh352160.basic.ktx.getLocalStr
import com.jh352160.basic.ktx.setClick
import com.jh352160.basic.view.BottomUpComposeDialog

/**
 * Both callbacks are required constructor arguments, so every instance has a handler for each
 * choice.
 */
class UploadTypeSelectDialog(
    val onSelectImage: () -> Unit,
    val onSelectVideo: () -> Unit,
) : BottomUpComposeDialog() {

    @Composable
    override fun Layout() {
        // Only the top corners are rounded, at 10 dp, so the bottom edge of the white panel stays
        // square.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .background(
                    Color.White,
                    shape = RoundedCornerShape(
                        topStart = 10.dp,
                        topEnd = 10.dp
                    )
                ),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Text(
                text = getLocalStr("upload_type_select_dialog_image"),
                modifier = Modifier
                    .fillMaxWidth()
                    .setClick {
                        // The callback runs before dismiss, so the caller's handler executes while
                        // the dialog is still showing.
                        onSelectImage()
                        dismiss()
                    }
                    .padding(vertical = 18.dp),
                color = Color(0xff333333),
                fontSize = 15.sp,
                textAlign = TextAlign.Center
            )
            // A full-width 0.3 dp grey line that separates the image row from the video row.
            Spacer(
                Modifier
                    .fillMaxWidth()
                    .height(0.3.dp)
                    .background(Color(0xffdedede))
            )
            Text(
                text = getLocalStr("upload_type_select_dialog_video"),
                modifier = Modifier
                    .fillMaxWidth()
                    .setClick {
                        // Same order as the image row: callback first, then dismiss.
                        onSelectVideo()
                        dismiss()
                    }
                    .padding(vertical = 18.dp),
                color = Color(0xff333333),
                fontSize = 15.sp,
                textAlign = TextAlign.Center
            )
            Spacer(
                Modifier
                    .fillMaxWidth()
                    .height(0.3.dp)
                    .background(Color(0xffdedede))
            )
            Text(
                text = getLocalStr("wheel_link_select_dialog_cancel"),
                modifier = Modifier
                    .fillMaxWidth()
                    .setClick {
                        // Cancel closes the dialog without calling either callback.
                        dismiss()
                    }
                    .padding(vertical = 18.dp),
                color = Color(0xff333333),
                fontSize = 15.sp,
                textAlign = TextAlign.Center
            )
        }
    }
}
