package cn.bririvel

import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import cn.bririvel.ui.activity.InitPasswordActivity
import cn.bririvel.ui.activity.MainActivity
import com.jh352160.basic.util.BaseUserHelper
import com.jh352160.basic.util.LanguageConfig
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

/** J2: the first login's 4-digit password. */
@RunWith(RobolectricTestRunner::class)
class InitPasswordTest {
    private val server = TestHost.server
    private val user = server.users.first { it.get("account").asString == "carol" }

    init {
        TestHost.loadLanguage()
        BaseUserHelper.saveAccessToken(server.issueToken(user))
    }

    @get:Rule
    val rule = createAndroidComposeRule<InitPasswordActivity>()

    private fun confirm() {
        rule.mainClock.advanceTimeBy(1_100)
        rule.onNodeWithText(LanguageConfig.getStr("init_password_actiivty_login")).performClick()
    }

    @Test
    fun fourDigitsSetThePassword() {
        val code = rule.onNode(hasSetTextAction())
        code.performTextInput("12")
        confirm()
        TestHost.waitFor("the hint") { ShadowToast.getTextOfLatestToast() == LanguageConfig.getStr("init_password_actiivty_hint") }
        code.performTextInput("34")
        confirm()
        TestHost.waitFor("main") { TestHost.nextStarted(rule.activity) != null }
        assertEquals(MainActivity::class.java.name, TestHost.nextStarted(rule.activity))
        assertEquals("1234", user.get("password").asString)
    }
}
