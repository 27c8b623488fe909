package cn.bririvel.ui.activity

import cn.bririvel.network.ApiService

import retrofit2.Retrofit

/**
 * 按当前 postId 请求帖子详情。
 */
internal suspend fun PostDetailActivity.loadPostDetail(retrofit: Retrofit) =
    retrofit.create(ApiService::class.java).getPostDetail(postId)
