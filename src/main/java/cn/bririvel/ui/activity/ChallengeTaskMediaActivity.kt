/*
 * Shows one challenge task media item (video, HTML page, image or audio) with a punch-in button
 * under it. Intent extras are read first; then a request chosen by keyType fetches response data,
 * and the entry under mediaKey becomes mediaUrl. The screen stays blank until that URL is
 * non-empty, then mediaType picks the renderer. Punch-in availability starts from
 * PunchInHelper.canPunchIn(), follows the helper's punchInAble flow, and is also cleared locally
 * after a successful tap. Opening from a banner hides the button and, for audio, uses a separate
 * player layout with transparent system bars.
 */
package cn.bririvel.ui.activity

import android.os.Bundle
import android.view.WindowManager
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.dp
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import coil.compose.AsyncImage
import com.google.accompanist.systemuicontroller.rememberSystemUiController
import com.jh352160.basic.base.BaseActivity
import com.jh352160.basic.ktx.getLocalStr
import com.jh352160.basic.network.RetrofitHelper
import com.jh352160.basic.util.ToastUtil
import com.jh352160.basic.view.OnLifecycleEvent
import cn.bririvel.ui.weight.PrimaryBtn
import cn.bririvel.ui.weight.TaskAudioPlayer
import cn.bririvel.ui.weight.TaskAudioPlayer2
import cn.bririvel.ui.weight.TitleBar
import cn.bririvel.ui.weight.VideoPlayerView
import cn.bririvel.ui.weight.RichTextWebView
import cn.bririvel.util.PunchInHelper
import kotlinx.coroutines.launch

class ChallengeTaskMediaActivity : BaseActivity() {

    /**
     * Key looked up in the response data once the request returns; it is blank if the extra is
     * missing.
     */
    var mediaKey = ""

    /**
     * Chooses the renderer in Layout: "video", "html", "image" or "audio"; any other value draws
     * nothing.
     */
    private var mediaType = ""

    /**
     * Only the exact value "mediaId" selects MediaUrlRequest; anything else, including a missing
     * extra (""), selects FileUrlRequest.
     */
    private var keyType = ""

    private var isComplete = false

    /**
     * Compose state that gates the whole screen: while it is empty, Layout emits nothing.
     */
    internal var mediaUrl = mutableStateOf("")

    /**
     * Shared by the button label, its enabled flag and the click handler, so one write updates all
     * three.
     */
    internal var canPunchIn = mutableStateOf(PunchInHelper.canPunchIn())

    /**
     * Read lazily from the intent on first use, which happens inside click handlers after the
     * activity has its intent.
     */
    private val joined by lazy {
        intent.getBooleanExtra("joined", false)
    }

    /**
     * "banner" hides every punch-in button and switches audio to AudioContentBanner; a missing
     * extra counts as "".
     */
    private val from by lazy {
        intent.getStringExtra("from") ?: ""
    }

    /**
     * Missing extras fall back to "" or false. afterViewAttach reads keyType and mediaKey, so
     * these must be set before it runs.
     */
    override fun beforeViewAttach(savedInstanceState: Bundle?) {
        mediaKey = intent.getStringExtra("mediaKey") ?: ""
        mediaType = intent.getStringExtra("mediaType") ?: ""
        keyType = intent.getStringExtra("keyType") ?: ""
        isComplete = intent.getBooleanExtra("isComplete", false)
    }

    override fun afterViewAttach(savedInstanceState: Bundle?) {
        mainScope.launch {
            // Example: keyType "mediaId" awaits MediaUrlRequest, while keyType "" awaits
            // FileUrlRequest; both results are read the same way below.
            val response = if (keyType != "mediaId") {
                RetrofitHelper.requestAsync { FileUrlRequest(this@ChallengeTaskMediaActivity)(it) }.await()
            } else {
                RetrofitHelper.requestAsync { MediaUrlRequest(this@ChallengeTaskMediaActivity)(it) }.await()
            }
            // A null response leaves mediaUrl empty, so the screen stays blank rather than
            // failing.
            response?.let {
                // If the data or the key is missing, orEmpty() stores "", which also keeps the
                // screen blank.
                mediaUrl.value = it.data?.get(mediaKey).orEmpty()
            }
        }

        // Collecting in lifecycleScope updates canPunchIn from the helper until that scope is
        // cancelled when the activity is destroyed.
        lifecycleScope.launch {
            PunchInHelper.punchInAble.collect {
                canPunchIn.value = it
            }
        }
    }

    @Composable
    override fun Layout() {

        rememberSystemUiController().setSystemBarsColor(
            color = Color.White,
            darkIcons = true,
        )

        if (mediaUrl.value.isNotEmpty()) {
            // Example: mediaType "audio" with from "banner" shows AudioContentBanner with no
            // button, while from "" shows AudioContent with PunchInBtn.
            when (mediaType) {
                "video" -> VideoContent()
                "html" -> HtmlContent()
                "image" -> ImageContent()
                "audio" -> if (from == "banner") AudioContentBanner() else AudioContent()
            }
        }
    }

