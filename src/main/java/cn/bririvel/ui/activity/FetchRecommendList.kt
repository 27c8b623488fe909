/*
 * Builds an ApiService from this Retrofit instance and requests recommendations for the activity
 * id found in the loaded report's conclusion material.
 */
package cn.bririvel.ui.activity

import cn.bririvel.bean.HealthEvaluationRecommendB
import cn.bririvel.network.ApiService

import com.jh352160.basic.bean.BaseResult

import retrofit2.Retrofit

suspend fun Retrofit.fetchRecommendList(activity: HealthEvaluationCiReportActivity): BaseResult<java.util.ArrayList<HealthEvaluationRecommendB>> =
    this.create(ApiService::class.java)
        .getHealthEvaluationRecommend(activity.reportDetail.value?.evaluationConclusion?.material?.activityId ?: "")
