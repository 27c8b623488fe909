/*
 * Fetches the health evaluation category list through an API service built from the receiving
 * Retrofit instance.
 */
package cn.bririvel.ui.activity

import cn.bririvel.bean.HealthEvaluationCategoryB
import cn.bririvel.network.ApiService
import com.jh352160.basic.bean.BaseResult
import retrofit2.Retrofit

suspend fun Retrofit.fetchCategories(): BaseResult<ArrayList<HealthEvaluationCategoryB>> {
    return create(ApiService::class.java).getHealthEvaluationCategory()
}
