/*
 * Drives the thank-card screens under Robolectric against a stub server shared through TestHost.
 * sendCard opens the card list and fills the form, then feeds a picked photo through the crop
 * request. It waits for that upload and for the record-create call before it returns the finished
 * card screen. The two tests sign in as different seeded users and then check the stored record,
 * sharing, the sent and received lists, and saving to the media store. FileProvider's static root
 * cache is cleared before every test, and the screens that flow started are closed after it.
 */
package cn.bririvel

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.provider.MediaStore
import androidx.core.content.FileProvider
import org.junit.Before
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import cn.bririvel.ui.activity.PublishPostActivity
import cn.bririvel.ui.activity.ThankCardActivity
import cn.bririvel.ui.activity.ThankCardImageActivity
import cn.bririvel.ui.activity.ThankCardRecordActivity
import com.jh352160.basic.util.BaseUserHelper
import com.jh352160.basic.util.LanguageConfig
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import stubserver.OssEndpoints

/** Thank cards written, sent as an image and listed against the stub server. */
@RunWith(RobolectricTestRunner::class)
class ThankCardTest {
    private val server = TestHost.server
    /**
     * A getter, so every read parses the server's seed as it stands then; the size taken before
     * sendCard differs from the one read after by the record just created.
     */
    private val records get() = server.seed.getAsJsonObject("diary").getAsJsonArray("records").map { it.asJsonObject }

    /**
     * Runs after server is set and before rule and flow are built, because Kotlin runs
     * initializers and init blocks in declaration order.
     */
    init {
        TestHost.loadLanguage()
    }

    @Before
    fun forgetFileRoots() {
        // FileProvider keeps each authority's roots in a static map; every Robolectric test has
        // its own data directory, so the roots of an earlier test must not be reused.
        FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.let { (it.get(null) as HashMap<*, *>).clear() }
    }

    /**
     * Declared above flow because flow is built from it, and property initializers run top to
     * bottom.
     */
    @get:Rule
    val rule = TestHost.composeRule()

    /**
     * JUnit runs this even when the test failed, so screens never carry over into the next test.
     */
    @After
    fun close() = flow.close()

    /**
     * Assertions compare against whatever the loaded language table holds for a key, not against
     * literal text.
     */
    private fun text(key: String) = LanguageConfig.getStr(key)

    /**
     * Fetching all matches returns false when there are none, and it does not fail when several
     * nodes carry the label.
     */
    private fun shows(label: String) = rule.onAllNodesWithText(label).fetchSemanticsNodes().isNotEmpty()

    private val flow = ScreenFlow(rule)

    private fun follow(from: Activity, label: String) = flow.follow(from, label)

    /**
     * Records the toast count, lets 1_100 ms pass, clicks next and asserts that exactly one new
     * toast appeared, then returns its text for the caller to compare.
     */
    private fun toastOnNext(): String? {
        val shown = ShadowToast.shownToastCount()
        TestHost.pass(1_100)
        rule.onNodeWithText(text("thank_card_write_activity_next")).performClick()
        assertEquals(shown + 1, ShadowToast.shownToastCount())
        return ShadowToast.getTextOfLatestToast()
    }

