/*
 * Draws a tool page header: a cropped background image loaded from a URL, a dimmed column with a
 * bold title and a tappable subtitle row, and a back button under the status bar. The outer Box
 * stacks its children in order, so the back bar is drawn last and sits above the text. Subtitle
 * taps go to the caller's callback, while the back button finishes the hosting activity itself.
 */
package cn.bririvel.ui.weight

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import cn.bririvel.R
import com.jh352160.basic.base.BaseActivity
import com.jh352160.basic.ktx.setClick
import com.jh352160.basic.view.BasicImage

@Composable
fun ToolCommonHeader(
    bgImageUrl: String,
    title: String,
    subTitle: String,
    onSubTitleClick: () -> Unit
) {
    val context = LocalContext.current
    // With IntrinsicSize.Min, the Box's height comes from its children's minimum intrinsic
    // heights; the image then fills that height and crops to it.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .height(IntrinsicSize.Min)
    ) {
        AsyncImage(
            model = bgImageUrl,
            contentDescription = null,
            modifier = Modifier
                .fillMaxSize(),
            contentScale = ContentScale.Crop
        )
        // The 30% black background dims the image so the white text stays readable. The 100dp top
        // padding puts the title well below the top edge, where the back bar is drawn.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .background(Color.Black.copy(0.3f))
                .padding(start = 16.dp, top = 100.dp, end = 16.dp, bottom = 22.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Text(
                text = title,
                color = Color.White,
                fontSize = 18.sp,
                fontWeight = FontWeight.Bold
            )
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = 12.dp)
                    .setClick { onSubTitleClick() },
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // weight(1f) gives the subtitle all the width left after the arrow (10dp padding
                // plus 16dp icon). Long text therefore wraps to two lines and then ellipsizes, and
                // the arrow keeps its place.
                Text(
                    text = subTitle,
                    modifier = Modifier.weight(1f),
                    color = Color.White,
                    fontSize = 12.sp,
                    maxLines = 2,
                    overflow = TextOverflow.Ellipsis
                )
                BasicImage(
                    painter = painterResource(R.drawable.ic_right_arrow_white),
                    contentDescription = null,
                    modifier = Modifier
                        .padding(start = 10.dp)
                        .size(16.dp)
                )
            }
        }
        // statusBarsPadding comes before height, so the bar is the status bar inset plus 44dp, and
        // the icon centers within that 44dp band.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .statusBarsPadding()
                .height(44.dp),
            contentAlignment = Alignment.TopStart
        ) {
            // The cast throws if LocalContext is not a BaseActivity.
            BasicImage(
                painter = painterResource(R.drawable.ic_back_white),
                contentDescription = null,
                modifier = Modifier
                    .align(Alignment.CenterStart)
                    .padding(start = 10.dp)
                    .size(24.dp)
                    .setClick {
                        (context as BaseActivity).finish()
                    }
            )
        }
    }
}
