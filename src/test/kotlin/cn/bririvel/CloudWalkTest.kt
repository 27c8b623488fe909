/*
 * Robolectric tests of the cloud walk screens against TestHost's stub server. open saves a token
 * for the seeded account with the given name, launches a screen with the walk id and any extra
 * settings, and settles. Screens that a tap starts are only recorded, so tests launch them from
 * the recorded intent. Effects such as joins, unlocks and rewards are checked in server.seed, the
 * stub's live data, through member. The map's buttons carry no text, so mapButton finds them by
 * position and size.
 */
package cn.bririvel

import android.app.Activity
import android.content.Intent
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.unit.dp
import androidx.fragment.app.DialogFragment
import androidx.test.core.app.ApplicationProvider
import cn.bririvel.ui.activity.ChallengeSignInPersonalActivity
import cn.bririvel.ui.activity.CloudWalkDetailActivity
import cn.bririvel.ui.activity.CloudWalkGroupActivity
import cn.bririvel.ui.activity.CloudWalkListActivity
import cn.bririvel.ui.activity.CloudWalkMapActivity
import cn.bririvel.ui.activity.CloudWalkRankActivity
import cn.bririvel.ui.activity.CloudWalkSiteActivity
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

/** Cloud walks, from the list through the detail, the map, its sites, tasks and ranks. */
@RunWith(RobolectricTestRunner::class)
class CloudWalkTest {
    private val server = TestHost.server

    @get:Rule
    val rule = TestHost.composeRule()

    init {
        TestHost.loadLanguage()
    }

    @After
    fun close() = TestHost.closeActivities()

    private fun text(key: String) = LanguageConfig.getStr(key)
    /**
     * Some texts come from Android string resources instead of LanguageConfig, so both lookups are
     * needed.
     */
    private fun string(id: Int) = ApplicationProvider.getApplicationContext<android.content.Context>().getString(id)

    /**
     * first throws if no seeded account has this name; the extras block runs after activityId is
     * put, so it can add or replace extras.
     */
    private fun <T : Activity> open(cls: Class<T>, walkId: String, as_: String = "alice", extras: Intent.() -> Unit = {}): T {
        BaseUserHelper.saveAccessToken(server.issueToken(server.users.first { it.get("account").asString == as_ }))
        val intent = Intent(ApplicationProvider.getApplicationContext(), cls).putExtra("activityId", walkId).apply(extras)
        return TestHost.launch(cls, intent).also { TestHost.settle() }
    }

    /**
     * substring = true lets a node match when it only contains the text, as with the site's step
     * rule.
     */
    private fun shows(text: String) = rule.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty()
    private fun waitText(text: String) = TestHost.waitFor(text) { shows(text) }
    /**
     * Unlike open, tap does not settle; callers wait for the result themselves.
     */
    private fun tap(text: String) = rule.onAllNodesWithText(text)[0].performClick()

    /**
     * Counting before the action keeps an earlier toast from satisfying the wait.
     */
    private fun toastAfter(action: () -> Unit): String? {
        val shown = ShadowToast.shownToastCount()
        action()
        TestHost.waitFor("a toast") { ShadowToast.shownToastCount() > shown }
        return ShadowToast.getTextOfLatestToast()
    }

    /**
     * Returns the live seed object, so a later read sees the server's changes; null means the
     * account has not joined, while a missing walk throws.
     */
    private fun member(walkId: String, accountId: String): JsonObject? =
        server.seed.getAsJsonObject("walk").getAsJsonArray("walks").map { it.asJsonObject }
            .first { it.get("activityId").asString == walkId }.getAsJsonArray("members").map { it.asJsonObject }
            .firstOrNull { it.get("accountId").asString == accountId }

