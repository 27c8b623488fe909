package cn.bririvel.ui.weight

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import cn.bririvel.bean.ChallengeDetailB
import cn.bririvel.theme.TextBlack
import cn.bririvel.util.UIHelper
import coil.compose.AsyncImage
import com.jh352160.basic.ktx.getLocalStr
import com.jh352160.basic.ktx.setClick

// Shows the intro text of a challenge and its banner image; clicking the image opens the description page.

@Composable
fun ChallengeDetailDesc(b: ChallengeDetailB?) {
    // Read here because the click lambda runs outside composition, where LocalContext cannot be
    // read.
    val context = LocalContext.current
    Column(
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
        modifier = Modifier.fillMaxWidth().padding(start = 16.dp, end = 16.dp, top = 28.dp)
    ) {
        val introStr = "challenge_detail_view_intro".getLocalStr()
        Text(
            text = introStr,
            color = TextBlack,
            fontSize = 18.sp,
            fontWeight = FontWeight.Bold
        )

        // Banner from the challenge if present, otherwise a default image per challenge type
        val imgUrl: String? =
            if (!b?.bannerJson?.data.isNullOrEmpty()) b?.bannerJson?.data
            else when (b?.challengeType) {
                "sleep" -> "https://assets.example/%E5%81%A5%E5%BA%B7%E6%8C%91%E6%88%98%E9%BB%98%E8%AE%A4%E7%AE%80%E4%BB%8B%E5%9B%BE/%E6%97%A9%E7%9D%A1%E4%B8%AD%E6%96%87.png"
                "walk" -> "https://assets.example/%E5%81%A5%E5%BA%B7%E6%8C%91%E6%88%98%E9%BB%98%E8%AE%A4%E7%AE%80%E4%BB%8B%E5%9B%BE/%E6%AD%A5%E8%A1%8C%E4%B8%AD%E6%96%87.png"
                "drinkingWater" -> "https://assets.example/%E5%81%A5%E5%BA%B7%E6%8C%91%E6%88%98%E9%BB%98%E8%AE%A4%E7%AE%80%E4%BB%8B%E5%9B%BE/%E5%96%9D%E6%B0%B4%E4%B8%AD%E6%96%87.png"
                else -> ""
            }


        // Height is width divided by 2.6384616, so a 343dp-wide image is 130dp tall. If the banner
        // is empty and the type is not one of the three, the model is an empty string.
        AsyncImage(
            model = imgUrl,
            contentDescription = null,
            contentScale = ContentScale.Crop,

            modifier = Modifier
                .fillMaxWidth()
                .padding(top = 16.dp)
                .aspectRatio(2.6384616f)      //显示时候需要控制为横屏
                .clip(RoundedCornerShape(12.dp))

                .setClick {   //点击查看详情大图

                    // Stays empty when an official challenge has no fileKey, or a custom one has
                    // an unlisted type.
                    var picUrl: String = ""
                    // A null b is never equal to "official", so it takes the custom branch, where
                    // its null type matches nothing.
                    if (b?.createMode == "official") {
                        picUrl = b?.fileKey ?: ""            //官方默认
                    } else      //自定义默认
                    {
                        // These default images differ from the banner defaults above. With no else
                        // branch, other types leave picUrl empty.
                        when (b?.challengeType) {
                            "sleep" -> picUrl =
                                "https://assets.example/%E5%81%A5%E5%BA%B7%E6%8C%91%E6%88%98%E9%BB%98%E8%AE%A4%E7%AE%80%E4%BB%8B%E5%9B%BE/%E6%97%A9%E7%9D%A1%E7%AE%80%E4%BB%8Bzh.png"

                            "walk" -> picUrl =
                                "https://assets.example/%E5%81%A5%E5%BA%B7%E6%8C%91%E6%88%98%E9%BB%98%E8%AE%A4%E7%AE%80%E4%BB%8B%E5%9B%BE/%E6%AD%A5%E8%A1%8C%E7%AE%80%E4%BB%8Bzh.png"

                            "drinkingWater" -> picUrl =
                                "https://assets.example/%E5%81%A5%E5%BA%B7%E6%8C%91%E6%88%98%E9%BB%98%E8%AE%A4%E7%AE%80%E4%BB%8B%E5%9B%BE/%E5%96%9D%E6%B0%B4%E7%AE%80%E4%BB%8Bzh.png"
                        }
                    }
                    // picUrl may be empty here.
                    UIHelper.gotoChallengeDetailDescActivity(context, picUrl)


                })
    }
}
