/*
 * Shows a two-option share sheet for a thank-you card, with one choice for the community and one
 * for WeChat. Each option is an icon above a localized label. Tapping an option runs the matching
 * callback passed to the constructor, and then closes the dialog.
 */
package cn.bririvel.ui.dialog

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import cn.bririvel.R
import cn.bririvel.theme.TextBlack
import com.jh352160.basic.ktx.getLocalStr
import com.jh352160.basic.ktx.setClick
import com.jh352160.basic.view.BasicImage
import com.jh352160.basic.view.BottomUpComposeDialog

/**
 * 感谢卡片分享Dialog
 */
class ThankCardShareDialog(
    /**
     * 分享到社区回调
     */
    val onShareToCommunity: () -> Unit,

    /**
     * 分享到微信
     */
    val onShareToWeixin: () -> Unit
) : BottomUpComposeDialog() {

    /**
     * Builds one white row with rounded top corners and 32dp of vertical padding. Each of the two
     * equal halves holds one tappable option.
     */
    @Composable
    override fun Layout() {
        /**
         * 整体Row布局
         */
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .background(
                    color = Color.White,
                    shape = RoundedCornerShape(topStart = 20.dp, topEnd = 20.dp)
                )
                .padding(horizontal = 0.dp, vertical = 32.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top
        ) {
            /**
             * 两个分享项平分容器宽度
             */
            val modifier = Modifier.weight(1f)
            // The box fills its weighted half. Its TopStart alignment is overridden for the column
            // by align(Center), so the option sits centered in its half.
            Box(
                modifier = modifier, contentAlignment = Alignment.TopStart
            ) {
                // Only the column is clickable, not the whole half. The callback runs before
                // dismiss(), so it executes while the dialog is still showing.
                Column(
                    modifier = Modifier
                        .align(Alignment.Center)
                        .setClick { onShareToCommunity();dismiss() }, horizontalAlignment = Alignment.CenterHorizontally, verticalArrangement = Arrangement.Top
                ) {
                    // The modifier order matters here. Size and the circle background come first,
                    // and the later padding(10.dp) insets only the icon. The image is therefore
                    // 40dp inside a 60dp circle (60 − 2×10).
                    val modifier1 = Modifier
                        .size(60.dp)
                        .background(color = Color(0xFFF7F7F7), shape = CircleShape)
                    BasicImage(
                        painterResource(R.drawable.ic_thank_card_share_community),
                        modifier = modifier1.padding(10.dp)
                    )
                    // The label text is looked up by key through getLocalStr and sits 8dp below
                    // the icon.
                    Text(text = getLocalStr("thank_card_share_dialog_community"), modifier = Modifier.padding(
                        top = 8.dp
                    ), color = TextBlack, fontSize = 14.sp)
                }
            }

            // This second weight(1f) pairs with the first, so each half gets an equal share. For
            // example, a 360dp-wide row gives 180dp to each option.
            val modifier2 = Modifier.weight(1f)
            Box(
                modifier = modifier2, contentAlignment = Alignment.TopStart
            ) {
                // This has the same structure as the community option, but it calls
                // onShareToWeixin before dismissing.
                Column(
                    modifier = Modifier
                        .align(Alignment.Center)
                        .setClick { onShareToWeixin();dismiss() }, horizontalAlignment = Alignment.CenterHorizontally, verticalArrangement = Arrangement.Top
                ) {
                    val modifier3 = Modifier
                        .size(60.dp)
                        .background(color = Color(0xFFF7F7F7), shape = CircleShape)
                    // This reuses the 60dp circle with a 10dp inset, so both icons render at the
                    // same size.
                    val padding =
                        modifier3.padding(10.dp)
                    BasicImage(
                        painterResource(R.drawable.ic_thank_card_share_weixin),
                        modifier = padding
                    )
                    // The WeChat label uses its own localization key, with the same spacing and
                    // style as the community label.
                    Text(text = getLocalStr("thank_card_share_dialog_weixin"), modifier = Modifier.padding(
                        top = 8.dp
                    ), color = TextBlack, fontSize = 14.sp)
                }
            }
        }
    }


}
