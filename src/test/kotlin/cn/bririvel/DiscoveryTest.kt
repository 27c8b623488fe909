/*
 * Drives the Discovery tab and the screens it leads to under Robolectric, against the stub server
 * held by TestHost, whose seed JSON the tests both read and change in place. Each test logs a
 * seeded user in by saving a token the server issued, launches a screen through TestHost, acts on
 * Compose nodes through the rule, and then checks on-screen text, the intent a screen started, the
 * shared audio player's state or the server's count of answered requests. The shared player and
 * its service outlive a single test, so teardown pauses the player and clears the service's voice
 * before closing every activity.
 */
package cn.bririvel

import android.Manifest
import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.content.ServiceConnection
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.unit.dp
import androidx.test.core.app.ApplicationProvider
import cn.bririvel.service.AudioPlayerService
import cn.bririvel.ui.activity.AudioPlayerActivity
import cn.bririvel.ui.activity.BreathTradingActivity
import cn.bririvel.ui.activity.BreathTradingDescActivity
import cn.bririvel.ui.activity.DailyMeditationActivity
import cn.bririvel.ui.activity.DiseaseBookActivity
import cn.bririvel.ui.activity.HealthColumnListActivity
import cn.bririvel.ui.activity.MainActivity
import cn.bririvel.ui.activity.ToolDescActivity
import cn.bririvel.ui.activity.WebViewActivity
import cn.bririvel.ui.activity.WhiteNoiseListActivity
import cn.bririvel.ui.healthplan.HealthPlanActivity
import androidx.lifecycle.ViewModelProvider
import cn.bririvel.ui.viewmodel.BreathTradingPageViewModel
import cn.bririvel.ui.weight.CenterAnim
import cn.bririvel.util.Constant
import cn.bririvel.util.GlobalAudioPlayer
import com.jh352160.basic.util.BaseUserHelper
import com.jh352160.basic.util.LanguageConfig
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowToast

/** The Discovery tab, breath training, audio and the disease book, against the stub server. */
@RunWith(RobolectricTestRunner::class)
class DiscoveryTest {
    /**
     * Taken from TestHost, not built here. The tests compare request counts with a value read just
     * before acting rather than with fixed numbers, and they put back any seed edit in a finally
     * block.
     */
    private val server = TestHost.server
    /**
     * A getter, so each use fetches the application context anew rather than keeping one from
     * construction.
     */
    private val app get() = ApplicationProvider.getApplicationContext<MyApp>()
    /**
     * The seed's own service objects, not copies, so setting a property on one changes the seed
     * itself, as the search test does.
     */
    private val services get() = server.seed.getAsJsonObject("discovery").getAsJsonArray("services").map { it.asJsonObject }

    /**
     * Declared above the rule, so it runs before the rule is built and LanguageConfig has its
     * strings when text() is first used.
     */
    init {
        TestHost.loadLanguage()
    }

    @get:Rule
    val rule = TestHost.composeRule()

    @Before
    fun setUp() {
        // Every test starts as the first seeded user; a test that needs another user overwrites
        // this token afterwards.
        BaseUserHelper.saveAccessToken(server.issueToken(server.users[0]))
        // Robolectric's media player plays any source: one minute long, prepared at once.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(60_000, 0) }
    }

    /**
     * Set by connectPlayer so that close can clear the service it bound; stays null in tests that
     * play no audio.
     */
    private var service: AudioPlayerService? = null

    @After
    fun close() {
        // The shared player outlives the test: it stops here, so its progress loop ends too.
        GlobalAudioPlayer.mInstance.pause()
        // The safe call skips tests that never connected the player.
        service?.clearVoice()
        TestHost.closeActivities()
    }

    private fun text(key: String) = LanguageConfig.getStr(key)
    /**
     * Matches the exact text on the merged tree and returns false on no match instead of failing,
     * so it can be polled.
     */
    private fun shows(text: String) = rule.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()
    private fun waitShows(text: String) = TestHost.waitFor(text) { shows(text) }
    /**
     * Robolectric removes the intent it returns, so each call consumes one start; a second call
     * for the same click gets the following start, or null if there is none.
     */
    private fun started(from: Activity): Intent = shadowOf(from).nextStartedActivity

