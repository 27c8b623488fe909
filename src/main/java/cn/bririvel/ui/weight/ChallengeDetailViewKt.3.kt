package cn.bririvel.ui.weight

import androidx.compose.foundation.background
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import cn.bririvel.bean.ChallengeDetailB
import cn.bririvel.util.UIHelper
import coil.compose.AsyncImage
import com.jh352160.basic.ktx.getLocalStr
import com.jh352160.basic.ktx.setClick

// Recommendation section of the challenge detail screen: a title and a horizontally
// scrolling row of cards, each with a banner image and a caption.
@Composable
fun ChallengeDetailRecommend(detail: ChallengeDetailB?) {
    // Read here because the click lambda runs outside composition, where LocalContext cannot be
    // read.
    val mContext = LocalContext.current
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(16.dp, 28.dp, 16.dp, 0.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        ContentTitle(getLocalStr("challenge_detail_view_recommend"))
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = 16.dp)
                .horizontalScroll(rememberScrollState()),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.Top
        ) {
            // When detail or its recommend list is null, only the title renders and the row stays
            // empty. Inside the loop detail is known non-null, and its challengeType picks the
            // fallback for every card.
            detail?.recommend?.forEach {
                var imgURL = it.bannerJson?.data ?: ""
                // No banner: fall back to a default image for the challenge type
                if (imgURL.isEmpty()) {
                    // An unrecognised challenge type leaves the URL empty, so the card still shows
                    // the dark overlay and caption.
                    imgURL = when (detail.challengeType) {
                        "drinkingWater" -> "https://cdn.example/challenge/%E5%81%A5%E5%BA%B7%E6%8C%91%E6%88%98-%E8%AF%A6%E6%83%85-%E5%96%9D%E6%B0%B4%E5%A4%B4%E5%9B%BE%E9%BB%98%E8%AE%A4.png"
                        "walk" -> "https://cdn.example/challenge/%E5%81%A5%E5%BA%B7%E6%8C%91%E6%88%98-%E8%AF%A6%E6%83%85-%E6%AD%A5%E8%A1%8C%E5%A4%B4%E5%9B%BE%E9%BB%98%E8%AE%A4%403x.png"
                        "sleep" -> "https://cdn.example/challenge/%E5%81%A5%E5%BA%B7%E6%8C%91%E6%88%98-%E8%AF%A6%E6%83%85-%E7%9D%A1%E7%9C%A0%E5%A4%B4%E5%9B%BE%E9%BB%98%E8%AE%A4%403x.png"
                        else -> ""
                    }
                }
                Box(
                    modifier = Modifier
                        .size(140.dp, 80.dp)
                        .clip(RoundedCornerShape(12.dp))
                        .setClick {
                            // A null activityId is passed on as an empty string; the card stays
                            // clickable either way.
                            UIHelper.gotoChallengeDetailActivity(
                                mContext,
                                it.activityId ?: ""
                            )
                        },
                    contentAlignment = Alignment.TopStart
                ) {
                    AsyncImage(
                        model = imgURL,
                        contentDescription = null,
                        modifier = Modifier.fillMaxSize(),
                        contentScale = ContentScale.Crop
                    )
                    // Box draws later children on top, so this 50% black layer sits between image
                    // and caption and keeps the white text readable on any banner.
                    Spacer(
                        modifier = Modifier
                            .fillMaxSize()
                            .background(Color.Black.copy(alpha = 0.5f))
                    )
                    // Two lines with an ellipsis keep long titles inside the fixed 140×80 card.
                    Text(
                        text = it.title ?: "",
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(8.dp),
                        fontSize = 12.sp,
                        color = Color.White,
                        fontWeight = FontWeight.Bold,
                        maxLines = 2,
                        overflow = TextOverflow.Ellipsis
                    )
                }
            }
        }
    }
}
