package cn.bririvel.ui.weight

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import cn.bririvel.R
import cn.bririvel.bean.ChallengeDetailB

import com.jh352160.basic.base.BaseActivity
import com.jh352160.basic.ktx.setClick
import com.jh352160.basic.view.BasicImage

// Top section of the challenge detail screen: a white back button, and a
// title bar whose opacity follows the scroll position of the list.
@Composable
fun ChallengeDetailTopContent(
    lazyState: LazyListState,
    detail: ChallengeDetailB?,
) {
    // Assumes this is hosted in a BaseActivity; any other host throws ClassCastException. Both
    // back icons finish it.
    val activity = LocalContext.current as BaseActivity
    // Fades in over the first 100px of scrolling, fully opaque once the first item is scrolled past
    val alpha = remember { derivedStateOf { (if (lazyState.firstVisibleItemIndex == 0) lazyState.firstVisibleItemScrollOffset / 100f else 1f) } }

    // Later children draw on top, so the white bar covers the white icon as it turns opaque.
    Box(modifier = Modifier.fillMaxWidth()) {
        // Icon top = status bar + (44 - 24) / 2 = 10dp, matching the dark icon inside the 44dp
        // bar.
        BasicImage(
            modifier = Modifier
                .align(Alignment.CenterStart)
                .statusBarsPadding()
                .padding(start = 10.dp)
                .size(24.dp)
                .setClick { activity.finish() },
            painter = painterResource(id = R.drawable.ic_back_white),
        )
        // Alpha comes before background so the white fill fades too. Background before
        // statusBarsPadding extends it under the status bar.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .alpha(alpha.value)
                .background(Color.White)
                .statusBarsPadding()
                .height(44.dp)
        ) {
            BasicImage(
                modifier = Modifier
                    .align(Alignment.CenterStart)
                    .padding(start = 10.dp)
                    .size(24.dp)
                    .setClick { activity.finish() },
                painter = painterResource(id = R.drawable.ic_back),
            )
            // 40dp each side clears the 10 + 24dp icon. A null detail shows an empty title.
            Text(
                modifier = Modifier
                    .align(Alignment.Center)
                    .padding(horizontal = 40.dp),
                text = detail?.title ?: "",
                color = Color.Black,
                fontSize = 17.sp,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1
            )
        }
    }
}
