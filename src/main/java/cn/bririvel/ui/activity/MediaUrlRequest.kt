/*
 * Requests a string map from getMediaUrl for the activity's mediaKey, creating the ApiService from
 * whichever Retrofit the caller passes on each call.
 */
package cn.bririvel.ui.activity

import cn.bririvel.network.ApiService

import com.jh352160.basic.bean.BaseResult

import retrofit2.Retrofit

class MediaUrlRequest(private val activity: ChallengeTaskMediaActivity) {
    suspend operator fun invoke(retrofit: Retrofit): BaseResult<Map<String, String>> {
        val service = retrofit.create(ApiService::class.java)
        return service.getMediaUrl(activity.mediaKey)
    }
}
