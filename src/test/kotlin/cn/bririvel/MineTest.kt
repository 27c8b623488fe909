/*
 * Drives the Mine tab and the screens it opens under Robolectric, each test first saving a token
 * that the server issued for one of its seeded users. Screens are found and clicked through
 * Compose nodes whose texts are looked up by key in LanguageConfig, so the language table must be
 * loaded before any lookup. Outcomes are checked twice: on screen, and in the server's seed data
 * after the requests the screens sent. Waits rest on TestHost: a server answer count is read
 * before an action and polled after it, and the toast count is compared across a tap to tell
 * whether that tap raised a toast.
 */
package cn.bririvel

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.lifecycle.lifecycleScope
import cn.bririvel.ui.activity.FeedBackActivity
import cn.bririvel.ui.activity.LanguageChangeActivity
import cn.bririvel.ui.activity.LoginActivity
import cn.bririvel.ui.activity.MainActivity
import cn.bririvel.ui.activity.PersonalInfoEditActivity
import cn.bririvel.ui.activity.ScoreRecordActivity
import cn.bririvel.util.SpHelper
import com.jh352160.basic.util.BaseUserHelper
import com.jh352160.basic.util.LanguageConfig
import java.io.File
import kotlinx.coroutines.launch
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import stubserver.OssEndpoints

/** The Mine tab and the screens it opens, against the stub server. */
@RunWith(RobolectricTestRunner::class)
class MineTest {
    private val server = TestHost.server
    /**
     * A getter, so each access goes back to server.seed rather than keeping a copy taken when the
     * test class was built.
     */
    private val mine get() = server.seed.getAsJsonObject("mine")

    init {
        // Runs before the rule and the tests, so every text(key) lookup below resolves against the
        // table for the app's current language.
        TestHost.loadLanguage()
    }

    @get:Rule
    val rule = TestHost.composeRule()
    private val flow = ScreenFlow(rule)

    @After
    fun close() = flow.close()

    private fun text(key: String) = LanguageConfig.getStr(key)
    /**
     * Matches the whole text exactly and, unlike onNodeWithText, fails neither when no node nor
     * when several nodes carry it, so it can be polled inside a wait.
     */
    private fun shows(label: String) = rule.onAllNodesWithText(label).fetchSemanticsNodes().isNotEmpty()
    /**
     * Stores a token the server issued for server.users[user] through BaseUserHelper, before any
     * screen is launched.
     */
    private fun login(user: Int) = BaseUserHelper.saveAccessToken(server.issueToken(server.users[user]))

    /**
     * Clicks the node showing key's text and returns the toast the click raised, or null when the
     * toast count did not grow. The 1.1 s of real time passed first lets the app's coroutine
     * delays run out. The count is read before that wait, so a toast shown during it is returned
     * too.
     */
    private fun tap(key: String): String? {
        val shown = ShadowToast.shownToastCount()
        TestHost.pass(1_100)
        rule.onNodeWithText(text(key)).performClick()
        TestHost.settle()
        // getTextOfLatestToast gives only the newest toast, so if the click raised several, only
        // the last is returned.
        return if (ShadowToast.shownToastCount() > shown) ShadowToast.getTextOfLatestToast() else null
    }

