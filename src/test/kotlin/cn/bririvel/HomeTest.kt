/*
 * Drives the home tab, its rank panels, the rank list screen and the daily check-in dialog through
 * Robolectric and the Compose test APIs, against the stub server that TestHost provides. Each test
 * logs a seeded user in by saving a token the server issued, launches a screen, then waits on
 * visible text or on the server's per-path answer count before it asserts. Clicks that start
 * another screen do not open it: the test reads the started intent from MainActivity's shadow and,
 * when the next screen matters, launches that intent itself. The answered and waitShown helpers
 * keep the order, so each response lands and the UI settles before the next check.
 */
package cn.bririvel

import android.Manifest
import android.content.Intent
import androidx.compose.ui.test.hasAnySibling
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeDown
import androidx.test.core.app.ApplicationProvider
import cn.bririvel.ui.activity.BannerDetailActivity
import cn.bririvel.ui.activity.ChallengeDetailActivity
import cn.bririvel.ui.activity.ChallengeListActivity
import cn.bririvel.ui.activity.ChallengeRankActivity
import cn.bririvel.ui.activity.CheckInTaskRuleActivity
import cn.bririvel.ui.activity.CloudWalkDetailActivity
import cn.bririvel.ui.activity.CloudWalkListActivity
import cn.bririvel.ui.activity.MainActivity
import cn.bririvel.ui.activity.NoticeDetailActivity
import cn.bririvel.ui.activity.OfflineActivityDetailActivity
import cn.bririvel.ui.activity.OfflineActivityListActivity
import cn.bririvel.ui.activity.RankListActivity
import cn.bririvel.ui.activity.WebViewActivity
import cn.bririvel.ui.dialog.CheckInTaskDialog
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

/** The home tab, its ranks, the rank list and the daily check-in, against the stub server. */
@RunWith(RobolectricTestRunner::class)
class HomeTest {
    /**
     * Counts kept by this server are always compared with a value read just before an action,
     * never with a fixed number.
     */
    private val server = TestHost.server
    /**
     * A getter, so each read returns the application of the current Robolectric environment.
     */
    private val app get() = ApplicationProvider.getApplicationContext<MyApp>()

    init {
        // Runs at construction, before the rule and any launch, so text() lookups through
        // LanguageConfig already resolve.
        TestHost.loadLanguage()
    }

    @get:Rule
    val rule = TestHost.composeRule()

    @After
    fun close() = TestHost.closeActivities()

    /**
     * Assertions built from language keys follow the loaded language rather than fixed wording.
     */
    private fun text(key: String) = LanguageConfig.getStr(key)
    /**
     * Matches on a substring and returns false when nothing matches instead of failing, so it also
     * serves negative checks such as !shown("Early to bed").
     */
    private fun shown(text: String) = rule.onAllNodes(hasText(text, substring = true)).fetchSemanticsNodes().isNotEmpty()
    /**
     * Waits for each text in turn, each under its own label, so a timeout names the text that
     * never appeared.
     */
    private fun waitShown(vararg texts: String) = texts.forEach { t -> TestHost.waitFor(t) { shown(t) } }
    /**
     * onNodeWithText fails when no node or more than one node carries exactly this text.
     */
    private fun click(text: String) = rule.onNodeWithText(text).performClick()
    /**
     * Reads the path's answer count, runs the action, then waits until the count grows and lets
     * the UI settle; if the path was answered 2 times before, it waits for a third answer, which
     * also covers requests the action sends asynchronously.
     */
    private fun answered(path: String, action: () -> Unit) {
        val before = server.answered(path)
        action()
        TestHost.waitFor(path) { server.answered(path) > before }
        TestHost.settle()
    }

    /** Logs [user] in and opens the main shell on its home tab, as the login does. */
    private fun launchMain(user: Int): MainActivity {
        // The token is saved before the launch, so the shell starts as user [user] of the seeded
        // list.
        BaseUserHelper.saveAccessToken(server.issueToken(server.users[user]))
        // The step permission is granted before the launch, so the shell starts with it already
        // held.
        shadowOf(app).grantPermissions(Manifest.permission.ACTIVITY_RECOGNITION)
        TestHost.clearStarted(app)
        // lateinit because the activity is assigned inside the action lambda; launchMain returns
        // only once the version check has been answered and the UI has settled.
        lateinit var main: MainActivity
        answered("/app/version/check.json") { main = TestHost.launch(MainActivity::class.java) }
        return main
    }

    /**
     * Robolectric's nextStartedActivity removes the intent it returns and gives null when none is
     * left, so each click that starts a screen is followed by exactly one read, in the same order.
     */
    private fun started(main: MainActivity): Intent = shadowOf(main).nextStartedActivity

