/*
 * Looks up URLs for one media id through a Retrofit-created ApiService, returning a
 * string-to-string map inside BaseResult.
 */
package cn.bririvel.ui.healthplan

import cn.bririvel.network.ApiService

import com.jh352160.basic.bean.BaseResult

import retrofit2.Retrofit

/**
 * 获取媒体资源 URL
 */
suspend fun fetchMediaUrl(retrofit: Retrofit, mediaId: String): BaseResult<Map<String, String>> {
    val apiService = retrofit.create(ApiService::class.java)
    return apiService.getMediaUrl(mediaId)
}
