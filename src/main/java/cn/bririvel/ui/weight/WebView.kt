/*
 * Two composables host an Android WebView: one renders an HTML fragment and the other loads a URL.
 * RichTextWebView passes the fragment through combineHtmlData, which adds a viewport meta tag and
 * styles that fit images and videos to the width. It then loads the result as data with no base
 * URL. WebView loads a page by address and navigates inside the view. Both enable JavaScript, skip
 * the cache and hide the scroll bars.
 */
package cn.bririvel.ui.weight

import android.util.Log
import android.view.ViewGroup
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.viewinterop.AndroidView
import com.google.gson.GsonBuilder

@Composable
fun RichTextWebView(
    richText: String,
    modifier: Modifier = Modifier
) {
    var webView: WebView? = null
    // Rebuilt on each recomposition, for example "<p>Hi</p>" becomes the fixed header, then
    // "<p>Hi</p>", then "</body></html>"; the update block loads this string.
    val html = combineHtmlData(richText)
    Log.e("wuuuullll", "html = $html")
    webView?.webViewClient = object : WebViewClient() {
        override fun onPageFinished(view: WebView?, url: String?) {
            super.onPageFinished(view, url)
            val data = mapOf<String, String?>("html" to richText)
            val htmlString = GsonBuilder()
                .disableHtmlEscaping()
                .create()
                .toJson(data)
            val html = combineHtmlData(htmlString)
            Log.e("wuuuullll", "html = " +html)
        }
    }
    // A null base URL means relative links and image paths in the fragment have no page address to
    // resolve against.
    AndroidView(
        factory = { context ->
            WebView(context).apply {
                layoutParams = ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
                )

                settings.javaScriptEnabled = true // 启用JS
                settings.useWideViewPort = true
                settings.setSupportZoom(true) // 启用缩放（可选）
                // Together with useWideViewPort, this zooms out so that content wider than the
                // screen fits its width.
                settings.loadWithOverviewMode = true
                settings.javaScriptCanOpenWindowsAutomatically = true
                // LOAD_NO_CACHE fetches each resource from the network and does not use cached
                // copies.
                settings.setCacheMode(WebSettings.LOAD_NO_CACHE)
                isVerticalScrollBarEnabled =
                    false // 设置垂直滚动条是否有必要显示。如果该view不能竖直方向滚动，或者垂直方向的滚动条放在在view的右边，那么这个scrollbar就不该显示。
                isHorizontalScrollBarEnabled =
                    false  // 设置滚动条的有效性。有些时候你需要隐藏滚动条，但仍具有滚动效果。
                webView = this

            }
        },
        modifier = modifier,
        update = {
            it.loadDataWithBaseURL(
                null,
                html,
                "text/html",
                "utf-8",
                null
            )
        }

    )
}

@Composable
fun WebView(
    url: String,
    modifier: Modifier = Modifier
) {
    var webView: WebView? = null
    AndroidView(
        factory = { context ->
            WebView(context).apply {
                layoutParams = ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
                )
                // Setting a WebViewClient keeps clicked links loading in this view instead of
                // handing them to another app.
                webViewClient = WebViewClient()

                settings.javaScriptEnabled = true // 启用JS

                settings.useWideViewPort = true

                settings.loadWithOverviewMode = true
                settings.javaScriptCanOpenWindowsAutomatically = true
                settings.setCacheMode(WebSettings.LOAD_NO_CACHE)

                isVerticalScrollBarEnabled =
                    false // 设置垂直滚动条是否有必要显示。如果该view不能竖直方向滚动，或者垂直方向的滚动条放在在view的右边，那么这个scrollbar就不该显示。

                isHorizontalScrollBarEnabled =
                    false  // 设置滚动条的有效性。有些时候你需要隐藏滚动条，但仍具有滚动效果。

                webView = this

            }
        },
        modifier = modifier,
        update = {
            it.loadUrl(url)
        }

    )
}

/**
 * Wraps body in a fixed head whose styles set img and video to full width with auto height and
 * clear margins; body is inserted as is, without escaping.
 */
private fun combineHtmlData(body: String): String {
    val header =
        "<html><head><meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0\"><style>img{max-width: 100%; width:100%; height:auto;}*{margin:0px;}</style><style>video{max-width: 100%; width:100%; height:auto;}*{margin-right:0px;}</style></head><body>"
    val foot = "</body></html>"
    return header + body + foot
}