    // The tool screens (translucent status bar) get no injected touches under Robolectric: their clicks go as actions.
    private fun SemanticsNodeInteraction.tap() = performSemanticsAction(SemanticsActions.OnClick)

    /** The clickable node of [sizeDp] inside the node that shows [text] (a tile's centre icon). */
    private fun iconIn(text: String, sizeDp: Int): SemanticsNodeInteraction {
        // The tile's text bounds in root coordinates; fetchSemanticsNode fails unless exactly one
        // node shows the text.
        val tile = rule.onNodeWithText(text).fetchSemanticsNode().boundsInRoot
        // Converts to whole pixels with the rule's density so the width comparison below is exact;
        // for example, 32dp at density 2 gives 64px.
        val size = with(rule.density) { sizeDp.dp.roundToPx() }
        // The node must be clickable, have that width and have its centre inside the tile's text
        // bounds. The unmerged tree keeps the icon as its own node instead of folding it into the
        // tile.
        return rule.onNode(hasClickAction() and SemanticsMatcher("icon") {
            it.size.width == size && tile.contains(it.boundsInRoot.center)
        }, useUnmergedTree = true)
    }

    /** Android hands the shared player the service's binder, as it does once the service is bound. */
    private fun connectPlayer(): AudioPlayerService {
        // A service object created through Robolectric's controller; nothing binds it, so its
        // binder is handed to the player by hand below.
        val service = Robolectric.buildService(AudioPlayerService::class.java).create().get()
        val binder = service.onBind(Intent(app, AudioPlayerService::class.java))
        // Reflection reaches the player's private connection field, so renaming that field breaks
        // this helper at run time, not at compile time.
        val field = GlobalAudioPlayer::class.java.getDeclaredField("playerConnect").apply { isAccessible = true }
        (field.get(GlobalAudioPlayer.mInstance) as ServiceConnection).onServiceConnected(ComponentName(app, AudioPlayerService::class.java), binder)
        // Also kept in the field so that close can clear it.
        return service.also { this.service = it }
    }

    private fun discovery(): MainActivity {
        // Granted before launch so the permission is already held when MainActivity starts.
        shadowOf(app).grantPermissions(Manifest.permission.ACTIVITY_RECOGNITION)
        // Read before launch, so the wait below needs an update check made by this launch and not
        // one counted earlier.
        val checks = server.answered("/app/version/check.json")
        val main = TestHost.launch(MainActivity::class.java)
        rule.onNodeWithText(text("main_activity_discover")).performClick()
        waitShows("Seven nights of better sleep")
        TestHost.waitFor("the update check") { server.answered("/app/version/check.json") > checks }
        // Drops every start recorded so far, so started() in a test sees only what that test's own
        // clicks started.
        TestHost.clearStarted(app)
        return main
    }

