package cn.bririvel

import android.Manifest
import android.app.Activity
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.core.view.children
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ApplicationProvider
import cn.bririvel.ui.activity.MainActivity
import cn.bririvel.ui.activity.PublishPostActivity
import cn.bririvel.ui.topic.TopicDetailActivity
import cn.bririvel.ui.topic.TopicListActivity
import cn.bririvel.ui.viewmodel.MainCommunityViewModel
import cn.bririvel.util.GlobalEventHelper
import com.jh352160.basic.util.BaseUserHelper
import com.jh352160.basic.util.LanguageConfig
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/**
 * The community tab and the topic screens. Their list items like and delete in the composition's own
 * coroutine scope, which a compose test rule would resume off the main thread (where their toasts fail), so
 * these tests read and tap the semantics of the app's windows directly.
 */
@RunWith(RobolectricTestRunner::class)
class CommunityListTest {
    private val server = TestHost.server
    private val app get() = ApplicationProvider.getApplicationContext<MyApp>()

    init {
        LanguageConfig.setLanguageData(TestHost.languageTable().let { t -> t.keys().asSequence().associateWith { t.getString(it) } })
    }

    @After
    fun close() = TestHost.closeActivities()

    private fun text(key: String) = LanguageConfig.getStr(key)
    private fun post(id: String) = server.seed.getAsJsonObject("community").getAsJsonArray("posts")
        .map { it.asJsonObject }.first { it.get("postId").asString == id }

    /** The merged semantics nodes of the activity's window and its dialogs. */
    private fun Activity.nodes(): List<SemanticsNode> {
        fun roots(v: View): List<ViewRootForTest> =
            (if (v is ViewRootForTest) listOf(v) else emptyList()) + ((v as? ViewGroup)?.children?.flatMap { roots(it) } ?: emptySequence())
        fun all(n: SemanticsNode): List<SemanticsNode> = listOf(n) + n.children.flatMap { all(it) }
        val windows = listOf(window.decorView) + (this as FragmentActivity).supportFragmentManager.fragments
            .filterIsInstance<DialogFragment>().mapNotNull { it.dialog?.window?.decorView }
        // Robolectric draws nothing, so lay the windows out as a frame would before reading them.
        return windows.flatMap { roots(it) }.onEach { it.measureAndLayoutForTest() }.flatMap { all(it.semanticsOwner.rootSemanticsNode) }
    }

    private val SemanticsNode.text: String get() = config.getOrNull(SemanticsProperties.Text)?.joinToString(" ") { it.text } ?: ""
    private fun Activity.shows(t: String) = nodes().any { it.text.contains(t) }
    private fun Activity.waitShows(t: String) = TestHost.waitFor(t) { shows(t) }
    private fun SemanticsNode.click() = config[SemanticsActions.OnClick].action!!.invoke().also { TestHost.settle() }
    private fun Activity.tap(t: String) = nodes().first { it.text.contains(t) && SemanticsActions.OnClick in it.config }.click()

    /** The clickable parts of the list item showing [content]: the untitled delete icon, or the part showing [count]. */
    private fun Activity.partOf(content: String, count: String? = null): SemanticsNode =
        nodes().first { it.text.contains(content) }.children.first {
            SemanticsActions.OnClick in it.config && if (count == null) it.text.isEmpty() else it.text == count
        }

    private fun Activity.scrollTo(index: Int) = nodes().first { SemanticsActions.ScrollToIndex in it.config }
        .config[SemanticsActions.ScrollToIndex].action!!.invoke(index).also { TestHost.settle() }

    private fun toastAfter(action: () -> Unit): String? {
        val shown = ShadowToast.shownToastCount()
        action()
        TestHost.waitFor("a toast") { ShadowToast.shownToastCount() > shown }
        return ShadowToast.getTextOfLatestToast()
    }

    @Test
    fun theCommunityTabShowsHotTopicsPagesLikesDeletesAndTheMessageDot() {
        BaseUserHelper.saveAccessToken(server.issueToken(server.users[0]))
        shadowOf(app).grantPermissions(Manifest.permission.ACTIVITY_RECOGNITION)
        val main = TestHost.launch(MainActivity::class.java)
        GlobalEventHelper.changeMainActivityTabEvent.forEach { it?.invoke(2) }
        val model = ViewModelProvider(main)[MainCommunityViewModel::class.java]
        TestHost.waitFor("the posts and the message count") { model.dataList.size == 10 && model.haveNewNotice.value }
        main.waitShows("Morning Walks")
        // The four topics with the most live posts, which earlier publishing may have changed.
        TestHost.waitFor("the hot topics") { model.hotTopicList.value.size == 4 && model.hotTopicList.value.all { main.shows(it.title!!) } }
        // Posts published meanwhile come first; the list scrolls to the one a step needs (after the topics and the tabs).
        fun show(id: String) = main.scrollTo(2 + model.dataList.indexOfFirst { it.postId == id })
        show("p01")

        main.partOf("Dan's lunchtime yoga", "1").click()
        TestHost.waitFor("the like") { runCatching { main.partOf("Dan's lunchtime yoga", "2") }.isSuccess }
        assertTrue(post("p01").getAsJsonArray("likes").any { it.asString == "1001" })

        show("p02")
        main.partOf("Alice's old note to remove").click()
        assertEquals(text("main_community_view_model_success"), toastAfter { main.tap(text("confirm_dialog_confirm")) })
        assertFalse(main.shows("Alice's old note to remove"))
        assertTrue(post("p02").get("isDeleted").asBoolean)

        // The list's last item (after the topics, the tabs, the posts and a spacer) asks for the second page.
        main.scrollTo(model.dataList.size + 3)
        TestHost.waitFor("the second page") { model.dataList.any { it.postId == "p15" } }
    }

    @Test
    fun topicsListOnlineTopicsAndATopicShowsItsPostsToLikeAndDelete() {
        BaseUserHelper.saveAccessToken(server.issueToken(server.users[0]))
        val topics = TestHost.launch(TopicListActivity::class.java)
        topics.waitShows("Weekend Hikes")
        assertTrue(topics.shows("Morning Walks") && !topics.shows("Winter Steps"))
        topics.tap("Weekend Hikes")
        TestHost.waitFor("topic detail") { TestHost.nextStarted(topics) != null }
        val detail = TestHost.launch(TopicDetailActivity::class.java, shadowOf(topics).nextStartedActivity)
        TestHost.waitFor("the topic's posts") { detail.dataList.any { it.postId == "p06" } }
        detail.waitShows("# Weekend Hikes")
        // Posts published to the topic meanwhile come first; the list scrolls to the two seeded ones.
        assertTrue((0..detail.dataList.size).any { detail.scrollTo(it); detail.shows("Hike to the lake") && detail.shows("Hike photos coming later") })

        detail.partOf("Hike to the lake", "1").click()
        TestHost.waitFor("the like") { runCatching { detail.partOf("Hike to the lake", "2") }.isSuccess }
        detail.partOf("Hike photos coming later").click()
        assertEquals(text("topic_detail_activity_delete_success"), toastAfter { detail.tap(text("confirm_dialog_confirm")) })
        assertFalse(detail.shows("Hike photos coming later"))

        // Publishing from a topic starts with that topic chosen.
        detail.tap(text("community_publish_btn"))
        val publish = shadowOf(detail).nextStartedActivity
        assertEquals(PublishPostActivity::class.java.name, publish.component?.className)
        assertEquals("t5", publish.getStringExtra("topicId"))
    }
}
