/*
 * Robolectric tests that drive the community screens through a compose test rule against the stub
 * server from TestHost, then read the server's seed JSON to check what the screens sent. Each test
 * saves a token issued for one seeded user, launches an activity, finds nodes by their text or as
 * untitled clickables, and waits for a toast or a change on the server. The labels used in
 * assertions come from the same LanguageConfig table the screens render. runApi calls ApiService
 * directly, with no screen involved, to check server-side rules, and every activity is closed
 * after each test.
 */
package cn.bririvel

import android.app.Activity
import android.content.ClipData
import android.content.Intent
import android.net.Uri
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performImeAction
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.unit.dp
import com.jh352160.basic.ktx.toRequestBody
import androidx.test.core.app.ApplicationProvider
import cn.bririvel.ui.activity.MessageActivity
import cn.bririvel.ui.activity.MessageNoticeActivity
import cn.bririvel.ui.activity.PostDetailActivity
import cn.bririvel.ui.activity.PublishPostActivity
import cn.bririvel.network.ApiService
import com.jh352160.basic.network.RetrofitHelper
import kotlinx.coroutines.runBlocking
import com.jh352160.basic.util.BaseUserHelper
import com.jh352160.basic.util.LanguageConfig
import java.io.File
import okhttp3.OkHttpClient
import okhttp3.Request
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

/** The community tab, publishing with uploads, post detail, topics and messages, against the stub server. */
@RunWith(RobolectricTestRunner::class)
class CommunityTest {
    /**
     * The assertions below read this server's seed, which holds the changes made through the
     * screens.
     */
    private val server = TestHost.server
    private val app get() = ApplicationProvider.getApplicationContext<MyApp>()
    /**
     * A getter, so each use reads the seed again and sees the posts created or changed so far in
     * the test.
     */
    private val community get() = server.seed.getAsJsonObject("community")

    init {
        // Builds a key-to-string map from the language table, so that text(key) gives the exact
        // string a screen shows for that key.
        LanguageConfig.setLanguageData(TestHost.languageTable().let { t -> t.keys().asSequence().associateWith { t.getString(it) } })
    }

    /**
     * The get: target puts the annotation on the generated getter, which is where JUnit looks for
     * rules.
     */
    @get:Rule
    val rule = TestHost.composeRule()

    /**
     * Closing after each test keeps one test's activities from answering the next test's node
     * lookups.
     */
    @After
    fun close() = TestHost.closeActivities()

    private fun text(key: String) = LanguageConfig.getStr(key)
    /**
     * The app's requests then carry a token for server.users[index], so the server acts as that
     * user.
     */
    private fun loginAs(index: Int) = BaseUserHelper.saveAccessToken(server.issueToken(server.users[index]))
    /**
     * Throws if no seeded post has that id.
     */
    private fun post(id: String) = community.getAsJsonArray("posts").map { it.asJsonObject }.first { it.get("postId").asString == id }
    /**
     * Substring match that checks once and never waits; waitShows polls the same check through
     * TestHost.waitFor.
     */
    private fun shows(t: String) = rule.onAllNodesWithText(t, substring = true).fetchSemanticsNodes().isNotEmpty()
    private fun waitShows(t: String) = TestHost.waitFor(t) { shows(t) }
    /**
     * onNodeWithText needs exactly one matching node, so the click fails when the text appears
     * zero times or more than once.
     */
    private fun tap(t: String, substring: Boolean = false) = rule.onNodeWithText(t, substring).performClick()

    /** The clickable parts inside the post that shows [content]: untitled ones (delete) or those showing a count. */
    private fun partsOf(content: String, count: String? = null) = rule.onAllNodes(
        hasClickAction() and hasAnyAncestor(hasText(content, substring = true)) and
            (if (count != null) hasText(count) else untitled)
    )

