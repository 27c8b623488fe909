/*
 * Shows one notice's media full screen. The intent supplies a media id and type, and the id is
 * resolved to a URL through the API once the view is attached. The Compose layout draws an image
 * or a video as soon as that URL is non-empty. afterViewAttach relies on the mediaId that
 * beforeViewAttach reads from the intent.
 */
package cn.bririvel.ui.activity

import android.content.pm.ActivityInfo
import android.os.Bundle
import android.view.WindowManager
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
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
import cn.bririvel.ui.weight.VideoPlayerView
import coil.compose.AsyncImage
import com.google.accompanist.systemuicontroller.rememberSystemUiController
import com.jh352160.basic.base.BaseActivity
import com.jh352160.basic.network.RetrofitHelper
import kotlinx.coroutines.launch

class NoticeDetailActivity : BaseActivity() {
    var mediaId: String = ""
    private var mediaType = ""
    /**
     * Held as Compose state so that assigning it from the coroutine in afterViewAttach recomposes
     * Layout.
     */
    private val mediaUrl = mutableStateOf("")

    override fun beforeViewAttach(savedInstanceState: Bundle?) {
        mediaId = intent.getStringExtra("mediaId") ?: ""
        mediaType = intent.getStringExtra("mediaType") ?: ""
        // If either extra is missing, a fixed default image is shown. When only the type is
        // missing, mediaId is still non-empty, so afterViewAttach still fetches and may replace
        // this URL.
        if (mediaId.isEmpty() || mediaType.isEmpty()) {
            mediaType="image"
            mediaUrl.value =
                "https://public-media.example/%E9%87%8D%E8%A6%81%E9%80%9A%E7%9F%A5%E9%BB%98%E8%AE%A4%E5%9B%BE%E7%89%87.jpg"
        }
    }

    override fun afterViewAttach(savedInstanceState: Bundle?) {
        mainScope.launch {
            // An empty id skips the request, which leaves either the default URL or an empty one.
            if (mediaId.length > 0) {
                val result = RetrofitHelper.requestAsync({
                    it.create(ApiService::class.java).getMediaUrl(mediaId)
                }).await()
                if (result != null) {
                    val media = result.data
                    // The URL is looked up in the response data by mediaId. A null result leaves
                    // the URL unchanged, while null data or a missing key sets it to empty, which
                    // hides all content.
                    mediaUrl.value = media?.get(mediaId) ?: ""
                }
            }
        }
    }

    @Composable
    override fun Layout() {
        val systemUiController = rememberSystemUiController()
        //改变状态栏颜色
        systemUiController.setSystemBarsColor(color = Color.White, darkIcons = true)
        // Nothing is drawn until a URL is known, and a type other than image or video draws
        // nothing.
        if (mediaUrl.value.length > 0)
            when (mediaType) {
                "image" -> ImageContent()
                "video" -> VideoContent()
            }
    }

    @Composable
    private fun ImageContent() {
        Box(
            modifier = Modifier
                .fillMaxSize()
                .verticalScroll(rememberScrollState()),
            contentAlignment = Alignment.TopStart
        ) {
            // The image fills the width and keeps its aspect ratio, and the parent Box scrolls so
            // a tall image can be read.
            AsyncImage(
                model = mediaUrl.value, contentDescription = "",
                modifier = Modifier.fillMaxWidth(),
                contentScale = ContentScale.FillWidth
            )

        }
    }

    @Composable
    private fun VideoContent() {
        // These run on every composition of VideoContent, forcing landscape and hiding the status
        // bar for full-screen playback.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE)
        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(Color.Black),
            contentAlignment = Alignment.TopStart
        ) {
            VideoPlayerView(mediaUrl.value)
        }
    }
}
