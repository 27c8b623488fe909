/*
 * Exercises the health evaluation, plan, column and consultation screens under Robolectric against
 * the stub server, whose health seed the tests read and edit to see what the server stored. A test
 * logs a seeded user in, opens a screen with string extras and moves on with follow, which waits
 * for the intent the current screen started and launches its target with that intent. Waits poll
 * through TestHost until a text shows, a request count rises, a toast appears or a dialog fragment
 * comes or goes. Tests that edit the seed undo their edits before they end.
 */
package cn.bririvel

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.webkit.WebView
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.test.click
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.unit.dp
import androidx.test.core.app.ApplicationProvider
import cn.bririvel.bean.HomeActivityListB
import cn.bririvel.ui.activity.HealthColumnContentActivity
import cn.bririvel.ui.activity.HealthColumnDetailActivity
import cn.bririvel.ui.activity.HealthColumnListActivity
import cn.bririvel.ui.activity.HealthConsultationActivity
import cn.bririvel.ui.activity.HealthConsultationPhoneActivity
import cn.bririvel.ui.activity.HealthEvaluationActivity
import cn.bririvel.ui.activity.HealthEvaluationCiReportActivity
import cn.bririvel.ui.activity.HealthEvaluationReportActivity
import cn.bririvel.ui.activity.HealthPlanDescActivity
import cn.bririvel.ui.activity.WebViewActivity
import cn.bririvel.ui.composable.showHealthPlanTask
import cn.bririvel.ui.dialog.HealthPlanTaskDialog
import cn.bririvel.ui.healthplan.HealthPlanActivity
import cn.bririvel.util.PunchInHelper
import com.bririvel.videoplayer_module.ExoplayerActivity
import com.google.gson.JsonObject
import com.jh352160.basic.util.BaseUserHelper
import com.jh352160.basic.util.LanguageConfig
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

/** Health evaluation, health plans, the health column and consultation, against the stub server. */
@RunWith(RobolectricTestRunner::class)
class HealthTest {
    private val server = TestHost.server
    /**
     * A getter that returns the seed object itself, so reads see what the server has stored so far
     * and edits change what it answers.
     */
    private val health: JsonObject get() = server.seed.getAsJsonObject("health")

    init {
        // Declared above the rule, so it runs before the rule property is initialised.
        TestHost.loadLanguage()
    }

    @get:Rule
    val rule = TestHost.composeRule()

    @After
    fun close() = TestHost.closeActivities()

    private fun text(key: String) = LanguageConfig.getStr(key)

    /**
     * The index points into the seeded users; the new token replaces any saved earlier.
     */
    private fun loginAs(index: Int) = BaseUserHelper.saveAccessToken(server.issueToken(server.users[index]))

    /**
     * Matches substrings, so a label can be found inside a longer text such as a booked record's
     * title.
     */
    private fun shows(s: String) = rule.onAllNodesWithText(s, substring = true).fetchSemanticsNodes().isNotEmpty()
    /** Waits until each text shows; with [scroll], scrolls lazy lists to it. */
    private fun waitShows(vararg s: String, scroll: Boolean = false) =
        s.forEach { TestHost.waitFor("\"$it\"") { shows(it) || (scroll && scrollTo(it)) } }
    /**
     * Scrollable containers are tried one by one by index, re-fetched each time. runCatching turns
     * a container without the text into false, and any stops at the first one that scrolls.
     */
    private fun scrollTo(s: String) = rule.onAllNodes(hasScrollToNodeAction()).fetchSemanticsNodes().indices.any { i ->
        runCatching { rule.onAllNodes(hasScrollToNodeAction())[i].performScrollToNode(hasText(s, substring = true)) }.isSuccess
    }
    /** Taps [s] on the screen or dialog opened last. */
    private fun tap(s: String) = rule.onAllNodesWithText(s).onLast().performSemanticsAction(SemanticsActions.OnClick)

    /**
     * Only string extras are possible, each pair put under its own key.
     */
    private fun <T : Activity> open(cls: Class<T>, vararg extras: Pair<String, String>): T =
        TestHost.launch(cls, Intent(ApplicationProvider.getApplicationContext(), cls).apply { extras.forEach { putExtra(it.first, it.second) } })

