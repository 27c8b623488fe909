/*
 * Builds an ApiService from this Retrofit and requests the disease book categories.
 */
package cn.bririvel.ui.activity

import cn.bririvel.network.ApiService

import retrofit2.Retrofit

suspend fun Retrofit.fetchCategoryList() =
    create(ApiService::class.java).getDiseaseBookCategory()
