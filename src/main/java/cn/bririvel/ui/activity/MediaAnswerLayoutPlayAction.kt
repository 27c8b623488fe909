/*
 * Returns a lambda that, when invoked, first sets showQuestion to false and then resumes playback
 * on the activity's player.
 */
package cn.bririvel.ui.activity

import androidx.compose.runtime.MutableState

fun mediaAnswerLayoutPlayAction(
                        showQuestion: MutableState<Boolean>,
                        activity: HealthEvaluationAnswerActivity) = {
                showQuestion.value = false
                activity.player.play()
            }
