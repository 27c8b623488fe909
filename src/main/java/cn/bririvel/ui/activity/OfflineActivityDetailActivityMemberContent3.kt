/*
 * Draws one member cell inside a row: a 44dp circular avatar, a leader badge over its lower edge
 * when the member is flagged as creator, then the nickname and department on single lines below.
 * An instance holds the detail object, and calling it in a RowScope with an index picks that
 * member from detail.members. Because every cell takes weight(1f), cells in the same row split the
 * width equally.
 */
package cn.bririvel.ui.activity

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import cn.bririvel.bean.OfflineActivityDetailB
import cn.bririvel.theme.TextBlack
import cn.bririvel.ui.weight.AvatarView

import com.jh352160.basic.ktx.getLocalStr

class OfflineActivityDetailActivityMemberContent3(
    val detail:OfflineActivityDetailB?
) {

    @Composable
    operator fun RowScope.invoke(index:Int){
        // A null detail or null members leaves member null, so the cell still draws, with a null
        // avatar source passed to AvatarView and blank texts.
        val member = detail?.members?.get(index)
        Column(
            modifier =Modifier.weight(1f),
            verticalArrangement =Arrangement.Top,
            horizontalAlignment =Alignment.CenterHorizontally
        ) {
            // The Box is the same size as the avatar, so aligning the badge to BottomCenter puts
            // it over the avatar's bottom edge rather than below it.
            Box(modifier =Modifier.size(44.dp)) {
                AvatarView(
                    member?.avatar,
                    modifier =Modifier.size(44.dp)
                        .clip(CircleShape)
                )
                // Only an explicit true shows the badge; a null member or a null or false creator
                // hides it.
                if(member?.creator == true) {
                    // The badge is fixed at 36dp, narrower than the 44dp avatar, so it sits
                    // centred with 4dp of avatar showing on each side.
                    Text(
                        text =getLocalStr("offline_activity_detail_activity_leader_1"),
                        modifier =Modifier.align(Alignment.BottomCenter)
                            .width(36.dp)
                            .background(
                                Color(0xFFFFE775), RoundedCornerShape(4.dp))
                            .padding(
                                horizontal =0.dp,
                                vertical =2.dp
                            ),
                        color =Color(0xFF715D01),
                        fontSize =(10.sp),
                        fontWeight =(FontWeight.Bold),
                        textAlign =(TextAlign.Center)
                    )
                }
            }

            // A missing nickname or department becomes an empty string. maxLines 1 with an
            // ellipsis truncates long text instead of wrapping it inside the shared cell width.
            Text(
                text =(member?.nickName?:""),
                modifier =Modifier.padding(top =8.dp),
                color =(TextBlack),
                fontSize =(14.sp),
                overflow =(TextOverflow.Ellipsis),
                maxLines =1
            )
            Text(
                text =(member?.department?:""),
                modifier =Modifier.padding(top =4.dp),
                color =(TextBlack),
                fontSize =(14.sp),
                overflow =(TextOverflow.Ellipsis),
                maxLines =1
            )
        }
    }
}
