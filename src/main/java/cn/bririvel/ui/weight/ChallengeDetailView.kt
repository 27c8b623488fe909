package cn.bririvel.ui.weight

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import com.jh352160.basic.ktx.getLocalStr
import cn.bririvel.bean.ChallengeDetailB
import cn.bririvel.theme.TextGray

// Header of the challenge detail view: the cover image, the title and dates,
// the join mode tags and the participant avatars.
@Composable
fun ChallengeDetailHeader(b: ChallengeDetailB?) {
    // Cover falls back to the banner, then to a default image per challenge type
    val coverUrl = when {
        // An unknown challengeType with no cover and no banner gives an empty model, which
        // AsyncImage receives as it is.
        !b?.extend?.infoCover.isNullOrEmpty() -> b?.extend?.infoCover
        !b?.bannerJson?.data.isNullOrEmpty() -> b?.bannerJson?.data
        b?.challengeType == "drinkingWater" -> "https://cdn.example/challenge/%E5%81%A5%E5%BA%B7%E6%8C%91%E6%88%98-%E8%AF%A6%E6%83%85-%E5%96%9D%E6%B0%B4%E5%A4%B4%E5%9B%BE%E9%BB%98%E8%AE%A4.png"
        b?.challengeType == "walk" -> "https://cdn.example/challenge/%E5%81%A5%E5%BA%B7%E6%8C%91%E6%88%98-%E8%AF%A6%E6%83%85-%E6%AD%A5%E8%A1%8C%E5%A4%B4%E5%9B%BE%E9%BB%98%E8%AE%A4%403x.png"
        b?.challengeType == "sleep" -> "https://cdn.example/challenge/%E5%81%A5%E5%BA%B7%E6%8C%91%E6%88%98-%E8%AF%A6%E6%83%85-%E7%9D%A1%E7%9C%A0%E5%A4%B4%E5%9B%BE%E9%BB%98%E8%AE%A4%403x.png"
        else -> ""
    }
    // Height follows width at 375:284, so a 375dp-wide screen gets a 284dp-tall header.
    Box(Modifier.fillMaxWidth().aspectRatio(375f / 284f)) {
        AsyncImage(
            model = coverUrl,
            contentDescription = null,
            modifier = Modifier.fillMaxWidth(),
            contentScale = ContentScale.Crop
        )
        // 灰色蒙层
        Spacer(Modifier.fillMaxSize().background(Color.Black.copy(alpha = 0.3f)))
        // The 44dp top padding is added below the status bar inset, not in place of it.
        Row(
            Modifier.fillMaxWidth().statusBarsPadding().padding(start = 16.dp, top = 44.dp, end = 16.dp),
            verticalAlignment = Alignment.Top
        ) {
            Column(Modifier.weight(1f)) {
                // Shows duration + 1 days, so a duration of 6 reads "7天". A null duration counts
                // as 0 and reads "1天".
                Text("${(b?.duration ?: 0) + 1}天", color = Color.White, fontSize = 24.sp, fontWeight = FontWeight.Bold)
                Text(
                    b?.title ?: "", color = Color.White, fontSize = 18.sp, fontWeight = FontWeight.Bold,
                    modifier = Modifier.fillMaxWidth().padding(top = 4.dp)
                )
                // Keeps the text before the first space and turns dashes into slashes, so
                // "yyyy-MM-dd HH:mm:ss" becomes "yyyy/MM/dd".
                val date = b?.gmtSignUp?.split(" ")?.get(0)?.replace("-", "/")
                Text(getLocalStr("challenge_detail_view_start_sign_in") + "  " + date, color = Color.White, fontSize = 12.sp, modifier = Modifier.padding(top = 8.dp))
                val date1 = b?.gmtStart?.split(" ")?.get(0)?.replace("-", "/")
                Text(getLocalStr("challenge_detail_view_start_challenge") + "  " + date1, color = Color.White, fontSize = 12.sp)
                Row(Modifier.padding(top = 12.dp), horizontalArrangement = Arrangement.spacedBy(4.dp), verticalAlignment = Alignment.Top) {
                    val modeTitle = when (b?.joinMode) {
                        "person" -> getLocalStr("challenge_detail_view_personal")
                        "privacy" -> getLocalStr("challenge_detail_view_privacy")
                        "team" -> getLocalStr("challenge_detail_view_group")
                        else -> ""
                    }
                    Text(modeTitle, color = Color.White, fontSize = 12.sp, modifier = Modifier.border(1.dp, Color.White, RoundedCornerShape(4.dp)).padding(horizontal = 4.dp, vertical = 2.dp))
                    // The reward tag appears only when isRAR is true. A null value hides it.
                    if (b?.isRAR == true) {
                        Text(getLocalStr("challenge_detail_view_reward"), color = Color.White, fontSize = 12.sp, modifier = Modifier.border(1.dp, Color.White, RoundedCornerShape(4.dp)).padding(horizontal = 4.dp, vertical = 2.dp))
                    }
                }
            }
            // The initiator block is capped at 100dp, and the weighted title column takes whatever
            // width is left.
            Row(
                Modifier.padding(top = 40.dp).widthIn(max = 100.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // A 1dp by 24dp white divider with 12dp of space on each side.
                Spacer(Modifier.padding(horizontal = 12.dp).size(1.dp, 24.dp).background(Color.White))
                if (b?.createMode == "official") {
                    // 官方挑战
                    Text(getLocalStr("challenge_detail_view_offcial"), color = Color.White, fontSize = 10.sp)
                } else {
                    AvatarView(
                        b?.initiator?.avatar,
                        Modifier.size(20.dp).border(1.dp, Color.White, CircleShape).clip(CircleShape)
                    )
                    // The nickname falls back to the user name, then to empty text.
                    Text(
                        b?.initiator?.nickName ?: b?.initiator?.userName ?: "",
                        color = Color.White, fontSize = 10.sp,
                        maxLines = 1, overflow = TextOverflow.Ellipsis,
                        modifier = Modifier.padding(start = 4.dp)
                    )
                }
            }
        }
        // 底部参与头像卡片
        Box(
            Modifier.align(Alignment.BottomStart).fillMaxWidth()
                .background(Brush.verticalGradient(listOf(Color.Transparent, Color.White)))
                .padding(horizontal = 16.dp)
                .background(Color(0xFFF7F7F7), RoundedCornerShape(8.dp))
                .padding(horizontal = 12.dp, vertical = 8.dp)
        ) {
            Box(Modifier.align(Alignment.CenterStart)) {
                // A null or empty participant list still draws one placeholder avatar with an
                // empty URL.
                if (b?.participants.isNullOrEmpty()) {
                    AvatarView(
                        "",
                        Modifier.size(20.dp).border(1.dp, Color.White, CircleShape).clip(CircleShape)
                    )
                } else {
                    // Drawn last to first so earlier avatars overlap later ones
                    for (idx in b!!.participants!!.size downTo 1) {
                        // Each avatar starts (idx - 1) * 11dp from the left while being 20dp wide,
                        // so neighbours overlap by 9dp. For example, the third avatar starts at
                        // 22dp.
                        AvatarView(
                            b.participants?.get(idx - 1)?.avatar,
                            Modifier.padding(start = ((idx - 1) * 11).dp)
                                .size(20.dp)
                                .border(1.dp, Color.White, CircleShape)
                                .clip(CircleShape)
                        )
                    }
                }
            }
            // Only a count of exactly 0 uses the empty label. Any other value is prefixed to the
            // member-count label, so 12 reads "12" plus that label.
            Text(
                if (b?.participantsNum == 0) getLocalStr("challenge_detail_view_empty")
                else "${b?.participantsNum}" + getLocalStr("challenge_detail_view_member_cnt"),
                color = TextGray, fontSize = 12.sp,
                modifier = Modifier.align(Alignment.CenterEnd)
            )
        }
    }
}
