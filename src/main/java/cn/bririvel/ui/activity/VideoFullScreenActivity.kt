/*
 * Shows one video full screen on a black background. The video source comes from intent extras: a
 * URL, a Uri, or a key. When a key is present, the URL is fetched from the server.
 */
package cn.bririvel.ui.activity

import android.net.Uri
import android.os.Bundle
import android.os.Parcelable
import android.view.WindowManager
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import cn.bririvel.network.ApiService
import cn.bririvel.ui.weight.VideoPlayerView
import com.jh352160.basic.base.BaseActivity
import com.jh352160.basic.network.RetrofitHelper
import kotlinx.coroutines.launch

class VideoFullScreenActivity : BaseActivity() {

    private var videoUri: Uri? = null
    var videoKey = ""
    /**
     * Held as Compose state so that a URL arriving from the server after the first frame
     * recomposes Layout and shows the player.
     */
    private val videoUrl: MutableState<String> = mutableStateOf("")


    override fun beforeViewAttach(savedInstanceState: Bundle?) {
        //设置全屏
        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
        videoKey = intent.getStringExtra("videoKey")?:""
        videoUrl.value = intent.getStringExtra("videoUrl")?:""
        videoUri = intent.getParcelableExtra<Parcelable>("videoUri") as? Uri
    }

    override fun afterViewAttach(savedInstanceState: Bundle?) {
        //有 key 则要从服务器重新获取 url
        if(videoKey.isNotEmpty()) {
            mainScope.launch {
                val res = RetrofitHelper.requestAsync({
                    it.create(ApiService::class.java).getFileUrl(videoKey)
                }, activity = this@VideoFullScreenActivity).await()

                res?.let {
                    // The URL is read from the response map under the same key. A null response
                    // leaves the intent URL in place, while a missing entry blanks it, which falls
                    // back to videoUri or shows nothing.
                    videoUrl.value = it.data?.get(videoKey) ?: ""
                }
            }
        }
    }

    @Composable
    override fun Layout() {
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(Color.Black)
        ) {
            //当url非空或外部传入uri
            if (videoUrl.value.isNotEmpty() || videoUri != null) {
                // A non-empty URL wins over the Uri. The !! cannot fail here because the check
                // above ensures videoUri is non-null whenever the URL is empty.
                VideoPlayerView(videoUrl.value.ifEmpty { videoUri!! })
            }
        }
    }
}