    @Test
    fun theMineTabShowsTheUserOpensItsScreensAndLogsOut() {
        login(1)
        // The count is read before the launch, so the wait below ends only on a check made after
        // this MainActivity started.
        val checks = server.answered("/app/version/check.json")
        val main = flow.launch(MainActivity::class.java)
        TestHost.waitFor("the update check") { server.answered("/app/version/check.json") > checks }
        TestHost.settle()
        rule.onNodeWithText(text("main_activity_mine")).performClick()
        TestHost.settle()
        // Both the name and the score line must appear; the score line is the label, a space, 80,
        // a space and >.
        TestHost.waitFor("the user") { shows("Bob") && shows("${text("main_mine_score")} 80 >") }
        assertTrue(shows(text("main_mine_mood")))
        // Each pair is one Mine item and the activity its tap must start. Clearing the started
        // list after each one keeps the next check from peeking at the previous item's intent,
        // since nextStarted only peeks.
        for ((key, screen) in listOf("main_mine_feedback" to FeedBackActivity::class, "main_mine_language_change" to LanguageChangeActivity::class)) {
            tap(key)
            assertEquals(screen.java.name, TestHost.nextStarted(main))
            TestHost.clearStarted(main.application)
        }
        // The logout item lies further down the tab, so it is scrolled into view before tap clicks
        // it.
        rule.onNodeWithText(text("main_mine_logout")).performScrollTo()
        tap("main_mine_logout")
        rule.onNodeWithText(text("main_mine_logout_hint_content")).assertExists()
        // The confirm text may be on more than one node, so the first match is clicked.
        rule.onAllNodes(hasText(text("confirm_dialog_confirm")))[0].performClick()
        // The login screen starts only once the confirmation has been handled, so it is polled
        // rather than checked at once.
        TestHost.waitFor("login") { TestHost.nextStarted(main) != null }
        assertEquals(LoginActivity::class.java.name, TestHost.nextStarted(main))
        // Logging out clears the stored login as well as changing the screen.
        assertFalse(BaseUserHelper.isLogin())
    }

    @Test
    fun personalInfoKeepsTheServersValuesAndSavesTheEmptyOnes() {
        login(1)
        val edit = flow.launch(PersonalInfoEditActivity::class.java)
        // Both values come from the server for users[1]; the save below must send them back
        // unchanged.
        TestHost.waitFor("the info") { shows("13800000002") && shows("Sales lead") }
        val fields = rule.onAllNodes(hasSetTextAction())
        // Only the empty business unit is editable besides the nickname.
        fields[fields.fetchSemanticsNodes().size - 1].performTextInput("North BU")
        // Read before the save, so the wait ends only on the update this save sends.
        val saves = server.answered("/v1/tenant/book/update.json")
        tap("personal_info_edit_activity_save")
        TestHost.waitFor("the save") { server.answered("/v1/tenant/book/update.json") > saves }
        TestHost.settle()
        // The screen finishes itself once the update has been answered.
        assertTrue(edit.isFinishing)
        // The record under key 1002 receives the save: the typed bu is written and the phone
        // number kept.
        val book = mine.getAsJsonObject("tenantBooks").getAsJsonObject("1002")
        assertEquals("North BU", book.get("bu").asString)
        assertEquals("13800000002", book.get("phoneNum").asString)
    }

