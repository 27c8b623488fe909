/*
 * Shows a full-screen, scrollable list of title and description pairs passed in through the
 * launching intent. beforeViewAttach copies the "descList" extra into descList before Layout
 * composes, and Layout renders each pair in order under a title bar on a white screen. Layout
 * reads descList but never changes it.
 */
package cn.bririvel.ui.activity

import android.os.Bundle
import androidx.compose.foundation.LocalOverscrollConfiguration
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import cn.bririvel.theme.TextBlack
import cn.bririvel.theme.TextGray
import cn.bririvel.ui.weight.TitleBar
import com.google.accompanist.systemuicontroller.rememberSystemUiController
import com.jh352160.basic.base.BaseActivity
import com.jh352160.basic.ktx.getLocalStr

class ToolDescActivity : BaseActivity() {

    /**
     * Filled once in beforeViewAttach; it is a plain list, not Compose state, so the screen shows
     * what it held when Layout composed.
     */
    private val descList = arrayListOf<Pair<String, String>>()

    override fun beforeViewAttach(savedInstanceState: Bundle?) {
        // The extra must be present and hold a serializable ArrayList of pairs; the generic cast
        // is unchecked, so the element types are only checked when each pair's values are used as
        // text in Layout.
        descList.addAll(
            intent.getSerializableExtra("descList") as ArrayList<Pair<String, String>>
        )
    }

    @Composable
    override fun Layout() {
        val systemUiController = rememberSystemUiController()
        // Runs on every recomposition, so the system bars stay white with dark icons to match the
        // white background below.
        systemUiController.setSystemBarsColor(
            color = Color.White,
            darkIcons = true
        )
        Column(
            modifier = Modifier
                .fillMaxSize()
                .background(Color.White)
        ) {
            TitleBar(getLocalStr("tool_desc_activity_title"), haveLine = false)
            // Providing null turns off the overscroll glow or stretch for the scrolling column
            // inside.
            CompositionLocalProvider(LocalOverscrollConfiguration provides null) {
                Column(
                    modifier = Modifier
                        .fillMaxSize()
                        .verticalScroll(rememberScrollState())
                        .padding(horizontal = 16.dp, vertical = 16.dp),
                    verticalArrangement = Arrangement.spacedBy(40.dp)
                ) {
                    // Pairs render in list order; the 40dp spacing goes between entries, with none
                    // before the first.
                    descList.forEach { (title, info) ->
                        Column(modifier = Modifier.fillMaxWidth()) {
                            Text(
                                text = title,
                                color = TextBlack,
                                fontSize = 16.sp,
                                fontWeight = FontWeight.Bold
                            )
                            Text(
                                text = info,
                                color = TextGray,
                                fontSize = 12.sp,
                                modifier = Modifier.padding(top = 12.dp)
                            )
                        }
                    }
                }
            }
        }
    }
}