    @Test
    fun discoveryShowsTheOpenToolsAndThePlansAndOpensTheirScreens() {
        // Overrides the token that setUp saved, so the tab is loaded as the third seeded user sees
        // it.
        BaseUserHelper.saveAccessToken(server.issueToken(server.users[2]))  // Carol, not in the first plan
        val main = discovery()
        listOf("Breathing", "White Noise", "Meditation", "Disease Book", "Step Guide", "Seven nights of better sleep", "Calm week", "Move more")
            .forEach { assertTrue(it, shows(it)) }
        // Closed services, the search bar and a tag without plans are left out; two plans run today.
        listOf("Diet Coach", "Eat right", text("main_discovery_search_hint"), text("main_discovery_health_consultation"))
            .forEach { assertFalse(it, shows(it)) }
        assertEquals(2, rule.onAllNodesWithText("进行中").fetchSemanticsNodes().size)
        // The count is shown as the number, a space and the localized label.
        assertTrue(shows("3 ${text("main_discovery_sign_in_cnt")}"))

        rule.onNodeWithText("Breathing").performClick()
        // Each click is checked right after it with started(), which consumes that intent, so the
        // next check sees only its own start.
        assertEquals(BreathTradingActivity::class.java.name, started(main).component?.className)
        rule.onNodeWithText("Step Guide").performClick()
        // The web tile passes its page address in the url extra of a WebViewActivity intent.
        assertEquals("https://portal.example/step-guide", started(main).also {
            assertEquals(WebViewActivity::class.java.name, it.component?.className)
        }.getStringExtra("url"))
        rule.onNodeWithText("Seven nights of better sleep").performClick()
        // Kept and relaunched below, so the plan screen gets exactly the extras the card sent.
        val plan = started(main)
        assertEquals(HealthPlanActivity::class.java.name, plan.component?.className)
        rule.onNodeWithText(text("main_discovery_health_column")).performClick()
        assertEquals(HealthColumnListActivity::class.java.name, started(main).component?.className)
        // The plan card opens the plan with its data.
        TestHost.closeActivities()
        TestHost.launch(HealthPlanActivity::class.java, plan)
        waitShows("Seven nights of better sleep")
        // Joined there, the plan's card counts one more.
        val joins = server.seed.getAsJsonObject("health").getAsJsonArray("plans")[0].asJsonObject.getAsJsonObject("joins").size()
        // onLast picks the last matching node when the button text occurs more than once.
        rule.onAllNodesWithText(text("health_plan_activity_btn")).onLast().tap()
        TestHost.waitFor("joined") { !shows(text("health_plan_activity_btn")) }
        TestHost.closeActivities()
        // Relaunches MainActivity so the card reloads from the server instead of keeping the
        // earlier list.
        discovery()
        // Both matchers apply to one node, so the new count must sit on this plan's card and not
        // on another one.
        assertTrue(rule.onAllNodes(hasText("Seven nights of better sleep") and hasText("${joins + 1} ${text("main_discovery_sign_in_cnt")}"))
            .fetchSemanticsNodes().isNotEmpty())
    }

    @Test
    fun openingSearchAndConsultationAddsTheSearchBarAndASecondTile() {
        // These two seeded services are closed until the test opens them and are set back to
        // closed in finally.
        val closed = services.filter { it.get("serviceId").asString in setOf("13", "15") }
        closed.forEach { it.addProperty("open", true) }
        // The try/finally keeps the shared seed restored for later tests even when an assertion
        // fails.
        try {
            discovery()
            assertTrue(shows(text("main_discovery_search_hint")))
            assertTrue(shows(text("main_discovery_health_consultation")))
            assertTrue(shows(text("main_discovery_health_column")))
        } finally {
            closed.forEach { it.addProperty("open", false) }
        }
    }

    @Test
    fun breathTrainingOpensOnItsTypeStartsAndStopsForANewLength() {
        // The type extra picks the exercise the screen opens on.
        val activity = TestHost.launch(BreathTradingActivity::class.java,
            Intent(app, BreathTradingActivity::class.java).putExtra("type", "power"))
        // The power exercise's lengths: 01:20, 03:12 and 05:04, the first one chosen.
        waitShows("03:12")
        // Fetched from the activity's own store under key "2", so the test reads the same instance
        // the screen draws from.
        val page = ViewModelProvider(activity).get("2", BreathTradingPageViewModel::class.java)
        // 80_000 ms is 80 seconds, the 01:20 length chosen first.
        assertEquals(80_000L, page.selectTime.value)
        // The centre circle (260dp) starts the session with its sound.
        val size = with(rule.density) { 260.dp.roundToPx() }
        rule.onNode(hasClickAction() and SemanticsMatcher("the circle") { it.size.width == size }).tap()
        assertEquals(CenterAnim.AnimState.PLAY, page.centerAnim.animState.value)
        // A new length stops the session.
        rule.onNodeWithText("05:04").tap()
        assertEquals(CenterAnim.AnimState.STOP, page.centerAnim.animState.value)
        // 304_000 ms is 5 min 4 s, matching the 05:04 label.
        assertEquals(304_000L, page.selectTime.value)
        // Starts a session at the new length, so there is something for the call below to pause.
        rule.onNode(hasClickAction() and SemanticsMatcher("the circle") { it.size.width == size }).tap()
        // Paused at once, as a second tap does: this host ends a running animation at its next frame.
        page.startBreathTraining(page.centerAnim)

        rule.onNodeWithText(text("breath_trading_activity_subtitle")).tap()
        assertEquals(BreathTradingDescActivity::class.java.name, started(activity).component?.className)
        // Launched fresh, without the started intent, just to check the description's texts.
        TestHost.launch(BreathTradingDescActivity::class.java)
        waitShows(text("breath_trading_desc_sleep_breath_title"))
        assertTrue(shows(text("breath_trading_desc_breath_title_1")))
        // Leaving the screen ends the paused session and its sound.
        assertEquals(CenterAnim.AnimState.PAUSE, page.centerAnim.animState.value)
        TestHost.closeActivities()
        assertEquals(CenterAnim.AnimState.STOP, page.centerAnim.animState.value)
    }

