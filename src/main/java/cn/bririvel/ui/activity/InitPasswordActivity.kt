/*
 * Collects a four-digit numeric code, sends it to the server as the initial login password, and on
 * success finishes every activity in BaseApp.activityList and opens the main screen. Layout draws
 * the back arrow, the titles, the CodeInput boxes and a button whose enabled state is derived from
 * the code's length. The boxes only display digits: a hidden, transparent BasicTextField receives
 * the keystrokes, and showKeyboard focuses it either after a one-second startup delay or when the
 * boxes are tapped. The shared codeInput state is written only through the hidden field's filter
 * and is read by the boxes, the button and confirm.
 */
package cn.bririvel.ui.activity

import android.text.TextUtils
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.platform.SoftwareKeyboardController
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import cn.bririvel.R
import cn.bririvel.network.ApiService
import cn.bririvel.theme.ColorPrimary
import cn.bririvel.theme.TextBlack
import cn.bririvel.theme.TextLightGray
import cn.bririvel.ui.weight.PrimaryBtn
import cn.bririvel.util.UIHelper

import com.jh352160.basic.BaseApp
import com.jh352160.basic.base.BaseActivity
import com.jh352160.basic.ktx.getLocalStr
import com.jh352160.basic.ktx.setClick
import com.jh352160.basic.ktx.toast
import com.jh352160.basic.network.RetrofitHelper
import com.jh352160.basic.view.BasicImage
import com.jh352160.basic.view.StatusBar

