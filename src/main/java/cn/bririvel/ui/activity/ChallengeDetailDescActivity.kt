/*
 * Shows a white, full-screen page with a title bar above one vertically scrollable image loaded
 * from a URL. beforeViewAttach copies the "descUrl" intent extra into descUrl, and Layout passes
 * that field to AsyncImage. Because descUrl is a plain field, Layout only picks up the value that
 * was set before it composes.
 */
package cn.bririvel.ui.activity

import android.os.Bundle
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.LocalOverscrollConfiguration
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import coil.compose.AsyncImage
import cn.bririvel.ui.weight.TitleBar
import com.google.accompanist.systemuicontroller.rememberSystemUiController
import com.jh352160.basic.base.BaseActivity
import com.jh352160.basic.ktx.getLocalStr

class ChallengeDetailDescActivity : BaseActivity() {
    /**
     * Not Compose state, so assigning it later does not trigger recomposition.
     */
    private var descUrl = ""


    @OptIn(ExperimentalFoundationApi::class)
    @Composable
    override fun Layout() {
        // This runs on every recomposition and keeps the system bars white with dark icons to
        // match the page.
        val systemController = rememberSystemUiController()
        systemController.setSystemBarsColor(color = Color.White, darkIcons = true)

        Column(
            modifier = Modifier
                .fillMaxSize()
                .background(Color.White),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start) {
            TitleBar(title = getLocalStr("challenge_detail_desc_acitivty_title"))

            // Disable the overscroll effect for the scrolling content
            CompositionLocalProvider(LocalOverscrollConfiguration provides null) {
                // Vertical scrolling lets an image taller than the screen be read in full.
                Box(modifier = Modifier.fillMaxSize().verticalScroll(rememberScrollState()), contentAlignment = Alignment.TopStart) {
                    // FillWidth scales the image to the screen width and lets the height follow
                    // the aspect ratio. For example, a 540x2000 image on a 1080-wide screen is
                    // drawn 1080x4000.
                    AsyncImage(
                        model = descUrl,
                        contentDescription = null,
                        modifier = Modifier.fillMaxWidth(),
                        contentScale = ContentScale.FillWidth
                    )
                }
            }
        }
    }

    override fun beforeViewAttach(savedInstanceState: Bundle?) {
        // A missing extra becomes an empty string, so descUrl is never null.
        descUrl = intent.getStringExtra("descUrl") ?: ""
    }
}
