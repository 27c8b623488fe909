/*
 * Shows an update prompt as a Compose dialog, with a header image box drawn over a gradient card
 * that holds the hint, release notes and buttons. isForce picks the version label and the hint
 * text, and it hides every way to close the dialog. isCommon picks how the update button opens the
 * update: a browser view of the download link, or a store details link for the package. Non-forced
 * dialogs close after the update tap or through the skip text.
 */
package cn.bririvel.ui.dialog

import android.app.Dialog
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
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
import cn.bririvel.bean.CheckUpdateB
import cn.bririvel.theme.TextBlack
import cn.bririvel.theme.TextGray
import cn.bririvel.ui.weight.PrimaryBtn
import com.jh352160.basic.ktx.getLocalStr
import com.jh352160.basic.ktx.setClick
import com.jh352160.basic.view.BaseComposeDialog
import com.jh352160.basic.view.BasicImage

/**
 * version supplies the labels, the notes and the link targets; isForce and isCommon are fixed for
 * the dialog's lifetime.
 */
class CheckUpdateDialog(val version: CheckUpdateB.UpdateB, val isForce: Boolean,val isCommon: Boolean) :
    BaseComposeDialog() {


    override fun onStart() {
        super.onStart()
        // Runs on every start, so back presses and outside taps never close the dialog; only the
        // dismiss() calls in Layout do, and none of them run when isForce is true.
        dialog?.setCancelable(false)
    }

    @Composable
    override fun Layout() {
        // The header box is declared before the card, so zIndex(1f) is what makes it draw above
        // the card.
        Box(modifier = Modifier.width(311.dp), contentAlignment = Alignment.TopStart) {
            Box(
                modifier = Modifier
                    .zIndex(1f)
                    .size(311.dp, 185.dp), contentAlignment = Alignment.TopStart
            ) {
                BasicImage(painterResource(id = R.drawable.ic_check_update_top_bg), modifier = Modifier.fillMaxSize())
                Column(
                    modifier = Modifier.padding(start = 16.dp, top = 40.dp),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {
                    Text(text = "check_update_dialog_title".getLocalStr(), color = Color.White, fontSize = 24.sp, fontWeight = FontWeight.Bold)
                    // Forced prompts show compulsionVersion and others show remindVersion, always
                    // prefixed with "V ".
                    Text(
                        text = "V ${if (isForce) version.compulsionVersion else version.remindVersion}",
                        modifier = Modifier
                            .padding(top = 4.dp)
                            .background(Color.White, RoundedCornerShape(50))
                            .padding(horizontal = 8.dp, vertical = 1.dp),
                        color = Color(0xFFFF5733),
                        fontSize = 12.sp,
                        fontWeight = FontWeight.Bold
                    )
                }
            }
            // The card starts 24dp down and its content is padded 170dp further, so the text
            // begins at 194dp, 9dp below the 185dp header.
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = 24.dp)
                    .background(
                        brush = Brush.verticalGradient(listOf(Color(0xFFFFD6CE), Color.White)),
                        shape = RoundedCornerShape(20.dp)
                    )
                    .padding(start = 16.dp, top = 170.dp, end = 16.dp, bottom = 16.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start

            ) {
                Text(
                    text = if (isForce) "check_in_task_dialog_hint_force".getLocalStr() else "check_in_task_dialog_hint".getLocalStr(),
                    color = TextBlack,
                    fontSize = 16.sp,
                    fontWeight = FontWeight.Bold
                )
                // A null updateMsg shows as empty text; the box stays between 70dp and 120dp tall
                // and scrolls once the notes are longer.
                Text(
                    text = version.updateMsg ?: "",
                    Modifier
                        .fillMaxWidth()
                        .padding(top = 12.dp)
                        .heightIn(70.dp, 120.dp)
                        .verticalScroll(rememberScrollState()),
                    color = TextBlack,
                    fontSize = 14.sp,

                    )
                PrimaryBtn(modifier = Modifier.fillMaxWidth(), text = "check_in_task_dialog_update".getLocalStr(), onClick = {
                    if (isCommon){
                        //前往浏览器下载
                        val intent = Intent("android.intent.action.VIEW")
                        // The download link is parsed as given, and any app that handles VIEW for
                        // it may open it.
                        intent.data = Uri.parse(version.downloadUrl) //Url 就是你要打开的网址
                        startActivity(intent)
                        // Forced prompts stay open after the launch, so the user returns to the
                        // same dialog.
                        if (!isForce) {
                            dismiss()
                        }
                    }else{
                        //前往应用市场升级
                        val intent = Intent("android.intent.action.VIEW")
                        // The market scheme asks a store app for the details page of pkgName.
                        intent.data = Uri.parse("market://details?id=${version.pkgName}")
                        // In this path downloadUrl holds a package name, and the first attempt
                        // only goes to that app.
                        intent.setPackage(version.downloadUrl)
                        try {
                            startActivity(intent)
                        } catch (e: ActivityNotFoundException) {
                            // The named store app is missing, so let any handler open the link.
                            intent.setPackage(null)
                            // This retry has no package set; if it also fails, the error is
                            // dropped, nothing opens, and the flow still reaches the dismiss check
                            // below.
                            try {
                                startActivity(intent)
                            } catch (e2: ActivityNotFoundException) {
                            }
                        }
                        if (!isForce) {
                            dismiss()
                        }
                    }

                })
                // The skip text exists only for non-forced prompts, which leaves forced users with
                // just the update button.
                if (!isForce) {
                    Text(
                        text = "check_in_task_dialog_not_update".getLocalStr(),
                        Modifier
                            .padding(top = 16.dp)
                            .align(Alignment.CenterHorizontally)
                            .setClick {
                                // Closes the dialog without opening anything.
                                dismiss()

                            },
                        color = TextGray,
                        fontSize = 14.sp
                    )
                }
            }
        }
    }
}
