/*
 * Requests challenge task detail through an ApiService created from this Retrofit instance.
 */
package cn.bririvel.ui.activity

import cn.bririvel.bean.ChallengeTaskDetailB
import cn.bririvel.network.ApiService

import com.jh352160.basic.bean.BaseResult

import retrofit2.Retrofit

/**
 * The ids are read from the activity at call time and passed in activity, group, task order.
 */
internal suspend fun Retrofit.fetchChallengeTaskDetail(
    activity: ChallengePunchInActivity,
): BaseResult<ChallengeTaskDetailB> =
    create(ApiService::class.java).getChallengeTaskDetail(
        activity.activityId,
        activity.activityGroupId,
        activity.taskId,
    )