    /**
     * Icons have neither text nor a SetText action, and excluding SetText keeps the input fields
     * out of the match.
     */
    private val untitled = SemanticsMatcher("untitled") { SemanticsProperties.Text !in it.config && SemanticsActions.SetText !in it.config }
    /**
     * All untitled clickables in tree order; callers pick the one they need by its position or its
     * width.
     */
    private fun untitled() = rule.onAllNodes(hasClickAction() and untitled)

    /**
     * RetrofitHelper.request gives null when the call is refused, and the tests read that null as
     * a refusal.
     */
    private fun <T> runApi(call: suspend ApiService.() -> T): T? =
        runBlocking { RetrofitHelper.request({ create(ApiService::class.java).call() }) }

    /**
     * Counts toasts before the action, so a toast left over from an earlier step can't satisfy the
     * wait; with 3 shown, it waits for a 4th and returns its text.
     */
    private fun toastAfter(action: () -> Unit): String? {
        val shown = ShadowToast.shownToastCount()
        action()
        TestHost.waitFor("a toast") { ShadowToast.shownToastCount() > shown }
        return ShadowToast.getTextOfLatestToast()
    }

    /**
     * The settle lets the new screen finish its first load before a test starts looking for nodes.
     */
    private fun <T : Activity> launch(cls: Class<T>, intent: Intent? = null): T =
        TestHost.launch(cls, intent).also { TestHost.settle() }

    /** Launches the activity that [from] started last, with its intent. */
    private fun <T : Activity> follow(from: Activity, cls: Class<T>): T {
        // The activity starts the next screen asynchronously, so this polls until Robolectric has
        // recorded the start.
        TestHost.waitFor(cls.simpleName) { TestHost.nextStarted(from) != null }
        val intent = shadowOf(from).nextStartedActivity
        // Fails early if the tap started some other screen.
        assertEquals(cls.name, intent.component?.className)
        // Launching with the recorded intent keeps the extras that the next screen reads.
        return launch(cls, intent)
    }

    @Test
    fun publishingUploadsImagesWithATopicAfterTheHints() {
        loginAs(0)
        val publish = launch(PublishPostActivity::class.java, Intent(app, PublishPostActivity::class.java))
        val submit = text("publish_post_activity_publish")
        // With no text entered, submitting shows the first hint.
        assertEquals(text("publish_post_activity_hint_1"), toastAfter { tap(submit) })
        rule.onNode(hasSetTextAction()).performTextInput("Two photos from the park")
        TestHost.pass(1_100)
        // With text but no image or topic, submitting shows the second hint.
        assertEquals(text("publish_post_activity_hint_2"), toastAfter { tap(submit) })

        // The add tile → image → gallery; the picker answers with two files.
        untitled().let { it[it.fetchSemanticsNodes().size - 1].performClick() }
        // The add tile opens a type choice and then a source choice; the gallery choice starts a
        // picker for a result.
        tap(text("upload_type_select_dialog_image"))
        tap(text("image_select_dialog_gallary"))
        val picker = shadowOf(publish).nextStartedActivityForResult
        // Each file holds its own name as bytes, so the downloads checked at the end can be
        // compared with the names.
        val uris = listOf("park1.jpg", "park2.jpg").map { name ->
            Uri.fromFile(File(app.cacheDir, name).apply { writeBytes(name.toByteArray()) })
        }
        shadowOf(publish).receiveResult(picker.intent, Activity.RESULT_OK, Intent().apply {
            // Two URIs are passed in ClipData, the way a picker returns more than one selection,
            // so both files are uploaded.
            clipData = ClipData.newRawUri("", uris[0]).apply { addItem(ClipData.Item(uris[1])) }
        })
        // Each image adds a tile and its delete button.
        TestHost.waitFor("the uploads") { untitled().fetchSemanticsNodes().size == 6 }

        tap(text("publish_post_activity_add_topic"))
        waitShows("Sleep Well")
        // Picking a topic is what lets the third submit succeed.
        tap("Sleep Well")
        TestHost.pass(1_100)
        // On success the editor shows the success toast and finishes.
        assertEquals(text("publish_post_activity_hint_success"), toastAfter { tap(submit) })
        assertTrue(publish.isFinishing)

        // The newest post sits at the end of the seed's posts array.
        val created = community.getAsJsonArray("posts").map { it.asJsonObject }.last()
        assertEquals("Two photos from the park", created.get("content").asString)
        // t3 is the seed's id for the topic tapped above.
        assertEquals("t3", created.get("topicId").asString)
        // The values of mediaContent are storage keys, one for each uploaded file.
        val keys = created.getAsJsonObject("mediaContent").entrySet().map { it.value.asString }
        assertEquals(2, keys.size)
        // Each key's address from the stub serves the uploaded bytes over TLS.
        val urls = runApi { getFileUrl(keys.joinToString(";")) }!!.data!!
        val client = OkHttpClient()
        // Download order follows key order, so park1 must come back first.
        assertEquals(listOf("park1.jpg", "park2.jpg"), keys.map { client.newCall(Request.Builder().url(urls[it]!!).build()).execute().body!!.string() })
    }

