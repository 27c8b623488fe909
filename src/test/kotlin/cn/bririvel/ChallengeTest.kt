/*
 * Robolectric tests of the challenge screens, run against the stub server held by TestHost. Each
 * test saves a token for one seeded user, launches a screen with string extras, and acts on
 * Compose nodes found by their shown text. It then checks a toast, the next activity the screen
 * asked to start, or the server's record read back over HTTP. Screens load and send
 * asynchronously, so the helpers wait for text to appear, for the toast count to grow, or for the
 * server's answer count on a path to grow.
 */
package cn.bririvel

import android.app.Activity
import android.content.Intent
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performScrollToIndex
import androidx.compose.ui.test.performScrollToNode
import kotlinx.coroutines.launch
import androidx.test.core.app.ApplicationProvider
import android.webkit.WebView
import cn.bririvel.ui.activity.ChallengeAddActivity
import cn.bririvel.ui.activity.ChallengeDetailActivity
import cn.bririvel.ui.activity.ChallengeGroupDetailActivity
import cn.bririvel.ui.activity.ChallengeListActivity
import cn.bririvel.ui.activity.ChallengePunchInActivity
import cn.bririvel.ui.activity.ChallengeRankActivity
import cn.bririvel.ui.activity.ChallengeSignInGroupActivity
import cn.bririvel.ui.activity.ChallengeSignInPersonalActivity
import cn.bririvel.ui.activity.ChallengeTaskMediaActivity
import cn.bririvel.ui.activity.CreateGroupActivity
import cn.bririvel.ui.dialog.AddChallengeTypeDialog
import cn.bririvel.ui.dialog.ChallengeScoreDialog
import cn.bririvel.ui.dialog.TaskPunchInDialog
import cn.bririvel.util.UIHelper
import com.google.gson.JsonObject
import com.jh352160.basic.util.BaseUserHelper
import com.jh352160.basic.util.LanguageConfig
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** Challenges, their tasks, sign-in, teams and ranks, against the stub server. */
@RunWith(RobolectricTestRunner::class)
class ChallengeTest {
    private val server = TestHost.server

    /**
     * Loading the language before any test makes text() return the translations that node lookups
     * and expected toasts are compared with.
     */
    init {
        TestHost.loadLanguage()
    }

    @get:Rule
    val rule = TestHost.composeRule()

    @After
    fun close() = TestHost.closeActivities()

    private fun text(key: String) = LanguageConfig.getStr(key)

    /**
     * The token is saved before the launch so the screen's requests run as users[user]; user 0 is
     * the default.
     */
    private fun <T : Activity> open(cls: Class<T>, user: Int = 0, vararg extras: Pair<String, String>): T {
        BaseUserHelper.saveAccessToken(server.issueToken(server.users[user]))
        val intent = Intent(ApplicationProvider.getApplicationContext(), cls)
        extras.forEach { intent.putExtra(it.first, it.second) }
        return TestHost.launch(cls, intent)
    }

