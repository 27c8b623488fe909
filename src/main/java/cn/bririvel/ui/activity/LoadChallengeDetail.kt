/*
 * Fetches the challenge detail for the activity's id, and throws if that id is still null.
 */
package cn.bririvel.ui.activity

import cn.bririvel.network.ApiService
import retrofit2.Retrofit

internal suspend fun ChallengeAddActivity.loadChallengeDetail(retrofit: Retrofit) =
    retrofit.create(ApiService::class.java).getChallengeDetail(activityId!!)
