package cn.bririvel.ui.activity

import cn.bririvel.network.ApiService

import com.jh352160.basic.bean.BaseResult
import com.jh352160.basic.ktx.toRequestBody

import java.text.SimpleDateFormat

import retrofit2.Retrofit

/**
 *打卡
 *@param activityId :String  活动id
 *@param activityGroupId :String  活动组id
 *@param taskId :String 任务ID
 *@param finishedStatue :Int 完成状态
 */
internal suspend fun Retrofit.punchInTaskWater(
    activityId: String,
    activityGroupId: String,
    taskId: String,
    finishedStatue: Int,
): BaseResult<String> =
    mutableMapOf<String, Any>(
        "activityId" to activityId,
        "activityGroupId" to activityGroupId,
        "taskId" to taskId,
        "isExtraTask" to false,
        "isDrinkWater" to true,
        "finishStatus" to finishedStatue,
        "punchDate" to SimpleDateFormat("yyyy-MM-dd 00:00:00").format(System.currentTimeMillis()),
    ).toRequestBody()
        .let { create(ApiService::class.java).punchInTask(taskId, it) }
