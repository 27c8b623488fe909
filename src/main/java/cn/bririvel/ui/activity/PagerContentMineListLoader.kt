/*
 * A suspend loader that asks the view model for the mine activity list, without reading the
 * selected city.
 */
package cn.bririvel.ui.activity

import cn.bririvel.ui.viewmodel.OfflineActivityListViewModel
import kotlinx.coroutines.CoroutineScope

/**
 * @Description 加载“我的”活动列表
 */
internal class PagerContentMineListLoader(
    private val viewModel: OfflineActivityListViewModel
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        viewModel.getMineListData()
    }
}
