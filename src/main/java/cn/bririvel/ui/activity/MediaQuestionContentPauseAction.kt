/*
 * Returns a lambda that, when invoked, sets showQuestion to true and pauses the activity's player,
 * the reverse of the play action.
 */
package cn.bririvel.ui.activity

import androidx.compose.runtime.MutableState

fun mediaQuestionContentPauseAction(
                        showQuestion: MutableState<Boolean>,
                        activity: HealthEvaluationAnswerActivity) = {
                showQuestion.value = true
                activity.player.pause()
            }
