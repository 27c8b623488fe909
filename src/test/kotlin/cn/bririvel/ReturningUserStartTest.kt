/*
 * Checks where the splash screen's strings come from once SpHelper's privacy-dialog flag is set,
 * and which screen it opens. Each start clears earlier started intents, then waits until the
 * splash starts another activity. With the server up, the served table is used and written to
 * filesDir/language.json. Without the server, that file is read, and once it is gone, the assets'
 * language.json.
 */
package cn.bririvel

import android.content.Intent
import androidx.test.core.app.ApplicationProvider
import cn.bririvel.ui.activity.MainActivity
import cn.bririvel.ui.activity.SplashActivity
import cn.bririvel.util.SpHelper
import com.jh352160.basic.util.BaseUserHelper
import com.jh352160.basic.util.LanguageConfig
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import java.io.File

/** The start for a user who accepted the privacy terms before: language data and the jump. */
@RunWith(RobolectricTestRunner::class)
class ReturningUserStartTest {
    private val server = TestHost.server
    private val app get() = ApplicationProvider.getApplicationContext<MyApp>()

    @After
    fun close() = TestHost.closeActivities()

    private fun start(): SplashActivity {
        SpHelper.setShowPrivacyDialog(true)
        // Without draining first, an intent left over from an earlier start would end the wait at
        // once.
        TestHost.clearStarted(app)
        val splash = TestHost.launch(SplashActivity::class.java)
        TestHost.waitFor("the jump") { TestHost.nextStarted(splash) != null }
        return splash
    }

    @Test
    fun loggedInUserGetsServerLanguageAndGoesToMain() {
        BaseUserHelper.saveAccessToken(server.issueToken(server.users[0]))
        val splash = start()
        assertEquals(MainActivity::class.java.name, TestHost.nextStarted(splash))
        val served = TestHost.languageTable().getString("login_activity_login")
        assertEquals(served, LanguageConfig.getStr("login_activity_login"))
        // The server's table is cached for a later start without the server.
        assertEquals(served,
            JSONObject(File(app.filesDir, "language.json").readText()).getString("login_activity_login"))
    }

    @Test
    fun withoutTheServerTheCacheThenTheAssetServes() {
        // The finally turns reachability back on for the tests that follow.
        server.reachable = false
        try {
            // A one-key cache, which the splash must prefer to the asset.
            File(app.filesDir, "language.json").writeText("""{"login_activity_login":"cached text"}""")
            start()
            assertEquals("cached text", LanguageConfig.getStr("login_activity_login"))

            File(app.filesDir, "language.json").delete()
            start()
            // The asset is read from the source tree, to compare with what the splash loaded.
            val asset = JSONObject(File("src/main/assets/language.json").readText())
            assertEquals(asset.getString("login_activity_login"), LanguageConfig.getStr("login_activity_login"))
        } finally {
            server.reachable = true
        }
    }
}
