/*
 * Builds the Compose login screen and sends the login request. The username, password,
 * show-password and agreement values are mutable states held on the activity, so the composables
 * read them and the request reads them too. The login button is enabled only while both fields are
 * non-empty and the agreement is ticked. Tapping it launches login() in mainScope, which posts
 * account, password and a confirm flag, then branches on the response: show a confirmation dialog,
 * save the user and open the initial-password screen, or just save the user. Confirming the dialog
 * sets isConfirmInfo and calls login() again; login() reads the flag and clears it at the start,
 * so only that one request carries true.
 */
package cn.bririvel.ui.activity

import android.view.WindowManager
import androidx.appcompat.app.AppCompatActivity
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import cn.bririvel.R
import cn.bririvel.bean.LoginB
import cn.bririvel.network.ApiService
import cn.bririvel.theme.ColorPrimary
import cn.bririvel.theme.TextLightGray
import cn.bririvel.ui.dialog.LoginConfirmInfoDialog
import cn.bririvel.ui.weight.PrimaryBtn
import cn.bririvel.util.UIHelper
import cn.bririvel.util.UserHelper
import com.google.accompanist.systemuicontroller.rememberSystemUiController
import com.jh352160.basic.base.BaseActivity
import com.jh352160.basic.ktx.getLocalStr
import com.jh352160.basic.ktx.setClick
import com.jh352160.basic.ktx.toRequestBody
import com.jh352160.basic.ktx.toast
import com.jh352160.basic.network.RetrofitHelper
import com.jh352160.basic.view.BasicImage
import com.jh352160.basic.view.BasicInput
import kotlinx.coroutines.launch
import retrofit2.Retrofit

/**
 * 用户登录
 */
class LoginActivity : BaseActivity() {

    /**是否需要二次确认*/
    private var isConfirmInfo = false

    /**
     * These states are activity fields, not remembered inside composition. Layout, the inputs and
     * login() all share the same instances, and BasicInput receives the state object itself rather
     * than a copy of its value.
     */
    private val username = mutableStateOf("")
    private val password = mutableStateOf("")
    /**
     * Chooses both the password field's visual transformation and which eye icon is drawn; it
     * starts hidden.
     */
    private val isShowPassword = mutableStateOf(false)
    /**
     * One of the three inputs to the login button's enabled state. showEmptyToast only checks it
     * after both fields are filled.
     */
    private val isAgreeAgreement = mutableStateOf(false)

    @Composable
    override fun Layout() {

        //沉浸式状态栏
        rememberSystemUiController().setSystemBarsColor(Color.Transparent, true)
        // Together with the transparent system bars set above, this lets the top image in
        // TopLayout draw under the status bar.
        window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)

        //软件盘
        val softKeyboard = LocalSoftwareKeyboardController.current