    /** Opens the screen that [from] started, with the intent it started it with. */
    private fun follow(from: Activity): Activity {
        // The start may follow a background load, so the wait polls before the intent is taken.
        TestHost.waitFor("the next screen") { TestHost.nextStarted(from) != null }
        // Takes the intent and removes it from Robolectric's queue.
        val intent = shadowOf(from).nextStartedActivity
        @Suppress("UNCHECKED_CAST")
        return TestHost.launch(Class.forName(intent.component!!.className) as Class<Activity>, intent)
    }

    /**
     * Returns the text of the latest toast once the count has risen; if the action shows several
     * toasts, only the last one is returned.
     */
    private fun toastAfter(action: () -> Unit): String {
        val shown = ShadowToast.shownToastCount()
        action()
        TestHost.waitFor("a toast") { ShadowToast.shownToastCount() > shown }
        return ShadowToast.getTextOfLatestToast()
    }

    /**
     * Strictly greater than the earlier count, so one new answer on that path is enough.
     */
    private fun waitAnswered(path: String, before: Int) = TestHost.waitFor(path) { server.answered(path) > before }

    @Test
    fun anEvaluationIsAnsweredAndItsReportRecommendsAPlan() {
        loginAs(2)
        val evaluation = open(HealthEvaluationActivity::class.java, "evaluationId" to "501")
        waitShows("Sleep check", "Stress index", text("health_evaluation_activity_test"))
        tap(text("health_evaluation_activity_test"))
        val answer = follow(evaluation)
        waitShows("How long do you take to fall asleep?")
        tap("Over 30 minutes")
        // The first question is gone once the answer has moved the page on.
        TestHost.waitFor("the image question") { !shows("How long do you take") }
        // The image question shows its answers once the picture is tapped.
        val picture = rule.onAllNodes(hasClickAction()).fetchSemanticsNodes().maxBy { it.size.width * it.size.height }.id
        rule.onNode(SemanticsMatcher("the picture") { it.id == picture }).performClick()
        waitShows("Does your bedroom look like this at night?", text("health_evaluation_answer_activity_pre"))
        tap("No, there is light")
        waitShows("How often do you wake at night?")
        // The last question offers no submit until it is answered.
        assertFalse(shows(text("health_evaluation_answer_activity_result")))
        tap("Every night")
        waitShows(text("health_evaluation_answer_activity_result"))
        tap(text("health_evaluation_answer_activity_result"))
        // The submit starts the report from the answer screen, so the report is followed from
        // there.
        val report = follow(answer)
        assertEquals(HealthEvaluationReportActivity::class.java, report.javaClass)
        // The evaluation screen hears of the submission and offers the report and a retest (checked
        // first: scrolling to the report's texts below may page the evaluation screen's pager too).
        waitShows(text("health_evaluation_activity_have_new"), text("health_evaluation_activity_retest"))
        // 3 + 2 + 3 points: the restless conclusion, which recommends its plan.
        waitShows("Restless nights", "Seven nights of better sleep", scroll = true)
    }

    @Test
    fun theCiReportShowsEachDimensionAndTheRecommendedPlans() {
        loginAs(0)
        // The first seeded user already has a result for this evaluation, so the detail link
        // shows.
        val evaluation = open(HealthEvaluationActivity::class.java, "evaluationId" to "372894110599359")
        waitShows(text("health_evaluation_activity_have_new"))
        tap(text("health_evaluation_activity_to_detail"))
        val report = follow(evaluation)
        assertEquals(HealthEvaluationCiReportActivity::class.java, report.javaClass)
        // scroll = true reaches the dimensions, percentages, date and plan even when they sit
        // below the visible part.
        waitShows("Work pressure", "100%", "Mood", "0%", "03/05", "Calm week", scroll = true)
    }

