/*
 * Fetches text from the activity's current mediaUrl through the shared ExtraRetrofitHelper
 * Retrofit and puts the body string into the given Compose state.
 */
package cn.bririvel.ui.activity

import androidx.compose.runtime.MutableState

import cn.bririvel.network.ApiService
import cn.bririvel.network.ExtraRetrofitHelper
import kotlin.coroutines.cancellation.CancellationException

class HtmlContentLoader(
    private val html: MutableState<String>,
    private val activity: ChallengeTaskMediaActivity
) {
    suspend fun load() {
        try {
            val apiService =
                ExtraRetrofitHelper.retrofit.create(ApiService::class.java)
            val htmlBody = apiService.getTextFromUrl(activity.mediaUrl.value)
            html.value = htmlBody.string()
        } catch (e: Exception) {
            // Cancellation is rethrown so the coroutine still stops; any other failure is only
            // printed and leaves html unchanged.
            if (e is CancellationException) throw e
            e.printStackTrace()
        }
    }
}
