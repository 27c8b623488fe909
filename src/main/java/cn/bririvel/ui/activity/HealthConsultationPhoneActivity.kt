/*
 * Lets the user enter a phone number of at most 11 digits and hands it back to the calling screen
 * as the activity result. beforeViewAttach reads the "phone" extra. From it, it chooses between
 * add and edit wording and keeps the old number. Layout reads those two fields. It draws a title
 * bar holding the submit button, a label, and an input box backed by the phoneInput state.
 * SubmitBtn is enabled only while the input is non-blank. On click it returns the typed number
 * with RESULT_OK and finishes.
 */
package cn.bririvel.ui.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import cn.bririvel.R
import cn.bririvel.theme.TextBlack
import cn.bririvel.theme.TextLightGray
import cn.bririvel.ui.weight.PrimaryBtn
import cn.bririvel.ui.weight.TitleBar
import com.google.accompanist.systemuicontroller.rememberSystemUiController
import com.jh352160.basic.base.BaseActivity
import com.jh352160.basic.ktx.getLocalStr

class HealthConsultationPhoneActivity : BaseActivity() {
    /**
     * Previously bound number. It is shown as a grey hint while the field is empty, and is an
     * empty string when no extra was passed.
     */
    private var originPhone = ""

    /**
     * Compose state holding the typed digits. Reading .value in Layout and SubmitBtn makes both
     * recompose when it changes.
     */
    private val phoneInput = mutableStateOf("")

    /**
     * 未绑定手机号则为新增，反之则为修改
     */
    private var isNew = false
    override fun beforeViewAttach(savedInstanceState: Bundle?) {
        // A missing extra, an empty string or whitespace only all count as new; for example, "  "
        // gives isNew true.
        isNew = (intent.getStringExtra("phone") ?: "").isBlank()

        originPhone = intent.getStringExtra("phone") ?: ""


    }

    @Composable
    override fun Layout() {
        rememberSystemUiController().setSystemBarsColor(
            Color.White,
            true,
        )
        Column(modifier = Modifier
            .fillMaxSize()
            .background(Color.White)) {
            // The add title comes from getLocalStr, while the edit title comes from a string
            // resource.
            val title = if (isNew) {
                getLocalStr("health_consultation_phone_activity_title_1")
            }else{
                stringResource(id = R.string.health_consultation_phone_activity_title_2)
            }
            TitleBar(
                title = title,
                rightContent = {
                    SubmitBtn()
                })
            val str1 = if (isNew) {
                getLocalStr("health_consultation_phone_activity_input_1")
            }else{
                stringResource(id = R.string.health_consultation_phone_activity_input_2)
            }
            Text(text = str1,modifier = Modifier.padding(start = 16.dp, top = 16.dp), color = TextBlack, fontSize = 16.sp, fontWeight = FontWeight.Bold)

            Box(modifier = Modifier
                .fillMaxWidth()
                .padding(start = 16.dp, end = 16.dp, top = 12.dp)
                .background(
                    Color(0xffF7F7F7), shape = RoundedCornerShape(12.dp)
                )
                .padding(12.dp)
            ) {
                // The hint sits in the same Box under the text field and is drawn only until the
                // first digit is typed.
                if(phoneInput.value.isEmpty()){
                    Text(text = originPhone, color = TextLightGray, fontSize = 14.sp)
                }

                BasicTextField(value = phoneInput.value, onValueChange = {
                    if (TextUtils.isDigitsOnly(it) && it.length<12){
                        phoneInput.value = it
                    }
                }, modifier = Modifier.fillMaxWidth(), textStyle = TextStyle(
                    color = TextBlack, fontSize = 14.sp
                ), keyboardOptions = KeyboardOptions(
                    keyboardType = KeyboardType.Number
                ))
            }


        }
    }

    @Composable
    private fun SubmitBtn() {
        // Keyed on the current value, so the derived state is rebuilt on each edit. The button is
        // enabled once at least one digit is present.
        val enableSubmit = remember(phoneInput.value) {
            derivedStateOf {
                phoneInput.value.isNotBlank()
            }
        }
        PrimaryBtn(
            Modifier.width(50.dp),
            text = getLocalStr("health_consultation_phone_activity_confirm"),
            fontSize = 12.sp,
            height = 28.dp,
            isEnable = enableSubmit,
            onClick = {
                val intent = Intent()
                intent.putExtra("phone", phoneInput.value)
                setResult(Activity.RESULT_OK, intent)
                finish()
            })
    }
}
