/*
 * Suspends while fetching the health consultation record, a single result object, through an
 * ApiService created from this Retrofit.
 */
package cn.bririvel.ui.activity

import cn.bririvel.bean.HealthConsultationRecordB
import cn.bririvel.network.ApiService

import com.jh352160.basic.bean.BaseResult

import retrofit2.Retrofit

suspend fun Retrofit.getConsultationRecord(): BaseResult<HealthConsultationRecordB> {
    return create(ApiService::class.java)
        .getHealthConsultationRecord()
}
