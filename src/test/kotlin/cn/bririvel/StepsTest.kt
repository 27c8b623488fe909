/*
 * Checks the step path: a step-counter event sent to a created StepService leads to a sync and a
 * new today count in SpHelper's step info, and the Mine tab shows that count against the step
 * target. Both tests log in as server.users[2]. answered wraps an action and waits until the
 * server has answered one more request on the given path, then settles the looper, so each step
 * continues only after its request has been handled. A second test drives TodayStepHelper directly
 * through a first reading, a new day and a restarted counter.
 */
package cn.bririvel

import android.Manifest
import android.hardware.Sensor
import android.hardware.SensorManager
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ApplicationProvider
import cn.bririvel.bean.LocalStepB
import cn.bririvel.network.ApiService
import cn.bririvel.service.StepService
import cn.bririvel.ui.activity.MainActivity
import cn.bririvel.ui.dialog.StepTargetSelectDialog
import cn.bririvel.util.SpHelper
import cn.bririvel.util.TodayStepHelper
import com.contrarywind.view.WheelView
import com.jh352160.basic.network.RetrofitHelper
import com.jh352160.basic.util.BaseUserHelper
import com.jh352160.basic.util.LanguageConfig
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.SensorEventBuilder
import org.robolectric.shadows.SensorBuilder

/** The step sensor, the local step info and its sync, the step target on the Mine tab. */
@RunWith(RobolectricTestRunner::class)
class StepsTest {
    private val server = TestHost.server
    private val app get() = ApplicationProvider.getApplicationContext<MyApp>()
    private val carol get() = server.users[2]

    init {
        TestHost.loadLanguage()
    }

    @get:Rule
    val rule = TestHost.composeRule()

    @After
    fun close() = TestHost.closeActivities()

    private fun text(key: String) = LanguageConfig.getStr(key)
    private fun waitShown(text: String) = TestHost.waitFor(text) { rule.onAllNodes(hasText(text)).fetchSemanticsNodes().isNotEmpty() }
    private fun answered(path: String, action: () -> Unit) {
        val before = server.answered(path)
        action()
        TestHost.waitFor(path) { server.answered(path) > before }
        TestHost.settle()
    }

    /** Opens the step target dialog from the Mine tab, picks [target] and confirms. */
    private fun chooseTarget(main: MainActivity, target: String, path: String) {
        rule.onNodeWithText(text("main_mine_change_target")).performClick()
        TestHost.settle()
        // single fails if the dialog is missing or open twice.
        val dialog = main.supportFragmentManager.fragments.filterIsInstance<StepTargetSelectDialog>().single()
        // Depth-first search that returns the first WheelView in the dialog's window.
        fun View.wheel(): WheelView? = this as? WheelView ?: (this as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { g.getChildAt(it).wheel() } }
        // The wheel's items step by 1000 from 3000, so 8000 selects item (8000 - 3000) / 1000 = 5,
        // and 9000 item 6.
        dialog.dialog!!.window!!.decorView.wheel()!!.currentItem = (target.toInt() - 3000) / 1000
        answered(path) { rule.onNodeWithText(text("step_target_select_dialog_confirm")).performClick() }
    }

    @Test
    fun sensorStepsAreSyncedAndShownWithTheTargetOnTheMineTab() {
        BaseUserHelper.saveAccessToken(server.issueToken(carol))
        // Saved total 1000 with 200 steps today. A counter reading of 1500 adds 1500 - 1000 = 500,
        // giving the 700 asserted below.
        SpHelper.setStepInfo(LocalStepB(1000, 200, System.currentTimeMillis()))
        val sensors = app.getSystemService(SensorManager::class.java)
        val counter = SensorBuilder.newBuilder().setType(Sensor.TYPE_STEP_COUNTER).build()
        shadowOf(sensors).addSensor(counter)
        // The service is created so that it listens on the sensor manager and receives the event
        // below.
        Robolectric.buildService(StepService::class.java).create()
        answered("/v1/step/app-sync.json") {
            shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(counter, floatArrayOf(1500f)).setTimestamp(1).build())
        }
        assertEquals(700, SpHelper.getStepInfo()!!.todayStep)

        shadowOf(app).grantPermissions(Manifest.permission.ACTIVITY_RECOGNITION)
        lateinit var main: MainActivity
        // lateinit because the launch happens inside the lambda; the wait ends on the update check
        // MainActivity sends.
        answered("/app/version/check.json") { main = TestHost.launch(MainActivity::class.java) }
        rule.onNodeWithText(text("main_activity_mine")).performClick()
        // Today's count over the target, which is 6000 before any target is chosen here.
        waitShown("700/6000")
        // Cancelling the dialog changes nothing.
        rule.onNodeWithText(text("main_mine_change_target")).performClick()
        TestHost.settle()
        // Read before cancelling; an equal count afterwards shows the cancel sent no request.
        val requests = server.requestCount
        rule.onNodeWithText(text("step_target_select_dialog_cancel")).performClick()
        TestHost.settle()
        assertEquals(requests, server.requestCount)
        // The first target is created, a later one updates it.
        chooseTarget(main, "8000", "/v1/quota/steps/create.json")
        waitShown("700/8000")
        // The month's statistics count the days at or over the target (yesterday walked 8000).
        fun reachedDays(n: Int) = "${text("main_mine_step_day_1")} $n ${text("main_mine_step_day_2")}"
        // On the first day of a month, yesterday lies in the previous month, so 0 days are
        // expected.
        waitShown(reachedDays(if (java.time.LocalDate.now().dayOfMonth > 1) 1 else 0))
        // The page reloads after the change, the mood records last.
        answered("/v1/app/user-journal/list.json") { chooseTarget(main, "9000", "/v1/quota/steps/update.json") }
        waitShown("700/9000")
        // At 9000, yesterday's 8000 no longer counts as a reached day.
        waitShown(reachedDays(0))
    }

    @Test
    fun theHelperStartsABaselineThenCountsANewDayAndARestartedCounter() {
        BaseUserHelper.saveAccessToken(server.issueToken(carol))
        // Feeds a counter total, syncs, and returns today's count as saved.
        fun sync(total: Int): Int {
            TodayStepHelper.onStepChanged(total)
            answered("/v1/step/app-sync.json") { TodayStepHelper.syncStepInfo() }
            return SpHelper.getStepInfo()!!.todayStep
        }
        // No saved info: this reading is only the baseline.
        assertEquals(0, sync(4000))
        // Saved one day back with total 4000 and 300 today. The reading of 4200 then counts as
        // 4200 - 4000 = 200 for the new day.
        SpHelper.setStepInfo(LocalStepB(4000, 300, System.currentTimeMillis() - 86_400_000L))
        // Yesterday's count is dropped; today starts at the increment.
        assertEquals(200, sync(4200))
        // A total below the saved one means the counter restarted: the whole reading is new.
        assertEquals(300, sync(100))
        // The server's own today count must agree with the local 300, as a string.
        val today = runBlocking { RetrofitHelper.request({ create(ApiService::class.java).getTodayStep() }) }
        assertEquals("300", today?.data?.stepCnt)
    }
}
