/*
 * Shows one image, full width and scrollable vertically, under a titled bar, taking its source
 * from intent extras. afterViewAttach reads the fields that beforeViewAttach fills from the
 * extras. When type is "image", it fetches a media URL for the file key through ApiService and
 * stores it in a Compose state. When type is "link", the key itself is used as the URL. Layout
 * reads that state, so the image updates once the URL is set.
 */
package cn.bririvel.ui.activity

import android.os.Bundle
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import cn.bririvel.network.ApiService
import cn.bririvel.ui.weight.TitleBar
import coil.compose.AsyncImage
import com.google.accompanist.systemuicontroller.SystemUiController
import com.google.accompanist.systemuicontroller.rememberSystemUiController
import com.jh352160.basic.base.BaseActivity
import com.jh352160.basic.ktx.getLocalStr
import com.jh352160.basic.network.RetrofitHelper
import kotlinx.coroutines.launch

class HealthPlanDescActivity : BaseActivity() {

    var fileKey: String = ""
    private var type: String = ""

    override fun beforeViewAttach(savedInstanceState: Bundle?) {
        fileKey = intent.getStringExtra("fileKey") ?: ""
        type = intent.getStringExtra("type") ?: ""
    }

    /**
     * Starts empty, so the image has an empty model until a URL arrives. A type other than "image"
     * or "link" leaves it empty.
     */
    private val link = mutableStateOf("")
    override fun afterViewAttach(savedInstanceState: Bundle?) {
        if (type == "image") {
            mainScope.launch {
                val res = RetrofitHelper.requestAsync {
                    create(ApiService::class.java).getMediaUrl(fileKey)
                }.await()
                // Looks up the URL in the response data map under the same file key. A null
                // response, null data or a missing key falls back to an empty string.
                link.value = res?.data?.get(fileKey) ?: ""
            }
        } else if (type == "link") {
            link.value = fileKey
        }
    }

    @Composable
    override fun Layout() {
        val systemUiController: SystemUiController = rememberSystemUiController()
        // Runs on each recomposition of Layout, so the bars stay white with dark icons.
        systemUiController.setSystemBarsColor(
            color = Color.White, darkIcons = true
        )
        Column(
            modifier = Modifier
                .fillMaxSize()
                .background(Color.White),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            TitleBar(getLocalStr("health_plan_desc_activity_title"))
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .verticalScroll(rememberScrollState()),
                contentAlignment = Alignment.TopStart
            ) {
                // Reading link.value here ties this image to the state, so it reloads when the
                // fetched URL is written.
                AsyncImage(
                    model = link.value,
                    contentDescription = null,
                    modifier = Modifier.fillMaxWidth(),
                    contentScale = ContentScale.Crop
                )
            }
        }
    }

}