        // A click anywhere on the background of the screen hides the soft keyboard.
        Column(
            Modifier
                .fillMaxSize()
                .background(Color.White)
                .setClick {
                    //全屏点击事件，隐藏软键盘
                    softKeyboard?.hide()
                },
            Arrangement.Top,
            Alignment.Start
        ) {
            //上面的图片
            TopLayout()
            //登录信息输入
            InputLayout()
            // The weighted spacer takes the leftover height, which pushes the agreement row to the
            // bottom of the screen.
            Spacer(modifier = Modifier.weight(1f))
            //用户协议
            AgreementLayout(this)
        }

    }

    @Composable
    private fun TopLayout() {
        Box(
            modifier = Modifier.fillMaxWidth(),
            contentAlignment = Alignment.TopStart
        ) {
            // aspectRatio(1.5f) makes the height the width divided by 1.5, so a 360dp-wide screen
            // gives a 240dp-tall box. FillBounds stretches the drawable to exactly that box.
            BasicImage(
                painterResource(R.drawable.ic_login_top_bg_1),
                modifier = Modifier
                    .fillMaxWidth()
                    .aspectRatio(1.5f),
                contentScale = ContentScale.FillBounds,
            )
            // Later children of a Box draw over earlier ones, so this image sits above the
            // background, anchored top-end and inset 38dp from the right.
            BasicImage(
                painterResource(R.drawable.ic_login_top_bg_2),
                modifier = Modifier
                    .align(Alignment.TopEnd)
                    .padding(end = 38.dp)
            )
            // The logo and slogan column is the last child of the Box, so it draws on top of both
            // images.
            Column(
                modifier = Modifier.fillMaxWidth(),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                BasicImage(
                    painterResource(R.drawable.ic_splash_logo),
                    modifier = Modifier
                        .padding(start = 16.dp, top = 52.dp)
                        .size(100.dp, 32.dp)
                )
                // The localized text may hold a literal backslash-n, two characters. Only the
                // first one becomes a real line break; for example "A\nB\nC" renders as "A", then
                // a new line, then "B\nC" literally.
                val slogan = getLocalStr("login_activity_slogan")
                Text(
                    text = if (slogan.contains("\\n")) slogan.replaceFirst("\\n", "\n") else slogan,
                    modifier = Modifier.padding(start = 16.dp, top = 30.dp),
                    color = ColorPrimary,
                    fontSize = 22.sp,
                    fontWeight = FontWeight.Bold,
                    lineHeight = 40.sp
                )
            }
        }
    }

    @Composable
    private fun InputLayout() {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(start = 32.dp, top = 40.dp, end = 32.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically
            ) {
                BasicImage(
                    painterResource(R.drawable.ic_login_username),
                    modifier = Modifier.size(16.dp)
                )
                // Unlike the password field, the username field gets no length limit and no
                // character check.
                BasicInput(
                    username,
                    getLocalStr("login_activity_username_hint"),
                    TextLightGray,
                    singleLine = true,
                    modifier = Modifier
                        .padding(start = 10.dp, top = 12.dp, bottom = 12.dp)
                        .fillMaxWidth()
                )
            }
            Spacer(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(1.dp)
                    .background(Color(0xFFE5E5E5))
            )
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = 20.dp),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically
            ) {
                BasicImage(
                    painterResource(R.drawable.ic_login_password),
                    modifier = Modifier.size(16.dp)
                )
                // maxLength 10 and checkInput are passed to BasicInput. The check rejects any
                // value that contains a space or a newline.
                BasicInput(
                    password,
                    getLocalStr("login_activity_password_hint"),
                    TextLightGray,
                    visualTransformation = if (!isShowPassword.value) PasswordVisualTransformation() else VisualTransformation.None, //显示密码内容
                    maxLength = 10,
                    //不能包含空格与换行
                    checkInput = { !it.contains("\n") && !it.contains(" ") },
                    modifier = Modifier
                        .weight(1f)
                        .padding(start = 10.dp, top = 12.dp, bottom = 12.dp)
                )
                // While the password is visible this shows the "hide" drawable. Tapping flips
                // isShowPassword, which recomposes both this icon and the field's transformation.
                BasicImage(
                    if (isShowPassword.value) painterResource(R.drawable.ic_login_pwd_hide) else painterResource(
                        R.drawable.ic_login_pwd_show
                    ),
                    modifier = Modifier
                        .padding(all = 10.dp)
                        .size(16.dp)
                        .setClick {
                            isShowPassword.value = !isShowPassword.value
                        }
                )
            }
            Spacer(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(1.dp)
                    .background(Color(0xFFE5E5E5))
            )

            //登录按钮是否可执行
            val isEnable = remember(username.value, password.value, isAgreeAgreement.value) {
                // remember is keyed on all three values, so the derived state is rebuilt whenever
                // any of them changes. For example, username "a", password "" and agreement ticked
                // give false.
                derivedStateOf { username.value.isNotEmpty() && password.value.isNotEmpty() && isAgreeAgreement.value }
            }

            //登录按钮
            PrimaryBtn(
                text = getLocalStr("login_activity_login"),
                isEnable = isEnable,
                modifier = Modifier
                    .padding(top = 40.dp)
                    .fillMaxWidth(),
                onClick = {
                    mainScope.launch {
                        // login() is a suspend function, so it runs in a coroutine on mainScope;
                        // each tap starts a new one.
                        login()
                    }
                },
                onDisableClick = {
                    showEmptyToast()
                },
            )

            //忘记密码
            Row(
                modifier = Modifier
                    .align(alignment = Alignment.CenterHorizontally)
                    .padding(top = 16.dp)
                    .setClick {
                        //忘记密码
                        toast(this@LoginActivity,getLocalStr("login_activity_fail"))
                    },
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Tapping this row only shows a toast; no screen is opened.
                BasicImage(
                    painterResource(R.drawable.ic_login_foget_pwd),
                    modifier = Modifier.size(14.dp)
                )
                Text(
                    text = getLocalStr("login_activity_forget"),
                    modifier = Modifier.padding(start = 4.dp),
                    color = TextLightGray,
                    fontSize = 12.sp
                )
            }

        }
    }

    @Composable
    private fun AgreementLayout(scope: ColumnScope) {
        // Modifier.align(CenterHorizontally) exists only inside ColumnScope, so Layout passes its
        // scope in to center this row. The 40dp bottom padding keeps it off the screen edge.
        Row(
            modifier = scope.run { Modifier.align(Alignment.CenterHorizontally) }
                .padding(start = 10.dp, end = 10.dp, bottom = 40.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            BasicImage(
                if (isAgreeAgreement.value) painterResource(R.drawable.ic_login_agreement_agree) else painterResource(
                    R.drawable.ic_login_agreement_disagree
                ),
                modifier = Modifier
                    .size(16.dp)
                    .setClick {
                        // Toggling this changes one of the remember keys in InputLayout, which
                        // re-evaluates whether the login button is enabled.
                        isAgreeAgreement.value = !isAgreeAgreement.value
                    }
            )
            Text(
                text = getLocalStr("login_activity_agreement_1"),
                modifier = Modifier.padding(start = 8.dp),
                color = TextLightGray,
                fontSize = 12.sp
            )
            Text(
                text = getLocalStr("login_activity_agreement_2"),
                modifier = Modifier.setClick {
                    // Opens the user agreement page in the in-app web view, with a fixed title.
                    UIHelper.gotoWebViewActivity(this@LoginActivity,"https://app.example/user/","用户协议")
                },
                color = ColorPrimary,
                fontSize = 12.sp
            )
            Text(
                text = getLocalStr("login_activity_agreement_3"),
                color = TextLightGray,
                fontSize = 12.sp
            )
            Text(
                text = getLocalStr("login_activity_agreement_4"),
                modifier = Modifier.setClick {
                    // Same flow as the user agreement link, but for the privacy policy page.
                    UIHelper.gotoWebViewActivity(this@LoginActivity,"https://app.example/privacy/","隐私政策")
                },
                color = ColorPrimary,
                fontSize = 12.sp
            )
        }
    }

    /**登录*/
    private suspend fun login() {
        // The flag is copied before the request's suspension point, so this request uses the value
        // set by the dialog callback.
        val confirm = isConfirmInfo
        // Clearing it here means a retry started by the button sends false.
        isConfirmInfo = false
        // The ApiService is created from the Retrofit instance that RetrofitHelper supplies, and
        // the map becomes the JSON request body. If await returns null, the run block is skipped
        // and nothing happens on this screen.
        RetrofitHelper
            .requestAsync({ retrofit: Retrofit ->
                retrofit.create(ApiService::class.java).login(
                    mutableMapOf(
                        "account" to username.value,
                        "password" to password.value,
                        "confirm" to confirm
                    ).toRequestBody()
                )
            }, activity = this)
            .await()?.run {
                // A non-null account takes priority: the dialog is shown and no user data is
                // saved. Only when account is null does firstLogin decide between the other two
                // branches.
                if (data?.account != null) {
                    //需要确认信息  弹出确认提示框,选择取消则不继续
                    showConfirmInfoDialog(data?.account!!)
                } else if (data!!.firstLogin) {
                    //首次登录，保存用户信息后跳到初始化密码页面
                    UserHelper.login(this@LoginActivity, data!!, false)
                    // The user is saved with the extra false argument before navigating. This
                    // activity is not finished here.
                    UIHelper.gotoInitPasswordActivity(this@LoginActivity)
                } else {
                    //直接登录并保存用户信息
                    UserHelper.login(this@LoginActivity, data!!)
                }
            }
    }

    /**按钮禁用时候，点击事件提示*/
    private fun showEmptyToast() {
        // The empty-field message wins over the agreement message. For example, an empty password
        // with the agreement unticked shows hint_1 only, and if all three conditions hold, nothing
        // is shown.
        if (username.value.isEmpty() || password.value.isEmpty()) {
            toast(this@LoginActivity, getLocalStr("login_activity_hint_1"))
        } else if (!isAgreeAgreement.value) {
            toast(this@LoginActivity, getLocalStr("login_activity_hint_2"))
        }
    }

    /**显示确认信息对话框*/
    private fun showConfirmInfoDialog(accountB: LoginB.AccountB) {
        // Only a confirm callback is passed. If the dialog is dismissed without confirming,
        // isConfirmInfo stays false from the last login() call and no further request is made.
        LoginConfirmInfoDialog(accountB) {
            // This must be set before login() is launched again so that the new request body sends
            // "confirm" as true. It is cleared as that request starts, so later attempts send
            // false unless the dialog is confirmed again.
            isConfirmInfo = true
            mainScope.launch { login() }
        }.show(this as AppCompatActivity)
    }

}
