/*
 * Shows the result of a successful check-in as a dialog: a header image overlaps the top of a
 * rounded gradient card, which shows the energy gained, a localized day-count line and a confirm
 * button. The two values come in through the constructor and are only read while composing.
 * Pressing the button only closes the dialog.
 */
package cn.bririvel.ui.dialog

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.zIndex
import cn.bririvel.R
import cn.bririvel.bean.CheckInTaskInfo
import cn.bririvel.theme.ColorPrimary
import cn.bririvel.ui.weight.PrimaryBtn
import com.jh352160.basic.ktx.getLocalStr
import com.jh352160.basic.view.BaseComposeDialog
import com.jh352160.basic.view.BasicImage

/**
 * checkInB supplies the energy number shown as "+energy", and day fills the localized day-count
 * text; neither is changed here.
 */
class CheckInSuccessDialog(val checkInB: CheckInTaskInfo.Signin, val day: String): BaseComposeDialog() {

    /**
     * The image and the card share one Box, so they overlap. The card starts 93dp down and the
     * image is 121dp tall, so the image's bottom 28dp covers the card; zIndex(1f) draws the image
     * on top even though it is declared first. The energy text's 54dp top padding places it at 93
     * + 54 = 147dp, which is 26dp below the image's bottom edge.
     */
    @Composable
    override fun Layout() {

        // 使用Box嵌套坐标
        Box(
            modifier = Modifier.fillMaxWidth(),
            contentAlignment = Alignment.TopStart  // 设置为左上对齐
        ) {
            // 图片顶部部分
            BasicImage(
                painterResource(R.drawable.ic_check_in_success_top),
                modifier = Modifier
                    .align(Alignment.TopCenter) // 水平居中对齐
                    .zIndex(1f)
                    .size(245.dp, 121.dp)
            )

            // 文字整体
            Column(
                modifier = Modifier.fillMaxWidth(),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // 渐变背景卡片，顶部留出图片位置
                Column(
                    modifier = Modifier
                        .padding(top = 93.dp)
                        .fillMaxWidth()
                        .background(
                            brush = Brush.verticalGradient(listOf(Color(0xFFFFE5D9), Color.White)),
                            shape = RoundedCornerShape(12.dp)
                        ),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    // 提示文本
                    Text(
                        text = "+${checkInB.energy}",
                        color = ColorPrimary,
                        fontSize = 40.sp,
                        modifier = Modifier.padding(top = 54.dp),
                        fontWeight = FontWeight.Bold
                    )
                    // day is passed as an argument with the resource key; the visible wording
                    // comes from the localized string, not from this code.
                    Text(
                        text = getLocalStr("check_in_success_dialog_days", "${day}"),
                        fontSize = 14.sp,
                        color = Color(0xFF9B7A58),
                        modifier = Modifier.padding(top = 4.dp)
                    )
                    // The button spans the card width minus 20dp on each side, and its 24dp bottom
                    // padding forms the card's bottom margin. onClick only calls dismiss(), so no
                    // confirmation is reported back to the caller.
                    PrimaryBtn(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(start = 20.dp, end = 20.dp, top = 32.dp, bottom = 24.dp),
                        text = getLocalStr("check_in_success_dialog_confirm"),
                        height = 44.dp,
                        onClick = {
                            dismiss()
                        }
                    )
                }
            }
        }

    }
}
