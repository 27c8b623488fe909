/*
 * Exercises the base layer's helpers under Robolectric: the routing of error codes in
 * RetrofitHelper.requestAsync, the token interceptors against a MockWebServer, paging in
 * PageListHelper, local string formatting, number shortening, network error texts and pinned
 * resource ids. Before each test the app's language table is loaded with a few texts of the test's
 * laid over it. After each test the launched activities are closed. BaseUserHelper's tokens,
 * LanguageConfig's language and the api.host system property are process-wide, so the tests that
 * change the last two restore them in finally blocks.
 */
package com.jh352160.basic

import android.os.Looper
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import cn.bririvel.TestHost
import cn.bririvel.ui.activity.AboutUsActivity
import cn.bririvel.ui.activity.LoginActivity
import com.jh352160.basic.bean.BaseResult
import com.jh352160.basic.ktx.getLocalStr
import com.jh352160.basic.network.RetrofitHelper
import com.jh352160.basic.network.intercepotor.TokenAddInterceptor
import com.jh352160.basic.network.intercepotor.TokenCheckInterceptor
import com.jh352160.basic.util.BaseUserHelper
import com.jh352160.basic.util.LanguageConfig
import com.jh352160.basic.util.MiscUtil
import com.jh352160.basic.util.NetworkErrorMsgHelper
import com.jh352160.basic.util.PageListHelper
import com.jh352160.basic.util.formatNumStr
import com.jh352160.basic.view.ContentState
import com.jh352160.basic.view.refreshlayout.LoadMoreState
import kotlinx.coroutines.runBlocking
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

// Its own sandbox (the extra instrumented package makes one), so NetworkErrorMsgHelper builds its
// messages from this class's language data even when another test class has used it before.
@RunWith(RobolectricTestRunner::class)
class BaseLayerTest {

    @Before
    fun language() {
        // The app's own table, as the splash loads it, with a few texts of the test's.
        val table = TestHost.languageTable()
        // In Kotlin's map plus, the right-hand entries replace equal keys, so these texts win over
        // the app table's.
        LanguageConfig.setLanguageData(
            table.keys().asSequence().associateWith { table.getString(it) } + mapOf(
                "login_error_info" to "Wrong account or password",
                "login_error_account_not_exsit" to "Account not registered",
                "health_consulation_reserve_failed" to "Booking failed",
                "network_error_default" to "Something went wrong",
                "greeting" to "Hello %s, you have %s points",
                "percent" to "100% sure",
            )
        )
    }

    @After
    fun close() = TestHost.closeActivities()

    /**
     * Builds the answer a call would return, with only errCode and data set.
     */
    private fun <T> result(code: String, data: T? = null) = BaseResult<T>().apply { errCode = code; this.data = data }

    /** Runs one request through RetrofitHelper with a call that answers [answer]. */
    private fun <T> request(answer: BaseResult<T>, onError: (Exception, BaseResult<T>?) -> Boolean = { _, _ -> false }): BaseResult<T>? {
        // requestAsync returns a Deferred; the test waits for completion and then idles the main
        // looper, so toasts and activity starts posted there have happened before the asserts run.
        val deferred = RetrofitHelper.requestAsync({ answer }, onError)
        TestHost.waitFor("the request") { deferred.isCompleted }
        shadowOf(Looper.getMainLooper()).idle()
        return runBlocking { deferred.await() }
    }

