/*
 * Menu action that launches deleteActivity on the activity's mainScope with no confirmation step,
 * then hides the more-actions menu.
 */
package cn.bririvel.ui.activity

import kotlinx.coroutines.launch

class OfflineActivityDetailActivityMoreBtn312(val activity: OfflineActivityDetailActivity) : () -> Unit{

    override operator fun invoke() {
        //删除活动
        activity.mainScope.launch {
            activity.deleteActivity()
        }
        activity.showMoreBtn.value =false

    }
}
