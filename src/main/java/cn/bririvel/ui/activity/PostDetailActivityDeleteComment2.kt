package cn.bririvel.ui.activity

import cn.bririvel.bean.PostCommentB
import cn.bririvel.network.ApiService

import retrofit2.Retrofit

/**
 * 按评论 id 请求删除评论，id 为空时传空串。
 */
internal suspend fun Retrofit.deleteCommentRequest(postItem: PostCommentB) =
    create(ApiService::class.java).deleteComment(postItem.commentId ?: "")
