/*
 * Sets the four-digit password that carol must choose on her first login, against the stub server.
 * The token is saved in the constructor, so the screen opened before each test is logged in as
 * her, and the record is put back after each test. The test enters two digits, checks that the
 * hint toast comes up, adds two more and confirms, then expects MainActivity to start and the
 * server's record to hold the new password.
 */
package cn.bririvel

import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import cn.bririvel.ui.activity.InitPasswordActivity
import cn.bririvel.ui.activity.MainActivity
import com.jh352160.basic.util.BaseUserHelper
import com.jh352160.basic.util.LanguageConfig
import org.junit.Assert.assertEquals
import org.junit.After
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

/** The first login's 4-digit password. */
@RunWith(RobolectricTestRunner::class)
class InitPasswordTest {
    private val server = TestHost.server
    /**
     * first throws when no seeded user has the account "carol".
     */
    private val user = server.users.first { it.get("account").asString == "carol" }

    init {
        TestHost.loadLanguage()
        // Saved at construction, before the @Before launch, so the screen opens logged in.
        BaseUserHelper.saveAccessToken(server.issueToken(user))
    }

    @get:Rule
    val rule = TestHost.composeRule()

    private lateinit var screen: InitPasswordActivity

    @Before
    fun open() { screen = TestHost.launch(InitPasswordActivity::class.java) }

    /** Login tests log in as this first-time user too, so the set password is taken back. */
    @After
    fun close() {
        TestHost.closeActivities()
        user.addProperty("password", "carol123")
        user.addProperty("firstLogin", true)
    }

    private fun confirm() {
        // Moves time on 1,100 ms before the tap, so repeated confirms are not dropped as double
        // taps.
        TestHost.pass(1_100)
        rule.onNodeWithText(LanguageConfig.getStr("init_password_actiivty_login")).performClick()
    }

    @Test
    fun fourDigitsSetThePassword() {
        // onNode fails unless exactly one node accepts text, so the screen has a single code
        // field.
        val code = rule.onNode(hasSetTextAction())
        code.performTextInput("12")
        confirm()
        // Two digits are too few: confirming shows the hint toast instead of sending.
        TestHost.waitFor("the hint") { ShadowToast.getTextOfLatestToast() == LanguageConfig.getStr("init_password_actiivty_hint") }
        // Text input goes in after the earlier "12", so the field holds "1234", as the final
        // assertion checks.
        code.performTextInput("34")
        confirm()
        // nextStarted gives the class name of the started activity, or null while none has
        // started.
        TestHost.waitFor("main") { TestHost.nextStarted(screen) != null }
        assertEquals(MainActivity::class.java.name, TestHost.nextStarted(screen))
        // The stub server writes the new password into the same user object that this test holds.
        assertEquals("1234", user.get("password").asString)
    }
}
