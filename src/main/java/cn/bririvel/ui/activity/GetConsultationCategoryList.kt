/*
 * Suspends while fetching the list of health consultation categories through an ApiService created
 * from this Retrofit instance.
 */
package cn.bririvel.ui.activity

import cn.bririvel.bean.HealthConsultationCategoryB
import cn.bririvel.network.ApiService

import com.jh352160.basic.bean.BaseResult

import java.util.ArrayList

import retrofit2.Retrofit

suspend fun Retrofit.getConsultationCategoryList(): BaseResult<ArrayList<HealthConsultationCategoryB>> {
    return create(ApiService::class.java)
        .getHealthConsultationCategoryList()
}
