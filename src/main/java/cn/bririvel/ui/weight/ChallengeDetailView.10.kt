package cn.bririvel.ui.weight

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import cn.bririvel.R
import cn.bririvel.bean.ChallengeRankListB
import cn.bririvel.theme.ColorPrimary
import cn.bririvel.theme.TextBlack
import cn.bririvel.theme.TextLightGray
import com.jh352160.basic.ktx.getLocalStr
import com.jh352160.basic.view.BasicImage

/** 排行榜前三名中的一项（个人或团队）：头像、名次、名称与部门/口号 */
@Composable
private fun RowScope.ChallengeTopRankUser(rank: Int, size: Dp, obj: Any?) {

    // Ranks outside 1..3 get a transparent border and badge, so only the white number shows.
    val rankColor = when (rank) {
        1 -> ColorPrimary
        2 -> Color(0xFFC5C5C5)
        3 -> Color(0xFFB2790E)
        else -> Color.Transparent
    }

    // A null obj or any other type leaves all three empty. The name then shows the empty-rank text
    // and the department line stays blank.
    var avatar = ""
    var name = ""
    var department = ""
    when (obj) {
        is ChallengeRankListB.PersonB -> {
            avatar = obj.account?.avatar ?: ""
            name = obj.account?.nickName ?: ""
            // A null department keeps the empty default. Teams put their slogan in this same line.
            obj.tenantBook?.department?.let {
                department = it
            }
        }
        is ChallengeRankListB.Team -> {
            avatar = obj.team?.decoration?.icon ?: ""
            name = obj.team?.name ?: ""
            obj.team?.slogan?.let {
                department = it
            }
        }
        else -> {}
    }

    // weight(1F) gives each entry an equal share of the row. The 18dp top padding matches the
    // rank-1 tag's -18dp offset, so the tag stays inside the column's top edge.
    Column(
        horizontalAlignment = Alignment.CenterHorizontally,
        modifier = Modifier
            .weight(1F)
            .padding(top = 18.dp)
    ) {
        Box(modifier = Modifier.size(size), Alignment.TopStart) {
            AvatarView(
                url = avatar,
                modifier = Modifier
                    .fillMaxSize()
                    .clip(CircleShape)
                    .background(Color.LightGray)
                    .border(
                        width = 2.dp,
                        color = rankColor,
                        shape = CircleShape
                    )
            )
            Box(
                modifier = Modifier
                    .align(Alignment.BottomCenter)
                    .offset(0.dp, 8.dp)
                    .size(18.dp)
                    .clip(CircleShape)
                    .background(rankColor)
            ) {
                Text(
                    text = "$rank",
                    modifier = Modifier.align(Alignment.Center),
                    color = Color.White,
                    fontSize = 14.sp
                )
            }
            // Ranks other than 1 and 2 (including 0 or above 3) all get tag 3. The rank-1 tag is
            // larger (28dp against 24dp) and sits further out (10, -18 against 9, -16).
            BasicImage(
                painterResource(
                    when (rank) {
                        1 -> R.drawable.ic_top_rank_tag_1
                        2 -> R.drawable.ic_top_rank_tag_2
                        else -> R.drawable.ic_top_rank_tag_3
                    }
                ), modifier = Modifier
                    .align(Alignment.TopEnd)
                    .offset((if (rank == 1) 10 else 9).dp, (if (rank == 1) -18 else -16).dp)
                    .size(if (rank == 1) 28.dp else 24.dp)
            )
        }
        // Offsets don't change layout size. The badge hangs 8dp below the avatar, so 12dp of
        // padding leaves a 4dp gap.
        Text(
            text = if(name.isEmpty()) getLocalStr("challenge_detail_view_rank_empty") else name,
            color = TextBlack,
            fontSize = 14.sp,
            fontWeight = FontWeight.Bold,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1,
            modifier = Modifier.padding(top = 12.dp)
        )
        Text(
            text = department,
            color = TextLightGray,
            fontSize = 12.sp,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1
        )
    }
}