    @Test
    fun theHomeTabShowsItsSectionsAndOpensWhatTheyPointTo() {
        val main = launchMain(0)
        waitShown("Healthy people, healthy company", "Health week starts Monday", "Challenges")
        // Swiping down on the scrollable home must send a cultureWall request; answered times out
        // if the swipe sends none.
        answered("/v1/tenants/cultureWall.json") { rule.onNode(hasScrollToNodeAction()).performTouchInput { swipeDown() } }
        // A seeded banner's picture is a file on the upload server (a PNG placeholder).
        assertEquals("PNG", String(TestHost.fileBytes("/static/banner-walk.png"), 1, 3))
        // Banners are found by their image's content description.
        rule.onNodeWithContentDescription("Walk to work").performClick()
        assertEquals(BannerDetailActivity::class.java.name, started(main).component?.className)
        rule.onNodeWithContentDescription("Ask a doctor").performClick()
        assertEquals(WebViewActivity::class.java.name, started(main).component?.className)

        click("Health week starts Monday")
        val notice = started(main)
        // The notice row passes its media id as an extra, and launching the detail from that
        // intent must request the media's URL.
        assertEquals("media-notice-week", notice.getStringExtra("mediaId"))
        answered("/v1/sys/oss/url4mediaId.json") { TestHost.launch(NoticeDetailActivity::class.java, notice) }

        // Joined activities only.
        rule.onNode(hasScrollToNodeAction()).performScrollToNode(hasText("Walks"))
        // The unjoined activity's title must not appear anywhere on the home.
        assertTrue(!shown("Early to bed"))
        click("Lakeside Trail")
        assertEquals(CloudWalkDetailActivity::class.java.name, started(main).component?.className)

        // Each category's header opens that category's list.
        click("Walks")
        assertEquals(CloudWalkListActivity::class.java.name, started(main).component?.className)
        rule.onNode(hasScrollToNodeAction()).performScrollToNode(hasText("Meetups"))
        click("Meetups")
        assertEquals(OfflineActivityListActivity::class.java.name, started(main).component?.className)
        rule.onNode(hasScrollToNodeAction()).performScrollToNode(hasText("Challenges"))
        click("Challenges")
        assertEquals(ChallengeListActivity::class.java.name, started(main).component?.className)

        // A joined challenge opens its detail with the challenge's data (the top of its rank).
        rule.onNode(hasScrollToNodeAction()).performScrollToNode(hasText("Walk and water week"))
        click("Walk and water week")
        val challenge = started(main)
        // The remaining activities are closed before the detail is launched from the captured
        // intent, so the wait below looks at the detail.
        TestHost.closeActivities()
        answered("/v1/activity/challenge/c/c1.json") { TestHost.launch(ChallengeDetailActivity::class.java, challenge) }
        waitShown("Bob")
    }

    @Test
    fun theHomeRanksSwitchTabsAndOpenTheRankList() {
        // Index 0 is Alice, who the comment below says walks in a team.
        val main = launchMain(0)
        // Alice walks in a team, so the group rank shows first; its rows open the team challenge's ranks.
        waitShown("Lift skippers", "Stair climbers")
        click("Lift skippers")
        // Kept for later: the team rank screen is launched from this intent once the home has been
        // checked.
        val teamRanks = started(main)
        // Switching to daily steps brings Dan into the visible rank.
        click(text("main_home_rank_daily_step"))
        waitShown("Dan")
        click(text("main_home_rank_month_score"))
        waitShown("Bob")
        click("Bob")
        val rankList = started(main)
        // The row's intent carries the month rank type, read with the typed getSerializableExtra
        // overload.
        assertEquals(RankListActivity.RankType.MONTH, rankList.getSerializableExtra("type", RankListActivity.RankType::class.java))
        TestHost.closeActivities()
        // Launched from the intent the team row started, after the home's activities are closed.
        TestHost.launch(ChallengeRankActivity::class.java, teamRanks)
        waitShown("Up we go", "No lifts")
    }

