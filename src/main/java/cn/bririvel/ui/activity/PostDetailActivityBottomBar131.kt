/*
 * Bottom-bar like action that simply delegates to the activity's likePost.
 */
package cn.bririvel.ui.activity

internal suspend fun PostDetailActivity.likeFromBottomBar() {
    likePost()
}
