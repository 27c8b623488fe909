/*
 * Sends the current user's comment on the activity's post, with a reply target if one is set.
 */
package cn.bririvel.ui.activity

import cn.bririvel.bean.UserInfoB
import cn.bririvel.network.ApiService
import com.jh352160.basic.ktx.toRequestBody
import retrofit2.Retrofit

internal suspend fun Retrofit.submitCommentRequest(
    myInfo: UserInfoB,
    activity: PostDetailActivity
) = this.create(ApiService::class.java).submitComment(
    mutableMapOf<String, String?>(
        "accountId" to myInfo.account?.accountId,
        "content" to activity.commentInput.value,
        "postId" to activity.postId
    ).apply {
        // Only replies carry the target account
        if (activity.replayInfo.value != null) {
            // The check keeps the key absent instead of mapped to null, which this String? map
            // would allow.
            put("toAccountId", activity.replayInfo.value?.first)
        }
    }.toRequestBody()
)
