/*
 * Registers a list-reload callback on the global refresh event and returns a result that
 * unregisters it on dispose.
 */
package cn.bririvel.ui.activity

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import cn.bririvel.ui.viewmodel.ChallengeListViewModel
import cn.bririvel.util.GlobalEventHelper

internal fun DisposableEffectScope.pagerContentDisposable(
    viewModel: ChallengeListViewModel
): DisposableEffectResult {
    // Held in one val so that remove gets the same lambda instance that add registered.
    val refreshEvent: suspend () -> Unit = { loadFirstPage(viewModel) }

    //监听全局事件，需要在结束时移除
    GlobalEventHelper.refreshChallengeListEvent.add(refreshEvent)

    return onDispose {
        GlobalEventHelper.refreshChallengeListEvent.remove(refreshEvent)
    }
}
