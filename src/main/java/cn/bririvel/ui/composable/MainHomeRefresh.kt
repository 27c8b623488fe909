/*
 * Builds a refresh callback; each call launches a new coroutine in scope that runs
 * loadMainHomeData.
 */
package cn.bririvel.ui.composable

import cn.bririvel.ui.viewmodel.MainHomeViewModel

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

fun mainHomeRefresh(scope: CoroutineScope, viewModel: MainHomeViewModel): () -> Unit = {
    scope.launch { loadMainHomeData(viewModel) }
}
