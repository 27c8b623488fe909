/*
 * A suspend function object that loads mine-page data through the view model and ignores the scope
 * it is passed.
 */
package cn.bririvel.ui.composable

import cn.bririvel.ui.viewmodel.MainMineViewModel
import kotlinx.coroutines.CoroutineScope

class MinePageLoader(private val viewModel: MainMineViewModel) : suspend (CoroutineScope) -> Unit{
    override suspend fun invoke(scope: CoroutineScope) {
        viewModel.getMinePageData()
    }
}
