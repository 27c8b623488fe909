/*
 * Robolectric tests of the first start. Before each test the splash activity is launched through
 * TestHost, and after it all activities are closed. Each test waits for a privacy dialog button
 * and taps it by its translated text. It then checks the stored privacy flag and where the app
 * went: accepting starts the push services and leads to the login screen, while declining finishes
 * the splash.
 */
package cn.bririvel

import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ApplicationProvider
import cn.bririvel.service.GetuiPushIntentService
import cn.bririvel.service.GetuiPushService
import cn.bririvel.ui.activity.LoginActivity
import cn.bririvel.ui.activity.MainActivity
import cn.bririvel.ui.activity.SplashActivity
import cn.bririvel.util.SpHelper
import com.jh352160.basic.util.BaseUserHelper
import com.jh352160.basic.util.LanguageConfig
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File

/** The start and push: MyApp → SplashActivity, as the launcher starts them. */
@RunWith(RobolectricTestRunner::class)
class AppStartTest {
    /**
     * Reading TestHost.server here does its setup before the rule field is built and before open()
     * launches the splash.
     */
    init { TestHost.server }

    @get:Rule
    val rule = TestHost.composeRule()

    private lateinit var screen: SplashActivity

    @Before
    fun open() { screen = TestHost.launch(SplashActivity::class.java) }

    @After
    fun close() = TestHost.closeActivities()

    private val app get() = ApplicationProvider.getApplicationContext<MyApp>()

    @Test
    fun firstRunAcceptsPrivacyThenOpensLoginWithPushStarted() {
        // waitForText is given the language key, while the click resolves the same key to the text
        // that is shown.
        TestHost.waitForText(rule, "intro_privacy_dialog_agree")
        rule.onNodeWithText(LanguageConfig.getStr("intro_privacy_dialog_agree")).performClick()
        assertTrue(SpHelper.getShowPrivacyDialog())
        // The push SDK starts the two declared push services.
        val started = generateSequence { shadowOf(app).nextStartedService }.mapNotNull { it.component?.className }.toSet()
        // The services are drained from the shadow's queue until it is empty, so their order and
        // any repeats don't matter.
        assertTrue(started.containsAll(listOf(GetuiPushService::class.java.name, GetuiPushIntentService::class.java.name)))
        TestHost.waitFor("the jump to login") { TestHost.nextStarted(screen) != null }
        assertEquals(LoginActivity::class.java.name, TestHost.nextStarted(screen))
    }

    @Test
    fun decliningPrivacyClosesTheApp() {
        TestHost.waitForText(rule, "intro_privacy_dialog_disagree")
        rule.onNodeWithText(LanguageConfig.getStr("intro_privacy_dialog_disagree")).performClick()
        assertTrue(screen.isFinishing)
        assertEquals(false, SpHelper.getShowPrivacyDialog())
    }
}
