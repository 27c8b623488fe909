/*
 * Runs a timed breathing session: a linear ValueAnimator counts elapsed milliseconds over the
 * whole session, and each tick maps that time onto a repeating cycle of inhale, hold and exhale
 * steps. The mapped step updates Compose state that sizes a white ripple circle and sets the
 * center label. A looping MediaPlayer plays an asset track and is started, paused, resumed and
 * rewound together with the animator. animState records STOP, PLAY or PAUSE so callers can pick
 * startAnim, pauseAnim or resumeAnim, and release is the final call because it frees the player.
 */
package cn.bririvel.ui.weight

import android.animation.Animator
import android.animation.ValueAnimator
import android.content.Context
import android.media.MediaPlayer
import android.view.animation.LinearInterpolator
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import cn.bririvel.bean.BreathTradingB
import com.jh352160.basic.ktx.getLocalStr

class CenterAnim(
    context: Context,
    val progress: MutableState<Float>,
    breathTradingItem: BreathTradingB,
) {
    private val mediaPlayer = MediaPlayer()
    /**
     * Each pair is a step kind and its length in milliseconds, and the cycle repeats in list
     * order.
     */
    private val breathStepList: ArrayList<Pair<BreathState, Long>> = breathTradingItem.stepList
    private var breathAnim: ValueAnimator? = null

    private var rippleRadius: MutableState<Dp> = mutableStateOf(0.dp)
    private var centerText: MutableState<String> = mutableStateOf("")
    var animState: MutableState<AnimState> = mutableStateOf(AnimState.STOP)

    init {
        with(mediaPlayer) {
            reset()
            val audioFdd = context.assets.openFd(breathTradingItem.audioAssets)
            setDataSource(audioFdd.fileDescriptor, audioFdd.startOffset, audioFdd.length)
            audioFdd.close()
            isLooping = true
            // Preparing synchronously here lets startAnim start playback immediately.
            prepare()
        }
    }

    @Composable
    fun CenterAnimView(item: BreathTradingB) {
        Box(
            modifier = Modifier
                .size(260.dp)
                .background(color = item.subColor.copy(alpha = 0.5f), shape = CircleShape),
            contentAlignment = Alignment.Center
        ) {
            Spacer(
                modifier = Modifier
                    .size(size = rippleRadius.value)
                    .background(color = Color.White, shape = CircleShape)
            )

            Box(
                modifier = Modifier
                    .size(90.dp)
                    .background(color = item.primaryColor, shape = CircleShape),
                contentAlignment = Alignment.TopStart
            ) {
                Text(
                    text = centerText.value,
                    modifier = Modifier.align(Alignment.Center),
                    color = Color.White,
                    fontSize = 25.sp
                )
            }
        }
    }

    fun startAnim(totalTime: Long) {
        // With the end value equal to duration and a linear interpolator, the animated value is
        // the elapsed time in milliseconds.
        breathAnim = ValueAnimator.ofInt(0, totalTime.toInt()).apply {
            duration = totalTime
            interpolator = LinearInterpolator()
            addUpdateListener { valueAnimator ->
                val animatedValue = valueAnimator.animatedValue as Int
                val currentTime = animatedValue.toLong()
                // Fraction of the whole session from 0 to 1.
                progress.value = currentTime.toFloat() / duration
                val (currentStep, stepTime) = findCurrentBreathStep(currentTime)
                updateCenterAnim(
                    stepTime,
                    currentStep.second,
                    currentStep.first,
                    rippleRadius,
                    centerText
                )
            }
            addListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(animation: Animator) {

                }

                override fun onAnimationEnd(animation: Animator) {
                    // A natural finish clears the display, rewinds the audio and returns to STOP.
                    resetAnim()
                }

                override fun onAnimationCancel(animation: Animator) {

                }

                override fun onAnimationRepeat(animation: Animator) {

                }

            })
            start()
        }
        mediaPlayer.start()
        animState.value = AnimState.PLAY
    }

    /**
     * Returns the active step and the milliseconds already spent in it: with INHALE 4000, HOLD
     * 2000, EXHALE 4000 the cycle is 10000, so currentTime 13000 becomes 3000, which falls in
     * INHALE with 4000 - (4000 - 3000) = 3000 elapsed.
     */
    private fun findCurrentBreathStep(currentTime: Long): Pair<Pair<BreathState, Long>, Long> {
        var totalStepTime = 0L
        breathStepList.forEach { totalStepTime += it.second }
        val singleStepTime = currentTime % totalStepTime
        var sumTime = 0L
        for (i in breathStepList.indices) {
            sumTime += breathStepList[i].second
            if (singleStepTime < sumTime) {
                return Pair(
                    breathStepList[i],
                    breathStepList[i].second - (sumTime - singleStepTime)
                )
            }
        }
        return Pair(breathStepList[0], 0L)
    }

    /**
     * leftTime holds the time already spent in the step, as returned by findCurrentBreathStep.
     */
    private fun updateCenterAnim(
        leftTime: Long,
        totalStepTime: Long,
        currentStep: BreathState,
        rippleRadius: MutableState<Dp>,
        centerText: MutableState<String>
    ) {
        when (currentStep) {
            BreathState.INHALE -> {
                centerText.value = "breath_trading_inhale".getLocalStr()
                val inhalePercent = leftTime.toFloat() / totalStepTime
                // Grows from the 90dp inner circle to the 260dp outer circle; 3000 of 4000 ms
                // gives 90 + 127.5 = 217.5dp.
                rippleRadius.value = 90.dp + 170.dp * inhalePercent
            }

            BreathState.EXHALE -> {
                centerText.value = "breath_trading_exhale".getLocalStr()
                val exhalePercent = leftTime.toFloat() / totalStepTime
                // Mirror of inhale, shrinking from 260dp back to 90dp.
                rippleRadius.value = 260.dp - 170.dp * exhalePercent
            }

            BreathState.HOLD -> {
                // The ripple keeps its last size during a hold; the first second shows the hold
                // label, then a countdown, so a 4000 ms hold at 1500 ms shows 2500 / 1000 + 1 = 3.
                if (leftTime < 1000) {
                    centerText.value = "breath_trading_hold".getLocalStr()
                } else {
                    centerText.value = ((totalStepTime - leftTime) / 1000 + 1).toString()
                }
            }
        }
    }

    fun resetAnim() {
        breathAnim?.cancel()
        breathAnim = null
        progress.value = 0f
        rippleRadius.value = 0.dp
        centerText.value = ""
        // A paused player is not playing, so PAUSE is checked too so that it is also rewound.
        if (mediaPlayer.isPlaying || animState.value == AnimState.PAUSE) {
            mediaPlayer.seekTo(0)
            mediaPlayer.pause()
        }
        animState.value = AnimState.STOP
    }

    fun pauseAnim() {
        // The animator and the audio are paused and resumed together to stay in step.
        breathAnim?.pause()
        mediaPlayer.pause()
        animState.value = AnimState.PAUSE
    }

    fun resumeAnim() {
        breathAnim?.resume()
        mediaPlayer.start()
        animState.value = AnimState.PLAY
    }

    /**
     * Ends the session and frees the player, once the owner is done with this animation.
     */
    fun release() {
        resetAnim()
        mediaPlayer.release()
    }

    fun isStart(): Boolean {
        // A paused session counts as started.
        return animState.value != AnimState.STOP
    }

    fun isPause(): Boolean {
        return animState.value == AnimState.PAUSE
    }

    enum class AnimState {
        STOP,
        PLAY,
        PAUSE
    }

    enum class BreathState {
        INHALE,
        HOLD,
        EXHALE
    }
}
