/*
 * Sends a delete request for the given post id through ApiService.
 */
package cn.bririvel.ui.activity

import cn.bririvel.network.ApiService
import retrofit2.Retrofit

internal suspend fun Retrofit.deletePostRequest(postId: String) =
    this.create(ApiService::class.java).deletePost(postId)