    @Composable
    private fun ImageContent() {
        Column(
            Modifier
                .fillMaxSize(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // Weight 1 gives the image all height left above the button and makes it scroll, so a
            // tall image never pushes the button off screen.
            Box(
                Modifier
                    .fillMaxWidth()
                    .weight(1f)
                    .verticalScroll(rememberScrollState()),
                contentAlignment = Alignment.TopStart
            ) {
                AsyncImage(
                    model = mediaUrl.value,
                    contentDescription = "",
                    modifier = Modifier.fillMaxWidth(),
                    contentScale = ContentScale.FillWidth
                )
            }

            //底部打卡按钮
            PunchInBtn()
        }
    }

    @Composable
    private fun VideoContent() {
        Column(
            Modifier
                .fillMaxSize(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            TitleBar(
                title = getLocalStr("check_in_title_video"),
            )
            // The player gets a fixed 200dp black strip, and the weighted Spacer below pushes the
            // button to the bottom.
            Box(
                Modifier
                    .fillMaxWidth()
                    .height(200.dp)
                    .background(Color.Black),
                contentAlignment = Alignment.TopStart
            ) {
                VideoPlayerView(mediaUrl.value)
            }

            Spacer(
                Modifier
                    .fillMaxWidth()
                    .weight(1f)
            )

            PunchInBtn()
        }
    }

    /** The punch-in button below a media item, left out when the item is opened from a banner. */
    @Composable
    private fun PunchInBtn() {
        if (from != "banner"){
            val txt = if (canPunchIn.value) getLocalStr("challenge_task_media_activity_check_in")
            else getLocalStr("challenge_task_media_activity_is_check")
            PrimaryBtn(
                Modifier
                    .fillMaxWidth()
                    .padding(16.dp),
                txt,
                isEnable = canPunchIn
            ) {
                // Punch-in is allowed only for a joined user. Clearing canPunchIn right after
                // punchIn() switches the label and disables the button without waiting for the
                // flow. A user who has not joined gets a tip, and a tap when punch-in is not
                // allowed shows a hint.
                if (canPunchIn.value) {
                    if (joined) {
                        PunchInHelper.punchIn()
                        canPunchIn.value = false
                    } else {
                        ToastUtil.showShortCenter(getLocalStr("check_in_unsign_tips"))
                    }
                } else {
                    ToastUtil.showShortCenter(getLocalStr("challenge_punch_in_activity_hint"))
                }
            }
        }
    }

    @Composable
    private fun HtmlContent() {
        // Stays empty until HtmlContentLoader fills it, and while empty nothing is drawn. With a constant
        // key, the effect runs once each time HtmlContent enters the composition.
        val richText = remember {
            mutableStateOf("")
        }

        LaunchedEffect(key1 = true, block = {
            HtmlContentLoader(richText, this@ChallengeTaskMediaActivity).load()
        })

        if (richText.value.isNotEmpty()) {
            Column(
                Modifier
                    .fillMaxSize(),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                TitleBar(
                    title = getLocalStr("check_in_title_rich_tetx"),
                )

                // Children of a Box are stacked, so the button column drawn after the web view
                // sits on top of its lower part.
                Box(
                    modifier = Modifier.fillMaxWidth(),
                    contentAlignment = Alignment.TopStart,
                ) {
                    RichTextWebView(
                        richText = richText.value,
                        modifier = Modifier.fillMaxSize(),
                    )

                    if (from != "banner") {
                        Column(
                            Modifier
                                .fillMaxSize(),
                            verticalArrangement = Arrangement.Top,
                            horizontalAlignment = Alignment.Start
                        ) {
                            Spacer(
                                Modifier
                                    .fillMaxWidth()
                                    .weight(1f)
                            )

                            val txt = if (canPunchIn.value) getLocalStr("challenge_task_media_activity_check_in")
                            else getLocalStr("challenge_task_media_activity_is_check")
                            PrimaryBtn(
                                Modifier
                                    .fillMaxWidth()
                                    .padding(16.dp),
                                txt,
                                isEnable = canPunchIn
                            ) {
                                // Unlike PunchInBtn, this handler does not check canPunchIn
                                // itself; it relies on isEnable, then applies the same joined rule
                                // and local clearing.
                                if (joined) {
                                    PunchInHelper.punchIn()
                                    canPunchIn.value = false
                                } else {
                                    ToastUtil.showShortCenter(getLocalStr("check_in_unsign_tips"))
                                }
                            }
                        }
                    }
                }

            }
        }
    }

    @Composable
    private fun AudioContent() {
        // Created once while AudioContent stays composed. Layout calls it only when mediaUrl is
        // non-empty, so the player never starts with a blank URL.
        val audio = remember {
            TaskAudioPlayer2(this, mediaUrl.value).apply { initAudio() }
        }

        // Pauses playback on pause and releases the player on destroy, so audio does not keep
        // playing in the background.
        OnLifecycleEvent(AudioContentObserver(audio))

        Column(
            Modifier
                .fillMaxSize(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {

            TitleBar(
                title = getLocalStr("check_in_title_audio"),
            )

            audio.AudioPlayer2Content()

            Spacer(
                Modifier
                    .fillMaxWidth()
                    .weight(1f)
            )

            // Reached only when not opened from a banner (that shows AudioContentBanner).
            PunchInBtn()
        }
    }

    @Composable
    fun AudioContentBanner() {
        // Runs on every composition of this function, setting transparent bars and adding the
        // translucent status flag each time.
        rememberSystemUiController().setSystemBarsColor(
            color = Color.Transparent,
            darkIcons = true,
        )
        this.window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)


        // Same remember pattern as AudioContent, but with TaskAudioPlayer and its own observer. No
        // punch-in button is drawn in this layout.
        val audio = remember {
            TaskAudioPlayer(this, mediaUrl.value).apply { initAudio() }
        }

        OnLifecycleEvent(AudioContentBannerObserver(audio))

        audio.AudioPlayerContent()
    }

}
