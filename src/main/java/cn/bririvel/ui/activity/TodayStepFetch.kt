/*
 * Fetches today's step data by creating an ApiService from this Retrofit instance and returning
 * the getTodayStep result unchanged.
 */
package cn.bririvel.ui.activity

import cn.bririvel.bean.TodayStepB
import cn.bririvel.network.ApiService

import com.jh352160.basic.bean.BaseResult

import retrofit2.Retrofit

internal suspend fun Retrofit.fetchTodayStep(): BaseResult<TodayStepB> =
    create(ApiService::class.java).getTodayStep()
