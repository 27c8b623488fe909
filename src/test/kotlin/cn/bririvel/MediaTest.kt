/*
 * Opens the image preview, the video player and the web view from the intents that UIHelper
 * builds, against the stub server. A ThankCardRecordActivity launched through ScreenFlow hosts the
 * UIHelper calls, and each started intent is read from its shadow before the target screen is
 * launched with it. The video player must request a file URL, and the web view must show the title
 * it was given.
 */
package cn.bririvel

import android.content.Intent
import cn.bririvel.ui.activity.ImagePreviewActivity
import cn.bririvel.ui.activity.ThankCardRecordActivity
import cn.bririvel.ui.activity.WebViewActivity
import cn.bririvel.util.UIHelper
import androidx.compose.ui.test.onAllNodesWithText
import com.bririvel.videoplayer_module.ExoplayerActivity
import com.jh352160.basic.util.BaseUserHelper
import com.jh352160.basic.util.LanguageConfig
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The image preview, the video player and the web view, opened as the app opens them. */
@RunWith(RobolectricTestRunner::class)
class MediaTest {
    private val server = TestHost.server

    init {
        TestHost.loadLanguage()
    }

    @get:Rule
    val rule = TestHost.composeRule()
    /**
     * ScreenFlow opens the screens on this rule, and close() closes them after each test.
     */
    private val flow = ScreenFlow(rule)

    @After
    fun close() = flow.close()

    /** The intent that a UIHelper call starts from [from]. */
    private fun started(from: android.app.Activity, go: () -> Unit): Intent {
        // Runs the UIHelper call, then returns the intent it started from [from], or null if none.
        go()
        return shadowOf(from).nextStartedActivity
    }

    @Test
    fun imagesVideosAndPagesOpenFromTheirIntents() {
        BaseUserHelper.saveAccessToken(server.issueToken(server.users[0]))
        val host = flow.launch(ThankCardRecordActivity::class.java)
        // Two image names, with index 1 as the one shown first.
        val preview = started(host) { UIHelper.gotoImagePreviewActivity(host, arrayListOf("a.png", "b.png"), 1) }
        flow.launch(ImagePreviewActivity::class.java, preview)
        TestHost.settle()

        // Read before the video starts, so the wait below needs a new URL request.
        val urls = server.answered("/v1/sys/oss/url.json")
        val video = started(host) { UIHelper.gotoVideoFullScreenActivity(host, videoKey = "video/walk.mp4") }
        assertEquals(ExoplayerActivity::class.java.name, video.component?.className)
        flow.launch(ExoplayerActivity::class.java, video)
        // Launching the player with a video key must ask the server for that file's URL.
        TestHost.waitFor("the video url") { server.answered("/v1/sys/oss/url.json") > urls }
        TestHost.settle()

        val page = started(host) { UIHelper.gotoWebViewActivity(host, "https://app-home.example/user/", "Terms") }
        flow.launch(WebViewActivity::class.java, page)
        // The title passed to gotoWebViewActivity must appear on the web view screen.
        TestHost.waitFor("the title") { rule.onAllNodesWithText("Terms").fetchSemanticsNodes().isNotEmpty() }
    }
}
