/*
 * Wraps the task calendar widget as a lazy-list item, giving it the activity's selected index and
 * scroll state and handling its callback.
 */
package cn.bririvel.ui.activity

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import cn.bririvel.bean.ChallengeDetailB
import cn.bririvel.ui.dialog.TaskReceiveDialog
import cn.bririvel.ui.weight.ChallengeDetailTaskCalendar
import kotlinx.coroutines.launch

@Composable
fun LazyItemScope.ChallengeDetailTaskCalendarItem(
    detail: ChallengeDetailB?,
    activity: ChallengeDetailActivity
) {
    ChallengeDetailTaskCalendar(
        detail,
        activity.selectTaskIndex,
        activity.calendarScrollState,
        {
            // No completion check is made here; show is called before receiveTaskReward, both on
            // the same item within one coroutine.
            activity.mainScope.launch {
                TaskReceiveDialog(it).show(activity)
                activity.receiveTaskReward(it)
            }
        }
               )
}
