/*
 * Stores two parsed strings as the view model's date pair, then reloads step statistics in a
 * coroutine.
 */
package cn.bririvel.ui.composable

import cn.bririvel.ui.viewmodel.MainMineViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class DatePairUpdater(
    private val viewModel: MainMineViewModel,
    private val scope: CoroutineScope
) : (String, String?) -> Unit {
    override fun invoke(first: String, second: String?) {
        // A null second or a non-numeric string throws here, so datePair stays unchanged and no
        // reload starts.
        viewModel.datePair.value = first.toInt() to second!!.toInt()
        scope.launch {
            viewModel.getStepStatisticsInfo()
        }
    }
}
