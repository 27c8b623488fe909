/*
 * Suspend lambda that ignores its coroutine scope argument and calls deleteActivity on the given
 * activity.
 */
package cn.bririvel.ui.activity

import kotlinx.coroutines.CoroutineScope

class OfflineActivityDetailActivityBottomBarDelete(private val activity: OfflineActivityDetailActivity) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(p1: CoroutineScope) {
        activity.deleteActivity()
    }
}
