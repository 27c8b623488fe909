package cn.bririvel.ui.healthplan

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import cn.bririvel.bean.HealthPlanRecommendB
import cn.bririvel.theme.TextBlack
import cn.bririvel.theme.TextLightGray
import cn.bririvel.ui.weight.AvatarView
import cn.bririvel.util.UIHelper
import coil.compose.AsyncImage
import com.jh352160.basic.base.BaseActivity
import com.jh352160.basic.ktx.getLocalStr
import com.jh352160.basic.ktx.setClick

class HealthPlanActivity : BaseActivity() {
    private var activityId = ""
    /**
     * A snapshot-state list, so adding or removing items recomposes HealthPlanRecommend without
     * any other trigger.
     */
    private val recommendList = mutableStateListOf<HealthPlanRecommendB>()

    /**
     * The list of recommended health plans. It draws nothing when the list is empty.
     */
    @Composable
    fun HealthPlanRecommend() {
        // Reading the list here makes the composable observe it, so it reappears once items are
        // added.
        if (recommendList.isEmpty()) return
        Column(modifier = Modifier
            .fillMaxWidth()
            .background(Color.White)
            .padding(16.dp)) {
            Text(text = getLocalStr("health_plan_activity_recommend"), modifier = Modifier.padding(bottom = 4.dp), color = TextBlack, fontSize = 18.sp, fontWeight = FontWeight.Bold)
            recommendList.forEach { b ->
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(top = 12.dp)
                        .setClick {
                            // A missing activity falls back to an empty id rather than skipping
                            // navigation.
                            UIHelper.gotoHealthPlanActivity(this@HealthPlanActivity, b.activity?.activityId ?: "")
                        }, verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.Start) {
                    // The fixed size keeps every row the same height even when the banner model is
                    // null.
                    AsyncImage(model = b.activity?.bannerJson?.data, contentDescription = null, modifier = Modifier
                        .size(145.dp, 84.dp)
                        .clip(RoundedCornerShape(12.dp)), contentScale = ContentScale.Crop)
                    // weight(1f) gives the text column whatever width remains beside the fixed
                    // 145dp image, so long titles are cut by the ellipsis rather than pushing the
                    // row wider.
                    Column(modifier = Modifier
                        .weight(1f)
                        .padding(start = 12.dp)) {
                        Text(text = b.activity?.title ?: "", color = TextBlack, fontSize = 16.sp, fontWeight = FontWeight.Bold, overflow = TextOverflow.Ellipsis, maxLines = 1)
                        Text(text = b.activity?.subTitle ?: "", modifier = Modifier.padding(top = 4.dp), color = TextLightGray, fontSize = 12.sp, overflow = TextOverflow.Ellipsis, maxLines = 1)
                        Row(modifier = Modifier.padding(top = 4.dp), verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.Start) {
                            // Avatars overlap, each shifted 12dp further to the right
                            Box() {
                                // Box stacks the avatars, and each is 22dp wide but offset only
                                // 12dp, so neighbours overlap by 10dp: index 2 spans 24–46dp over
                                // index 1 at 12–34dp. Later avatars are drawn on top, and the
                                // white border keeps their edges apart. A null accounts list
                                // leaves the Box empty, but the count text still shows.
                                b.accounts?.forEachIndexed { index, account ->
                                    AvatarView(
                                        avatar = account.avatar,
                                        modifier = Modifier
                                            .padding(start = (index * 12).dp)
                                            .size(22.dp)
                                            .clip(CircleShape)
                                            .border(1.dp, Color.White, CircleShape),
                                    )
                                }
                            }
                            Text(text = "${b.cnt}${getLocalStr("health_plan_activity_join_cnt_2")}", modifier = Modifier.padding(start = 4.dp), color = TextLightGray, fontSize = 12.sp)
                        }
                    }
                }
            }
        }
    }
}
