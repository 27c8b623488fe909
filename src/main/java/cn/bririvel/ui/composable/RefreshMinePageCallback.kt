/*
 * A no-argument callback that launches getMinePageData in the given scope and returns at once,
 * without waiting for the load.
 */
package cn.bririvel.ui.composable

import cn.bririvel.ui.viewmodel.MainMineViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class RefreshMinePageCallback(
    private val scope: CoroutineScope,
    private val viewModel: MainMineViewModel
) : () -> Unit {
    override fun invoke() {
        scope.launch {
            viewModel.getMinePageData()
        }
    }
}
