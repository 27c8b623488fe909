/*
 * Shows a bottom-up dialog listing an account's profile fields so the user can check them before
 * login continues. Layout builds a title bar with a close icon, one labelled row per field through
 * InfoItem, a tinted hint banner and two outlined buttons made by Btn. Cancel shows a toast and
 * dismisses, while confirm runs the supplied onConfirm callback and then dismisses. The close icon
 * only dismisses, so onConfirm is the caller's only signal of confirmation.
 */
package cn.bririvel.ui.dialog

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import cn.bririvel.R
import cn.bririvel.bean.LoginB
import cn.bririvel.theme.TextBlack
import cn.bririvel.theme.TextLightGray
import com.jh352160.basic.ktx.getLocalStr
import com.jh352160.basic.ktx.setClick
import com.jh352160.basic.ktx.toast
import com.jh352160.basic.view.BasicImage
import com.jh352160.basic.view.BottomUpComposeDialog

/**
 * account supplies every displayed value, and onConfirm is invoked only from the confirm button.
 */
class LoginConfirmInfoDialog(val account: LoginB.AccountB, val onConfirm: () -> Unit) :
    BottomUpComposeDialog() {

    @Composable
    override fun Layout() {
        Column(
            Modifier
                .fillMaxWidth()
                .background(Color.White, RoundedCornerShape(20.dp, 20.dp)),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // The title is centred in the Box while the icon is aligned to the end, so the title
            // stays centred in the full width instead of being pushed aside by the icon.
            Box(Modifier.fillMaxWidth().padding(horizontal = 20.dp, vertical = 16.dp)) {
                Text(
                    getLocalStr("login_confirm_info_dialog_title"),
                    Modifier.align(Alignment.Center),
                    fontSize = 18.sp,
                    fontWeight = FontWeight.Bold
                )
                BasicImage(
                    painterResource(R.drawable.ic_dialog_close),
                    null,
                    setClick(Modifier.align(Alignment.CenterEnd).size(16.dp)) {
                        // Dismissing here shows no toast and skips onConfirm.
                        dismiss()
                    }
                )
            }
            // InfoItem drops null or empty values, so an account with no email, for example, shows
            // four rows instead of five.
            InfoItem(getLocalStr("login_confirm_info_dialog_nickname"), account.nickName)
            InfoItem(getLocalStr("login_confirm_info_dialog_username"), account.userName)
            InfoItem(getLocalStr("login_confirm_info_dialog_worknum"), account.workNum)
            InfoItem(getLocalStr("login_confirm_info_dialog_department"), account.department)
            InfoItem(getLocalStr("login_confirm_info_dialog_email"), account.email)
            Row(
                Modifier.fillMaxWidth().padding(top = 20.dp).background(Color(0xFFFFEEEA))
                    .padding(20.dp, 16.dp),
                Arrangement.Start, Alignment.CenterVertically
            ) {
                BasicImage(
                    painterResource(R.drawable.ic_login_confirm_info),
                    null,
                    Modifier.size(16.dp)
                )
                Text(
                    getLocalStr("login_confirm_info_dialog_hint"),
                    Modifier.padding(start = 4.dp),
                    color = Color(0xFFFF5733),
                    fontSize = 14.sp
                )
            }
            Row(
                Modifier.fillMaxWidth().padding(horizontal = 24.dp, vertical = 20.dp),
                Arrangement.spacedBy(30.dp),
                Alignment.Top
            ) {
                Btn(
                    getLocalStr("login_confirm_info_dialog_cancel")
                ) {
                    // The safe call skips the toast when context is null, but dismiss still runs.
                    context?.toast(getLocalStr("login_confirm_info_dialog_cancel_hint"))
                    dismiss()
                }
                Btn(
                    getLocalStr("login_confirm_info_dialog_confirm")
                ) {
                    // onConfirm runs before dismiss, so the callback executes while the dialog is
                    // still showing.
                    onConfirm()
                    dismiss()
                }
            }
        }
    }

    @Composable
    private fun InfoItem(title: String, content: String?) {
        // Rows without a value are not shown
        if (content.isNullOrEmpty()) return
        // The label and value sit next to each other in one Row, with no spacing between them.
        Row(
            Modifier.padding(start = 20.dp, end = 20.dp, top = 8.dp),
            Arrangement.Start,
            Alignment.Top
        ) {
            Text(title, color = TextLightGray, fontSize = 16.sp)
            Text(content, color = TextBlack, fontSize = 16.sp, fontWeight = FontWeight.Bold)
        }
    }

    @Composable
    private fun RowScope.Btn(text: String, onClick: () -> Unit) {
        Box(
            setClick(
                Modifier
                    .weight(1f).height(48.dp)
                    .border(1.dp, Color(0xFFFF5733), RoundedCornerShape(50)), { onClick() }
            )
        ) {
            Text(text, Modifier.align(Alignment.Center), color = Color(0xFFFF5733), fontSize = 14.sp)
        }
    }

}