    /**
     * waitText polls until a node with exactly this text exists; shows checks once and returns at
     * once.
     */
    private fun waitText(t: String) = TestHost.waitFor(t) { rule.onAllNodesWithText(t).fetchSemanticsNodes().isNotEmpty() }
    private fun shows(t: String) = rule.onAllNodesWithText(t).fetchSemanticsNodes().isNotEmpty()
    /**
     * index chooses among nodes with the same text; settle lets the click's recomposition and
     * posted work run before the next step.
     */
    private fun tap(t: String, index: Int = 0) {
        rule.onAllNodesWithText(t)[index].performClick()
        TestHost.settle()
    }
    /**
     * The count is taken before the action, so a toast shown earlier cannot satisfy the wait; the
     * latest toast's text is returned.
     */
    private fun toastAfter(action: () -> Unit): String? {
        val shown = ShadowToast.shownToastCount()
        action()
        TestHost.waitFor("a toast") { ShadowToast.shownToastCount() > shown }
        return ShadowToast.getTextOfLatestToast()
    }
    /**
     * Scrolls the first scrollable node until a node with this text is in view.
     */
    private fun scrollTo(t: String) {
        rule.onAllNodes(hasScrollToNodeAction())[0].performScrollToNode(hasText(t))
        TestHost.settle()
    }
    /**
     * Unlike toastAfter, this does not wait: a toast that comes only after the action has returned
     * yields null, and tests read null as nothing having been said.
     */
    private fun toastAfterOrNull(action: () -> Unit): String? {
        val shown = ShadowToast.shownToastCount()
        action()
        return if (ShadowToast.shownToastCount() > shown) ShadowToast.getTextOfLatestToast() else null
    }
    /**
     * Waits until the server has answered path once more than before the action, then settles so
     * the screen shows the answer.
     */
    private fun answeredAfter(path: String, action: () -> Unit) {
        val before = server.answered(path)
        action()
        TestHost.waitFor(path) { server.answered(path) > before }
        TestHost.settle()
    }
    /**
     * Talks to the server directly, outside the app, as users[user]. The base address comes from
     * the api.host system property, a body is written only when one is given, and the reply is
     * parsed as a JSON object.
     */
    private fun call(method: String, path: String, body: String? = null, user: Int = 0): JsonObject {
        val c = java.net.URL(System.getProperty("api.host") + path).openConnection() as java.net.HttpURLConnection
        c.requestMethod = method
        c.setRequestProperty("authorization", server.issueToken(server.users[user]))
        if (body != null) { c.doOutput = true; c.outputStream.use { it.write(body.toByteArray()) } }
        return com.google.gson.JsonParser.parseString(c.inputStream.reader().readText()).asJsonObject
    }
    /**
     * Reads a challenge's current record from the server, so tests check effects there and not
     * only on screen.
     */
    private fun detail(id: String) = call("GET", "/v1/activity/challenge/c/$id.json")

    @Test
    fun theListShowsAllAndMineAndOpensTheTypeDialog() {
        val list = open(ChallengeListActivity::class.java)
        waitText("Walk and water week")
        assertTrue(shows("Early to bed"))
        assertTrue(!shows("Carol's quiet walk"))  // another's private challenge
        // A page holds six: the list's end (its load-more footer, after the pull indicator, the
        // header gap and the six) brings the second page.
        val all = rule.onAllNodes(hasScrollToIndexAction() and SemanticsMatcher.keyIsDefined(SemanticsProperties.VerticalScrollAxisRange)).onFirst()
        // Items 0 and 1 are the indicator and the gap, and 2 to 7 are the six rows, so index 8 is
        // the footer that asks for more.
        answeredAfter("/v1/activity/challenge/list4c_more.json") { all.performScrollToIndex(8) }
        // Scrolling to a row of the second page shows that the page was appended to the list.
        all.performScrollToNode(hasText("Carol's water week"))
        tap(text("challenge_list_activity_mine"))
        // The tab has switched once a row of the whole list is gone and one of the user's own rows
        // shows.
        TestHost.waitFor("mine") { !shows("Early to bed") && shows("Office steps league") }
        // The create tap leads to a request on this path, and its answer is awaited before looking
        // for the dialog.
        answeredAfter("/v1/activity/challenge/c/more3.json") { tap(text("challenge_list_activity_create_challenge")) }
        assertTrue(list.supportFragmentManager.fragments.any { it is AddChallengeTypeDialog })
        tap("Walk and water week")
        // Robolectric records the start without opening the screen, so the recorded intent's class
        // name is what gets compared.
        assertEquals(ChallengeDetailActivity::class.java.name, TestHost.nextStarted(list))
    }

    @Test
    fun creatingAChallengeOpensItsDetailAndTheCapStopsMore() {
        BaseUserHelper.saveAccessToken(server.issueToken(server.users[0]))
        val intent = Intent(ApplicationProvider.getApplicationContext(), ChallengeAddActivity::class.java)
            .putExtra("challengeType", ChallengeAddActivity.ChallengeType.WALK)
        val screen = TestHost.launch(ChallengeAddActivity::class.java, intent)
        waitText(text("challenge_add_activity_confirm"))
        val path = "/v1/activity/challenge/c/create.json"
        val before = server.answered(path)
        tap(text("challenge_add_activity_confirm"))  // no title yet: the button stays grey
        // An unchanged answer count shows that the grey button sent nothing.
        assertEquals(before, server.answered(path))
        rule.onAllNodes(hasSetTextAction())[0].performTextInput("Lunch walks")
        // The test clock moves on 1.1 s before the confirm tap that must send, as it does before
        // the other sending confirm taps in these tests.
        TestHost.pass(1_100)
        answeredAfter(path) { tap(text("challenge_add_activity_confirm")) }
        TestHost.waitFor("detail") { TestHost.nextStarted(screen) != null }
        // The new challenge's id is taken from the intent that opened its detail.
        val id = shadowOf(screen).nextStartedActivity.getStringExtra("activityId")!!
        val data = detail(id).getAsJsonObject("data")
        assertEquals("Lunch walks", data.get("title").asString)
        assertEquals("signup", data.get("dateStatus").asString)

        // Carol has made as many as one may: the create button only hints.
        TestHost.closeActivities()
        open(ChallengeListActivity::class.java, user = 2)
        waitText("Early to bed")
        tap(text("challenge_list_activity_mine"))
        // At the cap, the same tap that opened the type dialog above yields the max hint as a
        // toast.
        assertEquals(text("challenge_list_activity_max_hint"), toastAfter { tap(text("challenge_list_activity_create_challenge")) })
    }

