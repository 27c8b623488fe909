/*
 * Suspend block that ignores its CoroutineScope argument and simply calls the activity's
 * getCityList.
 */
package cn.bririvel.ui.activity

import kotlinx.coroutines.CoroutineScope

internal class CityListLoader(private val activity: OfflineActivityListActivity):suspend (CoroutineScope) -> Unit{
    override suspend fun invoke(scope: CoroutineScope) {
        activity.getCityList()
    }
}
