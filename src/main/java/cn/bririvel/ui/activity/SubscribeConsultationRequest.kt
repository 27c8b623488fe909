/*
 * Builds the submit request body for a consultation booking and sends it through the
 * Retrofit-created ApiService, returning the service's result.
 */
package cn.bririvel.ui.activity

import cn.bririvel.network.ApiService
import com.jh352160.basic.bean.BaseResult
import com.jh352160.basic.ktx.toRequestBody
import retrofit2.Retrofit

/**
 * 订阅咨询请求
 */
internal class SubscribeConsultationRequest(
    private val coachId: String,
    private val phoneNum: String,
    private val date: String,
    private val time: String
) : suspend (Retrofit) -> BaseResult<Any> {

    override suspend fun invoke(p1: Retrofit): BaseResult<Any> {
        // The slot must read "start - end": for date D and time "09:00 - 10:00" the start is "D
        // 09:00:00" and the end "D 10:00:00"; a time without " - " makes index [1] throw.
        return p1.create(ApiService::class.java).subscribeHealthConsultation(
            mutableMapOf(
                "coachId" to coachId,
                "status" to "submit",
                "newPhoneNum" to phoneNum,
                "consultStart" to "$date ${time.split(" - ")[0]}:00",
                "consultEnd" to "$date ${time.split(" - ")[1]}:00"
            ).toRequestBody()
        )
    }
}