    @Test
    fun theDetailShowsTasksClaimsRewardsAndPunchesInWater() {
        val screen = open(ChallengeDetailActivity::class.java, extras = arrayOf("activityId" to "c1"))
        waitText("Bob")  // the top of the rank
        // The energy total is read before the claim, so the reward can be checked as a difference.
        val energy = detail("c1").getAsJsonObject("data").get("totalEnergy").asInt
        // The first day's target is reached: its extra reward is claimed.
        scrollTo(text("challenge_detail_view_get"))
        rule.onAllNodesWithText(text("challenge_detail_view_get"))[0].performClick()
        // The claim adds 10 to the total, so 120 before must read 130 after; the server is polled
        // until it does.
        TestHost.waitFor("the reward") { detail("c1").getAsJsonObject("data").get("totalEnergy").asInt == energy + 10 }
        TestHost.settle()
        // Today's tasks show first; a day not yet unlocked only hints.
        scrollTo("Walk 7000 steps")
        assertTrue(shows("Drink 2000 ml"))
        // The numbered nodes select a day; on day 4 the task's wait-unlock button answers with a
        // hint toast.
        rule.onNodeWithText("4").performClick()
        TestHost.settle()
        assertEquals(text("task_item_view_challenge_task_btn_hint_2"),
            toastAfter { rule.onAllNodesWithText(text("task_item_view_wait_unlock"))[0].performClick() })
        rule.onNodeWithText("3").performClick()
        TestHost.settle()
        scrollTo("Drink 2000 ml")
        rule.onNodeWithText("Drink 2000 ml").performClick()
        // The tap only records the start of the punch-in screen; the test launches it from that
        // intent below.
        val intent = shadowOf(screen).nextStartedActivity
        assertEquals(ChallengePunchInActivity::class.java.name, intent.component?.className)
        val info = "/v1/account/task/c1/c1-2/c1-2-1/getInfo.json"
        lateinit var punchIn: ChallengePunchInActivity
        // Launching sends a request for the task's info, and its answer is awaited before any
        // tapping.
        answeredAfter(info) { punchIn = TestHost.launch(ChallengePunchInActivity::class.java, intent) }
        // Each tap adds a cup of 500 ml; the fourth reaches the 2000 ml target and is sent.
        answeredAfter("/v1/account/task/c1-2-1/complete.json") {
            repeat(4) { tap(text("challenge_punch_in_check_in_commit")) }
        }
        // After the send, the punch-in dialog is added to the screen's fragments.
        TestHost.waitFor("the punch-in dialog") { punchIn.supportFragmentManager.fragments.any { it is TaskPunchInDialog } }
        TestHost.settle()
        assertTrue(shows(text("challenge_punch_in_is_check")))
        val day = detail("c1").getAsJsonObject("data").getAsJsonObject("tasks").getAsJsonArray("2")
        // The server's own task list for that day now marks the task at index 1 as complete.
        assertTrue(day[1].asJsonObject.get("isComplete").asBoolean)
    }

