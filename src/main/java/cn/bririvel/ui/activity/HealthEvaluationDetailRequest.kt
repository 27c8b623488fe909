/*
 * Fetches one evaluation's detail by its id through an API service built from the receiving
 * Retrofit instance.
 */
package cn.bririvel.ui.activity

import cn.bririvel.bean.HealthEvaluationDetailB
import cn.bririvel.network.ApiService
import com.jh352160.basic.bean.BaseResult
import retrofit2.Retrofit

suspend fun Retrofit.fetchEvaluationDetail(evaluationId: String): BaseResult<HealthEvaluationDetailB> {
    return create(ApiService::class.java).getHealthEvaluationDetail(evaluationId)
}
