/*
 * Cleanup result for a disposable effect. When it is disposed, it removes the given
 * publish-success callback from the global refresh-post event.
 */
package cn.bririvel.ui.composable

import androidx.compose.runtime.DisposableEffectResult

import cn.bririvel.util.GlobalEventHelper

/**
 * 发布成功监听需要返回 DisposableEffectResult，所以单独封装为 Disposable。
 */
private class PostPublishListenerDisposable(
    private val onPostPublishSuccess: suspend () -> Unit,
) : DisposableEffectResult {
    override fun dispose() {
        GlobalEventHelper.refreshPostListEvent.remove(onPostPublishSuccess)
    }
}
