/*
 * Retrofit interface whose two suspend GET calls look up URLs, one by fileKey and one by mediaId,
 * and return them as a BaseResult-wrapped string map.
 */
package com.bririvel.videoplayer_module

import com.jh352160.basic.bean.BaseResult
import retrofit2.http.GET
import retrofit2.http.Query

interface ApiService {

    @GET("/v1/sys/oss/url.json")
    suspend fun getFileUrl(@Query("fileKey") fileKey: String): BaseResult<Map<String, String>>


    @GET("/v1/sys/oss/url4mediaId.json")
    suspend fun getMediaUrl(
        @Query("mediaId") mediaId: String
    ): BaseResult<Map<String, String>>
}