    @Test
    fun aWaterPunchInTheServerMissesLeavesTheTaskOpen() {
        val screen = open(ChallengeDetailActivity::class.java, extras = arrayOf("activityId" to "c1"))
        waitText("Bob")
        // The punch-in screen is started through UIHelper with the task's type, target and ids,
        // instead of by tapping the task.
        UIHelper.gotoChallengePunchInActivity(screen, "drinkingWater", "2000", "c1", "c1-2", "c1-2-1", false, isPunchIn = true, joined = true)
        answeredAfter("/v1/account/task/c1/c1-2/c1-2-1/getInfo.json") { TestHost.launch(ChallengePunchInActivity::class.java, shadowOf(screen).nextStartedActivity) }
        // With the server unreachable, the fourth tap's send fails. The finally block makes the
        // server reachable again for the tests that follow, since it is shared through TestHost.
        server.reachable = false
        try {
            repeat(4) { tap(text("challenge_punch_in_check_in_commit")) }
            // A second of test time passes, so work from the taps has run before the check.
            TestHost.pass(1_000)
            TestHost.settle()
        } finally {
            server.reachable = true
        }
        // The commit button still shows and no done text appears, so the task stays open on
        // screen.
        assertTrue(shows(text("challenge_punch_in_check_in_commit")) && !shows(text("challenge_punch_in_is_check_update")))
    }

    @Test
    fun anHtmlTaskShowsItsPageAndChecksIn() {
        val screen = open(ChallengeDetailActivity::class.java, extras = arrayOf("activityId" to "c6"))
        waitText("Office steps league")
        scrollTo("Read: shoes that fit")
        rule.onNodeWithText("Read: shoes that fit").performClick()
        // The media screen is launched from the intent that the task tap recorded.
        val media = TestHost.launch(ChallengeTaskMediaActivity::class.java, shadowOf(screen).nextStartedActivity)
        waitText(text("challenge_task_media_activity_check_in"))
        // The task's HTML is given to the WebView as data through loadDataWithBaseURL, and its
        // body text is found there.
        assertTrue(shadowOf(TestHost.viewOf(media, WebView::class.java)).lastLoadDataWithBaseURL.data.contains("<p>Three minutes</p>"))
        answeredAfter("/v1/account/task/c6-1-4/complete.json") { tap(text("challenge_task_media_activity_check_in")) }
        assertTrue(shows(text("challenge_task_media_activity_is_check")))
    }

    @Test
    fun personalSignInJoinsAndExits() {
        open(ChallengeSignInPersonalActivity::class.java, extras = arrayOf("activityId" to "c2"))
        waitText("Quinn")
        // Confirming leads to a rank request; once it is answered, the user's own name must
        // appear.
        answeredAfter("/v1/activities/c2/rank.json") { tap(text("challenge_sign_in_person_activity_confirm")) }
        waitText("Alice")
        tap(text("challenge_sign_in_person_activity_exit"))
        // The exit needs a second tap in the confirm dialog before the exit request goes out.
        answeredAfter("/v1/activities/c2/exit.json") { tap(text("confirm_dialog_confirm")) }
        TestHost.waitFor("Alice gone") { !shows("Alice") }
    }

    @Test
    fun teamSignInJoinsExitsAndRefusesAFullTeam() {
        val list = open(ChallengeSignInGroupActivity::class.java, extras = arrayOf("activityId" to "c3"))
        waitText("Camels")
        // Camels have as many as a team may: full, not join. A row opens its team.
        assertTrue(shows(text("challenge_sign_in_group_activty_fill")))
        tap("Camels")
        shadowOf(list).nextStartedActivity.let {
            assertEquals(ChallengeGroupDetailActivity::class.java.name, it.component?.className)
            assertEquals("tB", it.getStringExtra("teamId"))
        }
        // A full team refuses (asked directly: an error toast would fix the shared error texts' language).
        assertEquals("400", call("POST", "/v1/teams/tB/members.json", "{}").get("errCode").asString)
        assertEquals(text("challenge_sign_in_group_activty_success"), toastAfter { tap(text("challenge_sign_in_group_activty_join"), 0) })
        waitText(text("challenge_sign_in_group_activty_hint_exit"))
        // Once the user is in a team, a second join tap gives a hint toast.
        assertEquals(text("challenge_sign_in_group_activity_hint"), toastAfter { tap(text("challenge_sign_in_group_activty_join")) })
        tap(text("challenge_sign_in_group_activty_hint_exit"))
        // Confirming the exit shows the text under challenge_sign_in_group_activty_fail.
        assertEquals(text("challenge_sign_in_group_activty_fail"), toastAfter { tap(text("confirm_dialog_confirm")) })
    }