    @Test
    fun meditationPlaysInPlaceAndInThePlayerWithItsControls() {
        // Connected first so playback goes through the service, whose notification actions are
        // driven below.
        val service = connectPlayer()
        val player = GlobalAudioPlayer.mInstance
        // The first group's items in the current language, which is what the screen lists; indexes
        // 0 to 2 below need at least three of them.
        val list = Constant.DAILY_MEDITATION_LIST[0].second.filter { it.lang == LanguageConfig.language }
        val meditation = TestHost.launch(DailyMeditationActivity::class.java)
        waitShows(list[0].title)
        // The centre of a tile is its play icon: the audio plays here, with the tab's list queued.
        iconIn(list[0].title, 32).tap()
        TestHost.waitFor("playing") { player.isPlaying() }
        assertEquals(list[0].title, player.getTitle())
        // The whole filtered list is queued, not just the tapped item.
        assertEquals(list.size, player.getAudioList()?.size)
        assertEquals(list[0].title, meditation.currentAudio.value?.title)

        rule.onNodeWithText(text("daily_meditation_activity_subtitle")).tap()
        val desc = started(meditation)
        TestHost.launch(ToolDescActivity::class.java, desc)
        waitShows(text("daily_meditation_activity_desc_content_2"))

        // The whole tile opens the player, which takes over the playing audio.
        rule.onNodeWithText(list[1].title).tap()
        val open = started(meditation)
        // index is the tapped tile's position: 1 for the second title.
        assertEquals(1, open.getIntExtra("index", -1))
        TestHost.launch(AudioPlayerActivity::class.java, open)
        TestHost.waitFor("the second audio") { player.isPrepare() && player.isPlaying() && player.getTitle() == list[1].title }
        // A positive time shows that the progress loop runs; a null time counts as zero.
        TestHost.waitFor("progress") { (player.getCurrentTime() ?: 0) > 0 }
        // The one-minute length that the media info provider in setUp gives every source.
        assertEquals(60_000L, player.getTotalTime())

        // The notification's buttons: play toggles, next and previous move, close ends playback.
        service.onStartCommand(Intent(app, AudioPlayerService::class.java).setAction("play"), 0, 1)
        assertFalse(player.isPlaying())
        service.onStartCommand(Intent(app, AudioPlayerService::class.java).setAction("next"), 0, 2)
        TestHost.waitFor("the third audio") { player.isPrepare() && player.isPlaying() && player.getTitle() == list[2].title }
        service.onStartCommand(Intent(app, AudioPlayerService::class.java).setAction("pre"), 0, 3)
        TestHost.waitFor("back to the second") { player.isPrepare() && player.isPlaying() && player.getTitle() == list[1].title }
        service.onStartCommand(Intent(app, AudioPlayerService::class.java).setAction("close"), 0, 4)
        // Lets the effects of close reach the screen's state before the checks.
        TestHost.settle()
        assertFalse(player.isPlaying())
        // Closing clears the screen's current audio as well as stopping the sound.
        assertEquals(null, meditation.currentAudio.value)
    }

