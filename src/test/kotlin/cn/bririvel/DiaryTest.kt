/*
 * Robolectric tests for writing and listing mood diary entries against the stub server, with
 * ScreenFlow, defined at the end, opening screens the way the app starts them. ScreenFlow builds
 * each activity through a Robolectric controller, follows a tap to the activity it started, and
 * destroys screens that have finished before it opens another. The tests count the server's
 * answers on the diary endpoints to check that a submit sent exactly one request, then read the
 * seed's journals for what was stored. The Mine tab test also switches tabs through
 * GlobalEventHelper and runs the page's refresh callback directly.
 */
package cn.bririvel

import android.app.Activity
import android.content.Intent
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.lifecycle.ViewModelProvider
import cn.bririvel.ui.activity.MainActivity
import cn.bririvel.util.GlobalEventHelper
import cn.bririvel.ui.activity.MoodDiaryActivity
import cn.bririvel.ui.activity.MoodDiaryRecordActivity
import cn.bririvel.ui.activity.MoodDiaryWriteActivity
import cn.bririvel.ui.viewmodel.MainMineViewModel
import cn.bririvel.ui.composable.RefreshMinePageCallback
import androidx.lifecycle.lifecycleScope
import com.google.gson.JsonObject
import com.jh352160.basic.util.BaseUserHelper
import com.jh352160.basic.util.LanguageConfig
import org.junit.After
import androidx.compose.ui.test.junit4.ComposeTestRule
import org.robolectric.Robolectric
import org.robolectric.android.controller.ActivityController
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** The mood diary, written and listed against the stub server. */
@RunWith(RobolectricTestRunner::class)
class DiaryTest {
    private val server = TestHost.server
    /**
     * Re-reads the seed on each access, so journals written during the test are included.
     */
    private val journals get() = server.seed.getAsJsonObject("diary").getAsJsonArray("journals").map { it.asJsonObject }

    init {
        // Loads the language strings so that text(key) matches what the screens render.
        TestHost.loadLanguage()
    }

    @get:Rule
    val rule = TestHost.composeRule()

    /**
     * Destroys every screen that ScreenFlow opened before TestHost closes the rest.
     */
    @After
    fun close() = flow.close()

    private fun text(key: String) = LanguageConfig.getStr(key)
    /**
     * Matches whole text only, unlike a substring search.
     */
    private fun shows(label: String) = rule.onAllNodesWithText(label).fetchSemanticsNodes().isNotEmpty()

    private fun login(user: Int) = BaseUserHelper.saveAccessToken(server.issueToken(server.users[user]))

    /**
     * Property initializers run in order of declaration, so this has to stay below rule or
     * ScreenFlow would get rule before it is set.
     */
    private val flow = ScreenFlow(rule)

    private fun follow(from: Activity, label: String) = flow.follow(from, label)

    /** Taps the round icon drawn above a tag's label (the label itself takes no taps). */
    private fun tapIconAbove(label: String) {
        // Takes the first clickable in tree order that lies fully above the label, with its
        // horizontal centre inside the label's span: for a label spanning x 100 to 200 with its
        // top at 300, an icon ending at 290 and centred at 150 matches; if none matches, index -1
        // fails the lookup.
        val at = rule.onNodeWithText(label).fetchSemanticsNode().boundsInRoot
        val icons = rule.onAllNodes(hasClickAction())
        icons[icons.fetchSemanticsNodes().indexOfFirst {
            it.boundsInRoot.bottom <= at.top && it.boundsInRoot.center.x in at.left..at.right
        }].performClick()
    }

    /** Picks the default mood, types [remark] and submits; the record screen opens. */
    private fun write(remark: String?, tag: String? = null): Activity {
        // The diary screen's next button opens the write screen.
        val write = follow(flow.launch(MoodDiaryActivity::class.java), text("mood_diary_activity_next"))
        rule.waitForIdle()
        // A null tag taps no icon, so no tag is chosen.
        tag?.let { tapIconAbove(text(it)) }
        // A null remark leaves the field empty.
        remark?.let { rule.onNode(hasSetTextAction()).performTextInput(it) }
        // The create endpoint's answer count before submitting, so the check after it proves this
        // submit sent exactly one request.
        val sent = server.answered("/v1/app/user-journal/create.json")
        val record = follow(write, text("mood_diary_write_activity_submit"))
        assertEquals(sent + 1, server.answered("/v1/app/user-journal/create.json"))
        return record
    }

