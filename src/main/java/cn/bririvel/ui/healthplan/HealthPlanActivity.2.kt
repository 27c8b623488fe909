package cn.bririvel.ui.healthplan

import android.view.WindowManager
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import cn.bririvel.bean.HealthPlanDetailB
import cn.bririvel.ui.weight.PrimaryBtn
import com.google.accompanist.systemuicontroller.rememberSystemUiController
import com.jh352160.basic.base.BaseActivity
import com.jh352160.basic.ktx.getLocalStr
import kotlinx.coroutines.launch

class HealthPlanActivity : BaseActivity() {

    private val planDetail: MutableState<HealthPlanDetailB?> = mutableStateOf(null)

    /**
     * Held on the activity rather than remembered, so the scroll position survives recomposition.
     */
    val lazyState = LazyListState()

    /**
     * Lays out the plan header, tabs, the scrolling plan list and, while the
     * plan is not joined yet, the join button.
     */
    @Composable
    override fun Layout() {
        val systemUiController = rememberSystemUiController()
        systemUiController.setSystemBarsColor(Color.Transparent, darkIcons = true)
        // Lets content draw under the transparent status bar.
        window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        // Nothing is drawn until planDetail is set; because it is observable state, setting it
        // later recomposes this layout.
        planDetail.value?.apply {
            Column(Modifier.fillMaxSize()) {
                TopContent(this, planDetail.value)
                TabLayout()
                // weight(1f) gives the list only the height left after the header, tabs and
                // button, so the join button stays pinned at the bottom.
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .weight(1f)
                ) {
                    LazyColumn(
                        state = lazyState,
                        modifier = Modifier
                            .fillMaxSize()
                            .background(Color(0XFFF7F7F7))
                    ) {

                        item {
                            //顶部
                            PlanHeaderItem(this@HealthPlanActivity)
                        }
                        item {
                            PlanEntryItem(this@HealthPlanActivity)
                        }

                        item {
                            PlanDetailItem(this@HealthPlanActivity)
                        }

                    }
                }
                planIntroduce?.apply {
                    // The join button shows only when planIntroduce is present and the plan is not
                    // joined yet.
                    if (!joined) {
                        Box(
                            modifier = Modifier
                                .fillMaxWidth()
                                .padding(horizontal = 16.dp, vertical = 12.dp)
                        ) {
                            PrimaryBtn(
                                Modifier.fillMaxWidth(),
                                getLocalStr("health_plan_activity_btn")
                            ) {
                                // The click callback is not a coroutine, so the join runs in
                                // mainScope.
                                mainScope.launch {
                                    joinPlan()
                                }
                            }
                        }
                    }
                }
            }
        }
    }


}