    @Test
    fun thePostDetailShowsCommentsTakesAReplyDeletesOwnCommentAndLikes() {
        loginAs(0)
        launch(PostDetailActivity::class.java, Intent(app, PostDetailActivity::class.java).putExtra("postId", "p03"))
        waitShows("Erin's evening walk by the canal")
        assertTrue(shows("Lovely light on the water") && shows("Alice was here too"))
        val input = rule.onNode(hasSetTextAction())
        // Sending an empty comment from the keyboard action shows the hint and sends nothing.
        assertEquals(text("post_detail_activity_comment_hint"), toastAfter { input.performImeAction() })

        // Tapping a comment makes the next comment a reply to that comment's author.
        tap("Lovely light on the water", substring = true)
        input.performTextInput("Nice route")
        input.performImeAction()
        // The field shows the typed text too; the reply is the comment addressed to Dan.
        waitShows(text("post_detail_activity_reply") + " Dan: Nice route")

        // The first untitled clickable inside Alice's comment is its delete icon.
        partsOf("Alice was here too").onFirst().performClick()
        // Delete goes through a confirm dialog, and the toast comes after the server accepts the
        // delete.
        assertEquals(text("post_detail_activity_delete_success"), toastAfter { tap(text("confirm_dialog_confirm")) })
        assertFalse(shows("Alice was here too"))

        // The like button shows the post's seeded count of 2; a like raises it to 3 on screen and
        // in the seed.
        rule.onNode(hasClickAction() and hasText("2")).performClick()
        TestHost.waitFor("the like") { rule.onAllNodesWithText("3").fetchSemanticsNodes().isNotEmpty() }
        assertEquals(3, post("p03").getAsJsonArray("likes").size())
    }

    @Test
    fun deletingOwnPostFromItsDetailClosesIt() {
        loginAs(0)
        val detail = launch(PostDetailActivity::class.java, Intent(app, PostDetailActivity::class.java).putExtra("postId", "p04"))
        waitShows("Alice's rainy day walk")
        // On the author's own post, the last untitled clickable is the post's delete icon.
        untitled().let { it[it.fetchSemanticsNodes().size - 1].performClick() }
        assertEquals(text("post_detail_activity_delete_success"), toastAfter { tap(text("confirm_dialog_confirm")) })
        // A deleted post closes its detail screen, and the seed marks the post deleted instead of
        // removing it.
        assertTrue(detail.isFinishing && post("p04").get("isDeleted").asBoolean)
    }