    @Test
    fun aMoodIsWrittenAndListedWithTheEarlierOnes() {
        login(0)
        val write = follow(flow.launch(MoodDiaryActivity::class.java), text("mood_diary_activity_next"))
        assertEquals(MoodDiaryWriteActivity::class.java, write.javaClass)
        // More than 50 characters are refused with a hint.
        val toasts = ShadowToast.shownToastCount()
        // 51 characters is one more than the limit.
        rule.onNode(hasSetTextAction()).performTextInput("x".repeat(51))
        // Exactly one toast is shown, and it is the sixth hint.
        assertEquals(toasts + 1, ShadowToast.shownToastCount())
        assertEquals(text("publish_post_activity_hint_6"), ShadowToast.getTextOfLatestToast())
        // Closes the write screen so that the write call below starts from a new diary screen.
        flow.close()

        val record = write("Lunch with the team", "mood_diary_record_activity_social")
        assertEquals(MoodDiaryRecordActivity::class.java, record.javaClass)
        // The seeded earlier entry appearing shows that the record screen has loaded its list.
        TestHost.waitFor("the records") { rule.onAllNodesWithText("A walk by the river").fetchSemanticsNodes().isNotEmpty() }
        rule.onNodeWithText("Lunch with the team").assertExists()
        rule.onNodeWithText(text("mood_diary_record_activity_social")).assertExists()
        rule.onNodeWithText(text("mood_diary_record_activity_add_continune")).assertExists()
    }

    @Test
    fun aBlankRemarkSendsTheMoodsHintAndTheMineTabShowsTodaysMood() {
        login(2)
        val checks = server.answered("/app/version/check.json")
        val moods = server.answered("/v1/app/user-journal/list.json")
        val main = flow.launch(MainActivity::class.java)
        val model = ViewModelProvider(main)[MainMineViewModel::class.java]
        // Waits for the app's start-up update check, then lets the screen settle before changing
        // tabs.
        TestHost.waitFor("the update check") { server.answered("/app/version/check.json") > checks }
        TestHost.settle()
        // Tab index 3 is the Mine tab, as the next assertion checks.
        GlobalEventHelper.changeMainActivityTabEvent.forEach { it?.invoke(3) }
        TestHost.settle()
        assertEquals(MainActivity.NavType.MINE, main.navType.value)
        // Reading the nodes lets Compose draw its frames while the page loads.
        TestHost.waitFor("the mine page") { shows("Carol") && server.answered("/v1/app/user-journal/list.json") > moods }
        TestHost.settle()
        // Carol has written nothing today: the tab offers the diary.
        assertNull(model.todayMoodInfo.value)
        rule.onNodeWithText(text("main_mine_mood")).assertExists()

        write(remark = null)
        val mine = journals.last { it.get("accountId").asString == "1003" }
        // The stored emoji and journal text match the third entry of MOOD_LIST, the mood the write
        // screen starts with.
        val mood = cn.bririvel.util.Constant.MOOD_LIST[2]
        // A blank remark is stored as the mood's default hint.
        assertEquals(mood.defaultHint, mine.get("journal").asString)
        assertEquals(mood.level, mine.get("emoji").asString)
        // With no tag picked, the stored tag is the object {"empty": "true"}.
        assertEquals(JsonObject().apply { addProperty("empty", "true") }, mine.get("tag"))

        // Pulling the page down loads it again.
        RefreshMinePageCallback(main.lifecycleScope, model)()
        // The prompt disappears once the reload finds today's entry.
        TestHost.waitFor("today's mood") {
            rule.onAllNodesWithText(text("main_mine_mood")).fetchSemanticsNodes().isEmpty()
        }
        assertEquals(mood.level, model.todayMoodInfo.value?.emoji)
    }
}

/** Screens opened as the app opens them; a screen that finishes is destroyed, as Android would. */
internal class ScreenFlow(private val rule: ComposeTestRule) {
    /**
     * Every controller that launch built, kept so that close can destroy the ones still alive.
     */
    private val opened = ArrayList<ActivityController<out Activity>>()

    fun <T : Activity> launch(cls: Class<T>, intent: Intent? = null): T {
        // Destroys screens that called finish but were never torn down, since Robolectric doesn't
        // destroy them by itself.
        opened.filter { it.get().isFinishing && !it.get().isDestroyed }.forEach { it.pause().stop().destroy() }
        // setup() takes the activity through create, start and resume, so it is visible before the
        // first lookup.
        return Robolectric.buildActivity(cls, intent).setup().also { opened.add(it) }.get()
    }

    /** Taps [label] and launches the activity that the tap started. */
    fun follow(from: Activity, label: String): Activity {
        // Each follow waits the same pause before its tap.
        TestHost.pass(1_100)
        rule.onNodeWithText(label).performClick()
        // The started intent is recorded asynchronously, so this polls for it.
        TestHost.waitFor("a screen from $label") { TestHost.nextStarted(from) != null }
        val intent: Intent = shadowOf(from).nextStartedActivity
        @Suppress("UNCHECKED_CAST")
        return launch(Class.forName(intent.component!!.className) as Class<Activity>, intent)
    }

    fun close() {
        // Destroys the screens that are still alive, then clears the list so a later launch starts
        // empty.
        opened.forEach { if (!it.get().isDestroyed) it.pause().stop().destroy() }
        opened.clear()
        TestHost.closeActivities()
    }
}
