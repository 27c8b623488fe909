package cn.bririvel

import android.app.Activity
import android.app.Application
import android.content.Intent
import org.robolectric.Robolectric
import org.robolectric.android.controller.ActivityController
import androidx.compose.ui.InternalComposeUiApi
import androidx.compose.ui.platform.WindowRecomposerFactory
import androidx.compose.ui.platform.WindowRecomposerPolicy
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import cn.bririvel.network.ApiService
import com.jh352160.basic.network.RetrofitHelper
import com.jh352160.basic.util.LanguageConfig
import kotlinx.coroutines.runBlocking
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONObject
import java.io.File
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import org.junit.Assert.fail
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowApplication
import stubserver.StubServer
import java.time.Duration
import org.junit.runner.Description
import org.junit.runners.model.Statement

/** The host's part in tests: one stub server for the run, and a clock that the main looper follows. */
object TestHost {
    val server: StubServer by lazy { StubServer().apply { start() } }

    private val launched = ArrayList<ActivityController<out Activity>>()

    /**
     * A compose test rule that only finds and acts on nodes. The app's windows keep the recomposer that
     * Android gives them, so the screens' coroutines resume on the main looper as in the app (the rule's
     * own recomposer would resume them on the thread that brought an answer).
     */
    @OptIn(InternalComposeUiApi::class)
    fun composeRule(): ComposeTestRule = createEmptyComposeRule().let { rule ->
        object : ComposeTestRule by rule {
            override fun apply(base: Statement, description: Description): Statement = rule.apply(object : Statement() {
                override fun evaluate() = WindowRecomposerPolicy.withFactory(WindowRecomposerFactory.LifecycleAware) { base.evaluate() }
            }, description)
        }
    }

    /** Lets [ms] of real time pass while the main looper runs (the app's coroutine delays keep real time). */
    fun pass(ms: Long) = System.currentTimeMillis().let { start -> waitFor("$ms ms") { System.currentTimeMillis() - start >= ms } }

    /** Starts [cls] as Android would, with [intent]; [closeActivities] ends it. */
    fun <T : Activity> launch(cls: Class<T>, intent: Intent? = null): T =
        Robolectric.buildActivity(cls, intent).setup().also { launched.add(it) }.get()

    /**
     * Destroys what [launch] started and lets the main looper finish their shutdown, so that no
     * window's recomposer outlives its test (a later Compose test would never see the app idle).
     */
    fun closeActivities() {
        // What the app asked for is answered and handled while its screens still stand.
        do {
            val asked = server.requestCount
            waitFor("the app's requests") { server.answeredCount == server.requestCount }
            settle()
        } while (server.requestCount != asked)
        launched.forEach { if (!it.get().isDestroyed) it.pause().stop().destroy() }
        launched.clear()
        settle()
    }

    /** Runs the main looper (advancing its clock) until [done] holds. */
    fun waitFor(what: String, timeoutMs: Long = 15_000, done: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (!done()) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            if (System.currentTimeMillis() > end) fail("timed out waiting for $what")
            Thread.sleep(10)
        }
    }

    /** Lets the main looper run what the last answers queued. */
    fun settle() = repeat(10) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        Thread.sleep(10)
    }

    /** Waits until a node shows the text that [key] has in the loaded language data. */
    fun waitForText(rule: ComposeTestRule, key: String) = waitFor("text $key") {
        val text = LanguageConfig.getStr(key)
        text.isNotEmpty() && rule.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()
    }

    /** The language table that the stub server serves for the app's language. */
    fun languageTable(): JSONObject = JSONObject(
        File(if (LanguageConfig.language == "cn") "stubs/server/lang-zh.json" else "src/main/assets/language.json").readText()
    )

    /** What the address of file [key] serves: asked as the app asks (getFileUrl), fetched from the upload server. */
    fun fileBytes(key: String): ByteArray {
        val url = runBlocking { RetrofitHelper.request({ create(ApiService::class.java).getFileUrl(key) }) }!!.data!![key]!!
        return fetch(url)
    }

    /** What [url] serves. */
    fun fetch(url: String): ByteArray = OkHttpClient().newCall(Request.Builder().url(url).build()).execute().use { it.body!!.bytes() }

    /** The first view of [cls] on [activity]'s screen, an AndroidView of a composable included. */
    fun <T : View> viewOf(activity: Activity, cls: Class<T>): T = generateSequence(listOf(activity.window.decorView)) { level ->
        level.flatMap { v -> (v as? ViewGroup)?.let { g -> (0 until g.childCount).map(g::getChildAt) }.orEmpty() }.takeIf { it.isNotEmpty() }
    }.flatten().filterIsInstance(cls).first()

    /** Types the account and password into LoginActivity and ticks the agreement box. */
    fun fillLogin(rule: ComposeTestRule, account: String, password: String, agree: Boolean = true) {
        val fields = rule.onAllNodes(hasSetTextAction())
        fields[0].performTextInput(account)
        fields[1].performTextInput(password)
        if (agree) {
            // The tick box is the clickable image just left of the agreement text.
            val label = rule.onNodeWithText(LanguageConfig.getStr("login_activity_agreement_1"), useUnmergedTree = true)
                .fetchSemanticsNode().boundsInRoot
            val boxes = rule.onAllNodes(hasClickAction(), useUnmergedTree = true)
            val index = boxes.fetchSemanticsNodes().indexOfFirst {
                it.boundsInRoot.right <= label.left && it.boundsInRoot.bottom > label.top && it.boundsInRoot.top < label.bottom
            }
            boxes[index].performClick()
        }
    }

    /** Loads the app's language table, as the splash does before the other screens open. */
    fun loadLanguage() = LanguageConfig.setLanguageData(languageTable().let { t -> t.keys().asSequence().associateWith { t.getString(it) } })

    /** Forgets the activities started so far. */
    fun clearStarted(app: Application) {
        while (shadowOf(app).nextStartedActivity != null) Unit
    }

    /** The class name of the activity that was last started from [from]. */
    fun nextStarted(from: Activity): String? = shadowOf(from).peekNextStartedActivity()?.component?.className
}
