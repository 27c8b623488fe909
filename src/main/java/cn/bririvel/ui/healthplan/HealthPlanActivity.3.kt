package cn.bririvel.ui.healthplan

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import cn.bririvel.bean.HealthPlanDetailB
import cn.bririvel.theme.TextBlack
import cn.bririvel.theme.TextGray
import cn.bririvel.theme.TextLightGray
import cn.bririvel.ui.weight.AvatarView
import coil.compose.AsyncImage
import com.jh352160.basic.base.BaseActivity
import com.jh352160.basic.ktx.getLocalStr

class HealthPlanActivity : BaseActivity() {
    /**
     * Held in Compose state so that setting it recomposes the header. It stays null until a detail
     * is assigned, and the header then shows empty text.
     */
    private val planDetail = mutableStateOf<HealthPlanDetailB?>(null)

    @Composable
    private fun ListTopLayout() {
        val item = planDetail.value

        Column(
            modifier = Modifier
                .fillMaxWidth()
                .background(color = Color.White),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // Height is width / 1.476378, so a 360dp-wide screen gives a banner about 244dp tall.
            // FillBounds stretches the image to exactly that box, so images of another ratio are
            // distorted rather than cropped.
            AsyncImage(
                model = item?.planIntroduce?.activity?.bannerJson?.data,
                contentDescription = null,
                modifier = Modifier
                    .fillMaxWidth()
                    .aspectRatio(1.476378f),
                alignment = Alignment.Center,
                contentScale = ContentScale.FillBounds,
            )
            // The empty-string fallback keeps the title's padding and position while the detail is
            // absent.
            Text(
                text = item?.planIntroduce?.activity?.title ?: "",
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(start = 16.dp, top = 20.dp, end = 16.dp),
                color = TextBlack,
                fontSize = 20.sp,
                fontWeight = FontWeight.Bold,
            )
            Text(
                text = item?.planIntroduce?.activity?.subTitle ?: "",
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(start = 16.dp, top = 8.dp, end = 16.dp),
                color = TextGray,
                fontSize = 14.sp,
            )
            Row(
                modifier = Modifier.padding(start = 16.dp, top = 12.dp, end = 16.dp, bottom = 20.dp),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // Each avatar is 22dp but starts only 12dp after the previous one, so neighbours
                // overlap by 10dp and later ones are drawn on top. The white ring keeps the edges
                // apart. Three avatars span 24 + 22 = 46dp.
                Box(contentAlignment = Alignment.TopStart) {
                    // Overlapping avatars, each shifted 12dp further than the previous one
                    item?.planIntroduce?.accounts?.forEachIndexed { index, account ->
                        AvatarView(
                            account.avatar,
                            Modifier
                                .padding(start = (index * 12).dp)
                                .size(22.dp)
                                .clip(CircleShape)
                                .border(1.dp, Color.White, CircleShape)
                        )
                    }
                }
                Text(
                    text = "${item?.planIntroduce?.cnt}${getLocalStr("health_plan_activity_join_cnt")}",
                    modifier = Modifier
                        .padding(start = 4.dp),
                    color = TextLightGray,
                    fontSize = 12.sp,
                )
            }
        }
    }
}
