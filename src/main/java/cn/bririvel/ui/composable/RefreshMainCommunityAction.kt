/*
 * No-argument refresh callback that runs the suspend refresh in the supplied coroutine scope.
 */
package cn.bririvel.ui.composable

import cn.bririvel.ui.viewmodel.MainCommunityViewModel

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * 刷新动作。
 */
internal class RefreshMainCommunityAction(
    private val scope: CoroutineScope,
    private val viewModel: MainCommunityViewModel,
) : () -> Unit {
    override fun invoke() {
        // Each call launches its own coroutine, and the returned Job is not kept.
        scope.launch {
            refreshMainCommunity(viewModel)
        }
    }
}
