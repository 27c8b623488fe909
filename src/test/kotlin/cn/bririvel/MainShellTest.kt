/*
 * Opens MainActivity logged in against the stub server and checks what the shell does on start: it
 * stores the user, starts the step service, switches tabs on a global event, logs out on a
 * rejected token and decides whether to show an update dialog. Launching waits until the server
 * has answered the version check and the UI has settled, so every assertion runs after that check.
 * The tests change the seeded "vivo" version entry in place to steer the update dialog, and
 * cleanUp puts back a deep copy taken when the test was built, so later tests see the seed
 * unchanged.
 */
package cn.bririvel

import android.Manifest
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ApplicationProvider
import cn.bririvel.service.StepService
import cn.bririvel.ui.activity.LoginActivity
import cn.bririvel.ui.activity.MainActivity
import cn.bririvel.ui.dialog.CheckUpdateDialog
import cn.bririvel.util.GlobalEventHelper
import cn.bririvel.util.SpHelper
import cn.bririvel.util.UserHelper
import com.google.gson.JsonObject
import com.jh352160.basic.util.BaseUserHelper
import com.jh352160.basic.util.LanguageConfig
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The main shell, logged in against the stub server. */
@RunWith(RobolectricTestRunner::class)
class MainShellTest {
    private val server = TestHost.server
    private val app get() = ApplicationProvider.getApplicationContext<MyApp>()
    /**
     * A getter, so each read returns the entry now in the seed, including one that cleanUp has put
     * back.
     */
    private val vivo: JsonObject get() = server.seed.getAsJsonObject("versions").getAsJsonObject("vivo")
    /**
     * Copied at construction, before any test edits the entry, so cleanUp can restore it.
     */
    private val seeded = vivo.deepCopy()

    init {
        TestHost.loadLanguage()
    }

    @After
    fun cleanUp() {
        server.seed.getAsJsonObject("versions").add("vivo", seeded)
        TestHost.closeActivities()
    }

    /**
     * Defaults to a token issued for the first seeded user; any other string can be passed to test
     * a rejected token.
     */
    private fun launch(token: String = server.issueToken(server.users[0])): MainActivity {
        BaseUserHelper.saveAccessToken(token)
        shadowOf(app).grantPermissions(Manifest.permission.ACTIVITY_RECOGNITION)
        // Read before the launch, so the wait below needs a new answer to the update check.
        val checks = server.answered("/app/version/check.json")
        return TestHost.launch(MainActivity::class.java).also {
            // The shell asks for the user, then checks for an update; both are answered first.
            TestHost.waitFor("the update check") { server.answered("/app/version/check.json") > checks }
            TestHost.settle()
        }
    }

    /**
     * Each call launches a new shell and returns its first CheckUpdateDialog, or null when none
     * was added.
     */
    private fun updateDialog(): CheckUpdateDialog? =
        launch().supportFragmentManager.fragments.filterIsInstance<CheckUpdateDialog>().firstOrNull()

    @Test
    fun theShellSavesTheUserStartsStepsAndSwitchesTabs() {
        val main = launch()
        TestHost.waitFor("the user info") { UserHelper.getUserInfo() != null }
        assertEquals("Alice", UserHelper.getUserInfo()?.account?.nickName)
        // Drains Robolectric's started services until nextStartedService returns null, keeping the
        // class names.
        val services = generateSequence { shadowOf(app).nextStartedService }.mapNotNull { it.component?.className }.toList()
        assertTrue(services.contains(StepService::class.java.name))

        // Every listener registered for the event is called; null entries are skipped, and index 3
        // brings the shell to MINE.
        GlobalEventHelper.changeMainActivityTabEvent.forEach { it?.invoke(3) }
        assertEquals(MainActivity.NavType.MINE, main.navType.value)
        // An index of 9 leaves the shell on HOME, as asserted.
        GlobalEventHelper.changeMainActivityTabEvent.forEach { it?.invoke(9) }
        assertEquals(MainActivity.NavType.HOME, main.navType.value)
    }

    @Test
    fun aCompulsoryVersionShowsTheForcedDialog() {
        // A compulsory version of 1.0.1 must bring up a dialog that cannot be skipped.
        vivo.addProperty("compulsionVersion", "1.0.1")
        val dialog = updateDialog()
        assertTrue(dialog!!.isForce)
    }

    @Test
    fun theRemindDialogShowsOnceADay() {
        vivo.addProperty("remindVersion", "1.1")
        // The first launch shows the remind dialog and records when it was shown.
        val first = updateDialog()
        assertFalse(first!!.isForce)
        assertTrue(SpHelper.getUpdateDialogShowTime() > 0)
        // A second launch in the same test finds that time recorded and shows no dialog.
        assertEquals(null, updateDialog())
    }

    @Test
    fun versionsNotAboveTheAppsShowNothing() {
        vivo.addProperty("compulsionVersion", "0.9.9")
        vivo.addProperty("remindVersion", "1.0")
        // Neither version is above the app's, so no dialog is added.
        assertEquals(null, updateDialog())
    }

    @Test
    fun aRejectedTokenLogsOutToLogin() {
        // The stub server rejects this token, so the shell must send the user back to login and
        // clear the login.
        val main = launch(token = "expired")
        TestHost.waitFor("login") { TestHost.nextStarted(main) != null }
        assertEquals(LoginActivity::class.java.name, TestHost.nextStarted(main))
        assertFalse(BaseUserHelper.isLogin())
        // The home tab's requests under way are rejected too: their answers land in this test.
        TestHost.waitFor("the last rejections") { val sent = server.requestCount; TestHost.settle(); sent == server.requestCount }
    }
}
