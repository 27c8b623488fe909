/*
 * A dialog asks the user to accept usage and privacy terms, showing a title, a scrollable consent
 * text with two tappable link spans, an agree button and a disagree label. Each choice runs its
 * callback and then dismisses the dialog. The consent text is built from three localized fragments
 * with the two link spans between them. A tap on the text is matched to a span tag, and the tag
 * picks which web page opens in a web view activity. The three content fragments are read once
 * when the dialog is built, while the title, labels and link texts are looked up each time the
 * layout composes.
 */
package cn.bririvel.ui.dialog

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.ClickableText
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import cn.bririvel.theme.ColorPrimary
import cn.bririvel.theme.TextLightGray
import cn.bririvel.theme.TextWhite
import cn.bririvel.util.UIHelper

import com.jh352160.basic.ktx.getLocalStr
import com.jh352160.basic.ktx.setClick
import com.jh352160.basic.view.BaseComposeDialog

/**
 * The owner supplies onAgree and onDisagree; each is invoked once per click on its control, just
 * before the dialog dismisses itself.
 */
class IntroPrivacyDialog(
    val onAgree: () -> Unit,
    val onDisagree: () -> Unit,
) : BaseComposeDialog() {

    /**
     * These fragments are joined in the order fragment 1, user link, fragment 2, privacy link,
     * fragment 3.
     */
    private val contentStr1 = getLocalStr("intro_privacy_dialog_content_1")
    private val contentStr2 = getLocalStr("intro_privacy_dialog_content_2")
    private val contentStr3 = getLocalStr("intro_privacy_dialog_content_3")
    @Composable
    override fun Layout() {
        Column(
            Modifier.fillMaxWidth()
                .background(Color.White, RoundedCornerShape(12.dp))
                .padding(20.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Text(
                text = getLocalStr("intro_privacy_dialog_title"),
                color = Color.Black,
                fontSize = 16.sp,
                fontWeight = FontWeight.Bold,
            )
            ContentText()
            // The Box has a fixed 48dp height and a pill shape from RoundedCornerShape(50); its
            // label ignores the TopStart default because it uses align(Center).
            Box(
                Modifier.padding(top = 20.dp)
                    .fillMaxWidth()
                    .height(48.dp)
                    .background(Color(color = 0xFFFF5733), RoundedCornerShape(50))
                    .setClick {
                        // The callback runs before dismiss(), so it executes while the dialog is
                        // still showing.
                        onAgree.invoke()
                        dismiss()
                    },
                contentAlignment = Alignment.TopStart
            ){
                Text(
                    text = getLocalStr("intro_privacy_dialog_agree"),
                    modifier = Modifier.align(Alignment.Center),
                    color = TextWhite,
                    fontSize = 14.sp,
                )
            }
            // The disagree label mirrors the button: it runs its callback first, then dismisses.
            Text(
                text = getLocalStr("intro_privacy_dialog_disagree"),
                modifier = Modifier.padding(top = 16.dp)
                    .setClick {
                        onDisagree.invoke()
                        dismiss()
                    },
                color = TextLightGray,
                fontSize = 14.sp,
            )
        }
    }

    @Composable
    private fun ContentText(){
        // The localized text may contain literal "\n" sequences; turn them into line breaks
        val content3 = if(contentStr3.contains("\\n")){
            contentStr3.replace("\\n","\n")
        }else{
            contentStr3
        }
        // Each pushStringAnnotation/pop pair brackets only the link text, so the tag covers just
        // those characters. For example, a tap inside contentStr2 falls outside both tags and
        // finds no annotation.
        val annotatedString = buildAnnotatedString{
            append(contentStr1)
            pushStringAnnotation(tag = "user", annotation = "user")
            withStyle(style = SpanStyle(color = ColorPrimary)){
                append(getLocalStr("intro_privacy_dialog_user"))
            }
            pop()
            append(contentStr2)
            pushStringAnnotation(tag = "privacy", annotation = "privacy")
            withStyle(style = SpanStyle(color = ColorPrimary)){
                append(getLocalStr("intro_privacy_dialog_privacy"))
            }
            pop()
            append(content3)
        }

        // The fixed 250dp height combined with verticalScroll keeps long consent text scrolling
        // inside the dialog, so it does not push the buttons off screen.
        ClickableText(
            text = annotatedString,
            modifier = Modifier.fillMaxWidth()
                .padding(top = 20.dp)
                .height(250.dp)
                .verticalScroll(rememberScrollState()),
            style = TextStyle(
                color = Color.Black,
                fontSize = 14.sp,
                lineHeight = 25.sp
            ),
            onClick = { offset ->
                annotatedString.getStringAnnotations(offset,offset).firstOrNull()?.let {
                    // Only the two tags pushed above are handled; any other tag falls through with
                    // no action.
                    when(it.tag){
                        "privacy" -> {
                            // The web view page title comes from a separate localized key, not
                            // from the link text shown in the dialog.
                            UIHelper.gotoWebViewActivity(
                                requireContext(),
                                "https://app.example/privacy/",
                                getLocalStr("intro_privacy_dialog_privacy_web_title")
                            )
                        }
                        "user" -> {
                            UIHelper.gotoWebViewActivity(
                                requireContext(),
                                "https://app.example/user/",
                                getLocalStr("intro_privacy_dialog_user_web_title")
                            )
                        }
                    }
                }
            }
        )
    }
}
