/*
 * Builds an ApiService from this Retrofit and requests the disease list with fixed arguments.
 */
package cn.bririvel.ui.activity

import cn.bririvel.network.ApiService

import retrofit2.Retrofit

suspend fun Retrofit.fetchDiseaseList() =
    create(ApiService::class.java).getDiseaseList("true", "")
