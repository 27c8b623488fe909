/*
 * Fetches the questions for an evaluation detail's id through an API service built from the
 * receiving Retrofit instance.
 */
package cn.bririvel.ui.activity

import cn.bririvel.bean.HealthEvaluationDetailB
import cn.bririvel.bean.HealthEvaluationQuestionB
import cn.bririvel.network.ApiService
import com.jh352160.basic.bean.BaseResult
import retrofit2.Retrofit

suspend fun Retrofit.fetchQuestions(
    evaluationDetail: HealthEvaluationDetailB?
): BaseResult<ArrayList<HealthEvaluationQuestionB>> {
    return create(ApiService::class.java).getHealthEvaluationQuestions(
        evaluationDetail?.evaluationId ?: "",
    )
}
