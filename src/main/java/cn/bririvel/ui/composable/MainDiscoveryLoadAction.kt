/*
 * Starts one coroutine in the given scope that fetches the discovery model and then the health
 * plan list, in that order.
 */
package cn.bririvel.ui.composable

import cn.bririvel.ui.viewmodel.MainDiscoveryViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class MainDiscoveryLoadAction(
    private val scope: CoroutineScope,
    private val viewModel: MainDiscoveryViewModel,
) : () -> Unit {
    override fun invoke() {
        scope.launch {
            viewModel.getMainDiscoveryModel()
            viewModel.getHealthPlanList()
        }
    }
}
