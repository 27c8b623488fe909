/*
 * Renders an HTML string inside a WebView by loading the bundled render.html asset, then calling
 * its JavaScript function callMs with 'render' and a JSON object that holds the HTML. The first
 * render runs in onPageFinished, because callMs only exists once the page has loaded. The update
 * block sends the current richText again whenever AndroidView runs it.
 */
package com.jh352160.basic.composable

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
    richText:String,modifier: Modifier = Modifier
){

    // Set inside factory so that onPageFinished can reach the WebView it creates.
    var web: WebView? = null

    val webViewClient = object : WebViewClient() {


        override fun onPageFinished(view: WebView?, url: String?) {
            super.onPageFinished(view, url)
            // 等待render.html完全加载后再渲染内容
            val message = mapOf("html" to richText)

            val json = GsonBuilder().disableHtmlEscaping().create().toJson(message)
            val data = "javascript:callMs('render',$json)"
            web?.evaluateJavascript(data) {}
        }
    }

    AndroidView(
        factory = { ctx ->
            WebView(ctx).apply {
                layoutParams = ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams
                        .MATCH_PARENT
                )
                this.webViewClient = webViewClient
                settings.javaScriptEnabled = true
                settings.useWideViewPort = true
                settings.loadWithOverviewMode = true
                settings.javaScriptCanOpenWindowsAutomatically = true
                settings.cacheMode = WebSettings.LOAD_NO_CACHE
                isVerticalScrollBarEnabled = false
                isHorizontalScrollBarEnabled = false
                web = this
                loadUrl("file:///android_asset/render.html")
            }
        },
        modifier = modifier,
        update = {
           val message = mapOf("html" to richText)

            val json = GsonBuilder().disableHtmlEscaping().create().toJson(message)
            val data = "javascript:callMs('render',$json)"
            it.evaluateJavascript(data) {}
        },
    )

}