    /** Goes from the card list through the form to the finished card, which is then sent. */
    private fun sendCard(): ThankCardImageActivity {
        val cards = flow.launch(ThankCardActivity::class.java)
        TestHost.waitFor("the cards") { shows("Well done") && shows("Thanks") }
        val write = follow(cards, text("thank_card_activity_next"))
        // With nothing filled in, next yields the first hint; once the first field has a name, it
        // yields the second.
        assertEquals(text("thank_card_write_activity_hint_1"), toastOnNext())
        // Every node that accepts text: the first gets the recipient and the last gets the
        // message, so the middle fields can change without breaking this.
        val fields = rule.onAllNodes(hasSetTextAction())
        fields[0].performTextInput("Bob")
        assertEquals(text("thank_card_write_activity_hint_2"), toastOnNext())
        fields[fields.fetchSemanticsNodes().size - 1].performTextInput("Thanks for the help")
        // A picked photo goes to another app to be cropped, which may write only to the content
        // uri that the request grants it.
        rule.onNodeWithText(text("thank_card_write_activity_upload")).performClick()
        rule.onNodeWithText(text("image_select_dialog_gallary")).performClick()
        // The file's bytes are never inspected; only its uri comes back as the gallery's result.
        val photo = Uri.fromFile(File(write.cacheDir, "photo.jpg").apply { writeBytes("photo".toByteArray()) })
        // Answers the pending gallery request, after which the next started request is the crop.
        shadowOf(write).receiveResult(shadowOf(write).nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().setData(photo))
        val crop = shadowOf(write).nextStartedActivityForResult.intent
        // The `!!` fails the test when the crop request carries no output uri.
        val output = crop.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!
        assertEquals(output, crop.clipData?.getItemAt(0)?.uri)
        assertTrue(crop.flags and Intent.FLAG_GRANT_WRITE_URI_PERMISSION != 0)
        // Writes the cropped bytes as the other app would, through the granted uri.
        write.contentResolver.openOutputStream(output)!!.use { it.write("cropped".toByteArray()) }
        // Taken before the crop result, so the wait below notices the one new upload.
        val uploads = OssEndpoints.files.size
        shadowOf(write).receiveResult(crop, Activity.RESULT_OK, null)
        TestHost.waitFor("the cropped photo") { OssEndpoints.files.size > uploads }
        // The create-call count before next, so the wait can tell that sending the card added one.
        val sent = server.answered("/v1/app/thank/record/create.json")
        val image = follow(write, text("thank_card_write_activity_next")) as ThankCardImageActivity
        TestHost.waitFor("the card sent") { server.answered("/v1/app/thank/record/create.json") > sent }
        TestHost.settle()
        return image
    }

    @Test
    fun aCardIsWrittenSentSharedAndListed() {
        // The first seeded user, whose account id and card id the assertions below expect.
        BaseUserHelper.saveAccessToken(server.issueToken(server.users[0]))
        val before = records.size
        val image = sendCard()
        rule.onNodeWithText("Thanks for the help").assertExists()
        assertEquals(before + 1, records.size)
        assertEquals("c1", records.last().get("thankCardId").asString)
        assertEquals("1001", records.last().get("accountId").asString)
        // The record carries the key of the card's image, uploaded under the sign's directory.
        val key = records.last().get("material").asString
        // The key must sit under this user's image directory and also exist on the upload server.
        assertTrue(key.startsWith("image/1001/") && OssEndpoints.files.containsKey(key))
        // The card's background, a seeded key, is a picture on the upload server (the card is captured over it).
        assertEquals("PNG", String(TestHost.fileBytes("/static/card-thanks-0.png"), 1, 3))

        rule.onNodeWithText(text("thank_card_image_activity_share")).performClick()
        TestHost.waitForText(rule, "thank_card_share_dialog_community")
        rule.onNodeWithText(text("thank_card_share_dialog_community")).performClick()
        // Sharing to the community opens the post editor.
        assertEquals(PublishPostActivity::class.java.name, TestHost.nextStarted(image))
        flow.close()

        flow.launch(ThankCardRecordActivity::class.java)
        // Formats today the way the record list shows it, so the card just sent can be found next
        // to a seeded one.
        val today = SimpleDateFormat("M月d日").format(Date())
        TestHost.waitFor("the sent cards") { shows(today) && shows("5月3日") }
        // Switches to the received tab, whose seeded records are different.
        rule.onNodeWithText(text("thank_card_record_activity_recive")).performClick()
        TestHost.waitFor("the received cards") { shows("5月5日") && shows("5月4日") }
    }

    @Test
    fun savingTheCardPutsItInThePictures() {
        BaseUserHelper.saveAccessToken(server.issueToken(server.users[1]))
        val image = sendCard()
        val shown = ShadowToast.shownToastCount()
        rule.onNodeWithText(text("thank_card_image_activity_save_image")).performClick()
        TestHost.settle()
        // This Android grants no storage permission, and the picture library needs none.
        assertEquals(null, shadowOf(image).lastRequestedPermission)
        assertEquals(shown, ShadowToast.shownToastCount())
        // Saving inserts a row under the media store's authority rather than writing a file
        // directly.
        assertTrue(shadowOf(image.contentResolver).insertStatements.any { it.uri.authority == MediaStore.AUTHORITY })
    }
}
