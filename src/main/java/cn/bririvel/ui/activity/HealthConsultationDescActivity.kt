/*
 * Shows a white full-screen page with a title bar over a scrollable block of localized text. The
 * body text is read once in beforeViewAttach into a field, and Layout reads that field, so it
 * stays empty if Layout composes first.
 */
package cn.bririvel.ui.activity

import android.os.Bundle
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import cn.bririvel.theme.TextBlack
import cn.bririvel.ui.weight.TitleBar
import com.google.accompanist.systemuicontroller.rememberSystemUiController
import com.jh352160.basic.base.BaseActivity
import com.jh352160.basic.ktx.getLocalStr

class HealthConsultationDescActivity : BaseActivity() {

    /**
     * Starts empty and holds the body text that Layout renders.
     */
    private var text = ""

    override fun beforeViewAttach(savedInstanceState: Bundle?) {
        text = getLocalStr("health_consultation_desc_activity_content")
    }

    @Composable
    override fun Layout() {
        // Dark icons keep the status and navigation bar icons visible against the white bars.
        rememberSystemUiController().setSystemBarsColor(
            color = Color.White,
            darkIcons = true
        )
        Column(modifier = Modifier
            .fillMaxSize()
            .background(Color.White)) {
            // The title is looked up on each composition, unlike the cached body text.
            TitleBar(getLocalStr("health_consultation_desc_activity_title"))
            // Because padding comes after verticalScroll, the 16dp inset scrolls along with the
            // text.
            Column(modifier = Modifier
                .fillMaxSize()
                .verticalScroll(state = rememberScrollState())
                .padding(16.dp)
                ) {
                Text(
                    modifier = Modifier.fillMaxWidth(),
                    text = text, fontSize = 14.sp, color = TextBlack)
            }
        }
    }
}
