/*
 * Cancels the consultation with the given record id through an ApiService built from this Retrofit
 * instance.
 */
package cn.bririvel.ui.activity

import cn.bririvel.network.ApiService

import com.jh352160.basic.bean.BaseResult

import retrofit2.Retrofit

suspend fun Retrofit.cancelConsultation(recordId: String): BaseResult<String> {
    return create(ApiService::class.java)
        .cancelHealthConsultation(recordId)
}
