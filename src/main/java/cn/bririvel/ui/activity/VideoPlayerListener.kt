/*
 * Builds a player listener that sets showQuestion to true whenever playback stops, unless the
 * activity's isAutoPause flag is set.
 */
package cn.bririvel.ui.activity

import androidx.compose.runtime.MutableState
import com.google.android.exoplayer2.Player

fun videoPlayerListener(
    activity: HealthEvaluationAnswerActivity,
    showQuestion: MutableState<Boolean>
): Player.Listener = object : Player.Listener {
    override fun onIsPlayingChanged(isPlaying: Boolean) {
        // Playback starting never changes showQuestion here; only the play action hides the
        // question.
        if (!isPlaying && !activity.isAutoPause) {
            showQuestion.value = true
        }
    }
}
