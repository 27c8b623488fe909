/*
 * Sends a thumb-up on a post: builds a parameter map naming the liker, the post's author and the
 * post, then submits it through the API service.
 */
package cn.bririvel.ui.topic

import cn.bririvel.bean.PostListB
import cn.bririvel.bean.UserInfoB
import cn.bririvel.network.ApiService
import com.jh352160.basic.bean.BaseResult
import com.jh352160.basic.ktx.toRequestBody
import retrofit2.Retrofit

suspend fun Retrofit.likePost(myInfo: UserInfoB,postItem: PostListB):BaseResult<Any>{
    // Missing ids go into the map as null values, since the map's values are nullable.
    val params = mutableMapOf<String, Any?>().apply {
        put("accountFrom", myInfo.account?.accountId)
        put("action", "thumbup")
        put("accountTarget", postItem.accountId)
        put("what", "post")
        put("whatObjectId", postItem.postId)
    }
        return create(ApiService::class.java).likePost(params.toRequestBody())
}
