/*
 * Shows a white page with a title bar over a scrollable block of text that the launching intent
 * passes under the key "str". The text is copied into a Compose state holder in beforeViewAttach,
 * and Layout reads that state, so the Text is redrawn whenever the value changes.
 */
package cn.bririvel.ui.activity

import android.os.Bundle
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import cn.bririvel.theme.TextBlack
import cn.bririvel.ui.weight.TitleBar
import com.google.accompanist.systemuicontroller.rememberSystemUiController
import com.jh352160.basic.base.BaseActivity
import com.jh352160.basic.ktx.getLocalStr

class CheckInTaskRuleActivity : BaseActivity() {
    /**
     * Starts empty so Layout has a value to draw even before the extra is read.
     */
    private val str = mutableStateOf("")

    override fun beforeViewAttach(savedInstanceState: Bundle?) {
        // A missing extra becomes an empty string, which leaves the body blank.
        str.value = intent.getStringExtra("str") ?: ""
    }

    @Composable
    override fun Layout() {
        val systemUiController = rememberSystemUiController()

        // This runs on every recomposition of Layout, so the white bars with dark icons are set
        // again each time.
        systemUiController.setSystemBarsColor(
            color = Color.White,
            darkIcons = true,
        )

        val modifier = Modifier
            .fillMaxSize()
            .background(Color.White)

        Column(
            modifier = modifier,
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            TitleBar(getLocalStr("check_in_task_rule_activity_title"))

            // Scroll comes before padding, so the 16dp inset scrolls along with the text.
            Text(
                text = str.value,
                modifier = Modifier
                    .fillMaxSize()
                    .verticalScroll(rememberScrollState())
                    .padding(16.dp),
                color = TextBlack,
                fontSize = 14.sp,
            )
        }

    }
}