    @Test
    fun messagesAreMarkedReadAndOpenTheirPostsOrTheEditor() {
        loginAs(1)
        // User 1 starts with unread notices, so the check at 330 can only pass if opening the
        // messages marks them read.
        assertTrue(runApi { getNewNoticeCount(false) }!!.data!!.toInt() > 0)
        val messages = launch(MessageActivity::class.java)
        waitShows("Well done Bob")
        // The count comes back as a string, so "0" is compared as text.
        TestHost.waitFor("the messages read") { runApi { getNewNoticeCount(false) }?.data == "0" }

        // Tapping the pass notice gives a toast instead of opening a screen.
        assertEquals(text("message_activity_post_delete"), toastAfter { tap(text("message_activity_pass")) })
        tap("Well done Bob", substring = true)
        TestHost.waitFor("detail") { TestHost.nextStarted(messages) != null }
        // Only the intent is checked; the detail screen is not launched.
        assertEquals("p07", shadowOf(messages).nextStartedActivity.getStringExtra("postId"))

        // A refused post opens in the editor, loaded from the server.
        tap(text("message_activity_refuse"))
        val editor = follow(messages, PublishPostActivity::class.java)
        waitShows("Bob's refused post")
        // The editor shows the fifth hint for a refused post.
        assertTrue(shows(text("publish_post_activity_hint_5")))
        rule.onNode(hasSetTextAction()).performTextReplacement("Bob's second try")
        assertEquals(text("publish_post_activity_hint_success"), toastAfter { tap(text("publish_post_activity_publish")) })
        assertTrue(editor.isFinishing)
        // Republishing the refused post updates it in place: same id, new text, and review status
        // passed.
        assertEquals("passed", post("p09").get("reviewStatus").asString)
        assertEquals("Bob's second try", post("p09").get("content").asString)
        // With its text unchanged, an edit that only adds an image can be published.
        TestHost.closeActivities()
        val again = launch(PublishPostActivity::class.java, Intent(app, PublishPostActivity::class.java).putExtra("postId", "p09"))
        waitShows("Bob's second try")
        // The tile count before the upload, so the wait below can see one more appear.
        val tiles = untitled().fetchSemanticsNodes().size
        // 86dp in pixels is the add tile's width, which tells it apart from the other untitled
        // clickables.
        val tile = with(rule.density) { 86.dp.roundToPx() }
        rule.onNode(hasClickAction() and untitled and SemanticsMatcher("the add tile") { it.size.width == tile }).performClick()
        tap(text("upload_type_select_dialog_image"))
        tap(text("image_select_dialog_gallary"))
        val photo = Uri.fromFile(File(app.cacheDir, "run.jpg").apply { writeBytes("run".toByteArray()) })
        // One image comes back as the intent's data, not as ClipData.
        shadowOf(again).receiveResult(shadowOf(again).nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().setData(photo))
        TestHost.waitFor("the upload") { untitled().fetchSemanticsNodes().size > tiles }
        TestHost.pass(1_100)
        assertEquals(text("publish_post_activity_hint_success"), toastAfter { tap(text("publish_post_activity_publish")) })
        // The edit saved with its text unchanged and one image in mediaContent.
        assertEquals(1, post("p09").getAsJsonObject("mediaContent").size())

        launch(MessageNoticeActivity::class.java)
        // The notice screen shows its title and its open action.
        assertTrue(shows(text("message_notice_activity_title")) && shows(text("message_notice_activity_open")))
    }

