/*
 * Builds a bottom-up sheet with three full-width text rows: pick from gallery, take a photo, and
 * cancel. Each row runs its action on click and then closes the dialog. The gallery and camera
 * rows call the constructor callbacks first and then dismiss(). The cancel row only dismisses.
 * Thin grey spacers divide the rows, and the labels are looked up by key through getLocalStr.
 */
package cn.bririvel.ui.dialog

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.jh352160.basic.ktx.getLocalStr
import com.jh352160.basic.ktx.setClick
import com.jh352160.basic.view.BottomUpComposeDialog

/**
 * 图片选择弹窗
 *
 * @param onSelectFile 从相册选取的操作
 * @param onTakePhoto  拍照的操作
 */
class ImageSelectDialog (
    val onSelectFile: () -> Unit,
    val onTakePhoto: () -> Unit
) : BottomUpComposeDialog() {

    @Composable
    override fun Layout() {
        // Only the top corners are rounded, so the white panel's bottom edge stays square.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .background(Color.White, RoundedCornerShape(topStart = 10.dp, topEnd = 10.dp)),
        ) {
            Text(
                text = getLocalStr("image_select_dialog_gallary"),
                modifier = Modifier
                    .fillMaxWidth()
                    .setClick {
                        // The callback runs before dismiss(), so the caller's action starts while
                        // the dialog is still showing.
                        onSelectFile()
                        dismiss()
                    }
                    .padding(vertical = 18.dp),
                color = Color(0xFF333333),
                fontSize = 15.sp,
                textAlign = TextAlign.Center,
            )
            // A full-width 0.3dp grey bar acts as the divider between the rows.
            Spacer(
                Modifier
                    .fillMaxWidth()
                    .height(0.3.dp)
                    .background(Color(0xFFDEDEDE))
            )
            Text(
                text = getLocalStr("image_select_dialog_camera"),
                modifier = Modifier
                    .fillMaxWidth()
                    .setClick {
                        onTakePhoto()
                        dismiss()
                    }
                    .padding(vertical = 18.dp),
                color = Color(0xFF333333),
                fontSize = 15.sp,
                textAlign = TextAlign.Center,
            )
            Spacer(
                Modifier
                    .fillMaxWidth()
                    .height(0.3.dp)
                    .background(Color(0xFFDEDEDE))
            )
            Text(
                text = getLocalStr("wheel_link_select_dialog_cancel"),
                modifier = Modifier
                    .fillMaxWidth()
                    .setClick {
                        // Cancel closes the dialog without calling onSelectFile or onTakePhoto.
                        // Because setClick comes before padding in the chain, the whole
                        // 18dp-padded row responds to taps, not just the text.
                        dismiss()
                    }
                    .padding(vertical = 18.dp),
                color = Color(0xFF333333),
                fontSize = 15.sp,
                textAlign = TextAlign.Center,
            )
        }
    }
}
