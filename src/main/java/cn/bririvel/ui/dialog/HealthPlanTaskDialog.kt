/*
 * Shows a bottom-up dialog listing the tasks of one health plan activity. The companion's show
 * first requests today's plan task list and keeps the entry whose activity id matches. It stores
 * that entry in the dialog's observable state, and the dialog is shown only when an entry was
 * found. Layout reads the same state to draw the activity title and a scrollable list of task
 * items, each able to dismiss the dialog.
 */
package cn.bririvel.ui.dialog

import androidx.compose.foundation.LocalOverscrollConfiguration
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import cn.bririvel.bean.HealthPlanTaskB
import cn.bririvel.network.ApiService
import cn.bririvel.theme.ColorPrimary
import cn.bririvel.ui.weight.HealthPlanTaskItem

import com.jh352160.basic.base.BaseActivity
import com.jh352160.basic.network.RetrofitHelper
import com.jh352160.basic.view.BottomUpComposeDialog

import java.text.SimpleDateFormat

/**
 * 活动详情弹窗
 */
class HealthPlanTaskDialog : BottomUpComposeDialog() {

    companion object {

        /**
         * Suspends until the request finishes, so the first composition already has data; if
         * nothing is found, the dialog is silently never shown.
         */
        suspend fun show(context: BaseActivity, activityId: String) {
            val taskDialog = HealthPlanTaskDialog()
            taskDialog.activityId = activityId
            getPlanTaskData(taskDialog.infoState, activityId)
            if (taskDialog.infoState.value != null) {
                taskDialog.show(context)
            }
        }

        /**
         * Writes into the given state instead of returning a value; a null request result leaves
         * the state untouched, which is null for a new dialog.
         */
        private suspend fun getPlanTaskData(
            taskData: MutableState<HealthPlanTaskB?>,
            activityId: String
        ) {
            val result = RetrofitHelper.requestAsync {
                // The request date is the device's current local day in year-month-day form, so
                // only today's plan is fetched.
                val sdf = SimpleDateFormat("yyyy-MM-dd")
                val d = sdf.format(System.currentTimeMillis())
                val service = it.create(ApiService::class.java)
                service.getHealthPlanTaskList(d, "plan")
            }.await()
            result?.let { r ->
                taskData.value = r.data?.firstOrNull {
                    it.activity?.activityId == activityId
                }
            }
        }
    }

    private var activityId = ""

    /**
     * Being Compose state, a write here triggers recomposition of Layout.
     */
    private val infoState: MutableState<HealthPlanTaskB?> = mutableStateOf(null)

    @Composable
    override fun Layout() {
        // Falls back to an empty title while nothing is loaded.
        val title = infoState.value?.activity?.title.orEmpty()
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .heightIn(max = 500.dp)
                .background(
                    color = ColorPrimary,
                    shape = RoundedCornerShape(topStart = 20.dp, topEnd = 20.dp)
                )
        ) {
            Text(
                text = title,
                modifier = Modifier
                    .padding(horizontal = 16.dp, vertical = 14.dp),
                color = Color.White,
                fontSize = 14.sp,
                fontWeight = FontWeight.Bold
            )
            // Turns off the overscroll effect for the scrolling column below.
            CompositionLocalProvider(
                LocalOverscrollConfiguration provides null,
            ) {
                // White panel with rounded top corners drawn over the colored outer background, so
                // the color shows behind its corners.
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .background(
                            color = Color.White,
                            shape = RoundedCornerShape(topStart = 20.dp, topEnd = 20.dp)
                        )
                        .verticalScroll(rememberScrollState())
                        .padding(
                            16.dp
                        ),
                    verticalArrangement = Arrangement.spacedBy(12.dp)
                ) {
                    infoState.value?.tasks?.forEach {
                        // Each item receives a callback that closes this dialog.
                        HealthPlanTaskItem(it) { dismiss() }
                    }
                }
            }

        }
    }
}