    @Test
    fun aPlanIsJoinedAndTodaysTaskPunchedIn() {
        loginAs(0)
        val plan = open(HealthPlanActivity::class.java, "activityId" to "701")
        waitShows("Seven nights of better sleep", "Day 1: know your sleep", "Early to bed", "Calm week", text("health_plan_activity_unjoin"), scroll = true)
        // Steps can't be opened from the plan: a hint says so.
        assertEquals(text("health_plan_activity_unsupport"), toastAfter { tap("Read about sleep cycles") })
        assertEquals(text("health_plan_activity_success"), toastAfter { tap(text("health_plan_activity_btn")) })
        TestHost.waitFor("joined") { !shows(text("health_plan_activity_unjoin")) }

        // The home list's plan item opens today's tasks; a task remembers itself for the punch-in.
        val item = HomeActivityListB.ActivityListItemB().apply { activityId = "701" }
        // A local function that re-reads the fragment list on each call, so the waits see the
        // dialog come and go.
        fun dialog() = plan.supportFragmentManager.fragments.filterIsInstance<HealthPlanTaskDialog>().firstOrNull()
        // Started on the activity's main scope rather than on the test thread.
        plan.mainScope.launch { showHealthPlanTask(plan, item) }
        TestHost.waitFor("the task dialog") { dialog() != null }
        waitShows(text("task_item_view_to_complete"))
        tap("Take the sleep check")
        // Here nextStarted is compared with a class name; the tap also stores the task, which
        // canPunchIn then reports.
        assertEquals(HealthEvaluationActivity::class.java.name, TestHost.nextStarted(plan))
        assertTrue(PunchInHelper.canPunchIn())
        val punches = health.getAsJsonArray("punches").size()
        // The seed's punches array grows by one, and canPunchIn turns false once the helper has
        // finished.
        PunchInHelper.punchIn()
        TestHost.waitFor("the punch-in") { health.getAsJsonArray("punches").size() > punches }
        TestHost.waitFor("the punch-in finishes") { !PunchInHelper.canPunchIn() }
        // Reopened, the dialog shows the task done.
        TestHost.waitFor("the dialog to close") { dialog() == null }
        plan.mainScope.launch { showHealthPlanTask(plan, item) }
        TestHost.waitFor("the dialog") { dialog() != null }
        waitShows(text("task_item_view_is_complete"))
    }

    @Test
    fun thePlanDescriptionLoadsItsImageByMediaId() {
        loginAs(1)
        val plan = open(HealthPlanActivity::class.java, "activityId" to "701")
        waitShows(text("health_plan_activity_hint_2"))
        // The two hint parts are joined because the screen shows them as a single text node.
        tap(text("health_plan_activity_hint_1") + text("health_plan_activity_hint_2"))
        // Read before follow, so the image request made by the description screen counts as new.
        val before = server.answered("/v1/sys/oss/url4mediaId.json")
        assertEquals(HealthPlanDescActivity::class.java, follow(plan).javaClass)
        waitAnswered("/v1/sys/oss/url4mediaId.json", before)
        waitShows(text("health_plan_desc_activity_title"))
    }

    @Test
    fun planRulesJoinOncePunchOnceAndOnlyWhenJoined() {
        loginAs(2)
        val plan = open(HealthPlanActivity::class.java, "activityId" to "703")
        waitShows("Calm week")
        // Not joined: a task's punch-in is refused and stays pending nowhere.
        val punches = health.getAsJsonArray("punches").size()
        // This user has not joined plan 703 yet, so the server refuses the punch-in.
        PunchInHelper.savePunchInData("703", "7031", "70311")
        PunchInHelper.punchIn()
        // canPunchIn turns false once the refused punch-in is done, whatever the answer was.
        TestHost.waitFor("the refused punch-in") { !PunchInHelper.canPunchIn() }
        assertEquals(punches, health.getAsJsonArray("punches").size())
        tap(text("health_plan_activity_btn"))
        TestHost.waitFor("joined") { !shows(text("health_plan_activity_btn")) }
        // One join shows as 1 followed by the join-count label.
        waitShows("1" + text("health_plan_activity_join_cnt"))
        // Joining twice and punching twice are refused by the server with an error hint.
        assertEquals(text("network_error_default"), toastAfter { plan.mainScope.launch { plan.joinPlan() } })
        // The same task is punched twice; the seed must gain only one entry.
        repeat(2) {
            PunchInHelper.savePunchInData("703", "7031", "70311")
            PunchInHelper.punchIn()
            TestHost.waitFor("the punch-in") { !PunchInHelper.canPunchIn() }
        }
        assertEquals(punches + 1, health.getAsJsonArray("punches").size())
    }