    @Test
    fun errCodesAreHandledByTheirRules() {
        // A live activity is needed so that the start of LoginActivity can be read from its
        // shadow.
        val activity = TestHost.launch(AboutUsActivity::class.java)
        BaseUserHelper.saveAccessToken("token")

        // 200 passes the result on.
        assertEquals("ok", request(result("200", "ok"))?.data)

        // 216 and 1004 log out and send to login.
        for (code in listOf("216", "1004")) {
            // Saved again on each pass, because the previous code logged the user out.
            BaseUserHelper.saveAccessToken("token")
            assertNull(request(result<String>(code)))
            assertFalse(BaseUserHelper.isLogin())
            assertEquals(LoginActivity::class.java.name, shadowOf(activity).nextStartedActivity?.component?.className)
        }

        // 1014, 1015, 11001 and 11002 show their own messages and skip onError.
        var heard = 0
        for ((code, text) in listOf("1014" to "Account not registered", "1015" to "Wrong account or password",
            "11001" to "Booking failed", "11002" to "Booking failed")) {
            assertNull(request(result<String>(code)) { _, _ -> heard++; true })
            assertEquals(text, ShadowToast.getTextOfLatestToast())
        }
        assertEquals(0, heard)

        // Other codes go to onError; when it declines, the generic message shows.
        ShadowToast.reset()
        var seen: String? = null
        // An onError that returns true handles the error itself, so no toast may follow.
        assertNull(request(result<String>("8001")) { e, r -> seen = r?.errCode; true })
        // Waited on because onError may still be running after the request has completed.
        TestHost.waitFor("onError") { seen != null }
        assertEquals("8001", seen)
        assertEquals(0, ShadowToast.shownToastCount())
        // An onError that returns false leaves the generic message, the test's own
        // network_error_default text.
        assertNull(request(result<String>("8002")) { _, _ -> false })
        TestHost.waitFor("the generic toast") { ShadowToast.shownToastCount() > 0 }
        assertEquals("Something went wrong", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun aFailedRequestReachesOnErrorAndYieldsNull() {
        var heard: Exception? = null
        val answer: BaseResult<String>? = run {
            // The call throws instead of answering; the exception must reach onError unchanged,
            // and the result must be null.
            val deferred = RetrofitHelper.requestAsync<BaseResult<String>>({ throw java.io.IOException("down") }, { e, _ -> heard = e; true })
            TestHost.waitFor("the request") { deferred.isCompleted }
            runBlocking { deferred.await() }
        }
        assertNull(answer)
        assertEquals("down", heard?.message)
    }

    @Test
    fun tokenInterceptorsSignAndRefresh() {
        val server = MockWebServer()
        server.start()
        // System properties are JVM-wide, so the previous host is kept and restored in finally.
        val previousHost = System.getProperty("api.host")
        System.setProperty("api.host", server.url("/").toString().removeSuffix("/"))
        try {
            // OkHttp runs the first-added interceptor outermost, so the checker sees each response
            // only after the adder has signed the request.
            val client = OkHttpClient.Builder().addInterceptor(TokenCheckInterceptor()).addInterceptor(TokenAddInterceptor()).build()
            // Runs synchronously and closes the response through use; only the last body in a
            // retry chain comes back.
            fun get() = client.newCall(Request.Builder().url(server.url("/v1/x.json")).build()).execute().use { it.body!!.string() }

            // Without a token nothing is signed.
            server.enqueue(MockResponse().setBody("""{"errCode":"200"}"""))
            get()
            val plain = server.takeRequest()
            assertNull(plain.getHeader("authorization"))
            assertNull(plain.getHeader("signature"))

            // With a token the request carries it, the time and md5(time + token + salt).
            BaseUserHelper.saveAccessToken("old")
            BaseUserHelper.saveRefreshToken("refresh-1")
            // Queued in order: the 401 for the signed call, the refresh answer, then the retried
            // call's answer.
            server.enqueue(MockResponse().setBody("""{"errCode":"401"}"""))
            server.enqueue(MockResponse().setBody("""{"errCode":"200","data":{"accessToken":"new","refreshToken":"refresh-2"}}"""))
            server.enqueue(MockResponse().setBody("""{"errCode":"200","data":"done"}"""))
            assertEquals("""{"errCode":"200","data":"done"}""", get())
            val signed = server.takeRequest()
            val time = signed.getHeader("timestamp")!!
            assertEquals("old", signed.getHeader("authorization"))
            assertEquals(MiscUtil.calMd5(time + "old" + "SIGN_SALT_PLACEHOLDER"), signed.getHeader("signature"))

            // A 401 refreshes the tokens once and retries with the new one.
            val refresh = server.takeRequest()
            assertEquals("/v1/user/token/refresh.json", refresh.path)
            assertEquals("refresh-1", refresh.getHeader("refreshtoken"))
            assertEquals("new", server.takeRequest().getHeader("authorization"))
            assertEquals("new", BaseUserHelper.getAccessToken())
            assertEquals("refresh-2", BaseUserHelper.getRefreshToken())
        } finally {
            if (previousHost == null) System.clearProperty("api.host") else System.setProperty("api.host", previousHost)
            server.shutdown()
        }
    }

    @Test
    fun pageListHelperPagesUntilAShortPage() {
        // 23 items with a limit of 10 give pages of 10, 10 and 3; the short third page ends
        // paging.
        val all = (1..23).map { "item $it" }
        val list = mutableStateListOf<String>()
        val state = mutableStateOf(ContentState.LOADING)
        val pages = ArrayList<Int>()
        val helper = PageListHelper(list, { _, page, limit ->
            pages.add(page)
            // For page 2 this drops 20 and takes up to 10, leaving items 21 to 23.
            result("200", ArrayList(all.drop(page * limit).take(limit)))
        }, 10, state)

        // Waits until a new page was asked for and every loading flag has cleared, so the asserts
        // see a settled state.
        fun load(refresh: Boolean) {
            val asked = pages.size
            runBlocking { helper.request(refresh) }
            TestHost.waitFor("page") { pages.size > asked && !helper.isRefreshing.value && helper.loadMoreState.value != LoadMoreState.LOADING && state.value != ContentState.LOADING }
        }
        load(true)
        assertEquals(10, list.size)
        assertEquals(LoadMoreState.IDLE, helper.loadMoreState.value)
        assertEquals(ContentState.CONTENT, state.value)
        load(false)
        load(false)
        assertEquals(all, list.toList())
        assertEquals(LoadMoreState.NO_MORE, helper.loadMoreState.value)
        // A refresh starts again from the first page and replaces the items.
        load(true)
        // Pages 0, 1 and 2 in order, then page 0 again for the refresh.
        assertEquals(listOf(0, 1, 2, 0), pages)
        assertEquals(all.take(10), list.toList())
    }

    @Test
    fun localStringsFormatOnlyWithArguments() {
        assertEquals("Hello Ann, you have 3 points", getLocalStr("greeting", "Ann", "3"))
        assertEquals("Hello Ann, you have 3 points", "greeting".getLocalStr("Ann", "3"))
        // Without arguments the text is returned unformatted, so the literal % survives.
        assertEquals("100% sure", getLocalStr("percent"))
        // A key missing from the table gives an empty string.
        assertEquals("", getLocalStr("missing"))
    }

    @Test
    fun bigCountsAreCutToTheirUnit() {
        // Saved and restored in finally, because LanguageConfig is shared by every test.
        val language = LanguageConfig.language
        try {
            LanguageConfig.language = "en"
            // 123456789 / 1e6 is 123.456789, shown as 123.45M, so the value is cut rather than
            // rounded, which would give 123.46.
            assertEquals("123.45M", "123456789".formatNumStr())
            assertEquals("12.34K", "12345".formatNumStr())
            LanguageConfig.language = "cn"
            // In cn the units are 1e8 and 1e4: 1234567890 gives 12.3456789, cut to 12.34.
            assertEquals("12.34亿", "1234567890".formatNumStr())
            assertEquals("12.34万", "123456".formatNumStr())
        } finally {
            LanguageConfig.language = language
        }
    }

    @Test
    fun networkErrorMessagesFollowTheirCodes() {
        // The texts are taken once, from the table loaded when the helper is first used.
        val table = TestHost.languageTable()
        assertEquals(table.getString("network_error_1"), NetworkErrorMsgHelper.getErrorMsg("1015"))
        assertEquals(table.getString("network_error_3"), NetworkErrorMsgHelper.getErrorMsg("401"))
        assertEquals(table.getString("network_error_12"), NetworkErrorMsgHelper.getErrorMsg("11008"))
        // A code with no entry falls back to the default text, here the test's override.
        assertEquals("Something went wrong", NetworkErrorMsgHelper.getErrorMsg("999"))
    }

    @Test
    fun pinnedResourcesReadBackThroughTheCommittedIds() {
        val context = androidx.test.core.app.ApplicationProvider.getApplicationContext<android.content.Context>()
        val res = context.resources
        assertEquals("drawable/ic_back", res.getResourceTypeName(cn.bririvel.R.drawable.ic_back) + "/" + res.getResourceEntryName(cn.bririvel.R.drawable.ic_back))
        // Compares the generated id with a fixed value, so regenerated resources that move this id
        // fail here.
        assertEquals(0x7f0800c0, cn.bririvel.R.drawable.ic_back)
        // This R is the basic module's own, not cn.bririvel's.
        assertEquals("dialog_progress", res.getResourceEntryName(R.layout.dialog_progress))
        assertTrue(context.getString(R.string.network_error_default).isNotEmpty())
    }
}
