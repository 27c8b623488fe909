/*
 * Exercises the offline-activity screens under Robolectric, always as server.users[0], whose token
 * open saves before each launch. Results are checked in the server's seed under walk.offline,
 * where each activity has an activityId and a members array of user ids. Compose screens are
 * driven by node text. The wheel dialogs are View-based, so a wheel is turned by finding its
 * WheelView in the dialog's window. Every tap first lets 1.1 s of real time pass and settles the
 * looper afterwards, and toastAfter waits for a new toast instead of reading one at once.
 */
package cn.bririvel

import android.app.Activity
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ApplicationProvider
import cn.bririvel.ui.activity.OfflineActivityCreateActivity
import cn.bririvel.ui.activity.OfflineActivityCreateDescActivity
import cn.bririvel.ui.activity.OfflineActivityDetailActivity
import cn.bririvel.ui.activity.OfflineActivityListActivity
import cn.bririvel.ui.dialog.WheelSelectDialog
import com.contrarywind.view.WheelView
import com.google.gson.JsonObject
import com.jh352160.basic.util.BaseUserHelper
import com.jh352160.basic.util.LanguageConfig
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

/** Offline activities, listed by city and as one's own, created, joined, left and deleted. */
@RunWith(RobolectricTestRunner::class)
class OfflineActivityTest {
    private val server = TestHost.server
    /**
     * A getter, so each access asks ApplicationProvider for the current context.
     */
    private val app get() = ApplicationProvider.getApplicationContext<Context>()

    @get:Rule
    val rule = TestHost.composeRule()

    init {
        TestHost.loadLanguage()
    }

    /**
     * closeActivities first waits until every request the app made has been answered, then
     * destroys the screens that launch started.
     */
    @After
    fun close() = TestHost.closeActivities()

    private fun text(key: String) = LanguageConfig.getStr(key)

    /**
     * The activityId extra is put even when id is null; only the detail tests pass one.
     */
    private fun <T : Activity> open(cls: Class<T>, id: String? = null): T {
        BaseUserHelper.saveAccessToken(server.issueToken(server.users[0]))
        // launch takes the activity through setup, and settle then lets the first answers it asked
        // for be handled.
        return TestHost.launch(cls, Intent(app, cls).putExtra("activityId", id)).also { TestHost.settle() }
    }

    private fun shows(text: String) = rule.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()
    private fun waitText(text: String) = TestHost.waitFor(text) { shows(text) }
    private fun tap(text: String, scroll: Boolean = false) {
        TestHost.pass(1_100)
        // The first node with the text is clicked; with scroll set it is brought into view first,
        // for buttons below the visible area.
        rule.onAllNodesWithText(text)[0].apply { if (scroll) performScrollTo() }.performClick()
        TestHost.settle()
    }

    /**
     * Waits up to TestHost's timeout for the toast count to grow, then returns the latest toast's
     * text. The test fails if no new toast appears.
     */
    private fun toastAfter(action: () -> Unit): String? {
        val shown = ShadowToast.shownToastCount()
        action()
        TestHost.waitFor("a toast") { ShadowToast.shownToastCount() > shown }
        return ShadowToast.getTextOfLatestToast()
    }

    /**
     * A getter, so each access reads the server's current list rather than a copy.
     */
    private val activities get() = server.seed.getAsJsonObject("walk").getAsJsonArray("offline")
    /**
     * Returns null for an unknown id; the delete test relies on this.
     */
    private fun activity(id: String): JsonObject? = activities.map { it.asJsonObject }.firstOrNull { it.get("activityId").asString == id }
    /**
     * Fails with a null-pointer error when no activity has this id.
     */
    private fun members(id: String) = activity(id)!!.getAsJsonArray("members").map { it.asString }

    @Test
    fun theListShowsAllByCityAndMine() {
        val list = open(OfflineActivityListActivity::class.java)
        // The first list covers all cities, with ended activities left out.
        waitText("Frisbee in the park")
        assertTrue(shows("Morning run club") && shows("Table tennis night") && shows("Basketball 3v3"))
        assertFalse(shows("New year hike")) // ended

        tap(text("offline_activity_list_activity_all"))
        // The wait needs more than one Ningbo node, not just any, before the selector counts as
        // open.
        TestHost.waitFor("the city selector") { rule.onAllNodesWithText("Ningbo").fetchSemanticsNodes().size > 1 }
        rule.onAllNodesWithText("Ningbo").let { it[it.fetchSemanticsNodes().size - 1] }.performClick() // in the selector, over the list
        // The Frisbee entry leaving the list shows the Ningbo filter has been applied.
        TestHost.waitFor("the Ningbo list") { !shows("Frisbee in the park") }
        assertTrue(shows("Table tennis night"))

        tap(text("offline_activity_list_activity_mine"))
        waitText("Morning run club")
        tap(text("offline_activity_list_activity_create"))
        assertEquals(OfflineActivityCreateActivity::class.java.name, TestHost.nextStarted(list))
    }

