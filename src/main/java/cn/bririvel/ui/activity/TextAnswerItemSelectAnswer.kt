/*
 * Passes a text question's chosen answer to the activity's suspending selectAnswer, with no
 * visibility state.
 */
package cn.bririvel.ui.activity

import cn.bririvel.bean.HealthEvaluationQuestionB

suspend fun textAnswerItemSelectAnswer(
            activity: HealthEvaluationAnswerActivity,
            answer : HealthEvaluationQuestionB.Question.Answer
) =  activity.selectAnswer(answer)