    @Test
    fun anAvatarPickedFromTheAlbumIsUploadedAndSaved() {
        login(1)
        val edit = flow.launch(PersonalInfoEditActivity::class.java)
        TestHost.waitFor("the info") { shows("13800000002") }
        // showImageSelectDialog is called through runOnUiThread so the dialog is built on the main
        // thread.
        edit.runOnUiThread { edit.showImageSelectDialog() }
        TestHost.waitForText(rule, "image_select_dialog_gallary")
        rule.onNodeWithText(text("image_select_dialog_gallary")).performClick()
        TestHost.settle()
        // The gallery choice starts an activity for a result; its intent is kept so the result can
        // be delivered for it.
        val pick = shadowOf(edit).nextStartedActivityForResult.intent
        assertEquals(Intent.ACTION_GET_CONTENT, pick.action)
        // A three-byte file in the cache directory is returned as the pick; the same bytes are
        // compared with what the upload stored.
        val photo = File(edit.cacheDir, "me.png").apply { writeBytes(byteArrayOf(1, 2, 3)) }
        shadowOf(edit).receiveResult(pick, Activity.RESULT_OK, Intent().setData(Uri.fromFile(photo)))
        // The upload counts as done once some key starting with image/1002/ appears in
        // OssEndpoints.files.
        TestHost.waitFor("the upload") { OssEndpoints.files.keys.any { it.startsWith("image/1002/") } }
        TestHost.settle()
        // The camera asks only for its own permission on this Android; refused, it says so.
        edit.runOnUiThread { edit.showImageSelectDialog() }
        TestHost.waitForText(rule, "image_select_dialog_camera")
        rule.onNodeWithText(text("image_select_dialog_camera")).performClick()
        val ask = shadowOf(edit).lastRequestedPermission
        assertEquals(listOf(Manifest.permission.CAMERA), ask.requestedPermissions.toList())
        // The denial goes straight to the activity's handler with the recorded request code, so no
        // system dialog takes part.
        edit.onRequestPermissionsResult(ask.requestCode, ask.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED))
        assertEquals(text("upload_need_permisson"), ShadowToast.getTextOfLatestToast())
        // Saving after the upload writes the uploaded file's key as users[1]'s avatar.
        tap("personal_info_edit_activity_save")
        TestHost.waitFor("the save") { edit.isFinishing }
        val avatar = server.users[1].get("avatar").asString
        assertTrue(avatar.startsWith("image/1002/") && avatar.endsWith(".png"))
        // Each files entry maps a key to a pair whose second element is the stored bytes; these
        // must equal the picked file's bytes.
        assertTrue(OssEndpoints.files[avatar]!!.second.contentEquals(byteArrayOf(1, 2, 3)))
    }

    @Test
    fun feedbackNeedsContentAndContact() {
        login(0)
        val screen = flow.launch(FeedBackActivity::class.java)
        // The feedback count before the submit, so exactly one added entry can be checked at the
        // end.
        val before = mine.getAsJsonArray("feedback").size()
        // With both fields empty the submit is refused with the content hint; with content only,
        // the contact hint follows.
        assertEquals(text("feed_back_activity_content_hint"), tap("feed_back_activity_content_submit"))
        // Field 0 is the content and field 1 the contact, in the order the set-text nodes are
        // found.
        rule.onAllNodes(hasSetTextAction())[0].performTextInput("Please add a dark mode")
        assertEquals(text("feed_back_activity_contact_hint"), tap("feed_back_activity_content_submit"))
        rule.onAllNodes(hasSetTextAction())[1].performTextInput("alice@example.com")
        // The success toast appears only after the server has answered, so it is polled rather
        // than taken from tap's return.
        tap("feed_back_activity_content_submit")
        TestHost.waitFor("the success") { ShadowToast.getTextOfLatestToast() == text("feed_back_activity_success") }
        assertTrue(screen.isFinishing)
        assertEquals(before + 1, mine.getAsJsonArray("feedback").size())
    }

    @Test
    fun scoreRecordsLoadPageByPage() {
        login(0)
        val records = flow.launch(ScoreRecordActivity::class.java)
        // The first page holds 20 records. The second, asked for directly through requestNextPage
        // in the activity's lifecycle scope, brings the total to 23, so it adds 3.
        TestHost.waitFor("the first page") { records.recordList.size == 20 }
        records.lifecycleScope.launch { records.requestNextPage() }
        TestHost.waitFor("the second page") { records.recordList.size == 23 }
        // 23 distinct obtaining dates across all records show the second page repeated nothing
        // from the first.
        assertEquals(23, records.recordList.map { it.obtainingDate }.toSet().size)
    }

    @Test
    fun switchingTheLanguageReloadsItsData() {
        login(0)
        val from = LanguageConfig.language
        // Picks whichever of cn and en is not current, so the test runs from either language.
        val to = if (from == "cn") "en" else "cn"
        try {
            flow.launch(LanguageChangeActivity::class.java)
            // The option labels are fixed strings, not looked up by key, because they name each
            // language in itself.
            rule.onNodeWithText(if (to == "cn") "简体中文" else "English").performClick()
            val loads = server.answered("/v1/system/lang.json")
            tap("init_password_actiivty_save")
            // The wait needs both a further language download and the switched language, because
            // either one alone can come first.
            TestHost.waitFor("the language") { server.answered("/v1/system/lang.json") > loads && LanguageConfig.language == to }
            assertEquals(to, SpHelper.getAppLanguage())
            // After the switch, lookups return the table that languageTable picks for the new
            // language.
            assertEquals(TestHost.languageTable().getString("main_mine_logout"), LanguageConfig.getStr("main_mine_logout"))
        } finally {
            // Restores the language and reloads its table, so later tests see the strings they
            // expect.
            LanguageConfig.language = from
            TestHost.loadLanguage()
        }
    }
}