    @Test
    fun aVideoIsUploadedForAPostStartedFromATopic() {
        loginAs(2)
        // The topic extras make the editor start with that topic chosen, so no topic step is
        // needed before publishing.
        val intent = Intent(app, PublishPostActivity::class.java).putExtra("topicId", "t1").putExtra("topicTitle", "Morning Walks")
        val publish = launch(PublishPostActivity::class.java, intent)
        assertTrue(shows("Morning Walks"))
        rule.onNode(hasSetTextAction()).performTextInput("Dawn run")
        val tile = with(rule.density) { 86.dp.roundToPx() }
        // The untitled clickable with the add tile's width.
        untitled().let { nodes -> nodes[nodes.fetchSemanticsNodes().indexOfFirst { it.size.width == tile }].performClick() }
        tap(text("upload_type_select_dialog_video"))
        val picker = shadowOf(publish).nextStartedActivityForResult
        // Choosing video starts a picker limited to video types.
        assertEquals("video/*", picker.intent.type)
        // The content is 64 zero bytes; only the upload path and the stored key are checked.
        val video = Uri.fromFile(File(app.cacheDir, "dawn.mp4").apply { writeBytes(ByteArray(64)) })
        shadowOf(publish).receiveResult(picker.intent, Activity.RESULT_OK, Intent().setData(video))
        // The video and its delete button take the add tile's place.
        TestHost.waitFor("the upload") { untitled().fetchSemanticsNodes().size == 4 }
        assertEquals(text("publish_post_activity_hint_success"), toastAfter { tap(text("publish_post_activity_publish")) })

        val created = community.getAsJsonArray("posts").map { it.asJsonObject }.last()
        assertEquals("video", created.get("mediaType").asString)
        // The stored key is under video/, then the uploader's account id (1003 for users[2]), then
        // a word-character name ending in .mp4.
        assertTrue(created.getAsJsonObject("mediaContent").get("0").asString.matches(Regex("video/1003/\\w+\\.mp4")))
    }

    @Test
    fun reviewLikeAndOwnershipRules() {
        loginAs(2)
        // A text under review is kept back: the editor closes with its hint, and only its author sees the post.
        val intent = Intent(app, PublishPostActivity::class.java).putExtra("topicId", "t2").putExtra("topicTitle", "Healthy Meals")
        val publish = launch(PublishPostActivity::class.java, intent)
        rule.onNode(hasSetTextAction()).performTextInput("Smoothie giveaway at noon")
        // This text gets the fourth hint: the post is kept for review, and the editor closes.
        assertEquals(text("publish_post_activity_hint_4"), toastAfter { tap(text("publish_post_activity_publish")) })
        TestHost.waitFor("the editor closing") { publish.isFinishing }
        // Fetches up to 100 posts as the logged-in user and looks for the reviewed text.
        fun listed() = runApi { getPostList("y", "time", 0, 100, true, true) }!!.data!!.any { it.content == "Smoothie giveaway at noon" }
        assertTrue(listed())
        loginAs(0)
        // Another user's list leaves the post under review out.
        assertFalse(listed())

        // Hot topics: four online topics, the most posted first.
        val hot = runApi { getHotTopic() }!!.data!!
        assertEquals(4, hot.size)
        // Adjacent pairs must not rise in stat.refCnt, so the list is in descending post-count
        // order, and t6 is not among them.
        assertTrue(hot.zipWithNext().all { (a, b) -> a.stat!!.refCnt!! >= b.stat!!.refCnt!! } && hot.none { it.topicId == "t6" })

        // A second like, and deleting another's post or comment, are refused.
        fun like(postId: String, owner: String) = runApi {
            // The like body names the liker, the post and the post's owner.
            likePost(mapOf("accountFrom" to "1001", "action" to "thumbup", "accountTarget" to owner, "what" to "post", "whatObjectId" to postId).toRequestBody())
        }
        // User 0 liking p10 again is refused, so the call gives null.
        assertEquals(null, like("p10", "2001"))
        assertEquals(null, runApi { deletePost("p01") })
        assertEquals(null, runApi { deleteComment("c01") })
        // The refused delete left the post undeleted in the seed.
        assertFalse(post("p01").get("isDeleted").asBoolean)

        // A like tells the post's author.
        loginAs(1)
        // User 1's unread count before the likes.
        val unread = runApi { getNewNoticeCount(false) }!!.data!!.toInt()
        loginAs(0)
        // Of these two likes, only p07's owner is user 1, so user 1's count must rise by exactly
        // one.
        assertTrue(like("p13", "2002") != null && like("p07", "1002") != null)
        loginAs(1)
        assertEquals("${unread + 1}", runApi { getNewNoticeCount(false) }?.data)
    }
}
