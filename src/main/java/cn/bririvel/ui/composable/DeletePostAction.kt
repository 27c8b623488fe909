/*
 * Wraps a post deletion as a no-argument click callback. It launches the suspend delete in the
 * supplied coroutine scope, so the caller does not have to be a suspend function.
 */
package cn.bririvel.ui.composable

import android.content.Context

import cn.bririvel.bean.PostListB
import cn.bririvel.ui.viewmodel.MainCommunityViewModel

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * 删除帖子的点击动作。
 */
private class DeletePostAction(
    private val scope: CoroutineScope,
    private val viewModel: MainCommunityViewModel,
    private val context: Context,
    private val item: PostListB,
) : () -> Unit {
    override fun invoke() {
        // Launch returns at once without waiting, and each click starts its own coroutine.
        scope.launch {
            deletePostFromItem(viewModel, context, item)
        }
    }
}
