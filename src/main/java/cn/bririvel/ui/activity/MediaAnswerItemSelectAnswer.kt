/*
 * Passes a media question's chosen answer, together with the shared question-visibility state, to
 * the activity's suspending selectAnswer, so it must run inside a coroutine.
 */
package cn.bririvel.ui.activity

import androidx.compose.runtime.MutableState
import cn.bririvel.bean.HealthEvaluationQuestionB

suspend fun mediaAnswerItemSelectAnswer(
            activity: HealthEvaluationAnswerActivity,
            answer : HealthEvaluationQuestionB.Question.Answer,
            showQuestion: MutableState<Boolean>
) = activity.selectAnswer(answer, showQuestion)
