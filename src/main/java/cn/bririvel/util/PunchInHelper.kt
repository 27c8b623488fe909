/*
 * Keeps the IDs of one pending punch-in task in process-wide state and sends them to the server in
 * a background coroutine. Callers store the IDs with savePunchInData, and punchIn sends them only
 * when all three are set. Once the request finishes, the IDs are cleared, so later punchIn calls
 * return early.
 */
package cn.bririvel.util

import com.jh352160.basic.ktx.toRequestBody
import com.jh352160.basic.network.RetrofitHelper
import cn.bririvel.network.ApiService
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.launch
import java.text.SimpleDateFormat

object PunchInHelper {

    private var activityId: String? = null
    private var activityGroupId: String? = null
    private var taskId: String? = null

    val punchInAble = MutableSharedFlow<Boolean>()

    fun savePunchInData(activityId: String, activityGroupId: String, taskId: String) {
        this.activityId = activityId
        this.activityGroupId = activityGroupId
        this.taskId = taskId
    }

    fun canPunchIn() = activityId != null && activityGroupId != null && taskId != null

    fun punchIn() {
        if (!canPunchIn()) return
        // Each call builds a new, unowned IO scope, so no screen's lifecycle cancels the request.
        CoroutineScope(Dispatchers.IO).launch {
            punchInTask(activityId.orEmpty(), activityGroupId.orEmpty(), taskId.orEmpty())
        }
    }

    fun clearPunchIn() {
        activityId = null
        activityGroupId = null
        taskId = null
    }

    private suspend fun punchInTask(activityId: String, activityGroupId: String, taskId: String) {
        val result = RetrofitHelper.requestAsync {
            it.create(ApiService::class.java)
                .punchInTask(
                    taskId,
                    mutableMapOf(
                        "activityId" to activityId,
                        "activityGroupId" to activityGroupId,
                        "taskId" to taskId,
                        "isExtraTask" to false,
                        "punchDate" to SimpleDateFormat("yyyy-MM-dd 00:00:00")
                            .format(System.currentTimeMillis())
                    ).toRequestBody()
                )
        }.await()
        // Reached only after await returns.
        clearPunchIn()
    }
}