    @Test
    fun theColumnOpensACourseAndItsLessonPages() {
        loginAs(0)
        val list = open(HealthColumnListActivity::class.java)
        waitShows("Doctors explain", "Everyday health", "Eating for energy", "Posture at the desk")
        // Tapping the course title leads to its detail screen.
        tap("Why we wake at 3 a.m.")
        val detail = follow(list)
        assertEquals(HealthColumnDetailActivity::class.java, detail.javaClass)
        waitShows("Dr. Zhou", "The sleep cycle", "Stress hormones")
        tap("The sleep cycle")
        val content = follow(detail)
        assertEquals(HealthColumnContentActivity::class.java, content.javaClass)
        // The lesson's pages follow each other by themselves, five seconds each.
        waitShows("Dr. Zhou", "Near the end of a cycle")
    }

    @Test
    fun aVideoCoursesLessonsOpenTheWebOrTheVideoPlayer() {
        loginAs(0)
        // Opened straight at a course by its category and course ids, without going through the
        // list.
        val detail = open(HealthColumnDetailActivity::class.java, "categoryId" to "c1", "courseId" to "c12")
        waitShows("Nutrition team", "Breakfast basics", "Snacks at work")
        // The back arrow, drawn over the scrolling page, takes a tap at its place.
        rule.onRoot().performTouchInput { click(Offset(22.dp.toPx(), 22.dp.toPx())) }
        assertTrue(detail.isFinishing)
        tap("Breakfast basics")
        // The detail screen is finishing, but the intents it started can still be read and
        // launched.
        val web = TestHost.launch(WebViewActivity::class.java, shadowOf(detail).nextStartedActivity)
        // The lesson's WebView loads an address that answers the lesson's page.
        val url = shadowOf(TestHost.viewOf(web, WebView::class.java)).lastLoadedUrl
        // fetch asks the stub server for that URL, and the body must hold the lesson's heading.
        assertTrue(String(TestHost.fetch(url)).contains("<h1>Breakfast basics</h1>"))
        tap("Snacks at work")
        // The video lesson starts the video player screen instead of the web one.
        assertEquals(ExoplayerActivity::class.java.name, shadowOf(detail).nextStartedActivity.component?.className)
    }

    private fun openConsultation(user: Int): HealthConsultationActivity {
        loginAs(user)
        // Read before opening, so the wait needs a new answer to the coach list.
        val before = server.answered("/v1/coachType/v1.0/listByCoachType.json")
        return open(HealthConsultationActivity::class.java).also {
            waitShows("Psychology", "Nutrition", "Grace Lin")
            waitAnswered("/v1/coachType/v1.0/listByCoachType.json", before)
        }
    }