    @Test
    fun creatingNeedsEveryFieldAndAStartBeforeTheEnd() {
        val create = open(OfflineActivityCreateActivity::class.java)
        // The city list must have been loaded before the city wheel is used.
        TestHost.waitFor("the cities") { server.answered("/v1/tenant/v1.0/getLocList.json") > 0 }
        val submit = text("offline_activity_create_activity_confirm")
        // With every field empty, the submit is refused with hint_1.
        assertEquals(text("offline_activity_create_activity_hint_1"), toastAfter { tap(submit, scroll = true) })

        val fields = rule.onAllNodes(hasSetTextAction())
        fields[0].performTextInput("Badminton doubles")
        fields[1].performTextInput("Hall 2, east gate")
        tap(text("offline_activity_create_activity_desc_hint"))
        // The description is edited in its own activity. It is launched here with the intent the
        // create screen started, and its result code and intent are handed back to the create
        // screen, as the system would do.
        val descIntent = shadowOf(create).peekNextStartedActivityForResult().intent
        val desc = TestHost.launch(OfflineActivityCreateDescActivity::class.java, descIntent)
        TestHost.settle()
        rule.onAllNodes(hasSetTextAction()).let { it[it.fetchSemanticsNodes().size - 1] }.performTextInput("Bring your own racket.")
        tap(text("offline_activity_create_desc_activity_save"))
        shadowOf(create).receiveResult(descIntent, shadowOf(desc).resultCode, shadowOf(desc).resultIntent)
        TestHost.settle()
        // City and member count take each wheel's default on confirm. The end time keeps its
        // default while the start is turned to the second day, which makes the submit below fail
        // with hint_2.
        tap(text("offline_activity_create_activity_city_hint"))
        tap(text("wheel_link_select_dialog_confirm"))
        tap(text("offline_activity_create_activity_end_time_hint"))
        tap(text("wheel_select_dialog_confirm"))
        tap(text("offline_activity_create_activity_start_time_hint"))
        pickSecondDay(create)
        tap(text("offline_activity_create_activity_member_cnt_hint"))
        tap(text("wheel_select_dialog_confirm"))
        assertEquals(text("offline_activity_create_activity_hint_2"), toastAfter { tap(submit, scroll = true) })

        val before = activities.size()
        // The first node containing " 09:00" is clicked and its wheel confirmed at the default,
        // after which the submit succeeds.
        rule.onAllNodesWithText(" 09:00", substring = true)[0].performClick()
        tap(text("wheel_select_dialog_confirm"))
        assertEquals(text("offline_activity_create_activity_success"), toastAfter { tap(submit, scroll = true) })
        val created = activities.map { it.asJsonObject }.last()
        assertEquals(before + 1, activities.size())
        assertEquals("Badminton doubles", created.get("title").asString)
        assertEquals("Bring your own racket.", created.get("activityDescription").asString)
        assertEquals("c-3101", created.get("venue").asString)
        // The creator's id, 1001, is the only member.
        assertEquals(listOf("1001"), created.getAsJsonArray("members").map { it.asString })
        assertTrue(create.isFinishing)
        // Its detail shows the start's time.
        open(OfflineActivityDetailActivity::class.java, created.get("activityId").asString)
        // substring(11, 16) skips a ten-character date and one separator, leaving the five
        // characters of hours and minutes.
        waitText(created.get("gmtStart").asString.substring(11, 16))
    }

    /** Turns the open date wheel to its second day and confirms. */
    private fun pickSecondDay(create: OfflineActivityCreateActivity) {
        // The last WheelSelectDialog among the fragments is the one just opened.
        val dialog = create.supportFragmentManager.fragments.filterIsInstance<WheelSelectDialog>().last()
        // Walks the view tree depth-first and collects every WheelView in it.
        fun wheels(v: View): List<WheelView> = if (v is WheelView) listOf(v) else (v as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { wheels(g.getChildAt(it)) } } ?: emptyList()
        // The first wheel found is turned; item 1 is its second entry.
        wheels(dialog.requireDialog().window!!.decorView).first().currentItem = 1
        tap(text("wheel_select_dialog_confirm"))
    }

    @Test
    fun theDetailJoinsLeavesAndCopiesTheContact() {
        open(OfflineActivityDetailActivity::class.java, "off-1")
        waitText("Frisbee in the park")
        assertTrue(shows("Dan") && shows("Carol"))
        // The contact tap copies carol_frisbee to the clipboard and announces it with the
        // copy_wx_hint toast.
        assertEquals(text("offline_activity_detail_activity_copy_wx_hint"), toastAfter { tap(text("offline_activity_detail_activity_contact")) })
        assertEquals("carol_frisbee", (app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).primaryClip!!.getItemAt(0).text)

        // Signing in adds 1001 to the members and turns the button into exit_1. Leaving asks for
        // confirmation and then removes 1001 again.
        tap(text("offline_activity_detail_activity_sign_in"))
        waitText(text("offline_activity_detail_activity_exit_1"))
        assertTrue(members("off-1").contains("1001"))
        tap(text("offline_activity_detail_activity_exit_1"))
        tap(text("confirm_dialog_confirm"))
        waitText(text("offline_activity_detail_activity_sign_in"))
        assertFalse(members("off-1").contains("1001"))
    }

    @Test
    fun theCreatorLeavesThenDeletesTheirOwn() {
        // off-3 is deep-copied under an id built from nanoTime, so the delete removes only the
        // copy and each run gets an unused id.
        val own = activity("off-3")!!.deepCopy().apply { addProperty("activityId", "off-own-${System.nanoTime()}") }
        // Added straight to the server's list, so the detail screen can load it by its id.
        activities.add(own)
        val detail = open(OfflineActivityDetailActivity::class.java, own.get("activityId").asString)
        waitText(text("offline_activity_detail_activity_more"))
        tap(text("offline_activity_detail_activity_more"))
        tap(text("offline_activity_detail_activity_exit"))
        tap(text("confirm_dialog_confirm"))
        // Leaving as creator removes 1001 from the members; the sign-in button then shows again.
        TestHost.waitFor("the exit") { !members(own.get("activityId").asString).contains("1001") }
        waitText(text("offline_activity_detail_activity_sign_in"))
        tap(text("offline_activity_detail_activity_more"))
        // Cancelling deletes the activity and finishes the screen; afterwards the id is gone from
        // the server's list.
        tap(text("offline_activity_detail_activity_cancel"))
        TestHost.waitFor("the delete") { detail.isFinishing }
        assertEquals(null, activity(own.get("activityId").asString))
    }
}