    /** The map's bottom buttons have no text: the centred one is GO, the 72dp ones are tasks (start) and more (end). */
    private fun mapButton(which: String) {
        // The clickable nodes come in the order onAllNodes indexes them, so a chosen node's
        // position here is its index at the click.
        val root = rule.onAllNodes(hasClickAction()).fetchSemanticsNodes()
        val width = rule.onRoot().fetchSemanticsNode().boundsInRoot.width
        val icon = with(rule.density) { 72.dp.toPx() }
        // The bottom band keeps the nodes whose top lies within 200 dp above the lowest clickable
        // bottom.
        val bottom = root.filter { it.boundsInRoot.top > root.maxOf { n -> n.boundsInRoot.bottom } - with(rule.density) { 200.dp.toPx() } }
        // GO sits within 2 px of the screen's centre and is narrower than half the screen, which
        // leaves out centred full-width nodes. Tasks is the leftmost node about 72 dp wide, and
        // any other name throws.
        val node = when (which) {
            "go" -> bottom.first { kotlin.math.abs(it.boundsInRoot.center.x - width / 2) < 2 && it.boundsInRoot.width < width / 2 }
            "tasks" -> bottom.filter { kotlin.math.abs(it.boundsInRoot.width - icon) < 2 }.minBy { it.boundsInRoot.left }
            else -> error(which)
        }
        rule.onAllNodes(hasClickAction())[root.indexOf(node)].performClick()
    }

    /** Opens the map once its detail, sites and top ranks have come (the screen shows them together). */
    private fun openMap(walkId: String, as_: String = "alice") = open(CloudWalkMapActivity::class.java, walkId, as_).also {
        // More than three clickable nodes mark that the map's content has arrived.
        TestHost.waitFor("the map") { rule.onAllNodes(hasClickAction()).fetchSemanticsNodes().size > 3 }
    }

    @Test
    fun theListOpensEachWalkByItsDateStatus() {
        // The list needs no walk id, so an empty one is passed.
        val list = open(CloudWalkListActivity::class.java, "")
        waitText("Spring Blossom Walk")
        assertTrue(shows("Autumn Leaves Walk") && shows("Lakeside Trail"))
        assertTrue(shows(text("cloud_walk_list_activity_to_sign_up")))
        // The screen a row opens depends on its walk's date status: this row starts the detail,
        // and the lake walk starts the map.
        tap("Autumn Leaves Walk")
        shadowOf(list).nextStartedActivity.let {
            assertEquals(CloudWalkDetailActivity::class.java.name, it.component?.className)
            assertEquals("walk-autumn", it.getStringExtra("activityId"))
        }
        tap("Lakeside Trail")
        assertEquals(CloudWalkMapActivity::class.java.name, shadowOf(list).nextStartedActivity.component?.className)
    }

    @Test
    fun theDetailRemindsAndJoinsThroughTheSignInScreen() {
        open(CloudWalkDetailActivity::class.java, "walk-autumn", as_ = "bob")
        waitText(text("cloud_walk_detail_activity_remind"))
        tap(text("cloud_walk_detail_activity_remind"))
        waitText(text("cloud_walk_detail_activity_is_remind"))
        // The seed's subscribers for that walk now hold account 1002, the id that bob's membership
        // is looked up by below.
        assertTrue(server.seed.getAsJsonObject("walk").getAsJsonArray("walks")[3].asJsonObject.getAsJsonArray("subscribers").any { it.asString == "1002" })

        val detail = open(CloudWalkDetailActivity::class.java, "walk-spring", as_ = "bob")
        waitText(text("cloud_walk_detail_activity_sign_in_now"))
        tap(text("cloud_walk_detail_activity_sign_in_now"))
        val signIn = shadowOf(detail).nextStartedActivity
        assertEquals(ChallengeSignInPersonalActivity::class.java.name, signIn.component?.className)
        TestHost.launch(ChallengeSignInPersonalActivity::class.java, signIn)
        waitText(text("challenge_sign_in_person_activity_confirm"))
        // 1.1 s of test time passes before the confirm tap.
        TestHost.pass(1_100)
        tap(text("challenge_sign_in_person_activity_confirm"))
        waitText(text("challenge_sign_in_person_activity_exit"))
        assertTrue(member("walk-spring", "1002") != null)
        open(CloudWalkDetailActivity::class.java, "walk-spring", as_ = "bob")
        // Once the user has joined, the detail offers to watch the sign-in.
        waitText(text("cloud_walk_detail_activity_watch_sign_in"))
    }

