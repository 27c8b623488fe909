/*
 * Lets the user edit a description of up to 200 characters and send it back to the screen that
 * opened this one. The starting text comes from the launching intent's "desc" extra and is kept in
 * descInput, which the input field, the character counter and the save button all read. The save
 * button is enabled only while the text is not blank. Pressing it returns the text under the same
 * "desc" key with RESULT_OK and closes the activity.
 */
package cn.bririvel.ui.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import cn.bririvel.theme.TextBlack
import cn.bririvel.theme.TextLightGray
import cn.bririvel.ui.weight.DivideLine
import cn.bririvel.ui.weight.PrimaryBtn
import cn.bririvel.ui.weight.TitleBar
import com.google.accompanist.systemuicontroller.rememberSystemUiController
import com.jh352160.basic.base.BaseActivity
import com.jh352160.basic.ktx.getLocalStr
import com.jh352160.basic.ktx.toast
import com.jh352160.basic.view.BasicInput

class OfflineActivityCreateDescActivity : BaseActivity() {

    /**
     * Single source of truth for the text; writing it recomposes the input, the counter and the
     * save button's enabled check.
     */
    private val descInput: MutableState<String> = mutableStateOf("")


    override fun beforeViewAttach(savedInstanceState: Bundle?) {
        // A missing extra falls back to an empty string, so the field starts empty, the counter
        // shows 0/200 and save stays disabled.
        descInput.value = intent.getStringExtra("desc") ?: ""
    }

    @Composable
    override fun Layout() {
        val systemBarsController = rememberSystemUiController()
        systemBarsController.setSystemBarsColor(Color.White, true)
        Column(modifier = Modifier.fillMaxSize().background(Color.White)) {
            TitleBar(
                title = getLocalStr("offline_activity_create_desc_activity_title")
            ) { SubmitBtn() }
            BasicInput(
                str = descInput,
                // Rejects input longer than 200 characters and shows a hint
                checkInput = remember(this) {
                    {
                        // Exactly 200 characters is still accepted; a 201st is refused with the
                        // hint toast.
                        if (it.length > 200) {
                            toast(getLocalStr("publish_post_activity_hint_6"))
                            false
                        } else {
                            true
                        }
                    }
                },
                textStyle = TextStyle(color = TextBlack, fontSize = 14.sp),
                modifier = Modifier.fillMaxWidth().heightIn(min = 130.dp)
                    .padding(horizontal = 12.dp, vertical = 16.dp),
                hint = getLocalStr("offline_activity_create_desc_activity_hint")
            )
            // Built from the current text length on each recomposition, e.g. 45 characters shows
            // "45/200".
            Text(
                text = "${descInput.value.length}/200",
                color = TextLightGray,
                fontSize = 12.sp,
                modifier = Modifier.align(Alignment.End).padding(top = 12.dp, end = 12.dp)
            )
            DivideLine(
                color = Color(0xFFF7F7F7),
                modifier = Modifier.fillMaxWidth()
                    .padding(start = 12.dp, top = 8.dp, end = 12.dp)
            )
        }
    }

    @Composable
    private fun SubmitBtn() {
        // Keyed on the text, so a new derived state is made whenever it changes; "   " yields
        // false, " a" yields true.
        val isBtnEnable = remember(descInput.value) {
            derivedStateOf {
                descInput.value.isNotBlank()
            }
        }
        PrimaryBtn(
            text = getLocalStr("offline_activity_create_desc_activity_save"), fontSize = 12.sp,
            isEnable = isBtnEnable,
            modifier = Modifier.width(50.dp),
            height = 28.dp,
            onClick = remember(this) {
                {
                    val intent = Intent()
                    // The reply uses the same "desc" key as the input extra, so the caller can
                    // pass a saved value back in for further editing.
                    intent.putExtra("desc", descInput.value)
                    // The lambda reads descInput.value when clicked, so the latest text is
                    // returned even though the callback is remembered only once per activity.
                    setResult(Activity.RESULT_OK, intent)
                    finish()
                }
            }
        )
    }
}
