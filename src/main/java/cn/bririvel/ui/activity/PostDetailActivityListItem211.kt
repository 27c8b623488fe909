/*
 * Click callback that launches deletion of this comment on the activity's mainScope, so invoke
 * returns before deletion finishes.
 */
package cn.bririvel.ui.activity

import cn.bririvel.bean.PostCommentB

import kotlinx.coroutines.launch

private class PostDetailActivityListItem211(
    private val activity: PostDetailActivity,
    private val item: PostCommentB,
) : () -> Unit {
    override fun invoke() {
        activity.mainScope.launch {
            activity.deleteComment(item)
        }
    }
}
