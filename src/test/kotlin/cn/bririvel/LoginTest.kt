/*
 * Logs in from LoginActivity against the stub server and checks the app's answer to each kind of
 * input. The login screen is launched fresh before each test, fields are filled through
 * TestHost.fillLogin, and a tap on the login button is always preceded by a 1,100 ms pass. Results
 * are read from three places: the latest toast, the class name of the next started activity and
 * BaseUserHelper's login state. Tests cover a plain login, missing fields or agreement, unknown
 * accounts and wrong passwords, a details confirmation dialog, and a first login that leads to
 * password setup.
 */
package cn.bririvel

import androidx.compose.ui.test.hasAnySibling
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ApplicationProvider
import cn.bririvel.ui.activity.InitPasswordActivity
import cn.bririvel.ui.activity.LoginActivity
import cn.bririvel.ui.activity.MainActivity
import com.jh352160.basic.util.BaseUserHelper
import com.jh352160.basic.util.LanguageConfig
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

/** Logging in from LoginActivity against the stub server. */
@RunWith(RobolectricTestRunner::class)
class LoginTest {
    /**
     * Its request count shows whether a failed check sent anything at all.
     */
    private val server = TestHost.server

    init {
        // The splash loads the language data before login opens.
        TestHost.loadLanguage()
    }

    @get:Rule
    val rule = TestHost.composeRule()

    private lateinit var screen: LoginActivity

    /**
     * Messages are compared with the loaded language's strings, not fixed text.
     */
    private fun text(key: String) = LanguageConfig.getStr(key)

    @Before
    fun open() {
        // Started intents left on the application are cleared before the screen opens.
        TestHost.clearStarted(ApplicationProvider.getApplicationContext())
        screen = TestHost.launch(LoginActivity::class.java)
    }

    @After
    fun close() = TestHost.closeActivities()

    /**
     * agree defaults to true; false leaves the agreement box as it stands.
     */
    private fun fill(account: String, password: String, agree: Boolean = true) =
        TestHost.fillLogin(rule, account, password, agree)

    private fun login() {
        // The button ignores a second tap within a second.
        TestHost.pass(1_100)
        rule.onNodeWithText(text("login_activity_login")).performClick()
    }

    /**
     * Counts toasts first and waits for a new one, so an equal message left over from an earlier
     * step cannot pass the check; gives null if the latest toast has no text.
     */
    private fun toastAfterLogin(): String? {
        val shown = ShadowToast.shownToastCount()
        login()
        TestHost.waitFor("a toast") { ShadowToast.shownToastCount() > shown }
        return ShadowToast.getTextOfLatestToast()
    }

    @Test
    fun aNormalLoginSavesTheTokenAndOpensMain() {
        fill("alice", "alice123")
        login()
        TestHost.waitFor("main") { TestHost.nextStarted(screen) != null }
        assertEquals(MainActivity::class.java.name, TestHost.nextStarted(screen))
        assertTrue(BaseUserHelper.isLogin())
    }

    @Test
    fun missingFieldsOrAgreementShowHintsAndSendNothing() {
        // Read first, so the final check shows neither rejected login sent a request.
        val before = server.requestCount
        // With both fields empty, the first hint comes before any agreement check.
        assertEquals(text("login_activity_hint_1"), toastAfterLogin())
        fill("alice", "alice123", agree = false)
        assertEquals(text("login_activity_hint_2"), toastAfterLogin())
        assertEquals(before, server.requestCount)
        assertFalse(BaseUserHelper.isLogin())
    }

    @Test
    fun unknownAccountAndWrongPasswordShowTheirMessages() {
        fill("nobody", "x")
        assertEquals(text("login_error_account_not_exsit"), toastAfterLogin())
        // Both text fields are cleared so that the second fill replaces rather than appends.
        rule.onAllNodes(hasSetTextAction()).apply { get(0).performTextClearance(); get(1).performTextClearance() }
        // agree = false leaves the box as the first fill set it, so this login reaches the server
        // and returns the wrong-password message.
        fill("alice", "wrong", agree = false)
        assertEquals(text("login_error_info"), toastAfterLogin())
        assertFalse(BaseUserHelper.isLogin())
    }

    @Test
    fun detailsAreConfirmedBeforeTheLogin() {
        fill("bob", "bob123")
        login()
        // Bob's login stops at a confirmation dialog, which must show before the token is saved.
        TestHost.waitForText(rule, "login_confirm_info_dialog_confirm")
        // Nothing is saved until the details are confirmed.
        assertFalse(BaseUserHelper.isLogin())
        rule.onNodeWithText("Bob Li").assertExists()
        rule.onNodeWithText(text("login_confirm_info_dialog_confirm")).performClick()
        TestHost.waitFor("main") { TestHost.nextStarted(screen) != null }
        assertEquals(MainActivity::class.java.name, TestHost.nextStarted(screen))
        assertTrue(BaseUserHelper.isLogin())
    }

    @Test
    fun aFirstLoginGoesToSetAPassword() {
        fill("carol", "carol123")
        login()
        TestHost.waitFor("init password") { TestHost.nextStarted(screen) != null }
        assertEquals(InitPasswordActivity::class.java.name, TestHost.nextStarted(screen))
        // The token is saved before the password is set, so the password screen opens logged in.
        assertTrue(BaseUserHelper.isLogin())
    }
}
