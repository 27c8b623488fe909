/*
 * A suspend loader that asks the view model for the activity list of the city that is currently
 * selected.
 */
package cn.bririvel.ui.activity

import cn.bririvel.ui.viewmodel.OfflineActivityListViewModel
import kotlinx.coroutines.CoroutineScope

/**
 * @Description 加载当前所选城市的活动列表
 */
internal class PagerContentCityListLoader(
    private val viewModel: OfflineActivityListViewModel,
    private val activity: OfflineActivityListActivity
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        // selectCity is read each time this runs, so every run uses the latest selection.
        viewModel.getCityListData(activity.selectCity.value.first)
    }
}