    @Test
    fun withoutATeamTheHomeRankStartsOnDailySteps() {
        // Carol joins a meetup first: her joined activities list it.
        BaseUserHelper.saveAccessToken(server.issueToken(server.users[2]))
        // The meetup detail takes its activity id from the "activityId" extra.
        TestHost.launch(OfflineActivityDetailActivity::class.java, Intent(app, OfflineActivityDetailActivity::class.java).putExtra("activityId", "off-3"))
        waitShown(text("offline_activity_detail_activity_sign_in"))
        // Moves time on 1,100 ms before the tap, the same delay used before other guarded buttons.
        TestHost.pass(1_100)
        answered("/v1/activities/off-3/join.json") { click(text("offline_activity_detail_activity_sign_in")) }
        TestHost.closeActivities()
        // Opening the shell as Carol must request her joined activities.
        answered("/v1/activities/join.json") { launchMain(2) }
        waitShown("Dan")
        // Without a team, neither the group tab label nor a team row is shown.
        assertTrue(!shown(text("main_home_rank_group")) && !shown("Stair climbers"))
        // Carol's private challenge is left out of her joined activities.
        rule.onNode(hasScrollToNodeAction()).performScrollToNode(hasText("Lakeside Trail"))
        assertTrue(!shown("Carol's quiet walk"))
        // performScrollToNode fails when no node matches, so this line is the check that the
        // joined meetup is listed.
        rule.onNode(hasScrollToNodeAction()).performScrollToNode(hasText("Table tennis night"))
    }

    @Test
    fun theRankListShowsStepAndScoreRanksAndTogglesAnonymity() {
        BaseUserHelper.saveAccessToken(server.issueToken(server.users[1]))
        val intent = Intent(app, RankListActivity::class.java).putExtra("type", RankListActivity.RankType.DAY)
        // LocalDate.toString gives an ISO date, and removing its hyphens leaves today's date as
        // eight digits in the rank path.
        answered("/v1/step/${java.time.LocalDate.now().toString().replace("-", "")}/rank.json") {
            TestHost.launch(RankListActivity::class.java, intent)
        }
        waitShown("Dan", "Alice", "Bob")
        // The anonymous switch is the last clickable of the self row, above its label.
        val toggle = rule.onAllNodes(hasClickAction() and hasAnySibling(hasText(text("rank_list_activity_anonymous")))).onLast()
        // The first tap must send a create request before the names turn anonymous.
        answered("/v1/application/management/create.json") { toggle.performClick() }
        waitShown("Anonymous")
        // The second tap goes to a different path than the first, so it is awaited on its own
        // count.
        answered("/v1/application/management/anonymous-1002-stepRank.json") { toggle.performClick() }
        TestHost.waitFor("names again") { !shown("Anonymous") }
        // The month score tab must load the vitality rank.
        answered("/v1/score/vitality/rank.json") { click(text("rank_list_activity_month_score")) }
        waitShown("Eve", "Bob")
    }

    @Test
    fun theDailyCheckInChecksInOnceAndReceivesATaskReward() {
        val main = launchMain(0)
        // The check-in entry fetches the task list before the dialog shows.
        answered("/v1/task/center/task.json") { click(text("main_home_check_in")) }
        waitShown(text("check_in_task_dialog_rule"), "Publish your first post", "Set a step target")
        // A done task worth no energy has nothing to claim and is left out.
        assertTrue(!shown("Complete your profile"))
        // The rule link is the label with " >" appended, and clicking it only starts the rule
        // screen.
        click(text("check_in_task_dialog_rule") + " >")
        val rules = started(main)
        assertEquals(CheckInTaskRuleActivity::class.java.name, rules.component?.className)
        TestHost.launch(CheckInTaskRuleActivity::class.java, rules)
        // The rule screen must show the text seeded under home.signin.rule.
        waitShown(server.seed.getAsJsonObject("home").getAsJsonObject("signin").get("rule").asString)

        answered("/v1/task/center/signin.json") { rule.onNodeWithText(text("check_in_task_dialog_check_in")).performClick() }
        // The success text is the language's days format filled with "3", shown together with the
        // checked-in label.
        waitShown(String.format(text("check_in_success_dialog_days"), "3"), text("check_in_task_dialog_is_check_in"))
        // Checked in: the grey button sends nothing more.
        val requests = server.requestCount
        click(text("check_in_task_dialog_is_check_in"))
        TestHost.settle()
        assertEquals(requests, server.requestCount)

        // Claiming the reward must hit the energy endpoint, after which the claimed task leaves
        // the list.
        answered("/v1/task/center/energy.json") { click(text("task_item_view_get")) }
        TestHost.waitFor("the reward taken") { !shown("Publish your first post") }
    }

    @Test
    fun theCheckInDialogStaysClosedWhenItsTaskInfoFails() {
        val main = launchMain(0)
        waitShown(text("main_home_check_in"))
        // The server is made unreachable only around the tap, and finally restores it even when
        // the click fails.
        server.reachable = false
        try {
            click(text("main_home_check_in"))
            TestHost.settle()
        } finally {
            server.reachable = true
        }
        // After the failed task request, no CheckInTaskDialog is among the shell's fragments.
        assertTrue(main.supportFragmentManager.fragments.none { it is CheckInTaskDialog })
    }
}
