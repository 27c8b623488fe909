/*
 * Deletes a post through an API service built from this Retrofit.
 */
package cn.bririvel.ui.topic

import cn.bririvel.bean.PostListB
import cn.bririvel.network.ApiService
import com.jh352160.basic.bean.BaseResult
import retrofit2.Retrofit

suspend fun Retrofit.deletePost(postItem: PostListB):BaseResult<Any>{
    // A null post id is sent as an empty string.
    return create(ApiService::class.java).deletePost(postItem.postId?:"")
}