    @Test
    fun theMapUnlocksTheNextSiteOnlyWithEnoughSteps() {
        // deepCopy keeps the values from before the unlock, since member returns the live seed
        // object that the unlock will change.
        val before = member("walk-lake", "1001")!!.deepCopy()
        val map = openMap("walk-lake")
        assertTrue(shows("Stone Bridge") && shows("Pine Hill") && shows("Lake Tower"))
        waitText("Carol") // the top rank
        mapButton("go")
        TestHost.waitFor("the unlock") { member("walk-lake", "1001")!!.get("unlocked").asInt == before.get("unlocked").asInt + 1 }
        // The unlock takes 2000 from the available steps, so 5000 before leaves 3000.
        assertEquals(before.get("available").asInt - 2000, member("walk-lake", "1001")!!.get("available").asInt)
        // Two answers mean the positions were fetched once on opening and again after the unlock.
        TestHost.waitFor("the reload") { server.answered("/v1/activity/walk/walk-lake/position/list.json") >= 2 }
        TestHost.settle()
        // Dialogs left by the unlock are dismissed so that the second GO tap reaches the map.
        map.supportFragmentManager.fragments.filterIsInstance<DialogFragment>().forEach { it.dismiss() }
        TestHost.settle()
        // The steps now left are not enough for the next site.
        assertEquals(text("cloud_walk_map_activity_hint_cant_unlock"), toastAfter { mapButton("go") })
    }

    @Test
    fun aDisabledGoExplainsWhy() {
        listOf(
            Triple("walk-autumn", "alice", "cloud_walk_map_activity_hint_no_start"),
            Triple("walk-spring", "carol", "cloud_walk_map_activity_hint_no_start"),
            Triple("walk-lake", "bob", "cloud_walk_map_activity_hint_no_join"),
            Triple("walk-lake", "carol", "cloud_walk_map_activity_hint_unlock_all"),
            Triple("walk-winter", "alice", "cloud_walk_map_activity_hint_is_end"),
        ).forEach { (walk, user, hint) ->
            openMap(walk, user)
            // The message names the walk and user that failed, and each case closes its screens
            // before the next one.
            assertEquals("$walk as $user", text(hint), toastAfter { mapButton("go") })
            TestHost.closeActivities()
        }
    }

    @Test
    fun tasksGiveTheirRewardOnce() {
        val before = member("walk-lake", "1001")!!.get("available").asInt
        openMap("walk-lake")
        mapButton("tasks")
        waitText("Walk 6000 steps")
        assertTrue(shows("Share a walk photo"))
        tap(string(R.string.task_item_view_get))
        waitText(text("task_receive_dialog_title"))
        // Collecting the reward adds 1000 to the available steps in the seed.
        assertEquals(before + 1000, member("walk-lake", "1001")!!.get("available").asInt)
        // A second answer on the task list means the list was reloaded after the claim.
        TestHost.waitFor("the task reload") { server.answered("/v1/tasks/walk-lake/walk/list.json") >= 2 }
        TestHost.settle()
        assertTrue(shows(string(R.string.task_item_view_is_get)))
    }

    @Test
    fun sitesShowTheirUnlockRule() {
        open(CloudWalkSiteActivity::class.java, "walk-lake")
        waitText("Lake Tower")
        assertTrue(shows("Stone Bridge") && shows("Pine Hill"))
        tap("Lake Tower")
        // The rule text is the required steps followed by the unit, matched as a substring.
        waitText("4000 ${text("cloud_walk_site_dialog_unlock_step")}")
    }

    @Test
    fun ranksListPeopleOrTeamsAndOpenATeam() {
        open(CloudWalkRankActivity::class.java, "walk-lake")
        waitText(text("cloud_walk_rank_activity_tab_total"))
        waitText("Dan")
        assertTrue(shows("Carol") && shows("Alice"))
        TestHost.closeActivities()

        val rank = open(CloudWalkRankActivity::class.java, "walk-hills")
        waitText("Valley Walkers")
        assertTrue(shows("Hill Runners") && shows(text("cloud_walk_rank_activity_tab_mine")))
        tap("Valley Walkers")
        val group = shadowOf(rank).nextStartedActivity
        assertEquals(CloudWalkGroupActivity::class.java.name, group.component?.className)
        // The team row passes its team id, and the group screen is then launched from that intent.
        assertEquals("hills-b", group.getStringExtra("teamId"))
        TestHost.launch(CloudWalkGroupActivity::class.java, group)
        waitText("Finn")
        assertTrue(shows("Carol") && shows(text("cloud_walk_group_activity_title_total")))
        TestHost.closeActivities()

        // In her own team Alice has her row in the list and her own row below it.
        open(CloudWalkGroupActivity::class.java, "walk-hills") { putExtra("teamId", "hills-a"); putExtra("type", "accumulative") }
        waitText("Eve")
        assertEquals(2, rule.onAllNodesWithText("Alice").fetchSemanticsNodes().size)
    }
}
