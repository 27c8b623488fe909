/*
 * Builds the call that claims an initial task's reward: four of the task's fields are packed into
 * a map, turned into a request body and sent through ApiService.receiveChallengeTaskReward.
 */
package cn.bririvel.ui.dialog

import cn.bririvel.bean.CheckInTaskInfo
import cn.bririvel.network.ApiService
import com.jh352160.basic.bean.BaseResult
import com.jh352160.basic.ktx.toRequestBody
import retrofit2.Retrofit

internal class CheckInTaskRewardRequest(
    private val task: CheckInTaskInfo.Initial
) {
    /**
     * Returns the server's BaseResult as is; nothing here checks it.
     */
    suspend operator fun invoke(retrofit: Retrofit): BaseResult<String> {
        return retrofit.create(ApiService::class.java).receiveChallengeTaskReward(
            mutableMapOf<String, Any?>(
                "activityId" to (task.activityId),
                "activityGroupId" to (task.activityGroupId),
                "taskId" to (task.taskId),
                "energy" to (task.energy)
            ).toRequestBody()
        )
    }
}
