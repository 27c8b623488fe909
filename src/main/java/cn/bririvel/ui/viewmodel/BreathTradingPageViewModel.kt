/*
 * Holds the state of a breathing-training page: a progress value that CenterAnim writes, and a
 * chosen total time. One tap handler starts, resumes or pauses the animation depending on the
 * animation's own state. The animation is released when the ViewModel is cleared.
 */
package cn.bririvel.ui.viewmodel

import android.content.Context
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.ViewModel
import cn.bririvel.bean.BreathTradingB
import cn.bririvel.ui.weight.CenterAnim
import cn.bririvel.util.PunchInHelper

class BreathTradingPageViewModel constructor(
    context: Context,
    breathTradingItem: BreathTradingB
) : ViewModel() {
    val progress = mutableStateOf(0f)

    //中心呼吸动画，进度写入progress
    val centerAnim: CenterAnim = CenterAnim(context, progress, breathTradingItem)

    //选择的总时长
    val selectTime = mutableStateOf(0L)

    override fun onCleared() {
        // Ties the animation's release to the lifetime of this ViewModel.
        centerAnim.release()
    }

    /**
     * 开始/暂停呼吸动画
     */
    fun startBreathTraining(centerAnim: CenterAnim) {
        // The branches are checked in order, so isPause only matters once the animation has
        // started.
        when {
            //第一次开始训练
            !centerAnim.isStart() -> {
                // Check-in happens only on the first start, never on resume or pause.
                PunchInHelper.punchIn()
                centerAnim.startAnim(selectTime.value)
            }
            //已暂停的训练，点击后继续
            centerAnim.isPause() -> {
                centerAnim.resumeAnim()
            }
            //正在训练，点击后暂停
            else -> {
                centerAnim.pauseAnim()
            }
        }
    }
}