    @Test
    fun aTeamIsCreatedShownAndLeft() {
        // Carol is in no team of the running team challenge: she makes one, sees it, and leaves.
        val create = open(CreateGroupActivity::class.java, user = 2, extras = arrayOf("activityId" to "c6"))
        waitText(text("create_group_activity_title"))
        rule.onAllNodes(hasSetTextAction())[0].performTextInput("Night owls")
        assertEquals(null, toastAfterOrNull { tap(text("create_group_activity_confirm")) })  // no slogan or picture yet
        rule.onAllNodes(hasSetTextAction())[1].performTextInput("Late but steady")
        // A preset picture: a cell in the custom cell's row, left of it.
        val custom = rule.onNodeWithText(text("create_group_activity_custom")).fetchSemanticsNode().boundsInRoot
        val cells = rule.onAllNodes(hasClickAction())
        // The clickable nodes are fetched in the same order the collection indexes them, so the
        // index found by bounds clicks the preset cell.
        cells[cells.fetchSemanticsNodes().indexOfFirst { it.boundsInRoot.top == custom.top && it.boundsInRoot.left < custom.left }].performClick()
        // As before the other sending confirm taps, 1.1 s of test time passes first.
        TestHost.pass(1_100)
        assertEquals(text("create_group_activity_success"), toastAfter { tap(text("create_group_activity_confirm")) })
        // After the success toast, the create screen is finishing.
        assertTrue(create.isFinishing)
        TestHost.closeActivities()
        val list = open(ChallengeSignInGroupActivity::class.java, user = 2, extras = arrayOf("activityId" to "c6"))
        waitText("Night owls")
        // One team at a time: creating another only hints.
        assertEquals(text("challenge_sign_in_group_activity_hint_1"), toastAfter { tap(text("challenge_sign_in_group_activty_create")) })
        assertEquals(null, shadowOf(list).nextStartedActivity)
        tap(text("challenge_sign_in_group_activty_hint_exit"))
        assertEquals(text("challenge_sign_in_group_activty_fail"), toastAfter { tap(text("confirm_dialog_confirm")) })
        TestHost.waitFor("team gone") { !shows("Night owls") }
    }

    @Test
    fun anEndedChallengeShowsItsRanksAndAsksForAScore() {
        val rank = open(ChallengeRankActivity::class.java, extras = arrayOf("activityId" to "c5"))
        waitText("Peter")
        // Opening an ended challenge's ranks adds exactly one score dialog; single() fails on none
        // or on more than one.
        val dialog = rank.supportFragmentManager.fragments.filterIsInstance<ChallengeScoreDialog>().single()
        assertTrue(dialog.isAdded)
        // The dialog's own scope resumes off the main thread under the test clock; submit as its button does, on the main scope.
        assertEquals(text("challenge_score_dialog_success"), toastAfter { rank.mainScope.launch { dialog.score() }; TestHost.settle() })
        // The server now marks the challenge as scored and holds the score as the string 3.0.
        assertTrue(detail("c5").getAsJsonObject("data").get("isScoring").asBoolean)
        assertEquals("3.0", detail("c5").getAsJsonObject("data").get("scoring").asString)
    }

    @Test
    fun theInitiatorsEditOpensTheAddScreenWithTheChallenge() {
        val screen = open(ChallengeDetailActivity::class.java, user = 2, extras = arrayOf("activityId" to "c8"))
        waitText(text("challenge_detail_view_more_1"))
        tap(text("challenge_detail_view_more_1"))
        tap(text("challenge_detail_view_edit"))
        val add = shadowOf(screen).nextStartedActivity
        assertEquals(ChallengeAddActivity::class.java.name, add.component?.className)
        // The add screen receives c8's type, DRINK, and its id, so it opens on that challenge.
        assertEquals(ChallengeAddActivity.ChallengeType.DRINK, add.getSerializableExtra("challengeType"))
        assertEquals("c8", add.getStringExtra("activityId"))
    }

    @Test
    fun aNotYetOpenChallengeRemindsMe() {
        open(ChallengeDetailActivity::class.java, extras = arrayOf("activityId" to "c4"))
        waitText(text("challenge_detail_view_remind"))
        // The remind tap sends a push subscription request; after its answer, the text switches to
        // the reminded state.
        answeredAfter("/v1/push/subscribe.json") { tap(text("challenge_detail_view_remind")) }
        waitText(text("challenge_detail_view_is_remind"))
    }
}
