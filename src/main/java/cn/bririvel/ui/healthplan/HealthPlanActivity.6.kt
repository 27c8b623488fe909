package cn.bririvel.ui.healthplan

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import cn.bririvel.R
import cn.bririvel.bean.HealthPlanDetailB
import cn.bririvel.theme.ColorPrimary
import cn.bririvel.theme.TextBlack
import cn.bririvel.theme.TextLightGray
import cn.bririvel.util.UIHelper
import com.jh352160.basic.base.BaseActivity
import com.jh352160.basic.ktx.getLocalStr
import com.jh352160.basic.ktx.setClick
import com.jh352160.basic.ktx.toast
import com.jh352160.basic.view.BasicImage

class HealthPlanActivity : BaseActivity() {


    //计划详情
    private val planDetail = mutableStateOf<HealthPlanDetailB?>(null)



    /**
     * 健康计划的任务列表
     */
    @Composable
    fun HealthPlanTaskList() {
        // Reading the state inside the composable makes this list recompose whenever planDetail is
        // replaced, and one captured value keeps every row on the same snapshot.
        val value = planDetail.value
        // With no detail or no task list, nothing is drawn, not even the heading.
        val taskList = value?.planTasks ?: return
        if (taskList.isEmpty()) {
            return
        }

        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(16.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Text(
                text = getLocalStr("health_plan_activity_list"),
                color = TextBlack,
                fontSize = 18.sp,
                fontWeight = FontWeight.Bold
            )

            //计划介绍
           val planDesc =  value.planIntroduce?.planDesc
            // The description link appears only when a fileKey exists; a null type is passed on as
            // an empty string.
            if (planDesc?.fileKey != null) {
                val annotatedString = buildAnnotatedString {
                    append(getLocalStr("health_plan_activity_hint_1"))
                    // Only the second half takes the primary colour, but the whole text is the tap
                    // target.
                    withStyle(style = SpanStyle(color = ColorPrimary)) {
                        append(getLocalStr("health_plan_activity_hint_2"))
                    }
                }
                Text(
                    text = annotatedString,
                    modifier = Modifier.setClick {
                        // fileKey is read again when tapped, so the empty-string fallback keeps
                        // the argument non-null.
                        UIHelper.gotoHealthPlanDescActivity(this@HealthPlanActivity,planDesc.fileKey ?: "",planDesc.type?:"")
                    },
                    color = TextLightGray,
                    fontSize = 12.sp
                )
            }

            taskList.forEach { day ->
                //标题
                Text(
                    text = day.theDay?.title ?: "",
                    modifier = Modifier.padding(
                        start = 0.dp,
                        top = 20.dp
                    ),
                    color = TextBlack,
                    fontSize = 16.sp,
                    fontWeight = FontWeight.Bold
                )

                // A day with null steps shows only its title. Modifier order matters: the first
                // padding is the 12dp gap above the white card, and the last padding is 12dp
                // inside the card and inside the tap area.
                day.steps?.forEach { step ->
                    // 步骤项布局
                    Row(
                        modifier = Modifier
                            .padding(
                                start = 0.dp,
                                top = 12.dp
                            )
                            .fillMaxWidth()
                            .background(Color.White, RoundedCornerShape(12.dp))
                            .setClick {
                                // Tapping a step never navigates; it only shows a toast.
                                toast(getLocalStr("health_plan_activity_unsupport"))
                            }
                            .padding(12.dp),
                        verticalAlignment = Alignment.Top
                    ) {
                        // 步骤图标
                        BasicImage(
                            painter = painterResource(R.drawable.ic_task_default_icon),
                            modifier = Modifier.size(40.dp)
                        )

                        // 步骤内容
                        Column(
                            modifier = Modifier
                                .weight(1f)
                                .padding(
                                    start = 12.dp,
                                    end = 12.dp
                                )
                        ) {
                            // Title and subtitle are each cut to one line with an ellipsis, so
                            // every card keeps the same height.
                            Text(
                                text = step.title ?: "",
                                color = TextBlack,
                                fontSize = 14.sp,
                                fontWeight = FontWeight.Bold,
                                overflow = TextOverflow.Ellipsis,
                                maxLines = 1
                            )

                            Text(
                                text = step.subTitle ?: "",
                                modifier = Modifier.padding(4.dp),
                                color = TextLightGray,
                                fontSize = 12.sp,
                                overflow = TextOverflow.Ellipsis,
                                maxLines = 1
                            )
                        }

                        //未参加计划，显示未加入标识
                        if (value.planIntroduce?.joined == false) {
                            // The badge shows only when joined is explicitly false; a null joined
                            // shows none. The fixed 62x28 box with a 50 percent corner radius
                            // makes a pill, and wrapContentSize centres the text in it.
                            Text(
                                text = getLocalStr("health_plan_activity_unjoin"),
                                modifier = Modifier
                                    .align(Alignment.CenterVertically)
                                    .size(62.dp, 28.dp)
                                    .background(Color(0xFFD5D5D5), RoundedCornerShape(50))
                                    .wrapContentSize(Alignment.Center),
                                color = Color.White,
                                fontSize = 14.sp,
                                textAlign = TextAlign.Center
                            )
                        }
                    }
                }
            }
        }
    }
}
