/*
 * Draws the header of the challenge ranking screen as one composable: a status-bar-aware toolbar
 * with a back icon, then a row of the screen title, the tappable challenge title, and a status
 * chip beside a fixed illustration. It keeps no state of its own. The caller supplies the
 * challenge title and status code and handles taps on the title through onDetailClick, while the
 * back icon closes the hosting activity directly.
 */
package cn.bririvel.ui.weight

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import cn.bririvel.R
import cn.bririvel.theme.ColorPrimary

import com.jh352160.basic.base.BaseActivity
import com.jh352160.basic.ktx.getLocalStr
import com.jh352160.basic.ktx.setClick
import com.jh352160.basic.view.BasicImage

/**
 * 挑战赛排行榜
 *
 * 頭部view
 */
@Composable
fun ActivityRankTopContent(dateStatus: String, title: String, onDetailClick: () -> Unit) {
    // The cast throws ClassCastException unless the composable is hosted in a BaseActivity, so it
    // cannot be used in previews or other hosts as is.
    val activity = LocalContext.current as BaseActivity
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(ColorPrimary),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // statusBarsPadding comes before height, so the 44dp applies inside the inset and the bar
        // grows by the status bar height (a 24dp inset gives 68dp in total).
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .statusBarsPadding()
                .height(44.dp),
            contentAlignment = Alignment.TopStart,
        ) {
            // Padding comes before size and the click modifier after it, so only the 24dp icon
            // takes taps, 10dp from the start edge.
            BasicImage(
                painterResource(R.drawable.ic_back_white),
                null,
                Modifier
                    .align(Alignment.CenterStart)
                    .padding(start = 10.dp)
                    .size(24.dp)
                    .setClick {
                        // Closes the hosting screen without notifying the caller, unlike the title
                        // tap, which is passed up.
                        activity.finish()
                    })
        }
        Row(
            modifier = Modifier
                .fillMaxWidth(),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top
        ) {
            // weight(1f) gives the text column only the width left after the fixed 127dp
            // illustration, so a long title is cut off instead of pushing the image out.
            Column(
                modifier = Modifier
                    .weight(1f)
                    .padding(start = 16.dp, top = 20.dp, bottom = 16.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                Text(
                    text = getLocalStr("activity_rank_view_title"),
                    color = Color.White,
                    fontSize = 28.sp,
                    fontWeight = FontWeight.Bold
                )
                // Only this title-and-arrow row forwards taps to onDetailClick; the big heading
                // and the status chip do not react.
                Row(
                    modifier = Modifier
                        .padding(top = 8.dp, end = 12.dp)
                        .setClick {
                            onDetailClick()
                        },
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // One line with an ellipsis keeps the arrow beside the title and the header
                    // height steady.
                    Text(
                        text = title,
                        color = Color.White,
                        fontSize = 14.sp,
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 1
                    )
                    BasicImage(
                        painterResource(R.drawable.ic_right_arrow_white),
                        null,
                        Modifier
                            .padding(start = 10.dp)
                            .size(16.dp)
                    )
                }
                // Maps the four known status codes to localized labels; any other value gives an
                // empty string, and the chip still draws as a small empty bordered box. The first
                // padding spaces the chip outside the border, and the second pads the text inside
                // it.
                Text(
                    text = when (dateStatus) {
                        "ongoing" -> {
                            getLocalStr("challenge_list_activity_ongoing")
                        }

                        "signup" -> {
                            getLocalStr("challenge_list_activity_signup")
                        }

                        "end" -> {
                            getLocalStr("challenge_list_activity_end")
                        }

                        "nobegin" -> {
                            getLocalStr("challenge_list_activity_nobegin")
                        }

                        else -> {
                            ""
                        }
                    },
                    modifier = Modifier
                        .padding(top = 8.dp)
                        .border(1.dp, Color.White, shape = RoundedCornerShape(4.dp))
                        .padding(horizontal = 4.dp, vertical = 2.dp),
                    color = Color.White,
                    fontSize = 12.sp
                )
            }
            // Aligned to Bottom while the row's default is Top, so the illustration rests on the
            // header's lower edge however tall the text column becomes.
            BasicImage(
                painterResource(R.drawable.ic_challenge_rank_top),
                null,
                Modifier
                    .align(Alignment.Bottom)
                    .padding(end = 12.dp)
                    .size(width = 127.dp, height = 112.dp)
            )
        }
    }
}
