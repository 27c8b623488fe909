/*
 * Shows a web page full-screen under a title bar, with a thin red bar that tracks loading
 * progress. The address and title come from the "url" and "title" intent extras, or from a
 * deep-link URI whose scheme prefix is stripped off. CustomWebView creates the WebView once
 * through AndroidView, stores it in the activity's webView field, and passes load progress up to
 * Layout, which drives the indicator. Back presses step back through the WebView history before
 * the activity closes.
 */
package cn.bririvel.ui.activity

import android.os.Bundle
import android.util.Log
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material.LinearProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import cn.bririvel.ui.weight.TitleBar
import com.jh352160.basic.base.BaseActivity
import com.jh352160.basic.view.StatusBar
import kotlinx.coroutines.launch

class WebViewActivity : BaseActivity() {

    private lateinit var targetUrl: String
    private lateinit var targetTitle: String
    private var webView: WebView? = null

    override fun beforeViewAttach(savedInstanceState: Bundle?) {
        super.beforeViewAttach(savedInstanceState)
        // Missing extras fall back to empty strings, so both lateinit fields are set before Layout
        // reads them.
        targetUrl = intent.getStringExtra("url") ?: ""
        targetTitle = intent.getStringExtra("title") ?: ""
        val uri = intent.data
        if (uri != null) {
            // Strip "<scheme>://" from the deep link and treat the rest as the target address
            val s: Int = (uri.scheme + "://").length
            targetUrl = uri.toString().substring(s)
            val tempStr = targetUrl
            if (!tempStr.contains("http") && !tempStr.contains("http")
                && !tempStr.contains("ftp") && !tempStr.contains("rtsp")
                && !tempStr.contains("mms")
            ) {
                targetUrl = "http://$targetUrl"
            }
            Log.e("targetStr", targetUrl)
            // For deep links the title bar shows the resolved address, replacing any "title"
            // extra.
            targetTitle = targetUrl

        }
    }

    @Composable
    override fun Layout() {
        StatusBar(Color.White, true)
        Column(
            modifier = Modifier
                .fillMaxSize()
        ) {
            TitleBar(targetTitle, Color.White)
            // The state is remembered, so values written by the WebView callbacks survive
            // recomposition; -1 stands for no progress reported yet.
            val progress = remember {
                mutableStateOf(-1)
            }
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .clipToBounds()
            ) {
                Log.d("WebViewActivity", "url=$targetUrl")
                CustomWebView(
                    modifier = Modifier.fillMaxSize(),
                    url = targetUrl,
                    onBack = { webView ->
                        webView?.let {
                            if (it.canGoBack()) {
                                it.goBack()
                            } else {
                                finish()
                            }
                        } ?: finish()
                    },
                    onProgressChange = { progress.value = it },
                    initSettings = { },
                    onReceivedError = { },
                )

                // Progress 0–100 is scaled to a 0–1 fraction, so 45 becomes 0.45. At exactly 100
                // the height drops to 0 dp, which hides the bar.
                LinearProgressIndicator(
                    progress = progress.value * 1.0f / 100, modifier = Modifier
                        .fillMaxWidth()
                        .height(if (progress.value == 100) 0.dp else 5.dp),
                    color = Color.Red
                )
            }
        }
    }

    @Composable
    private fun CustomWebView(
        modifier: Modifier = Modifier,
        url: String,
        onBack: (WebView?) -> Unit,
        onProgressChange: (Int) -> Unit = {},
        initSettings: (WebSettings) -> Unit = {},
        onReceivedError: (WebResourceError) -> Unit = {}
    ) {
        // 回调Client
        val webViewChromeClient = object : WebChromeClient() {
            override fun onProgressChanged(view: WebView?, newProgress: Int) {
                super.onProgressChanged(view, newProgress)
                onProgressChange(newProgress)
            }
        }
        val webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                // Reporting 100 when the page finishes hides the bar even if the last progress
                // callback stopped lower.
                onProgressChange(100)
            }

            override fun onReceivedError(
                view: WebView?,
                request: WebResourceRequest?,
                error: WebResourceError?
            ) {
                super.onReceivedError(view, request, error)
                // A null error is dropped, because the caller's callback takes a non-null
                // WebResourceError.
                if (error != null) {
                    onReceivedError(error)
                }
            }
        }

        val scope = rememberCoroutineScope()

        // The factory runs only when the view is first created, so a later change to url does not
        // reload the page. The factory also publishes the instance to the webView field that the
        // back handlers read.
        AndroidView(
            factory = { context ->
                WebView(context).apply {
                    this.webViewClient = webViewClient
                    this.webChromeClient = webViewChromeClient
                    initSettings(settings)
                    loadUrl(url)
                }.also { webView = it }
            },
            modifier = modifier
        )

        // While this composable is on screen, it handles system back presses; it forwards them
        // through the remembered coroutine scope to onBack with the current WebView.
        BackHandler {
            scope.launch {
                onBack(webView)
            }
        }
    }

    /**
     * This applies the same history-first rule to back presses that do not reach the Compose
     * BackHandler.
     */
    override fun onBackPressed() {
        if (webView?.canGoBack() == true) {
            webView?.goBack()
        } else {
            super.onBackPressed()
        }
    }
}
