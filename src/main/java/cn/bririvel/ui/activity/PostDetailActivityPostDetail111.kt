/*
 * Click callback that launches deletion of the shown post on the activity's mainScope.
 */
package cn.bririvel.ui.activity

import cn.bririvel.bean.PostDetailB

import kotlinx.coroutines.launch

private class PostDetailActivityPostDetail111(
    private val activity: PostDetailActivity,
    private val detail: PostDetailB,
) : () -> Unit {
    override fun invoke() {
        activity.mainScope.launch {
            // A null postId is passed on as an empty string.
            val postIdRaw = detail.postId ?: ""
            activity.deletePost(postIdRaw)
        }
    }
}