import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class InitPasswordActivity : BaseActivity() {
    /**
     * Held at activity level so the boxes, the button's enabled check and the request all see the
     * same typed digits, and each keystroke triggers recomposition.
     */
    private val codeInput = mutableStateOf("")
    private var isSuccess = false

    //     输入密码
    @Composable
    override fun Layout() {
        StatusBar(Color.White, true)
        Column(
            Modifier
                .fillMaxSize()
        ) {
//        顶部
            Box(
                Modifier
                    .fillMaxWidth()
                    .height(44.dp)
            ) {
                BasicImage(
                    painterResource(R.drawable.ic_back),
                    contentDescription = null,
                    modifier = Modifier
                        .align(Alignment.CenterStart)
                        .padding(start = 10.dp)
                        .size(24.dp)
                        .setClick {
                            finish()
                        },
                )
            }
//            标题
            Text(
                getLocalStr("init_password_actiivty_title"),
                modifier = Modifier.padding(start = 32.dp, top = 28.dp),
                color = TextBlack,
                fontSize = 18.sp,
                fontWeight = FontWeight.Bold
            )
            Text(
                getLocalStr("init_password_actiivty_subtitle"),
                modifier = Modifier.padding(start = 32.dp, top = 8.dp),
                color = TextLightGray,
                fontSize = 12.sp,
            )
//         输入
            CodeInput(codeInput)
            // Keyed on the current value, this yields a State that is true only at exactly four
            // characters; for example, "123" gives false and "1234" gives true.
            val isBtnEnable = remember(codeInput.value) {
                derivedStateOf { codeInput.value.length == 4 }
            }
            // onClick goes through mainScope.launch because confirm suspends while it awaits the
            // request; onDisableClick shows the hint toast instead of sending anything.
            PrimaryBtn(
                Modifier
                    .padding(start = 32.dp, top = 40.dp, end = 32.dp)
                    .fillMaxWidth(),
                getLocalStr("init_password_actiivty_login"),
                isEnable = isBtnEnable,
                onClick = {

                    mainScope.launch {
                        confirm()
                    }
                },
                onDisableClick = {
                    toast(this@InitPasswordActivity, getLocalStr("init_password_actiivty_hint"))
                },
            )

        }
    }

    private suspend fun confirm() {

        // The request is awaited, and a null result skips the let block, so nothing is finished or
        // opened and the user stays here to retry.
        RetrofitHelper.requestAsync(
            {
                create(ApiService::class.java).initLoginPwd(codeInput.value)
            },
            activity = this@InitPasswordActivity,
        ).await()?.let {
            isSuccess = true
            // Each tracked activity is finished before the main screen is opened, with this
            // activity still passed as the context for gotoMainActivity.
            BaseApp.activityList.forEach {
                it.finish()
            }
            UIHelper.gotoMainActivity(this@InitPasswordActivity)
        }

    }

    //    验证码输入
    @Composable
    private fun CodeInput(codeInput: MutableState<String>) {
        Box(
            Modifier
                .fillMaxWidth()
                .padding(start = 32.dp, top = 24.dp, end = 32.dp)
                .height(50.dp)
        ) {
            // SpaceBetween spreads four 50dp boxes across the padded width, with the gaps taking
            // whatever width is left.
            Row(
                Modifier
                    .fillMaxWidth()
                    .fillMaxHeight(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.Top
            ) {
                for (i in 0 until 4) {
                    // The border is coloured only on the box whose index equals the current
                    // length, which is the next slot to fill; with "12" box 2 is outlined, and
                    // with four digits no index matches, so no box is outlined.
                    Box(
                        Modifier.size(50.dp)
                            .background(
                                Color(0xFFEFEFEF),
                                RoundedCornerShape(12.dp)
                            )
                            .border(
                                1.dp,
                                if (i == codeInput.value.length) ColorPrimary else Color.Transparent,
                                RoundedCornerShape(12.dp)
                            )
                    ) {
                        // getOrNull gives empty text for unfilled boxes instead of throwing when i
                        // is past the end of the string.
                        Text(
                            text = codeInput.value.getOrNull(i)?.toString() ?: "",
                            modifier = Modifier.align(Alignment.Center),
                            style = TextStyle(
                                color = Color.Black.copy(0.85f),
                                fontSize = 26.sp
                            )
                        )
                    }
                }
            }
            // Remembered so that the same FocusRequester stays attached to the hidden field across
            // recompositions.
            val focusRequester = remember { FocusRequester() }
            val keyboard = LocalSoftwareKeyboardController.current
            val scope = rememberCoroutineScope()
            // 隐藏的 TextField，用于接收输入
            BasicTextField(
                value = codeInput.value,
                onValueChange = remember(codeInput) {
                    {
                        // A change is accepted only if the whole new text is at most four
                        // characters and digits only; otherwise the old value stays. For example,
                        // typing a fifth digit or pasting "12a" changes nothing, while deleting
                        // down to an empty string is accepted because it passes both checks.
                        if (it.length <= 4 && TextUtils.isDigitsOnly(it)) {
                            codeInput.value = it
                        }
                    }
                },
                textStyle = TextStyle(
                    color = Color.White,
                    fontSize = 16.sp
                ),
                modifier = Modifier
                    .size(1.dp, 1.dp)
                    .alpha(0.0f)
                    .focusRequester(focusRequester),
                cursorBrush = SolidColor(Color.White),
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number)
            )
            // Placed after the row and the field, so it is drawn on top and covers the whole box;
            // a tap anywhere on the digit boxes lands here and refocuses the hidden field.
            Spacer(Modifier
                .fillMaxSize()
                .setClick {
                    scope.launch {
                        showKeyboard(focusRequester, keyboard)
                    }
                })
            // With a constant key, the effect runs once when CodeInput enters composition, not
            // again on later recompositions.
            LaunchedEffect(true) {
                // 等待 1000ms 后再聚焦并显示键盘
                delay(1000)
                showKeyboard(focusRequester, keyboard)
            }
        }
    }

    // 封装显示键盘的逻辑
    private suspend fun showKeyboard(
        focusRequester: FocusRequester,
        keyboard: SoftwareKeyboardController?
    ) {
        // Focus is requested first so that the hidden field is the target for keyboard input, and
        // the 200ms pause separates the focus request from showing the keyboard; when no keyboard
        // controller is available, only the focus request happens.
        focusRequester.requestFocus()
        delay(200)
        keyboard?.show()
    }

}
