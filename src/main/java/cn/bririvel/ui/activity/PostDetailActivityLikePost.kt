/*
 * Sends a like from the current user to the post shown in PostDetailActivity.
 */
package cn.bririvel.ui.activity

import cn.bririvel.bean.UserInfoB
import cn.bririvel.network.ApiService
import com.jh352160.basic.ktx.toRequestBody
import retrofit2.Retrofit

/**
 * The author and post ids are read from postDetail when this is called, so both are null before it
 * loads.
 */
internal suspend fun Retrofit.likePostRequest(
    myInfo: UserInfoB,
    activity: PostDetailActivity
) = this.create(ApiService::class.java).likePost(
    mutableMapOf(
        "accountFrom" to myInfo.account?.accountId,
        "action" to "thumbup",
        "accountTarget" to activity.postDetail.value?.accountId,
        "what" to "post",
        "whatObjectId" to activity.postDetail.value?.postId,
    ).toRequestBody()
)
