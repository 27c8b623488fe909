/*
 * A one-argument callable that passes a new step target string and the context to the view model
 * inside a launched coroutine.
 */
package cn.bririvel.ui.composable

import android.content.Context
import cn.bririvel.ui.viewmodel.MainMineViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class StepTargetLauncher(
    private val scope: CoroutineScope,
    private val viewModel: MainMineViewModel,
    private val context: Context
) : (String) -> Unit {
    override fun invoke(value: String) {
        // invoke returns before updateStepTarget finishes, because the update runs asynchronously
        // in the given scope.
        scope.launch {
            viewModel.updateStepTarget(value, context)
        }
    }
}
