/*
 * Shows a remote media item in Compose by first resolving a media id to a url, then drawing it as
 * html text or as an image depending on mediaType. Both the id lookup and the html fetch check the
 * shared LruCache before any request and store what they get. Loading runs in LaunchedEffect
 * blocks keyed on the id or url, and nothing is drawn until a url is known.
 */
package cn.bririvel.ui.weight

import android.util.LruCache
import android.util.TypedValue
import android.widget.TextView

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.viewinterop.AndroidView
import androidx.core.text.HtmlCompat

import cn.bririvel.network.ApiService
import cn.bririvel.network.ExtraRetrofitHelper

import coil.compose.AsyncImage

import kotlin.coroutines.cancellation.CancellationException

import com.jh352160.basic.network.RetrofitHelper

// Shared by media id -> remote url and by html url -> html text
private val cache = LruCache<String,String>(100)

@Composable
fun RemoteMediaDisplayView(mediaId: String, mediaType: String, modifier: Modifier) {
    // Keyed on mediaId, so a new id starts again from null and the check below only skips work for
    // the same id.
    val remoteUrl = remember(key1 = mediaId) { mutableStateOf<String?>(null) }
    // Runs whenever mediaId changes; a url already held or found in the cache skips the network
    // request.
    LaunchedEffect(key1 = mediaId) {
        if (remoteUrl.value != null) return@LaunchedEffect
        if (cache.get(mediaId) != null) {
            remoteUrl.value = cache.get(mediaId)
            return@LaunchedEffect
        }
        val result =  RetrofitHelper.requestAsync {
            val api = it.create(ApiService::class.java)
            api.getMediaUrl(mediaId)
        }.await()
        // The response data is read as a map keyed by media id; a null result or a missing key
        // leaves the url null, nothing is cached, and the next launch tries again.
        remoteUrl.value = result?.data?.get(mediaId)
        remoteUrl.value?.let { cache.put(mediaId, it) }
    }
    // Any mediaType other than "html" or "image" draws nothing.
    if (remoteUrl.value != null) {
        if (mediaType == "html") {
            RemoteHtmlView(remoteUrl.value!!,modifier)
        } else if (mediaType == "image") {
            RemoteImageView(remoteUrl.value!!,modifier)
        }
    }
}

@Composable
private fun RemoteHtmlView(url : String, modifier: Modifier = Modifier) {
    val data = remember(key1 = url) { mutableStateOf<String?>(null) }
    LaunchedEffect(key1 = url) {
        if (cache.get(url) != null) {
            data.value = cache.get(url)
            return@LaunchedEffect
        }
        if (data.value == null) {
            // Cancellation is rethrown so the coroutine stops when the view leaves composition;
            // any other failure leaves data null, so the text stays empty and nothing is cached.
            try {
                val api = ExtraRetrofitHelper.retrofit.create(ApiService::class.java)
                data.value = api.getTextFromUrl(url).string()
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                return@LaunchedEffect
            }
        }
        data.value?.let { cache.put(url, it) }
    }
    // An empty string is shown until the html loads. Tags are reduced to plain text here, and
    // update shows that text as is.
    val text = HtmlCompat.fromHtml(data.value ?: "", HtmlCompat.FROM_HTML_MODE_COMPACT).toString()
    // The TextView is built once by factory, while update sets the latest text on each
    // recomposition.
    AndroidView(
        factory = {
            TextView(it).apply {
                setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
                setTextColor(0xFF333333.toInt())
            }
        },
        modifier = modifier,
        update = {
            it.text = text
        }
    )
}


@Composable
private fun RemoteImageView(url : String, modifier: Modifier = Modifier) {
    // FillWidth scales the image to the width given by the modifier.
    AsyncImage(
        model = url,
        contentDescription = null,
        modifier = modifier,
        contentScale = ContentScale.FillWidth,
    )
}
