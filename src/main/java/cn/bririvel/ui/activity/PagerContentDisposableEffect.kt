/*
 * Adds a refresh callback to the global offline activity list event while the effect is active,
 * and removes the same callback when the effect is disposed.
 */
package cn.bririvel.ui.activity

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import cn.bririvel.ui.viewmodel.OfflineActivityListViewModel
import cn.bririvel.util.GlobalEventHelper

/**
 * @Description 注册刷新线下活动列表的全局事件回调，销毁时移除
 */
internal class PagerContentDisposableEffect(
    private val index: Int,
    private val viewModel: OfflineActivityListViewModel,
    private val activity: OfflineActivityListActivity
) : (DisposableEffectScope) -> DisposableEffectResult {

    override fun invoke(scope: DisposableEffectScope): DisposableEffectResult {
        // The same lambda instance has to be passed to remove later, because it is removed by
        // reference.
        val globalEventHelperCallback: suspend () -> Unit = {
            if (index == 0) {
                // Index 0 reloads the list for the current city, and any other index, for example
                // 1, reloads the mine list.
                viewModel.getCityListData(activity.selectCity.value.first)
            } else {
                viewModel.getMineListData()
            }
        }
        GlobalEventHelper.refreshOfflineActivityListEvent.add(globalEventHelperCallback)
        // Disposing removes the callback, so a page that has left the screen no longer triggers
        // loads.
        return scope.onDispose {
            GlobalEventHelper.refreshOfflineActivityListEvent.remove(globalEventHelperCallback)
        }
    }
}
