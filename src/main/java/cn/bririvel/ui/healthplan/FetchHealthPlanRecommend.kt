/*
 * Requests plans recommended for a given plan, keyed by that plan's first tag id.
 */
package cn.bririvel.ui.healthplan

import cn.bririvel.bean.HealthPlanDetailB
import cn.bririvel.bean.HealthPlanRecommendB
import cn.bririvel.network.ApiService

import com.jh352160.basic.bean.BaseResult

import retrofit2.Retrofit

/**
 * 获取该计划推荐的计划
 */
suspend fun fetchHealthPlanRecommend(
    retrofit: Retrofit,
    healthPlanDetail: HealthPlanDetailB?
): BaseResult<ArrayList<HealthPlanRecommendB>> {
    val apiService = retrofit.create(ApiService::class.java)
    // A null detail, introduction or tag list, or an empty list, all yield an empty tag id.
    val tagId = healthPlanDetail?.planIntroduce?.tagIds?.getOrNull(0) ?: ""
    return apiService.getHealthPlanRecommend(tagId)
}
