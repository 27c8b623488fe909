/*
 * Click handler for one ranking tab. It stores the target type, moves the activity into its
 * loading state, and then launches getRankListInfo on the activity's mainScope.
 */
package cn.bririvel.ui.activity

import androidx.compose.runtime.MutableState
import com.jh352160.basic.view.ContentState
import kotlinx.coroutines.launch

class RankListTabClick(
    private val typeState: MutableState<RankListActivity.RankType>,
    private val target: RankListActivity.RankType,
    private val activity: RankListActivity
) : () -> Unit {
    override fun invoke() {
        typeState.value = target
        activity.contentState.value = ContentState.LOADING
        activity.mainScope.launch { activity.getRankListInfo() }
    }
}