    @Test
    fun whiteNoiseLoopsAndThePlayerSaysWhenNothingIsLeft() {
        val service = connectPlayer()
        val player = GlobalAudioPlayer.mInstance
        // The list's last item, so next has nothing to move on to.
        val last = Constant.WHITE_NOISE_LIST.last()
        val list = TestHost.launch(WhiteNoiseListActivity::class.java)
        // The !! fails at once if the last item has no name.
        waitShows(last.name!!)
        rule.onNodeWithText(last.name!!).tap()
        val open = started(list)
        TestHost.launch(AudioPlayerActivity::class.java, open)
        TestHost.waitFor("the last noise") { player.isPrepare() && player.isPlaying() && player.getTitle() == last.name }
        assertEquals(last.name, list.currentAudio.value?.name)
        // Playing white noise sets the service to loop its track.
        assertTrue(service.isLoop)

        // Next after the last item: a hint, and the noise plays on.
        val toasts = ShadowToast.shownToastCount()
        player.playNextAudio()
        assertEquals(toasts + 1, ShadowToast.shownToastCount())
        assertEquals(app.getString(R.string.audio_player_service_no_more), ShadowToast.getTextOfLatestToast())
        assertTrue(player.isPlaying())
        // An item without an audio address is refused with a hint, and nothing changes.
        player.setAudioDataAndPlay("Silence", "", "", "wn-none")
        assertEquals(toasts + 2, ShadowToast.shownToastCount())
        assertEquals(last.name, player.getTitle())
        // Android ending the service stops the noise and takes its notification away.
        service.onDestroy()
        assertFalse(player.isPlaying())
        assertTrue(shadowOf(service).isForegroundStopped)
        // Binds a fresh service, so the shared player has one again and close clears the new one.
        connectPlayer()
    }

    @Test
    fun theDiseaseBookListsCommonDiseasesSwitchesCategoriesAndSearches() {
        // Read before launch; the list requests are counted from here.
        val asked = server.answered("/v1/disease/v1.0/list.json")
        TestHost.launch(DiseaseBookActivity::class.java)
        // The categories come first, then the common list (asked at the start and after the categories).
        TestHost.waitFor("the common lists") { server.answered("/v1/disease/v1.0/list.json") >= asked + 2 }
        // Every request sent has been answered, so no late answer redraws the list during the
        // checks.
        TestHost.waitFor("every answer") { server.answeredCount == server.requestCount }
        TestHost.settle()
        waitShows("Hypertension")
        // Arrhythmia belongs to another category, so its absence shows that only the common list
        // is up.
        assertTrue(shows("Common cold") && !shows("Arrhythmia"))
        // Each call clicks switch once and returns only after a new request has been sent and
        // every request has been answered.
        val switch = {
            val asked = server.requestCount
            rule.onNodeWithText(text("disease_book_activity_switch")).performClick()
            TestHost.waitFor("the switch's list") { server.requestCount > asked && server.answeredCount == server.requestCount }
            TestHost.settle()
        }
        switch()
        waitShows("Arrhythmia")
        assertTrue(shows("Heart and vessels") && !shows("Asthma"))
        // Three switches bring back the common list, which no longer holds Bronchitis.
        switch(); waitShows("Bronchitis")
        switch(); waitShows("Hypertension")
        assertTrue(shows(text("disease_book_activity_category_common")) && !shows("Bronchitis"))

        // Typing searches by substring: "itis" matches Bronchitis but not Hypertension.
        rule.onNode(hasSetTextAction()).performTextInput("itis")
        waitShows("Bronchitis")
        assertFalse(shows("Hypertension"))
        // The input is appended to the field, so the query becomes "itisx", which matches nothing.
        rule.onNode(hasSetTextAction()).performTextInput("x")
        TestHost.waitFor("no match") { !shows("Bronchitis") }
        TestHost.waitFor("the searches") { server.answered("/v1/disease/v1.0/list.json") >= asked + 5 }
    }
}
