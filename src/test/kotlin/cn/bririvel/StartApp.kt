package cn.bririvel

import android.app.Activity
import android.content.Intent
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ApplicationProvider
import cn.bririvel.ui.activity.LoginActivity
import cn.bririvel.ui.activity.MainActivity
import com.jh352160.basic.util.LanguageConfig
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * The start command (README): the host's part of starting the app. It starts the stub server, then
 * the app from its launcher entry, accepts the privacy terms, logs in as a seeded user, follows each
 * screen that the app opens until MainActivity, and prints the screens and the last one's texts.
 * Not part of the test suite; run it with `mvn -B test -Dtest=StartApp`.
 */
@RunWith(RobolectricTestRunner::class)
class StartApp {
    @get:Rule
    val rule = TestHost.composeRule()

    private fun open(intent: Intent): Activity {
        val name = intent.component!!.className
        println("screen: ${name.substringAfterLast('.')}")
        @Suppress("UNCHECKED_CAST")
        return TestHost.launch(Class.forName(name) as Class<Activity>, intent)
    }

    private fun next(from: Activity): Intent {
        TestHost.waitFor("the next screen") { shadowOf(from).peekNextStartedActivity() != null }
        return shadowOf(from).nextStartedActivity
    }

    @Test
    fun start() {
        val account = System.getProperty("start.account", "alice")
        val password = System.getProperty("start.password", "alice123")
        TestHost.server
        println("stub server: ${System.getProperty("api.host")}")
        val app = ApplicationProvider.getApplicationContext<MyApp>()
        var screen = open(app.packageManager.getLaunchIntentForPackage(app.packageName)!!)

        TestHost.waitFor("the privacy dialog") {
            val agree = LanguageConfig.getStr("intro_privacy_dialog_agree")
            agree.isNotEmpty() && rule.onAllNodesWithText(agree).fetchSemanticsNodes().isNotEmpty()
        }
        println("privacy dialog: accepted")
        rule.onNodeWithText(LanguageConfig.getStr("intro_privacy_dialog_agree")).performClick()

        while (screen !is MainActivity) {
            screen = open(next(screen))
            if (screen is LoginActivity) {
                TestHost.fillLogin(rule, account, password)
                println("login: $account")
                rule.onNodeWithText(LanguageConfig.getStr("login_activity_login")).performClick()
            }
        }
        TestHost.settle()
        // The last screen's root is the one that shows the tab bar.
        val texts = rule.onAllNodes(isRoot(), useUnmergedTree = true).fetchSemanticsNodes().map { root ->
            generateSequence(listOf(root)) { level -> level.flatMap { it.children }.ifEmpty { null } }.flatten()
                .mapNotNull { it.config.getOrNull(SemanticsProperties.Text)?.joinToString(" ") }.toList()
        }.first { LanguageConfig.getStr("main_activity_mine") in it }
        println("texts on ${screen.javaClass.simpleName}:")
        texts.forEach { println("  $it") }
        assertEquals(MainActivity::class.java, screen.javaClass)
    }
}