    /** The phone screen that [from] opened returns [phone] to it. */
    private fun enterPhone(from: Activity, phone: String) {
        // The phone screen is started for a result, so its intent is read from the for-result
        // queue.
        TestHost.waitFor("the phone screen") { TestHost.nextStarted(from) != null }
        val request = shadowOf(from).nextStartedActivityForResult
        val screen = TestHost.launch(HealthConsultationPhoneActivity::class.java, request.intent)
        rule.onAllNodes(hasSetTextAction()).onLast().performTextInput(phone)
        tap(text("health_consultation_phone_activity_confirm"))
        // Confirm sets RESULT_OK; the phone screen's result intent is then handed to the caller by
        // hand.
        assertEquals(Activity.RESULT_OK, shadowOf(screen).resultCode)
        shadowOf(from).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(screen).resultIntent)
    }

    @Test
    fun aCoachIsBookedChangedAndCancelled() {
        // Granted before opening, so the booking flow finds the permission already held.
        shadowOf(ApplicationProvider.getApplicationContext<MyApp>()).grantPermissions(Manifest.permission.READ_PHONE_STATE)
        val consultation = openConsultation(0)
        // The seed's remaining count under key 1001, read before booking: booking lowers it by one
        // and cancelling restores it.
        val count = health.getAsJsonObject("consultationCounts").get("1001").asInt
        waitShows(text("health_consultation_activity_hint_1"), "Calm and patient")
        tap(text("health_consultation_activity_submit"))
        enterPhone(consultation, "13800138000")
        waitShows(text("wheel_select_dialog_confirm"))
        // Confirms the wheel dialog's preselected choice.
        tap(text("wheel_select_dialog_confirm"))
        waitShows(text("health_consultation_activity_success_hint"))
        tap(text("confirm_dialog_confirm"))
        waitShows("Psychology | Grace Lin", "13800138000", text("health_consultation_activity_cancel_1"))
        assertEquals(count - 1, health.getAsJsonObject("consultationCounts").get("1001").asInt)

        // Booked already: another coach's booking only gives a hint.
        tap("Nutrition")
        waitShows("Iris Sun")
        // A second booking while one is open is refused with a hint.
        assertEquals(text("health_consultation_activity_have_consultation"), toastAfter { tap(text("health_consultation_activity_submit")) })

        // Change the phone, then cancel, from the booked record's sheet. Each change reloads the
        // record, the count and, last, the coaches; the test waits for that to end.
        val coaches = "/v1/coachType/v1.0/listByCoachType.json"
        tap("Psychology | Grace Lin")
        tap(text("health_consultation_edit_dialog_edit_phone"))
        // A var, because it is read again before the cancel: each change triggers another coach
        // list load.
        var lists = server.answered(coaches)
        enterPhone(consultation, "13900139000")
        waitShows("13900139000")
        waitAnswered(coaches, lists)
        // A cancel the server does not take tells no success.
        tap("Psychology | Grace Lin")
        tap(text("health_consultation_edit_dialog_cancel"))
        // The confirm's request fails while the server is unreachable; finally restores
        // reachability for later requests and tests.
        server.reachable = false
        try {
            tap(text("confirm_dialog_confirm"))
            // Advances a second so the failing request has ended before the check.
            TestHost.pass(1_000)
            TestHost.settle()
        } finally {
            server.reachable = true
        }
        // showedToast looks at every toast shown so far, so the success text must not have
        // appeared at all.
        assertFalse(ShadowToast.showedToast(text("health_consultation_activity_cancel_success")))
        tap("Psychology | Grace Lin")
        tap(text("health_consultation_edit_dialog_cancel"))
        lists = server.answered(coaches)
        assertEquals(text("health_consultation_activity_cancel_success"), toastAfter { tap(text("confirm_dialog_confirm")) })
        waitAnswered(coaches, lists)
        waitShows(text("health_consultation_activity_hint_1"))
        // Back to the count read before booking.
        assertEquals(count, health.getAsJsonObject("consultationCounts").get("1001").asInt)
    }

    @Test
    fun noneLeftGivesAHintAndATakenTimeIsRefused() {
        // The second seeded user has no consultations left in the seed.
        val consultation = openConsultation(1)
        // No consultations left this month: a hint instead of the booking.
        waitShows(text("health_consultation_activity_hint_2").substringBefore("%s"))
        assertEquals(text("health_consultation_activity_no_count"), toastAfter { tap(text("health_consultation_activity_submit")) })

        // A time that another user holds with the same coach is refused.
        val start = java.time.LocalDate.now().plusDays(3).toString()
        // A submitted record for another account with coach 802, covering the same slot the
        // booking below asks for.
        val hold = JsonObject().apply {
            addProperty("recordId", "hold"); addProperty("accountId", "1009"); addProperty("coachId", "802")
            addProperty("status", "submit"); addProperty("consultStart", "$start 10:00:00"); addProperty("consultEnd", "$start 10:30:00")
        }
        health.getAsJsonArray("coachRecords").add(hold)
        // Gives the user one consultation, so the refusal comes from the taken slot and not from
        // the count.
        health.getAsJsonObject("consultationCounts").addProperty("1002", 1)
        assertEquals(text("health_consulation_reserve_failed"), toastAfter {
            consultation.mainScope.launch { consultation.subscribeConsultation("13700137000", start, "10:00 - 10:30", "802") }
        })
        // The count stays at 1: a refused booking uses nothing.
        assertEquals(1, health.getAsJsonObject("consultationCounts").get("1002").asInt)
        // Both edits are undone so later tests see the seed as it was.
        health.getAsJsonObject("consultationCounts").addProperty("1002", 0)
        health.getAsJsonArray("coachRecords").remove(hold)
    }
}
